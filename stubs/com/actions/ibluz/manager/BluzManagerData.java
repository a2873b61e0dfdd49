// Stand-in for the speaker maker's SDK (the speaker is a device that can't be had here),
// written from the app's calls alone.
package com.actions.ibluz.manager;

import java.util.List;

/** Listener interfaces and entry classes the app uses with the speaker. */
public class BluzManagerData {

    public interface OnManagerReadyListener {
        void onReady();
    }

    public interface OnHotplugChangedListener {
        void onUSBSoundChanged(boolean UACConnected);

        void onCardChanged(boolean SDCardConnected);

        void onLineinChanged(boolean LINEINConnected);

        void onUhostChanged(boolean USBConnected);
    }

    public interface OnGlobalUIChangedListener {
        void onEQChanged(int type);

        void onVolumeChanged(int current, boolean isMute);

        void onModeChanged(int mode);

        void onBatteryChanged(int current, boolean isCharging);
    }

    public interface OnCustomCommandListener {
        void onReady(int moduleId, int customCMD, int customExtra, byte[] customData);
    }

    public interface OnPListEntryReadyListener {
        void onReady(List<PListEntry> entry);
    }

    public interface OnMusicEntryChangedListener {
        void onChanged(MusicEntry entry);
    }

    public interface OnMusicUIChangedListener {
        void onLoopChanged(int mode);

        void onStateChanged(int state);
    }

    public interface OnRadioUIChangedListener {
        void onStateChanged(int state);

        void onChannelChanged(int channel);

        void onBandChanged(int band);
    }

    public interface OnScanCompletionListener {
        void onCompletion(List<RadioEntry> entries);
    }

    public interface OnAlarmUIChangedListener {
        void onStateChanged(int state);
    }

    /** One alarm slot; index 1 to 4, repeat[0] is Sunday through repeat[6] Saturday. */
    public static class AlarmEntry {
        public int index;
        public int hour;
        public int minute;
        public boolean state;
        public boolean[] repeat = new boolean[7];
        public int ringId;
        public int ringType;
        public String title;
    }

    public static class RingEntry {
        public String name;
        public int id;
        public int source;
    }

    /** The card track now playing; index from 1. */
    public static class MusicEntry {
        public int index;
    }

    /** One card track in the play list; index from 1. */
    public static class PListEntry {
        public int index;
        public String name;
        public String artist;
    }

    /** A radio channel in kHz. */
    public static class RadioEntry {
        public int channel;
    }
}
