/*
 * Extends the ID card result with the PDF417 barcode data of a COLIDCardExt. Back-side fills copy
 * the barcode object into the held card, appendSpecificFields2JsonDocument writes it under the
 * pdf417 key, and fillWithJSONObject reads that key back into a given COLIDCardExt. The held card
 * is created on first access through getDocument(), which the other methods use instead of the
 * field.
 */
package com.renrolia.mobbscan.pojos.result;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.col.idcardext.COLIDCardExt;
import com.renrolia.mobbscan.document.col.idcardext.COLIDCardExtPDF417;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

import org.json.simple.JSONObject;

public class ResultCOLIDCardExt extends ResultIDCard {
	/**
	 * Keys shared by the JSON writer and reader for the barcode's permission and blood type.
	 */
	public static final String BLOOD_TYPE = "bloodType";
	public static final String PERMISSION_TYPE = "permissionType";
    static final Logger LOG = LoggerFactory.getLogger(ResultCOLIDCardExt.class);

	/**
	 * Stays null until getDocument() creates it, so read it only through that method.
	 */
	private COLIDCardExt document;
    /**
     * Result class constructor
     */
    public ResultCOLIDCardExt() {
        super();
    }

    public ResultCOLIDCardExt(IDDocument document, MobbScanDocumentSide mobbScanDocumentSide){
        super(document, mobbScanDocumentSide);
    }

    @Override
	public COLIDCardExt getDocument(){
        // Because creation is lazy, if the superclass constructor reaches getDocument(), the card
        // it creates survives, since a field without an initializer is not reset after super()
        // returns.
        if (null == document){
            document = new COLIDCardExt();
        }
        return document;
    }

    @Override
	public void fillDocumentWithBackSide(IDDocument document) {
    	super.fillDocumentWithBackSide(document);
    	
    	COLIDCardExt colidCardExtBackSide = null;    	
    	
    	// The back side may arrive as the card itself or wrapped in an IDDocumentHelper; any other
    	// type, or a wrapper holding another type, contributes no barcode.
    	if(document instanceof COLIDCardExt){
    		colidCardExtBackSide = (COLIDCardExt)document;
    	}else if (document instanceof IDDocumentHelper){
    		IDDocumentHelper helper = (IDDocumentHelper)document;
    		if(helper.getDocument() instanceof COLIDCardExt){
    			colidCardExtBackSide = (COLIDCardExt)helper.getDocument();
    		}
    	}
    	
    	// Copied only when present, so a back side without barcode data keeps a barcode from an
    	// earlier reading.
    	if(null != colidCardExtBackSide && null != colidCardExtBackSide.getColidCardExtPDF417()){
    		getDocument().setColidCardExtPDF417(colidCardExtBackSide.getColidCardExtPDF417());
    	}
    }
    
    @Override
	public void appendSpecificFields2JsonDocument(JSONObject jsonDocument) {
		// Nothing is appended when jsonDocument is null or no barcode is held. scores is written
		// out but is not among the nine keys that fillWithJSONObject reads back.
		if(null != jsonDocument && null != getDocument().getColidCardExtPDF417() ){
			JSONObject pdf417JsonObject = new JSONObject();
			pdf417JsonObject.put("documentNumber", getDocument().getColidCardExtPDF417().getDocumentNumber());			
			pdf417JsonObject.put("name", getDocument().getColidCardExtPDF417().getName());
			
			pdf417JsonObject.put("dateOfBirth", getDocument().getColidCardExtPDF417().getDateOfBirth());
			pdf417JsonObject.put("dateOfIssuing", getDocument().getColidCardExtPDF417().getDateOfIssuing());
			pdf417JsonObject.put("dateOfExpiry", getDocument().getColidCardExtPDF417().getDateOfExpiry());
			
			pdf417JsonObject.put(PERMISSION_TYPE, getDocument().getColidCardExtPDF417().getPermissionType());
			pdf417JsonObject.put(BLOOD_TYPE, getDocument().getColidCardExtPDF417().getBloodType());

			pdf417JsonObject.put("nationality", getDocument().getColidCardExtPDF417().getNationality());
			pdf417JsonObject.put("gender", getDocument().getColidCardExtPDF417().getGender());
			
			pdf417JsonObject.put("scores", getDocument().getColidCardExtPDF417().getScores());
			
			jsonDocument.put("pdf417", pdf417JsonObject);
		}			
	}

    @Override
	public void fillWithJSONObject(JSONObject jsonDocument,IDDocument document) { 
    	LOG.debug("Filling document with json information");
    	// Common fields are always filled; barcode data is read only for a COLIDCardExt whose
    	// common object holds a non-null pdf417 entry.
    	JSONObject jsonObjectWithCommonInfo = fillCommonBackFieldsWithJSONObject(document, jsonDocument);

		if (document instanceof COLIDCardExt){
			if ((null != jsonObjectWithCommonInfo)) {
				if (jsonObjectWithCommonInfo.containsKey("pdf417")){	

					JSONObject pdf417Info = (JSONObject)jsonObjectWithCommonInfo.get("pdf417");	
					if(null != pdf417Info){						
						COLIDCardExtPDF417 pdf417 = null;
						
						COLIDCardExt colidCardExt = (COLIDCardExt) document;						
						// An existing barcode object is updated in place and a new one is created
						// otherwise; any of the nine keys missing from the JSON sets that field to
						// null.
						pdf417 = colidCardExt.getColidCardExtPDF417();
						if (null == pdf417){
							pdf417 = new COLIDCardExtPDF417();
						}
						
						pdf417.setDocumentNumber((String)pdf417Info.get("documentNumber"));
						pdf417.setName((String)pdf417Info.get("name"));
						
						pdf417.setPermissionType((String)pdf417Info.get(PERMISSION_TYPE));
						pdf417.setDateOfBirth((String)pdf417Info.get("dateOfBirth"));
						pdf417.setDateOfIssuing((String)pdf417Info.get("dateOfIssuing"));
						pdf417.setDateOfExpiry((String)pdf417Info.get("dateOfExpiry"));
						
						pdf417.setGender((String)pdf417Info.get("gender"));
						pdf417.setBloodType((String)pdf417Info.get(BLOOD_TYPE));
						pdf417.setNationality((String)pdf417Info.get("nationality"));
						
						 ((COLIDCardExt) document).setColidCardExtPDF417(pdf417);
					}
				}
			}	
		}	
    }   
}
