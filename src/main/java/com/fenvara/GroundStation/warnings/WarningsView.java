/*
 * Holds the views of one warning banner and styles them. The caller first injects the root view,
 * text, icon and buttons through the view setters, then applies text, icon, severity colour,
 * closeability and actions. The styling setters dereference those views, so calling them before
 * injection throws NullPointerException. Visibility and closeability are read back from the views,
 * while severity colour, both actions and the swipe flag live in fields.
 */
package com.fenvara.GroundStation.warnings;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvara.GroundStation.R;

public class WarningsView {

    private View mMainView;
    private Button mCloseButton;
    private Button mActionButton1;
    private TextView mTextView;
    private ImageView mIconView;
    private Context mContext;
    private SeverityColor mSeverityColor;
    private Command mCommand;
    private CloseCommand mCloseCommand;
    private boolean mIsSwiped;

    public WarningsView(Context context) {
        mContext = context;
    }

    public View getMainView() {
        return mMainView;
    }

    public void setMainView(View view) {
        mMainView = view;
    }

    public Button getCloseButton() {
        return mCloseButton;
    }

    public void setCloseButton(Button closeButton) {
        mCloseButton = closeButton;
    }

    public Button getActionButton1() {
        return mActionButton1;
    }

    public void setActionButton1(Button actionButton1) {
        mActionButton1 = actionButton1;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setTextView(TextView editText) {
        mTextView = editText;
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public void setIconView(ImageView iconView) {
        mIconView = iconView;
    }

    /**
     * INVISIBLE also counts as hidden; only VISIBLE returns true.
     */
    public boolean isWarningVisible() {
        return mMainView.getVisibility() == View.VISIBLE;
    }

    public void setWarningVisibility(boolean isVisible) {
        // Uses GONE rather than INVISIBLE, so a hidden banner frees its layout space.
        mMainView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public SeverityColor getSeverityColor() {
        return mSeverityColor;
    }

    /**
     * Takes the same 0, 1 and 2 severities as WarningsEnum. 0 gives the info background,
     * mixed-case text and a blue tint; 1 and 2 uppercase the text and tint it orange or red. Any
     * other value, or a null context, changes nothing and leaves getSeverityColor() at its
     * previous value, which is null before the first valid call.
     */
    public void setWarningSeverityColor(int warningSeverityColor) {
        if (mContext != null) {
            if (warningSeverityColor == 0) {
                mMainView.setBackgroundResource(R.drawable.notification_warning_info_bg);
                mTextView.setAllCaps(false);
                mIconView.setColorFilter(ContextCompat.getColor(mContext, R.color.theme_info));
                mSeverityColor = SeverityColor.BLUE;
            }
            if (warningSeverityColor == 1) {
                mMainView.setBackgroundResource(R.drawable.notification_warning_bg);
                mTextView.setAllCaps(true);
                mIconView.setColorFilter(ContextCompat.getColor(mContext, R.color.theme_orange));
                mSeverityColor = SeverityColor.ORANGE;
            }
            if (warningSeverityColor == 2) {
                mMainView.setBackgroundResource(R.drawable.notification_warning_error_bg);
                mTextView.setAllCaps(true);
                mIconView.setColorFilter(ContextCompat.getColor(mContext, R.color.theme_red));
                mSeverityColor = SeverityColor.RED;
            }
        }
    }

    /**
     * Only stored; unlike setCloseAction, this attaches no listener to any view.
     */
    public void setClickAction(Command command) {
        mCommand = command;
    }

    public void setSwiped(boolean swiped) {
        mIsSwiped = swiped;
    }

    public boolean isSwiped() {
        return mIsSwiped;
    }

    public Command getClickAction() {
        return mCommand;
    }

    public void setCloseAction(CloseCommand closeCommand) {
        mCloseCommand = closeCommand;
        // The lambda reads mCloseCommand at click time, so a null command set here fails only when
        // the button is pressed.
        mCloseButton.setOnClickListener(view -> mCloseCommand.closeCommand());
    }

    public CloseCommand getCloseAction() {
        return mCloseCommand;
    }

    public void setWarningText(String warningText) {
        mTextView.setText(warningText);
    }

    public void setWarningIcon(int warningIcon) {
        mIconView.setImageResource(warningIcon);
    }

    public void setWarningCloseable(boolean warningCloseable) {
        // Closeability is kept only as the button's visibility, which isWarningCloseable reads
        // back.
        mCloseButton.setVisibility(warningCloseable ? View.VISIBLE : View.GONE);
    }

    public boolean isWarningCloseable() {
        return mCloseButton.getVisibility() == View.VISIBLE;
    }
}
