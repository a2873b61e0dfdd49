/*
 * Shows and edits up to four alarm slots held by the alarm manager that MainActivity.mBluzManager
 * supplies. onCreateView binds four parallel sets of views (circle, toggle, row, ring and time
 * labels) and, on first use, requests the manager through properAlarmMode. Its ready callback
 * loads alarms and rings and draws them through removeShutDownAlarm. Slots are matched by each
 * entry's index field, 1 to 4, not by list position. Toggles push state back with set, a long
 * press on a row offers deletion, a circle tap opens AlarmSetFragment for that slot, and onResume
 * reloads the list once a manager exists.
 */
package ralbelia.btw.qh.fenda;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IAlarmManager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class AlarmFragment extends Fragment implements View.OnClickListener {
    /**
     * Null until properAlarmMode obtains it; it is kept when the view is rebuilt, so the manager
     * is requested once per fragment instance.
     */
    private IAlarmManager mAlarmManager;
    private ImageView alarmAddBtn, alarmAddBtn1, alarmAddBtn2, alarmAddBtn3;
    private MainActivity mMainActivity;
    private ToggleButton mToggleButton, mToggleButton1, mToggleButton2, mToggleButton3;
    private RelativeLayout mlayout, mlayout1, mlayout2, mlayout3;
    /**
     * Rings reported by the manager, loaded only in the ready callback; while it is empty the ring
     * labels are left as they are.
     */
    private List<BluzManagerData.RingEntry> ringList = new ArrayList();
    private ProgressDialog progressDialog;
    /**
     * Current alarms, replaced as a whole on each load or refresh; every listener searches it by
     * entry index rather than by position.
     */
    public List<BluzManagerData.AlarmEntry> mlist = new ArrayList();
    private TextView tv_ring, tv_ring1, tv_ring2, tv_ring3, tv_time, tv_time1, tv_time2, tv_time3;

    public AlarmFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        // The host is cast to MainActivity, which supplies the dialog context and the toolbar
        // title setter.
        mMainActivity = (MainActivity) getActivity();
        alarmAddBtn = (ImageView) view.findViewById(R.id.alarm_crile1);
        alarmAddBtn1 = (ImageView) view.findViewById(R.id.alarm_crile2);
        alarmAddBtn2 = (ImageView) view.findViewById(R.id.alarm_crile3);
        alarmAddBtn3 = (ImageView) view.findViewById(R.id.alarm_crile4);
        alarmAddBtn.setOnClickListener(this);
        alarmAddBtn1.setOnClickListener(this);
        alarmAddBtn2.setOnClickListener(this);
        alarmAddBtn3.setOnClickListener(this);

        mToggleButton = (ToggleButton) view.findViewById(R.id.alarm_swtich_toggleButton);
        mToggleButton1 = (ToggleButton) view.findViewById(R.id.alarm_swtich_toggleButton1);
        mToggleButton2 = (ToggleButton) view.findViewById(R.id.alarm_swtich_toggleButton2);
        mToggleButton3 = (ToggleButton) view.findViewById(R.id.alarm_swtich_toggleButton3);

        mlayout = (RelativeLayout) view.findViewById(R.id.ring_layout);
        mlayout1 = (RelativeLayout) view.findViewById(R.id.ring_layout1);
        mlayout2 = (RelativeLayout) view.findViewById(R.id.ring_layout2);
        mlayout3 = (RelativeLayout) view.findViewById(R.id.ring_layout3);

        tv_ring = (TextView) view.findViewById(R.id.ring_music);
        tv_ring1 = (TextView) view.findViewById(R.id.ring_music1);
        tv_ring2 = (TextView) view.findViewById(R.id.ring_music2);
        tv_ring3 = (TextView) view.findViewById(R.id.ring_music3);
        tv_time = (TextView) view.findViewById(R.id.alarm_time);
        tv_time1 = (TextView) view.findViewById(R.id.alarm_time1);
        tv_time2 = (TextView) view.findViewById(R.id.alarm_time2);
        tv_time3 = (TextView) view.findViewById(R.id.alarm_time3);
        // Skipped when the manager already exists, as when this view is rebuilt on returning from
        // the back stack; onResume then refreshes the rows instead.
        if (MainActivity.mBluzManager != null && mAlarmManager == null) {
            properAlarmMode();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Slot 1's toggle finds the entry with index 1, turns the circle green or grey, stores the
        // new state and sends the entry to the manager. With no such entry only the on-screen
        // toggle changes. Because setChecked during a redraw also fires this listener whenever the
        // checked state really changes, a redraw can send an entry back too.
        mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BluzManagerData.AlarmEntry alarmEntry = null;
                for (int i = 0; i < mlist.size(); i++) {
                    if (mlist.get(i).index == 1) {
                        alarmEntry = mlist.get(i);
                        break;
                    }
                }

                if (alarmEntry != null) {
                    if (b) {
                        alarmAddBtn.setImageResource(R.drawable.green_circle);
                        alarmEntry.state = true;
                    } else {
                        alarmAddBtn.setImageResource(R.drawable.grve_circle);
                        alarmEntry.state = false;
                    }
                    mAlarmManager.set(alarmEntry);
                }
            }
        });
        // Same as slot 1's listener, for the entry with index 2 and the second circle.
        mToggleButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BluzManagerData.AlarmEntry alarmEntry = null;
                for (int i = 0; i < mlist.size(); i++) {
                    if (mlist.get(i).index == 2) {
                        alarmEntry = mlist.get(i);
                        break;
                    }
                }
                if (alarmEntry != null) {
                    if (b) {
                        alarmAddBtn1.setImageResource(R.drawable.green_circle);
                        alarmEntry.state = true;
                    } else {
                        alarmAddBtn1.setImageResource(R.drawable.grve_circle);
                        alarmEntry.state = false;
                    }
                    mAlarmManager.set(alarmEntry);
                }
            }
        });
        // Same as slot 1's listener, for the entry with index 3 and the third circle.
        mToggleButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BluzManagerData.AlarmEntry alarmEntry = null;
                for (int i = 0; i < mlist.size(); i++) {
                    if (mlist.get(i).index == 3) {
                        alarmEntry = mlist.get(i);
                        break;
                    }
                }
                if (alarmEntry != null) {
                    if (b) {
                        alarmAddBtn2.setImageResource(R.drawable.green_circle);
                        alarmEntry.state = true;
                    } else {
                        alarmAddBtn2.setImageResource(R.drawable.grve_circle);
                        alarmEntry.state = false;
                    }
                    mAlarmManager.set(alarmEntry);
                }
            }
        });
        // Same as slot 1's listener, for the entry with index 4 and the fourth circle.
        mToggleButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BluzManagerData.AlarmEntry alarmEntry = null;
                for (int i = 0; i < mlist.size(); i++) {
                    if (mlist.get(i).index == 4) {
                        alarmEntry = mlist.get(i);
                        break;
                    }
                }
                if (alarmEntry != null) {
                    if (b) {
                        alarmAddBtn3.setImageResource(R.drawable.green_circle);
                        alarmEntry.state = true;
                    } else {
                        alarmAddBtn3.setImageResource(R.drawable.grve_circle);
                        alarmEntry.state = false;
                    }
                    mAlarmManager.set(alarmEntry);
                }
            }
        });
        // A long press on a shown row asks to delete slot 1; returning false leaves the event
        // unconsumed.
        mlayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(1);
                return false;
            }
        });
        // Same for slot 2.
        mlayout1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(2);
                return false;
            }
        });
        // Same for slot 3.
        mlayout2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(3);
                return false;
            }
        });
        // Same for slot 4.
        mlayout3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(4);
                return false;
            }
        });
    }

    /**
     * index is the slot number 1 to 4, matched against entry.index; the manager is touched only
     * after the user confirms.
     */
    private void showDeleteDialog(final int index) {
        new MaterialDialog.Builder(mMainActivity)
                .title(getString(R.string.dialog_title_warning))
                .content(getString(R.string.delete_clock))
                .positiveText(R.string.ok)
                .positiveColor(Color.BLACK)
                .negativeText(R.string.action_cancel)
                .negativeColor(Color.BLACK)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BluzManagerData.AlarmEntry alarmEntry = null;
                        for (int i = 0; i < mlist.size(); i++) {
                            if (mlist.get(i).index == index) {
                                alarmEntry = mlist.get(i);
                                break;
                            }
                        }
                        // A slot with no alarm, or no manager yet, has nothing to remove.
                        if (alarmEntry != null) {
                            mAlarmManager.remove(alarmEntry);
                            // Reloads the list so that the deleted slot's row is hidden by the
                            // redraw.
                            RefushMyAlarmList();
                        }
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only once the manager exists; on first creation the ready callback draws the
        // rows instead.
        if (MainActivity.mBluzManager != null && mAlarmManager != null) {
            RefushMyAlarmList();
        }
        // The toolbar title is set on every resume, since other screens reuse the shared toolbar.
        mMainActivity.setmToolbar(getString(R.string.mian_alarm));
    }

    private void RefushMyAlarmList() {
        // Rings are not reloaded here, so ring names come from the list read when the manager
        // became ready.
        mlist = mAlarmManager.getList();
        removeShutDownAlarm();
    }

    private void removeShutDownAlarm() {
        // Every slot is first reset to grey and hidden, so a slot missing from the list, such as
        // one just deleted, disappears; the loop below then reveals only the slots that are
        // present.
        alarmAddBtn.setImageResource(R.drawable.grve_circle);
        alarmAddBtn1.setImageResource(R.drawable.grve_circle);
        alarmAddBtn2.setImageResource(R.drawable.grve_circle);
        alarmAddBtn3.setImageResource(R.drawable.grve_circle);
        mlayout.setVisibility(View.INVISIBLE);
        mlayout1.setVisibility(View.INVISIBLE);
        mlayout2.setVisibility(View.INVISIBLE);
        mlayout3.setVisibility(View.INVISIBLE);
        if (mlist.size() == 0) {
            return;
        }
        // Entries with an index outside 1 to 4 are ignored; if two entries share an index, the
        // later one's values win.
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).index == 1) {
                mlayout.setVisibility(View.VISIBLE);
                // Each row shows the name of its alarm's ring. The label is left unchanged when no
                // rings are loaded.
                if (ringList.size() != 0)
                    tv_ring.setText(ringName(mlist.get(i)));
                // Hour and minute are each padded to two digits: hour 7, minute 5 shows as 07:05.
                tv_time.setText(String.format("%02d", mlist.get(i).hour) + ":" + String.format("%02d", mlist.get(i).minute));
                // Only an enabled alarm turns the circle green; a disabled one keeps the grey set
                // above.
                if (mlist.get(i).state) {
                    mToggleButton.setChecked(true);
                    alarmAddBtn.setImageResource(R.drawable.green_circle);
                } else
                    mToggleButton.setChecked(false);
            } else if (mlist.get(i).index == 2) {
                mlayout1.setVisibility(View.VISIBLE);
                if (ringList.size() != 0)
                    tv_ring1.setText(ringName(mlist.get(i)));
                tv_time1.setText(String.format("%02d", mlist.get(i).hour) + ":" + String.format("%02d", mlist.get(i).minute));
                if (mlist.get(i).state) {
                    mToggleButton1.setChecked(true);
                    alarmAddBtn1.setImageResource(R.drawable.green_circle);
                } else
                    mToggleButton1.setChecked(false);
            } else if (mlist.get(i).index == 3) {
                mlayout2.setVisibility(View.VISIBLE);
                if (ringList.size() != 0)
                    tv_ring2.setText(ringName(mlist.get(i)));
                tv_time2.setText(String.format("%02d", mlist.get(i).hour) + ":" + String.format("%02d", mlist.get(i).minute));
                if (mlist.get(i).state) {
                    mToggleButton2.setChecked(true);
                    alarmAddBtn2.setImageResource(R.drawable.green_circle);
                } else
                    mToggleButton2.setChecked(false);
            } else if (mlist.get(i).index == 4) {
                mlayout3.setVisibility(View.VISIBLE);
                if (ringList.size() != 0)
                    tv_ring3.setText(ringName(mlist.get(i)));
                tv_time3.setText(String.format("%02d", mlist.get(i).hour) + ":" + String.format("%02d", mlist.get(i).minute));
                if (mlist.get(i).state) {
                    mToggleButton3.setChecked(true);
                    alarmAddBtn3.setImageResource(R.drawable.green_circle);
                } else
                    mToggleButton3.setChecked(false);
            }
        }
    }

    /**
     * The name of the alarm's ring; the first ring's when the speaker lists none with its id and
     * source.
     */
    private String ringName(BluzManagerData.AlarmEntry alarm) {
        // For an unmatched alarm ringIndex gives -1, which Math.max turns into 0. Callers check
        // that ringList is non-empty first, since get would throw otherwise.
        return ringList.get(Math.max(ringIndex(ringList, alarm), 0)).name;
    }

    /**
     * The position of the first ring in rings with the alarm's ring id and source, or -1.
     */
    static int ringIndex(List<BluzManagerData.RingEntry> rings, BluzManagerData.AlarmEntry alarm) {
        // Linear scan in which both id and source must be equal, so the same id from another
        // source does not match; an empty list yields -1.
        for (int i = 0; i < rings.size(); i++) {
            if (rings.get(i).id == alarm.ringId && rings.get(i).source == alarm.ringType) {
                return i;
            }
        }
        return -1;
    }

    private void properAlarmMode() {
        // The dialog is built once and reused; because it cannot be cancelled, the screen stays
        // blocked until onReady dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage(getResources().getString(R.string.demo_error));
        }
        progressDialog.show();
        // The returned manager is stored at once, before it is ready; the ready listener then
        // reads alarms and rings through this field.
        mAlarmManager = MainActivity.mBluzManager.getAlarmManager(new BluzManagerData.OnManagerReadyListener() {
            @Override
            public void onReady() {
                // The progress dialog shows until here. Loads alarms and rings once the manager is
                // ready. With no alarms, the rows stay as the layout defines them.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                mlist = mAlarmManager.getList();
                ringList = mAlarmManager.getRingList();
                if (mlist.size() != 0) {
                    removeShutDownAlarm();
                }
            }
        });
        // Registered right after the request, without waiting for the ready callback.
        mAlarmManager.setOnAlarmUIChangedListener(new BluzManagerData.OnAlarmUIChangedListener() {
            @Override
            public void onStateChanged(int state) {
                // State 1: the device switched to the time screen
                if (state == 1) {
                    // commitAllowingStateLoss lets the swap go through even after the activity has
                    // saved its state, and the back stack entry brings this screen back on back.
                    mMainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame, new AlarmToTimeFragment()).addToBackStack(null).commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Without a manager no setting screen opens.
        if (MainActivity.mBluzManager == null) {
            return;
        }
        // A slot circle opens the setting screen for its slot, 1 to 4.
        Bundle args = new Bundle();
        // Any view other than the first three circles maps to slot 4; only the four circles use
        // this listener.
        args.putInt("index", v == alarmAddBtn ? 1 : v == alarmAddBtn1 ? 2 : v == alarmAddBtn2 ? 3 : 4);
        AlarmSetFragment alarmSetFragment = new AlarmSetFragment();
        alarmSetFragment.setArguments(args);
        // Replaces this fragment in content_frame and adds it to the back stack, so back returns
        // here and onResume refreshes the rows.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, alarmSetFragment).addToBackStack(null).commitAllowingStateLoss();
    }
}
