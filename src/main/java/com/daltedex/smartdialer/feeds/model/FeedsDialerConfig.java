/*
 * Holds the call-log entrance window; the field initializers are the defaults, and fields present
 * in the pushed JSON replace them.
 */
package com.daltedex.smartdialer.feeds.model;

/**
 * The feeds settings of the dialer: when the call-log news entrance is shown.
 */
public class FeedsDialerConfig {
    private CalllogEnterConfig calllogEnterConfig = new CalllogEnterConfig();

    public CalllogEnterConfig getCalllogEnterConfig() {
        return calllogEnterConfig;
    }

    /**
     * The entrance's window, [begin, end) as "HH:mm", and the same hours as the guide tells them.
     */
    public static class CalllogEnterConfig {
        /**
         * begin and end are 24-hour HH:mm text; the display pair is read separately, so a push
         * that changes only begin and end leaves the shown hours at their defaults.
         */
        private String begin = "18:00";
        private String end = "23:00";
        private String displayBegin = "18点";
        private String displayEnd = "23点";

        public String getBegin() {
            return begin;
        }

        public String getEnd() {
            return end;
        }

        public String getDisplayBegin() {
            return displayBegin;
        }

        public String getDisplayEnd() {
            return displayEnd;
        }
    }
}
