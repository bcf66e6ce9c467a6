/*
 * Merges the data read from an identity document's front and back sides into one result
 * IDDocument, supplied by subclasses through getDocument(), and converts that result to and from
 * JSON. Front data goes in through fillCommonFrontFields and fillDocumentWithFrontSide, and back
 * data through fillCommonBackFields and fillDocumentWithBackSide. On the back side, heuristics
 * such as frontNameIsBetter and frontSurnameIsBetter decide whether the name already in the result
 * or the back one is kept. createJsonDocument writes fields and validation states as strings,
 * while fillCommonBackFieldsWithJSONObject and getFloatValueFromJSON read them back for the two
 * JSON loaders. Every merge reads what earlier calls already wrote, so the order in which sides
 * are filled changes the result, and the nameTruncated flag changes how names are compared.
 */
package com.renrolia.mobbscan.pojos.result;

import com.renrolia.mobbscan.api.MobbScanDocumentFactory;
import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentHelperDistances;
import com.renrolia.mobbscan.document.MRZData;
import com.renrolia.mobbscan.document.VIZData;
import com.renrolia.mobbscan.document.pdf417.IDDocumentPDF417;
import com.renrolia.mobbscan.document.pdf417.Scores;
import com.renrolia.mobbscan.service.BlackListService;
import com.renrolia.mobbscan.tools.ImageConversion;
import com.renrolia.mobbscan.tools.LevenshteinDistance;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.MobbScanValidationUtils;
import com.renrolia.mobbscan.tools.StringMatching;
import com.renrolia.mobbscan.tools.StringUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Result abstract class to manage different IDCard specific information to be stored as JSON file.
 */
public abstract class ResultIDCard extends Result {

	/**
	 * Protected JSON keys for image entries, available to subclasses that add images in
	 * appendSpecificFields2JsonDocument.
	 */
	protected static final String FIELD_IMAGE_FRONT = "imageFront";
	protected static final String FIELD_IMAGE_BACK = "imageBack";
	protected static final String FIELD_IMAGE_SIGNATURE = "imageSignature";
	protected static final String FIELD_IMAGE_PHOTO = "imagePhoto";
	protected static final String FIELD_IMAGE_MRZ = "imageMRZ";

	/**
	 * JSON keys for validation states. createJsonDocument writes most of these and
	 * fillCommonBackFieldsWithJSONObject reads them, so a changed key value stops stored files
	 * from loading into the same field.
	 */
	public static final String FIELD_OPERATION_MODE = "operationMode";
	public static final String FIELD_VALIDATIONS = "validations";
	public static final String FIELD_VALIDATION_MRZ = "validationMRZ";
	public static final String FIELD_VALIDATION_PERSONAL_NUMBER = "validationPersonalNumber";
	public static final String FIELD_VALIDATION_DOCUMENT_NUMBER = "validationDocumentNumber";
	public static final String FIELD_VALIDATION_MRZ_NAME_SURNAME_SEPARATOR = "validationMRZNameSurnameSeparator";
	public static final String FIELD_VALIDATION_MRZ_SURNAME_SEPARATOR = "validationMRZSurnameSeparator";
	public static final String FIELD_VALIDATION_NOT_SPECIMEN = "validationNotSpecimen";
	public static final String FIELD_VALIDATION_DOCUMENT = "validationDocument";
	public static final String FIELD_VALIDATION_DOCUMENT_CONTENT = "validationDocumentContent";
	public static final String FIELD_VALIDATION_DOCUMENT_FORENSICS = "validationDocumentForensics";
	public static final String FIELD_VALIDATION_DATE_OF_BIRTH = "validationDateOfBirth";
	public static final String FIELD_VALIDATION_DATE_OF_ISSUING = "validationDateOfIssuing";
	public static final String FIELD_VALIDATION_DATES_RELATIONSHIP = "validationDatesRelationship";
	public static final String FIELD_VALIDATION_DATE_OF_EXPIRY = "validationDateOfExpiry";
	public static final String FIELD_VALIDATION_DOCUMENT_NOT_EXPIRED = "validationDocumentNotExpired";
	public static final String FIELD_VALIDATION_ISSUING_STATE = "validationIssuingState";
	/**
	 * Still written by createJsonDocument, holding the same value as FIELD_VALIDATION_GENDER, so
	 * saved JSON carries both keys.
	 */
	@Deprecated
    public static final String FIELD_VALIDATION_SEX = "validationSex";
	@Deprecated
    public static final String FIELD_VALIDATION_SEX_BOTH_SIDES_MATCH = "validationSexBothSidesMatch";
	public static final String FIELD_VALIDATION_NATIONALITY_BOTH_SIDES_MATCH = "validationNationalityBothSidesMatch";
	public static final String FIELD_VALIDATION_NATIONALITY = "validationNationality";
	public static final String FIELD_VALIDATION_NIT = "validationNIT";
	protected static final String FIELD_VALIDATION_CURP = "validationCurp";
	public static final String FIELD_VALIDATION_SURNAME_BOTH_SIDES_MATCH = "validationSurnameBothSidesMatch";
	public static final String FIELD_VALIDATION_SURNAME_BOTH_SIDES_MATCH_SCORE = "validationSurnameBothSidesMatchScore";
	public static final String FIELD_VALIDATION_NAME_BOTH_SIDES_MATCH = "validationNameBothSidesMatch";
	public static final String FIELD_VALIDATION_NAME_BOTH_SIDES_MATCH_SCORE = "validationNameBothSidesMatchScore";
	public static final String FIELD_VALIDATION_DOCUMENT_NUMBER_BOTH_SIDES_MATCH = "validationDocumentNumberBothSidesMatch";
	public static final String FIELD_VALIDATION_PERSONAL_NUMBER_BOTH_SIDES_MATCH = "validationPersonalNumberBothSidesMatch";
	public static final String FIELD_VALIDATION_GENDER_BOTH_SIDES_MATCH = "validationGenderBothSidesMatch";
	public static final String FIELD_VALIDATION_DATE_BIRTH_BOTH_SIDES_MATCH = "validationDateOfBirthBothSidesMatch";
	public static final String FIELD_VALIDATION_DATE_EXPIRY_BOTH_SIDES_MATCH = "validationDateOfExpiryBothSidesMatch";
	public static final String FIELD_VALIDATION_MRZ_CHECK_DOCUMENT_NUMBER = "validationMRZCheckDocumentNumber";
	public static final String FIELD_VALIDATION_MRZ_CHECK_PERSONAL_NUMBER = "validationMRZCheckPersonalNumber";
	public static final String FIELD_VALIDATION_MRZ_CHECK_DATE_OF_BIRTH = "validationMRZCheckDateOfBirth";
	public static final String FIELD_VALIDATION_MRZ_CHECK_DATE_OF_EXPIRY = "validationMRZCheckDateOfExpiry";
	public static final String FIELD_VALIDATION_MRZ_CHECK_COMPOSITE = "validationMRZCheckComposite";
	public static final String FIELD_VALIDATION_FRONT_NOT_PHOTOCOPY = "validationFrontNotPhotocopy";
	public static final String FIELD_VALIDATION_FRONT_PHOTOCOPY_SCORE = "validationFrontPhotocopyScore";
	public static final String FIELD_VALIDATION_BACK_NOT_PHOTOCOPY = "validationBackNotPhotocopy";
	public static final String FIELD_VALIDATION_BACK_PHOTOCOPY_SCORE = "validationBackPhotocopyScore";
	public static final String FIELD_VALIDATION_FRONT_APPEARANCE = "validationFrontAppearance";
	public static final String FIELD_VALIDATION_FRONT_APPEARANCE_SCORE = "validationFrontAppearanceScore";
	public static final String FIELD_VALIDATION_BACK_APPEARANCE = "validationBackAppearance";
	public static final String FIELD_VALIDATION_BACK_APPEARANCE_SCORE = "validationBackAppearanceScore";
	public static final String FIELD_VALIDATION_BOTH_SIDES_MATCH = "validationBothSidesMatch";
	public static final String FIELD_VALIDATION_BOTH_SIDES_MATCH_SCORE = "validationBothSidesMatchScore";
	/**
	 * The stored key does not follow the "validation..." pattern of its neighbours, so search by
	 * this value and not by the constant name when matching JSON.
	 */
	public static final String FIELD_VALIDATION_MRZ_MANDATORY_DATA_VALIDATION = "onlyMandatoryDataValidation";
	public static final String FIELD_VALIDATION_NAME_NOT_EMPTY = "validationNameNotEmpty";
	public static final String FIELD_VALIDATION_SURNAME_NOT_EMPTY = "validationSurnameNotEmpty";
	public static final String FIELD_VALIDATION_PERSONAL_NUMBER_FORMAT = "validationPersonalNumberFormat";
	public static final String FIELD_VALIDATION_DOCUMENT_NUMBER_FORMAT = "validationDocumentNumberFormat";
	public static final String FIELD_VALIDATION_GENDER = "validationGender";
	public static final String FIELD_VALIDATION_FACE_LASER_MARK_SCORE = "validationFaceLaserMarkScore";

	
	/**
	 * JSON keys for the document's data fields and nested objects. FIELD_DOCUMENT is also the key
	 * under which saveResultIDCardJSON nests the document object and which
	 * fillCommonBackFieldsWithJSONObject unwraps.
	 */
	public static final String FIELD_DOCUMENT = "document";
	public static final String FIELD_DOCUMENT_TYPE = "documentType";
	public static final String FIELD_DOCUMENT_NUMBER = "documentNumber";
	public static final String FIELD_PERSONAL_NUMBER = "personalNumber";
	public static final String FIELD_ISSUING_SATE = "issuingState";
	public static final String FIELD_SURNAME = "surname";
	public static final String FIELD_SECOND_SURNAME = "secondSurname";
	public static final String FIELD_FIRST_SURNAME = "firstSurname";
	public static final String FIELD_DATE_OF_EXPIRY = "dateOfExpiry";
	public static final String FIELD_DATE_OF_ISSUING = "dateOfIssuing";
	public static final String FIELD_GENDER = "gender";
	public static final String FIELD_DATE_OF_BIRTH = "dateOfBirth";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_NATIONALITY = "nationality";
	public static final String FIELD_MRZ = "mrz";
	public static final String FIELD_VIZ_DATA = "vizData";
	public static final String FIELD_MRZ_DATA = "mrzData";
	public static final String FIELD_REGION = "region";
	public static final String FIELD_CITY = "city";
	public static final String FIELD_MOTHER_NAME = "motherName";
	public static final String FIELD_FATHER_NAME = "fatherName";
	public static final String FIELD_NIT = "nit";
	public static final String FIELD_PDF417 ="pdf417";
	public static final String FIELD_SCORES = "scores";
	public static final String FIELD_STATE = "state";
	public static final String FIELD_CITY_OF_BIRTH = "cityOfBirth";
	public static final String FIELD_STATE_OF_BIRTH = "stateOfBirth";
	public static final String FIELD_REGION_OF_BIRTH = "regionOfBirth";
	public static final String FIELD_ZIP_CODE = "zipCode";
	public static final String FIELD_PLACE_OF_BIRTH = "placeOfBirth";
	public static final String FIELD_ADDRESS = "address";
	/**
	 * Same key value as FIELD_DOCUMENT, so both constants address the same JSON entry.
	 */
	public static final String FIELD_DOCUMENT_PDF417 = "document";

