/*
 * Shows the current theme's album items full screen in a ViewPager, with the toolbar title
 * counting the page against the total. The menu deletes the shown item or moves it into another or
 * a new theme; each path first takes the item out of the adapter's list, stores the remaining
 * items in the cached selected list container and saves the current theme, then a move appends the
 * item to the target theme and saves that too. The theme comes from AppCacheSingleton, and the
 * start index must be given through newInstance before the fragment is created.
 */
package dk.velberel.nemfoto.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverListContainer;
import dk.velberel.nemfoto.theme.ThemeSharedPreferenceHandler;
import dk.velberel.nemfoto.theme.helpers.ThemeSaveHelper;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.views.CustomInputDialog;
import dk.velberel.nemfoto.views.CustomMessageDialog;
import dk.velberel.nemfoto.views.CustomMultipleChoiceDialog;
import dk.velberel.nemfoto.views.DialogItemModel;

import java.util.ArrayList;
import java.util.List;

public class GallerySlideshowFragment extends BaseFragment
{
    public static final String TAG = "gallery_slideshow";

    public ViewPager pager;
    public MediaPagerAdapter pagerAdapter;
    public View mainView;
    public Toolbar toolbar;
    public ThemeModel currentTheme;
    public int albumItemIndex;
    public ThemeSharedPreferenceHandler themeSharedPreferenceHandler;

    /**
     * Navigation visibility to restore in onStop; true unless newInstance was told otherwise.
     */
    public boolean showNavigationOnBack = true;

    private void buildCreateNewThemeDialog(final AlbumItem item){

        String placeholderText = context.getResources().getString(R.string.events_name_event_message);
        String acceptText = context.getResources().getString(R.string.events_name_event_message_ok_button);
        String cancelText = context.getResources().getString(R.string.events_name_event_message_cancel_button);
        final CustomInputDialog dialog = new CustomInputDialog(context, placeholderText, "", "");
        // Removal runs first so the current theme is saved without the item; the item was captured
        // by the caller before removal, so it still names the moved item.
        dialog.setPositiveButton(acceptText, (dialogInterface, which) -> {
            removeImageFromCurrentTheme();
            // The new theme carries the draft id, which makes saveIntoOtherTheme add it to the
            // cached theme list.
            ThemeModel theme = new ThemeModel(dialog.getInputValue(), "", "THEME_DRAFT", "");
            saveIntoOtherTheme(theme, item);
        });
        dialog.setNegativeButton(cancelText, (dialogInterface, which) -> dialogInterface.dismiss());
        dialog.show();
    }

    private String getMediaCounter(int size){
        // Pager positions are zero-based while the title is one-based: index 2 of 5 items gives
        // "3/5", and an empty list gives "0/0" instead of "1/0".
        int currentItemIndex = pager.getCurrentItem() + 1;
        return (size == 0 ? 0 : currentItemIndex )+ "/" + size;
    }

    private void init(int albumItemIndex, Boolean showNavigationOnBack){
        this.albumItemIndex= albumItemIndex;
        this.showNavigationOnBack = showNavigationOnBack;
    }

    private void initToolbar(){
        // The toolbar is found through context rather than in mainView, so it sits outside this
        // fragment's layout, which is why onStop blanks its title on leaving.
        toolbar = context.findViewById(R.id.toolbar);
        int size = currentTheme.getAssociatedAlbumItems().size();
        toolbar.setTitle(getMediaCounter(size));
    }

    private void initViews(){
        pager = mainView.findViewById(R.id.view_pager_media);
    }

    @SuppressWarnings("WeakerAccess")
    public static GallerySlideshowFragment newInstance(int albumItemIndex) {
        GallerySlideshowFragment fragment = new GallerySlideshowFragment();
        // By default navigation is shown again when the fragment stops.
        fragment.init(albumItemIndex, true);
        return fragment;
    }

