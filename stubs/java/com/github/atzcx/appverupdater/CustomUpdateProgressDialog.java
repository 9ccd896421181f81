/*
 * Stand-in for the com.github.atzcx appverupdater library, which no package registry serves.
 * Own code written from this project's callers (PilotingPresenter, DialogBuilderFactory).
 */
package com.github.atzcx.appverupdater;

import android.app.Dialog;
import android.content.Context;

/** The download's progress dialog; the builder's subclass shows the percentage. */
public abstract class CustomUpdateProgressDialog extends Dialog {
    public CustomUpdateProgressDialog(Context context) {
        super(context);
    }

    public abstract void setProgress(int percent);
}
