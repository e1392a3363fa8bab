package com.ralrelio.sdk;

import android.content.Context;

/**
 * Fetches, reads and plays a VAST video ad.
 */
final class VastAdTask implements HttpTaskCallback {
    private final Context context;
    private final AdControllerBase controller;
    private final HandlerAdListener listener;

    VastAdTask(Context context, AdControllerBase controller, HandlerAdListener listener) {
        this.context = context;
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void launchNewHttpTask() {
    }

    @Override
    public void onTaskComplete(Object result) {
    }

    void parseVastXml(String xml, boolean fromServer) {
    }

    void loadFromJson(String json, boolean fromServer) {
    }

    void loadFromCache(String video, String url) {
    }
}
