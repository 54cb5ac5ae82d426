package dk.velberel.nemfoto.contentreceivers.tags.models;

import java.io.Serializable;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TagCategoryModel implements Serializable
{
    public String name;
    public TagCategoryType categoryType;
    public String orderId;
    public Boolean isInternal;
    public Boolean isGlobal;
    public int id;

    public TagCategoryType getCategoryType()
    {
        // Derives the type from the name, not from the categoryType field. valueOf is
        // case-sensitive and throws if the name matches no constant exactly.
        return TagCategoryType.valueOf(getName());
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
