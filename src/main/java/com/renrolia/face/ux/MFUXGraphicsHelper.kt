/*
 * Computes a centred face-detection rectangle for a view of the given size. The shorter side is
 * scaled, and the other side follows from a fixed width-to-height ratio.
 */
package com.renrolia.face.ux

import android.graphics.Rect

class MFUXGraphicsHelper {
  companion object {
    val faceAspectRatio = 0.71428573f
    val horizontalViewFactor = 0.7f
    val verticalViewFactor = 0.6f

    fun calculateDetectionArea(width: Int, height: Int): Rect {
      val detectionWidth: Int
      val detectionHeight: Int

      // Example, landscape 2000x1000: height is 700 and width is 700 * 0.71428573 = 500, so x=750,
      // y=150 and the result is Rect(750,150,1250,850).
      if (width < height) {
        detectionWidth = (width * verticalViewFactor).toInt()
        detectionHeight = (detectionWidth / faceAspectRatio).toInt()
      } else {
        detectionHeight = (height * horizontalViewFactor).toInt()
        detectionWidth = (detectionHeight * faceAspectRatio).toInt()
      }

      val x = width / 2 - detectionWidth / 2
      val y = height / 2 - detectionHeight / 2

      return Rect(x, y, x + detectionWidth, y + detectionHeight)
    }
  }
}
