/*
 * Pager adapter that shows each album item of a list as a CustomGallerySlideshowAlbumItem page,
 * with video and audio pages opening VideoActivity on tap. The list is the one passed in, not a
 * copy, so removeCurrentItem changes it for the caller too, and getRemainingAlbumItems returns
 * that same list.
 */
package dk.velberel.nemfoto.gallery;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.gallery.adapteritems.CustomGallerySlideshowAlbumItem;

import java.util.List;

public class MediaPagerAdapter extends PagerAdapter
{
    public List<AlbumItem> albumItemList;
    public Context context;
    /**
     * Holds the position last built by instantiateItem, which may be a neighbouring page the pager
     * preloads rather than the one on screen.
     */
    public int index;

    @SuppressWarnings("WeakerAccess")
    public MediaPagerAdapter(Context context, List<AlbumItem> albumItemList)
    {
        this.context = context;
        this.albumItemList = albumItemList;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so it is removed from the container
        // directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        return albumItemList.size();
    }

    @SuppressWarnings("WeakerAccess")
    public AlbumItem getCurrentItem(int index)
    {
        // The position comes from the pager; on an empty list any index is out of range, which is
        // why the fragment checks getCount first.
        return albumItemList.get(index);
    }

    @SuppressWarnings("WeakerAccess")
    public List<AlbumItem> getRemainingAlbumItems()
    {
        return  albumItemList;
    }

    @Override
    public int getItemPosition(@NonNull Object object)
    {
        // POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so
        // a removed item's page does not linger.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int index) {
        this.index = index;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Falls back to the base implementation when no inflater service is available.
        if (layoutInflater == null)
            return super.instantiateItem(container, index);

        final AlbumItem albumItem = albumItemList.get(index);
        CustomGallerySlideshowAlbumItem view = new CustomGallerySlideshowAlbumItem(context);

        view.setupGalleryItem(albumItem);

        // Only video and audio pages get a tap handler; other media types have none.
        if(albumItem.getMediaType() == MediaType.VIDEO || albumItem.getMediaType() == MediaType.AUDIO)
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, VideoActivity.class);
                    // The item travels to the player as an extra under the key "albumitem".
                    intent.putExtra("albumitem", albumItem);
                    context.startActivity(intent);
                }
            });
        }

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        // Identity check, valid because each page object is its own view.
        return view == object;
    }

    @SuppressWarnings("WeakerAccess")
    public void removeCurrentItem(int index)
    {
        // Shifts later items down one position; notifyDataSetChanged then rebuilds the pages.
        albumItemList.remove(index);
        notifyDataSetChanged();
    }
}
