/*
 * Drives setting a recipient's portrait picture. A dialog lets the user pick camera or album, and
 * the chosen recipient is posted as a sticky ReceiverItemEvent before the matching fragment opens.
 * The chosen image can be cropped in place with UCrop and is then uploaded as multipart data. On
 * success the stored file is deleted, the portrait entries in AppCacheSingleton are cleared, the
 * top fragment is removed and task data is reloaded.
 */
package dk.velberel.nemfoto;

import android.Manifest;
import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.yalantis.ucrop.UCrop;

import dk.velberel.nemfoto.activities.ActivityCallbackListener;
import dk.velberel.nemfoto.album.AlbumFragment;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.api.Models.NemPhotoUploadHolder;
import dk.velberel.nemfoto.api.NemPhotoUploadManager;
import dk.velberel.nemfoto.api.NetworkListener;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.camera.CameraPictureFragment;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemEvent;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.utils.DialogUtils;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.PermissionsManager;
import dk.velberel.nemfoto.views.CustomMultipleChoiceDialog;
import dk.velberel.nemfoto.views.DialogItemModel;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PortraitController {

    public ActivityCallbackListener activityCallback;
    public Activity context;
    public AlbumItem currentPortraitAlbumItem;
    public ReceiverItem currentPortraitReceiver;
    public Fragment currentFragment;

    /**
     * Leaves the portrait item, receiver and fragment null. The item and fragment must be set
     * before sendToCrop or handlePortraitPublish, and the receiver before publishing.
     */
    public PortraitController(ActivityCallbackListener activityCallback, Activity context) {
        this.activityCallback = activityCallback;
        this.context = context;
    }

    public PortraitController(ActivityCallbackListener activityCallback, Activity context, AlbumItem currentPortraitAlbumItem, Fragment currentFragment, ReceiverItem currentPortraitReceiver) {
        this.activityCallback = activityCallback;
        this.context = context;
        this.currentPortraitAlbumItem = currentPortraitAlbumItem;
        this.currentFragment = currentFragment;
        this.currentPortraitReceiver = currentPortraitReceiver;
    }

    /**
     * Resets the three portrait-related cache entries to null; called only after a successful
     * upload.
     */
    private void refreshPortraitControllerCaching(){
        AppCacheSingleton.getInstance().setPortraitAlbumItem(null);
        AppCacheSingleton.getInstance().getListContainer().setRecieverItems(ReceiverType.PortraitReceivers, null);
        AppCacheSingleton.getInstance().setMissingProfilePictureRecipients(null);
    }

    private void sendToAlbum(ReceiverItem item){

        PermissionsManager permissionsManager = new PermissionsManager(context, PermissionsManager.RequestType.Gallery);
        // The gallery path checks WRITE_EXTERNAL_STORAGE, the camera path CAMERA and RECORD_AUDIO.
        // Without them they only request permission and do not navigate.
        if(permissionsManager.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            ReceiverItemEvent updateEvent = new ReceiverItemEvent(item, ReceiverType.Recipient);
            // Posted sticky so the album fragment, created after this post, still receives the
            // selected recipient when it registers.
            EventBus.getDefault().postSticky(updateEvent);
            Fragment fragment = AlbumFragment.newInstance(true, PicturePublishType.Portrait);
            if(context != null){
                activityCallback.switchFragment(fragment, false);
            }
        } else {
            permissionsManager.requestPermissions();
        }
    }

    private void sendToCamera(ReceiverItem item){

        PermissionsManager permissionsManager = new PermissionsManager(context, PermissionsManager.RequestType.Camera);
        if(permissionsManager.hasPermissions(context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
        {
            ReceiverItemEvent updateEvent = new ReceiverItemEvent(item, ReceiverType.Recipient);
            // Same sticky hand-off as the album path, but it opens the camera fragment in portrait
            // mode.
            EventBus.getDefault().postSticky(updateEvent);
            Fragment fragment = CameraPictureFragment.newInstance(PicturePublishType.Portrait);
            if(context != null){
                activityCallback.switchFragment(fragment, false);
            }

        } else {
            permissionsManager.requestPermissions();
        }
    }

    /**
     * Stores the receiver first so later publish steps use it, then shows a choice list built from
     * a string array. A tapped row is matched by its display text against the camera and album
     * strings.
     */
    public void buildChooseImageSourceDialog(ReceiverItem item){

        currentPortraitReceiver = item;
        Resources resources = context.getResources();
        String[] dialogItems = resources.getStringArray(R.array.portrait_image_choice);
        ArrayList<DialogItemModel> dialogItemList = DialogUtils.getDialogItemList(context, dialogItems);

        CustomMultipleChoiceDialog dialog = new CustomMultipleChoiceDialog(context);

        dialog.init(dialogItemList, resources.getString(R.string.portrait_actionsheet_selectimage_title));
        dialog.setListViewListener((adapterView, view, position, id) -> {
            DialogItemModel dialogItem = (DialogItemModel) adapterView.getItemAtPosition(position);
            if(dialogItem != null){
                // Matching is by label text, so the array entries must equal these two strings
                // exactly; any other row only closes the dialog.
                if(dialogItem.getName().equals(resources.getString(R.string.portrait_actionsheet_selectimage_camera)))
                {
                    sendToCamera(item);
                } else if(dialogItem.getName().equals(resources.getString(R.string.portrait_actionsheet_selectimage_album))){
                    sendToAlbum(item);
                }
            }
            // Dismissed on every tap, including a null item or an unmatched label.
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Shows progress over mainView, reads the whole image file into memory, and posts it with the
     * recipient as multipart data. Both callbacks hide the progress and remove the last fragment.
     */
    public void handlePortraitPublish(View mainView) {

        String message = context.getString(R.string.portrait_upload_image_wait_message);
        activityCallback.setProgressVisibility(message, true, mainView);

        VolleyFeedHandles handles = new VolleyFeedHandles(context);
        NemPhotoUploadManager manager = new NemPhotoUploadManager();
        // Reads from currentPortraitAlbumItem's path, so that item must be non-null here.
        byte[] image = FileUtils.ConvertFileToByteArray(new File(this.currentPortraitAlbumItem.getUrl()));

        // The receiver must be a RecipientModel, or this cast throws ClassCastException.
        RecipientModel recipient = (RecipientModel) this.currentPortraitReceiver;
        NemPhotoUploadHolder holder = manager.preparePortraitMultipartDtm(image, recipient);

        handles.postMultipartMedia(holder, new NetworkListener<NetworkResponse>() {

            public void onError(String error, int errorCode){

                String message = context.getString(R.string.portrait_upload_failed_message);
                activityCallback.setProgressVisibility("", false, mainView);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // On failure only the fragment is removed; the cache and the file are left as they
                // were.
                activityCallback.removeLastFragment();
            }

            public void acceptResponse(NetworkResponse response){

                String message = context.getString(R.string.portrait_upload_finished_message);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                activityCallback.setProgressVisibility("", false, mainView);
                // Delete file
                if(AppCacheSingleton.getInstance().getPortraitAlbumItem() != null) {
                    String fileUrl = AppCacheSingleton.getInstance().getPortraitAlbumItem().getUrl();
                    FileUtils.deleteFileByUrl(fileUrl);
                }

                // Runs after the delete because it nulls the cached item whose URL is read above.
                refreshPortraitControllerCaching();
                activityCallback.removeLastFragment();
                activityCallback.getTaskData();
            }
        });
    }

    /**
     * Crops in place because source and destination are the same file, so the original is
     * overwritten. The result goes to currentFragment with request code UCrop.REQUEST_CROP.
     */
    public void sendToCrop(){

        Uri source = Uri.fromFile(new File(this.currentPortraitAlbumItem.getUrl()));
        Uri destination = Uri.fromFile(new File(this.currentPortraitAlbumItem.getUrl()));

        UCrop.Options options = new UCrop.Options();
        // Free-style crop lets the user resize the frame freely, while useSourceImageAspectRatio
        // below starts the frame at the image's own ratio.
        options.setFreeStyleCropEnabled(true);
        options.setToolbarColor(context.getResources().getColor(R.color.primary_blue));
        options.setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));

        UCrop.of(source, destination)
                .useSourceImageAspectRatio()
                .withOptions(options)
                .start(context, currentFragment, UCrop.REQUEST_CROP);
    }
}
