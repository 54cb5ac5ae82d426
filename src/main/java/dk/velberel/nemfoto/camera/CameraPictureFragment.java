/*
 * Runs the photo capture screen: it opens a Fotoapparat camera preview, saves each shot to
 * internal storage and shows it as a tickable thumbnail. Captured items wait in photoResultMap
 * with their tick state until confirm or a switch to video copies them into albumItemList. In
 * Theme mode the checked items are posted as a sticky AlbumItemEvent and the fragment is removed.
 * In Portrait mode one photo is ticked at a time and sent through PortraitController to cropping,
 * and publishing resumes in onActivityResult. onCreateView builds the camera and wires the
 * buttons, onStart and onStop start and stop it, and onResume and onStop register and unregister
 * the EventBus subscription.
 */
package dk.velberel.nemfoto.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.yalantis.ucrop.UCrop;

import dk.velberel.nemfoto.AlbumItemEvent;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.FileMetaDtm;
import dk.velberel.nemfoto.PicturePublishType;
import dk.velberel.nemfoto.PortraitController;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.camera.CustomViews.CameraResultImageView;
import dk.velberel.nemfoto.camera.CustomViews.CustomCameraCaptureView;
import dk.velberel.nemfoto.camera.CustomViews.CustomCameraControlView;
import dk.velberel.nemfoto.camera.Video.CameraVideoFragment;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemEvent;
import dk.velberel.nemfoto.utils.FileUtils;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import static io.fotoapparat.log.LoggersKt.fileLogger;
import static io.fotoapparat.log.LoggersKt.logcat;
import static io.fotoapparat.log.LoggersKt.loggers;
import static io.fotoapparat.result.transformer.ResolutionTransformersKt.scaled;
import static io.fotoapparat.selector.AspectRatioSelectorsKt.standardRatio;
import static io.fotoapparat.selector.FlashSelectorsKt.autoFlash;
import static io.fotoapparat.selector.FlashSelectorsKt.autoRedEye;
import static io.fotoapparat.selector.FlashSelectorsKt.off;
import static io.fotoapparat.selector.FlashSelectorsKt.torch;
import static io.fotoapparat.selector.FocusModeSelectorsKt.autoFocus;
import static io.fotoapparat.selector.FocusModeSelectorsKt.continuousFocusPicture;
import static io.fotoapparat.selector.FocusModeSelectorsKt.fixed;
import static io.fotoapparat.selector.LensPositionSelectorsKt.back;
import static io.fotoapparat.selector.LensPositionSelectorsKt.front;
import static io.fotoapparat.selector.PreviewFpsRangeSelectorsKt.highestFps;
import static io.fotoapparat.selector.ResolutionSelectorsKt.highestResolution;
import static io.fotoapparat.selector.SelectorsKt.firstAvailable;
import static io.fotoapparat.selector.SensorSensitivitySelectorsKt.highestSensorSensitivity;

public class CameraPictureFragment extends BaseFragment {

    /**
     * Frame hook given to both the camera builder and cameraConfiguration; process does nothing,
     * so preview frames arrive and are dropped.
     */
    public class SampleFrameProcessor implements FrameProcessor {

        private SampleFrameProcessor() {
        }

        @Override
        public void process(@NotNull Frame frame) {
            // Perform frame processing, if needed
        }

    }

    public static final String TAG = "photo_camera";
    //
    //Fields
    //
    public CameraView cameraView;
    public FocusView focusView;
    /**
     * Built in onCreateView, so every method that touches it needs the view to exist first; it is
     * started in onStart and stopped in onStop.
     */
    public Fotoapparat fotoapparat;
    /**
     * The photo handed to PortraitController, taken on Portrait confirm from the first checked
     * item.
     */
    public AlbumItem currentPortraitItem;
    /**
     * Filled from a sticky ReceiverItemEvent and passed to PortraitController on Portrait confirm;
     * it stays null until such an event arrives.
     */
    public ReceiverItem currentPortraitRecipient;
    /**
     * Set once by newInstance; it chooses single-select Portrait behaviour or multi-select Theme
     * behaviour everywhere it is checked.
     */
    public PicturePublishType publishType;
    public ActionBar actionBar;
    public CustomCameraControlView controlView;
    public CustomCameraCaptureView captureView;
    public View mainView;
    /**
     * Starts true to match the back() lens chosen in createFotoapparat; each lens-button click
     * flips it and picks the lens from it.
     */
    public boolean activeCameraBack = true;
    /**
     * Starts false, so the first torch click turns the torch on.
     */
    public boolean isTorchOn;
    public PortraitController portraitController;

