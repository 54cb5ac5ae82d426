package dk.velberel.nemfoto.api.Models;

/**
 * Body of the photo-authority check: comma-separated recipient and child ids.
 */
public class SendRecipientCheck {
    public String RecipientList;
    public String ChildrenList;
}
