package com.renrolia.mobbscan.org.json.simple.parser;

import org.json.simple.parser.ParseException;

/**
 * A text that is not valid JSON, as json-simple's parser found it.
 */
public class MobbScanParseException extends Exception {

    public MobbScanParseException(ParseException cause) {
        super(cause.toString(), cause);
    }
}
