/*
 * Builds a result for a CHLIDCardE by merging front-side and back-side readings into the one
 * CHLIDCardE held in the document field, which every fill method writes through getDocument(). The
 * two-argument constructor routes by side: the front path mostly fills gaps and keeps the front
 * names where the inherited comparison prefers them. The back path overwrites numbers, dates and
 * MRZ check states and recomputes the match between the QR code and the held numbers.
 * appendSpecificFields2JsonDocument writes the card-specific fields to JSON, and
 * fillWithJSONObject reads them back into a given CHLIDCardE.
 */
package com.renrolia.mobbscan.pojos.result;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.chl.idcarde.CHLIDCardE;

import org.json.simple.JSONObject;

/**
 * Class created as result of a Scan it. It has been created in order to be converted to JSON and 
 * to thereby communicate with the API (along with the MobbScanJSON data model). This class extends Card type
 * and therefore extracts general information from this type, but also adds some specific information 
 * related to the CHLIDCardE.
 */
public class ResultCHLIDCardE extends ResultIDCard {
    
    /**
     * Created up front so getDocument() does not return null unless setDocument(null) is called;
     * the fill and JSON methods dereference it without checks.
     */
    private CHLIDCardE document = new CHLIDCardE();

    /**
     * JSON keys shared by the writer and reader methods so the names stay in step.
     */
    private static final String FIELD_VALIDATION_MRZ_QRCODE_MATCH = "validationMRZQRCodeMatch";
    private static final String FIELD_QRCODE = "qrCode";
    private static final String FIELD_PROFESSION = "profession";

    /**
     * Result class constructor
     */
    public ResultCHLIDCardE() {
        super();
    }

    /**
     * A null document leaves the freshly built empty card, and a side other than FRONT or BACK
     * fills nothing. On the back side the card is either unwrapped from an IDDocumentHelper, whose
     * inner document must be a CHLIDCardE or the cast throws ClassCastException, or used directly;
     * any other document type is ignored.
     */
    public ResultCHLIDCardE(IDDocument document, MobbScanDocumentSide mobbScanDocumentSide){
        super();
        if (null != document){
            if (mobbScanDocumentSide == MobbScanDocumentSide.FRONT){
                fillCommonFrontFields(document);
                fillDocumentWithFrontSide(document);
            }
            else if (mobbScanDocumentSide == MobbScanDocumentSide.BACK){
                if (document instanceof IDDocumentHelper){
                	fillCommonBackFields((IDDocumentHelper)document);
                	// The match is judged against the personal and document numbers held at this
                	// moment, so it comes after fillCommonBackFields.
                	setValidationQRCodeMRZMatch((CHLIDCardE)((IDDocumentHelper)document).getDocument());
                    fillSpecificCHLIDCardEBackFields((CHLIDCardE)((IDDocumentHelper)document).getDocument());
                }
                else if (document instanceof CHLIDCardE){
                	fillCommonBackFields((CHLIDCardE)document);
                	setValidationQRCodeMRZMatch((CHLIDCardE)document);
                    fillSpecificCHLIDCardEBackFields(document);
                }
            }
        }
    }
    
    /**
     * Returns document of class CHLIDCardE
     * @return CHLIDCardE
     */
    @Override
    public CHLIDCardE getDocument() {
        return document;
    }
    
    /**
     * Set the information of the scanned document
     * @param document
     */
	public void setDocument(CHLIDCardE document) {
        this.document = document;
    }
    
    @Override
	public void appendSpecificFields2JsonDocument(JSONObject jsonDocument){
        // The match state is written as its string form, so it must be set before serialising;
        // calling toString on a null state throws NullPointerException.
        jsonDocument.put(FIELD_VALIDATION_MRZ_QRCODE_MATCH, document.getValidationMRZQRCodeMatch().toString());
        if (null != document.getQrCode()){
            JSONObject qrCode = new JSONObject();
            qrCode.put("personalNumber", document.getQrCode().getPersonalNumber());
            qrCode.put("documentNumber", document.getQrCode().getDocumentNumber());
            qrCode.put("mrz", document.getQrCode().getMrz());
            jsonDocument.put(FIELD_QRCODE, qrCode);
        }
        // These three keys are written on every call, null values included, while
        // fillWithJSONObject restores each only when its key is present.
        jsonDocument.put("cityOfBirth", document.getCityOfBirth());
        jsonDocument.put("regionOfBirth", document.getRegionOfBirth());
        jsonDocument.put(FIELD_PROFESSION, document.getProfession());
    }

