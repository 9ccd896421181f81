/*
 * Stand-in for the com.github.atzcx appverupdater library, which no package registry serves.
 * Own code written from this project's callers (PilotingPresenter, DialogBuilderFactory).
 */
package com.github.atzcx.appverupdater;

import com.github.atzcx.appverupdater.enums.UpdateErrors;

/** How an update check ended. */
public interface Callback {
    void onFailure(UpdateErrors updateErrors);

    void onDialogNotShown();

    void onDialogDismiss();

    void onComplete();
}
