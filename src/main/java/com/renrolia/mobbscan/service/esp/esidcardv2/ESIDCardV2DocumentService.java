/*
 * Holds the ESIDCardV2 section objects in fourteen fields, each with a plain getter and setter and
 * no other logic. Nothing is created here, so every field stays null until its setter is called
 * and callers must wire each section they use. Getters hand back the stored reference, so a
 * section's state is shared with everyone else who holds the same object.
 */
package com.renrolia.mobbscan.service.esp.esidcardv2;

import com.renrolia.mobbscan.document.esp.esidcardv2.section.ESIDCardV2BackSection;
import com.renrolia.mobbscan.document.esp.esidcardv2.section.ESIDCardV2FrontIDNumberSection;
import com.renrolia.mobbscan.document.esp.esidcardv2.section.ESIDCardV2FrontIDNumberTesseractSection;
import com.renrolia.mobbscan.document.esp.esidcardv2.section.ESIDCardV2FrontNameSection;
import com.renrolia.mobbscan.document.esp.esidcardv2.section.ESIDCardV2FrontSection;
import com.renrolia.mobbscan.document.esp.esidcardv2.section.ESIDCardV2GenderTesseractSection;
import com.renrolia.mobbscan.document.esp.esidcardv2.section.ESIDCardV2LaserMarkSection;
import com.renrolia.mobbscan.document.esp.esidcardv2.section.ESIDCardV2MRZImageSection;
import com.renrolia.mobbscan.document.esp.esidcardv2.section.ESIDCardV2MRZSection;
import com.renrolia.mobbscan.document.esp.esidcardv2.section.ESIDCardV2PhotoImageSection;
import com.renrolia.mobbscan.document.esp.esidcardv2.section.ESIDCardV2RegionGoogleSection;
import com.renrolia.mobbscan.document.esp.esidcardv2.section.ESIDCardV2RegionSection;
import com.renrolia.mobbscan.document.esp.esidcardv2.section.ESIDCardV2SignatureImageSection;

/**
 * Has no constructor beyond the default, so a new instance holds only nulls.
 */
public class ESIDCardV2DocumentService {

	/**
	 * Its accessors spell the prefix "Esid" in lower case. Under JavaBeans naming its property is
	 * therefore esidCardV2LaserMarkSection, unlike the esIDCardV2 prefix used by the other
	 * thirteen.
	 */
	private ESIDCardV2LaserMarkSection esidCardV2LaserMarkSection;
	
	/**
	 * This field and esIDCardV2MRZCalamariSection both have type ESIDCardV2MRZSection. They are
	 * separate slots, so setting one leaves the other unchanged.
	 */
	private ESIDCardV2MRZSection esIDCardV2MRZSection;

	private ESIDCardV2RegionSection esIDCardV2RegionSection;

	private ESIDCardV2BackSection esIDCardV2BackSection;

	private ESIDCardV2FrontSection esIDCardV2FrontSection;

	private ESIDCardV2FrontIDNumberSection esIDCardV2FrontIDNumberSection;
	
	/**
	 * Stored beside esIDCardV2FrontIDNumberSection as a separate field of a different type;
	 * neither is derived from the other here.
	 */
	private ESIDCardV2FrontIDNumberTesseractSection esIDCardV2FrontIDNumberTesseractSection;

	/**
	 * The photo, signature and MRZ image sections are independent references; nothing here links
	 * them.
	 */
	private ESIDCardV2PhotoImageSection esIDCardV2PhotoImageSection;

	private ESIDCardV2SignatureImageSection esIDCardV2SignatureImageSection;

	private ESIDCardV2MRZImageSection esIDCardV2MRZImageSection;

	private ESIDCardV2FrontNameSection esIDCardV2FrontNameSection;

	private ESIDCardV2RegionGoogleSection esIDCardV2RegionGoogleSection;

	/**
	 * Declared as ESIDCardV2MRZSection rather than a type of its own, so any ESIDCardV2MRZSection
	 * instance can be placed here.
	 */
	private ESIDCardV2MRZSection esIDCardV2MRZCalamariSection;

	private ESIDCardV2GenderTesseractSection esIDCardV2GenderTesseractSection;

	

	/**
	 * Returns null if the matching setter was never called.
	 */
	public ESIDCardV2LaserMarkSection getEsidCardV2LaserMarkSection() {
		return esidCardV2LaserMarkSection;
	}

	/**
	 * Replaces the stored reference without any check; passing null clears it.
	 */
	public void setEsidCardV2LaserMarkSection(ESIDCardV2LaserMarkSection esidCardV2LaserMarkSection) {
		this.esidCardV2LaserMarkSection = esidCardV2LaserMarkSection;
	}

	public ESIDCardV2MRZSection getEsIDCardV2MRZSection() {
		return esIDCardV2MRZSection;
	}

	public void setEsIDCardV2MRZSection(ESIDCardV2MRZSection esIDCardV2MRZSection) {
		this.esIDCardV2MRZSection = esIDCardV2MRZSection;
	}

