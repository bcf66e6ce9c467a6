/*
 * Draws a coloured overlay across the whole view with a face-shaped hole cut out. initialize
 * stores the colour and target rectangle, fits the outline path to that rectangle and drops the
 * cached bitmap. onDraw renders the overlay once into an offscreen bitmap and reuses it, and draws
 * nothing before initialize.
 */
package com.renrolia.face.ux

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class MFUXMaskOverlay(context: Context, attributeSet: AttributeSet) :
  View(context, attributeSet) {

  /**
   * Outline vertices as consecutive x,y pairs in the profile's own coordinates, so the count must
   * stay even.
   */
  private val PROFILE_POLY_LINES = arrayOf(
    171.231f, 18.691f, 162.302f, 21.791f, 109.547f, 63.461f, 104.562f, 71.445f, 87.824f, 148.161f, 85.472f, 157.879f, 77.238f, 188.709f, 77.016f, 198.427f, 108.674f, 343.051f, 113.161f, 351.583f, 163.902f, 405.972f, 172.387f, 410.181f, 212.565f, 415.639f, 222.462f, 415.639f, 262.640f, 410.181f, 271.125f, 405.972f, 321.866f, 351.583f, 326.353f, 343.051f, 358.011f, 198.427f, 357.789f, 188.709f, 349.555f, 157.879f, 347.203f, 148.161f, 330.465f, 71.445f, 325.480f, 63.461f, 272.725f, 21.791f
  )

  private var maskPath: Path? = null
  private var bitmap: Bitmap? = null
  private var overlayColor: String? = null
  private var bounds: Rect = Rect()

  fun initialize(
    bounds: Rect,
    color: String
  ) {
    this.overlayColor = color
    this.bounds = bounds
    // Clearing the cache makes the next onDraw repaint with the new colour and path.
    bitmap = null
    maskPath = getMaskPath()

    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    maskPath?.let {
      // The bitmap takes the view size at the first draw after initialize and is kept even if the
      // view is later resized.
      if (bitmap == null) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        Canvas(bitmap!!).run {
          drawColor(Color.parseColor(overlayColor))
          Paint(Paint.ANTI_ALIAS_FLAG).run {
            style = Paint.Style.FILL
            // CLEAR makes pixels under the path transparent, so whatever is behind the view shows
            // through the hole.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            drawPath(it, this)
          }
        }
      }

      canvas.drawBitmap(bitmap!!, 0f, 0f, null)
    }
  }

  private fun getMaskPath(): Path {
    return Path().also {
      it.reset()
      // The start vertex is not in the array, and close joins the last pair back to it.
      it.moveTo(263.795f, 18.691f)
      (PROFILE_POLY_LINES.indices step 2).forEach { i ->
        it.lineTo(PROFILE_POLY_LINES[i], PROFILE_POLY_LINES[i + 1])
      }

      it.close()

      // Scale the profile to the bounds, then center it on them
      RectF().run {
        it.computeBounds(this, true)

        // Each axis is scaled separately, so the outline stretches to fill the bounds exactly.
        var factorX = bounds.width() / width()
        var factorY = bounds.height() / height()
        Matrix().run {
          setScale(factorX, factorY, 0f, 0f)
          it.transform(this)
        }

        // Scaling about the origin also shifted the path, so its bounds are measured again before
        // centring.
        it.computeBounds(this, true)

        Matrix().run {
          setTranslate(bounds.centerX().toFloat() - centerX(), bounds.centerY().toFloat() - centerY())
          it.transform(this)
        }
      }
    }
  }

}
