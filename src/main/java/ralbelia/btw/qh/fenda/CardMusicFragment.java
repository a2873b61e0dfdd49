/*
 * Shows and controls the music on the card of a connected Bluetooth device through an
 * IMusicManager. onCreateView wires the widgets and then calls setPreperCardMode, which shows the
 * loading dialog and asks MainActivity.mBluzManager for the music manager. When the manager is
 * ready, a playlist cached in CardMusicDbHelper is used only if the saved device address matches
 * and the counts agree. Otherwise mHandler starts a batched fetch: each MESSAGE_GET_PLISTENTRYLOOP
 * requests up to five entries, and each onReady appends them and posts the message again until the
 * list is complete. The finished list and the device address are then stored for the next visit.
 * Device callbacks update the progress bar, the current index and the play button.
 */
package ralbelia.btw.qh.fenda;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.actions.ibluz.manager.BluzManagerData.MusicEntry;
import com.actions.ibluz.manager.BluzManagerData.OnManagerReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicEntryChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnPListEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.PListEntry;
import com.actions.ibluz.manager.IMusicManager;

import java.util.ArrayList;
import java.util.List;

import ralbelia.btw.qh.fenda.MainActivity.USBChangeListener;
import ralbelia.btw.qh.fenda.MainActivity.onMainSoundVolueChangleListener;

/**
 * 本地音乐Fragment
 */
