// Stand-in for the Facebook SDK's AccessToken (not the real SDK): the token of the identity a run
// or test supplies through LoginManager.setTestIdentity; set as current by a successful login.
package com.facebook;

import java.util.Set;

public final class AccessToken {
    private static AccessToken current;
    final String token, userId, name;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, String name, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return false;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + userId + " permissions:" + permissions + "}";
    }
}
