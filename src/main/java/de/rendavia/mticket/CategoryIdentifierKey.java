/*
 * Holds a category's type and identifier as fixed values so that a category can serve as a hash
 * key. Equality and hash code both use exactly these two fields, so any key built from the same
 * pair finds the same map entry.
 */
package de.rendavia.mticket;

import java.util.Objects;

/**
 * A category identifier as a map key: equal when type and identifier are.
 */
public class CategoryIdentifierKey implements TICKeosCategoryIdentifier {

    private final String type;
    private final String identifier;

    public CategoryIdentifierKey(String type, String identifier) {
        this.type = type;
        this.identifier = identifier;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only other CategoryIdentifierKey objects can match, so another TICKeosCategoryIdentifier
        // implementation with the same values compares unequal. Null fields are allowed, and two
        // nulls match.
        if (!(o instanceof CategoryIdentifierKey)) {
            return false;
        }
        CategoryIdentifierKey that = (CategoryIdentifierKey) o;
        return Objects.equals(type, that.type) && Objects.equals(identifier, that.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, identifier);
    }
}
