/*
 * Formats integer fen amounts as yuan strings with exactly two decimals.
 */
package com.daltedex.smartdialer.voip.c2c.assetinfo.util;

import java.util.Locale;

public class PropertyExchangeUtil {

    /**
     * Cash kept in fen, shown in yuan: 1234 gives "12.34".
     */
    public static String getCashString(int fen) {
        // Locale.US keeps a dot as the separator, and %02d pads the cents, so 5 gives "0.05" and
        // 1200 gives "12.00".
        return String.format(Locale.US, "%d.%02d", fen / 100, Math.abs(fen % 100));
    }
}
