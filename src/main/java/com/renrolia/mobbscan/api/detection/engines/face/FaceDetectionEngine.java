package com.renrolia.mobbscan.api.detection.engines.face;

/**
 * A face engine that captures a face: the chain posts its final result (FINISH_SUCCESS or
 * FINISH_FAILED) and keeps its other results as partial ones.
 */
public abstract class FaceDetectionEngine extends FaceApiEngine {
}
