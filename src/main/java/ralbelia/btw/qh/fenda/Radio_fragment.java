/*
 * Shows the device's FM radio: a frequency readout, a tuning ruler, a list of stations and a
 * volume bar, with buttons that step, scan and save channels. Once the shared
 * MainActivity.mBluzManager exists, setPreperRadioMode asks it for a radio manager, and the
 * onReady callback fills the list, sets the labels and registers the two listeners. Afterwards the
 * device drives the UI through those listeners, and clicks and the ruler drive the device through
 * select, scan and cancelScan. mRadioEntryList, id_play and mScan are shared by the callbacks, the
 * click handler and the swipe-delete handler, and the saved stations sit in the myradio table.
 */
package ralbelia.btw.qh.fenda;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IRadioManager;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 电台扫描 播放
 */

public class Radio_fragment extends Fragment implements View.OnClickListener {
    private SwipeMenuRecyclerView mRecyclerView;
    private RadioListAdapter adapter;
    private TextView mAdd_currentFM;
    private RadioRuleSeekBar mRadioRuleSeekBar;
    private Button currentValueText;
    /**
     * Channel in the same units the manager reports: kHz, shown divided by 1000 as MHz.
     */
    private int currentPlayChannel;
    private IRadioManager mRadioManager;
    private MainActivity mMainActivity;
    private ImageView mSearch_Bn;
    private ProgressDialog mProgressDialog;
    /**
     * True while a scan runs; the dialog's dismiss listener reads it to decide whether dismissing
     * must cancel the scan.
     */
    private boolean mScan = false;
    /**
     * Index in mRadioEntryList of the row treated as playing; the previous/next buttons and
     * swipe-delete move it.
     */
    private int id_play;
    private DecimalFormat df;
    private SeekBar volme_Seekbar;
    /**
     * Backing list for the adapter, which is built over this same list object, so in-place edits
     * only need a notify; a completed scan replaces the object and the adapter with it.
     */
    private List<BluzManagerData.RadioEntry> mRadioEntryList = new ArrayList<BluzManagerData.RadioEntry>();
    private BluzManagerData.OnScanCompletionListener mScanCompletionListener = new BluzManagerData.OnScanCompletionListener() {
        @Override
        public void onCompletion(List<BluzManagerData.RadioEntry> entries) {
            mRadioEntryList = entries;
            // Cleared before the dialog is dismissed below, so the dismiss listener sees no scan
            // running and does not call cancelScan on a finished scan.
            mScan = false;
            mSearch_Bn.setImageResource(R.drawable.search);
            RadioMyListDbHelper myListDbHelper = new RadioMyListDbHelper(mMainActivity);
            SQLiteDatabase db = myListDbHelper.getReadableDatabase();
            // Empties the saved stations, so after a scan only the scanned channels remain, in the
            // list and in the database.
            db.execSQL("delete from myradio");
            db.close();
            adapter = new RadioListAdapter(mMainActivity, mRadioEntryList, mRadioManager);
            // The adapter works out which row matches the device's current channel, and that index
            // becomes id_play.
            id_play = adapter.setCurrentSelectIndex(mRadioManager.getCurrentChannel());
            mRecyclerView.setAdapter(adapter);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

        }
    };
    private BluzManagerData.OnRadioUIChangedListener mRadioUIChangedListener = new BluzManagerData.OnRadioUIChangedListener() {

        @Override
        public void onStateChanged(int state) {
            // 3: scanning started on the device
            if (state == 3) {
                mScan = true;
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        }

        @Override
        public void onChannelChanged(int channel) {
            if (mRadioManager != null) {
                // Example: channel 98500 gives 98.5, so the button reads "98.5  MHZ" and the label
                // "+  98.5".
                currentValueText.setText(df.format(channel / 1000.0) + "  MHZ");
                mAdd_currentFM.setText("+  " + df.format(channel / 1000.0));
                mRadioRuleSeekBar.setProgress(channel);
                currentPlayChannel = channel;
                // Every matching row is applied in turn, so if a channel appears twice the last
                // match ends up selected.
                for (int j = 0; j < mRadioEntryList.size(); j++) {
                    if (mRadioEntryList.get(j).channel == channel) {
                        id_play = j;
                        adapter.setSelectIndex(j);
                        adapter.notifyDataSetChanged();
                    }
                }

            }

        }

        @Override
        public void onBandChanged(int band) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView;
        mView = inflater.inflate(R.layout.fragment_radio, container, false);
        mMainActivity = (MainActivity) getActivity();
        // One decimal place always shown, e.g. 87500 / 1000.0 formats as "87.5".
        df = new DecimalFormat("###.0");
        mMainActivity.setmToolbar(getString(R.string.radio));
        initView(mView);
        // Requested on every new view while a device manager exists, so a recreated view gets the
        // list and labels again from onReady.
        if (MainActivity.mBluzManager != null)
            setPreperRadioMode();
        // Range 0 to 30; the starting position comes from the volume the activity last recorded.
        volme_Seekbar.setMax(30);
        volme_Seekbar.setProgress(mMainActivity.currentSound);
        volme_Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The device gets the volume only when the finger lifts, not on each step of the drag.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (MainActivity.mBluzManager != null) {
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        // Keeps the bar in step when the volume changes elsewhere in the activity.
        mMainActivity.setMainSoundVolueChangleListener(new MainActivity.onMainSoundVolueChangleListener() {
            @Override
            public void soundChangle(int volue) {
                volme_Seekbar.setProgress(volue);
            }
        });
        return mView;
    }

    /**
     * Shows the progress dialog and starts a scan; the dismiss listener is set only when the
     * dialog is shown here, and mScan is set only then too. While the dialog is up, dismissing it
     * cancels the scan.
     */
    private void searchRadio() {
        if (mRadioManager != null) {
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                        if (mScan && mRadioManager != null) {
                            mRadioManager.cancelScan();
                            mScan = false;
                            mSearch_Bn.setImageResource(R.drawable.search);
                        }

                    }
                });
                mScan = true;
            }
            // Called even when the dialog was already showing, so the scan request is sent
            // regardless.
            mRadioManager.scan();
            mSearch_Bn.setImageResource(R.drawable.stop);
        }
    }

    /**
     * Creates the dialog once and requests the radio manager; nothing is read from the manager
     * until onReady runs, which is why the list, labels and listeners are all set up inside the
     * callback.
     */
    private void setPreperRadioMode() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Search...");
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mRadioManager = MainActivity.mBluzManager.getRadioManager(new BluzManagerData.OnManagerReadyListener() {

            @Override
            public void onReady() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The list is filled only while empty, so a recreated view keeps its entries and
                // gets the same adapter. Device channels come first, then the saved ones from the
                // database that the device does not hold.
                if (mRadioEntryList.size() == 0) {
                    mRadioEntryList.addAll(mRadioManager.getList());
                    RadioMyListDbHelper myListDbHelper = new RadioMyListDbHelper(mMainActivity);
                    for (BluzManagerData.RadioEntry saved : myListDbHelper.getAllRadio(myListDbHelper)) {
                        boolean listed = false;
                        for (BluzManagerData.RadioEntry entry : mRadioEntryList)
                            listed |= entry.channel == saved.channel;
                        if (!listed)
                            mRadioEntryList.add(saved);
                    }
                    adapter = new RadioListAdapter(mMainActivity, mRadioEntryList, mRadioManager);
                    id_play = adapter.setCurrentSelectIndex(mRadioManager.getCurrentChannel());
                }
                // Runs on every ready call, so a new RecyclerView gets the existing adapter even
                // when the list was not refilled.
                mRecyclerView.setAdapter(adapter);

                // Only a channel strictly between 87500 and 108000 is shown and moves the ruler;
                // the ends and anything outside fall to the fixed 89.0 labels, which leave the
                // ruler where it is.
                if (mRadioManager.getCurrentChannel() > 87500 && mRadioManager.getCurrentChannel() < 108000) {
                    currentPlayChannel = mRadioManager.getCurrentChannel();
                    currentValueText.setText(df.format(currentPlayChannel / 1000.0) + "  MHZ");
                    mAdd_currentFM.setText("+  " + df.format(currentPlayChannel / 1000.0));
                    mRadioRuleSeekBar.setProgress(currentPlayChannel);
                } else {
                    currentValueText.setText("89.0  MHZ");
                    mAdd_currentFM.setText("+  89.0");
                }
                mRadioManager.setOnRadioUIChangedListener(mRadioUIChangedListener);
                mRadioManager.setOnScanCompletionListener(mScanCompletionListener);

            }
        });
    }

    private void initView(View mView) {
        currentValueText = (Button) mView.findViewById(R.id.radio_text_value);
        mRadioRuleSeekBar = (RadioRuleSeekBar) mView.findViewById(R.id.radio_progress);
        mAdd_currentFM = (TextView) mView.findViewById(R.id.current_fm);
        volme_Seekbar = (SeekBar) mView.findViewById(R.id.volme_seekbar);
        mRecyclerView = (SwipeMenuRecyclerView) mView.findViewById(R.id.fm_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mMainActivity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        mRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        mSearch_Bn = (ImageView) mView.findViewById(R.id.radio_search);
        mView.findViewById(R.id.radio_search).setOnClickListener(this);
        mView.findViewById(R.id.radio_mleft).setOnClickListener(this);
        mView.findViewById(R.id.radio_left).setOnClickListener(this);
        mView.findViewById(R.id.radio_mright).setOnClickListener(this);
        mView.findViewById(R.id.radio_right).setOnClickListener(this);
        mAdd_currentFM.setOnClickListener(this);
        // Dragging the ruler tunes the device straight to the ruler's value and updates the
        // readout at once; the "+" label is left for onChannelChanged to update.
        mRadioRuleSeekBar.setOnSeekBarProgressChange(new RadioRuleSeekBar.OnSeekBarProgressChange() {

            public void onProgressChange(int progress) {

                currentPlayChannel = progress;
                currentValueText.setText(df.format(progress / 1000.0) + "  MHZ");
                if (mRadioManager != null) {
                    mRadioManager.select(progress);
                }

            }
        });

    }

    /**
     * Every button needs the radio manager, so clicks do nothing until onReady has supplied it.
     */
    public void onClick(View v) {
        if (mRadioManager == null)
            return;
        switch (v.getId()) {
            case R.id.radio_search:
                if (!mScan)
                    searchRadio();
                else {
                    mRadioManager.cancelScan();
                    mSearch_Bn.setImageResource(R.drawable.search);
                }
                break;
            case R.id.radio_mleft:
                if (mRadioEntryList.size() == 0)
                    Toast.makeText(getActivity(), R.string.time_success_text_string, Toast.LENGTH_SHORT)
                            .show();
                else {
                    // Previous station wraps: from index 0 it goes to the last entry, e.g. a list
                    // of 5 goes from 0 to 4.
                    if (id_play == 0)
                        id_play = mRadioEntryList.size() - 1;
                    else
                        id_play--;
                    mRadioManager.select(mRadioEntryList.get(id_play).channel);
                    adapter.setSelectIndex(id_play);

                }

                break;
            case R.id.radio_left:
                // Steps down 100 (0.1 MHz); at or below 87500 it wraps to 108000, so stepping down
                // from 87600 lands on 108000, not 87500.
                currentPlayChannel = mRadioManager.getCurrentChannel() - 100;
                if (currentPlayChannel <= 87500) {
                    currentPlayChannel = 108000;
                }
                mRadioManager.select(currentPlayChannel);
                break;
            case R.id.radio_mright:
                if (mRadioEntryList.size() == 0) {
                    Toast.makeText(getActivity(), R.string.time_success_text_string, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Next station wraps to 0 from the last index, and also from any stale index
                    // past the end.
                    if (id_play >= mRadioEntryList.size() - 1)
                        id_play = 0;
                    else
                        id_play++;
                    mRadioManager.select(mRadioEntryList.get(id_play).channel);
                    adapter.setSelectIndex(id_play);

                }
                break;
            case R.id.radio_right:
                // Steps up 100; at or above 108000 it wraps to 87500, so 107900 goes to 87500.
                currentPlayChannel = mRadioManager.getCurrentChannel() + 100;
                if (currentPlayChannel >= 108000) {
                    currentPlayChannel = 87500;
                }
                mRadioManager.select(currentPlayChannel);
                break;
            case R.id.current_fm:
                BluzManagerData.RadioEntry entry = new BluzManagerData.RadioEntry();
                entry.channel = mRadioManager.getCurrentChannel();
                // Drops any entry already on this channel before adding it again, so the channel
                // ends up at the end of the list, where its row is then selected.
                for (int i = mRadioEntryList.size() - 1; i >= 0; i--) {
                    if (mRadioEntryList.get(i).channel == entry.channel) {
                        mRadioEntryList.remove(mRadioEntryList.get(i));
                    }
                }
                mRadioEntryList.add(entry);
                // The saved channel is now the last row and becomes the playing one.
                id_play = mRadioEntryList.size() - 1;
                adapter.setSelectIndex(id_play);
                RadioMyListDbHelper myListDbHelper = new RadioMyListDbHelper(mMainActivity);
                // Saves the channel in the database and then notifies the device with a custom
                // command that carries no arguments.
                myListDbHelper.setRadio(entry, myListDbHelper);
                int key = BluzManager.buildKey(4, 137);
                MainActivity.mBluzManager.sendCustomCommand(key, 0, 0, new byte[0]);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMainActivity.mBack.setVisibility(View.VISIBLE);
    }

    /**
     * Each row gets one right-hand "Delete" action, as wide as the item_width dimension and as
     * tall as the row.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {

            int width = getResources().getDimensionPixelSize(R.dimen.item_width);
            /*
             * // 1. MATCH_PARENT 自适应高度，保持和Item一样高; 2. 指定具体的高，比如80;
             * 3.WRAP_CONTENT，自身高度，不推荐;
             */
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            // 右侧添加一个菜单。
            SwipeMenuItem deleteItem = new SwipeMenuItem(mMainActivity).setBackground(R.drawable.selector_red)
                    .setText("Delete").setTextColor(Color.WHITE).setTextSize(16).setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧侧菜单
        }
    };
    /**
     * Deletes the swiped station from the database, the list and the device, keeping id_play on
     * the same station where possible.
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        /**
         * Item的菜单被点击的时候调用。
         *
         * @param closeable       closeable. 用来关闭菜单。
         * @param adapterPosition adapterPosition. 这个菜单所在的item在Adapter中position。
         * @param menuPosition    menuPosition. 这个菜单的position。
         * @param direction       菜单所在的方向。
         */
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            closeable.smoothCloseMenu();// 关闭被点击的菜单。
            RadioMyListDbHelper myListDbHelper = new RadioMyListDbHelper(mMainActivity);
            SQLiteDatabase db = myListDbHelper.getReadableDatabase();
            // The channel is read before the row is removed, because removal shifts the later
            // entries down.
            int channel = mRadioEntryList.get(adapterPosition).channel;
            db.execSQL("delete  from myradio where channel = '" + channel + "'");
            db.close();
            mRadioEntryList.remove(adapterPosition);
            // Rows after a deleted row move up by one; e.g. playing index 3, deleting row 1 leaves
            // it at 2. Deleting the playing row itself keeps the index, which then points at the
            // next entry.
            if (adapterPosition < id_play)
                id_play--;
            adapter.setSelectIndex(id_play);
            adapter.notifyDataSetChanged();
            int key = BluzManager.buildKey(4, 138);
            // The device is told the list position of the deleted row, not its channel.
            MainActivity.mBluzManager.sendCustomCommand(key, adapterPosition, 0, new byte[0]);

        }


    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // A scan still running when the view goes away is cancelled here.
        if (mRadioManager != null && mScan) {
            mRadioManager.cancelScan();
        }
    }

}
