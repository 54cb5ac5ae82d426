// Stand-in for the PhotoFilters library's preset pack: named mixes of brightness, contrast, saturation and colour tint.
package com.zomato.photofilters;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds seven presets from colour matrices alone and never reads the context, unlike the
 * library's pack, whose presets also use tone curves and vignettes.
 */
public class FilterPack {

    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("Bright").addSubFilter(brightness(40)));
        filters.add(new Filter("Punch").addSubFilter(contrast(1.4f)).addSubFilter(saturation(1.3f)));
        filters.add(new Filter("Mono").addSubFilter(saturation(0f)).addSubFilter(contrast(1.2f)));
        filters.add(new Filter("Sepia").addSubFilter(saturation(0f)).addSubFilter(tint(1.1f, 0.95f, 0.75f)));
        filters.add(new Filter("Warm").addSubFilter(tint(1.1f, 1f, 0.85f)).addSubFilter(brightness(10)));
        filters.add(new Filter("Cool").addSubFilter(tint(0.9f, 1f, 1.15f)));
        filters.add(new Filter("Faded").addSubFilter(contrast(0.7f)).addSubFilter(saturation(0.6f)).addSubFilter(brightness(20)));
        return filters;
    }

    private static ColorMatrix brightness(float offset) {
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix contrast(float scale) {
        float offset = 128 * (1 - scale);
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix saturation(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix;
    }

    private static ColorMatrix tint(float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(red, green, blue, 1);
        return matrix;
    }
}