    /**
     * Numbers, dates, gender, issuing state, nationality, MRZ and MRZ check states are overwritten
     * unconditionally, whereas each name part is replaced only when the held value is not judged
     * better. The comparisons here take the back value first and the held value second.
     */
    private void fillBackFields(CHLIDCardE chidCardBack){
        getDocument().setDocumentNumber(chidCardBack.getDocumentNumber());
        getDocument().setPersonalNumber(chidCardBack.getPersonalNumber());
        getDocument().setDateOfBirth(chidCardBack.getDateOfBirth());
        getDocument().setDateOfExpiry(chidCardBack.getDateOfExpiry());
        getDocument().setGender(chidCardBack.getGender());
        getDocument().setIssuingState(chidCardBack.getIssuingState());

        if (!frontSurnameIsBetter(chidCardBack.getSurname(), getDocument().getSurname())){
            getDocument().setSurname(chidCardBack.getSurname());
        }
        if (!frontSurnameIsBetter(chidCardBack.getFirstSurname(), getDocument().getFirstSurname())){
            getDocument().setFirstSurname(chidCardBack.getFirstSurname());
        }
        if (!frontSurnameIsBetter(chidCardBack.getSecondSurname(), getDocument().getSecondSurname())){
            getDocument().setSecondSurname(chidCardBack.getSecondSurname());
        }
        if (!frontNameIsBetter(chidCardBack.getName(), getDocument().getName())){
            getDocument().setName(chidCardBack.getName());
        }
        getDocument().setNationality(chidCardBack.getNationality());
        getDocument().setMrz(chidCardBack.getMrz());
        getDocument().setValidationMRZCheckDocumentNumber(chidCardBack.getValidationMRZCheckDocumentNumber());
        getDocument().setValidationMRZCheckPersonalNumber(chidCardBack.getValidationMRZCheckPersonalNumber());
        getDocument().setValidationMRZCheckDateOfBirth(chidCardBack.getValidationMRZCheckDateOfBirth());
        getDocument().setValidationMRZCheckDateOfExpiry(chidCardBack.getValidationMRZCheckDateOfExpiry());
        getDocument().setValidationMRZCheckComposite(chidCardBack.getValidationMRZCheckComposite());
        getDocument().setValidationMRZ(chidCardBack.getValidationMRZ());
        getDocument().setValidationPersonalNumber(chidCardBack.getValidationPersonalNumber());
        // Runs after the personal and document numbers were set above, so the QR code is compared
        // with this back side's own numbers.
        setValidationQRCodeMRZMatch(chidCardBack);
        completeExtraValidations(chidCardBack);
        fillSpecificCHLIDCardEBackFields(chidCardBack);
    }

    /**
     * After the superclass copy and the both-sides check, each scalar field is taken from the
     * front only if the held value is empty and the front value is not. For example, an empty held
     * personal number and a front value of 12 gives 12, while a held 34 stays 34. Names follow the
     * inherited comparison instead, with the held value first.
     */
    @Override
    public void fillDocumentWithFrontSide(IDDocument document){
		super.fillDocumentWithFrontSide(document);
		getDocument().setValidationBothSidesMatchFromDocument(document);
		if (isEmpty(getDocument().getPersonalNumber())){
			if (!isEmpty(document.getPersonalNumber())){
				getDocument().setPersonalNumber(document.getPersonalNumber());
			}
		}
		if (frontNameIsBetter(getDocument().getName(), document.getName())){
            getDocument().setName(document.getName());
        }
		if (frontSurnameIsBetter(getDocument().getSurname(), document.getSurname())){
            getDocument().setSurname(document.getSurname());
        }
		if (frontSurnameIsBetter(getDocument().getFirstSurname(), document.getFirstSurname())){
            getDocument().setFirstSurname(document.getFirstSurname());
        }
		if (frontSurnameIsBetter(getDocument().getSecondSurname(), document.getSecondSurname())){
            getDocument().setSecondSurname(document.getSecondSurname());
        }
		if (isEmpty(getDocument().getGender())){
			if (!isEmpty(document.getGender())){
				getDocument().setGender(document.getGender());
			}
		}
		if (isEmpty(getDocument().getNationality())){
			if (!isEmpty(document.getNationality())){
				getDocument().setNationality(document.getNationality());
			}
		}
		if (isEmpty(getDocument().getDateOfBirth())){
			if (!isEmpty(document.getDateOfBirth())){
				getDocument().setDateOfBirth(document.getDateOfBirth());
			}
		}
		if (isEmpty(getDocument().getDateOfExpiry())){
			if (!isEmpty(document.getDateOfExpiry())){
				getDocument().setDateOfExpiry(document.getDateOfExpiry());
			}
		}
		if (isEmpty(getDocument().getDateOfIssuing())){
			if (!isEmpty(document.getDateOfIssuing())){
				getDocument().setDateOfIssuing(document.getDateOfIssuing());
			}
		}
    }

