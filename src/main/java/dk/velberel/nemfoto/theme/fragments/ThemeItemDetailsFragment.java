/*
 * Edits one theme: its title, description, show-on-info switch, attached media and tag, recipient
 * and child receiver lists, with actions to publish or delete it. The theme and its selected lists
 * are passed through AppCacheSingleton: newInstance, onPause and the media dialogs write to it,
 * and initVariables reads from it when the view is built. Nearly every edit, event and teardown
 * path ends in handleSave. handleSave folds the view state into the current ThemeModel and writes
 * it, with the selected lists, to ThemeSharedPreferenceHandler under themeId. Publishing first
 * asks the server which chosen children lack photo authority, then uploads each media item on its
 * own. On full success the theme is deleted; otherwise only the failed items are kept and the
 * screen closes.
 */
package dk.velberel.nemfoto.theme.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.android.volley.NetworkResponse;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import dk.velberel.nemfoto.AlbumItemEvent;
import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.FragmentTransitionType;
import dk.velberel.nemfoto.PicturePublishType;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumFragment;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.api.Models.MissingPhotoAuth;
import dk.velberel.nemfoto.api.Models.NemPhotoUploadHolder;
import dk.velberel.nemfoto.api.Models.SendRecipientCheck;
import dk.velberel.nemfoto.api.NemPhotoUploadManager;
import dk.velberel.nemfoto.api.NetworkListener;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemListEvent;
import dk.velberel.nemfoto.contentreceivers.ReceiverListContainer;
import dk.velberel.nemfoto.contentreceivers.ReceiverUtils;
import dk.velberel.nemfoto.contentreceivers.recipients.RecipientFragment;
import dk.velberel.nemfoto.contentreceivers.tags.TagPickerFragment;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;
import dk.velberel.nemfoto.gallery.GallerySlideshowFragment;
import dk.velberel.nemfoto.gallery.VideoActivity;
import dk.velberel.nemfoto.imagefilters.ImageFilterFragment;
import dk.velberel.nemfoto.photosound.PhotoSoundFragment;
import dk.velberel.nemfoto.theme.ThemeSharedPreferenceHandler;
import dk.velberel.nemfoto.theme.customviews.ThemeCustomMediaItemView;
import dk.velberel.nemfoto.theme.customviews.ThemeCustomReceiverView;
import dk.velberel.nemfoto.theme.helpers.ThemeHelper;
import dk.velberel.nemfoto.theme.helpers.ThemeSaveHelper;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.DialogUtils;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.MediaUtil;
import dk.velberel.nemfoto.utils.OutOfMemoryMediaHelper;
import dk.velberel.nemfoto.utils.PermissionsManager;
import dk.velberel.nemfoto.utils.ViewUtils;
import dk.velberel.nemfoto.views.CustomAddItemView;
import dk.velberel.nemfoto.views.CustomMessageDialog;
import dk.velberel.nemfoto.views.CustomMultipleChoiceDialog;
import dk.velberel.nemfoto.views.CustomToggleItemView;
import dk.velberel.nemfoto.views.DialogItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeItemDetailsFragment extends BaseFragment {

    /**
     * Red used to mark children that lack photo authority, both on their chips and as the stored
     * item color. It is static and set in onCreate, so it is zero until the first instance is
     * created.
     */
    public static int UNAUTHORISED_COLOR;

    /**
     * Id the theme is saved under. The marker "THEME_DRAFT" is replaced by a random UUID the first
     * time getThemeWithAllCurrentData runs.
     */
    public String themeId;
    /**
     * Media attached to the theme, read through the cached container. It is reassigned after a
     * partial upload and after a new audio recording.
     */
    public List<AlbumItem> albumItems;
    /**
     * Holds the selected receivers and media. initVariables puts it into the cache, and it is
     * saved as the theme content.
     */
    public ReceiverListContainer selectedListContainer = new ReceiverListContainer();
    public ThemeSharedPreferenceHandler themeSharedPreferenceHandler;
    public Resources resources;
    public String TAG_DOCUMENTATION_THEME = "DOCUMENTATION_THEME";

    /* Views and UI */
    public View mainView;
    public EditText etName;
    public EditText etDescription;
    public CustomAddItemView tagsView;
    public CustomAddItemView recipientsView;
    public CustomAddItemView childrenView;
    public LinearLayout albumContainerLayout;
    public FlexboxLayout recipientContainerLayout;
    public FlexboxLayout tagContainerLayout;
    public FlexboxLayout childrenContainerLayout;
    public CustomAddItemView mediaView;
    public CustomToggleItemView showOnInfoView;
    public Runnable runnable;
    public Handler handler = new Handler();
    /**
     * Theme being edited, taken from the cache. getThemeWithAllCurrentData changes this object in
     * place and returns it.
     */
    public ThemeModel currentTheme;
    /**
     * True only until the first onCreateView loads the saved data, so later view recreations keep
     * the edits held in memory.
     */
    public boolean fromExistingTheme;
    /**
     * Set by initDeleteTheme so that onDestroy does not write the removed theme back.
     */
    public boolean isThemeDeleted;

    public ThemeItemDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * The model goes into the app-wide cache rather than into arguments; only the flag is kept on
     * the instance.
     */
    public static ThemeItemDetailsFragment newInstance(ThemeModel themeModel, boolean fromExistingTheme) {
        ThemeItemDetailsFragment fragment = new ThemeItemDetailsFragment();
        fragment.init(themeModel, fromExistingTheme);
        return fragment;
    }

    private void init(ThemeModel model, boolean fromExistingTheme) {
        // initVariables reads this back from the cache when the view is built.
        AppCacheSingleton.getInstance().setCurrentTheme(model);
        this.fromExistingTheme = fromExistingTheme;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = context.getResources();

        // Resolved once per creation and shared by all instances through the static field.
        UNAUTHORISED_COLOR = ContextCompat.getColor(context, R.color.real_red);
        String institutionId = String.valueOf(Profile.getInstance().getInstitutionId());
        // The preference handler is keyed by the profile's institution id.
        themeSharedPreferenceHandler = new ThemeSharedPreferenceHandler(context, institutionId);

        // Needed for onCreateOptionsMenu to be called, which adds the send and delete actions.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_documentation_item_create, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_theme_item_create, container, false);
        // Order matters: initVariables supplies currentTheme, themeId and albumItems, which
        // initViews and setupViewValues then read.
        initToolbar();
        initVariables();
        if (fromExistingTheme) {
            // Loads the saved receivers and media of an existing theme into selectedListContainer
            // before initViews reads its sizes for the header counts.
            ThemeSaveHelper.bindCurrentThemeWithAssociatedSelectedData(context, themeId, selectedListContainer);
            // Cleared so that a later view recreation does not reload stored data over changes
            // made in memory.
            fromExistingTheme = false;
        }
        initViews();

        // Filled before setupEventListeners adds the text watchers, so setting the stored title
        // and description does not trigger a save.
        setupViewValues();

        // Registration must come after setupViewValues. Sticky events already posted are delivered
        // during register on this main thread, and their handlers call handleSave, which reads the
        // views. It is undone in onStop, and registering again without that unregister makes
        // EventBus throw.
        EventBus.getDefault().register(this);
        // Chips are built after registration, so receiver lists replaced by a sticky event
        // delivered during register are the ones shown.
        appendViewChildren();
        setupEventListeners();

        return mainView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Send opens the publish target dialog and delete asks for confirmation. True is returned
        // for every item.
        int id = item.getItemId();
        if (id == R.id.action_send_theme) {
            buildPublishMultipleChoiceDialog();
        } else if (id == R.id.action_delete_theme) {
            buildDeleteConfirmDialog();
        }

        return true;
    }

    private void setupViewValues() {
        String themeName = currentTheme.getTitle();
        String themeDescription = currentTheme.getDescription();
        boolean showOnInfoScreen = currentTheme.isShowOnInfo();

        // The same title also labels the gray tag chip of a global tag theme, which is why the
        // title is locked blue and disabled below for such themes.
        etName.setText(themeName);

        if (currentTheme.isGlobalTagTheme()) {
            etName.setTextColor(context.getResources().getColor(R.color.primary_blue));
            etName.setEnabled(false);
        }
        etDescription.setText(themeDescription);
        showOnInfoView.setSwitchChecked(showOnInfoScreen);
    }

    private void initVariables() {
        // Puts this fragment's container into the cache. albumItems is then read through the
        // cache, from the container just stored.
        AppCacheSingleton.getInstance().setSelectedListcontainer(selectedListContainer);
        currentTheme = AppCacheSingleton.getInstance().getCurrentTheme();
        themeId = currentTheme.getThemeId();
        albumItems = AppCacheSingleton.getInstance().getSelectedListcontainer().getAlbumItems();
    }

    private void initViews() {
        albumContainerLayout = mainView.findViewById(R.id.linearlayout_theme_media_container);
        recipientContainerLayout = mainView.findViewById(R.id.linearlayout_theme_recipient_container);
        tagContainerLayout = mainView.findViewById(R.id.linearlayout_theme_tags_container);
        childrenContainerLayout = mainView.findViewById(R.id.linearlayout_theme_children_container);

        etName = mainView.findViewById(R.id.edittext_theme_name);
        etDescription = mainView.findViewById(R.id.edittext_theme_description);

        // 40 is the empty-state padding. appendReceiverItemsToContainerView lowers it to 5 once a
        // chip exists, and the receiver delete dialog restores 40 when a list empties.
        ViewUtils.setPadding(childrenContainerLayout, 40, context);
        ViewUtils.setPadding(recipientContainerLayout, 40, context);
        ViewUtils.setPadding(tagContainerLayout, 40, context);

        mediaView = mainView.findViewById(R.id.customadditemview_theme_images_and_videos);
        mediaView.init(context.getString(R.string.themeCreator_media_cell_headline), albumItems.size(), true);

        recipientsView = mainView.findViewById(R.id.customadditemview_theme_recipients);
        recipientsView.init(context.getString(R.string.eventCreator_recipient_headline),
                selectedListContainer.getRecieverItems(ReceiverType.Recipient).size(), false);

        int numberOfTags = selectedListContainer.getRecieverItems(ReceiverType.Tag).size();
        // A global tag theme shows one fixed extra chip for its own tag, and the header counts it.
        // For example, two selected tags give a count of 3.
        int tagAmount = currentTheme.isGlobalTagTheme() ? numberOfTags + 1 : numberOfTags;
        tagsView = mainView.findViewById(R.id.customadditemview_theme_tags);
        tagsView.init(context.getString(R.string.eventCreator_tags_headline), tagAmount, false);

        childrenView = mainView.findViewById(R.id.customadditemview_theme_children);
        childrenView.init(context.getString(R.string.eventCreator_children_headline),
                selectedListContainer.getRecieverItems(ReceiverType.Children).size(), false);

        showOnInfoView = mainView.findViewById(R.id.customatoggleitem_show_on_info);
        String appName = context.getString(R.string.entrenet_info_name);
        // The info app name is inserted into the question text.
        String descriptionText = String.format(context.getString(R.string.theme_question_cell_shouldshowoninfoscreen), appName);
        showOnInfoView.init(descriptionText);
        // Toggling the switch saves at once through switchChangeAction.
        showOnInfoView.setOnSwitchListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchChangeAction();
            }
        });
    }

    private void setupEventListeners() {
        // Header taps open picker screens, while every text edit saves.
        setupMediaViewListeners();

        recipientsView.setOnClickListener(view -> {
            RecipientFragment recipientFragment = RecipientFragment.newInstance(ReceiverType.Recipient, null);

            // The fragment switch is skipped when context is null.
            if (context != null) {
                activityCallback.switchFragment(recipientFragment, false);
            }
        });

        tagsView.setOnClickListener(view -> {
            // A global tag theme passes its tag id to the picker; other themes pass an empty
            // string.
            String tagId = currentTheme.isGlobalTagTheme() ?
                    String.valueOf(currentTheme.getAssosiatedGlobalTag().getId()) : "";
            TagPickerFragment documentationItemTagFragment = TagPickerFragment.newInstance(tagId);

            if (context != null) {
                activityCallback.switchFragment(documentationItemTagFragment, false);
            }
        });

        childrenView.setOnClickListener(view -> {
            // Unlike the recipient picker, the child picker also receives the media list.
            RecipientFragment recipientFragment = RecipientFragment.newInstance(ReceiverType.Children, albumItems);

            if (context != null) {
                activityCallback.switchFragment(recipientFragment, false);
            }
        });

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // afterTextChanged fires on every edit, so each keystroke rewrites the saved
                // theme.
                handleSave();
            }
        });

        etDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                handleSave();
            }
        });
    }

    private void setupMediaViewListeners() {
        ImageView albumView = mediaView.getAlbumView();
        ImageView cameraView = mediaView.getCameraView();
        ImageView soundView = mediaView.getSoundItem();

        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasStoragePermission asks for the permission itself when it is missing. A first
                // tap may therefore only ask, and the user must tap again to open the album.
                if (hasStoragePermission()) {
                    AlbumFragment albumFragment = AlbumFragment.newInstance(false, PicturePublishType.Theme);
                    if (context != null) {
                        activityCallback.switchFragment(albumFragment, false);
                    }
                }
            }
        });

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera screen is started by the hosting activity. Its media return here
                // through onCameraAlbumItemEvent.
                activityCallback.startCameraFragment();
            }
        });

        soundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonActionAddSoundToTheme();
            }
        });
    }

    /**
     * Path of the file handed to the recorder, kept until onActivityResult turns it into an album
     * item. It is null when no recording is pending.
     */
    public String pathForAudioRecording;

    /**
     * Creates an empty .wav file with a random name in the app's external "audio" directory and
     * opens the recorder on it. The recorder uses request code 699, which onActivityResult
     * matches.
     */
    private void buttonActionAddSoundToTheme() {
        PermissionsManager manager = new PermissionsManager(context, PermissionsManager.RequestType.Gallery);
        // Because of short-circuiting, the microphone check runs only when storage is granted. If
        // the microphone is then missing, hasPhotoSoundPermission requests it and the else branch
        // also issues the gallery request.
        if (manager.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPhotoSoundPermission()) {
            String newSoundName = UUID.randomUUID().toString() + ".wav";
            String newPath = context.getExternalFilesDir("audio") + "/" + newSoundName;
            File file = new File(newPath);

            try {
                file.createNewFile();
                // Set only after the file is created, so a failed create leaves any earlier value
                // in place.
                pathForAudioRecording = file.getPath();
                AndroidAudioRecorder.with(this)
                        // Required
                        .setFilePath(file.getPath())
                        .setColor(getResources().getColor(R.color.design_default_color_background))
                        .setRequestCode(699)

                        // Optional
                        .setSource(AudioSource.MIC)
                        .setChannel(AudioChannel.STEREO)
                        .setSampleRate(AudioSampleRate.HZ_48000)
                        .setAutoStart(false)
                        .setKeepDisplayOn(true)

                        // Start recording
                        .recordFromFragment();
            } catch (Exception e) {
                // A failure in creating the file or in starting the recorder shows only a generic
                // error toast.
                Toast.makeText(context, context.getString(R.string.generic_error_title_with_error_code), Toast.LENGTH_SHORT).show();
            }
        } else {
            manager.requestPermissions();
        }
    }

    private void switchChangeAction() {
        handleSave();
    }

    /**
     * Returns the current state and requests the permission if it is missing. Callers stop on
     * false, because a grant only arrives later.
     */
    private boolean hasPhotoSoundPermission() {
        PermissionsManager manager = new PermissionsManager(context, PermissionsManager.RequestType.PhotoSound);
        boolean hasPermission = manager.hasPermission(Manifest.permission.RECORD_AUDIO);
        if (!hasPermission) {
            manager.requestPermissions();
        }

        return hasPermission;
    }

    private boolean hasStoragePermission() {
        PermissionsManager manager = new PermissionsManager(context, PermissionsManager.RequestType.Gallery);
        boolean hasPermission = manager.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!hasPermission) {
            manager.requestPermissions();
        }

        return hasPermission;
    }

    /**
     * Copies the view values, the computed size and the media list into currentTheme and returns
     * that same object.
     */
    private ThemeModel getThemeWithAllCurrentData() {
        // A draft gets a permanent UUID on the first call. themeId keeps it, so later saves and
        // the preference entries all use that id.
        if(themeId.equals("THEME_DRAFT")) {
            themeId = UUID.randomUUID().toString();
        }

        String themeName = etName.getText().toString();
        // The size string is derived from the media list, so it follows adds and deletes.
        String themeSize = ThemeSaveHelper.getThemeImageSize(albumItems);
        String themeDescription = etDescription.getText().toString();
        boolean showOnInfoScreen = showOnInfoView.isSwitchChecked();

        currentTheme.setThemeId(themeId);
        currentTheme.setTitle(themeName);
        currentTheme.setDescription(themeDescription);
        currentTheme.setSize(themeSize);
        currentTheme.setShowOnInfo(showOnInfoScreen);
        currentTheme.setAssociatedAlbumItems(albumItems);

        return currentTheme;
    }

    private void appendViewChildren() {
        appendMediaItemsToContainerView();
        appendReceiverItemsToContainerView(tagContainerLayout, ReceiverType.Tag);
        appendReceiverItemsToContainerView(recipientContainerLayout, ReceiverType.Recipient);
        appendReceiverItemsToContainerView(childrenContainerLayout, ReceiverType.Children);
    }

    /**
     * Adds one view per media item, each opening an action dialog bound to its own item. Callers
     * clear the container first, or views would be duplicated.
     */
    private void appendMediaItemsToContainerView() {
        for (AlbumItem item : albumItems) {
            ThemeCustomMediaItemView customMediaItemView = new ThemeCustomMediaItemView(context);
            customMediaItemView.init(item);
            albumContainerLayout.addView(customMediaItemView);

            customMediaItemView.clickImage(view -> {
                buildAlbumMultipleChoiceDialog(albumContainerLayout,
                        customMediaItemView, albumItems, item);
            });
        }
    }

    private void appendReceiverItemsToContainerView(FlexboxLayout itemContainer, ReceiverType receiverType) {
        // Reads from the cached container, which is the one onReceiverItemEvent writes to.
        List<ReceiverItem> recieverItems = AppCacheSingleton.getInstance().getSelectedListcontainer().getRecieverItems(receiverType);

        if (recieverItems.size() != 0) {
            ViewUtils.setPadding(itemContainer, 5, context);
        }

        // The theme's own tag is shown first, as a gray chip titled with the theme name. It has no
        // click handler, so it cannot be removed.
        if (currentTheme.isGlobalTagTheme() && receiverType.equals(ReceiverType.Tag)) {
            ThemeCustomReceiverView customReceiverView = new ThemeCustomReceiverView(context);
            customReceiverView.init(currentTheme.getTitle());
            customReceiverView.setBackgroundColor(getResources().getColor(R.color.html_gray));
            itemContainer.addView(customReceiverView);
            ViewUtils.setPadding(itemContainer, 5, context);
        }

        for (ReceiverItem item : recieverItems) {
            ThemeCustomReceiverView customReceiverView = new ThemeCustomReceiverView(context);
            customReceiverView.init(item.getName());
            // The object id is stored as the view tag so that handleUnauthorisedResponse can find
            // child chips by id.
            customReceiverView.setTag(item.getObjectId());

            // Color 0 means no highlight. A stored non-zero color, such as the unauthorised red,
            // is applied again whenever the chips are rebuilt.
            if (item.getColor() != 0) {
                customReceiverView.setBackgroundColor(item.getColor());
            }

            itemContainer.addView(customReceiverView);

            // Each chip's dialog gets the whole list so it can remove its own item from it.
            customReceiverView.setOnClickListener(v ->
                    buildRecieverMultipleChoiceDialog(itemContainer, customReceiverView, recieverItems, item));
        }
    }

    private void buildDeleteConfirmDialog() {
        String title = resources.getString(R.string.eventCreator_alert_prompt_delete_title);
        String message = resources.getString(R.string.eventCreator_alert_prompt_delete_message);
        String accept = resources.getString(R.string.eventCreator_alert_prompt_delete_accept);
        String cancel = resources.getString(R.string.eventCreator_alert_prompt_delete_cancel);

        AlertDialog.Builder dialogBuilder = new CustomMessageDialog(context, title, message);
        // Confirming deletes the stored data and local files, then leaves the screen.
        dialogBuilder.setPositiveButton(accept, (dialog, which) -> {
            initDeleteTheme();
            activityCallback.removeLastFragment();
        });
        dialogBuilder.setNegativeButton(cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        dialogBuilder.show();
    }

    private void buildPublishMultipleChoiceDialog() {
        // The two publish targets are everyone or employees. The employee choice is recognised by
        // comparing the tapped name with this formatted label.
        String publishAll = context.getString(R.string.albumcreator_actionsheet_choice_publish_to_all);
        String employee = context.getString(R.string.client_name_for_employee_admin);
        String publishEmployee = String.format(context.getString(R.string.albumcreator_actionsheet_choice_publish_to_employee), employee);

        String[] actions = new String[]{publishAll, publishEmployee};
        ArrayList<DialogItemModel> dialogItems = getDialogItemList(actions);
        CustomMultipleChoiceDialog multipleChoiceDialog = new CustomMultipleChoiceDialog(context);
        multipleChoiceDialog.init(dialogItems, resources.getString(R.string.albumcreator_actionsheet_title_publish_to));
        multipleChoiceDialog.setListViewListener((parent, view, position, id) -> {
            DialogItemModel dialogItem = (DialogItemModel) parent.getItemAtPosition(position);
            // Anything that does not match the employee label, including a null item, publishes to
            // everyone.
            boolean isEmployeeNet = false;
            if (dialogItem != null) {
                if (dialogItem.getName().equals(publishEmployee)) {
                    isEmployeeNet = true;
                }
            }

            // Validation shows its own toast, and the dialog closes either way.
            if (themeHasValidItems(isEmployeeNet)) {
                tryToPublishTheme(isEmployeeNet);
            }
            multipleChoiceDialog.dismiss();
        });

        multipleChoiceDialog.show();
    }

    /**
     * Publishing to employees needs at least one media item. Publishing to everyone also needs at
     * least one recipient, so three photos with zero recipients fails.
     */
    private boolean themeHasValidItems(boolean isEmployeeNet)  {
        boolean valid = true;
        if (isEmployeeNet) {
            if (albumItems.size() == 0) {
                Toast.makeText(context, context.getString(R.string.albumcreator_error_input_validation_message_employeenet), Toast.LENGTH_SHORT).show();
                valid = false;
            }
            return valid;
        }

        int numberOfRecipients = selectedListContainer.getRecieverItems(ReceiverType.Recipient).size();
        if (albumItems.size() == 0 || numberOfRecipients == 0) {
            Toast.makeText(context, context.getString(R.string.albumcreator_error_input_validation_message_publish), Toast.LENGTH_SHORT).show();
            valid = false;
        }

        return valid;
    }

    private void tryToPublishTheme(boolean isEmployeeNet) {
        // The selected recipients and children are sent to the server to check photo authority
        // before anything is uploaded.
        SendRecipientCheck sendRecipientCheck = new SendRecipientCheck();
        sendRecipientCheck.RecipientList = ReceiverUtils.getReceiversAsString(ReceiverType.Recipient, selectedListContainer);
        sendRecipientCheck.ChildrenList = ReceiverUtils.getReceiversAsString(ReceiverType.Children, selectedListContainer);

        activityCallback.setProgressVisibility(resources.getString(R.string.albumcreator_check_photo_authorities), true, mainView);
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(context);
        volleyFeedHandles.postChildAuthorityValidation(sendRecipientCheck, new NetworkListener<MissingPhotoAuth[]>() {
            @Override
            public void onError(String errorMessage, int statusCode) {
                // On error the progress is hidden and nothing is published.
                activityCallback.setProgressVisibility("", false, mainView);
            }

            @Override
            public void acceptResponse(MissingPhotoAuth[] response) {
                // An empty answer means every child is authorised and the upload starts. A
                // non-empty answer keeps the theme unpublished and marks those children.
                if (response.length == 0) {
                    handleThemePublish(isEmployeeNet);
                } else {
                    activityCallback.setProgressVisibility("", false, mainView);
                    handleUnauthorisedResponse(response);
                }
            }
        });
    }

    /**
     * Uploads each media item in its own request, carrying the shared title, description,
     * receivers, switch and tag. Each callback removes its item from albumItems, and failed items
     * are also added to albumItemsToKeep. When albumItems becomes empty, either every upload
     * succeeded and the theme is deleted, or the failed items become the theme's media and it is
     * saved and closed.
     */
    private void handleThemePublish(boolean isEmployeeNet) {
        String themeContent = etDescription.getText().toString();
        String themeName = etName.getText().toString();
        boolean showOnInfoscreen = showOnInfoView.isSwitchChecked();

        /* Initialize holders to keep track of which items were not successfully uploaded */
        List<AlbumItem> albumItemsToKeep = new ArrayList<>();

        TagModel tagModel = currentTheme.getAssosiatedGlobalTag();

        // A one-element array lets the anonymous callbacks advance a shared counter. It starts at
        // 1 and grows per finished upload, so with max 3 the progress shows 1, 2, then 3 of 3.
        int[] currentNumber = new int[]{1};
        // Taken before the loop because the callbacks shrink albumItems.
        int max = albumItems.size();
        for (AlbumItem albumItem : albumItems) {
            NemPhotoUploadManager manager = new NemPhotoUploadManager();
            NemPhotoUploadHolder themePhotoUploadHolder = manager.getThemeMultipartDtm(albumItem, isEmployeeNet,
                    themeContent, themeName, selectedListContainer, showOnInfoscreen, tagModel);

            // Each loop pass overwrites this, so after the loop it holds the holder of the last
            // item.
            AppCacheSingleton.getInstance().themePhotoUploadHolder = themePhotoUploadHolder;

            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(context);
            volleyFeedHandles.postMultipartMedia(themePhotoUploadHolder, new NetworkListener<NetworkResponse>() {

                @Override
                public void acceptResponse(NetworkResponse content) {
                    String progressText = String.format(context.getString(R.string.eventcreator_upload_progress), currentNumber[0], max);
                    activityCallback.setProgressVisibility(progressText, true, mainView);
                    currentNumber[0] = currentNumber[0] + 1;
                    // The local file of a sent item is deleted at once; failed items keep their
                    // files.
                    FileUtils.deleteFileByUrl(albumItem.getUrl());

                    albumItems.remove(albumItem);

                    if (albumItems.isEmpty()) {
                        // Full success: the draft, its files and its preferences are removed and
                        // the screen closes. If one of three uploads failed, this branch is
                        // skipped and the else path keeps that one item.
                        if (albumItemsToKeep.size() == 0) {
                            initDeleteTheme();
                            Toast.makeText(context, context.getString(R.string.eventCreator_event_upload_succeeded), Toast.LENGTH_SHORT).show();
                            activityCallback.removeLastFragment();
                            activityCallback.setProgressVisibility("", false, mainView);
                        } else {
                            if (OutOfMemoryMediaHelper.wasOutOfMemoryException) {
                                Toast.makeText(context, context.getString(R.string.eventCreator_error_event_upload_failed_out_of_memory), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, context.getString(R.string.eventCreator_error_event_upload_failed), Toast.LENGTH_SHORT).show();
                            }

                            // The shared flag is reset so that a later upload starts without it.
                            OutOfMemoryMediaHelper.wasOutOfMemoryException = false;
                            // Only the failed items stay in the theme and its container, and then
                            // the theme is saved and the screen closed.
                            albumItems = albumItemsToKeep;
                            selectedListContainer.setAlbumItems(albumItems);
                            handleSaveThemeWithCloseAndCleanup();
                            activityCallback.setProgressVisibility("", false, mainView);
                        }
                    }
                }

                @Override
                public void onError(String errorMessage, int statusCode) {
                    String progressText = String.format(context.getString(R.string.eventcreator_upload_progress), currentNumber[0], max);
                    activityCallback.setProgressVisibility(progressText, true, mainView);
                    currentNumber[0] = currentNumber[0] + 1;
                    // A failed item is remembered, then removed like a sent one, so the emptiness
                    // check still marks the end of all callbacks.
                    albumItemsToKeep.add(albumItem);
                    albumItems.remove(albumItem);

                    if (albumItems.isEmpty()) {
                        if (OutOfMemoryMediaHelper.wasOutOfMemoryException) {
                            Toast.makeText(context, context.getString(R.string.eventCreator_error_event_upload_failed_out_of_memory), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.eventCreator_error_event_upload_failed), Toast.LENGTH_SHORT).show();
                        }

                        OutOfMemoryMediaHelper.wasOutOfMemoryException = false;
                        albumItems = albumItemsToKeep;
                        selectedListContainer.setAlbumItems(albumItems);
                        handleSaveThemeWithCloseAndCleanup();
                    }

                    activityCallback.setProgressVisibility("", false, mainView);
                }
            });
        }
    }

    /**
     * Marks children without authority in red, both on their chips and on their stored items, so
     * the color is reapplied when chips are rebuilt until resetDataStatusToDefault clears it. For
     * example, the id "12" matches the child whose object id is 12.
     */
    private void handleUnauthorisedResponse(MissingPhotoAuth[] authorities) {
        Toast.makeText(context, context.getString(R.string.themeCreator_upload_auth_failed), Toast.LENGTH_LONG).show();

        ArrayList<String> userIds = ThemeHelper.getUserIds(authorities);

        // The double cast changes the returned list type and relies on each matched view being a
        // receiver chip.
        ArrayList<ThemeCustomReceiverView> viewItems =
                (ArrayList<ThemeCustomReceiverView>) (ArrayList) ViewUtils.getViewsByTags(childrenContainerLayout, userIds);

        for (ThemeCustomReceiverView receiverView : viewItems) {
            receiverView.setBackgroundColor(UNAUTHORISED_COLOR);
        }

        List<ReceiverItem> childrenItems = selectedListContainer.getRecieverItems(ReceiverType.Children);
        for (String id : userIds) {
            for (ReceiverItem item : childrenItems) {
                // Ids are compared as strings, so the object id is converted first.
                if (String.valueOf(item.getObjectId()).equals(id)) {
                    item.setColor(UNAUTHORISED_COLOR);
                }
            }
        }
    }

    /**
     * Sets the deleted flag, clears the theme cache, deletes local media files, and removes both
     * the content and the list entry from preferences.
     */
    public void initDeleteTheme() {
        isThemeDeleted = true;
        ThemeSaveHelper.clearThemeCache();
        handleThemeFileCleanup(albumItems);
        themeSharedPreferenceHandler.clearSharedPreferenceContent(themeId);
        themeSharedPreferenceHandler.removeThemeFromPreferenceList(themeId);
    }

    /**
     * Like handleSave, but an empty title is refused with a toast. Even then,
     * getThemeWithAllCurrentData has already updated currentTheme.
     */
    public void initSaveTheme() {
        ThemeModel theme = getThemeWithAllCurrentData();

        if (!theme.getTitle().isEmpty()) {
            themeSharedPreferenceHandler.addOrUpdateThemeInPreferenceList(theme);
            themeSharedPreferenceHandler.saveThemeContent(selectedListContainer, themeId);
        } else {
            Toast.makeText(context, resources.getString(R.string.eventcreator_forced_event_title_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unauthorised colors are cleared before saving so they are not stored with the children. Then
     * the cache is cleared and the screen closes.
     */
    public void handleSaveThemeWithCloseAndCleanup() {
        resetDataStatusToDefault();
        initSaveTheme();
        ThemeSaveHelper.clearThemeCache();
        activityCallback.removeLastFragment();
    }

    /**
     * Refreshes the four header counts, adding the extra global tag the same way initViews does.
     */
    public void updateViewItemDisplaySize() {
        recipientsView.updateTextWithSize(selectedListContainer.getRecieverItems(ReceiverType.Recipient).size());
        mediaView.updateTextWithSize(albumItems.size());
        int numberOfTags = selectedListContainer.getRecieverItems(ReceiverType.Tag).size();
        int tagAmount = currentTheme.isGlobalTagTheme() ? numberOfTags + 1 : numberOfTags;
        tagsView.updateTextWithSize(tagAmount);
        childrenView.updateTextWithSize(selectedListContainer.getRecieverItems(ReceiverType.Children).size());
    }

    private void resetDataStatusToDefault() {
        List<ReceiverItem> childrenItems = selectedListContainer.getRecieverItems(ReceiverType.Children);
        for (ReceiverItem item : childrenItems) {
            item.setColor(0);
        }
    }

    private void handleThemeFileCleanup(List<AlbumItem> albumItems) {
        for (AlbumItem albumItem : albumItems) {
            String localUrl = albumItem.getUrl();
            FileUtils.deleteFileByUrl(localUrl);
        }
    }

    private void initToolbar() {
        // context is used as the hosting activity. Its toolbar becomes the action bar, and the
        // back arrow goes to the activity's back handling.
        androidx.appcompat.widget.Toolbar toolbar = (Toolbar) context.findViewById(R.id.toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.events_tabbar_item_title));
        ((AppCompatActivity) context).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(view -> context.onBackPressed());
    }

    /**
     * Picks the action list by media category. When the category is null, it falls back to the
     * photo-sound flag and then the media type, and if none apply the list stays empty. The chosen
     * action is later matched by its shown text.
     */
    private void buildAlbumMultipleChoiceDialog(LinearLayout container, ThemeCustomMediaItemView customMediaItemView,
                                                List<AlbumItem> imageItems, AlbumItem albumItem) {
        String[] actions = {};

        if (albumItem.getMediaCategoryType() != null) {
            switch (albumItem.getMediaCategoryType()) {
                case Image:
                    actions = getResources().getStringArray(R.array.album_dialog_choices_photo);
                    break;
                case Video:
                    actions = getResources().getStringArray(R.array.album_dialog_choices_video);
                    break;
                case PhotoSound:
                    actions = getResources().getStringArray(R.array.album_dialog_choices_photosound);
                    break;
                // Audio falls through into default, which only breaks.
                case Audio:
                    actions = getResources().getStringArray(R.array.album_dialog_choices_audio);
                default:
                    break;
            }
        } else {
            if (albumItem.isPhotoSound()) {
                actions = getResources().getStringArray(R.array.album_dialog_choices_photosound);
            } else if (albumItem.getMediaType() == MediaType.PICTURE) {
                actions = getResources().getStringArray(R.array.album_dialog_choices_photo);
            } else if (albumItem.getMediaType() == MediaType.VIDEO) {
                actions = getResources().getStringArray(R.array.album_dialog_choices_video);
            }
        }

        ArrayList<DialogItemModel> dialogItems = DialogUtils.getDialogItemList(context, actions);
        CustomMultipleChoiceDialog multipleChoiceDialog = new CustomMultipleChoiceDialog(context);
        multipleChoiceDialog.init(dialogItems, context.getString(R.string.eventCreator_actionsheet_title_image_touched));
        multipleChoiceDialog.setListViewListener((parent, view, position, id) -> {
            DialogItemModel dialogItem = (DialogItemModel) parent.getItemAtPosition(position);
            if (dialogItem != null) {
                if (dialogItem.getName().equals(context.getString(R.string.eventCreator_action_button_cell_delete))) {
                    // Delete removes the view and the item, refreshes the counts and saves.
                    container.removeView(customMediaItemView);
                    imageItems.remove(albumItem);
                    updateViewItemDisplaySize();
                    handleSave();
                } else if (dialogItem.getName().equals(context.getString(R.string.eventCreator_actionsheet_image_touched_edit_crop))) {
                    // Input and output are the same file, so the crop overwrites the original.
                    // onActivityResult then clears the Picasso cache for it.
                    Uri uri = Uri.fromFile(new File(albumItem.getUrl()));
                    Uri outputUri = Uri.fromFile(new File(albumItem.getUrl()));

                    UCrop.Options options = new UCrop.Options();
                    options.setFreeStyleCropEnabled(true);
                    options.setToolbarColor(getResources().getColor(R.color.primary_blue));
                    options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

                    UCrop.of(uri, outputUri)
                            .useSourceImageAspectRatio()
                            .withOptions(options)
                            .start(context, this, UCrop.REQUEST_CROP);
                } else if (dialogItem.getName().equals(context.getString(R.string.eventCreator_actionsheet_image_touched_edit_image_photosound))) {
                    if (hasPhotoSoundPermission()) {
                        // The current values are stored into the cached theme before switching,
                        // and the item's index in the list is passed along.
                        AppCacheSingleton.getInstance().setCurrentTheme(getThemeWithAllCurrentData());
                        PhotoSoundFragment photoSoundFragment = PhotoSoundFragment.newInstance(imageItems.indexOf(albumItem));
                        activityCallback.switchFragment(photoSoundFragment, FragmentTransitionType.RIGHT_TO_LEFT, false);
                    }
                } else if (dialogItem.getName().equals(context.getString(R.string.eventCreator_actionsheet_image_touched_edit_image_show)) ||
                        dialogItem.getName().equals(context.getString(R.string.eventCreator_actionsheet_image_touched_play_video)) ||
                        dialogItem.getName().equals(context.getString(R.string.eventCreator_actionsheet_image_touched_play_photosound))) {
                    AppCacheSingleton.getInstance().setCurrentTheme(getThemeWithAllCurrentData());
                    GallerySlideshowFragment triggerSlideshowFragment = GallerySlideshowFragment.newInstance(imageItems.indexOf(albumItem));
                    activityCallback.switchFragment(triggerSlideshowFragment, FragmentTransitionType.RIGHT_TO_LEFT, false);
                } else if (dialogItem.getName().equals(context.getString(R.string.eventCreator_actionsheet_edit_image_filter))) {
                    AppCacheSingleton.getInstance().setCurrentTheme(getThemeWithAllCurrentData());
                    ImageFilterFragment imageFilterFragment = ImageFilterFragment.newInstance(imageItems.indexOf(albumItem));
                    activityCallback.switchFragment(imageFilterFragment, FragmentTransitionType.RIGHT_TO_LEFT, false);
                } else if (dialogItem.getName().equals(context.getString(R.string.themeCreator_actionsheet_image_touched_play_audio))) {
                    // Audio is played through VideoActivity, with the item passed as an extra.
                    Intent videoActivityIntent = new Intent(context, VideoActivity.class);
                    videoActivityIntent.putExtra("albumitem", albumItem);
                    context.startActivity(videoActivityIntent);
                }
            }
            multipleChoiceDialog.dismiss();
        });

        multipleChoiceDialog.show();
    }

    /**
     * Only delete is handled. It removes the chip and its item and refreshes the counts. When the
     * list empties, padding 40 is restored, except in the tag container of a global tag theme,
     * where the gray chip remains.
     */
    private void buildRecieverMultipleChoiceDialog(FlexboxLayout container, ThemeCustomReceiverView customReceiverView,
                                                   List<ReceiverItem> recieverItems, ReceiverItem receiverItem) {
        String[] actions = resources.getStringArray(R.array.receiver_dialog_choices);
        ArrayList<DialogItemModel> dialogItems = getDialogItemList(actions);
        CustomMultipleChoiceDialog multipleChoiceDialog = new CustomMultipleChoiceDialog(context);
        multipleChoiceDialog.init(dialogItems,
                String.format(resources.getString(R.string.eventCreator_actionsheet_title_subject_touched),
                        receiverItem.getName()));
        multipleChoiceDialog.setListViewListener((parent, view, position, id) -> {
            DialogItemModel dialogItem = (DialogItemModel) parent.getItemAtPosition(position);
            if (dialogItem != null && dialogItem.getName().equals(resources.getString(R.string.eventCreator_action_button_cell_delete))) {
                container.removeView(customReceiverView);
                recieverItems.remove(receiverItem);
                updateViewItemDisplaySize();

                if (recieverItems.size() == 0) {
                    if (!receiverItem.getReceiverType().equals(ReceiverType.Tag) || !currentTheme.isGlobalTagTheme()) {
                        ViewUtils.setPadding(container, 40, context);
                    }
                }
            }
            multipleChoiceDialog.dismiss();
        });

        multipleChoiceDialog.show();
    }

    /**
     * Delete is shown in red and every other action in azure blue.
     */
    private ArrayList<DialogItemModel> getDialogItemList(String[] menuItems) {
        ArrayList<DialogItemModel> models = new ArrayList<>();
        for (String str : menuItems) {
            DialogItemModel dialogItem = new DialogItemModel();
            dialogItem.setName(str);

            if (str.equals(resources.getString(R.string.eventCreator_action_button_cell_delete))) {
                dialogItem.setColorResource(getResources().getColor(R.color.real_red));
            } else {
                dialogItem.setColorResource(getResources().getColor(R.color.azure_blue));
            }

            models.add(dialogItem);
        }

        return models;
    }

    /**
     * Turns the recorded file into a checked audio item with size 0 and the duration read from the
     * file. The item is appended to the cached container, and every media view is rebuilt from the
     * refreshed list.
     */
    private void handleAudioRecordingOnPath(String path) {
        AlbumItem albumItem = new AlbumItem(path);
        albumItem.setMediaCategoryType(MediaCategoryType.Audio);
        albumItem.setMediaType(MediaType.AUDIO);
        albumItem.setSize(0L);
        albumItem.setChecked(true);

        MediaUtil mediaUtil = new MediaUtil();
        albumItem.setTimestamp(mediaUtil.getDurationOfVideo(albumItem.getUrl(), context));

        List<AlbumItem> items = new ArrayList<>();
        items.add(albumItem);

        AppCacheSingleton.getInstance().getSelectedListcontainer().appendAlbumItems(items);
        // Read again from the cache so albumItems matches the container after the append.
        albumItems = AppCacheSingleton.getInstance().getSelectedListcontainer().getAlbumItems();
        albumContainerLayout.removeAllViews();
        appendMediaItemsToContainerView();
        handleSave();
    }

    /**
     * Saves without any condition, even with an empty title, unlike initSaveTheme.
     */
    private void handleSave() {
        ThemeModel theme = getThemeWithAllCurrentData();
        themeSharedPreferenceHandler.addOrUpdateThemeInPreferenceList(theme);
        themeSharedPreferenceHandler.saveThemeContent(selectedListContainer, themeId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop result: the cropped image replaced an existing file at the same path. Every item's
        // Picasso entry is therefore invalidated before the views are rebuilt.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            for (AlbumItem albumItem : albumItems) {
                Uri uri = Uri.fromFile(new File(albumItem.getUrl()));
                Picasso.get().invalidate(uri);
            }
            albumContainerLayout.removeAllViews();
            appendMediaItemsToContainerView();
            handleSave();
        } else if (resultCode != 96 && requestCode == 699 && resultCode == Activity.RESULT_OK) {
            if (pathForAudioRecording != null) {
                handleAudioRecordingOnPath(pathForAudioRecording);
                // Cleared so the same recording is not added twice.
                pathForAudioRecording = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        // Stores the latest values in the cached theme so initVariables reads them when the view
        // is rebuilt.
        AppCacheSingleton.getInstance().setCurrentTheme(getThemeWithAllCurrentData());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped after deletion, because a save would write the removed theme back into
        // preferences.
        if (!isThemeDeleted) {
            handleSave();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counts and the switch are refreshed because the lists and the cached theme can
        // change while this view is off screen.
        updateViewItemDisplaySize();
        boolean showOnInfo = currentTheme.isShowOnInfo();
        showOnInfoView.setSwitchChecked(showOnInfo);
        activityCallback.setStatusBarVisibility(true);
    }

    /**
     * Replaces one receiver type's list in the cached container and saves. The sticky event is
     * removed so that it is handled once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiverItemEvent(ReceiverItemListEvent event) {
        AppCacheSingleton.getInstance().getSelectedListcontainer().setRecieverItems(event.getType(), event.getReceiverItems());
        EventBus.getDefault().removeStickyEvent(event);
        handleSave();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraAlbumItemEvent(AlbumItemEvent event) {
        selectedListContainer.appendAlbumItems(event.getAlbumItems());
        EventBus.getDefault().removeStickyEvent(event);
        handleSave();
    }
}
