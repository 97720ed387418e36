/*
 * Builds all of its views in code. The children are added in this order: overlay, title bar,
 * bottom bar, centre button, then the loading, error and end layers. Later children draw on top,
 * so those three layers cover the others when visible. It acts on playback only through the
 * UniversalVideoView given to setMediaPlayer. That view calls back showPlaying, showError,
 * showComplete, showFullscreen and updateProgress. While playing, progressTask refreshes the seek
 * bar and the time once a second. The seek bar counts in thousandths of the duration.
 */
package net.syrivik.mima96.ui.videoview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Controls laid over a UniversalVideoView: a title bar, a bottom bar (play/pause, progress,
 * times, full screen), a big play button in the middle, and the loading, error and end layers.
 * The pages show and hide these parts themselves through the public fields; downPopImage and
 * savePopImage are the download and save buttons of the title bar, overlayView dims the video.
 */
public class UniversalMediaController extends FrameLayout {

    /**
     * Null until setMediaPlayer; each action checks it before use.
     */
    public UniversalVideoView player;
    public View overlayView;
    public LinearLayout titleLayout;
    public TextView titleView;
    public ImageView downPopImage;
    public ImageView savePopImage;
    public LinearLayout controlLayout;
    public ImageView playButton;
    public SeekBar seekBar;
    public TextView timeView;
    public ImageView fullscreenButton;
    public ImageView centerPlayButton;
    public LinearLayout loadingLayout;
    public LinearLayout errorLayout;
    public LinearLayout endLayout;
    /**
     * True while the user drags the seek bar; updateProgress skips then so the thumb is not pulled
     * back to the playing position.
     */
    public boolean dragging;
    /**
     * Bound to the main looper, so progressTask runs on the UI thread and may touch the views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reschedules only while playing, so the loop ends by itself after a pause.
            if (player != null && player.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Bar height in px (44 dp, truncated). The title bar and bottom bar are this tall, the
        // icon buttons are bar x bar, the centre button is twice that, and the title padding is a
        // quarter of it.
        int bar = (int) (44 * density);

        overlayView = new View(context);
        // Alpha 80 of 255 lets the video show through the overlay.
        overlayView.setBackgroundColor(Color.argb(80, 0, 0, 0));
        overlayView.setVisibility(GONE);
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setBackgroundColor(Color.argb(100, 0, 0, 0));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setPadding(bar / 4, 0, 0, 0);
        // Zero width with weight 1 lets the title take the remaining width and pushes both buttons
        // to the right end.
        titleLayout.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        downPopImage = new ImageView(context);
        downPopImage.setImageResource(android.R.drawable.stat_sys_download);
        titleLayout.addView(downPopImage, new LinearLayout.LayoutParams(bar, bar));
        savePopImage = new ImageView(context);
        savePopImage.setImageResource(android.R.drawable.ic_menu_save);
        // Starts with the download button shown and the save button hidden.
        savePopImage.setVisibility(GONE);
        titleLayout.addView(savePopImage, new LinearLayout.LayoutParams(bar, bar));
        addView(titleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, bar, Gravity.TOP));

        controlLayout = new LinearLayout(context);
        controlLayout.setGravity(Gravity.CENTER_VERTICAL);
        controlLayout.setBackgroundColor(Color.argb(100, 0, 0, 0));
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        controlLayout.addView(playButton, new LinearLayout.LayoutParams(bar, bar));
        seekBar = new SeekBar(context);
        // A range of 1000 gives one step per thousandth of the duration.
        seekBar.setMax(1000);
        controlLayout.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        controlLayout.addView(timeView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        controlLayout.addView(fullscreenButton, new LinearLayout.LayoutParams(bar, bar));
        addView(controlLayout, new LayoutParams(LayoutParams.MATCH_PARENT, bar, Gravity.BOTTOM));

        centerPlayButton = new ImageView(context);
        centerPlayButton.setImageResource(android.R.drawable.ic_media_play);
        addView(centerPlayButton, new LayoutParams(bar * 2, bar * 2, Gravity.CENTER));

        // Each layer fills the whole controller. The error and end layers get click listeners
        // below, so while shown they take taps over the whole area.
        loadingLayout = createLayer(new ProgressBar(context), null);
        loadingLayout.setVisibility(GONE);
        errorLayout = createLayer(null, "视频加载失败，点击重试");
        errorLayout.setVisibility(GONE);
        endLayout = createLayer(null, "重新播放");
        endLayout.setVisibility(GONE);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        centerPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.setFullscreen(!player.isFullscreen());
                }
            }
        });
        // Used by both the error and end layers: it hides both, rewinds to the start and plays.
        OnClickListener restart = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    errorLayout.setVisibility(GONE);
                    endLayout.setVisibility(GONE);
                    player.seekTo(0);
                    player.start();
                }
            }
        };
        errorLayout.setOnClickListener(restart);
        endLayout.setOnClickListener(restart);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser ignores the setProgress calls made by updateProgress, which would
                // otherwise seek every second. The long product avoids int overflow: a 3,600,000
                // ms video at progress 500 computes 1,800,000,000 / 1000 = 1,800,000 ms, while
                // 3,600,000 * 1000 does not fit in an int.
                if (fromUser && player != null && player.getDuration() > 0) {
                    player.seekTo((int) ((long) player.getDuration() * progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                // Brings the time text and thumb up to date once the drag ends.
                updateProgress();
            }
        });
    }

    /**
     * Either content or text may be null; each one given is stacked centred in the new layer.
     */
    public final LinearLayout createLayer(View content, String text) {
        LinearLayout layer = new LinearLayout(getContext());
        layer.setOrientation(LinearLayout.VERTICAL);
        layer.setGravity(Gravity.CENTER);
        if (content != null) {
            layer.addView(content);
        }
        if (text != null) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(Color.WHITE);
            textView.setText(text);
            layer.addView(textView);
        }
        addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layer;
    }

    public void setMediaPlayer(UniversalVideoView player) {
        this.player = player;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setFullscreenEnabled(boolean enabled) {
        fullscreenButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    public final void togglePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            // Hides any leftover error or end layer so it does not cover the video once playing.
            errorLayout.setVisibility(GONE);
            endLayout.setVisibility(GONE);
            player.start();
        }
    }

    public void showPlaying(boolean playing) {
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        centerPlayButton.setVisibility(playing ? GONE : VISIBLE);
        // Removing any pending run first means repeated showPlaying(true) calls never start a
        // second update loop.
        handler.removeCallbacks(progressTask);
        if (playing) {
            handler.post(progressTask);
        }
    }

    public void showFullscreen(boolean fullscreen) {
        fullscreenButton.setImageResource(fullscreen ? android.R.drawable.ic_menu_close_clear_cancel
                : android.R.drawable.ic_menu_crop);
    }

    public void showError() {
        loadingLayout.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
        showPlaying(false);
    }

    public void showComplete() {
        endLayout.setVisibility(VISIBLE);
        showPlaying(false);
    }

    public void updateProgress() {
        if (player == null || dragging) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (duration > 0) {
            // Example: 30,000 ms of 120,000 ms gives 250.
            seekBar.setProgress((int) (1000L * position / duration));
        }
        // A negative duration (not yet known) is shown as 00:00.
        timeView.setText(formatTime(position) + "/" + formatTime(Math.max(0, duration)));
    }

    public static String formatTime(int millis) {
        // Truncates to whole seconds, and minutes go past 59, e.g. 3,725,000 ms gives 3725 s,
        // shown as "62:05".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
