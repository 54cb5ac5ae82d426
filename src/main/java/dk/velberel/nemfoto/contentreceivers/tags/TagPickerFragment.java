/*
 * Lets the user pick tags of the profile's institution from a list split into category tabs.
 * getData takes the tags from the shared cache or, when that is empty, from the server. Both paths
 * end in prepareData, which stores them in rawData and the cache, builds the sorted category set,
 * adds tabs and shows the first category. Selecting a tab refilters rawData for that category. The
 * done menu action posts the adapter's local selection as a sticky event and removes the fragment.
 */
package dk.velberel.nemfoto.contentreceivers.tags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.tabs.TabLayout;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.api.NetworkListener;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.contentreceivers.ReceiverFragment;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemListEvent;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemRecycleAdapter;
import dk.velberel.nemfoto.contentreceivers.ReceiverUtils;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagCategoryType;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;
import dk.velberel.nemfoto.views.CustomTabLayout;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

public class TagPickerFragment extends ReceiverFragment implements SearchView.OnQueryTextListener {
    /**
     * Passed unchanged to the adapter when it is first created; set only through newInstance.
     */
    public String globalTagId;
    /**
     * All tags currently loaded, from the cache or the network; each tab selection filters this
     * list anew, so it must be set before any tab is selected.
     */
    public List<TagModel> rawData;

    /**
     * Builds a new list and leaves data untouched. The Other key matches only tags with no
     * category at all; any other key matches tags whose category name equals it exactly. For
     * example, with the Other key a tag with a null category is kept and a tag with a named
     * category is dropped, even if that name is Other.
     */
    private List<TagModel> filterDataByCategory(List<TagModel> data, String category) {
        List<TagModel> resultData = new ArrayList<>();
        for (TagModel tm : data) {
            if (category.equals(TagCategoryType.Other.toString())) {
                if (tm.getCategory() == null) {
                    resultData.add(tm);
                }

            }else if((tm.getCategory() != null && category.equals(tm.getCategory().getName()))){
                resultData.add(tm);
            }
        }
        return resultData;
    }

    /**
     * Uses the cached tag list when it has items; otherwise it shows a loading message and asks
     * the server for the institution's tags, and the callback hands the result to prepareData.
     */
    private void getData() {
        List<ReceiverItem> receiverItems = AppCacheSingleton.getInstance().getListContainer().getRecieverItems(ReceiverType.Tag);
        if (receiverItems == null || receiverItems.size() == 0) {
            String loadingMessage = context.getString(R.string.subjectselector_waitscreen_getting_tags);
            setProgressVisibility(loadingMessage, true);

            new VolleyFeedHandles(context).getTagsFromInstitutionId(Profile.getInstance().getInstitutionId(), new NetworkListener<TagModel[]>() {
                @Override
                public void onError(String errorMessage, int statusCode) {
                    setProgressVisibility("", false);
                    Toast.makeText(context, context.getString(R.string.generic_error_title_with_error_code), Toast.LENGTH_SHORT).show();

                    // initAdapter returns at once for an empty list, so no adapter is created and
                    // the list stays empty.
                    initAdapter(new ArrayList<ReceiverItem>());
                }

                @Override
                public void acceptResponse(TagModel[] response) {
                    setProgressVisibility("", false);
                    // A null response only hides the progress; nothing is cached and no list is
                    // shown.
                    if (response != null) {
                        // Arrays.asList gives a fixed-size list backed by the array; filtering
                        // always copies into new lists, so this one is never resized.
                        rawData = Arrays.asList(response);
                        prepareData(rawData);
                    }
                }
            });

            // The request runs asynchronously, so this stops here and the callback continues the
            // work.
            return;
        }

        // Filters by receiver type before casting each kept item to TagModel.
        rawData = new ArrayList<>();
        for (ReceiverItem receiverItem : receiverItems) {
            if (receiverItem.getReceiverType().equals(ReceiverType.Tag)) {
                rawData.add((TagModel) receiverItem);
            }
        }

        prepareData(rawData);
    }

