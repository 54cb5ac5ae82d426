/*
 * Helpers for receiver lists: a Gson type for parsing a JSON list into the right model, a
 * comma-joined string of object ids, and a pass that inserts letter header rows into a list
 * grouped by first letter.
 */
package dk.velberel.nemfoto.contentreceivers;

import com.google.gson.reflect.TypeToken;

import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReceiverUtils {
    /**
     * Recipient and Children both parse as RecipientModel lists; any other type returns null.
     */
    public static Type getReceiverTokenType(ReceiverType type) {
        switch (type) {
            case Tag:
                return new TypeToken<List<TagModel>>(){}.getType();
            case Recipient:
                return new TypeToken<List<RecipientModel>>(){}.getType();
            case Children:
                return new TypeToken<List<RecipientModel>>(){}.getType();
        }

        return null;
    }

    public static String getReceiversAsString(ReceiverType type, ReceiverListContainer rlContainer) {
        StringBuilder sb = new StringBuilder();

        for(ReceiverItem item : rlContainer.getRecieverItems(type)) {
            // A comma goes before every id but the first. Example: ids 4, 7, 9 give "4,7,9"; an
            // empty list gives an empty string.
            if(!(sb.toString().equals(""))) {
                sb.append(",");
            }

            sb.append(item.getObjectId());
        }

        return sb.toString();
    }

    /**
     * Input must be grouped by first character, compared case-sensitively, since a header is added
     * at each change. Example: Anna, Ben, Bo becomes A, Anna, B, Ben, Bo. Every name needs at
     * least one character, and each input item has its list type set to TYPE_MEMBER in place.
     */
    public static List<ReceiverItem> addAlphabets(List<? extends ReceiverItem> items) {
        if (!items.isEmpty()) {
            ArrayList<ReceiverItem> dataSet = new ArrayList<>();

            RecipientModel firstModel = new RecipientModel();
            firstModel.setName(String.valueOf(items.get(0).getName().charAt(0)));
            firstModel.setListType(ReceiverRecycleItemType.TYPE_SUBCATEGORY);
            dataSet.add(firstModel);

            // Stops one short so index + 1 stays in range, and the last item is added after the
            // loop; a single item skips the loop and gives its header plus itself.
            for (int index = 0; index < items.size() - 1; index++) {
                RecipientModel letterHeader = new RecipientModel();
                char currentLetter = items.get(index).getName().charAt(0);
                char nextLetter = items.get(index + 1).getName().charAt(0);
                if (currentLetter != nextLetter) {
                    items.get(index).setListType(ReceiverRecycleItemType.TYPE_MEMBER);
                    dataSet.add(items.get(index));

                    letterHeader.setName((String.valueOf(nextLetter)));
                    letterHeader.setListType(ReceiverRecycleItemType.TYPE_SUBCATEGORY);
                    dataSet.add(letterHeader);
                } else {
                    items.get(index).setListType(ReceiverRecycleItemType.TYPE_MEMBER);
                    dataSet.add(items.get(index));
                }
            }

            items.get(items.size() - 1).setListType(ReceiverRecycleItemType.TYPE_MEMBER);
            dataSet.add(items.get(items.size() - 1));

            return dataSet;
        }

        // Empty input yields a new empty list with no header.
        return new ArrayList<>();
    }
}
