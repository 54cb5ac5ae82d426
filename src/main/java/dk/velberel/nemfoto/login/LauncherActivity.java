/*
 * Opens the shared LoginActivity as soon as it is created and handles its result. The LOGIN_TYPE
 * extra picks the request code: LOGIN, or a missing extra, gives 100, and VALIDATION gives 101.
 * Any other value leaves 0, which onActivityResult does not handle. For 100, the returned token,
 * user id and institution id are stored in singletons and MainActivity is started. For 101, the
 * result code sets the camera child lock and the launcher backs out.
 */
package dk.velberel.nemfoto.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.commonmodules.logincomponent.LoginType;
import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.api.AppMetaManager;
import dk.velberel.nemfoto.api.ApplicationContext;
import dk.velberel.nemfoto.api.Config;
import dk.velberel.nemfoto.api.VolleySingleton;
import dk.velberel.nemfoto.camera.CameraStatusSingleton;

public class LauncherActivity extends AppCompatActivity {
    public static final String TAG = "launcher_activity";

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked here, only whether data came back. Missing id extras
        // become 0, and a missing token is null.
        if (requestCode == 100) {
            if (data != null) {
                final int userId;
                final String loginToken = data.getStringExtra("login_token");
                userId = data.getIntExtra("user_id", 0);
                final int institutionId = data.getIntExtra("institution_id", 0);

                // The token and ids are stored before MainActivity starts, so they are in place
                // when it runs. This activity is not finished here.
                VolleySingleton.getInstance().setToken(loginToken);
                Profile.getInstance().setInstitutionId(institutionId);
                Profile.getInstance().setUserId(userId);
                Intent mainActivityIntent = new Intent(this, MainActivity.class);

                startActivity(mainActivityIntent);
            }
        }

        if (requestCode == 101) {
            // Only RESULT_OK unlocks; a cancel or any other code locks.
            if (resultCode == RESULT_OK) {
                CameraStatusSingleton.getInstance().setChildStatusLocked(false);
            }
            else {
                CameraStatusSingleton.getInstance().setChildStatusLocked(true);
            }
            // Leaves the launcher after the status is recorded, using the default back behaviour.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ApplicationContext appContext = ApplicationContext.getInstance();
        // Null when the starting intent has no LOGIN_TYPE extra, and that case falls back to
        // LOGIN.
        LoginType loginType = (LoginType)getIntent().getSerializableExtra("LOGIN_TYPE");

        if(loginType == null) {
            loginType = LoginType.LOGIN;
        }

        int requestCode = 0;
        if(loginType.equals(LoginType.LOGIN)) {
            requestCode = 100;
        } else if(loginType.equals(LoginType.VALIDATION)) {
            requestCode = 101;
        }

        final Intent loginIntent = new Intent(this, LoginActivity.class);
        // These extras configure LoginActivity: API base URL, customer name, NemID flag, login
        // type and the app metadata as a JSON string.
        loginIntent.putExtra("base_api_url", Config.baseApiUrl);
        loginIntent.putExtra("customer_name", getString(R.string.customer_name));
        loginIntent.putExtra("has_nem_id", Config.hasNemId);
        loginIntent.putExtra("LOGIN_TYPE", loginType);
        AppMetaManager metaManager = new AppMetaManager(appContext);
        loginIntent.putExtra("app_meta", metaManager.getAppMetaDataModelAsJsonString());

        // LoginActivity's result comes back to onActivityResult with this request code, which
        // selects the branch there.
        startActivityForResult(loginIntent, requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
