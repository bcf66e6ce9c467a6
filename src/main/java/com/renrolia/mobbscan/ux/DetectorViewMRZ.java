package com.renrolia.mobbscan.ux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.renrolia.mobbscan.api.ui.R;

/**
 * Overlay of the MRZ scan: a frame with the document's shape in the middle of the view, the rest
 * dimmed, and in the frame's lower part the MRZ zone with its lines: placeholders until an MRZ is
 * read, then the lines read. A feedback text goes under the frame. The view turns by the
 * orientation it is given. Its listeners get the margins (pixels to the view's edges) of the MRZ
 * zone and of the frame whenever they change.
 */
public class DetectorViewMRZ extends View {

    /** Width over height of an ID-1 card (85.60 x 53.98 mm). */
    private static final float CARD_RATIO = 85.60f / 53.98f;

    /** Share of the frame's height that the MRZ zone takes on a card (three lines) and a passport (two). */
    private static final float CARD_MRZ_SHARE = 0.4f;
    private static final float PASSPORT_MRZ_SHARE = 0.25f;

    private static final String CARD_PLACEHOLDER = "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<";

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint overlayPaint = new Paint();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mrzPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF frame = new RectF();

    private final RectF mrzZone = new RectF();

    private final Path overlay = new Path();

    /** The placeholder lines, and the lines read (null while none are shown). */
    private final String[] placeholders = {CARD_PLACEHOLDER, CARD_PLACEHOLDER, CARD_PLACEHOLDER};

    private String[] mrzLines;

    private float documentRatio = CARD_RATIO;

    private boolean passportMode;

    private int orientation;

    private String text;

    private OnMarginsUpdates marginsListener;

    private OnMarginsUpdates documentMarginListener;

    public DetectorViewMRZ(Context context) {
        this(context, null);
    }

    public DetectorViewMRZ(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDimension(R.dimen.mobbscan_detector_border_width));
        borderPaint.setColor(Color.WHITE);
        overlayPaint.setColor(getResources().getColor(R.color.mobbscan_detector_overlay));
        textPaint.setColor(getResources().getColor(R.color.mobbscan_detector_text));
        textPaint.setTextSize(getResources().getDimension(R.dimen.mobbscan_detector_text_size));
        textPaint.setTextAlign(Paint.Align.CENTER);
        mrzPaint.setTypeface(Typeface.MONOSPACE);
        mrzPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param listener told the MRZ zone's margins now if the view has a size, and on each change
     */
    public void setMarginsListener(OnMarginsUpdates listener) {
        this.marginsListener = listener;
        notifyMargins();
    }

    /**
     * @param listener told the frame's margins now if the view has a size, and on each change
     */
    public void setDocumentMarginListener(OnMarginsUpdates listener) {
        this.documentMarginListener = listener;
        notifyMargins();
    }

    /**
     * @param color colour of the dimmed part, as "#AARRGGBB" or "#RRGGBB"
     */
    public void setBackgroundColorHex(String color) {
        overlayPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /**
     * @param ratio width over height of the document
     */
    public void setDocumentRatio(float ratio) {
        this.documentRatio = ratio;
        layoutFrame();
    }

    /**
     * Makes the MRZ zone a passport's (two lines).
     */
    public void setPassportMode() {
        this.passportMode = true;
        layoutFrame();
    }

    public void setTextMRZFirstLine(String line) {
        placeholders[0] = line;
    }

    public void setTextMRZSecondLine(String line) {
        placeholders[1] = line;
    }

    /**
     * @param line the third placeholder line, null for none
     */
    public void setTextMRZThirdLine(String line) {
        placeholders[2] = line;
    }

    /**
     * Shows the lines of an MRZ read (joined) in the MRZ zone.
     *
     * @param passport true for a passport's MRZ (two lines), false for a card's (three)
     */
    public void drawMRZ(String mrz, Boolean passport) {
        int width = mrz.length() / (passport ? 2 : 3);
        mrzLines = new String[passport ? 2 : 3];
        for (int i = 0; i < mrzLines.length; i++) {
            mrzLines[i] = mrz.substring(i * width, (i + 1) * width);
        }
        if (passport != passportMode) {
            passportMode = passport;
            layoutFrame();
        }
    }

    /**
     * Shows the placeholders again.
     */
    public void clear() {
        mrzLines = null;
    }

    /**
     * @param degrees rotation of the document on the screen (0, 90, 180 or 270)
     */
    public void setOrientation(int degrees) {
        this.orientation = degrees;
        layoutFrame();
    }

    public void setColorRectangleBorder(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        layoutFrame();
    }

    /**
     * Places the frame and its MRZ zone upright for the orientation, then turns them onto the view.
     */
    private void layoutFrame() {
        boolean turned = orientation % 180 != 0;
        float width = turned ? getHeight() : getWidth();
        float height = turned ? getWidth() : getHeight();
        float frameWidth = Math.min(width * 0.9f, height * 0.7f * documentRatio);
        float frameHeight = frameWidth / documentRatio;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        frame.set(centerX - frameWidth / 2, centerY - frameHeight / 2, centerX + frameWidth / 2,
                centerY + frameHeight / 2);
        mrzZone.set(frame.left, frame.bottom - frameHeight * (passportMode ? PASSPORT_MRZ_SHARE : CARD_MRZ_SHARE),
                frame.right, frame.bottom);
        overlay.reset();
        overlay.setFillType(Path.FillType.EVEN_ODD);
        overlay.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        overlay.addRect(turned(frame), Path.Direction.CW);
        notifyMargins();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(overlay, overlayPaint);
        canvas.save();
        canvas.rotate(orientation, getWidth() / 2f, getHeight() / 2f);
        canvas.drawRect(frame, borderPaint);
        String[] lines = mrzLines != null ? mrzLines : placeholders;
        mrzPaint.setColor(getResources().getColor(mrzLines != null ? R.color.mobbscan_mrz_text
                : R.color.mobbscan_mrz_placeholder));
        float lineHeight = mrzZone.height() / (passportMode ? 2 : 3);
        for (int i = 0; i < lines.length && i < 3; i++) {
            if (lines[i] != null) {
                // A monospaced character is about 0.6 of the text size wide.
                mrzPaint.setTextSize(Math.min(lineHeight * 0.8f, mrzZone.width() / (lines[i].length() * 0.6f)));
                canvas.drawText(lines[i], mrzZone.centerX(), mrzZone.top + lineHeight * (i + 0.7f), mrzPaint);
            }
        }
        if (text != null) {
            canvas.drawText(text, frame.centerX(), frame.bottom + 2 * textPaint.getTextSize(), textPaint);
        }
        canvas.restore();
    }

    private void notifyMargins() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        RectF zone = turned(mrzZone);
        RectF document = turned(frame);
        if (marginsListener != null) {
            marginsListener.onUpdate(zone.left, zone.top, getWidth() - zone.right, getHeight() - zone.bottom);
        }
        if (documentMarginListener != null) {
            documentMarginListener.onUpdate(document.left, document.top, getWidth() - document.right,
                    getHeight() - document.bottom);
        }
    }

    /**
     * @return the rectangle turned by the orientation about the view's centre
     */
    private RectF turned(RectF rect) {
        Matrix turn = new Matrix();
        turn.setRotate(orientation, getWidth() / 2f, getHeight() / 2f);
        RectF turned = new RectF();
        turn.mapRect(turned, rect);
        return turned;
    }
}
