/*
 * Hosts every screen of the app in one fragment container under a bottom navigation bar. It keeps
 * its own fragmentList next to the FragmentManager back stack, with currentFragment as the top
 * entry, and every push, pop and back press updates both together. Fragment commits are allowed
 * only between onPostResume and onPause. A pop asked for outside that window is replayed later
 * through isPopTransactionPending, while a push outside it is dropped. On start it requests
 * permissions and fetches recipients without a portrait to fill the badge and post a sticky event.
 * Logging out or being destroyed clears the caches and relaunches LauncherActivity at most once.
 */
package dk.velberel.nemfoto.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dk.velberel.commonmodules.logincomponent.LoginType;
import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.FragmentTransitionType;
import dk.velberel.nemfoto.PicturePublishType;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumFragment;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.api.NetworkListener;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.api.VolleySingleton;
import dk.velberel.nemfoto.camera.CameraPictureFragment;
import dk.velberel.nemfoto.camera.CameraStatusSingleton;
import dk.velberel.nemfoto.camera.Video.CameraVideoFragment;
import dk.velberel.nemfoto.contentreceivers.RecipientItemListEvent;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientType;
import dk.velberel.nemfoto.contentreceivers.recipients.RecipientFragment;
import dk.velberel.nemfoto.login.LauncherActivity;
import dk.velberel.nemfoto.portrait.PortraitFragment;
import dk.velberel.nemfoto.task.TasksFragment;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;
import dk.velberel.nemfoto.theme.fragments.ThemesFragment;
import dk.velberel.nemfoto.utils.DialogUtils;
import dk.velberel.nemfoto.utils.FileCleanupTask;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.OutOfMemoryMediaHelper;
import dk.velberel.nemfoto.utils.PermissionsManager;
import dk.velberel.nemfoto.views.CustomBottomNavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements ActivityCallbackListener {

    public static final String TAG = "main_activity";
    /**
     * Back stack entry name used by switchParentFragment; popping it inclusively removes the root
     * entry and every entry pushed on top of it.
     */
    public static final String BACK_STACK_ROOT_TAG = "root_fragment";

    public CustomBottomNavigationView bottomNavigationView;
    public TextView loadingProgressText;
    public ProgressBar loadingProgressBar;
    /**
     * Mirrors the back stack: index 0 is the root and the last element is currentFragment.
     * onBackPressed and removeLastFragment remove the last element and then read the new last one,
     * so they only do this while more than one element remains.
     */
    public List<Fragment> fragmentList;
    public Fragment currentFragment;
    /**
     * Lets sendAppBackToLoginScreen run once, so a confirmed logout, which finishes the activity,
     * doesn't start LauncherActivity a second time when onDestroy follows.
     */
    public boolean launcherIntentAlreadyExecuted;
    /**
     * True from onPostResume, or from initFragment during creation, until onPause. While it is
     * false, switchFragment commits nothing and removeLastFragment defers its pop.
     */
    public boolean isTransactionSafe;
    /**
     * Set when removeLastFragment is called while commits are unsafe; onPostResume sees it and
     * performs the pop then.
     */
    public boolean isPopTransactionPending;

    /**
     * Priority order of recipient types in the task list. getOrderedTaskRecipientList drops any
     * recipient whose type is not in this array.
     */
    public RecipientType[] orderRecipientTypeArray = new RecipientType[]{RecipientType.RoomItem, RecipientType.GroupItem,
            RecipientType.BusItem, RecipientType.LocationItem,
            RecipientType.ResourceItem, RecipientType.child,
            RecipientType.employee, RecipientType.boardmember};

    public MainActivity() {
        isTransactionSafe = false;
        isPopTransactionPending = false;
        launcherIntentAlreadyExecuted = false;
    }

    @Override
    public void onBackPressed() {
        // With only the root fragment left, back asks whether to log out instead of popping the
        // root entry and leaving an empty container.
        if (fragmentList.size() == 1) {
            checkForClose();
        } else if (currentFragment instanceof ThemeItemDetailsFragment) {
            // The out-of-memory flag is reset before the details fragment saves and closes itself;
            // this branch does not pop here.
            OutOfMemoryMediaHelper.wasOutOfMemoryException = false;
            ((ThemeItemDetailsFragment) currentFragment).handleSaveThemeWithCloseAndCleanup();
        } else if ((currentFragment instanceof CameraVideoFragment || currentFragment instanceof CameraPictureFragment) && CameraStatusSingleton.getInstance().isChildStatusLocked()) {
            // In child-lock mode back is refused on either camera screen: only a dialog is shown
            // and the stack stays as it is.
            DialogUtils.buildPositiveButtonDialog(this,
                    getString(R.string.custom_camera_trying_to_accept_in_child_mode_alert_message),
                    getString(R.string.custom_camera_lock_child_mode_alert_title),
                    getString(R.string.generic_error_ok_with_error_code));
        } else {
            // Album tasks are cancelled before the album fragment is popped.
            if (currentFragment instanceof AlbumFragment) {
                ((AlbumFragment) currentFragment).cancelTasks();
            }
            // The super call pops one back stack entry, and the next two lines keep fragmentList
            // in step. For example [Themes, Album] becomes [Themes], with currentFragment set to
            // Themes.
            super.onBackPressed();
            fragmentList.remove(fragmentList.size() - 1);
            currentFragment = fragmentList.get(fragmentList.size() - 1);
        }
        // The progress overlay is hidden after every back press, including the dialog branches.
        setProgressVisibility("", false, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String neededPermissions[] = new String[3];
        neededPermissions[0] = Manifest.permission.CAMERA;
        neededPermissions[1] = Manifest.permission.RECORD_AUDIO;
        neededPermissions[2] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Request code 1; onRequestPermissionsResult treats results without checking the code.
        ActivityCompat.requestPermissions(this, neededPermissions, 1);
        // Order matters: setupNavigation and the network callbacks use the views, and fragmentList
        // must exist before any back press or switch reads it.
        initViews();
        setupNavigation();
        initFragment();
        getTaskData();

        FileCleanupTask task = new FileCleanupTask(this);
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cached portrait file is deleted while the cache still holds its reference;
        // clearCaches then nulls it.
        AlbumItem portaitAlbumItem = AppCacheSingleton.getInstance().getPortraitAlbumItem();
        if (portaitAlbumItem != null) {
            FileUtils.deleteFileByUrl(portaitAlbumItem.getUrl());
        }
        clearCaches();
        sendAppBackToLoginScreen();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After onPause the fragment state may already be saved, so later commits are gated off
        // until onPostResume.
        isTransactionSafe = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (currentFragment instanceof ThemeItemDetailsFragment) {

        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Fragments are resumed by now, so commits are allowed again, and a pop requested while
        // paused is run now.
        isTransactionSafe = true;
        if (isPopTransactionPending) {
            removeLastFragment();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the request code used by validateCredentials.
        if (requestCode == 101) {
            Toast.makeText(this, "VALIDATION RESUTL", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Limits the result to one settings dialog even when several permissions were permanently
        // denied.
        boolean shouldShowDialog = true;

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            String permissionString = "";
            switch (permission) {
                case Manifest.permission.CAMERA:
                    permissionString = Manifest.permission.CAMERA;
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    permissionString = Manifest.permission.RECORD_AUDIO;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionString = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    break;
            }
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A denied permission with no rationale to show is treated as denied with "don't
                // ask again", which only the system settings can undo.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissionString);

                // Only one dialog for permissions denied with "don't ask again"
                if (!showRationale && shouldShowDialog) {
                    shouldShowDialog = false;
                    buildPermissionDeniedDialog();
                }
            }

        }
    }

    /**
     * Offers to open this app's system settings page so the user can grant the permissions there;
     * cancel only dismisses.
     */
    private void buildPermissionDeniedDialog() {
        String title = getString(R.string.permission_disabled_alert_title);
        String content = getString(R.string.permission_disabled_alert_content);
        String confirm = getString(R.string.permission_disabled_alert_confirm);
        String cancel = getString(R.string.permission_disabled_alert_cancel);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(confirm, (dialogInterface, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package:" URI with this app's package name tells the settings screen
                    // which app's details to show.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton(cancel, (dialogInterface, which) -> dialogInterface.dismiss())
                .show();
    }

    /**
     * Logout confirmation: the positive button leaves for the login screen and the negative one
     * only closes the dialog.
     */
    private void checkForClose() {
        String title = getString(R.string.logout_alert_content);
        String confirm = getString(R.string.logout_alert_confirm);
        String deny = getString(R.string.logout_alert_deny);

        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    sendAppBackToLoginScreen();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(title)
                .setPositiveButton(confirm, listener)
                .setNegativeButton(deny, listener).show();
    }

    private void sendAppBackToLoginScreen() {
        if (!launcherIntentAlreadyExecuted) {
            clearCaches();
            // Sticky events are removed so a new session does not receive this session's recipient
            // list.
            EventBus.getDefault().removeAllStickyEvents();
            Intent intent = new Intent(this, LauncherActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the task, leaving
            // LauncherActivity as its only screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            launcherIntentAlreadyExecuted = true;
            finish();
        }
    }

    private void initViews() {
        loadingProgressBar = findViewById(R.id.progressbar_main);
        loadingProgressText = findViewById(R.id.textview_progressbar_message);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
    }

    private void setupNavigation() {
        // The theme item is selected before the listener is attached, so the initial selection
        // does not trigger switchParentFragment.
        bottomNavigationView.setOnClickListener(null);
        bottomNavigationView.setSelectedItemId(R.id.action_theme);
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            int itemId = item.getItemId();
            switch (itemId) {
                case R.id.action_profile_picture:
                    // Reselecting the active tab does nothing, so the stack under it is kept.
                    if (!(currentFragment instanceof RecipientFragment)) {
                        switchParentFragment(RecipientFragment.newInstance(ReceiverType.PortraitReceivers, null));
                    }
                    break;
                case R.id.action_theme:
                    if (!(currentFragment instanceof ThemesFragment)) {
                        // Leaving theme details through the theme tab goes through the fragment's
                        // own save and close path instead of resetting the stack.
                        if (currentFragment instanceof ThemeItemDetailsFragment) {
                            ((ThemeItemDetailsFragment) currentFragment).handleSaveThemeWithCloseAndCleanup();
                        } else {
                            switchParentFragment(ThemesFragment.newInstance());
                        }
                    }
                    break;
                case R.id.action_tasks:
                    if (!(currentFragment instanceof TasksFragment)) {
                        switchParentFragment(TasksFragment.newInstance());
                    }
                    break;
            }
            // Returning true marks the tapped item as selected in every case.
            return true;
        });
    }

    private void initFragment() {
        // Set here because onPostResume has not run yet during onCreate; without it the first
        // switchFragment would commit nothing and the container would stay empty.
        isTransactionSafe = true;
        fragmentList = new ArrayList<>();
        switchFragment(ThemesFragment.newInstance(), false);
    }

    private void clearCaches() {
        // Clears the portrait receivers, the portrait album item and the missing-profile-picture
        // list in the shared cache.
        AppCacheSingleton.getInstance().getListContainer().setRecieverItems(ReceiverType.PortraitReceivers, null);
        AppCacheSingleton.getInstance().setPortraitAlbumItem(null);
        AppCacheSingleton.getInstance().setMissingProfilePictureRecipients(null);
    }

    @Override
    public void getTaskData() {
        new VolleyFeedHandles(this).getEmployeeAndChildrenAndGroupAndRoomAndEntreNetListFromInstitutionId(Profile.getInstance().getInstitutionId(), new NetworkListener<RecipientModel[]>() {
            @Override
            public void onError(String errorMessage, int errorCode) {
                // On error the navigation bar is still shown, but the badge and sticky event are
                // left untouched.
                bottomNavigationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void acceptResponse(RecipientModel[] response) {
                bottomNavigationView.setVisibility(View.VISIBLE);
                prepareTaskData(response);
            }
        });
    }

    // Collects recipients without a portrait image, updates the badge and posts them as a sticky event
    private void prepareTaskData(RecipientModel[] response) {
        List<RecipientModel> fixedItems = new ArrayList<>();
        for (RecipientModel recipient : response) {
            // Recipients whose portrait image id is 0 are the ones without a portrait image.
            if (recipient.getRecipientPortraitImageId() == 0) {
                fixedItems.add(recipient);
            }
        }

        // Sorting before grouping keeps names alphabetical inside each type group, because the
        // grouping loop preserves input order. For example child Bo, employee Ann, child Cy sort
        // to Ann, Bo, Cy and then group to Bo, Cy (child) followed by Ann (employee).
        List<RecipientModel> alphabatizedItems = sortRecipientsAlphabetically(fixedItems);
        List<RecipientModel> orderedItems = getOrderedTaskRecipientList(alphabatizedItems);

        // The badge counts only recipients that survive the type filter.
        setBadge(orderedItems.size(), 0);

        // With no recipients nothing is posted, so any earlier sticky event stays in place.
        if (orderedItems.size() > 0) {
            RecipientItemListEvent itemListEvent = new RecipientItemListEvent(orderedItems);
            EventBus.getDefault().postSticky(itemListEvent);
        }
    }

    private List<RecipientModel> sortRecipientsAlphabetically(List<RecipientModel> unsortedList) {
        // Sorts the given list in place, ignoring case, and returns that same list.
        Collections.sort(unsortedList, (r1, r2) -> r1.getName().toLowerCase().compareTo(r2.getName().toLowerCase()));

        return unsortedList;
    }

    // Groups recipients by type in the order of orderRecipientTypeArray
    private List<RecipientModel> getOrderedTaskRecipientList(List<RecipientModel> unorderedItems) {
        // One pass over the items per type in orderRecipientTypeArray; recipients with a null or
        // unlisted type never match and are left out.
        List<RecipientModel> orderedTaskRecipientList = new ArrayList<>();

        for (RecipientType recipientType : orderRecipientTypeArray) {
            for (RecipientModel recipient : unorderedItems) {
                if (recipient.getRecipientType() != null && recipient.getRecipientType().equals(recipientType)) {
                    orderedTaskRecipientList.add(recipient);
                }
            }
        }

        return orderedTaskRecipientList;
    }

    /**
     * Resets navigation to a single new root: fragmentList becomes just this fragment, and the
     * back stack is cleared down to one tagged entry.
     */
    public void switchParentFragment(Fragment newFragment) {
        //Set current root fragment
        currentFragment = newFragment;

        //Remove all saved Fragments
        fragmentList = new ArrayList<>();

        //Add currentRoot to List
        fragmentList.add(currentFragment);

        //Remove all BackStackEntries
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The pop is queued before the new transaction, so it runs first and only the new root
        // entry remains.
        fragmentManager.popBackStack(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        //Start new Parent transaction
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentHolder, newFragment)
                .addToBackStack(BACK_STACK_ROOT_TAG)
                .commit();
    }

    @Override
    public void removeLastFragment() {
        // Pending network requests are cancelled even when the pop itself is deferred.
        VolleySingleton.getInstance().cancelPendingRequests();

        if (isTransactionSafe) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            // The root is never popped: a pop happens only while the list holds more than one
            // fragment and the manager has an entry.
            if (fragmentManager.getBackStackEntryCount() > 0 && fragmentList.size() > 1) {
                fragmentList.remove(fragmentList.size() - 1);
                currentFragment = fragmentList.get(fragmentList.size() - 1);
                // popBackStack is asynchronous; fragmentList and currentFragment are already
                // updated before it runs.
                fragmentManager.popBackStack();
            }
            isPopTransactionPending = false;
        } else {
            isPopTransactionPending = true;
        }
    }

    @Override
    public void switchFragment(Fragment fragment, boolean removeLastFragment) {
        // -1 for each animation means no custom animation is set.
        switchFragment(fragment, -1, -1, -1, -1, removeLastFragment);
    }

    @Override
    public void switchFragment(Fragment fragment, FragmentTransitionType fragmentTransitionType, boolean removeLastFragment) {
        // Both listed transition types pass the same four slide animations.
        switch (fragmentTransitionType) {
            case RIGHT_TO_LEFT:
                switchFragment(fragment, R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right, removeLastFragment);
                break;
            case DOWN_TO_UP:
                switchFragment(fragment, R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right, removeLastFragment);
                break;
        }
    }

    @Override
    public void switchFragment(Fragment fragment, int in, int out, int popIn, int popOut, boolean removeLastFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // If the list does not exist yet, it is rebuilt from the fragments the manager currently
        // holds.
        if (this.fragmentList == null) {
            fragmentList = new ArrayList<>();
            fragmentList.addAll(fragmentManager.getFragments());
        }

        VolleySingleton.getInstance().cancelPendingRequests();

        // Popping first makes the new fragment replace the top one. For example [Themes, A] with B
        // and removeLastFragment true becomes [Themes, B], so back from B returns to Themes.
        if (removeLastFragment) {
            removeLastFragment();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Custom animations are applied only when all four resources are given.
        if (in != -1 && out != -1 && popIn != -1 && popOut != -1) {
            transaction.setCustomAnimations(in, out, popIn, popOut);
        }

        // When commits are unsafe the fragment is not queued, and currentFragment and fragmentList
        // stay unchanged.
        if (isTransactionSafe) {
            currentFragment = fragment;
            fragmentList.add(fragment);
            transaction.replace(R.id.fragmentHolder, fragment);
            // Each push adds one back stack entry, named by the fragment's toString, to match the
            // single list element added above.
            transaction.addToBackStack(fragment.toString());
            transaction.commit();
        }
    }

    @Override
    public void validateCredentials() {
        Intent intent = new Intent(this, LauncherActivity.class);
        // Starts LauncherActivity in validation mode; the result comes back to onActivityResult
        // under request code 101.
        intent.putExtra("LOGIN_TYPE", LoginType.VALIDATION);
        startActivityForResult(intent, 101);
    }

    @Override
    public void setBadge(int count, int resourceIndex) {
        // The count is placed on badge index 0 of the navigation view.
        bottomNavigationView.setBadge(count, 0);
    }

    @Override
    public void setNavigationVisibility(boolean visible) {
        bottomNavigationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setProgressVisibility(String text, boolean visible, View leadView) {
        // Both progress views are brought to the front so they draw above the fragment container.
        loadingProgressText.bringToFront();
        loadingProgressBar.bringToFront();
        loadingProgressText.setText(text);
        loadingProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        loadingProgressText.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (leadView != null) {
            // INVISIBLE keeps leadView's layout space while the progress views show, so the layout
            // does not shift when it becomes visible again.
            leadView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void setStatusBarVisibility(boolean visible) {
        if (visible) {
            // FLAG_FULLSCREEN hides the status bar; clearing it shows the bar again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void startCameraFragment() {
        PermissionsManager permissionsManager = new PermissionsManager(this, PermissionsManager.RequestType.Camera);
        // If either camera or audio permission is missing, only the request is made and no camera
        // screen opens; the caller has to start the camera again after the permissions are
        // granted.
        if (!permissionsManager.hasPermission(Manifest.permission.CAMERA) || !permissionsManager.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            permissionsManager.requestPermissions();
        } else {
            // The picture is published as a portrait when started from PortraitFragment, and as a
            // theme picture otherwise.
            switchFragment(currentFragment instanceof PortraitFragment ? CameraPictureFragment.newInstance(PicturePublishType.Portrait) : CameraPictureFragment.newInstance(PicturePublishType.Theme), false);
        }
    }
}
