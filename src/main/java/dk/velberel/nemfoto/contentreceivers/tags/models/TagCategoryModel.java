/*
 * Serializable data holder for one tag category, filled through its public fields and read back
 * through plain getters; TagModel reads its name to pick a display label.
 */
package dk.velberel.nemfoto.contentreceivers.tags.models;

import java.io.Serializable;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TagCategoryModel implements Serializable
{
    public String name;
    public TagCategoryType categoryType;
    public String orderId;
    // isInternal and isGlobal are boxed Booleans, so they can hold null and their getters hand
    // that null back unchanged.
    public Boolean isInternal;
    public Boolean isGlobal;
    public int id;

    public TagCategoryType getCategoryType()
    {
        return categoryType;
    }

    public int getId()
    {
        return id;
    }

    public Boolean getIsGlobal()
    {
        return isGlobal;
    }

    public Boolean getIsInternal()
    {
        return isInternal;
    }

    public String getName()
    {
        return name;
    }

    public String getOrderId()
    {
        return orderId;
    }
}
