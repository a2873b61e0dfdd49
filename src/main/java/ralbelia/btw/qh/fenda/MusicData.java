/*
 * Holds one audio track's metadata and orders tracks by name: compareTo converts each name, with
 * spaces removed, to pinyin through the shared static converter and compares the results
 * case-insensitively. Identity is musicID alone, used by both equals and hashCode. Two static
 * helpers format a duration given in milliseconds and build an album-art content URI from an album
 * id.
 */
package ralbelia.btw.qh.fenda;

import android.content.ContentUris;
import android.net.Uri;

import indexlistview.utils.Hanzi2Pinyin;

public class MusicData implements Comparable {
    private long albumID;
    private char nameChar;
    private String filePath;
    private String musicName;
    private String musicArtist;
    private String musicAlbum;
    private long musicDuration;
    private long musicID;
    /**
     * One converter shared by every instance and by all comparisons.
     */
    public static Hanzi2Pinyin hanzi2Pinyin = new Hanzi2Pinyin();

    public String getMusicAlbum() {
        return musicAlbum;
    }

    public void setMusicAlbum(String musicAlbum) {

        this.musicAlbum = musicAlbum;
    }

    public long getAlbumID() {
        return albumID;
    }

    public void setAlbumID(long albumID) {
        this.albumID = albumID;
    }

    public char getNameChar() {
        return nameChar;
    }

    public void setNameChar(char nameChar) {
        this.nameChar = nameChar;
    }

    public String getFilePath() {

        return filePath;
    }

    public String getMusicArtist() {

        return musicArtist;
    }

    public String getMusicName() {

        return musicName;
    }

    public void setFilePath(String filePath) {

        this.filePath = filePath;
    }

    public void setMusicArtist(String musicArtist) {

        this.musicArtist = musicArtist;
    }

    public void setMusicDuration(long musicDuration) {

        this.musicDuration = musicDuration;
    }

    public void setMusicID(long musicID) {

        this.musicID = musicID;
    }

    public void setMusicName(String musicName) {

        this.musicName = musicName;
    }

    @Override
    public boolean equals(Object o) {
        return ((MusicData) o).musicID == musicID;
    }

    /**
     * From musicID, as equals is.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves, the same mixing Long.hashCode
        // uses.
        return (int) (musicID ^ (musicID >>> 32));
    }

    /**
     * Takes milliseconds and truncates to whole seconds. Under an hour it gives mm:ss, e.g. 59999
     * ms gives 59 s and "00:59". From an hour up it gives hh:mm:ss, e.g. 3725000 ms gives 3725 s,
     * which is 1 h with 125 s left, and "01:02:05".
     */
    public static String showTime(long time) {
        time = time / 1000;
        String minute = time / 60 + "";
        String second = time % 60 + "";
        String hour = "";
        String result = "";
        if (time >= 60 * 60) {
            hour = time / (60 * 60) + "";
            int temp = (int) (time % 3600);
            minute = temp / 60 + "";
            second = temp % 60 + "";
            result = String.format("%02d:%02d:%02d", Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));
        } else {
            result = String.format("%02d:%02d", Integer.parseInt(minute), Integer.parseInt(second));
        }
        return result;
    }

    public static Uri getAlbumArtUri(long ablumId) {
        // The album id is appended as the last path segment, so id 7 yields this base followed by
        // "/7".
        Uri uri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(uri, ablumId);
    }

    @Override
    public int compareTo(Object another) {
        MusicData data = (MusicData) another;
        // Spaces are stripped before conversion, so they have no effect on the order.
        String Chinese_L = hanzi2Pinyin.getStringPinYin(getMusicName().replaceAll(" ", ""));
        String Chinese_R = hanzi2Pinyin.getStringPinYin(data.getMusicName().replaceAll(" ", ""));
        return Chinese_L.compareToIgnoreCase(Chinese_R);
    }

}
