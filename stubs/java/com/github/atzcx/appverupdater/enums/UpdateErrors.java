/*
 * Stand-in for the com.github.atzcx appverupdater library, which no package registry serves.
 * Own code written from this project's callers (PilotingPresenter, DialogBuilderFactory).
 */
package com.github.atzcx.appverupdater.enums;

public enum UpdateErrors {
    NETWORK_NOT_AVAILABLE,
    JSON_FILE_IS_MISSING,
    DOWNLOAD_FAILED
}
