package com.fenvara.GroundStation.data;

/**
 * One step of a checklist: its text and whether the user ticked it.
 */
public class ChecklistItem {
    private final String mText;
    private boolean mChecked;

    public ChecklistItem(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
