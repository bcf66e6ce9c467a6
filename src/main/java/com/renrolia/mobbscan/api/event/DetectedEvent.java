package com.renrolia.mobbscan.api.event;

/** Posted on the EventBus by a detection screen: how the user left it (an Activity result code). */
public class DetectedEvent {

    private int result;

    /**
     * @return the result code, e.g. Activity.RESULT_CANCELED (0) when the user cancelled
     */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
