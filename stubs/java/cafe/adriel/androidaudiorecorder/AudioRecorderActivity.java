// Stand-in for the Android Audio Recorder library's screen: Record, Stop and Done; records 16-bit PCM from AudioRecord into a WAV file.
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The library's screen can pause and resume a recording, play it back and draw a live waveform.
 * This stub has none of these: it offers only Record, Stop and Done, and Stop ends the take.
 */
public class AudioRecorderActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String filePath;
    private int source, channelMask, sampleRate, channels;
    private TextView status;
    private Button record, stop, done;
    private AudioRecord audioRecord;
    private Thread recorder;
    private volatile boolean recording;
    private volatile boolean failed;
    private long startTime;

    private final Runnable showTime = new Runnable() {
        @Override
        public void run() {
            status.setText("Recording… " + (System.currentTimeMillis() - startTime) / 1000 + " s");
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        filePath = intent.getStringExtra(AndroidAudioRecorder.EXTRA_FILE_PATH);
        source = intent.getIntExtra(AndroidAudioRecorder.EXTRA_SOURCE, 0);
        channelMask = intent.getIntExtra(AndroidAudioRecorder.EXTRA_CHANNEL, AudioFormat.CHANNEL_IN_MONO);
        channels = Integer.bitCount(channelMask);
        sampleRate = intent.getIntExtra(AndroidAudioRecorder.EXTRA_SAMPLE_RATE, 44100);
        if (intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        int color = intent.getIntExtra(AndroidAudioRecorder.EXTRA_COLOR, Color.DKGRAY);
        int textColor = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 150000
                ? Color.BLACK : Color.WHITE;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(color);
        status = new TextView(this);
        status.setTextColor(textColor);
        status.setTextSize(20);
        status.setGravity(Gravity.CENTER);
        status.setText("Ready");
        root.addView(status);
        record = new Button(this);
        record.setText("Record");
        record.setOnClickListener(view -> startRecording());
        stop = new Button(this);
        stop.setText("Stop");
        stop.setOnClickListener(view -> stopRecording());
        done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(view -> {
            stopRecording();
            setResult(RESULT_OK);
            finish();
        });
        root.addView(record);
        root.addView(stop);
        root.addView(done);
        setContentView(root);
        stop.setEnabled(false);
        done.setEnabled(false);

        if (intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_AUTO_START, false)) {
            startRecording();
        }
    }

    /** Starts over: each recording replaces the file's content. */
    private void startRecording() {
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(source, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096));
        } catch (RuntimeException e) {
            audioRecord = null;
        }
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            audioRecord = null;
            Toast.makeText(this, "The microphone cannot be used", Toast.LENGTH_LONG).show();
            return;
        }
        failed = false;
        recording = true;
        audioRecord.startRecording();
        recorder = new Thread(this::writeWav);
        recorder.start();
        startTime = System.currentTimeMillis();
        handler.post(showTime);
        record.setEnabled(false);
        stop.setEnabled(true);
        done.setEnabled(true);
    }

    private void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(showTime);
        audioRecord.stop();
        try {
            recorder.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        audioRecord = null;
        status.setText(failed ? "The recording could not be saved" : "Recorded " + (System.currentTimeMillis() - startTime) / 1000 + " s");
        record.setEnabled(true);
        stop.setEnabled(false);
        done.setEnabled(!failed);
    }

    /** Runs on the recorder thread until recording stops, then writes the header's sizes. */
    private void writeWav() {
        int byteRate = sampleRate * channels * 2;
        byte[] buffer = new byte[4096];
        long started = System.nanoTime();
        long dataBytes = 0;
        try (RandomAccessFile file = new RandomAccessFile(filePath, "rw")) {
            file.setLength(0);
            file.write(new byte[44]);
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    break;
                }
                file.write(buffer, 0, read);
                dataBytes += read;
                // A source that answers at once instead of blocking is kept to real time.
                long ahead = dataBytes * 1000 / byteRate - (System.nanoTime() - started) / 1000000;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataBytes))
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) channels).putInt(sampleRate).putInt(byteRate)
                    .putShort((short) (channels * 2)).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataBytes);
            file.seek(0);
            file.write(header.array());
        } catch (IOException | InterruptedException e) {
            failed = true;
        }
    }

    @Override
    protected void onDestroy() {
        stopRecording();
        super.onDestroy();
    }
}
