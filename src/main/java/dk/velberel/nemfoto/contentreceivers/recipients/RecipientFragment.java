/*
 * Shows a tabbed list of recipients for one ReceiverType, lets the user pick some, and then either
 * posts the selection over EventBus or starts portrait editing. Data comes from the
 * AppCacheSingleton list cache, or from a network call by institution id when the cache is empty.
 * Either way it lands in rawDataList and goes through prepareData, which caches it, works out the
 * category tabs and builds the adapter rows for the first tab. Tab switches and the child filter
 * chosen in ReceiverFilterFragment (applied in onResume) rebuild rows from rawDataList through
 * getFinishedProcessedData. For the Children type, a collapsible strip of the theme's album items
 * sits above the list, and whether it is open is kept in shared preferences.
 */
package dk.velberel.nemfoto.contentreceivers.recipients;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.tabs.TabLayout;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.PortraitController;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.api.NetworkListener;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.contentreceivers.ReceiverFragment;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemListEvent;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemRecycleAdapter;
import dk.velberel.nemfoto.contentreceivers.ReceiverRecycleItemType;
import dk.velberel.nemfoto.contentreceivers.ReceiverUtils;
import dk.velberel.nemfoto.contentreceivers.filter.ReceiverFilterFragment;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientType;
import dk.velberel.nemfoto.gallery.GallerySlideshowFragment;
import dk.velberel.nemfoto.theme.customviews.ThemeCustomMediaItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

/**
 * Uses fields it does not declare, such as mainView, context, activityCallback, recyclerView,
 * recycleAdapter, tlListFilterLayout, searchView, previevMediaContainer and categoryNameSet; these
 * are inherited from ReceiverFragment.
 */
public class RecipientFragment extends ReceiverFragment implements SearchView.OnQueryTextListener {

    /**
     * Created in onCreate, and created again for each portrait item click, each time bound to the
     * current activityCallback and context.
     */
    public PortraitController portraitController;
    /**
     * The private "nbPhoto" preferences, read and written under the key "previewVisible" to
     * remember whether the album preview strip is open.
     */
    public SharedPreferences pref;
    /**
     * Found by the same view id that setupPreview uses for previevMediaContainer, so the item
     * views added here grow or shrink with that container.
     */
    public LinearLayout albumContainerLayout;
    public ImageView openClosePreview;
    /**
     * Album items shown in the preview strip. Set by newInstance and, for the Children type,
     * replaced from the current theme on every onResume. previewImageClicked uses an item's
     * position in this list as the slideshow start index.
     */
    public List<AlbumItem> albumItems;
    /**
     * Recipients with a non-null, non-empty name, from either the cache or the network. Every tab,
     * the filter screen and the category check read from this list, and it stays null until data
     * arrives.
     */
    public List<RecipientModel> rawDataList;
    /**
     * Chosen filter entries keyed by an Integer id. filterData keeps a recipient only if its
     * relation links contain one of these keys. Null means no filter, and handleFilterAndSearch
     * turns an empty map into null.
     */
    public HashMap<Integer, RecipientModel> recipientFilter;
    /**
     * Reassigned on each menu creation so its icon can show whether a filter is active.
     */
    public MenuItem filterButton;

    /**
     * Receives the toolbar title as it was just before handleFilterAndSearch replaces it.
     */
    public String previouslyBarTitle = "";

    /**
     * Decides which categories become tabs, which menu items show, the toolbar icon and title, and
     * which cache slot the list is stored under.
     */
    public ReceiverType receiverType;

    public Toolbar toolbar;


    /**
     * Leaves receiverType and albumItems null. Use newInstance instead, because nearly every
     * lifecycle method calls receiverType.equals.
     */
    public RecipientFragment() {
        // Required empty public constructor

    }

    /**
     * The arguments go into plain fields, not the fragment's arguments bundle, and the list is
     * kept by reference rather than copied.
     */
    public static RecipientFragment newInstance(ReceiverType type, List<AlbumItem> arrayListImageSources) {
        RecipientFragment fragment = new RecipientFragment();
        fragment.init(type, arrayListImageSources);

        return fragment;
    }

