/*
 * Gives a random UUID as 32 hex characters, hyphens removed.
 */
package common;

import java.util.UUID;

public class UUIDGenerator {

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
