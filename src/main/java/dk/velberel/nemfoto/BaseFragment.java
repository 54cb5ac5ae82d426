/*
 * On attach, keeps the host as an Activity, and also as activityCallback when it implements
 * ActivityCallbackListener; otherwise activityCallback stays null.
 */
package dk.velberel.nemfoto;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.nemfoto.activities.ActivityCallbackListener;

public abstract class BaseFragment extends Fragment {

    public ActivityCallbackListener activityCallback;
    public Activity context;

    @Override
    public void onAttach(Context context) {
        // The host context must be an Activity, or this cast throws ClassCastException.
        this.context = (Activity) context;
        super.onAttach(context);

        if(context instanceof ActivityCallbackListener) {
            activityCallback = (ActivityCallbackListener)context;
        }
    }
}