public class CardMusicFragment extends Fragment implements OnClickListener {
	/**
	 * Message codes for mHandler: 1 re-posts itself to move the progress bar until the view is
	 * destroyed, 4 drives the batched playlist load.
	 */
	private static final int MESSAGE_REFRESH_UI = 1;
	private static final int MESSAGE_GET_PLISTENTRYLOOP = 4;
	private SeekBar volme_Seekbar; // 音量调节
	private ImageView loopMode;    // 播放模式
	private ProgressBar mProgress; // 播放进度
	private ImageView im_play;     // 播放图标
	private ListView musicList_ListView; // 音乐列表
	private IMusicManager mMusicManager; // 本地管理
	/**
	 * Static, so the value outlives this fragment instance; it holds the device's index of the
	 * entry reported by the latest onChanged callback.
	 */
	public static int currID = -1;       // 当前播放
	/**
	 * Replaced rather than refilled whenever a load starts, and a new adapter is built around each
	 * new list, so the adapter and this field always point at the same list.
	 */
	public List<PListEntry> mPListEntryList;
	/**
	 * Stays -1 until the device reports a state; onClick plays only when this is 2 and pauses for
	 * any other value, including -1.
	 */
	public int mPlayStatePreset = -1;
	/** 音乐加载框 */
	private ProgressDialog mProgressDialog;
	private MainActivity mainActivity;   // app主界面
	/** 音乐列表适配器 */
	private TFMusicListAdapter myadapter;
	/** 记录点击情况 */
	private int loopID = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage(getResources().getString(
					R.string.card_music_loading));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card, container, false);
		mainActivity = (MainActivity) getActivity();
		volme_Seekbar = (SeekBar) view.findViewById(R.id.volme_seekbar);
		loopMode = (ImageView) view.findViewById(R.id.play_mode_ieView);
		loopMode.setOnClickListener(this);
		mProgress = (ProgressBar) view.findViewById(R.id.play_seekbar);
		im_play = (ImageButton) view.findViewById(R.id.music_play);
		im_play.setOnClickListener(this);
		view.findViewById(R.id.music_rewind).setOnClickListener(this);
		view.findViewById(R.id.music_foward).setOnClickListener(this);
		musicList_ListView = (ListView) view.findViewById(R.id.tfmusic_list);
		musicList_ListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到点击的位置
				mMusicManager.select(position + 1);
			}
		});
		// The bar's 0..30 range is passed unchanged to setVolume.
		volme_Seekbar.setMax(30);
		volme_Seekbar.setProgress(mainActivity.currentSound);
		volme_Seekbar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The volume is sent once, when the finger lifts, not on every progress
						// tick.
						if (MainActivity.mBluzManager != null) {
							MainActivity.mBluzManager.setVolume(seekBar
									.getProgress());
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

					}
				});
		mainActivity
				.setMainSoundVolueChangleListener(new onMainSoundVolueChangleListener() {

					@Override
					public void soundChangle(int volue) {
						// A volume change made on the device moves the bar; setProgress does not
						// send it back, because only onStopTrackingTouch calls setVolume.
						volme_Seekbar.setProgress(volue);
					}
				});
		mainActivity.setOnUSBChangeListener(new USBChangeListener() {

			@Override
			public void usbChangle(boolean present) {
				// When the card is removed, the user is told and the fragment is popped off the
				// back stack.
				if (!present) {
					Toast.makeText(mainActivity, R.string.nocards,
							Toast.LENGTH_SHORT).show();
					mainActivity.getFragmentManager().popBackStack();
				}

			}
		});
		// Must run after the views are bound, because the manager's onReady callback uses
		// musicList_ListView and mProgressDialog.
		setPreperCardMode(mainActivity);
		return view;
	}

	/**
	 * 加载音乐列表
	 */
	private final OnPListEntryReadyListener mOnPListEntryReadyListener = new OnPListEntryReadyListener() {
		@Override
		public void onReady(List<PListEntry> entry) {
			// The list is non-null here because every path that posts MESSAGE_GET_PLISTENTRYLOOP
			// first assigns a new list.
			mPListEntryList.addAll(entry);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.setMessage(getString(R.string.card_music_count)
						+ mMusicManager.getPListSize() + "\n"
						+ getString(R.string.card_music_loaded)
						+ mPListEntryList.size() + "\n"
						+ getString(R.string.card_music_loading));
			}
			myadapter.notifyDataSetChanged();
			// Chains the next batch; the handler decides whether more entries remain or the load
			// is finished.
			mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRYLOOP);
		}

	};
	private OnMusicEntryChangedListener mMusicEntryChangedListener = new OnMusicEntryChangedListener() {
		@Override
		public void onChanged(MusicEntry entry) {
			// Records which device entry is playing; the adapter is then refreshed so the list
			// redraws.
			currID = entry.index;
			refreshUIWidget(entry);
			if (myadapter != null) {
				myadapter.notifyDataSetChanged();
			}
		}
	};

	private OnMusicUIChangedListener mMusicUIChangedListener = new OnMusicUIChangedListener() {
		@Override
		public void onLoopChanged(int mode) {
			mMusicManager.setLoopMode(mode);
		}

		@Override
		public void onStateChanged(int state) {
			// Kept so the play button knows whether the next tap should play or pause.
			mPlayStatePreset = state;
			updateStateChanged(mPlayStatePreset);
		}
	};

	/** 消息更新进度及分批加载列表 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESH_UI:
				mProgress.setProgress(mMusicManager.getCurrentPosition());
				mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_UI, 300);
				break;
			case MESSAGE_GET_PLISTENTRYLOOP:
				// Example: with 12 entries on the device and 10 loaded, left is 2 and getPList(11,
				// 2, …) is called; with none loaded it is getPList(1, 5, …).
				if (mPListEntryList.size() < mMusicManager.getPListSize()) {
					// 每次最多取5首
					int left = mMusicManager.getPListSize()
							- mPListEntryList.size();
					mMusicManager.getPList(mPListEntryList.size() + 1,
							left >= 5 ? 5 : left, mOnPListEntryReadyListener);
				} else {
					// Finishes only when the counts are equal; the list is then enabled, saved and
					// the dialog closed.
					if (mPListEntryList.size() == mMusicManager.getPListSize()) {
						musicList_ListView.setEnabled(true);
						// Saves the connected device's address so the next onReady can trust the
						// database copy for this same device.
						String DeviceAddressStr = mainActivity
								.getBluzConnector().getConnectedDevice()
								.getAddress();
						SharedPreferences sp = mainActivity
								.getSharedPreferences("setting", Context.MODE_PRIVATE);
						Editor ed = sp.edit();
						ed.putString("DeviceAddress", DeviceAddressStr);
						ed.commit();
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.setCanceledOnTouchOutside(false);
							mProgressDialog.setCancelable(false);
						}
						// Writes the complete list to the database, which is read back in
						// setPreperCardMode.
						CardMusicDbHelper helper = new CardMusicDbHelper(mainActivity);
						helper.setMusic(mPListEntryList, helper);
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.cancel();
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music_play: // 开关键
			if (mMusicManager == null) {
				Toast.makeText(mainActivity, R.string.link_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// State 2 is treated as paused, so the tap resumes; any other state pauses.
				if (mPlayStatePreset == 2) {
					mMusicManager.play();
				} else {
					mMusicManager.pause();
				}
			}
			break;
		case R.id.music_rewind: // 上一首
			if (mMusicManager == null) {
				Toast.makeText(mainActivity, R.string.link_error,
						Toast.LENGTH_SHORT).show();
			} else {
				if (mMusicManager != null) {
					mMusicManager.previous();
				}
			}
			break;
		case R.id.music_foward: // 下一首
			if (mMusicManager == null) {
				Toast.makeText(mainActivity, R.string.link_error,
						Toast.LENGTH_SHORT).show();
			} else {
				if (mMusicManager != null) {
					mMusicManager.next();
				}
			}
			break;
		case R.id.play_mode_ieView: // 播放模式
			if (mMusicManager == null) {
				Toast.makeText(mainActivity, R.string.link_error,
						Toast.LENGTH_SHORT).show();
			} else {
				loopID++;
				// Taps cycle through the modes: 1 → random (3), 2 → single track (1), 3 → list
				// order (0), then repeat.
				switch (loopID % 3) {
				case 0: // 顺序播放
					loopMode.setImageResource(R.drawable.list_loop);
					mMusicManager.setLoopMode(0);
					break;
				case 1: // 随机播放
					loopMode.setImageResource(R.drawable.random_play);
					mMusicManager.setLoopMode(3);
					break;
				case 2: // 单曲循环
					loopMode.setImageResource(R.drawable.single_tune_circulation);
					mMusicManager.setLoopMode(1);
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化设置本地播放
	 */
	public void setPreperCardMode(final MainActivity activity) {
		// The dialog stays up until the playlist is ready from either the database or the device.
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(mainActivity.getResources().getString(
					R.string.list_perp));
			mProgressDialog.show();
		}
		// The manager is returned at once, but the playlist work waits for onReady; the listeners
		// below are attached straight after.
		mMusicManager = MainActivity.mBluzManager
				.getMusicManager(new OnManagerReadyListener() {
					@Override
					public void onReady() {
						// A repeated ready callback first empties the old list so stale entries
						// are not shown.
						if (mPListEntryList != null) {
							mPListEntryList.clear();
							if (myadapter != null) {
								myadapter.notifyDataSetChanged();
							}
						}
						String DeviceAddressStr = mainActivity
								.getBluzConnector().getConnectedDevice()
								.getAddress();
						SharedPreferences sp = mainActivity
								.getSharedPreferences("setting", Context.MODE_PRIVATE);
						String oldAddress = sp.getString("DeviceAddress", "");
						// The cached list is used only when it was saved for the same device
						// address; otherwise the list is fetched afresh.
						if (oldAddress.equals(DeviceAddressStr)) {
							CardMusicDbHelper helper = new CardMusicDbHelper(
									mainActivity);
							mPListEntryList = helper.getAllMusic(helper);
							// An empty database falls back to fetching everything from the device,
							// and the dialog can then be cancelled.
							if (mPListEntryList == null
									|| mPListEntryList.size() == 0) { // 从蓝牙获取数据
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.setCancelable(true);
								}
								mPListEntryList = new ArrayList<PListEntry>();
								myadapter = new TFMusicListAdapter(mainActivity,
										mPListEntryList);
								musicList_ListView.setAdapter(myadapter);
								mHandler
										.sendEmptyMessage(MESSAGE_GET_PLISTENTRYLOOP);
							} else { // 从数据库获取数据
								// A cached list whose size differs from the device's count is
								// discarded and fetched again from entry 1.
								if (mMusicManager != null
										&& mPListEntryList.size() != mMusicManager
												.getPListSize()) {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing()) {
										mProgressDialog.setCancelable(true);
									}
									mPListEntryList = new ArrayList<PListEntry>();
									myadapter = new TFMusicListAdapter(
											mainActivity, mPListEntryList);
									musicList_ListView.setAdapter(myadapter);
									mHandler
											.sendEmptyMessage(MESSAGE_GET_PLISTENTRYLOOP);
								} else {
									// Cache hit: the stored list is shown directly and no device
									// fetch is made.
									musicList_ListView.setEnabled(true);
									myadapter = new TFMusicListAdapter(
											mainActivity, mPListEntryList);
									musicList_ListView.setAdapter(myadapter);
									if (mProgressDialog != null
											&& mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
								}
							}
						} else {
							// A different device forces a full fetch, and the dialog cannot be
							// cancelled during it.
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.setCancelable(false);
							}
							mPListEntryList = new ArrayList<PListEntry>();
							myadapter = new TFMusicListAdapter(mainActivity,
									mPListEntryList);
							musicList_ListView.setAdapter(myadapter);
							mHandler
									.sendEmptyMessage(MESSAGE_GET_PLISTENTRYLOOP);
						}
					}
				});
		mMusicManager.setOnMusicEntryChangedListener(mMusicEntryChangedListener);
		mMusicManager.setOnMusicUIChangedListener(mMusicUIChangedListener);
	}

	/**
	 * 音乐界面UI刷新
	 */
	private void refreshUIWidget(MusicEntry entry) {
		if (entry != null) {
			// The bar's range is reset for each new entry before the polling chain restarts.
			mProgress.setMax(mMusicManager.getDuration());
			mProgress.setProgress(mMusicManager.getCurrentPosition());
			// The chain of an earlier track is removed first, so only one polls.
			mHandler.removeMessages(MESSAGE_REFRESH_UI);
			mHandler.sendEmptyMessage(MESSAGE_REFRESH_UI);
		}
	}

	/**
	 * 播放改开状态修改
	 */
	private void updateStateChanged(int state) {
		// State 1 shows the stop image; every other state shows the play image.
		if (state == 1) {
			im_play.setBackgroundResource(R.drawable.music_stop);
		} else {
			im_play.setBackgroundResource(R.drawable.music_play);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the dialog is closed; any batch request already queued in mHandler still runs.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no card present, the shown list is emptied so no entries remain visible.
		if (!mainActivity.hasCard) {
			if (mPListEntryList != null && mPListEntryList.size() != 0) {
				mPListEntryList.clear();
				if (myadapter != null) {
					myadapter.notifyDataSetChanged();
				}
			}
		}
		// Sets the toolbar title and shows the shared back button while this fragment is visible.
		mainActivity.setmToolbar(getString(R.string.tf_music));
		mainActivity.mBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The USB callback is dropped, so it cannot pop the back stack after the view is gone, and
		// the progress polling stops with the view.
		mainActivity.setOnUSBChangeListener(null);
		mHandler.removeMessages(MESSAGE_REFRESH_UI);
	}
}
