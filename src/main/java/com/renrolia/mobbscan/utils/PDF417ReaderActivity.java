package com.renrolia.mobbscan.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.camera.CameraController;
import com.renrolia.mobbscan.api.detection.PDF417Decoder;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanDocumentDetectionTrack;
import com.renrolia.mobbscan.api.detection.engines.FrameWorker;
import com.renrolia.mobbscan.api.detection.engines.document.DocumentDetectionEngine;
import com.renrolia.mobbscan.api.detection.pojo.PreviewFrame;
import com.renrolia.mobbscan.api.ui.MobbScanPDF417CameraActivity;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Reading screen of PDF417Reader: it shows the back camera in the API's document track and reads
 * the barcode in its frames, each turned upright as the user sees it and taken as the document
 * image (PDF417Decoder), one frame at a time on a background thread. It ends with the text read
 * (result MobbScanPDF417CameraActivity.PDF_FOUND, extra "pdf417"), or with RESULT_TIMEOUT when
 * none was read in time; back leaves it cancelled.
 */
public class PDF417ReaderActivity extends Activity implements CameraController.FrameListener {

    static {
        Loader.load(opencv_java.class);
    }

    /** Serializable MobbScanDocumentType, null when not known. */
    static final String EXTRA_DOCUMENT_TYPE = "DOCUMENT_TYPE";

    /** Seconds to look for the barcode. */
    static final String EXTRA_TIMEOUT = "TIMEOUT";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final FrameWorker worker = new FrameWorker();

    private final Runnable timeout = () -> end(MobbScanPDF417CameraActivity.RESULT_TIMEOUT, null);

    private MobbScanDocumentDetectionTrack track;

    private PDF417Decoder decoder;

    private MobbScanDocumentType documentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout cameraContainer = new FrameLayout(this);
        setContentView(cameraContainer);
        documentType = (MobbScanDocumentType) getIntent().getSerializableExtra(EXTRA_DOCUMENT_TYPE);
        decoder = new PDF417Decoder();
        track = new MobbScanDocumentDetectionTrack(cameraContainer);
        track.setFrameListener(this);
        MobbScanAPI.getInstance().setDocumentDetectionTrack(track);
        worker.start();
        handler.postDelayed(timeout, getIntent().getIntExtra(EXTRA_TIMEOUT, 10) * 1000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onResume();
    }

    @Override
    protected void onPause() {
        track.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        worker.stop();
        track.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onFrameCaptured(byte[] data, int width, int height, int orientation) {
        worker.submit(() -> {
            Mat document = DocumentDetectionEngine.toUpright(new PreviewFrame(data, width, height, orientation),
                    Imgproc.COLOR_YUV2BGR_NV21);
            String text = decoder.readPDF417(document, documentType);
            document.release();
            if (text != null) {
                handler.post(() -> end(MobbScanPDF417CameraActivity.PDF_FOUND, new Intent().putExtra("pdf417", text)));
            }
        });
    }

    private void end(int resultCode, Intent data) {
        if (!isFinishing()) {
            setResult(resultCode, data);
            finish();
        }
    }
}
