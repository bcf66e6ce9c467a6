/*
 * Turns scanned identity-document sides into scan results and works out which concrete document
 * type they are. Results come from MobbScanDocumentFactory, and each side-by-side call moves a
 * ScanProcess through its PENDING_* states to COMPLETE, saving per-side JSON files along the way.
 * Classification takes one of two routes. The first uses documentService per side and reconciles
 * front and back with fixed pair tables. The second sends each side to mobbScanDNN, keeps the
 * first ranked type that the input type allows, merges the two sides and checks the score against
 * a threshold for each license. Every collaborator is injected through a setter and must be set
 * before the method that needs it runs. Type results travel as strings, and "NOT_VALID_DOCUMENT"
 * marks a rejected document.
 */
package com.renrolia.mobbscan.service;

import com.renrolia.mobbscan.api.MobbScanDocumentFactory;
import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.api.MobbScanOperationMode;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentRawData;
import com.renrolia.mobbscan.document.IDDocumentService;
import com.renrolia.mobbscan.pojos.ClassificationResult;
import com.renrolia.mobbscan.pojos.ScanProcess;
import com.renrolia.mobbscan.pojos.ScanProcess.ScanProcessStatus;
import com.renrolia.mobbscan.pojos.request.ClassificationRequestDNN;
import com.renrolia.mobbscan.pojos.result.ResultClassificationDNN;
import com.renrolia.mobbscan.pojos.result.ResultIDCard;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only its injected collaborators and constants, so the state of a scan lives in the
 * ScanProcess and IDDocument objects that callers pass in, not in this service.
 */
public class IDCardScanService {

	/**
	 * Read only by classifyDocumentBySide, which hands it the raw side data and the FRONT_SIDE or
	 * BACK_SIDE code.
	 */
	private IDDocumentService documentService;
	/**
	 * Persists a ScanProcess after its status changes. Every status transition below ends with
	 * updateScanProcess; the IN_PROGRESS case persists through its recursive call.
	 */
	private ScanProcessService scanProcessService;
	/**
	 * Supplies both the remote classification call and the classification threshold for each
	 * license. Every score comparison against "threshold" or "globalTh" gets its value from here.
	 */
	protected MobbScanDNNService mobbScanDNN;
	/**
	 * Only passed through to fillExtraValidations on the result objects; this class never calls it
	 * directly.
	 */
	protected BlackListService blackListService;

	/**
	 * Side codes handed to documentService.classifyDocument by classifyDocumentBySide, in place of
	 * the MobbScanDocumentSide enum used elsewhere.
	 */
	public static final int FRONT_SIDE = 0;
	public static final int BACK_SIDE = 1;

	/**
	 * Minimum that the lower-scoring side must reach in checkAndGetClassificationScore when the
	 * front is strictly lower than the back. For example, front 0.68 with back 0.9 fails because
	 * 0.68 < 0.7.
	 */
	public static final double MIN_CLASSIFICATION_LESS_SCORE_FRONT = 0.7;

	/**
	 * Minimum for the lower side when the back is lower or the two scores are equal. For example,
	 * front 0.9 with back 0.66 passes because 0.66 >= 0.65.
	 */
	public static final double MIN_CLASSIFICATION_LESS_SCORE_BACK = 0.65;

	/**
	 * Smallest gap by which the front score must beat the back score before
	 * mergeMEXIDCardBothSides lets the front type win when the two sides disagree.
	 */
	public static final double MIN_DIFF_BETWEEN_SCORES_MEX = 0.1;

	/**
	 * Region tags that parseClassificationTag attaches to remote classification requests. Generic
	 * TD inputs get all three, and EURDrivingLicense gets DRIVING_LICENSE_TAG instead.
	 */
	public static final String ASI_TAG = "ASI"; //asia
	public static final String EUR_TAG = "EUR"; //Europe
	public static final String LTM_TAG = "LTM"; //latam
	public static final String DRIVING_LICENSE_TAG = "DrivingLicense";

	/**
	 * Because this is a compile-time true, the two-sided getScanResult always calls
	 * reclassifyDocumentIfNecessary, and classifyDocument always logs its fallback warnings.
	 */
	static final boolean DEBUG = true;
	static final Logger LOG = LoggerFactory.getLogger( IDCardScanService.class );

	/**
	 * Setter injection. No setter checks for null, so each collaborator must be set before a
	 * method that dereferences it is called.
	 */
	public void setDocumentService(IDDocumentService documentService) {
		this.documentService = documentService;
	}

	public void setScanProcessService(ScanProcessService scanProcessService) {
		this.scanProcessService = scanProcessService;
	}

	public void setMobbScanDNN(MobbScanDNNService mobbScanDNN) {
		this.mobbScanDNN = mobbScanDNN;
	}

	public void setBlackListService(BlackListService blackListService) {
		this.blackListService = blackListService;
	}
	/**
	 * Builds one result from a front and a back document. The back result is the one returned, and
	 * the front result's document is merged into it. Both results are built and filled before the
	 * null check further down, so the factory and fill calls receive the documents exactly as
	 * passed.
	 */
	public ResultIDCard getScanResult(IDDocument idCardBack, IDDocument idCardFront, ScanProcess scanProcess,
			String documentType) {
		// The incoming type string is parsed once and reused for both factory calls, so both sides
		// are built as the same document type.
		MobbScanDocumentType typeValue = MobbScanDocumentType.getMobbScanDocumentType(documentType);
		ResultIDCard resultIDCardBack = MobbScanDocumentFactory.getResultIDCard(typeValue,MobbScanDocumentSide.BACK, idCardBack);
		ResultIDCard resultIDCardFront = MobbScanDocumentFactory.getResultIDCard(typeValue, MobbScanDocumentSide.FRONT, idCardFront);
		// Validations that compare both sides run first, then the back document is filled with
		// front data. Both calls read the front result's document, so the front result must
		// already exist.
		resultIDCardBack.fillBothSidesValidations(resultIDCardFront.getDocument());
		resultIDCardBack.fillDocumentWithFrontSide(resultIDCardFront.getDocument());
		// The success code and description are set here, before the null check, so a call missing
		// one side still returns "OK".
		resultIDCardBack.setCode("OK");
		resultIDCardBack.setDescription("SCAN_DOCUMENT_SUCCESS");

		MobbScanDocumentType resultType = typeValue;
		// With DEBUG true this always runs. The hook currently hands back typeValue, so resultType
		// equals the parsed input type.
		if (DEBUG) resultType = reclassifyDocumentIfNecessary(idCardFront, typeValue);
		resultIDCardBack.getDocument().setDocumentType(resultType);

		// Check/execute extra validations
		boolean skipException = skipCovidException(scanProcess != null ? scanProcess.getLicenseId() : null);
		// skipCovidException always returns false, so extra validations run here with
		// skipException false.
		resultIDCardBack.fillExtraValidations(blackListService, skipException);

		// Only when both documents are present are the validation states merged and the process
		// completed. Otherwise the process is left untouched and the half-filled result is still
		// returned.
		if (idCardFront != null && idCardBack != null) {
			mergeDocumentValidations(idCardBack, idCardFront, resultIDCardBack);
			if (scanProcess != null) {
				// The process is marked COMPLETE and keeps the documentType string as passed in,
				// not resultType. It is then persisted.
				scanProcess.setStatus(ScanProcessStatus.COMPLETE.toString());
				scanProcess.setDocumentType(documentType);
				scanProcessService.updateScanProcess(scanProcess);
			}
		}
		else {
			LOG.debug("getScanResult error, front and/or back document are empty.");
		}
		return resultIDCardBack;
	}

	/**
	 * Copies the back document's three validation states onto the result, then lets a NOT_VALID on
	 * the front override each one. For example, back VALID with front NOT_VALID gives NOT_VALID,
	 * and back NOT_VALID with front VALID stays NOT_VALID. Front states other than NOT_VALID never
	 * change the copied back value.
	 */
	private void mergeDocumentValidations(IDDocument idCardBack, IDDocument idCardFront, ResultIDCard resultIDCardBack) {
		resultIDCardBack.getDocument().setValidationDocument(idCardBack.getValidationDocument());
		resultIDCardBack.getDocument().setValidationDocumentContent(idCardBack.getValidationDocumentContent());
		resultIDCardBack.getDocument().setValidationDocumentForensics(idCardBack.getValidationDocumentForensics());
		
		if (idCardFront.getValidationDocument() == MobbScanValidationState.NOT_VALID) {
			resultIDCardBack.getDocument().setValidationDocument(MobbScanValidationState.NOT_VALID);
		}
		if (idCardFront.getValidationDocumentContent() == MobbScanValidationState.NOT_VALID) {
			resultIDCardBack.getDocument().setValidationDocumentContent(MobbScanValidationState.NOT_VALID);
		}
		if (idCardFront.getValidationDocumentForensics() == MobbScanValidationState.NOT_VALID) {
			resultIDCardBack.getDocument().setValidationDocumentForensics(MobbScanValidationState.NOT_VALID);
		}
	}

