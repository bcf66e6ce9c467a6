package com.renrolia.mobbscan.pojos.result;

import com.renrolia.mobbscan.pojos.ClassificationResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that contains the resulting information of the DNN classification.
 */
public class ResultClassificationDNN {
	
	// Field that represents the code of the classification result
	private String classificationResultCode;
	// Field that contains the description of the result of the classification
    private String classificationResultDescription;
    // Field that retrieves a ranking between the different documents
    private Map<String, ClassificationResult> classificationResultRanking = new HashMap<String, ClassificationResult>();
	  
    public String getClassificationResultCode() {
		return classificationResultCode;
	}
	public void setClassificationResultCode(String classificationResultCode) {
		this.classificationResultCode = classificationResultCode;
	}
	/**
	 * Returns the live map, so changes by the caller affect this result. A HashMap keeps no order,
	 * so any ranking must come from the ClassificationResult values.
	 */
	public Map<String, ClassificationResult> getClassificationResultRanking() {
		return classificationResultRanking;
	}
	/**
	 * The map is stored by reference. A null map is accepted and then returned by the getter as
	 * null.
	 */
	public void setClassificationResultRanking(Map<String, ClassificationResult> classificationResultRanking) {
		this.classificationResultRanking = classificationResultRanking;
	}
	public String getClassificationResultDescription() {
		return classificationResultDescription;
	}
	public void setClassificationResultDescription(String classificationResultDescription) {
		this.classificationResultDescription = classificationResultDescription;
	}
	
}
