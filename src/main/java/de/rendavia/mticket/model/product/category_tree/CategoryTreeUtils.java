/*
 * Static helpers that walk a tree of CategoryGroup and ProductLeaf nodes depth-first.
 * attachProducts links loaded Product objects to leaves, after which filterByTime can drop leaves
 * whose product is missing or invalid at a given time. The other methods search the tree or
 * collect identifiers and categories in pre-order. Matching relies on ProductIdentifier.equals and
 * on equals of the category identifier.
 */
package de.rendavia.mticket.model.product.category_tree;

import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.model.product.category_tree.app_models.CategoryIdentifier;

import java.util.ArrayList;
import java.util.List;

public class CategoryTreeUtils {

    /**
     * Mutates leaves in place and returns the same list. Each leaf scans every product without
     * stopping, so with duplicate identifiers the last matching product wins, and leaves without a
     * match keep their previous baseProduct.
     */
    public static List<CategoryNode> attachProducts(List<CategoryNode> nodes, List<Product> products) {
        for (CategoryNode node : nodes) {
            if (node instanceof CategoryGroup) {
                CategoryGroup categoryGroup = (CategoryGroup) node;
                attachProducts(categoryGroup.getItems(), products);
            } else if (node instanceof ProductLeaf) {
                ProductLeaf productLeaf = (ProductLeaf) node;
                ProductIdentifier productIdentifier = productLeaf.getProductIdentifier();
                for (Product product : products) {
                    if (productIdentifier.equals(product.getProductIdentifier())) {
                        productLeaf.setBaseProduct(product);
                    }
                }
            }
        }

        return nodes;
    }

    /**
     * Returns leaf identifiers in depth-first order, with duplicates when a product sits under
     * several groups.
     */
    public static List<ProductIdentifier> collectProducts(List<CategoryNode> nodes) {
        ArrayList<ProductIdentifier> productIdentifiers = new ArrayList<>();

        for (CategoryNode node : nodes) {
            if (node instanceof CategoryGroup) {
                List<CategoryNode> items = ((CategoryGroup) node).getItems();
                productIdentifiers.addAll(collectProducts(items));
            } else if (node instanceof ProductLeaf) {
                productIdentifiers.add(((ProductLeaf) node).getProductIdentifier());
            }
        }

        return productIdentifiers;
    }