    /**
     * Keys the already selected tags by object id so the adapter can mark them; with duplicate ids
     * the last item wins. Expects the selected container to return a non-null list, since the loop
     * throws on null.
     */
    private HashMap<Integer, ReceiverItem> getSelectedItems() {
        HashMap<Integer, ReceiverItem> selectedItems = new HashMap<>();
        List<ReceiverItem> receiverItems = AppCacheSingleton.getInstance().getSelectedListcontainer().getRecieverItems(ReceiverType.Tag);

        for (ReceiverItem receiverItem : receiverItems) {
            selectedItems.put(receiverItem.getObjectId(), receiverItem);
        }
        return selectedItems;
    }

    /*
     * Maps a localized tab title to its tag category key; custom categories keep their own name
     */
    private String getTagCategoryName(String category) {
        if (category.equals(getActivity().getString(R.string.enum_tag_category_other)))
            return TagCategoryType.Other.toString();
        if (category.equals(getActivity().getString(R.string.enum_tag_category_syllabus_themes)))
            return TagCategoryType.Læreplanstemaer.toString();
        if (category.equals(getActivity().getString(R.string.enum_tag_category_pointers)))
            return TagCategoryType.Pejlemærker.toString();

        // Any title that is not one of the three localized built-in names is taken to be the
        // category key itself.
        return category;
    }

    /**
     * Adds one tab per category, then listens for selections. The listener is added after the
     * tabs, so the first tab's automatic selection while tabs are added does not run it;
     * prepareData shows that first category itself.
     */
    private void handleTabSelection() {
        setupTabLayout(categoryNameSet);
        tlListFilterLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Turns the tab title back into the key filterDataByCategory expects, then
                // filters, sorts and inserts letter headers before handing the list to the
                // adapter.
                String categoryName = getTagCategoryName(tab.getText().toString());
                List<TagModel> tagModels = filterDataByCategory(rawData, categoryName);
                tagModels = sortListAlphabetically(tagModels);
                List<ReceiverItem> receiverItems = ReceiverUtils.addAlphabets(tagModels);
                initAdapter(receiverItems);
                // Clears any search text left from the previous tab without submitting it.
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

    private void init(String globalTagId) {
        this.globalTagId = globalTagId;
    }

    /**
     * Copies the given items so the adapter does not hold the caller's list. The first call
     * creates the adapter with the current selection; later calls only swap its data, so the
     * selection map and globalTagId are read just once. A null or empty list leaves the adapter as
     * it is.
     */
    private void initAdapter(List<ReceiverItem> receiverItems) {
        List<ReceiverItem> items = new ArrayList<>();

        HashMap<Integer, ReceiverItem> selectedItems = getSelectedItems();

        if (receiverItems == null || receiverItems.isEmpty())
            return;

        items.addAll(receiverItems);

        if (recycleAdapter == null) {
            recycleAdapter = new ReceiverItemRecycleAdapter(items, selectedItems, context, null, ReceiverType.Tag, globalTagId);
            recyclerView.setAdapter(recycleAdapter);
        } else {
            recycleAdapter.updateData(items);
        }
    }

    /**
     * Treats context as the hosting AppCompatActivity: it finds the toolbar there, installs it as
     * the action bar and lets the back icon trigger the activity's back handling.
     */
    private void initToolbar() {
        Toolbar mToolbar = context.findViewById(R.id.toolbar);
        mToolbar.setTitle(context.getString(R.string.toolbar_title_tags));

        ((AppCompatActivity) context).setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_action_back);
        mToolbar.setNavigationOnClickListener(v -> context.onBackPressed());
    }

    /**
     * Stores globalTagId in a field rather than in fragment arguments, so instances made any other
     * way have a null globalTagId.
     */
    public static TagPickerFragment newInstance(String globalTagId) {
        TagPickerFragment fragment = new TagPickerFragment();
        fragment.init(globalTagId);
        return fragment;
    }

