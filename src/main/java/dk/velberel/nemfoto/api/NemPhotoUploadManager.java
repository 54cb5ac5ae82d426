/*
 * Turns a chosen album item, or the bytes of a portrait, into a NemPhotoUploadHolder for
 * VolleyFeedHandles.postMultipartMedia. The text parts go into the holder's ordered field map
 * before setMedia is called, because setMedia reads the fields once to build the body, and a field
 * put in later would not be sent. An OutOfMemoryError while reading or assembling the media leaves
 * body null and raises the shared flag, and postMultipartMedia then reports such a holder as a
 * call without response.
 */
package dk.velberel.nemfoto.api;

import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.api.Models.NemPhotoUploadHolder;
import dk.velberel.nemfoto.contentreceivers.ReceiverListContainer;
import dk.velberel.nemfoto.contentreceivers.ReceiverUtils;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.OutOfMemoryMediaHelper;

import java.io.File;
import java.net.URLConnection;

/**
 * Builds the uploads of theme media and portraits. Media that does not fit in memory gives a
 * holder without body and sets OutOfMemoryMediaHelper.wasOutOfMemoryException.
 */
public class NemPhotoUploadManager {

    public NemPhotoUploadHolder getThemeMultipartDtm(AlbumItem albumItem, boolean isEmployeeNet, String description, String title,
                                                     ReceiverListContainer container, boolean showOnInfo, TagModel globalTag) {
        // The item's URL is used as a local file path, and its file name serves both as the part's
        // filename and as the basis for guessing the content type; an unknown extension falls back
        // to application/octet-stream.
        File file = new File(albumItem.getUrl());
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        NemPhotoUploadHolder holder = new NemPhotoUploadHolder("/media/theme", file.getName(),
                contentType != null ? contentType : "application/octet-stream");
        holder.fields.put("title", title);
        holder.fields.put("description", description);
        // Each receiver list is sent as the string from ReceiverUtils, or as an empty string when
        // the container holds no list of that type, so these three parts are present in every
        // upload.
        holder.fields.put("recipients", getIds(ReceiverType.Recipient, container));
        holder.fields.put("children", getIds(ReceiverType.Children, container));
        holder.fields.put("tags", getIds(ReceiverType.Tag, container));
        holder.fields.put("employeeNet", String.valueOf(isEmployeeNet));
        holder.fields.put("showOnInfo", String.valueOf(showOnInfo));
        // The globalTagId part is only sent when a global tag was chosen.
        if (globalTag != null) {
            holder.fields.put("globalTagId", String.valueOf(globalTag.getId()));
        }
        // The photo-sound check comes first, so such an item is labelled PhotoSound whatever its
        // media type; any type other than video or audio is sent as Photo.
        holder.fields.put("mediaType", albumItem.isPhotoSound() ? "PhotoSound" : albumItem.getMediaType() == MediaType.VIDEO ? "Video"
                : albumItem.getMediaType() == MediaType.AUDIO ? "Sound" : "Photo");
        // Reading the whole file and joining it with the parts can run out of memory for large
        // videos; body then stays null.
        try {
            holder.setMedia(FileUtils.ConvertFileToByteArray(file));
        } catch (OutOfMemoryError e) {
            OutOfMemoryMediaHelper.wasOutOfMemoryException = true;
        }
        return holder;
    }

    public NemPhotoUploadHolder preparePortraitMultipartDtm(byte[] image, RecipientModel recipient) {
        NemPhotoUploadHolder holder = new NemPhotoUploadHolder("/media/portrait", "portrait.jpg", "image/jpeg");
        holder.fields.put("recipientId", String.valueOf(recipient.getObjectId()));
        // A recipient without a type sends an empty recipientType part rather than leaving the
        // part out.
        holder.fields.put("recipientType", recipient.getRecipientType() == null ? "" : recipient.getRecipientType().name());
        try {
            holder.setMedia(image);
        } catch (OutOfMemoryError e) {
            OutOfMemoryMediaHelper.wasOutOfMemoryException = true;
        }
        return holder;
    }

    /**
     * Empty when the container has no list for the type, so ReceiverUtils is only asked for lists
     * that exist.
     */
    private static String getIds(ReceiverType type, ReceiverListContainer container) {
        return container.getRecieverItems(type) == null ? "" : ReceiverUtils.getReceiversAsString(type, container);
    }
}
