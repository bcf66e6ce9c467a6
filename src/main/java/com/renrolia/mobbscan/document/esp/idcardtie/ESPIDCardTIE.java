package com.renrolia.mobbscan.document.esp.idcardtie;

import com.renrolia.mobbscan.document.esp.ESPIDCard;

/**
 * Spanish Document: Tarjeta de Identidad de Extranjero (foreigner's identity card).
 */
public class ESPIDCardTIE extends ESPIDCard {
}
