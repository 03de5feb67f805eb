/*
 * Passes a screen's progress dialog to its host; AuthActivity dismisses it on destroy.
 */
package com.wellaren.activity.auth;

import android.app.ProgressDialog;

public interface AuthLoadingListener {
    void onLoadingStart(ProgressDialog dialog);
}
