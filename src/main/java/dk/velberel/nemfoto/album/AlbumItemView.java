/*
 * Grid cell that inflates fragment_album_item, with a thumbnail, a selection overlay, a video
 * duration label and a spinner. setData binds an AlbumItem and reloads the thumbnail only when the
 * URL changes, so rebinding the same item on a redraw only updates the overlay. Videos use a
 * stored thumbnail file or a MediaStore mini thumbnail looked up by mediaID, and pictures load
 * asynchronously through Picasso.
 */
package dk.velberel.nemfoto.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.utils.GeneralUtils;
import dk.velberel.nemfoto.utils.MediaUtil;
import dk.velberel.nemfoto.views.CustomImageView;

import java.io.File;

public class AlbumItemView extends RelativeLayout {
    public Context context;

    public AlbumItem albumItem;
    public CustomImageView imageView;
    public RelativeLayout rlOverlay;
    public TextView videoOverlay;
    public ProgressBar spinner;

    public AlbumItemView(Context context) {
        super(context);
        inflate(context, R.layout.fragment_album_item, this);
        this.context = context;
        initVariables();
    }

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fragment_album_item, this);
        this.context = context;
        initVariables();
    }

    private void initVariables()
    {
        imageView = findViewById(R.id.album_image);
        rlOverlay = findViewById(R.id.album_overlay);
        videoOverlay = findViewById(R.id.album_item_video_duration);
        spinner = findViewById(R.id.pbHeaderProgress);

        rlOverlay.setVisibility(GONE);
        // The spinner starts visible and stays that way until a thumbnail is shown.
        spinner.setVisibility(VISIBLE);
    }

    /**
     * Video thumbnails and durations are read on the calling thread. The duration is stored on
     * albumItem and read back from item; these are the same object because setData assigns
     * albumItem before calling this.
     */
    private void showThumbForItem(AlbumItem item, File f)
    {

        if (item.getMediaType() == MediaType.VIDEO) {

            if(TextUtils.isEmpty(item.getThumbnailUrl()))
            {
                Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), item.getMediaID(), MediaStore.Video.Thumbnails.MINI_KIND, null);
                imageView.setImageBitmap(b);
            }
            else
            {
                Uri uri = Uri.fromFile(new File(item.getThumbnailUrl()));
                imageView.setImageURI(uri);
            }
            MediaUtil util = new MediaUtil();


            albumItem.setTimestamp(util.getDurationOfVideo(item.getUrl(), context));

            videoOverlay.setText(GeneralUtils.getTimeFormatedStringFromMillisecondInt(item.getTimestamp()));
            videoOverlay.bringToFront();
            videoOverlay.setVisibility(VISIBLE);
        } else if (item.getMediaType() == MediaType.PICTURE) {
            Picasso.get().load(f).fit().centerCrop().into(imageView);
            videoOverlay.setVisibility(GONE);
        }

        // Hidden once the load starts, even while a Picasso picture request is still pending.
        spinner.setVisibility(GONE);

    }

    public void setData(AlbumItem item, boolean isChecked) {

        // Reloads only for a new cell or one recycled to a different URL.
        if (albumItem == null || !albumItem.getUrl().equals(item.getUrl())) {

            albumItem = item;
            // A picture still loading for the previous item must not land on this one.
            Picasso.get().cancelRequest(imageView);

            File f = new File(item.getUrl());

            // When the file does not exist, no thumbnail is loaded and the spinner is shown.
            if (f.exists())
                showThumbForItem(item, f);
            else {
                imageView.setImageDrawable(null);
                spinner.setVisibility(VISIBLE);
            }

            albumItem = item;
        }

        // Applied on every bind, since a recycled cell can carry another item's checked state.
        setOverlayVisible(isChecked);
    }

    public void setOverlayVisible(boolean isChecked) {
        rlOverlay.setVisibility(isChecked ? VISIBLE : GONE);
    }

}
