/* Stand-in for the Facebook SDK 4.x (a sign-in service that is not rebuilt here): only the members the app calls. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);
    void onCancel();
    void onError(FacebookException error);
}
