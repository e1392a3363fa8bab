package com.ralrelio.sdk;

final class VpaidLayout$EndcardWebView$9$1 implements Runnable {
    final VpaidLayout$EndcardWebView$9 owner;

    VpaidLayout$EndcardWebView$9$1(VpaidLayout$EndcardWebView$9 owner) {
        this.owner = owner;
    }

    /**
     * Adds the close control to the endcard view when the owner posts this task.
     */
    public final void run() {
        this.owner.view.addClose();
    }
}
