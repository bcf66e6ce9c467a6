package com.renrolia.mobbscan.document.esp.idcardv4;

import com.renrolia.mobbscan.document.esp.ESPIDCard;

/**
 * Spanish Document: DNI 4.0, the identity card issued since 2021.
 */
public class ESPIDCardV4 extends ESPIDCard {
}
