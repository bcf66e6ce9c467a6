package com.renrolia.mobbscan.document;

/**
 * The holder's data as read from the document's visual inspection zone.
 */
public class VIZData extends ZoneData {
}
