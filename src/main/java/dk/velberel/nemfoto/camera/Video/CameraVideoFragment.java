/*
 * Lets the user record one or more videos in a row, shows each one as a tickable thumbnail next to
 * the items passed in, and hands the ticked ones back. Tapping the capture view toggles between
 * startRecording and stopRecording, and mediaRecorder is non-null exactly while a recording runs.
 * Every way out (switching to photo, confirming, pausing) stops the recording first, so its file
 * is finished and listed before the list moves on. albumItemList is one shared list, handed on to
 * CameraPictureFragment when switching and filtered into a sticky AlbumItemEvent on confirm.
 */
package dk.velberel.nemfoto.camera.Video;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.nemfoto.AlbumItemEvent;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.camera.CameraPictureFragment;
import dk.velberel.nemfoto.camera.CameraStatusSingleton;
import dk.velberel.nemfoto.camera.CustomViews.CameraResultImageView;
import dk.velberel.nemfoto.camera.CustomViews.CustomCameraCaptureView;
import dk.velberel.nemfoto.camera.CustomViews.CustomCameraControlView;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.MediaUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Records videos with the camera through MediaRecorder, which shows its preview in a SurfaceView
 * while it records. Uses the same control view as CameraPictureFragment: the items carried over
 * from it are shown and carried back, and confirm posts the checked items as a sticky
 * AlbumItemEvent.
 */
public class CameraVideoFragment extends BaseFragment {

    public static final String TAG = "video_camera";
    public View mainView;
    public SurfaceView surfaceView;
    public CustomCameraControlView controlView;
    public CustomCameraCaptureView captureView;
    public ActionBar actionBar;
    public MediaRecorder mediaRecorder;
    public String currentVideoPath;
    /**
     * The carried items followed by the videos recorded here; each keeps its own checked flag.
     */
    public List<AlbumItem> albumItemList;

    /**
     * The list is kept, not copied, so recorded videos are added to the caller's list; it must not
     * be null, since onCreateView iterates it, and changeToPicture casts it back to ArrayList.
     */
    public static CameraVideoFragment newInstance(ArrayList<AlbumItem> albumItems) {
        CameraVideoFragment fragment = new CameraVideoFragment();
        fragment.albumItemList = albumItems;
        return fragment;
    }

    /**
     * The tick flips the item's own flag, which confirm reads later; the view only mirrors that
     * flag.
     */
    private void addAlbumItemView(AlbumItem item) {
        CameraResultImageView view = new CameraResultImageView(context);
        view.init(item);
        view.tickImage(v -> {
            item.setChecked(!item.isChecked());
            view.setImageChecked(item.isChecked());
        });
        controlView.getLayoutCameraMediaContainer().addView(view);
    }

    /**
     * The recorded file becomes a checked video item with its thumbnail and its duration in ms.
     */
    private void addVideoItem(String path) {
        MediaUtil mediaUtil = new MediaUtil();
        AlbumItem videoItem = new AlbumItem(path);
        videoItem.setMediaType(MediaType.VIDEO);
        videoItem.setMediaCategoryType(MediaCategoryType.Video);
        videoItem.setChecked(true);
        videoItem.setThumbnailUrl(mediaUtil.getThumbFromVideo(path, context));
        int duration = mediaUtil.getDurationOfVideo(path, context);
        // The duration is read from the file in ms. When that gives 0 or less, the chronometer is
        // used instead, e.g. a base of 10000 and a clock at 14500 give 4500.
        videoItem.setTimestamp(duration > 0 ? duration : (int) (SystemClock.elapsedRealtime() - controlView.getChronometer().getBase()));
        // Appended after the carried items, so thumbnails keep recording order.
        albumItemList.add(videoItem);
        addAlbumItemView(videoItem);
    }

    private void changeToPicture() {
        // Any change of the photo/video picker switches to the photo camera. The recording is
        // stopped first, so its video is already in the list that is passed on.
        controlView.getIvChangeCameraType().setOnValueChangedListener((picker, oldVal, newVal) -> {
            stopRecording();
            CameraPictureFragment cameraPictureFragment = CameraPictureFragment.newInstance((ArrayList<AlbumItem>) albumItemList);
            activityCallback.switchFragment(cameraPictureFragment, true);
        });
    }

    private void confirmTakenVideos() {
        controlView.getIvCameraConfirm().setOnClickListener(view -> {
            // A running recording is stopped first, so it is added as checked and included in the
            // event.
            stopRecording();
            List<AlbumItem> checkedAlbumItems = new ArrayList<>();
            for (AlbumItem albumItem : albumItemList) {
                if (albumItem.isChecked()) {
                    checkedAlbumItems.add(albumItem);
                }
            }
            // Sticky, so a subscriber that registers after this fragment is removed still receives
            // the items.
            EventBus.getDefault().postSticky(new AlbumItemEvent(checkedAlbumItems));
            activityCallback.removeLastFragment();
        });
    }

    /**
     * Runs on every resume, so the control view and the confirm listener follow the lock state
     * current at that time.
     */
    private void initViewControls() {
        // As in CameraPictureFragment: confirm gets its listener only while the child lock is off.
        controlView.init(MediaType.VIDEO, CameraStatusSingleton.getInstance().isChildStatusLocked(), activityCallback);
        if (!CameraStatusSingleton.getInstance().isChildStatusLocked()) {
            confirmTakenVideos();
        }
    }

