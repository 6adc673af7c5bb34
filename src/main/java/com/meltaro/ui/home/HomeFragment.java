/*
 * Plays a list of bundled songs with one MediaPlayer and offers ways to use the current song. The
 * list comes from SongUtil, and iCurrentPlayingSongIndex points into it; the index is -1 until the
 * user picks a song or moves with previous/next. onCreateView builds the views and calls
 * initPlayer. A pick from the selection dialog returns through onActivityResult, and playAudio
 * prepares the player on a worker thread. onPrepared then starts playback and a once-a-second
 * Timer that drives the seek bar, and onCompletion moves to the next song. The "use" menu copies
 * the song to a file and registers it with the media store, to set it as ringtone or save it; the
 * share option sends only a text invite.
 */
package com.meltaro.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.meltaro.AppFragment;
import com.meltaro.R;
import com.meltaro.classes.Song;
import com.meltaro.dialogs.AppAlert;
import com.meltaro.ui.about.AboutFragment;
import com.meltaro.ui.selection.SongSelectionFragment;
import com.meltaro.utility.FileUtil;
import com.meltaro.utility.L;
import com.meltaro.utility.SongUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for the player's prepared, completion and seek callbacks and
 * for the seek bar, so these callbacks all read and change the same fields.
 */
public class HomeFragment extends AppFragment implements OnPreparedListener, OnSeekBarChangeListener, OnSeekCompleteListener, OnCompletionListener {

    private static final String TAG = "devotionalplayerapp";

    /**
     * Passed to startActivityForResult and requestPermissions for the write-settings request.
     * onActivityResult acts only on PICK_SONG_REQUEST, so a result carrying this code goes
     * straight to the superclass.
     */
    int CODE_WRITE_SETTINGS_PERMISSION = 202;
    /**
     * Put under "CODE" in the message that saveToSDCard sends; progressHandler only logs it.
     */
    String CODE_SAVE_TO_SD_CARD = "2";
    private LinearLayout linearLayoutMediaController;
    private ImageButton imgPlayButton, imgListButton, imgPreviousButton, imgNextButton, imageUseButton;
    private TextView textViewPlayed, textViewLength, lblSongName;
    private SeekBar seekBarProgress;
    private Timer updateTimer;
    /**
     * Fixed when the view is created. iTotalSongs caches its size for the wrap-around in
     * previous/next.
     */
    ArrayList<Song> arrLstSongs;
    private int iTotalSongs;
    /**
     * Indexes arrLstSongs. The value -1 means no song is picked, and useSong and playSong refuse
     * to act on it.
     */
    private int iCurrentPlayingSongIndex = 0;
    AudioManager audioManager;
    private MediaPlayer player;
    /**
     * While false, initPlayer leaves the player idle and sets the index to -1 instead of playing
     * the first song.
     */
    boolean isAutoPlayEnabled = false;

    View root;
    /**
     * Worker started by saveToSDCard. progressHandler interrupts it once its result has arrived.
     */
    Thread thrdLoading;

    /**
     * Both constants equal 1 but live in separate spaces. This one is the target request code for
     * the selection dialog, and ABT_DIALOG_REQUEST is a menu item id.
     */
    private static final int PICK_SONG_REQUEST = 1;
    private static final int ABT_DIALOG_REQUEST = 1;

