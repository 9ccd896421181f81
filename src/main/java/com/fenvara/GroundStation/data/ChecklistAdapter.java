/*
 * Binds a list of ChecklistItem objects to RecyclerView rows. Each row is a bare CheckBox built in
 * code. The adapter keeps the caller's list, not a copy, and writes each tick straight into its
 * item, so the caller's list always holds the user's choices. The optional listener is told
 * afterwards.
 */
package com.fenvara.GroundStation.data;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.List;

/**
 * Shows each checklist item as a check box; ticking one updates the item and tells the listener.
 */
public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ViewHolder> {

    /**
     * Called after the item has already been updated. It gets the row's adapter position at the
     * moment of the click.
     */
    public interface OnItemCheckedChangeListener {
        void onItemCheckedChanged(int position, ChecklistItem item, boolean isChecked);
    }

    private final List<ChecklistItem> mItems;
    /**
     * Optional; while it is null, a tick only updates the item. It is read on each change, so it
     * can be set at any time.
     */
    private OnItemCheckedChangeListener mListener;

    public ChecklistAdapter(List<ChecklistItem> items) {
        mItems = items;
    }

    public void setOnItemClickListener(OnItemCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox checkBox = new CheckBox(parent.getContext());
        // Full width, with the height wrapping the text; a child of a RecyclerView takes
        // RecyclerView.LayoutParams.
        checkBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChecklistItem item = mItems.get(position);
        // The old listener is cleared first, so setting the recycled box's state reports nothing.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setText(item.getText());
        holder.mCheckBox.setChecked(item.isChecked());
        // The lambda keeps this item, but it asks for the position at click time, so the position
        // stays right even if rows moved after binding.
        holder.mCheckBox.setOnCheckedChangeListener((button, isChecked) -> {
            item.setChecked(isChecked);
            if (mListener != null) {
                mListener.onItemCheckedChanged(holder.getAdapterPosition(), item, isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The size of the shared list, so changes made to it elsewhere appear only after the
        // adapter is notified.
        return mItems.size();
    }

    /**
     * Row view and check box are the same object, kept here so binding needs no view lookup.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox mCheckBox;

        ViewHolder(CheckBox checkBox) {
            super(checkBox);
            mCheckBox = checkBox;
        }
    }
}
