package com.renrolia.mobbscan.document;

/**
 * The holder's data as read from the document's machine readable zone.
 */
public class MRZData extends ZoneData {
}
