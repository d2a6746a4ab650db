// Stand-in for Account Kit's AccessToken. The app asks for an authorization code (ResponseType.CODE),
// so the stand-in sign-in screen never returns one of these.
package com.facebook.accountkit;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
