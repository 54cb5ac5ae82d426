/*
 * Camera control overlay with close and confirm buttons, a photo/video picker, torch and
 * camera-switch icons, a recording chronometer and a child-lock switch. The attrs constructor also
 * runs setupViews, which fills the picker and wires the child-lock listeners. Callers then call
 * init to apply the lock state, the mode-specific controls and the capture button, and to store
 * the ActivityCallbackListener. Turning the lock on goes through a confirmation dialog and turning
 * it off asks the listener to validate credentials. While locked, close and confirm are greyed out
 * and show an explanation dialog instead of acting.
 */
package dk.velberel.nemfoto.camera.CustomViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.widget.FitWindowsFrameLayout;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.activities.ActivityCallbackListener;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.utils.DialogUtils;
import dk.velberel.nemfoto.views.CustomMessageDialog;

import java.util.Timer;
import java.util.TimerTask;

public class CustomCameraControlView extends FitWindowsFrameLayout implements View.OnClickListener {
    /**
     * Indices into the picker items built in setupViews: the photo string comes first and the
     * video string second, so this order must match.
     */
    public static final int PICTURE_PICK = 0;
    public static final int VIDEO_PICK = 1;
    public ImageView ivCameraClose;
    public ImageView ivCameraConfirm;
    public ImageView ivChildLockStatus;
    public Switch childLockSwitch;
    public ImageView ivChildLockInfo;
    public CustomCameraCaptureView captureView;
    public ImageView ivSwitchCameraPosition;
    public ImageView ivSwitchTorch;
    public CustomStringPickerView ivChangeCameraType;
    public Chronometer chronometer;
    public LinearLayout layoutCameraMediaContainer;
    /**
     * Set only in init. The close button's unlocked handler and handleCloseChildLock both read it,
     * so init must run before either can be clicked.
     */
    public ActivityCallbackListener activityCallbackListener;

    public CustomCameraControlView(Context context) {
        super(context);
        inflate(context, R.layout.fragment_camera_controls, this);
        initViews();
    }

