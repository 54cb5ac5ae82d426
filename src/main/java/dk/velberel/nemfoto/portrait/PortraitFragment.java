/*
 * Lets the user pick a portrait picture from the camera or the album and shows it in a pannable,
 * zoomable preview inside a square frame. On the send action, it renders the framed region to a
 * 640x640 PNG, posts it as a sticky PortraitItemEvent and switches to the recipient screen. The
 * chosen picture is held in AppCacheSingleton. A sticky AlbumItemEvent, delivered while the
 * fragment is registered between onStart and onStop, replaces that picture and deletes the old
 * one's file. onResume reloads the cached picture on a background task. setupImageMatrix then
 * restores the pan/zoom that onPause saved to "tempMatrix.oo", or centre-crops when that file is
 * absent.
 */
package dk.velberel.nemfoto.portrait;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dk.velberel.nemfoto.AlbumItemEvent;
import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.PicturePublishType;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumFragment;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.camera.CameraPictureFragment;
import dk.velberel.nemfoto.contentreceivers.recipients.RecipientFragment;
import dk.velberel.nemfoto.utils.BitmapUtils;
import dk.velberel.nemfoto.utils.DialogUtils;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.PermissionsManager;
import dk.velberel.nemfoto.utils.ViewUtils;
import dk.velberel.nemfoto.views.CustomMultipleChoiceDialog;
import dk.velberel.nemfoto.views.DialogItemModel;
import dk.velberel.nemfoto.views.SquareLinearLayout;
import dk.velberel.nemfoto.views.TouchImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PortraitFragment extends BaseFragment {

  public TextView tvChooseImage;
  public Resources resources;
  public Toolbar toolbar;
  /**
   * The decoded, orientation-corrected picture. It is written on loadPicture's background thread
   * and read by setupImageMatrix and getPictureData.
   */
  public Bitmap bitmap;
  public SquareLinearLayout imageFrame;
  public View mainView;
  public ProgressBar pbProgress;
  public MenuItem next;
  public TouchImageView touchImagePreview;
  public ImageView ivCroppedPreview;
  public ImageView ivPreviewTemp;
  public boolean hasCropped;
  public static final String FILENAME = "preview.jpg";
  public static final String TEMPFILENAME = "tmp.jpg";

  /**
   * The tapped entry is matched by its display text against the camera and album strings, so the
   * array entries must equal those strings exactly. When permission is missing, it is only
   * requested and no navigation happens, so the user has to choose again. The dialog is dismissed
   * for any tap, including a null model.
   */
  private void buildChooseImageSourceDialog() {
    String[] imageSources = getResources().getStringArray(R.array.portrait_image_choice);
    ArrayList<DialogItemModel> dialogItemList = DialogUtils.getDialogItemList(context, imageSources);
    final CustomMultipleChoiceDialog dialog = new CustomMultipleChoiceDialog(context);
    String title = resources.getString(R.string.portrait_actionsheet_selectimage_title);
    dialog.init(dialogItemList, title);
    dialog.setListViewListener((parent, view, position, id) -> {
      DialogItemModel model = (DialogItemModel) parent.getItemAtPosition(position);
      if (model != null) {
        if (model.getName().equals(resources.getString(R.string.portrait_actionsheet_selectimage_camera))) {
          PermissionsManager permissionsManager = new PermissionsManager(context, PermissionsManager.RequestType.Camera);
          // The camera path needs both CAMERA and RECORD_AUDIO, while the album path checks only
          // WRITE_EXTERNAL_STORAGE.
          if (permissionsManager.hasPermissions(context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            CameraPictureFragment cameraPictureFragment = CameraPictureFragment.newInstance(PicturePublishType.Portrait);
            if (context != null) {
              activityCallback.switchFragment(cameraPictureFragment, false);
            }
          } else {
            permissionsManager.requestPermissions();
          }
        } else if (model.getName().equals(resources.getString(R.string.portrait_actionsheet_selectimage_album))) {
          PermissionsManager permissionsManager = new PermissionsManager(context, PermissionsManager.RequestType.Gallery);
          if (permissionsManager.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlbumFragment albumFragment = AlbumFragment.newInstance(true, PicturePublishType.Portrait);
            if (context != null) {
              activityCallback.switchFragment(albumFragment, false);
            }
          } else {
            permissionsManager.requestPermissions();
          }
        }
      }
      dialog.dismiss();
    });
    dialog.show();
  }

  /**
   * Renders exactly what shows in the square frame: the bitmap is drawn through the preview's
   * display matrix onto a frame-sized canvas, shifted by the frame's offset inside the preview.
   */
  private byte[] getPictureData() {
    Bitmap outputMap = Bitmap.createBitmap(imageFrame.getWidth(), imageFrame.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(outputMap);
    Paint paint = new Paint();
    Matrix m = new Matrix();
    m.set(touchImagePreview.getDisplayMatrix());
    // The offsets match a frame centred vertically below the toolbar with a 30dp inset. Example:
    // main height 1600, frame 900, toolbar 112 and 30dp as 90px give h = 800 - 450 - 56 - 90 =
    // 204, so the image moves 90 left and 204 up. The halves use integer division, so odd heights
    // drop half a pixel.
    float h = ((mainView.getHeight() / 2) - (imageFrame.getHeight() / 2) - (toolbar.getHeight() / 2) - ViewUtils.dpToPx(30, context));
    m.postTranslate(-ViewUtils.dpToPx(30, context), -(h));
    canvas.drawBitmap(bitmap, m, paint);

    // The PNG is lossless, so the quality value 100 has no effect.
    Bitmap bitmapScaled = BitmapUtils.getScaledAndCroppedBitmap(outputMap, 640, 640);
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    bitmapScaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
    byte[] byteArray = stream.toByteArray();

    return byteArray;
  }

  /**
   * A url containing a path separator is opened as an absolute path; anything else is treated as a
   * file name in the app's private files directory. The EXIF orientation is read from that same
   * file.
   */
  private void loadPicture(final AlbumItem albumItem, final View view) {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {

        try {
          String url = albumItem.getUrl();
          FileInputStream fileInputStream;
          ExifInterface ei;
          if (url.contains(File.separator)) {
            fileInputStream = new FileInputStream(url);
            ei = new ExifInterface(url);
          } else {
            fileInputStream = context.openFileInput(url);
            ei = new ExifInterface(context.getFilesDir() + File.separator + url);
          }

          int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
          // decodeStream yields null for unreadable data, and onPostExecute handles that case.
          bitmap = BitmapFactory.decodeStream(fileInputStream);
          fileInputStream.close();
          // Only the 90, 180 and 270 rotations are applied; mirrored or undefined orientations
          // leave the bitmap as decoded.
          switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
              rotateImage(bitmap, 90);
              break;
            case ExifInterface.ORIENTATION_ROTATE_180:
              rotateImage(bitmap, 180);
              break;
            case ExifInterface.ORIENTATION_ROTATE_270:
              rotateImage(bitmap, 270);
              break;
          }

        } catch (IOException e) {
          // An IOException is only logged, and onPostExecute still runs.
          e.printStackTrace();
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        // The cached file is missing or unreadable: it is dropped, so no send is offered for it.
        if (bitmap == null) {
          AppCacheSingleton.getInstance().setPortraitAlbumItem(null);
          context.invalidateOptionsMenu();
          pbProgress.setVisibility(View.GONE);
          return;
        }
        // touchImagePreview is first assigned here, on the main thread, once a picture has
        // decoded.
        touchImagePreview = (TouchImageView) view.findViewById(R.id.touchimageview_portrait);
        touchImagePreview.setImageBitmap(bitmap);

        imageFrame.setVisibility(View.VISIBLE);
        pbProgress.setVisibility(View.GONE);
        // This must follow setImageBitmap, because it reads the new bitmap's size and the
        // preview's size.
        setupImageMatrix();
      }
    }.execute();
  }

  public static PortraitFragment newInstance() {
    return new PortraitFragment();
  }

  /**
   * Replaces the bitmap field with a rotated, filtered copy; for 90 and 270, width and height
   * swap.
   */
  private void rotateImage(Bitmap image, int angle) {
    Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    bitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
  }

  /**
   * Restores the nine matrix values that onPause wrote. Any failure, such as a missing file or an
   * unexpected object, leaves newMatrix null and falls back to centre-crop.
   */
  private void setupImageMatrix() {
    Matrix newMatrix = null;
    try (FileInputStream fIn = context.openFileInput("tempMatrix.oo");
         ObjectInputStream oIn = new ObjectInputStream(fIn)) {

      float[] m = (float[]) oIn.readObject();
      newMatrix = new Matrix();
      newMatrix.setValues(m);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // If not there in file just set fit to center matrix
    if (newMatrix == null) {
      newMatrix = new Matrix();
      float screenWidth = touchImagePreview.getWidth();
      float screenHeight = touchImagePreview.getHeight();
      float imageWidth = bitmap.getWidth();
      float imageHeight = bitmap.getHeight();

      float scaleWidth = (screenWidth / imageWidth);
      float scaleHeight = (screenHeight / imageHeight);
      float scaleSize;
      // Taking the larger scale makes the image cover the view in both directions. Example: view
      // 1000x1000, image 4000x3000 gives scales 0.25 and 0.333, so 0.333 is used. The scaled image
      // is 1333x1000, and the translation is (-166.5, 0).
      if (scaleHeight > scaleWidth) {
        scaleSize = scaleHeight;
      } else {
        scaleSize = scaleWidth;
      }

      newMatrix.postScale(scaleSize, scaleSize);
      float widthCenter = ((imageWidth * scaleSize) - screenWidth) / 2;
      float heightCenter = ((imageHeight * scaleSize) - screenHeight) / 2;
      newMatrix.postTranslate(-widthCenter, -heightCenter);
    }
    touchImagePreview.setImageMatrix(newMatrix);
    touchImagePreview.initMatrix(newMatrix);
  }

  /**
   * With no cached picture, nothing is loaded.
   */
  private void setupViewStates() {
    AlbumItem albumItem = AppCacheSingleton.getInstance().getPortraitAlbumItem();
    if (albumItem != null) {
      loadPicture(albumItem, mainView);
    }
  }

  public void initToolbar() {
    toolbar = (Toolbar) context.findViewById(R.id.toolbar);
    toolbar.setTitle(context.getResources().getString(R.string.portrait_tabbar_item_title));
    ((AppCompatActivity) context).setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_action_back);
    toolbar.setNavigationOnClickListener(view -> context.onBackPressed());
  }

  public void initViews() {
    tvChooseImage = (TextView) mainView.findViewById(R.id.textview_portrait_choose_image);
    imageFrame = (SquareLinearLayout) mainView.findViewById(R.id.preview_frame);
    pbProgress = (ProgressBar) mainView.findViewById(R.id.preview_progress);
    ivCroppedPreview = (ImageView) mainView.findViewById(R.id.preview_temp);
    ivCroppedPreview.setVisibility(View.GONE);
  }

  /**
   * Being sticky, an event posted while this fragment was stopped is delivered when onStart
   * registers. Only the first item is used, and an empty list keeps the current picture.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onCameraAlbumItemEvent(AlbumItemEvent event) {
    pbProgress.setVisibility(View.VISIBLE);
    AlbumItem old = AppCacheSingleton.getInstance().getPortraitAlbumItem();
    if (event.getAlbumItems().size() != 0) {
      if (old != null) {
        FileUtils.deleteFileByUrl(old.getUrl());
      }

      // The previous file was deleted just above, so only one portrait file is kept.
      AppCacheSingleton.getInstance().setPortraitAlbumItem(event.getAlbumItems().get(0));
      AlbumItem albumItem = AppCacheSingleton.getInstance().getPortraitAlbumItem();
      // Rebuilds the menu so the send item becomes visible.
      context.invalidateOptionsMenu();
      // A new picture starts from the centre-crop, not from the previous one's pan/zoom.
      context.deleteFile("tempMatrix.oo");
      loadPicture(albumItem, mainView);
    }
    // Removing the event stops it from being redelivered at the next registration. Redelivery
    // would treat the current picture as "old" and delete its file.
    EventBus.getDefault().removeStickyEvent(event);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
    // fragment.
    setHasOptionsMenu(true);
    resources = context.getResources();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_portrait, menu);
    // Send is offered only while a picture is cached. Loading failures and new pictures both call
    // invalidateOptionsMenu, which re-runs this check.
    MenuItem item = menu.findItem(R.id.action_send_profile_image_to_users);
    AlbumItem albumItem = AppCacheSingleton.getInstance().getPortraitAlbumItem();
    if (albumItem != null) {
      item.setVisible(true);
    } else {
      item.setVisible(false);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.fragment_portrait, container, false);
    initToolbar();
    initViews();
    setupEventHandlers();
    return mainView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The next instance then starts with the centre-crop instead of this one's pan/zoom.
    context.deleteFile("tempMatrix.oo");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.action_send_profile_image_to_users) {
      // This needs the bitmap, the preview and measured views, so it relies on the picture having
      // loaded. The event is sticky so the recipient screen can receive it after it registers.
      byte[] data = getPictureData();
      PortraitItemEvent event = new PortraitItemEvent(data);
      EventBus.getDefault().postSticky(event);

      RecipientFragment recipientFragment = RecipientFragment.newInstance(ReceiverType.PortraitReceivers, null);
      if (context != null) {
        activityCallback.switchFragment(recipientFragment, false);
      }

    }
    // Returns true for every item, so the selection is always treated as handled here.
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saves the preview's current matrix as a serialized float[9] for setupImageMatrix to restore
    // on the next load. Any exception, including one from a preview not yet assigned, is only
    // logged.
    try (FileOutputStream fOut = context.openFileOutput("tempMatrix.oo", Context.MODE_PRIVATE);
         ObjectOutputStream oOut = new ObjectOutputStream(fOut)) {

      float[] m = new float[9];
      Matrix currentMatrix = touchImagePreview.getDisplayMatrix();
      currentMatrix.getValues(m);
      oOut.writeObject(m);

      oOut.flush();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    setupViewStates();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with unregister in onStop, so events are only received while the fragment is started.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  public void setupEventHandlers() {
    tvChooseImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        buildChooseImageSourceDialog();
      }
    });
  }
}
