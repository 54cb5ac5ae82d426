/*
 * Lists the institution's themes in a recycler: a header row, the user's own themes read from
 * shared preferences, then a second header and one row per global tag. onCreateView drives the
 * order: initViews, then getData, then getTagData, which ends in initAdapter either at once or
 * after a network reply, then initToolbar. getData and prepareTagDataAsTheme both append to
 * myThemeDataList, which the adapter displays, while tagThemeDataList only supplies stored
 * settings for tag rows. initAdapter registers the fragment on EventBus and onStop unregisters it.
 * A sticky camera event arriving in between marks the list as being in adding state.
 */
package dk.velberel.nemfoto.theme.fragments;

import app.text.TextMathUtils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import dk.velberel.nemfoto.AlbumItemEvent;
import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.FragmentTransitionType;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.api.NetworkListener;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;
import dk.velberel.nemfoto.theme.ThemeRecycleAdapter;
import dk.velberel.nemfoto.theme.ThemeSharedPreferenceHandler;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.theme.models.ThemeRecycleItemType;
import dk.velberel.nemfoto.utils.SharedPreferenceManager;
import dk.velberel.nemfoto.utils.ThemeSharedPreferenceAdapter;
import dk.velberel.nemfoto.views.CustomInputDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemesFragment extends BaseFragment {

    public View mainView;
    public RecyclerView recyclerView;
    public LinearLayoutManager linearLayoutManager;
    public ThemeRecycleAdapter recyleAdapter;
    /**
     * Rows handed to the adapter, in display order: header models mixed with theme items. It is
     * created once in onCreate and refilled on each view creation.
     */
    public List<ThemeModel> myThemeDataList;
    /**
     * Stored global tag themes, used only as a lookup when building tag rows.
     */
    public List<ThemeModel> tagThemeDataList;
    /**
     * Set by the camera event and reset on pause and in initAdapter. It is passed to the adapter
     * on updates.
     */
    public boolean areThemesInAddingState;
    public boolean firstStart = false;

    public String TAG_DOCUMENTATION_THEME = "DOCUMENTATION_THEME";

    private void cacheThemeList() {
        // Headers are dropped so the cache holds only theme items, own themes and tag themes
        // alike.
        List<ThemeModel> filteredThemeModelList = new ArrayList<>();

        for(ThemeModel mData : myThemeDataList) {
           if(mData.getRecycleItemType().equals(ThemeRecycleItemType.TYPE_ITEM)) {
               filteredThemeModelList.add(mData);
           }
        }

        AppCacheSingleton.getInstance().setThemes(filteredThemeModelList);
    }

    private void getData() {
        // Themes are stored per institution: the key within this preferences file is the
        // institution id.
        SharedPreferences sharedPreferences = context.getSharedPreferences("THEME_COMMON_PREF", context.MODE_PRIVATE);
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(sharedPreferences);

        // Gson needs a TypeToken to recover the element type of the generic list at run time.
        Type listType = new TypeToken<List<ThemeModel>>(){}.getType();
        String institutionID = String.valueOf(Profile.getInstance().getInstitutionId());

        // Cleared first because onCreateView calls this again whenever the view is recreated;
        // without this the rows would repeat.
        myThemeDataList.clear();
        tagThemeDataList.clear();

        ThemeModel headderModel = new ThemeModel(ThemeRecycleItemType.TYPE_HEADDER, this.context.getResources().getString(R.string.themes_defaults_header_cell_title));
        myThemeDataList.add(headderModel);

        List<ThemeModel> themeList = sharedPreferenceManager.getListFromGson(institutionID, listType);
        ThemeSharedPreferenceAdapter.adaptThemeListWithMediaCategory(themeList);

        ThemeSharedPreferenceHandler themeSharedPreferenceHandler = new ThemeSharedPreferenceHandler(context, institutionID);

        // Every stored theme, tag themes included, is passed to the handler before the split
        // below.
        for (ThemeModel theme: themeList) {
            themeSharedPreferenceHandler.addOrUpdateThemeInPreferenceList(theme);
            themeSharedPreferenceHandler.updateThemeAlbumContent(theme.getThemeId());
        }


        // Global tag themes are held back here and only reappear as rows through
        // prepareTagDataAsTheme. A stored tag theme with no matching global tag is therefore not
        // shown.
        for (ThemeModel theme: themeList) {
            if(theme.isGlobalTagTheme()) {
                tagThemeDataList.add(theme);
            } else {
                myThemeDataList.add(theme);
            }
        }
    }

    private void getTagData() {
        List<ReceiverItem> storedTagReceiverItems = AppCacheSingleton.getInstance().getListContainer().getRecieverItems(ReceiverType.Tag);

        // The network is used only when the cache holds no tag receivers. prepareTagDataAsTheme
        // fills that cache, so later visits skip the request.
        if(storedTagReceiverItems == null ||
                storedTagReceiverItems.size() == 0) {

            activityCallback.setProgressVisibility("", true, null);

            new VolleyFeedHandles(this.context).getTagsFromInstitutionId(Profile.getInstance().getInstitutionId(), new NetworkListener<TagModel[]>() {
                @Override
                public void onError(String message, int status) {
                    // On failure the list is still built, just without the tag header and tag
                    // rows.
                    activityCallback.setProgressVisibility("", false, null);
                    initAdapter();
                }

                @Override
                public void acceptResponse(TagModel[] response) {
                    // An empty or null reply likewise adds no tag section.
                    if(response != null &&
                            response.length != 0) {
                        List<TagModel> tagList = Arrays.asList(response);
                        prepareTagDataAsTheme(tagList);
                    }

                    initAdapter();
                    activityCallback.setProgressVisibility("", false, null);
                }
            });
        } else {
            List<TagModel> tagRecieverList = new ArrayList<>();

            // Only items of type Tag are kept, and each one is cast to TagModel, so cached Tag
            // receivers must be TagModel instances.
            for(ReceiverItem item : storedTagReceiverItems) {
                if(item.getReceiverType().equals(ReceiverType.Tag)) {
                    tagRecieverList.add((TagModel)item);
                }
            }

            prepareTagDataAsTheme(tagRecieverList);
            initAdapter();
        }
    }

    private void initAdapter() {
        cacheThemeList();
        // Reset before registering: the first registration at once delivers any sticky
        // AlbumItemEvent on the main thread. That sets the flag back to true before updateAdapter
        // reads it below.
        areThemesInAddingState = false;
        // EventBus throws if the same subscriber is registered twice, and this method can run on
        // every view creation. A tag reply that arrives after the fragment was removed must not
        // register it again, since its onStop has already unregistered it.
        if(!EventBus.getDefault().isRegistered(this) && isAdded()){
            EventBus.getDefault().register(this);
        }

        if(this.myThemeDataList == null) {
            return;
        }

        // The adapter is built once per fragment, and later view creations reuse it and only pass
        // the new rows and the flag. An item click opens the details screen for that theme, and a
        // header click asks for a new theme name.
        if(recyleAdapter == null) {
            recyleAdapter = new ThemeRecycleAdapter(this.myThemeDataList, context, themeModel -> {
                ThemeItemDetailsFragment fragment = ThemeItemDetailsFragment.newInstance(themeModel, true);
                activityCallback.switchFragment(fragment, FragmentTransitionType.RIGHT_TO_LEFT, false);
            }, headerModel -> {
                buildInputThemeNameDialog();
            });
            recyclerView.setAdapter(recyleAdapter);
        } else {
            recyleAdapter.updateAdapter(this.myThemeDataList, areThemesInAddingState);
        }
    }

    private void initToolbar() {
        // The toolbar belongs to the hosting activity, found through context. Its navigation icon
        // acts as a back press.
        Toolbar toolbar = (Toolbar)context.findViewById(R.id.toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.events_tabbar_item_title));
        ((AppCompatActivity)context).setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_action_logout);
        toolbar.setNavigationOnClickListener(view -> context.onBackPressed());
    }

    private void initViews() {
        // Runs on every onCreateView. With a kept mainView it finds the same recycler and gives it
        // a fresh layout manager.
        recyclerView = (RecyclerView)mainView.findViewById(R.id.recycleview_theme_item_list);
        linearLayoutManager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    public static ThemesFragment newInstance() {
        ThemesFragment fragment = new ThemesFragment();
        return fragment;
    }

    private void prepareTagDataAsTheme(List<TagModel> tagList) {
        // The full tag list is cached, global or not; only global tags become rows below.
        List<ReceiverItem> receiverItemList = new ArrayList<>(tagList);

        AppCacheSingleton.getInstance().getListContainer().setRecieverItems(ReceiverType.Tag, receiverItemList);

        // The tag header is added even when no tag turns out to be global.
        ThemeModel headderModel = new ThemeModel(ThemeRecycleItemType.TYPE_HEADDER, this.context.getResources().getString(R.string.tagthemes_defaults_header_cell_title));
        myThemeDataList.add(headderModel);

        for(TagModel model : tagList) {
            if(model.getCategory() != null &&
                    model.getCategory().getIsGlobal()) {

                String title = TextMathUtils.newBuilder("#")
                        .append(model.getName())
                        .toString();

                // The theme id joins the institution id and the tag id: institution 12 and tag 345
                // give "12_345". This id is compared against stored tag themes below.
                String identifer = String.valueOf(model.getId());
                identifer = TextMathUtils.newBuilder(String.valueOf(Profile.getInstance().getInstitutionId()))
                        .append("_")
                        .append(identifer)
                        .toString();

                String size = "";
                String description = "";
                List<AlbumItem> associatedItems = new ArrayList<>();
                boolean showOnInfo = false;

                // The first stored theme with the same id supplies size, description, info flag
                // and items. With no match, the row starts empty and is not shown on info.
                for (ThemeModel themeModel: tagThemeDataList) {
                    if(themeModel.getThemeId().equals(identifer)) {
                        size = themeModel.getSize();
                        description = themeModel.getDescription();
                        showOnInfo = themeModel.isShowOnInfo();
                        associatedItems = themeModel.getAssociatedAlbumItems();
                        break;
                    }
                }

                ThemeModel dataModel = new ThemeModel(title, size, identifer, description);
                dataModel.setGlobalTagTheme(true);
                dataModel.setShowOnInfo(showOnInfo);
                dataModel.setAssosiatedGlobalTag(model);
                dataModel.setAssociatedAlbumItems(associatedItems);
                myThemeDataList.add(dataModel);
            }

        }
    }

    public void buildInputThemeNameDialog(){
        String title = context.getResources().getString(R.string.events_name_event_message);
        String okBtnTitle = context.getResources().getString(R.string.events_name_event_message_ok_button);
        String cancelBtnTitle = context.getResources().getString(R.string.events_name_event_message_cancel_button);

        CustomInputDialog builder = new CustomInputDialog(context, title, "", "");
        builder.setPositiveButton(okBtnTitle, (dialog, which) -> {
                    // The new theme gets the fixed id THEME_DRAFT and is opened with false, where
                    // existing themes are opened with true.
                    ThemeModel model = new ThemeModel(builder.getInputValue(), "", "THEME_DRAFT", "");
                    model.setGlobalTagTheme(false);

                    ThemeItemDetailsFragment fragment = ThemeItemDetailsFragment.newInstance(model, false);
                    activityCallback.switchFragment(fragment, false);
                }
        );

        builder.setNegativeButton(cancelBtnTitle, (dialog, which) -> {
            dialog.dismiss();
        }
        );
        builder.show();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraAlbumItemEvent(AlbumItemEvent event){
        areThemesInAddingState = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the same list objects are refilled each
        // time the view is recreated.
        this.myThemeDataList = new ArrayList<>();
        this.tagThemeDataList = new ArrayList<>();
        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_theme, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, but the data below is reloaded on every call.
        if(this.mainView == null) {
            this.mainView = inflater.inflate(R.layout.fragment_themes, container, false);
        }

        initViews();
        getData();

        getTagData();

        initToolbar();

        return mainView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_theme_camera)
        {
            activityCallback.startCameraFragment();
        }
        // Returns true for every item, so any menu selection is reported as handled here.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen clears the adding state, so it lasts only until the user navigates
        // away.
        areThemesInAddingState = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in initAdapter; the next view creation registers again.
        EventBus.getDefault().unregister(this);
    }
}
