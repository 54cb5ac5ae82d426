/*
 * Inflates its layout into itself on construction and caches the five child views as public
 * fields. init and updateTextWithSize then fill those views, and the three getters return the
 * cached button views as they are.
 */
package dk.velberel.nemfoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.nemfoto.R;

/**
 * Section header with a headline and an item count. The media row also shows album, camera and
 * sound buttons.
 */
public class CustomAddItemView extends LinearLayout {
    public TextView tvHeadline;
    public TextView tvCount;
    public ImageView ivAlbum;
    public ImageView ivCamera;
    public ImageView ivSound;

    public CustomAddItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with this view as its root, so it must exist before the
        // findViewById calls below. An id missing from the layout leaves its field null.
        inflate(getContext(), R.layout.view_add_item, this);
        tvHeadline = findViewById(R.id.textview_view_add_item_headline);
        tvCount = findViewById(R.id.textview_view_add_item_count);
        ivAlbum = findViewById(R.id.imageview_view_add_item_album);
        ivCamera = findViewById(R.id.imageview_view_add_item_camera);
        ivSound = findViewById(R.id.imageview_view_add_item_sound);
    }

    public void init(String headline, int count, boolean isMediaRow) {
        tvHeadline.setText(headline);
        updateTextWithSize(count);
        // GONE rather than INVISIBLE, so a row that is not the media row takes no space for the
        // three buttons. Calling init again with true shows them again.
        int visibility = isMediaRow ? VISIBLE : GONE;
        ivAlbum.setVisibility(visibility);
        ivCamera.setVisibility(visibility);
        ivSound.setVisibility(visibility);
    }

    /**
     * Writes the number as plain decimal text, so 0 shows "0"; there is no plural form and no
     * special text for an empty section.
     */
    public void updateTextWithSize(int count) {
        tvCount.setText(String.valueOf(count));
    }

    public ImageView getAlbumView() {
        return ivAlbum;
    }

    public ImageView getCameraView() {
        return ivCamera;
    }

    public ImageView getSoundItem() {
        return ivSound;
    }
}
