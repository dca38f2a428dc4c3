/*
 * Holds and serializes the dual-SIM description. toString writes the fields as name=value pairs
 * split by ';'. loadFromString parses them back, field by field, into a fresh info and keeps the
 * defaults for any field the string lacks. Parsing demands both slot values, and every string
 * toString writes contains them.
 */
package com.daltedex.smartdialer.telephony;

import android.text.TextUtils;

/**
 * How the phone tells its two SIM cards apart: the extra of the call broadcasts that names the
 * card (slotKey) and its value for card one and card two, each card's subscription id, and the
 * phone account id the call log writes for each card. It is stored as its fields string
 * ("slot_key=slot;slot_one=0;slot_two=1;..."), the form the dual-SIM database answers too.
 */
public class DualSimInfo {
    /** Fields string of no info. */
    public static final String DUAL_EMPTY = "<dual-empty>";
    /** Fields string of a single-SIM phone. */
    public static final String SINGLE = "<single>";

    public String slotKey;
    /**
     * By default card one is 0 and card two is 1, and neither card has a subscription (-1).
     */
    public int slotOne = 0;
    public int slotTwo = 1;
    public int subOne = -1;
    public int subTwo = -1;
    public String logOne;
    public String logTwo;

    /**
     * A fields string that is not of this form: no slot values, or a value that is not a number.
     */
    public static class DSIFormatException extends Exception {
        public DSIFormatException(String message) {
            super(message);
        }
    }

    public static DualSimInfo loadFromString(String fields) throws DSIFormatException {
        if (TextUtils.isEmpty(fields)) {
            throw new DSIFormatException("no fields");
        }
        DualSimInfo info = new DualSimInfo();
        boolean one = false;
        boolean two = false;
        try {
            // split drops trailing empty strings, so a final ';' is accepted. Unknown field names
            // are skipped.
            for (String field : fields.split(";")) {
                int eq = field.indexOf('=');
                // A field without '=', or with an empty name, throws. This also rejects DUAL_EMPTY
                // and SINGLE, and any empty segment between two ';'.
                if (eq <= 0) {
                    throw new DSIFormatException("not a field: " + field);
                }
                String name = field.substring(0, eq).trim();
                String value = field.substring(eq + 1).trim();
                if ("slot_key".equals(name)) {
                    info.slotKey = value;
                } else if ("slot_one".equals(name)) {
                    info.slotOne = Integer.parseInt(value);
                    one = true;
                } else if ("slot_two".equals(name)) {
                    info.slotTwo = Integer.parseInt(value);
                    two = true;
                } else if ("sub_one".equals(name)) {
                    info.subOne = Integer.parseInt(value);
                } else if ("sub_two".equals(name)) {
                    info.subTwo = Integer.parseInt(value);
                } else if ("log_one".equals(name)) {
                    info.logOne = value;
                } else if ("log_two".equals(name)) {
                    info.logTwo = value;
                }
            }
        } catch (NumberFormatException e) {
            // A slot or sub value that is not an integer ends the parse, carrying the parser's
            // message.
            throw new DSIFormatException(e.getMessage());
        }
        // Example: "slot_key=slot;slot_one=0;slot_two=1" loads with slotKey "slot", slots 0 and 1,
        // subscriptions -1 and null log ids. Leaving out slot_two throws, even though the default
        // would be 1.
        if (!one || !two) {
            throw new DSIFormatException("no slot values: " + fields);
        }
        return info;
    }

    /**
     * The fields string, which loadFromString reads back.
     */
    @Override
    public String toString() {
        StringBuilder fields = new StringBuilder();
        // An empty slotKey is left out and loads back as null.
        if (!TextUtils.isEmpty(slotKey)) {
            fields.append("slot_key=").append(slotKey).append(';');
        }
        fields.append("slot_one=").append(slotOne).append(";slot_two=").append(slotTwo)
                .append(";sub_one=").append(subOne).append(";sub_two=").append(subTwo);
        // The log ids are written only as a pair; if either is null, both load back as null.
        if (logOne != null && logTwo != null) {
            fields.append(";log_one=").append(logOne).append(";log_two=").append(logTwo);
        }
        return fields.toString();
    }
}