	public ESIDCardV2RegionSection getEsIDCardV2RegionSection() {
		return esIDCardV2RegionSection;
	}

	public void setEsIDCardV2RegionSection(ESIDCardV2RegionSection esIDCardV2RegionSection) {
		this.esIDCardV2RegionSection = esIDCardV2RegionSection;
	}

	public ESIDCardV2BackSection getEsIDCardV2BackSection() {
		return esIDCardV2BackSection;
	}

	public void setEsIDCardV2BackSection(ESIDCardV2BackSection esIDCardV2BackSection) {
		this.esIDCardV2BackSection = esIDCardV2BackSection;
	}

	public ESIDCardV2FrontSection getEsIDCardV2FrontSection() {
		return esIDCardV2FrontSection;
	}

	public void setEsIDCardV2FrontSection(ESIDCardV2FrontSection esIDCardV2FrontSection) {
		this.esIDCardV2FrontSection = esIDCardV2FrontSection;
	}

	public ESIDCardV2FrontIDNumberSection getEsIDCardV2FrontIDNumberSection() {
		return esIDCardV2FrontIDNumberSection;
	}

	public void setEsIDCardV2FrontIDNumberSection(ESIDCardV2FrontIDNumberSection esIDCardV2FrontIDNumberSection) {
		this.esIDCardV2FrontIDNumberSection = esIDCardV2FrontIDNumberSection;
	}

	public ESIDCardV2FrontIDNumberTesseractSection getEsIDCardV2FrontIDNumberTesseractSection() {
		return esIDCardV2FrontIDNumberTesseractSection;
	}

	public void setEsIDCardV2FrontIDNumberTesseractSection(
			ESIDCardV2FrontIDNumberTesseractSection esIDCardV2FrontIDNumberTesseractSection) {
		this.esIDCardV2FrontIDNumberTesseractSection = esIDCardV2FrontIDNumberTesseractSection;
	}

	public ESIDCardV2PhotoImageSection getEsIDCardV2PhotoImageSection() {
		return esIDCardV2PhotoImageSection;
	}

	public void setEsIDCardV2PhotoImageSection(ESIDCardV2PhotoImageSection esIDCardV2PhotoImageSection) {
		this.esIDCardV2PhotoImageSection = esIDCardV2PhotoImageSection;
	}

	public ESIDCardV2SignatureImageSection getEsIDCardV2SignatureImageSection() {
		return esIDCardV2SignatureImageSection;
	}

	public void setEsIDCardV2SignatureImageSection(ESIDCardV2SignatureImageSection esIDCardV2SignatureImageSection) {
		this.esIDCardV2SignatureImageSection = esIDCardV2SignatureImageSection;
	}

	public ESIDCardV2MRZImageSection getEsIDCardV2MRZImageSection() {
		return esIDCardV2MRZImageSection;
	}

	public void setEsIDCardV2MRZImageSection(ESIDCardV2MRZImageSection esIDCardV2MRZImageSection) {
		this.esIDCardV2MRZImageSection = esIDCardV2MRZImageSection;
	}

	public ESIDCardV2FrontNameSection getEsIDCardV2FrontNameSection() {
		return esIDCardV2FrontNameSection;
	}

	public void setEsIDCardV2FrontNameSection(ESIDCardV2FrontNameSection esIDCardV2FrontNameSection) {
		this.esIDCardV2FrontNameSection = esIDCardV2FrontNameSection;
	}

	public ESIDCardV2RegionGoogleSection getEsIDCardV2RegionGoogleSection() {
		return esIDCardV2RegionGoogleSection;
	}

	public void setEsIDCardV2RegionGoogleSection(ESIDCardV2RegionGoogleSection esIDCardV2RegionGoogleSection) {
		this.esIDCardV2RegionGoogleSection = esIDCardV2RegionGoogleSection;
	}

	/**
	 * Reads only the Calamari slot, never esIDCardV2MRZSection, even though the two share a type.
	 */
	public ESIDCardV2MRZSection getEsIDCardV2MRZCalamariSection() {
		return esIDCardV2MRZCalamariSection;
	}

	/**
	 * Writes only the Calamari slot; the other ESIDCardV2MRZSection field is untouched.
	 */
	public void setEsIDCardV2MRZCalamariSection(ESIDCardV2MRZSection esIDCardV2MRZCalamariSection) {
		this.esIDCardV2MRZCalamariSection = esIDCardV2MRZCalamariSection;
	}

	public ESIDCardV2GenderTesseractSection getEsIDCardV2GenderTesseractSection() {
		return esIDCardV2GenderTesseractSection;
	}

	/**
	 * Like every setter here, this one stores whatever it is given, null included.
	 */
	public void setEsIDCardV2GenderTesseractSection(ESIDCardV2GenderTesseractSection esIDCardV2GenderTesseractSection) {
		this.esIDCardV2GenderTesseractSection = esIDCardV2GenderTesseractSection;
	}

}
