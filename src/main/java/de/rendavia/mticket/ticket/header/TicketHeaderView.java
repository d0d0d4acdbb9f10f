/*
 * Base view for a ticket header made of named areas (background, left, right, top, bottom) found
 * in a layout chosen by the subclass. bind stores the ticket and its data, asks the ticket for the
 * state matching the data's state ID, lets that state build a TicketHeader3 description, and hands
 * that to the subclass's renderHeader. Subclasses turn each header column into a view with
 * createView, which picks a view class by the column's model type, and place it with addToArea.
 * Accelerator views are collected so refresh can forward to them. When a column view fails to
 * build, the failure is logged and saved as a log message, and no view is returned for it.
 */
package de.rendavia.mticket.ticket.header;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rendavia.mticket.common.ColorUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.MessageHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketData;
import de.rendavia.mticket.model.ticket.TicketStateId;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsCircular;
import de.rendavia.mticket.model.ticket.AnimationTicket;
import de.rendavia.mticket.model.ticket.TicketHeader3;
import de.rendavia.mticket.model.ticket.TicketHeaderColumn;
import de.rendavia.mticket.model.ticket.TicketHeaderClockContent;
import de.rendavia.mticket.model.ticket.ColoredTicketState;
import de.rendavia.mticket.model.ticket.CountdownTicket;
import de.rendavia.mticket.model.ticket.TicketHeaderStateContent;
import de.rendavia.mticket.model.ticket.ListTicketState;
import de.rendavia.mticket.model.ticket.TicketHeaderImageContent;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimatedContent;
import de.rendavia.mticket.model.ticket.TicketHeaderAcceleratorContent;
import de.rendavia.mticket.model.ticket.IndicatorTicket;
import de.rendavia.mticket.model.ticket.TicketHeaderTextContent;
import de.rendavia.mticket.model.ticket.ticketstate.TicketState;
import de.rendavia.mticket.view.Refreshable;
import de.rendavia.mticket.view.clock.TickeosTicketClock;
import de.rendavia.mticket.view.ticket.AcceleratorView;
import de.rendavia.mticket.view.ticket.AnimationView;
import de.rendavia.mticket.view.ticket.CircularAnimationView;
import de.rendavia.mticket.view.ticket.CountdownView;
import de.rendavia.mticket.view.ticket.ElapsedCountView;
import de.rendavia.mticket.view.ticket.IndicatorImageView;
import de.rendavia.mticket.view.ticket.LinearAnimationView;

import app.galtador.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply the layout through getLayoutResId and the placement of columns through
 * renderHeader.
 */
public abstract class TicketHeaderView extends RelativeLayout implements Refreshable
{

	/**
	 * Candidate area IDs. A layout may lack some of them, and initViews keeps only those it finds.
	 */
	private static List<Integer> headerAreaIds;
	static {
		headerAreaIds = new ArrayList<>(5);
		headerAreaIds.add(R.id.tickeos_ticket_header_background);
		headerAreaIds.add(R.id.tickeos_ticket_header_left);
		headerAreaIds.add(R.id.tickeos_ticket_header_right);
		headerAreaIds.add(R.id.tickeos_ticket_header_top);
		headerAreaIds.add(R.id.tickeos_ticket_header_bottom);


	}

	private BaseTicketMeta ticket;
	private TicketData ticketData;
	/**
	 * Only AcceleratorView children are added here, in createView, and refresh forwards to each of
	 * them.
	 */
	private Set<Refreshable> childViews = new HashSet<>();

    /**
     * Maps each area ID to the ViewGroup found in the inflated layout. It is filled once, during
     * construction.
     */
    private HashMap<Integer, ViewGroup> headerAreas = new HashMap<>(5);

    public TicketHeaderView(Context context)
    {
        super(context);
        initViews();
    }

    /**
     * Both constructors call this method, so getLayoutResId runs before any subclass field is set
     * and must not depend on instance state. Inflating with attachToRoot true adds the layout
     * under this view and returns this view, so the area lookups search this view's own tree.
     */
    private void initViews(){

        ViewGroup root = (ViewGroup) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayoutResId(), this, true);

