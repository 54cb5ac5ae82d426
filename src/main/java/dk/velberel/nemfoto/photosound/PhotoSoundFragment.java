/*
 * Turns one album item of the current theme into a photo-sound in steps driven by two buttons. The
 * record button toggles between startRecording and stopRecording. startRecording opens the
 * microphone and starts a thread that runs encodeRecording into soundFile until isRecording is
 * cleared; stopRecording clears it, joins the thread and releases the recorder. Save stops any
 * recording and builds the video on a worker thread with buildPhotoSoundVideo. Back on the main
 * thread, handlePhotoSoundCreated rewrites the item and stores the theme. The volatile flags and
 * recordedMillis are what the main thread and the recording thread share.
 */
package dk.velberel.nemfoto.photosound;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.compressor.video.MediaController;
import dk.velberel.nemfoto.theme.ThemeSharedPreferenceHandler;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.BitmapUtils;
import dk.velberel.nemfoto.utils.MediaUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Records a sound for one picture of the current theme and makes the picture a photo-sound: an
 * MP4 video (in the videos folder) that shows the picture while the sound plays, with the picture
 * as its thumbnail. The sound is recorded from the microphone and encoded to AAC as it comes in.
 */
public class PhotoSoundFragment extends BaseFragment {

    /**
     * Used for the recorder, the encoder format and the timestamps; getAdtsHeader writes a fixed
     * frequency index for this rate, so both must change together.
     */
    public static final int SAMPLE_RATE = 44100;
    /**
     * Longest side of the photo-sound's picture; larger pictures are scaled down to it.
     */
    public static final int MAX_PICTURE_SIZE = 1280;

    /**
     * Position of the item in the current theme's associated album items; set by newInstance and
     * read in onCreate to fetch associatedAlbumItem.
     */
    public int albumItemIndex;
    public AlbumItem associatedAlbumItem;
    public View mainView;
    public Chronometer chronometer;
    public Button recordButton;
    public Button saveButton;
    public AudioRecord audioRecord;
    public Thread recordingThread;
    public File soundFile;
    /**
     * Set on the main thread and read by the encoding loop before each input buffer; clearing it
     * makes the loop queue end of stream and finish.
     */
    public volatile boolean isRecording;
    /**
     * Written by the recording thread when it ends, and read after stopRecording has joined that
     * thread.
     */
    public volatile boolean recordingFailed;
    /**
     * Set only when encoding succeeds; save is enabled only when it is above zero, and it becomes
     * the item's timestamp.
     */
    public volatile long recordedMillis;

    /**
     * Only stores the index; the album item itself is looked up in onCreate.
     */
    public static PhotoSoundFragment newInstance(int index) {
        PhotoSoundFragment fragment = new PhotoSoundFragment();
        fragment.albumItemIndex = index;
        return fragment;
    }

