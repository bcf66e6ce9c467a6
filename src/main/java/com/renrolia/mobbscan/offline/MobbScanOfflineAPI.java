package com.renrolia.mobbscan.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.api.MobbScanOperationMode;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.offline.image.MobbScanImageBuilderImpl;
import com.renrolia.mobbscan.offline.image.PDF417DecoderImpl;
import com.renrolia.mobbscan.offline.injection.MainDependencyInjector;
import com.renrolia.mobbscan.pojos.ScanProcess;
import com.renrolia.mobbscan.pojos.result.ScanResult;
import com.renrolia.mobbscan.service.ScanService;
import com.renrolia.mobbscan.utils.PDF417Reader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * Offline entry point. It wires services through MainDependencyInjector and copies bundled assets
 * into the app files directory when constructed.
 */
public class MobbScanOfflineAPI {

    @Deprecated
    private static final List<MobbScanDocumentType> availableOfflineDocuments = MobbScanDocumentType.getAvailableDocuments();

    private static final String tag = MobbScanOfflineAPI.class.getSimpleName();

    private final ScanService scanService;
    private final MobbScanImageBuilder imageBuilder;
    private final MainDependencyInjector dependencyInjector;

    /**
     * Session id of the last scan. A scanDocument call with the same id does no work.
     */
    private String lastScanId;

    private final Context context;

    private PDF417Reader pdf417Reader;

    private String clientVersion;

    /**
     * API constructor
     *
     * @param context The App Context
     */
    public MobbScanOfflineAPI(Context context) {
        this.context = context;
        dependencyInjector = new MainDependencyInjector(context);
        scanService = dependencyInjector.getScanService();
        imageBuilder = dependencyInjector.getMobbScanImageBuilder();
        if (this.pdf417Reader != null) {
            ((PDF417DecoderImpl) scanService.getPdf417Decoder()).setPdf417Reader(this.pdf417Reader);
        }
        // Runs on every construction, but copyResource skips files that already exist.
        copyAssets();
    }

    private void copyAssets() {
        this.copyResource(this.getFilePath("ocr/tessdata") + File.separator,
                "mrz.traineddata");
        this.copyResource(this.getFilePath("ocr/tessdata") + File.separator,
                "configs/mrz");
    }

    /**
     * Documents that can be scanned with API currently
     *
     * @return List of allowed documents to scan
     */
    @Deprecated
    public static List<MobbScanDocumentType> getAvailableOfflineDocuments() {
        Log.w(tag, "The functionality of MobbScanOffline has been deprecated method : " +
                Thread.currentThread().getStackTrace()[2].getMethodName());
        return availableOfflineDocuments;
    }

    /**
     * Gets the temporal image with the specified name. The result image is not persisted.
     *
     * @param imageName The Image name (and path for some platforms)
     * @return The temporal image with the name passed as parameter
     */
    public Bitmap getImage(String imageName) {
        Log.w(tag, "The functionality of MobbScanOffline has been deprecated method : " +
                Thread.currentThread().getStackTrace()[2].getMethodName());
        return (Bitmap) dependencyInjector.getMobbScanImageBuilder().getImage(imageName).getValue();
    }

    /**
     * Scans the documentEntity provided
     *
     * @param scanId     Session id of the scan request
     * @param image      The image to scan.
     * @param docType    The type of document you want to scan
     * @param side       The side of the doc
     * @param opMode     The Operation mode you want to perform
     * @return document with scan data, or null when nothing was scanned
     */
    public IDDocument scanDocument(String scanId, Bitmap image,
                                   MobbScanDocumentType docType, MobbScanDocumentSide side,
                                   MobbScanOperationMode opMode) {
        final ScanProcess scanProcess = new ScanProcess();
        // opMode must not be null.
        scanProcess.setOperationMode(opMode.toString());
        scanProcess.setClientVersion(this.clientVersion);

        final String detectorFolderPath = this.getFilePath("detector");

        ScanResult scanResult = null;
        // Repeating the previous scanId returns null without scanning. lastScanId is set before
        // the scan, so a scan that yields nothing cannot be retried with the same id.
        if (lastScanId == null || !lastScanId.equals(scanId)) {
            ((MobbScanImageBuilderImpl) imageBuilder).clean();
            MobbScanImage inputImage = imageBuilder.createMobbScanImage("inputImage");
            inputImage.setValue(image);
            lastScanId = scanId;

            scanProcess.setStatus("PENDING_BACK_SIDE");

            // Only the back side of IDDocumentMRZ is scanned. Any other side or type returns null.
            if (side == MobbScanDocumentSide.BACK && docType == MobbScanDocumentType.IDDocumentMRZ) {
                scanResult = this.scanService.scanIDDocumentMRZ(inputImage, scanProcess, null, null, 4,
                        imageBuilder, false, null, detectorFolderPath, docType);
            }
        }

        return scanResult != null ? scanResult.getResultIDCard().getDocument() : null;
    }