    public CustomCameraControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fragment_camera_controls, this);
        initViews();
        setupViews();
    }

    private void initViews() {
        layoutCameraMediaContainer = findViewById(R.id.linearlayout_camera_media_container);
        ivCameraClose = findViewById(R.id.imageview_camera_close);
        ivCameraConfirm = findViewById(R.id.imageview_camera_confirm);
        ivChildLockStatus = findViewById(R.id.imageview_camera_childlock_status);
        childLockSwitch = findViewById(R.id.switch_camera_childlock);
        ivChildLockInfo = findViewById(R.id.imageview_camera_childlock_info);
        captureView = findViewById(R.id.camera_capture_view);
        ivSwitchCameraPosition = findViewById(R.id.imageview_switch_camera);
        ivSwitchTorch = findViewById(R.id.imageview_torch_switch);
        ivChangeCameraType = findViewById(R.id.picker_camera_change_type);
        chronometer = findViewById(R.id.camera_video_chronometer);
    }

    private void setupViews() {
        String imagePhoto = getContext().getString(R.string.image_picker_custom_overlay_photo);
        String imageVideo = getContext().getString(R.string.image_picker_custom_overlay_video);

        ivChangeCameraType.init(new String[]{imagePhoto, imageVideo});

        ivChildLockInfo.setOnClickListener(this);

        // A Switch's click listener runs after the switch has already toggled, so isChecked gives
        // the new state: on opens the confirmation dialog, off starts credential validation.
        childLockSwitch.setOnClickListener(view -> {
            if (childLockSwitch.isChecked()) {
                buildConfirmChildLockDialog(getContext());
            } else {
                handleCloseChildLock();
            }
        });

        // Swallow drag gestures so the switch can only be toggled by a tap
        childLockSwitch.setOnTouchListener(new OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();

                // Only ACTION_MOVE is consumed; DOWN, UP and CANCEL still reach the switch, so a
                // tap toggles it.
                return action == MotionEvent.ACTION_MOVE;
            }
        });
    }

    /**
     * Video mode shows the chronometer and hides the torch and camera-switch icons; any other type
     * gets the picture layout. The picker's selection is set to the matching index.
     */
    private void handleCameraTypeSettings(MediaType mediaType) {
        boolean isVideo = mediaType.equals(MediaType.VIDEO);

        if (isVideo) {
            chronometer.setVisibility(View.VISIBLE);
            ivSwitchTorch.setVisibility(View.GONE);
            ivSwitchCameraPosition.setVisibility(View.GONE);
            ivChangeCameraType.setSelectedItem(VIDEO_PICK);
        } else {
            chronometer.setVisibility(View.GONE);
            ivSwitchTorch.setVisibility(View.VISIBLE);
            ivSwitchCameraPosition.setVisibility(View.VISIBLE);
            ivChangeCameraType.setSelectedItem(PICTURE_PICK);
        }
    }

    /**
     * isChild true means locked: switch checked, close and confirm disabled, lock-on icon.
     * setChecked from code does not fire the click listener, so no dialog appears here.
     */
    private void setupChildLockViewStates(boolean isChild) {
        boolean enableViews = !isChild;

        childLockSwitch.setChecked(isChild);
        setChildLockViewsEnableStatus(enableViews);
        ivChildLockStatus.setImageDrawable(isChild ? getContext().getDrawable(R.drawable.child_lock_on) : getContext().getDrawable(R.drawable.child_lock_off));

    }

    /**
     * The listener is stored after the lock state is applied. This still works because the close
     * lambda reads activityCallbackListener when clicked, not when it is installed.
     */
    public void init(MediaType mediaType, boolean isChild, ActivityCallbackListener listener) {

        setupChildLockViewStates(isChild);
        handleCameraTypeSettings(mediaType);
        captureView.init(mediaType);

        this.activityCallbackListener = listener;
    }

    /**
     * When disabling, close and confirm are routed to this view's onClick, which shows the
     * child-mode message. When enabling, the tint is cleared and close calls removeLastFragment on
     * the listener.
     */
    private void setChildLockViewsEnableStatus(boolean enable) {
        if (!enable) {
            ivCameraClose.setOnClickListener(this);
            ivCameraConfirm.setOnClickListener(this);

            // SRC_IN keeps each icon's shape but paints it entirely in disabled_gray.
            ivCameraClose.setColorFilter(getContext().getResources().getColor(R.color.disabled_gray), PorterDuff.Mode.SRC_IN);
            ivCameraConfirm.setColorFilter(getContext().getResources().getColor(R.color.disabled_gray), PorterDuff.Mode.SRC_IN);
        } else {
            ivCameraClose.clearColorFilter();
            ivCameraConfirm.clearColorFilter();

            ivCameraClose.setOnClickListener(view -> activityCallbackListener.removeLastFragment());
        }
    }

    private void buildConfirmChildLockDialog(Context context) {
        Resources res = context.getResources();
        String title = res.getString(R.string.custom_camera_lock_child_mode_alert_title);
        String message = res.getString(R.string.custom_camera_lock_child_mode_alert_message);
        String positive = res.getString(R.string.custom_camera_lock_child_mode_alert_accept);
        String negative = res.getString(R.string.custom_camera_lock_child_mode_alert_decline);

        CustomMessageDialog builder = new CustomMessageDialog(context, title, message);
        // Accepting keeps the switch checked and applies the locked icon and disabled buttons.
        builder.setPositiveButton(positive, (dialog, click) -> {
            ivChildLockStatus.setImageDrawable(getContext().getDrawable(R.drawable.child_lock_on));
            setChildLockViewsEnableStatus(false);
            dialog.dismiss();
        });

        builder.setNegativeButton(negative, (dialog, click) -> {
            // Declining puts the switch back off; setChecked from code does not fire the click
            // listener, so handleCloseChildLock is not reached.
            childLockSwitch.setChecked(false);
            setChildLockViewsEnableStatus(true);
            dialog.dismiss();
        });

        builder.show();
    }

    /**
     * Unlocking is left to the listener; this view does not change its own lock visuals here.
     */
    private void handleCloseChildLock() {
        activityCallbackListener.validateCredentials();
    }

    @Override
    public void onClick(View view) {

        String title = getContext().getResources().getString(R.string.custom_camera_lock_child_mode_alert_title);
        String okDismissText = getContext().getResources().getString(R.string.generic_error_ok_with_error_code);
        String message = "";

        // Close and confirm share one refusal message, while the info icon gets the child-mode
        // explanation; the title and button text are the same for all three.
        switch (view.getId()) {
            case R.id.imageview_camera_confirm:
            case R.id.imageview_camera_close:
                message = getContext().getResources().getString(R.string.custom_camera_trying_to_accept_in_child_mode_alert_message);
                break;

            case R.id.imageview_camera_childlock_info:
                message = getContext().getResources().getString(R.string.custom_camera_child_mode_explanation);
                break;
        }

        DialogUtils.buildPositiveButtonDialog(getContext(), message,
                title,
                okDismissText);
    }

    public Switch getChildLockSwitch() {
        return childLockSwitch;
    }

    public CustomCameraCaptureView getCaptureView() {
        return captureView;
    }

    /**
     * Disables the capture view for 1000 ms. The TimerTask runs on the Timer's own background
     * thread, so re-enabling is posted to the UI thread. That cast requires the context to be an
     * Activity.
     */
    public void preventRecordingQuickTap() {
        getCaptureView().setEnabled(false);

        Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(() -> getCaptureView().setEnabled(true));
                // The timer's only task has run; cancelling ends its thread.
                timer.cancel();
            }
        }, 1000);
    }

    public ImageView getIvSwitchTorch() {
        return ivSwitchTorch;
    }

    public ImageView getIvSwitchCameraPosition() {
        return ivSwitchCameraPosition;
    }

    public Chronometer getChronometer() {
        return chronometer;
    }

    public ImageView getIvCameraConfirm() {
        return ivCameraConfirm;
    }

    public CustomStringPickerView getIvChangeCameraType() {
        return ivChangeCameraType;
    }

    public LinearLayout getLayoutCameraMediaContainer() {
        return layoutCameraMediaContainer;
    }
}