    private void init(ReceiverType receiverType, List<AlbumItem> arrayListImageSources){
        this.receiverType = receiverType;
        this.albumItems = arrayListImageSources;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The mainView check limits this setup to a fragment that has no view yet; one that
        // already built its view keeps its controller and menu setting.
        if (mainView == null) {

            portraitController = new PortraitController(activityCallback, context);

            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }
    }



    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view only once. Later calls return the same mainView with its list, tabs and
        // toolbar intact. super.onCreateView has to provide mainView, because every step after it
        // looks up views in it.
        if (mainView == null) {

            super.onCreateView(inflater, container, savedInstanceState);
            // initView and initToolbar run before getData because the cache path reaches
            // prepareData and initAdapter at once, and those need the recycler view.
            initView();
            initToolbar();
            getData();
            albumContainerLayout = mainView.findViewById(R.id.linearlayout_theme_media_container);
        }
        return mainView;
    }

    public void initView() {
        setupRecyclerView();

        pref = context.getSharedPreferences("nbPhoto", Context.MODE_PRIVATE);
    }


    private void getData(){
        // Reads the cache slot for this receiverType. prepareData writes the list back under the
        // same key, so later calls, such as the PortraitReceivers refresh in onResume, find it
        // there instead of going to the network.
        List<ReceiverItem> receiverItems = AppCacheSingleton.getInstance().getListContainer().getRecieverItems(receiverType);

        getVolleyData(receiverItems);
    }

    private void getVolleyData(List<ReceiverItem> receiverItems){
        // The network path is taken when the cache is null or empty. The progress overlay is shown
        // before the request and hidden first thing in both callbacks.
        if(receiverItems == null || receiverItems.size() == 0){
            String message = context.getString(R.string.subjectselector_waitscreen_getting_recipients);
            activityCallback.setProgressVisibility(message, true, mainView);
            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(context);
            volleyFeedHandles.getEmployeeAndChildrenAndGroupAndRoomAndEntreNetListFromInstitutionId(Profile.getInstance().getInstitutionId(), new NetworkListener<RecipientModel[]>() {
                @Override
                public void acceptResponse(RecipientModel[] response) {
                    activityCallback.setProgressVisibility("", false, mainView);
                    // A null response only hides the progress overlay; rawDataList and the adapter
                    // stay as they were.
                    if (response != null) {
                        rawDataList = new ArrayList<>();
                        for(RecipientModel item: response){
                            // Nameless entries are dropped here, which also keeps
                            // sortListAlphabetically from meeting a null name.
                            if (item.getName() != null && item.getName().length() > 0){
                                rawDataList.add(item);
                            }
                        }



                        prepareData(rawDataList);
                    }
                }

                @Override
                public void onError(String errorMessage, int statusCode) {
                    activityCallback.setProgressVisibility("", false, mainView);
                    Toast.makeText(context, context.getString(R.string.generic_error_title_with_error_code), Toast.LENGTH_SHORT).show();
                    // Hands an empty row list to initAdapter so the screen has an adapter even
                    // after a failure; rawDataList is not set on this path.
                    initAdapter(new ArrayList<>());
                }
            });
        } else {
            rawDataList = new ArrayList<>();

            for(ReceiverItem item: receiverItems){

                // Cached entries are kept only if their receiver type is Recipient and they have a
                // name. The cast assumes each such entry is a RecipientModel and throws
                // ClassCastException otherwise.
                if (item.getReceiverType().equals(ReceiverType.Recipient) && item.getName() != null && item.getName().length() > 0){
                    rawDataList.add((RecipientModel)item);
                }
            }

            prepareData(rawDataList);
        }
    }

    /**
     * Adds one ThemeCustomMediaItemView per album item, in list order, after whatever the
     * container already holds. Callers clear the container first so items are not duplicated.
     */
    private void appendMediaItemsToContainerView(List<AlbumItem> items){

        for ( AlbumItem item : items){
            ThemeCustomMediaItemView customMediaItem = new ThemeCustomMediaItemView(context);

            customMediaItem.init(item);

            albumContainerLayout.addView(customMediaItem);
            customMediaItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read back from the clicked view rather than captured from the
                    // loop, and a view with no AlbumItem is ignored.
                    if(v instanceof ThemeCustomMediaItemView){
                        AlbumItem albumItem = ((ThemeCustomMediaItemView) v).item;
                        if (albumItem != null){
                            previewImageClicked(albumItem);
                        }

                    }

                }
            });
        }

    }

    @Override
    public void setNavigationVisibility(boolean value) {

        // The portrait screen always asks the activity to show navigation and ignores the value
        // passed in, so callers cannot hide it there.
        if(receiverType.equals(ReceiverType.PortraitReceivers)){
            activityCallback.setNavigationVisibility(true);
        } else {
            super.setNavigationVisibility(value);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The same menu file is inflated for every type; this method only changes the filter and
        // add items for the current one.
        inflater.inflate(R.menu.menu_subject, menu);
        filterButton =  menu.findItem(R.id.action_filter_receivers);
        MenuItem addButton = menu.findItem(R.id.action_add_images_to_documentation);

        if(receiverType.equals(ReceiverType.Children)){

            // Only Children makes the filter item visible; other types keep the visibility from
            // the menu file. When no filter is stored, the icon is left as inflated.
            filterButton.setVisible(true);
            if(recipientFilter != null){
                if(recipientFilter.values().size() > 0){
                    filterButton.setIcon(R.drawable.ic_action_filter_in_use);
                } else {
                    filterButton.setIcon(R.drawable.ic_action_filter_not_in_use);
                }
            }
        }

        if(receiverType.equals(ReceiverType.PortraitReceivers)){
            addButton.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In every case but one, the add action leaves the screen. The exception is the portrait
        // screen with a non-empty selection, which stays and registers for EventBus events
        // instead.
        if(item.getItemId() == R.id.action_add_images_to_documentation){
            if(recycleAdapter != null){
                if(receiverType.equals(ReceiverType.PortraitReceivers)){
                    if(recycleAdapter.getLocalSelectedList().isEmpty()){
                        activityCallback.removeLastFragment();
                    } else {
                        setPortraitForRecipient();
                    }
                } else {
                    // The selection is posted as a sticky event before this fragment is removed.
                    sendRecipientsToTheme();
                    activityCallback.removeLastFragment();
                }

            } else {
                activityCallback.removeLastFragment();
            }

        } else if(item.getItemId() == R.id.action_filter_receivers){

            // The filter screen gets a copy of the current filter as its preselection, so its
            // edits don't touch recipientFilter until onFilterChange reports back.
            HashMap<Integer, ReceiverItem> preselected = new HashMap<>();


            if(recipientFilter != null){
                preselected = new HashMap<>(recipientFilter);
            }
            ReceiverFilterFragment fragment = ReceiverFilterFragment.newInstance(rawDataList, new ReceiverFilterFragment.OnFilterChange() {
                @Override
                public void onFilterChange(HashMap<Integer, ReceiverItem> chosenItems) {
                    // Only stores the choice. onResume applies it by calling handleFilterAndSearch
                    // when this fragment shows again, and an empty choice becomes null there.
                    recipientFilter = new HashMap(chosenItems);
                }
            }, preselected);
            activityCallback.switchFragment(fragment, false);
        }
        // Returns true for every menu item, including ones not handled above, so each selection
        // counts as consumed here.
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the stored filter whenever the fragment resumes, for example after coming back
        // from ReceiverFilterFragment. This rebuilds tabs and rows and sets the toolbar title
        // again.
        if(recipientFilter != null)
            handleFilterAndSearch(recipientFilter, "");

        if(receiverType.equals(ReceiverType.Children)){
            if(albumContainerLayout != null){
                // The strip is emptied before the theme's album items are reloaded, so
                // setupPreview adds each item only once.
                albumContainerLayout.removeAllViews();
                this.albumItems = AppCacheSingleton.getInstance().getCurrentTheme().getAssociatedAlbumItems();
                albumContainerLayout.removeAllViews();
                setNavigationVisibility(false);

                setupPreview();

            }
        } else if(receiverType == ReceiverType.PortraitReceivers){
            // Refreshes the portrait list. Because prepareData cached it, this takes the cache
            // path unless the cached list is empty.
            getData();
        }
    }

    private void previewImageClicked(AlbumItem item){


        // indexOf uses equals and returns -1 when the item is no longer in albumItems, for example
        // after onResume replaced the list. That -1 is passed to the slideshow unchanged.
        Integer albumItemIndex = albumItems.indexOf(item);


        GallerySlideshowFragment fragment = GallerySlideshowFragment.newInstance(albumItemIndex, false);

        activityCallback.switchFragment(fragment, false);


    }

    private void buttonActionPreviewClicked(){

        // Heights are given in dp, multiplied by the screen density and truncated to whole pixels.
        // At density 2.0, 15 dp is 30 px and 80 dp is 160 px; at 1.5, 22.5 px truncates to 22.
        int collapsedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        int expandedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

        ViewGroup.LayoutParams layoutParams = previevMediaContainer.getLayoutParams();

        // Only an exact match with the collapsed pixel height counts as collapsed, so any other
        // height, including the expanded one, takes the collapse branch.
        if(layoutParams.height == collapsedHeight){

            layoutParams.height = expandedHeight;
            previevMediaContainer.setLayoutParams(layoutParams);

            pref.edit().putBoolean("previewVisible", true).apply();
            // Expanding rebuilds the item views through setupPreview. That call also sets the
            // height to expanded again, and because the preference now reads true, it does not
            // collapse.
            albumContainerLayout.removeAllViews();

            setupPreview();

        } else {
            layoutParams.height = collapsedHeight;
            previevMediaContainer.setLayoutParams(layoutParams);

            // Collapsing only shrinks the container; its item views stay in place.
            pref.edit().putBoolean("previewVisible", false).apply();
        }

    }



    private void initToolbar() {
        // The toolbar is found in the activity, not in mainView, and context is cast to
        // AppCompatActivity below, so the host has to be one.
        toolbar = context.findViewById(R.id.toolbar);

        String title;
        if(receiverType.equals(ReceiverType.PortraitReceivers)){
            // The portrait screen shows a logout icon and other types show a back arrow; both run
            // the same back handling set below.
            toolbar.setNavigationIcon(R.drawable.ic_action_logout);
            title = getString(R.string.portrait_tabbar_item_title);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            title = getString(R.string.toolbar_title_recipients);
        }
        toolbar.setTitle(title);

        AppCompatActivity appCompatActivity = (AppCompatActivity) context;

        appCompatActivity.setSupportActionBar(toolbar);

        // Set after setSupportActionBar so this is the listener in effect. Taps go to the
        // activity's back handling, the same path as the system back button.
        toolbar.setNavigationOnClickListener(view ->
                context.onBackPressed());
    }



    private List<RecipientModel> filterData(List<RecipientModel> origianlItems, String filterType){
        List<RecipientModel> filteredItems = new ArrayList<>();

        for (RecipientModel item : origianlItems) {
            // The first pass keeps items whose localized category name equals the tab name.
            if (filterType.equals(item.getCategoryName(context))){
                filteredItems.add(item);
            }
        }

        List<RecipientModel> filteredByChild = new ArrayList<>();

        if(recipientFilter != null){
            for (RecipientModel item : filteredItems) {
                // The second pass runs only with an active filter. Example: with filter keys {4,
                // 9}, an item linked to [9, 12] is added once, because the break stops the key
                // loop, and an item linked to [5] is dropped.
                for(Integer id: recipientFilter.keySet()){
                    if(item.getRecipientRelationLinks().contains(id)){
                        filteredByChild.add(item);
                        break;
                    }
                }
            }
        } else {
            filteredByChild.addAll(filteredItems);
        }

        return filteredByChild;
    }

    private List<RecipientModel> getMiscellaneousData(TreeSet<String> filterList, List<RecipientModel> origianlItems) {
        List<RecipientModel> filteredItems = new ArrayList<>();

        // carried over between items; only changes while the filter list is iterated
        boolean isOther = false;

        // Keeps items whose category matches no name in filterList other than the Other tab's own
        // name, so Other items stay in their tab, and always drops EntreNet items. With an empty
        // filterList nothing is added.
        for (RecipientModel item : origianlItems) {

            // Example with tabs {A, B}: an item in B sets isOther to true on A, then matches B,
            // resets it to false and breaks, so it is dropped. An item in C ends with isOther true
            // and is kept unless it is an EntreNet recipient.
            for (String tabType : filterList) {
                if (tabType.equals(item.getCategoryName(context)) && !tabType.equals(getString(R.string.enum_recipient_resources_combined))) {
                    isOther = false;
                    break;
                }
                isOther = true;
            }

            if (isOther && !item.getRecipientType().equals(RecipientType.EntreNet)) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    /**
     * Turns a list into adapter rows with a subcategory header before each run of equal category
     * names. Input order is kept, not sorted, so a category split across two runs gets two
     * headers. Each input model is marked TYPE_MEMBER in place. Example: categories [A, A, B] give
     * header A, item 0, item 1, header B, item 2.
     */
    public List<ReceiverItem> addSubcategory(List<RecipientModel> recipientModelList) {

        List<ReceiverItem> items = new ArrayList<>();

        // catch crash when list is empty
        if (!recipientModelList.isEmpty()) {

            int i = 0;

            // add first constant category item first
            RecipientModel firstCategoryItem = new RecipientModel();
            firstCategoryItem.setName(String.valueOf(recipientModelList.get(0).getCategoryName(context)));
            firstCategoryItem.setListType(ReceiverRecycleItemType.TYPE_SUBCATEGORY);
            items.add(firstCategoryItem);

            // Compares each item with the next one. A header is added after the current item only
            // when the next item's category differs.
            while (i < recipientModelList.size() - 1) {

                RecipientModel categoryItem = new RecipientModel();

                String currentItemCategoryName= recipientModelList.get(i).getCategoryName(context);
                String nextItemCategoryName = recipientModelList.get(i + 1).getCategoryName(context);

                if (currentItemCategoryName.equals(nextItemCategoryName)) {
                    recipientModelList.get(i).setListType(ReceiverRecycleItemType.TYPE_MEMBER);
                    items.add(recipientModelList.get(i));
                } else {
                    recipientModelList.get(i).setListType(ReceiverRecycleItemType.TYPE_MEMBER);
                    items.add(recipientModelList.get(i));

                    categoryItem.setName(String.valueOf(nextItemCategoryName));
                    categoryItem.setListType(ReceiverRecycleItemType.TYPE_SUBCATEGORY);
                    items.add(categoryItem);
                }
                i++;
            }
            // After the loop i is the last index, which the pairwise loop never adds itself. With
            // a single item the loop does not run, giving one header followed by that item.
            recipientModelList.get(i).setListType(ReceiverRecycleItemType.TYPE_MEMBER);
            items.add(recipientModelList.get(i));
        }
        return items;
    }

    /**
     * Sorts the given list in place and returns the same list. String.compareTo compares UTF-16
     * code units, so it is case-sensitive: "Zoe" sorts before "adam", and letters such as "å" sort
     * after "z".
     */
    public List<RecipientModel> sortListAlphabetically(List<RecipientModel> recipientList) {
        Collections.sort(recipientList, new Comparator<RecipientModel>() {
            @Override
            public int compare(RecipientModel lhs, RecipientModel rhs) {
                String lhsName = lhs.getName();
                String rhsName = rhs.getName();
                return lhsName.compareTo(rhsName);
            }
        });
        return recipientList;
    }

    private void handleFilterAndSearch(HashMap<Integer, RecipientModel> recipientsToFilter, String query){

        // An empty map clears the filter, so filterData and the menu icon treat the list as
        // unfiltered.
        if(recipientsToFilter.values().size() == 0){
            recipientFilter = null;
        } else {
            recipientFilter = recipientsToFilter;
        }

        // The toolbar title becomes the filtered names joined by ", ", or the recipients title when
        // the map is empty.
        String filterNames = "";

        // Names follow the map's iteration order, not the order they were picked. Entries named
        // Anna and Bo may give either "Anna, Bo" or "Bo, Anna".
        for(ReceiverItem item: recipientsToFilter.values()){
            if(filterNames == ""){
                filterNames = item.getName();
            } else {
                filterNames =(new StringBuilder()).append(filterNames).append(", ").append(item.getName()).toString();
            }
        }


        previouslyBarTitle = (String) toolbar.getTitle();
        toolbar.setTitle(filterNames.isEmpty() ? getString(R.string.toolbar_title_recipients) : filterNames);

        // Rebuilds the tabs and the first tab's rows from rawDataList with the new filter, then
        // refreshes the adapter. Invalidating the options menu makes onCreateOptionsMenu run again
        // and update the filter icon.
        prepareData(rawDataList);
        recycleAdapter.notifyDataSetChanged();

        context.invalidateOptionsMenu();

    }

    private void handlePortraitItemClick(ReceiverItem receiverItem) {
        // Each click gets a new controller, replacing the one created in onCreate.
        portraitController = new PortraitController(activityCallback, context);

        portraitController.buildChooseImageSourceDialog(receiverItem);

    }

    private void setPortraitForRecipient() {
        // The registration lasts until onStop unregisters this fragment.
        EventBus.getDefault().register(this);
    }

    private void handleTabSelection(TreeSet<String> categoryNameSet) {

        // Send recipient data to tab filtering system

        setupTabLayout(categoryNameSet);

        // setupTabLayout has just removed earlier listeners, so only this listener is active.
        // tab.getText() is the category name that setupTabLayout gave the tab.
        tlListFilterLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Rows are rebuilt from the full rawDataList each time, with recipientFilter
                // applied by filterData on tabs other than Other.
                List<ReceiverItem> receiverItems = getFinishedProcessedData(tab.getText().toString(), categoryNameSet, rawDataList);
                initAdapter(receiverItems);
                // Clears the search text without submitting it.
                searchView.setQuery("", false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Returns true at the first item in the named category, and false for an empty list.
     */
    private boolean hasTabAnyItems(String categoryName, List<RecipientModel> recipientList) {
        for (RecipientModel item : recipientList) {
            if (item.getCategoryName(context).equals(categoryName)) {
                return true;
            }
        }
        return false;
    }

    private void initAdapter(List<ReceiverItem> recipientList) {

        List<ReceiverItem> items = new ArrayList<>();

        // The preselection comes from the selected-items cache and is used only when a new adapter
        // is created.
        HashMap<Integer, ReceiverItem> preselectedItems = getSelectedItemsAdapterMap();

        // A null list leaves the adapter unchanged.
        if (recipientList != null) {
            items.addAll(recipientList);

            // Types other than PortraitReceivers reuse one adapter and swap its data. The portrait
            // screen gets a fresh adapter each time, which picks up the current preselection from
            // the cache.
            if (recycleAdapter != null && !receiverType.equals(ReceiverType.PortraitReceivers)) {
                recycleAdapter.updateData(items);
            } else {
                recycleAdapter = new ReceiverItemRecycleAdapter(items, preselectedItems, context, new ReceiverItemRecycleAdapter.OnReceiverItemClickListener() {
                    // Selection changes are not handled here; sendRecipientsToTheme reads them
                    // from the adapter when the add action is tapped.
                    @Override
                    public void onSelection(HashMap<Integer, ReceiverItem> selectedItems) {

                    }

                    @Override
                    public void onPortraitItemClick(ReceiverItem receiverItem) {
                        handlePortraitItemClick(receiverItem);
                    }
                }, receiverType, "");

                recyclerView.setAdapter(recycleAdapter);
            }
        }

    }

    /**
     * Returning false lets the SearchView carry out its default action on submit; nothing is
     * filtered in this class.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Returning false on text change likewise leaves the list rows as they are.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Opens the strip at the expanded height, wires the toggle and adds the album items. It then
     * collapses the strip again when the stored preference says closed; a missing preference
     * counts as open.
     */
    private void setupPreview(){

        previevMediaContainer = mainView.findViewById(R.id.linearlayout_theme_media_container);

        int expandedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        ViewGroup.LayoutParams layoutParams = previevMediaContainer.getLayoutParams();
        layoutParams.height = expandedHeight;
        previevMediaContainer.setLayoutParams(layoutParams);

        openClosePreview = mainView.findViewById(R.id.open_close_preview_container);
        openClosePreview.setVisibility(View.VISIBLE);
        openClosePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActionPreviewClicked();
            }
        });


        if(albumItems != null)
            appendMediaItemsToContainerView(albumItems);

        // The height was just set to expanded, so buttonActionPreviewClicked takes its collapse
        // branch here and writes false back.
        if(!pref.getBoolean("previewVisible", true))
            buttonActionPreviewClicked();

    }


    public void sendRecipientsToTheme(){
        ReceiverItemListEvent listEvent;
        // Any type other than Recipient is posted as Children. The caller must make sure
        // recycleAdapter is not null.
        if(receiverType.equals(ReceiverType.Recipient)){
            listEvent = new ReceiverItemListEvent(recycleAdapter.getLocalSelectedList(), ReceiverType.Recipient);
        } else {
            listEvent = new ReceiverItemListEvent(recycleAdapter.getLocalSelectedList(), ReceiverType.Children);
        }

        // EventBus keeps a sticky post, so a sticky subscriber for this event type that registers
        // later still receives it.
        EventBus.getDefault().postSticky(listEvent);
    }

    public void setupRecyclerView() {
        // Runs only once; later calls keep the existing recycler view and its layout manager.
        if (recyclerView == null) {

            recyclerView = mainView.findViewById(R.id.recycleview_receiver_item_list);

            recyclerView.setIndexBarTransparentValue(0);
            recyclerView.setIndexBarTextColor(R.color.azure_blue);
            recyclerView.setIndexbarHighLateTextColor(R.color.real_black);
            recyclerView.setIndexBarHighLateTextVisibility(true);
            recyclerView.setIndexBarCornerRadius(0);
            recyclerView.setIndexbarWidth(80);

            // A default LinearLayoutManager lays rows out vertically, top to bottom.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(linearLayoutManager);
        }
    }

    /**
     * Candidate names depend on the receiver type: child, GroupItem and RoomItem for Recipient;
     * child, employee, boardmember and Other for PortraitReceivers; only child for Children; none
     * for any other type. The TreeSet sorts and deduplicates them, so tabs follow the alphabetical
     * order of their localized names.
     */
    private TreeSet<String> getProcessedCategories() {

        TreeSet<String> selectionFilter = new TreeSet<>();

        TreeSet<String> menuTypeFilter = new TreeSet<>();

        if (receiverType.equals(ReceiverType.Recipient)) {
            selectionFilter.add(RecipientModel.getCategoryName(context, RecipientType.child));

            selectionFilter.add(RecipientModel.getCategoryName(context, RecipientType.GroupItem));
            selectionFilter.add(RecipientModel.getCategoryName(context, RecipientType.RoomItem));
        } else if(receiverType.equals(ReceiverType.PortraitReceivers)){
            selectionFilter.add(RecipientModel.getCategoryName(context, RecipientType.child));
            selectionFilter.add(RecipientModel.getCategoryName(context, RecipientType.employee));
            selectionFilter.add(RecipientModel.getCategoryName(context, RecipientType.boardmember));
            selectionFilter.add(RecipientModel.getCategoryName(context, RecipientType.Other));
        } else if (receiverType.equals(ReceiverType.Children)){
            selectionFilter.add(RecipientModel.getCategoryName(context, RecipientType.child));
        }

        for (String filter : selectionFilter) {
            // A category becomes a tab only if rawDataList has at least one item in it. The
            // combined resources name is the exception and is kept even when empty.
            if (hasTabAnyItems(filter, rawDataList) || filter.equals(getString(R.string.enum_recipient_resources_combined))) {
                menuTypeFilter.add(filter);
            }
        }

        return menuTypeFilter;
    }

    private void prepareData(List<RecipientModel> recipientList) {

        List<ReceiverItem> itemList = new ArrayList<>();
        itemList.addAll(recipientList);

        // The list is cached before anything else, so it is stored even when nothing is shown.
        AppCacheSingleton.getInstance().getListContainer().setRecieverItems(receiverType, itemList);

        categoryNameSet = getProcessedCategories();

        String firstCategoryName;

        // With no recipients or no tabs the adapter is not touched, so earlier rows stay visible.
        if ((recipientList.size() != 0) && categoryNameSet.size() != 0) {
            // first() is the alphabetically smallest name, which is also the first tab
            // setupTabLayout adds.
            firstCategoryName = categoryNameSet.first();

            List<ReceiverItem> receiverItems = getFinishedProcessedData(firstCategoryName, categoryNameSet, recipientList);

            // A single category gets no tab setup here; its rows are shown directly.
            if (categoryNameSet.size() > 1) {
                handleTabSelection(categoryNameSet);
            }

            initAdapter(receiverItems);
        }
    }

    /**
     * Tabs are cleared and re-added from the sorted names every time, and the listener of an
     * earlier call is dropped before handleTabSelection adds a new one.
     */
    public void setupTabLayout(TreeSet<String> categoryNames) {
        tlListFilterLayout = mainView.findViewById(R.id.tablayout_receiver_filter_list);
        tlListFilterLayout.clearOnTabSelectedListeners();
        tlListFilterLayout.removeAllTabs();
        tlListFilterLayout.setVisibility(View.VISIBLE);

        for (String categoryName : categoryNames) {
            tlListFilterLayout.addTab(tlListFilterLayout.newTab().setText(categoryName));
        }

        // Scrollable mode lets the tabs extend past the screen width.
        tlListFilterLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tlListFilterLayout.setTabGravity(Gravity.FILL);
    }

    private List<ReceiverItem> getFinishedProcessedData(String type, TreeSet<String> categoryNames, List<RecipientModel> recipientList) {
        List<ReceiverItem> receiverItems;
        String otherCategoryName = RecipientModel.getCategoryName(context, RecipientType.Other);

        // The Other tab lists leftover recipients under category headers in their incoming order,
        // without sorting and without recipientFilter. Every other tab is filtered by name and
        // relation, sorted by name and passed to ReceiverUtils.addAlphabets.
        if (type.equals(otherCategoryName)) {
            List<RecipientModel> miscellaneousItems = getMiscellaneousData(categoryNames, recipientList);
            receiverItems = addSubcategory(miscellaneousItems);
        } else {
            List<RecipientModel> filteredItems = filterData(recipientList, type);
            filteredItems = sortListAlphabetically(filteredItems);
            receiverItems = ReceiverUtils.addAlphabets(filteredItems);
        }
        return receiverItems;
    }

    private HashMap<Integer, ReceiverItem> getSelectedItemsAdapterMap() {
        // Maps object id to item, so if two cached items share an id the later one wins. A null
        // cache gives an empty map.
        HashMap<Integer, ReceiverItem> receiverItemHashMap = new HashMap<>();

        List<ReceiverItem> allReceiverItems = AppCacheSingleton.getInstance().getSelectedListcontainer().getRecieverItems(receiverType);

        if(allReceiverItems != null){
            for (ReceiverItem item : allReceiverItems){
                receiverItemHashMap.put(item.getObjectId(), item);
            }
        }
        return receiverItemHashMap;
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters on every stop, pairing with the registration in setPortraitForRecipient.
        EventBus.getDefault().unregister(this);
    }
}
