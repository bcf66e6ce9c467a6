package com.renrolia.mobbscan.document.esp.idcardrp;

import com.renrolia.mobbscan.document.esp.ESPIDCard;

/**
 * Spanish Document: Tarjeta de identidad/Identity Card old version (Residencia Permanente)
 */
@Deprecated
public class ESPIDCardRP extends ESPIDCard {

	/**
	 * This card type always has a personal number.
	 */
	@Override
	public boolean hasPersonalNumber() {
		return true;
	}
}
