/*
 * A BlurView that clips everything it draws, the blur included, to a rounded rectangle whose
 * corner radius scales with the screen's horizontal density.
 */
package dk.velberel.commonmodules.logincomponent

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.DisplayMetrics
import eightbitlab.com.blurview.BlurView

class ClippedBlurView : BlurView {
    override fun draw(canvas: Canvas) {
        // xdpi is divided by the 160 dpi baseline, times 10 and rounded, so 320 xdpi gives a 20 px
        // radius. The rect is inset 1 px at the top and left and 2 px at the right and bottom.
        val radius = Math.round(context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT * 10f).toFloat()
        val path = Path()
        path.addRoundRect(
                RectF(1F, 1F, (width - 2).toFloat(), (height - 2).toFloat()), radius, radius,
                Path.Direction.CW
        )
        // Clipping must come before super.draw, or the blur would paint past the rounded corners.
        canvas.clipPath(path)
        super.draw(canvas)
    }

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
    }
}
