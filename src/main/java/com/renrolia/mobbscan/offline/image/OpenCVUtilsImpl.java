/*
 * Reads a MobbScanImage into an OpenCV matrix, resizes matrices and supplies a crop that cuts a
 * rectangle out of a source image. The crop stores its result in the target image, as a file when
 * the target has a path and as a Bitmap otherwise. Each crop reads the source again through
 * readImage.
 */
package com.renrolia.mobbscan.offline.image;

import android.graphics.Bitmap;

import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.tools.OpenCVImage;
import com.renrolia.mobbscan.tools.OpenCVUtils;
import com.renrolia.mobbscan.tools.Rect;
import com.renrolia.mobbscan.tools.Size;
import com.renrolia.mobbscan.utils.OpenCVImageImpl;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * OpenCV operations on images held as a Bitmap (on the device) or as a file (on a server).
 */
public class OpenCVUtilsImpl implements OpenCVUtils {

    @Override
    public void resize(OpenCVImage src, OpenCVImage dst, Size size) {
        // Both images must be Mats, as the casts require; the width and height of the size become
        // the target's size.
        Imgproc.resize((Mat) src, (Mat) dst, new org.opencv.core.Size(size.getWidth(), size.getHeight()));
    }

    @Override
    public OpenCVImage readImage(MobbScanImage image) {
        OpenCVImageImpl mat = new OpenCVImageImpl();
        // A Bitmap value wins over a path; with neither, the matrix is returned with nothing
        // copied into it.
        if (image.getValue() instanceof Bitmap) {
            Utils.bitmapToMat((Bitmap) image.getValue(), mat);
        } else if (image.getPath() != null) {
            Imgcodecs.imread(image.getPath()).copyTo(mat);
        }
        return mat;
    }

    @Override
    public Crop getCrop() {
        return (src, dst, rect) -> {
            Mat image = (Mat) readImage(src);
            // The start is clamped at 0 and the size at the image's edge, e.g. x 50 and width 100
            // on a 120-column image give width 70.
            int x = Math.max(0, rect.x);
            int y = Math.max(0, rect.y);
            int width = Math.min(rect.width, image.cols() - x);
            int height = Math.min(rect.height, image.rows() - y);
            // clone gives the crop its own pixels instead of a view into the read image.
            Mat crop = image.submat(new org.opencv.core.Rect(x, y, width, height)).clone();
            // A Bitmap is read as RGBA and a file as BGR: the crop is stored in the order its target takes.
            if (dst.getPath() != null) {
                if (crop.channels() == 4) {
                    Imgproc.cvtColor(crop, crop, Imgproc.COLOR_RGBA2BGRA);
                }
                Imgcodecs.imwrite(dst.getPath(), crop);
            } else {
                if (crop.channels() == 3) {
                    Imgproc.cvtColor(crop, crop, Imgproc.COLOR_BGR2RGB);
                }
                // The Bitmap is made the crop's size, which matToBitmap needs.
                Bitmap bitmap = Bitmap.createBitmap(crop.cols(), crop.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(crop, bitmap);
                dst.setValue(bitmap);
            }
        };
    }
}
