/*
 * Creates a FieldBlock for each layout block, adds it to an optional container and remembers it.
 * The remembered blocks can later be removed, switched for loading, or returned. addBlocks may run
 * several times, and reset undoes all of those calls.
 */
package de.rendavia.mticket.view;

import android.view.ViewGroup;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.model.product.LayoutBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the FieldBlocks of a form into a container.
 */
public class FieldListBuilder {

    private final BaseFragment host;
    private final ViewGroup container;
    private final boolean disabled;
    private final List<FieldBlock> blocks = new ArrayList<>();

    /**
     * @param disabled whether the fields are created disabled
     */
    public FieldListBuilder(BaseFragment host, ViewGroup container, boolean disabled) {
        this.host = host;
        this.container = container;
        this.disabled = disabled;
    }

    /**
     * Adds one FieldBlock per layout block to the container.
     */
    public void addBlocks(List<LayoutBlock> layoutBlocks) {
        if (layoutBlocks == null) {
            return;
        }
        for (LayoutBlock layoutBlock : layoutBlocks) {
            // Without a container, the host's activity supplies the context and the blocks are
            // only kept, not shown.
            FieldBlock block = new FieldBlock(container != null ? container.getContext() : host.getActivity(),
                    layoutBlock, host, disabled);
            blocks.add(block);
            if (container != null) {
                container.addView(block);
            }
        }
    }

    /**
     * Removes the blocks added so far from the container.
     */
    public void reset() {
        if (container != null) {
            for (FieldBlock block : blocks) {
                // Only views this builder added are removed; other children of the container stay.
                container.removeView(block);
            }
        }
        blocks.clear();
    }

    /**
     * While loading, the fields of the blocks take no input; afterwards each field is enabled
     * again unless it was created disabled.
     */
    public void setLoading(boolean loading) {
        for (FieldBlock block : blocks) {
            for (FormField field : block.getFields()) {
                // Example: a field created disabled stays disabled after loading ends, since
                // loading false and disabled true give false.
                field.getFieldType().setEnabledState(!loading && !field.isDisabled());
            }
        }
    }

    /**
     * The blocks added so far.
     */
    public List<FieldBlock> build() {
        // The builder's own list is returned, so later addBlocks and reset calls change it as
        // well.
        return blocks;
    }
}