    private void releaseRecorder() {
        // Release frees the camera and the recorder; null marks "not recording" for the capture
        // toggle and stopRecording.
        mediaRecorder.release();
        mediaRecorder = null;
    }

    private void setupChildLock() {
        // Only the shared lock state changes here; whether confirm gets a listener is decided in
        // initViewControls, on the next resume.
        controlView.getChildLockSwitch().setOnCheckedChangeListener((compoundButton, locked) ->
                CameraStatusSingleton.getInstance().setChildStatusLocked(locked));
    }

    /**
     * Confirm and the photo/video picker are blocked while recording; a quick second tap on the
     * capture button is ignored, since stopping straight after starting fails.
     */
    private void setRecordingState(boolean recording) {
        controlView.getIvCameraConfirm().setClickable(!recording);
        controlView.getIvChangeCameraType().setClickable(!recording);
        if (recording) {
            // Restarts the chronometer from zero; addVideoItem also reads this base for its
            // fallback duration.
            controlView.getChronometer().setBase(SystemClock.elapsedRealtime());
            controlView.getChronometer().start();
            controlView.preventRecordingQuickTap();
            // One turn per second around the view's centre, endless, with a linear interpolator so
            // it does not slow at each turn.
            RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(1000);
            spin.setRepeatCount(Animation.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
            captureView.getIvVideoFilmSpinner().startAnimation(spin);
        } else {
            controlView.getChronometer().stop();
            captureView.getIvVideoFilmSpinner().clearAnimation();
        }
    }

    private void startRecording() {
        // Each recording gets a fresh file path from MediaUtil.
        currentVideoPath = new MediaUtil().createVideoDir(context);
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: sources, then the profile or the output format, then
            // the encoders and size, then the output file and prepare; another order throws
            // IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // The profile sets the format, encoders and size together; without it, an MPEG-4 file
            // with H.264 at 640x480 and AAC is set by hand.
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            } else {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoSize(640, 480);
            }
            // The back camera's sensor lies at 90 degrees to the screen's natural orientation.
            int displayRotation = context.getWindowManager().getDefaultDisplay().getRotation() * 90;
            // getRotation gives 0 to 3, made into degrees above; ROTATION_0 gives (450 - 0) % 360
            // = 90, ROTATION_90 gives 360 % 360 = 0, and ROTATION_270 gives 180.
            mediaRecorder.setOrientationHint((450 - displayRotation) % 360);
            mediaRecorder.setOutputFile(currentVideoPath);
            // The recorder draws its preview into surfaceView while it records, so that view's
            // surface must already exist.
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // On any failure the recorder is released and nulled, and the recording state is left
            // unchanged, so the next tap on the capture view tries again.
            releaseRecorder();
            Toast.makeText(context, getString(R.string.camera_video_recording_failed), Toast.LENGTH_LONG).show();
            return;
        }
        // The UI switches to recording only after start succeeded.
        setRecordingState(true);
    }

    /**
     * Does nothing when not recording. stop() fails when nothing usable was recorded; the file
     * is then dropped.
     */
    private void stopRecording() {
        if (mediaRecorder == null) {
            return;
        }
        boolean recorded;
        try {
            // stop throws a RuntimeException when no valid data was recorded, e.g. when it is
            // called right after start.
            mediaRecorder.stop();
            recorded = true;
        } catch (RuntimeException e) {
            recorded = false;
        }
        // The recorder is released in both cases before the file is used or deleted.
        releaseRecorder();
        setRecordingState(false);
        if (recorded) {
            addVideoItem(currentVideoPath);
        } else {
            // The unusable file is deleted, so no empty video is left behind.
            FileUtils.deleteFileByUrl(currentVideoPath);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is hidden already at create, before onResume hides it again.
        activityCallback.setStatusBarVisibility(false);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_camera_video, container, false);
        surfaceView = mainView.findViewById(R.id.surfaceview_camera_video);
        controlView = mainView.findViewById(R.id.camera_control_view_container);
        captureView = controlView.getCaptureView();

        // Items carried in are shown first, with their existing checked state.
        for (AlbumItem item : albumItemList) {
            addAlbumItemView(item);
        }
        // Whether the recorder exists decides between start and stop.
        captureView.setOnClickListener(view -> {
            if (mediaRecorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        });
        changeToPicture();
        setupChildLock();
        return mainView;
    }

    @Override
    public void onPause() {
        // Leaving the screen ends the recording, so the camera is freed and the video so far is
        // kept.
        stopRecording();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The controls are set up before super.onResume, each time the fragment comes back.
        initViewControls();
        super.onResume();
        // The action bar is hidden for a full-screen camera and shown again in onStop.
        actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activityCallback.setStatusBarVisibility(false);
        activityCallback.setNavigationVisibility(false);
    }

    @Override
    public void onStop() {
        // onStop restores the action bar, the navigation and the status bar that onResume hid.
        super.onStop();
        if (actionBar != null) {
            actionBar.show();
        }
        activityCallback.setNavigationVisibility(true);
        activityCallback.setStatusBarVisibility(true);
    }
}
