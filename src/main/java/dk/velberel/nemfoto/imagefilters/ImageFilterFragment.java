/*
 * Lets the user filter one album item of the current theme and save the result. newInstance stores
 * the item index, and onCreate looks the item up by that index. onViewCreated sets up the
 * thumbnail strip, shows the file through Picasso, decodes it into originalImage and builds
 * filtered thumbnails on a worker thread. A tapped thumbnail filters a copy of originalImage on
 * another thread, shows it and reveals the add action. That action hands filteredImage and the
 * item's path to FileUtils, evicts Picasso's cached copy and removes this fragment.
 */
package dk.velberel.nemfoto.imagefilters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.BitmapUtils;
import dk.velberel.nemfoto.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageFilterFragment extends BaseFragment
        implements FilterThumbnailsAdapter.ThumbnailsAdapterListener {

    static {
        // Runs once when the class is initialised, so the native library is loaded before any
        // Filter or ThumbnailsManager processing.
        System.loadLibrary("NativeImageProcessor");
    }

    public ImageView ivAlbumItem;
    public RecyclerView thumbnailRecyclerView;

    public List<ThumbnailItem> thumbnailItemList;
    public FilterThumbnailsAdapter recycleAdapter;

    public Bitmap originalImage;
    public Bitmap filteredImage;

    public RecyclerView.LayoutManager layoutManager;
    /**
     * Index into currentTheme.getAssociatedAlbumItems(). It is set only through newInstance and
     * not kept in a Bundle, so a fragment created another way uses 0.
     */
    public int albumItemIndex;
    public AlbumItem associatedAlbumItem;
    public ThemeModel currentTheme;
    public View mainView;
    /**
     * Read by onPrepareOptionsMenu. It stays false until the first filtered image is shown, so the
     * add action stays hidden until then.
     */
    public boolean nextVisible = false;

    private void init(final int albumItemIndex) {
        this.albumItemIndex = albumItemIndex;
    }

    /**
     * Must run after initViews, because it uses thumbnailRecyclerView. The adapter starts with an
     * empty list, and prepareThumbnail fills it later.
     */
    private void initAdapter() {
        thumbnailItemList = new ArrayList<>();
        recycleAdapter = new FilterThumbnailsAdapter(context, thumbnailItemList, this);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        // Converts 8 dp to pixels for the gap between thumbnails. At a density of 2.0 this gives
        // 16 px, and the int cast truncates fractions.
        int spacingInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        thumbnailRecyclerView.setLayoutManager(layoutManager);
        thumbnailRecyclerView.setItemAnimator(new DefaultItemAnimator());
        thumbnailRecyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPx));
        thumbnailRecyclerView.setAdapter(recycleAdapter);
    }

    private void initViews(final View mainView) {
        ivAlbumItem = mainView.findViewById(R.id.imageview_filter_album_item);
        thumbnailRecyclerView = mainView.findViewById(R.id.recycler_view_filter_thumbnails);
    }


    /**
     * The only shown path that sets albumItemIndex. The index must be set before onCreate reads
     * it.
     */
    public static ImageFilterFragment newInstance(final int albumItemIndex) {
        final ImageFilterFragment fragment = new ImageFilterFragment();
        fragment.init(albumItemIndex);
        return fragment;
    }

    private void setImageAlbumItemBackground() {
        final File imgFile = new File(associatedAlbumItem.getUrl());
        Picasso.get().load(imgFile).into(ivAlbumItem);
    }

    /**
     * Invalidating the options menu makes onPrepareOptionsMenu run again, which applies the new
     * flag.
     */
    private void showNext(final boolean show) {
        nextVisible = show;
        context.invalidateOptionsMenu();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentTheme = AppCacheSingleton.getInstance().getCurrentTheme();
        // List.get throws IndexOutOfBoundsException if the index is outside the theme's album
        // items.
        associatedAlbumItem = currentTheme.getAssociatedAlbumItems().get(albumItemIndex);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_image_filter, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_image_filters, container, false);
        initViews(mainView);
        return mainView;
    }

    @Override
    public void onFilterSelected(final Filter filter) {
        // Progress is shown before the work starts and hidden in the UI-thread block once the
        // filtered bitmap is displayed.
        activityCallback.setProgressVisibility("", true, null);

        final Runnable processFilterRunnable = () -> {
            // Filters a mutable ARGB_8888 copy, so originalImage stays unfiltered and each
            // selection starts from the original pixels. filteredImage is what the add action
            // saves; it is set with the shown bitmap, so both come from the same filter.
            final Bitmap bitmap = filter.processFilter(originalImage.copy(Bitmap.Config.ARGB_8888, true));
            context.runOnUiThread(() -> {
                filteredImage = bitmap;
                ivAlbumItem.setImageBitmap(bitmap);
                activityCallback.setProgressVisibility("", false, null);
                showNext(true);
            });
        };
        // Each selection starts its own thread, so filtering never blocks the UI thread.
        final Thread runProcessingThread = new Thread(processFilterRunnable);
        runProcessingThread.start();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int menuItemId = item.getItemId();

        if (menuItemId == R.id.action_add_image_filter) {
            // Hiding the action first stops it from being chosen again while the save runs.
            showNext(false);
            activityCallback.setProgressVisibility(context.getString(R.string.eventCreator_processing_media_and_adding), true, mainView);
            new AsyncTask<Void, String, Void>() {
                @Override
                public Void doInBackground(Void... voids) {
                    // Runs on a background thread. After the save, Picasso's memory cache entry
                    // for this file URI is invalidated, so the next load of the item reads the
                    // file again instead of the cached image.
                    FileUtils.saveBitmapToInternalStorage(associatedAlbumItem.getUrl(), 100, filteredImage);
                    final Uri imageUri = Uri.fromFile(new File(associatedAlbumItem.getUrl()));
                    final Picasso picasso = Picasso.get();
                    picasso.invalidate(imageUri);
                    return null;
                }

                @Override
                public void onPostExecute(final Void result) {
                    super.onPostExecute(result);
                    activityCallback.setProgressVisibility("", false, null);
                    activityCallback.removeLastFragment();
                }
            }.execute();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, which hides navigation while this fragment is active. Here
        // navigation is shown again.
        activityCallback.setNavigationVisibility(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Assumes menu_image_filter contains action_add_image_filter, since findItem's result is
        // used without a null check.
        menu.findItem(R.id.action_add_image_filter).setVisible(nextVisible);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityCallback.setNavigationVisibility(false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initAdapter must come before prepareThumbnail, whose worker thread calls
        // recycleAdapter.updateList.
        initAdapter();
        setImageAlbumItemBackground();
        // Decodes the full file on the UI thread. BitmapFactory.decodeFile returns null if the
        // file cannot be decoded.
        originalImage = BitmapFactory.decodeFile(associatedAlbumItem.getUrl());
        // The cropped bitmap, not originalImage, is the source for every thumbnail.
        final Bitmap centerCropBitmapSquare = BitmapUtils.centerCropBitmapEvenWidthHeight(originalImage);
        prepareThumbnail(centerCropBitmapSquare);
    }

    public void prepareThumbnail(final Bitmap bitmap) {
        final Runnable r = () -> {
            // Builds a new list on the worker thread. The adapter sees it only through updateList
            // on the UI thread.
            thumbnailItemList = new ArrayList<>();
            // ThumbnailsManager holds static state, so clearing it first keeps thumbs from an
            // earlier run out of this batch.
            ThumbnailsManager.clearThumbs();
            ThumbnailItem thumbnailItem = new ThumbnailItem();
            thumbnailItem.image = bitmap;
            thumbnailItem.filterName = "Normal";
            ThumbnailsManager.addThumb(thumbnailItem);
            // Adds one item per filter in the pack, all sharing the same cropped bitmap. The
            // "Normal" item added above gets no filter here.
            List<Filter> filters = FilterPack.getFilterPack(context);
            for (Filter filter : filters) {
                ThumbnailItem tI = new ThumbnailItem();
                tI.image = bitmap;
                tI.filter = filter;
                tI.filterName = filter.getName();
                ThumbnailsManager.addThumb(tI);
            }

            thumbnailItemList.addAll(ThumbnailsManager.processThumbs(context));
            // Adapter updates are posted to the UI thread, because RecyclerView changes must
            // happen on the main thread.
            context.runOnUiThread(() -> recycleAdapter.updateList(thumbnailItemList));
        };
        final Thread filteredImagesThread = new Thread(r);
        filteredImagesThread.start();
    }
}
