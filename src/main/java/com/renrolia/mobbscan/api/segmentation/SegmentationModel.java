/*
 * Runs a TensorFlow Lite model that finds a document's four corners in an OpenCV image. create
 * loads either a passport model file or a general document model file from a directory, for a
 * square input of the given side. segment scales the image to that square, writes normalised RGB
 * floats into a direct buffer, and runs the interpreter. The interpreter fills a corner array and
 * a score array, which become a DocumentDetectionResult. Calls on one instance reuse the same
 * pixel array and input buffer.
 */
package com.renrolia.mobbscan.api.segmentation;

import android.graphics.Bitmap;

import com.renrolia.mobbscan.api.MobbScanDocumentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.tensorflow.lite.Interpreter;

public class SegmentationModel implements DocumentSegmenter {
    private Interpreter interpreter;
    private int inputSize = 224;
    private float[][][] outputCorners;
    private float[][] outputScores;
    private int[] pixels;
    private ByteBuffer inputBuffer;
    /**
     * Static, so every instance shares it; create sets it just before loadModelFile reads it to
     * pick the model.
     */
    private static MobbScanDocumentType documentType;

    private SegmentationModel() {
    }

    private static MappedByteBuffer loadModelFile(String modelPath) throws IOException {
        String modelName;
        if (isPassport(documentType)) {
            modelName = modelPath + File.separator + "passport_segmentator_v2.tflite";
        } else {
            modelName = modelPath + File.separator + "document_segmentator_v4.tflite";
        }
        // The mapping stays valid after the stream and its channel are closed.
        try (FileInputStream inputStream = new FileInputStream(new File(modelName));
             FileChannel fileChannel = inputStream.getChannel()) {
            long startOffset = 0;
            long declaredLength = fileChannel.size();
            // Maps the whole file read-only; per Java's FileChannel, the mapping stays usable
            // after the channel closes.
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        }
    }

    private void loadPixels(Mat mat) {
        // matToBitmap needs a bitmap of the mat's exact size, so the scaling happens afterwards.
        Bitmap bitmap = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(mat, bitmap);
        // Stretches to a square of inputSize per side without keeping the aspect ratio, so corner
        // outputs are relative to that square.
        final Bitmap scaledImage = Bitmap.createScaledBitmap(bitmap, inputSize, inputSize, true);
        bitmap.recycle();
        scaledImage.getPixels(pixels, 0, scaledImage.getWidth(), 0, 0, scaledImage.getWidth(), scaledImage.getHeight());
        scaledImage.recycle();
    }

    private DocumentDetectionResult runInference(Mat mat) {
        // Output 0 has shape [1][4][2] (four x,y pairs) and output 1 has shape [1][2]; only index
        // 1 of the scores is kept.
        outputCorners = new float[1][4][2];
        outputScores = new float[1][2];
        Object[] inputArray = {inputBuffer};
        Map<Integer, Object> outputMap = new HashMap<>();
        outputMap.put(0, outputCorners);
        outputMap.put(1, outputScores);
        interpreter.runForMultipleInputsOutputs(inputArray, outputMap);
        return new DocumentDetectionResult(
                "Document",
                outputCorners[0][0][0],
                outputCorners[0][0][1],
                outputCorners[0][1][0],
                outputCorners[0][1][1],
                outputCorners[0][2][0],
                outputCorners[0][2][1],
                outputCorners[0][3][0],
                outputCorners[0][3][1],
                outputScores[0][1]);
    }

    public static SegmentationModel create(String modelPath, int inputSize, MobbScanDocumentType type) {
        SegmentationModel detectionModel = new SegmentationModel();
        detectionModel.inputSize = inputSize;
        documentType = type;
        try {
            detectionModel.interpreter = new Interpreter(loadModelFile(modelPath));
        } catch (Exception e) {
            // Any failure to load the model or build the interpreter is rethrown unchecked.
            throw new RuntimeException(e);
        }
        // One float (4 bytes) for each of 3 channels per pixel: for a side of 224 that is
        // 224*224*3*4 = 602,112 bytes.
        detectionModel.inputBuffer = ByteBuffer.allocateDirect(1 * detectionModel.inputSize * detectionModel.inputSize * 3 * 4);
        detectionModel.inputBuffer.order(ByteOrder.nativeOrder());
        detectionModel.pixels = new int[detectionModel.inputSize * detectionModel.inputSize];
        // Inference runs on 4 CPU threads, with Android's NNAPI turned off.
        detectionModel.interpreter.setNumThreads(4);
        detectionModel.interpreter.setUseNNAPI(false);
        detectionModel.outputCorners = new float[1][4][2];
        detectionModel.outputScores = new float[1][2];
        return detectionModel;
    }

    private static Boolean isPassport(MobbScanDocumentType type) {
        // A type counts as a passport when its enum constant name contains "Passport".
        return type.name().contains("Passport");
    }

    private void fillInputBuffer() {
        // Rewinding lets each call overwrite the buffer from the start instead of running past its
        // end.
        inputBuffer.rewind();
        for (int i = 0; i < inputSize; ++i) {
            for (int j = 0; j < inputSize; ++j) {
                final int pixelValue = pixels[i * inputSize + j];
                // Takes the red, green and blue bytes and scales them to 0..1: a pixel of 0xFF8040
                // gives 1.0, about 0.502 and about 0.251, in row-major order.
                inputBuffer.putFloat(((pixelValue >> 16) & 0xFF) / 255.f);
                inputBuffer.putFloat(((pixelValue >> 8) & 0xFF) / 255.f);
                inputBuffer.putFloat((pixelValue & 0xFF) / 255.f);
            }
        }
    }

    public DocumentDetectionResult segment(Mat mat) {
        loadPixels(mat);
        fillInputBuffer();
        return runInference(mat);
    }
}
