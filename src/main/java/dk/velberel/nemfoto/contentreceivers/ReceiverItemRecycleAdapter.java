/*
 * Shows receivers in a RecyclerView, with letter header rows between name groups, and tracks which
 * receivers the user has picked. Rows come from searchFilteredItems, which the filter from
 * getFilter replaces with matching members plus rebuilt headers, while items keeps the full list.
 * Taps on a receiver row toggle its entry in selectedData, keyed by object id, and report the
 * whole map to the listener; in PortraitReceivers mode a tap instead hands the item to
 * onPortraitItemClick. The SectionIndexer methods map first letters to row positions, and
 * getSections must run before getPositionForSection because it fills sectionPositions.
 */
package dk.velberel.nemfoto.contentreceivers;

import app.text.TextMathUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.api.VolleySingleton;
import dk.velberel.nemfoto.api.image.RoundedNetworkImageView;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientType;
import dk.velberel.nemfoto.utils.GeneralUtils;
import dk.velberel.nemfoto.views.CustomMessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiverItemRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_LETTER = 1;

    /**
     * Object id to picked item. The constructor replaces this initial map with the caller's map,
     * so the caller and this adapter share one map and see each other's changes.
     */
    public HashMap<Integer, ReceiverItem> selectedData = new HashMap<>();
    /**
     * The receiver whose String.valueOf(getObjectId()) equals this value is shown as fixed, with a
     * "# " prefix, gray text and a check mark, and taps never toggle it.
     */
    public String permanentSelectedObjectId;
    public List<ReceiverItem> items;
    /**
     * Rows actually displayed; every position-based lookup in this adapter reads this list, not
     * items.
     */
    public List<ReceiverItem> searchFilteredItems;
    public Context context;
    public OnReceiverItemClickListener itemClickListener;
    public ReceiverType receiverType;

    public ReceiverItemRecycleAdapter(List<ReceiverItem> items, HashMap<Integer, ReceiverItem> selectedData, Context context, OnReceiverItemClickListener itemClickListener, ReceiverType receiverType, String permanentSelectedObjectId) {
        this.items = items;
        // Starts as the same list object as items, so nothing is filtered until getFilter
        // publishes a result.
        this.searchFilteredItems = items;
        this.context = context;
        this.selectedData = selectedData;
        this.receiverType = receiverType;
        this.permanentSelectedObjectId = permanentSelectedObjectId;
        this.itemClickListener = itemClickListener;
    }

    public void updateData(List<ReceiverItem> items) {
        // Resetting searchFilteredItems here drops any search result on screen; the filter must
        // run again to narrow the new list.
        this.items = items;
        this.searchFilteredItems = items;
        notifyDataSetChanged();
    }

    public void clearAllSelected() {
        // This also empties the caller's map, because it is the same object; the refresh then
        // hides every check mark except the fixed receiver's.
        selectedData.clear();
        notifyDataSetChanged();
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                List<ReceiverItem> calculatedResults = new ArrayList<>();
                String charString = charSequence.toString();

                // An empty query restores the full list unchanged, including whatever header rows
                // it holds, and skips addAlphabets.
                if (charString.isEmpty()) {
                    calculatedResults = items;
                } else {
                    // Only TYPE_MEMBER rows are kept, so headers from the full list are dropped
                    // here and rebuilt below for the surviving names.
                    List<ReceiverItem> filteredList = new ArrayList<>();
                    for (ReceiverItem item : items) {

                        // keep member rows whose name matches the query, ignoring case
                        if ((item.getName().toLowerCase().contains(charString.toLowerCase()) || item.getName().contains(charSequence)) && item.getListType() == ReceiverRecycleItemType.TYPE_MEMBER) {
                            filteredList.add(item);
                        }
                    }
                    calculatedResults = filteredList;
                }

                if (!charString.isEmpty()) {
                    // Example: query "an" over Anna, Bo, Hanne keeps Anna and Hanne, and
                    // addAlphabets turns them into A, Anna, H, Hanne. The kept names stay in the
                    // order of items, and headers come out right only when that order groups names
                    // by first letter. addAlphabets also sets each kept item's list type to
                    // TYPE_MEMBER in place.
                    calculatedResults = ReceiverUtils.addAlphabets(calculatedResults);
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = calculatedResults;

                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Publishing runs on the UI thread; the unchecked cast holds because
                // performFiltering always stores a List<ReceiverItem>.
                searchFilteredItems = (List<ReceiverItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return searchFilteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only TYPE_SUBCATEGORY rows get the header layout; members and any other list type use
        // the receiver layout.
        if (searchFilteredItems.get(position).getListType() == ReceiverRecycleItemType.TYPE_SUBCATEGORY) {
            return VIEW_TYPE_LETTER;
        } else if (searchFilteredItems.get(position).getListType() == ReceiverRecycleItemType.TYPE_MEMBER) {
            return VIEW_TYPE_ITEM;
        }
        return VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewTypeItem) {

        // The view type comes from getItemViewType, which only returns these two constants.
        switch (viewTypeItem) {
            case VIEW_TYPE_ITEM: // Type: Name of recipient
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_receiver_picker_item, parent, false);
                return new ReceiverItemHolder(itemView);

            case VIEW_TYPE_LETTER:    // Type: Letter Divider
                View letterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_receiver_picker_alphabet_header_item, parent, false);
                return new ReceiverLetterItemHolder(letterView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ReceiverItem item = searchFilteredItems.get(position);

        // Holders are kept out of the reuse pool, so state that bind sets on one row, such as the
        // name's layout params set only for non-tag rows, cannot show up on another row; in
        // exchange, holders are created rather than reused.
        holder.setIsRecyclable(false);

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ITEM:
                ((ReceiverItemHolder) holder).bind(item);
                break;
            case VIEW_TYPE_LETTER:
                ((ReceiverLetterItemHolder) holder).bind(item);
                break;
        }
    }

    @Override
    public Object[] getSections() {
        // Each row's name needs at least one character. Letters are upper-cased, so "a" and "A"
        // share a section, and a header row shares its letter with its members, so the recorded
        // position is the header's. Example: rows A, Anna, B, Ben give sections A and B at
        // positions 0 and 2.
        List<String> sections = new ArrayList<>(26);
        sectionPositions = new ArrayList<>(26);
        for (int i = 0, size = searchFilteredItems.size(); i < size; i++) {
            String section = String.valueOf(searchFilteredItems.get(i).getName().charAt(0)).toUpperCase();
            if (!sections.contains(section)) {
                sections.add(section);
                sectionPositions.add(i);
            }
        }
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int i) {
        // Reads the list filled by the last getSections call; an index outside that list throws.
        return sectionPositions.get(i);
    }

    @Override
    public int getSectionForPosition(int i) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Row index of each section's first row, in the order getSections returns the letters; null
     * until getSections runs.
     */
    public ArrayList<Integer> sectionPositions;

    public class ReceiverLetterItemHolder extends RecyclerView.ViewHolder {
        public TextView tvLetter;

        private ReceiverLetterItemHolder(View itemView) {
            super(itemView);
            tvLetter = itemView.findViewById(R.id.textview_receiver_picker_header_letter);
        }

        private void bind(ReceiverItem item) {
            tvLetter.setText(item.getName());
        }
    }

    public class ReceiverItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvReceiverName;
        public ImageView ivSelected;
        public ImageView ivInfo;
        public RoundedNetworkImageView ivProfilePicture;
        /**
         * Tag description from the last bind of this holder, read by buildInfoDialog when the info
         * icon is tapped.
         */
        public String description;

        private ReceiverItemHolder(View itemView) {
            super(itemView);
            tvReceiverName = itemView.findViewById(R.id.textview_receiver_item_name);
            ivSelected = itemView.findViewById(R.id.imageview_receiver_selected);
            ivInfo = itemView.findViewById(R.id.imageview_receiver_info);
            ivProfilePicture = itemView.findViewById(R.id.imageview_rounded_profile_picture);

            // In PortraitReceivers mode a row tap only passes the item to onPortraitItemClick and
            // leaves the selection alone; in every other mode onClick toggles it.
            if (receiverType.equals(ReceiverType.PortraitReceivers)) {
                itemView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    // No position while a changed list awaits its layout; the tap is dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ReceiverItem item = searchFilteredItems.get(position);

                    itemClickListener.onPortraitItemClick(item);
                });
            } else {
                itemView.setOnClickListener(this);
            }

            // The info icon goes through onClick in both modes, where its id sends it to the
            // description dialog.
            ivInfo.setOnClickListener(this);
        }

        private void bind(ReceiverItem item) {
            VolleyFeedHandles vfh = new VolleyFeedHandles(context);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Tag rows show the info icon only when there is a description and never show a
            // picture; every other row is handled as a RecipientModel.
            if (item.getReceiverType().equals(ReceiverType.Tag)) {
                if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                    ivInfo.setVisibility(View.VISIBLE);
                    description = item.getDescription();
                } else {
                    ivInfo.setVisibility(View.GONE);
                }

                ivProfilePicture.setVisibility(View.GONE);
            } else {
                ivInfo.setVisibility(View.GONE);

                // Non-tag items must be RecipientModel instances, or this cast throws.
                RecipientModel recipientModel = (RecipientModel) item;

                // LayoutParams margins are in pixels, so the name sits 8 pixels to the right of
                // the picture.
                layoutParams.setMargins(8, 0, 0, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, ivProfilePicture.getId());

                tvReceiverName.setLayoutParams(layoutParams);

                ivProfilePicture.setVisibility(View.VISIBLE);
                ivProfilePicture.setInitials(GeneralUtils.Initials(item.getName()));

                // Initials are set first; an image id of 0 means no portrait, so a built-in icon
                // for the recipient type is used, while any other id is loaded by URL through the
                // shared Volley image loader.
                if (recipientModel.getRecipientPortraitImageId() != 0) {
                    String imageURL = vfh.getFullProfilePictureUrl(recipientModel.getRecipientPortraitImageId());
                    ivProfilePicture.setImageUrl(imageURL, VolleySingleton.getInstance().getImageLoader());
                } else {
                    setDefaultReceiverImage(recipientModel, ivProfilePicture);
                }
            }

            // The fixed receiver always gets its check mark, and its selected flag is left as it
            // was.
            if (String.valueOf(item.getObjectId()).equals(permanentSelectedObjectId)) {
                tvReceiverName.setText(TextMathUtils.newBuilder("# ").append(item.getName()).toString());
                tvReceiverName.setTextColor(context.getResources().getColor(R.color.light_gray));

                ivSelected.setVisibility(View.VISIBLE);
            } else {
                tvReceiverName.setText(item.getName());

                boolean isSelected = false;
                // Selection is read from the map by object id, not from the item's own flag.
                if (selectedData != null && selectedData.size() != 0) {
                    for (Map.Entry<Integer, ReceiverItem> entry : selectedData.entrySet()) {
                        if (item.getObjectId() == entry.getKey()) {
                            isSelected = true;
                        }
                    }

                    ivSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                } else {
                    ivSelected.setVisibility(View.GONE);
                }

                // Copying the result into the item keeps its flag in step with the map, so the
                // toggle in onClick starts from the state on screen.
                item.setSelected(isSelected);
            }
        }

        /**
         * Picks a built-in icon by recipient type; a type not listed leaves bitmap null and passes
         * that to setLocalImageBitmap. Each drawable is cast to BitmapDrawable, so it must be a
         * bitmap resource.
         */
        private void setDefaultReceiverImage(RecipientModel recipientModel, RoundedNetworkImageView ivProfilePicture) {
            Bitmap bitmap = null;

            if (recipientModel.getRecipientType().equals(RecipientType.BusItem)) {
                BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.receiver_bus);
                bitmap = drawable.getBitmap();
            } else if (recipientModel.getRecipientType().equals(RecipientType.GroupItem)) {
                BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.receiver_group);
                bitmap = drawable.getBitmap();
            } else if (recipientModel.getRecipientType().equals(RecipientType.LocationItem)) {
                BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.receiver_location);
                bitmap = drawable.getBitmap();
            } else if (recipientModel.getRecipientType().equals(RecipientType.ResourceItem)) {
                BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.reciever_resource);
                bitmap = drawable.getBitmap();
            } else if (recipientModel.getRecipientType().equals(RecipientType.RoomItem)) {
                BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.receiver_room);
                bitmap = drawable.getBitmap();
            }

            ivProfilePicture.setLocalImageBitmap(bitmap);
        }

        /**
         * The message is the description stored by the last bind of this holder.
         */
        private void buildInfoDialog() {
            String title = context.getString(R.string.subject_selector_tag_description_alert_title);
            String message = description;
            String ok = context.getString(R.string.generic_error_ok_with_error_code);

            AlertDialog.Builder builder = new CustomMessageDialog(context, title, message);
            builder.setPositiveButton(ok, (dialog, id) -> dialog.dismiss());

            builder.show();
        }

        private void buildTestDialog() {
            String title = context.getString(R.string.subject_selector_tag_description_alert_title);
            String ok = context.getString(R.string.generic_error_ok_with_error_code);

            AlertDialog.Builder builder = new CustomMessageDialog(context, title, "TESTTESTEST");
            builder.setPositiveButton(ok, (dialog, id) -> dialog.dismiss());

            builder.show();
        }

        @Override
        public void onClick(View v) {
            // Any tap other than on the info icon counts as a row tap.
            if (v.getId() != R.id.imageview_receiver_info) {
                int position = getAdapterPosition();
                // No position while a changed list awaits its layout; the tap is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                ReceiverItem item = searchFilteredItems.get(position);

                // Flips the item's flag, its check mark and its map entry together; the fixed
                // receiver is skipped, so this tap never adds it to or removes it from the map.
                if (!String.valueOf(item.getObjectId()).equals(permanentSelectedObjectId)) {
                    item.setSelected(!item.isSelected());
                    ivSelected.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

                    if (item.isSelected()) {
                        selectedData.put(item.getObjectId(), item);
                    } else {
                        selectedData.remove(item.getObjectId());
                    }
                }
            } else {
                buildInfoDialog();
            }

            // The listener gets the whole map after every tap, including info taps and taps on the
            // fixed receiver that change nothing.
            if (itemClickListener != null)
                itemClickListener.onSelection(selectedData);
        }
    }

    /**
     * onSelection receives the shared map itself, so changes the listener makes to it show up in
     * the adapter.
     */
    public interface OnReceiverItemClickListener {
        void onSelection(HashMap<Integer, ReceiverItem> selectedData);

        void onPortraitItemClick(ReceiverItem item);
    }

    /**
     * Returns a new list on each call, so callers can change it without touching the map; its
     * order follows the HashMap, not the display order.
     */
    public List<ReceiverItem> getLocalSelectedList() {
        return new ArrayList<>(selectedData.values());
    }
}
