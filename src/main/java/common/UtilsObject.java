package common;

import java.security.SecureRandom;

public class UtilsObject {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random verify code of 6 digits. */
    public static String randomNumeric6() {
        // Zero-padded, so 42 becomes "000042"; always six digits, 000000 to 999999.
        return String.format("%06d", RANDOM.nextInt(1000000));
    }
}