	/**
	 * Handles one side of a scan and advances the ScanProcess state machine. PENDING_BOTH_SIDES
	 * saves this side and waits for the other. A matching PENDING_BACK_SIDE or PENDING_FRONT_SIDE
	 * completes the process. IN_PROGRESS picks a pending state from the operation mode and
	 * re-enters. COMPLETE only re-saves this side. Other combinations, such as PENDING_BACK_SIDE
	 * with a FRONT side, change nothing and return the result.
	 */
	public ResultIDCard getScanResult( IDDocument idCard, IDDocument previousIdCard, ScanProcess scanProcess, String documentType, MobbScanDocumentSide side, String idCardScanResultJSONPath) {
		MobbScanDocumentType typeValue = MobbScanDocumentType.getMobbScanDocumentType(documentType);
		ResultIDCard resultIDCard = MobbScanDocumentFactory.getResultIDCard(typeValue,side, idCard);

		// Check/execute extra validations
		boolean skipException = skipCovidException(scanProcess != null ? scanProcess.getLicenseId() : null);
		// The code, description, document type and first round of extra validations are set before
		// the status is inspected, so every branch, including a null scanProcess, returns a result
		// already marked successful.
		resultIDCard.setCode("OK");
		resultIDCard.setDescription("SCAN_DOCUMENT_SUCCESS");
		resultIDCard.getDocument().setDocumentType(typeValue);
		resultIDCard.fillExtraValidations(blackListService, skipException);
		// outputJSONPath stays null when no base path is given. The branches below rely on this:
		// the "fill from previous side" paths test for null, while the "save" paths test for
		// empty.
		String outputJSONPath = null;
		if (!StringUtils.isEmpty(idCardScanResultJSONPath)) {
			// The trailing separator is added to the parameter itself, so the type-only file names
			// built later in the method also land inside the directory. For example, "/tmp/scans"
			// becomes "/tmp/scans/".
			if (!idCardScanResultJSONPath.endsWith(File.separator)) idCardScanResultJSONPath += File.separator;
			// File name pattern: base directory, then the document type, then the side's string
			// form, then ".json". getESPIDCardDocumentTypeFromFileSystem later looks files up by
			// the same pattern.
			outputJSONPath =  new StringBuilder(idCardScanResultJSONPath)
	            .append(typeValue.toString())
	            .append(side)
	            .append(".json")
	            .toString();
		}


		if (scanProcess != null) {
			LOG.debug("Document Type: " + documentType + ". Scanning status: " + scanProcess.getStatus() + ". Document side: " + side);
			// The process's document type is overwritten with the parsed type on every call,
			// before any status branch is taken.
			scanProcess.setDocumentType(typeValue.toString());

			// Initial step. Neither front nor back have been scanned yet
			if (ScanProcessStatus.PENDING_BOTH_SIDES.toString().equalsIgnoreCase(scanProcess.getStatus())) {
				if (side == MobbScanDocumentSide.BACK) {
					if (!StringUtils.isEmpty(outputJSONPath)) {
						LOG.debug("Saving the back result into its JSON file");
						resultIDCard.saveResultIDCardJSON(outputJSONPath);
					} else LOG.debug("JSON path is empty or null, back result can not be saved into its JSON file");
					scanProcess.setStatus(ScanProcessStatus.PENDING_FRONT_SIDE.toString());
				} else if (side == MobbScanDocumentSide.FRONT) {
					if (!StringUtils.isEmpty(outputJSONPath)) {
						LOG.debug("Saving the front result into its JSON file");
						resultIDCard.saveResultIDCardJSON(outputJSONPath);
					} else LOG.debug("JSON path is empty or null, front result can not be saved into its JSON file");
					scanProcess.setStatus(ScanProcessStatus.PENDING_BACK_SIDE.toString());
				}
				// Persisted after the transition. If the side is neither BACK nor FRONT, the
				// status is unchanged but still written.
				scanProcessService.updateScanProcess(scanProcess);
			}
			// Front side has been already scanned
			else if (ScanProcessStatus.PENDING_BACK_SIDE.toString().equalsIgnoreCase(scanProcess.getStatus()) && side == MobbScanDocumentSide.BACK) {
				// In both-sides mode with an output path, only the back JSON is written and the
				// result is not merged with the earlier front.
				if (MobbScanOperationMode.SCAN_BOTH_SIDES.toString().equalsIgnoreCase(scanProcess.getOperationMode()) && !StringUtils.isEmpty(outputJSONPath)) {
					// JSON path not null, so save back information into its JSON file
					LOG.debug("Saving the back result into its JSON file");
					resultIDCard.saveResultIDCardJSON(outputJSONPath);
				}
				else if (MobbScanOperationMode.SCAN_BOTH_SIDES.toString().equalsIgnoreCase(scanProcess.getOperationMode()) && outputJSONPath == null) {
					// JSON path null, so complete current document with information from other side
					LOG.debug("Completing document information with the previous front side information");
					// Without an output path, the earlier front document, if the caller supplied
					// one, is merged into this result instead.
					if (previousIdCard != null) {
						resultIDCard.fillDocumentWithPreviousFrontSide(previousIdCard);
					}
				}
				else if (MobbScanOperationMode.SCAN_ONLY_BACK.toString().equalsIgnoreCase(scanProcess.getOperationMode())) {
					LOG.debug("Completing document information with back side information");
					if (previousIdCard != null) {
						resultIDCard.fillDocumentWithPreviousBackSide(previousIdCard);
					}
					// Also write back result to a JSON file named after the document type
					if (!StringUtils.isEmpty(idCardScanResultJSONPath)) {
						LOG.debug("Saving the back result into its JSON file");
						resultIDCard.saveResultIDCardJSON(idCardScanResultJSONPath + typeValue.toString() + ".json");
					} else LOG.debug("Base path is empty or null, back result can not be saved into its JSON file");
				} else {
					// An operation mode matching none of the branches still falls through to
					// completion below.
					LOG.warn("Operation mode not available for current mode.");
				}
				// Extra validations run again after any merge, so they see the combined document
				// data rather than only this side.
				resultIDCard.fillExtraValidations(blackListService, skipException);
				scanProcess.setStatus(ScanProcessStatus.COMPLETE.toString());
				scanProcessService.updateScanProcess(scanProcess);
			}
			// Back side has been already scanned
			else if (ScanProcessStatus.PENDING_FRONT_SIDE.toString().equalsIgnoreCase(scanProcess.getStatus()) && side == MobbScanDocumentSide.FRONT) {
				if (MobbScanOperationMode.SCAN_BOTH_SIDES.toString().equalsIgnoreCase(scanProcess.getOperationMode()) && !StringUtils.isEmpty(outputJSONPath)) {
					// JSON path not null, so save front information into its JSON file
					LOG.debug("Saving the front result into its JSON file");
					resultIDCard.saveResultIDCardJSON(outputJSONPath);
				}
				else if (MobbScanOperationMode.SCAN_BOTH_SIDES.toString().equalsIgnoreCase(scanProcess.getOperationMode()) && outputJSONPath == null) {
					// JSON path null, so complete current document with information from other side
					LOG.debug("Completing document information with the previous back side information");
					if (previousIdCard != null) {
						resultIDCard.fillDocumentWithPreviousBackSide(previousIdCard);
					}
				}
				else if (MobbScanOperationMode.SCAN_ONLY_FRONT.toString().equalsIgnoreCase(scanProcess.getOperationMode())) {
					LOG.debug("Completing document information with front side information");
					if (previousIdCard != null) {
						resultIDCard.fillDocumentWithPreviousFrontSide(previousIdCard);
					}
					// Also write front result to a JSON file named after the document type
					if (!StringUtils.isEmpty(idCardScanResultJSONPath)) {
						LOG.debug("Saving the front result into its JSON file");
						resultIDCard.saveResultIDCardJSON(idCardScanResultJSONPath + documentType + ".json");
					} else LOG.debug("Base path is empty or null, front result can not be saved into its JSON file");
				} else {
					LOG.warn("Operation mode not available for current mode.");
				}
				resultIDCard.fillExtraValidations(blackListService, skipException);
				scanProcess.setStatus(ScanProcessStatus.COMPLETE.toString());
				scanProcessService.updateScanProcess(scanProcess);
			}
			// Process just started: set the pending status from the operation mode and process again
			else if (ScanProcessStatus.IN_PROGRESS.toString().equalsIgnoreCase(scanProcess.getStatus())) {
				// The operation mode picks the pending state: both sides waits for either side,
				// back-only waits for the back, front-only waits for the front.
				if (MobbScanOperationMode.SCAN_BOTH_SIDES.toString().equalsIgnoreCase(scanProcess.getOperationMode())) {
					scanProcess.setStatus(ScanProcessStatus.PENDING_BOTH_SIDES.toString());
				}
				else if (MobbScanOperationMode.SCAN_ONLY_BACK.toString().equalsIgnoreCase(scanProcess.getOperationMode())) {
					scanProcess.setStatus(ScanProcessStatus.PENDING_BACK_SIDE.toString());
				}
				else if (MobbScanOperationMode.SCAN_ONLY_FRONT.toString().equalsIgnoreCase(scanProcess.getOperationMode())) {
					scanProcess.setStatus(ScanProcessStatus.PENDING_FRONT_SIDE.toString());
				}
				// The recursive call re-enters with the new pending status and handles this side
				// in the same call, replacing the result built above. An unknown operation mode
				// leaves the status IN_PROGRESS and the process as it is.
				if (!ScanProcessStatus.IN_PROGRESS.toString().equalsIgnoreCase(scanProcess.getStatus()))
					resultIDCard = getScanResult(idCard, previousIdCard, scanProcess, documentType, side, idCardScanResultJSONPath);
			}
			else if (ScanProcessStatus.COMPLETE.toString().equalsIgnoreCase(scanProcess.getStatus())) {
				LOG.debug("Scan process with scanId=%s is COMPLETE, but one of the side results is going to be updated");
				if (side == MobbScanDocumentSide.BACK) {
					if (!StringUtils.isEmpty(outputJSONPath)) {
						LOG.debug("Saving the back result into its JSON file");
						resultIDCard.saveResultIDCardJSON(outputJSONPath);
					} else LOG.debug("JSON path is empty or null, back result can not be saved into its JSON file");
				} else if (side == MobbScanDocumentSide.FRONT) {
					if (!StringUtils.isEmpty(outputJSONPath)) {
						LOG.debug("Saving the front result into its JSON file");
						resultIDCard.saveResultIDCardJSON(outputJSONPath);
					} else LOG.debug("JSON path is empty or null, front result can not be saved into its JSON file");
				}
			}
		}
		else {
			// With no process, the result is returned without JSON output or persistence.
			LOG.warn("Scan process is null. THIS SHOULD NOT HAPPENS!");
		}
		return resultIDCard;
	}