    @SuppressWarnings("WeakerAccess")
    public static GallerySlideshowFragment newInstance(int albumItemIndex, Boolean showNavigationOnBack) {
        GallerySlideshowFragment fragment = new GallerySlideshowFragment();
        fragment.init(albumItemIndex, showNavigationOnBack);
        return fragment;
    }

    private void removeImageFromCurrentTheme(){

        // Removes by pager position from the adapter's list; the adapter then notifies the pager
        // so the pages are rebuilt.
        pagerAdapter.removeCurrentItem(pager.getCurrentItem());
        List<AlbumItem> newItemList = pagerAdapter.getRemainingAlbumItems();

        // Counts the shortened list, so with 3 items the total becomes 2.
        toolbar.setTitle(getMediaCounter(newItemList.size()));

        ReceiverListContainer container = AppCacheSingleton.getInstance().getSelectedListcontainer();
        // The cached container receives the same list the adapter holds, and the current theme is
        // saved from it.
        container.setAlbumItems(newItemList);
        ThemeSaveHelper.initSaveTheme(currentTheme, container, themeSharedPreferenceHandler);
    }

    private void saveIntoOtherTheme(ThemeModel theme, AlbumItem item)
    {
        // A null theme, as when getThemeById finds no match, ends here without saving anything.
        if (theme == null)
        {
            return;
        }
        //save
        ReceiverListContainer container = new ReceiverListContainer();
        // The fresh container is first bound to the target theme's current data by its id, then
        // the moved item is appended to it.
        ThemeSaveHelper.bindCurrentThemeWithAssociatedSelectedData(context, theme.getThemeId(), container);

        container.getAlbumItems().add(item);

        // Also appended to the theme model's own list, so the model and the saved container both
        // hold the item.
        theme.getAssociatedAlbumItems().add(item);
        // A theme carrying the draft id, as built in buildCreateNewThemeDialog, is added to the
        // cached theme list so it appears with the others.
        if (theme.getThemeId().equals("THEME_DRAFT")){
            AppCacheSingleton.getInstance().getThemes().add(theme);
        }
        ThemeSaveHelper.initSaveTheme(theme, container, themeSharedPreferenceHandler);

    }

