/*
 * Wraps VideoView's own listeners. The constructor installs prepared, completion, error and info
 * listeners on super. The overridden setOnPreparedListener and setOnCompletionListener only store
 * the caller's listener, which the installed one calls after updating the controller. start and
 * pause are overridden to update the controller's play state and notify videoViewCallback.
 * setFullscreen changes the hosting Activity's window flag and orientation, then tells the
 * controller and the callback.
 */
package net.syrivik.mima96.ui.videoview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * The app's video player: a VideoView driven by a UniversalMediaController, reporting start,
 * pause, buffering and full-screen changes to its VideoViewCallback. Full screen turns landscape
 * videos sideways (portrait ones stay upright) and hides the status bar; the page resizes the
 * player in onScaleChange.
 */
public class UniversalVideoView extends VideoView {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    public UniversalMediaController mediaController;
    public VideoViewCallback videoViewCallback;
    /**
     * The player passed to onPrepared; until then it is null, so onStart and onPause get null
     * before the first prepare.
     */
    public MediaPlayer mediaPlayer;
    public MediaPlayer.OnPreparedListener onPreparedListener;
    public MediaPlayer.OnCompletionListener onCompletionListener;
    public boolean fullscreen;
    /**
     * Picks sensor-driven landscape over fixed landscape when entering full screen.
     */
    public boolean autoRotation;
    public boolean portrait;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (mediaController != null) {
                    // Hides the loading layer and shows the now known duration.
                    mediaController.loadingLayout.setVisibility(GONE);
                    mediaController.updateProgress();
                }
                if (onPreparedListener != null) {
                    // The caller's listener runs after the controller is updated.
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaController != null) {
                    mediaController.showComplete();
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mediaController != null) {
                    // Returning true tells VideoView the error is handled, so it shows no dialog
                    // of its own.
                    mediaController.showError();
                }
                return true;
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start and end toggle the loading layer and are forwarded to the
                // callback.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (mediaController != null) {
                        mediaController.loadingLayout.setVisibility(VISIBLE);
                    }
                    if (videoViewCallback != null) {
                        videoViewCallback.onBufferingStart(mp);
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (mediaController != null) {
                        mediaController.loadingLayout.setVisibility(GONE);
                    }
                    if (videoViewCallback != null) {
                        videoViewCallback.onBufferingEnd(mp);
                    }
                }
                return false;
            }
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        mediaController = controller;
        // Links both ways; controller must not be null.
        controller.setMediaPlayer(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        videoViewCallback = callback;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // Does not call super; the listener installed in the constructor forwards to this one.
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (mediaController != null) {
            // Sets the pause icon and starts the controller's progress updates.
            mediaController.showPlaying(true);
        }
        if (videoViewCallback != null) {
            videoViewCallback.onStart(mediaPlayer);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mediaController != null) {
            mediaController.showPlaying(false);
        }
        if (videoViewCallback != null) {
            videoViewCallback.onPause(mediaPlayer);
        }
    }

    public void setAutoRotation(boolean autoRotation) {
        this.autoRotation = autoRotation;
    }

    /**
     * A portrait video stays upright in full screen.
     */
    public void setPortrait(Boolean portrait) {
        // A null Boolean counts as false.
        this.portrait = Boolean.TRUE.equals(portrait);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // When the context is not an Activity, only the flag, the controller icon and the callback
        // change.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (fullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // A portrait video keeps the current orientation when entering full screen.
                // Leaving full screen always requests portrait.
                if (!portrait) {
                    activity.setRequestedOrientation(autoRotation
                            ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        if (mediaController != null) {
            mediaController.showFullscreen(fullscreen);
        }
        if (videoViewCallback != null) {
            // The page resizes the player here to match the new mode.
            videoViewCallback.onScaleChange(fullscreen);
        }
    }
}
