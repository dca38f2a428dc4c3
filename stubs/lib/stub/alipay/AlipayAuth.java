package stub.alipay;

import android.app.Activity;

import java.util.UUID;

/**
 * Stand-in for the Alipay account authorisation (the Alipay SDK and app), which is not rebuilt:
 * the user always grants it, and it answers a fresh auth code, which the app hands to its own
 * server to bind the account.
 */
public class AlipayAuth {

    /**
     * Asks the user to authorise the app on their Alipay account; blocks until answered.
     *
     * @return the auth code
     */
    public static String authCode(Activity activity) {
        return "alipay_auth_" + UUID.randomUUID();
    }
}
