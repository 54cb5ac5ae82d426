/*
 * Shows one captured photo or album item as an image with a tick overlay that marks it as
 * selected. Both constructors inflate the item layout into this view and cache its children. One
 * of the init overloads then fills the image. The checked state is kept twice, in the overlay's
 * visibility and in isTicked, and setImageChecked, toggleImageChecked and init(AlbumItem) each
 * change one or both of them. Clicks on the image go to the listener given to tickImage.
 */
package dk.velberel.nemfoto.camera.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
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

import io.fotoapparat.result.BitmapPhoto;

import java.io.File;

public class CameraResultImageView extends RelativeLayout {

    public RelativeLayout resultTickLayout;
    public ImageView ivResult;
    public ImageView ivResultTick;
    public TextView tvTimeStamp;
    /**
     * Starts true before any init call; only toggleImageChecked and init(AlbumItem) change it.
     */
    public boolean isTicked=true;

    public CameraResultImageView(Context context) {
        super(context);
        inflate(context,R.layout.fragment_camera_image_result_item,this);
        initViews();
    }

    public CameraResultImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context,R.layout.fragment_camera_image_result_item,this);
        initViews();

    }


    private void initViews(){
        ivResult = findViewById(R.id.camera_result_image);
        ivResultTick = findViewById(R.id.camera_result_tick);
        tvTimeStamp = findViewById(R.id.camera_result_timestamp);
        resultTickLayout = findViewById(R.id.camera_result_tick_overlay);
    }


    public void init(BitmapPhoto bitmapPhoto) {
        ivResult.setImageBitmap(bitmapPhoto.bitmap);
        // The view is turned, not the bitmap: a photo with rotationDegrees 90 gives a view
        // rotation of -90.
        ivResult.setRotation(-bitmapPhoto.rotationDegrees);
    }

    public void init(Bitmap bitmap){
        ivResult.setImageBitmap(bitmap);
    }

    /**
     * Changes only the overlay; isTicked keeps its value.
     */
    public void setImageChecked(boolean checked){
        resultTickLayout.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }

    public void tickImage(OnClickListener clickListener){
        ivResult.setOnClickListener(clickListener);
    }

    /**
     * The overlay and isTicked are flipped separately and the new isTicked is returned, so after
     * the call they agree only if they agreed before it.
     */
    public boolean toggleImageChecked(){
        resultTickLayout.setVisibility(resultTickLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

        isTicked = !isTicked;

        return isTicked;
    }

    public void init(AlbumItem albumItem) {
        boolean isVideo = albumItem
                .getMediaType()
                .equals(MediaType.VIDEO);

        String url = "";

        // Videos show the formatted timestamp label and load their thumbnail, while pictures load
        // the item's own url.
        if (isVideo) {
            tvTimeStamp.setVisibility(View.VISIBLE);
            tvTimeStamp.setText(GeneralUtils.getTimeFormatedStringFromMillisecondInt(albumItem.getTimestamp()));
            url = albumItem.getThumbnailUrl();
        } else if (albumItem.getMediaType().equals(MediaType.PICTURE)) {
            url = albumItem.getUrl();
        }

        File file = new File(url);

        // Picasso is asked to load only when the file is on disk; otherwise ivResult keeps
        // whatever image it already had. fit and centerCrop scale the image to the view's bounds
        // and crop the overflow.
        if (file.exists()) {
            Picasso.get()
                    .load(file)
                    .fit()
                    .centerCrop()
                    .into(ivResult);
        }

        // The overlay and isTicked follow the item's checked flag.
        isTicked = albumItem.isChecked();
        int visibleState = albumItem.isChecked() ? View.VISIBLE : View.INVISIBLE;

        resultTickLayout.setVisibility(visibleState);
    }
}
