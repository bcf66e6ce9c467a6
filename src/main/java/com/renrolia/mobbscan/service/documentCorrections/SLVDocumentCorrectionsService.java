/*
 * Builds lookup tables for "SLV" document corrections and matches professions against them.
 * loadData splits typeCorrection on '#', fetches rows for each key from documentCorrectionsDAO,
 * and hands them to the fill method whose constant matches that key. The fill methods share the
 * available lists: class-type and class-brand rows both add to availableClasses, and class-brand
 * and brand-model rows both add to availableBrands. Both the DAO and typeCorrection must be set
 * before loadData runs. getProfessionByDistance depends on availableProfessions, so until loadData
 * has filled that list it returns only the input.
 */
package com.renrolia.mobbscan.service.documentCorrections;

import com.renrolia.mobbscan.dao.DocumentCorrectionsDAO;
import com.renrolia.mobbscan.tools.LevenshteinResult;
import com.renrolia.mobbscan.tools.StringUtils;
import com.renrolia.mobbscan.vo.DocumentCorrections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SLVDocumentCorrectionsService {

	public static final String SLV_DRIVING_LICENSE_CLASS_TYPE_CORRECTION = "SLV_DRIVING_LICENSE_CLASS_TYPE";
	public static final String SLV_PROFESSIONS_CORRECTION = "SLV_PROFESSIONS";

	public static final String SLV_DRIVING_LICENSE_CLASS_BRAND_CORRECTION = "SLV_DRIVING_LICENSE_CLASS_BRAND";
	public static final String SLV_DRIVING_LICENSE_BRAND_MODEL_CORRECTION = "SLV_DRIVING_LICENSE_BRAND_MODEL";

	/**
	 * loadData queries this once for each key in typeCorrection.
	 */
	protected DocumentCorrectionsDAO documentCorrectionsDAO;
	
	/**
	 * Correction keys joined by '#'. For example,
	 * "SLV_PROFESSIONS#SLV_DRIVING_LICENSE_CLASS_BRAND" fills only availableProfessions and
	 * classBrandMap. If this is null, the split in loadData throws a NullPointerException.
	 */
	protected String typeCorrection;

	/**
	 * Each map goes from an original value to every replacement read for it, in row order. Unlike
	 * the available lists, these value lists keep duplicates, so a repeated row or a second
	 * loadData call adds the value again.
	 */
	protected HashMap<String, List<String>> classTypeMap = new HashMap<String, List<String>>();
	protected HashMap<String, List<String>> classBrandMap = new HashMap<String, List<String>>();
	protected HashMap<String, List<String>> brandModelMap = new HashMap<String, List<String>>();

	/**
	 * Every available list is kept free of duplicates by a contains check, which is a linear scan
	 * for each row.
	 */
	protected List<String> availableClasses = new ArrayList<String>();
	protected List<String> availableTypes = new ArrayList<String>();
	protected List<String> availableProfessions = new ArrayList<String>();

	protected List<String> availableBrands = new ArrayList<String>();
	protected List<String> availableModels = new ArrayList<String>();


	/**
	 * Does nothing; all tables stay empty until loadData is called.
	 */
	public void init() {

	}

	public void loadData() {
		
		String[] typeList = typeCorrection.split("#");
		for(int i = 0; i < typeList.length; i++) {
			String tmpTypeCorrection = typeList[i];
			// The query runs before the key is matched. A key equal to none of the four constants
			// still costs a lookup, but its rows are discarded. Matching is exact and
			// case-sensitive.
			List<DocumentCorrections> documentCorrectionsList = documentCorrectionsDAO.findReplacementWord("SLV", tmpTypeCorrection);
			if(tmpTypeCorrection.equals(SLV_DRIVING_LICENSE_CLASS_TYPE_CORRECTION)) {
				fillClassTypeMap(documentCorrectionsList);
			}else if(tmpTypeCorrection.equals(SLV_PROFESSIONS_CORRECTION)) {
				fillProfessions(documentCorrectionsList);
			}else if(tmpTypeCorrection.equals(SLV_DRIVING_LICENSE_CLASS_BRAND_CORRECTION)) {
				fillClassBrandMap(documentCorrectionsList);
			}else if(tmpTypeCorrection.equals(SLV_DRIVING_LICENSE_BRAND_MODEL_CORRECTION)) {
				fillBrandModelMap(documentCorrectionsList);
			}
		}



	}

	private void fillClassTypeMap(List<DocumentCorrections> documentCorrectionsList) {

		for (DocumentCorrections tmpDC : documentCorrectionsList) {
			String tmpClass = tmpDC.getOriginalValue();
			String tmpType = tmpDC.getReplacementValue();

			if (!availableClasses.contains(tmpClass)) {
				availableClasses.add(tmpClass);
			}
			if (!availableTypes.contains(tmpType)) {
				availableTypes.add(tmpType);
			}

			if (!classTypeMap.containsKey(tmpClass)) { // NO existe la clase
				List<String> types = new ArrayList<String>();
				types.add(tmpType);
				classTypeMap.put(tmpClass, types);
			} else {
				classTypeMap.get(tmpClass).add(tmpType);
			}
		}
	}

	/**
	 * Only originalValue is read; the replacement values of profession rows are ignored.
	 */
	private void fillProfessions(List<DocumentCorrections> documentCorrectionsList) {

		for (DocumentCorrections tmpDC : documentCorrectionsList) {
			String tmpProfession = tmpDC.getOriginalValue();
			if (!availableProfessions.contains(tmpProfession)) {
				availableProfessions.add(tmpProfession);
			}
		}
	}

	private void fillClassBrandMap(List<DocumentCorrections> documentCorrectionsList) {

		for (DocumentCorrections tmpDC : documentCorrectionsList) {
			String tmpClass = tmpDC.getOriginalValue();
			String tmpBrand = tmpDC.getReplacementValue();

			if (!availableClasses.contains(tmpClass)) {
				availableClasses.add(tmpClass);
			}
			if (!availableBrands.contains(tmpBrand)) {
				availableBrands.add(tmpBrand);
			}

			if (!classBrandMap.containsKey(tmpClass)) { // NO existe la clase
				List<String> brands = new ArrayList<String>();
				brands.add(tmpBrand);
				classBrandMap.put(tmpClass, brands);
			} else {
				classBrandMap.get(tmpClass).add(tmpBrand);
			}
		}
	}

	private void fillBrandModelMap(List<DocumentCorrections> documentCorrectionsList) {

		for (DocumentCorrections tmpDC : documentCorrectionsList) {
			String tmpBrand = tmpDC.getOriginalValue();
			String tmpModel = tmpDC.getReplacementValue();

			if (!availableBrands.contains(tmpBrand)) {
				availableBrands.add(tmpBrand);
			}
			if (!availableModels.contains(tmpModel)) {
				availableModels.add(tmpModel);
			}

			if (!brandModelMap.containsKey(tmpBrand)) { // NO existe la marca
				List<String> models = new ArrayList<String>();
				models.add(tmpModel);
				brandModelMap.put(tmpBrand, models);
			} else {
				brandModelMap.get(tmpBrand).add(tmpModel);
			}
		}
	}



	public String getTypeCorrection() {
		return typeCorrection;
	}

	public void setTypeCorrection(String typeCorrection) {
		this.typeCorrection = typeCorrection;
	}

	public DocumentCorrectionsDAO getDocumentCorrectionsDAO() {
		return documentCorrectionsDAO;
	}

	public void setDocumentCorrectionsDAO(DocumentCorrectionsDAO documentCorrectionsDAO) {
		this.documentCorrectionsDAO = documentCorrectionsDAO;
	}

	public HashMap<String, List<String>> getClassTypeMap() {
		return classTypeMap;
	}

	public void setClassTypeMap(HashMap<String, List<String>> classTypeMap) {
		this.classTypeMap = classTypeMap;
	}

	public List<String> getAvailableClasses() {
		return availableClasses;
	}

	public void setAvailableClasses(List<String> availableClasses) {
		this.availableClasses = availableClasses;
	}

	public List<String> getAvailableTypes() {
		return availableTypes;
	}

	public void setAvailableTypes(List<String> availableTypes) {
		this.availableTypes = availableTypes;
	}
	
	public List<String> getAvailableProfessions() {
		return availableProfessions;
	}

	public void setAvailableProfessions(List<String> availableProfessions) {
		this.availableProfessions = availableProfessions;
	}

	public HashMap<String, List<String>> getClassBrandMap() {
		return classBrandMap;
	}

	public HashMap<String, List<String>> getBrandModelMap() {
		return brandModelMap;
	}

	public List<String> getAvailableBrands() {
		return availableBrands;
	}

	public List<String> getAvailableModels() {
		return availableModels;
	}

	/**
	 * Returns the last candidate in list order whose distance is at most the current bound. The
	 * bound starts at the distance argument and drops to each accepted match. For example, with
	 * distance 2, a candidate at 1 lowers the bound to 1, and a later candidate also at 1 replaces
	 * it because the test is <=. If no candidate qualifies, only the input is set on the result.
	 */
	public LevenshteinResult getProfessionByDistance(String profession, int distance) {

		LevenshteinResult result = new LevenshteinResult();
		result.setInput(profession);
		for (String avaliableProfession : availableProfessions) {

			// Parentheses are dropped only for the comparison; the stored result keeps the
			// original text with them.
			String tmp = avaliableProfession.replaceAll("\\(", "").replaceAll("\\)", "");
			int currectDistance = StringUtils.getLevenshteinDistance(tmp, profession);

			if (currectDistance <= distance) {
				distance = currectDistance;
				result.setDistance(distance);
				result.setResult(avaliableProfession);
			}

			// No later candidate can beat an exact match, so the scan stops early.
			if (currectDistance == 0) {
				break;
			}

		}

		return result;
	}

}
