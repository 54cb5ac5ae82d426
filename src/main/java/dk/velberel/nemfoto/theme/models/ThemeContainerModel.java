/*
 * Plain data holder that groups a theme's recipients, tags and images as three lists with public
 * fields and matching accessors. Nothing is initialised, so each list stays null until set, and
 * the setters store the caller's list reference as it is.
 */
package dk.velberel.nemfoto.theme.models;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;

import java.util.List;

public class ThemeContainerModel {

    public List<RecipientModel> recipients;
    public List<TagModel> tags;
    public List<AlbumItem> images;

    public List<AlbumItem> getImages() {
        return images;
    }

    public List<RecipientModel> getRecipients() {
        return recipients;
    }

    public List<TagModel> getTags() {
        return tags;
    }

    public void setImages(List<AlbumItem> images) {
        this.images = images;
    }

    public void setRecipients(List<RecipientModel> recipients) {
        this.recipients = recipients;
    }

    public void setTags(List<TagModel> tags) {
        this.tags = tags;
    }

}
