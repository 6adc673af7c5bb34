/*
 * Shows the songs as a list dialog and, on a tap, sends the chosen song's resource id back to the
 * fragment that opened it, then closes itself.
 */
package com.meltaro.ui.selection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.meltaro.R;
import com.meltaro.classes.Song;
import com.meltaro.utility.SongUtil;

import java.util.ArrayList;

/**
 * Lists the songs; a tap hands the song's id back to the target fragment and closes the dialog.
 */
public class SongSelectionFragment extends DialogFragment {
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_song_selection, container, false);
        final ArrayList<Song> songs = SongUtil.getSongs();
        ArrayList<String> songNames = new ArrayList<>();
        // Names are added in the same order as songs, so an adapter position also indexes songs.
        for (Song song : songs) {
            songNames.add(song.getSongName());
        }
        ListView lstSongs = root.findViewById(R.id.lstSongs);
        lstSongs.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, songNames));
        lstSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The extra carries the song's resource id, not its position, whatever its key
                // says, so the receiver must look the song up by id.
                intent.putExtra("SELECTED_POSITION", songs.get(position).getSongId());
                // Calls the target's onActivityResult directly, so a target fragment and request
                // code must be set before the dialog is shown; the result arrives before dismiss
                // runs.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            }
        });
        return root;
    }
}
