package dk.velberel.nemfoto.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's activities. Fragments rely on the support fragment manager and the
 * support action bar that AppCompatActivity provides.
 */
public class BaseActivity extends AppCompatActivity {
}
