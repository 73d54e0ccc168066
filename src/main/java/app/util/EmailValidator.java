/*
 * Checks whether a whole string has the shape of an email address, without looking up the domain.
 */
package app.util;

import java.util.regex.Pattern;

public class EmailValidator {

    /** A local part, "@", and a domain holding at least one dot, with no spaces. */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isValid(String email) {
        return EMAIL.matcher(email).matches();
    }
}
