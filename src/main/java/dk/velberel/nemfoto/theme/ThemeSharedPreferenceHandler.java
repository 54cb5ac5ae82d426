/*
 * Reads and writes theme data kept in shared preferences through SharedPreferenceManager's Gson
 * list helpers. Theme metadata is one list under themeMetaKey in a common preference file: each
 * method loads that list, copies or filters it, and writes the whole list back. Theme content
 * (album items, tags, recipients and children) lives in a separate preference file named by a user
 * tag. updateThemeAlbumContent reloads the stored album items, reassigns their category types and
 * saves them again.
 */
package dk.velberel.nemfoto.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.contentreceivers.ReceiverListContainer;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.SharedPreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ThemeSharedPreferenceHandler {

    public String themeMetaKey;
    public Context context;

    public ThemeSharedPreferenceHandler(Context context, String themeMetaKey) {
        this.themeMetaKey = themeMetaKey;
        this.context = context;
    }

    public void addOrUpdateThemeInPreferenceList(ThemeModel themeModel) {
        // Every theme list shares this one preference file; themeMetaKey picks which list within
        // it is changed.
        SharedPreferences sharedPref = context.getSharedPreferences("THEME_COMMON_PREF", Context.MODE_PRIVATE);
        SharedPreferenceManager prefMgr = new SharedPreferenceManager(sharedPref);
        // Get existing list
        Type listType = new TypeToken<List<ThemeModel>>() {}.getType();
        // The TypeToken keeps the generic element type, so Gson rebuilds ThemeModel objects rather
        // than untyped maps.
        List<ThemeModel> modelList = prefMgr.getListFromGson(themeMetaKey, listType);
        // Copying into an ArrayList gives a list that can be changed freely before it is written
        // back.
        List<ThemeModel> outputthemeModels = new ArrayList<>(modelList);

        // Check if it already exist and then update that item.
        boolean itemExist = false;
        // The loop keeps going after a match, so every entry with the same id is replaced.
        // Example: stored ids [a, b] updated with b give [a, b'], while a new id c is appended to
        // give [a, b, c].
        for (int i = 0; i < outputthemeModels.size(); i++) {
            if (outputthemeModels.get(i).getThemeId().equals(themeModel.getThemeId())) {
                outputthemeModels.set(i, themeModel);
                itemExist = true;
            }
        }


        // We didn't find an existing theme, so this is a new theme and it is appended
        if (!itemExist) {
            outputthemeModels.add(themeModel);
        }



        // Set the list with the new theme
        prefMgr.setListAsGson(themeMetaKey, outputthemeModels);
    }

    /**
     * Appends without checking ids, so adding a theme already stored makes a duplicate entry,
     * unlike addOrUpdateThemeInPreferenceList.
     */
    public void appendThemeToPreferenceList(ThemeModel themeModel) {
        SharedPreferences sharedPref = context.getSharedPreferences("THEME_COMMON_PREF", Context.MODE_PRIVATE);
        SharedPreferenceManager prefMgr = new SharedPreferenceManager(sharedPref);

        // Get existing list
        Type listType = new TypeToken<List<ThemeModel>>() {}.getType();
        List<ThemeModel> modelList = prefMgr.getListFromGson(themeMetaKey, listType);

        List<ThemeModel> outputthemeModels = new ArrayList<>(modelList);

        // append new
        outputthemeModels.add(themeModel);

        // Set the list with the new theme
        prefMgr.setListAsGson(themeMetaKey, outputthemeModels);
    }

    /**
     * Keeps each theme whose id differs, so all entries with that id go; an unknown id writes the
     * list back unchanged.
     */
    public void removeThemeFromPreferenceList(String themeId) {
        SharedPreferences sharedPref = context.getSharedPreferences("THEME_COMMON_PREF", Context.MODE_PRIVATE);
        SharedPreferenceManager prefMgr = new SharedPreferenceManager(sharedPref);

        // Get existing list
        Type listType = new TypeToken<List<ThemeModel>>() {}.getType();
        List<ThemeModel> modelList = prefMgr.getListFromGson(themeMetaKey, listType);

        List<ThemeModel> outputthemeModels = new ArrayList<>();
        for (ThemeModel themeModel:modelList) {
            if (!themeModel.getThemeId().equals(themeId)) {
                outputthemeModels.add(themeModel);
            }
        }

        // Commit changes
        prefMgr.setListAsGson(themeMetaKey, outputthemeModels);
    }

    public void saveThemeContent(ReceiverListContainer receiverListContainer, String userTag) {
        // The file is named by userTag and is separate from the common theme file, so each tag
        // holds its own content.
        SharedPreferences sharedPref = context.getSharedPreferences(userTag, Context.MODE_PRIVATE);
        SharedPreferenceManager prefMgr = new SharedPreferenceManager(sharedPref);

        // Four fixed keys, and each write replaces the whole list stored under its key.
        prefMgr.setListAsGson("THEME_ALBUM", receiverListContainer.getAlbumItems());
        prefMgr.setListAsGson("THEME_TAGS", receiverListContainer.getRecieverItems(ReceiverType.Tag));
        prefMgr.setListAsGson("THEME_RECIPIENTS", receiverListContainer.getRecieverItems(ReceiverType.Recipient));
        prefMgr.setListAsGson("THEME_CHILDREN", receiverListContainer.getRecieverItems(ReceiverType.Children));
    }

    public void clearSharedPreferenceContent(String userTag) {
        SharedPreferences sharedPref = context.getSharedPreferences(userTag, Context.MODE_PRIVATE);
        SharedPreferenceManager prefMgr = new SharedPreferenceManager(sharedPref);

        // Only the file named by userTag is affected; the common theme list file is untouched.
        prefMgr.clearSharedPreference();
    }

    public void updateThemeAlbumContent(String userTag) {
        SharedPreferences sharedPref = context.getSharedPreferences(userTag, Context.MODE_PRIVATE);
        SharedPreferenceManager prefMgr = new SharedPreferenceManager(sharedPref);

        // The to change is MediaCategoryTypes for the photo sounds for the eventual themes.
        Type listType = new TypeToken<List<AlbumItem>>() {}.getType();
        List<AlbumItem> itemList = prefMgr.getListFromGson("THEME_ALBUM", listType);

        for (AlbumItem item:itemList) {
            // Photo sounds are checked first and skip the rest of the loop, so they keep
            // PhotoSound even when their media type is PICTURE or VIDEO. Otherwise PICTURE becomes
            // Image and VIDEO becomes Video, and any other media type keeps its stored category.
            if (item.isPhotoSound()) {
                item.setMediaCategoryType(MediaCategoryType.PhotoSound);
                continue;
            } else if (item.getMediaType().equals(MediaType.PICTURE)) {
                item.setMediaCategoryType(MediaCategoryType.Image);
            }

            if (item.getMediaType().equals(MediaType.VIDEO))
                item.setMediaCategoryType(MediaCategoryType.Video);
        }

        // The changed items are saved under the same key; without this the new categories would
        // exist only in memory.
        prefMgr.setListAsGson("THEME_ALBUM", itemList);
    }
}
