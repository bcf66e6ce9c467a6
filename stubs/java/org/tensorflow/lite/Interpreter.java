/*
 * Stand-in for TensorFlow Lite's org.tensorflow.lite.Interpreter (its natives are Android-only),
 * running the SDK's document segmentation "model": the model files shipped with the SDK are
 * placeholders, and this interpreter finds the document in the input image itself. It takes one
 * input, an RGB float image (values 0..1) of side n, and writes two outputs: the four corners of
 * the document ([1][4][2], x and y as fractions of the side, in the order top-left, top-right,
 * bottom-right, bottom-left) and the scores ([1][2], index 1 the document score).
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.util.Map;

public final class Interpreter {

    /** Smallest share of the image that a document may cover. */
    private static final double MIN_DOCUMENT_SHARE = 0.02;

    /** Smallest difference of mean luminance between document and background. */
    private static final double MIN_CONTRAST = 0.1;

    public Interpreter(MappedByteBuffer model) {
        if (model == null || model.capacity() == 0) {
            throw new IllegalArgumentException("The model file is empty");
        }
    }

    /**
     * Accepted as TensorFlow Lite does; the stand-in runs on the calling thread whatever the count.
     */
    public void setNumThreads(int numThreads) {
    }

    /**
     * Accepted as TensorFlow Lite does; the stand-in has no accelerator to hand the model to.
     */
    public void setUseNNAPI(boolean useNNAPI) {
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        ByteBuffer input = ((ByteBuffer) inputs[0]).duplicate().order(((ByteBuffer) inputs[0]).order());
        input.rewind();
        int side = (int) Math.round(Math.sqrt(input.remaining() / 12.0));
        float[] luminance = new float[side * side];
        for (int i = 0; i < luminance.length; i++) {
            luminance[i] = 0.299f * input.getFloat() + 0.587f * input.getFloat() + 0.114f * input.getFloat();
        }
        float[][][] corners = (float[][][]) outputs.get(0);
        float[][] scores = (float[][]) outputs.get(1);
        float score = segment(luminance, side, corners[0]);
        scores[0][0] = 1 - score;
        scores[0][1] = score;
    }

    /**
     * Splits the image in two by Otsu's threshold, takes as document the class that the border
     * does not belong to, and reports its extreme points as corners. The score is the share of the
     * corners' quadrilateral that the document fills (1 for a full rectangle).
     */
    private float segment(float[] luminance, int side, float[][] corners) {
        int threshold = otsu(luminance);
        boolean[] bright = new boolean[luminance.length];
        int brightBorder = 0;
        int border = 0;
        double brightSum = 0;
        double darkSum = 0;
        int brightCount = 0;
        for (int i = 0; i < luminance.length; i++) {
            bright[i] = Math.round(luminance[i] * 255) > threshold;
            if (bright[i]) {
                brightSum += luminance[i];
                brightCount++;
            } else {
                darkSum += luminance[i];
            }
            int x = i % side;
            int y = i / side;
            if (x == 0 || y == 0 || x == side - 1 || y == side - 1) {
                border++;
                brightBorder += bright[i] ? 1 : 0;
            }
        }
        int darkCount = luminance.length - brightCount;
        if (brightCount == 0 || darkCount == 0
                || brightSum / brightCount - darkSum / darkCount < MIN_CONTRAST) {
            return 0;
        }
        boolean documentIsBright = brightBorder * 2 < border;
        int[] extremes = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE};
        int[] points = new int[4];
        int count = 0;
        for (int y = 1; y < side - 1; y++) {
            for (int x = 1; x < side - 1; x++) {
                int i = y * side + x;
                if (bright[i] != documentIsBright || !isInner(bright, i, side, documentIsBright)) {
                    continue;
                }
                count++;
                int[] keys = {x + y, x - y, x + y, x - y};
                for (int k = 0; k < 4; k++) {
                    boolean better = k == 0 || k == 3 ? keys[k] < extremes[k] : keys[k] > extremes[k];
                    if (better) {
                        extremes[k] = keys[k];
                        points[k] = i;
                    }
                }
            }
        }
        if (count < MIN_DOCUMENT_SHARE * luminance.length) {
            return 0;
        }
        // Order: top-left (min x+y), top-right (max x-y), bottom-right (max x+y), bottom-left (min x-y).
        int[] order = {0, 1, 2, 3};
        double area = 0;
        for (int k = 0; k < 4; k++) {
            int p = points[order[k]];
            int q = points[order[(k + 1) % 4]];
            area += (double) (p % side) * (q / side) - (double) (q % side) * (p / side);
            corners[k][0] = (p % side + 0.5f) / side;
            corners[k][1] = (p / side + 0.5f) / side;
        }
        area = Math.abs(area) / 2;
        return area <= 0 ? 0 : (float) Math.min(1, count / area);
    }

    /** A pixel whose four neighbours are of its class: isolated specks are left out. */
    private static boolean isInner(boolean[] bright, int i, int side, boolean value) {
        return bright[i - 1] == value && bright[i + 1] == value && bright[i - side] == value
                && bright[i + side] == value;
    }

    private static int otsu(float[] luminance) {
        int[] histogram = new int[256];
        for (float value : luminance) {
            histogram[Math.max(0, Math.min(255, Math.round(value * 255)))]++;
        }
        double total = luminance.length;
        double sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += i * histogram[i];
        }
        double sumBelow = 0;
        double weightBelow = 0;
        double bestVariance = -1;
        int best = 0;
        for (int t = 0; t < 256; t++) {
            weightBelow += histogram[t];
            if (weightBelow == 0 || weightBelow == total) {
                continue;
            }
            sumBelow += t * histogram[t];
            double meanBelow = sumBelow / weightBelow;
            double meanAbove = (sum - sumBelow) / (total - weightBelow);
            double variance = weightBelow * (total - weightBelow) * (meanBelow - meanAbove) * (meanBelow - meanAbove);
            if (variance > bestVariance) {
                bestVariance = variance;
                best = t;
            }
        }
        return best;
    }
}
