/*
 * Shows the flight settings pane, five tiles for magnetometer, controls mode, speed choice, speed
 * profile and mapping picture, and serves as the view for a FlightParamsPresenter. User changes on
 * the switch and radio groups become booleans or option indices passed to the presenter, and the
 * presenter updates the screen back through the contract setters. Tile indices and option indices
 * are positions in parallel arrays, so the TILE_ constants must follow the order of mTileRefs and
 * mControlsRefs, and each radio id array gives option i at index i. The presenter is created after
 * binding and detached before unbinding.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.contracts.FlightParamsContract;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;

import org.jetbrains.annotations.NotNull;

public class FlightParamsFragment extends Fragment implements FlightParamsContract.TheView
{
    /**
     * Position of each tile in mTileRefs and mControlsRefs, passed as tileIndex to
     * setTileAvailability and setTileVisibility. For example, TILE_SPEED_PROFILE (3) selects
     * mSpeedProfileTile and mSpeedProfileRadioGroup.
     */
    public static final int TILE_MAGNETOMETER = 0;
    public static final int TILE_CONTROLS_MODE = 1;
    public static final int TILE_SPEED_CHOICE = 2;
    public static final int TILE_SPEED_PROFILE = 3;
    public static final int TILE_MAPPING_PICTURE = 4;

    /**
     * Indices into mMappingPicturesResources for setMappingPicture: 0 shows
     * piloting_profile_mode_1 and 1 shows piloting_profile_mode_2.
     */
    public static final int PICTURE_MODE_1 = 0;
    public static final int PICTURE_MODE_2 = 1;

    /**
     * Tile opacity set by setTileAvailability; an unavailable tile is drawn at 30% opacity but
     * stays on screen.
     */
    private static final float ENABLED_ALPHA = 1.0f;
    private static final float DISABLED_ALPHA = 0.3f;

    @BindView(R.id.block_magnetometer) View mMagnetometerTile;
    @BindView(R.id.block_control_mode) View mControlsModeTile;
    @BindView(R.id.block_speed_mode) View mSpeedChoiceTile;
    @BindView(R.id.block_speed_profile) View mSpeedProfileTile;
    @BindView(R.id.block_flight_modes) View mMappingTile;

    @BindView(R.id.magnetometer_switch) Switch mMagnetometerEnableSwitch;
    @BindView(R.id.radio_group_control_mode) RadioGroup mControlsModeRadioGroup;
    @BindView(R.id.radio_group_speed_choice) RadioGroup mSpeedChoiceRadioGroup;
    @BindView(R.id.radio_group_speed_profile) RadioGroup mSpeedProfileRadioGroup;
    @BindView(R.id.flight_mode_mapping_picture) ImageView mMappingPicture;
    @BindView(R.id.old_protocol_warning) TextView mNotAvailableTextView;

    /**
     * Built in onCreateView after binding and nulled in onDestroyView. The null checks in
     * setTileAvailability and setTileVisibility rely on this to ignore calls made while no view
     * exists.
     */
    private View[] mTileRefs = null;
    private View[] mControlsRefs = null;

    private FlightParamsPresenter mPresenter;
    private Unbinder mUnbinder;

    /**
     * Radio button ids in option order. A button's position here is the int the presenter sends
     * and receives, so reordering the ids changes what each index means.
     */
    private int[] mControlsModeRadioButtonMatch = {R.id.radio_control_mode_1, R.id.radio_control_mode_2};
    private int[] mSpeedChoiceRadioButtonMatch = {R.id.radio_speed_mode_fast, R.id.radio_speed_mode_slow};
    private int[] mSpeedProfileRadioButtonMatch = {R.id.radio_speed_profile_flat, R.id.radio_speed_profile_overshoot};

    private int[] mMappingPicturesResources = { R.drawable.piloting_profile_mode_1, R.drawable.piloting_profile_mode_2 };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.flight_settings_pane, container, false);

        mUnbinder = ButterKnife.bind(this, root);

        // Filled only after ButterKnife.bind, because the bound fields are still null before it;
        // element order follows the TILE_ constants.
        mTileRefs = new View[] {mMagnetometerTile, mControlsModeTile, mSpeedChoiceTile, mSpeedProfileTile, mMappingTile};
        mControlsRefs = new View[] {mMagnetometerEnableSwitch, mControlsModeRadioGroup,
                mSpeedChoiceRadioGroup, mSpeedProfileRadioGroup, mMappingPicture};

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A new presenter is made for each view and initialised before initUI attaches the
        // listeners.
        mPresenter = new FlightParamsPresenter(this);
        mPresenter.init();

        initUI();
    }

    @Override
    public void onDestroyView()
    {
        // Clearing the arrays makes any later setTileAvailability or setTileVisibility call return
        // early; unbind then nulls the bound fields.
        mPresenter.detach();

        mTileRefs = null;
        mControlsRefs = null;

        mUnbinder.unbind();

        super.onDestroyView();
    }

    private void initUI()
    {
        mMagnetometerEnableSwitch.setOnCheckedChangeListener((compoundButton, b) ->
        {
            Switch sw = compoundButton.findViewById(R.id.magnetometer_switch);
            // isPressed is true only while the user touches the control, so setChecked from
            // setMagnetometerStatus does not send the value back to the presenter. findViewById on
            // the switch returns the switch itself, since its own id matches.
            if(sw != null && sw.isPressed())
            {
                mPresenter.magnetometerSettingChanged(b);
            }
        });

        mControlsModeRadioGroup.setOnCheckedChangeListener((radioGroup, checkId) ->
        {
            RadioButton radioButton = radioGroup.findViewById(checkId);
            if(radioButton != null && radioButton.isPressed())
            {
                // Maps the checked id to its position, e.g. checking radio_control_mode_2 sends
                // controlsModeChanged(1); an id not in the array sends nothing. The speed
                // listeners below use the same press filter and mapping.
                for (int i = 0; i < mControlsModeRadioButtonMatch.length; i++)
                {
                    if(checkId == mControlsModeRadioButtonMatch[i])
                    {
                        mPresenter.controlsModeChanged(i);
                        break;
                    }
                }
            }
        });

        mSpeedChoiceRadioGroup.setOnCheckedChangeListener((radioGroup, checkId) ->
        {
            RadioButton radioButton = radioGroup.findViewById(checkId);
            if(radioButton != null && radioButton.isPressed())
            {
                for (int i = 0; i < mSpeedChoiceRadioButtonMatch.length; i++)
                {
                    if(checkId == mSpeedChoiceRadioButtonMatch[i])
                    {
                        mPresenter.speedChoiceChanged(i);
                        break;
                    }
                }
            }
        });

        mSpeedProfileRadioGroup.setOnCheckedChangeListener((radioGroup, checkId) ->
        {
            RadioButton radioButton = radioGroup.findViewById(checkId);
            if(radioButton != null && radioButton.isPressed())
            {
                for (int i = 0; i < mSpeedProfileRadioButtonMatch.length; i++)
                {
                    if(checkId == mSpeedProfileRadioButtonMatch[i])
                    {
                        mPresenter.speedProfileChanged(i);
                        break;
                    }
                }
            }
        });

        // The speed tiles show only when a robot is assigned and its model reports it can change
        // the speed profile. INVISIBLE keeps their layout space, unlike the GONE used by
        // setTileVisibility.
        if (RobotModelHolder.isRobotAssigned() && RobotModelHolder.getRobotModel().canChangeDroneSpeedProfile())
        {
            mSpeedChoiceTile.setVisibility(View.VISIBLE);
            mSpeedProfileTile.setVisibility(View.VISIBLE);
        }
        else
        {
            mSpeedChoiceTile.setVisibility(View.INVISIBLE);
            mSpeedProfileTile.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setNotAvailableBlockVisibility(boolean b)
    {
        // Uses GONE rather than INVISIBLE, so the warning takes no space when hidden.
        mNotAvailableTextView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setNotAvailableBlockText(String s)
    {
        mNotAvailableTextView.setText(s);
    }

    @Override
    public void setNotAvailableBlockText(int id)
    {
        mNotAvailableTextView.setText(id);
    }

    @Override
    public void setTileAvailability(int tileIndex, boolean enabled)
    {
        // tileIndex must be one of the TILE_ constants (0 to 4). Disabling a RadioGroup in Android
        // does not disable its buttons, so each RadioButton child is set as well; the switch and
        // the image need only their own setEnabled.
        if(mTileRefs == null)return;

        mTileRefs[tileIndex].setAlpha(enabled ? ENABLED_ALPHA : DISABLED_ALPHA);
        View controlsRef = mControlsRefs[tileIndex];

        controlsRef.setEnabled(enabled);

        if(controlsRef instanceof  RadioGroup)
        {
            RadioGroup controlGroup = (RadioGroup) controlsRef;
            for (int i = 0; i < controlGroup.getChildCount(); i++)
            {
                View child = controlGroup.getChildAt(i);
                if(child instanceof  RadioButton)child.setEnabled(enabled);
            }
        }
    }

    @Override
    public void setTileVisibility(int tileIndex, boolean visible)
    {
        if(mTileRefs == null)return;
        mTileRefs[tileIndex].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMagnetometerStatus(boolean enabled)
    {
        mMagnetometerEnableSwitch.setChecked(enabled);
    }

    @Override
    public void setSpeedChoice(int choice)
    {
        // Inverse of the listener mapping: setSpeedChoice(1) checks radio_speed_mode_slow, and
        // values outside the array are ignored. A programmatic check is not a press, so the
        // listener forwards nothing back.
        if(choice >= 0 && choice < mSpeedChoiceRadioButtonMatch.length)
        {
            mSpeedChoiceRadioGroup.check(mSpeedChoiceRadioButtonMatch[choice]);
        }
    }

    @Override
    public void setSpeedProfile(int choice)
    {
        if(choice >= 0 && choice < mSpeedProfileRadioButtonMatch.length)
        {
            mSpeedProfileRadioGroup.check(mSpeedProfileRadioButtonMatch[choice]);
        }
    }

    @Override
    public void setControlsMode(int choice)
    {
        if(choice >= 0 && choice < mControlsModeRadioButtonMatch.length)
        {
            mControlsModeRadioGroup.check(mControlsModeRadioButtonMatch[choice]);
        }
    }

    @Override
    public void setMappingPicture(int pictureId)
    {
        // pictureId is one of the PICTURE_MODE_ constants; any other value leaves the current
        // image in place.
        if(pictureId >= 0 && pictureId < mMappingPicturesResources.length)
        {
            mMappingPicture.setImageResource(mMappingPicturesResources[pictureId]);
        }
    }

    @NotNull
    @Override
    public Activity getTheContext()
    {
        return getActivity();
    }
}