	/**
	 * Chooses between side-aware classification and a direct parse of generalType. Because &&
	 * binds tighter than ||, ESPIDCard is classified by side only when isDocumentCropped is true,
	 * while MEXIDCard is classified by side whatever the flag says.
	 */
	public String classifyDocument(String generalType, boolean isDocumentCropped, int side, IDDocumentRawData raw, int cameraType, MobbScanImageBuilder mobbScanImageBuilder) {
		MobbScanDocumentType type = MobbScanDocumentType.TD1IDCard;
		if (isDocumentCropped && MobbScanDocumentType.ESPIDCard.toString().equals(generalType) || MobbScanDocumentType.MEXIDCard.toString().equals(generalType)) {
			// The int side is passed straight through as FRONT_SIDE or BACK_SIDE for
			// documentService.
			type = classifyDocumentBySide(raw, side, generalType, cameraType, mobbScanImageBuilder);
		} else {
			type = MobbScanDocumentType.getMobbScanDocumentType(generalType);
		}
		return type.toString();
	}

	/**
	 * A side without raw data takes
	 * otherSideDocumentType. Only ESPIDCard, MEXIDCard and MEXIDCardLite inputs are classified per
	 * side.
	 */
	public String classifyDocument(String generalType, MobbScanDocumentType otherSideDocumentType, IDDocumentRawData rawBack, IDDocumentRawData rawFront, int cameraType, MobbScanImageBuilder mobbScanImageBuilder) {
		// Returns the final type name for one or two sides. ESP is first treated as ESPIDCard.
		// Outside the three side-classified families, a generic type is mapped to one fixed
		// concrete type or returned unchanged.
		String resultClassification;
		// The ESP alias is applied before the family test, so ESP takes the ESPIDCard per-side
		// path and ends up with ESPIDCard reconciliation.
		if(MobbScanDocumentType.ESP.toString().equals(generalType)) {
			generalType = MobbScanDocumentType.ESPIDCard.toString();
		}
		if (MobbScanDocumentType.ESPIDCard.toString().equals(generalType) || MobbScanDocumentType.MEXIDCard.toString().equals(generalType) || MobbScanDocumentType.MEXIDCardLite.toString().equals(generalType)) {
			MobbScanDocumentType backTypeClassified = null;
			MobbScanDocumentType frontTypeClassified = null;

			MobbScanDocumentType generalTypeValue = MobbScanDocumentType.ESPIDCard;
			if (MobbScanDocumentType.ESPIDCard.toString().equals(generalType)) {
				generalTypeValue = MobbScanDocumentType.ESPIDCard;
			} else {
				generalTypeValue = MobbScanDocumentType.MEXIDCard;
			}
			if (rawBack != null) {
				backTypeClassified = generalTypeValue;
			}
			if (rawFront != null) {
				frontTypeClassified = generalTypeValue;
			}
			// Each side is either classified from its raw data or given otherSideDocumentType.
			// When both raw inputs are null, both sides take otherSideDocumentType.
			if (rawBack != null) {// back side
				backTypeClassified = classifyDocumentBySide(rawBack, BACK_SIDE, generalType, cameraType, mobbScanImageBuilder);
			} else {
				backTypeClassified = otherSideDocumentType;
			}
			if (rawFront != null) {// front side
				frontTypeClassified = classifyDocumentBySide(rawFront, FRONT_SIDE, generalType, cameraType, mobbScanImageBuilder);
			} else {
				frontTypeClassified = otherSideDocumentType;
			}
			// classifyESPIDCard can return plain ESPIDCard when one side is missing and the other
			// is ESPIDCard. That generic answer is promoted to ESPIDCardV2 so a concrete version
			// is always returned for this family.
			if (MobbScanDocumentType.ESPIDCard.toString().equals(generalType)) {
				resultClassification = classifyESPIDCard(frontTypeClassified, backTypeClassified);
				if (MobbScanDocumentType.ESPIDCard.toString().equals(resultClassification)) {
					resultClassification = MobbScanDocumentType.ESPIDCardV2.toString();
				}
			} else if (MobbScanDocumentType.MEXIDCard.toString().equals(generalType)) {
				// MEXIDCard input goes through the full pair table. Any other input reaching this
				// point is MEXIDCardLite and uses the Lite table below.
				resultClassification = classifyMEXIDCard(frontTypeClassified, backTypeClassified);
			}  else {
				resultClassification = classifyMEXIDCardLite(frontTypeClassified, backTypeClassified);
			}
		} else {
			// Fixed fallbacks for generic types that this route does not classify. For example,
			// PERIDCard becomes PERIDCardE, and both SLV and SLVIDCard become SLVIDCardV1. Any
			// type not listed is returned as given.
			if (MobbScanDocumentType.PERIDCard.toString().equals(generalType)) {
				if(DEBUG) LOG.warn("It's using the generic PERIDCard document type. Because it can't be classified by DNN, we process it as PERIDCardE...");
				generalType = MobbScanDocumentType.PERIDCardE.toString();
			} else if (MobbScanDocumentType.CHLIDCard.toString().equals(generalType)) {
				if(DEBUG) LOG.warn("It's using the generic CHLIDCard document type. Because it can't be classified by DNN, we process it as CHLIDCardE...");
				generalType = MobbScanDocumentType.CHLIDCardE.toString();
			} else if (MobbScanDocumentType.COLIDCard.toString().equals(generalType)) {
				if(DEBUG) LOG.warn("It's using the generic COLIDCard document type. Because it can't be classified by DNN, we process it as COLIDCardV3...");
				generalType = MobbScanDocumentType.COLIDCardV3.toString();
			} else if (MobbScanDocumentType.SLVIDCard.toString().equals(generalType) || MobbScanDocumentType.SLV.toString().equals(generalType)) {
				if(DEBUG) LOG.warn("It's using the generic SLVIDCard document type. Because it can't be classified by DNN, we process it as SLVIDCardV1...");
				generalType = MobbScanDocumentType.SLVIDCardV1.toString();
			} else if (MobbScanDocumentType.CRIIDCard.toString().equals(generalType)) {
				if(DEBUG) LOG.warn("It's using the generic CRIIDCard document type. Because it can't be classified by DNN, we process it as CRIIDCardV2...");
				generalType = MobbScanDocumentType.CRIIDCardV2.toString();
			} else if (MobbScanDocumentType.DEUIDCard.toString().equals(generalType)) {
				if(DEBUG) LOG.warn("It's using the generic DEUIDCard document type. Because it can't be classified by DNN, we process it as DEUIDCardV2...");
				generalType = MobbScanDocumentType.DEUIDCardV2.toString();
			} else if (MobbScanDocumentType.PANIDCard.toString().equals(generalType)) {
				if(DEBUG) LOG.warn("It's using the generic PANIDCard document type. Because it can't be classified by DNN, we process it as PANIDCardV2...");
				generalType = MobbScanDocumentType.PANIDCardV2.toString();
			} else if (MobbScanDocumentType.SLVDrivingLicense.toString().equals(generalType)) {
				if(DEBUG) LOG.warn("It's using the generic SLVDrivingLicense document type. Because it can't be classified by DNN, we process it as SLVDrivingLicenseV2...");
				generalType = MobbScanDocumentType.SLVDrivingLicenseV2.toString();
			}
			resultClassification = generalType;
		}
		return resultClassification;
	}

