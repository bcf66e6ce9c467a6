package com.renrolia.mobbscan.ux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renrolia.mobbscan.api.ui.R;

/**
 * Overlay of the document detection: a frame with the shape of the document in the middle of the
 * view, the rest dimmed, and a feedback text under the frame. The frame's border takes the colour
 * of the feedback. The margins around the frame (the clear zone where the document must lie) go to
 * the margins listener whenever the view's size changes.
 */
public class DetectorView extends View {

    /** Width over height of an ID-1 card (85.60 x 53.98 mm). */
    private static final float CARD_RATIO = 85.60f / 53.98f;

    /** Share of the view's width that the frame takes, and most of its height. */
    private static final float FRAME_WIDTH_SHARE = 0.9f;
    private static final float FRAME_HEIGHT_SHARE = 0.7f;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint overlayPaint = new Paint();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF frame = new RectF();

    private final Path overlay = new Path();

    private final float cornerRadius;

    private String text;

    private OnMarginsUpdates marginsListener;

    /** Width over height of the document the frame has the shape of. */
    private float documentRatio = CARD_RATIO;

    /** True when the device is turned a quarter (90 or 270 degrees): the frame stands upright. */
    private boolean turned;

    public DetectorView(Context context) {
        this(context, null);
    }

    public DetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDimension(R.dimen.mobbscan_detector_border_width));
        borderPaint.setColor(Color.WHITE);
        overlayPaint.setColor(getResources().getColor(R.color.mobbscan_detector_overlay));
        textPaint.setColor(getResources().getColor(R.color.mobbscan_detector_text));
        textPaint.setTextSize(getResources().getDimension(R.dimen.mobbscan_detector_text_size));
        textPaint.setTextAlign(Paint.Align.CENTER);
        cornerRadius = getResources().getDimension(R.dimen.mobbscan_detector_corner_radius);
    }

    /**
     * @param listener told the margins now if the view has a size, and on each size change
     */
    public void setMarginsListener(OnMarginsUpdates listener) {
        this.marginsListener = listener;
        if (getWidth() > 0 && getHeight() > 0) {
            notifyMargins();
        }
    }

    public void setColorRectangleBorder(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * @param ratio width over height of the document, which the frame takes the shape of
     */
    public void setDocumentRatio(float ratio) {
        documentRatio = ratio;
        layoutFrame();
    }

    /**
     * @param degrees turn of the device (0, 90, 180 or 270); at 90 and 270 the frame stands upright
     */
    public void setOrientation(int degrees) {
        turned = degrees % 180 != 0;
        layoutFrame();
    }

    private void layoutFrame() {
        if (getWidth() > 0 && getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            invalidate();
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float ratio = turned ? 1 / documentRatio : documentRatio;
        float frameWidth = Math.min(width * FRAME_WIDTH_SHARE, height * FRAME_HEIGHT_SHARE * ratio);
        float frameHeight = frameWidth / ratio;
        frame.set((width - frameWidth) / 2, (height - frameHeight) / 2, (width + frameWidth) / 2,
                (height + frameHeight) / 2);
        overlay.reset();
        overlay.setFillType(Path.FillType.EVEN_ODD);
        overlay.addRect(0, 0, width, height, Path.Direction.CW);
        overlay.addRoundRect(frame, cornerRadius, cornerRadius, Path.Direction.CW);
        notifyMargins();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(overlay, overlayPaint);
        canvas.drawRoundRect(frame, cornerRadius, cornerRadius, borderPaint);
        if (text != null) {
            canvas.drawText(text, frame.centerX(), frame.bottom + 2 * textPaint.getTextSize(), textPaint);
        }
    }

    private void notifyMargins() {
        if (marginsListener != null) {
            marginsListener.onUpdate(frame.left, frame.top, getWidth() - frame.right, getHeight() - frame.bottom);
        }
    }
}
