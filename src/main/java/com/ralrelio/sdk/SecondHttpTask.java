package com.ralrelio.sdk;

/**
 * Fetches the script that rich-media banners need into HttpConfig's extra info, then shows the
 * banner.
 */
final class SecondHttpTask implements HttpTaskCallback {
    private final AdView adView;

    SecondHttpTask(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void launchNewHttpTask() {
        String url = Url.getUrl(Url.UrlKey.script);
        new Thread(new HttpTask(adView.getContext(), url, this), "script").start();
    }

    @Override
    public void onTaskComplete(Object script) {
        // A null script is stored as it is, and MraidView then loads the content without a script
        // block.
        HttpConfig.setExtraInfo((String) script);
        // The banner's views are built on the handler's thread, not on the thread that delivered
        // the script.
        adView.handler.post(new Runnable() {
            @Override
            public void run() {
                adView.loadRichMediaAd();
            }
        });
    }
}
