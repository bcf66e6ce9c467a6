/*
 * Records scan processes through a DAO and rebuilds their results from JSON and media files kept
 * in one folder per scan under scanBasePath, laid out as license id then scan id. getDocument and
 * getDocumentExtended turn a stored ScanProcess into a result, reading the document JSON and a
 * face-matching score only for complete processes; the extended form adds image and video URLs and
 * the validation outcome. The CSV export reflects over ScanProcessExported and the document
 * classes to build its columns. The constructor sets nothing, so setScanProcessDAO must run before
 * any method that reaches the DAO. Several update methods load a process with the Boolean.TRUE
 * lookup, change one field and write it back.
 */
package com.renrolia.mobbscan.service;

import com.renrolia.mobbscan.api.MobbScanDocumentFactory;
import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanImageType;
import com.renrolia.mobbscan.api.MobbScanOperationMode;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.api.MobbScanValidationType;
import com.renrolia.mobbscan.dao.ScanProcessDAO;
import com.renrolia.mobbscan.dao.UserDAO;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.pojos.FaceMatching;
import com.renrolia.mobbscan.pojos.ScanProcess;
import com.renrolia.mobbscan.pojos.ScanProcessExported;
import com.renrolia.mobbscan.pojos.result.FindDocumentsResult;
import com.renrolia.mobbscan.pojos.result.GetDocumentResult;
import com.renrolia.mobbscan.pojos.result.GetDocumentResultExtended;
import com.renrolia.mobbscan.pojos.result.Result;
import com.renrolia.mobbscan.pojos.result.ResultIDCard;
import com.renrolia.mobbscan.pojos.result.ResultIdentityVerification;
import com.renrolia.mobbscan.pojos.result.ResultMobbScanValidation;
import com.renrolia.mobbscan.pojos.result.ResultScanProcessValidation;
import com.renrolia.mobbscan.pojos.result.StartScanResult;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ScanProcessService {
	
    static final Logger LOG = LoggerFactory.getLogger(ScanProcessService.class);
    
	/**
	 * Prefix that getDocumentExtended puts in front of every image and video URL; scanBasePath is
	 * used only to check that the files exist.
	 */
	public static final String MOBBSCAN_BASE_PATH = "/mobbscan";
	/**
	 * Compared with Field.getName() in getFormattedValue, so it must match the field name in
	 * ScanProcessExported exactly for the separator replacement to apply.
	 */
	public static final String CLIENT_VERSION = "clientVersion";
	/**
	 * Subfolder of a license folder that holds one detection session folder per scan id;
	 * deleteScanProcessFromSystem removes the matching one along with the scan folder.
	 */
	public static final String DETECTION_SESSION_FOLDER_NAME = "detectionSessions";
	public static final String SUSPICIOUS_DEVICES_DETECTION_SESSION_FOLDER_NAME = "suspiciousDevicesDetectionSessions";
	public static final String CLASSIFICATION_SESSION_FOLDER_NAME = "classificationSessions";
	/**
	 * Folder segment placed between the scan id and the video name in liveness video URLs.
	 */
	public static final String EVIDENCE_NAME = "evidence";
	/**
	 * Written after every CSV cell, the last one included, so each title and row ends with a
	 * trailing separator.
	 */
	public static final String CSV_SEPARATOR = ";";
    /**
     * Appended to the video-liveness validation name to form the video's base file name;
     * videoExists then adds ".mp4".
     */
    public static final String IDENTITY_VERIFICATION_VIDEO_SUFIX = "Video";
    /**
     * Built from the plain suffix, so the two video names share the same start and differ only by
     * the trailing "Preprocessed".
     */
    public static final String IDENTITY_VERIFICATION_PREPROCESSED_VIDEO_SUFIX = IDENTITY_VERIFICATION_VIDEO_SUFIX+"Preprocessed";
    public static final String EXPORT_CSV = "CSV";
	/**
	 * Matches one semicolon or comma. Client versions have these replaced by spaces on insert and
	 * on export, so a version cannot split a CSV cell: "1.2;b,3" becomes "1.2 b 3".
	 */
	public static final String REPLACEMENT_REGEX = "[;,]";
    /**
     * Set through setScanProcessDAO; every lookup, insert, update and delete in this class goes
     * through it.
     */
    protected ScanProcessDAO scanProcessDAO;
	protected UserDAO userDAO;
	
	public ScanProcessService() {
		
	}
	
	/**
	 * Returns null for a null id without asking the DAO; otherwise returns whatever the lookup
	 * gives, which the callers below also treat as possibly null.
	 */
	public ScanProcess getDocumentByScanId(String scanId) {
		ScanProcess scanProcess = null;
		
		if (scanId != null) {
			scanProcess = scanProcessDAO.getScanProcessByScanId(scanId);
		}
		
		return scanProcess;
	}

	public void updateScanProcess(ScanProcess scanProcess) {
		scanProcessDAO.update(scanProcess);
	}

	/**
	 * Refuses to start when the Boolean.TRUE lookup already finds the scan id; otherwise builds
	 * and inserts a new process. The result is OK and carries the scan id only when insert returns
	 * 0; any other return value gives ERROR_START_SCAN_FAILED and no scan id.
	 */
	public StartScanResult insertScanProcess(long currentMillis, String operationMode, String licenseId,
			String clientVersion, String documentTypeProperty, String scanId) {
		StartScanResult result = new StartScanResult();
		
		// Uses the same two-argument lookup form as the time and face-matching update methods
		// further down.
		ScanProcess alreadyStartedProcess = scanProcessDAO.getScanProcessByScanId(scanId, Boolean.TRUE);
		if (alreadyStartedProcess == null) {
			ScanProcess scanProcess = new ScanProcess();
			scanProcess.setDocumentType(documentTypeProperty);
			// getStatusByOperationMode calls equals on the mode, so a null mode throws here, and a
			// mode outside the three known ones stores an empty status.
			scanProcess.setStatus(getStatusByOperationMode(operationMode));
			// The Timestamp holds exactly currentMillis; a caller passing 1500 gets a scan time
			// 1500 ms after the epoch.
			scanProcess.setScanTime(new Timestamp(new Date(currentMillis).getTime()));
			scanProcess.setOperationMode(operationMode);
			scanProcess.setLicenseId(licenseId);
			// Null becomes "" and every ';' or ',' becomes a space, so the stored version never
			// contains the CSV separator.
			scanProcess.setClientVersion(clientVersion == null ? "" : clientVersion.replaceAll(REPLACEMENT_REGEX, " "));
			// A null scan id leaves the field as the new object holds it; the OK result below
			// reports getScanId() as read after the insert.
			if (scanId != null) {
				scanProcess.setScanId(scanId);
			}

			long insertResult = scanProcessDAO.insert(scanProcess);

			if (insertResult == 0) {
				result.setCode("OK");
				result.setDescription("START_SCAN_SUCCESS");
				result.setScanId(scanProcess.getScanId());
			} else {
				result.setCode("ERROR");
				result.setDescription("ERROR_START_SCAN_FAILED");
			}
		} else {
			result.setCode("ERROR");
			result.setDescription("MSG_ERROR_SCAN_PROCESS_ALREADY_STARTED");
		}

		return result;
	}
	
	/**
	 * A null process maps to ERROR_SCAN_ID_DOES_NOT_EXIST; otherwise createGetDocumentResult
	 * chooses between the basic and the extended result by completeness.
	 */
	public GetDocumentResult getDocument(ScanProcess scanProcess, String scanBasePath) {
		GetDocumentResult result = null;
		if (scanProcess != null) {
			result = createGetDocumentResult(scanProcess, scanBasePath);
		} else {
			result = new GetDocumentResult();
			result.setCode("ERROR");
			result.setDescription("ERROR_SCAN_ID_DOES_NOT_EXIST");
		}
		return result;
	}
	
	/**
	 * A null lookup result flows into the overload above and yields the same error result.
	 */
	public GetDocumentResult getDocument(String scanId, String scanBasePath) {
		ScanProcess scanProcess = scanProcessDAO.getScanProcessByScanId(scanId);
		return getDocument(scanProcess, scanBasePath);
	}
	
	/**
	 * Adds to the basic result only when createGetDocumentResult returned an extended one: image
	 * URLs, the liveness video with its identity verification and face score, and the
	 * validation-matrix outcome. A complete process whose JSON yields no document is reported as
	 * ERROR_SCAN_ID_DOES_NOT_EXIST, and an incomplete process gets the basic result unchanged.
	 */
	public GetDocumentResult getDocumentExtended(String scanId, String scanBasePath) {
		GetDocumentResult result = null;
		ScanProcess scanProcess = scanProcessDAO.getScanProcessByScanId(scanId);		
		if (scanProcess != null) {
			result = createGetDocumentResult(scanProcess, scanBasePath);
			
			// Holds only for complete processes, since createGetDocumentResult wraps the result
			// only in that case.
			if (result instanceof GetDocumentResultExtended) {
				GetDocumentResultExtended extendedResult = (GetDocumentResultExtended) result;
				IDDocument idDocument = extendedResult.getDocument();
				
				if (idDocument != null) {
					String urlPrefix = MOBBSCAN_BASE_PATH;
					List<String> urlImages = getURLImages(urlPrefix, scanBasePath, scanProcess.getLicenseId(), scanId, idDocument.getDocumentType());
					extendedResult.setImages(urlImages);
					
					// Null when no liveness video file exists, in which case no identity
					// verification is attached and the document keeps the face score set earlier.
					String urlVideo = getURLVideoLiveness(urlPrefix, scanBasePath, scanProcess.getLicenseId(), scanId);
					if(urlVideo != null) {
						// Here scanBasePath is joined straight to the license id, so it must end
						// with a separator for this path to reach the scan folder; the existence
						// checks above insert a separator themselves.
						ResultIdentityVerification resultIdVerification = getResultIdentityVerificationByJSON(
								scanBasePath + scanProcess.getLicenseId() + File.separator + scanProcess.getScanId() + File.separator);
						resultIdVerification.setVideo(urlVideo);
						extendedResult.setIdentityVerification(resultIdVerification);
						// Replaces the face score set in createGetDocumentResult, so with a video
						// present the score comes from the video JSON, with 0 to 1 values scaled
						// to percent by the helper.
						extendedResult.getDocument().setValidationFacialMatchingScore(
								getFaceMatchingScoreFromVideoVerificationResult(resultIdVerification).getFaceMatchingScore());
						
						String urlPreprocessedVideo = getURLPreprocessedVideoLiveness(urlPrefix, scanBasePath, scanProcess.getLicenseId(), scanId);
						if(urlPreprocessedVideo != null) {
							resultIdVerification.setPreprocessedVideo(urlPreprocessedVideo);
						}
					}
					
					// A validation block is added only when usedValidationMatrix is above zero.
					if (validationProcessWasPerformed(scanProcess, scanId)) {
						ResultScanProcessValidation resultScanProcessValidation = new ResultScanProcessValidation();
						if (validationProcessWasPerformed(scanProcess, scanProcess.getScanId())) {
							resultScanProcessValidation.setEnabledProcess(true);
							// The state is VALID or NOT_VALID from the stored isValidProcess flag.
							StringBuilder validationResult = new StringBuilder(
									(scanProcess.isValidProcess() ? MobbScanValidationState.VALID : MobbScanValidationState.NOT_VALID).toString());
							resultScanProcessValidation.setScanProcessValidationResult(validationResult.toString());
							// Rereads the document through getIDDocumentByJSON, which adds a
							// trailing separator to the base path, and hands it to the matrix
							// check whose returned names fill the failed-validation list.
							IDDocument document = getIDDocumentByJSON(scanProcess, scanBasePath);
							List<String> statesValidatedWithError = validateScanProcessWithMatrix(scanProcess, document, scanBasePath);
							resultScanProcessValidation.setScanProcessFailedValidations(statesValidatedWithError);
						}
						extendedResult.setResultScanProcessValidation(resultScanProcessValidation);
					}
				} else {
					result = new GetDocumentResult();
					result.setCode("ERROR");
					result.setDescription("ERROR_SCAN_ID_DOES_NOT_EXIST");
				}
			}
		} else {
			result = new GetDocumentResult();
			result.setCode("ERROR");
			result.setDescription("ERROR_SCAN_ID_DOES_NOT_EXIST");
		}
		return result;
	}
	
	/**
	 * The argument is the scan folder ending in a separator; the file read is that folder plus the
	 * video-liveness validation name plus ".json". How a missing file affects the result is up to
	 * fillDataFromJSONFile.
	 */
	private ResultIdentityVerification getResultIdentityVerificationByJSON(String scanBasePath) {
		ResultIdentityVerification resultIdentityVerification = new ResultIdentityVerification();
		resultIdentityVerification.fillDataFromJSONFile(scanBasePath + MobbScanValidationType.VIDEO_LIVENESS.toString() + ".json");
		return resultIdentityVerification;
	}

	/**
	 * Looks for the face result in a fixed order: FACE.json, then <documentType>_FACE.json, then
	 * VIDEO_LIVENESS.json. The first file that exists wins. If none exist, or the face file
	 * cannot be read, a fresh FaceMatching with its own defaults is returned. scanBasePath must
	 * end with a separator.
	 */
	private FaceMatching getFacialMatchingScore(ScanProcess scanProcess, String scanBasePath) {
		FaceMatching resultFaceMatching = new FaceMatching();
		String scanId = scanProcess.getScanId();
		String documentType = scanProcess.getDocumentType();
		// Joined straight to the license id, the same way getMobbScanValidation builds its path,
		// so the existence check and the read look at the same file; with base "/data/", license
		// "L1" and scan "S1" the folder is /data/L1/S1/.
		String fileName = scanBasePath + scanProcess.getLicenseId() + File.separator + scanId + File.separator + MobbScanValidationType.FACE.toString()
				+ ".json";
		if (new File(fileName).exists()) {
			ResultMobbScanValidation resultMobbScanValidation = getMobbScanValidation(scanBasePath, scanProcess.getLicenseId(), scanId,
					MobbScanValidationType.FACE.toString());
			// getMobbScanValidation returns null only when reading or parsing fails; the defaults
			// of the fresh FaceMatching then stay.
			if (resultMobbScanValidation != null) {
				resultFaceMatching.setFaceMatchingScore(resultMobbScanValidation.getScore());
				resultFaceMatching.setFaceMatchingValidation(resultMobbScanValidation.getState());
			}
		} else {
			// The second candidate prefixes the stored document type string and an underscore to
			// the face validation name.
			fileName = scanBasePath + scanProcess.getLicenseId() + File.separator + scanId + File.separator + documentType + "_"
					+ MobbScanValidationType.FACE.toString() + ".json";
			if (new File(fileName).exists()) {
				ResultMobbScanValidation resultMobbScanValidation = getMobbScanValidation(scanBasePath, scanProcess.getLicenseId(), scanId,
						documentType + "_" + MobbScanValidationType.FACE.toString());
				if (resultMobbScanValidation != null) {
					resultFaceMatching.setFaceMatchingScore(resultMobbScanValidation.getScore());
					resultFaceMatching.setFaceMatchingValidation(resultMobbScanValidation.getState());
				}
			} else {
				fileName = scanBasePath + scanProcess.getLicenseId() + File.separator + scanId + File.separator + MobbScanValidationType.VIDEO_LIVENESS
						+ ".json";
				if (new File(fileName).exists()) {
					// The whole FaceMatching is replaced, so score and state come from the video
					// result, including its -1 and NOT_CHECKED defaults when the verification has
					// no scores.
					resultFaceMatching = getFaceMatchingScoreFromVideoVerificationResult(getResultIdentityVerificationByJSON(
							scanBasePath + scanProcess.getLicenseId() + File.separator + scanProcess.getScanId() + File.separator));
				}
			}
		}
		return resultFaceMatching;
	}
	
	/**
	 * Fills the basic fields for any process and, for complete ones, wraps them in an extended
	 * result with the parsed document and its face score. The extended wrapper is returned even
	 * when no document could be read, just without a document set.
	 */
	private GetDocumentResult createGetDocumentResult(ScanProcess scanProcess, String scanBasePath) {
			
		GetDocumentResult result = new GetDocumentResult();
			result.setCode("OK");
			result.setDescription("GET_DOCUMENT_SUCCESS");
			result.setScanId(scanProcess.getScanId());
			result.setDocumentType(scanProcess.getDocumentType());
			result.setStatus(scanProcess.getStatus());
			result.setLicenseId(scanProcess.getLicenseId());
			result.setClientVersion(scanProcess.getClientVersion());
			// A new formatter on each call, since SimpleDateFormat instances are not thread-safe;
			// the time is written in the JVM's default time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			result.setScanTime(dateFormat.format(scanProcess.getScanTime()));

			if (scanProcess.isComplete()) {
				
				MobbScanDocumentType documentType = MobbScanDocumentType.getMobbScanDocumentType(scanProcess.getDocumentType());
				// Unlike the export, a separator is inserted after scanBasePath before the license
				// id.
				IDDocument idCardPojo = getIDCardByJSON(scanBasePath + File.separator + scanProcess.getLicenseId() + File.separator+ scanProcess.getScanId() + File.separator, documentType, null);

				GetDocumentResultExtended extendedResult = new GetDocumentResultExtended(result);
				if (idCardPojo != null) {
					// Receives the raw base path and builds its own candidate file paths from it.
					FaceMatching facialMatchingScore = getFacialMatchingScore(scanProcess, scanBasePath);
					extendedResult.setDocument(idCardPojo, facialMatchingScore.getFaceMatchingScore());
				}
				result = extendedResult;
			}

		return result;
	}
	
	/**
	 * Returns only the matching scan ids, in the order the DAO lists them, always with code OK.
	 */
	public FindDocumentsResult findScanProcessBetweenDates(String licenseId, String documentType, String fromDateString, String toDateString) {
		FindDocumentsResult result = new FindDocumentsResult();
		result.setCode("OK");
		result.setDescription("FIND_DOCUMENTS_SUCCESS");

		// parse the dates
		Timestamp fromDate = null;
		Timestamp toDate = null;

		try {
			// Both dates share one try, so a bad from date also leaves the to date null even when
			// it is valid. The parser is lenient by default, so out-of-range day or month values
			// roll over instead of failing, and a parsed date is midnight in the default time
			// zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			if (fromDateString != null) {
				Date from = sdf.parse(fromDateString);
				fromDate = new Timestamp(from.getTime());
			}
			if (toDateString != null) {
				Date to = sdf.parse(toDateString);
				toDate = new Timestamp(to.getTime());
			}
		} catch (Exception ex) {
			// a date that cannot be parsed is left as null
		}

		// The status filter is passed as null here, whereas the export passes its caller's status.
		List<ScanProcess> sps = scanProcessDAO.findScanProcessBetweenDates(licenseId, fromDate, toDate,
				documentType, null);

		for (ScanProcess scanProcess : sps) {
			result.getScanIds().add(scanProcess.getScanId());
		}

		return result;
	}
	
    /**
     * 
     * Retrieves the list of the ScanProcess belonging to the fromScanDateTime-toScanDateTime
     * range.
     * 
     * @param   licenseId
     *          The id of the license. <Optional>.
     * @param   documentType
     *          Representation of MobbScanDocumentType.
     * @param   fromScanDateTime
     *          Lower date value for the query
     * @param   toScanDateTime
     *          Upper date value for the query
     * @param   exportType
     *          The type of the export. <Optional>. By default CSV.
     * 
     * @return  Returns the content of the file with the specified format of the exported data.
     * 
     */
	public String exportScanProcessBetweenDates(String licenseId, String documentType, String fromScanDateTime, String toScanDateTime, String exportType, String status, String scanBasePath) {
		String result = "";
		
		// parse the dates
		Timestamp fromScanTime = null;
		Timestamp toScanTime = null;

		try {
			// Expects full yyyyMMddHHmmss values, finer than the yyyyMMdd of
			// findScanProcessBetweenDates, with the same shared try and null-on-failure handling.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			if (fromScanDateTime != null) {
				Date from = sdf.parse(fromScanDateTime);
				fromScanTime = new Timestamp(from.getTime());
			}
			if (toScanDateTime != null) {
				Date to = sdf.parse(toScanDateTime);
				toScanTime = new Timestamp(to.getTime());
			}
		} catch (Exception ex) {
			// a date that cannot be parsed is left as null
		}

		List<ScanProcess> scanProcsses = scanProcessDAO.findScanProcessBetweenDates(licenseId, fromScanTime, toScanTime,
				documentType, status);

		// contentEquals is case-sensitive, so any type other than null or exactly "CSV" returns
		// the empty string.
		if (exportType == null || exportType.contentEquals(EXPORT_CSV)) {
			result = exportScanProcessesToCSV(scanProcsses, scanBasePath);
		}

		return result;
	}
	
    /**
     * Builds two parallel lists with one exported row and one document, possibly null, per process
     * at the same index. Columns are the ScanProcessExported fields followed by the union of
     * document fields over all documents, so processes of different document types share one
     * header and a row leaves empty cells for columns its document class lacks.
     */
    private String exportScanProcessesToCSV(List<ScanProcess> scanProcsses, String scanBasePath) {
		StringBuilder content = new StringBuilder();
		List<ScanProcessExported> exportedScanProcesses = new ArrayList<>();
		List<IDDocument> documents = new ArrayList<>();

		if (!scanProcsses.isEmpty()) {
			for (ScanProcess scanProcess : scanProcsses) {
				ScanProcessExported scanProcessExported = new ScanProcessExported(scanProcess);
				IDDocument document = null;

				if (scanProcess.isComplete()) {
					MobbScanDocumentType documentType = MobbScanDocumentType	.getMobbScanDocumentType(scanProcess.getDocumentType());
					// Only complete processes have document JSON read; the base path is joined
					// straight to the license id, so it must end with a separator.
					document = getIDCardByJSON(scanBasePath + scanProcess.getLicenseId() + File.separator+ scanProcess.getScanId() + File.separator, documentType, null);
				}

				// Added even when no document is read so that row and document indices stay
				// aligned.
				exportedScanProcesses.add(scanProcessExported);

				if (document != null) {
					FaceMatching facialMatching = getFacialMatchingScore(scanProcess, scanBasePath);
					document.setValidationFacialMatchingScore(facialMatching.getFaceMatchingScore());
					
					//Write the face matching result if it has not been performed 
					if(scanProcessExported.getFaceMatchingResult().equalsIgnoreCase(MobbScanValidationState.NOT_CHECKED.toString())
							&& facialMatching.getFaceMatchingScore() > -1.0){
						scanProcessExported.setFaceMatchingResult(facialMatching.getFaceMatchingValidation().toString());
					}
				}
				// Null documents are added too, keeping documents.get(i) paired with
				// exportedScanProcesses.get(i) in the loop below.
				documents.add(document);
			}
		}
		// With no processes or no readable documents the list is empty, and the output is just the
		// ScanProcessExported header line.
		List<Field> fieldsToExport = getDocumentFieldsToExport(documents);
		
		content.append(composeCSVTitle(fieldsToExport));

		String lineSfeed = "\n";
		for (int i = 0; i < exportedScanProcesses.size(); i++) {
			IDDocument document = documents.get(i);
			ScanProcessExported exportedScanProcess = exportedScanProcesses.get(i);
			content.append(composeCSVRow(exportedScanProcess, document, fieldsToExport));
			// Newlines go only between rows, so the content ends without one, while the header
			// always ends with "\n".
			if (i < exportedScanProcesses.size() - 1) {
				content.append(lineSfeed);
			}
		}

		return content.toString();
	}
	
    /**
     * Gathers fields across document classes in first-seen order, skipping duplicates and names in
     * the excluded list. Field.equals compares declaring class, name and type, so a field
     * inherited from a shared parent class appears once, while same-named fields declared in
     * different classes become separate columns.
     */
    private List<Field> getDocumentFieldsToExport(List<IDDocument> documents){
    	
		List<Field> uniqueFields = new ArrayList<>();
		
		for(IDDocument document : documents){
			if(document != null) {
				List<Field> fields = getInheritedDeclaredFields(document.getClass(), null);
				for(Field f: fields){
					if(!uniqueFields.contains(f) && !getNotNeededDocumentFieldsToReturn().contains(f.getName())){
						uniqueFields.add(f);
					}
				}
			}
		}

    	return uniqueFields;
    }
	
	/**
	 * Header cells are the ScanProcessExported fields, parents first through
	 * getInheritedDeclaredFields, then the document columns, each followed by the separator.
	 */
	private String composeCSVTitle(List<Field> IDDocumentFields){
		List<Field> fields = getInheritedDeclaredFields(ScanProcessExported.class, null);
		fields.addAll(IDDocumentFields);

		StringBuilder title = new StringBuilder();

		for (Field field : fields) {
			title.append(field.getName());
			title.append(CSV_SEPARATOR);
		}
		title.append("\n");

		return title.toString();
	}

	/**
	 * Writes one cell per field declared directly on the exported row's runtime class, then one
	 * per document column, each followed by the separator. A null document yields one empty cell
	 * per document column, so the row keeps as many document cells as the header has document
	 * columns.
	 */
	private String composeCSVRow(ScanProcessExported scanProcess, IDDocument document, List<Field> documentFields){
		StringBuilder row = new StringBuilder();

		for (Field field : Arrays.asList(scanProcess.getClass().getDeclaredFields())) {
			try {
				// Lets private fields be read reflectively.
				field.setAccessible(true);
				// An IllegalArgumentException leaves the cell empty while the separator below is
				// still written.
				row.append(getFormattedValue(scanProcess, field));
			} catch (IllegalArgumentException e) {
				//NOT ADDED ANY VALUE TO CSV ROW
			} catch (Exception e) {
				LOG.warn("Error including " + field.getName() + " value in CSV: " + e.getMessage());
			}
			row.append(CSV_SEPARATOR);
		}
		
		if(document != null) {
				for (Field field : documentFields){
					try {
						// A column taken from another document class throws
						// IllegalArgumentException on get, which leaves this cell empty.
						field.setAccessible(true);
						// Null values become empty cells and others go through toString; document
						// values are not passed through REPLACEMENT_REGEX, so a value containing
						// ';' adds cells to the row.
						row.append(field.get(document) != null ? field.get(document) : "");
					} catch (IllegalArgumentException e) {
						//NOT ADDED ANY VALUE TO CSV ROW
					} catch (Exception e) {
						LOG.warn("Error including " + field.getName() + " value in CSV: " + e.getMessage());
					}
					row.append(CSV_SEPARATOR);
				}
		}else {
			for (int i = 0; i < documentFields.size(); i++) {
				row.append(CSV_SEPARATOR);			
			}
		}
		
		return row.toString();
	}
	
	/**
	 * Null becomes "" and other values use toString; only the clientVersion field has ';' and ','
	 * replaced, so "2.1,beta" becomes "2.1 beta".
	 */
	private String getFormattedValue(ScanProcessExported scanProcess, Field field) throws IllegalAccessException {

		String val = "";
		if (field.get(scanProcess) != null) {
			boolean clientVersionNeedsReplacement = field.getName().equals(CLIENT_VERSION);
			val = field.get(scanProcess).toString();
			if(clientVersionNeedsReplacement){
				val = val.replaceAll(REPLACEMENT_REGEX, " ");
			}
			
		}
		return val;
	}

	/**
	 * If a {@code Class} has a parent class, the {@code Field} objects of the parent
	 * classes should be retrieved as well. This method retrieves all of them.
	 * 
	 * @param oClass        Of type {@code Class}. The class to which the fields
	 *                      belong.
	 * @param stopSuperType Of type {@code Class}. Can be {@code null} or represent
	 *                      the classes to be ignored.
	 * @return A {@code List} of type {@code Field} with all the fields of the
	 *         {@code oClass} and its parents excluding the ones from
	 *         {@code stopSuperType}.
	 * 
	 */
	private List<Field> getInheritedDeclaredFields(Class<?> oClass, Class<?> stopSuperType) {
		
    	// Without a stop type the walk goes up to Object, leaving Object itself out.
    	if (stopSuperType == null) {
    		stopSuperType = Object.class;
    	}
    	List<Field> fields = new ArrayList<>();
    	List<Class> classes = new ArrayList<>();
    	
    	// The do-while adds the starting class before any check, so it is listed even when it
    	// equals the stop type.
    	do {
    		classes.add(oClass);
    		oClass = oClass.getSuperclass();
    		
    	} while (oClass != null && !oClass.equals(stopSuperType));
    	
    	// Walks from the topmost collected ancestor down, so for C extends B extends A the fields
    	// come as A's, then B's, then C's. getDeclaredFields includes static fields, so these also
    	// end up in the list.
    	for (int i = classes.size() - 1; i >= 0; i--) {
    		fields.addAll(Arrays.asList(classes.get(i).getDeclaredFields()));
    	}
    	
    	return fields;
    }

	/**
	 * A null toDate is passed on as a null stamp. Any exception from the DAO is logged and an
	 * empty list returned, so callers see a failure as no results.
	 */
	public List<ScanProcess> findIncompleteScan(String licenseId, Date toDate, boolean onlyPendingStatus) {
		List<ScanProcess> sps = new ArrayList<ScanProcess>();
		try {
			Timestamp stamp;
			if (toDate != null) {
				stamp = new Timestamp(toDate.getTime());
			} else {
				stamp = null;
			}
			sps = scanProcessDAO.findIncompleteScan(licenseId, stamp, onlyPendingStatus);
		} catch (Exception ex) {
			LOG.warn("There was an error getting incomplete scans", ex);
		}

		return sps;
	}
	
	/**
	 * Returns only scan ids, always with code OK.
	 */
	public FindDocumentsResult listScanProcesses(String documentType, List<String> licenseIds) {
		FindDocumentsResult result = new FindDocumentsResult();
		result.setCode("OK");
		result.setDescription("FIND_DOCUMENTS_SUCCESS");

		List<ScanProcess> sps = scanProcessDAO.listScanProcessesByDocumentType(documentType, licenseIds);

		for (ScanProcess scanProcess : sps) {
			result.getScanIds().add(scanProcess.getScanId());
		}

		return result;
	}
	
	/**
	 * Maps each of the three scan modes to its pending status; any other mode gives "", and a null
	 * mode throws on equals.
	 */
	private String getStatusByOperationMode(String operationMode) {
		if (operationMode.equals(MobbScanOperationMode.SCAN_BOTH_SIDES.toString())){
			return ScanProcess.ScanProcessStatus.PENDING_BOTH_SIDES.toString();
		} else if (operationMode.equals(MobbScanOperationMode.SCAN_ONLY_FRONT.toString())) {
			return ScanProcess.ScanProcessStatus.PENDING_FRONT_SIDE.toString();
		} else if (operationMode.equals(MobbScanOperationMode.SCAN_ONLY_BACK.toString())){
			return ScanProcess.ScanProcessStatus.PENDING_BACK_SIDE.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * Starts with the factory's object for the type and replaces it with the parsed one when the
	 * factory has a reader for that type; otherwise the factory's object is returned as it is.
	 */
	private IDDocument getIDCardByJSON(String basePath, MobbScanDocumentType documentType,
			MobbScanDocumentSide documentSide) {
		IDDocument idCardPojo = MobbScanDocumentFactory.getDocument(documentType);
		ResultIDCard resultIdCommand = MobbScanDocumentFactory.getResultIDCard(documentType);
		if (resultIdCommand != null) {
			idCardPojo = resultIdCommand.getIDCardByJSON(basePath, documentType, documentSide);
		}
		return idCardPojo;
	}
	
	public IDDocument getIDDocumentByJSON(ScanProcess scanProcess, String basePath) {
		// Adding the separator first lets the document path and getFacialMatchingScore's joined
		// paths both reach the scan folder.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		IDDocument document = getIDCardByJSON(basePath + scanProcess.getLicenseId() + File.separator
				+ scanProcess.getScanId() + File.separator, MobbScanDocumentType.valueOf(scanProcess.getDocumentType()), null);

		if (document != null) {
			FaceMatching facialMatchingScore = getFacialMatchingScore(scanProcess, basePath);
			document.setValidationFacialMatchingScore(facialMatchingScore.getFaceMatchingScore());
		}
		return document;
	}

	public ResultMobbScanValidation getMobbScanValidation(String scanBasePath, String licenseId, String scanId,
			String validationType) {
		// The path is base plus license, scan and validation type plus ".json"; the base must end
		// with a separator.
		return jsonESIDCardV2ValidationReader(
				scanBasePath + licenseId + File.separator + scanId + File.separator + validationType + ".json");
	}
	
	/**
	 * A missing file returns the default OK and VALIDATE_SUCCESS result with no score or state; an
	 * I/O or parse failure prints the stack trace and returns null. The root holds code and
	 * description and, optionally, a validation object with scanId, score, state and type.
	 */
	private ResultMobbScanValidation jsonESIDCardV2ValidationReader(String pathToJSON) {
		ResultMobbScanValidation resultMobbScanValidation = new ResultMobbScanValidation("OK", "VALIDATE_SUCCESS");
		try {
			File jsonFile = new File(pathToJSON);
			if (jsonFile.exists()) {
				JSONObject rootJson;
				// try-with-resources closes the stream before the fields are read, and the file is
				// decoded as UTF-8.
				try (InputStreamReader isReader = new InputStreamReader(new FileInputStream(jsonFile), "UTF-8")) {
					rootJson = (JSONObject) new JSONParser().parse(isReader);
				}
				String code = (String) rootJson.get("code");
				resultMobbScanValidation.setCode(code);
				
				String description = (String) rootJson.get("description");
				resultMobbScanValidation.setDescription(description);
				
				if (rootJson.containsKey("validation")) {
					JSONObject validation = (JSONObject) rootJson.get("validation");
					
					String scanId = (String) validation.get("scanId");
					resultMobbScanValidation.setScanId(scanId);
					
					Double score = (Double) validation.get("score");
					resultMobbScanValidation.setScore(score);

					String stateTmp = (String) validation.get("state");
					MobbScanValidationState state = MobbScanValidationState.getMobbScanValidationState(stateTmp);
					resultMobbScanValidation.setState(state);
					
					String typeTmp = (String) validation.get("type");
					MobbScanValidationType type = MobbScanValidationType.getMobbScanValidationType(typeTmp);
					resultMobbScanValidation.setType(type);
				}
			}
			return resultMobbScanValidation;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * ".jpg" is appended only when missing, so evidence names that already carry it are not
	 * doubled; a name "X" is checked as base/scan/X.jpg.
	 */
	private boolean imageExists(String scanBasePath, String scanId, String imageType) {
		String fileName = scanBasePath + File.separator + scanId + File.separator + imageType;

		if (!fileName.endsWith(".jpg")) {
			fileName += ".jpg";
		}

		File imageFile = new File(fileName);
		return imageFile.exists();
	}
	
	/**
	 * ".mp4" is appended only when missing, the same way imageExists handles ".jpg".
	 */
	private boolean videoExists(String scanBasePath, String scanId, String videoType) {
		String fileName = scanBasePath + File.separator + scanId + File.separator + videoType;

		if (!fileName.endsWith(".mp4")) {
			fileName += ".mp4";
		}

		File videoFile = new File(fileName);
		return videoFile.exists();
	}
	
	/**
	 * A null prefix gives an empty list. Files are checked under scanBasePath, license and scan
	 * id, but URLs are prefix, scan id, "images" and name, so the license id is not part of the
	 * URL. Document images come first in factory order, then the four evidence images; typed image
	 * URLs have no extension, evidence URLs keep ".jpg".
	 */
	public List<String> getURLImages(String urlPrefix, String scanBasePath, String licenseId, String scanId, MobbScanDocumentType documentType) {
		List<String> urlImages = new ArrayList<>();
		if (urlPrefix != null) {
			String basePath = scanBasePath + File.separator + licenseId;

			List<MobbScanImageType> availableImages = MobbScanDocumentFactory.getAvailableImages(documentType);
			for (MobbScanImageType image : availableImages) {
				if (imageExists(basePath, scanId, image.toString())) {
					urlImages.add(urlPrefix + File.separator + scanId + File.separator + "images" + File.separator + image);
				}
			}
			
			List<String> evidences = new ArrayList<>();
			evidences.add(MobbScanValidationType.ESPIDCardV2_KINEGRAM + "-ON.jpg");
			evidences.add(MobbScanValidationType.ESPIDCardV2_KINEGRAM + "-OFF.jpg");
			evidences.add(MobbScanValidationType.ESPIDCardV2_LASER_MARK + "-LEFT.jpg");
			evidences.add(MobbScanValidationType.ESPIDCardV2_LASER_MARK + "-RIGHT.jpg");
			for (String evidence : evidences) {
				if (imageExists(basePath, scanId, evidence)) {
					urlImages.add(urlPrefix + File.separator + scanId + File.separator + "images" + File.separator + evidence);
				}
			}
		}

		return urlImages;
	}
	
	/**
	 * Null when the prefix is null or the video file is missing; the URL is prefix, scan id,
	 * evidence folder and video name, without ".mp4".
	 */
	public String getURLVideoLiveness(String urlPrefix, String scanBasePath, String licenseId, String scanId) {
		String urlVideo = null;
		String identityVerificationVideoName = MobbScanValidationType.VIDEO_LIVENESS.toString() + IDENTITY_VERIFICATION_VIDEO_SUFIX;
		if (urlPrefix != null) {
			String basePath = scanBasePath + File.separator + licenseId;
			if (videoExists(basePath, scanId, identityVerificationVideoName)) {
				urlVideo = urlPrefix + File.separator + scanId + File.separator + EVIDENCE_NAME + File.separator + identityVerificationVideoName;
			}
		}

		return urlVideo;
	}
	
    /**
     * Same rules as getURLVideoLiveness, checking the preprocessed video name instead.
     */
    public String getURLPreprocessedVideoLiveness(String urlPrefix, String scanBasePath, String licenseId, String scanId) {
        String result = null;
        String videoFileName = MobbScanValidationType.VIDEO_LIVENESS.toString() + IDENTITY_VERIFICATION_PREPROCESSED_VIDEO_SUFIX;

        if (urlPrefix != null) {           
            String basePath = scanBasePath + File.separator + licenseId;
            if (videoExists(basePath, scanId, videoFileName)) {
                result = urlPrefix + File.separator  + scanId + File.separator + EVIDENCE_NAME + File.separator + videoFileName;
            }
        }
        return result;
    }
	
	public long countScanProcesses(String documentType, List<String> licenseIds) {
		return scanProcessDAO.count(documentType, licenseIds);
	}
	
	/**
	 * Accepts only a single path element: non-empty, not "." or "..", and unchanged by
	 * File.getName, which keeps just the last element. "abc" passes, while "a/b" gives "b" and
	 * fails.
	 */
	private static boolean isSingleFolderName(String name) {
		return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
				&& new File(name).getName().equals(name);
	}

	/**
	 * Deletes depth-first so each directory is empty before its own delete. listFiles returns null
	 * for a non-directory or on an I/O error, and then only the folder delete is attempted; the
	 * boolean results of delete are not read.
	 */
	private static void deleteFolder(File folder) {
	    File[] files = folder.listFiles();
	    if (files != null) {
	        for (File f : files) {
	            if (f.isDirectory()) {
	                deleteFolder(f);
	            } else {
	                f.delete();
	            }
	        }
	    }
	    folder.delete();
	}

	/**
	 * The database row is deleted before the files, and the returned result is the file
	 * deletion's, so a missing scan folder gives ERROR even though the row is gone.
	 */
	public Result deleteDocument(String licenseId, String scanId, String scanBasePath) {
		Result result = null;

		if (licenseId != null && licenseId.length() > 0 && scanId != null && scanId.length() > 0) {
			ScanProcess scanProcess = scanProcessDAO.getScanProcessByScanId(scanId);
			if (scanProcess != null) {
				LOG.info("Deleting scan process " + scanId + " from data base");
				scanProcessDAO.delete(scanProcess);
				result = deleteScanProcessFromSystem(licenseId, scanId, scanBasePath);
			} else {
				result = new Result("ERROR", "ERROR_SCAN_ID_DOES_NOT_EXIST");
			}
		} else {
			result = new Result("ERROR", "ERROR_SCAN_ID_DOES_NOT_EXIST");
		}

		return result;
	}

	/**
	 * Deletes the files belonging to a scan process of the file system
	 * folder structure.
	 * 
	 * @param licenseId       The related licenseId to look for the folder structure.
	 * @param scanId          The scanId to identify the ScanProcess.
	 * @param scanBasePath    The scanBasePath (root path for the files).
	 * 
	 * @return Returns a status result of the performed action.
	 * 
	 */
	public Result deleteScanProcessFromSystem(String licenseId, String scanId, String scanBasePath) {
		Result result;
		// Requires a non-empty base and single-element license and scan ids, so both built folders
		// stay exactly two or three levels below scanBasePath.
		if (!StringUtils.isEmpty(scanBasePath) && isSingleFolderName(licenseId) && isSingleFolderName(scanId)) {
			// The base is joined straight to the license id, so it must end with a separator.
			File folder = new File(scanBasePath + licenseId + File.separator + scanId + File.separator);
			LOG.info("Trying to delete MobbScan sample directory = " + folder.getAbsolutePath());
			if (folder.exists() && folder.isDirectory()) {
				deleteFolder(folder);
				result = new Result("OK", "DELETE_DOCUMENT_SUCCESS");
			} else {
				result = new Result("ERROR", "ERROR_SCAN_ID_DOES_NOT_EXIST");
			}
			
			// The detection session folder is removed whatever happened to the scan folder; its
			// absence is only logged and does not change the result.
			folder = new File(scanBasePath + licenseId + File.separator + DETECTION_SESSION_FOLDER_NAME + File.separator + scanId + File.separator);
			LOG.info("Trying to delete MobbScan detectionSession directory = " + folder.getAbsolutePath());
			if (folder.exists() && folder.isDirectory()) {
				deleteFolder(folder);
			} else {
				LOG.debug("MobbScan detectionSession directory not exists = " + folder.getAbsolutePath());
			}
		} else {
			result = new Result("ERROR", "ERROR_SCAN_ID_DOES_NOT_EXIST");
		}
		return result;
	}

	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}
	
	public void setScanProcessDAO(ScanProcessDAO scanProcessDAO) {
		this.scanProcessDAO = scanProcessDAO;
	}
	
    /**
     * 
     * Calculates and updates the total spent total time of a ScanProcess.
     * 
     * @param   scanId
     *          The id of the ScanProcess which will be updated.
     * @param   startScanProcessTime
     *          The initial time of the current branch of the ScanProcess.
     * 
     * @return  No return value.
     * 
     */
	public void updateTotalProcessTime(String scanId, long startScanProcessTime) {
    	long currentTimeMillis = System.currentTimeMillis();
    	ScanProcess scanProcess = scanProcessDAO.getScanProcessByScanId(scanId, Boolean.TRUE);
    	if (scanProcess != null) {
    		// Adds the time elapsed since startScanProcessTime to the stored total: a stored 5000
    		// ms with a start 1000 ms ago becomes 6000 ms. A scan id that is not found is ignored.
    		long newTotalTime = scanProcess.getScanTimeTotal() + (currentTimeMillis - startScanProcessTime);
    		scanProcess.setScanTimeTotal(newTotalTime);
    		scanProcessDAO.update(scanProcess);
    	}
	}
	
	/**
	 * Updates the ScanProcess with the received scanId and sets its
	 * face matching result.
	 * 
	 * @param scanId            The scanId used to identify the process.
	 * @param faceMatchingScore The face matching result which has to be set on the
	 *                          selected ScanProcess.
	 * 
	 * @return Returns the updated ScanProcess.
	 * 
	 */
	public ScanProcess updateProcessFaceMatchingResult(String scanId, String faceMatchingScore) {
		// Returns null when no process is found, after changing nothing.
		ScanProcess process = scanProcessDAO.getScanProcessByScanId(scanId, Boolean.TRUE);
		if (process != null) {
			process.setFaceMatchingResult(faceMatchingScore);
			scanProcessDAO.update(process);
		}
		return process;
	}
	
    /**
     * 
     * Calculates and updates the total spent OCR time of a ScanProcess.
     * 
     * @param   scanId
     *          The id of the ScanProcess which will be updated.
     * @param   timeOCR
     *          The value of spent time to be added to the scanTimeOCR field.
     * 
     * @return  No return value.
     * 
     */
    public void updateScanProcessOCRTime(String scanId, long timeOCR) {
    	ScanProcess scanProcess = scanProcessDAO.getScanProcessByScanId(scanId, Boolean.TRUE);
    	if (scanProcess != null) {
    		// Accumulates rather than overwrites: a stored 300 ms plus 200 ms becomes 500 ms.
    		long newscanTimeOCRTime = scanProcess.getScanTimeOCR() + timeOCR;
    		scanProcess.setScanTimeOCR(newscanTimeOCRTime);
    		scanProcessDAO.update(scanProcess);
    	}
    }
	
    /**
     * 
     * Updates the scanTimeBack of a ScanProcess.
     * 
     * @param   scanId
     *          The id of the ScanProcess which will be updated.
     * @param   scanTimeBack
     *          The value of scanTimeBack to be set in the corresponding field.
     * 
     * @return  No return value.
     * 
     */
    public void setScanTimeBack(String scanId, long scanTimeBack) {
    	ScanProcess scanProcess = scanProcessDAO.getScanProcessByScanId(scanId, Boolean.TRUE);
    	if (scanProcess != null) {
    		// Overwrites the stored value, unlike the OCR time, which accumulates.
    		scanProcess.setScanTimeBack(scanTimeBack);
    		scanProcessDAO.update(scanProcess);
    	}
    }
	
    /**
     * 
     * Updates the scanTimeFront of a ScanProcess.
     * 
     * @param   scanId
     *          The id of the ScanProcess which will be updated.
     * @param   scanTimeFront
     *          The value of scanTimeFront to be set in the corresponding field.
     * 
     * @return  No return value.
     * 
     */
    public void setScanTimeFront(String scanId, long scanTimeFront) {
    	ScanProcess scanProcess = scanProcessDAO.getScanProcessByScanId(scanId, Boolean.TRUE);
    	if (scanProcess != null) {
    		// Overwrites the stored value, the same way setScanTimeBack does.
    		scanProcess.setScanTimeFront(scanTimeFront);
    		scanProcessDAO.update(scanProcess);
    	}
    }
    
	/**
	 * Extracts the individual score from the JSON of a video identity verification
	 * process.
	 * 
	 * @param resultIdentityVerification The result obtained from video
	 *                                   verification.
	 * 
	 * @return Returns the corresponding FaceMatching assigned to the
	 *         ResultIdentityVerification related.
	 * 
	 */
	private FaceMatching getFaceMatchingScoreFromVideoVerificationResult(ResultIdentityVerification resultIdentityVerification) {
		// Without a result or scores the defaults -1 and NOT_CHECKED are returned; the export
		// compares against that -1 to tell whether a score exists.
		FaceMatching faceMatching = new FaceMatching();
		double score = -1.0;
		MobbScanValidationState validation = MobbScanValidationState.NOT_CHECKED;
		Object scoreObject;
		
		if (resultIdentityVerification != null && resultIdentityVerification.getScores() != null) {
			scoreObject = resultIdentityVerification.getScores().get("faceMatching");
			validation = MobbScanValidationState.getMobbScanValidationState((String) resultIdentityVerification.getValidations().get("faceMatching"));
			
			// json-simple yields Double for decimals and Long for whole numbers, so both are
			// accepted; an absent key or any other type gives 0.
			if (scoreObject instanceof Double) {
				score = (Double) scoreObject;
			} else if (scoreObject instanceof Long) {
				Long scoreL = (Long) scoreObject;
				score = scoreL.doubleValue();
			} else {
				score = 0;
			}
			
			// Scores in 0 to 1 are turned into percent: 0.87 becomes 87.0 and a Long 1 becomes
			// 100.0, while 87 stays 87.
			if (score >= 0 && score <= 1.0) {
				score *= 100;
			}
		}
        
		faceMatching.setFaceMatchingScore(score);
		faceMatching.setFaceMatchingValidation(validation);
		
		return faceMatching;
	}
	
	private List<String> getNotNeededDocumentFieldsToReturn(){
		// Names are matched with Field.getName() exactly and are dropped from the CSV document
		// columns only.
		return Arrays.asList(new String[] {"backName", "backSurname", "mrzSurnameTruncated", "mrzSurnameTrunctadedIndex", "mrzData", "vizData"});
	}
	
	/**
	 * Checks if a ScanProcess has had the validation method executed to calculate
	 * its validationMatrix. 
	 * This method gets the ScanProcess object depending on the data input.
	 * 
	 * @param 	scanProcess
	 *          The ScanProcess to be checked.
	 * @param 	scanId
	 *          The ID of the ScanProcess to be checked. Used when there is no
	 *          object created.
	 * 
	 * @return Returns a boolean value to indicate if the method was performed.
	 * 
	 */
	public boolean validationProcessWasPerformed(ScanProcess scanProcess, String scanId) {
		// When scanProcess is null the id must resolve to a stored process, since the looked-up
		// value is used without a null check.
		ScanProcess recoveredProcess = scanProcess == null ? getDocumentByScanId(scanId) : scanProcess;
		return recoveredProcess.getUsedValidationMatrix() > 0;
	}
	
	/**
	 * Checks if a ScanProcess is considered valid or not.
	 * This method gets the ScanProcess object depending on the data input.
	 * 
	 * @param 	scanProcess
	 *          The ScanProcess to be checked.
	 * @param 	scanId
	 *          The ID of the ScanProcess to be checked. Used when there is no
	 *          object created.
	 * 
	 * @return Returns a boolean value to indicate if the ScanProcess is valid.
	 * 
	 */
	public boolean isValidScanProcess(ScanProcess scanProcess, String scanId) {
		if (scanProcess == null) {
			scanProcess = getDocumentByScanId(scanId);
		}
		// Both the stored valid flag and a used validation matrix above zero are needed for true.
		return scanProcess.isValidProcess() && scanProcess.getUsedValidationMatrix() > 0;
	}
	
	public List<String> validateScanProcessWithMatrix(ScanProcess scanProcess, IDDocument document, String scanBasePath) {
		return new ArrayList<String>();
	}
	
    public ResultScanProcessValidation performScanProcessValidation(String scanId, String basePath, boolean isEnabled) {
		return new ResultScanProcessValidation();
    }
    
	public GetDocumentResult getDocumentExtended(String licenseId, String scanId, String scanBasePath) {
		return new GetDocumentResult();
	}

    /**
     * Deletes the scan processes received in batch mode, changes their status to deleted.
     * 
     * @param  scanProcessesToDelete
     *         A List with the scan processes to mark as deleted.
     */
    public void deleteScanProcesses(List<ScanProcess> scanProcessesToDelete) {
        // A null list throws here; an empty one is only logged.
        if (!scanProcessesToDelete.isEmpty()) {
            LOG.info(String.format("A total of %s scan processes are going to be marked as deleted in database in batch", 
                    scanProcessesToDelete.size()));
            
            int successfulUpdate = scanProcessDAO.deleteInBatch(scanProcessesToDelete);
            
            // A negative count is taken as a database failure and logged as a warning; a smaller
            // count is logged with the difference, so 10 given and 7 updated reports 3 not
            // updated.
            if (successfulUpdate >= 0) {
                if (successfulUpdate == scanProcessesToDelete.size()) {
                    LOG.debug(String.format("All %s scan processes have been marked as deleted successfully", successfulUpdate));
                } else {
                    LOG.debug(String.format(
                            "Not all %s scan processes have been marked as deleted, %s processes could not be updated", 
                            scanProcessesToDelete.size(), 
                            (scanProcessesToDelete.size() - successfulUpdate)));
                }                
            } else {
                LOG.warn(String.format("The update process of the %s scan processes could not be performed successfully, a problem appeared with the database",
                        scanProcessesToDelete.size()));
            }
        } else {
            LOG.info("There are not scan processes to delete in batch");
        }
    }
}
