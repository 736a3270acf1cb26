/*
 * Stores the duoku login values in the core LoginParams with put: the channel uid under "uid", the
 * token under "token", and the argument of setLoginStateUrl under "schemeVersion".
 */
package tortatix.sdk.common.duoku.params;

import com.tortatix.sdk.core.param.LoginParams;

/**
 * The duoku login as the core login checks it: the channel uid and access token, and the login
 * scheme version.
 */
public class CommonLoginParams extends LoginParams {

    public void setBasicParams(String uid, String token) {
        put("uid", uid);
        put("token", token);
    }

    public void setLoginStateUrl(String loginStateUrl) {
        put("schemeVersion", loginStateUrl);
    }
}
