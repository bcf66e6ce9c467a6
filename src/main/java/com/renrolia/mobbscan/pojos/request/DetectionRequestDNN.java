package com.renrolia.mobbscan.pojos.request;

import com.renrolia.mobbscan.api.MobbScanImage;

/**
 * Class that represents the requests that will invoke the DNN service
 */
public class DetectionRequestDNN {
	
	// Identifier of the scan and license that will be returned by the MobbScan service
	private String scanId;
	/**
	 * Scan and license identifiers are plain strings with no validation; null is kept as given.
	 */
	private String licenseId;
	
	// Image where the detection will be performed
	private String imageBase64; 
	/**
	 * The image is held both as a Base64 string and as a MobbScanImage. Each setter updates only
	 * its own field, so nothing here keeps the two in step.
	 */
	private MobbScanImage image;
	
	// Flags to identify the capabilities of the detection
	private boolean returnCroppedImage;
    /**
     * All three capability flags default to false, so a request asks for nothing extra unless a
     * flag is set.
     */
    private boolean returnMRZCoordinates;
    private boolean returnFaceCoordinates;
    
    // Parameters needed to communicate with the service
    private String serviceURL;
    private String documentType;
    private String documentSide;
    /**
     * Defaults to 0 when never set; this class applies no range check to it.
     */
    private int serviceTimeout;
    
	public String getScanId() {
		return scanId;
	}

	public void setScanId(String ScanId) {
		this.scanId = ScanId;
	}

	public String getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public boolean isReturnCroppedImage() {
		return returnCroppedImage;
	}

	public void setReturnCroppedImage(boolean returnCroppedImage) {
		this.returnCroppedImage = returnCroppedImage;
	}

	public String getImageBase64() {
		return imageBase64;
	}

	public void setImageBase64(String imageBase64) {
		this.imageBase64 = imageBase64;
	}

	public MobbScanImage getImage() {
		return image;
	}

	public void setImage(MobbScanImage image) {
		this.image = image;
	}

	public boolean isReturnMRZCoordinates() {
		return returnMRZCoordinates;
	}

	public void setReturnMRZCoordinates(boolean returnMRZCoordinates) {
		this.returnMRZCoordinates = returnMRZCoordinates;
	}

	public boolean isReturnFaceCoordinates() {
		return returnFaceCoordinates;
	}

	public void setReturnFaceCoordinates(boolean returnFaceCoordinates) {
		this.returnFaceCoordinates = returnFaceCoordinates;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	public int getServiceTimeout() {
		return serviceTimeout;
	}

	public void setServiceTimeout(int serviceTimeout) {
		this.serviceTimeout = serviceTimeout;
	}

	public String getDocumentSide() {
		return documentSide;
	}

	public void setDocumentSide(String documentSide) {
		this.documentSide = documentSide;
	}
    
}
