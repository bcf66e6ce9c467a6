/*
 * Stand-in for the SDK's native detector library (com.renrolia.mobbscandetector, a .so that cannot
 * be had here). It has only the members the SDK calls, and computes its answers from the frame it
 * is given: it does not recognise faces, it finds the face where the user was asked to place it
 * (the crop area) when the light and detail there are those of a face; it turns the crop of a PDF417
 * barcode into black and white for the barcode reader.
 */
package com.renrolia.mobbscandetector;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MobbScanDetector {

    /** Mean luminance (0-255) of the crop area below which it is too dark, and above which too bright. */
    static final double DARK_LUMINANCE = 50;
    static final double OVEREXPOSED_LUMINANCE = 215;

    /** Standard deviation of the luminance below which the area is flat: no face in it. */
    static final double MIN_DETAIL = 10;

    /** Smallest side, in image pixels, of a crop area that can hold a face. */
    static final int MIN_AREA_SIDE = 8;

    /** Share of the crop area's width and height that the face box takes, centred in it. */
    static final double FACE_WIDTH_SHARE = 0.6;
    static final double FACE_HEIGHT_SHARE = 0.75;

    /**
     * Java views of the native Mats handed in by address. A Java Mat deletes its native Mat when it
     * is collected, and these do not own theirs, so they are kept (one per address).
     */
    private static final Map<Long, Mat> MATS = new ConcurrentHashMap<>();

    private String filesPath;

    /**
     * @param filesPath folder of the native library's model files (the stand-in has no models)
     */
    public void setFilesPath(String filesPath) {
        this.filesPath = filesPath;
    }

    /**
     * Looks for a face in the crop area of an image (RGBA). The area is given in pixels of the
     * camera view (viewWidth x viewHeight), which shows the whole image, by the corner adjustMode
     * names: 0 its top left, 1 its bottom left, 2 its bottom right corner.
     *
     * @param imageAddr address of the image Mat
     * @param faceAddr  address of a Mat that receives the face (or the whole crop area when
     *                  returnCroppedFullPhoto) when one is found
     * @param filesPath folder of the model files, in place of the one set
     * @param precision search precision of the native detector (the stand-in looks at the area only)
     * @return code 0 with the face box in image pixels; -6 no face (the area is flat), -17 too dark,
     * -18 too bright, -19 the area is not in the image. The liveness checks of the native library
     * (withLivenessDetector, livenessApp, verifyContinuousLiveness) are not made here.
     */
    public DetectionResult detectFace(long imageAddr, long faceAddr, String filesPath, int precision,
                                      int left, int top, int width, int height, int viewWidth, int viewHeight,
                                      boolean withLivenessDetector, boolean livenessApp,
                                      boolean verifyContinuousLiveness, boolean returnCroppedFullPhoto,
                                      boolean returnEncodedImage, int adjustMode) {
        Mat image = MATS.computeIfAbsent(imageAddr, Mat::new);
        int x = adjustMode == 2 ? left - width : left;
        int y = adjustMode == 1 || adjustMode == 2 ? top - height : top;
        double scaleX = (double) image.cols() / viewWidth;
        double scaleY = (double) image.rows() / viewHeight;
        int areaLeft = Math.max(0, (int) Math.round(x * scaleX));
        int areaTop = Math.max(0, (int) Math.round(y * scaleY));
        int areaRight = Math.min(image.cols(), (int) Math.round((x + width) * scaleX));
        int areaBottom = Math.min(image.rows(), (int) Math.round((y + height) * scaleY));
        if (areaRight - areaLeft < MIN_AREA_SIDE || areaBottom - areaTop < MIN_AREA_SIDE) {
            return new DetectionResult(-19, 0, 0, 0, 0);
        }
        Rect area = new Rect(areaLeft, areaTop, areaRight - areaLeft, areaBottom - areaTop);
        Mat gray = new Mat();
        Imgproc.cvtColor(image.submat(area), gray, Imgproc.COLOR_RGBA2GRAY);
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble deviation = new MatOfDouble();
        Core.meanStdDev(gray, mean, deviation);
        gray.release();
        double luminance = mean.toArray()[0];
        if (luminance < DARK_LUMINANCE) {
            return new DetectionResult(-17, 0, 0, 0, 0);
        } else if (luminance > OVEREXPOSED_LUMINANCE) {
            return new DetectionResult(-18, 0, 0, 0, 0);
        } else if (deviation.toArray()[0] < MIN_DETAIL) {
            return new DetectionResult(-6, 0, 0, 0, 0);
        }
        int faceWidth = (int) Math.round(area.width * FACE_WIDTH_SHARE);
        int faceHeight = (int) Math.round(area.height * FACE_HEIGHT_SHARE);
        Rect face = new Rect(area.x + (area.width - faceWidth) / 2, area.y + (area.height - faceHeight) / 2,
                faceWidth, faceHeight);
        image.submat(returnCroppedFullPhoto ? area : face).copyTo(MATS.computeIfAbsent(faceAddr, Mat::new));
        return new DetectionResult(0, face.x, face.y, face.width, face.height);
    }

    /**
     * Focus level of an NV21 frame: the variance of the Laplacian of its luminance (Y plane). A
     * sharp frame has strong edges and a high variance; a blurred one a low variance.
     *
     * @param returnFullPhoto true to measure the whole frame, false for its central half
     */
    public double getFocusLevelByteArray(byte[] data, boolean returnFullPhoto, int width, int height) {
        int left = returnFullPhoto ? 1 : width / 4;
        int top = returnFullPhoto ? 1 : height / 4;
        int right = returnFullPhoto ? width - 1 : width * 3 / 4;
        int bottom = returnFullPhoto ? height - 1 : height * 3 / 4;
        double sum = 0;
        double sumOfSquares = 0;
        long count = 0;
        for (int y = Math.max(1, top); y < Math.min(height - 1, bottom); y++) {
            for (int x = Math.max(1, left); x < Math.min(width - 1, right); x++) {
                int at = y * width + x;
                int laplacian = (data[at - 1] & 0xFF) + (data[at + 1] & 0xFF) + (data[at - width] & 0xFF)
                        + (data[at + width] & 0xFF) - 4 * (data[at] & 0xFF);
                sum += laplacian;
                sumOfSquares += (double) laplacian * laplacian;
                count++;
            }
        }
        if (count == 0) {
            return 0;
        }
        double mean = sum / count;
        return sumOfSquares / count - mean * mean;
    }

    /**
     * Prepares the crop of a PDF417 barcode (RGB) for the barcode reader: grey, then black and
     * white at the threshold that best splits its dark bars from the light gaps (Otsu's).
     *
     * @param dst receives the black and white image (one channel); it may be src itself
     */
    public void preprocessPDF417(Mat src, Mat dst) {
        Mat gray = new Mat();
        Imgproc.cvtColor(src, gray, Imgproc.COLOR_RGB2GRAY);
        Imgproc.threshold(gray, dst, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);
        gray.release();
    }
}
