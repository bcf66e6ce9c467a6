package com.renrolia.mobbscan.api.detection.engines.face;

import com.renrolia.mobbscan.api.detection.engines.Event;

/** What a face engine sees in a frame. */
public enum FaceEvent implements Event {
    TOO_BLURRED,
    BLURRY_FRAMES,
    FACE_DETECTED,
    FACE_NOT_DETECTED,
    DETECTING_FACE,
    FACE_NOT_CENTERED,
    TOO_DARK,
    OVEREXPOSED_IMAGE,
    OUT_OF_OVERLAY_BOUNDS,
    TOO_FAR,
    MOUTH_OCCLUSION
}
