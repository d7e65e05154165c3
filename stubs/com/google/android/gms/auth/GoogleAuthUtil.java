// Stand-in for play-services-auth's GoogleAuthUtil (a sign-in service, not rebuilt here): hands
// out a random token per account and scope, which the Drive server stand-in accepts.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final Map<String, String> tokens = new HashMap<>();

    private GoogleAuthUtil() {}

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("no account");
        }
        String key = accountName + " " + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(key, token);
        }
        return token;
    }

    public static synchronized void clearToken(Context context, String token) {
        tokens.values().remove(token);
    }
}
