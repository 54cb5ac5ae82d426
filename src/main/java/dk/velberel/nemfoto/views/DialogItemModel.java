package dk.velberel.nemfoto.views;

/**
 * One row of a CustomMultipleChoiceDialog. The colour is a resolved colour int, not a resource id.
 */
public class DialogItemModel {
    private String name;
    private int colorResource;
    private String identifier;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColorResource() {
        return colorResource;
    }

    public void setColorResource(int colorResource) {
        this.colorResource = colorResource;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
