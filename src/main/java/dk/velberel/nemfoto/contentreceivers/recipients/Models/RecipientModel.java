/*
 * Holds one recipient that Gson reads from JSON and exposes it through the ReceiverItem contract,
 * so it can sit in the same receiver lists as other item kinds. The annotated fields take their
 * values from the named JSON keys. The remaining fields hold list state that the overridden
 * setters write. The recipient type picks a localized category title, through both a static and an
 * instance form of the same lookup.
 */
package dk.velberel.nemfoto.contentreceivers.recipients.Models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverRecycleItemType;

import java.io.Serializable;
import java.util.List;

public class RecipientModel extends ReceiverItem implements Serializable {
    @SerializedName("RecipientName")
    public String recipientName;

    @SerializedName("RecipientObjectId")
    public int recipientObjectId;

    @SerializedName("RecipientType")
    public RecipientType recipientType;

    @SerializedName("RecipientRelationLinks")
    public List<Integer> recipientRelationLinks;

    @SerializedName("RecipientPortraitImageId")
    public int recipientPortraitImageId;

    /**
     * Has no SerializedName annotation, so Gson would match it only by the field name itself; list
     * code sets it through setColor.
     */
    public int color;

    /**
     * Returned by getDescription; nothing in this class assigns it.
     */
    public String description;

    public ReceiverRecycleItemType listType;

    public boolean isSelected = false;

    /**
     * Defaults to true, so a recipient counts as authorised until setAuthorised(false) is called.
     */
    public boolean isAuthorised = true;

    public int getRecipientPortraitImageId(){
        return recipientPortraitImageId;
    }

    public void setRecipientPortraitImageId(int recipientPortraitImageId){
        this.recipientPortraitImageId = recipientPortraitImageId;
    }

    public List<Integer> getRecipientRelationLinks() {
        return recipientRelationLinks;
    }

    public void setRecipientRelationLinks(List<Integer> recipientRelationLinks) {
        this.recipientRelationLinks = recipientRelationLinks;
    }


    public RecipientType getRecipientType() {
        return recipientType;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return recipientName;
    }

    public void setName(String recipientName) {
        this.recipientName = recipientName;
    }

    @Override
    public int getObjectId() {
        return recipientObjectId;
    }

    public void setRecipientObjectId(int recipientObjectId) {
        this.recipientObjectId = recipientObjectId;
    }

    @Override
    public void setColor(int color){
        this.color = color;
    }

    @Override
    public ReceiverRecycleItemType getListType() {
        return listType;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setListType(ReceiverRecycleItemType listType) {
        this.listType = listType;
    }

    /**
     * Always reports ReceiverType.Recipient, whatever recipientType holds; recipientType only
     * drives the category title.
     */
    @Override
    public Enum getReceiverType() {
        return ReceiverType.Recipient;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setAuthorised(boolean authorised) {
        isAuthorised = authorised;
    }

    public boolean isAuthorised() {
        return isAuthorised;
    }

    /**
     * Switching on a null recipientType throws NullPointerException, so callers must pass a
     * non-null value; the instance method below handles null itself. Each of the twelve
     * RecipientType constants has a case, so a constant added later without a case makes this
     * return null.
     */
    public static String getCategoryName(Context context, RecipientType recipientType) {
        String result = null;
        switch (recipientType) {
            case EntreNet:
                result = context.getString(R.string.enum_recipient_type_entreNet);
                break;
            case child:
                result = context.getString(R.string.enum_recipient_type_child);
                break;
            case employee:
                result = context.getString(R.string.enum_recipient_type_employee);
                break;
            case boardmember:
                result = context.getString(R.string.enum_recipient_type_boardmember);
                break;
            case GroupItem:
                result = context.getString(R.string.enum_recipient_type_group);
                break;
            case BusItem:
                result = context.getString(R.string.enum_recipient_type_bus);
                break;
            case ResourceItem:
                result = context.getString(R.string.enum_recipient_type_resource);
                break;
            case RoomItem:
                result = context.getString(R.string.enum_recipient_type_room);
                break;
            case LocationItem:
                result = context.getString(R.string.enum_recipient_type_location);
                break;
            case Other:
                result = context.getString(R.string.enum_recipient_resources_combined);
                break;
            case TripItem: //Ekskursioner
                result = context.getString(R.string.enum_recipient_type_excursion);
                break;
            case EvacuationLocationItem:
                result = context.getString(R.string.enum_recipient_type_evacuation_location);
                break;
        }
        return result;
    }

    /**
     * Same mapping as the static method, applied to this recipient's own type.
     */
    @Override
    public String getCategoryName(Context context) {
        String result = null;
        // A missing type, for example when the JSON had no RecipientType key, gets the same
        // combined-resources title as Other instead of failing in the switch.
        if(recipientType == null) {
            result = context.getString(R.string.enum_recipient_resources_combined);
            return result;
        }
        switch (recipientType) {
            case EntreNet:
                result = context.getString(R.string.enum_recipient_type_entreNet);
                break;
            case child:
                result = context.getString(R.string.enum_recipient_type_child);
                break;
            case employee:
                result = context.getString(R.string.enum_recipient_type_employee);
                break;
            case boardmember:
                result = context.getString(R.string.enum_recipient_type_boardmember);
                break;
            case GroupItem:
                result = context.getString(R.string.enum_recipient_type_group);
                break;
            case BusItem:
                result = context.getString(R.string.enum_recipient_type_bus);
                break;
            case ResourceItem:
                result = context.getString(R.string.enum_recipient_type_resource);
                break;
            case RoomItem:
                result = context.getString(R.string.enum_recipient_type_room);
                break;
            case LocationItem:
                result = context.getString(R.string.enum_recipient_type_location);
                break;
            case Other:
                result = context.getString(R.string.enum_recipient_resources_combined);
                break;
            case TripItem: //Ekskursioner
                result = context.getString(R.string.enum_recipient_type_excursion);
                break;
            case EvacuationLocationItem:
                result = context.getString(R.string.enum_recipient_type_evacuation_location);
                break;
        }
        return result;
    }
}
