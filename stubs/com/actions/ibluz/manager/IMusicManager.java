// Stand-in for the speaker maker's SDK (the speaker is a device that can't be had here),
// written from the app's calls alone.
package com.actions.ibluz.manager;

/** The speaker's card player. Track indexes start at 1. */
public interface IMusicManager {

    int getPListSize();

    void getPList(int start, int count, BluzManagerData.OnPListEntryReadyListener listener);

    void select(int index);

    void play();

    void pause();

    void next();

    void previous();

    void setLoopMode(int mode);

    int getCurrentPosition();

    int getDuration();

    void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener);

    void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener);
}
