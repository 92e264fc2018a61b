package rallalin.com.amyx_android_falcon_sale.customtools;

import android.util.Patterns;

public class CustomEmail {

    /**
     * Checks the form of an address (name@domain.tld); surrounding spaces are ignored. Null or
     * empty is not valid.
     */
    public static boolean isEmailValid(String email) {
        if (email == null || email.trim().equals("")) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
