/*
 * Envelope variant that leaves apiData as an untyped Gson JsonObject, null when the answer has no
 * apiData.
 */
package com.pribedex.monster.android.model;

import com.google.gson.JsonObject;

/**
 * Envelope whose apiData is kept as a JSON tree, for callers that read it themselves.
 */
public class BaseModelJson extends BaseModel {

    private JsonObject apiData;

    public JsonObject getApiData() {
        return apiData;
    }
}
