// Stand-in for the speaker maker's SDK (the speaker is a device that can't be had here),
// written from the app's calls alone.
package com.actions.ibluz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.factory.IBluzDevice;

/**
 * Talks to the connected speaker (the data in Speaker). Every report reaches the main thread,
 * posted, never inside the call that caused it.
 */
public class BluzManager {
    private BluzManagerData.OnHotplugChangedListener hotplugListener;
    private BluzManagerData.OnGlobalUIChangedListener globalListener;
    private BluzManagerData.OnCustomCommandListener customListener;
    private MusicManager musicManager;
    private RadioManager radioManager;
    AlarmManager alarmManager;

    public BluzManager(Context context, IBluzDevice device, final BluzManagerData.OnManagerReadyListener listener) {
        Speaker.current = this;
        ready(listener);
    }

    /** Packs a command type (high half) and a command (low half) into one key. */
    public static int buildKey(int type, int cmd) {
        return (type << 16) | (cmd & 0xffff);
    }

    /**
     * Type 3 queries, type 4 sets. 131 (0x83) is the light: the query is answered with the
     * stored packed colour and the light id; a set with arg2 80 stores the colour arg1 (0 is off),
     * with arg2 83 switches automatic mode on. 137 stores the current radio channel at the end of
     * the stored list, moving it there when stored already; 138 removes the one at position arg1.
     */
    public void sendCustomCommand(int key, int arg1, int arg2, byte[] data) {
        int type = key >>> 16;
        final int cmd = key & 0xffff;
        if (type == 3 && cmd == 131) {
            final int colour = Speaker.lightColor;
            final int id = Speaker.lightId;
            post(() -> {
                if (customListener != null) {
                    customListener.onReady(0x4100 | cmd, colour, id, new byte[0]);
                }
            });
        } else if (type == 4 && cmd == 0x83) {
            if (arg2 == 80) {
                Speaker.lightColor = arg1;
                Speaker.lightAuto = false;
            } else if (arg2 == 83) {
                Speaker.lightAuto = true;
            }
        } else if (type == 4 && cmd == 137) {
            Speaker.radioChannels.remove(Integer.valueOf(Speaker.radioChannel));
            Speaker.radioChannels.add(Speaker.radioChannel);
        } else if (type == 4 && cmd == 138) {
            if (arg1 >= 0 && arg1 < Speaker.radioChannels.size()) {
                Speaker.radioChannels.remove(arg1);
            }
        }
    }

    public void setVolume(int volume) {
        Speaker.volume = volume;
        reportVolume();
    }

    public void setMode(int mode) {
        Speaker.mode = mode;
        reportMode();
    }

    public void setForeground(boolean foreground) {
        Speaker.foreground = foreground;
    }

    public void setSystemTime() {
        Speaker.systemTimeSet = true;
    }

    /** Registering reports the card and line-in states once, as the speaker does on connect. */
    public void setOnHotplugChangedListener(BluzManagerData.OnHotplugChangedListener listener) {
        hotplugListener = listener;
        if (listener != null) {
            reportCard();
            reportLinein();
        }
    }

    /** Registering reports the volume and mode once, as the speaker does on connect. */
    public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
        globalListener = listener;
        if (listener != null) {
            reportVolume();
            reportMode();
        }
    }

    public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
        customListener = listener;
    }

    public IMusicManager getMusicManager(BluzManagerData.OnManagerReadyListener listener) {
        if (musicManager == null) {
            musicManager = new MusicManager();
        }
        ready(listener);
        return musicManager;
    }

    public IRadioManager getRadioManager(BluzManagerData.OnManagerReadyListener listener) {
        if (radioManager == null) {
            radioManager = new RadioManager();
        }
        ready(listener);
        return radioManager;
    }

    public IAlarmManager getAlarmManager(BluzManagerData.OnManagerReadyListener listener) {
        if (alarmManager == null) {
            alarmManager = new AlarmManager();
        }
        ready(listener);
        return alarmManager;
    }

    /** Detaches every listener; the speaker reports nothing more to this manager. */
    public void release() {
        hotplugListener = null;
        globalListener = null;
        customListener = null;
        if (musicManager != null) {
            musicManager.release();
        }
        if (radioManager != null) {
            radioManager.release();
        }
        if (alarmManager != null) {
            alarmManager.release();
        }
        if (Speaker.current == this) {
            Speaker.current = null;
        }
    }

    void reportCard() {
        final boolean card = Speaker.card;
        post(() -> {
            if (hotplugListener != null) {
                hotplugListener.onUhostChanged(card);
            }
        });
    }

    void reportLinein() {
        final boolean linein = Speaker.linein;
        post(() -> {
            if (hotplugListener != null) {
                hotplugListener.onLineinChanged(linein);
            }
        });
    }

    private void reportVolume() {
        final int volume = Speaker.volume;
        post(() -> {
            if (globalListener != null) {
                globalListener.onVolumeChanged(volume, false);
            }
        });
    }

    private void reportMode() {
        final int mode = Speaker.mode;
        post(() -> {
            if (globalListener != null) {
                globalListener.onModeChanged(mode);
            }
        });
    }

    private static void ready(final BluzManagerData.OnManagerReadyListener listener) {
        if (listener != null) {
            post(listener::onReady);
        }
    }

    static void post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }
}
