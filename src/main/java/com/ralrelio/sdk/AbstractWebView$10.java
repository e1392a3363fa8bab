package com.ralrelio.sdk;

final class AbstractWebView$10
  implements HttpTaskCallback
{
  final BannerListener listener;
  final int index;
  final String url;

  AbstractWebView$10(BannerListener paramBannerListener, int paramInt, String paramString)
  {
    this.listener = paramBannerListener;
    this.index = paramInt;
    this.url = paramString;
  }

  public final void launchNewHttpTask()
  {
    HttpTask localHttpTask = new HttpTask(AdControllerBase.context, this.url, this);
    // The request runs on its own thread, so this returns before any banner data arrives.
    new Thread(localHttpTask, "absimp").start();
  }

  public final void onTaskComplete(Object paramObject)
  {
    // The cast expects HttpTask to deliver a String; any other result type throws
    // ClassCastException here.
    String str = (String)paramObject;
    Logger.log("Banner Data: " + str);
    this.listener.onBannerDataReceived(this.index);
  }
}