	/**
	 * Keys for a vehicle data object; the object key is capitalised, unlike every other key here.
	 */
	public static final String FIELD_VEHICLE_OBJECT = "Vehicle";
    public static final String FIELD_VEHICLE_LICENSE = "license";
    public static final String FIELD_VEHICLE_DOMAIN = "domain";
    public static final String FIELD_VEHICLE_CAPACITY = "capacity";
    public static final String FIELD_VEHICLE_BRAND = "brand";
    public static final String FIELD_VEHICLE_QUALITY = "quality";
    public static final String FIELD_VEHICLE_TYPE = "type";
    public static final String FIELD_VEHICLE_COLOUR = "colour";
    public static final String FIELD_VEHICLE_MODEL = "model";
    public static final String FIELD_VEHICLE_ENGINE_NUMBER = "engineNumber";
    public static final String FIELD_VEHICLE_CLASS = "class";
    public static final String FIELD_VEHICLE_YEAR = "year";
    public static final String FIELD_VEHICLE_VIN = "vin";
    public static final String FIELD_VEHICLE_CHASSIS_NUMBER = "chassisNumber";

	private static final Logger LOG = LoggerFactory.getLogger(ResultIDCard.class);
	
	/**
	 * When true, the name comparisons take their truncated-name branches and pass the flag on to
	 * StringMatching; it starts false and only nameTruncated(boolean) changes it.
	 */
	private boolean nameTruncated = false;

	/**
	 * Subclass hook that createJsonDocument() runs after the common fields are in place, so a
	 * subclass can add keys or overwrite common ones.
	 */
	public abstract void appendSpecificFields2JsonDocument(JSONObject jsonDocument);		

	/**
	 * Subclass hook that both JSON loaders call with the parsed object and a new factory document;
	 * the loaders return that same object, so the subclass must fill it in place.
	 */
	public abstract void fillWithJSONObject(JSONObject jsonDocument, IDDocument currentDocument);
	
	/**
	 * Every fill and merge method calls this for each read and write, so merged values only add up
	 * when it returns the same instance on each call.
	 */
	public abstract IDDocument getDocument();
	
	/**
	 * Leaves the result empty, to be filled later through the fill methods or the JSON loaders.
	 */
	public ResultIDCard() {
		
	}

	/**
	 * Calls the overridable getDocument() from the constructor, so a subclass's getDocument()
	 * cannot rely on that subclass's own field initialisers having run yet.
	 */
	public ResultIDCard(IDDocument currentDocument, MobbScanDocumentSide side) {
		fillDocument(currentDocument, side);
	}

	/**
	 * Dispatches on the side: BACK copies the common back fields, then the back validations and
	 * MRZ data; FRONT copies the common front fields, then the front validations and VIZ data. A
	 * null document or any other side leaves the result untouched.
	 */
	protected void fillDocument(IDDocument currentDocument, MobbScanDocumentSide side) {
		if (currentDocument != null) {
			getDocument();
			if (side == MobbScanDocumentSide.BACK) {
				fillCommonBackFields(currentDocument);
				fillDocumentWithBackSide(currentDocument);
				// For a helper document, the wrapped document's back data is applied after the
				// helper's own, so its checked validations and its MRZ data replace those just
				// copied.
				if (currentDocument instanceof IDDocumentHelper) {
					fillDocumentWithBackSide(((IDDocumentHelper) currentDocument).getDocument());
				}
			} else if (side == MobbScanDocumentSide.FRONT) {
				fillCommonFrontFields(currentDocument);
				fillDocumentWithFrontSide(currentDocument);
			}
		}
	}
	
	/**
	 * Combines document-level validations from a second side. A NOT_VALID overall validation
	 * always wins, while content and forensics take the other side's state unless the result's
	 * own is already NOT_VALID, so a NOT_VALID on either side is kept.
	 * otherSideDocument must not be null. fillDocumentWithPreviousBackSide runs this before
	 * fillCommonBackFields, which copies any non-NOT_CHECKED state and can override these choices.
	 */
	public void fillBothSidesValidations(IDDocument otherSideDocument) {
		if (otherSideDocument.getValidationDocument() == MobbScanValidationState.NOT_VALID) {
			getDocument().setValidationDocument(otherSideDocument.getValidationDocument());
		}
		
		// Validations document content.
		if (getDocument().getValidationDocumentContent() != MobbScanValidationState.NOT_VALID) {
			// Any state from the other side replaces a result state that is not NOT_VALID; for
			// example, VALID in the result and NOT_CHECKED on the other side gives NOT_CHECKED.
			getDocument().setValidationDocumentContent(otherSideDocument.getValidationDocumentContent());
		}

		// Validations document forensics.
		if (getDocument().getValidationDocumentForensics() != MobbScanValidationState.NOT_VALID) {
			getDocument().setValidationDocumentForensics(otherSideDocument.getValidationDocumentForensics());
		}
	}
	
	/**
	 * Merges an earlier-scanned back side into a result that already holds front data. Validations
	 * are combined first, then common back fields, then back validations and MRZ data; a null
	 * document is ignored.
	 */
	public void fillDocumentWithPreviousBackSide(IDDocument document) {
		if (document != null) {
			fillBothSidesValidations(document);
			fillCommonBackFields(document);
			fillDocumentWithBackSide(document);
		}
	}

	/**
	 * Unlike the back-side variant, this skips fillCommonFrontFields, so the name, dates and
	 * numbers already in the result are kept and only validations and VIZ data come from the
	 * front.
	 */
	public void fillDocumentWithPreviousFrontSide(IDDocument document) {
		if (document != null) {
			fillBothSidesValidations(document);
			fillDocumentWithFrontSide(document);
		}
	}

	/**
	 * <p>
	 * Fill the Result Document with all front side Document data.
	 * </p>
	 * 
	 * @param document
	 *            The IDDocument to be copied
	 */
	public void fillDocumentWithFrontSide(IDDocument document) {
		// A score of -1 or a NOT_CHECKED state means the check did not run on this side, so the
		// value already in the result is kept; for example, a front appearance score of -1 here
		// leaves an earlier 0.8 in place.
		if (document != null) {
			// Front appearance and photocopy validations
			if (document.getValidationFrontAppearanceScore() != -1) {
				getDocument().setValidationFrontAppearanceScore(document.getValidationFrontAppearanceScore());
			}

			if (document.getValidationFrontAppearance() != MobbScanValidationState.NOT_CHECKED) {
				getDocument().setValidationFrontAppearance(document.getValidationFrontAppearance());
			}

			if (document.getValidationFrontPhotocopyScore() != -1) {
				getDocument().setValidationFrontPhotocopyScore(document.getValidationFrontPhotocopyScore());
			}

			if (document.getValidationFrontNotPhotocopy() != MobbScanValidationState.NOT_CHECKED) {
				getDocument().setValidationFrontNotPhotocopy(document.getValidationFrontNotPhotocopy());
			}

			if (document.getValidationFrontNotPhotocopy() != MobbScanValidationState.NOT_CHECKED) {
				getDocument().setValidationFrontNotPhotocopy(document.getValidationFrontNotPhotocopy());
			}

			// Laser Mark validations
			if (document.getValidationFaceLaserMarkScore() != -1) {
				getDocument().setValidationFaceLaserMarkScore(document.getValidationFaceLaserMarkScore());
			}

			// Replaces the result's VIZ data on every call, with either the document's own VIZ
			// data or one built from its fields.
			fillVIZObjectWithFrontData(document);
		}
	}