    private void setupPager(){
        pagerAdapter = new MediaPagerAdapter(context, currentTheme.getAssociatedAlbumItems());
        pager.setAdapter(pagerAdapter);
        // Set after the adapter is attached, since the pager can only move to a page its adapter
        // provides.
        pager.setCurrentItem(this.albumItemIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Reads the size from the adapter's list, so the total stays right after
                // deletions.
                toolbar.setTitle(getMediaCounter(pagerAdapter.getRemainingAlbumItems().size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    @SuppressWarnings("WeakerAccess")
    public void buildDeleteConfirmDialog(){
        String title = context.getString(R.string.eventCreator_alert_prompt_delete_title);
        String message = context.getString(R.string.eventCreator_alert_prompt_delete_message);
        String acceptText = context.getString(R.string.eventCreator_alert_prompt_delete_accept);
        String cancelText = context.getString(R.string.eventCreator_alert_prompt_delete_cancel);

        AlertDialog.Builder builder = new CustomMessageDialog(context, title, message);
        // Deletion happens only after confirmation; cancel just closes the dialog.
        builder.setPositiveButton(acceptText, (dialog, which) -> removeImageFromCurrentTheme());
        builder.setNegativeButton(cancelText, (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    public void buildMoveToOtherThemeDialog(){

        List<ThemeModel> themes = AppCacheSingleton.getInstance().getThemes();

        // This label also identifies the create row on click, where it is compared with the
        // clicked item's name.
        String newTheme = "+ " + context.getString(R.string.events_btn_create_new_album_title);

        ArrayList<DialogItemModel> itemList = getDialogItemList(context, themes, newTheme);

        final CustomMultipleChoiceDialog dialog = new CustomMultipleChoiceDialog(context);
        dialog.setCancelable(true);

        dialog.init(itemList, context.getString(R.string.mediaoverview_move_actionsheet_title));
        dialog.setListViewListener((parent, v, position, id) -> {
            DialogItemModel item = (DialogItemModel) parent.getItemAtPosition(position);
            if (item != null) {
                // Taken before any removal, because removing shifts the list and the pager
                // position would then point at another item.
                AlbumItem albumItem = pagerAdapter.getCurrentItem(pager.getCurrentItem());

                // Matched by name, since the create row carries no identifier.
                if (item.getName().equals(newTheme)) {
                    buildCreateNewThemeDialog(albumItem);
                } else {

                    // Delete current item
                    removeImageFromCurrentTheme();

                    //Get selected theme and append the item
                    ThemeModel theme = ThemeSaveHelper.getThemeById(item.getIdentifier());
                    saveIntoOtherTheme(theme, albumItem);
                }
                // hide dialog
                dialog.hide();
            }
        });
        dialog.show();
    }

    public ArrayList<DialogItemModel> getDialogItemList(Context activityContext, List<ThemeModel> themeList, String newTheme){
        // Builds the dialog rows: the create row first, then one row per theme except the current
        // one.
        ArrayList<DialogItemModel> itemList = new ArrayList<>();

        // The create row gets no identifier; the other rows carry their theme id, which the click
        // handler passes to getThemeById.
        DialogItemModel headerItem = new DialogItemModel();
        headerItem.setName(newTheme);
        headerItem.setColorResource(activityContext.getResources().getColor(R.color.azure_blue));
        itemList.add(headerItem);

        for(ThemeModel tempTheme : themeList){
            // Excludes the current theme by id; with themes A (current), B and C the rows are the
            // create row, B and C.
            if(!tempTheme.getThemeId().equals(currentTheme.getThemeId())){
                DialogItemModel item = new DialogItemModel();
                item.setName(tempTheme.getTitle());
                item.setColorResource(activityContext.getResources().getColor(R.color.azure_blue));
                item.setIdentifier(tempTheme.getThemeId());
                itemList.add(item);
            }
        }

        return itemList;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which inflates the delete and move actions.
        setHasOptionsMenu(true);
        this.currentTheme = AppCacheSingleton.getInstance().getCurrentTheme();

        String instId = String.valueOf(Profile.getInstance().getInstitutionId());
        // Theme preferences are kept per institution, keyed by its id as a string.
        this.themeSharedPreferenceHandler = new ThemeSharedPreferenceHandler(context,instId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_gallery_slideshow, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read again here as well as in onCreate, so a rebuilt view shows the theme cached at that
        // time.
        this.currentTheme = AppCacheSingleton.getInstance().getCurrentTheme();
        mainView = inflater.inflate(R.layout.fragment_gallery_slideshow, container, false);
        // Order matters: the pager must exist before setupPager attaches the adapter, and
        // initToolbar reads the pager's current page for the counter.
        initViews();
        setupPager();
        initToolbar();

        return mainView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // With no item left there is nothing to delete or move.
        if(item.getItemId() == R.id.action_delete_album_item && pagerAdapter.getCount() > 0)
        {
            buildDeleteConfirmDialog();

        }
        else if(item.getItemId() == R.id.action_move_albumg_item_to_other_theme && pagerAdapter.getCount() > 0)
        {
            buildMoveToOtherThemeDialog();
        }
        // Returns true for every item, including delete and move on an empty list, so the
        // selection is always reported as handled here.
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hidden while the slideshow is visible; onStop restores it.
        activityCallback.setNavigationVisibility(false);
        // The counter cleared in onStop shows again, e.g. back from the player.
        toolbar.setTitle(getMediaCounter(pagerAdapter.getCount()));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Restores navigation according to showNavigationOnBack and blanks the title on the shared
        // toolbar.
        activityCallback.setNavigationVisibility(showNavigationOnBack);
        toolbar.setTitle("");
    }
}
