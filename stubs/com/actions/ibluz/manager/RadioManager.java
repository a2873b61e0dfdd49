// Stand-in for the speaker maker's SDK (the speaker is a device that can't be had here),
// written from the app's calls alone.
package com.actions.ibluz.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** The speaker's FM radio (Speaker.radioChannel, radioChannels, scanStations). */
class RadioManager implements IRadioManager {
    /** How long a scan takes before it reports the stations found. */
    static final long SCAN_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluzManagerData.OnRadioUIChangedListener uiListener;
    private BluzManagerData.OnScanCompletionListener scanListener;

    /** A finished scan: the stations found become the stored channels. */
    private final Runnable scanDone = () -> {
        Speaker.radioChannels = new ArrayList<>(Speaker.scanStations);
        if (scanListener != null) {
            scanListener.onCompletion(getList());
        }
    };

    @Override
    public List<BluzManagerData.RadioEntry> getList() {
        List<BluzManagerData.RadioEntry> list = new ArrayList<>();
        for (int channel : Speaker.radioChannels) {
            BluzManagerData.RadioEntry entry = new BluzManagerData.RadioEntry();
            entry.channel = channel;
            list.add(entry);
        }
        return list;
    }

    @Override
    public int getCurrentChannel() {
        return Speaker.radioChannel;
    }

    @Override
    public void select(final int channel) {
        Speaker.radioChannel = channel;
        BluzManager.post(() -> {
            if (uiListener != null) {
                uiListener.onChannelChanged(channel);
            }
        });
    }

    /** Reports state 3 (scanning), then the stations found after SCAN_MILLIS. */
    @Override
    public void scan() {
        BluzManager.post(() -> {
            if (uiListener != null) {
                uiListener.onStateChanged(3);
            }
        });
        handler.removeCallbacks(scanDone);
        handler.postDelayed(scanDone, SCAN_MILLIS);
    }

    @Override
    public void cancelScan() {
        handler.removeCallbacks(scanDone);
    }

    @Override
    public void setOnRadioUIChangedListener(BluzManagerData.OnRadioUIChangedListener listener) {
        uiListener = listener;
    }

    @Override
    public void setOnScanCompletionListener(BluzManagerData.OnScanCompletionListener listener) {
        scanListener = listener;
    }

    void release() {
        handler.removeCallbacks(scanDone);
        uiListener = null;
        scanListener = null;
    }
}
