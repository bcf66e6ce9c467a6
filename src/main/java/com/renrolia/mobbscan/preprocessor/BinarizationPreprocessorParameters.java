package com.renrolia.mobbscan.preprocessor;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Local (adaptive) binarisation: each pixel is compared with a threshold made from the mean m and
 * standard deviation s of the window around it. Method 's' is Sauvola's threshold,
 * m * (1 + k * (s / 128 - 1)); method 'w' is Wolf and Jolion's, m + k * (s / R - 1) * (m - M),
 * where M is the image's darkest grey and R its largest s. Pixels above the threshold turn white
 * (255), the others black (0).
 */
public class BinarizationPreprocessorParameters extends PreprocessorParameters {

    /** 's' (Sauvola) or 'w' (Wolf). */
    public char method;

    /** Side of the window in pixels; 0 chooses it from the image size as Wolf and Jolion do. */
    public int windowsSize;

    /** Weight of the deviation in the threshold. */
    public double k;

    @Override
    public Mat apply(Mat grey) {
        int window = windowsSize;
        if (window <= 0) {
            window = Math.min((2 * grey.rows() - 1) / 3, grey.cols() - 1);
            if (window > 100) {
                window = 40;
            }
        }
        window = Math.max(3, window | 1);
        Mat image = new Mat();
        grey.convertTo(image, CvType.CV_32F);
        Mat mean = new Mat();
        Mat squares = new Mat();
        Mat deviation = new Mat();
        Size size = new Size(window, window);
        Imgproc.boxFilter(image, mean, -1, size, new Point(-1, -1), true, Core.BORDER_REPLICATE);
        Core.multiply(image, image, squares);
        Imgproc.boxFilter(squares, squares, -1, size, new Point(-1, -1), true, Core.BORDER_REPLICATE);
        Core.multiply(mean, mean, deviation);
        Core.subtract(squares, deviation, deviation);
        Core.max(deviation, new Scalar(0), deviation);
        Core.sqrt(deviation, deviation);

        Mat threshold = new Mat();
        if (method == 'w') {
            double darkest = Core.minMaxLoc(grey).minVal;
            double range = Math.max(1, Core.minMaxLoc(deviation).maxVal);
            Mat contrast = new Mat();
            Core.subtract(mean, new Scalar(darkest), contrast);
            Core.multiply(deviation, new Scalar(k / range), threshold);
            Core.subtract(threshold, new Scalar(k), threshold);
            Core.multiply(threshold, contrast, threshold);
            Core.add(threshold, mean, threshold);
        } else {
            Core.multiply(deviation, new Scalar(k / 128), threshold);
            Core.add(threshold, new Scalar(1 - k), threshold);
            Core.multiply(threshold, mean, threshold);
        }
        Mat binary = new Mat();
        Core.compare(image, threshold, binary, Core.CMP_GT);
        return binary;
    }
}
