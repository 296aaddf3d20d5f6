package com.microsoft.identity.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import java.util.Date;

import localcloud.LocalAccount;

/**
 * Stand-in for MSAL's single-account application: interactive sign-in signs in the local test
 * account at once (no browser); silent sign-in works for that account until it signs out. Tokens
 * last one hour.
 */
class SingleAccountPublicClientApplication implements ISingleAccountPublicClientApplication {
    private static final String PREFS = "local_msal";
    private static final String KEY_USERNAME = "username";
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    private final SharedPreferences prefs;
    private final PublicClientApplicationConfiguration configuration;
    private final Handler main = new Handler(Looper.getMainLooper());

    SingleAccountPublicClientApplication(Context context, PublicClientApplicationConfiguration configuration) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.configuration = configuration;
    }

    private IAccount signedInAccount() {
        String username = prefs.getString(KEY_USERNAME, null);
        if (username == null) return null;
        String authority = configuration.getDefaultAuthority().getAuthorityURL().toString();
        return new IAccount() {
            @Override
            public String getUsername() {
                return username;
            }

            @Override
            public String getAuthority() {
                return authority;
            }
        };
    }

    private IAuthenticationResult resultFor(IAccount account) {
        Date expiresOn = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        return new IAuthenticationResult() {
            @Override
            public String getAccessToken() {
                return LocalAccount.MICROSOFT_TOKEN;
            }

            @Override
            public IAccount getAccount() {
                return account;
            }

            @Override
            public Date getExpiresOn() {
                return expiresOn;
            }
        };
    }

    /**
     * This stub never calls onAccountChanged, even after a sign-in or sign-out. MSAL calls it when
     * the stored account differs from the one it last reported.
     */
    @Override
    public void getCurrentAccountAsync(CurrentAccountCallback callback) {
        IAccount account = signedInAccount();
        main.post(() -> callback.onAccountLoaded(account));
    }

    @Override
    public void acquireToken(AcquireTokenParameters parameters) {
        if (parameters.activity == null) {
            main.post(() -> parameters.callback.onError(new MsalException("invalid_parameter", "activity is null")));
            return;
        }
        prefs.edit().putString(KEY_USERNAME, LocalAccount.EMAIL).apply();
        IAuthenticationResult result = resultFor(signedInAccount());
        main.post(() -> parameters.callback.onSuccess(result));
    }

    @Override
    public void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters) {
        try {
            IAuthenticationResult result = acquireTokenSilent(parameters);
            main.post(() -> parameters.callback.onSuccess(result));
        } catch (MsalException e) {
            main.post(() -> parameters.callback.onError(e));
        }
    }

    /**
     * MSAL refuses this blocking call on the main thread, but this stub answers on any thread. It
     * compares only usernames and ignores the requested scopes and authority.
     */
    @Override
    public IAuthenticationResult acquireTokenSilent(AcquireTokenSilentParameters parameters) throws MsalException {
        IAccount account = signedInAccount();
        if (account == null || parameters.account == null
                || !account.getUsername().equals(parameters.account.getUsername())) {
            throw new MsalException("no_account_found", "No signed-in account matches the request");
        }
        return resultFor(account);
    }

    @Override
    public void signOut(SignOutCallback callback) {
        prefs.edit().remove(KEY_USERNAME).apply();
        main.post(callback::onSignOut);
    }

    @Override
    public PublicClientApplicationConfiguration getConfiguration() {
        return configuration;
    }
}
