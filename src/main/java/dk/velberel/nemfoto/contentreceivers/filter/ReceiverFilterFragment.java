/*
 * Shows a selectable list of recipient groups and rooms, each set under its own heading row and
 * sorted by name, and passes every selection change on to a caller-supplied listener. newInstance
 * stores the raw recipients, the listener and the preselected map on the fragment. onCreateView
 * then sets up the fast-scroll list, shows progress, builds the rows and hides navigation. The
 * adapter is created on the first build and only receives new data afterwards, and the progress
 * indicator is hidden once that step ends.
 */
package dk.velberel.nemfoto.contentreceivers.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.contentreceivers.ReceiverFragment;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemRecycleAdapter;
import dk.velberel.nemfoto.contentreceivers.ReceiverRecycleItemType;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientType;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ReceiverFilterFragment extends  ReceiverFragment {
    public List<RecipientModel> rawDataList;
    public OnFilterChange onFilterChange;
    /**
     * init replaces this empty default with the caller's map, and that map is what the adapter is
     * given as the preselection.
     */
    public HashMap<Integer, ReceiverItem> preselected = new HashMap<>();

    public interface  OnFilterChange {
        void onFilterChange(HashMap<Integer, ReceiverItem> receivers);
    }

    /**
     * The inputs are stored directly on the instance before it is returned, because getDataList
     * reads rawDataList when the view is created.
     */
    public static ReceiverFilterFragment newInstance(List<RecipientModel> dataList, OnFilterChange onFilterChange, HashMap<Integer, ReceiverItem> preselected) {
        ReceiverFilterFragment fragment = new ReceiverFilterFragment();
        fragment.init(dataList, onFilterChange, preselected);

        return fragment;
    }

    // Filter functions
    private List<RecipientModel> filterData(List<RecipientModel> dataList, RecipientType type) {
        List<RecipientModel> list = new ArrayList<>();
        for (RecipientModel recipientModel : dataList) {
            if (recipientModel.recipientType == type) {
                list.add(recipientModel);
            }
        }

        return list;
    }

    /**
     * Builds the rows in a fixed order: group heading, groups by name, room heading, rooms by
     * name. For raw input [room "B", group "Z", room "A"] the result is [group heading, "Z", room
     * heading, "A", "B"]. Recipients of any other type are left out. The heading rows are marked
     * TYPE_SUBCATEGORY and are never sorted with the items.
     */
    private void getDataList() {
        List<ReceiverItem> dataList = new ArrayList<>();
        RecipientModel staticGroupItem = new RecipientModel();
        staticGroupItem.setName(RecipientModel.getCategoryName(context, RecipientType.GroupItem));
        staticGroupItem.setListType(ReceiverRecycleItemType.TYPE_SUBCATEGORY);

        RecipientModel staticRoomItem = new RecipientModel();
        staticRoomItem.setName(RecipientModel.getCategoryName(context, RecipientType.RoomItem));
        staticRoomItem.setListType(ReceiverRecycleItemType.TYPE_SUBCATEGORY);

        dataList.add(staticGroupItem);
        List<RecipientModel> data = filterData(rawDataList, RecipientType.GroupItem);

        dataList.addAll(sortListAlphabetically(data));
        dataList.add(staticRoomItem);
        data = filterData(rawDataList, RecipientType.RoomItem);
        dataList.addAll(sortListAlphabetically(data));
        initAdapter(dataList);
    }


    private List<RecipientModel> sortListAlphabetically(List<RecipientModel> dataList) {
        Collections.sort(dataList, new Comparator<RecipientModel>() {
            @Override
            public int compare(RecipientModel lhs, RecipientModel rhs) {
                // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return dataList;
    }


    private void init(List<RecipientModel> dataList, OnFilterChange onFilterChange, HashMap<Integer, ReceiverItem> preselected){
        this.rawDataList = dataList;
        this.onFilterChange = onFilterChange;
        this.preselected = preselected;
    }

    /**
     * The order matters: setupRecyclerView must run first because initAdapter attaches the adapter
     * to recyclerView. Progress is shown here, and initAdapter hides it again.
     */
    public void initView() {
        this.setupRecyclerView();
        activityCallback.setProgressVisibility("", true, mainView);
        getDataList();
        activityCallback.setNavigationVisibility(false);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the parent call because initView reads mainView.
        this.initView();
        return mainView;
    }

    public void setupRecyclerView() {
        // Initialize vertical RecyclerView
        recyclerView = (IndexFastScrollRecyclerView) mainView.findViewById(R.id.recycleview_receiver_item_list);
        recyclerView.setIndexBarTransparentValue(0);
        recyclerView.setIndexBarTextColor(R.color.azure_blue);
        recyclerView.setIndexbarHighLateTextColor(R.color.real_black);
        recyclerView.setIndexBarHighLateTextVisibility(true);
        recyclerView.setIndexBarCornerRadius(0);
        recyclerView.setIndexbarWidth(80);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context);

        // Set layout manager to vertical RecyclerView
        recyclerView.setLayoutManager(verticalLayoutManager);
    }

    /**
     * The rows are copied into a new list before being handed to the adapter. A null argument
     * leaves the adapter unchanged but still hides the progress indicator.
     */
    private void initAdapter(List<ReceiverItem> receiverItems) {
        List<ReceiverItem> itemList = new ArrayList<>();
        if (receiverItems != null) {
            itemList.addAll(receiverItems);
            if (recycleAdapter == null) {
                // The click listener ignores portrait clicks. It only forwards each new selection
                // map.
                recycleAdapter = new ReceiverItemRecycleAdapter(itemList, preselected, context, new ReceiverItemRecycleAdapter.OnReceiverItemClickListener() {
                    @Override
                    public void onPortraitItemClick(ReceiverItem item) {
                    }

                    @Override
                    public void onSelection(HashMap<Integer, ReceiverItem> selectedReceivers) {
                        // The listener may be absent, in which case selection changes stay inside
                        // the adapter.
                        if (onFilterChange != null) {
                            onFilterChange.onFilterChange(selectedReceivers);
                        }
                    }
                }, ReceiverType.Recipient, "");
                recyclerView.setAdapter(recycleAdapter);
            } else {
                // Later builds reuse the existing adapter, which keeps its listener and
                // preselection, and only replace its rows.
                recycleAdapter.updateData(itemList);
            }
        }
        activityCallback.setProgressVisibility("", false, mainView);
    }


}
