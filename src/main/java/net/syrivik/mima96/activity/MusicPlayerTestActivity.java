/*
 * Streams a fixed HLS playlist URL with MediaPlayer: onCreate sets the source and prepares
 * asynchronously, playback starts once preparation completes and restarts at each completion, and
 * onDestroy stops and releases the player.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import java.io.IOException;

import androidx.annotation.Nullable;

public class MusicPlayerTestActivity extends Activity {


    public MediaPlayer mediaPlayer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns before the stream is ready, so start is deferred to this
            // callback.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Calling start after completion plays the stream again from the beginning, so
                    // playback repeats.
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setDataSource("https://cdn.appvendor.example/upload/swx/audiots/202001061639281599/202001061639281599.m3u8");
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop throws IllegalStateException when the player never got past preparation, so it is
        // caught to make sure release still runs.
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

}
