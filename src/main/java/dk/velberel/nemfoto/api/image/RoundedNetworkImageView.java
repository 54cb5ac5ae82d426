package dk.velberel.nemfoto.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;

/**
 * The login component's round image view (initials on a disc until an image is shown), which
 * can also show a bitmap of the app's own.
 */
public class RoundedNetworkImageView extends dk.velberel.commonmodules.logincomponent.api.image.RoundedNetworkImageView {
    private String url;

    public RoundedNetworkImageView(Context context) {
        super(context);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a bitmap of the app instead of a URL; kept as the default image, which the view
     * re-applies on layout. Null shows the initials.
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        url = null;
        setDefaultImageBitmap(bitmap);
        super.setImageUrl(null, null);
        setImageBitmap(bitmap);
    }

    /**
     * A new URL shows the initials until its image has loaded.
     */
    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (!TextUtils.equals(url, this.url)) {
            this.url = url;
            setDefaultImageBitmap(null);
            setImageBitmap(null);
        }
        super.setImageUrl(url, imageLoader);
    }
}
