package dk.velberel.nemfoto.contentreceivers.tags.models;

/**
 * Constant names double as category names: TagModel compares against them and TagCategoryModel
 * looks them up by name, so renaming one changes matching.
 */
public enum TagCategoryType
{
    Other,
    Læreplanstemaer,
    Pejlemærker,
    Custom
}
