package com.meltaro.classes;

/**
 * A song of the app: its raw resource id and its name.
 */
public class Song {

    /**
     * A raw resource id held as a long; callers cast it back to int to open the resource.
     */
    private final long songId;
    private final String songName;

    public Song(long songId, String songName) {
        this.songId = songId;
        this.songName = songName;
    }

    public long getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }
}
