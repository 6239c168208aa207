package com.zebra.sdk.comm.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the query variables of a printer's NFC URL (e.g. "...nfc?mB=...&mW=...").
 */
public class ZebraUrlParser {

    public Map<String, String> getVariables(String url) {
        Map<String, String> variables = new LinkedHashMap<String, String>();
        int start = url.indexOf('?');
        if (start == -1) {
            return variables;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    variables.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    variables.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return variables;
    }
}
