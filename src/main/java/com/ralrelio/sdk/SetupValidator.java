package com.ralrelio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

/**
 * Checks the host app's integration off the UI thread: AdActivity declared in its manifest and
 * an app key set. Each fault goes to the listener's onIntegrationError, and the outcome to the
 * callback's onTaskComplete on the UI thread. It also reads the device values that the consent
 * and startup requests send.
 */
final class SetupValidator {
    private final Context context;
    private final TaskCallback<Boolean> callback;
    private final HandlerAdListener listener;

    SetupValidator(Context context, TaskCallback<Boolean> callback, HandlerAdListener listener) {
        this.context = context;
        this.callback = callback;
        this.listener = listener;
    }

    void execute() {
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs here, off the UI thread, because it reads system services and the manifest.
                final boolean valid = validate();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Always reached, whether or not the checks passed.
                        callback.onTaskComplete(valid);
                    }
                });
            }
        }, "validation").start();
    }

    /**
     * Every check runs even after a failure, so the listener hears about every fault, not only the
     * first.
     */
    private boolean validate() {
        boolean valid = true;
        try {
            if (!HttpConfig.hasActivity(context, AdActivity.class)) {
                listener.onIntegrationError(AdActivity.class.getName() + " is not declared in the manifest");
                valid = false;
            }
        } catch (Exception e) {
            listener.onIntegrationError(e.getMessage());
            valid = false;
        }
        if (HttpConfig.getAppKey() == null || HttpConfig.getAppKey().isEmpty()) {
            listener.onIntegrationError("No app key: call AdConfig.setAppKey");
            valid = false;
        }
        // The device values are stored even when a check failed, because they are set after the
        // checks.
        HttpConfig.setSessionId(HttpConfig.getAndroidIdHash(context));
        HttpConfig.setUserAgent(WebSettings.getDefaultUserAgent(context));
        HttpConfig.setNetworkCode(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperator());
        return valid;
    }
}
