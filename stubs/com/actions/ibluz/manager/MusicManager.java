// Stand-in for the speaker maker's SDK (the speaker is a device that can't be had here),
// written from the app's calls alone.
package com.actions.ibluz.manager;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/** Plays the speaker's card tracks (Speaker.tracks); play state 1 is playing, 2 paused. */
class MusicManager implements IMusicManager {
    private BluzManagerData.OnMusicEntryChangedListener entryListener;
    private BluzManagerData.OnMusicUIChangedListener uiListener;

    @Override
    public int getPListSize() {
        return Speaker.card ? Speaker.tracks.size() : 0;
    }

    @Override
    public void getPList(int start, int count, final BluzManagerData.OnPListEntryReadyListener listener) {
        final List<BluzManagerData.PListEntry> entries = new ArrayList<>();
        for (int i = start; i < start + count && i <= getPListSize(); i++) {
            Speaker.Track track = Speaker.tracks.get(i - 1);
            BluzManagerData.PListEntry entry = new BluzManagerData.PListEntry();
            entry.index = i;
            entry.name = track.name;
            entry.artist = track.artist;
            entries.add(entry);
        }
        BluzManager.post(() -> listener.onReady(entries));
    }

    @Override
    public void select(int index) {
        Speaker.currentTrack = index;
        Speaker.trackPosition = 0;
        Speaker.playStartedAt = SystemClock.uptimeMillis();
        Speaker.playState = 1;
        reportEntry();
        reportState();
    }

    @Override
    public void play() {
        if (Speaker.playState != 1) {
            Speaker.playStartedAt = SystemClock.uptimeMillis();
            Speaker.playState = 1;
        }
        reportState();
    }

    @Override
    public void pause() {
        if (Speaker.playState == 1) {
            Speaker.trackPosition = getCurrentPosition();
            Speaker.playState = 2;
        }
        reportState();
    }

    @Override
    public void next() {
        int size = Speaker.tracks.size();
        select(Speaker.currentTrack >= size ? 1 : Speaker.currentTrack + 1);
    }

    @Override
    public void previous() {
        int size = Speaker.tracks.size();
        select(Speaker.currentTrack <= 1 ? size : Speaker.currentTrack - 1);
    }

    /** Stored only; not reported back (the app calls this from onLoopChanged). */
    @Override
    public void setLoopMode(int mode) {
        Speaker.loopMode = mode;
    }

    @Override
    public int getCurrentPosition() {
        long position = Speaker.trackPosition;
        if (Speaker.playState == 1) {
            position += SystemClock.uptimeMillis() - Speaker.playStartedAt;
        }
        return (int) Math.min(position, getDuration());
    }

    @Override
    public int getDuration() {
        int index = Speaker.currentTrack;
        return index >= 1 && index <= Speaker.tracks.size() ? Speaker.tracks.get(index - 1).duration : 0;
    }

    /** Registering reports the current track once, as the speaker does. */
    @Override
    public void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener) {
        entryListener = listener;
        reportEntry();
    }

    /** Registering reports the current play state once, as the speaker does. */
    @Override
    public void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener) {
        uiListener = listener;
        reportState();
    }

    void release() {
        entryListener = null;
        uiListener = null;
    }

    private void reportEntry() {
        final BluzManagerData.MusicEntry entry = new BluzManagerData.MusicEntry();
        entry.index = Speaker.currentTrack;
        BluzManager.post(() -> {
            if (entryListener != null) {
                entryListener.onChanged(entry);
            }
        });
    }

    private void reportState() {
        final int state = Speaker.playState;
        BluzManager.post(() -> {
            if (uiListener != null) {
                uiListener.onStateChanged(state);
            }
        });
    }
}
