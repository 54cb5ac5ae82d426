/*
 * Lists the device's images and videos from MediaStore in a grid and lets the user pick one item,
 * which goes to cropping, or many, which are processed and passed on. onCreateView builds the grid
 * and starts galleryTask, which streams rows to the adapter and then restores a saved
 * multi-selection. The confirm menu item starts sendToThemeTask to copy pictures and prepare
 * videos off the main thread. For non-portrait types it then runs VideoCompressorTask with
 * inOutConvertMap, and taskCompleteDone posts the result as a sticky AlbumItemEvent and removes
 * the fragment. The portrait recipient arrives as a sticky ReceiverItemEvent while the fragment is
 * registered, between onResume and onStop.
 */
package dk.velberel.nemfoto.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.yalantis.ucrop.UCrop;

import dk.velberel.nemfoto.AlbumItemEvent;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.FileMetaDtm;
import dk.velberel.nemfoto.PicturePublishType;
import dk.velberel.nemfoto.PortraitController;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.compressor.video.TaskCompleteCallback;
import dk.velberel.nemfoto.compressor.video.VideoCompressorTask;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemEvent;
import dk.velberel.nemfoto.utils.AlertHelper;
import dk.velberel.nemfoto.utils.ExifUtils;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.MediaUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFragment extends BaseFragment implements TaskCompleteCallback {

    public static final String TAG = "album_fragment";
    public AlbumAdapter albumAdapter;
    public AsyncTask<Void, String, Void> galleryTask;
    public GridView gridView;
    public View mainView;
    public AsyncTask<Void, String, Void> sendToThemeTask;
    public VideoCompressorTask compressorTask;
    public PicturePublishType publishType;
    public boolean singlePick;
    /**
     * Written by the confirm task's worker thread and read by taskCompleteDone once compression
     * ends.
     */
    public List<AlbumItem> processedSelectedItems = new ArrayList<>();
    public PortraitController portraitController;
    /**
     * Stays null until a ReceiverItemEvent is received.
     */
    public ReceiverItem currentPortraitRecipient;
    public AlbumItem currentPortraitItem;

    public MenuItem confirmMenuItem;

    /**
     * Maps each video's bundled input path from saveVideoToBundle to the output path given to the
     * compressor; by then the item's url already points at the output path.
     */
    public Map<String, String> inOutConvertMap = new HashMap<>();


    /**
     * Decodes the whole file into a Bitmap, applies the EXIF rotation and saves it to internal
     * storage under "photos" with the arguments shown. The copy keeps the original media types and
     * the saved size, but not the mediaID or thumbnail.
     */
    private AlbumItem copyAlbumItem(AlbumItem item) {
        File f = new File(item.getUrl());
        Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
        b = ExifUtils.rotateBitmap(item.getUrl(), b);
        FileMetaDtm fm = FileUtils.saveBitmapToInternalStorage(b, context, "photos", 70, 0);
        AlbumItem copy = new AlbumItem(fm.getPath());
        copy.setMediaType(item.getMediaType());
        copy.setMediaCategoryType(item.getMediaCategoryType());
        copy.setSize(fm.getSize());
        return copy;
    }

    /**
     * Runs on the sendToThemeTask worker thread. Each selected item is kept only if free internal
     * memory exceeds its size. Videos are bundled and changed in place, so the adapter's own
     * AlbumItem takes the output path. Pictures are replaced by rotated copies, and items of any
     * other type are dropped. Items too large to fit are dropped too, and the storage alert is
     * posted to the UI thread at most once per call.
     */
    private List<AlbumItem> getProcessedMediaCopies() {
        List<AlbumItem> photoItems = albumAdapter.getSelectedItems();
        List<AlbumItem> mediaItems = new ArrayList<>();
        Boolean onceAnnouncedOutOfStorage = false;
        for (AlbumItem item : photoItems) {
            MediaUtil mediaUtil = new MediaUtil();
            if (FileUtils.getAvailableInternalMemorySize() > item.getSize()) {
                if (item.getMediaType() == MediaType.VIDEO) {
                    String videoUrl = mediaUtil.saveVideoToBundle(item.getUrl(), context);
                    String compressedAddress = mediaUtil.createVideoDir(context);
                    inOutConvertMap.put(videoUrl, compressedAddress);
                    item.setUrl(compressedAddress);
                    item.setThumbnailUrl(mediaUtil.getThumbFromVideo(videoUrl, context));
                    // The size is measured from the new url, not from the bundled input.
                    long s = mediaUtil.getFileSize(item.getUrl());
                    item.setSize(s);
                } else if (item.getMediaType() == MediaType.PICTURE) {
                    item = copyAlbumItem(item);

                } else {
                    item = null;
                }
            }
            else
            {
                if(!onceAnnouncedOutOfStorage) {

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertHelper.showNotEnoughStorageToSaveFileAlert(context);
                        }
                    });
                    onceAnnouncedOutOfStorage = true;

                }
                item = null;
            }

            if (item != null)
                mediaItems.add(item);
        }

        return mediaItems;
    }


    private void init(boolean sPick, PicturePublishType type)
    {
        singlePick = sPick;
        publishType = type;
    }

    private void initGridView() {
        gridView = mainView.findViewById(R.id.gridview_album);
        albumAdapter = new AlbumAdapter(getActivity());
        // The clicked cell is passed along so its overlay can be toggled directly.
        gridView.setOnItemClickListener((parent, v, position, id) -> itemSelected(position, (AlbumItemView) v));
        gridView.setAdapter(albumAdapter);
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) context.findViewById(R.id.toolbar);
        toolbar.setTitle(context.getString(R.string.portrait_actionsheet_selectimage_album));
        ((AppCompatActivity) context).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(v -> context.onBackPressed());
    }

    /**
     * In single pick the map is cleared first, so tapping the already selected item selects it
     * again rather than unselecting it.
     */
    private void itemSelected(int position, AlbumItemView view) {

        if(singlePick)
        {
            albumAdapter.clearAllSelected();
            albumAdapter.addSelection(position, view);
        }
        else
        {
            albumAdapter.addSelection(position, view);
        }

    }
    /**
     * Reads a serialized List<AlbumItem> from the app-private file albumSelection.oo and checks
     * grid items whose URLs match. Any failure, including a missing file, is printed and ignored.
     */
    private void loadPreviousSelected()
    {

        try (FileInputStream fileInputStream = getActivity().openFileInput("albumSelection.oo");
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {

            @SuppressWarnings("unchecked")
            List<AlbumItem> selections = (List<AlbumItem>) objectInputStream.readObject();
            albumAdapter.setMultipleSelection(selections);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The arguments are kept in fields, and in the fragment's arguments so that onCreate restores
     * them when the system recreates the fragment.
     */
    public static AlbumFragment newInstance(boolean singlePick, PicturePublishType publishType) {
        AlbumFragment fragment = new AlbumFragment();
        fragment.init(singlePick, publishType);
        Bundle arguments = new Bundle();
        arguments.putBoolean("singlePick", singlePick);
        arguments.putSerializable("publishType", publishType);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void prepareSendImagesToTheme() {
        processedSelectedItems = getProcessedMediaCopies();
    }

    private void sendImageToCrop()
    {
        // Nothing selected, or the only item skipped for storage: nothing to crop, and
        // onPostExecute re-enables the confirm item.
        List<AlbumItem> copies = getProcessedMediaCopies();
        if (copies.isEmpty()) return;
        currentPortraitItem = copies.get(0);
        // The controller gets the activity callback, this fragment and the recipient from the last
        // ReceiverItemEvent, which may still be null.
        portraitController = new PortraitController(activityCallback, context, currentPortraitItem, this, currentPortraitRecipient);
        portraitController.sendToCrop();
    }

    private void updateGridView() {
        // doInBackground queries on a worker thread, and each row goes through publishProgress to
        // onProgressUpdate on the main thread, so the grid fills while the query is still running.
        galleryTask = new AsyncTask<Void, String, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                Uri external = MediaStore.Files.getContentUri("external");
                Uri internal = MediaStore.Files.getContentUri("internal");
                Cursor cursor = null;

                try {
                    Activity activity = getActivity();
                    final String[] projection = {
                            MediaStore.Files.FileColumns._ID,
                            MediaStore.Files.FileColumns.DATA,
                            MediaStore.Files.FileColumns.DATE_ADDED,
                            MediaStore.Files.FileColumns.MEDIA_TYPE,
                            MediaStore.Files.FileColumns.MIME_TYPE};

                    // Images and videos from both external and internal storage, newest first
                    Cursor extCursor = activity.getContentResolver().query(external, projection, "media_type=1 OR media_type=3", null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
                    Cursor intCursor = activity.getContentResolver().query(internal, projection, "media_type=1 OR media_type=3", null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
                    // External rows come first, then internal rows, each sorted by date on its
                    // own, so the grid is not one merged date order.
                    cursor = new MergeCursor(new Cursor[]{extCursor, intCursor});

                    final int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                    final int mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
                    final int idColumn   = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);


                    while (cursor.moveToNext()) {
                        String data = cursor.getString(pathColumn);
                        String mimeType = cursor.getString(mimeColumn);
                        String id = cursor.getString(idColumn);


                        // Portraits only accept images
                        if (publishType == PicturePublishType.Portrait) {
                            if (mimeType != null && mimeType.toLowerCase().contains("image")) {
                                publishProgress(data, mimeType, id);
                            }
                        } else {
                            publishProgress(data, mimeType, id);
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, such as a null activity after detach, ends the scan and keeps
                    // the rows already published.
                    ex.printStackTrace();
                } finally {
                    // Closing the merged cursor closes the external and internal ones too.
                    if (cursor != null)
                        cursor.close();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                // The previous selection is restored only after every row has been added, because
                // setMultipleSelection matches against the full list.
                if(!singlePick)
                    loadPreviousSelected();
            }

            @Override
            public void onProgressUpdate(String... progress) {
                String path = progress[0];
                String mimeType = progress[1];
                // The id travels through publishProgress as a string and is parsed back here.
                Long mediaID = Long.parseLong(progress[2]);
                albumAdapter.add(new AlbumItem(path, mimeType, mediaID), false);
                albumAdapter.notifyDataSetChanged();
            }
        };

        galleryTask.execute();
    }

    /**
     * Cancels each task that exists and is not already cancelled; called from onDestroy.
     */
    public void cancelTasks() {
        if (compressorTask != null && !compressorTask.isCancelled())
            compressorTask.cancel(true);

        if (sendToThemeTask != null && !sendToThemeTask.isCancelled())
            sendToThemeTask.cancel(true);

        if (galleryTask != null && !galleryTask.isCancelled())
            galleryTask.cancel(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful UCrop result continues the portrait publish, using the controller
            // created in sendImageToCrop.
            if (requestCode == UCrop.REQUEST_CROP)
                portraitController.handlePortraitPublish(mainView);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores singlePick and publishType from the arguments that newInstance stored, which
        // matters when the system recreates the fragment.
        if (getArguments() != null)
            init(getArguments().getBoolean("singlePick"), (PicturePublishType) getArguments().getSerializable("publishType"));

        // we are nice, we want to handle clicks!
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_subject, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_album, container, false);

        initGridView();

        initToolbar();

        updateGridView();

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTasks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_add_images_to_documentation) {
            confirmMenuItem = item;
            // Portraits show no progress overlay; other types show it until taskCompleteDone hides
            // it.
            if (!publishType.equals(PicturePublishType.Portrait))
                activityCallback.setProgressVisibility(context.getString(R.string.eventCreator_processing_media_and_adding), true, mainView);
            // Disabled so a second tap cannot start another run; it is enabled again in
            // onPostExecute for portraits or in taskCompleteDone otherwise.
            confirmMenuItem.setEnabled(false);
            sendToThemeTask = new AsyncTask<Void, String, Void>() {

                @Override
                public Void doInBackground(Void... params) {
                    if (!isCancelled()) {
                        if (singlePick)
                            sendImageToCrop();
                        else
                            prepareSendImagesToTheme();
                    }

                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // For other types, publishing waits for the compressor, which reports back to
                    // this fragment through taskCompleteDone.
                    if (!publishType.equals(PicturePublishType.Portrait)) {
                        compressorTask = new VideoCompressorTask(AlbumFragment.this, inOutConvertMap);
                        compressorTask.execute();
                    }
                    else
                        confirmMenuItem.setEnabled(true);
                }
            };

            sendToThemeTask.execute();
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
    public void onReceiverItemEvent(ReceiverItemEvent event) {
        currentPortraitRecipient = event.getReceiverItem();
        EventBus.getDefault().removeStickyEvent(event);

    }

    @Override
    public void onResume() {
        super.onResume();
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        activityCallback.setNavigationVisibility(false);
    }

    @Override
    public void onStop(){
        super.onStop();
        activityCallback.setNavigationVisibility(true);
        // Pairs with the register call in onResume, which is guarded against registering twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void taskCompleteDone(List<String> completedPaths) {
        confirmMenuItem.setEnabled(true);
        List<AlbumItem> listOfCompressedItems = new ArrayList<>();
        for (AlbumItem item : processedSelectedItems) {
            if (item.getMediaType().equals(MediaType.PICTURE))
                listOfCompressedItems.add(item);
            else if (item.getMediaType().equals(MediaType.VIDEO)) {
                for (String outputPath : completedPaths)
                    if (item.getUrl().equals(outputPath))
                        listOfCompressedItems.add(item);
            }
        }
        AlbumItemEvent albumEvent = new AlbumItemEvent(listOfCompressedItems);
        EventBus.getDefault().postSticky(albumEvent);

        // Clears flags without redrawing, since the fragment is being removed.
        albumAdapter.clearCheck();
        activityCallback.removeLastFragment();
        activityCallback.setProgressVisibility("", false, mainView);
    }

    @Override
    public void doingInBackground() {

    }
}