    private HomeViewModel homeViewModel;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the fragment. handleMessage therefore runs on that thread, which lets toast and
     * hideLoading touch views after the worker finishes.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // The worker has already posted its result when this runs; any exception from
                // interrupting it is ignored.
                thrdLoading.interrupt();
            } catch (Exception ex) {
            }
            // Reads the two keys that saveToSDCard writes. On success MSG includes the saved path,
            // so the toast shows where the file went.
            String sResponseCode = msg.getData().getString("CODE");
            String sMsg = msg.getData().getString("MSG");

            debug("sResponseCode = " + sResponseCode + "; sMsg = " + sMsg);
            toast(sMsg);
            hideLoading();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The ViewModel is scoped to this fragment, so it lives across configuration changes of
        // the fragment.
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);

        // root must be set before initLayouts, because every view lookup there goes through it.
        root = inflater.inflate(R.layout.fragment_home, container, false);

        arrLstSongs = SongUtil.getSongs();
        // The size is read once here. The previous/next wrap-around relies on it, so the list must
        // not change length while the view exists.
        iTotalSongs = arrLstSongs.size();
        // Reset for a new view; initPlayer overwrites it with -1 when autoplay is off.
        iCurrentPlayingSongIndex = 0;
        // Without this, onCreateOptionsMenu is not called and the About item does not appear.
        setHasOptionsMenu(true);


        initLayouts();

        return root;
    }

    /**
     * Binds the views and listeners, then calls initPlayer last. initPlayer enables imgPlayButton,
     * so that button must already be looked up when it runs.
     */
    void initLayouts() {

        linearLayoutMediaController = root.findViewById(R.id.LinearLayoutMediaController);

        imgPlayButton = root.findViewById(R.id.imagePlayButton);
        imgListButton = root.findViewById(R.id.imageListButton);
        imgPreviousButton = root.findViewById(R.id.imagePrevButton);
        imgNextButton = root.findViewById(R.id.imageNextButton);
        imageUseButton = root.findViewById(R.id.imageUseButton);

        imgPlayButton.setOnClickListener(plyLstnr);
        imgPreviousButton.setOnClickListener(plyLstnr);
        imgNextButton.setOnClickListener(plyLstnr);
        imgListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSongSelection();
            }
        });
        imageUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useSong();
            }
        });
        // Previous and next stay disabled until onPrepared enables them. The play button is
        // re-enabled by initPlayer when autoplay is off.
        imgPlayButton.setEnabled(false);
        imgPreviousButton.setEnabled(false);
        imgNextButton.setEnabled(false);

        if (player != null && player.isPlaying())
            imgPlayButton.setImageResource(R.drawable.pause_icon);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        textViewPlayed = root.findViewById(R.id.TextViewPlayed);
        textViewLength = root.findViewById(R.id.TextViewLength);
        lblSongName = root.findViewById(R.id.lblSongName);
        seekBarProgress = root.findViewById(R.id.seekBarProgress);
        seekBarProgress.setOnSeekBarChangeListener(this);
        // Progress stays at 0 until onPrepared sets the seek bar's maximum to the song length in
        // seconds.
        seekBarProgress.setProgress(0);

        initPlayer();
    }

    /**
     * Links the dialog to this fragment with PICK_SONG_REQUEST, so a result it delivers reaches
     * onActivityResult with that request code.
     */
    private void openSongSelection() {

        DialogFragment newFragment = new SongSelectionFragment();

        newFragment.setTargetFragment(HomeFragment.this, PICK_SONG_REQUEST);
        newFragment.show(getParentFragmentManager(), "dialog");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item id is ABT_DIALOG_REQUEST, which onOptionsItemSelected matches to open the About
        // dialog.
        menu.add(Menu.NONE, ABT_DIALOG_REQUEST, Menu.NONE, R.string.menu_about);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item id is left to the superclass, which reports it as unhandled.
        if (item.getItemId() != ABT_DIALOG_REQUEST)
            return super.onOptionsItemSelected(item);
        new AboutFragment().show(getParentFragmentManager(), "about");
        return true;
    }

    /**
     * Offers the three ways to use the current song. okClickListener receives the position of the
     * chosen option: 0 sets the ringtone, 1 saves the file and 2 shares.
     */
    protected void useSong() {

        // Without a picked song, arrLstSongs.get(-1) would throw in every option, so the menu is
        // not offered.
        if(iCurrentPlayingSongIndex == -1){
            toast("Please select or play any song and try again!");
            return;
        }
        // The order of these labels must match the positions tested in okClickListener; reordering
        // one without the other runs the wrong action.
        String[] options = {"Set as ringtone", "Save to SD card", "Share"};
        new AppAlert(getActivity(), "Select Set Option", options) {
            @Override
            public void okClickListener(int optionPosition) {
                if (optionPosition == 0)
                    checkSettingPermission();
                else if (optionPosition == 1)
                    saveToSDCard();
                else if (optionPosition == 2)
                    share();
            }
        };
    }

    /**
     * Method to check settings permission
     */
    protected void checkSettingPermission() {
        // hasSettingsPermission returns true when writing settings is already allowed. Only then is
        // the ringtone set; otherwise the permission flow is started and the user has to choose the
        // option again.
        if (hasSettingsPermission()) {
            setAsRingtone();
        }
    }

    /**
     * Requests the write settings permission when it is missing.
     *
     * @return true if the app may write settings, else false
     */
    private boolean hasSettingsPermission() {
        boolean appPermit = false;
        // From Android M, WRITE_SETTINGS is granted on a system settings screen rather than a
        // runtime dialog, so Settings.System.canWrite is what reports it there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getActivity())) {
                appPermit = true;
            } else {
                appPermit = false;
            }
        } else {
            // Before M, the permission is granted from the manifest at install time, so a plain
            // self-check is enough.
            int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_SETTINGS);
            if (result == PackageManager.PERMISSION_GRANTED) {
                appPermit = true;
            } else {
                appPermit = false;
            }
        }

        // The request is only started here. The method returns without waiting, and the user must
        // repeat the action after granting.
        if (appPermit == false) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                new AppAlert(getActivity(), "Please give settings permisson to set as ringtone.") {
                    @Override
                    public void okClickListener() {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // A "package:" Uri with this app's package name opens the settings page
                        // for this app alone.
                        intent.setData(Uri.parse("package:" + HomeFragment.this.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        HomeFragment.this.startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
                    }
                };

            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_SETTINGS}, CODE_WRITE_SETTINGS_PERMISSION);
            }
        }

        return appPermit;
    }

    /**
     * Copies the current song to a file, then registers that file as the default ringtone.
     * saveAndGetPath throws IOException when the copy fails, and that becomes the error toast. A
     * false result from setAsRingtoneOrNotification gives the retry toast.
     */
    private void setAsRingtone() {

        try {
            // Set the selected song as ringtone.
            Song song = arrLstSongs.get(iCurrentPlayingSongIndex);
            //save ringtone.
            String pathSong = saveAndGetPath(song);
            File fileSong = new File(pathSong);
            boolean done = setAsRingtoneOrNotification(fileSong, RingtoneManager.TYPE_RINGTONE, song.getSongName());
            if(done){
                toast(song.getSongName() +" set as ringtone successfully!. If you are using dual sim, change ringtone manually for second sim.");
            }else {
                toast("Could not set as ringtone. Please try again!.");
            }

        } catch (IOException e) {
            e.printStackTrace();
            toast("Could not set as ringtone. Error occured.");
        }
    }
    /**
     * Looks up a media row by its DATA path. If one exists, it updates the row's flags and points
     * the default ringtone at that row. Otherwise it deletes any row with the path, inserts a new
     * one and points the default ringtone at the new row.
     */
    protected void setAsRingtoneOld() {

        try {
            Song song = arrLstSongs.get(iCurrentPlayingSongIndex);
            String path = saveAndGetPath(song);
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
            Cursor cursor = this.getContext().getContentResolver().query(uri, null,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);

            // moveToFirst already fails on an empty cursor, so the count test adds nothing beyond
            // it.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                // Column 0 of the unprojected row is read as the row id and is later parsed as a
                // long for withAppendedId.
                String id = cursor.getString(0);

                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_PODCAST, false);

                this.getContext().getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{path});

                Uri newUri = ContentUris.withAppendedId(uri, Long.parseLong(id));

                RingtoneManager.setActualDefaultRingtoneUri(this.getContext(), RingtoneManager.TYPE_RINGTONE, newUri);
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_PODCAST, false);
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
                values.put(MediaStore.Audio.Media.DATA, path);
                values.put(MediaStore.Audio.Media.TITLE, song.getSongName());

                if (uri != null && getContentResolver() != null) {

                    // Rows with the same path are removed first, so inserting again does not leave
                    // two rows for one file.
                    getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + path + "\"", null);


                    Uri newUri = getContentResolver().insert(uri, values);

                    // The toasts report a null row Uri or a null resolver, and in those cases the
                    // default ringtone is left unchanged.
                    if (newUri == null)
                        toast("New Uri Null");
                    else {
                        // set the audio file as ringtone.
                        RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
                        toast(song.getSongName() +" set as ringtone successfully!. If you are using dual sim, change ringtone manually for second sim.");
                    }

                } else {
                    toast("Uri Null");
                }
            }

            // The cursor is closed on both branches once the update or insert is done.
            if (cursor != null)
                cursor.close();

        } catch (IOException e) {
            e.printStackTrace();
            toast("Could not save the Audio. Error occured.");
        }

    }
    /**
     * Deletes any media row for the saved path, inserts a fresh ringtone row and points the
     * default ringtone at the returned Uri.
     */
    protected void setAsRingtoneOldNew() {
        try {
            Song song = arrLstSongs.get(iCurrentPlayingSongIndex);
            String path = saveAndGetPath(song);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, song.getSongName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, R.string.app_name);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            debug("the absolute path of the file is :" + path);
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);

            getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=\"" + path + "\"", null);

            Uri newUri = getContentResolver().insert(contentUri, values);
            System.out.println("uri==" + contentUri);
            debug("the ringtone uri is :" + newUri);
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
            toast(song.getSongName() +" set as ringtone successfully!. If you are using dual sim, change ringtone manually for second sim.");
        } catch (IOException e) {
            e.printStackTrace();
            toast("Could not save the Audio. Error occured.");
        }
    }

    /**
     * Registers the file as the default for the given type. TYPE_RINGTONE sets IS_RINGTONE and
     * TYPE_NOTIFICATION sets IS_NOTIFICATION; any other type sets neither flag but still becomes
     * that type's default. From Q the bytes are streamed into a new media row, and earlier
     * releases register the file by its path.
     */
    private boolean setAsRingtoneOrNotification(File file, int type, String title) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.TITLE, title);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        if (RingtoneManager.TYPE_RINGTONE == type) {
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        } else if (RingtoneManager.TYPE_NOTIFICATION == type) {
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        }
        values.put(MediaStore.Audio.AudioColumns.ARTIST, title);
        values.put(MediaStore.Audio.AudioColumns.ALBUM, title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q the row is created without a file path. The song's bytes are then written
            // into the row through openOutputStream.
            Uri newuri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream os = getContentResolver().openOutputStream(newuri)) {
                // The whole file is held in one buffer sized to the file length; for example, a 3
                // MB file gives a 3,145,728-byte array.
                byte[] buffer = new byte[(int) file.length()];
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    in.read(buffer, 0, buffer.length);
                }
                os.write(buffer);
                os.close();
                os.flush();

            } catch (Exception e) {
                return false;
            }
            // The default for the type now points at the media row just written, not at the copied
            // file.
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), type, newuri);
            return true;
        } else {

            // Before Q, the row refers to the copied file through its absolute path in DATA.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            // getContentUriForPath picks the audio table that matches the storage the path lies
            // on.
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // Clearing rows with the same path first keeps one row per file when the same song is
            // set again.
            getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=\"" + file.getAbsolutePath() + "\"", null);

            Uri uri = getContentResolver().insert(contentUri, values);
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), type, uri);

            Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            getContentResolver().insert(ringtoneUri, values);

            // This branch returns true without checking the Uri that insert returned.
            return true;
        }
    }

    /**
     * Method to share
     */
    protected void share() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String sAppPath = "http://play.google.com/store/apps/details?id="+getPackageName();

        String sAppInviteDesc="Here is amazing app to try. \r\n" + getString(R.string.app_name) +"\r\n" + sAppPath;
        debug("sAppPath --> "+sAppPath);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, sAppInviteDesc);
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
    /**
     * Copies the song, wraps the file in a FileProvider Uri and sends it with the invite text. The
     * authority, package name plus ".provider", must match a FileProvider the app declares, or
     * getUriForFile throws and the error toast is shown.
     */
    private void shareWithSong() {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            Song song = arrLstSongs.get(iCurrentPlayingSongIndex);

            String pathSong = saveAndGetPath(song);
            File fileSong = new File(pathSong);
            Uri uri = FileProvider.getUriForFile(getActivity(), getPackageName()+".provider", fileSong);
            sendIntent.setType("audio/*");
            debug("audio path --> "+uri.getPath());
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

            // The read grant lets the receiving app open the content Uri, which it could not do
            // under its own permissions.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            String sAppPath = "http://play.google.com/store/apps/details?id=" + getPackageName();

            String sAppInviteDesc = "Here is amazing app to try. \r\n" + getString(R.string.app_name) + "\r\n" + sAppPath;
            sendIntent.putExtra(Intent.EXTRA_TITLE, sAppInviteDesc);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, sAppInviteDesc);
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
            toast("Could not share the Audio. Error occured.");
        }
    }
    /**
     * Method to save song to SD card
     */
    private void saveToSDCard() {
        showLoading("Please wait. Saving to SD Card...");
        thrdLoading= new Thread(){
            @Override
            public void run(){
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("CODE", CODE_SAVE_TO_SD_CARD);
                try{
                    // The index is read when the thread runs, so a song change between the tap and
                    // the start of the thread saves the newer song.
                    Song song = arrLstSongs.get(iCurrentPlayingSongIndex);
                    String path = saveAndGetPath(song);
                    String sMsg = "Audio saved to SD card.("+path+")";
                    data.putString("MSG",sMsg);
                } catch (IOException e) {
                    e.printStackTrace();
                    data.putString("MSG","Could not save the Audio. Error occured.");
                }
                // The message always carries MSG, either the success text with the path or the
                // failure text, so the handler always has something to show.
                msg.setData(data);
                progressHandler.sendMessage(msg);
            }
        };
        thrdLoading.start();
    }

    /**
     * Copies the song's bundled resource to a file named after the song, for example "Evening"
     * gives "Evening.mp3", and returns its path. The song id is used as the resource id, so it is
     * cast to int. The file is then announced to the media scanner and added to the media store as
     * a ringtone, notification and alarm entry.
     */
    protected String saveAndGetPath(Song song) throws IOException {
        int sourceId = (int)song.getSongId();
        String path = "";
        // Called for its effect: Context.getExternalFilesDir creates the app's external files
        // directory when it is absent. The returned path is not kept.
        getActivity().getExternalFilesDir(null);

        try {
            // saveImageInternal answers null when the copy fails; that is thrown on below, so the
            // callers report the error instead of inserting a row with no file.
            path =  FileUtil.saveImageInternal(getActivity(), sourceId, song.getSongName()+".mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (path == null)
            throw new IOException("Could not copy " + song.getSongName());

        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        File songFile = new File(path);
        ContentValues values = new ContentValues();
        // The media store refuses a path in the DATA column on newer releases; from Android Q the
        // row is inserted without it, as in setAsRingtoneOrNotification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            values.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, song.getSongName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.ARTIST, "");
        // With these flags the row is listed under ringtones, notifications and alarms, but not as
        // music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        //Insert it into the database
        getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(songFile.getAbsolutePath()), values);
        // Callers get the file path, not the row Uri. setAsRingtoneOrNotification registers its
        // own row for the ringtone.
        return path;
    }

    /**
     * Writes the song to a fixed folder under the external storage root, creating the folder when
     * missing. The resource is read into one buffer sized by available() and written in a single
     * call.
     */
    protected String saveAndGetPathOld(Song song) throws IOException{
        int sourceId = (int)song.getSongId();
        File folder = new File(Environment.getExternalStorageDirectory(), "Karrumari Amman Songs");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder,song.getSongName()+".mp3");

        // createNewFile only runs when the file is missing; FileOutputStream truncates an existing
        // file anyway.
        if (!file.exists()) {
            file.createNewFile();
        }
        String path = file.toString();
        InputStream inputStream = getActivity().getBaseContext().getResources().openRawResource(sourceId);
        byte[] buffer = new byte[inputStream.available()];
        inputStream.read(buffer);
        inputStream.close();
        FileOutputStream outputStream = new FileOutputStream(file);
        outputStream.write(buffer);
        outputStream.flush();
        outputStream.close();
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        File songFile = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, song.getSongName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.ARTIST, "");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        //Insert it into the database
        getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(songFile.getAbsolutePath()), values);
        return path;
    }

    /**
     * Creates the player and registers this fragment for its callbacks. With autoplay off, the
     * index becomes -1 and only the play button is enabled, so tapping it shows the "select a
     * song" toast instead of starting playback.
     */
    void initPlayer() {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnSeekCompleteListener(this);
        player.setScreenOnWhilePlaying(true);
        if (isAutoPlayEnabled)
            playAudio();
        else
        {
            iCurrentPlayingSongIndex = -1;
            imgPlayButton.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        if(player != null && player.isPlaying())
            player.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The progress timer and the player end with the view; onCreateView makes a new player.
        if (updateTimer != null)
            updateTimer.cancel();
        // Releasing frees the player's native resources. Setting the field to null is what the
        // timer tick and the play-button check test for.
        player.release();
        player = null;
        super.onDestroyView();
    }

    /**
     * Exposes the live player, which is null between onDestroyView and the next initPlayer.
     */
    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Returns -1 while no song is picked.
     */
    public int getCurrentSongIndex() {
        return iCurrentPlayingSongIndex;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only a song pick with RESULT_OK is handled. A cancelled pick changes nothing, and super
        // is called in every case.
        if (requestCode == PICK_SONG_REQUEST) {
            debug("onActivityResult():: resultCode => " + requestCode);
            if (resultCode == Activity.RESULT_OK) {
                handleUserPickedSong(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Linear search for the first song with this id. It returns 0 when no song matches, so an
     * unknown id plays the first song. Example: ids 10, 20, 30 with songid 20 give 1, and songid
     * 99 gives 0.
     */
    int getSongPosition(long songid){
        int songPos = 0;
        for (int i = 0; i <= arrLstSongs.size()-1; i++){
            if (arrLstSongs.get(i).getSongId() == songid){
                songPos = i;
                break;
            }
        }
        return songPos;
    }


    // Plays the song picked in the song selection dialog.
    private void handleUserPickedSong(Intent intent) {

        debug("handleUserPickedSong()...");
        // A fresh banner ad request is made on each pick.
        AdView mAdView = root.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // The extra is read as a long and used as a song id. If the intent or the extra is
        // missing, the current song and index stay as they were.
        if (intent != null && intent.hasExtra("SELECTED_POSITION")) {
            long songId = intent.getLongExtra("SELECTED_POSITION", 0);
            int songPos = getSongPosition(songId);
            debug  ("handleUserPickedSong()... songPos => "+songPos);
            iCurrentPlayingSongIndex = songPos;
            playAudio();
        }
    }

    private void playAudio() {

        // The label is cleared first and is filled again only by onPrepared, so a failed prepare
        // leaves it blank.
        lblSongName.setText("");

        // The data source is set and prepared off the UI thread so a blocking prepare() does not
        // freeze the screen. onPrepared then starts playback and fills in the song name, length
        // and buttons. Any failure here is only logged, so the label stays blank and nothing
        // plays. The threads take turns, so quick taps on previous/next do not reset the player
        // while another thread prepares it.
        Thread playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock is the fragment instance, so reset, setDataSource and prepare from two
                // quick taps run one after another rather than interleaved.
                synchronized (HomeFragment.this) {
                    try {
                        // reset returns the player to the idle state, where setDataSource is
                        // allowed again whether it was playing, paused, stopped or never set.
                        player.reset();
                        Song song = arrLstSongs.get(iCurrentPlayingSongIndex);
                        // An android.resource Uri of package name and numeric id addresses the
                        // bundled resource directly, with no file copy.
                        Uri uri =  Uri.parse("android.resource://" + getPackageName() + "/" + song.getSongId());
                        player.setDataSource(getActivity().getApplicationContext(), uri);
                        // Synchronous prepare blocks this worker until the player is ready;
                        // onPrepared then fires through the player's callback handler.
                        player.prepare();
                    } catch (Exception e) {
                        L.log("========== Exception ===========");
                        e.printStackTrace();
                    }
                }
            }
        });
        playThread.start();

    }

    /**
     * Listener for play list onClick action
     */
    OnClickListener plyLstnr = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == imgPlayButton) {
                // Toggles between pause and play based on the player's state at the moment of the
                // tap.
                if (player != null) {
                        if (player.isPlaying()) {
                            L.log("========== isPlaying ===========");
                            pauseSong();
                        } else {
                            L.log("========== !isPlaying ===========");
                            playSong();
                        }
                    }

            /*
             * To start the next or previous track
             */
            } else if (v == imgPreviousButton || v == imgNextButton) {
                /*
                 * If it is previous then
                 *
                 * current_playing_position - 1
                 */
                if (v == imgPreviousButton) {
                    // Wraps from the first song to the last. With 5 songs, index 0 becomes 4, and
                    // -1, nothing picked, also becomes 4 because it is not greater than 0.
                    if (iCurrentPlayingSongIndex > 0) {
                        iCurrentPlayingSongIndex = iCurrentPlayingSongIndex - 1;
                    } else {
                        iCurrentPlayingSongIndex = iTotalSongs - 1;
                    }
                }
                /*
                 * If it is next then
                 *
                 * current_playing_position + 1
                 */
                if (v == imgNextButton) {
                    // Wraps from the last song to the first. With 5 songs, index 4 becomes 0, and
                    // -1 becomes 0 through the plus-one branch.
                    if (iCurrentPlayingSongIndex != iTotalSongs - 1) {
                        iCurrentPlayingSongIndex = iCurrentPlayingSongIndex + 1;
                    } else {
                        iCurrentPlayingSongIndex = 0;
                    }
                }
                // Stopping here silences the old song at once, before the worker's reset and
                // prepare finish.
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                }
                playAudio();
            }
        }
    };

    public void pauseSong() {
        // pause keeps the current position, so playSong resumes from where playback stopped.
        player.pause();
        imgPlayButton.setEnabled(true);
        imgPlayButton.setImageResource(R.drawable.play_icon);
    }

    public void playSong() {
        // Nothing is loaded while no song is picked (-1), so there is nothing to start.
        if (iCurrentPlayingSongIndex == -1) {
            toast("Please select or play any song and try again!");
            return;
        }
        // start resumes from the paused position. The seek bar keeps updating because the progress
        // timer is not cancelled on pause.
        player.start();
        imgPlayButton.setImageResource(R.drawable.pause_icon);
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        L.log("========== onProgressChanged : "+ progress +" from user: "+fromUser);

        if (!fromUser) {
            // We're not changing the seekbar so we must have reached a new position by playing normally.
            textViewPlayed.setText(durationInSecondsToString(progress));
        }
    }

    @Override

    public void onStartTrackingTouch(SeekBar seekBar) {
        // No-op
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(player.isPlaying()) {
            player.seekTo(seekBar.getProgress() * 1000);
            L.log("========== SeekTo : " + seekBar.getProgress());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        L.log("========== onPrepared ===========");
        int duration = mp.getDuration() / 1000; // In seconds
        seekBarProgress.setMax(duration);
        textViewLength.setText(durationInSecondsToString(duration));

        // The check avoids calling start and restarting the timer a second time if the player is
        // already playing.
        if (!player.isPlaying()) {
            player.start();
            updateMediaProgress();
            imgPlayButton.setImageResource(R.drawable.pause_icon);
        }
        debug("Current Playing Song - "+arrLstSongs.get(iCurrentPlayingSongIndex).getSongName());
        imgPreviousButton.setEnabled(true);
        imgNextButton.setEnabled(true);

        // The name is read from the index at the time of the callback, which is the song playAudio
        // prepared unless the index changed meanwhile.
        lblSongName.setText(arrLstSongs.get(iCurrentPlayingSongIndex).getSongName());
    }
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Nothing to do
    }

    /**
     * Sets up the one-second progress updates. It is called from onPrepared, so each prepared song
     * gets its own timer.
     */
    private void updateMediaProgress() {
        if (updateTimer != null)
            updateTimer.cancel();
        updateTimer = new Timer("progress Updater");
        // Ticks once a second starting at once. A new Timer is made on each call, after the one
        // before it is cancelled; onCompletion and onDestroyView cancel it too.
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // The tick is handed to the main thread; getActivity must still return the
                // activity when the tick fires.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the UI thread because the Timer fires on its own background
                        // thread and views may only be touched from the main thread. The position
                        // is cut to whole seconds to match the seek bar's max set in onPrepared.
                        // A tick queued before onDestroyView finds no player and does nothing.
                        if (player != null)
                            seekBarProgress.setProgress(player.getCurrentPosition() / 1000);
                    }
                });
            }
        }, 0, 1000L);
    }
    /**
     * Formats seconds as hours, two-digit minutes and two-digit seconds, with the hours left
     * unpadded. Example: 3725 gives hours 1, minutes 62 - 60 = 2 and seconds 3725 - 3600 - 120 =
     * 5, which is "1:02:05".
     */
    public static String durationInSecondsToString(int duration) {
        int hours = duration / 3600;
        int minutes = (duration / 60) - (hours * 60);
        int seconds = duration - (hours * 3600) - (minutes * 60);
        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.stop();
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        imgPlayButton.setImageResource(R.drawable.play_icon);
        imgNextButton.performClick();
    }
    /**
     *
     * @return map of raw resource ids to their resource names
     * Note name available with out extension.
     */
    public HashMap<Integer, String> getSongsFromRaw() {

        HashMap<Integer, String> fileList = new HashMap<>();

        try {
            Field[] fields = R.raw.class.getFields();
            for (int count = 0; count < fields.length; count++) {
                String name = fields[count].getName();
                int i = fields[count].getInt(count);
                L.log("Raw Asset id: " + i + ", name : " + name);
                fileList.put(i, name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileList;
    }
}
