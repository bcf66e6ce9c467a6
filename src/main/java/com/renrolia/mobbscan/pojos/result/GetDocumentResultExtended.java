package com.renrolia.mobbscan.pojos.result;

import com.renrolia.mobbscan.document.IDDocument;

import java.util.List;

/**
 * Class created to represent a response from the getDocumentMethod of the MobbScan API.
 */
public class GetDocumentResultExtended extends GetDocumentResult{

    private IDDocument document;
    private List<String> images;
    private ResultIdentityVerification identityVerification;
    private ResultScanProcessValidation resultScanProcessValidation;

    /**
     * Copies only these eight fields from the base result. Document, images and both validation
     * objects start null, and any field added to GetDocumentResult must also be copied here.
     */
    public GetDocumentResultExtended(GetDocumentResult result){
        setCode(result.getCode());
        setDescription(result.getDescription());
        setScanId(result.getScanId());
        setScanTime(result.getScanTime());
        setStatus(result.getStatus());
        setDocumentType(result.getDocumentType());
        setLicenseId(result.getLicenseId());
        setClientVersion(result.getClientVersion());
    }
    
    /**
     * Get the document that has been analyzed
     * @return document
     */
    public IDDocument getDocument() {
        return document;
    }
    
    /**
     * Set the document that has been analyzed
     * @param document
     */
    public void setDocument(IDDocument document, double valueFacialMatchingScore) {
    	// The score is written into the given document object itself, so the caller's instance
    	// changes too. With a null document the score is dropped.
    	this.document = document;
    	if (this.document != null){
    		this.document.setValidationFacialMatchingScore(valueFacialMatchingScore);
    	}
    }
    /**
     * define images base64 image
     *
     * @return document images
     */
    public List<String> getImages() {
        return images;
    }
    /**
     * Set image base64
     *
     * @param images
     */
    public void setImages(List<String> images) {
        // The list is stored by reference, not copied.
        this.images = images;
    }

	/**
	 * Unlike the overload above, this leaves the document's facial matching score as it is.
	 */
	public void setDocument(IDDocument doc) {
		this.document = doc;
		
	}

    /**
     * define object with information about identity verification
     * @return class ResultIdentityVerification
     */
    public ResultIdentityVerification getIdentityVerification() {
        return identityVerification;
    }
    /**
     * Set object with information about identity verification
     * @param identityVerification
     */
    public void setIdentityVerification(ResultIdentityVerification identityVerification) {
        this.identityVerification = identityVerification;
    }

    /**
     * define object with information about document validations
     * @return class ResultScanProcessValidation
     */
	public ResultScanProcessValidation getResultScanProcessValidation() {
		return resultScanProcessValidation;
	}
	
	/**
     * Set object with information about document validations
     * @param resultScanProcessValidation
     */
	public void setResultScanProcessValidation(ResultScanProcessValidation resultScanProcessValidation) {
		this.resultScanProcessValidation = resultScanProcessValidation;
	}
    
	
}
