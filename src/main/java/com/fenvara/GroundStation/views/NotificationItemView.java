/*
 * A LinearLayout row that inflates its own layout with a text line and a close button. The close
 * click is forwarded to one optional listener, which receives the row itself rather than the
 * button.
 */
package com.fenvara.GroundStation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvara.GroundStation.R;

public class NotificationItemView extends LinearLayout {

    private OnClickListener mCloseButtonListener;
    private Button mCloseButton;
    private TextView mTextView;

    public NotificationItemView(Context context) {
        super(context);
        initializeViews(context);
    }

    public NotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public NotificationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children directly to this layout.
        inflater.inflate(R.layout.notification_item_view, this);
        // A row made in code gets no onFinishInflate call, so its children are looked up here.
        onFinishInflate();
    }

    /**
     * When the row is inflated from XML, the framework calls this again after the constructor's
     * call; the lookups and listener setup simply repeat.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up here, after inflation.
        mCloseButton = findViewById(R.id.close_button);
        mTextView = findViewById(R.id.text);
        mCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                triggerClickListener();
            }
        });
    }

    /**
     * Clicks that arrive before any listener is registered are dropped.
     */
    private void triggerClickListener() {
        if (mCloseButtonListener != null)
            mCloseButtonListener.onClick(this);
    }

    /**
     * Holds one listener; a later call replaces it, and passing null stops forwarding.
     */
    public void setOnCloseButtonClickListener(OnClickListener listener) {
        mCloseButtonListener = listener;
    }

    public void setText(String text) {
        mTextView.setText(text);
    }
}
