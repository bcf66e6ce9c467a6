package com.renrolia.mobbscan.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**This class holds the images to be scanned and the checks
 * applied to the document and the face during capture.*/
public class MobbScanConfiguration{


    private List<MobbScanImageType> images;
    private Boolean falsePositiveControl = true;
    private Boolean qaControl = true;
    private Boolean checkDocumentPosition = true;
    private Boolean checkDocumentSparkles = true;
    private Boolean checkDocumentLightness = true;
    private Boolean checkFacialMask = true;
    private Boolean checkFacialPosition = true;
    private Boolean checkFacialLightness = true;
    private Boolean checkFacialFocus = true;
    private Boolean returnUncroppedImage = false;
    private Boolean backButtonUnattendedVisible = false;
    private View cameraView;

    /**This method enables the visibility of the back button
     * in the unattended flow.*/
    public void activateUnattendedBackButton()
    {
        this.backButtonUnattendedVisible = true;
    }
    public Boolean getBackButtonUnattendedVisible() { return backButtonUnattendedVisible; }

    public View getCameraView() { return cameraView; }

    /**Returns an option to set if we want to check the Lightness of the document. */
    public Boolean getCheckDocumentLightness() { return checkDocumentLightness; }

    /**Returns an option to set if we want to check the position of the document. */
    public Boolean getCheckDocumentPosition() { return checkDocumentPosition; }

    /**Returns an option to set if we want to check the reflections on the document. */
    public Boolean getCheckDocumentSparkles() { return checkDocumentSparkles; }

    /**Returns an option to set if we want to check the focus of the face being captured. */
    public Boolean getCheckFacialFocus() { return checkFacialFocus; }

    /**Returns an option to set if we want to check the lightness of the face being captured. */
    public Boolean getCheckFacialLightness() { return checkFacialLightness; }

    /**Returns an option to set if we want to check if there is a mask. */
    public Boolean getCheckFacialMask() { return checkFacialMask; }

    /**Returns an option to set if we want to check the position of the face being captured.
     * */
    public Boolean getCheckFacialPosition() { return checkFacialPosition; }

    /**Returns an option to set if we want to do a false positive control in the document being captured. */
    public Boolean getFalsePositiveControl() { return falsePositiveControl; }


    /**Returns the images which are required of the scan process.*/
    public List<MobbScanImageType> getImages() {
        return images;
    }

    public String getImagesAsJSONObject() {
        JSONObject obj = null;

        if (images != null) {
            obj = new JSONObject();
            for (int i=0; i < images.size(); i++) {
                try {
                    obj.put("imageType" + i, images.get(i).toString());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return obj.toString();
        }

        return null;
    }
    public List<String> getImagesAsStringList(){
        List<String> imagesAsStringList = new ArrayList<>();
        if (images != null) {
            for (MobbScanImageType mobbScanImageType : images) {
                imagesAsStringList.add(mobbScanImageType.toString());
            }
        }
        return imagesAsStringList;
    }

    /**Returns an option to set if we want to do a quality control in the document being captured. */
    public Boolean getQaControl() { return qaControl; }

    /**Returns whether the uncropped image is returned.
     * @return True if the uncropped image is returned. False in other case.*/
    public Boolean getReturnUncroppedImage() { return returnUncroppedImage; }

    public MobbScanConfiguration() {}

    /**This method sets the view used for the camera.
     * @param cameraView Created view to be set.*/
    public void setCameraView(View cameraView) {
        this.cameraView = cameraView;
    }


    /**This method activates or deactivates the control of the document lightness depending
     * of the input parameter.
     * @param checkDocumentLightness True to activate and false to deactivate.
     * */
    public void setCheckDocumentLightness(Boolean checkDocumentLightness) {
        this.checkDocumentLightness = checkDocumentLightness;
    }

    /**This method activates or deactivates the control of the document position depending
     * of the input parameter.
     * @param checkDocumentPosition True to activate and false to deactivate.
     * */
    public void setCheckDocumentPosition(Boolean checkDocumentPosition) {
        this.checkDocumentPosition = checkDocumentPosition;
    }

    /**This method activates or deactivates the control of the document reflections depending
     * of the input parameter.
     * @param checkDocumentSparkles True to activate and false to deactivate.
     * */
    public void setCheckDocumentSparkles(Boolean checkDocumentSparkles) {
        this.checkDocumentSparkles = checkDocumentSparkles;
    }

    /**This method activates or deactivates the control of the face being captured focus
     * depending of the input parameter.
     * @param checkFacialFocus True to activate and false to deactivate.
     * */
    public void setCheckFacialFocus(Boolean checkFacialFocus) {
        this.checkFacialFocus = checkFacialFocus;
    }

    /**This method activates or deactivates the control of the face being captured lightness
     * depending of the input parameter.
     * @param checkFacialLightness True to activate and false to deactivate.
     * */
    public void setCheckFacialLightness(Boolean checkFacialLightness) {
        this.checkFacialLightness = checkFacialLightness;
    }

    /**This method activates or deactivates the control of a mask in the face being captured depending
     * of the input parameter.
     * @param checkFacialMask True to activate and false to deactivate.
     * */
    public void setCheckFacialMask(Boolean checkFacialMask) {
        this.checkFacialMask = checkFacialMask;
    }

    /**This method activates or deactivates the control of the face being captured position
     * depending of the input parameter.
     * @param checkFacialPosition True to activate and false to deactivate.
     * */
    public void setCheckFacialPosition(Boolean checkFacialPosition) {
        this.checkFacialPosition = checkFacialPosition;
    }

    /**This method activates or deactivates the control of false positive in the document being captured depending
     * of the input parameter.
     * @param falsePositiveControl True to activate and false to deactivate.
     * */
    public void setFalsePositiveControl(Boolean falsePositiveControl) {
        this.falsePositiveControl = falsePositiveControl;
    }

    /**This method sets the images required to the scan process.
     * @param images Images required.*/
    public void setImages(List<MobbScanImageType> images) {
        this.images = images;
    }

    /**This method activates or deactivates the control of the document quality
     * depending of the input parameter.
     * @param qaControl True to activate and false to deactivate.
     * */
    public void setQaControl(Boolean qaControl) {
        this.qaControl = qaControl;
    }

    /**This activates or deactivates returning the uncropped image depending on the input parameter.
     * @param returnUncroppedImage True to return the uncropped image and False in other case.*/
    public void setReturnUncroppedImage(Boolean returnUncroppedImage) {
        this.returnUncroppedImage = returnUncroppedImage;
    }
}
