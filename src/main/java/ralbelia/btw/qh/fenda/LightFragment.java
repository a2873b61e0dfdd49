/*
 * Drives a connected device's light from a colour wheel, a colour seek bar, five preset swatches
 * and two toggles (on/off and automatic mode). Every colour change is stored in the activity's
 * shared mColor and pushed through sendLightVolue, which sends it as a custom command over the
 * activity's BluzManager and then forces the on/off toggle on and the automatic toggle off. The
 * toggles' listeners call back into sendLightVolue, so the order of setChecked calls and the
 * isAutoSwitching flag decide how many commands one change sends. The activity's edit button flips
 * the presets between applying their stored colour and taking the wheel's colour.
 */
package ralbelia.btw.qh.fenda;

import Utils.ColorSeekBar;
import Utils.RoundnessView;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.manager.BluzManager;

public class LightFragment extends Fragment {


    @BindView(R.id.main_color_view)
    ColorPicker mainColorView;
    @BindView(R.id.light_seekbar)
    ColorSeekBar lightSeekbar;
    /**
     * Preset edit mode, flipped by the activity's edit button: while true, tapping a swatch stores
     * the wheel's current colour in it instead of sending the swatch's colour.
     */
    private boolean isAnimation;
    /**
     * True while the auto toggle turns the switch on, so that the switch sends no colour over the
     * automatic mode just sent.
     */
    private boolean isAutoSwitching;
    private RoundnessView colorView_01;
    private RoundnessView colorView_02;
    private RoundnessView colorView_03;
    private RoundnessView colorView_04;
    private RoundnessView colorView_05;
    /**
     * Owner activity, cast in onCreateView; holds the shared mColor, the BluzManager (null while
     * not connected) and the toolbar controls this screen shows and hides.
     */
    private MainActivity mainActivity;
    private ToggleButton mSwicthBn;
    private ToggleButton mAutobn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light, container, false);
        mainActivity = (MainActivity) getActivity();
        ButterKnife.bind(this, view);
        mainActivity.setmToolbar(getString(R.string.light_set));
        mSwicthBn = (ToggleButton) view.findViewById(R.id.light_swtich_toggleButton);
        mAutobn = (ToggleButton) view.findViewById(R.id.light_state_toggleButton);
        colorView_01 = (RoundnessView) view.findViewById(R.id.mycolor_button_01);
        colorView_02 = (RoundnessView) view.findViewById(R.id.mycolor_button_02);
        colorView_03 = (RoundnessView) view.findViewById(R.id.mycolor_button_03);
        colorView_04 = (RoundnessView) view.findViewById(R.id.mycolor_button_04);
        colorView_05 = (RoundnessView) view.findViewById(R.id.mycolor_button_06);


        // Each wheel move becomes the current colour, is sent, and is then copied to the seek bar
        // so both controls show the same colour.
        mainColorView.setOnRoundnessWheelColorChangerListener(new ColorPicker.RoundnessWheelColorChangerListener() {
            @Override
            public void onWheelColorChangle(int color) {
                mainActivity.mColor = color;
                sendLightVolue();
                lightSeekbar.setColor(mainActivity.mColor);

            }
        });
        // The bar reports a colour that replaces mColor and is sent, but it is not pushed back to
        // the wheel.
        lightSeekbar.setOnSeekBarVolueChanleListener(new ColorSeekBar.OnSeekBarVolueChanleListener() {
            @Override
            public void onVolueChange(int color, float volue) {
                mainActivity.mColor = color;
                sendLightVolue();
            }
        });
        mSwicthBn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on resends the stored colour unless the auto toggle is the one turning
                // it on; turning off sends the same command key with value 0 and third argument
                // 80, the argument sendLightVolue uses for colours.
                if (isChecked) {

                    if (!isAutoSwitching) {
                        sendLightVolue();
                    }

                } else {
                    // With no manager nothing is sent, but the toggle still shows off.
                    if (mainActivity.mBluzManager != null) {
                        int customCommand = BluzManager.buildKey(4, 0x83);
                        mainActivity.mBluzManager.sendCustomCommand(customCommand, 0, 80, new byte[]{});
                    }
                }
            }
        });
        mAutobn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // switch the light to automatic mode
                    if (mainActivity.mBluzManager != null) {
                        // The top byte is 0x03 | 0xD0 = 0xD3, shifted and masked to 0xD3000000,
                        // and it is sent with third argument 83 rather than the 80 used for
                        // colours.
                        int customCommand = BluzManager.buildKey(4, 0x83);

                        int mcolor = 0X03;
                        mcolor |= 0XD0;
                        mcolor = (mcolor << 24) & 0XFF000000;
                        mainActivity.mBluzManager.sendCustomCommand(customCommand, mcolor, 83, new byte[]{});
                    }

                } else {
                    // Leaving automatic mode resends the last stored colour.
                    sendLightVolue();


                }
                // setChecked notifies only on a real state change. If the switch was off, this
                // runs its listener, which sends no colour when auto has just been turned on.
                isAutoSwitching = isChecked;
                mSwicthBn.setChecked(true);
                isAutoSwitching = false;
            }
        });
        mainActivity.mEd_Color.setVisibility(View.VISIBLE);
        // The edit button starts or stops every swatch's animation together and flips isAnimation,
        // which onClick reads to choose between editing and applying a preset.
        mainActivity.setMainButtonClickleListener(new MainActivity.onClickColorEditleListener() {
            @Override
            public void Clicked() {
                if (isAnimation) {
                    colorView_01.startAnimation(false);
                    colorView_02.startAnimation(false);
                    colorView_03.startAnimation(false);
                    colorView_04.startAnimation(false);
                    colorView_05.startAnimation(false);
                } else {
                    colorView_01.startAnimation(true);
                    colorView_02.startAnimation(true);
                    colorView_03.startAnimation(true);
                    colorView_04.startAnimation(true);
                    colorView_05.startAnimation(true);
                }
                isAnimation = isAnimation ? false : true;
            }
        });
        return view;
    }

    /**
     * Sends mColor to the device and then syncs the toggles; while no manager is connected nothing
     * is sent and neither toggle changes.
     */
    private void sendLightVolue() {
        if (mainActivity.mBluzManager != null) {
            int customCommand = BluzManager.buildKey(4, 0x83);
            // keep red, swap green and blue
            int mcolor = (mainActivity.mColor & 0x00ff0000) | ((mainActivity.mColor >> 8) & 0xff) | ((mainActivity.mColor & 0xff) << 8);
            // For example, mColor 0xFF112233 packs to 0x00113322: alpha is dropped, red 0x11
            // stays, green 0x22 moves to the low byte and blue 0x33 to the middle byte.
            mainActivity.mBluzManager.sendCustomCommand(customCommand, mcolor, 80, new byte[]{});
            // If the switch was off, this fires its listener, which calls back here once more;
            // that nested call finds the switch already on, so no further call follows. If auto
            // was on, clearing it likewise resends through the auto listener's unchecked branch.
            mSwicthBn.setChecked(true);
            mAutobn.setChecked(false);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the edit button made visible in onCreateView, so it shows only with this screen.
        mainActivity.mEd_Color.setVisibility(View.GONE);
    }

    @OnClick({R.id.mycolor_button_01, R.id.mycolor_button_02, R.id.mycolor_button_03, R.id.mycolor_button_04, R.id.mycolor_button_06})
    public void onClick(View view) {
        // Every swatch follows one rule: in edit mode it takes the wheel's colour; otherwise it
        // plays its click animation, becomes the current colour, is sent, and is copied to both
        // the bar and the wheel. The fifth swatch is the view with id mycolor_button_06, matching
        // the lookup in onCreateView.
        switch (view.getId()) {

            case R.id.mycolor_button_01:
                if (isAnimation) {
                    colorView_01.setWheelViewColor(mainColorView.getColor());
                } else {
                    colorView_01.startClickAnimation();
                    mainActivity.mColor = colorView_01.getWheelViewColor();
                    sendLightVolue();
                    lightSeekbar.setColor(mainActivity.mColor);
                    mainColorView.setColor(mainActivity.mColor);
                }
                break;
            case R.id.mycolor_button_02:
                if (isAnimation) {
                    colorView_02.setWheelViewColor(mainColorView.getColor());

                } else {
                    colorView_02.startClickAnimation();
                    mainActivity.mColor = colorView_02.getWheelViewColor();
                    sendLightVolue();
                    lightSeekbar.setColor(mainActivity.mColor);
                    mainColorView.setColor(mainActivity.mColor);
                }
                break;
            case R.id.mycolor_button_03:
                if (isAnimation) {
                    colorView_03.setWheelViewColor(mainColorView.getColor());

                } else {
                    colorView_03.startClickAnimation();
                    mainActivity.mColor = colorView_03.getWheelViewColor();
                    sendLightVolue();
                    lightSeekbar.setColor(mainActivity.mColor);
                    mainColorView.setColor(mainActivity.mColor);
                }
                break;
            case R.id.mycolor_button_04:
                if (isAnimation) {
                    colorView_04.setWheelViewColor(mainColorView.getColor());

                } else {
                    colorView_04.startClickAnimation();
                    mainActivity.mColor = colorView_04.getWheelViewColor();
                    sendLightVolue();
                    lightSeekbar.setColor(mainActivity.mColor);
                    mainColorView.setColor(mainActivity.mColor);
                }
                break;
            case R.id.mycolor_button_06:
                if (isAnimation) {
                    colorView_05.setWheelViewColor(mainColorView.getColor());

                } else {
                    colorView_05.startClickAnimation();
                    mainActivity.mColor = colorView_05.getWheelViewColor();
                    sendLightVolue();
                    lightSeekbar.setColor(mainActivity.mColor);
                    mainColorView.setColor(mainActivity.mColor);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        mainActivity.mBack.setVisibility(View.VISIBLE);
        // Black counts as off, so the switch shows whether mColor is black; turning it on here
        // fires its listener, which resends mColor.
        if (mainActivity.mColor != Color.BLACK) {
            mSwicthBn.setChecked(true);
        } else {
            mSwicthBn.setChecked(false);
        }
        // After 500 ms, and only for a non-black colour, the wheel and bar are set to mColor; each
        // view is skipped if its field is null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mainActivity.mColor != Color.BLACK) {
                    if (mainColorView != null) {
                        mainColorView.setColor(mainActivity.mColor);
                    }
                    if (lightSeekbar != null) {

                        lightSeekbar.setColor(mainActivity.mColor);
                    }
                }
            }
        }, 500);

        super.onResume();
    }
}
