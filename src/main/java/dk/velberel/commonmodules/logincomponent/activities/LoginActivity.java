/*
 * Runs the login screen that verifies an employee by password, by an SMS or email challenge code,
 * by a result from NemIdActivity or by a stored pincode, then returns a token and a chosen
 * institution to the caller. A password goes to loginWithoutChallenge when a device GUID is stored
 * for the user, and to postChallengeRequest otherwise, whose dialog leads to sendChallengeAnswer.
 * Success continues to getEmployeeMe in LOGIN mode or to validateUser in VALIDATION mode.
 * getEmployeeMe leads to handleInstanceGuid and sendInstanceGuid, then either to pin creation or
 * to buildInstitutionSelectDialog, which ends in finishLoginFlowAndPassBackToMainApp. The steps
 * share the instanceGuidKey preference key, the static current EmployeeLoginProfile and the token
 * held in LoginVolleySingleton. A ViewFlipper switches between the login form and the pin screen.
 */
package dk.velberel.commonmodules.logincomponent.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.github.lzyzsd.randomcolor.RandomColor;

import dk.velberel.commonmodules.logincomponent.CustomInputDialog;
import dk.velberel.commonmodules.logincomponent.CustomLoginFormView;
import dk.velberel.commonmodules.logincomponent.CustomMessageDialog;
import dk.velberel.commonmodules.logincomponent.LoginType;
import dk.velberel.commonmodules.logincomponent.OverlayController;
import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.StatusCodeType;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleyFeedHandles;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.api.NetworkListener;
import dk.velberel.commonmodules.logincomponent.api.image.RoundedNetworkImageView;
import dk.velberel.commonmodules.logincomponent.components.EmployeePager;
import dk.velberel.commonmodules.logincomponent.models.login.ActivationType;
import dk.velberel.commonmodules.logincomponent.models.overlay.HighlightPage;
import dk.velberel.commonmodules.logincomponent.models.overlay.HighlightPageContent;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeLoginProfile;
import dk.velberel.commonmodules.logincomponent.models.profile.InstitutionModel;
import dk.velberel.commonmodules.logincomponent.utils.DeviceUtils;
import dk.velberel.commonmodules.logincomponent.utils.LoginPrefUtils;
import dk.velberel.commonmodules.logincomponent.utils.ViewUtils;
import dk.velberel.commonmodules.logincomponent.utils.helpers.UtilsHelper;

import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Network callbacks read these fields when a response arrives, so the outcome depends on the
 * values at callback time, not at request time.
 */
public class LoginActivity extends AppCompatActivity {

	//Tag for debugging
	public static final String TAG = "login_activity";

	//Class-specific variables
	public String instanceGuidKey;
	/**
	 * Each overlay builder replaces this with the overlay it has just shown.
	 */
	public OverlayController overlayController;
	public String baseUrl;
	public String appMeta;
	public String customerName;
	public LoginType loginType;
	public boolean hasNemId;
	/**
	 * -1 means no entry yet; handlePincodeFirstTimeCreation fills the first field and then the
	 * second, and completelyResetPincodeView sets both back to -1.
	 */
	public int newPincodeFirstAttempt = -1;
	public int newPincodeSecondAttempt = -1;
	/**
	 * True only while the pin screen asks for a new pin. sendInstanceGuid sets it for users
	 * without a pincode; it is cleared when creation succeeds, fails or is abandoned with back.
	 */
	public Boolean createNewPincodeMode = false;
	/**
	 * Set when the user backs out of pin creation; while it is true, the chosen institution is not
	 * saved as the last user to login.
	 */
	public Boolean skipPincodeCreation = false;
	/**
	 * Set by a NemIdActivity result so that an empty profile response shows the
	 * could-not-find-user message; resetFormWithError clears it.
	 */
	public boolean isNemidLogin = false;

	//Display layout related variables
	public ViewFlipper viewFlipper;
	public ProgressBar progressView;
	public TextView tvForgotPassword;
	public CustomLoginFormView customLoginFormBlurView;
	public TextView tvNemId;
	public TextView tvCloseWindow;
	public TextView pincodeSubHeader;
	public EmployeePager employeePager;
	public ViewPager viewPager;
	public PinLockView pinLockView;

	/**
	 *  Initialisation of Activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Must run before initViews, which calls loginType.equals and reads hasNemId, so the
		// launching intent has to carry LOGIN_TYPE.
		handleBundleExtras();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_component_main);

		// The order matters: initViews fills the view fields, and initPincode sets pinLockView
		// before any pin screen uses it.
		initViews();
		initPager();
		initPincode();
		setupViewEvents();
	}

	/**
	 * Initialising of the type of Login and Employee Viewpager Adapter
	 */
	public void initPager(){
		final ArrayList<EmployeeLoginProfile> users = LoginPrefUtils.getStoredUsers();
		viewPager = findViewById(R.id.employee_pager);
		final LinearLayout dotHolder = findViewById(R.id.employee_pager_dotholder);
		// With no stored users only the new-user entry is shown, the dots are hidden and no page
		// listener is added.
		if(users == null || users.size() == 0){
			addStoredUserToEmployeePager(null, dotHolder);
		}
		else {
			// Example: with two stored users, addStoredUserToEmployeePager inserts the new-user
			// entry at index 0 of this same list. users then holds three items, pager page 0 is
			// the new-user entry and the stored users sit on pages 1 and 2.
			addStoredUserToEmployeePager(users, dotHolder);
			String lastUserToLogin = LoginPrefUtils.getFromPrefs(this, "last_user_to_login", "");

			// Defaults to page 0, the new-user entry, when no stored id equals the saved
			// last_user_to_login value. The loop does not break, so if several matched, the last
			// one would win.
			int index = 0;
			for (int i = 0; i < users.size(); i++) {
				if (String.valueOf(users.get(i).getId()).equals(lastUserToLogin)) index = i;
			}

			viewPager.setCurrentItem(index);
			// The dot count includes the new-user entry, because users was extended in place.
			ViewUtils.changeDot(users.size(), dotHolder, index, true);
			ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					ViewUtils.changeDot(users.size(), dotHolder, position, true);
				}

				@Override
				public void onPageScrollStateChanged(int state) {}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			};

