/*
 * Loads the raw animation resource for the given type, replaces the colour placeholder with the
 * requested colour, and returns the text Base64-encoded. One stateless companion function does all
 * of this.
 */
package com.renrolia.face.ux

import android.content.res.Resources
import android.util.Base64

class MFUXAnimationManager {
  enum class AnimationType {
    faceDetecting, faceDetected, faceFreeze, headMovement, headPassive
  }

  companion object {
    fun prepareAnimation(
        resources: Resources, animation: AnimationType, color: String
    ): String {
      // The when lists every enum value, so a new animation type needs a new branch here.
      val resourceRaw = when (animation) {
        AnimationType.faceDetecting -> R.raw.face_detecting
        AnimationType.faceDetected -> R.raw.face_detected
        AnimationType.faceFreeze -> R.raw.face_freeze
        AnimationType.headMovement -> R.raw.head_movement
        AnimationType.headPassive -> R.raw.head_passive
      }
      // The animation source uses #ffffff as the placeholder for the requested colour
      return resources.openRawResource(resourceRaw).bufferedReader().use { it ->
        it.readText().replace("#ffffff", color).toByteArray().let {
          // DEFAULT adds line breaks, so callers receive wrapped Base64 text.
          Base64.encodeToString(it, Base64.DEFAULT)
        }
      }
    }
  }
}
