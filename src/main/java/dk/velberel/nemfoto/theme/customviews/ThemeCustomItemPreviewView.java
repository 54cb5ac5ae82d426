/*
 * Shows a row of up to five small thumbnails for a list of album items, followed by a "+N" label
 * counting the rest. The constructors inflate the layout and look up the row container and the
 * label. init then fills the row, loading picture or video files through Picasso and using a fixed
 * icon for audio items.
 */
package dk.velberel.nemfoto.theme.customviews;

import app.text.TextMathUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;

import java.io.File;
import java.util.List;

public class ThemeCustomItemPreviewView extends RelativeLayout {

    public LinearLayout previewItemLayout;
    public TextView tvRemainingItems;

    public ThemeCustomItemPreviewView(Context context) {
        super(context);
        inflate(getContext(), R.layout.fragment_theme_album_preview, this);
        initViews();
    }

    public ThemeCustomItemPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.fragment_theme_album_preview, this);
        initViews();
    }

    private void initViews() {
        previewItemLayout = (LinearLayout) findViewById(R.id.linearlayout_theme_preview_album_items);
        tvRemainingItems = (TextView)findViewById(R.id.textview_theme_remaining_unshown_items);
    }

    public void init(List<AlbumItem> albumItems) {
        // Sizes are in pixels, not dp, and one params object is shared by every thumbnail.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(70, 70);
        int index = 0;

        for(AlbumItem item : albumItems) {
            // Once five thumbnails are placed, index stops growing, so every later item rewrites
            // the label with the same count: with 8 items, items 6 to 8 each set "+3".
            if(index >= 5) {
                tvRemainingItems.setVisibility(VISIBLE);
                int remainingItemCount = albumItems.size() - index;
                String remainingItemText = TextMathUtils.newBuilder("+")
                        .append(String.valueOf(remainingItemCount))
                        .toString();

                tvRemainingItems.setText(remainingItemText);
            } else {
                // Hides the label while the first five are placed. With five or fewer items it
                // stays hidden, and an empty list leaves its visibility untouched.
                tvRemainingItems.setVisibility(GONE);

                ImageView imageView = new ImageView(getContext());
                imageView.setPadding(0,0,8,0);
                imageView.setLayoutParams(layoutParams);

                if (item.getMediaType() == MediaType.AUDIO) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_audio_representation));
                } else {
                    File file = new File(item.getUrl());
                    // A missing file still adds an empty image view, which keeps its slot in the
                    // row.
                    if (file.exists()) {
                        Picasso.get()
                                .load(file)
                                .fit()
                                .centerCrop()
                                .into(imageView);
                    }
                }

                previewItemLayout.addView(imageView);
                index++;
            }

        }
    }
}