			viewPager.addOnPageChangeListener(onPageChangeListener);
		}
	}


	/**
	 * Initialising PIN lock view
	 */
	private void initPincode(){
		pinLockView = findViewById(R.id.pin_lock_view);
		IndicatorDots indicatorDots = findViewById(R.id.indicator_dots);
		// The dots follow pinLockView's entry once they are attached; the pin length itself is set
		// per user in useViewFlipperPincode.
		pinLockView.attachIndicatorDots(indicatorDots);
		indicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED);
	}

	/**
	 * Adding the users stored sharedPreferences to the Viewpager Adapter
	 */
	private void addStoredUserToEmployeePager(ArrayList<EmployeeLoginProfile> users, LinearLayout dotHolder){
		// A null list is replaced by a new one. In both cases the placeholder is added at position
		// 0, which changes the list the caller passed in.
		if(users == null || users.size() == 0) {
			users = new ArrayList<EmployeeLoginProfile>();
			dotHolder.setVisibility(View.GONE);
		}
		// The placeholder sits on page 0, the only page where reenableLoginSubmitButton acts.
		users.add(0, new EmployeeLoginProfile(getResources().getString(R.string.quicklogin_label_name_login_newuser), ""));
		employeePager = new EmployeePager(users, dotHolder, this);
		viewPager.setAdapter(employeePager);
	}

	/**
	 *  Rebuild reactive parts of the layout in the Activity
	 */
	private void initViews(){
		progressView = findViewById(R.id.progressbar_login_component);
		tvForgotPassword = findViewById(R.id.login_component_forgot_password);
		tvNemId = findViewById(R.id.login_component_nemid);
		tvCloseWindow = findViewById(R.id.login_component_validation_close);
		viewFlipper = findViewById(R.id.view_flipper);
		pincodeSubHeader = findViewById(R.id.pincode_subHeader);
		customLoginFormBlurView = findViewById(R.id.custom_login_form);

	  	// initBlur reads the form view's parent, so it must follow the findViewById calls above.
	  	initBlur();

		// The close link is shown only in modes other than LOGIN.
		if(loginType.equals(LoginType.LOGIN)) tvCloseWindow.setVisibility(View.GONE);
		else tvCloseWindow.setVisibility(View.VISIBLE);

		if(!hasNemId) tvNemId.setVisibility(View.GONE);

		// Sets the slide-from-left animations used at startup and when the pin screen slides in.
		setViewFlipperInAnimation();
	}

	/**
	 *  Building the focus loop on the user form
	 */
	private void setupViewEvents(){

		//Show forgot password form
		tvForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {handleForgotPasswordDialog();
			}
		});

		tvNemId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onActivityResult checks for request code 102. The base URL is passed on under
				// the same key this activity reads it from.
				Intent intent = new Intent(LoginActivity.this, NemIdActivity.class);
				intent.putExtra("base_api_url", baseUrl);
				startActivityForResult(intent, 102);
			}
		});

		tvCloseWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping close returns only a cancelled result, with no token and no institution.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 *  Saves important params across destroyed lifecycle
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only these five launch values are saved. Pin-creation state, instanceGuidKey and
		// isNemidLogin are not saved, so they start over after the activity is recreated.
		outState.putString("base_api_url", baseUrl);
	  	outState.putString("app_meta", appMeta);
		outState.putString("customer_name", customerName);
		outState.putBoolean("has_nem_id", hasNemId);
		outState.putSerializable("LOGIN_TYPE", loginType);
	}

	/**
	 *  Recover the important variables across the destroyed lifecycle
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after onCreate, so initViews has already used the intent's values; these restored
		// values only affect later calls such as requests and back handling.
		baseUrl = savedInstanceState.getString("base_api_url");
	  	appMeta = savedInstanceState.getString("app_meta");
		customerName = savedInstanceState.getString("customer_name");
		hasNemId = savedInstanceState.getBoolean("has_nem_id");
		loginType = (LoginType) savedInstanceState.getSerializable("LOGIN_TYPE");
	}

	/**
	 * Blurs whatever the form's parent draws behind it, at radius 16. initViews must have found
	 * the form view before this runs.
	 */
	private void initBlur(){
		final ViewGroup rootView = (ViewGroup) customLoginFormBlurView.getParent();

	  	//Blurs the content of the parent view behind the login form
	  	customLoginFormBlurView.setupWith(rootView)
		.setBlurAlgorithm(new RenderScriptBlur(this))
		.setBlurRadius(16f);

		//Clips the blurred form to the outline of its background
		customLoginFormBlurView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
		customLoginFormBlurView.setClipToOutline(true);
	  }

	/**
	 * Main logic for the Password verification
	 **/
	public void attemptLogin(final String username, final String password, final boolean remember) {
		showProgress(true);
		UtilsHelper.hideKeyboard(this);

		//This gets the instanceGuidKey based on the Username used by the current login.
		instanceGuidKey = getInstanceGuidKey(username);

		// A GUID saved for this user by sendInstanceGuid sends the password straight to login;
		// without one, a challenge code is requested first. The employeedemo name skips the
		// challenge even without a GUID, and that comparison is case-sensitive while the key is
		// lowercased.
		String deviceGUID = LoginPrefUtils.getFromPrefs(this, instanceGuidKey, null);
		if (deviceGUID != null || username.equals("employeedemo")) loginWithoutChallenge(username, password, remember);
		else postChallengeRequest(username, password, false);
	}

	/**
	 * Checks if the app has been linked to an instanceGuid. Requests and registers a new one if not.
	 * @param user - user information provided back from the API Employee MeHandles
	 **/
	private void handleInstanceGuid(final EmployeeLoginProfile user){
	  	showProgress(true);
		String guid = LoginPrefUtils.getFromPrefs(LoginActivity.this, instanceGuidKey, null);
		final NetworkListener instanceGuidListener = new NetworkListener<String>() {
			@Override
			public void onError(String error, int statusCode) {
				reenableLoginSubmitButton();
				resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
			}
			@Override
			public void acceptResponse(String data) {
				// The new GUID is saved only after the server accepts its registration in
				// sendInstanceGuid.
				sendInstanceGuid(data, user);
			}
		};

		// If the GUID is null request a new one. Otherwise continue to the institution selection.
		if(guid == null) {
			LoginVolleyFeedHandles call = new LoginVolleyFeedHandles(this, baseUrl);
			call.getInstanceGuid(instanceGuidListener);
		}
		else {
			// Known device: the profile is written to the stored users, and the updated copy
			// becomes the current instance before the institution choice reads it.
			EmployeeLoginProfile.setSelf(LoginPrefUtils.updateSingleUser(user));

			//This resets the correct user login information into the current viewpager
			int currentUserNumber = employeePager.addUserToList(user);

			// Jump to the user's page if the pager is showing a different one
			if (currentUserNumber != viewPager.getCurrentItem()) {
				viewPager.setCurrentItem(currentUserNumber);
			}

			// buildInstitutionSelectDialog reads EmployeeLoginProfile.getInstance(), which setSelf
			// has just updated.
			buildInstitutionSelectDialog();

		}
	}

	/**
	 * Handles the two entries needed to create a new pincode
	 * @param pincode user inserted pincode
	 */
	private void handlePincodeFirstTimeCreation(String pincode){
		// If both attempts are -1 then it is the first attempt to set the pin. If the first is set then it is the second attempt.
	    if (newPincodeFirstAttempt == -1 && newPincodeSecondAttempt == -1) {
		  // -1 in both fields means no pin has been entered yet. completelyResetPincodeView
		  // restores that state. The comparison is numeric, so the two entries are compared as
		  // parsed ints.
		  newPincodeFirstAttempt = Integer.parseInt(pincode);
		  // Shows the confirm prompt and clears the pad so that the same digits can be typed
		  // again.
		  pincodeSubHeader.setText(getResources().getString(R.string.quicklogin_pin_controller_create_pin_confirm));
		  pinLockView.resetPinLockView();
		}
		else if (newPincodeFirstAttempt != -1 && newPincodeSecondAttempt == -1) {
		  // Example: 1234 followed by 1243 differ, so both fields return to -1 and the next entry
		  // counts as a first entry again. 1234 typed twice sends the pin to the server. While
		  // both fields hold values and the request is pending, further completed pins match
		  // neither branch and are ignored.
		  newPincodeSecondAttempt = Integer.parseInt(pincode);
		  if (newPincodeFirstAttempt != newPincodeSecondAttempt) {
			pincodeSubHeader.setText(getResources().getString(R.string.quicklogin_pin_controller_create_pin_no_match));
			completelyResetPincodeView();
		  } else {
			NetworkListener<String> pincodeListener = new NetworkListener<String>() {

			  @Override
			  public void onError(String error, int statusCode) {
				// Forbidden drops the stored user and leaves pin creation, as does any other
				// status, back at login. NotAcceptable and LengthRequired restart creation from
				// the first entry.
				if (statusCode == StatusCodeType.Forbidden.getStatusCode()) {
				  resetFormWithError(getResources().getString(R.string.quicklogin_alert_apierror_putpincode_already_set_message));
				  // The stored user is removed by the id of the current profile instance, which
				  // getEmployeeMe set.
				  LoginPrefUtils.removeSingleStoredUser(EmployeeLoginProfile.getInstance().getId());
				  createNewPincodeMode = false; completelyResetPincodeView();
				  useViewFlipperLogin();
				} else {
				  if (statusCode == StatusCodeType.NotAcceptable.getStatusCode()) {
					  resetFormWithError(getResources().getString(R.string.quicklogin_alert_apierror_putpincode_numeric_only_message));
				  } else if (statusCode == StatusCodeType.LengthRequired.getStatusCode()) {
					  resetFormWithError(getResources().getString(R.string.quicklogin_alert_apierror_putpincode_incorrect_length_message));
				  } else {
					resetFormWithError(getResources().getString(R.string.quicklogin_alert_apierror_title_message));
					createNewPincodeMode = false; completelyResetPincodeView();
					useViewFlipperLogin();
					return;
				  }
				  // After a format error the pad and the header return to the first-entry state
				  // while creation mode stays on.
				  completelyResetPincodeView();
				  pincodeSubHeader.setText(getResources().getString(R.string.quicklogin_pin_controller_create_pin));
				}
			  }

			  @Override
			  public void acceptResponse(String data) {

				// The current profile instance, set in getEmployeeMe, is saved to the stored users
				// and shown in the pager.
				EmployeeLoginProfile user = EmployeeLoginProfile.getInstance();
				EmployeeLoginProfile.setSelf(LoginPrefUtils.updateSingleUser(user));
				//This resets the correct user login information into the current viewpager
				int currentUserNumber = employeePager.addUserToList(user);
				viewPager.setCurrentItem(currentUserNumber);
				useViewFlipperLogin();
				buildInstitutionSelectDialog();
				createNewPincodeMode = false;
				completelyResetPincodeView();
			  }
			};

			LoginVolleyFeedHandles call = new LoginVolleyFeedHandles(this, baseUrl);
			// The pin is sent as the typed string, not as the parsed int.
			call.putPincode(pincode, pincodeListener);
		  }
		}
	  }

	/**
	 * Builds the CustomInputDialog for user validation via challenge code, this flow occurs when logging into a new or reinstalled
	 * @param username user inserted username
	 * @param password user inserted password
	 */
	private void handleChallengeCodeDialog(final String username, final String password, ActivationType.TwoFactorType activationType){

		String dialogTitle = getString(R.string.quicklogin_alert_smsvalidation_title);
		String dialogMessage = getString(R.string.quicklogin_alert_smsvalidation_message);

		String inputPlaceholder = getString(R.string.quicklogin_alert_smsvalidation_placeholder);
		String positiveButtonText = getString(R.string.quicklogin_alert_smsvalidation_button_approve);
		String negativeButtonText = getString(R.string.quicklogin_alert_smsvalidation_button_cancel);
		String neutralButtonText = getString(R.string.quicklogin_alert_smsvalidation_button_resend_as_mail);

		//After customer has requested challenge code as mail this should change the copy to prevent confusion on how to get the code
		if(activationType == ActivationType.TwoFactorType.Email)  dialogMessage = getString(R.string.quicklogin_alert_emailvalidation_message);

		final CustomInputDialog dialog = new CustomInputDialog(this, dialogTitle, dialogMessage, inputPlaceholder);
		// Uses a number keyboard for the code and turns off cancelling, so the dialog's buttons
		// are the only way out.
		dialog.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		dialog.setCancelable(false);

		dialog.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				// Re-enables the arrow before sending the answer; sendChallengeAnswer shows
				// progress again.
				reenableLoginSubmitButton();
				String challengeCode = dialog.getInputValue();
				sendChallengeAnswer(username, password, challengeCode);
			}
		});

		dialog.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reenableLoginSubmitButton();
			}
		});

		// Left empty because the real handler is attached to the button after show below.
		dialog.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// The button is fetched from what show() returns, and the listener set on it replaces the
		// empty one above.
		final Button neutralButton = dialog.show().getButton(AlertDialog.BUTTON_NEUTRAL);
		neutralButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.getProgressBar().setVisibility(View.VISIBLE);
				reenableLoginSubmitButton();
				LoginVolleyFeedHandles call = new LoginVolleyFeedHandles(LoginActivity.this, baseUrl);
				// Requests the challenge again with asEmail true. This does not reopen the dialog,
				// so its message keeps its current wording.
				call.postChallenge(username, password, true, new NetworkListener<ActivationType>() {
					@Override
					public void onError(String error, int statusCode) {
						// NotAcceptable gets the forgot-password-failed text and any other status
						// gets the generic API error. Both paths hide only the dialog's spinner
						// and do not dismiss the dialog.
						if(statusCode == StatusCodeType.NotAcceptable.getStatusCode()){
							String alertMessage = getString(R.string.quicklogin_alert_forgot_password_failed);
							resetFormWithError(alertMessage);
						}
						else{
							String alertMessage = getString(R.string.quicklogin_alert_apierror_title_message);
							resetFormWithError(alertMessage);
						}
						dialog.getProgressBar().setVisibility(View.GONE);
					}

					@Override
					public void acceptResponse(ActivationType data) {
						String alertMessage = getString(R.string.quicklogin_alert_smsvalidation_email_sent);
						Toast.makeText(LoginActivity.this, alertMessage, Toast.LENGTH_SHORT).show();
						dialog.getProgressBar().setVisibility(View.GONE);
					}
				});
			}
		});

	}

	/**
	 * Pops up message for closed account
	 */
	private void handleClosedAccessMessageDialog(){
		// Shown after a Forbidden login has removed the locked user; the text is the
		// too-many-attempts message.
		String dialogTitle = getString(R.string.quicklogin_alert_login_error_title);
		String dialogMessage = getString(R.string.quicklogin_alert_too_many_login_attempts_message);
		String buttonText = getResources().getString(R.string.quicklogin_alert_login_error_ok);
		CustomMessageDialog builder = new CustomMessageDialog(this, dialogTitle, dialogMessage);

		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Builds the CustomInputDialog for password forgotten
	 */
	private void handleForgotPasswordDialog(){
		String dialogTitle = getString(R.string.quicklogin_alert_forgot_password_title);
		String dialogMessage = getString(R.string.quicklogin_alert_forgot_password_message);

		String inputPlaceholder = getString(R.string.quicklogin_alert_forgot_password_textfield_placeholder);
		String positiveButtonText = getString(R.string.quicklogin_alert_login_error_ok);
		String negativeButtonText = getString(R.string.quicklogin_alert_smsvalidation_button_cancel);

		// The input is taken as the username. Any request error, whatever its status, shows the
		// no-contact overlay instead of a toast.
		final CustomInputDialog dialog = new CustomInputDialog(this, dialogTitle, dialogMessage, inputPlaceholder);
		dialog.setCancelable(false);
		dialog.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				String username = dialog.getInputValue();
				NetworkListener<String> requestPasswordResetListener = new NetworkListener<String>() {
					@Override
					public void onError(String error, int statusCode) {
						buildNoContactOverlayMessage();
					}

					@Override
					public void acceptResponse(String data) {
						String alertMessage = getString(R.string.quicklogin_alert_forgot_password_success);
						Toast.makeText(LoginActivity.this, alertMessage, Toast.LENGTH_LONG).show();
					}
				};

				LoginVolleyFeedHandles call = new LoginVolleyFeedHandles(LoginActivity.this, baseUrl);
				call.getPasswordReset(username, requestPasswordResetListener);
			}
		});
		dialog.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.show();
	}

	/**
	 * Shows or hides the progress UI.
	 */
	private void showProgress(final boolean show) {
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		// Visibility changes at once, then the alpha animation runs and onAnimationEnd applies the
		// final visibility again. setListener replaces any earlier listener, so only the newest
		// call's state is applied at the end.
		progressView.setVisibility(show ? View.VISIBLE : View.GONE);
		progressView.animate().setDuration(shortAnimTime).alpha(
				show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Enables the Submit button
	 */
	private void reenableLoginSubmitButton(){
		// Only page 0, the new-user entry, has its submit arrow re-enabled; on a stored user's
		// page nothing happens.
		if (viewPager.getCurrentItem() == 0) employeePager.setSubmitArrowEnabledStatus(true);
	}

	/**
	 * Handles clean up of UI and disable users in internal storage when employee locks account through too many attempts to login
	 */
	private void removeUserAfterLockout(String username){
		// Lowercasing here matches getCurrentUserFromPager, which compares against lowercased
		// pager usernames.
		username = username.toLowerCase();
		instanceGuidKey =  getInstanceGuidKey(username);
		EmployeeLoginProfile currentUser = getCurrentUserFromPager(username);
		// When no pager entry matches, the locked name is not a stored user, so only the
		// wrong-username/password toast shows and nothing is deleted.
		if(currentUser == null || !username.equals(currentUser.getUsername().toLowerCase())){
			resetFormWithError(getString(R.string.quicklogin_alert_wrong_userpass));
		}
		else{
			// Deletes the device GUID, the stored profile and the pager page, so the next attempt
			// with this name has to pass a new challenge.
			LoginPrefUtils.deleteFromPrefs(this, instanceGuidKey);
			LoginPrefUtils.removeSingleStoredUser(currentUser.getId());
			employeePager.removeUserFromList(currentUser);
			employeePager.notifyDataSetChanged();
			handleClosedAccessMessageDialog();
		}

	}

	/**
	 * Returns a unique key based on the supplied string in lowercase + _instance_guid_post_pincode
	 */
	private String getInstanceGuidKey(String username){
		// Example: "Demo" gives "demo_instance_guid_post_pincode", so all capitalisations of a
		// name share one key.
		return username.toLowerCase() + "_instance_guid_post_pincode";
	}

	/**
	 * Find the current user in employee pager and return it as an employee login profile
	 */
	private EmployeeLoginProfile getCurrentUserFromPager(String username){
		// Expects a username that is already lowercased. Pager entries with a null username are
		// skipped, the first match wins, and null is returned when nothing matches.
		EmployeeLoginProfile currentUser = null;
		List<EmployeeLoginProfile> users = employeePager.getAllItems();
		for(EmployeeLoginProfile user : users){
			if(user.getUsername() != null && user.getUsername().toLowerCase().equals(username)){
				currentUser = user;
				break;
			}
		}

		return currentUser;
	}

	/**
	 * Handles back button action in the viewflipper. Relocates the user back to the login-screen if on pin screen or removes user data if pincode is being created for the first time
	 */
	@Override
	public void onBackPressed() {
		if(viewFlipper.getCurrentView().getId() == R.id.pincode_wrapper){
			if(createNewPincodeMode) {
				// Backing out of pin creation deletes the GUID saved a moment ago, so the next
				// password login asks for a challenge again. The user still goes on to the
				// institution choice, without a pin.
				LoginPrefUtils.deleteFromPrefs(this, instanceGuidKey);
				createNewPincodeMode = false;
				skipPincodeCreation = true;
				useViewFlipperLogin();
				buildInstitutionSelectDialog();
			}
			else{
				useViewFlipperLogin();
			}
		}
		else {
			// On the login form in LOGIN mode, back sends the task to the home screen instead of
			// finishing, so no result is returned; other modes take the default back action.
			if(loginType.equals(LoginType.LOGIN)) minimizeApp();
			else super.onBackPressed();
		}
	}

	/**
	 * Resets the pinLockView to allow new login or pin to be entered
	 */
	private void completelyResetPincodeView(){
		// -1 is the "no entry yet" marker checked by handlePincodeFirstTimeCreation.
		newPincodeFirstAttempt = -1;
		newPincodeSecondAttempt = -1;
		pinLockView.resetPinLockView();
	}

	/**
	 * Sends the app to the background by opening the home screen
	 */
	public void minimizeApp(){
		// Starts the home screen as a new task, which leaves this activity in the background.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}

	/**
	 * Used where the screen already tells the user what happened, as with the three-attempt
	 * overlay, so no toast is shown and isNemidLogin is kept.
	 */
	private void resetForm(){
		reenableLoginSubmitButton();
		showProgress(false);
	}

	/**
	 * The usual error exit: re-enables the arrow, hides progress, clears the NemId marker and
	 * shows the text as a long toast.
	 */
	private void resetFormWithError(String error){
		reenableLoginSubmitButton();
		showProgress(false);
		isNemidLogin = false;
		Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setViewFlipperInAnimation(){
		// Slide-from-left entry, used at startup and when the pin screen is shown.
		viewFlipper.setInAnimation(this, R.anim.slide_in_from_left);
		viewFlipper.setOutAnimation(this, R.anim.slide_out_to_right);
	}

	private void setViewFlipperOutAnimation(){
		// The reverse direction, used by useViewFlipperLogin when returning to the login form.
		viewFlipper.setInAnimation(this, R.anim.slide_in_from_right);
		viewFlipper.setOutAnimation(this, R.anim.slide_out_to_left);
	}

	private void buildNoContactOverlayMessage(){
		// Builds one page of two steps with no anchor view; when hasNemId is true, a second page
		// points at the NemId link.
		List<HighlightPage> pages = new ArrayList<>();
		List<HighlightPageContent> pageContents = new ArrayList<>();
		String overlayMessage = getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_message);
		String overlayButtonText = getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_button);
		HighlightPageContent step1 = new HighlightPageContent(overlayMessage, overlayButtonText);
		step1.setTextTitle(getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_header));

		HighlightPageContent step2 = new HighlightPageContent(getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step2_message), getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step2_button));

		if(!hasNemId){
			// Without the NemId link, the second step takes the button label written for the third
			// step, which is left out.
			step2.setTextButton(getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step3_button));
		}
		pageContents.add(step1);
		pageContents.add(step2);
		pages.add(new HighlightPage(null, pageContents));


		if(hasNemId) {
			pageContents = new ArrayList<>();
			step1 = new HighlightPageContent(getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step3_message), getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step3_button));

			pageContents.add(step1);
			// Highlights tvNemId. This page is built only when hasNemId is true, the same flag
			// that keeps that link shown.
			pages.add(new HighlightPage(tvNemId, pageContents));
		}

		overlayController = new OverlayController(this, pages);
		overlayController.showOverlay();
	}

	private void buildWrongPasswordWarningOverlayMessage(){
		// One page with one step and no anchor view, shown when the server reports the third
		// failed attempt.
		List<HighlightPage> pages = new ArrayList<>();
		List<HighlightPageContent> pageContents = new ArrayList<>();
		String dialogMessage = getString(R.string.quicklogin_alert_highlight_overlay_3_wrong_attempts_message);
		String dialogButtonText = getString(R.string.quicklogin_alert_highlight_overlay_3_wrong_attempts_button);
		HighlightPageContent step1 = new HighlightPageContent(dialogMessage, dialogButtonText);
		step1.setTextTitle(getString(R.string.quicklogin_alert_highlight_overlay_3_wrong_attempts_header));

		pageContents.add(step1);
		pages.add(new HighlightPage(null, pageContents));

		overlayController = new OverlayController(this, pages);
		overlayController.showOverlay();
	}

	public boolean isInternetStatusOn() {
		// True when Wi-Fi or mobile data reports connected or connecting; otherwise the unchanged
		// false is returned.
		boolean connected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileData = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if ((wifi != null && wifi.isConnectedOrConnecting()) || (mobileData != null && mobileData.isConnectedOrConnecting())) return true;
		}
		return connected;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 102 is the request code used when starting NemIdActivity. Only RESULT_OK with non-null
		// data continues the login; in VALIDATION mode it passes the validation.
		if(requestCode == 102){
			if(resultCode == RESULT_OK){
				if(data != null){
					// Marks the NemId path before any request so that getEmployeeMe can pick its
					// not-found message. The token is stored in the singleton and later copied
					// into the result by finishLoginFlowAndPassBackToMainApp.
					isNemidLogin = true;
					String loginToken = data.getStringExtra("login_token");
					LoginVolleySingleton.getInstance().setToken(loginToken);
					if(loginType.equals(LoginType.VALIDATION)) { validateUser(); return; }

					showProgress(true);
					getEmployeeMe();
				}
			}
		}
	}

	/*
	* |------------------------------------------------------|
	* |--------------- API REQUEST FUNCTIONS ----------------|
	* |------------------------------------------------------|
	* */
	public void postChallengeRequest(final String username, final String password, final boolean asEmail) {

		LoginVolleyFeedHandles call = new LoginVolleyFeedHandles(this, baseUrl);

		NetworkListener<ActivationType> challengeActivationRquestListener = new NetworkListener<ActivationType>() {
			@Override
			public void onError(String error, int statusCode) {
			  	// Unauthorised means wrong credentials, SMSDisabled inserts the customer name into
			  	// the message's format string, and NotAcceptable reuses the forgot-password-failed
			  	// text.
			  	if(statusCode == StatusCodeType.Unauthorised.getStatusCode()){
 					resetFormWithError(getString(R.string.quicklogin_alert_wrong_userpass));
 				  }else if(statusCode == StatusCodeType.SMSDisabled.getStatusCode()){
					String alertMessage = getString(R.string.login_sms_not_available);
					resetFormWithError(String.format(alertMessage, customerName));
				}
				 else if(statusCode == StatusCodeType.NotAcceptable.getStatusCode()){
					String alertMessage = getString(R.string.quicklogin_alert_forgot_password_failed);
					resetFormWithError(alertMessage);
				} else {
					resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
				}
			}
			@Override
			public void acceptResponse(ActivationType data) {
				showProgress(false);
				// A null body still opens the dialog, with a null type, which keeps the SMS
				// wording.
				handleChallengeCodeDialog(username, password, data != null ? data.ActivationType : null);
			}
		};

		showProgress(true);
		call.postChallenge(username, password, asEmail, challengeActivationRquestListener);
	}

	public void loginWithoutChallenge(final String username, final String password, final boolean remember) {
		NetworkListener<String> loginListener = new NetworkListener<String>() {
			@Override
			public void onError(String error, int statusCode) {
				final String unknownErrorMessage = getString(R.string.quicklogin_alert_login_error_message);

				 if(statusCode == StatusCodeType.UserBlacklisted.getStatusCode()){
					resetFormWithError(unknownErrorMessage);
				} else if(statusCode == StatusCodeType.Unauthorised.getStatusCode()) {
					 try {
						// For Unauthorised, the error text is read as the failed-attempt count.
						// "3" shows the warning overlay without a toast, "2" gives the wrong
						// username/password toast, and non-numeric text such as "bad" gives the
						// generic message.
						int attempts = Integer.parseInt(error);

						if (attempts == 3){
							buildWrongPasswordWarningOverlayMessage();
							resetForm();
						} else {
							String alertMessage = getString(R.string.quicklogin_alert_wrong_userpass);
							resetFormWithError(alertMessage);
						}
					}
					catch(NumberFormatException e){
						String alertMessage = getString(R.string.quicklogin_alert_login_error_message);
						resetFormWithError(alertMessage);
					}
				} else if(statusCode == StatusCodeType.Forbidden.getStatusCode()){
					// Forbidden is treated as a lockout: progress is hidden and
					// removeUserAfterLockout removes the user from this device.
					showProgress(false);
					removeUserAfterLockout(username);
				} else if(statusCode == StatusCodeType.NotAcceptable.getStatusCode()) {
					 resetFormWithError(unknownErrorMessage);
				} else if(statusCode == StatusCodeType.Conflict.getStatusCode()) {
					//This resets the instanceGuid in Preferences and requests a new challenge.
					instanceGuidKey = getInstanceGuidKey(username);
					LoginPrefUtils.deleteFromPrefs(LoginActivity.this, instanceGuidKey);
					// asEmail is false, so the new code goes by SMS, and the dialog flow then runs
					// as for a first login.
					postChallengeRequest(username, password, false);
				} else if(statusCode == StatusCodeType.UserDisabled.getStatusCode()){
					resetFormWithError(unknownErrorMessage);
				} else {
					resetFormWithError(unknownErrorMessage);
				}
			}
			@Override
			public void acceptResponse(String data) {
				// LOGIN goes on to fetch the profile, VALIDATION ends the activity with RESULT_OK,
				// and other types do nothing further here.
				if(loginType.equals(LoginType.LOGIN)) getEmployeeMe();
 				else if(loginType.equals(LoginType.VALIDATION)) validateUser();
			}
		 };

		LoginVolleyFeedHandles call = new LoginVolleyFeedHandles(this, baseUrl);

		// Sends the GUID stored for this user, or null when there is none, as for employeedemo on
		// a new device.
		call.postLogin(username, password, remember, LoginPrefUtils.getFromPrefs(this, instanceGuidKey, null), loginListener);
	}

	public void getEmployeeMe() {
		NetworkListener<EmployeeLoginProfile> employeeMeListener = new NetworkListener<EmployeeLoginProfile>() {
			@Override
			public void onError(String error, int statusCode) {
				if(statusCode == StatusCodeType.CustomerPaymentMissing.getStatusCode()){
					resetFormWithError(getString(R.string.quicklogin_customer_payment_missing));
				}
				else if(statusCode == StatusCodeType.UserTypeNotValidForApp.getStatusCode()){
					resetFormWithError(getString(R.string.quicklogin_login_alert_message_wrong_user_type));
				}
			  	else{
					resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
				}
			}
			@Override
			public void acceptResponse(EmployeeLoginProfile data) {
				if(data != null){
					// Each successful fetch gives the profile a new random colour for its default
					// image before the profile becomes the current instance.
					RandomColor generator = new RandomColor();
					data.setDefaultProfileImageColour(generator.randomColor());
					//Stores the profile as the current user instance
					EmployeeLoginProfile.setSelf(data);
					handleInstanceGuid(data);
				}
				else{
					// An empty profile after NemIdActivity means no employee matched that login,
					// so it gets its own message.
					if(isNemidLogin){
						resetFormWithError(getString(R.string.quicklogin_button_login_nemid_could_not_find_user));
					}
					else{
						resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
					}
				}
			}
		};

		LoginVolleyFeedHandles call = new LoginVolleyFeedHandles(this, baseUrl);
		call.getEmployeeMe(employeeMeListener);
	}

	// Confirm challenge code
	public void sendChallengeAnswer(String username, String password, final String challengeCode) {
		NetworkListener<String> challengeCodeListener = new NetworkListener<String>() {
			@Override
			public void onError(String error, int statusCode) {
				if(statusCode == StatusCodeType.Unauthorised.getStatusCode()){
					String alertMessage = getString(R.string.quicklogin_alert_wrong_userpass);
					resetFormWithError(alertMessage);
				}
				else if(statusCode == StatusCodeType.Forbidden.getStatusCode()){
					String alertMessage = getString(R.string.quicklogin_alert_smsvalidation_wrong_code);
					resetFormWithError(alertMessage);
				}
				else if(statusCode == StatusCodeType.Expired.getStatusCode()){
					String alertMessage = getString(R.string.quicklogin_alert_smsvalidation_expired_code);
					resetFormWithError(alertMessage);
				}
				else{
					resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
				}

			}
			@Override
			public void acceptResponse(String data) {
				// A confirmed code leads to the same next step as a direct login. No device GUID
				// is stored yet; getEmployeeMe leads to handleInstanceGuid, which registers one.
				if(loginType.equals(LoginType.LOGIN)) getEmployeeMe();
				else if(loginType.equals(LoginType.VALIDATION)) validateUser();
			}
		};

		showProgress(true);
		LoginVolleyFeedHandles call = new LoginVolleyFeedHandles(this, baseUrl);
		call.putChallenge(username, password, challengeCode, challengeCodeListener);
	}

	private void validateUser(){
		// RESULT_OK with no extras is the VALIDATION outcome; full logins finish through
		// finishLoginFlowAndPassBackToMainApp with result code 100 instead.
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void sendInstanceGuid(final String guid, final EmployeeLoginProfile user){
		final String deviceName = DeviceUtils.getDeviceName();
		
		// Stores the GUID once it has been registered for the user
		NetworkListener<String> postInstanceGuidListener = new NetworkListener<String>() {
			@Override
			public void onError(String error, int statusCode) {
				reenableLoginSubmitButton();
				resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
			}

			@Override
			public void acceptResponse(String data) {
				// instanceGuidKey is assigned only in attemptLogin, removeUserAfterLockout and the
				// Conflict branch. After a NemIdActivity login it can still be null, so it is
				// derived here from the profile's username.
				if(instanceGuidKey == null) instanceGuidKey = getInstanceGuidKey(user.getUsername());

				// The GUID is saved only now, after the server has accepted it, so a failed
				// registration leaves the device unlinked and the next login asks for a challenge
				// again.
				LoginPrefUtils.saveToPrefs(LoginActivity.this, instanceGuidKey, guid);
				
				if(user.doesHavePincode()) {
					// This stores the updated user as the current employee profile
				    EmployeeLoginProfile.setSelf(LoginPrefUtils.updateSingleUser(user));
					// This gives the index of where to set the new login information into the current viewpager.
				  	int currentUserNumber = employeePager.addUserToList(user);
				  	viewPager.setCurrentItem(currentUserNumber);
					buildInstitutionSelectDialog();
				}
				else{
				  	UtilsHelper.hideKeyboard(LoginActivity.this);
					// No pincode yet: the pin screen opens in creation mode, and the flag is set
					// before any pin can be completed.
					useViewFlipperPincode(user, getResources().getString(R.string.quicklogin_pin_controller_create_pin));
					createNewPincodeMode = true;
					showProgress(false);
			  	}
			}
		};
		
		LoginVolleyFeedHandles call = new LoginVolleyFeedHandles(this, baseUrl);
		call.postInstanceGuid(user.getId(), deviceName, guid, postInstanceGuidListener);
	}

	private void buildInstitutionSelectDialog(){
		// Reads the current profile instance, so each caller must have called setSelf beforehand.
		final EmployeeLoginProfile user = EmployeeLoginProfile.getInstance();
		final String dialogTitle = getString(R.string.quicklogin_picker_institution);
		final String positiveButtonText = getString(R.string.quicklogin_picker_institution_confirm);
		final String negativeButtonText = getString(R.string.quicklogin_picker_institution_cancel);

		final List<String> institutionNameList = new ArrayList<>();
		final List<Integer> institutionIdList = new ArrayList<>();
		final List<String> institutionLandingList = new ArrayList<>();

		final InstitutionModel[] models = user.getInstitutions();

		// With no institutions the flow ends with an error toast and returns no result.
		if(models == null || models.length == 0){
			resetFormWithError(getString(R.string.quicklogin_alert_no_institutions));
		}
		else{
			// A single institution finishes at once without a dialog. Saving the last user is
			// skipped when pin creation was abandoned with back.
			if(models.length == 1){
				InstitutionModel institution = models[0];
				if(!skipPincodeCreation) saveLastUserToLogin(institution.getInstitutionId(), user);
				finishLoginFlowAndPassBackToMainApp(institution.getInstitutionId(), institution.getInstitutionName(), institution.getIntitutionLandingUrl(), institution.getConfiguration());
			}
			else {
				// The three lists are filled in the same order as models, so one checked position
				// indexes all of them.
				for (InstitutionModel institution: models) {
					institutionNameList.add(institution.getInstitutionName());
					institutionIdList.add(institution.getInstitutionId());
					institutionLandingList.add(institution.getIntitutionLandingUrl());
				}

				final String[] institutionNameArray =  institutionNameList.toArray(new String[0]);
				AlertDialog.Builder institutionSelectionDialogBuilder = new AlertDialog.Builder(this);
				institutionSelectionDialogBuilder.setCancelable(false);
				// Pre-checks the previously chosen institution by name. With names A, B, C and B
				// chosen before, index 1 is checked; a name no longer listed, or no previous
				// choice, gives -1 and nothing is checked. The positive button gets a null
				// listener here and its real one in onShow, so a press with nothing checked does
				// nothing and the dialog stays open.
				final AlertDialog institutionSelectionDialog = institutionSelectionDialogBuilder
					.setSingleChoiceItems(institutionNameArray, user.getPreviouslySelectedInstitution() != null ? Arrays.asList(institutionNameArray).indexOf(user.getPreviouslySelectedInstitution().getInstitutionName()) : -1, new DialogInterface.OnClickListener() {
						//The selection is read when the positive button is pressed.
						public void onClick(DialogInterface dialog, int whichButton) { }
					}).setPositiveButton(positiveButtonText, null).setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							reenableLoginSubmitButton();
							dialog.dismiss();
						}
					}).setTitle(dialogTitle).create();

				institutionSelectionDialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						institutionSelectionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								reenableLoginSubmitButton();
								int selectedPosition = institutionSelectionDialog.getListView().getCheckedItemPosition();
								if(selectedPosition != AdapterView.INVALID_POSITION){
									InstitutionModel institution = models[selectedPosition];
									int institutionId = institutionIdList.get(selectedPosition);
									String institutionName = institutionNameList.get(selectedPosition);
									String institutionLandingUrl = institutionLandingList.get(selectedPosition);
									// finish() does not stop this handler, so the last-user save
									// and the dismiss below still run after the result is set.
									finishLoginFlowAndPassBackToMainApp(institutionId, institutionName, institutionLandingUrl, institution.getConfiguration());

									if(!skipPincodeCreation) saveLastUserToLogin(institutionId, user);
									institutionSelectionDialog.dismiss();
									showProgress(true);
								}
							}
						});
					}
				});
				institutionSelectionDialog.show();
				// Progress is hidden while the user chooses and shown again once a choice is
				// confirmed.
				showProgress(false);
			}
		}
	}

	/**
	 * Records the chosen institution on the profile and saves the user id as last_user_to_login,
	 * which initPager uses to open that user's page next time.
	 */
	private void saveLastUserToLogin(int institutionId, EmployeeLoginProfile user){
		user.setPreviouslySelectedInstitutionId(institutionId);
		LoginPrefUtils.updateSingleUser(user);
		LoginPrefUtils.saveToPrefs(this, "last_user_to_login", String.valueOf(user.getId()));
	}

	private void finishLoginFlowAndPassBackToMainApp(int institutionId, String institutionName, String landingUrl, HashMap<String, String> configuration){
		// Result code 100 marks a completed login. The token is whatever LoginVolleySingleton
		// holds at this point.
		Intent loginResponse = new Intent();
		loginResponse.putExtra("login_token", LoginVolleySingleton.getInstance().getToken());
		loginResponse.putExtra("institution_id", institutionId);
		loginResponse.putExtra("institution_name", institutionName);
		loginResponse.putExtra("user_id", EmployeeLoginProfile.getInstance().getId());
		loginResponse.putExtra("landing_page_url", landingUrl);
		loginResponse.putExtra("institution_configurations", configuration);
		setResult(100, loginResponse);

		finish();
	}

	private void handleBundleExtras(){
		// Runs before super.onCreate. Without extras every field keeps its default, loginType
		// included. The app meta is also passed to LoginVolleySingleton here.
		Bundle inputBundle = getIntent().getExtras();
		if(inputBundle != null) {
			baseUrl = inputBundle.getString("base_api_url");
		  	appMeta = inputBundle.getString("app_meta");
			loginType = (LoginType) inputBundle.get("LOGIN_TYPE");
			LoginVolleySingleton.getInstance().setAppMeta(appMeta);
			customerName = inputBundle.getString("customer_name");
		  	hasNemId = inputBundle.getBoolean("has_nem_id");
		}
	}

	public void useViewFlipperPincode(EmployeeLoginProfile user, String textFieldLabel){
		setViewFlipperInAnimation();
  		// The pin length comes from the profile, so the pad completes after that many digits.
  		pinLockView.setPinLength(user.getPincodeLength());
		pincodeSubHeader.setText(textFieldLabel);
		// The listener captures this user; showing the pin screen for another user replaces it.
		setupPincodeListener(user);

		RoundedNetworkImageView userImage = findViewById(R.id.pincode_profile_image);
		userImage.setInitials(user.getInitials());
		userImage.setDefaultImageColour(user.getDefaultProfileImageColour());
		userImage.setImageUrl(user.getProfileImageUrl(), LoginVolleySingleton.getInstance().getImageLoader());
		viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.pincode_wrapper)));
	  }

	private void useViewFlipperLogin(){
		setViewFlipperOutAnimation();
  		// Clearing the pad here drops any half-typed pin whenever the login form is shown.
  		pinLockView.resetPinLockView();
		viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.login_main_body_wrapper)));
	}

	private void setupPincodeListener(final EmployeeLoginProfile user){
		pinLockView.setPinLockListener(new PinLockListener() {
			@Override public void onComplete(String pin) {
				// In creation mode the pin goes to the two-entry creation. Otherwise it is used as
				// the password for this user's username with remember set to true, and the login
				// form is shown again while the request runs.
				if(createNewPincodeMode) handlePincodeFirstTimeCreation(pin);
				else{
					attemptLogin(user.getUsername(), pin, true);
					useViewFlipperLogin();
				}
			}
			@Override public void onEmpty() { }
			@Override public void onPinChange(int pinLength, String intermediatePin) { }
		});
	  }
}
