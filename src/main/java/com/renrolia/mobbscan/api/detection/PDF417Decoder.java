/*
 * Reads PDF417 barcode text from a document image. It crops the region that Pdf417RoiDetector
 * chooses for the document type and image size, converts it from BGR to RGB, doubles each side,
 * applies the detector's PDF417 preprocessing, and copies the result into an ARGB bitmap. ZXing's
 * PDF417 reader then decodes the bitmap's luminance. In debug mode each prepared bitmap is also
 * saved under the current scan id.
 */
package com.renrolia.mobbscan.api.detection;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.detection.engines.document.Pdf417RoiDetector;
import com.renrolia.mobbscan.offline.image.OpenCVUtilsImpl;
import com.renrolia.mobbscan.tools.OpenCVUtils;
import com.renrolia.mobbscan.tools.Size;
import com.renrolia.mobbscan.utils.DefaultImageSaver;
import com.renrolia.mobbscan.utils.ImageSaver;
import com.renrolia.mobbscan.utils.OpenCVImageImpl;
import com.renrolia.mobbscandetector.MobbScanDetector;

import java.util.UUID;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

public class PDF417Decoder {
    private final ImageSaver imageSaver;
    private final Pdf417RoiDetector roiDetector;
    private final MobbScanDetector scanner;
    private final OpenCVUtils openCVUtils;

    public PDF417Decoder() {
        // The constructor needs MobbScanAPI's instance and its context to be available already.
        this.imageSaver = new DefaultImageSaver(MobbScanAPI.getInstance().getContext());
        this.roiDetector = new Pdf417RoiDetector();
        this.scanner = new MobbScanDetector();
        this.openCVUtils = new OpenCVUtilsImpl();
    }

    private void preprocess(OpenCVImageImpl mat) {
        // Each step works in place on the same image.
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2RGB);
        // Doubling each side makes, for example, a 400x150 crop 800x300 before preprocessing.
        openCVUtils.resize(mat, mat, new Size(mat.width() * 2, mat.height() * 2));
        scanner.preprocessPDF417(mat, mat);
    }

    private String decodeText(Bitmap bmp) {
        RGBLuminanceSource source = toLuminanceSource(bmp);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        Reader reader = new PDF417Reader();
        Result result = null;
        try {
            result = reader.decode(binaryBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when decoding throws, when there is no result, or when the text is empty;
        // failures are printed, never rethrown.
        return (result != null && result.getText() != null && !result.getText().isEmpty()
                ? result.getText() : null);
    }

    private void saveDebugImage(Bitmap bitmap) {
        if (!MobbScanAPI.getInstance().isDebugMode()) return;
        String id = UUID.randomUUID().toString();
        // The timestamp plus a random UUID keeps debug file names from colliding.
        String filename = String.format("pdf417_%s_%s", System.currentTimeMillis(), id);
        imageSaver.saveImage(MobbScanAPI.getInstance().getScanId(), filename, bitmap, ImageSaver.ImageFormat.JPEG);
    }

    public String readPDF417(Mat src, MobbScanDocumentType type) {
        Rect roi = roiDetector.getPdf417RegionOfInterest(type, src.width(), src.height());
        // Per OpenCV's Mat(Mat, Rect) constructor, this is a view onto src's pixels for the
        // region, not a copy.
        Mat subMat = new Mat(src, roi);
        OpenCVImageImpl mat = new OpenCVImageImpl(subMat);
        preprocess(mat);
        Bitmap bmp = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bmp);
        saveDebugImage(bmp);
        String pdfData = decodeText(bmp);
        // The bitmap and both mats are released only after the debug save and decoding have both
        // used them.
        bmp.recycle();
        subMat.release();
        mat.release();
        return pdfData;
    }

    private RGBLuminanceSource toLuminanceSource(Bitmap bmp) {
        // Holds one packed ARGB int per pixel, row by row; RGBLuminanceSource turns them into grey
        // levels.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels);
    }
}
