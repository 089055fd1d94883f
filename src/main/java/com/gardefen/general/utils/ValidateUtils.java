/*
 * Static checks for required text fields, non-empty collections and the mobile number format. Each
 * returns false on null instead of throwing.
 */
package com.gardefen.general.utils;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class ValidateUtils {

    /**
     * A mainland mobile number: 11 digits, starting with 1 and then 3 to 9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True only when every value is non-null and not blank.
     */
    public static boolean validateString(String... values) {
        // A null array fails, as from validateString((String[]) null). A call with no values
        // passes, because the loop never runs.
        if (values == null) {
            return false;
        }
        for (String value : values) {
            // trim() makes whitespace-only input such as "  " count as empty.
            if (value == null || value.trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the collection is non-null and holds at least one element.
     */
    public static boolean validateConnection(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