	/**
	 * Sends each present side to the remote classifier and reduces the two answers to one type
	 * string. A side without raw data keeps the freshly constructed ResultClassificationDNN;
	 * getFinalDocumentType treats a side whose result code is null as absent.
	 */
	public String classifyDocumentDNN(String inputDocumentType, MobbScanDocumentType otherSideDocumentType, IDDocumentRawData rawBack, IDDocumentRawData rawFront, MobbScanImageBuilder mobbScanImageBuilder ) {
		LOG.debug("Classifying document (DNN). Generic document type: " + inputDocumentType);
		ResultClassificationDNN classificationResultBack = new ResultClassificationDNN();
		ResultClassificationDNN classificationResultFront = new ResultClassificationDNN();
		if (rawBack != null) {
			ClassificationRequestDNN backClassificationRequest = new ClassificationRequestDNN();
			// The detected document image is preferred over the original. Its parent directory's
			// last path segment becomes the scanId: for example, an image at
			// "/scans/abc123/back.jpg" gives "abc123".
			File backImageFile = new File((rawBack.getDetectedDocumentImage() != null ? rawBack.getDetectedDocumentImage() : rawBack.getOriginalImage()).getPath());
			List<String> backIncludeSide = new ArrayList<>(); backIncludeSide.add("back");
			backClassificationRequest.setScanId(backImageFile.getParent().substring(backImageFile.getParent().lastIndexOf(File.separator) + 1));
			backClassificationRequest.setLicenseId(rawBack.getLicenseId());
			// The request type defaults to TD1; it becomes TD2 for TD2IDCard input and
			// EURDrivingLicense for EURDrivingLicense input. That last choice also decides whether
			// the back is sent at all.
			backClassificationRequest.setDocumentType(MobbScanDocumentType.TD1);
			if(inputDocumentType.equals(MobbScanDocumentType.TD2IDCard.toString())) backClassificationRequest.setDocumentType(MobbScanDocumentType.TD2);
			else if(inputDocumentType.equals(MobbScanDocumentType.EURDrivingLicense.toString())) backClassificationRequest.setDocumentType(MobbScanDocumentType.EURDrivingLicense);
			if (rawBack.getDetectedDocumentImage() != null) backClassificationRequest.setImage(rawBack.getDetectedDocumentImage());
			else backClassificationRequest.setImage(rawBack.getOriginalImage());
			// Only non-driving-license backs go to the service, restricted to the "back" side and
			// to the tags for the input type.
			if (!backClassificationRequest.getDocumentType().equals(MobbScanDocumentType.EURDrivingLicense)) {
				backClassificationRequest.setServiceURL(rawBack.getMobbScanDNNClassificationURL());
				backClassificationRequest.setServiceTimeout(rawBack.getMobbScanDNNClassificationTimeout());
				backClassificationRequest.setIncludeSide(backIncludeSide);
				backClassificationRequest.setIncludeTags(parseClassificationTag(inputDocumentType));
				classificationResultBack = mobbScanDNN.classifyDocumentDNN(backClassificationRequest);
			}
			else {
				// An EURDrivingLicense back is never sent. Instead a synthetic SUCCESS result
				// ranks EURDrivingLicense/BACK under key "0" with score 1.0, so the merge step
				// still sees two answered sides while the front decides the type.
				ClassificationResult partialClassResult = new ClassificationResult();
				HashMap<String, ClassificationResult> classResultRanking = new HashMap<String, ClassificationResult>();
				classificationResultBack.setClassificationResultCode("SUCCESS");
				partialClassResult.setDocumenType(MobbScanDocumentType.EURDrivingLicense);
				partialClassResult.setDocumentSide(MobbScanDocumentSide.BACK);
				partialClassResult.setClassificationScore(1.0);
				classResultRanking.put(String.valueOf(0), partialClassResult);
				classificationResultBack.setClassificationResultRanking(classResultRanking);
			}
		}
		if (rawFront != null) {
			ClassificationRequestDNN frontClassificationRequest = new ClassificationRequestDNN();
			File frontImageFile = new File((rawFront.getDetectedDocumentImage() != null ? rawFront.getDetectedDocumentImage() : rawFront.getOriginalImage()).getPath());
			List<String> frontIncludeSide = new ArrayList<>(); frontIncludeSide.add("front");
			frontClassificationRequest.setScanId(frontImageFile.getParent().substring(frontImageFile.getParent().lastIndexOf(File.separator) + 1));
			frontClassificationRequest.setLicenseId(rawFront.getLicenseId());
			frontClassificationRequest.setDocumentType(MobbScanDocumentType.TD1);
			if(inputDocumentType.equals(MobbScanDocumentType.TD2IDCard.toString())) frontClassificationRequest.setDocumentType(MobbScanDocumentType.TD2);
			else if(inputDocumentType.equals(MobbScanDocumentType.EURDrivingLicense.toString())) frontClassificationRequest.setDocumentType(MobbScanDocumentType.EURDrivingLicense);
			if (rawFront.getDetectedDocumentImage() != null) frontClassificationRequest.setImage(rawFront.getDetectedDocumentImage());
			else frontClassificationRequest.setImage(rawFront.getOriginalImage());
			// The front is always sent to the service, including for EURDrivingLicense input.
			frontClassificationRequest.setServiceURL(rawFront.getMobbScanDNNClassificationURL());
			frontClassificationRequest.setServiceTimeout(rawFront.getMobbScanDNNClassificationTimeout());
			frontClassificationRequest.setIncludeSide(frontIncludeSide);
			frontClassificationRequest.setIncludeTags(parseClassificationTag(inputDocumentType));
			classificationResultFront = mobbScanDNN.classifyDocumentDNN(frontClassificationRequest);
		}
		// The license id that picks the threshold comes from the back if present, otherwise from
		// the front, otherwise the empty string.
		return getFinalDocumentType(classificationResultFront, classificationResultBack, inputDocumentType, rawBack != null ? rawBack.getLicenseId() : ( rawFront != null ? rawFront.getLicenseId() : "") );
	}

	/**
	 * Builds the tag list that narrows a remote classification request. Empty or unparseable input
	 * gives an empty list.
	 */
	public List<String> parseClassificationTag(String inputDocumentType) {
		List<String> tags = new ArrayList<String>();
		MobbScanDocumentType documentTypeEnum = MobbScanDocumentType.getMobbScanDocumentType(inputDocumentType);
		if (StringUtils.isEmpty(inputDocumentType) || documentTypeEnum == null) return tags;
		// Generic TD types and UNKNOWN search all three regions. EURDrivingLicense uses the
		// driving-license tag. Any other type uses the first three characters of its name, for
		// example "MEXIDCard" gives "MEX" and "ESPResidencePermit" gives "ESP".
		switch (documentTypeEnum) {
			// TD1, TD2 and TD3 is not a specific type of document so we add europe, asia and latam label to search on all of them
			case TD1: case TD2: case TD3: case UNKNOWN: case TD1IDCard: case TD2IDCard: case TD3Passport:
				tags.add(EUR_TAG);
				tags.add(LTM_TAG);
				tags.add(ASI_TAG);
				break;
			case EURDrivingLicense:
				tags.add(DRIVING_LICENSE_TAG);
				break;
			default:
				tags.add(inputDocumentType.substring(0,3));
				break;
		}
		return tags;
	}

	/**
	 * Reduces two remote answers to one type string. If only one side has a result code, that
	 * side's first allowed match is used. If both have one and neither is "ERROR", both are
	 * merged. If either is "ERROR", or neither has a code, result stays empty, and the call below
	 * then returns inputDocumentType unchanged.
	 */
	private String getFinalDocumentType(ResultClassificationDNN classificationResultFront, ResultClassificationDNN classificationResultBack, String inputDocumentType, String licenseId) {
		ClassificationResult result = new ClassificationResult();
		if (classificationResultFront.getClassificationResultCode() == null || classificationResultBack.getClassificationResultCode() == null) {
			if (classificationResultFront.getClassificationResultCode() != null) {
				if (classificationResultFront.getClassificationResultCode().equals("NOT_VALID_DOCUMENT"))
					return "NOT_VALID_DOCUMENT";
				result = getFirstMatchingResult(classificationResultFront, inputDocumentType);
			} else if (classificationResultBack.getClassificationResultCode() != null) {
				if (classificationResultBack.getClassificationResultCode().equals("NOT_VALID_DOCUMENT"))
					return "NOT_VALID_DOCUMENT";
				result = getFirstMatchingResult(classificationResultBack, inputDocumentType);
			}
		} else if (!classificationResultFront.getClassificationResultCode().equals("ERROR") && !classificationResultBack.getClassificationResultCode().equals("ERROR")) {
			// Both sides must be valid. A NOT_VALID_DOCUMENT code on either side rejects the
			// document before any merge.
			if (classificationResultFront.getClassificationResultCode().equals("NOT_VALID_DOCUMENT") || classificationResultBack.getClassificationResultCode().equals("NOT_VALID_DOCUMENT"))
				return "NOT_VALID_DOCUMENT";
			result = mergeDocumentTypeBothSides(classificationResultFront, classificationResultBack, inputDocumentType, licenseId);
		}
		// inputDocumentType is passed twice; the second copy is the value returned when result
		// carries no type.
		String documentType = getResultDocumentTypeByScore(inputDocumentType, inputDocumentType, result, licenseId);
		LOG.debug("Final classification result: " + documentType);
		return documentType;
	}

