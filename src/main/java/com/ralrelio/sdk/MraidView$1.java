package com.ralrelio.sdk;

import android.view.View;

/**
 * Passes every click on the view to MraidView.handleClick.
 */
final class MraidView$1 implements View.OnClickListener {

    final MraidView mraidView;

    MraidView$1(MraidView mraidView) {
        this.mraidView = mraidView;
    }

    public final void onClick(View param) {
        mraidView.handleClick();
    }
}