	/**
	 * <p>
	 * Fill the Result Document with all back side Document data.
	 * </p>
	 * 
	 * @param document
	 *            The IDDocument to be copied
	 */	
	public void fillDocumentWithBackSide(IDDocument document) {
		// Uses the same -1 and NOT_CHECKED rules as the front side: only checks that ran on this
		// back side overwrite the result.
		if (document != null) {
			// Back side photocopy and appearance validations
			if (document.getValidationBackAppearanceScore() != -1) {
				getDocument().setValidationBackAppearanceScore(document.getValidationBackAppearanceScore());
			}

			if (document.getValidationBackAppearance() != MobbScanValidationState.NOT_CHECKED) {
				getDocument().setValidationBackAppearance(document.getValidationBackAppearance());
			}

			if (document.getValidationBackPhotocopyScore() != -1) {
				getDocument().setValidationBackPhotocopyScore(document.getValidationBackPhotocopyScore());
			}

			if (document.getValidationBackNotPhotocopy() != MobbScanValidationState.NOT_CHECKED) {
				getDocument().setValidationBackNotPhotocopy(document.getValidationBackNotPhotocopy());
			}

			// The result's MRZ data is replaced on every call, including when the back side had
			// none and it is built from the back fields.
			fillMRZObjectWithBackData(document);
		}
	}

	/**
	 * <p>
	 * Creates resulting JSON object with all document data
	 * </p>
	 * 
	 * @return the resulting {@link JSONObject} with in the current data
	 */	
	public JSONObject createJsonDocument() {
		// Common fields go in first, so keys written by the subclass hook take precedence over
		// common ones with the same name.
		JSONObject result = createJsonDocument(getDocument());
		appendSpecificFields2JsonDocument(result);

		return result;
	}
	
	/**
	 * Null and "" count as empty; a string of spaces does not.
	 */
	protected boolean isEmpty(String field) {
		return (field == null || field.length() == 0);
	}

	/**
	 * True when the MRZ is not validated VALID, or when finalName is at least as long as nameBack;
	 * for example, VALID with finalName "ANA" and nameBack "ANABEL" gives false. With a VALID MRZ
	 * both strings must be non-null.
	 */
	protected boolean fillWithFronName(MobbScanValidationState validationMRZ, String nameBack, String finalName) {
		return validationMRZ != MobbScanValidationState.VALID || finalName.length() >= nameBack.length();
	}
	
	/**
	 * <p>
	 * Stores generated JSON object inside path given to save the result
	 * </p>
	 * 
	 * @param path path to save associated JSON file
	 */	
	public void saveResultIDCardJSON(String path) {
		// The saved file holds the code and description from Result plus the document object
		// nested under "document".
		JSONObject resultIDCardJSON = new JSONObject();
		
		resultIDCardJSON.put("code", getCode());
		resultIDCardJSON.put("description", getDescription());
		
		JSONObject resultDocumentJSON = createJsonDocument();
		resultIDCardJSON.put(ResultIDCard.FIELD_DOCUMENT, resultDocumentJSON);

		// checkPDF417 gets the same object that is already nested in the wrapper, so any keys it
		// adds still appear in the written file.
		checkPDF417(resultDocumentJSON);
		// Overwrites the file as UTF-8; any failure is only logged, so callers get no exception
		// when the file was not written.
		try (OutputStreamWriter sampleWriter = new OutputStreamWriter(new FileOutputStream(path),  StandardCharsets.UTF_8)) {
			sampleWriter.write(resultIDCardJSON.toJSONString());
			sampleWriter.flush();
		} catch (Exception e) {
			LOG.error("Error writing JSON file to samples folder", e);
		}
	}

	/**
	 * Empty hook that subclasses override to add or adjust PDF417 data in the document object
	 * before it is saved.
	 */
	protected void checkPDF417(JSONObject documentJSON) {}
	
	/**
	 * Parses a JSON string into a new document of the given type. Parse and I/O errors are only
	 * printed, and the document is still returned, empty or partly filled. A top-level JSON value
	 * that is not an object makes the cast throw ClassCastException, which is not caught.
	 */
	public IDDocument getIDCardByJSONString(String json, MobbScanDocumentType mobbScanDocumentType, MobbScanDocumentSide mobbScanDocumentSide) {
		IDDocument currentDocument = MobbScanDocumentFactory.getDocument(mobbScanDocumentType);
		InputStream inputStream = null;
		Reader reader = null;
		try {
			inputStream = new ByteArrayInputStream(json.getBytes("UTF-8"));
			reader = new InputStreamReader(inputStream, "UTF-8");
			JSONParser jsonParser = new JSONParser();
			JSONObject documentJSON = (JSONObject) jsonParser.parse(reader);
			fillWithJSONObject(documentJSON, currentDocument);

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				LOG.error("Error closing JSON file = " + json + " " + ex.getMessage());
			}
		}

