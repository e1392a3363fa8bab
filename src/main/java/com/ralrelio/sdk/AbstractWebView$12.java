package com.ralrelio.sdk;

import android.widget.FrameLayout;
import android.widget.ImageView;

final class AbstractWebView$12
  implements Runnable
{
  final AbstractWebView webView;
  private static final byte[] encodedTag = {67, -99, 75, 106, 11, 5, 6, -12};
  private static int decoderState = 163;

  AbstractWebView$12(AbstractWebView paramAbstractWebView)
  {
    this.webView = paramAbstractWebView;
  }

  public final void run()
  {
    try
    {
      this.webView.stopLoading();
      // 16908290 is android.R.id.content; the cast throws if that view is not a FrameLayout, which
      // lands in the catch below.
      FrameLayout localFrameLayout = (FrameLayout)this.webView.getRootView().findViewById(16908290);
      ImageView localImageView = (ImageView)localFrameLayout.findViewById(439759797);
      localFrameLayout.removeView(localImageView);
      // The event is only dispatched after loading stops and the image is removed; a failure in
      // any earlier step skips it.
      this.webView.eventHandler.handleEvent(this.webView, this.webView.adData.getEventData());
      return;
    }
    catch (Exception localException)
    {
      // Decode the obfuscated log message byte by byte
      int sourceIndex = -1;
      byte[] source = encodedTag;
      sourceIndex += 4;
      int value = 0;
      value += 99;
      int outIndex = -1;
      byte[] decoded = new byte[5];
      int previous = 0;
      byte delta = 0;
      int emitNext;
      if (source == null) {
        previous = 99;
        delta = 3;
        emitNext = 0;
      } else {
        emitNext = 1;
      }
      while (true) {
        if (emitNext != 0) {
          outIndex++;
          sourceIndex++;
          decoded[outIndex] = (byte)value;
          // Exactly five bytes are emitted; the reads touch encodedTag indexes 4 through 7, so the
          // array needs at least eight entries.
          if (outIndex == 4) {
            Logger.error(new String(decoded, 0).intern(), localException);
            return;
          }
          previous = value;
          delta = source[sourceIndex];
          emitNext = 0;
          continue;
        }
        value = previous + delta - 2;
        emitNext = 1;
      }
    }
  }
}
