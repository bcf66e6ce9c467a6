package com.renrolia.mobbscan.org.json.simple.parser;

import com.renrolia.mobbscan.org.json.simple.MobbScanJSONObject;

import org.json.simple.JSONArray;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON with json-simple. Objects come back as {@link MobbScanJSONObject}, arrays as
 * JSONArray, whole numbers as Long and the others as Double.
 */
public class MobbScanJSONParser {

    private static final ContainerFactory CONTAINERS = new ContainerFactory() {
        @Override
        public Map createObjectContainer() {
            return new MobbScanJSONObject();
        }

        @Override
        public List creatArrayContainer() {
            return new JSONArray();
        }
    };

    public Object parse(Reader in) throws IOException, MobbScanParseException {
        try {
            return new JSONParser().parse(in, CONTAINERS);
        } catch (ParseException e) {
            throw new MobbScanParseException(e);
        }
    }
}
