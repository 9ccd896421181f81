/*
 * Stand-in for the com.github.atzcx appverupdater library, which no package registry serves.
 * Own code written from this project's callers (PilotingPresenter, DialogBuilderFactory).
 */
package com.github.atzcx.appverupdater.models;

/** The update file's content: {"version": "...", "url": "...", "notes": "..."}. */
public class Update {
    private String version;
    private String url;
    private String notes;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getNotes() {
        return notes;
    }
}
