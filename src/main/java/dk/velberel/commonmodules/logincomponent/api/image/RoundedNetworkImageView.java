/*
 * Clips every draw to the largest circle centred in the view. When no real image is present, it
 * fills that circle with the chosen colour, or gray, and centres the initials in white.
 * setInitials and setDefaultImageColour invalidate the view, so the fallback redraws at once.
 */
package dk.velberel.commonmodules.logincomponent.api.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Round NetworkImageView. Until an image (loaded or default) is set it shows the initials on a
 * disc of the default image colour.
 */
public class RoundedNetworkImageView extends NetworkImageView {
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Path clipPath = new Path();
  public String initials;
  public int defaultImageColour;

  public RoundedNetworkImageView(Context context) {
    super(context);
  }

  public RoundedNetworkImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setInitials(String initials) {
    this.initials = initials;
    invalidate();
  }

  public void setDefaultImageColour(int defaultImageColour) {
    this.defaultImageColour = defaultImageColour;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float centerX = getWidth() / 2f;
    float centerY = getHeight() / 2f;
    // A 100 by 80 view gives a circle of radius 40 centred at (50, 40).
    float radius = Math.min(centerX, centerY);
    this.clipPath.reset();
    this.clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
    canvas.clipPath(this.clipPath);
    // NetworkImageView clears the image with setImageBitmap(null): a BitmapDrawable without bitmap.
    Drawable drawable = getDrawable();
    // Any other drawable counts as an image, and NetworkImageView draws it inside the clip.
    if (drawable != null && !(drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null)) {
      super.onDraw(canvas);
      return;
    }

    // 0 means no colour was set.
    this.paint.setColor(this.defaultImageColour != 0 ? this.defaultImageColour : Color.GRAY);
    canvas.drawCircle(centerX, centerY, radius, this.paint);
    if (this.initials != null) {
      this.paint.setColor(Color.WHITE);
      this.paint.setTextAlign(Paint.Align.CENTER);
      this.paint.setTextSize(radius * 0.8f);
      // The text size is 0.8 of the radius, e.g. 32 for radius 40. Ascent is negative, so
      // subtracting half of descent plus ascent moves the baseline down and centres the letters
      // vertically.
      canvas.drawText(this.initials, centerX, centerY - (this.paint.descent() + this.paint.ascent()) / 2, this.paint);
    }
  }
}
