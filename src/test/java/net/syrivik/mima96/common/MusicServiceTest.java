/*
 * Runs MusicService directly through onStartCommand over a three-track album and reads what it
 * saves in the musicInfo preferences, the toasts it shows and the broadcasts it sends. The setup
 * loads a member without VIP, parses the tracks and album with Jackson and creates the service.
 * control then sends one command at a time, always with the same track list and album, and idles
 * the main looper so posted work has run before any check. Tests cover the next track in each play
 * mode, the stop on a paid track, a ringing call and a source that fails.
 */
package net.syrivik.mima96.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.ArrayList;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmTrack;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * E10's player: the next track in each play mode, and a paid track of an album not bought, which
 * stops the player instead of playing.
 */
public class MusicServiceTest extends JobTest {

    MusicService player;
    ArrayList<FmTrack> tracks = new ArrayList<>();
    FmAlbum album;

    @Before
    public void anAlbumOfThreeTracksTheLastPaid() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay, so prepare
        // succeeds at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // isVip false, so this member gets no VIP access to the paid track.
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"isVip\":false}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        // The JSON sets only some fields; turning FAIL_ON_UNKNOWN_PROPERTIES off makes Jackson
        // skip any name the domain classes lack.
        ObjectMapper json = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        for (int i = 1; i <= 3; i++) {
            // Ids run 1 to 3 with soundPath /fm/1.mp3 and so on; only track 3 is paid.
            tracks.add(json.readValue("{\"id\":" + i + ",\"albumId\":206,\"soundTitle\":\"Talk " + i + "\",\"soundPath\":\"/fm/" + i
                    + ".mp3\",\"isPaid\":" + (i == 3) + "}", FmTrack.class));
        }
        // The album is paid, not free and not bought, so its paid track may not be played.
        album = json.readValue("{\"id\":206,\"isPaid\":true,\"free\":false,\"isBuy\":false}", FmAlbum.class);
        player = Robolectric.buildService(MusicService.class).create().get();
    }

    /**
     * As the assertions after each call show, control 2 with an index starts that track, 3 moves
     * to the next and 5 changes the play mode.
     */
    void control(int control, int track) {
        Intent intent = new Intent().putExtra("control", control).putExtra("currentMusic", track).putExtra("currentProgress", 0)
                .putExtra("fmAlbum", tracks).putExtra("album", album);
        player.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The service records trackId, isPlaying and musicTitle in these preferences.
     */
    static SharedPreferences playing() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void nextPlaysTheFollowingTrackAndAPaidTrackNotBoughtStopsThePlayer() throws Exception {
        // Index 0 is the track with id 1.
        control(2, 0);
        assertEquals(1, playing().getInt("trackId", 0));
        assertTrue(playing().getBoolean("isPlaying", false));
        control(3, -1);
        assertEquals(2, playing().getInt("trackId", 0));
        assertEquals("Talk 2", playing().getString("musicTitle", ""));
        settle();
        // The second play log, index 1, is for track 2, sent as course_id.
        assertEquals("2", sent("/a2i/cm/fm/course/play_log").get(1).form().get("course_id"));

        // Next from track 2 reaches paid track 3: playing stops, trackId stays 2 and ACTION_LOOP
        // is broadcast.
        control(3, -1);
        assertFalse(playing().getBoolean("isPlaying", true));
        assertEquals(2, playing().getInt("trackId", 0));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> MusicService.ACTION_LOOP.equals(sent.getAction())));
    }

    @Test
    public void eachPlayModeHasItsOwnNextAtTheEndOfTheList() throws Exception {
        // With the paid track removed, track 2 at index 1 is the last of two.
        tracks.remove(2);
        control(2, 1);
        control(3, -1);
        // In the mode the service starts in, next from the last track shows the end-of-list toast
        // and stays on track 2.
        assertEquals(player.getString(R.string.music_service_end_music), ShadowToast.getTextOfLatestToast());
        assertEquals(2, playing().getInt("trackId", 0));

        ((CrashApplication) RuntimeEnvironment.getApplication()).setView(new View(RuntimeEnvironment.getApplication()));
        control(5, -1);
        assertEquals(MusicService.MODE_SINGLE, player.getPlayMode());
        assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
        // In MODE_SINGLE, next replays the same track and keeps playing.
        control(3, -1);
        assertEquals(2, playing().getInt("trackId", 0));
        assertTrue(playing().getBoolean("isPlaying", false));

        control(5, -1);
        assertEquals(MusicService.MODE_ORDER, player.getPlayMode());
        control(3, -1);
        // In MODE_ORDER, next from the last track goes back to track 1.
        assertEquals(1, playing().getInt("trackId", 0));
        control(5, -1);
        // A third change gives MODE_LOOP, so the modes follow single, order, loop from the
        // starting one.
        assertEquals(MusicService.MODE_LOOP, player.getPlayMode());
    }

    @Test
    public void aRingingCallPausesTheTrackAndItsEndResumesIt() throws Exception {
        control(2, 0);
        org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf((TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcast(MusicService.ACTION_PAUSE));
        // Broadcasts add up over the test, so this shows no ACTION_CONTINUE was sent before the
        // call ends.
        assertFalse(broadcast(MusicService.ACTION_CONTINUE));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcast(MusicService.ACTION_CONTINUE));
    }

    @Test
    public void aTrackWhoseSourceFailsIsNotSavedAsPlaying() throws Exception {
        // Track 2's soundPath /fm/2.mp3 resolves to this address, so setting its source throws
        // IOException.
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource("https://oss.example/fm/2.mp3"), new java.io.IOException());
        control(2, 0);
        assertTrue(playing().getBoolean("isPlaying", false));
        control(3, -1);
        // Moving to the failing track leaves isPlaying false.
        assertFalse(playing().getBoolean("isPlaying", true));
    }

    /**
     * Checks every broadcast sent since the test began, not just the latest.
     */
    static boolean broadcast(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(sent -> action.equals(sent.getAction()));
    }
}
