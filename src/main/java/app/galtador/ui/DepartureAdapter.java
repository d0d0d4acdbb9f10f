/*
 * Shows departures in a RecyclerView, one row per DepartureEntry: a line label, destination,
 * direction and remark on the left, and the time text with an optional alarm toggle on the right.
 * The constructor puts the drawable provider, notification scheduler and direction filter into
 * static fields, so all holders use those of the most recently created adapter. When binding, a
 * holder compares the minutes left with AppSettings' arrival interval to decide whether an alarm
 * can be offered, and schedules or cancels that alarm through the NotificationScheduler. Tapping
 * the time text flips the stored departure time style between 0 and 1.
 */
package app.galtador.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.galtador.notification.DepartureAlarm;
import de.allavan.uptrade.android.galtador.notification.NotificationScheduler;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.List;

public class DepartureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private List<DepartureEntry> departures;
    private static DrawableProvider resourceHelper;
    private static NotificationScheduler notificationManager;
    private static final SpannableStringBuilder blankTemplate = new SpannableStringBuilder();
    private LineLabelStyle lineHelper = null;

    private final DepartureActions listener;

    /**
     * The scheduler is fetched with the application context, while the drawable provider keeps the
     * given context.
     */
    public DepartureAdapter(Context context, List<DepartureEntry> items, StringSetFilter callbacks, DepartureActions listener) {
        DepartureAdapter.callbacks = callbacks;
        DepartureAdapter.notificationManager = NotificationScheduler.getInstance(context.getApplicationContext());
        DepartureAdapter.resourceHelper = new DrawableProvider(context);
        this.departures = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.row_departure, parent, false);
        return new DepartureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DepartureEntry data = departures.get(position);
        // Only holders that implement DepartureBinder are bound; any other holder is left as it
        // is.
        if (holder instanceof DepartureBinder) {
            ((DepartureBinder)holder).bind(data);
        }
    }

    @Override
    public int getItemCount() {
        return departures != null ? departures.size() : 0;
    }

    public static final class DepartureViewHolder extends RecyclerView.ViewHolder implements DepartureBinder {
        DepartureViewHolder(View view) {
            super(view);
            this.rowView = view;
            iconView = rowView.findViewById(R.id.img_icon);
            terminusView = rowView.findViewById(R.id.tv_terminus);
            timeView = rowView.findViewById(R.id.tv_time);
            alarmView = rowView.findViewById(R.id.img_alarm);
            IconViews.setup(iconView);
            if (null != alarmView) {
                // The holder is stored as the alarm view's tag, so code holding only the view can
                // reach the row's state.
                alarmView.setTag(this);
            }
        }

        @Override
        public final void bind(final DepartureEntry dep) {
            // Binding the same entry instance again returns at once, so the row keeps what it
            // showed before, including colours that depend on the clock.
            if (departure == dep) {
                return;
            }

            departure = dep;

            final Departure state = dep.getState();
            long planned = state.getDepartureTime().getMillis();
            long now = TimeProvider.getInstance().currentTimeMillis();
            long diff = planned - now;
            // A departure counts as past once its planned time is more than 60 s behind now.
            // Example: planned 10:00:00 and now 10:01:30 give diff -90000 ms, which is below
            // -60000, so the row turns grey.
            boolean confirmDelete = diff < -60 * 1000;

            // Grey is also used for cancelled departures; all other rows get black text.
            int color = rowView.getContext().getResources().getColor( ! (confirmDelete || dep.isCancelled()) ? R.color.text_black : R.color.text_grey);
            terminusView.setTextColor(color);
            timeView.setTextColor(color);

            timeView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    EosApplication.getSession();
                    AppSettings settings = AppSettings.getInstance();
                    // Reads the stored style under the same key AppSettings uses rather than the
                    // cached field, then writes the flipped value through the setter, which
                    // commits it.
                    int departureTimeStyle = settings.getPreferences().getInt("Settings_departure_time_style", 0);
                    // toggle between 0 and 1
                    departureTimeStyle = departureTimeStyle != 1 ? 1 : 0;
                    settings.setDepartureTimeStyle(departureTimeStyle);
                }
            });

            resourceHelper.load(dep.getSegment().getStop());
            // The provider is shared and load must come before getResult, which returns the icon
            // for the stop just loaded.
            MapIcon icon = (MapIcon) resourceHelper.getResult();
            iconView.setImageDrawable(icon.getDrawable());
            // The line label is spelled out as text only when the icon does not already carry the
            // line name, or when it is a fallback icon.
            boolean showTransitLine = !icon.containsLineName() || icon.isFallback();

            SpannableStringBuilder builder = TextStyles.clearBuilder(blankTemplate);

            final ReportSegment rs = (ReportSegment) dep.getSegment();
            ReportStop.Route route = rs.getStop().getRoute();
            if (showTransitLine) {
                // The label style is created once per holder and reset before each use.
                if (null == lineStyle) {
                    lineStyle = new LineLabelStyle(rowView.getContext());
                }
                ReportStop stop = dep.getSegment().getStop();
                lineStyle.reset();
                lineStyle.setLabel(stop.getName());
                lineStyle.setBackground(stop.getBackgroundColor());
                lineStyle.setForeground(stop.getTextColor());
                builder.append(stop.getName());
                // The builder was just cleared, so the span from 0 covers exactly the line name.
                builder.setSpan(lineStyle.createSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append("\n");
            }
            builder.append(route.getDestination());

            // start marks where grey text begins: the destination keeps the normal colour, while
            // the direction and remark after it are greyed. The direction is shown only when the
            // filter set does not contain it.
            int start = builder.length();
            if (route.hasDirection() && !callbacks.contains(route.getDirection())) {
                builder.append("\n");
                builder.append(route.getDirection());
            }

            // remark text
            String notification = dep.getState().getRemark().getText();
            if (TextHelper.hasText((CharSequence) notification)) {
                builder.append("\n");
                builder.append(notification);
            }

            int end = builder.length();
            // The grey span is set only if a direction or remark was actually appended.
            if (end > start) {
                builder.setSpan(TextStyles.greyColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            terminusView.setText(builder);

            builder = TextStyles.clearBuilder(blankTemplate);
            // A cancelled departure shows its time, then on a new line the cancelled text in the
            // delay colour; otherwise DepartureText formats the time.
            if (dep.isCancelled()) {
                builder.append(DepartureText.getAtText(rowView.getContext(), state));
                builder.append("\n");
                start = builder.length();
                builder.append(rowView.getContext().getText(R.string.departure_cancelled));
                end = builder.length();
                builder.setSpan(new ForegroundColorSpan( rowView.getContext().getResources().getColor(R.color.personaltimetable_detail_delay)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                DepartureText.appendDeparture(rowView.getContext(), builder, state);
            }

            timeView.setText(builder);

            if (null != alarmView) {
                // The 30 s margin is subtracted before whole minutes are taken, and integer
                // division drops the rest. Example: 4 min 20 s left is 260 s, minus 30 gives 230
                // s, which is 3 minutes; that is enough for the default interval of 1.
                long millis = state.getDepartureTime().getMillis() - TimeProvider.getInstance().currentTimeMillis() - 30 * 1000L;
                long minutes = millis / 1000L / 60L;
                if (minutes >= AppSettings.getInstance().getArrivalInterval()) {
                    // The alarm is looked up again on each bind, so the icon shows whether the
                    // scheduler already holds one for this departure.
                    activeAlarm = notificationManager.findAlarm(dep);
                    int icon2 = activeAlarm != null
                            ? R.drawable.ic_notification_active
                            : R.drawable.ic_notification_inactive;
                    alarmView.setImageResource(icon2);
                    alarmView.setVisibility(View.VISIBLE);
                    alarmView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click uses the holder's current entry, not the one captured when
                            // the listener was set.
                            DepartureEntry departuree = DepartureViewHolder.this.departure;
                            if (null != activeAlarm) {
                                Resources res = rowView.getContext().getResources();
                                Drawable drawable = res.getDrawable(R.drawable.ic_notification_inactive);
                                alarmView.setImageDrawable(drawable);
                                notificationManager.cancel(activeAlarm);
                                activeAlarm = null;
                            } else {
                                Resources res = rowView.getContext().getResources();
                                Drawable drawable = res.getDrawable(R.drawable.ic_notification_active);
                                alarmView.setImageDrawable(drawable);
                                activeAlarm = notificationManager.schedule(departuree);
                            }
                        }
                    });
                } else {
                    // INVISIBLE keeps the alarm icon's space in the layout, and the listener is
                    // removed so a hidden icon cannot toggle an alarm.
                    activeAlarm = null;
                    alarmView.setVisibility(View.INVISIBLE);
                    alarmView.setOnClickListener(null);
                }
            }
        }

        DepartureEntry departure;
        private LineLabelStyle lineStyle = null;
        DepartureAlarm activeAlarm = null;
        View rowView;

        private ImageView iconView;
        private TextView terminusView;
        private TextView timeView;
        ImageView alarmView;
    }

    public interface DepartureActions {
    }

    /**
     * A shared set of direction texts; a direction found in it is left out of the row.
     */
    static StringSetFilter callbacks;

    interface DepartureBinder {
        void bind(DepartureEntry dep);
    }
}
