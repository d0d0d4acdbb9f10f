/*
 * Pairs a resource type with its path, exposing the path and an image check but not the raw type.
 */
package de.rendavia.mticket.model.product.category_tree.app_models;

/**
 * Names a downloadable resource of a category by type and path.
 */
public class ResourceIdentifier {

    private String type;
    private String path;

    public ResourceIdentifier(String type, String path) {
        this.type = type;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * True for the type "image"; only images are shown as category pictures.
     */
    public boolean isImage() {
        // The constant comes first, so a null type gives false instead of throwing.
        return "image".equals(type);
    }
}
