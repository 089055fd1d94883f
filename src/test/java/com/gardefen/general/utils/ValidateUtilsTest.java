/*
 * Checks the ValidateUtils rules for text, collections and mobile numbers, each with a passing
 * case and the edge cases that fail.
 */
package com.gardefen.general.utils;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The input checks the forms and list handlers rest on.
 */
public class ValidateUtilsTest {

    @Test
    public void everyStringMustHoldText() {
        // validateString takes several strings and passes only when each one holds non-blank text;
        // a single null or whitespace-only entry, or a null array, fails the whole call.
        assertTrue(ValidateUtils.validateString("1995-05-05", "街道1号"));
        assertFalse(ValidateUtils.validateString("1995-05-05", null));
        assertFalse(ValidateUtils.validateString("1995-05-05", " \n"));
        assertFalse(ValidateUtils.validateString((String[]) null));
    }

    @Test
    public void aCollectionMustHoldAnElement() {
        assertTrue(ValidateUtils.validateConnection(Collections.singletonList("a")));
        assertFalse(ValidateUtils.validateConnection(Collections.emptyList()));
        assertFalse(ValidateUtils.validateConnection(null));
    }

    @Test
    public void aMobileIsElevenDigitsStartingWithOne() {
        assertTrue(ValidateUtils.isMobile("13800000001"));
        assertTrue(ValidateUtils.isMobile("19912345678"));
        // Ten digits, twelve digits, a leading 2, a letter and a leading space each break the
        // pattern; null fails rather than throws.
        assertFalse(ValidateUtils.isMobile("1380000000"));
        assertFalse(ValidateUtils.isMobile("138000000012"));
        assertFalse(ValidateUtils.isMobile("23800000001"));
        assertFalse(ValidateUtils.isMobile("1380000000a"));
        assertFalse(ValidateUtils.isMobile(" 13800000001"));
        assertFalse(ValidateUtils.isMobile(null));
    }
}
