/*
 * Static checks on profile field values, each returning whether the value is acceptable; most trim
 * the value and match it against a fixed pattern or one of Android's Patterns. Values must not be
 * null, since every check calls a method on them.
 */
package helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/** Checks the values typed into profile fields before they are saved. */
public final class Validator {
    /**
     * First character a letter, then up to 49 letters, spaces, dots, apostrophes or hyphens: 1 to
     * 50 characters after trimming.
     */
    private static final Pattern NAME = Pattern.compile("^[\\p{L}][\\p{L} .'-]{0,49}$");
    private static final Pattern EMPLOYEE_ID = Pattern.compile("^[A-Za-z0-9-_/]{1,30}$");
    /**
     * Letters, digits and hyphens, 4 to 48 characters.
     */
    private static final Pattern BARCODE = Pattern.compile("^[A-Za-z0-9-]{4,48}$");
    private static final Pattern PHONE_DIGITS = Pattern.compile("^[0-9]{6,15}$");
    private static final int MAX_TEXT = 500;

    private Validator() {
    }

    public static boolean isValidFirstName(String value) {
        return NAME.matcher(value.trim()).matches();
    }

    public static boolean isValidLastName(String value) {
        return NAME.matcher(value.trim()).matches();
    }

    public static boolean isValidText(String value) {
        // Emptiness is judged after trimming, but the 500-character limit counts the untrimmed
        // value, surrounding spaces included.
        return !TextUtils.isEmpty(value.trim()) && value.length() <= MAX_TEXT;
    }

    public static boolean isValidEmployeeId(String value) {
        return EMPLOYEE_ID.matcher(value.trim()).matches();
    }

    public static boolean isValidEmail(String value) {
        return Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
    }

    public static boolean isValidUrl(String value) {
        return Patterns.WEB_URL.matcher(value.trim()).matches();
    }

    public static boolean isValidBarcode(String value) {
        return BARCODE.matcher(value.trim()).matches();
    }

    /**
     * A phone number is 6 to 15 digits once spaces, dashes, dots and brackets are removed; with a
     * country code ("+44" or "44") the whole number, code included, stays within 15 digits.
     */
    public static boolean isValidPhone(Context context, String value, String countryCode) {
        // Removes whitespace, brackets, dots and dashes, then one leading plus: "(12) 345-6789"
        // becomes "123456789".
        String digits = value.replaceAll("[\\s().-]", "");
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        if (!PHONE_DIGITS.matcher(digits).matches()) {
            return false;
        }
        String code = countryCode == null ? "" : countryCode.replaceAll("[^0-9]", "");
        // Passes if the digits plus the code's digits fit in 15, or if the digits already start
        // with the code: 15 digits beginning 44 with code "+44" pass although 15 + 2 = 17.
        return digits.length() + code.length() <= 15 || digits.startsWith(code);
    }
}