		return currentDocument;
	}
	
	/**
	 * Looks up a file named path + the type's toString() + the side's toString() (when a side is
	 * given) + ".json", for example "samples/" + type + side + ".json". The file is parsed into a
	 * new factory document through fillWithJSONObject.
	 */
	public IDDocument getIDCardByJSON(String path, MobbScanDocumentType mobbScanDocumentType, MobbScanDocumentSide mobbScanDocumentSide) {
		IDDocument currentDocument = MobbScanDocumentFactory.getDocument(mobbScanDocumentType);
		
		FileInputStream inputStream = null;
		Reader reader = null;
		try { 
			String mobbScanDocumentTypeName = path + mobbScanDocumentType.toString();
			if (mobbScanDocumentSide != null) {
				mobbScanDocumentTypeName = mobbScanDocumentTypeName + mobbScanDocumentSide.toString();
			}
			
			File fileJSON = new File (mobbScanDocumentTypeName + ".json");
			// For the two TD3 passport types, a missing file falls back to the upper-cased type
			// name with no side appended.
			if ((mobbScanDocumentType == MobbScanDocumentType.Passport_TD3 ||
					mobbScanDocumentType == MobbScanDocumentType.TD3Passport) && !fileJSON.exists()) {
				fileJSON = new File (path + mobbScanDocumentType.toString().toUpperCase() + ".json");
			}
			// A missing file returns null, while a file that fails to parse still returns the
			// empty or partly filled factory document.
			if (fileJSON.exists()) {
				inputStream = new FileInputStream(fileJSON);
				reader = new InputStreamReader(inputStream, "UTF-8");
				JSONParser jsonParser = new JSONParser();
				JSONObject documentJSON = (JSONObject) jsonParser.parse(reader);
				
				fillWithJSONObject(documentJSON, currentDocument);	
			} else {
				currentDocument = null;
			}
		} catch (ParseException e) {
			LOG.error("Error parsing JSON file = " + path  + " "  + e);
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			LOG.error("Error encoding JSON file = " + path  + " "  + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			LOG.error("Error unexptected JSON file = " + path  + " "  + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				LOG.error("Error closing JSON file = " + path  + " "  + ex.getMessage());
			}
		}
		
		return currentDocument;
	}
	
	/**
	 * Creates the String Base 64 from the ImageFile
	 * 
	 * @param imageCoversion the {@link ImageConversion} utils class to performe the operation
	 * @param imageFile the image to converto to base 64
	 * @return the String with the Base 64 representation of the image
	 */	
	public String createBase64Image(ImageConversion imageCoversion, MobbScanImage imageFile) {
		// Delegates the whole conversion to the given ImageConversion instance.
		return imageCoversion.imageFileToStringBase64(imageFile);
	}
	
	/**
	 * Set this before merging back data; frontNameIsBetter, the surname comparisons and the
	 * matching rates read it.
	 */
	public void nameTruncated(boolean nameTruncated) {
		this.nameTruncated = nameTruncated;
	}

	public boolean nameIsTruncated() {
		return nameTruncated;
	}

	/**
	 * Copies back-side data into the result, mostly only where the back value is non-null, so a
	 * front value survives a missing back one. Name and surname follow the comparison heuristics,
	 * and the personal and document number validations are not replaced when the result's state is
	 * already VALID.
	 */
	protected void fillCommonBackFields(IDDocument backDocument) {
		if (backDocument != null) {
			if (backDocument.getDocumentNumber() != null) {
				getDocument().setDocumentNumber(backDocument.getDocumentNumber());
			}

			if (backDocument.getPersonalNumber() != null) {
				getDocument().setPersonalNumber(backDocument.getPersonalNumber());
			}

			if (backDocument.getDateOfBirth() != null) {
				getDocument().setDateOfBirth(backDocument.getDateOfBirth());
			}

			if (backDocument.getDateOfExpiry() != null) {
				getDocument().setDateOfExpiry(backDocument.getDateOfExpiry());
			}
			
			if (backDocument.getGender() != null) {
				getDocument().setGender(backDocument.getGender());
			}

			// The back name only replaces the result's name when the front name is not judged
			// better. composeFinalNameWithFrontAndBack may then join the back words with the
			// front's last word, and an empty composition falls back to the plain back name.
			if (!frontNameIsBetter(backDocument.getName(), getDocument().getName(),
					backDocument.getMrz())) {
				
				String finalName = composeFinalNameWithFrontAndBack(backDocument.getName(),
						getDocument().getName(), backDocument.getMrz(), backDocument.getValidationMRZ());
				if (!StringUtils.isEmpty(finalName)) {
					getDocument().setName(finalName);
				} else {
					getDocument().setName(backDocument.getName());
				}
			}

			// If both surnames are empty, the front is not judged better, so the back value (null
			// or empty) is written.
			if (!frontSurnameIsBetter(backDocument.getSurname(), getDocument().getSurname())) {
				
				getDocument().setSurname(backDocument.getSurname());
			}
			
			if (backDocument.getFirstSurname() != null) {
				getDocument().setFirstSurname(backDocument.getFirstSurname());
			}

			if (backDocument.getSecondSurname() != null) {
				getDocument().setSecondSurname(backDocument.getSecondSurname());
			}

			if (backDocument.getNationality() != null) {
				getDocument().setNationality(backDocument.getNationality());
			}

			if (backDocument.getMrz() != null) {
				getDocument().setMrz(backDocument.getMrz());
			}
			
			if (backDocument.getIssuingState() != null) {
				getDocument().setIssuingState(backDocument.getIssuingState());
			}
			
			if (!StringUtils.isEmpty(backDocument.getBackName())) {
				getDocument().setBackName(backDocument.getBackName());
			}

			if (!StringUtils.isEmpty(backDocument.getBackSurname())) {
				getDocument().setBackSurname(backDocument.getBackSurname());
			}

			// The truncation flag and index are copied unconditionally, so they reflect the last
			// back side merged.
			getDocument().setMrzSurnameTruncated(backDocument.isMrzSurnameTruncated());

			getDocument().setMrzSurnameTrunctadedIndex(backDocument.getMrzSurnameTrunctadedIndex());

			if (backDocument.getValidationMRZCheckDocumentNumber() != null) {
				getDocument().setValidationMRZCheckDocumentNumber(backDocument.getValidationMRZCheckDocumentNumber());
			}

			if (backDocument.getValidationMRZCheckPersonalNumber() != null) {
				getDocument().setValidationMRZCheckPersonalNumber(backDocument.getValidationMRZCheckPersonalNumber());
			}

			if (backDocument.getValidationMRZCheckDateOfBirth() != null) {
				getDocument().setValidationMRZCheckDateOfBirth(backDocument.getValidationMRZCheckDateOfBirth());
			}

			if (backDocument.getValidationMRZCheckDateOfExpiry() != null) {
				getDocument().setValidationMRZCheckDateOfExpiry(backDocument.getValidationMRZCheckDateOfExpiry());
			}

			if (backDocument.getValidationMRZCheckComposite() != null) {
				getDocument().setValidationMRZCheckComposite(backDocument.getValidationMRZCheckComposite());
			}

			if (backDocument.getValidationMRZ() != null) {
				getDocument().setValidationMRZ(backDocument.getValidationMRZ());
			}

			// Here the back appearance and photocopy states are checked for null, not NOT_CHECKED,
			// so a NOT_CHECKED back state does overwrite; fillDocument then runs
			// fillDocumentWithBackSide, which skips NOT_CHECKED.
			if (backDocument.getValidationBackAppearanceScore() != -1) {
				getDocument().setValidationBackAppearanceScore(backDocument.getValidationBackAppearanceScore());
			}

			if (backDocument.getValidationBackAppearance() != null) {
				getDocument().setValidationBackAppearance(backDocument.getValidationBackAppearance());
			}
						
			if (backDocument.getValidationIssuingState() != null) {
				getDocument().setValidationIssuingState(backDocument.getValidationIssuingState());
			}

			// A VALID personal number validation already in the result, for example from the
			// front, is kept over the back's state.
			if (backDocument.getValidationPersonalNumber() != null &&
					getDocument().getValidationPersonalNumber() != MobbScanValidationState.VALID) {
				getDocument().setValidationPersonalNumber(backDocument.getValidationPersonalNumber());
			}

			if (backDocument.getValidationPersonalNumberFormat() != null) {
				getDocument().setValidationPersonalNumberFormat(backDocument.getValidationPersonalNumberFormat());
			}

			if (backDocument.getValidationDocumentNumberFormat() != null) {
				getDocument().setValidationDocumentNumberFormat(backDocument.getValidationDocumentNumberFormat());
			}

			if (backDocument.getValidationNameNotEmpty() != null) {
				getDocument().setValidationNameNotEmpty(backDocument.getValidationNameNotEmpty());
			}
			
			if (backDocument.getValidationSurnameNotEmpty() != null) {
				getDocument().setValidationSurnameNotEmpty(backDocument.getValidationSurnameNotEmpty());
			}

			if (backDocument.getValidationDocumentNumber() != null &&
					getDocument().getValidationDocumentNumber() != MobbScanValidationState.VALID) {
				getDocument().setValidationDocumentNumber(backDocument.getValidationDocumentNumber());
			}
				
			if (backDocument.getValidationBackPhotocopyScore() != -1) {
				getDocument().setValidationBackPhotocopyScore(backDocument.getValidationBackPhotocopyScore());
			}

			if (backDocument.getValidationBackNotPhotocopy() != null) {
				getDocument().setValidationBackNotPhotocopy(backDocument.getValidationBackNotPhotocopy());
			}
			
			// Some documents returns only one of both sides between front and back side date of issuing.
			if ((!StringUtils.isEmpty(backDocument.getDateOfIssuing()) &&
					StringUtils.isEmpty(getDocument().getDateOfIssuing()))
					||
					(!StringUtils.isEmpty(getDocument().getDateOfIssuing()) && 
					!getDocument().getValidationDateOfIssuing().equals(MobbScanValidationState.VALID) &&
					backDocument.getValidationDateOfIssuing().equals(MobbScanValidationState.VALID))) {
				getDocument().setDateOfIssuing(backDocument.getDateOfIssuing());
				getDocument().setValidationDateOfIssuing(backDocument.getValidationDateOfIssuing());
			}
			
			if (backDocument.getMrzData() != null) {
				getDocument().setMrzData(backDocument.getMrzData());
			}
			// Validations document.
			if (backDocument.getValidationDocument() != MobbScanValidationState.NOT_CHECKED) {
				getDocument().setValidationDocument(backDocument.getValidationDocument());
			}

			// Validations document content.
			if (backDocument.getValidationDocumentContent() != MobbScanValidationState.NOT_CHECKED) {
				getDocument().setValidationDocumentContent(backDocument.getValidationDocumentContent());
			}

			// Validations document forensics.
			if (backDocument.getValidationDocumentForensics() != MobbScanValidationState.NOT_CHECKED) {
				getDocument().setValidationDocumentForensics(backDocument.getValidationDocumentForensics());
			}
		}
	}

	/**
	 * Front values are copied without null checks, so this resets the result's name, numbers and
	 * dates to the front's, including nulls. It is meant to run before any back data is merged.
	 */
	protected void fillCommonFrontFields(IDDocument document) {
		if (document != null) {
			getDocument().setName(document.getName());
			getDocument().setSurname(document.getSurname());
			getDocument().setFirstSurname(document.getFirstSurname());
			getDocument().setSecondSurname(document.getSecondSurname());
			getDocument().setName(document.getName());
			getDocument().setDateOfBirth(document.getDateOfBirth());
			getDocument().setDateOfExpiry(document.getDateOfExpiry());
			getDocument().setPersonalNumber(document.getPersonalNumber());
			getDocument().setDocumentNumber(document.getDocumentNumber());
			getDocument().setGender(document.getGender());
			getDocument().setNationality(document.getNationality());
			getDocument().setIssuingState(document.getIssuingState());
	
			// Front appearance and photocopy validations
			getDocument().setValidationFrontAppearanceScore(document.getValidationFrontAppearanceScore());
			getDocument().setValidationFrontAppearance(document.getValidationFrontAppearance());
			getDocument().setValidationFrontPhotocopyScore(document.getValidationFrontPhotocopyScore());
			getDocument().setValidationFrontNotPhotocopy(document.getValidationFrontNotPhotocopy());
			
			// Some documents returns only one of both sides between front and back side date of issuing.
			if (!StringUtils.isEmpty(document.getDateOfIssuing()) &&
					StringUtils.isEmpty(getDocument().getDateOfIssuing())) {
				getDocument().setDateOfIssuing(document.getDateOfIssuing());
				getDocument().setValidationDateOfIssuing(document.getValidationDateOfIssuing());
			}

			// Validations document.
			if (document.getValidationDocument() != MobbScanValidationState.NOT_CHECKED) {
				getDocument().setValidationDocument(document.getValidationDocument());
			}
	
			// Validations document content.
			if (document.getValidationDocumentContent() != MobbScanValidationState.NOT_CHECKED) {
				getDocument().setValidationDocumentContent(document.getValidationDocumentContent());
			}
	
			// Validations document forensics.
			if (document.getValidationDocumentForensics() != MobbScanValidationState.NOT_CHECKED) {
				getDocument().setValidationDocumentForensics(document.getValidationDocumentForensics());
			}
	
			// Laser Mark validations
			if (document.getValidationFaceLaserMarkScore() != -1) {
				getDocument().setValidationFaceLaserMarkScore(document.getValidationFaceLaserMarkScore());
			}
			
			// Builds or takes the VIZ data from the front document and stores it in the result.
			fillVIZObjectWithFrontData(document);

		}
	}

	/**
	 * Runs the extra validations, then sets the not-specimen state from the blacklist service on
	 * the document that fillExtraValidations returns. The result document only sees these values
	 * when that call fills or returns the same instance. Any exception, including a null service,
	 * is logged as a warning with the personal number and swallowed.
	 */
	public void fillExtraValidations(BlackListService blackListService, boolean isCovid19) {
		IDDocument extendedDocument = getDocument();
		try {

			extendedDocument = MobbScanValidationUtils.fillExtraValidations(extendedDocument, isCovid19);
			MobbScanValidationState validationNotSpecimen = blackListService.getValidationNotSpecimenFromDocument(extendedDocument);
			extendedDocument.setValidationNotSpecimen(validationNotSpecimen);
		} catch (Exception e) {
			LOG.warn("Error filling extra validations. Document = " + extendedDocument.getPersonalNumber());				
		}
	}

	/*** JSON IMPORT and EXPORT methods ****/
	
	protected JSONObject createJsonDocument(IDDocument document) {
		// All values are read from getDocument(). Validation states are stored through toString(),
		// so each one must be non-null here. Plain fields may be null and are stored as JSON null,
		// and scores are stored as strings through String.valueOf.
		JSONObject documentJSON = new JSONObject();
		documentJSON.put(ResultIDCard.FIELD_DOCUMENT_TYPE, getDocument().getDocumentType().toString());
		documentJSON.put(ResultIDCard.FIELD_DOCUMENT_NUMBER, getDocument().getDocumentNumber());
		documentJSON.put(ResultIDCard.FIELD_PERSONAL_NUMBER, getDocument().getPersonalNumber());
		documentJSON.put(ResultIDCard.FIELD_NAME, getDocument().getName());
		documentJSON.put(ResultIDCard.FIELD_SURNAME, getDocument().getSurname());
		documentJSON.put(ResultIDCard.FIELD_FIRST_SURNAME, getDocument().getFirstSurname());
		documentJSON.put(ResultIDCard.FIELD_SECOND_SURNAME, getDocument().getSecondSurname());
		documentJSON.put(ResultIDCard.FIELD_DATE_OF_BIRTH, getDocument().getDateOfBirth());
		documentJSON.put(ResultIDCard.FIELD_GENDER, getDocument().getGender());
		documentJSON.put(ResultIDCard.FIELD_NATIONALITY, getDocument().getNationality());
		documentJSON.put(ResultIDCard.FIELD_DATE_OF_EXPIRY, getDocument().getDateOfExpiry());
		documentJSON.put(ResultIDCard.FIELD_MRZ, getDocument().getMrz());
		documentJSON.put(ResultIDCard.FIELD_ISSUING_SATE, getDocument().getIssuingState());
		documentJSON.put(ResultIDCard.FIELD_DATE_OF_ISSUING, getDocument().getDateOfIssuing());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_BOTH_SIDES_MATCH, getDocument().getValidationBothSidesMatch().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_BACK_APPEARANCE, getDocument().getValidationBackAppearance().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_FRONT_APPEARANCE, getDocument().getValidationFrontAppearance().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_MRZ_CHECK_DOCUMENT_NUMBER, getDocument().getValidationMRZCheckDocumentNumber().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_MRZ_CHECK_PERSONAL_NUMBER, getDocument().getValidationMRZCheckPersonalNumber().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_MRZ_CHECK_DATE_OF_BIRTH, getDocument().getValidationMRZCheckDateOfBirth().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_MRZ_CHECK_DATE_OF_EXPIRY, getDocument().getValidationMRZCheckDateOfExpiry().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_MRZ_CHECK_COMPOSITE, getDocument().getValidationMRZCheckComposite().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_MRZ, getDocument().getValidationMRZ().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_PERSONAL_NUMBER, getDocument().getValidationPersonalNumber().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_DOCUMENT_NUMBER, getDocument().getValidationDocumentNumber().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_MRZ_NAME_SURNAME_SEPARATOR, getDocument().getValidationMRZNameSurnameSeparator().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_MRZ_SURNAME_SEPARATOR, getDocument().getValidationMRZSurnameSeparator().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_DATE_OF_BIRTH, getDocument().getValidationDateOfBirth().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_DATE_OF_EXPIRY, getDocument().getValidationDateOfExpiry().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_DOCUMENT_NOT_EXPIRED, getDocument().getValidationDocumentNotExpired().toString());
		// The deprecated sex key is filled from the gender validation, so it holds the same value
		// as the gender key below.
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_SEX, getDocument().getValidationGender().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_GENDER, getDocument().getValidationGender().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_NATIONALITY, getDocument().getValidationNationality().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_FRONT_APPEARANCE_SCORE, String.valueOf(getDocument().getValidationFrontAppearanceScore()));
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_BACK_APPEARANCE_SCORE, String.valueOf(getDocument().getValidationBackAppearanceScore()));
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_ISSUING_STATE, getDocument().getValidationIssuingState().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_FRONT_NOT_PHOTOCOPY, getDocument().getValidationFrontNotPhotocopy().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_BACK_NOT_PHOTOCOPY, getDocument().getValidationBackNotPhotocopy().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_FRONT_PHOTOCOPY_SCORE, String.valueOf(getDocument().getValidationFrontPhotocopyScore()));
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_BACK_PHOTOCOPY_SCORE, String.valueOf(getDocument().getValidationBackPhotocopyScore()));
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_DOCUMENT, getDocument().getValidationDocument().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_DOCUMENT_CONTENT, getDocument().getValidationDocumentContent().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_DOCUMENT_FORENSICS, getDocument().getValidationDocumentForensics().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_NOT_SPECIMEN, getDocument().getValidationNotSpecimen().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_DATE_OF_ISSUING, getDocument().getValidationDateOfIssuing().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_DATES_RELATIONSHIP, getDocument().getValidationDatesRelationship().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_NAME_NOT_EMPTY, getDocument().getValidationNameNotEmpty().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_SURNAME_NOT_EMPTY, getDocument().getValidationSurnameNotEmpty().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_PERSONAL_NUMBER_FORMAT, getDocument().getValidationPersonalNumberFormat().toString());
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_DOCUMENT_NUMBER_FORMAT, getDocument().getValidationDocumentNumberFormat().toString());

		// The MRZ and VIZ sub-objects are only written when present; on load, their absence leaves
		// the document's MRZ and VIZ data unset.
		if (getDocument().getMrzData() != null) {
			JSONObject mrzJSON = new JSONObject();
			mrzJSON.put(ResultIDCard.FIELD_NAME, getDocument().getMrzData().getName());
			mrzJSON.put(ResultIDCard.FIELD_SURNAME, getDocument().getMrzData().getSurname());
			mrzJSON.put(ResultIDCard.FIELD_DATE_OF_BIRTH, getDocument().getMrzData().getDateOfBirth());
			mrzJSON.put(ResultIDCard.FIELD_DATE_OF_EXPIRY, getDocument().getMrzData().getDateOfExpiry());
			mrzJSON.put(ResultIDCard.FIELD_PERSONAL_NUMBER, getDocument().getMrzData().getPersonalNumber());
			mrzJSON.put(ResultIDCard.FIELD_DOCUMENT_NUMBER, getDocument().getMrzData().getDocumentNumber());
			mrzJSON.put(ResultIDCard.FIELD_GENDER, getDocument().getMrzData().getGender());
			mrzJSON.put(ResultIDCard.FIELD_NATIONALITY, getDocument().getMrzData().getNationality());

			documentJSON.put(ResultIDCard.FIELD_MRZ_DATA, mrzJSON);
		}

		if (getDocument().getVizData() != null) {
			JSONObject vizJSON = new JSONObject();
			vizJSON.put(ResultIDCard.FIELD_NAME, getDocument().getVizData().getName());
			vizJSON.put(ResultIDCard.FIELD_SURNAME, getDocument().getVizData().getSurname());
			vizJSON.put(ResultIDCard.FIELD_DATE_OF_BIRTH, getDocument().getVizData().getDateOfBirth());
			vizJSON.put(ResultIDCard.FIELD_DATE_OF_EXPIRY, getDocument().getVizData().getDateOfExpiry());
			vizJSON.put(ResultIDCard.FIELD_PERSONAL_NUMBER, getDocument().getVizData().getPersonalNumber());
			vizJSON.put(ResultIDCard.FIELD_DOCUMENT_NUMBER, getDocument().getVizData().getDocumentNumber());
			vizJSON.put(ResultIDCard.FIELD_GENDER, getDocument().getVizData().getGender());
			vizJSON.put(ResultIDCard.FIELD_NATIONALITY, getDocument().getVizData().getNationality());
			
			documentJSON.put(ResultIDCard.FIELD_VIZ_DATA, vizJSON);
		}
		
		// This score is stored as a float, not a string as the other scores are;
		// getFloatValueFromJSON accepts both forms when reading it back.
		documentJSON.put(ResultIDCard.FIELD_VALIDATION_FACE_LASER_MARK_SCORE, getDocument().getValidationFaceLaserMarkScore());

		return documentJSON;
	}
		
	/**
	 * Accepts either a saved wrapper, unwrapping its "document" entry, or the document object
	 * itself, and returns the object it read. This lets subclass loaders read their specific keys
	 * from the same level. Missing string keys set null fields, and missing score keys give -1.
	 */
	protected JSONObject fillCommonBackFieldsWithJSONObject(IDDocument document, JSONObject documentJSON) {
		if (documentJSON.containsKey(ResultIDCard.FIELD_DOCUMENT)) {
			documentJSON = (JSONObject) documentJSON.get(ResultIDCard.FIELD_DOCUMENT);
		}
		String documentType = (String) documentJSON.get(ResultIDCard.FIELD_DOCUMENT_TYPE);
		document.setDocumentType(MobbScanDocumentType.getMobbScanDocumentType(documentType));
		
		document.setPersonalNumber((String) documentJSON.get(ResultIDCard.FIELD_PERSONAL_NUMBER));
		document.setDocumentNumber((String) documentJSON.get(ResultIDCard.FIELD_DOCUMENT_NUMBER));
		document.setSurname((String) documentJSON.get(ResultIDCard.FIELD_SURNAME));
		document.setName((String) documentJSON.get(ResultIDCard.FIELD_NAME));
		// First and second surnames are only set when their keys exist, so older files without
		// them leave the document's current values.
		if (documentJSON.containsKey(ResultIDCard.FIELD_FIRST_SURNAME)) {
			document.setFirstSurname((String) documentJSON.get(ResultIDCard.FIELD_FIRST_SURNAME));
		}
		if (documentJSON.containsKey(ResultIDCard.FIELD_SECOND_SURNAME)) {
			document.setSecondSurname((String) documentJSON.get(ResultIDCard.FIELD_SECOND_SURNAME));
		}
		document.setGender((String) documentJSON.get(ResultIDCard.FIELD_GENDER));
		document.setNationality((String) documentJSON.get(ResultIDCard.FIELD_NATIONALITY));
		document.setDateOfBirth((String) documentJSON.get(ResultIDCard.FIELD_DATE_OF_BIRTH));
		document.setDateOfExpiry((String) documentJSON.get(ResultIDCard.FIELD_DATE_OF_EXPIRY));
		document.setMrz((String) documentJSON.get(ResultIDCard.FIELD_MRZ));
		document.setIssuingState((String) documentJSON.get(ResultIDCard.FIELD_ISSUING_SATE));
		document.setDateOfIssuing((String) documentJSON.get(ResultIDCard.FIELD_DATE_OF_ISSUING));
		document.setValidationBackAppearance(MobbScanValidationState.getMobbScanValidationState(
				(String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_BACK_APPEARANCE)));
		document.setValidationFrontAppearance(MobbScanValidationState.getMobbScanValidationState(
				(String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_FRONT_APPEARANCE)));
		document.setValidationMRZCheckDocumentNumber(MobbScanValidationState.getMobbScanValidationState(
				(String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_MRZ_CHECK_DOCUMENT_NUMBER)));
		document.setValidationMRZCheckPersonalNumber(MobbScanValidationState.getMobbScanValidationState(
				(String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_MRZ_CHECK_PERSONAL_NUMBER)));
		document.setValidationMRZCheckDateOfBirth(MobbScanValidationState.getMobbScanValidationState(
				(String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_MRZ_CHECK_DATE_OF_BIRTH)));
		document.setValidationMRZCheckDateOfExpiry(MobbScanValidationState.getMobbScanValidationState(
				(String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_MRZ_CHECK_DATE_OF_EXPIRY)));
		document.setValidationMRZCheckComposite(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_MRZ_CHECK_COMPOSITE)));
		document.setValidationPersonalNumber(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_PERSONAL_NUMBER)));
		document.setValidationDocumentNumber(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_DOCUMENT_NUMBER)));
		document.setValidationMRZ(MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_MRZ)));
		document.setValidationMRZNameSurnameSeparator(MobbScanValidationState
				.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_MRZ_NAME_SURNAME_SEPARATOR)));
		document.setValidationMRZSurnameSeparator(MobbScanValidationState
				.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_MRZ_SURNAME_SEPARATOR)));
		document.setValidationDateOfBirth(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_DATE_OF_BIRTH)));
		document.setValidationDateOfExpiry(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_DATE_OF_EXPIRY)));
		document.setValidationDocumentNotExpired(MobbScanValidationState
				.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_DOCUMENT_NOT_EXPIRED)));				
		// Both the sex and the gender validations are read from the gender key; the deprecated sex
		// key in the file is not read.
		document.setValidationSex(MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_GENDER)));
		document.setValidationGender(MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_GENDER)));
		document.setValidationNationality(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_NATIONALITY)));		
		document.setValidationFrontAppearanceScore(getFloatValueFromJSON(documentJSON, ResultIDCard.FIELD_VALIDATION_FRONT_APPEARANCE_SCORE));
		document.setValidationBackAppearanceScore(getFloatValueFromJSON(documentJSON, ResultIDCard.FIELD_VALIDATION_BACK_APPEARANCE_SCORE));
		document.setValidationIssuingState(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_ISSUING_STATE)));
		document.setValidationBackNotPhotocopy(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_BACK_NOT_PHOTOCOPY)));
		document.setValidationFrontNotPhotocopy(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_FRONT_NOT_PHOTOCOPY)));
		document.setValidationFrontPhotocopyScore(getFloatValueFromJSON(documentJSON, ResultIDCard.FIELD_VALIDATION_FRONT_PHOTOCOPY_SCORE));
		document.setValidationBackPhotocopyScore(getFloatValueFromJSON(documentJSON, ResultIDCard.FIELD_VALIDATION_BACK_PHOTOCOPY_SCORE));
		document.setValidationDocument(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_DOCUMENT)));
		document.setValidationDocumentContent(MobbScanValidationState
				.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_DOCUMENT_CONTENT)));
		document.setValidationDocumentForensics(MobbScanValidationState
				.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_DOCUMENT_FORENSICS)));
		document.setValidationNotSpecimen(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_NOT_SPECIMEN)));
		document.setValidationNameNotEmpty(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_NAME_NOT_EMPTY)));
		document.setValidationSurnameNotEmpty(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_SURNAME_NOT_EMPTY)));
		document.setValidationPersonalNumberFormat(MobbScanValidationState
				.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_PERSONAL_NUMBER_FORMAT)));	
		document.setValidationDocumentNumberFormat(MobbScanValidationState
				.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_DOCUMENT_NUMBER_FORMAT)));	
		document.setValidationDateOfIssuing(
				MobbScanValidationState.getMobbScanValidationState((String) documentJSON.get(ResultIDCard.FIELD_VALIDATION_DATE_OF_ISSUING)));	
		
		// The MRZ and VIZ sub-objects are rebuilt field by field into new MRZData and VIZData
		// instances, with the same eight keys that createJsonDocument writes.
		if (documentJSON.containsKey(ResultIDCard.FIELD_MRZ_DATA)) {
			MRZData mrzData = new MRZData();
			JSONObject mrzDataJSON = (JSONObject) documentJSON.get(ResultIDCard.FIELD_MRZ_DATA);
			mrzData.setName((String) mrzDataJSON.get(ResultIDCard.FIELD_NAME));
			mrzData.setSurname((String) mrzDataJSON.get(ResultIDCard.FIELD_SURNAME));
			mrzData.setDateOfBirth((String) mrzDataJSON.get(ResultIDCard.FIELD_DATE_OF_BIRTH));
			mrzData.setDateOfExpiry((String) mrzDataJSON.get(ResultIDCard.FIELD_DATE_OF_EXPIRY));
			mrzData.setPersonalNumber((String) mrzDataJSON.get(ResultIDCard.FIELD_PERSONAL_NUMBER));
			mrzData.setDocumentNumber((String) mrzDataJSON.get(ResultIDCard.FIELD_DOCUMENT_NUMBER));
			mrzData.setGender((String) mrzDataJSON.get(ResultIDCard.FIELD_GENDER));
			mrzData.setNationality((String) mrzDataJSON.get(ResultIDCard.FIELD_NATIONALITY));
			
			document.setMrzData(mrzData);
		}
		
		if (documentJSON.containsKey(ResultIDCard.FIELD_VIZ_DATA)) {
			VIZData vizData = new VIZData();
			JSONObject vizDataJSON = (JSONObject) documentJSON.get(ResultIDCard.FIELD_VIZ_DATA);
			vizData.setName((String) vizDataJSON.get(ResultIDCard.FIELD_NAME));
			vizData.setSurname((String) vizDataJSON.get(ResultIDCard.FIELD_SURNAME));
			vizData.setDateOfBirth((String) vizDataJSON.get(ResultIDCard.FIELD_DATE_OF_BIRTH));
			vizData.setDateOfExpiry((String) vizDataJSON.get(ResultIDCard.FIELD_DATE_OF_EXPIRY));
			vizData.setPersonalNumber((String) vizDataJSON.get(ResultIDCard.FIELD_PERSONAL_NUMBER));
			vizData.setDocumentNumber((String) vizDataJSON.get(ResultIDCard.FIELD_DOCUMENT_NUMBER));
			vizData.setGender((String) vizDataJSON.get(ResultIDCard.FIELD_GENDER));
			vizData.setNationality((String) vizDataJSON.get(ResultIDCard.FIELD_NATIONALITY));
			
			document.setVizData(vizData);
		}
		
		// Unlike the other scores, which become -1 when absent, the laser mark score is only set
		// when its key exists, so otherwise the document keeps its own value.
		if (documentJSON.containsKey(ResultIDCard.FIELD_VALIDATION_FACE_LASER_MARK_SCORE)) {
			document.setValidationFaceLaserMarkScore(getFloatValueFromJSON(documentJSON, ResultIDCard.FIELD_VALIDATION_FACE_LASER_MARK_SCORE));
		}
		
		return documentJSON;
	}

	/**
	 * Returns -1 when the key is missing or the value has an unhandled type, for example the Long
	 * that json-simple's parser yields for a whole number such as 1. A string is parsed, so "0.85"
	 * gives 0.85f, and a Double 0.5 gives 0.5f; a string that is not a number makes parseFloat
	 * throw NumberFormatException.
	 */
	protected float getFloatValueFromJSON(JSONObject documentJSON, String field) {
		float result = -1;
		if (documentJSON.containsKey(field)) {
			Object value = documentJSON.get(field);
			if (value instanceof String) {
				result = Float.parseFloat((String) value);
			} else if (value instanceof Double) {
				result = ((Double) value).floatValue();
			} else if (value instanceof Float) {
				result = (Float) value;
			}
		}
		return result;
	}

	/**
	 * Applies the string rules, then, when the front wins, the back MRZ is VALID and both genders
	 * are set, keeps the front name only if the genders are equal; for example, back "M" and front
	 * "F" turn a front win into false.
	 */
	protected boolean frontNameIsBetter(IDDocument backDocument, IDDocument frontDocument) {
		boolean frontNameBetter = frontNameIsBetter(backDocument.getName(), frontDocument.getName(),
				backDocument.getMrz());
		if (frontNameBetter && backDocument.getValidationMRZ() == MobbScanValidationState.VALID
				&& backDocument.getGender() != null && frontDocument.getGender() != null) {
			frontNameBetter = backDocument.getGender().equals(frontDocument.getGender());
		}
		return frontNameBetter;
	}
	
	/**
	 * Decides whether the front name should stay instead of the back one. An empty back name with
	 * a non-empty front gives true, and an empty front gives false. With both present, the
	 * possibly-cut branch runs when nameTruncated is set or the MRZ's last character is not "<";
	 * otherwise the complete-name branch runs. Either way, a front with Ñ over a back without it
	 * also wins, except when the possibly-cut branch has already returned false.
	 */
	protected boolean frontNameIsBetter(String backName, String frontName, String mrz) {
		boolean frontNameBetter = false;
		boolean frontHasNTilde = frontName != null && backName != null && frontName.contains("Ñ")
				&& !backName.contains("Ñ");
		if (isEmpty(backName) && !isEmpty(frontName)) {
			frontNameBetter = true;
		} else if (!isEmpty(backName) && !isEmpty(frontName)) {
			// lastIndexOf returns -1 when there is no "<", which also differs from length - 1, so
			// an MRZ without any "<" takes this branch as well.
			if (nameIsTruncated() || (!StringUtils.isEmpty(mrz) && mrz.lastIndexOf("<") != (mrz.length() - 1))) {
				String[] backWords = backName.split(" ");
				String[] frontWords = frontName.split(" ");
				// A front name with fewer words than the back returns false at once, skipping the
				// Ñ rule. Otherwise the front wins if it starts with the back, or if it is longer
				// and either scores over 75 or the back has at most 2 characters, or if both have
				// exactly two words and each front word starts with its back word; for example,
				// back "MAR JOS" and front "MARIA JOSEFA" gives true.
				if (frontWords.length >= backWords.length) {
					frontNameBetter = frontName.startsWith(backName)
							|| (frontName.length() > backName.length()
									&& (StringMatching.getMatchingRate(backName, frontName, nameIsTruncated()) > 75
											|| backName.length() <= 2))
							|| (frontWords.length == backWords.length && frontWords.length == 2
									&& frontWords[0].startsWith(backWords[0]) && frontWords[1].startsWith(backWords[1]));
				} else {
					return false;
				}
			} else {
				// The name seems to be complete. Checks that the front name is a substring 
				// or that the front name is bigger than the back one and matches well or like
				// ended with "<" and back name seems to be complete. 
				frontNameBetter = frontName.length() >= backName.length() &&
						StringMatching.getMatchingRate(backName, frontName, nameIsTruncated()) > 90 ||
						(frontName.startsWith(backName) && !isBackNameDistance0(backName, mrz)) ||
						(frontName.length() == backName.length() && 
							StringUtils.countMatches(mrz, "?") > 20)	;
			}
			
			frontNameBetter = frontNameBetter || frontHasNTilde;
		}
		return frontNameBetter;
	}
	
	/**
	 * With both surnames set, the front needs a matching rate of at least 85 and must either start
	 * with the back surname or add an Ñ the back lacks; an empty back with a non-empty front also
	 * wins.
	 */
	protected boolean frontSurnameIsBetter(String backSurname, String frontSurname) {
		boolean frontSurnameIsBetter = false;
		if (isEmpty(backSurname) && !isEmpty(frontSurname)) {
			frontSurnameIsBetter = true;
		} else if (!isEmpty(backSurname) && !isEmpty(frontSurname)) {
			int matchingRate = StringMatching.getMatchingRate(backSurname, frontSurname, nameIsTruncated());
			frontSurnameIsBetter = (frontSurname.startsWith(backSurname) && matchingRate >= 85) ||
					(frontSurname.contains("Ñ") && !backSurname.contains("Ñ") && matchingRate >= 85); 
		}
		return frontSurnameIsBetter;
	}
	
	/**
	 * Applies the same base rule, and then, when distances are given and surnameIndex is not -1,
	 * can only turn the answer to true. Index 1 checks the first-surname distance, 2 the second,
	 * and 0 the whole surname. Each needs surnames that differ with a Levenshtein distance under 4
	 * and a recorded distance of 0; for example, back "GOMES" and front "GOMEZ" is distance 1.
	 */
	protected boolean frontSurnameIsBetter(String backSurname, String frontSurname, IDDocumentHelperDistances distances, int surnameIndex) {
		boolean frontSurnameIsBetter = false;
		if (isEmpty(backSurname) && !isEmpty(frontSurname)) {
			frontSurnameIsBetter = true;
		} else if (!isEmpty(backSurname) && !isEmpty(frontSurname)) {
			int matchingRate = StringMatching.getMatchingRate(backSurname, frontSurname, nameIsTruncated());
			frontSurnameIsBetter = (frontSurname.startsWith(backSurname) && matchingRate >= 85) ||
					(frontSurname.contains("Ñ") && !backSurname.contains("Ñ") && matchingRate >= 85);
		}
		// If the front surname matches well with the back surname but there is a very little difference we
		// will take the front surname if the distances cases are met.
		if (distances != null && surnameIndex != -1) {
			if (frontSurname != null && backSurname != null) {
				if (surnameIndex == 1) {
					int fistSurnameDistance = distances.getFirstSurnameDistance();
					if (!backSurname.equals(frontSurname) &&
							StringUtils.getLevenshteinDistance(frontSurname, backSurname) < 4 && fistSurnameDistance == 0) {
						frontSurnameIsBetter = true;
					}
				} else if (surnameIndex == 2) {
					int secondSurnameDistance = distances.getSecondSurnameDistance();
					if (!backSurname.equals(frontSurname) &&
							StringUtils.getLevenshteinDistance(frontSurname, backSurname) < 4 && secondSurnameDistance == 0) {
						frontSurnameIsBetter = true;
					}
				} else if (surnameIndex == 0) {
					int surnameDistance = distances.getSurnameDistance();
					// For the whole surname, a recorded distance of 1 also lets the front win when
					// its first word equals the result's first surname, or its second word equals
					// the result's second surname.
					if ((!backSurname.equals(frontSurname) &&
							StringUtils.getLevenshteinDistance(frontSurname, backSurname) < 4 && surnameDistance == 0) ||
							(surnameDistance == 1 && frontSurname.split(" ")[0].equals(getDocument().getFirstSurname())) ||
							(surnameDistance == 1 && frontSurname.split(" ").length > 1 && frontSurname.split(" ")[1].equals(getDocument().getSecondSurname()))){
						frontSurnameIsBetter = true;
					}
				}
			}
		}
		return frontSurnameIsBetter;
	}

	/**
	 * The front field wins in three cases: a single-edit difference where only the front has Ñ
	 * (for example, front "PEÑA" against back "PENA"), an empty back with a non-empty front, or a
	 * front that starts with the back.
	 */
	protected boolean frontFieldIsBetter (String frontField, String backField) {
		if (!StringUtils.isEmpty(frontField) && !StringUtils.isEmpty(backField) &&
				StringUtils.getLevenshteinDistance(frontField, backField) == 1 && frontField.contains("Ñ") && !backField.contains("Ñ")) {
			return true;
		}
		if (isEmpty(backField) && !isEmpty(frontField)) {
			return true;
		}
		if (!isEmpty(backField) && !isEmpty(frontField) && frontField.startsWith(backField)) {
			return true;
		}
		return false;
	}

	/**
	 * Variant without MRZ input. When the name is truncated, word counts must match and each front
	 * word must start with the matching back word; for example, back "JOS M" and front "JOSE
	 * MARIA" gives true, and any mismatch or differing count gives false. Otherwise the front wins
	 * if it starts with the back name or adds an Ñ.
	 */
	protected boolean frontNameIsBetter(String backName, String frontName) {
		boolean frontNameBetter = false;
		boolean frontHasNTilde = frontName != null && backName != null && frontName.contains("Ñ")
				&& !backName.contains("Ñ");
		if (isEmpty(backName) && !isEmpty(frontName)) {
			frontNameBetter = true;
		} else if (!isEmpty(backName) && !isEmpty(frontName)) {
			if (nameIsTruncated()) {
				String[] backWords = backName.split(" ");
				String[] frontWords = frontName.split(" ");

				if (frontWords.length == backWords.length) {
					frontNameBetter = frontHasNTilde;
					for (int i = 0; i < backWords.length; i++) {
						if (!frontWords[i].startsWith(backWords[i])) {
							return false;
						}
						frontNameBetter = true;
					}
				}
				return frontNameBetter;
			}
			frontNameBetter = frontName.startsWith(backName) || frontHasNTilde;
		}
		return frontNameBetter;
	}
		
	/**
	 * The two separator validations are copied from the back unconditionally. Each remaining
	 * validation is only replaced when the result's state is not VALID, so a VALID from the front
	 * survives. backDocument must not be null.
	 */
	protected void completeExtraValidations(IDDocument backDocument) {
		// Check MRZ name surname separator 
		getDocument().setValidationMRZNameSurnameSeparator(backDocument.getValidationMRZNameSurnameSeparator());					
		// Check MRZ surname separator
		getDocument().setValidationMRZSurnameSeparator(backDocument.getValidationMRZSurnameSeparator());
		// Check MRZ Sex
		if (getDocument().getValidationGender() != MobbScanValidationState.VALID) {
			getDocument().setValidationGender(backDocument.getValidationGender());
		}
		// Check MRZ Nationality
		if (getDocument().getValidationNationality() != MobbScanValidationState.VALID) {
			getDocument().setValidationNationality(backDocument.getValidationNationality());
		}
		// Check MRZ Date of birth
		if (getDocument().getValidationDateOfBirth() != MobbScanValidationState.VALID) {
			getDocument().setValidationDateOfBirth(backDocument.getValidationDateOfBirth());
		}
		// Check MRZ Date of expiry
		if (getDocument().getValidationDateOfExpiry() != MobbScanValidationState.VALID) {
			getDocument().setValidationDateOfExpiry(backDocument.getValidationDateOfExpiry());
		}
		// Check the document is not expired
		if (getDocument().getValidationDocumentNotExpired() != MobbScanValidationState.VALID) {
			getDocument().setValidationDocumentNotExpired(backDocument.getValidationDocumentNotExpired());
		}		
		// Check the issuing state is valid
		if (getDocument().getValidationIssuingState() != MobbScanValidationState.VALID) {
			getDocument().setValidationIssuingState(backDocument.getValidationIssuingState());
		}
	}

	/**
	 * Writes the raw PDF417 name and document number under the standard name and number keys.
	 */
	protected JSONObject writeOnJson(IDDocumentPDF417 foreignPDF417){
		JSONObject pdf417JSON = new JSONObject();
		pdf417JSON.put(ResultIDCard.FIELD_NAME, foreignPDF417.getName());
		pdf417JSON.put(ResultIDCard.FIELD_DOCUMENT_NUMBER, foreignPDF417.getDocumentNumber());
		return pdf417JSON;
	}

	/**
	 * Replaces the raw PDF417 values under the same keys with match scores against the given
	 * document. It also copies the scores into the PDF417 document's Scores object when it has
	 * one. The name score is a string from StringMatching, and the number score comes from
	 * calculateLevenshtein.
	 */
	protected JSONObject calculateDistanceJson(JSONObject pdf417JSON,
														IDDocumentPDF417 foreingDocumentPDF417,
														IDDocument document){
		String nameScore = StringMatching.getStringMatchingRate(foreingDocumentPDF417.getName(), document.getName(), false);
		String documentNumberScore = calculateLevenshtein(foreingDocumentPDF417.getDocumentNumber(), document.getDocumentNumber());
		if(foreingDocumentPDF417.getScores() != null){
			Scores scores = foreingDocumentPDF417.getScores();
			scores.setName(nameScore);
			scores.setDocumentNumber(documentNumberScore);
		}
		pdf417JSON.put(ResultIDCard.FIELD_NAME, nameScore);
		pdf417JSON.put(ResultIDCard.FIELD_DOCUMENT_NUMBER, documentNumberScore);

		return pdf417JSON;
	}

	/**
	 * Returns a 0 to 100 similarity as a string: "0" when either side is empty, otherwise 100
	 * minus the edit distance over the longer length, as a percentage truncated by the int cast.
	 * For example, "12345678A" against "12345678B" gives 1 / 9 * 100 = 11.1, so 11 and then "89";
	 * identical strings give "100".
	 */
	protected String calculateLevenshtein(String stringA, String stringB){
		if(StringUtils.isEmpty(stringA) || StringUtils.isEmpty(stringB)){
			return String.valueOf( 0 );
		}
		double distanceScore = LevenshteinDistance.computeLevenshteinDistance(stringA, stringB);
		double distanceDocumentRate = Math.max(stringA.length(), stringB.length());
		int documentNumberScore = (int)(distanceScore / distanceDocumentRate * 100);
		return  String.valueOf(100 - documentNumberScore);
	}

	/**
	 * Cuts characters 60 up to 90 of the MRZ and splits them on "<<"; only exactly two parts yield
	 * a name, the second part. For example, "DOE<<JOHN" yields "JOHN", while "DOE<<JOHN<<<" splits
	 * into three parts and yields no name. A non-null MRZ must have at least 90 characters, or
	 * substring throws. A name with a single "<" inside keeps that character and cannot equal a
	 * back name written with a space.
	 */
	protected boolean isBackNameDistance0(String backName, String mrz) {
		String mrzName = "";
		if (mrz != null) {
			String nameCutted = mrz.substring(60, 90);
			String[] surnames = nameCutted.split("<<");
			if (surnames != null && surnames.length == 2) {
				mrzName = surnames[1];
			}
		}
		return !mrzName.isEmpty() && mrzName.equals(backName);
	}

	/**
	 * Both null and "" are replaced by the default, so an explicitly empty value cannot be
	 * returned.
	 */
	protected String getNotNullValue(String value, String defaultValue) {
		if (StringUtils.isEmpty(value)) {
			return defaultValue;
		}
		return value;
	}
	
	/**
	 * Only composes when all three strings are set, the MRZ does not end with "<" and
	 * validationMRZ is VALID; validationMRZ must then be non-null. It keeps every back word except
	 * the last, then appends the front's last word; for example, back "ANA MARI" and front "ANA
	 * MARIA" gives "ANA MARIA". Otherwise it returns "", and fillCommonBackFields then uses the
	 * back name.
	 */
	protected String composeFinalNameWithFrontAndBack(String backName, String frontName, String mrz,
			MobbScanValidationState validationMRZ) {
		StringBuilder finalName = new StringBuilder();
		if (!StringUtils.isEmpty(backName) && !StringUtils.isEmpty(frontName) && !StringUtils.isEmpty(mrz)) {
			if (!mrz.endsWith("<") && validationMRZ.equals(MobbScanValidationState.VALID)) {
				String[] backWords = backName.split(" ");
				String[] frontWords = frontName.split(" ");
				
				for (int i = 0; i < (backWords.length - 1); i++) {
					finalName.append(backWords[i]);
					finalName.append(" ");
				}

				finalName.append(frontWords[frontWords.length - 1]);
			}
		}
		return finalName.toString();
	}

	/**
	 * Uses the front document's own VIZ data when it has any; otherwise it builds one from the
	 * front's current eight fields. The document must not be null, and the shown callers check
	 * that before calling.
	 */
	protected void fillVIZObjectWithFrontData(IDDocument frontDocument) {
		VIZData vizData;
		if (frontDocument.getVizData() == null) {
			vizData = new VIZData();
			vizData.setName(frontDocument.getName());
			vizData.setSurname(frontDocument.getSurname());
			vizData.setDateOfBirth(frontDocument.getDateOfBirth());
			vizData.setDateOfExpiry(frontDocument.getDateOfExpiry());
			vizData.setPersonalNumber(frontDocument.getPersonalNumber());
			vizData.setDocumentNumber(frontDocument.getDocumentNumber());
			vizData.setGender(frontDocument.getGender());
			vizData.setNationality(frontDocument.getNationality());
		} else {
			vizData = frontDocument.getVizData();
		}
		
		getDocument().setVizData(vizData);
	}
	
	/**
	 * Same rule for the back side: the back document's MRZ data is used when present, otherwise
	 * one is built from its current fields, and the result's MRZ data is replaced either way.
	 */
	protected void fillMRZObjectWithBackData(IDDocument backDocument) {
		MRZData mrzData;
		if (backDocument.getMrzData() == null) {
			mrzData = new MRZData();
			mrzData.setName(backDocument.getName());
			mrzData.setSurname(backDocument.getSurname());
			mrzData.setDateOfBirth(backDocument.getDateOfBirth());
			mrzData.setDateOfExpiry(backDocument.getDateOfExpiry());
			mrzData.setPersonalNumber(backDocument.getPersonalNumber());
			mrzData.setDocumentNumber(backDocument.getDocumentNumber());
			mrzData.setGender(backDocument.getGender());
			mrzData.setNationality(backDocument.getNationality());
		} else {
			mrzData = backDocument.getMrzData();
		}

		getDocument().setMrzData(mrzData);
	}
}
