package com.renrolia.face.ux

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class MFUXView(context: Context, attrs: AttributeSet)
    : FrameLayout(context, attrs) {

    /**
     * The overlay color (with alpha chanel).
     * Format: #AARRGGBB (Default #77000000).
     */
    var overlayColor = "#77000000"

    /**
     * The animation color line (without alpha chanel).
     * Format: #RRGGBB (Default #ffffff).
     */
    var animationLineColor = "#ffffff"

    /**
     * The text color, used for the feedback message.
     * Format: #RRGGBB (Default #ffffff).
     */
    var textColor = "#ffffff"

    /**
     * The text background(with alpha chanel), used for the feedback message.
     * Format: #AARRGGBB (Default #00ffffff).
     */
    var textBackgroundColor = "#00ffffff"

    /**
     * The text shadow color(without alpha chanel), used for the feedback message.
     * Format: #RRGGBB (Default #000000).
     */
    var textShadowColor = "#000000"

    /**
     * The text shadow offset, used for the feedback message.
     * Default: 0, 0.
     */
    var textShadowOffset = Point(0, 0)


    private val buttonColor = "#ffffff"
    /**
     * All view changes go through this main-thread Handler, so the public show, hide and add
     * methods can be called from any thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private val overlayView: MFUXMaskOverlay
    private val animationView: WebView
    private val feedbackLabel: TextView
    private val cameraButton: ImageView
    private val cancelButton: ImageView
    private val torchButton: ImageView


    init {
        inflate(context, R.layout.mobb_face_ux_view, this)
        overlayView = findViewById(R.id.overlay_view)
        animationView = findViewById(R.id.animation_view)
        feedbackLabel = findViewById(R.id.feedback_label)
        cameraButton = findViewById(R.id.camera_button)
        cancelButton = findViewById(R.id.cancel_button)
        torchButton = findViewById(R.id.torch_button)
    }

    /**
     * The detection area, used to center the face.
     * The coordinates are relative to the parent view.
     */
    var detectionBox = Rect(0, 0, 0, 0)
        /**
         * Callers can read detectionBox but only setupDetectionBox assigns it.
         */
        private set

    /**
     * The detection area, used to center the face (smaller than the DetectionBox).
     * The coordinates are relative to the parent view.
     */
    private var detectionBoxReduced = Rect(0, 0, 0, 0)

    /**
     * The rate that the DetectionBoxReduced is smaller than DetectionBox.
     */
    private var detectionBoxReducedRate = 0.25f


    /**
     * Initialize the view.
     * This function must be executed after the view is placed (with the correct final size).
     */
    fun initView() {
        // setupDetectionBox must run first because the later setup steps read detectionBoxReduced.
        // If this runs before layout, width and height are 0 and every box stays empty.
        this.setupDetectionBox()
        this.setupAnimationView()
        this.setupFeedbackLabel()
        this.setupTorchButton()
    }

    /**
     * Shows the overlay layer (with the overlay color).
     */
    fun showOverlayLayer() {
        mainHandler.post {
            // The overlay is cut around the reduced box, not the larger detectionBox.
            overlayView.initialize(detectionBoxReduced, overlayColor)
            overlayView.visibility = View.VISIBLE
        }
    }

    /**
     * Hide the camera button.
     */
    fun hideCameraButton() {
        mainHandler.post {
            cameraButton.visibility = View.GONE
        }
    }

    /**
     * Hide the cancel button.
     */
    fun hideCancelButton() {
        mainHandler.post {
            cancelButton.visibility = View.GONE
        }
    }

    /**
     * Hide the torch button.
     */
    fun hideTorchButton() {
        mainHandler.post {
            torchButton.visibility = View.GONE
        }
    }

    /**
     * Shows the face detecting animation.
     */
    fun showDetectingAnimation() {
        this.showAnimation(MFUXAnimationManager.prepareAnimation(resources,
                MFUXAnimationManager.AnimationType.faceDetecting,
                animationLineColor))
    }

    /**
     * Shows the face detected animation.
     */
    fun showDetectedAnimation() {
        this.showAnimation(MFUXAnimationManager.prepareAnimation(resources,
                MFUXAnimationManager.AnimationType.faceDetected,
                animationLineColor))
    }

    /**
     * Shows the face freeze animation.
     */
    fun showFreezeAnimation() {
        this.showAnimation(MFUXAnimationManager.prepareAnimation(resources,
                MFUXAnimationManager.AnimationType.faceFreeze,
                animationLineColor))
    }

    /**
     * Shows the head passive motion animation.
     */
    fun showPassiveAnimation() {
        this.showAnimation(MFUXAnimationManager.prepareAnimation(resources,
                MFUXAnimationManager.AnimationType.headPassive,
                animationLineColor))
    }

    /**
     * Shows the head movement animation.
     */
    fun showMovementAnimation() {
        this.showAnimation(MFUXAnimationManager.prepareAnimation(resources,
                MFUXAnimationManager.AnimationType.headMovement,
                animationLineColor))
    }

    /**
     * Hide the animation.
     */
    fun hideAnimation() {
        mainHandler.post {
            animationView.visibility = View.GONE
        }
    }

    /**
     * Shows the feedback message.
     * @param message The feedback message.
     */
    fun showMessage(message: String) {
        // fadeOut and fadeIn each post again, so the fades run later and in this order, the fade-in
        // after the fade-out's duration. The text is set before they run. An empty message only
        // fades the label out and leaves the old text in place.
        mainHandler.post {
            this.fadeOut(feedbackLabel)
            if (message.isNotEmpty()) {
                this.fadeIn(feedbackLabel)
                feedbackLabel.text = message
            }
        }
    }

    /**
     * Add the camera button click event.
     * @param color Button color (Optional).
     * @param listener The Camera button click event.
     */
    fun addCameraButton(color: String? = null, listener: () -> Unit) {
        // The click listener is attached on the calling thread right away, while the colour and
        // visibility changes are queued on the main thread.
        cameraButton.setOnClickListener { listener.invoke() }
        mainHandler.post {
            // Color.parseColor throws IllegalArgumentException for a malformed string. Because
            // this runs inside the posted block, the failure surfaces on the main thread.
            cameraButton.setColorFilter(Color.parseColor(color ?: buttonColor), PorterDuff.Mode.SRC_IN)
            cameraButton.visibility = View.VISIBLE
        }
    }

    /**
     * Add the cancel button click event.
     * @param color Button color (Optional).
     * @param listener The Cancel button click event.
     */
    fun addCancelButton(color: String? = null, listener: () -> Unit) {
        cancelButton.setOnClickListener { listener.invoke() }
        mainHandler.post {
            cancelButton.setColorFilter(Color.parseColor(color ?: buttonColor), PorterDuff.Mode.SRC_IN)
            cancelButton.visibility = View.VISIBLE
        }
    }

    /**
     * Add the torch button click event.
     * @param color Button color (Optional).
     * @param listener The Torch button click event.
     */
    fun addTorchButton(color: String? = null, listener: (Boolean) -> Unit) {
        torchButton.setOnClickListener {
            val tagOn = R.drawable.ic_flash_on
            val tagOff = R.drawable.ic_flash_off

            // The tag records the torch state. Any tag other than ic_flash_on, including none,
            // counts as off, so the first click turns the torch on.
            if (torchButton.tag == tagOn) {
                torchButton.tag = tagOff
                torchButton.setImageResource(tagOff)
            } else {
                torchButton.tag = tagOn
                torchButton.setImageResource(tagOn)
            }

            // The listener receives the new state, so true means the torch has just been turned
            // on.
            listener.invoke(torchButton.tag == tagOn)
        }
        mainHandler.post {
            torchButton.setColorFilter(Color.parseColor(color ?: buttonColor), PorterDuff.Mode.SRC_IN)
            torchButton.visibility = View.VISIBLE
        }
    }

    // Calculate detectionBox and detectionBoxReduced (actual detection area)
    private fun setupDetectionBox()
    {
        // Define the reduced area, used to center the face.
        detectionBoxReduced = MFUXGraphicsHelper.calculateDetectionArea(width, height)

        // Calculate the group area.
        val groupDetectionLeft = detectionBoxReduced.left
        val groupDetectionRight = detectionBoxReduced.right
        val groupDetectionTop = detectionBoxReduced.top
        val groupDetectionBottom = detectionBoxReduced.bottom
        val detectionBoxReducedWidth = groupDetectionRight - groupDetectionLeft
        val detectionBoxReducedHeight = groupDetectionBottom - groupDetectionTop

        // Enlarges the reduced box by 1 + detectionBoxReducedRate and re-centres it in the view.
        // For example, a 400x500 reduced box in a 1080x1920 view gives a 500x625 box at left 290,
        // top 647.
        val detectionBoxWidth = (detectionBoxReducedWidth * (1f + detectionBoxReducedRate)).toInt()
        val detectionBoxHeight = (detectionBoxReducedHeight * (1f + detectionBoxReducedRate)).toInt()

        val detectionBoxLeft = (width - detectionBoxWidth) / 2
        val detectionBoxTop = (height - detectionBoxHeight) / 2

        detectionBox =
                Rect(detectionBoxLeft,
                        detectionBoxTop,
                        detectionBoxLeft + detectionBoxWidth,
                        detectionBoxTop + detectionBoxHeight)
    }

    // Setup animation view.
    private fun setupAnimationView() {
        // The animation is a square whose side is the reduced box height plus 11%. For example, a
        // height of 500 gives 500 + 55 = 555.
        val animationSide = detectionBoxReduced.height() + (detectionBoxReduced.height() * 0.11f).toInt()
        val webLayout = animationView.layoutParams
        webLayout.width = animationSide
        webLayout.height = animationSide
        animationView.layoutParams = webLayout

        animationView.isVerticalScrollBarEnabled = false
        animationView.isHorizontalScrollBarEnabled = false
        animationView.setBackgroundColor(Color.TRANSPARENT)
        // Returning true consumes every touch, so the WebView cannot be scrolled or zoomed.
        animationView.setOnTouchListener { _, _ -> true }
        animationView.visibility = View.VISIBLE
    }

    private fun setupFeedbackLabel() {
        // This cast only holds while the label is a direct child of this FrameLayout.
        val params = feedbackLabel.layoutParams as LayoutParams
        val metrics = context.resources.displayMetrics
        val xDp = 40f
        val yDp = 64f

        // Landscape is detected as the view being wider than it is tall. In landscape the label is
        // pinned to the bottom.
        if (width > height) {
            params.gravity = Gravity.BOTTOM
            params.bottomMargin = 0
            params.leftMargin = (yDp * metrics.density).toInt()
            params.rightMargin = params.leftMargin
        }
        else {
            // In portrait, the top margin is half of the space left above the reduced box once the
            // label height is taken out.
            params.topMargin = (detectionBoxReduced.top - params.height) / 2
            params.leftMargin = (xDp * metrics.density).toInt()
            params.rightMargin = params.leftMargin
        }

        feedbackLabel.layoutParams = params
        // The shadow radius is fixed at 7. Only its offset and colour are configurable.
        feedbackLabel.setShadowLayer(7.0f,
                textShadowOffset.x.toFloat(),
                textShadowOffset.y.toFloat(),
                Color.parseColor(textShadowColor))
        feedbackLabel.setTextColor(Color.parseColor(textColor))
        feedbackLabel.setBackgroundColor(Color.parseColor(textBackgroundColor))
    }

    private fun setupTorchButton() {
        val metrics = context.resources.displayMetrics
        val dp = 8f
        val params = torchButton.layoutParams as LayoutParams

        if (width > height) {
            // In landscape the torch button gets an 8dp right margin. In portrait it has none.
            params.rightMargin = (dp * metrics.density).toInt()
        }
        else {
            params.rightMargin = 0
        }

        torchButton.layoutParams = params
    }

    private fun showAnimation(content: String)
    {
        mainHandler.post {
            // The content must already be Base64-encoded HTML, because it is passed with the
            // "base64" encoding. The view is shown again, since hideAnimation may have hidden it.
            animationView.loadData(content, "text/html; charset=utf-8", "base64")
            animationView.visibility = View.VISIBLE
        }
    }

    private fun fadeIn(view: View, duration: Long = 300L) {
        mainHandler.post {
            AnimationUtils.loadAnimation(view.context, R.anim.fade_in).also { anim ->
                // Starts once the fade-out posted before it has run for its duration.
                mainHandler.postDelayed( { view.startAnimation(anim) }, duration)
            }
        }
    }

    private fun fadeOut(view: View, duration: Long = 300L) {
        mainHandler.post {
            AnimationUtils.loadAnimation(view.context, R.anim.fade_out).also { anim ->
                view.startAnimation(anim)
                mainHandler.postDelayed( {}, duration)
            }
        }
    }
}
