/*
 * Header layout that fills each of five areas with its column from the header description, every
 * view sized to match its area. The columns are placed in the order background, left, top, bottom,
 * right. A solid or gradient color column on the left or right also removes the padding of its
 * area, so the color reaches the edges.
 */
package de.rendavia.mticket.ticket.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.rendavia.mticket.model.ticket.TicketHeader3;
import de.rendavia.mticket.model.ticket.TicketHeaderColumn;
import de.rendavia.mticket.model.ticket.ColoredTicketState;
import de.rendavia.mticket.model.ticket.ListTicketState;

import app.galtador.ui.R;

public class TicketHeaderViewEos extends TicketHeaderView
{

    public TicketHeaderViewEos(Context context)
    {
        super(context);
    }


    @Override
    int getLayoutResId()
    {
        // Called from the base constructor, so it returns a constant layout resource.
        return R.layout.tickeos_ticket_header;
    }

    public TicketHeaderViewEos(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void renderHeader(TicketHeader3 header) {

        // A null view from createView is still passed on, and addToArea then clears that area.
        View view = createView(header.getBackground());
        setFullSize(view);
        addToArea(R.id.tickeos_ticket_header_background, view);


        view = createView(header.getLeft());
        setFullSize(view);
        addToArea(R.id.tickeos_ticket_header_left, view);
        // Runs after addToArea because it reaches the area through view.getParent(), which is set
        // only once the view has been added.
        applyZeroPadding(header.getLeft(), view);

        view = createView(header.getTop());
        setFullSize(view);
        addToArea(R.id.tickeos_ticket_header_top, view);

        view = createView(header.getBottom());
        setFullSize(view);
        addToArea(R.id.tickeos_ticket_header_bottom, view);


        view = createView(header.getRight());
        setFullSize(view);
        addToArea(R.id.tickeos_ticket_header_right, view);
        applyZeroPadding(header.getRight(), view);
    }

    private void setFullSize(View view) {
        if (view != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
        }
    }

    /**
     * Only solid color and gradient columns clear the area padding; all other column types keep
     * the padding from the layout.
     */
    private void applyZeroPadding(TicketHeaderColumn component, View view)
    {
        if (component instanceof ColoredTicketState) {

            if (view != null && view.getParent() != null) {
                ViewGroup parent = (ViewGroup)view.getParent();
                parent.setPadding(0, 0, 0, 0);
            }
        } else if (component instanceof ListTicketState) {
            if (view != null && view.getParent() != null) {
                ViewGroup parent = (ViewGroup)view.getParent();
                parent.setPadding(0, 0, 0, 0);
            }
        }
    }

}
