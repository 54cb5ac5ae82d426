// Stand-in for the BlurView library's RenderScript blur algorithm: it holds nothing and blurs nothing.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {
    public RenderScriptBlur(Context context) {
    }
}