    private void startRecording() {
        // getMinBufferSize returns a negative error code for unsupported settings; the floor of
        // 4096 bytes, the size of one read in encodeRecording, also covers that case.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            // A throw from the constructor or from startRecording is handled the same way as a
            // recorder that did not reach the recording state below.
            audioRecord = null;
        }
        // Without the recording state no thread starts and the buttons keep their state, so the
        // user can try again.
        if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            Toast.makeText(context, getString(R.string.photo_sound_failed), Toast.LENGTH_LONG).show();
            return;
        }
        // Set before the thread starts; otherwise the loop would see it false on its first input
        // buffer and end the stream at once.
        isRecording = true;
        recordingFailed = false;
        // The thread receives the recorder and the file, and its result is inverted into
        // recordingFailed.
        recordingThread = new Thread(() -> recordingFailed = !encodeRecording(audioRecord, soundFile));
        recordingThread.start();
        // The chronometer only shows elapsed time; the saved length comes from the sample count.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        recordButton.setText(R.string.photo_sound_stop);
        // Save stays off while recording, since the sound file is still being written.
        saveButton.setEnabled(false);
    }

    private void stopRecording() {
        // Also called from onPause and savePhotoSound when nothing is recording, so it must return
        // quietly then.
        if (!isRecording) {
            return;
        }
        // Cleared before the join so the encoding loop sends end of stream and drains. The
        // recorder is stopped and released only after the join, because the thread reads from it
        // until then.
        isRecording = false;
        try {
            recordingThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        chronometer.stop();
        recordButton.setText(R.string.photo_sound_record);
        // Save needs both a successful encode and at least one recorded millisecond; a stop before
        // any sample was read gives 0 and keeps save off.
        saveButton.setEnabled(!recordingFailed && recordedMillis > 0);
    }

    /**
     * Runs on the recording thread until recording stops: reads 16-bit mono PCM, encodes it with
     * the platform's AAC encoder and writes each AAC frame with an ADTS header, so the file is an
     * AAC stream. Sets recordedMillis. Returns false on failure.
     */
    private boolean encodeRecording(AudioRecord recorder, File aacFile) {
        MediaCodec encoder = null;
        // The output stream truncates the file, so each recording replaces the previous sound in
        // the same cache file.
        try (OutputStream out = new FileOutputStream(aacFile)) {
            // Mono AAC-LC at 64 kbit/s; this profile matches the one written into each ADTS
            // header.
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // One read holds at most 4096 bytes, which is 2048 samples of 16-bit mono.
            byte[] pcm = new byte[4096];
            long samples = 0;
            long started = System.nanoTime();
            boolean inputDone = false;
            while (true) {
                // Once end of stream is queued, no input buffer is taken again; -1 skips straight
                // to draining output.
                int inIndex = inputDone ? -1 : encoder.dequeueInputBuffer(10000);
                if (inIndex >= 0) {
                    // The flag is read once per buffer, so the buffer taken after stopRecording
                    // clears it is queued empty with the end-of-stream flag.
                    boolean last = !isRecording;
                    ByteBuffer input = encoder.getInputBuffer(inIndex);
                    // The byte count is rounded down to an even number so that only whole 16-bit
                    // samples are read; for example, 4095 free bytes allow 4094. A negative error
                    // from read counts as 0 bytes.
                    int read = last ? 0 : Math.max(0, recorder.read(pcm, 0, Math.min(pcm.length, input.remaining()) & ~1));
                    input.put(pcm, 0, read);
                    // Presentation time in microseconds, from the samples queued before this
                    // buffer; for example, after 2048 samples it is 2048 * 1000000 / 44100 =
                    // 46439.
                    encoder.queueInputBuffer(inIndex, 0, read, samples * 1000000 / SAMPLE_RATE,
                            last ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    // Two bytes per mono 16-bit sample.
                    samples += read / 2;
                    inputDone = last;
                    // A microphone that answers at once instead of blocking is kept to real time.
                    long ahead = samples * 1000 / SAMPLE_RATE - (System.nanoTime() - started) / 1000000;
                    // Example: 44100 samples fed after 900 ms gives ahead = 1000 - 900 = 100, so
                    // the thread sleeps 100 ms.
                    if (ahead > 0) {
                        Thread.sleep(ahead);
                    }
                }
                // While recording, output is polled without waiting so that reading is not held
                // up; after end of stream it waits up to 10 ms per try until the final buffer
                // comes out.
                int outIndex = encoder.dequeueOutputBuffer(info, inputDone ? 10000 : 0);
                if (outIndex >= 0) {
                    // The codec-config buffer is not written, since each ADTS header carries the
                    // stream settings; empty buffers are skipped too.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        byte[] frame = new byte[info.size];
                        ByteBuffer output = encoder.getOutputBuffer(outIndex);
                        output.position(info.offset);
                        output.get(frame);
                        // The header goes first, then the frame, so each frame in the file can be
                        // parsed on its own.
                        out.write(getAdtsHeader(frame.length));
                        out.write(frame);
                    }
                    // Every dequeued output buffer goes back to the codec, whether it was written
                    // or not.
                    encoder.releaseOutputBuffer(outIndex, false);
                    // The loop ends only when the end-of-stream buffer has come out, so all queued
                    // samples are written.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // Example: 220500 samples give 220500 * 1000 / 44100 = 5000 ms.
            recordedMillis = samples * 1000 / SAMPLE_RATE;
            return true;
        } catch (Exception e) {
            // Any failure, including an interrupted sleep, ends encoding with false; the partly
            // written file stays.
            return false;
        } finally {
            // The encoder is released here on every path; the stream is closed by the
            // try-with-resources.
            if (encoder != null) {
                encoder.release();
            }
        }
    }

    /**
     * The 7-byte ADTS header of one AAC-LC frame, 44.1 kHz mono, without CRC.
     */
    private static byte[] getAdtsHeader(int frameLength) {
        // The length field counts the 7 header bytes too; for example, a 371-byte frame gives 378.
        int length = frameLength + 7;
        int profile = 2; // AAC LC
        int frequencyIndex = 4; // 44100 Hz
        int channels = 1;
        return new byte[]{(byte) 0xFF, (byte) 0xF1,
                (byte) (((profile - 1) << 6) + (frequencyIndex << 2) + (channels >> 2)),
                (byte) (((channels & 3) << 6) + (length >> 11)),
                (byte) ((length & 0x7FF) >> 3),
                (byte) (((length & 7) << 5) + 0x1F),
                (byte) 0xFC};
    }

    /**
     * Runs on a worker thread: builds the video from the picture and the recorded sound. Returns
     * the video's path, or null on failure.
     */
    private String buildPhotoSoundVideo() {
        try {
            // An unreadable picture makes decodeFile return null; the resulting
            // NullPointerException is caught below and reported as failure.
            Bitmap picture = BitmapFactory.decodeFile(associatedAlbumItem.getUrl());
            if (Math.max(picture.getWidth(), picture.getHeight()) > MAX_PICTURE_SIZE) {
                picture = BitmapUtils.scaleBitmapAndKeepRation(picture, MAX_PICTURE_SIZE, MAX_PICTURE_SIZE);
            }
            // A 4:2:0 video needs even sides.
            picture = BitmapUtils.prepareBitmapFroPictureSound(picture);
            int width = picture.getWidth();
            int height = picture.getHeight();
            // One ARGB int per pixel, row by row with a stride of width; a 1280 x 960 picture
            // needs 1228800 ints.
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);

            // createVideoDir creates only the videos folder and returns a fresh file path in it.
            String videoPath = new MediaUtil().createVideoDir(context);
            // The path is returned only when createPhotoSound reports success.
            return MediaController.getInstance().createPhotoSound(pixels, width, height, soundFile.getPath(), videoPath)
                    ? videoPath : null;
        } catch (RuntimeException | OutOfMemoryError e) {
            // OutOfMemoryError is caught as well, since the picture and its pixel array are both
            // held in memory.
            return null;
        }
    }

    /**
     * The item becomes the photo-sound video, the picture staying as its thumbnail, and the theme
     * is saved as ThemeItemDetailsFragment saves it.
     */
    private void handlePhotoSoundCreated(String videoPath) {
        // The picture path must be copied to the thumbnail before the url is replaced, or it would
        // be lost.
        associatedAlbumItem.setThumbnailUrl(associatedAlbumItem.getUrl());
        associatedAlbumItem.setUrl(videoPath);
        associatedAlbumItem.setSize(new File(videoPath).length());
        // The timestamp field receives the sound's length in milliseconds.
        associatedAlbumItem.setTimestamp((int) recordedMillis);
        associatedAlbumItem.setMediaType(MediaType.VIDEO);
        associatedAlbumItem.setMediaCategoryType(MediaCategoryType.PhotoSound);
        associatedAlbumItem.setPhotoSound(true);

        // associatedAlbumItem was taken from this theme's list and changed in place, so saving the
        // theme stores the change.
        ThemeModel theme = AppCacheSingleton.getInstance().getCurrentTheme();
        ThemeSharedPreferenceHandler themeSharedPreferenceHandler =
                new ThemeSharedPreferenceHandler(context, String.valueOf(Profile.getInstance().getInstitutionId()));
        themeSharedPreferenceHandler.addOrUpdateThemeInPreferenceList(theme);
        themeSharedPreferenceHandler.saveThemeContent(AppCacheSingleton.getInstance().getSelectedListcontainer(), theme.getThemeId());
    }

    private void savePhotoSound() {
        // Joins the recording thread first, so soundFile is complete before the video is built.
        stopRecording();
        saveButton.setEnabled(false);
        recordButton.setEnabled(false);
        // The progress view stays until the result is handled on the main thread.
        activityCallback.setProgressVisibility(getString(R.string.eventCreator_processing_media_and_adding), true, mainView);
        new Thread(() -> {
            String videoPath = buildPhotoSoundVideo();
            context.runOnUiThread(() -> {
                // Left with back meanwhile: the picture stays as it was.
                if (!isAdded()) {
                    return;
                }
                activityCallback.setProgressVisibility("", false, mainView);
                // On success the fragment closes itself; on failure the buttons come back so
                // saving can be retried with the same sound.
                if (videoPath != null) {
                    handlePhotoSoundCreated(videoPath);
                    activityCallback.removeLastFragment();
                } else {
                    Toast.makeText(context, getString(R.string.photo_sound_failed), Toast.LENGTH_LONG).show();
                    recordButton.setEnabled(true);
                    saveButton.setEnabled(true);
                }
            });
        }).start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index must still be valid in the current theme when the fragment is created.
        associatedAlbumItem = AppCacheSingleton.getInstance().getCurrentTheme().getAssociatedAlbumItems().get(albumItemIndex);
        // The same cache file is used for every recording of this fragment and is removed in
        // onDestroy.
        soundFile = new File(context.getCacheDir(), "photosound.aac");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_photo_sound, container, false);
        ImageView pictureView = mainView.findViewById(R.id.imageview_photo_sound_picture);
        chronometer = mainView.findViewById(R.id.chronometer_photo_sound);
        recordButton = mainView.findViewById(R.id.button_photo_sound_record);
        saveButton = mainView.findViewById(R.id.button_photo_sound_save);

        Picasso.get().load(new File(associatedAlbumItem.getUrl())).into(pictureView);
        // One button both starts and stops, chosen by isRecording.
        recordButton.setOnClickListener(view -> {
            if (isRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        });
        saveButton.setOnClickListener(view -> savePhotoSound());
        // Save is off until a recording finishes successfully.
        saveButton.setEnabled(false);
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache file is removed when the fragment is destroyed, whether a photo-sound was
        // saved or not.
        soundFile.delete();
    }

    @Override
    public void onPause() {
        // Leaving the screen ends any recording and releases the microphone.
        stopRecording();
        super.onPause();
        activityCallback.setNavigationVisibility(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Navigation is hidden while this screen is resumed and shown again when it pauses.
        activityCallback.setNavigationVisibility(false);
    }
}