    /**
     * Writes the tags to the cache, so the next getData uses them without a request. The TreeSet
     * removes duplicate category titles and keeps them in natural string order; for titles B, A
     * and B it holds A then B, and A is the category shown first.
     */
    private void prepareData(List<TagModel> data) {
        ArrayList<ReceiverItem> itemList = new ArrayList<>(data);
        AppCacheSingleton.getInstance().getListContainer().setRecieverItems(ReceiverType.Tag, itemList);

        categoryNameSet = new TreeSet<>();
        for (TagModel tm : data) {
            categoryNameSet.add(tm.getCategoryName(context));
        }

        // Tabs appear only when there are at least two categories; with one, its tags are shown
        // without a tab bar.
        if (categoryNameSet.size() > 1) {
            handleTabSelection();
        }

        // An empty tag list skips this step, since categoryNameSet.first() throws
        // NoSuchElementException on an empty set.
        if (data.size() != 0) {
            List<TagModel> tagModels = filterDataByCategory(data, getTagCategoryName(categoryNameSet.first()));
            tagModels = sortListAlphabetically(tagModels);
            List<ReceiverItem> receiverItems = ReceiverUtils.addAlphabets(tagModels);
            initAdapter(receiverItems);
        }
    }

    private void sendRecipientsToTheme() {
        // Posts sticky so a subscriber that registers after this fragment is gone still receives
        // the selection.
        ReceiverItemListEvent listEvent = new ReceiverItemListEvent(recycleAdapter.getLocalSelectedList(), ReceiverType.Tag);
        EventBus.getDefault().postSticky(listEvent);
    }

    /**
     * Sorts the list in place and returns the same instance. String.compareTo is case-sensitive,
     * so for example Zebra sorts before apple; a null name throws.
     */
    private List<TagModel> sortListAlphabetically(List<TagModel> list) {
        Collections.sort(list, new Comparator<TagModel>() {
            @Override
            public int compare(TagModel lhs, TagModel rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        return list;
    }

    public void initView() {
        setupRecyclerView();
    }

    // Fragment Contract.
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_subject, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Order matters: the recycler view is set up before getData, because a cached tag list is
        // shown synchronously through initAdapter, which uses recyclerView.
        initView();
        initToolbar();
        getData();
        return mainView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_add_images_to_documentation) {
            // Posts the selection, also an empty one. The fragment is removed either way.
            if (recycleAdapter != null) {
                sendRecipientsToTheme();
            }
            activityCallback.removeLastFragment();
        }
        // Returns true for every menu item, so none is passed on to other handlers.
        return true;
    }

    public void setupRecyclerView() {
        recyclerView = (IndexFastScrollRecyclerView) mainView.findViewById(R.id.recycleview_receiver_item_list);
        // Index bar settings: fully transparent background, square corners, a width of 80 and a
        // visible highlight on the current letter.
        recyclerView.setIndexBarTransparentValue(0);
        recyclerView.setIndexBarTextColor(R.color.azure_blue);
        recyclerView.setIndexbarHighLateTextColor(R.color.real_black);
        recyclerView.setIndexBarHighLateTextVisibility(true);
        recyclerView.setIndexBarCornerRadius(0);
        recyclerView.setIndexbarWidth(80);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Adds a tab for each title in TreeSet order. Fixed tab mode is used only when the count
     * equals TAB_COUNT_FIXED; any other count scrolls.
     */
    public void setupTabLayout(TreeSet<String> subjects) {
        tlListFilterLayout = (CustomTabLayout) mainView.findViewById(R.id.tablayout_receiver_filter_list);
        tlListFilterLayout.setVisibility(View.VISIBLE);

        for (String subject : subjects) {
            tlListFilterLayout.addTab(tlListFilterLayout.newTab().setText(subject));
        }

        if (tlListFilterLayout.getTabCount() == TAB_COUNT_FIXED) {
            tlListFilterLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tlListFilterLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    /**
     * Returning false leaves both query events to the SearchView's default handling; no filtering
     * of the tag list happens here.
     */
    @Override
    public boolean onQueryTextSubmit(String text) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        return false;
    }
}