        for (Integer id : headerAreaIds) {
            ViewGroup area = root.findViewById(id);
            if (area != null) {
                headerAreas.put(id, area);
            }
        }
    }

    /**
     * Must run before createView and getDrawable, which read ticket and ticketData. The state is
     * chosen by the state ID from the ticket data, and that state builds the header description
     * passed to renderHeader.
     */
    public void bind(BaseTicketMeta ticket, TicketData data)
    {
        this.ticket = ticket;
        this.ticketData = data;

        TicketStateId ticketDetail = getTicketDetails();
        int state = ticketDetail.getStateId();
        TicketState ticketState = this.ticket.getTicketState(getContext(), state);
        TicketHeader3 header = ticketState.buildHeader(getTicketDetails());
        renderHeader(header);
    }

    /**
     * Casts the inner ticket data to TicketStateId. Other data types raise ClassCastException
     * here.
     */
    protected TicketStateId getTicketDetails()
    {
        return ((TicketStateId) ticketData.getTicket().getTicketData());
    }

    /**
     * Removes the area's children first, so a null child leaves the area empty. When the area is
     * not in the layout, the error is logged and the child is not shown.
     */
    protected void addToArea(int areaId, View child) {
        ViewGroup viewGroup = headerAreas.get(areaId);
        if (viewGroup != null) {
            viewGroup.removeAllViews();
            if (child != null) {
                viewGroup.addView(child);
            } else {
                LogCat.i("TicketHeaderView", "addChildToHeaderArea: child of area " + getResources().getResourceName(areaId) + " is null");
            }
        } else {
            LogCat.e("TicketHeaderView", "addChildToHeaderArea: area with id " + areaId + " not found!");
        }
    }

    protected abstract void renderHeader(TicketHeader3 header);

    public TicketHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    protected ViewGroup getArea(int areaId) {
        return headerAreas.get(areaId);
    }

    abstract int getLayoutResId();

    /**
     * The type checks run in this order and the first match wins. Inside the image branch, the
     * animated and accelerator subtypes are tested before the plain image. An unknown column type
     * returns null, and so does any exception, after it is logged.
     */
    public View createView(TicketHeaderColumn component)
    {
        try {
            if (component instanceof CountdownTicket) {
                CountdownTicket c = (CountdownTicket) component;

                // The countdown runs toward the end time of the ticket state selected by the
                // data's state ID.
                TicketState ticketState = ticket.getTicketState(getContext(), ticketData.getTicket().getTicketData().getStateId());
                CountdownView child = new CountdownView(getContext(), c, ticketState.getEnd().getTime());
                applyTextStyle(child, c);
                return child;
            }

            if (component instanceof TicketHeaderStateContent) {
                TicketHeaderStateContent t = (TicketHeaderStateContent) component;
                ElapsedCountView child = new ElapsedCountView(getContext(), t, ticketData, ticket);
                applyTextStyle(child, t);
                child.centerIfLimited();
                return child;
            }

            else if (component instanceof TicketHeaderTextContent) {

                TicketHeaderTextContent textContent = (TicketHeaderTextContent) component;
                TextView textView = new TextView(getContext());
                textView.setText(textContent.getText());
                applyTextStyle(textView, textContent);
                return textView;

            } else if (component instanceof ColoredTicketState) {

                ColoredTicketState stateContent = (ColoredTicketState) component;
                View view = new View(getContext());
                // A colored state becomes a plain View filled with the parsed color.
                int c = ColorUtils.parseColor(stateContent.getColor());
                view.setBackgroundColor(c);

                return view;

            } else if (component instanceof ListTicketState) {

                ListTicketState ticketState = (ListTicketState) component;
                return createGradientView(ticketState);

            } else if (component instanceof TicketHeaderClockContent) {
                TicketHeaderClockContent clockTicket = (TicketHeaderClockContent) component;
                int p = ColorUtils.parseColor(clockTicket.getColor());
                return new TickeosTicketClock(getContext(), p);

            } else if (component instanceof TicketHeaderImageContent) {
                // Subtypes of the image content are checked first; a plain image falls through to
                // the ImageView below.
                if(component instanceof TicketHeaderAnimatedContent) {
                    return createAnimationView((TicketHeaderAnimatedContent) component);
                } else if(component instanceof TicketHeaderAcceleratorContent){
                    TicketHeaderAcceleratorContent contentTicket = (TicketHeaderAcceleratorContent) component;


                    View child = new AcceleratorView(getContext(), getDrawable(contentTicket.getImageKey()));
                    // Registered so that refresh reaches this view.
                    childViews.add((Refreshable) child);
                    return child;

                }
                // The image fills the view with CENTER_CROP, so overflow is cut off rather than
                // letterboxed.
                TicketHeaderImageContent clockTicket = (TicketHeaderImageContent) component;
                ImageView imgView = new ImageView(getContext());
                imgView.setImageDrawable(getDrawable(clockTicket.getImageKey()));
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                return imgView;
            } else if (component instanceof IndicatorTicket) {
                // The indicator receives the header height taken from the ticket data.
                int height = ((TicketStateId)ticketData.getTicket().getTicketData()).getHeight();
                return new IndicatorImageView(getContext(), (IndicatorTicket) component, height);
            }
            return null;
        } catch (Exception e) {
            String msg = "Creation of view \"" + component.getTypeName() + "\" for Ticket " + this.ticket.getPurchaseId() + " failed. ";
            msg += e.getClass().getSimpleName() + ": " + e.getMessage();

            LogCat.e("TicketHeaderView", "createView: " + msg);
            LogMessage logMessage = MessageHelper.createLogMessage(this.ticket.getPurchaseId(), msg);
            MessageHelper.saveLogMessage(getContext(), logMessage);

            return null;
        }
    }

    /**
     * Color, size, style and alignment come from the text content, and the text is kept to one
     * line and cut with an ellipsis at the end.
     */
    private void applyTextStyle(TextView textView, TicketHeaderTextContent textContent)
    {
        int color = ColorUtils.parseColor(textContent.getColor());
        textView.setTextColor(color);
        float textSize = textContent.getTextSize();
        textView.setTextSize(textSize);

        // Each matching check overwrites the typeface. With both flags set, the third call leaves
        // BOLD_ITALIC in place.
        if (textContent.isBold()) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        if (textContent.isItalic() ) {
            textView.setTypeface(null, Typeface.ITALIC);
        }
        if(textContent.isBold() && textContent.isItalic()){
            textView.setTypeface(null, Typeface.BOLD_ITALIC);
        }

        // Alignment is compared without regard to case, and any value other than center or right,
        // for example "justify", falls back to left.
        if (textContent.getAlignment().equalsIgnoreCase("center")) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else if(textContent.getAlignment().equalsIgnoreCase("right")) {
            textView.setGravity(Gravity.RIGHT);
        } else {
            textView.setGravity(Gravity.LEFT);
        }

        textView.setSingleLine(true);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * "horizontal" (any case) gives a left-to-right gradient; every other orientation string gives
     * top-to-bottom. One to three colors are accepted, so two colors give a two-stop gradient.
     * With 0 or 4 colors, the error is logged and the view is returned without a background.
     */
    private View createGradientView(ListTicketState column)
    {
        View view = new View(getContext());

        String or = column.getOrientation();
        GradientDrawable.Orientation orientation = null;
        if (or.equalsIgnoreCase("horizontal")) {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        } else {
            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        }

        int[] intColors;
        int size = column.getColors().size();
        if (size > 0 && size <= 3) {
            intColors = new int[size];
            for (int i = 0; i < column.getColors().size(); i++) {
                String color = column.getColors().get(i);
                intColors[i] = ColorUtils.parseColor(color);
            }

            GradientDrawable gd = new GradientDrawable(orientation, intColors);
            view.setBackground(gd);
        } else {
            LogCat.e("TicketHeaderView", "Error in createGradientView: " + size + " colors found.");
        }

        return view;
    }

    /**
     * An AnimationTicket gets a LinearAnimationView. Any other animation object is cast to
     * circular parameters, so a different type throws, and createView's catch turns that into a
     * null view.
     */
    public AnimationView createAnimationView(TicketHeaderAnimatedContent component) {

        Object anim = component.getAnimation();
        Drawable img = this.getDrawable(component.getImageKey());
        AnimationView child;
        if(anim instanceof AnimationTicket) {
            child = new LinearAnimationView(getContext());
            ((LinearAnimationView)child).bindTicket((AnimationTicket)anim, img);
        } else {
            child = new CircularAnimationView(getContext());
            ((CircularAnimationView)child).bindTicket((TicketHeaderAnimationParamsCircular)anim, img);
        }
        return child;
    }

    /**
     * The key is looked up in the ticket attributes to get a filename. A missing key is logged,
     * saved as a log message under the purchase ID, and replaced by the fallback_pixel resource.
     */
    private Drawable getDrawable(String key) {

        if (ticketData.getTicket().getAttributes().containsKey(key)) {
            String filename = ticketData.getTicket().getAttributes().get(key);
            return UiHelper.loadDrawable(getContext(), filename);
        }
        String msg = "The image \"" + key + "\" could not be found. Probably the TicketTemplate is configured wrong. Using \"fallback_pixel\" image.";
        LogCat.e("TicketHeaderView", "getDrawable(String): " + msg);
        LogMessage logMessage = MessageHelper.createLogMessage(this.ticket.getPurchaseId(), msg);
        MessageHelper.saveLogMessage(getContext(), logMessage);

        return this.getResources().getDrawable(R.drawable.fallback_pixel);
    }

    @Override
    public void refresh()
    {
        // Forwards the refresh to every collected child view, skipping null entries.
        if (this.childViews != null) {
            for (Refreshable t : childViews) {
                if (t != null) {
                    t.refresh();
                }
            }
        }
    }

}
