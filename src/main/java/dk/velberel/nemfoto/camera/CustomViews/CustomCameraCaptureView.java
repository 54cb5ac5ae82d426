/*
 * Capture button that shows either a picture icon, or a video icon together with a film spinner,
 * depending on the media type. The constructors inflate the layout and cache the three icons.
 * init(MediaType) then chooses which of them are visible, and getIvVideoFilmSpinner hands the
 * spinner to callers.
 */
package dk.velberel.nemfoto.camera.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.MediaType;

public class CustomCameraCaptureView extends RelativeLayout {

    public ImageView ivPictureCapture;
    public ImageView ivVideoCapture;
    public ImageView ivVideoFilmSpinner;

    public CustomCameraCaptureView(Context context) {
        super(context);
        inflate(context,R.layout.fragment_camera_video_play_capture,this);
        initViews();
    }

    public CustomCameraCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context,R.layout.fragment_camera_video_play_capture,this);
        initViews();
    }

    private void initViews(){
        ivPictureCapture = findViewById(R.id.imageview_camera_capture_image);
        ivVideoCapture = findViewById(R.id.imageview_camera_video_play);
        ivVideoFilmSpinner =  findViewById(R.id.imageview_camera_film_spinner);
        // Raises the spinner above its sibling views in drawing order so that it is drawn over the
        // video icon.
        ivVideoFilmSpinner.bringToFront();
    }

    public ImageView getIvVideoFilmSpinner() {
        return ivVideoFilmSpinner;
    }

    /**
     * Every type other than PICTURE takes the video branch, not only VIDEO. GONE also removes the
     * hidden icons from layout, so they take no space.
     */
    public void init(MediaType mediaType) {
        if(mediaType.equals(MediaType.PICTURE)){
            ivPictureCapture.setVisibility(View.VISIBLE);
            ivVideoCapture.setVisibility(View.GONE);
            ivVideoFilmSpinner.setVisibility(View.GONE);
        }else{
            ivPictureCapture.setVisibility(View.GONE);
            ivVideoCapture.setVisibility(View.VISIBLE);
            ivVideoFilmSpinner.setVisibility(View.VISIBLE);
        }
    }
}
