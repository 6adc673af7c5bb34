package com.meltaro.utility;

import com.meltaro.R;
import com.meltaro.classes.Song;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SongUtil {

    /**
     * @return one song per audio file in res/raw, in resource id order, each named from its
     * resource name with underscores shown as spaces
     */
    public static ArrayList<Song> getSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        try {
            // Each public field of R.raw is one raw resource, so every file in res/raw becomes a
            // song.
            for (Field field : R.raw.class.getFields()) {
                songs.add(new Song(field.getInt(null), field.getName().replace('_', ' ')));
            }
        } catch (IllegalAccessException e) {
            L.error(e);
        }
        // getFields() promises no order; sorting by id makes the list order the same on every
        // call.
        Collections.sort(songs, new Comparator<Song>() {
            @Override
            public int compare(Song first, Song second) {
                return Long.compare(first.getSongId(), second.getSongId());
            }
        });
        return songs;
    }
}