    /**
     * Checks each group's own identifier before descending into it; leaves are ignored, so a list
     * holding only leaves returns false.
     */
    public static boolean containsCategory(List<CategoryNode> nodes, CategoryIdentifier categoryIdentifier) {
        for (CategoryNode node : nodes) {
            if (node instanceof CategoryGroup) {
                CategoryGroup categoryGroup = (CategoryGroup) node;
                if (categoryGroup.getCategory().getIdentifier().equals(categoryIdentifier)) {
                    return true;
                } else if (containsCategory(categoryGroup.getItems(), categoryIdentifier)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Searches leaves at every depth and returns at the first match.
     */
    public static boolean containsProduct(List<CategoryNode> nodes, ProductIdentifier productIdentifier) {
        for (CategoryNode node : nodes) {
            if (node instanceof ProductLeaf) {
                if (((ProductLeaf) node).getProductIdentifier().equals(productIdentifier)) {
                    return true;
                }
            } else if (node instanceof CategoryGroup) {
                CategoryGroup categoryGroup = (CategoryGroup) node;
                if (containsProduct(categoryGroup.getItems(), productIdentifier)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Pre-order: a group's category comes before those of its descendants, so A containing B,
     * which contains C, gives [A, B, C], and a sibling D of A comes after C.
     */
    public static List<Category> collectCategories(List<CategoryNode> nodes) {
        ArrayList<Category> categories = new ArrayList<>();

        for (CategoryNode node : nodes) {
            if (node instanceof CategoryGroup) {
                CategoryGroup categoryGroup = (CategoryGroup) node;

                categories.add(categoryGroup.getCategory());
                categories.addAll(collectCategories(categoryGroup.getItems()));
            }
        }

        return categories;
    }

    /**
     * Finds the children of a CategoryGroup with the given CategoryIdentifier recursively. Returns an empty list if not found.
     *
     * @param nodes              List to search the CategoryGroup in.
     * @param categoryIdentifier CategoryIdentifier of the CategoryGroup to find.
     * @return List of children of the given CategoryGroup or an empty list if not found.
     */
    public static List<CategoryNode> findCategoryChildren(List<CategoryNode> nodes, CategoryIdentifier categoryIdentifier) {
        if (nodes == null) {
            return new ArrayList<>();
        }

        for (CategoryNode node : nodes) {
            if (node instanceof CategoryGroup) {
                CategoryGroup categoryGroup = (CategoryGroup) node;
                if (categoryGroup.getCategory().getIdentifier().equals(categoryIdentifier)) {
                    // Returns the group's live list, so changes made to it alter the tree.
                    return categoryGroup.getItems();
                }

                List<CategoryNode> children = findCategoryChildren(categoryGroup.getItems(), categoryIdentifier);
                // A matching group with no children also yields an empty list, so the search
                // continues past it into later siblings.
                if (!children.isEmpty()) {
                    return children;
                }
            }
        }

        return new ArrayList<>();
    }

    /**
     * Returns the direct parent category of each leaf holding the product, one entry per
     * occurrence; a leaf at the top level has no parent and adds nothing.
     */
    public static List<Category> findCategoriesForProduct(List<CategoryNode> categoryTree, Product product) {
        return collectCategoriesForProduct(categoryTree, null, product.getProductIdentifier());
    }

    private static List<Category> collectCategoriesForProduct(List<CategoryNode> nodes, CategoryGroup categoryGroup, ProductIdentifier productIdentifier) {
        ArrayList<Category> categories = new ArrayList<>();

        if (nodes == null || nodes.isEmpty()) {
            return categories;
        }

        for (CategoryNode node : nodes) {
            if (node instanceof CategoryGroup) {
                CategoryGroup childGroup = ((CategoryGroup) node);
                // Passes the child group as the parent, so its direct leaves are attributed to its
                // category.
                List<Category> collectedCategories = collectCategoriesForProduct(childGroup.getItems(), childGroup, productIdentifier);
                categories.addAll(collectedCategories);
            } else if (node instanceof ProductLeaf) {
                // categoryGroup is null only at the top level, where leaves have no owning
                // category.
                if (((ProductLeaf) node).getProductIdentifier().equals(productIdentifier) && categoryGroup != null) {
                    categories.add(categoryGroup.getCategory());
                }
            }
        }

        return categories;
    }

    /**
     * Builds a new tree in which a leaf survives only if attachProducts gave it a product valid at
     * filterTime. Groups are copied even when all their children are filtered out, so empty groups
     * remain. Original nodes are left unchanged, and kept leaves are shared with the input.
     */
    public static List<CategoryNode> filterByTime(List<CategoryNode> nodes, long filterTime) {
        ArrayList<CategoryNode> categoryNodes = new ArrayList<>();

        for (CategoryNode node : nodes) {
            if (node instanceof ProductLeaf) {
                ProductLeaf productLeaf = (ProductLeaf) node;
                if (productLeaf.getBaseProduct() != null && productLeaf.getBaseProduct().isValidAt(filterTime)) {
                    categoryNodes.add(node);
                }
            } else if (node instanceof CategoryGroup) {
                CategoryGroup categoryGroup = (CategoryGroup) node;
                CategoryGroup copyCategoryGroup = new CategoryGroup(categoryGroup.getCategory());
                copyCategoryGroup.addItems(filterByTime(categoryGroup.getItems(), filterTime));
                categoryNodes.add(copyCategoryGroup);
            }
        }

        return categoryNodes;
    }
}
