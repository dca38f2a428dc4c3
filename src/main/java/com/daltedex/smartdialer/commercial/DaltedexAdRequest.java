/*
 * Builds the ad server's query from named parameters. Each builder method stores its value as text
 * under a fixed key. build copies the map into a request that later builder calls cannot change,
 * and toQuery hands out a fresh copy on each call. Keys keep the order in which they were first
 * set, and setting a key again replaces its value in place.
 */
package com.daltedex.smartdialer.commercial;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the app's own ad server: the slot, the kind and number of ads, their size, and the
 * call context they are shown in.
 */
public class DaltedexAdRequest {
    private final Map<String, String> mParams;

    private DaltedexAdRequest(Map<String, String> params) {
        mParams = params;
    }

    public int getTu() {
        // tu must have been set on the builder; otherwise parsing the missing value throws
        // NumberFormatException.
        return Integer.parseInt(mParams.get("tu"));
    }

    /**
     * The request as the server's query parameters.
     */
    public Map<String, String> toQuery() {
        // A copy, so callers that add or remove parameters do not change this request.
        return new LinkedHashMap<>(mParams);
    }

    public static class Builder {
        private final Map<String, String> mParams = new LinkedHashMap<>();

        private Builder put(String key, Object value) {
            // String.valueOf turns numbers into decimal text and a null value into the text null.
            mParams.put(key, String.valueOf(value));
            return this;
        }

        public Builder tu(int tu) {
            return put("tu", tu);
        }

        public Builder adType(String adType) {
            return put("adtype", adType);
        }

        public Builder number(int number) {
            return put("adn", number);
        }

        public Builder adClass(String adClass) {
            return put("adclass", adClass);
        }

        public Builder requestType(String requestType) {
            return put("rt", requestType);
        }

        public Builder width(int width) {
            return put("w", width);
        }

        public Builder height(int height) {
            return put("h", height);
        }

        public Builder otherPhone(String otherPhone) {
            return put("other_phone", otherPhone);
        }

        public Builder callType(String callType) {
            return put("call_type", callType);
        }

        public Builder voipType(String voipType) {
            return put("voip_type", voipType);
        }

        public Builder ito(long ito) {
            return put("ito", ito);
        }

        public Builder et(long et) {
            return put("et", et);
        }

        public Builder contactName(String contactName) {
            return put("contact_name", contactName);
        }

        public DaltedexAdRequest build() {
            // Copied so the same builder can go on to build other requests without affecting this
            // one.
            return new DaltedexAdRequest(new LinkedHashMap<>(mParams));
        }
    }
}
