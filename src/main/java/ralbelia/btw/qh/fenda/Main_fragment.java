/*
 * Home screen: a banner of four rotating images and seven tiles, each opening a feature screen in
 * content_frame with a back-stack entry. Two tiles change role with the device type, set from the
 * activity's mlight_type when the view is created and again whenever the activity reports a device
 * id. Most clicks are gated in turn on a connected BluzManager, on validation (isValidate), on
 * card or line presence where relevant, and on the activity's currentMode. When the mode differs,
 * a tap only asks the device to switch, and the screen opens on a tap made once currentMode
 * matches.
 */
package ralbelia.btw.qh.fenda;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.recker.flybanner.FlyBanner;

import java.util.ArrayList;
import java.util.List;

public class Main_fragment extends Fragment implements View.OnClickListener {
    /**
     * Cast in onCreateView; supplies connection state, device type, current mode and toolbar
     * controls to every handler here.
     */
    private MainActivity mainActivity;
    /**
     * Autoplay is started in onResume and stopped in onStop.
     */
    private FlyBanner fBanner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mainActivity = (MainActivity) getActivity();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.tv_link).setOnClickListener(this);
        view.findViewById(R.id.tv_radio).setOnClickListener(this);
        view.findViewById(R.id.tv_phone).setOnClickListener(this);
        view.findViewById(R.id.tv_sd).setOnClickListener(this);
        view.findViewById(R.id.tv_alarm).setOnClickListener(this);
        view.findViewById(R.id.tv_light).setOnClickListener(this);
        view.findViewById(R.id.tv_clock).setOnClickListener(this);
        // Banner images in display order.
        List<Integer> images = new ArrayList<>();
        images.add(R.drawable.picture_three);
        images.add(R.drawable.picture_one);
        images.add(R.drawable.picture_two);
        images.add(R.drawable.picture_four);
        fBanner = (FlyBanner) view.findViewById(R.id.banner_1);
        fBanner.setImages(images);
        final TextView tv_light = (TextView) view.findViewById(R.id.tv_light);
        final TextView tv_volume = (TextView) view.findViewById(R.id.tv_alarm);
        // tv_volume is the tv_alarm tile. Type 0 shows light and volume; types 1 and 2 both show
        // AUX and light; any other value shows AUX and volume.
        if (mainActivity.mlight_type == 0) {
            tv_light.setText(R.string.light_set);
            tv_light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_light), null, null);
            tv_volume.setText(R.string.mian_volume);
            tv_volume.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_volume), null, null);
        } else if (mainActivity.mlight_type == 1) {
            tv_light.setText("AUX");
            tv_light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_aux), null, null);
            tv_volume.setText(R.string.light_set);
            tv_volume.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_light), null, null);
        } else if (mainActivity.mlight_type == 2) {
            tv_light.setText("AUX");
            tv_light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_aux), null, null);
            tv_volume.setText(R.string.light_set);
            tv_volume.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_light), null, null);
        } else {
            tv_light.setText("AUX");
            tv_light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_aux), null, null);
            tv_volume.setText(R.string.mian_volume);
            tv_volume.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_volume), null, null);
        }
        // Relabels the same two tiles when the device reports its id, with the same mapping as
        // above for ids 0 to 3; any other id leaves the labels as they are. The tiles are held in
        // final locals so this callback can reach them.
        mainActivity.setDeviceConnectListener(new MainActivity.onDeviceConnectListener() {
            @Override
            public void onDeviceId(int deviceId) {
                if (deviceId == 0) {
                    tv_light.setText(R.string.light_set);
                    tv_light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_light), null, null);
                    tv_volume.setText(R.string.mian_volume);
                    tv_volume.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_volume), null, null);
                }
                if (deviceId == 1) {
                    tv_light.setText("AUX");
                    tv_light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_aux), null, null);
                    tv_volume.setText(R.string.light_set);
                    tv_volume.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_light), null, null);
                }
                if (deviceId == 2) {
                    tv_light.setText("AUX");
                    tv_light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_aux), null, null);
                    tv_volume.setText(R.string.light_set);
                    tv_volume.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_light), null, null);
                }
                if (deviceId == 3) {
                    tv_light.setText("AUX");
                    tv_light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_aux), null, null);
                    tv_volume.setText(R.string.mian_volume);
                    tv_volume.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_volume), null, null);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The alarm tile follows its label: the volume popup for types 0 and 3, otherwise the
            // light screen after the connection and validation checks.
            case R.id.tv_alarm:
                if (mainActivity.mlight_type == 0 || mainActivity.mlight_type == 3) {
                    mainActivity.showSoundPopWind();
                } else {
                    if (mainActivity.mBluzManager == null) {
                        Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
                    } else {
                        if (!mainActivity.isValidate) {
                            Toast.makeText(mainActivity, R.string.error_test, Toast.LENGTH_SHORT).show();
                        } else {

                            // commitAllowingStateLoss lets the replacement run even after the
                            // activity's state has been saved, at the cost that this transaction
                            // may not be restored with that state.
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, new LightFragment())
                                    .addToBackStack(null)
                                    .commitAllowingStateLoss();
                        }
                    }
                }
                break;
            case R.id.tv_light:
                // Only type 0 treats this tile as the light screen; for other types it is the AUX
                // tile.
                if (mainActivity.mlight_type == 0) {
                    if (mainActivity.mBluzManager == null) {
                        Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
                    } else {
                        if (!mainActivity.isValidate) {
                            Toast.makeText(mainActivity, R.string.error_test, Toast.LENGTH_SHORT).show();
                        } else {
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, new LightFragment())
                                    .addToBackStack(null)
                                    .commitAllowingStateLoss();

                        }
                    }
                } else {
                    // Without a manager the tile says so; with one, a missing AUX line is reported.
                    if (mainActivity.mBluzManager == null) {
                        Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
                    } else if (!mainActivity.hasline) {
                        Toast.makeText(mainActivity, R.string.no_aux, Toast.LENGTH_SHORT).show();
                    } else if (mainActivity.currentMode != 3) {
                        mainActivity.mBluzManager.setMode(3);
                    } else {
                        getFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, new AuxFragment())
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }
                }
                break;
            case R.id.tv_clock:
                // The alarm screen needs no mode change, only a validated connection.
                if (mainActivity.mBluzManager == null) {
                    Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
                } else if (!mainActivity.isValidate) {
                    Toast.makeText(mainActivity, R.string.error_test, Toast.LENGTH_SHORT).show();
                } else {
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, new AlarmFragment()).addToBackStack(null).commitAllowingStateLoss();
                }
                break;
            // The connection screen opens with no checks, so it is reachable without a manager.
            case R.id.tv_link:
                getFragmentManager().beginTransaction().replace(R.id.content_frame, new BlueLink_fragment()).addToBackStack(null).commitAllowingStateLoss();
                break;
            case R.id.tv_radio:
                if (mainActivity.mBluzManager == null) {
                    Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
                } else {
                    if (!mainActivity.isValidate) {
                        Toast.makeText(mainActivity, R.string.error_test, Toast.LENGTH_SHORT).show();
                    } else {
                        // Mode 4 must be current before Radio_fragment opens; otherwise this tap
                        // only sends a setMode(4) request.
                        if (mainActivity.mBluzManager != null && mainActivity.currentMode != 4) {
                            mainActivity.mBluzManager.setMode(4);

                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.content_frame, new Radio_fragment()).addToBackStack(null).commitAllowingStateLoss();
                        }
                    }
                }
                break;
            case R.id.tv_phone:
                if (mainActivity.mBluzManager == null) {
                    Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
                } else {
                    if (!mainActivity.isValidate) {
                        Toast.makeText(mainActivity, R.string.error_test, Toast.LENGTH_SHORT).show();
                    } else {
                        // Same pattern for pushed music: mode 0 must be current, otherwise
                        // setMode(0) is requested.
                        if (mainActivity.mBluzManager != null && mainActivity.currentMode != 0) {
                            mainActivity.mBluzManager.setMode(0);
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.content_frame, new PushMusicFragment()).addToBackStack(null).commitAllowingStateLoss();
                        }
                    }
                }
                break;
            case R.id.tv_sd:
                if (mainActivity.mBluzManager == null) {
                    Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
                } else {
                    // Card presence is checked before validation, so a missing card is reported
                    // first.
                    if (mainActivity.mBluzManager != null && !mainActivity.hasCard) {
                        Toast.makeText(mainActivity, R.string.nocards, Toast.LENGTH_SHORT).show();
                    } else {
                        if (!mainActivity.isValidate) {
                            Toast.makeText(mainActivity, R.string.error_test, Toast.LENGTH_SHORT).show();
                        } else {
                            // Mode 2 must be current before the card music screen opens; otherwise
                            // setMode(2) is requested.
                            if (mainActivity.mBluzManager != null && mainActivity.currentMode != 2) {
                                mainActivity.mBluzManager.setMode(2);
                            } else {
                                getFragmentManager().beginTransaction().replace(R.id.content_frame, new CardMusicFragment()).addToBackStack(null).commitAllowingStateLoss();
                            }
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any volume popup opened from the alarm tile so it does not stay up after this
        // screen pauses.
        mainActivity.disMissVolumeDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the title and hides the back button that sub-screens such as LightFragment make
        // visible in their own onResume.
        fBanner.startAutoPlay();
        mainActivity.setmToolbar(getString(R.string.miantab));
        mainActivity.mBack.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        fBanner.stopAutoPlay();
    }
}
