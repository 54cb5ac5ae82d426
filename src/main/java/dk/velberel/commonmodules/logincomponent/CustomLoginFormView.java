package dk.velberel.commonmodules.logincomponent;

import android.content.Context;
import android.util.AttributeSet;

import eightbitlab.com.blurview.BlurView;

/**
 * The login form's container: a BlurView that LoginActivity blurs over its parent and clips to its
 * background's outline. ClippedBlurView is a final Kotlin class, so this extends BlurView itself.
 */
public class CustomLoginFormView extends BlurView {
  public CustomLoginFormView(Context context) {
    super(context);
  }

  public CustomLoginFormView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomLoginFormView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
