package com.renrolia.mobbscan.api.event;

/** Posted on the EventBus by a face screen when the user leaves it. */
public class FaceDetectedEvent extends DetectedEvent {
}
