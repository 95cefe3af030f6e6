/*
 * Turns a parsed service answer into either nothing or an exception, so callers only ever see
 * answers whose success flag is true.
 */
package com.tapsdk.antiaddiction.skynet;

import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tds.gson.JsonElement;
import com.tds.gson.JsonObject;

/**
 * Checks a `{"success":…, "data":…}` answer: one without success true throws
 * AntiServerException(code, msg) taken from its data (-1 and "" when absent).
 */
public class NetServerErrorChecker {

    public void check(JsonObject answer) {
        JsonElement success = answer.get("success");
        if (success != null && success.isJsonPrimitive() && success.getAsBoolean()) {
            return;
        }
        JsonElement data = answer.get("data");
        // Missing or non-object data counts as empty. For example,
        // {"success":false,"data":{"code":7,"msg":"m"}} throws (7, "m"), and {"success":false}
        // throws (-1, "").
        JsonObject error = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        throw new AntiServerException(error.has("code") ? error.get("code").getAsInt() : -1,
                error.has("msg") ? error.get("msg").getAsString() : "");
    }
}
