/*
 * Edits one alarm on the connected device: hour and minute with wrapping up and down buttons,
 * seven weekday repeat toggles and a ring picker, all written back through the alarm manager. Once
 * the manager reports ready, getRing fills the spinner and initTime loads the alarm whose index
 * came in the "index" argument, or creates a fresh entry at the current time. OK then either
 * updates that entry in place or, for a new one, picks the lowest free slot from 1 to 4 before
 * calling set; both paths pop the back stack. getRing must run before initTime, because the
 * selected ring is looked up in mRingEntries.
 */
package ralbelia.btw.qh.fenda;

import android.app.Fragment;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IAlarmManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmSetFragment extends Fragment implements View.OnClickListener{
	// Repeat flags indexed Sunday (0) through Saturday (6)
	private boolean[] alarmRepeat = {false, false, false, false, false, false, false};
	/**
	 * One flag per slot 1 to 4, set in saveAlarmColck when the device list already holds that
	 * index.
	 */
	private boolean[] alarmIndexFlags = {false, false, false, false};
	/**
	 * Candidate slot numbers; a taken slot's entry is overwritten with 10 so that it loses the
	 * minimum search in saveAlarmColck.
	 */
	private int[] alarmIndexloop = {1, 2, 3, 4};
	/**
	 * The time on screen, changed by the arrow buttons; every change is mirrored into alarmHour
	 * and alarmMinute.
	 */
	private int currMinute,currHour;
	private TextView mHour,mMinute;
	private TextView mtvSun,mtvMon,mtvTue,mtvWed,mtvThu,mtvFri,mtvSat;
	private IAlarmManager mAlarmManager;
	private Spinner mMusicSpinner;
    private ArrayAdapter<String> mAlarmMusicSpinnerAdapter;
    /**
     * The values written into the entry on OK.
     */
    private int alarmHour,alarmMinute;
    private MainActivity mMainActivity;
    private List<BluzManagerData.AlarmEntry> mlist = new ArrayList<BluzManagerData.AlarmEntry>();
    /**
     * Starts above every slot number, so the first candidate compared in saveAlarmColck replaces
     * it.
     */
    private int alarmIndex = 99;
    /**
     * Null until initTime runs in onReady; the OK case in onClick reads its index, so OK needs the
     * manager to have become ready first.
     */
    private BluzManagerData.AlarmEntry alarmEntity=null;
    /**
     * Kept in device order; spinner position i is entry i, which is how the chosen ring is mapped
     * back to an id and source.
     */
    private List<BluzManagerData.RingEntry> mRingEntries = new ArrayList<BluzManagerData.RingEntry>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_alarm_setting, container,false);
		mMainActivity=(MainActivity)this.getActivity();
		 initView(v);	
		 // Nothing is loaded when the shared manager is absent; onReady loads rings before the
		 // alarm because initTime picks a spinner position from mRingEntries.
		 if(MainActivity.mBluzManager!=null){
		 mAlarmManager = MainActivity.mBluzManager.getAlarmManager(new BluzManagerData.OnManagerReadyListener(){
				@Override
				public void onReady() {
					getRing();
					// An index matching no alarm in the device list leads initTime to start a new
					// alarm.
					initTime(getArguments().getInt("index"));
				}
				 
			 });
		 }	
		return v;
	}
	/**
	 * Copies the ring list and builds a name array in the same order, so spinner positions line up
	 * with mRingEntries.
	 */
	private void getRing() {
		for (BluzManagerData.RingEntry entry : mAlarmManager.getRingList()) {
			 mRingEntries.add(entry);
		}
		
		 String[] mRingNames = new String[mRingEntries.size()];
		 for (int i = 0; i < mRingEntries.size(); i++) {
			 mRingNames[i] = mRingEntries.get(i).name;
     	}
		 mAlarmMusicSpinnerAdapter = new ArrayAdapter<String>(mMainActivity,
					android.R.layout.simple_spinner_item,mRingNames);
		 mAlarmMusicSpinnerAdapter
		 .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 	mMusicSpinner.setAdapter(mAlarmMusicSpinnerAdapter);
		 
	}
	@Override
	public void onPause() {
		super.onPause();

	}
	@Override
	public void onResume() {
		super.onResume();
		// Sets the toolbar title each time the screen comes back into view.
		mMainActivity.setmToolbar(getString(R.string.alarm_set));
	}
	/**
	 * Requires alarmEntity to be set already; "%02d" pads single digits, e.g. hour 7 shows as
	 * "07".
	 */
	private void initCurrentTime(){
			mlist=mAlarmManager.getList();
			currHour=alarmEntity.hour;
			currMinute=alarmEntity.minute;
	
		mHour.setText(""+String.format("%02d", currHour));
		mMinute.setText(""+String.format("%02d", currMinute));
		alarmHour=currHour;
		alarmMinute=currMinute;
	}
	private void initView(View v) {
		 v.findViewById(R.id.hour_add).setOnClickListener(this);
		 v.findViewById(R.id.hour_sub).setOnClickListener(this);
		 v.findViewById(R.id.minute_add).setOnClickListener(this);
		 v.findViewById(R.id.minute_sub).setOnClickListener(this);
		 v.findViewById(R.id.alarm_set_OkBtn).setOnClickListener(this);
		 v.findViewById(R.id.alarm_set_canelBtn).setOnClickListener(this);
		 mHour=(TextView)v.findViewById(R.id.hourTv);
		 mMinute=(TextView)v.findViewById(R.id.minuteTv);
		 mtvMon=(TextView)v.findViewById(R.id.iv_mon);
		 mtvTue=(TextView)v.findViewById(R.id.iv_tue);
		 mtvWed=(TextView)v.findViewById(R.id.iv_wed);
		 mtvThu=(TextView)v.findViewById(R.id.iv_thu);
		 mtvFri=(TextView)v.findViewById(R.id.iv_fri);
		 mtvSat=(TextView)v.findViewById(R.id.iv_sat);
		 mtvSun=(TextView)v.findViewById(R.id.iv_sun);
		 mMusicSpinner = (Spinner) v.findViewById(R.id.sp_music);  
		 mtvMon.setOnClickListener(this);
		 mtvTue.setOnClickListener(this);
		 mtvWed.setOnClickListener(this);
		 mtvThu.setOnClickListener(this);
		 mtvFri.setOnClickListener(this);
		 mtvSat.setOnClickListener(this);
		 mtvSun.setOnClickListener(this); 
         
		 
	}
	
	/**
	 * Finds the alarm with the given index, taking the first match if several share it.
	 */
	private void initTime(int index){
		mlist=mAlarmManager.getList();
			
		for(int i=0;i<mlist.size();i++){
	    	if (mlist.get(i).index == index) {
				alarmEntity=mlist.get(i);
				break;
			}
		}
		// No match: a new entry at the current time, with repeat flags all false and the spinner
		// left on its first ring.
		if(alarmEntity == null){
			alarmEntity=new BluzManagerData.AlarmEntry();
			Time t = new Time();
			t.setToNow();
			currHour=t.hour;
			currMinute=t.minute;
		
		mHour.setText(""+String.format("%02d", currHour));
		mMinute.setText(""+String.format("%02d", currMinute));
		alarmHour=currHour;
		alarmMinute=currMinute;
		}else{
			currHour=alarmEntity.hour;
			currMinute=alarmEntity.minute;
		  mHour.setText(""+String.format("%02d", currHour));
			mMinute.setText(""+String.format("%02d", currMinute));
			alarmHour=currHour;
			alarmMinute=currMinute;
			// The spinner starts on the alarm's own ring, matched on id and source, so OK keeps it
			// unless another is picked.
			int ring = AlarmFragment.ringIndex(mRingEntries, alarmEntity);
			if (ring != -1) {
				mMusicSpinner.setSelection(ring);
			}
			// Java arrays are references, so the weekday toggles in onClick write straight into
			// this entry's repeat array.
			alarmRepeat=alarmEntity.repeat;
			// Array order runs Sunday first, so index 0 drives mtvSun and index 6 drives mtvSat.
			if (alarmRepeat[0]) {
				mtvSun.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);			
			}else{
				mtvSun.setBackgroundResource(R.drawable.alarm_set_circle_bg);
			}
			
			if (alarmRepeat[1]) {
				mtvMon.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);			
			}else{
				mtvMon.setBackgroundResource(R.drawable.alarm_set_circle_bg);
			}
			if (alarmRepeat[2]) {
				mtvTue.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);			
			}else{
				mtvTue.setBackgroundResource(R.drawable.alarm_set_circle_bg);
			}
			if (alarmRepeat[3]) {
				mtvWed.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);			
			}else{
				mtvWed.setBackgroundResource(R.drawable.alarm_set_circle_bg);
			}
			if (alarmRepeat[4]) {
				mtvThu.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);			
			}else{
				mtvThu.setBackgroundResource(R.drawable.alarm_set_circle_bg);
			}
			if (alarmRepeat[5]) {
				mtvFri.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);			
			}else{
				mtvFri.setBackgroundResource(R.drawable.alarm_set_circle_bg);
			}
			if (alarmRepeat[6]) {
				mtvSat.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);			
			}else{
				mtvSat.setBackgroundResource(R.drawable.alarm_set_circle_bg);
			}	
			
		}
		
	}
	/**
	 * Codes: 0 hour up, 1 minute up, 2 hour down, 3 minute down. Each wraps within its own field
	 * without carrying, e.g. 10:59 plus one minute gives 10:00, and hour 0 minus one gives 23.
	 */
	private void SelectRingTime(int i){
		switch(i){
		case 0:
			if (currHour==23) {
				currHour=0;
		mHour.setText("00");
		alarmHour=currHour;
			}else{
				currHour++;
				mHour.setText(""+String.format("%02d", currHour));
				alarmHour=currHour;
			}
			break;
		case 1:
			if (currMinute==59) {
				currMinute=0;
				mMinute.setText(""+String.format("%02d", currMinute));
				alarmMinute=currMinute;
			}else{
				currMinute++;
				mMinute.setText(""+String.format("%02d", currMinute));
				alarmMinute=currMinute;
			}
			break;
		case 2:
			if (currHour==0) {
				currHour=23;
				mHour.setText("23");
				alarmHour=currHour;
			}else{
				currHour--;
				mHour.setText(""+String.format("%02d", currHour));
				alarmHour=currHour;
			}
			
			break;
		case 3:
			if (currMinute==0) {
				currMinute=59;
				mMinute.setText(""+String.format("%02d", currMinute));
				alarmMinute=currMinute;
			}else{
				currMinute--;
				mMinute.setText(""+String.format("%02d", currMinute));
				alarmMinute=currMinute;
			}
			break;
		}
	}
	/**
	 * Overwrites the loaded entry with the chosen time, repeat days and ring, and switches it on;
	 * set keeps the entry's own index.
	 */
	private void editAlarmColck(){
		if(mAlarmManager != null){
			alarmEntity.hour = alarmHour;
			alarmEntity.minute = alarmMinute;
			alarmEntity.repeat = alarmRepeat;
			// The spinner position selects the ring entry, whose id and source are both stored.
			BluzManagerData.RingEntry entry = mRingEntries.get(mMusicSpinner.getSelectedItemPosition());
            alarmEntity.ringId = entry.id;
            alarmEntity.ringType = entry.source;
			alarmEntity.state = true;
			mAlarmManager.set(alarmEntity);		
		}
	}
	/**
	 * Builds a new entry, marks which of slots 1 to 4 the device list already uses, and gives the
	 * entry the lowest free one.
	 */
	private void saveAlarmColck(){
			mlist=mAlarmManager.getList();
			 alarmEntity=new BluzManagerData.AlarmEntry();
			 int mAlarmentityIndex[] = new int[mlist.size()];
			 for (int i=0;i<mlist.size();i++) {
				 	mAlarmentityIndex[i] = mlist.get(i).index;
		     }
			 
			 // Indexes outside 1 to 4 mark no slot.
			 for (int i = 0; i < mAlarmentityIndex.length; i++) {
				if(mAlarmentityIndex[i]==1){
					alarmIndexFlags[0]=true;
				}
				if(mAlarmentityIndex[i]==2){
					alarmIndexFlags[1]=true;
				}
				if(mAlarmentityIndex[i]==3){
					alarmIndexFlags[2]=true;
				}
				if(mAlarmentityIndex[i]==4){
					alarmIndexFlags[3]=true;
				}
			}
			alarmEntity.hour = alarmHour;
			alarmEntity.minute = alarmMinute;
			alarmEntity.repeat = alarmRepeat;
			BluzManagerData.RingEntry entry = mRingEntries.get(mMusicSpinner.getSelectedItemPosition());
            alarmEntity.ringId = entry.id;
            alarmEntity.ringType = entry.source;
			alarmEntity.state = true;
			
	         // Take the lowest alarm slot (1-4) not already in use
	         for (int i = 0; i < 4; i++) {
					if (alarmIndexFlags[i]) {
						alarmIndexloop[i]=10;
					}			
				}
	         // Example: the device holds slots 1 and 3, so the flags are true, false, true, false,
	         // the candidates become 10, 2, 10, 4, and the minimum gives slot 2.
	         for (int i = 0; i < alarmIndexloop.length; i++) {
				if (alarmIndexloop[i] < alarmIndex) {
					alarmIndex = alarmIndexloop[i];
				}
			}
	         alarmEntity.index = alarmIndex;
	         // The title follows the slot, e.g. "Alarm2".
	         alarmEntity.title = "Alarm"+alarmIndex;
	         
				mAlarmManager.set(alarmEntity);
				Toast.makeText(this.getActivity(), getResources().getString(R.string.alarm_set_ok),
						Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View v) {
		// Every button is ignored while the shared manager is absent.
		if(MainActivity.mBluzManager != null){
		switch(v.getId()){
		case R.id.hour_add:
			SelectRingTime(0);
			break;
		case R.id.minute_add:
			SelectRingTime(1);
			break;
		case R.id.hour_sub:
			SelectRingTime(2);
			break;
		case R.id.minute_sub:
		   SelectRingTime(3);
			break;
		case R.id.alarm_set_OkBtn:
		   // initTime leaves a new entry, index 0, when the slot holds no alarm yet.
		   if (alarmEntity.index != 0) {
			   editAlarmColck();
		   } else {
			   saveAlarmColck();
		   }
		   // Leaves the screen right after the change is sent to the device.
		   getFragmentManager().popBackStack();
			break;		
		case R.id.alarm_set_canelBtn:
			getFragmentManager().popBackStack();
			break;
		case R.id.iv_sun:
			// Each weekday case flips its flag and swaps the circle background, so a second tap
			// undoes the first.
			if(!alarmRepeat[0]){
				alarmRepeat[0]=!alarmRepeat[0]?true:false;
				mtvSun.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);
				}else{
					if(alarmRepeat[0]){
					
					alarmRepeat[0]=!alarmRepeat[0]?true:false;
					mtvSun.setBackgroundResource(R.drawable.alarm_set_circle_bg);
				}
				}
			break;
		case R.id.iv_mon:
			if(!alarmRepeat[1]){
			alarmRepeat[1]=!alarmRepeat[1]?true:false;
			mtvMon.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);
			}else{
				if(alarmRepeat[1]){
				
				alarmRepeat[1]=!alarmRepeat[1]?true:false;
				mtvMon.setBackgroundResource(R.drawable.alarm_set_circle_bg);
			}
		}
			break;
		case R.id.iv_tue:
			if(!alarmRepeat[2]){
				alarmRepeat[2]=!alarmRepeat[2]?true:false;
				mtvTue.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);	
				}else{
					if(alarmRepeat[2]){
						
						alarmRepeat[2]=!alarmRepeat[2]?true:false;
						mtvTue.setBackgroundResource(R.drawable.alarm_set_circle_bg);	
					}
				}
			break;
		case R.id.iv_wed:

				if(!alarmRepeat[3]){
					alarmRepeat[3]=!alarmRepeat[3]?true:false;
					mtvWed.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);	
				}else{
					if(alarmRepeat[3]){
						
						alarmRepeat[3]=!alarmRepeat[3]?true:false;
						mtvWed.setBackgroundResource(R.drawable.alarm_set_circle_bg);	
					}
				}
			
			break;

		case R.id.iv_thu:
			if(!alarmRepeat[4]){
				alarmRepeat[4]=!alarmRepeat[4]?true:false;
				mtvThu.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);
			}else{
				if(alarmRepeat[4]){
					
					alarmRepeat[4]=!alarmRepeat[4]?true:false;
					mtvThu.setBackgroundResource(R.drawable.alarm_set_circle_bg);
				}
			}
			
			break;
		case R.id.iv_fri:
			if(!alarmRepeat[5]){
				alarmRepeat[5]=!alarmRepeat[5]?true:false;
				mtvFri.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);
			}else{
				if(alarmRepeat[5]){
					
					alarmRepeat[5]=!alarmRepeat[5]?true:false;
					mtvFri.setBackgroundResource(R.drawable.alarm_set_circle_bg);
					
				}
			}
			break;
		case R.id.iv_sat:
			if(!alarmRepeat[6]){
			alarmRepeat[6]=!alarmRepeat[6]?true:false;
			mtvSat.setBackgroundResource(R.drawable.alarm_set_circle_check_bg);
			}else{
				if(alarmRepeat[6]){
					
					alarmRepeat[6]=!alarmRepeat[6]?true:false;
					mtvSat.setBackgroundResource(R.drawable.alarm_set_circle_bg);
				}
			}
			break;
		}
		}
		
	}
	
}