    //For holding our previews.
    public LinkedHashMap<AlbumItem, Boolean> photoResultMap = new LinkedHashMap<>();
    /**
     * Thumbnails of this session's shots in capture order; in Portrait mode the tick handler walks
     * this list to untick every other view, and its size tells whether a new shot is the first.
     */
    public List<CameraResultImageView> cameraImageViews = new ArrayList<>();
    /**
     * Items passed in through newInstance plus captured photos copied in by
     * addPicturesToAlbumModel; it is handed on to the video fragment and filtered by
     * getCheckedAlbumItems.
     */
    public List<AlbumItem> albumItemList;

    /**
     * Set to true in onCreateView; onStart and onStop only start or stop the camera when it is
     * true.
     */
    public boolean hasCameraPermission;
    public boolean hasMicrophonePermission;


    /**
     * Appends every captured photo in capture order, copying the map value onto the item's checked
     * flag. Unticked photos are added too, only marked unchecked. The list is not cleared here;
     * the Portrait branch clears it first. A photo already in the list is not added again.
     */
    private void addPicturesToAlbumModel() {
        for (Map.Entry<AlbumItem, Boolean> entry : photoResultMap.entrySet()) {
            AlbumItem albumItem = entry.getKey();
            albumItem.setChecked(entry.getValue());
            if (!albumItemList.contains(albumItem))
                albumItemList.add(albumItem);

        }
    }

    /**
     * Settings applied when the lens is switched; each firstAvailable takes the first option the
     * current camera supports, so a lens without continuous picture focus gets autoFocus, then
     * fixed. createFotoapparat does not pass this configuration, so it only takes effect after the
     * first switchTo.
     */
    public CameraConfiguration cameraConfiguration = CameraConfiguration.builder()
            .photoResolution(standardRatio(
                    highestResolution()
            ))
            .focusMode(firstAvailable(
                    continuousFocusPicture(),
                    autoFocus(),
                    fixed()
            ))
            .flash(firstAvailable(
                    autoRedEye(),
                    autoFlash(),
                    torch(),
                    off()
            ))
            .previewFpsRange(highestFps())
            .sensorSensitivity(highestSensorSensitivity())
            .frameProcessor(new SampleFrameProcessor())
            .build();

    private void changeToVideo() {
        // Any value change on the camera-type picker switches to video; captured photos are merged
        // into albumItemList first, so the video screen gets them with their tick state.
        controlView.getIvChangeCameraType().setOnValueChangedListener((picker, oldVal, newVal) -> {
            addPicturesToAlbumModel();

            // The cast holds because init only ever stores the ArrayList given to newInstance.
            CameraVideoFragment cameraVideoFragment = CameraVideoFragment.newInstance((ArrayList<AlbumItem>) albumItemList);
            activityCallback.switchFragment(cameraVideoFragment, true);

        });
    }

    /**
     * Sets up the confirm button: a portrait photo is sent to cropping, otherwise the
     * checked pictures are posted as a sticky event and the camera is closed.
     */
    private void confirmTakenPictures() {
        controlView.getIvCameraConfirm().setOnClickListener(view -> {
            // Portrait clears the list first, so only this session's photos are considered.
            if (publishType.equals(PicturePublishType.Portrait)) {
                albumItemList.clear();
                addPicturesToAlbumModel();
                if (!albumItemList.isEmpty()) {
                    // In Portrait the map holds at most one entry and stores it as true, so a
                    // non-empty list always has a checked first item, the single ticked photo.
                    currentPortraitItem = getCheckedAlbumItems().get(0);
                    portraitController =
                            new PortraitController(activityCallback, context, currentPortraitItem, this, currentPortraitRecipient);
                    // Cropping runs in another activity; its result comes back through
                    // onActivityResult, which calls handlePortraitPublish on this same controller.
                    portraitController.sendToCrop();
                }
            } else {
                addPicturesToAlbumModel();
                // The event is posted sticky, so a subscriber that registers after this fragment
                // closes still receives the checked items.
                setupEvent();
                activityCallback.removeLastFragment();
            }
        });
    }

