package com.renrolia.mobbscan.org.json.simple;

import org.json.simple.JSONObject;

/**
 * JSON object of the engine's results: json-simple's {@link JSONObject} (a map written out by
 * toJSONString) under the engine's own name.
 */
public class MobbScanJSONObject extends JSONObject {
}
