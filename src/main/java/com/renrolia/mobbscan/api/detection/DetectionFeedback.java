package com.renrolia.mobbscan.api.detection;

/**
 * Receiver of the states of a detection chain: a {@link DocumentDetectionFeedback} or a
 * {@link FaceDetectionFeedback}, as the chain's engines detect documents or faces.
 */
public interface DetectionFeedback {
}
