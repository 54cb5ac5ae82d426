/*
 * Displays one album item as a tile: the picture itself, a video's thumbnail with its time label,
 * or an audio icon with its time label. init stores the item and picks the branch by media type.
 * clickImage attaches a listener to the image view only.
 */
package dk.velberel.nemfoto.theme.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.utils.GeneralUtils;

import java.io.File;

public class ThemeCustomMediaItemView extends RelativeLayout {

    public ImageView ivMediaItem;
    public TextView tvTimeStamp;
    /**
     * Set by init, so code holding the view can read back which item it shows.
     */
    public AlbumItem item;

    public ThemeCustomMediaItemView(Context context) {
        super(context);
        inflate(getContext(), R.layout.fragment_documentation_theme_media_item, this);
        initViews();
    }

    public ThemeCustomMediaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.fragment_documentation_theme_media_item, this);
        initViews();
    }

    private void initViews() {
        ivMediaItem = (ImageView)findViewById(R.id.imageview_theme_media_item);
        tvTimeStamp = (TextView)findViewById(R.id.imageview_theme_media_timestamp);
    }

    private void loadImageFromPath(String url) {
        File file = new File(url);
        // If the file is gone, the image view keeps whatever it showed before. Picasso loads
        // asynchronously, and fit() waits until the view has been measured.
        if(file.exists()) {
            Picasso.get()
                    .load(file)
                    .fit()
                    .centerCrop()
                    .into(ivMediaItem);
        }
    }

    public void clickImage(OnClickListener listener) {
        ivMediaItem.setOnClickListener(listener);
    }

    public void init(AlbumItem item) {
        this.item = item;

        // Media types other than picture, video and audio match no branch and leave the tile
        // unchanged, apart from storing the item.
        if(item.getMediaType().equals(MediaType.PICTURE)) {
            loadImageFromPath(item.getUrl());
        } else if(item.getMediaType().equals(MediaType.VIDEO)) {
            loadImageFromPath(item.getThumbnailUrl());
            // The time label is only ever made visible here and in the audio branch. For a picture
            // it keeps the visibility set in the layout.
            tvTimeStamp.setVisibility(View.VISIBLE);
            tvTimeStamp.setText(GeneralUtils.getTimeFormatedStringFromMillisecondInt(item.getTimestamp()));
        } else if(item.getMediaType() == MediaType.AUDIO) {
            ivMediaItem.setImageDrawable(getResources().getDrawable(R.drawable.icon_audio_representation));

            tvTimeStamp.setVisibility(View.VISIBLE);
            tvTimeStamp.setText(GeneralUtils.getTimeFormatedStringFromMillisecondInt(item.getTimestamp()));
        }
    }
}
