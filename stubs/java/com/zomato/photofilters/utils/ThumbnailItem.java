// Stand-in for the PhotoFilters library's thumbnail item: an image, its filter (no-op until set) and the filter's name.
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {

    public Bitmap image;
    public Filter filter = new Filter();
    public String filterName;
}