    /**
     * Builds the camera bound to cameraView and focusView, opening the back lens with a
     * center-crop preview and logging to logcat and a file; camera errors show as a long toast
     * with the exception text.
     */
    private Fotoapparat createFotoapparat() {
        return Fotoapparat
                .with(context)
                .into(cameraView)
                .focusView(focusView)
                .previewScaleType(ScaleType.CenterCrop)
                .lensPosition(back())
                .frameProcessor(new SampleFrameProcessor())
                .logger(loggers(logcat(), fileLogger(context)))
                .cameraErrorCallback(new CameraErrorListener() {
                    @Override
                    public void onError(@NotNull CameraException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                })
                .build();

    }

    /**
     * Writes the bitmap to the "photos" folder of internal storage with its rotation, then wraps
     * the saved path and size in a picture item that starts checked and keeps the rotation
     * degrees.
     */
    private AlbumItem getAlbumItemFromBitmap(BitmapPhoto bitmapPhoto) {
        FileMetaDtm photoFile = FileUtils.saveBitmapToInternalStorage(
                bitmapPhoto.bitmap, context, "photos", 70, bitmapPhoto.rotationDegrees);

        AlbumItem photoAlbumItem = new AlbumItem(photoFile.getPath());
        photoAlbumItem.setMediaCategoryType(MediaCategoryType.Image);
        photoAlbumItem.setMediaType(MediaType.PICTURE);
        photoAlbumItem.setSize(photoFile.getSize());
        photoAlbumItem.setChecked(true);
        photoAlbumItem.setRotationDegrees(bitmapPhoto.rotationDegrees);
        return photoAlbumItem;
    }

    /**
     * Filters albumItemList by each item's checked flag and keeps list order; it returns an empty
     * list when nothing is ticked.
     */
    private List<AlbumItem> getCheckedAlbumItems() {
        List<AlbumItem> checkedAlbumItems = new ArrayList<>();
        for (AlbumItem albumItem : albumItemList) {
            if(albumItem.isChecked()){
                checkedAlbumItems.add(albumItem);
            }
        }
        return checkedAlbumItems;
    }

    private void init(PicturePublishType publishType, ArrayList<AlbumItem> albumItemList) {
        this.publishType = publishType;
        this.albumItemList = albumItemList;
    }

    private void initViewControls() {
        // The lock flag is read from the shared singleton on every resume; while locked the
        // confirm listener is not attached.
        controlView.init(MediaType.PICTURE, CameraStatusSingleton.getInstance().isChildStatusLocked(), activityCallback);
        if (!CameraStatusSingleton.getInstance().isChildStatusLocked()) {
            confirmTakenPictures();
        }
    }

    /**
     * Portrait entry point, starting with an empty item list.
     */
    public static CameraPictureFragment newInstance(PicturePublishType publishType) {
        CameraPictureFragment fragment = new CameraPictureFragment();
        fragment.init(publishType, new ArrayList<>());
        return fragment;
    }

    /**
     * Theme entry point; the given items are shown as thumbnails and stay in the list that confirm
     * filters and posts.
     */
    public static CameraPictureFragment newInstance(ArrayList<AlbumItem> albumItems) {
        CameraPictureFragment fragment = new CameraPictureFragment();
        fragment.init(PicturePublishType.Theme, albumItems);
        return fragment;
    }


    /**
     * Shows thumbnails for items passed in through newInstance; tapping one flips the item's own
     * checked flag directly, while captured photos track their tick state through photoResultMap.
     */
    private void populateAlbumItemsView() {
        for (AlbumItem item : albumItemList) {
            CameraResultImageView view = new CameraResultImageView(context);
            view.init(item);
            view.tickImage(v -> {
                item.setChecked(!item.isChecked());
                view.setImageChecked(item.isChecked());
            });
            controlView.getLayoutCameraMediaContainer().addView(view);
        }

    }

    private void setupChildLock() {
        controlView.getChildLockSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The lock state lives in the singleton, so it applies to every camera fragment
                // and is read again by initViewControls on the next resume.
                CameraStatusSingleton.getInstance().setChildStatusLocked(b);
            }
        });
    }

    private void setupEvent() {
        List<AlbumItem> checkedAlbumItemList = getCheckedAlbumItems();
        AlbumItemEvent event = new AlbumItemEvent(checkedAlbumItemList);
        EventBus.getDefault().postSticky(event);
    }

    private void switchCameraOnClick() {
        // Lens switching is offered only when a front lens exists; otherwise the button is hidden
        // and gets no listener.
        boolean hasFrontCamera = fotoapparat.isAvailable(LensPositionSelectorsKt.front());

        controlView.getIvSwitchCameraPosition().setVisibility(hasFrontCamera ? View.VISIBLE : View.GONE);
        if (hasFrontCamera) {
            switchCameraOnClick(controlView.getIvSwitchCameraPosition());
        }
    }

    private void takePicture() {
        // Confirm and mode switch are blocked while a capture is in flight, so the album list is
        // not built from a half-finished result. whenDone re-enables them, with or without a photo.
        controlView.getIvCameraConfirm().setClickable(false);
        controlView.getIvChangeCameraType().setClickable(false);

        // scaled(0.7f) shrinks each side to 70% before delivery, so a 4000x3000 photo becomes
        // 2800x2100.
        fotoapparat
                .takePicture()
                .toBitmap(scaled(0.7f))
                .whenDone(bitmapPhoto -> {
                    if (bitmapPhoto == null) {
                        controlView.getIvChangeCameraType().setClickable(true);
                        controlView.getIvCameraConfirm().setClickable(true);
                        return;
                    }
                    // The photo is saved before the mode check, so in Portrait a later shot is
                    // stored and shown even though the map already holds a photo.
                    AlbumItem photoAlbumItem = getAlbumItemFromBitmap(bitmapPhoto);
                    if (publishType.equals(PicturePublishType.Portrait)) {
                        // Only the first Portrait shot enters the map directly; later ones join it
                        // only when ticked.
                        if (photoResultMap.size() == 0) {
                            photoResultMap.put(photoAlbumItem, true);
                        }
                    } else if (publishType.equals(PicturePublishType.Theme)) {
                        photoResultMap.put(photoAlbumItem, true);
                    }

                    CameraResultImageView view = new CameraResultImageView(context);
                    cameraImageViews.add(view);
                    view.init(photoAlbumItem);

                    if (publishType.equals(PicturePublishType.Portrait)) {
                        if (cameraImageViews.size() == 1) {
                            // If this is the only photo taken, make it ticked.
                            view.setImageChecked(true);
                        } else {
                            // Later photos start unticked.
                            view.setImageChecked(false);
                        }
                    }
                    view.tickImage(v -> {
                        if (publishType.equals(PicturePublishType.Portrait)) {
                            // Portrait is single-select: ticking a view unticks all others and
                            // resets the map to just this photo, so confirm crops exactly one.
                            for (CameraResultImageView resultImageView : cameraImageViews) {
                                if (!resultImageView.equals(view)) {
                                    resultImageView.setImageChecked(false);
                                } else {
                                    resultImageView.setImageChecked(true);
                                }
                            }
                            photoResultMap.clear();
                            photoResultMap.put(photoAlbumItem, true);
                        } else if (publishType.equals(PicturePublishType.Theme)) {
                            // Theme is multi-select: the toggle's new state is written back, so
                            // unticked photos stay in the map as false and get an unchecked flag
                            // in addPicturesToAlbumModel.
                            boolean imageChecked = view.toggleImageChecked();
                            if(imageChecked){
                                photoResultMap.put(photoAlbumItem, true);
                            } else {
                                photoResultMap.put(photoAlbumItem, false);
                            }
                        }
                    });
                    controlView.getLayoutCameraMediaContainer().addView(view);
                    controlView.getIvChangeCameraType().setClickable(true);
                    controlView.getIvCameraConfirm().setClickable(true);
                });
    }

    private void takePictureOnClick() {
        // Each tap on the capture view takes one photo.
        captureView.setOnClickListener(view -> takePicture());
    }

    private void toggleTorchOnSwitch() {
        controlView.getIvSwitchTorch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isTorchOn = !isTorchOn;
                if (isTorchOn) {
                    controlView.getIvSwitchTorch().setImageDrawable(context.getDrawable(R.drawable.ic_flash_on_white_48dp));
                } else {
                    controlView.getIvSwitchTorch().setImageDrawable(context.getDrawable(R.drawable.ic_flash_off_white_48dp));
                }
                // Only the flash setting is updated; the other camera settings stay as they are.
                fotoapparat.updateConfiguration(
                        UpdateConfiguration.builder()
                                .flash(
                                        isTorchOn ?
                                                torch() :
                                                off()
                                )
                                .build()
                );

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop publishes; any other result or request code is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            portraitController.handlePortraitPublish(mainView);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar stays hidden until onStop shows it again.
        activityCallback.setStatusBarVisibility(false);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_camera, container, false);
        this.controlView = mainView.findViewById(R.id.camera_control_view_container);
        this.captureView = controlView.getCaptureView();
        this.cameraView = mainView.findViewById(R.id.cameraview_main);
        this.focusView = mainView.findViewById(R.id.focusView);

        // Set unconditionally, so onStart always starts the camera.
        hasCameraPermission = true;

        // Portrait hides the switch to video, so its picker cannot fire changeToVideo in that
        // mode.
        if (publishType.equals(PicturePublishType.Portrait)) {
            controlView.getIvChangeCameraType().setVisibility(View.GONE);
        } else {
            controlView.getIvChangeCameraType().setVisibility(View.VISIBLE);
        }

        // Must be built before switchCameraOnClick, which asks it for a front lens, and before
        // onStart starts it.
        this.fotoapparat = createFotoapparat();

        populateAlbumItemsView();
        takePictureOnClick();
        switchCameraOnClick();
        toggleTorchOnSwitch();
        changeToVideo();
        setupChildLock();

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Being sticky, a ReceiverItemEvent posted before this fragment registers in onResume is still
     * delivered; removing it afterwards means it is consumed once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiverItemEvent(ReceiverItemEvent event) {

        currentPortraitRecipient = event.getReceiverItem();
        EventBus.getDefault().removeStickyEvent(event);

    }

    @Override
    public void onResume() {
        // EventBus rejects registering the same subscriber twice, and onResume runs again after
        // every onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The listeners are set again on each resume; setOnClickListener replaces the earlier one
        // instead of adding a second.
        initViewControls();
        // initViewControls shows the lens button; hide it again without a front lens.
        switchCameraOnClick();

        super.onResume();
        // context is cast to AppCompatActivity, so the host activity must be one.
        actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activityCallback.setStatusBarVisibility(false);
        activityCallback.setNavigationVisibility(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (hasCameraPermission) {
            fotoapparat.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (hasCameraPermission) {
            // Undoes what onResume and onStart set: the camera stops, the action bar and system
            // bars come back, and the EventBus subscription is dropped so onResume can add it
            // again.
            fotoapparat.stop();
        }
        if (actionBar != null) {
            actionBar.show();
        }
        activityCallback.setNavigationVisibility(true);
        activityCallback.setStatusBarVisibility(true);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Makes the button switch between the back and front camera lens.
     *
     * @param view CameraSwitch button.
     */
    private void switchCameraOnClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switch to either front or back camera.
                activeCameraBack = !activeCameraBack;
                // The chosen lens is reopened with cameraConfiguration, whose resolution, focus
                // and flash selectors then apply.
                fotoapparat.switchTo(
                        activeCameraBack ? back() : front(),
                        cameraConfiguration
                );
            }
        });
    }
}
