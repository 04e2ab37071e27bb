// Stand-in for Google Play services' GoogleSignInAccount (not the real library).
package com.google.android.gms.auth.api.signin;

/**
 * Carries no email, unlike Play services' GoogleSignInAccount.
 */
public class GoogleSignInAccount {
    private final String id, displayName, idToken;

    public GoogleSignInAccount(String id, String displayName, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
