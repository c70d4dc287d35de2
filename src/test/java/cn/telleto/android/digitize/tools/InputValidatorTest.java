package cn.telleto.android.digitize.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The forms the login, register and password screens check before they send anything.
 */
public class InputValidatorTest {

    @Test
    public void phoneMustBeAnElevenDigitMobileNumber() {
        // A valid phone has eleven digits starting with 1; both a 13 and a 19 prefix pass.
        assertTrue(InputValidator.isValidPhone("13812345678"));
        assertTrue(InputValidator.isValidPhone("19912345678"));
        // Ten or twelve digits, a leading 2 and embedded spaces all fail.
        assertFalse(InputValidator.isValidPhone("1381234567"));
        assertFalse(InputValidator.isValidPhone("138123456789"));
        assertFalse(InputValidator.isValidPhone("23812345678"));
        assertFalse(InputValidator.isValidPhone("138 1234 567"));
        // Null gives false instead of throwing.
        assertFalse(InputValidator.isValidPhone(null));
    }

    @Test
    public void smsCodeIsFourToSixDigits() {
        // Four and six digits are inclusive bounds; three, seven, or a letter fail.
        assertTrue(InputValidator.isValidCode("1234"));
        assertTrue(InputValidator.isValidCode("123456"));
        assertFalse(InputValidator.isValidCode("123"));
        assertFalse(InputValidator.isValidCode("1234567"));
        assertFalse(InputValidator.isValidCode("12a4"));
    }

    @Test
    public void emailNeedsANameAndADottedDomain() {
        // A dot and a plus sign are allowed in the name; the domain needs a dot, and an empty name
        // or a space fails.
        assertTrue(InputValidator.isValidEmail("li.ming+dict@mail.example.com"));
        assertFalse(InputValidator.isValidEmail("li.ming@example"));
        assertFalse(InputValidator.isValidEmail("@example.com"));
        assertFalse(InputValidator.isValidEmail("li ming@example.com"));
    }

    @Test
    public void passwordIsSixToTwentyPrintableAsciiCharacters() {
        assertTrue(InputValidator.isValidPassword("abc123"));
        // Exactly twenty characters including symbols pass; twenty-one fail, as do five, a space,
        // or non-ASCII letters.
        assertTrue(InputValidator.isValidPassword("A1!b2@c3#d4$e5%f6^g7"));
        assertFalse(InputValidator.isValidPassword("abc12"));
        assertFalse(InputValidator.isValidPassword("A1!b2@c3#d4$e5%f6^g7h"));
        assertFalse(InputValidator.isValidPassword("abc 123"));
        assertFalse(InputValidator.isValidPassword("密码abc123"));
    }
}
