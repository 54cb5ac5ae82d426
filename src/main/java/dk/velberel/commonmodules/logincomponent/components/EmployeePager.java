/*
 * Pager adapter that shows one page per stored employee login profile, plus a page with typed-in
 * credentials for a profile with id 0. Tapping a known profile asks the hosting LoginActivity for
 * a pincode. Tapping the arrow on the new-user page sends the username and password to
 * attemptLogin. Adding or removing a profile updates stored preferences, the list and the page-dot
 * indicator, then rebuilds every page.
 */
package dk.velberel.commonmodules.logincomponent.components;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.lzyzsd.randomcolor.RandomColor;

import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.api.image.RoundedNetworkImageView;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeLoginProfile;
import dk.velberel.commonmodules.logincomponent.utils.LoginPrefUtils;
import dk.velberel.commonmodules.logincomponent.utils.ViewUtils;
import dk.velberel.commonmodules.logincomponent.utils.helpers.UtilsHelper;

import java.util.List;

public class EmployeePager extends PagerAdapter {
  public final List<EmployeeLoginProfile> employeeList;
  /**
   * Taken once from the list size at construction and not updated afterwards; getCount reads the
   * live list instead.
   */
  public final int employeeCount;
  public final Context context;
  public LinearLayout dotHolder;
  /**
   * Set only when a new-user page is built, so it refers to the arrow on the most recently built
   * such page.
   */
  public ImageView ivSigninArrow;

  public EmployeePager(List<EmployeeLoginProfile> employeeList, LinearLayout dotHolder, Context context) {
    this.employeeList = employeeList;
    this.employeeCount = this.employeeList.size();
    this.dotHolder = dotHolder;
    this.context = context;
  }

  private String getPassword(View mainContainer) {
    EditText passwordField = (EditText) mainContainer.findViewById(R.id.edittext_login_component_password);
    String password = passwordField.getText().toString().trim();

    // The field is emptied on every read, even when validation fails afterwards, so the user must
    // retype the password after any attempt.
    passwordField.getText().clear();

    return password;
  }

  private String getUsername(View mainContainer) {
    return ((EditText) mainContainer.findViewById(R.id.edittext_login_component_username)).getText().toString().trim();
  }

  private boolean hasValidInputs(String username, String password) {
    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
      return false;
    }

