/*
 * Shows the phone's music list held by MainActivity together with a mini player bar (song name,
 * album art, previous/play/next) and opens MusicPlayStateFragment when the bar is tapped. The list
 * adapter is built either at view creation, if songs are already loaded, or later when a SCAN_OK
 * BusMessage arrives. Playback itself stays in MainActivity: row taps and button clicks only set
 * play_id and call playMusic with a code. MainActivity reports back through the album and
 * play-state listeners registered here, which redraw the bar. EventBus registration happens in
 * onCreateView and is undone in onDestroyView, so each view instance gets one registration.
 */
package ralbelia.btw.qh.fenda;

import Utils.BusMessage;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import indexlistview.IndexableListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushMusicFragment extends Fragment {
    private MainActivity mainActivity;
    /**
     * Null until a non-empty music list is wrapped, either in onCreateView or in
     * busMessageEventBus; the wrapped adapter reads mainActivity.musicList directly.
     */
    public ScaleInAnimationAdapter animationAdapter;
    public MusicListAdapter mListAdapter;
    private IndexableListView indexableListView;
    private TextView musicName;
    private CircleImageView im_Album;
    private ImageButton im_play;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_music_push, container, false);
        mainActivity = (MainActivity) getActivity();
        indexableListView = (IndexableListView) view.findViewById(R.id.index_music_listview);
        musicName = (TextView) view.findViewById(R.id.music_name);
        im_Album = (CircleImageView) view.findViewById(R.id.im_amble);
        im_play = (ImageButton) view.findViewById(R.id.imb_play);
        view.findViewById(R.id.music_play_state_layout).setOnClickListener(mLayoutListener);
        im_play.setOnClickListener(mLayoutListener);
        view.findViewById(R.id.imb_pre).setOnClickListener(mLayoutListener);
        view.findViewById(R.id.imb_next).setOnClickListener(mLayoutListener);
        // With no songs yet, or loading not finished, no adapter is set here; the list stays empty
        // until busMessageEventBus receives SCAN_OK.
        if (mainActivity.musicList.size() > 0 && mainActivity.isOKGetMusic) {
            mListAdapter = new MusicListAdapter(mainActivity, mainActivity.musicList);
            animationAdapter = new ScaleInAnimationAdapter(mListAdapter);
            // The scale-in adapter needs the list view to run its appearance animation on each
            // row.
            animationAdapter.setAbsListView(indexableListView);
            indexableListView.setAdapter(animationAdapter);

        }
        indexableListView.setFastScrollEnabled(true);
        indexableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position doubles as the index into musicList, because the adapter is
                // built over that same list.
                mainActivity.play_id = position;
                mainActivity.playMusic(4);
            }
        });
        mainActivity.setAlbumBitMapChangeListener(new MainActivity.onAlbumBitMapChangeListener() {
            @Override
            public void onAlbumChangle(long albumid) {

                Picasso.with(mainActivity).load(MusicData.getAlbumArtUri(albumid))
                        .error(R.drawable.icon_meun)
                        .placeholder(R.drawable.icon_meun)
                        .centerCrop()
                        .resizeDimen(R.dimen.music_album_width, R.dimen.music_album_width)
                        .into(im_Album);
            }
        });
        mainActivity.setMainMusicPlayerSateChangleListener(new MainActivity.MainMusicPlayerSateChangleListener() {
            @Override
            public void onSateChange(boolean isPlaying) {
                // The name is read again on every state change, so a track change made elsewhere
                // also shows up here.
                musicName.setText(mainActivity.musicList.get(mainActivity.play_id).getMusicName());
                if (isPlaying) {
                    im_play.setBackgroundResource(R.drawable.music_stop);
                } else {
                    im_play.setBackgroundResource(R.drawable.music_play);
                }
                // animationAdapter stays null until songs are loaded, hence the check.
                if (animationAdapter != null) {
                    // Rebinds the visible rows so they reflect the new play state.
                    animationAdapter.notifyDataSetChanged();
                }
            }
        });
        // Paired with the unregister in onDestroyView; a view rebuilt from the back stack
        // registers again here.
        EventBus.getDefault().register(this);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage busMessage) {
        // Other message values are ignored; on SCAN_OK the adapter pair is rebuilt from the
        // freshly scanned list, and ThreadMode.MAIN keeps these view calls on the UI thread.
        if (busMessage.getMessageValue() == BusMessage.SCAN_OK) {
            mListAdapter = new MusicListAdapter(mainActivity, mainActivity.musicList);
            animationAdapter = new ScaleInAnimationAdapter(mListAdapter);
            animationAdapter.setAbsListView(indexableListView);
            indexableListView.setAdapter(animationAdapter);
            if (animationAdapter != null) {
                animationAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has returned, so musicName and im_Album are already bound. With
        // a player and play_id above zero the current song is shown; with play_id -1 the first
        // song is shown as a default; otherwise the bar stays unchanged.
        if (mainActivity.musicList.size() != 0) {
            if (mainActivity.mMediaPlayer != null && mainActivity.play_id > 0) {
                musicName.setText(mainActivity.musicList.get(mainActivity.play_id).getMusicName());
                Picasso.with(mainActivity).load(MusicData.getAlbumArtUri(mainActivity.musicList.get(mainActivity.play_id)
                        .getAlbumID())).error(R.drawable.icon_meun)
                        .placeholder(R.drawable.icon_meun)
                        .centerCrop()
                        .resizeDimen(R.dimen.music_album_width, R.dimen.music_album_width)
                        .into(im_Album);
            } else if (mainActivity.play_id == -1 && mainActivity.musicList.size() != 0) {
                musicName.setText(mainActivity.musicList.get(0).getMusicName());
                Picasso.with(mainActivity).load(MusicData.getAlbumArtUri(mainActivity.musicList.get(0).getAlbumID())).error(R.drawable.icon_meun)
                        .placeholder(R.drawable.icon_meun)
                        .centerCrop()
                        .resizeDimen(R.dimen.music_album_width, R.dimen.music_album_width)
                        .into(im_Album);
            }
        }


    }

    /**
     * A null player counts as not playing, so the button then shows the music_play image.
     */
    public void updateState() {
        if (mainActivity.mMediaPlayer != null && mainActivity.mMediaPlayer.isPlaying()) {
            im_play.setBackgroundResource(R.drawable.music_stop);
        } else {
            im_play.setBackgroundResource(R.drawable.music_play);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A play_id of -1 sends the first song's name and artist to updateMediaCenterInfo; any
        // other id sends that song's details.
        if (mainActivity.play_id == -1 && mainActivity.musicList.size() != 0) {

            mainActivity.updateMediaCenterInfo(mainActivity.musicList.get(0).getMusicName(), mainActivity.musicList.get(0).getMusicArtist());

        } else if (mainActivity.musicList.size() != 0) {

            mainActivity.updateMediaCenterInfo(mainActivity.musicList.get(mainActivity.play_id).getMusicName(), mainActivity.musicList.get(mainActivity.play_id).getMusicArtist());
        }
        // Whenever a player exists, the bar and the play button are refreshed from the current
        // play_id, covering changes made while this fragment was hidden.
        if (mainActivity.mMediaPlayer != null && mainActivity.musicList.size() != 0) {
            musicName.setText(mainActivity.musicList.get(mainActivity.play_id).getMusicName());
            Picasso.with(mainActivity).load(MusicData.getAlbumArtUri(mainActivity.musicList.get(mainActivity.play_id).getAlbumID())).error(R.drawable.icon_meun)
                    .placeholder(R.drawable.icon_meun)
                    .centerCrop()
                    .resizeDimen(R.dimen.music_album_width, R.dimen.music_album_width)
                    .into(im_Album);
            updateState();
        }

        // The title and back button are set on every resume, since another fragment may have
        // changed them.
        mainActivity.setmToolbar(getString(R.string.phone_music));
        mainActivity.mBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * One listener serves all four clickable views and dispatches on the view id.
     */
    private final View.OnClickListener mLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.imb_pre:
                    mainActivity.playMusic(2);
                    break;
                case R.id.imb_play:

                    // The play button toggles: it sends 1 while the player is playing and 0
                    // otherwise, including when no player exists.
                    if (mainActivity.mMediaPlayer != null && mainActivity.mMediaPlayer.isPlaying()) {
                        mainActivity.playMusic(1);
                    } else {
                        mainActivity.playMusic(0);
                    }
                    break;
                case R.id.imb_next:
                    mainActivity.playMusic(3);
                    break;
                case R.id.music_play_state_layout:
                    // Adding the transaction to the back stack lets Back return to this list, and
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // state has been saved.
                    getFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_frame, new MusicPlayStateFragment())
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                    break;
            }
        }
    };
}
