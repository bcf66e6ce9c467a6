package com.renrolia.mobbscan.api.event;

import com.renrolia.mobbscan.api.result.MobbScanPDF417FeedbackResult;

/** Posted on the EventBus by the PDF417 screen: how the reading ended, and the text read. */
public class PDF417DetectionFeedbackEvent {

    private MobbScanPDF417FeedbackResult result;

    private String resultData;

    public MobbScanPDF417FeedbackResult getResult() {
        return result;
    }

    public void setResult(MobbScanPDF417FeedbackResult result) {
        this.result = result;
    }

    /**
     * @return the text of the barcode, empty when none was read
     */
    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }
}
