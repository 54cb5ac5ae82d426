/*
 * Displays a mixed list of theme rows and section headers, choosing the layout for each row from
 * its ThemeModel's recycle item type. Item rows show a preview of the theme's album items when it
 * has any, the title (with a prefix in add-picture state) and the size, and report taps to
 * listener. Header rows show a title and an add-theme button that reports to the second listener.
 * updateAdapter swaps in a new list, sets the add-picture flag on every model in it and redraws
 * all rows.
 */
package dk.velberel.nemfoto.theme;

import app.text.TextMathUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.theme.customviews.ThemeCustomItemPreviewView;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.theme.models.ThemeRecycleItemType;

import java.util.List;

public class ThemeRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<ThemeModel> items;
    public Context context;

    public final OnItemClickListener listener;

    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_HEADER = 1;

    public OnItemClickListener listenerAddThemeClickListener;

    public ThemeRecycleAdapter(List<ThemeModel> items, Context context, OnItemClickListener listener, OnItemClickListener listenerAddThemeClickListener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.listenerAddThemeClickListener = listenerAddThemeClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any other recycle item type falls back to VIEW_TYPE_ITEM.
        int itemViewType = VIEW_TYPE_ITEM;

        // Example: a model of TYPE_HEADDER yields 1, which onCreateViewHolder turns into the
        // header layout and onBindViewHolder binds with ThemeHeaderHolder.
        if (items.get(position).getRecycleItemType() == ThemeRecycleItemType.TYPE_HEADDER) {
            itemViewType = VIEW_TYPE_HEADER;
        } else if (items.get(position).getRecycleItemType() == ThemeRecycleItemType.TYPE_ITEM) {
            itemViewType = VIEW_TYPE_ITEM;
        }

        return itemViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // A holder marked not recyclable is not reused for another position after it scrolls away,
        // which matters because header bind only ever hides the add button and never shows it
        // again.
        holder.setIsRecyclable(false);

        ThemeModel item = items.get(position);

        // The holder's own view type is the one onCreateViewHolder built it for, so each cast
        // below matches the holder's class.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_HEADER:
                ((ThemeHeaderHolder) holder).bind(item);
                break;
            case VIEW_TYPE_ITEM:
                ((ThemeItemHolder) holder).bind(items.get(position), listener);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // holder stays null only for a view type other than the two constants, which
        // getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;

        View view = null;

        switch (viewType) {
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_theme_header, parent, false);
                holder = new ThemeHeaderHolder(view);
                break;
            case VIEW_TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_theme_theme_item, parent, false);
                holder = new ThemeItemHolder(view);
                break;

        }

        return holder;
    }

    public class ThemeHeaderHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public ImageView imgAddTheme;

        public ThemeHeaderHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.textview_theme_header_title);

            imgAddTheme = itemView.findViewById(R.id.imgAddTheme);
        }

        private void bind(ThemeModel item) {
            tvTitle.setText(item.getTitle());
            // Only show on the defaults header
            if (!item.title.equals(context.getResources().getString(R.string.themes_defaults_header_cell_title))) {
                // The title is compared with a localized string, so only a header whose text
                // equals it keeps its add button.
                imgAddTheme.setVisibility(View.GONE);
            }
            // The click listener is set on every header and passes the header's own model to the
            // add-theme listener, but a hidden button cannot be tapped.
            imgAddTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerAddThemeClickListener.onItemClick(item);
                }
            });
        }

    }

    public class ThemeItemHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public TextView tvSize;
        public ThemeCustomItemPreviewView previewView;

        public ThemeItemHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.textview_theme_item_name);
            tvSize = itemView.findViewById(R.id.textview_theme_item_size);

            previewView = itemView.findViewById(R.id.previewview_theme_album_items);
        }

        public void bind(final ThemeModel item, final OnItemClickListener listener) {
            // Preview view data
            List<AlbumItem> albumItems = item.getAssociatedAlbumItems();

            // Both branches set visibility explicitly, so a null or empty album list always hides
            // the preview whatever the layout's default is.
            if (albumItems != null && albumItems.size() != 0) {
                previewView.setVisibility(View.VISIBLE);
                previewView.init(albumItems);
            } else {
                previewView.setVisibility(View.GONE);
            }

            if (item.isInAddPictureState()) {
                // The name is the add-image prefix string, a space, then the title; this happens
                // only for models whose add-picture flag is set, as by updateAdapter with true.
                String name = TextMathUtils.concatToBuilder(context.getResources().getString(R.string.events_cell_prefix_append_image), " ").append(item.title).toString();
                tvName.setText(name);
            } else {
                tvName.setText(item.title);
            }

            tvSize.setText(item.size);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

    }

    public interface OnItemClickListener {
        void onItemClick(ThemeModel item);
    }


    public void updateAdapter(List<ThemeModel> items, boolean inAddPictureState) {

        // Every model gets the same flag, so switching the state relabels all item rows in one
        // pass; header rows ignore it.
        for (ThemeModel item:items) {
            item.setInAddPictureState(inAddPictureState);
        }

        // The adapter keeps the caller's list itself, so later changes to it show only after
        // another notify call.
        this.items = items;

        // The whole list may differ, so all rows are redrawn instead of sending item-level change
        // events.
        notifyDataSetChanged();
    }
}
