package dk.velberel.nemfoto.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A round NetworkImageView. Until an image is shown it draws the initials on a coloured disc.
 */
public class RoundedNetworkImageView extends NetworkImageView {
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private String initials;
    private String url;

    public RoundedNetworkImageView(Context context) {
        this(context, null);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        discPaint.setColor(Color.rgb(84, 110, 122));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setInitials(String initials) {
        this.initials = initials;
        invalidate();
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

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        Drawable drawable = getDrawable();
        if (drawable == null || (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null)) {
            canvas.drawCircle(cx, cy, radius, discPaint);
            if (initials != null) {
                textPaint.setTextSize(radius * 0.8f);
                canvas.drawText(initials, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
            return;
        }
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
