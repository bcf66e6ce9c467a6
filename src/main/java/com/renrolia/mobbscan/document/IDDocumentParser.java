package com.renrolia.mobbscan.document;

import com.renrolia.mobbscan.parser.Parser;

/**
 * Parser of one field or group of fields of an ID document.
 */
public abstract class IDDocumentParser extends Parser {
}
