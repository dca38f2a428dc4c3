/*
 * Recognises mainland mobile numbers after stripping spacing and the country prefix.
 */
package com.daltedex.smartdialer.utils;

/**
 * Phone number checks.
 */
public class PhoneNumberUtil {

    /**
     * A mainland mobile number (11 digits from 13 to 19), with or without the +86 / 0086 prefix,
     * spaces or dashes; the numbers a VoIP invite can be sent to.
     */
    public static boolean isVoipCellPhoneNumber(String number) {
        if (number == null) {
            return false;
        }
        // Whitespace and dashes are removed first, e.g. "+86 139-1234-5678" becomes
        // "+8613912345678" and then "13912345678", which passes.
        String digits = number.replaceAll("[\\s-]", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        } else if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        }
        // matches needs the whole string to fit, so extra digits or a second prefix fail.
        return digits.matches("1[3-9]\\d{9}");
    }
}
