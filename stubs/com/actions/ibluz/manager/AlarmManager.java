// Stand-in for the speaker maker's SDK (the speaker is a device that can't be had here),
// written from the app's calls alone.
package com.actions.ibluz.manager;

import java.util.ArrayList;
import java.util.List;

/** The speaker's alarms (Speaker.alarms, rings); the app only ever holds copies. */
class AlarmManager implements IAlarmManager {
    private BluzManagerData.OnAlarmUIChangedListener uiListener;

    @Override
    public List<BluzManagerData.AlarmEntry> getList() {
        List<BluzManagerData.AlarmEntry> list = new ArrayList<>();
        for (BluzManagerData.AlarmEntry alarm : Speaker.alarms) {
            list.add(copy(alarm));
        }
        return list;
    }

    @Override
    public List<BluzManagerData.RingEntry> getRingList() {
        return new ArrayList<>(Speaker.rings);
    }

    /** Adds the alarm, or replaces the one with the same index. */
    @Override
    public void set(BluzManagerData.AlarmEntry entry) {
        remove(entry);
        Speaker.alarms.add(copy(entry));
    }

    @Override
    public void remove(BluzManagerData.AlarmEntry entry) {
        for (int i = Speaker.alarms.size() - 1; i >= 0; i--) {
            if (Speaker.alarms.get(i).index == entry.index) {
                Speaker.alarms.remove(i);
            }
        }
    }

    @Override
    public void off() {
        Speaker.alarmRinging = false;
        Speaker.alarmOffCount++;
    }

    @Override
    public void snooze() {
        Speaker.alarmRinging = false;
        Speaker.alarmSnoozeCount++;
    }

    @Override
    public void setOnAlarmUIChangedListener(BluzManagerData.OnAlarmUIChangedListener listener) {
        uiListener = listener;
    }

    void release() {
        uiListener = null;
    }

    /** The alarm rings on the speaker: state 1. */
    void reportRing() {
        BluzManager.post(() -> {
            if (uiListener != null) {
                uiListener.onStateChanged(1);
            }
        });
    }

    static BluzManagerData.AlarmEntry copy(BluzManagerData.AlarmEntry alarm) {
        BluzManagerData.AlarmEntry copy = new BluzManagerData.AlarmEntry();
        copy.index = alarm.index;
        copy.hour = alarm.hour;
        copy.minute = alarm.minute;
        copy.state = alarm.state;
        copy.repeat = alarm.repeat.clone();
        copy.ringId = alarm.ringId;
        copy.ringType = alarm.ringType;
        copy.title = alarm.title;
        return copy;
    }
}
