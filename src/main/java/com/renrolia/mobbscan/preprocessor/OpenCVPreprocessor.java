package com.renrolia.mobbscan.preprocessor;

import android.graphics.Bitmap;

import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.tools.OpenCVUtils;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Preprocessor on OpenCV: it reads the image in grey, applies the pass and writes the result to
 * the new image's file, or as a Bitmap when the image has no file (on the device).
 */
public class OpenCVPreprocessor implements Preprocessor {

    static {
        Loader.load(opencv_java.class);
    }

    private final OpenCVUtils openCVUtils;

    public OpenCVPreprocessor(OpenCVUtils openCVUtils) {
        this.openCVUtils = openCVUtils;
    }

    @Override
    public MobbScanImage preprocess(MobbScanImage image, PreprocessorParameters parameters, MobbScanImageBuilder builder) {
        Mat read = (Mat) openCVUtils.readImage(image);
        Mat grey = new Mat();
        if (read.channels() == 1) {
            read.copyTo(grey);
        } else {
            Imgproc.cvtColor(read, grey, read.channels() == 4 ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_BGR2GRAY);
        }
        Mat result = parameters.apply(grey);
        MobbScanImage processed = builder.createMobbScanImage(image.getName() + "_preprocessed");
        if (processed.getPath() != null) {
            Imgcodecs.imwrite(processed.getPath(), result);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(result.cols(), result.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(result, bitmap);
            processed.setValue(bitmap);
        }
        return processed;
    }
}
