// Stand-in for the speaker maker's SDK (the speaker is a device that can't be had here),
// written from the app's calls alone.
package com.actions.ibluz.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * The speaker's content and state. A test or the start may set these fields before connecting;
 * the app's commands change them. reset() restores the defaults.
 */
public class Speaker {

    /** One track on the speaker's card; duration in milliseconds. */
    public static class Track {
        public String name;
        public String artist;
        public int duration;

        public Track(String name, String artist, int duration) {
            this.name = name;
            this.artist = artist;
            this.duration = duration;
        }
    }

    /** The speaker as the phone sees it when paired. */
    public static String name;
    public static String address;

    /** Light id 49 to 54; colour packed red in bits 16-23, blue in 8-15, green in 0-7 (0 is off). */
    public static int lightId;
    public static int lightColor;
    public static boolean lightAuto;

    /** Volume 0 to 30; mode 0 phone music, 2 card, 3 AUX, 4 radio. */
    public static int volume;
    public static int mode;
    public static boolean card;
    public static boolean linein;

    public static List<Track> tracks;
    /** Card player: current track index from 1, play state 1 playing / 2 paused, loop mode. */
    public static int currentTrack;
    public static int playState;
    public static int loopMode;
    /** Milliseconds played before playStartedAt (SystemClock.uptimeMillis of the last start). */
    public static long trackPosition;
    public static long playStartedAt;

    public static List<BluzManagerData.RingEntry> rings;
    public static List<BluzManagerData.AlarmEntry> alarms;
    public static boolean alarmRinging;
    public static int alarmOffCount;
    public static int alarmSnoozeCount;

    /** Radio, in kHz: stored channels, the stations a scan finds, the current channel. */
    public static List<Integer> radioChannels;
    public static List<Integer> scanStations;
    public static int radioChannel;

    public static boolean foreground;
    public static boolean systemTimeSet;

    /** The manager of the connected phone, which the speaker's own events are reported to. */
    static BluzManager current;

    static {
        reset();
    }

    public static void reset() {
        name = "BT Speaker";
        address = "00:11:22:33:44:55";
        lightId = 51;
        lightColor = 0xFF0000;
        lightAuto = false;
        volume = 15;
        mode = 0;
        card = true;
        linein = true;
        tracks = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            tracks.add(new Track("Song " + i, "Artist " + ((i - 1) % 3 + 1), (150 + 10 * i) * 1000));
        }
        currentTrack = 1;
        playState = 2;
        loopMode = 0;
        trackPosition = 0;
        playStartedAt = 0;
        rings = new ArrayList<>();
        rings.add(ring("Birds", 1, 0));
        rings.add(ring("Bells", 2, 0));
        rings.add(ring("Waves", 3, 0));
        alarms = new ArrayList<>();
        alarms.add(alarm(1, 7, 30, true));
        alarms.add(alarm(2, 9, 0, false));
        alarmRinging = false;
        alarmOffCount = 0;
        alarmSnoozeCount = 0;
        radioChannels = new ArrayList<>();
        radioChannels.add(89000);
        radioChannels.add(97400);
        scanStations = new ArrayList<>();
        scanStations.add(88100);
        scanStations.add(91500);
        scanStations.add(97400);
        scanStations.add(103900);
        radioChannel = 89000;
        foreground = false;
        systemTimeSet = false;
        current = null;
    }

    /** The card is put in (true) or taken out (false): reported as onUhostChanged. */
    public static void setCard(boolean present) {
        card = present;
        if (current != null) {
            current.reportCard();
        }
    }

    /** A line-in cable is plugged in (true) or pulled (false): reported as onLineinChanged. */
    public static void setLinein(boolean present) {
        linein = present;
        if (current != null) {
            current.reportLinein();
        }
    }

    /** The alarm rings: reported as OnAlarmUIChangedListener.onStateChanged(1). */
    public static void ring() {
        alarmRinging = true;
        if (current != null && current.alarmManager != null) {
            current.alarmManager.reportRing();
        }
    }

    private static BluzManagerData.RingEntry ring(String name, int id, int source) {
        BluzManagerData.RingEntry ring = new BluzManagerData.RingEntry();
        ring.name = name;
        ring.id = id;
        ring.source = source;
        return ring;
    }

    private static BluzManagerData.AlarmEntry alarm(int index, int hour, int minute, boolean on) {
        BluzManagerData.AlarmEntry alarm = new BluzManagerData.AlarmEntry();
        alarm.index = index;
        alarm.hour = hour;
        alarm.minute = minute;
        alarm.state = on;
        alarm.ringId = 1;
        alarm.ringType = 0;
        alarm.title = "Alarm" + index;
        return alarm;
    }
}
