package com.renrolia.mobbscan.api.detection.engines.face.detector;

import android.graphics.Bitmap;

import com.renrolia.mobbscan.api.detection.CameraAdjustMode;
import com.renrolia.mobbscan.api.detection.pojo.PreviewFrame;
import com.renrolia.mobbscandetector.MobbScanDetector;

import org.opencv.core.Rect;

/**
 * Finds a face in a camera image, inside a crop area given in pixels of the camera view
 * (cameraAdapterW x cameraAdapterH), the image being turned by rotation degrees first.
 */
public interface FaceEngine {

    /**
     * @param filesPath folder of the detector's own files
     */
    void setFilesPath(String filesPath);

    MobbScanDetector getDetector();

    FaceDetectionResult detectFaceFromBitmap(Bitmap bitmap, int rotation, Rect cropArea, int cameraAdapterW,
                                             int cameraAdapterH, boolean withLivenessDetector, boolean livenessApp,
                                             boolean verifyContinuousLiveness, boolean returnCroppedFullPhoto,
                                             boolean returnEncodedImage, CameraAdjustMode cameraAdjustMode);

    /**
     * @return the focus level of the frame, higher when sharper
     */
    Double getFocusLevel(PreviewFrame previewFrame, boolean returnFullPhoto);

    FaceDetectionResult detectFaceFromPreviewFrame(PreviewFrame previewFrame, int rotation, Rect cropArea,
                                                   int cameraAdapterW, int cameraAdapterH,
                                                   boolean withLivenessDetector, boolean livenessApp,
                                                   boolean verifyContinuousLiveness, boolean returnCroppedFullPhoto,
                                                   boolean returnEncodedImage, CameraAdjustMode cameraAdjustMode);
}
