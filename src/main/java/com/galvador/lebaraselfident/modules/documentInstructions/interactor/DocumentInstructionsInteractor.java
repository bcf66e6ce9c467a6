/*
 * Starts a document scan through the MobbScan SDK and links it to the current process before
 * moving on. startDocumentDetection stores the process id and, if the SDK is not yet initialized,
 * first checks the license. startScan then picks the operation mode from the document type. The id
 * of a started scan is sent through the data manager, and its result becomes goToDocumentDetection
 * or showStartError on the output.
 */
package com.galvador.lebaraselfident.modules.documentInstructions.interactor;

import com.galvador.lebaraselfident.modules.documentInstructions.datamanager.DocumentInstructionsDataManagerInterface;
import com.galvador.lebaraselfident.modules.documentInstructions.view.DocumentInstructionsActivity;
import com.renrolia.mca.BaseInteractor;
import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanOperationMode;
import com.renrolia.mobbscan.api.listener.LicenseStatusListener;
import com.renrolia.mobbscan.api.listener.ScanStartListener;
import com.renrolia.mobbscan.api.result.MobbScanLicenseResult;
import com.renrolia.mobbscan.api.result.MobbScanStartScanResult;

import java.util.Date;

/**
 * Concrete implementation for {@link BaseInteractor} class. It has a reference to
 * {@link DocumentInstructionsDataManagerInterface} interface for dependency injection.
 */
public class DocumentInstructionsInteractor extends BaseInteractor<DocumentInstructionsInteractorOutput> implements DocumentInstructionsInteractorInput {
    private MobbScanAPI mobbScanAPI = MobbScanAPI.getInstance();
    /**
     * Injected by setDataManager; it must be set before a scan starts, since linkActivationId
     * calls it without a null check.
     */
    private DocumentInstructionsDataManagerInterface mDocumentInstructionsDataManager;
    /**
     * Kept in a field because the scan result arrives later in a callback that still needs the
     * process id supplied here.
     */
    private String processId = "";

    public DocumentInstructionsInteractor() {

    }

    @Override
    public void startDocumentDetection(String documentType, String processId) {

        this.processId = processId;

        if (mobbScanAPI.isApiInitializationDone()) {
            startScan(documentType);
        } else {
            initMobbScan(documentType);
        }

    }

    private void initMobbScan(String documentType) {
        // Uses the activity's static context, so DocumentInstructionsActivity must have set it
        // before initialization runs.
        mobbScanAPI.initAPI("YOUR_MOBBSCAN_LICENSE_KEY", DocumentInstructionsActivity.context, new LicenseStatusListener() {
            @Override
            public void onLicenseStatusChecked(MobbScanLicenseResult licenseResult, Date trialLicenseExpirationDate) {

                // Only a VALID license goes on to start the scan.
                if ((licenseResult != MobbScanLicenseResult.VALID)) {
                    return;
                }
                startScan(documentType);
            }
        });
    }

    private void startScan(String documentType) {
        MobbScanDocumentType mobbScanDocumentType = MobbScanDocumentType.getMobbScanDocumentType(documentType);
        MobbScanOperationMode operationMode = getOperationMode(mobbScanDocumentType);

        mobbScanAPI.startScan(mobbScanDocumentType, operationMode, new ScanStartListener() {
            @Override
            public void onScanStarted(MobbScanStartScanResult scanStartResult, String scanId, MobbScanAPIError mobbScanAPIError) {

                // Both an OK result and a non-null scan id are required; anything else, including
                // OK without an id, reports a start error.
                if (scanStartResult == MobbScanStartScanResult.OK && scanId != null) {
                    linkActivationId(scanId);
                } else {
                    getOutput().showStartError();
                }
            }
        });
    }

    private MobbScanOperationMode getOperationMode(MobbScanDocumentType mobbScanDocumentType) {
        // Only TD3Passport gets SCAN_ONLY_BACK; every other document type scans both sides.
        if (mobbScanDocumentType == MobbScanDocumentType.TD3Passport) {
            return MobbScanOperationMode.SCAN_ONLY_BACK;
        }
        return MobbScanOperationMode.SCAN_BOTH_SIDES;
    }

    private void linkActivationId(final String scanId) {
        // The scan id is sent as the activation id, and on success it is passed on so the next
        // module can use it.
        mDocumentInstructionsDataManager.linkActivationId(scanId, processId, new DocumentInstructionsDataManagerInterface.OnLinkResponseCallback() {
            @Override
            public void onLinkResponse(Object response) {
                getOutput().goToDocumentDetection(scanId);
            }

            @Override
            public void onLinkResponseFailed(String errorResponse, int iErrorCode) {
                getOutput().showStartError();
            }
        });
    }

    public void setDataManager(DocumentInstructionsDataManagerInterface dataManager) {
        this.mDocumentInstructionsDataManager = dataManager;
    }

}
