/*
 * Holds app-wide cached state in one shared instance that is created on first use: the current
 * theme and theme list, two receiver list containers, recipients without a profile picture, the
 * portrait album item, a theme upload holder and id, and a changes flag. Callers read and write
 * these through getInstance(). The portrait flow clears the portrait item, the portrait receivers
 * and the missing-picture list after a successful upload.
 */
package dk.velberel.nemfoto;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.api.Models.NemPhotoUploadHolder;
import dk.velberel.nemfoto.contentreceivers.ReceiverListContainer;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.theme.models.ThemeModel;

import java.util.List;

public class AppCacheSingleton {

    public ThemeModel getCurrentTheme() {
        return currentTheme;
    }

    public ReceiverListContainer getListContainer() {
        return listContainer;
    }

    public ReceiverListContainer getSelectedListcontainer() {
        return selectedListcontainer;
    }

    public List<ThemeModel> getThemes() {
        return themes;
    }


    public void setCurrentTheme(ThemeModel currentTheme) {
        this.currentTheme = currentTheme;
    }

    public void setListContainer(ReceiverListContainer listContainer) {
        this.listContainer = listContainer;
    }

    public void setSelectedListcontainer(ReceiverListContainer selectedListcontainer) {
        this.selectedListcontainer = selectedListcontainer;
    }

    public void setThemes(List<ThemeModel> themes) {
        this.themes = themes;
    }

    public ThemeModel currentTheme;
    public ReceiverListContainer listContainer;
    public ReceiverListContainer selectedListcontainer;
    public List<ThemeModel> themes;

    public void setMissingProfilePictureRecipients(List<RecipientModel> missingProfilePictureRecipients) {
        this.missingProfilePictureRecipient = missingProfilePictureRecipients;
    }

    public List<RecipientModel> missingProfilePictureRecipient;

    public List<RecipientModel> getMissingProfilePictureRecipients(){
        return missingProfilePictureRecipient;
    }

    public void setPortraitAlbumItem(AlbumItem portraitAlbumItem){
        this.portraitAlbumItem = portraitAlbumItem;
    }

    public AlbumItem getPortraitAlbumItem(){
        return this.portraitAlbumItem;
    }

    /**
     * The constructor leaves this null, and no setter exists, so it stays null until assigned
     * directly.
     */
    public NemPhotoUploadHolder themePhotoUploadHolder;

    public void setHasChanges(boolean changes){
        this.hasChanges = changes;
    }

    public boolean hasChanges(){
        return  hasChanges;
    }

    public AlbumItem portraitAlbumItem;
    public String themeId;
    public boolean hasChanges;

    /**
     * Both receiver containers start non-null, so calls such as
     * getListContainer().setRecieverItems(...) work on a fresh instance without a null check.
     */
    public AppCacheSingleton() {
       listContainer = new ReceiverListContainer();
       selectedListcontainer = new ReceiverListContainer();
    }

    /**
     * Creates the instance on the first call. setInstance can replace it, and passing null makes
     * the next call build a fresh, empty cache.
     */
    public static AppCacheSingleton getInstance() {
        if (instance == null)
            instance = new AppCacheSingleton();
        return instance;
    }

    public static void setInstance(AppCacheSingleton instance) {
        AppCacheSingleton.instance = instance;
    }

    public static AppCacheSingleton instance;
}
