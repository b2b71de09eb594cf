/*
 * Keeps only the payment status code, read either from a key-value answer or from its text form;
 * getResultStatus gives null when neither form held a status.
 */
package com.tellalia.txb.erge.util;

import java.util.Map;

/** Alipay's answer; resultStatus 9000 is paid, 6001 cancelled. */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    /** The answer as text: resultStatus={9000};memo={...};result={...}. */
    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={")) {
                // The status is what lies between the opening brace and the last closing brace, so
                // "resultStatus={9000}" gives "9000".
                resultStatus = part.substring("resultStatus={".length(), part.lastIndexOf('}'));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
