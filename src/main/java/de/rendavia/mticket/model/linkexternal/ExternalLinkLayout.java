/*
 * Holds the ordered layout blocks for an external link and can be parceled. After construction the
 * list is never null, because a null argument becomes an empty list. writeToParcel writes the
 * block count and then each block's own data with no type marker. The parcel constructor must
 * therefore read exactly that many blocks, in the same order, through LayoutBlock's creator.
 */
package de.rendavia.mticket.model.linkexternal;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.product.LayoutBlock;

import java.util.ArrayList;
import java.util.List;

public class ExternalLinkLayout implements Parcelable {

    public static final Parcelable.Creator<ExternalLinkLayout> CREATOR = new ExternalLinkLayoutCreator();

    private List<LayoutBlock> layout_blocks;

    // ===========================================================================
    // region Own methods
    // ===========================================================================

    public ExternalLinkLayout() {
        // The cast selects the list constructor, since a bare null would match both it and the
        // Parcel constructor.
        this((List<LayoutBlock>) null);
    }

    public ExternalLinkLayout(List<LayoutBlock> layoutBlocks) {
        this.layout_blocks = layoutBlocks != null ? layoutBlocks : new ArrayList<LayoutBlock>();
    }

    public List<LayoutBlock> getLayoutBlocks() {
        return layout_blocks;
    }

    // endregion

    // ===========================================================================
    // region Parcelable implementation
    // ===========================================================================

    ExternalLinkLayout(Parcel in) {
        // A stored count of zero leaves an empty list.
        int len = in.readInt();
        layout_blocks = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            layout_blocks.add(LayoutBlock.CREATOR.createFromParcel(in));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(layout_blocks.size());
        for (LayoutBlock lb: layout_blocks) {
            lb.writeToParcel(dest, flags);
        }
    }

    // endregion
}