    @Override
	public void fillWithJSONObject(JSONObject jsonDocument, IDDocument document){
        // Card-specific keys are read from the object returned by
        // fillCommonBackFieldsWithJSONObject, not from jsonDocument itself; the passed document
        // must be a CHLIDCardE or the cast throws.
        JSONObject jsonObject = fillCommonBackFieldsWithJSONObject(document, jsonDocument);
        CHLIDCardE chidCardE = (CHLIDCardE)document;
        chidCardE.setValidationMRZQRCodeMatch(MobbScanValidationState.getMobbScanValidationState((String) jsonObject.get(FIELD_VALIDATION_MRZ_QRCODE_MATCH)));
        // From here on every key is optional, and an absent key leaves the card's current value
        // untouched.
        if (jsonObject.containsKey(FIELD_QRCODE)) {
            JSONObject qrCode = (JSONObject) jsonObject.get(FIELD_QRCODE);
            chidCardE.fillQrCode((String) qrCode.get("personalNumber"), (String) qrCode.get("documentNumber"), (String) qrCode.get("mrz"));
        }
        if (jsonObject.containsKey("cityOfBirth")) {
            chidCardE.setCityOfBirth((String) jsonObject.get("cityOfBirth"));
        }
        if (jsonObject.containsKey("regionOfBirth")) {
            chidCardE.setRegionOfBirth((String) jsonObject.get("regionOfBirth"));
        }
        if (jsonObject.containsKey(FIELD_PROFESSION)) {
            chidCardE.setProfession((String) jsonObject.get(FIELD_PROFESSION));
        }

        // Issue date and its validation state are restored here when their keys are present.
        if (jsonObject.containsKey("dateOfIssuing")){
            chidCardE.setDateOfIssuing((String)jsonObject.get("dateOfIssuing"));
        }
        if (jsonObject.containsKey("validationDateOfIssuing")){
            chidCardE.setValidationDateOfIssuing(
                MobbScanValidationState.getMobbScanValidationState((String)jsonObject.get("validationDateOfIssuing")));
        }
    }

    /**
     * Set the field validationMRZQRCodeMatch depending on validations 
     * @param document
     */
    private void setValidationQRCodeMRZMatch(CHLIDCardE document){
        // The QR code is copied and judged only when it carries both numbers; otherwise the match
        // state keeps its earlier value. VALID needs both numbers to equal the held ones ignoring
        // case, so QR 12345678K against a held 12345678k passes, and a null held number gives
        // NOT_VALID because equalsIgnoreCase(null) is false.
        CHLIDCardE.QRCode qrCodeInfo = document.getQrCode();
        if ((null != qrCodeInfo) && (null != qrCodeInfo.getPersonalNumber()) && (null != qrCodeInfo.getDocumentNumber())){
            getDocument().fillQrCode(qrCodeInfo.getPersonalNumber(), qrCodeInfo.getDocumentNumber(), qrCodeInfo.getMrz());

            if ((qrCodeInfo.getPersonalNumber().equalsIgnoreCase(getDocument().getPersonalNumber())) &&
                (qrCodeInfo.getDocumentNumber().equalsIgnoreCase(getDocument().getDocumentNumber()))){
                getDocument().setValidationMRZQRCodeMatch(MobbScanValidationState.VALID);
            }
            else {
                getDocument().setValidationMRZQRCodeMatch(MobbScanValidationState.NOT_VALID);
            }
        }
    }

    @Override
    public void fillDocumentWithBackSide(IDDocument document){
        // This path does not unwrap an IDDocumentHelper: a non-null document must itself be a
        // CHLIDCardE or the cast throws ClassCastException.
        super.fillDocumentWithBackSide(document);
        if (null != document) {
            fillBackFields((CHLIDCardE) document);
        }
    }

    @Override
    public void fillDocumentWithPreviousBackSide(IDDocument document) {
        // Same merge as the back-side path but without the superclass step, so only the fields
        // that fillBackFields copies come from the earlier back side.
        if (null != document) {
        	fillBackFields((CHLIDCardE)document);
        }
    }
    
    /**
     * Accepts either a wrapper or the card itself and does nothing for any other type; when it
     * runs, the three fields are overwritten even with null.
     */
    private void fillSpecificCHLIDCardEBackFields(IDDocument document){
        CHLIDCardE chlidCardE = null;
        if (document instanceof IDDocumentHelper){
            chlidCardE = (CHLIDCardE)((IDDocumentHelper)document).getDocument();
        }
        else if (document instanceof CHLIDCardE){
            chlidCardE = (CHLIDCardE)document;
        }
        if (null != chlidCardE){
            getDocument().setCityOfBirth(chlidCardE.getCityOfBirth());
            getDocument().setRegionOfBirth(chlidCardE.getRegionOfBirth());
            getDocument().setProfession(chlidCardE.getProfession());
        }
    }
}
