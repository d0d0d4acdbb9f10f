/*
 * Pairs a category id with its type. Because equals and hashCode both use exactly these two
 * fields, an identifier works as a map key or set element.
 */
package de.rendavia.mticket.model.product.category_tree.app_models;

/**
 * Identifies a category by id and type. Two identifiers are equal when both parts are equal.
 */
public class CategoryIdentifier {

    private String id;
    private String type;

    public CategoryIdentifier(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CategoryIdentifier)) return false;

        CategoryIdentifier that = (CategoryIdentifier) o;
        // Null-safe comparison: two null ids match, while a null and a non-null id do not. The
        // type is checked the same way below.
        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }
        return type != null ? type.equals(that.type) : that.type == null;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, with null counting as 0, so equal identifiers
        // hash alike; for example, both null gives 31*0+0 = 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
