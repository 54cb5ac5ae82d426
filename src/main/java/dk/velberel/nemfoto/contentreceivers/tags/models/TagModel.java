/*
 * Describes one tag as a selectable receiver item: Gson fills the data fields, reading the
 * category from the key tagCategoryDTO, while color, selection and list type are UI state set
 * through the setters. getCategoryName turns the category into a display label, and getObjectId
 * and getReceiverType identify the tag as a Tag receiver by its id.
 */
package dk.velberel.nemfoto.contentreceivers.tags.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverRecycleItemType;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TagModel extends ReceiverItem implements Serializable
{
    public String name;
    public String description;
    @SerializedName("tagCategoryDTO")
    public TagCategoryModel category;
    public int id;
    public int type;

    public int color;
    /**
     * Starts unselected; only setSelected changes it.
     */
    public boolean isSelected = false;
    public ReceiverRecycleItemType listType;

    public TagCategoryModel getCategory()
    {
        return category;
    }

    @Override
    public String getCategoryName(Context context)
    {
        // Without a category the tag is labelled as Other; with no context there is no resource to
        // read, so null comes back.
        if (category == null)
            return context != null ? context.getString(R.string.enum_tag_category_other) : null;

        // Names are compared lower-cased against the enum constant names, so "LÆREPLANSTEMAER" and
        // "læreplanstemaer" both map to the localized syllabus-themes label.
        if (category.getName().toLowerCase().equals(TagCategoryType.Læreplanstemaer.toString().toLowerCase()))
            return context != null ? context.getString(R.string.enum_tag_category_syllabus_themes) : null;

        if (category.getName().toLowerCase().equals(TagCategoryType.Pejlemærker.toString().toLowerCase()))
            return context != null ? context.getString(R.string.enum_tag_category_pointers) : null;

        // Any other category name, including one matching Other or Custom, is returned as stored,
        // and this path needs no context.
        return category.getName();
    }

    @Override
    public int getColor()
    {
        return color;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    public int getId()
    {
        return id;
    }

    @Override
    public ReceiverRecycleItemType getListType()
    {
        return listType;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public int getObjectId()
    {
        // Same value as getId; the tag's id serves as its receiver object id.
        return id;
    }

    @Override
    public Enum getReceiverType()
    {
        return ReceiverType.Tag;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public boolean isSelected()
    {
        return isSelected;
    }

    @Override
    public void setColor(int color)
    {
        this.color = color;
    }

    @Override
    public void setListType(ReceiverRecycleItemType listType)
    {
        this.listType = listType;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public void setSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }
}
