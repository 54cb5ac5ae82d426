/*
 * Shows one tappable bitmap per ThumbnailItem in a list and reports taps to a listener.
 * onCreateViewHolder inflates a row and finds its ImageView once, and onBindViewHolder puts the
 * item's bitmap in it and sets a click handler. That handler passes the item's filter to the
 * listener, records the tapped position and redraws all rows. updateList swaps the whole list and
 * redraws.
 */
package dk.velberel.nemfoto.imagefilters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import dk.velberel.nemfoto.R;

import java.util.List;

public class FilterThumbnailsAdapter extends RecyclerView.Adapter<FilterThumbnailsAdapter.MyViewHolder> {

    public Context context;
    /**
     * Position of the last tapped thumbnail, starting at 0. It is set in the click handler.
     */
    public int selectedIndex = 0;

    public List<ThumbnailItem> thumbnailItemList;
    public ThumbnailsAdapterListener listener;

    public FilterThumbnailsAdapter(Context context, List<ThumbnailItem> thumbnailItemList, ThumbnailsAdapterListener listener) {
        this.context = context;
        this.thumbnailItemList = thumbnailItemList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return thumbnailItemList.size();
    }

    /**
     * Keeps the caller's list object rather than copying it, so later changes to that list appear
     * on the next bind. notifyDataSetChanged rebinds every visible row.
     */
    public void updateList(List<ThumbnailItem> thumbnailItemList) {
        this.thumbnailItemList = thumbnailItemList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The click lambda captures this item and position at bind time. A recycled row gets a new
        // handler when it is rebound to another position.
        final ThumbnailItem thumbnailItem = thumbnailItemList.get(position);

        holder.ivThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.ivThumbnail.setImageBitmap(thumbnailItem.image);
        holder.ivThumbnail.setOnClickListener((view) -> {
            // The listener is called first, so selectedIndex still holds the previous position
            // while onFilterSelected runs.
            listener.onFilterSelected(thumbnailItem.filter);
            selectedIndex = position;
            this.notifyDataSetChanged();
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_image_filters_thumbnail_item, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Receives the filter of each tapped thumbnail. ImageFilterFragment implements it to filter
     * the full-size image.
     */
    public interface ThumbnailsAdapterListener {
        void onFilterSelected(Filter filter);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivThumbnail;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivThumbnail = (ImageView) itemView.findViewById(R.id.imageview_filter_thumbnail_list_item);
        }
    }

}
