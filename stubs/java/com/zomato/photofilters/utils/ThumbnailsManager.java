// Stand-in for the PhotoFilters library's thumbnail manager: a queue of items, each scaled to thumbnail size and then filtered.
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailsManager {

    private static final List<ThumbnailItem> queue = new ArrayList<>();

    public static synchronized void addThumb(ThumbnailItem item) {
        queue.add(item);
    }

    public static synchronized void clearThumbs() {
        queue.clear();
    }

    /** Gives each queued item its own filtered thumbnail copy of its image and empties the queue. */
    public static synchronized List<ThumbnailItem> processThumbs(Context context) {
        int size = Math.round(100 * context.getResources().getDisplayMetrics().density);
        List<ThumbnailItem> processed = new ArrayList<>(queue);
        for (ThumbnailItem item : processed) {
            Bitmap thumb = Bitmap.createScaledBitmap(item.image, size, size, true);
            if (thumb == item.image || !thumb.isMutable()) {
                thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
            }
            item.image = item.filter.processFilter(thumb);
        }
        queue.clear();
        return processed;
    }
}
