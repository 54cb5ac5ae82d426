/*
 * Screen listing recipients that lack a profile picture, so the user can pick an image for each
 * one. When its view is created it shows the list cached in AppCacheSingleton if there is one;
 * otherwise it asks the activity callback for the data and waits for a sticky
 * RecipientItemListEvent on the main thread. That event fills the cache, rebuilds the adapter when
 * a view exists, and is then removed so it is handled once. Tapping a row opens a
 * PortraitController image source dialog for that recipient.
 */
package dk.velberel.nemfoto.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.PortraitController;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.RecipientItemListEvent;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TasksFragment extends BaseFragment implements OnTaskItemClickListener {

    public static final String TAG = "task_fragment";


    public View mainView;

    public boolean isSending = false;

    public RecyclerView recyclerView;
    public LinearLayoutManager linearLayoutManager;
    public TaskRecycleAdapter recyleAdapter;

    public TaskModel taskModel;

    public PortraitController portraitController;


    public static TasksFragment newInstance() {
        return new TasksFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registering before the view exists means a sticky list already posted is delivered
        // during this call; mainView is still null then, so only the cache is filled and
        // onCreateView later finds it there.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the task menu never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_task, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_tasks, container, false);

        initToolbar();

        // A non-null cached list, even an empty one, is shown without asking the activity for data
        // again.
        if (AppCacheSingleton.getInstance().getMissingProfilePictureRecipients() != null) {
            taskModel = new TaskModel(AppCacheSingleton.getInstance().getMissingProfilePictureRecipients(), TaskType.TASK_PROFILE_PHOTO);
            initAdapter(taskModel);
        } else {
            // Get the data
            activityCallback.getTaskData();

            // If onStop unregistered the fragment before this view was created, registering here
            // lets the answer to the request above arrive; a sticky event already waiting is
            // delivered during this call.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        return mainView;
    }

    private void initToolbar() {

        // Toolbar
        Toolbar toolbar = context.findViewById(R.id.toolbar);

        // The toolbar is looked up through context rather than this fragment's view, and gets the
        // tasks title and a new navigation icon.
        toolbar.setTitle(context.getResources().getString(R.string.tabbar_item_tasks_title));
        toolbar.setNavigationIcon(R.drawable.ic_action_logout);

    }

    /**
     * sticky delivers the last posted list even if it came before registration, and MAIN runs the
     * handler on the UI thread so it may build the adapter.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRecipientItemEvent(RecipientItemListEvent receivedEvent) {
        List<RecipientModel> items = receivedEvent.getRecipientItems();

        // update the singleton
        AppCacheSingleton.getInstance().setMissingProfilePictureRecipients(items);

        // Check if we have view to update
        if (mainView != null) {
            // Without a view the list is only cached, and onCreateView builds the adapter from the
            // cache later.
            taskModel = new TaskModel(items, TaskType.TASK_PROFILE_PHOTO);
            initAdapter(taskModel);
        }

        // Removing the event means a later registration, such as in onResume, does not handle the
        // same list again; the cache serves it instead.
        EventBus.getDefault().removeStickyEvent(receivedEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the unregister of onStop, so a list posted meanwhile or later is delivered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, events are missed until onResume registers again.
        EventBus.getDefault().unregister(this);
    }

    // ---------------------------------------------
    // UI (Adapter)
    // ---------------------------------------------
    private void initAdapter(TaskModel taskModel) {
        // Each call makes a new layout manager and adapter and replaces any previous ones on the
        // same RecyclerView.
        linearLayoutManager = new LinearLayoutManager(context);

        recyclerView = mainView.findViewById(R.id.recycleview_task_item_list);

        recyclerView.setLayoutManager(linearLayoutManager);

        // For now set it for photo profile
        recyleAdapter = new TaskRecycleAdapter(taskModel, context, TasksFragment.this);
        recyclerView.setAdapter(recyleAdapter);
    }

    // ---------------------------------------------
    // Portrait Controller
    // ---------------------------------------------

    private void handlePortraitItemClick(final ReceiverItem receiverItem) {
        // A new controller is made per tap and replaces the field, so it refers to the dialog
        // opened last.
        portraitController = new PortraitController(activityCallback, context);
        portraitController.buildChooseImageSourceDialog(receiverItem);
    }

    @Override
    public void onTaskItemClick(ReceiverItem item) {
        handlePortraitItemClick(item);
    }
}
