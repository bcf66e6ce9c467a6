package com.renrolia.mobbscan.api.detection.pojo.result;

import com.renrolia.mobbscan.api.event.DocumentDetectedEvent;

/**
 * Posted on the EventBus by a scan screen when the user leaves it: the event with its result code.
 */
public class DocumentDetectionResult {

    private DocumentDetectedEvent event;

    public DocumentDetectedEvent getEvent() {
        return event;
    }

    public void setEvent(DocumentDetectedEvent event) {
        this.event = event;
    }
}
