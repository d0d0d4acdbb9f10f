/*
 * Holds the app-side form of one category: identifier, display name, description and resource
 * reference. All four are set only by the constructor and read back through getters, so a changed
 * category means a new instance.
 */
package de.rendavia.mticket.model.product.category_tree.app_models;

/**
 * App model of a category. It travels between screens as Gson JSON, so it keeps plain fields.
 */
public class Category {

    private CategoryIdentifier identifier;
    private String name;
    private String description;
    /**
     * May name a resource that is not an image, so check isImage before using its path as a
     * picture.
     */
    private ResourceIdentifier resourceIdentifier;

    public Category(CategoryIdentifier identifier, String name, String description, ResourceIdentifier resourceIdentifier) {
        this.identifier = identifier;
        this.name = name;
        this.description = description;
        this.resourceIdentifier = resourceIdentifier;
    }

    public CategoryIdentifier getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ResourceIdentifier getResourceIdentifier() {
        return resourceIdentifier;
    }
}
