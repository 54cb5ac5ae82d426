// Stand-in for the BlurView library (eightbitlab.com.blurview): a plain translucent backing, no real blur.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    public BlurView(Context context) {
        super(context);
        init();
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        if (getBackground() == null) {
            setBackgroundColor(Color.argb(200, 255, 255, 255));
        }
    }

    public BlurViewFacade setupWith(ViewGroup rootView) {
        return new BlurViewFacade();
    }

    /** What setupWith hands back: each setter returns it, as the library's chain does. */
    public static class BlurViewFacade {
        public BlurViewFacade setBlurAlgorithm(RenderScriptBlur algorithm) {
            return this;
        }

        public BlurViewFacade setBlurRadius(float radius) {
            return this;
        }
    }
}
