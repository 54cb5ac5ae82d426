/*
 * Describes one row of the theme list. A row is either a regular theme with title, size, id,
 * description, optional global tag and album items, or a header that carries only a title and its
 * row type. The public fields are what Gson reads and writes when theme lists are stored as JSON,
 * as FileCleanupManager does.
 */
package dk.velberel.nemfoto.theme.models;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;

import java.util.ArrayList;
import java.util.List;

public class ThemeModel {
    public String title;
    public String size;
    public ThemeRecycleItemType recycleItemType;
    public String themeId;
    public String description;
    public boolean isGlobalTagTheme;
    public TagModel assosiatedGlobalTag;
    /**
     * This can be null after JSON loading or after the header constructor; getAssociatedAlbumItems
     * hides that by replacing null with an empty list.
     */
    public List<AlbumItem> associatedAlbumItems;
    public boolean showOnInfo;
    /**
     * Being transient, this flag is skipped by Gson and Java serialization, so it is false again
     * after a theme list is reloaded.
     */
    public transient boolean inAddPictureState;

    /**
     * Regular theme rows always start as TYPE_ITEM.
     */
    public ThemeModel(String title, String size, String id, String description) {
        this.title = title;
        this.size = size;
        this.themeId = id;
        this.description = description;
        this.recycleItemType = ThemeRecycleItemType.TYPE_ITEM;
    }

    /**
     * Header rows leave themeId, size, description and the album list null.
     */
    public ThemeModel(ThemeRecycleItemType headerType, String headerTitle) {
        this.title = headerTitle;
        this.recycleItemType = headerType;
    }

    /**
     * The new empty list is stored in the field, so items the caller adds to it stay on the model;
     * setAssociatedAlbumItems(null) makes the next call create a fresh list.
     */
    public List<AlbumItem> getAssociatedAlbumItems() {
        if (associatedAlbumItems == null) {
            associatedAlbumItems = new ArrayList<>();
        }

        return associatedAlbumItems;
    }

    public TagModel getAssosiatedGlobalTag() {
        return assosiatedGlobalTag;
    }

    public String getDescription() {
        return description;
    }

    public ThemeRecycleItemType getRecycleItemType() {
        return recycleItemType;
    }

    public String getSize() {
        return size;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isGlobalTagTheme() {
        return isGlobalTagTheme;
    }


    public void setAssociatedAlbumItems(List<AlbumItem> associatedAlbumItems) {
        this.associatedAlbumItems = associatedAlbumItems;
    }

    public void setAssosiatedGlobalTag(TagModel assosiatedGlobalTag) {
        this.assosiatedGlobalTag = assosiatedGlobalTag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGlobalTagTheme(boolean globalTagTheme) {
        isGlobalTagTheme = globalTagTheme;
    }

    public void setRecycleItemType(ThemeRecycleItemType recycleItemType) {
        this.recycleItemType = recycleItemType;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowOnInfo() {
        return showOnInfo;
    }

    public void setShowOnInfo(boolean showOnInfo) {
        this.showOnInfo = showOnInfo;
    }

    public boolean isInAddPictureState() {
        return inAddPictureState;
    }

    public void setInAddPictureState(boolean inAddPictureState) {
        this.inAddPictureState = inAddPictureState;
    }
}
