// Stand-in for the uCrop library's crop screen: the picture with a movable crop frame, Cancel and Crop; Crop writes the frame as JPEG to the output Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private static final int MAX_SIDE = 2048;

    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        Bitmap bitmap = decode(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // An unreadable picture only shows a toast and closes with the default cancelled result,
        // whereas uCrop returns UCrop.RESULT_ERROR with the error attached.
        if (bitmap == null) {
            Toast.makeText(this, "The picture cannot be read", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (intent.hasExtra(UCrop.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, 0));
        }
        int barColor = intent.getIntExtra(UCrop.EXTRA_TOOLBAR_COLOR, Color.DKGRAY);
        int textColor = Color.red(barColor) * 299 + Color.green(barColor) * 587 + Color.blue(barColor) * 114 > 150000
                ? Color.BLACK : Color.WHITE;

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(barColor);
        bar.addView(barButton("Cancel", textColor, view -> finish()));
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(barButton("Crop", textColor, view -> crop()));

        cropView = new CropView(this, bitmap, intent.getBooleanExtra(UCrop.EXTRA_FREE_STYLE_CROP, false));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private Button barButton(String text, int textColor, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(textColor);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        return button;
    }

    /** Decoded at most MAX_SIDE pixels on its longer side. */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = openInput(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = openInput(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private InputStream openInput(Uri uri) throws IOException {
        return "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
    }

    private void crop() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap bitmap = cropView.bitmap;
        RectF frame = cropView.frame;
        int left = Math.min(Math.round(frame.left), bitmap.getWidth() - 1);
        int top = Math.min(Math.round(frame.top), bitmap.getHeight() - 1);
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top,
                Math.max(1, Math.min(Math.round(frame.width()), bitmap.getWidth() - left)),
                Math.max(1, Math.min(Math.round(frame.height()), bitmap.getHeight() - top)));
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output, "wt")) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | RuntimeException e) {
            // A failed save leaves this screen open with no result set, whereas uCrop finishes
            // with UCrop.RESULT_ERROR.
            Toast.makeText(this, "The picture cannot be saved", Toast.LENGTH_LONG).show();
            return;
        }
        // This stub sets the output Uri as the result's data, whereas uCrop puts it in the extra
        // that UCrop.getOutput reads and adds the crop's size and offset.
        setResult(RESULT_OK, new Intent().setData(output));
        finish();
    }

    /** Shows the picture fitted in the view with the crop frame; corners resize the frame, its inside moves it. */
    private static class CropView extends View {

        final Bitmap bitmap;
        /** In bitmap pixels; starts as the whole picture. */
        final RectF frame;
        private final boolean freeStyle;
        private final float ratio;
        private final RectF shown = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float touchSlop = 24 * getResources().getDisplayMetrics().density;
        private float scale = 1;
        private int corner = -1;
        private boolean moving;
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap, boolean freeStyle) {
            super(context);
            this.bitmap = bitmap;
            this.freeStyle = freeStyle;
            frame = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            ratio = frame.width() / frame.height();
            setBackgroundColor(Color.BLACK);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float pad = touchSlop;
            scale = Math.min((w - 2 * pad) / bitmap.getWidth(), (h - 2 * pad) / bitmap.getHeight());
            float left = (w - bitmap.getWidth() * scale) / 2, top = (h - bitmap.getHeight() * scale) / 2;
            shown.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, shown, null);
            float l = shown.left + frame.left * scale, t = shown.top + frame.top * scale;
            float r = shown.left + frame.right * scale, b = shown.top + frame.bottom * scale;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawRect(shown.left, shown.top, shown.right, t, paint);
            canvas.drawRect(shown.left, b, shown.right, shown.bottom, paint);
            canvas.drawRect(shown.left, t, l, b, paint);
            canvas.drawRect(r, t, shown.right, b, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(touchSlop / 8);
            canvas.drawRect(l, t, r, b, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < 4; i++) {
                canvas.drawCircle(i % 2 == 0 ? l : r, i < 2 ? t : b, touchSlop / 4, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = (event.getX() - shown.left) / scale, y = (event.getY() - shown.top) / scale;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    corner = -1;
                    float slop = touchSlop / scale;
                    for (int i = 0; i < 4; i++) {
                        float cx = i % 2 == 0 ? frame.left : frame.right, cy = i < 2 ? frame.top : frame.bottom;
                        if (Math.abs(x - cx) < slop && Math.abs(y - cy) < slop) {
                            corner = i;
                        }
                    }
                    moving = corner < 0 && frame.contains(x, y);
                    lastX = x;
                    lastY = y;
                    return corner >= 0 || moving;
                case MotionEvent.ACTION_MOVE:
                    if (corner >= 0) {
                        dragCorner(x, y);
                    } else if (moving) {
                        float dx = Math.max(-frame.left, Math.min(x - lastX, bitmap.getWidth() - frame.right));
                        float dy = Math.max(-frame.top, Math.min(y - lastY, bitmap.getHeight() - frame.bottom));
                        frame.offset(dx, dy);
                        lastX = x;
                        lastY = y;
                    }
                    invalidate();
                    return true;
                default:
                    corner = -1;
                    moving = false;
                    return true;
            }
        }

        /** The opposite corner stays put; without free style the frame keeps the source's aspect ratio. */
        private void dragCorner(float x, float y) {
            boolean left = corner % 2 == 0, top = corner < 2;
            float ox = left ? frame.right : frame.left, oy = top ? frame.bottom : frame.top;
            float maxW = left ? ox : bitmap.getWidth() - ox, maxH = top ? oy : bitmap.getHeight() - oy;
            float min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
            float w = Math.max(min, Math.min(left ? ox - x : x - ox, maxW));
            float h = Math.max(min, Math.min(top ? oy - y : y - oy, maxH));
            // This stub lets the corners be dragged even without free style and only keeps the
            // ratio, whereas in uCrop the frame can be resized only when free style crop is
            // enabled.
            if (!freeStyle) {
                h = w / ratio;
                if (h > maxH) {
                    h = maxH;
                    w = h * ratio;
                }
            }
            frame.left = left ? ox - w : ox;
            frame.right = frame.left + w;
            frame.top = top ? oy - h : oy;
            frame.bottom = frame.top + h;
        }
    }
}
