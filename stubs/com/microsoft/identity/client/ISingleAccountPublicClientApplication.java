package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/** Stand-in for MSAL's single-account application: the calls the app makes. */
public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {
    /**
     * Only part of MSAL's interface is declared here; the real one also has signIn and
     * getCurrentAccount.
     */
    void getCurrentAccountAsync(CurrentAccountCallback callback);

    void acquireToken(AcquireTokenParameters parameters);

    void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters);

    IAuthenticationResult acquireTokenSilent(AcquireTokenSilentParameters parameters) throws MsalException, InterruptedException;

    void signOut(SignOutCallback callback);

    PublicClientApplicationConfiguration getConfiguration();

    interface CurrentAccountCallback {
        void onAccountLoaded(IAccount activeAccount);

        void onAccountChanged(IAccount priorAccount, IAccount currentAccount);

        void onError(MsalException exception);
    }

    interface SignOutCallback {
        void onSignOut();

        void onError(MsalException exception);
    }
}
