/*
 * Stand-in for the com.github.atzcx appverupdater library, which no package registry serves.
 * Own code written from this project's callers (PilotingPresenter, DialogBuilderFactory).
 */
package com.github.atzcx.appverupdater.interfaces;

import android.app.Dialog;
import android.content.Context;

import com.github.atzcx.appverupdater.models.Update;

public interface CustomUpdateDialogBuilder {
    Dialog showDialog(Context context, Update update, CharSequence noteHeading, CharSequence positiveText,
                      CharSequence negativeText, CharSequence neutralText, DialogListener listener);
}
