/*
 * Moves theme data between per-theme SharedPreferences, the app-wide cache and a
 * ReceiverListContainer. It loads a theme's stored tags, children, recipients and album into a
 * container, saves a titled theme through ThemeSharedPreferenceHandler after giving drafts a real
 * id, formats the album's total size, looks up cached themes by id and resets the cached
 * selection.
 */
package dk.velberel.nemfoto.theme.helpers;

import app.text.TextMathUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverListContainer;
import dk.velberel.nemfoto.contentreceivers.ReceiverUtils;
import dk.velberel.nemfoto.theme.ThemeSharedPreferenceHandler;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.SharedPreferenceManager;

import java.util.List;
import java.util.UUID;

public class ThemeSaveHelper {

    public static void bindCurrentThemeWithAssociatedSelectedData(Context context, String themeId, ReceiverListContainer listContainer) {

        // Each theme has its own preferences file named by its id, and the four keys below are
        // read from that file.
        SharedPreferences preferences = context.getSharedPreferences(themeId, Context.MODE_PRIVATE);
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(preferences);

        // The token type from ReceiverUtils tells Gson which element class to build for each
        // receiver kind, which is why these lists are raw.
        List selectedTags = sharedPreferenceManager.getListFromGson("THEME_TAGS", ReceiverUtils.getReceiverTokenType(ReceiverType.Tag));
        listContainer.setRecieverItems(ReceiverType.Tag, selectedTags);


        List selectedChildren = sharedPreferenceManager.getListFromGson("THEME_CHILDREN", ReceiverUtils.getReceiverTokenType(ReceiverType.Children));
        listContainer.setRecieverItems(ReceiverType.Children, selectedChildren);


        List selectedRecipients = sharedPreferenceManager.getListFromGson("THEME_RECIPIENTS", ReceiverUtils.getReceiverTokenType(ReceiverType.Recipient));
        listContainer.setRecieverItems(ReceiverType.Recipient, selectedRecipients);

        // The anonymous TypeToken subclass keeps the generic type, so Gson builds AlbumItem
        // elements rather than generic maps; these are appended to the container, while the
        // receiver lists go through setRecieverItems.
        List<AlbumItem> albumItems = sharedPreferenceManager.getListFromGson("THEME_ALBUM", new TypeToken<List<AlbumItem>>() {
        }.getType());

        listContainer.appendAlbumItems(albumItems);

    }

    public static void initSaveTheme(ThemeModel themeModel, ReceiverListContainer listContainer, ThemeSharedPreferenceHandler preferenceHandler) {
        // The size is set before the title check, so an untitled theme still gets its size updated
        // on the model even though nothing is saved.
        themeModel.setSize(getThemeImageSize(listContainer.getAlbumItems()));

        // An empty title means nothing is persisted.
        if (!themeModel.getTitle().isEmpty()) {

            // check if the theme was a draft before. Add it if first time else update entry by ID
            if (themeModel.getThemeId().equals("THEME_DRAFT")) {
                // The draft placeholder id is swapped for a random UUID before both handler calls,
                // so the list entry and the saved content use the same new id.
                themeModel.setThemeId(UUID.randomUUID().toString());
            }

            preferenceHandler.addOrUpdateThemeInPreferenceList(themeModel);
            preferenceHandler.saveThemeContent(listContainer, themeModel.getThemeId());
        }
    }

    /**
     * Sums the item sizes in bytes; an empty list or a zero total gives an empty string. Otherwise
     * the megabyte value is formatted with two decimals in the default locale, so 2.5 becomes
     * "2.50 MB", or "2,50 MB" where a comma is the decimal separator.
     */
    public static String getThemeImageSize(List<AlbumItem> mAlbumItems) {


        long totalByteCount = 0;
        for (AlbumItem item : mAlbumItems) {
            totalByteCount += item.getSize();
        }

        if (totalByteCount == 0) {
            return "";
        }

        return TextMathUtils.concatStrings(String.format("%.2f", FileUtils.convertFileSizeToMb(totalByteCount)), " MB");


    }

    public static ThemeModel getThemeById(String themeId) {
        ThemeModel foundTheme = null;

        // The loop does not stop at a match, so if several cached themes share an id the last one
        // wins; with no match the result is null.
        for (ThemeModel model : AppCacheSingleton.getInstance().getThemes()) {
            if (model.getThemeId().equals(themeId)) {
                foundTheme = model;
            }
        }

        return foundTheme;
    }

    /**
     * Only the recipient and children lists of the current container are cleared; the selected
     * container is then replaced by an empty one.
     */
    public static void clearThemeCache() {
        AppCacheSingleton.getInstance().getListContainer().clearReceiverItems(ReceiverType.Recipient);
        AppCacheSingleton.getInstance().getListContainer().clearReceiverItems(ReceiverType.Children);
        AppCacheSingleton.getInstance().setSelectedListcontainer(new ReceiverListContainer());
    }

    public static void updateAlbumItemsForTheme(Context context, String draftThemeId) {

    }
}
