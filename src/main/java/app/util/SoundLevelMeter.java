package app.util;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Holds one MediaRecorder at a time; every method is a no-op while recorder is null.
 */
public class SoundLevelMeter {
    public MediaRecorder recorder = null;
    public double smoothedLevel = 0;
    public static final double SMOOTHING = 0.6;
    public String outputDir = null;
    public String outputFileName = null;

    /**
     * getMaxAmplitude reports the peak since the previous call, so each call also resets it. Peaks
     * above 2700 give values over 1.
     */
    public double getNormalizedAmplitude() {
        if (recorder != null) {
            int maxAmplitude = recorder.getMaxAmplitude();
            return maxAmplitude / 2700.0;
        } else {
            return 0;
        }
    }

    /**
     * Weights the new reading by 0.6 and the old level by 0.4. For example, old 0.5 and new 1.0
     * give 0.8.
     */
    public double updateSmoothedLevel() {
        smoothedLevel = SMOOTHING * getNormalizedAmplitude() + (1 - SMOOTHING) * smoothedLevel;
        return smoothedLevel;
    }

    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    /**
     * stop() leaves the recorder unprepared, so it is built and started again the way
     * startRecordingToFile does, writing the same file anew.
     */
    public void resume() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            startRecordingToFile(outputDir, outputFileName);
        }
    }

    /**
     * Setter order matters: source before format, encoder after format, prepare before start. If
     * prepare or start throws, recorder is released and cleared, so a later call can try again.
     */
    public void startRecordingToFile(String dir, String fileName) {
        if (recorder == null) {
            outputDir = dir;
            outputFileName = fileName;
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(dir + "/" + fileName);
            try {
                recorder.prepare();
                recorder.start();
                smoothedLevel = 0;
            } catch (IllegalStateException e) {
                System.out.print(e.getMessage());
                recorder.release();
                recorder = null;
            } catch (IOException e) {
                System.out.print(e.getMessage());
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * Clearing recorder lets a later startRecordingToFile build a fresh one.
     */
    public void release() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // not recording; nothing to stop
            }
            recorder.release();
            recorder = null;
        }
    }
}
