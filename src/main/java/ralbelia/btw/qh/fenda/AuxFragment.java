/*
 * AUX (line-in) screen with a volume bar from 0 to 30 that follows the device both ways: user
 * drags send the volume, and device changes move the bar. It registers a volume callback and a
 * line-in callback on MainActivity when its view is built, and clears both when the view is
 * destroyed. When line-in is reported gone, it shows a notice and leaves.
 */
package ralbelia.btw.qh.fenda;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

public class AuxFragment extends Fragment implements View.OnClickListener{
	private SeekBar mSoundVolueSeekBar;
	private MainActivity mainActivity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.aux_fragment, container,false);
		mainActivity=(MainActivity) getActivity();
		mSoundVolueSeekBar = (SeekBar) v.findViewById(R.id.volme_seekbar);
		mSoundVolueSeekBar.setMax(30);
		// Starts from the volume the activity last recorded.
		mSoundVolueSeekBar.setProgress(mainActivity.currentSound);
		mSoundVolueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					mSoundVolueSeekBar.setProgress(progress);
					
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The volume is sent once, on release, rather than for every step of a drag;
					// nothing is sent without a manager.
					if (MainActivity.mBluzManager != null) {
						MainActivity.mBluzManager.setVolume(seekBar.getProgress());
					}						
				}
			});
		
		mainActivity.setMainSoundVolueChangleListener(new MainActivity.onMainSoundVolueChangleListener() {
			
			@Override
			public void soundChangle(int volue) {
				// A setProgress call does not fire onStopTrackingTouch, so a volume reported by
				// the device is not sent back to it.
				mSoundVolueSeekBar.setProgress(volue);		
			}
		});
		
		mainActivity.setOnLineinChangeListener(new MainActivity.LineinChangleListener() {
			
			@Override
			public void setLineinChangle(boolean b) {
				// False means line-in was removed: the user is told and the screen is popped.
				if(!b){
					Toast.makeText(mainActivity, R.string.no_aux, Toast.LENGTH_SHORT).show();
					mainActivity.getFragmentManager().popBackStack();
				}
			}
		});
		return v;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Sets the toolbar title and shows the activity's back control whenever the screen returns
		// to view.
		mainActivity.setmToolbar(getString(R.string.clock_set));
		mainActivity.mBack.setVisibility(View.VISIBLE);
  	}
	
	@Override
	public void onClick(View v) {
		
	}
	@Override
    public void onDestroyView() {
         super.onDestroyView();
         // Removes the line-in callback so a destroyed view is never asked to pop the back stack,
         // and the volume callback so that it holds the view no more.
         mainActivity.setOnLineinChangeListener(null);
         mainActivity.setMainSoundVolueChangleListener(null);
     }
}
