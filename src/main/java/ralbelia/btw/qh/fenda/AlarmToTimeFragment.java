/*
 * Screen for a ringing alarm: it shows the current time and a delay bar from 0 to 30 minutes, and
 * two buttons switch the alarm off or snooze it through the alarm manager, then leave the screen.
 * The bar and its label only track delayTime on this screen; the snooze call takes no argument.
 */
package ralbelia.btw.qh.fenda;

import android.app.Fragment;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actions.ibluz.manager.IAlarmManager;

public class AlarmToTimeFragment extends Fragment implements View.OnClickListener {
	private TextView cuccentTimeHour, cuccentTimeMinute, delayTimeTV,
			closeTvBtn, delayTvBtn;
	private IAlarmManager mAlarmManager;
	/**
	 * Delay in minutes that the bar starts from when the screen resumes.
	 */
	private int delayTime = 9;
	MainActivity mMainActivity;
	private SeekBar mSeekBarTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_alarm_to_time, container,false);
		mMainActivity = (MainActivity)this.getActivity();
		// Fetched with no ready listener, straight from the activity's shared manager.
		mAlarmManager = MainActivity.mBluzManager.getAlarmManager(null);
		initView(v);
		mSeekBarTime.setMax(30);
		mSeekBarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Read only when the user lets go, e.g. releasing at 15 sets the label to 15
				// followed by the minutes text.
				delayTime = seekBar.getProgress();
				delayTimeTV.setText(delayTime
						+ getResources().getString(R.string.alarm_minutes));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(MainActivity.mBluzManager!=null){
		// The bar starts from delayTime, the delay its label shows.
		mSeekBarTime.setProgress(delayTime);
		// The clock is read once per resume and is not refreshed while the screen stays open.
		Time t = new Time();
		t.setToNow();
		cuccentTimeHour.setText(""+String.format("%02d", t.hour));
		cuccentTimeMinute.setText(""+String.format("%02d", t.minute));
		}
	}

	private void initView(View v) {
		cuccentTimeHour = (TextView) v.findViewById(R.id.alarm_to_timeHourTv);
		cuccentTimeMinute = (TextView) v
				.findViewById(R.id.alarm_to_timeMinuteTv);
		delayTimeTV = (TextView) v.findViewById(R.id.alarm_to_time_delayTv);
		mSeekBarTime = (SeekBar) v.findViewById(R.id.alarm_to_time_vloume);
		closeTvBtn = (TextView) v.findViewById(R.id.alarm_close);
		delayTvBtn = (TextView) v.findViewById(R.id.alarm_delay_btn);
		closeTvBtn.setOnClickListener(this);
		delayTvBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(MainActivity.mBluzManager!=null){
		switch (v.getId()) {
		case R.id.alarm_close:
			mAlarmManager.off();
			break;
		case R.id.alarm_delay_btn:
			mAlarmManager.snooze();
			break;
		}
		// Both buttons leave the screen after their command.
		getFragmentManager().popBackStack();
		}
	}
}
