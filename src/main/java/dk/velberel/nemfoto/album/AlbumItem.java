/*
 * Serializable record for one grid entry, holding its file path, media kind, MediaStore id, size
 * and display state. The three-argument constructor builds it from MediaStore rows, the saved
 * selection file is read back as a list of these, and a video's url is rewritten when it is
 * prepared for compression.
 */
package dk.velberel.nemfoto.album;

import dk.velberel.nemfoto.utils.MediaUtil;

import java.io.Serializable;

public class AlbumItem implements Serializable {
    public int rotationDegrees;
    public boolean isChecked;
    /**
     * Set by AlbumItemView from the video's duration and shown as the duration label.
     */
    public int timestamp;
    public String thumbnailUrl;
    public String url;
    public long size;
    public MediaType mediaType;
    public MediaCategoryType mediaCategoryType;
    public Long mediaID;
    public boolean isPhotoSound;

    public AlbumItem(String url) {
        this.url = url;
    }

    /**
     * The kind comes from substring checks on the lower-cased MIME type, with video checked first.
     * For example, "image/jpeg" gives PICTURE and Image, while a type containing neither word
     * leaves both null, and getProcessedMediaCopies then drops the item.
     */
    public AlbumItem(String url, String mimeType, Long id) {
        mediaID = id;
        if (mimeType.toLowerCase().contains("video")) {
            this.mediaType = MediaType.VIDEO;
            this.mediaCategoryType = MediaCategoryType.Video;
            this.url = url;
        } else if (mimeType.toLowerCase().contains("image")) {
            mediaType = MediaType.PICTURE;
            mediaCategoryType = MediaCategoryType.Image;
        }
        this.url = url;
    }

    public MediaCategoryType getMediaCategoryType() {
        return mediaCategoryType;
    }

    public Long getMediaID() {
        return mediaID;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * When size is zero or negative, the file is measured through MediaUtil and the result is
     * cached; a measured size of zero is measured again on every call.
     */
    public long getSize() {

        if(size <= 0) {
            MediaUtil util = new MediaUtil();
            setSize(util.getFileSize(getUrl()));
        }

        return size;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isPhotoSound() {
        return isPhotoSound;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setMediaCategoryType(MediaCategoryType mediaCategoryType) {
        this.mediaCategoryType = mediaCategoryType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setPhotoSound(boolean photoSound) {
        isPhotoSound = photoSound;
    }

    public void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