    return true;
  }

  private void setupNewUserLogin(final View mainContainer, LinearLayout metaContainer, ImageView removeUser) {
    removeUser.setVisibility(View.GONE);
    RelativeLayout.LayoutParams containerLayout = (RelativeLayout.LayoutParams) metaContainer.getLayoutParams();
    // Letting the container wrap its content leaves room for the username and password fields
    // shown below.
    containerLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
    metaContainer.setLayoutParams(containerLayout);

    // Inputfields Toggle VIsibility
    mainContainer.findViewById(R.id.edittext_login_component_username).setVisibility(View.VISIBLE);
    mainContainer.findViewById(R.id.password_and_submitbutton_container).setVisibility(View.VISIBLE);

    this.ivSigninArrow = (ImageView) mainContainer.findViewById(R.id.imageview_login_component_arrow_signin);
    this.ivSigninArrow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps do nothing unless the pager lives in a LoginActivity, and the offline check comes
        // before the fields are read, so offline taps leave the password in place.
        if (context instanceof LoginActivity) {
          if (((LoginActivity) context).isInternetStatusOn()) {
            String username = getUsername(mainContainer);
            String password = getPassword(mainContainer);

            if (hasValidInputs(username, password)) {
              // The arrow is disabled before the login call so repeated taps cannot start parallel
              // attempts; setSubmitArrowEnabledStatus(true) turns it back on.
              setSubmitArrowEnabledStatus(false);
              ((LoginActivity) context).attemptLogin(username, password, false);
            }
          } else {
            Toast.makeText(context, context.getResources().getString(R.string.quicklogin_alert_no_internet), Toast.LENGTH_LONG).show();
          }
        }
      }
    });
  }

  public int addUserToList(EmployeeLoginProfile user) {
    // The profile is matched by id, and -1 means it is not in the list yet. Example: with three
    // profiles and a new user, the user is stored, appended at index 3, and dot 3 of 4 is marked.
    // A user already present keeps its index and is not stored again.
    int lastPosition = UtilsHelper.indexOfUserProfileInUserProfileList(this.employeeList, user.getId());

    if (lastPosition == -1) {
      LoginPrefUtils.updateSingleUser(user);
      this.employeeList.add(user);
      lastPosition = this.employeeList.size() - 1;
    }

    ViewUtils.changeDot(this.employeeList.size(), this.dotHolder, lastPosition, true);
    // Because getItemPosition returns POSITION_NONE, this makes the ViewPager destroy and rebuild
    // every page.
    notifyDataSetChanged();

    return lastPosition;
  }

  @Override
  public void destroyItem(View container, int position, Object object) {
    ((ViewPager) container).removeView((View) object);
  }

  public List<EmployeeLoginProfile> getAllItems() {
    return this.employeeList;
  }

  @Override
  public int getCount() {
    return this.employeeList.size();
  }

  @Override
  public int getItemPosition(Object object) {
    // Reporting every page as gone forces a full rebuild on each data change, so added or removed
    // profiles show up.
    return POSITION_NONE;
  }

  public EmployeeLoginProfile getItemAtPosition(int position) {
    return this.employeeList.get(position);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View parentLayout = inflater.inflate(R.layout.employee_pager_container_layout, null);

    TextView nameView = (TextView) parentLayout.findViewById(R.id.pagerNameView);
    ImageView removeUserIV = (ImageView) parentLayout.findViewById(R.id.imageview_employee_pager_container_remove_user);
    LinearLayout metaImageContainer = (LinearLayout) parentLayout.findViewById(R.id.employee_meta_image_container);
    metaImageContainer.removeAllViews();

    View view = inflater.inflate(R.layout.employee_pager_image_layout, null);
    final EmployeeLoginProfile finalEmployee = this.employeeList.get(position);

    // Id 0 marks the new-user entry: it shows input fields and gets no remove or pincode
    // listeners.
    if (finalEmployee.getId() == 0) {
      setupNewUserLogin(parentLayout, metaImageContainer, removeUserIV);
    } else {
      removeUserIV.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          removeUserFromList(finalEmployee);
        }
      });

      parentLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((LoginActivity) context).useViewFlipperPincode(finalEmployee, context.getResources().getString(R.string.quicklogin_pin_controller_verify_pin_for_login));
        }
      });
    }

    RoundedNetworkImageView imgView = (RoundedNetworkImageView) view.findViewById(R.id.pagerImageView);
    nameView.setText(finalEmployee.getName());

    // Position 0 always gets the generic user icon. Other profiles get their initials on a stored
    // colour, and a stored colour of 0 picks a random one each time the page is built.
    if (position != 0) {
      imgView.setInitials(finalEmployee.getInitials());
      int imageColor = finalEmployee.getDefaultProfileImageColour();
      imgView.setDefaultImageColour(imageColor == 0 ? new RandomColor().randomColor() : imageColor);
    } else {
      imgView.setDefaultImageResId(R.drawable.user_representaton_icon);
    }

    // The network image replaces the default look once loading succeeds.
    imgView.setImageUrl(finalEmployee.getProfileImageUrl(), LoginVolleySingleton.getInstance().getImageLoader());

    metaImageContainer.addView(view);
    ((ViewPager) container).addView(parentLayout, 0);
    return parentLayout;
  }

  public void removeUserFromList(EmployeeLoginProfile user) {
    LoginPrefUtils.removeSingleStoredUser(user.getId());

    // The list entry is removed by equals, while the stored copy is removed by id. The dot
    // indicator then moves to the last remaining page.
    this.employeeList.remove(user);
    ViewUtils.changeDot(this.employeeList.size(), this.dotHolder, this.employeeList.size() - 1, true);

    notifyDataSetChanged();
  }

  public void setSubmitArrowEnabledStatus(Boolean enabledStatus) {
    ivSigninArrow.setEnabled(enabledStatus);
  }

  @Override
  public Parcelable saveState() {
    // Returning null means the adapter saves no state across recreation.
    return null;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
