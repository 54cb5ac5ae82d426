/*
 * Builds a sign-in form in code, sends the user id and password to the server when the button is
 * pressed, and hands the returned token back to the caller as the activity result. The server base
 * URL comes from the starting intent's base_api_url extra.
 */
package dk.velberel.commonmodules.logincomponent.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleyFeedHandles;
import dk.velberel.commonmodules.logincomponent.api.NetworkListener;

/**
 * Stand-in for the national NemID sign-in: a user id and a password checked by the server's
 * POST /nemid/login. Returns RESULT_OK with the extra login_token; back returns RESULT_CANCELED.
 */
public class NemIdActivity extends AppCompatActivity {

	public EditText etUserId;
	public EditText etPassword;
	public Button btnLogin;
	public ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setTitle(R.string.login_nemid);

		int padding = Math.round(24 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(padding, padding, padding, padding);

		etUserId = new EditText(this);
		etUserId.setHint(R.string.login_nemid_user_id);
		etUserId.setSingleLine();
		etPassword = new EditText(this);
		etPassword.setHint(R.string.login_password_hint);
		// The password variation masks the typed characters.
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		btnLogin = new Button(this);
		btnLogin.setText(R.string.login_nemid);
		progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.GONE);

		layout.addView(etUserId, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(etPassword, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(btnLogin);
		layout.addView(progressBar);
		setContentView(layout);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	private void signIn(){
		String userId = etUserId.getText().toString().trim();
		// Only the user id is trimmed; the password is sent exactly as typed.
		String password = etPassword.getText().toString();
		// An empty field ends the attempt silently, with no request and no message.
		if(userId.isEmpty() || password.isEmpty()) return;

		// Disabling the button keeps a second request from starting while one is pending; onError
		// enables it again.
		btnLogin.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		LoginVolleyFeedHandles call = new LoginVolleyFeedHandles(this, getIntent().getStringExtra("base_api_url"));
		call.postNemIdLogin(userId, password, new NetworkListener<String>() {
			@Override
			public void onError(String error, int statusCode) {
				btnLogin.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				// The status code is not shown; every failure gets the same message.
				Toast.makeText(NemIdActivity.this, R.string.login_nemid_failed, Toast.LENGTH_LONG).show();
			}

			@Override
			public void acceptResponse(String data) {
				// postNemIdLogin does not keep the token, so the caller receives it through this
				// extra.
				setResult(RESULT_OK, new Intent().putExtra("login_token", data));
				finish();
			}
		});
	}
}