	/**
	 * Applies the score threshold for the license, in a fixed order. Generic TD1IDCard, TD2IDCard
	 * and EURDrivingLicense inputs below the threshold fall back to their generic type instead of
	 * being rejected. Suppose the threshold is 0.8: TD1IDCard input scoring 0.5 returns
	 * "TD1IDCard", ESPIDCard input scoring 0.5 returns "NOT_VALID_DOCUMENT", and ESPIDCard input
	 * scoring 0.9 returns the matched type.
	 */
	private String getResultDocumentTypeByScore(String inputDocumentType, String documentType, ClassificationResult result, String licenseId) {
		if (result.getDocumenType() != null) {
			double threshold = mobbScanDNN.getClassificationThreshold(licenseId);
			if (inputDocumentType.equals(MobbScanDocumentType.TD1IDCard.toString()) && ((result.getClassificationScore() < threshold))) {
				LOG.debug("Document classification (DNN). Input document type was generic TD1IDCard and top-1 document score was below threshold. Generic TD1 type assigned.");
				documentType = MobbScanDocumentType.TD1IDCard.toString();
			} else if (inputDocumentType.equals(MobbScanDocumentType.TD2IDCard.toString()) && ((result.getClassificationScore() < threshold))) {
				LOG.debug("Document classification (DNN). Input document type was generic TD2IDCard and top-1 document score was below threshold. Generic TD2 type assigned.");
				documentType = MobbScanDocumentType.TD2IDCard.toString();
			}else if (inputDocumentType.equals(MobbScanDocumentType.EURDrivingLicense.toString()) && ((result.getClassificationScore() < threshold))) {
				LOG.debug("Document classification (DNN). Input document type was generic EURDrivingLicense and top-1 document score was below threshold. Generic EURDrivingLicense type assigned.");
				documentType = MobbScanDocumentType.EURDrivingLicense.toString();
			} else if(inputDocumentType.equals(MobbScanDocumentType.MEXIDCard.toString()) && ((result.getClassificationScore() >= threshold))) {
				documentType = result.getDocumenType().toString();
			} else if(inputDocumentType.equals(MobbScanDocumentType.NIE.toString()) || MobbScanDocumentType.isNIEDocument(result.getDocumenType().toString())) {
				if ((result.getClassificationScore() < threshold)) {
					LOG.debug("Document classification (DNN). Top-1 document score is below threshold in NIE documents case. Process rejected due to false positive control.");
					return "NOT_VALID_DOCUMENT";
				}
				// For ESPResidencePermit input, the matched type is mapped onto a residence-permit
				// version: NIE gives V1, ESPIDCardRP gives V2 and ESPIDCardTIE gives V3. Any other
				// NIE-family type is returned as matched.
				if(inputDocumentType.equals(MobbScanDocumentType.ESPResidencePermit.toString())) {
					if (MobbScanDocumentType.NIE.toString().equals(result.getDocumenType().toString())) {
						documentType = MobbScanDocumentType.ESPResidencePermitV1.getValue();
					} else if (MobbScanDocumentType.ESPIDCardRP.toString().equals(result.getDocumenType().toString())) {
						documentType = MobbScanDocumentType.ESPResidencePermitV2.getValue();
					} else if (MobbScanDocumentType.ESPIDCardTIE.toString().equals(result.getDocumenType().toString())) {
						documentType = MobbScanDocumentType.ESPResidencePermitV3.getValue();
					} else {
						documentType = result.getDocumenType().toString();
					}
				} else {
					documentType = result.getDocumenType().toString();
				}
			} else if ((result.getClassificationScore() < threshold)) {
				LOG.debug("Document classification (DNN). Top-1 document score is below threshold. Process rejected due to false positive control.");
				return "NOT_VALID_DOCUMENT";
			} else {
				documentType = result.getDocumenType().toString();
			}
		}
		else LOG.warn("The document " + documentType + " has not been classified");
		return documentType;
	}

