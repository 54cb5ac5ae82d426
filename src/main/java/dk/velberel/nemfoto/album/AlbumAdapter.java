/*
 * Backs the album grid with a list of AlbumItem objects and a map from list position to a checked
 * flag; getView hands each flag to an AlbumItemView to show or hide its overlay. add appends
 * items, addSelection toggles one position, setMultipleSelection checks positions by matching
 * URLs, and getSelectedItems walks the list in order to collect the checked items. Flags are keyed
 * by position, so they follow list order, not the item objects.
 */
package dk.velberel.nemfoto.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    public Context mContext;
    /**
     * Grid order; the item at index i has its checked flag under key i in selectionMap.
     */
    public ArrayList<AlbumItem> itemList = new ArrayList<AlbumItem>();
    /**
     * Position to checked flag; a missing key counts as unchecked in getSelectedItems and getView.
     */
    public HashMap<Integer, Boolean> selectionMap = new HashMap<>();
    public final int padding = 8;

    public AlbumAdapter(Context c) {
        this.mContext = c;
    }

    public void add(AlbumItem item, boolean isChecked) {
        itemList.add(item);
        // The new item's index is size-1, so the third add stores its flag under key 2.
        selectionMap.put(itemList.size()-1, isChecked);
        notifyDataSetChanged();
    }

    /**
     * Flips the flag for index, with a missing key becoming true, then updates only the given
     * view's overlay without notifyDataSetChanged.
     */
    public void addSelection(int index, AlbumItemView v) {
        if(selectionMap.containsKey(index)) {
            boolean isChecked = selectionMap.get(index);
            selectionMap.remove(index);
            selectionMap.put(index, !isChecked);
        }
        else
        {
            selectionMap.put(index, true);
        }
        v.setOverlayVisible(selectionMap.get(index));
    }

    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Notifies so every visible cell redraws with its overlay hidden.
     */
    public void clearAllSelected() {
        selectionMap.clear();

        notifyDataSetChanged();
    }

    /**
     * Unlike clearAllSelected, this does not notify, so visible overlays keep their state until
     * the next redraw.
     */
    public void clearCheck() {
        selectionMap.clear();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public AlbumItem getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns checked items in grid order; for example, flags {0:true, 2:true} over five items
     * give items 0 and 2.
     */
    public List<AlbumItem> getSelectedItems()
    {
        List<AlbumItem> selItem = new ArrayList<>();
        for(int i = 0; i<itemList.size(); i++)
        {
            AlbumItem item = itemList.get(i);
            boolean isChecked = selectionMap.containsKey(i)? selectionMap.get(i):false;
            if(isChecked)
            {
                selItem.add(item);
            }
        }

        return selItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumItemView itemView;
        // Padding is set only when a new cell is created; a recycled cell already has it.
        if(convertView == null){
            itemView = new AlbumItemView(mContext);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setData(getItem(position), selectionMap.get(position) != null ? selectionMap.get(position) : false);
        }else{
            itemView = (AlbumItemView) convertView;
            itemView.setData(getItem(position), selectionMap.get(position) != null ? selectionMap.get(position) : false);
        }
        return itemView;
    }

    /**
     * Sets true for every position whose URL equals the URL of any item in selections, so
     * duplicate URLs in the grid are all checked. Existing flags are never cleared here.
     */
    public void setMultipleSelection(List<AlbumItem> selections)
    {
        for(AlbumItem item: selections)
        {
            for(int i=0; i<itemList.size(); i++)
            {
                if(item.getUrl().equals(itemList.get(i).getUrl())) {
                    selectionMap.remove(i);
                    selectionMap.put(i, true);
                }
            }
        }

        notifyDataSetChanged();
    }

}
