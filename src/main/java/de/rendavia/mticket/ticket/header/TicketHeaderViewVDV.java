/*
 * Header layout whose left, right, bottom and background areas get their height from the ticket
 * data's height value, given in dp. Left and right views wrap their content and sit vertically
 * centered at their edges. The bottom area is hidden when there is no bottom column. The
 * background spans one height, or twice that when the bottom row is shown, so it covers both rows.
 * The top column is not rendered by this layout.
 */
package de.rendavia.mticket.ticket.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.rendavia.mticket.common.ColorUtils;
import de.rendavia.mticket.model.ticket.TicketHeader3;

import app.galtador.ui.R;

public class TicketHeaderViewVDV extends TicketHeaderView
{
    public TicketHeaderViewVDV(Context context)
    {
        super(context);
    }


    @Override
    int getLayoutResId()
    {
        return R.layout.tickeos_ticket_header_vdv;
    }

    public TicketHeaderViewVDV(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void renderHeader(TicketHeader3 header)
    {
        // The height is in dp and is converted with dpToPx each time it is applied.
        int height = getTicketDetails().getHeight();

        // All four views are built before any is placed. A null view skips addToArea below, so
        // that area keeps whatever it held before.
        View background = createView(header.getBackground());
        View left = createView(header.getLeft());
        View right = createView(header.getRight());
        View bottom = createView(header.getBottom());




        if (background != null) {
            addToArea(R.id.tickeos_ticket_header_background, background);
        }
        if (left != null) {

            // Wrap-content LinearLayout parameters with gravity put the view at the left edge,
            // centered vertically.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            left.setLayoutParams(llp);
            addToArea(R.id.tickeos_ticket_header_left, left);
        }
        if (right != null) {
            LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Mirrors the left side: the view sits at the right edge, centered vertically.
            llp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            right.setLayoutParams(llp2);
            addToArea(R.id.tickeos_ticket_header_right, right);
        }

        ViewGroup bottomView = getArea(R.id.tickeos_ticket_header_bottom);
        if (bottom == null) {
            // The area is collapsed with GONE, but its earlier children are not removed.
            bottomView.setVisibility(View.GONE);
        }
        if (bottom != null) {
            if (bottom instanceof ViewGroup) {
                ViewGroup grp = (ViewGroup)bottom;
                // A bottom view that is itself a ViewGroup is given the same pixel height as the
                // areas.
                int threshold = ColorUtils.dpToPx(height, getContext());
                grp.getLayoutParams().height = threshold;
                grp.requestLayout();
            }
            addToArea(R.id.tickeos_ticket_header_bottom, bottom);
            bottomView.setVisibility(View.VISIBLE);
        }

        setAreaHeight(R.id.tickeos_ticket_header_left, height);
        setAreaHeight(R.id.tickeos_ticket_header_right, height);
        setAreaHeight(R.id.tickeos_ticket_header_bottom, height);

        // Example: a height of 40 makes the left, right and bottom areas 40 dp each, and the
        // background 40 dp without a bottom row or 80 dp with one.
        if (bottom == null) {
            setAreaHeight(R.id.tickeos_ticket_header_background, height);
        } else {
            setAreaHeight(R.id.tickeos_ticket_header_background, 2 * height);
        }
    }

    /**
     * Overwrites the height in the area's existing layout parameters and asks for a new layout. An
     * area missing from the layout is skipped.
     */
    private void setAreaHeight(int areaId, int height)
    {
        final ViewGroup area = getArea(areaId);
        int threshold = ColorUtils.dpToPx(height, getContext());
        if (area != null) {
            area.getLayoutParams().height = threshold;
            area.requestLayout();
        }
    }

}
