// Stand-in for play-services-auth's GoogleSignInClient (see GoogleSignIn): sign-in is the system
// account chooser, sign-out has nothing to revoke.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient(Context context, GoogleSignInOptions options) {
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
