/*
 * Drives the now-playing screen on top of MainActivity, which owns the media player, the track
 * list, play_id and playMode. On view creation it wires the controls and registers two activity
 * listeners. An album change reloads the round cover and a screen-sized copy, which is blurred on
 * a background task and faded in. A play-state change swaps the play/stop icon and starts or stops
 * a once-a-second ticker that updates the times and the seek bar. Buttons forward to playMusic
 * with codes 0 to 3, the mode button cycles playMode, onResume resyncs all of this and
 * onDestroyView stops the ticker.
 */
package ralbelia.btw.qh.fenda;

import Utils.ImageUtils;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MusicPlayStateFragment extends Fragment implements View.OnClickListener {
    private ImageButton playImageButton;
    private TextView musicName,music_Artist,music_time,playCurrentTime,playTotalTime;
    private CircleImageView im_Album;
    private ImageView mBlurredArt,modeView;
    private MainActivity mMainActivity;
    private SeekBar seekBarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_play,container,false);
        // Every later step reads player and list state through this cast, so the fragment only
        // works inside MainActivity.
        mMainActivity = (MainActivity) getActivity();
        mBlurredArt = (ImageView) view.findViewById(R.id.album_art_blurred);
        view.findViewById(R.id.back_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to whatever entry preceded this screen on the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        playImageButton = (ImageButton) v.findViewById(R.id.music_play);
        playImageButton.setOnClickListener(this);
        musicName = (TextView) v.findViewById(R.id.main_music_musicName);
        music_Artist = (TextView) v.findViewById(R.id.main_music_musicAtho);
        music_time = (TextView) v.findViewById(R.id.main_music_musictime);
        playCurrentTime = (TextView) v.findViewById(R.id.curr_time);
        playTotalTime = (TextView) v.findViewById(R.id.totla_time);
        im_Album = (CircleImageView) v.findViewById(R.id.cir_amble);
        modeView = (ImageView) v.findViewById(R.id.play_mode_ieView);
        modeView.setOnClickListener(this);
        v.findViewById(R.id.music_rewind).setOnClickListener(this);
        v.findViewById(R.id.music_foward).setOnClickListener(this);
        v.findViewById(R.id.play_volume).setOnClickListener(this);
        seekBarView = (SeekBar) v.findViewById(R.id.play_seekbar);
        // Until a track is shown, the first list entry's name and artist fill the header; an empty
        // list leaves the fields as laid out.
        if (mMainActivity.musicList.size() != 0){
            musicName.setText(mMainActivity.musicList.get(0).getMusicName());
            music_Artist.setText(mMainActivity.musicList.get(0).getMusicArtist());
        }

        mMainActivity.setAlbumBitMapChangeListener(new MainActivity.onAlbumBitMapChangeListener() {
            @Override
            public void onAlbumChangle(long albumId) {
                // The listener and Picasso's callbacks can outlive this screen, so they read
                // resources through the activity.
                DisplayMetrics dm = mMainActivity.getResources().getDisplayMetrics();
                // The screen-sized copy skips Picasso's memory cache in both directions, so a
                // full-screen bitmap is neither read from it nor kept in it.
                Picasso.with(mMainActivity)
                        .load(MusicData.getAlbumArtUri(albumId))
                        .error(R.drawable.icon_meun)
                        .placeholder(R.drawable.icon_meun)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .centerCrop()
                        .resize(dm.widthPixels, dm.heightPixels)
                        .into(mBlurredArt, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Both outcomes blur whatever bitmap the view shows at that
                                // moment, so a failed load blurs the error icon rather than
                                // leaving the old art.
                                Bitmap image = ((BitmapDrawable) mBlurredArt.getDrawable()).getBitmap();
                                new setBlurredAlbumArt().execute(image);
                            }

                            @Override
                            public void onError() {
                                Bitmap image = ((BitmapDrawable) mBlurredArt.getDrawable()).getBitmap();
                                new setBlurredAlbumArt().execute(image);
                            }
                        });

                Picasso.with(mMainActivity)
                        .load(MusicData.getAlbumArtUri(albumId))
                        .error(R.drawable.icon_meun)
                        .placeholder(R.drawable.icon_meun)
                        .into(im_Album, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The border width is applied once the cover request ends, whether
                                // it succeeded or not.
                                im_Album.setBorderWidth((int) mMainActivity.getResources().getDimension(R.dimen.color_view_width));
                            }

                            @Override
                            public void onError() {
                                im_Album.setBorderWidth((int) mMainActivity.getResources().getDimension(R.dimen.color_view_width));
                            }
                        });
            }
        });

        seekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking is applied only while playing; after a drag on a paused track the player
                // keeps its position.
                if (mMainActivity.mMediaPlayer != null){
                    if (mMainActivity.mMediaPlayer.isPlaying()){
                        seekBarView.setProgress(seekBar.getProgress());
                        // Progress is a percent: 50 on a 180000 ms track seeks to 50 * 180000 /
                        // 100 = 90000 ms.
                        mMainActivity.mMediaPlayer.seekTo(seekBar.getProgress() * mMainActivity.mMediaPlayer.getDuration() / 100);
                        mMainActivity.mMediaPlayer.start();
                    }
                }
            }
        });

        mMainActivity.setMainMusicPlayerSateChangleListener(new MainActivity.MainMusicPlayerSateChangleListener() {
            @Override
            public void onSateChange(boolean mMusicState) {
                // Any state other than playing, including no player at all, stops the ticker and
                // shows the play icon.
                if (mMainActivity.mMediaPlayer != null && mMainActivity.mMediaPlayer.isPlaying()) {
                    // A true state means the track changed, so the name and artist of play_id are
                    // refreshed too.
                    if (mMusicState){
                        musicName.setText(mMainActivity.musicList.get(MainActivity.play_id).getMusicName());
                        music_Artist.setText(mMainActivity.musicList.get(MainActivity.play_id).getMusicArtist());
                        playImageButton.setBackgroundResource(R.drawable.music_stop);
                        // Removing before posting keeps a single ticker chain. Without it, each
                        // event would add another chain and updates would come more often than
                        // once a second.
                        handler.removeCallbacks(runnable);
                        handler.post(runnable);
                    }else {
                        playImageButton.setBackgroundResource(R.drawable.music_stop);
                        handler.removeCallbacks(runnable);
                        handler.post(runnable);
                    }
                }else {
                    handler.removeCallbacks(runnable);
                    playImageButton.setBackgroundResource(R.drawable.music_play);
                }
            }
        });
        // When the screen opens during playback, the current track's art is loaded right away with
        // the same two requests as the album listener. The one difference is that this full-screen
        // load may use the memory cache.
        if (mMainActivity.mMediaPlayer != null){
            if (mMainActivity.mMediaPlayer.isPlaying()){
                DisplayMetrics dm = getResources().getDisplayMetrics();

                Picasso.with(mMainActivity)
                        .load(MusicData.getAlbumArtUri(mMainActivity.musicList.get(MainActivity.play_id).getAlbumID()))
                        .error(R.drawable.icon_meun)
                        .placeholder(R.drawable.icon_meun)
                        .centerCrop()
                        .resize(dm.widthPixels, dm.heightPixels)
                        .into(mBlurredArt, new Callback() {
                            @Override
                            public void onSuccess() {
                                Bitmap image = ((BitmapDrawable) mBlurredArt.getDrawable()).getBitmap();
                                new setBlurredAlbumArt().execute(image);
                            }

                            @Override
                            public void onError() {
                                Bitmap image = ((BitmapDrawable) mBlurredArt.getDrawable()).getBitmap();
                                new setBlurredAlbumArt().execute(image);
                            }
                        });

                Picasso.with(mMainActivity)
                        .load(MusicData.getAlbumArtUri(mMainActivity.musicList.get(MainActivity.play_id).getAlbumID()))
                        .error(R.drawable.icon_meun)
                        .placeholder(R.drawable.icon_meun)
                        .into(im_Album, new Callback() {
                            @Override
                            public void onSuccess() {
                                im_Album.setBorderWidth((int) mMainActivity.getResources().getDimension(R.dimen.color_view_width));
                            }

                            @Override
                            public void onError() {
                                im_Album.setBorderWidth((int) mMainActivity.getResources().getDimension(R.dimen.color_view_width));
                            }
                        });
            }
        }
    }

    private int loopID = 0;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.music_play:
                // The play button sends 1 while playing and 0 otherwise, including when no player
                // exists yet.
                if (mMainActivity.mMediaPlayer != null){
                    if (mMainActivity.mMediaPlayer.isPlaying()){
                        mMainActivity.playMusic(1);
                    }else {
                        mMainActivity.playMusic(0);
                    }
                }else {
                    mMainActivity.playMusic(0);
                }
                break;
            case R.id.music_rewind:
                mMainActivity.playMusic(2);
                break;
            case R.id.music_foward:
                mMainActivity.playMusic(3);
                break;
            case R.id.play_volume:
                mMainActivity.showSoundPopWind();
                break;
            case R.id.play_mode_ieView:
                // Cycle through list loop, random and single-track repeat
                loopID = mMainActivity.playMode + 1;
                // Each tap goes on from the current mode: list loop (0) to random (1), to
                // single-track repeat (2), to list loop again. playMode takes the same number.
                switch (loopID %3){
                    // From playMode 2, loopID is 3 and 3 % 3 wraps back to list loop.
                    case 0:
                        modeView.setImageResource(R.drawable.list_loop);
                        mMainActivity.playMode = 0;
                        break;
                    case 1:
                        modeView.setImageResource(R.drawable.random_play);
                        mMainActivity.playMode = 1;
                        break;
                    case 2:
                        modeView.setImageResource(R.drawable.single_tune_circulation);
                        mMainActivity.playMode = 2;
                        break;
                    // Only a negative loopID can give -1 or -2 here, and then the mode and icon
                    // stay as they were.
                    default:
                        break;
                }


                break;
        }
    }
    /**
     * The Handler binds to the looper of the thread that constructs the fragment. The runnable
     * touches views, so construction must happen on the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mMainActivity.mMediaPlayer != null)
            if (mMainActivity.mMediaPlayer.isPlaying()){
                int Position = mMainActivity.mMediaPlayer.getCurrentPosition();//将当前播放器的时间赋值给一个变量
                int total = mMainActivity.mMediaPlayer.getDuration();//将当前播放器的总时间赋值给一个变量
                // Percent for the seek bar: 90000 ms into a 180000 ms track gives 90000 * 100 /
                // 180000 = 50.
                int currentPercent = Position*100/total;
                String CPtime=MusicData.showTime(Position);
                String TotalTime = MusicData.showTime(total);
                playCurrentTime.setText(CPtime);
                playTotalTime.setText(TotalTime);
                // The header time shows the same current position as the lower time label.
                music_time.setText(CPtime);
                seekBarView.setProgress(currentPercent);
            }
            // The ticker reposts itself every second even when paused or with no player, so only
            // removeCallbacks ends the chain.
            handler.postDelayed(runnable,1000);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticker so it no longer writes to views of a destroyed layout.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // For play_id -1 the first entry's name and artist are sent to the media center info;
        // otherwise those of entry play_id are sent.
        if (MainActivity.play_id == -1 && mMainActivity.musicList.size() != 0){
            mMainActivity.updateMediaCenterInfo(mMainActivity.musicList.get(0).getMusicName(),mMainActivity.musicList.get(0).getMusicArtist());
        }else if (mMainActivity.musicList.size() != 0) {
            mMainActivity.updateMediaCenterInfo(mMainActivity.musicList.get(MainActivity.play_id).getMusicName(),mMainActivity.musicList.get(MainActivity.play_id).getMusicArtist());
        }
        if (mMainActivity.mMediaPlayer != null){
            // This relies on play_id being a valid list index whenever the player exists.
            musicName.setText(mMainActivity.musicList.get(MainActivity.play_id).getMusicName());
            music_Artist.setText(mMainActivity.musicList.get(MainActivity.play_id).getMusicArtist());
            if (mMainActivity.mMediaPlayer.isPlaying()){
                playImageButton.setBackgroundResource(R.drawable.music_stop);
                handler.removeCallbacks(runnable);
                handler.post(runnable);
            }else {
                playImageButton.setBackgroundResource(R.drawable.music_play);
            }
        }

        // The mode icon is rebuilt from playMode on each resume, using the same 0/1/2 mapping as
        // the mode button.
        if (mMainActivity.playMode == 1){
            modeView.setImageResource(R.drawable.random_play);
        }else if (mMainActivity.playMode == 0){
            modeView.setImageResource(R.drawable.list_loop);
        }else if (mMainActivity.playMode == 2){
            modeView.setImageResource(R.drawable.single_tune_circulation);
        }
        // Sets the activity toolbar title to the phone_music string each time the screen resumes.
        mMainActivity.setmToolbar(getString(R.string.phone_music));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the activity's volume dialog whenever the screen pauses.
        mMainActivity.disMissVolumeDialog();
    }

    /**
     * Blurs a loaded bitmap off the main thread and swaps the result into the background view.
     */
    private class setBlurredAlbumArt extends AsyncTask<Bitmap,Void,Drawable>{

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
            Drawable drawable = null;
            try {
                // Any exception is printed and yields null, which onPostExecute ignores, leaving
                // the current background in place.
                drawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], mMainActivity, 8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                //Fade to new drawable
                if (mBlurredArt.getDrawable() != null) {
                    // When the view already shows a drawable, a 200 ms cross-fade runs from it to
                    // the blurred one; otherwise the result is set at once.
                    TransitionDrawable td = new TransitionDrawable( new Drawable[] {
                            mBlurredArt.getDrawable(),
                            result
                    });
                    mBlurredArt.setImageDrawable(td);
                    td.startTransition(200);
                }
                else
                    mBlurredArt.setImageDrawable(result);
            }
        }
    }
}
