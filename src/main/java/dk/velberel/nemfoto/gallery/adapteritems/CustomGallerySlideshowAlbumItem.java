/*
 * Inflates the slideshow page layout into itself and, for each item, chooses what to show by media
 * type, loading files from local paths with Picasso scaled to fit inside the image view.
 */
package dk.velberel.nemfoto.gallery.adapteritems;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;

import java.io.File;

/**
 * One slideshow page: the whole picture, a video's thumbnail with a play sign, or the audio icon.
 */
public class CustomGallerySlideshowAlbumItem extends FrameLayout {
    public ImageView ivMedia;
    public ImageView ivPlay;

    public CustomGallerySlideshowAlbumItem(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_gallery_slideshow_album_item, this);
        ivMedia = findViewById(R.id.imageview_view_gallery_slideshow_media);
        ivPlay = findViewById(R.id.imageview_view_gallery_slideshow_play);
    }

    public void setupGalleryItem(AlbumItem item) {
        // Audio items get a fixed centred icon and return before the play sign or any file is
        // touched.
        if (item.getMediaType() == MediaType.AUDIO) {
            ivMedia.setScaleType(ImageView.ScaleType.CENTER);
            ivMedia.setImageResource(R.drawable.icon_audio_representation);
            return;
        }
        boolean isVideo = item.getMediaType() == MediaType.VIDEO;
        ivPlay.setVisibility(isVideo ? VISIBLE : GONE);
        // Videos show their thumbnail file and pictures their own file; a null path leaves the
        // image view unchanged.
        String path = isVideo ? item.getThumbnailUrl() : item.getUrl();
        if (path != null) {
            Picasso.get().load(new File(path)).fit().centerInside().into(ivMedia);
        }
    }
}