    /**
     * Sets the Client version
     *
     * @param clientVersion the version
     */
    public void setClientVersion(String clientVersion) {
        Log.w(tag, "The functionality of MobbScanOffline has been deprecated method : " +
                Thread.currentThread().getStackTrace()[2].getMethodName());
        this.clientVersion = clientVersion;
    }

    /**
     * Sets the PDF417 reader that will be used to read barcodes.
     * @param pdf417Reader the new PDF417 reader that will be used to read barcode files.
     */
    @Deprecated
    public void setPDF417Reader(PDF417Reader pdf417Reader){
        Log.w(tag, "The functionality of MobbScanOffline has been deprecated method : " +
                Thread.currentThread().getStackTrace()[2].getMethodName());
        this.pdf417Reader = pdf417Reader;
        ((PDF417DecoderImpl) scanService.getPdf417Decoder()).setPdf417Reader(this.pdf417Reader);
    }

    /**
     * Registers the document services for scanning.
     * @param documentType the documentEntity we want to scan
     * @return always true
     */
    @Deprecated
    public boolean startScan(MobbScanDocumentType documentType) {
        Log.w(tag, "The functionality of MobbScanOffline has been deprecated method : " +
                Thread.currentThread().getStackTrace()[2].getMethodName());
        // documentType is not used, and the return value is always true.
        dependencyInjector.addDocumentServiceForType();
        return true;
    }

    /**
     * Copies asset fileName to pathFile + fileName unless that file already exists, creating
     * parent directories as needed. Failures are only logged, and the caller gets no signal; a
     * partly written file is removed.
     */
    private void copyResource(String pathFile, String fileName) {
        File file = new File(pathFile + fileName);
        if (!file.exists()) {
            Log.d("MobbScanOfflineAPI", "Trying to copy resource. File = " + fileName);
            try (InputStream stream = this.context.getAssets().open(fileName)) {
                if (!file.exists() && !file.getParentFile().exists()) {
                    boolean dirCreated = file.getParentFile().mkdirs();
                    if (!dirCreated) {
                        Log.e("MobbScanOfflineAPI", "Error copying resource. Cannot create directory path = " + pathFile);
                    }
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024];
                    int length = stream.read(buffer);
                    while (length != -1) {
                        fileOutputStream.write(buffer, 0, length);
                        length = stream.read(buffer);
                    }
                    fileOutputStream.flush();
                }
            } catch (IOException e) {
                Log.v("MobbScanOfflineAPI", "Error copying resources = " + e.getMessage() + " (maybe some resources are missing from gradle configuration)", e);
                // A partly written file is removed, so the next start copies the asset again.
                file.delete();
            }
        }
    }

    @Deprecated
    public IDDocument scanDocument(String sessionId, Bitmap image, Bitmap backImage, MobbScanDocumentType documentType, MobbScanOperationMode mode) {
        Log.w(tag, "The functionality of MobbScanOffline has been deprecated method : " +
                Thread.currentThread().getStackTrace()[2].getMethodName());
        // Also records sessionId, so a following single-image scanDocument with the same id
        // returns null.
        this.lastScanId = sessionId;
        ((MobbScanImageBuilderImpl) imageBuilder).clean();
        Properties properties = new Properties();
        properties.put("third_party_ocr", "false");
        MobbScanImage inputImageFrontOne = imageBuilder.createMobbScanImage("frontInputImage");
        inputImageFrontOne.setValue(image);
        MobbScanImage inputImageBackOne = imageBuilder.createMobbScanImage("backInputImage");
        inputImageBackOne.setValue(backImage);

        String detectorFolderPath = getFilePath("detector");
        final ScanResult scanResult = scanService.scanDocument(null, inputImageBackOne, inputImageFrontOne,
                null, null, null, true, 4,
                documentType.toString(), imageBuilder, detectorFolderPath, properties,
                false, false, false);
        return scanResult.getResultIDCard().getDocument();
    }

    /**
     * Returns an empty string when the context or its files directory is unavailable. Callers then
     * build paths without the files directory prefix.
     */
    private String getFilePath(String path) {
        String customPath = "";
        if (this.context != null) {
            final File parentPath = this.context.getFilesDir();
            if (parentPath != null) {
                customPath = parentPath.getAbsolutePath() + "/" + path;
            }
        }
        return customPath;
    }
}
