package dk.velberel.nemfoto.contentreceivers;

import android.content.Context;

/**
 * Common base of the items shown in the receiver pickers, recipients and tags. It declares no
 * fields, since Gson rejects a field name declared in both a class and its superclass.
 */
public abstract class ReceiverItem {

    public abstract String getName();

    public abstract int getObjectId();

    public abstract String getDescription();

    public abstract ReceiverRecycleItemType getListType();

    public abstract void setListType(ReceiverRecycleItemType listType);

    /**
     * The ReceiverType the item belongs to, e.g. ReceiverType.Tag.
     */
    public abstract Enum getReceiverType();

    public abstract boolean isSelected();

    public abstract void setSelected(boolean selected);

    /**
     * 0 means no custom colour.
     */
    public abstract int getColor();

    public abstract void setColor(int color);

    /**
     * The label of the category the item is grouped under in the picker tabs.
     */
    public abstract String getCategoryName(Context context);
}