	/**
	 * Builds an allow-list for the input type and copies the first ranking entry, in the map's
	 * iteration order, whose type is on that list. An input type without a list, or a ranking with
	 * no allowed type, returns a result with no type. Callers then fall back to the input type.
	 */
	public ClassificationResult getFirstMatchingResult(ResultClassificationDNN classificationResult, String inputDocumentType) {
		ClassificationResult result = new ClassificationResult();
		ArrayList<MobbScanDocumentType> criteriaFilter = new ArrayList<>();
		// Each branch lists the concrete types that count as a valid answer for one generic input.
		// ESP accepts several ID, residence and licence types; TD1IDCard accepts the widest set,
		// including TD1IDCard itself.
		if (inputDocumentType.equals(MobbScanDocumentType.ESPIDCard.toString())) {
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardV1);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardV2);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardV3);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardV4);
		} else if(inputDocumentType.equals(MobbScanDocumentType.ESP.toString())) {
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardV1);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardV2);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardV3);
			criteriaFilter.add(MobbScanDocumentType.NIE);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardRP);
			criteriaFilter.add(MobbScanDocumentType.EURDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardTIE);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardV4);
			criteriaFilter.add(MobbScanDocumentType.ESPResidencePermitV1);
			criteriaFilter.add(MobbScanDocumentType.ESPResidencePermitV2);
			criteriaFilter.add(MobbScanDocumentType.ESPResidencePermitV3);
		}else if(inputDocumentType.equals(MobbScanDocumentType.PRT.toString())) {
			criteriaFilter.add(MobbScanDocumentType.TD1IDCard);
			criteriaFilter.add(MobbScanDocumentType.PRTIDCard);
			criteriaFilter.add(MobbScanDocumentType.PRTIDCardRT);
		} else if(inputDocumentType.equals(MobbScanDocumentType.NIE.toString())) {
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardRP);
			criteriaFilter.add(MobbScanDocumentType.NIE);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardTIE);
		} else if(inputDocumentType.equals(MobbScanDocumentType.MEXIDCard.toString())) {
			criteriaFilter.add(MobbScanDocumentType.MEXIDCardC);
			criteriaFilter.add(MobbScanDocumentType.MEXIDCardD);
			criteriaFilter.add(MobbScanDocumentType.MEXIDCardGH);
		} else if(inputDocumentType.equals(MobbScanDocumentType.PERIDCard.toString())) {
			criteriaFilter.add(MobbScanDocumentType.PERIDCardE);
			criteriaFilter.add(MobbScanDocumentType.PERIDCardV1);
		} else if(inputDocumentType.equals(MobbScanDocumentType.CHLIDCard.toString())) {
			criteriaFilter.add(MobbScanDocumentType.CHLIDCardE);
		} else if(inputDocumentType.equals(MobbScanDocumentType.COLIDCard.toString())) {
			criteriaFilter.add(MobbScanDocumentType.COLIDCardV3);
			criteriaFilter.add(MobbScanDocumentType.COLIDCardExt);
		} else if(inputDocumentType.equals(MobbScanDocumentType.SLVIDCard.toString())) {
			criteriaFilter.add(MobbScanDocumentType.SLVIDCardV1);
			criteriaFilter.add(MobbScanDocumentType.SLVIDCardCA4);
			criteriaFilter.add(MobbScanDocumentType.SLVIDCardNIT);
			criteriaFilter.add(MobbScanDocumentType.SLVIDCardV2);
		} else if(inputDocumentType.equals(MobbScanDocumentType.CRIIDCard.toString())) {
			criteriaFilter.add(MobbScanDocumentType.CRIIDCardV1);
			criteriaFilter.add(MobbScanDocumentType.CRIIDCardV2);
		} else if(inputDocumentType.equals(MobbScanDocumentType.DEUIDCard.toString())) {
			criteriaFilter.add(MobbScanDocumentType.DEUIDCardV2);
		} else if(inputDocumentType.equals(MobbScanDocumentType.PANIDCard.toString()) || inputDocumentType.equals(MobbScanDocumentType.PAN.toString())) {
			criteriaFilter.add(MobbScanDocumentType.PANIDCardV1);
			criteriaFilter.add(MobbScanDocumentType.PANIDCardV2);
		} else if(inputDocumentType.equals(MobbScanDocumentType.TD1IDCard.toString())) {
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardV1);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardV2);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardV3);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardRP);
			criteriaFilter.add(MobbScanDocumentType.NIE);
			criteriaFilter.add(MobbScanDocumentType.EURDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.ISRDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.MEXIDCardC);
			criteriaFilter.add(MobbScanDocumentType.MEXIDCardD);
			criteriaFilter.add(MobbScanDocumentType.MEXIDCardGH);
			criteriaFilter.add(MobbScanDocumentType.DEUIDCardV2);
			criteriaFilter.add(MobbScanDocumentType.DEUIDCardAF);
			criteriaFilter.add(MobbScanDocumentType.SLVIDCardV1);
			criteriaFilter.add(MobbScanDocumentType.SLVIDCardCA4);
			criteriaFilter.add(MobbScanDocumentType.PRTIDCard);
			criteriaFilter.add(MobbScanDocumentType.POLIDCard);
			criteriaFilter.add(MobbScanDocumentType.ITAIDCard);
			criteriaFilter.add(MobbScanDocumentType.HRVIDCard);
			criteriaFilter.add(MobbScanDocumentType.CHLIDCardE);
			criteriaFilter.add(MobbScanDocumentType.CHEIDCard);
			criteriaFilter.add(MobbScanDocumentType.BGRIDCard);
			criteriaFilter.add(MobbScanDocumentType.AUTIDCard);
			criteriaFilter.add(MobbScanDocumentType.GTMIDCard);
			criteriaFilter.add(MobbScanDocumentType.PERIDCardE);
			criteriaFilter.add(MobbScanDocumentType.PERIDCardV1);
			criteriaFilter.add(MobbScanDocumentType.COLIDCardV3);
			criteriaFilter.add(MobbScanDocumentType.CUBIDCard);
			criteriaFilter.add(MobbScanDocumentType.COLIDCardExt);
			criteriaFilter.add(MobbScanDocumentType.MYSIDCard);
			criteriaFilter.add(MobbScanDocumentType.IDNIDCard);
			criteriaFilter.add(MobbScanDocumentType.SLVIDCardNIT);
			criteriaFilter.add(MobbScanDocumentType.CRIIDCardV1);
			criteriaFilter.add(MobbScanDocumentType.CRIIDCardV2);
			criteriaFilter.add(MobbScanDocumentType.TD1IDCard);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardTIE);
			criteriaFilter.add(MobbScanDocumentType.SLVDrivingLicenseV1);
			criteriaFilter.add(MobbScanDocumentType.SLVDrivingLicenseV2);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardV4);
			criteriaFilter.add(MobbScanDocumentType.ESPResidencePermitV1);
			criteriaFilter.add(MobbScanDocumentType.ESPResidencePermitV2);
			criteriaFilter.add(MobbScanDocumentType.ESPResidencePermitV3);
			criteriaFilter.add(MobbScanDocumentType.SLVIDCardV2);
		}else if(inputDocumentType.equals(MobbScanDocumentType.TD2IDCard.toString())) {
			criteriaFilter.add(MobbScanDocumentType.ROUIDCard);
			criteriaFilter.add(MobbScanDocumentType.DEUIDCardV1);
		} else if(inputDocumentType.equals(MobbScanDocumentType.EURDrivingLicense.toString())) {
			criteriaFilter.add(MobbScanDocumentType.EURDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.ITADrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.PRTDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.MLTDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.DNKDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.ESPDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.NLDDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.IRLDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.GBRDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.CHEDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.FRADrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.GRCDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.LUXDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.ESTDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.NORDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.SVNDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.AUTDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.ISLDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.FINDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.ROUDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.SWEDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.HRVDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.POLDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.HUNDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.LVADrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.CZEDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.BELDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.BGRDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.LTUDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.SVKDrivingLicense);
			criteriaFilter.add(MobbScanDocumentType.CYPDrivingLicense);
		}else if(inputDocumentType.equals(MobbScanDocumentType.SLVDrivingLicense.toString())) {
			criteriaFilter.add(MobbScanDocumentType.SLVDrivingLicenseV1);
			criteriaFilter.add(MobbScanDocumentType.SLVDrivingLicenseV2);
		} else if(inputDocumentType.equals(MobbScanDocumentType.SLV.toString())) {
			criteriaFilter.add(MobbScanDocumentType.SLVIDCardV1);
			criteriaFilter.add(MobbScanDocumentType.SLVIDCardCA4);
			criteriaFilter.add(MobbScanDocumentType.SLVIDCardNIT);
			criteriaFilter.add(MobbScanDocumentType.SLVDrivingLicenseV1);
			criteriaFilter.add(MobbScanDocumentType.SLVDrivingLicenseV2);
			criteriaFilter.add(MobbScanDocumentType.SLVIDCardV2);
		}else if(inputDocumentType.equals(MobbScanDocumentType.ESPResidencePermit.toString())) {
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardRP);
			criteriaFilter.add(MobbScanDocumentType.NIE);
			criteriaFilter.add(MobbScanDocumentType.ESPIDCardTIE);
			criteriaFilter.add(MobbScanDocumentType.ESPResidencePermitV1);
			criteriaFilter.add(MobbScanDocumentType.ESPResidencePermitV2);
			criteriaFilter.add(MobbScanDocumentType.ESPResidencePermitV3);
		}else if(inputDocumentType.equals(MobbScanDocumentType.GTM.toString())) {
			criteriaFilter.add(MobbScanDocumentType.GTMIDCard);
		}else if(inputDocumentType.equals(MobbScanDocumentType.DEU.toString())) {
			criteriaFilter.add(MobbScanDocumentType.DEUIDCardV1);
			criteriaFilter.add(MobbScanDocumentType.DEUIDCardV2);
			criteriaFilter.add(MobbScanDocumentType.DEUIDCardAF);
		} else if(inputDocumentType.equals(MobbScanDocumentType.DEUResidencePermit.toString())) {
			criteriaFilter.add(MobbScanDocumentType.DEUIDCardAF);
		}
		// Entries are checked in whatever order the returned map yields them, not sorted by key,
		// so "first" here means first in iteration order.
		Set<Map.Entry<String, ClassificationResult>> entries = classificationResult.getClassificationResultRanking().entrySet();
		for (Map.Entry<String, ClassificationResult> entry : entries) {
			if(criteriaFilter.contains(entry.getValue().getDocumenType())) {
				result.setDocumenType(entry.getValue().getDocumenType());
				result.setDocumentSide(entry.getValue().getDocumentSide());
				result.setClassificationScore(entry.getValue().getClassificationScore());
				break;
			}
		}
		// On no match, only the fresh object's defaults are returned.
		return result;
	}

	/**
	 * Combines the filtered front and back matches. EURDrivingLicense uses the front alone,
	 * because its back may be the synthetic entry. MEXIDCard has its own rules. Otherwise both
	 * sides must match something: equal types keep that type, and different types take the
	 * higher-scoring side, with ties going to the front.
	 */
	private ClassificationResult mergeDocumentTypeBothSides(ResultClassificationDNN classificationResultFront, ResultClassificationDNN classificationResultBack, String inputDocumentType, String licenseId) {
		ClassificationResult result = new ClassificationResult();
		ClassificationResult resultFront = getFirstMatchingResult(classificationResultFront, inputDocumentType);
		ClassificationResult resultBack = getFirstMatchingResult(classificationResultBack, inputDocumentType);
		if (inputDocumentType.equals(MobbScanDocumentType.EURDrivingLicense.toString())) {
			LOG.debug("EURDrivingLicense document type. Final result is set to front document type");
			result.setDocumenType(resultFront.getDocumenType());
			result.setClassificationScore(resultFront.getClassificationScore());
		} else if (inputDocumentType.equals(MobbScanDocumentType.MEXIDCard.toString())) {
			LOG.debug("MEXIDCard document type. Final result will depend more on the back side than the front side");
			result = mergeMEXIDCardBothSides(resultFront, resultBack, licenseId);
		} else if (resultFront.getDocumenType() != null && resultBack.getDocumenType() != null) {
			if (resultFront.getDocumenType() == resultBack.getDocumenType()) {
				LOG.verbose("Front and back document types are the same");
				result.setDocumenType(resultFront.getDocumenType());
				// When both sides agree, the reported score comes from
				// checkAndGetClassificationScore, which can lower it to the weaker side's score.
				result.setClassificationScore(this.checkAndGetClassificationScore(resultFront, resultBack, licenseId));
			} else {
				LOG.debug("Front and back document types are different. Front: " + resultFront.getDocumenType().toString() + " Back: " + resultBack.getDocumenType().toString() );
				if (resultFront.getClassificationScore() >= resultBack.getClassificationScore()) {
					LOG.debug("Front confidence is higher. Front: " + String.valueOf(resultFront.getClassificationScore()) + " Back: " + String.valueOf(resultBack.getClassificationScore()));
					result.setDocumenType(resultFront.getDocumenType());
					// The winning side's type is paired with the same combined score in both
					// branches, not the winner's own score.
					result.setClassificationScore(this.checkAndGetClassificationScore(resultFront, resultBack, licenseId));
				} else {
					LOG.debug("Back confidence is higher. Front: " + String.valueOf(resultFront.getClassificationScore()) + " Back: " + String.valueOf(resultBack.getClassificationScore()));
					result.setDocumenType(resultBack.getDocumenType());
					result.setClassificationScore(this.checkAndGetClassificationScore(resultFront, resultBack, licenseId));
				}
			}
		} else {
			// The empty result makes getResultDocumentTypeByScore return the input type unchanged.
			LOG.debug("Front or back document type is null, so it is not posible to return a final classification.");
		}
		return result;
	}

	/**
	 * Decides a MEXIDCard type from two sides, trusting the back unless the front is clearly
	 * stronger. Equal types keep the type with the higher of the two scores. A back score at least
	 * as high as the front wins outright.
	 */
	private ClassificationResult mergeMEXIDCardBothSides(ClassificationResult resultFront, ClassificationResult resultBack, String licenseId) {
		ClassificationResult result = new ClassificationResult();

		if (resultFront.getDocumenType() == resultBack.getDocumenType()) {
			LOG.debug("Front and back Mexican document types are the same");
			result.setDocumenType(resultBack.getDocumenType());
			result.setClassificationScore(Math.max(resultFront.getClassificationScore(), resultBack.getClassificationScore()));

		} else if (resultBack.getClassificationScore() >= resultFront.getClassificationScore()) {
			LOG.debug("Mexican back confidence is higher. Front: " + resultFront.getClassificationScore() + " Back: " + resultBack.getClassificationScore());
			result.setDocumenType(resultBack.getDocumenType());
			result.setClassificationScore(resultBack.getClassificationScore());
		} else {
			LOG.debug("Mexican front confidence is higher. Front: " + resultFront.getClassificationScore() + " Back: " + resultBack.getClassificationScore());
			LOG.debug("We must check the difference between scores");
			// When the front scores higher, the outcome depends on the back's threshold and the
			// 0.1 gap. Suppose the threshold is 0.5. Front 0.9 with back 0.3 gives front, since
			// the gap is 0.6. Front 0.35 with back 0.3 gives an empty result, which later turns
			// into "MEXIDCard". Front 0.9 with back 0.85 gives back. In doubles, 0.9 - 0.8 is just
			// under 0.1, so that pair also gives back.
			double globalTh = mobbScanDNN.getClassificationThreshold(licenseId);
			if (resultBack.getClassificationScore() < globalTh) {
				if ((resultFront.getClassificationScore() - resultBack.getClassificationScore()) < MIN_DIFF_BETWEEN_SCORES_MEX) {
					LOG.debug("Back and front conficendes are not enough, setting empty type");
				} else {
					LOG.debug("Mexican back confidence is not enough, setting front document type");
					result.setDocumenType(resultFront.getDocumenType());
					result.setClassificationScore(resultFront.getClassificationScore());
				}
			} else {
				if ((resultFront.getClassificationScore() - resultBack.getClassificationScore()) < MIN_DIFF_BETWEEN_SCORES_MEX) {
					LOG.debug("Difference between scores is not enough, setting back document type");
					result.setDocumenType(resultBack.getDocumenType());
					result.setClassificationScore(resultBack.getClassificationScore());
				} else {
					LOG.debug("Difference between scores is enough, setting front document type");
					result.setDocumenType(resultFront.getDocumenType());
					result.setClassificationScore(resultFront.getClassificationScore());
				}
			}

		}

		return result;
	}


	/**
	 * Thin wrapper so both classifyDocument overloads reach documentService the same way.
	 */
	private MobbScanDocumentType classifyDocumentBySide( IDDocumentRawData raw, int side, String generalType, int cameraType, MobbScanImageBuilder mobbScanImageBuilder) {
		return documentService.classifyDocument(raw, side, generalType, cameraType, mobbScanImageBuilder);
	}

	/**
	 * Works out the final type once the back side is known, using the front's saved JSON files.
	 * Only ESPIDCard is handled; any other general type returns backType unchanged. basePath must
	 * end with a separator to match the names written by getScanResult.
	 */
	public String fillDocumentTypeWithFrontSide(String generalType, String backType, String scanId, String basePath) {
		String frontType;
		if(generalType.equals(MobbScanDocumentType.ESPIDCard.toString())) {
			frontType = getESPIDCardDocumentTypeFromFileSystem(basePath, MobbScanDocumentSide.FRONT);
			// A saved V1, V2 or V3 front is reconciled with backType. With no front file found, a
			// generic ESPIDCard back is downgraded to TD1IDCard, and any other back type is kept.
			if (frontType.equals(MobbScanDocumentType.ESPIDCardV1.toString()) ||
					frontType.equals(MobbScanDocumentType.ESPIDCardV2.toString()) ||
					frontType.equals(MobbScanDocumentType.ESPIDCardV3.toString())) {
				backType = classifyESPIDCard(frontType, backType);
			}else if(backType.equals(MobbScanDocumentType.ESPIDCard.toString())) backType = MobbScanDocumentType.TD1IDCard.toString();
		}
		return backType;
	}

	/**
	 * Picks the newest version that has a saved file, checking V3, then V2, then V1, each named as
	 * basePath + type + side + ".json". With none present it returns TD1IDCard, so the caller
	 * always gets a non-null string.
	 */
	private String getESPIDCardDocumentTypeFromFileSystem(String basePath, MobbScanDocumentSide side) {
		String returnedType = MobbScanDocumentType.TD1IDCard.toString();
		File v1 = new File(basePath+MobbScanDocumentType.ESPIDCardV1.toString()+side+".json");
		File v2 = new File(basePath+MobbScanDocumentType.ESPIDCardV2.toString()+side+".json");
		File v3 = new File(basePath+MobbScanDocumentType.ESPIDCardV3.toString()+side+".json");
		if(v3.exists()) returnedType = MobbScanDocumentType.ESPIDCardV3.toString();
		else if(v2.exists()) returnedType = MobbScanDocumentType.ESPIDCardV2.toString();
		else if(v1.exists()) returnedType = MobbScanDocumentType.ESPIDCardV1.toString();
		return returnedType;
	}

	/**
	 * Reconciles MEXIDCard sides. A generic MEXIDCard paired with a concrete C, D or E on the
	 * other side takes the concrete type. A mixed C/D pair takes the front's type. Equal types
	 * keep that type. Any other mix keeps the TD1IDCard default; for example, front MEXIDCardC
	 * with back MEXIDCardE returns "TD1IDCard".
	 */
	private String classifyMEXIDCard(MobbScanDocumentType frontType, MobbScanDocumentType backType) {
		String typeClassified = MobbScanDocumentType.TD1IDCard.toString();
		if(frontType == null) {
			typeClassified = backType.toString();
			LOG.debug("Front type document not available");
		} else if(backType == null) {
			// A missing back with a generic front defaults to MEXIDCardD rather than staying
			// generic.
			if (frontType == MobbScanDocumentType.MEXIDCard) {
				typeClassified = MobbScanDocumentType.MEXIDCardD.toString();
			} else {
				LOG.debug("Back type document not available");
				typeClassified = frontType.toString();
			}
		} else if(frontType == MobbScanDocumentType.MEXIDCard && backType == MobbScanDocumentType.MEXIDCardC) {
			typeClassified = MobbScanDocumentType.MEXIDCardC.toString();
		} else if(frontType == MobbScanDocumentType.MEXIDCard && backType == MobbScanDocumentType.MEXIDCardD) {
			typeClassified = MobbScanDocumentType.MEXIDCardD.toString();
		}  else if(frontType == MobbScanDocumentType.MEXIDCard && backType == MobbScanDocumentType.MEXIDCardE) {
			typeClassified = MobbScanDocumentType.MEXIDCardE.toString();
		} else if(frontType == MobbScanDocumentType.MEXIDCardC && backType == MobbScanDocumentType.MEXIDCard) {
			typeClassified = MobbScanDocumentType.MEXIDCardC.toString();
		} else if(frontType == MobbScanDocumentType.MEXIDCardD && backType == MobbScanDocumentType.MEXIDCard) {
			typeClassified = MobbScanDocumentType.MEXIDCardD.toString();
		} else if(frontType == MobbScanDocumentType.MEXIDCardE && backType == MobbScanDocumentType.MEXIDCard) {
			typeClassified = MobbScanDocumentType.MEXIDCardE.toString();
		} else if(frontType == MobbScanDocumentType.MEXIDCardC && backType == MobbScanDocumentType.MEXIDCardD) {
			LOG.debug("Classifing front side like MEXIDCardC and back side like MEXIDCardD");
			typeClassified = MobbScanDocumentType.MEXIDCardC.toString();
		} else if(frontType == MobbScanDocumentType.MEXIDCardD && backType == MobbScanDocumentType.MEXIDCardC) {
			LOG.debug("Classifing front side like MEXIDCardD and back side like MEXIDCardC");
			typeClassified = MobbScanDocumentType.MEXIDCardD.toString();
		} else if(frontType == backType) {
			typeClassified = frontType.toString();
			LOG.debug("Classifing front and back sides alike");
		}
		LOG.debug("Document type set to: " + typeClassified);
		return typeClassified;
	}

	/**
	 * Same reconciliation for the Lite family. Generic Lite pairs with CLite or DEFLite take the
	 * concrete type, a mixed CLite/DEFLite pair takes the front's, a generic front with no back
	 * becomes MEXIDCardDEFLite, and unmatched mixes return TD1IDCard.
	 */
	private String classifyMEXIDCardLite(MobbScanDocumentType frontType, MobbScanDocumentType backType) {
		String typeClassified = MobbScanDocumentType.TD1IDCard.toString();
		if(frontType == null) {
			typeClassified = backType.toString();
			LOG.debug("Front type document not available");
		} else if(backType == null) {
			if (frontType == MobbScanDocumentType.MEXIDCardLite) {
				typeClassified = MobbScanDocumentType.MEXIDCardDEFLite.toString();
			} else {
				LOG.debug("Back type document not available");
				typeClassified = frontType.toString();
			}
		} else if(frontType == MobbScanDocumentType.MEXIDCardLite && backType == MobbScanDocumentType.MEXIDCardCLite) {
			typeClassified = MobbScanDocumentType.MEXIDCardCLite.toString();
		} else if(frontType == MobbScanDocumentType.MEXIDCardLite && backType == MobbScanDocumentType.MEXIDCardDEFLite) {
			typeClassified = MobbScanDocumentType.MEXIDCardDEFLite.toString();
		}  else if(frontType == MobbScanDocumentType.MEXIDCardLite && backType == MobbScanDocumentType.MEXIDCardDEFLite) {
			typeClassified = MobbScanDocumentType.MEXIDCardDEFLite.toString();
		} else if(frontType == MobbScanDocumentType.MEXIDCardCLite && backType == MobbScanDocumentType.MEXIDCardLite) {
			typeClassified = MobbScanDocumentType.MEXIDCardCLite.toString();
		} else if(frontType == MobbScanDocumentType.MEXIDCardDEFLite && backType == MobbScanDocumentType.MEXIDCardLite) {
			typeClassified = MobbScanDocumentType.MEXIDCardDEFLite.toString();
		} else if(frontType == MobbScanDocumentType.MEXIDCardDEFLite && backType == MobbScanDocumentType.MEXIDCardLite) {
			typeClassified = MobbScanDocumentType.MEXIDCardDEFLite.toString();
		} else if(frontType == MobbScanDocumentType.MEXIDCardCLite && backType == MobbScanDocumentType.MEXIDCardDEFLite) {
			LOG.debug("Classifing front side like MEXIDCardCLite and back side like MEXIDCardDEFLite");
			typeClassified = MobbScanDocumentType.MEXIDCardCLite.toString();
		} else if(frontType == MobbScanDocumentType.MEXIDCardDEFLite && backType == MobbScanDocumentType.MEXIDCardCLite) {
			LOG.debug("Classifing front side like MEXIDCardDEFLite and back side like MEXIDCardCLite");
			typeClassified = MobbScanDocumentType.MEXIDCardDEFLite.toString();
		} else if(frontType == backType) {
			typeClassified = frontType.toString();
			LOG.debug("Classifing front and back sides alike");
		}
		LOG.debug("Document type set to: " + typeClassified);
		return typeClassified;
	}

	/**
	 * Parses the stored type names first. A name that parses to null is treated like a missing
	 * side by the enum overload.
	 */
	private String classifyESPIDCard(String frontTypeStr, String backTypeStr) {
		MobbScanDocumentType frontType = MobbScanDocumentType.getMobbScanDocumentType(frontTypeStr);
		MobbScanDocumentType backType = MobbScanDocumentType.getMobbScanDocumentType(backTypeStr);
		return classifyESPIDCard(frontType, backType);
	}

	/**
	 * Reconciles two ESPIDCard side types through a fixed table. A single present side wins as is,
	 * which can return the generic ESPIDCard. Generic plus a version takes that version. The
	 * version pairs do not always favour the front: front V3 with back V1 gives V1. Equal types
	 * keep that type, and any other mix, such as one involving V4, falls back to ESPIDCardV2.
	 */
	private String classifyESPIDCard(MobbScanDocumentType frontType, MobbScanDocumentType backType) {
		String returnedType = MobbScanDocumentType.ESPIDCard.toString();
		if (frontType == null) {
			returnedType = backType.toString();
		} else if(backType == null) {
			returnedType = frontType.toString();
		} else if(frontType == MobbScanDocumentType.ESPIDCard && backType == MobbScanDocumentType.ESPIDCard) {
			LOG.debug("Error classifying both sides. Set ESPIDCardV2 as default");
			returnedType = MobbScanDocumentType.ESPIDCardV2.toString();
		} else if(frontType == MobbScanDocumentType.ESPIDCardV2 && backType == MobbScanDocumentType.ESPIDCardV3) {
			LOG.debug("Classifying front side as ESPIDCardV2 and back side as ESPIDCardV3. Set to ESPIDCardV2");
			returnedType = MobbScanDocumentType.ESPIDCardV2.toString();
		} else if(frontType == MobbScanDocumentType.ESPIDCardV3 && backType == MobbScanDocumentType.ESPIDCardV2) {
			LOG.debug("Classifying front side as ESPIDCardV3 and back side as ESPIDCardV2. Set to ESPIDCardV3");
			returnedType = MobbScanDocumentType.ESPIDCardV3.toString();
		} else if(frontType == MobbScanDocumentType.ESPIDCardV2 && backType == MobbScanDocumentType.ESPIDCard) {
			LOG.debug("Classifying front side as ESPIDCardV2 and back side as ESPIDCard. Set to ESPIDCardV2");
			returnedType = MobbScanDocumentType.ESPIDCardV2.toString();
		} else if(frontType == MobbScanDocumentType.ESPIDCardV3 && backType == MobbScanDocumentType.ESPIDCard) {
			LOG.debug("Classifying front side as ESPIDCardV3 and back side as ESPIDCard. Set to ESPIDCardV3");
			returnedType = MobbScanDocumentType.ESPIDCardV3.toString();
		} else if(frontType == MobbScanDocumentType.ESPIDCard && backType == MobbScanDocumentType.ESPIDCardV2) {
			LOG.debug("Classifying back side as ESPIDCardV2 and front side as ESPIDCard. Set to ESPIDCardV2");
			returnedType = MobbScanDocumentType.ESPIDCardV2.toString();
		} else if(frontType == MobbScanDocumentType.ESPIDCard && backType == MobbScanDocumentType.ESPIDCardV3) {
			LOG.debug("Classifying back side as ESPIDCardV3 and front side as ESPIDCard. Set to ESPIDCardV3");
			returnedType = MobbScanDocumentType.ESPIDCardV3.toString();
		} else if(frontType == MobbScanDocumentType.ESPIDCardV1 && backType == MobbScanDocumentType.ESPIDCardV2) {
			LOG.debug("Classifying back side as ESPIDCardV2 and front side as ESPIDCardV1. Set to ESPIDCardV1");
			returnedType = MobbScanDocumentType.ESPIDCardV1.toString();
		} else if(frontType == MobbScanDocumentType.ESPIDCardV1 && backType == MobbScanDocumentType.ESPIDCardV3) {
			LOG.debug("Classifying back side as ESPIDCardV3 and front side as ESPIDCardV1. Set to ESPIDCardV3");
			returnedType = MobbScanDocumentType.ESPIDCardV3.toString();
		} else if(frontType == MobbScanDocumentType.ESPIDCardV2 && backType == MobbScanDocumentType.ESPIDCardV1) {
			LOG.debug("Classifying back side as ESPIDCardV1 and front side as ESPIDCardV2. Set to ESPIDCardV2");
			returnedType = MobbScanDocumentType.ESPIDCardV2.toString();
		} else if(frontType == MobbScanDocumentType.ESPIDCardV3 && backType == MobbScanDocumentType.ESPIDCardV1) {
			LOG.debug("Classifying back side as ESPIDCardV1 and front side as ESPIDCardV3. Set to ESPIDCardV1");
			returnedType = MobbScanDocumentType.ESPIDCardV1.toString();
		} else if(frontType == backType) {
			returnedType = frontType.toString();
			LOG.debug("Document classification with both sides finished successfully. Final type set to = " + returnedType);
		} else {
			LOG.warn("Unexpected error classifying document with both sides. Set ESPIDCardV2 as default");
			returnedType = MobbScanDocumentType.ESPIDCardV2.toString();
		}
		return returnedType;
	}

	/**
	 * Asks the remote classifier which side a single image shows. The request uses an empty side
	 * list so neither side is excluded, TD1 as a placeholder document type, and tags from the
	 * input type. Returns the side string, or null when there is no raw data, no image, or no
	 * confident answer.
	 */
	public String classifyOnlyDocumentSideDNN(String inputDocumentType, IDDocumentRawData rawData) {
		if (rawData == null) {
			LOG.error("Input rawData is null! It can not be classified.");
			return null;
		}
		ClassificationRequestDNN classificationRequest = new ClassificationRequestDNN();
		MobbScanImage imageToClassify;
		if (rawData.getDetectedDocumentImage() != null) imageToClassify = rawData.getDetectedDocumentImage();
		else if (rawData.getOriginalImage() != null) imageToClassify = rawData.getOriginalImage();
		else {
			LOG.error("There is no image to classify!");
			return null;
		}
		// The image path's parent directory name becomes the scanId, the same rule used in
		// classifyDocumentDNN.
		File imageFile = new File(imageToClassify.getPath());
		List<String> classifyIncludeSides = new ArrayList<>();
		classificationRequest.setIncludeSide(classifyIncludeSides);
		classificationRequest.setScanId(imageFile.getParent().substring(imageFile.getParent().lastIndexOf(File.separator) + 1));
		classificationRequest.setLicenseId(rawData.getLicenseId());
		classificationRequest.setDocumentType(MobbScanDocumentType.TD1); //Just to indicate a document type
		classificationRequest.setImage(imageToClassify);
		classificationRequest.setServiceURL(rawData.getMobbScanDNNClassificationURL());
		classificationRequest.setServiceTimeout(rawData.getMobbScanDNNClassificationTimeout());
		classificationRequest.setIncludeTags(parseClassificationTag(inputDocumentType));

		return getFinalDocumentSide(mobbScanDNN.classifyDocumentDNN(classificationRequest));
	}

	/**
	 * Returns null for a missing result code, for "ERROR" and for "NOT_VALID_DOCUMENT". Otherwise
	 * it reads only the ranking entry stored under key "0" and requires a score of at least 0.8.
	 * For example, 0.79 gives null and 0.8 gives the side's string form.
	 */
	private String getFinalDocumentSide(ResultClassificationDNN resultClassificationDNN) {
		if (resultClassificationDNN.getClassificationResultCode() == null) {
			LOG.error("Classification service returned an error. We can not check the document side.");
			return null;
		}
		if (resultClassificationDNN.getClassificationResultCode().equals("ERROR") || resultClassificationDNN.getClassificationResultCode().equals("NOT_VALID_DOCUMENT")){
			LOG.error("Classification service returned an error. We can not check the document side.");
			return null;
		}
		ClassificationResult result = resultClassificationDNN.getClassificationResultRanking().get("0");
		if (result.getClassificationScore() >= 0.8) {
			LOG.info("Classification service returned that input image is a " + result.getDocumentSide().toString().toUpperCase() +" image");
			return result.getDocumentSide().toString();
		} else {
			LOG.info("Classification service returned a result without enough confidence!");
			return null;
		}
	}

	/**
	 * Produces the combined score for a two-sided match. The higher score is returned unless it
	 * reaches the threshold while the weaker side misses its own minimum, in which case the weaker
	 * score is returned. Suppose the threshold is 0.8: front 0.95 with back 0.6 returns 0.6,
	 * because the back minimum is 0.65. The caller then sees a score below 0.8 and rejects
	 * non-generic inputs.
	 */
	private double checkAndGetClassificationScore(ClassificationResult resultFront, ClassificationResult resultBack, String licenseId) {

		double returnedScore = Math.max(resultFront.getClassificationScore(), resultBack.getClassificationScore());
		double globalTh = mobbScanDNN.getClassificationThreshold(licenseId);
		if (returnedScore >= globalTh) {
			LOG.info("Classification highest score is higher than threshold: " +  returnedScore);
			double lowestScore = Math.min(resultFront.getClassificationScore(), resultBack.getClassificationScore());
			double minSideTh;
			// The minimum depends on which side is weaker: 0.7 when the front is strictly lower,
			// 0.65 when the back is lower or the scores are equal.
			if (resultFront.getClassificationScore() < resultBack.getClassificationScore()) {
				minSideTh = MIN_CLASSIFICATION_LESS_SCORE_FRONT;
			} else {
				minSideTh = MIN_CLASSIFICATION_LESS_SCORE_BACK;
			}
			if (lowestScore < minSideTh) {
				LOG.warn("Classification lowest score is lower than threshold: " + lowestScore +". Classification service will return NOT_VALID");
				return lowestScore;
			}
		}
		// When the best score is below the threshold, it is returned unchanged and the threshold
		// check in getResultDocumentTypeByScore decides the outcome.
		return returnedScore;

	}


	// Hook to change the default scan result type; currently returns it unchanged.
	private MobbScanDocumentType reclassifyDocumentIfNecessary(IDDocument idCardFront, MobbScanDocumentType defaultClassification) {
		// Reached only from the two-sided getScanResult; whatever it returns becomes the document
		// type on the returned result.
		return defaultClassification;
	}

    /**
     * Always returns false, so every fillExtraValidations call in this class receives false
     * whatever the license id.
     */
    public boolean skipCovidException(String licenseId) {
	    return false;
    }
}
