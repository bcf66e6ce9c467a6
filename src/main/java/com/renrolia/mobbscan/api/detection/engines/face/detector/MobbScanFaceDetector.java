/*
 * Runs face detection through the native MobbScanDetector on camera frames or bitmaps. A preview
 * frame is compressed to JPEG, decoded to a bitmap and sent down the bitmap path. That path
 * mirrors, rotates and halves the image, converts it to an OpenCV Mat, and remaps the crop origin,
 * adapter size and adjust mode for the rotation. The native call then writes the face crop into a
 * second Mat, and its result code becomes a FaceDetectionResult. The two detection methods
 * synchronize on this instance, while the focus check calls the detector without locking.
 */
package com.renrolia.mobbscan.api.detection.engines.face.detector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.YuvImage;

import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.detection.CameraAdjustMode;
import com.renrolia.mobbscan.api.detection.pojo.PreviewFrame;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscandetector.DetectionResult;
import com.renrolia.mobbscandetector.MobbScanDetector;

import java.io.ByteArrayOutputStream;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class MobbScanFaceDetector implements FaceEngine {

    private static final Logger log = LoggerFactory.getLogger(MobbScanFaceDetector.class);

    /**
     * The single native detector shared by every call on this instance. It is also exposed through
     * getDetector.
     */
    private final MobbScanDetector detector;

    public MobbScanFaceDetector() {
        detector = new MobbScanDetector();
    }

    @Override
    public void setFilesPath(String filesPath) {
        detector.setFilesPath(filesPath);
    }

    @Override
    public MobbScanDetector getDetector() {
        return detector;
    }

    /**
     * The passed bitmap is recycled inside bitmapToMat, so callers must not use it after this
     * returns.
     */
    @Override
    public synchronized FaceDetectionResult detectFaceFromBitmap(Bitmap bitmap, int rotation, Rect cropArea, int cameraAdapterW, int cameraAdapterH, boolean withLivenessDetector, boolean livenessApp, boolean verifyContinuousLiveness, boolean returnCroppedFullPhoto, boolean returnEncodedImage, CameraAdjustMode cameraAdjustMode) {
        log.debug("Rotate bitmap. Resolution "+ bitmap.getWidth() + " x " + bitmap.getHeight());

        // Rotate, mirror and scale the bitmap and convert it to an OpenCV Mat
        Mat colorImage = bitmapToMat(bitmap, rotation);
        // Empty Mat that the native detector fills with the face crop through its address. It is
        // released in toFaceResult on every result code.
        Mat faceImage = new Mat();

        // Modify bounds if rotation has changed
        int left = cropArea.x;
        int top = cropArea.y;
        int adapterWidth = cameraAdapterW;
        int adapterHeight = cameraAdapterH;
        CameraAdjustMode savedAdjustMode = cameraAdjustMode;
        // Rotation 180 mirrors left against the adapter height and swaps the dimensions. For
        // example, an adapter of 720x1280 with left 100 gives left 1180 and adapter 1280x720.
        // Rotations other than 180, 270 and 360 keep the crop origin and the caller's adjust mode.
        if (rotation == 180) {
            left = cameraAdapterH - left;
            adapterWidth = cameraAdapterH;
            adapterHeight = cameraAdapterW;
            savedAdjustMode = CameraAdjustMode.CENTERED_BOTTOM_LEFT;
        }
        else if (rotation == 270){
            // For example, with an adapter of 720x1280, left 100 and top 200 become 620 and 1080,
            // and the adapter size stays as given.
            left = cameraAdapterW - left;
            top = cameraAdapterH - top;
            adapterWidth = cameraAdapterW;
            adapterHeight = cameraAdapterH;
            savedAdjustMode = CameraAdjustMode.CENTERED_BOTTOM_RIGHT;
        }
        else if (rotation == 360){
            // Only top is mirrored here, against the adapter width, and the dimensions are
            // swapped. The crop width and height are never remapped in any branch.
            top = cameraAdapterW - top;
            adapterWidth = cameraAdapterH;
            adapterHeight = cameraAdapterW;
            savedAdjustMode = CameraAdjustMode.CENTERED_BOTTOM_RIGHT;
        }

        // The native side reads the color image and writes the face image through these raw Mat
        // addresses, so both Mats must stay unreleased until this call returns.
        DetectionResult result = detector.detectFace(colorImage.getNativeObjAddr(), faceImage.getNativeObjAddr(), MobbScanAPI.getInstance().getUserDataDirectoryPath("detector"), 4, left, top, cropArea.width, cropArea.height, adapterWidth, adapterHeight, withLivenessDetector, livenessApp, verifyContinuousLiveness, returnCroppedFullPhoto, returnEncodedImage, CameraAdjustMode.getValue(savedAdjustMode));
        // The input image is no longer needed once detection finishes. faceImage stays alive until
        // toFaceResult has copied it out.
        colorImage.release();

        log.debug("Face detection result: " + result.getResult());
        return toFaceResult(faceImage, result);
    }

    @Override
    public Double getFocusLevel(PreviewFrame previewFrame, boolean returnFullPhoto) {
        log.debug("getFocusLevel");
        // Works on the raw preview bytes and frame size directly, with no JPEG round trip or
        // rotation.
        return detector.getFocusLevelByteArray(previewFrame.getData(), returnFullPhoto, previewFrame.getWidth(), previewFrame.getHeight());
    }

    @Override
    public synchronized FaceDetectionResult detectFaceFromPreviewFrame(PreviewFrame previewFrame, int rotation, Rect cropArea, int cameraAdapterW, int cameraAdapterH, boolean withLivenessDetector, boolean livenessApp, boolean verifyContinuousLiveness, boolean returnCroppedFullPhoto, boolean returnEncodedImage, CameraAdjustMode cameraAdjustMode) {
        // Convert the NV21 frame to JPEG and decode it as a bitmap
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Null strides let YuvImage use the default NV21 row layout for the frame width.
        YuvImage yuvImage = new YuvImage(previewFrame.getData(), ImageFormat.NV21, previewFrame.getWidth(), previewFrame.getHeight(), null);
        // Compresses the whole frame at the top quality setting of 100.
        yuvImage.compressToJpeg(new android.graphics.Rect(0, 0, previewFrame.getWidth(), previewFrame.getHeight()), 100, out);
        byte[] imageBytes = out.toByteArray();
        // This decoded bitmap is then recycled further down, inside bitmapToMat.
        Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        return detectFaceFromBitmap(bmp, rotation, cropArea, cameraAdapterW, cameraAdapterH, withLivenessDetector, livenessApp, verifyContinuousLiveness, returnCroppedFullPhoto, returnEncodedImage, cameraAdjustMode);
    }

    /**
     * Both the source bitmap and the intermediate RGB_565 copy are recycled here, so the returned
     * Mat is the only image left.
     */
    private Mat bitmapToMat(Bitmap originalBmp, int rotation) {
        Bitmap rgb565 = rotateAndScaleBitmap(originalBmp, rotation).copy(Bitmap.Config.RGB_565, false);
        originalBmp.recycle();

        Mat mat = new Mat();
        // OpenCV's Utils.bitmapToMat gives a four-channel Mat from the RGB_565 bitmap.
        Utils.bitmapToMat(rgb565, mat);
        // The Mat holds its own pixel data, so the bitmap copy can be freed.
        rgb565.recycle();

        return mat;
    }

    /**
     * preScale comes before the rotation in the matrix, so each point is flipped horizontally
     * first and then rotated.
     */
    private Bitmap rotateAndScaleBitmap(Bitmap bmp, int rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.preScale(-1, 1);
        // Filtering is on for the rotation, while the later half-size scaling is unfiltered.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        // Scale down to half size
        Bitmap rotatedBitmapHalf = Bitmap.createScaledBitmap(rotatedBitmap, rotatedBitmap.getWidth() / 2, rotatedBitmap.getHeight() / 2, false);
        // For example, a 1280x720 frame rotated by 90 becomes 720x1280 and then 360x640. Integer
        // division drops an odd last pixel.
        bmp.recycle();

        return rotatedBitmapHalf;
    }

    /**
     * Only code 0 carries a face rectangle and bitmap. The other listed codes are passed through,
     * and any unlisted code is reported as -1.
     */
    private FaceDetectionResult toFaceResult(Mat faceImage, DetectionResult mobbResult) {
        // On failure the face Mat holds nothing to copy, so it is freed at once.
        if (mobbResult.getResult() != 0) {
            faceImage.release();
        }
        switch (mobbResult.getResult()) {
            case 0: {
                // matToBitmap needs a bitmap of exactly the Mat's size, so the bitmap is sized
                // from its columns and rows.
                Bitmap faceBitmap = Bitmap.createBitmap(faceImage.cols(), faceImage.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(faceImage, faceBitmap);
                faceImage.release();
                return new FaceDetectionResult(mobbResult.getResult(), mobbResult.getFaceXcoordinate(), mobbResult.getFaceYcoordinate(), mobbResult.getFaceWidth(), mobbResult.getFaceHeight(), faceBitmap);
            }
            case -6: {
                return new FaceDetectionResult(-6, 0, 0, 0, 0, null);
            }
            case -17: {
                return new FaceDetectionResult(-17, 0, 0, 0, 0, null);
            }
            case -18: {
                return new FaceDetectionResult(-18, 0, 0, 0, 0, null);
            }
            case -19: {
                return new FaceDetectionResult(-19, 0, 0, 0, 0, null);
            }
            case -21: {
                return new FaceDetectionResult(-21, 0, 0, 0, 0, null);
            }
            case -22: {
                return new FaceDetectionResult(-22, 0, 0, 0, 0, null);
            }
            case -27: {
                return new FaceDetectionResult(-27, 0,0,0,0, null);
            }
            // For example, a native result of -3 is reported as -1, with a zero rectangle and a
            // null bitmap.
            default: {
                return new FaceDetectionResult(-1, 0,0,0,0, null);
            }
        }
    }

}
