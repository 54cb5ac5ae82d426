// Stand-in for the Android Audio Recorder library's builder: starts the stand-in recorder screen (AudioRecorderActivity) for a fragment's result.
package cafe.adriel.androidaudiorecorder;

import android.content.Intent;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

public class AndroidAudioRecorder {

    static final String EXTRA_FILE_PATH = "file_path";
    static final String EXTRA_COLOR = "color";
    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_CHANNEL = "channel";
    static final String EXTRA_SAMPLE_RATE = "sample_rate";
    static final String EXTRA_AUTO_START = "auto_start";
    static final String EXTRA_KEEP_DISPLAY_ON = "keep_display_on";

    private final Fragment fragment;
    private final Intent intent = new Intent()
            .putExtra(EXTRA_COLOR, Color.DKGRAY)
            .putExtra(EXTRA_SOURCE, AudioSource.MIC.getSource())
            .putExtra(EXTRA_CHANNEL, AudioChannel.STEREO.getChannel())
            .putExtra(EXTRA_SAMPLE_RATE, AudioSampleRate.HZ_48000.getSampleRate());
    private int requestCode;

    private AndroidAudioRecorder(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only a Fragment can be given to this stub, whereas the library's builder also takes an
     * Activity and starts that case with record().
     */
    public static AndroidAudioRecorder with(Fragment fragment) {
        return new AndroidAudioRecorder(fragment);
    }

    public AndroidAudioRecorder setFilePath(String filePath) {
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        return this;
    }

    public AndroidAudioRecorder setColor(int color) {
        intent.putExtra(EXTRA_COLOR, color);
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AndroidAudioRecorder setSource(AudioSource source) {
        intent.putExtra(EXTRA_SOURCE, source.getSource());
        return this;
    }

    public AndroidAudioRecorder setChannel(AudioChannel channel) {
        intent.putExtra(EXTRA_CHANNEL, channel.getChannel());
        return this;
    }

    public AndroidAudioRecorder setSampleRate(AudioSampleRate sampleRate) {
        intent.putExtra(EXTRA_SAMPLE_RATE, sampleRate.getSampleRate());
        return this;
    }

    public AndroidAudioRecorder setAutoStart(boolean autoStart) {
        intent.putExtra(EXTRA_AUTO_START, autoStart);
        return this;
    }

    public AndroidAudioRecorder setKeepDisplayOn(boolean keepDisplayOn) {
        intent.putExtra(EXTRA_KEEP_DISPLAY_ON, keepDisplayOn);
        return this;
    }

    public void recordFromFragment() {
        intent.setClass(fragment.requireContext(), AudioRecorderActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
