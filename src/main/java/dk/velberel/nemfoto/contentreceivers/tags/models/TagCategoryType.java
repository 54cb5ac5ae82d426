package dk.velberel.nemfoto.contentreceivers.tags.models;

/**
 * Constant names double as category names: TagModel compares against them and Gson maps a
 * category's categoryType by name, so renaming one changes matching.
 */
public enum TagCategoryType
{
    Other,
    Læreplanstemaer,
    Pejlemærker,
    Custom
}
