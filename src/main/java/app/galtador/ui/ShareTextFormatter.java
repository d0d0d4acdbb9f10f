/*
 * Turns a route into the subject and body of a share mail. The subject fills a string resource
 * with the request date and time and the names of the route's first and second points. The body
 * lists each section of one leg as a departure line, a type line and an arrival line, then appends
 * a footer template.
 */
package app.galtador.ui;

import android.content.Context;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * Formats a timetable as text for sharing by mail.
 */
public final class ShareTextFormatter extends TextFormatter {

  @Override
  public String formatSubject(Route route) {
    String origin = route.getRequestTime().formatDate();
    String dest = route.getRequestTime().formatTime();
    String departure = route.getPoint(0).getName();
    String arrival = route.getPoint(1).getName();
    return EosApplication.getInstance().getString(R.string.PersonalTimetableShare_subject, origin,
        dest, departure, arrival);
  }

  @Override
  public String formatDetails(Route route, int tripPartIndex) {
    Context context = EosApplication.getInstance();
    String mailtemplate = context.getString(R.string.PersonalTimetable_detail_forward_mail_footer);
    mailtemplate = mailtemplate.replaceAll("%app", context.getString(R.string.app_name_inapp));
    // The footer's %app and %date placeholders become the in-app name and the current date.
    mailtemplate = mailtemplate.replaceAll("%date", new DateTime().formatDate());

    String route_details = "";

    for (TripSection part : route.getLeg(tripPartIndex).getParts()) {
      RouteStop start = part.getDeparture();
      route_details += formatStopLine(start);
      // Each section reads: the departure stop line, a newline with a three-space indent before
      // the type, the arrival stop line, then a blank line separating sections.
      route_details += "\n   ";
      ListItem part_item = part.getItem();
      String item_type;
      // A null item leaves the type line empty. A LineItem gives line name, direction label and
      // direction name. Any other item gives the foot label.
      if (part_item == null) {
        item_type = "";
      } else if (part_item instanceof LineItem) {
        TransportLine line = ((LineItem) part_item).getLine();
        item_type = line.getName() + " "
            + EosApplication.getInstance().getResources().getString(R.string.PersonalTimetable_detail_label_direction)
            + " " + line.getDirection().getName();
      } else {
        item_type = EosApplication.getInstance().getResources().getString(R.string.PersonalTimetable_detail_label_foot)
            + " ";
      }
      route_details += item_type + "\n";
      RouteStop end = part.getArrival();
      route_details += formatStopLine(end);
      route_details += "\n\n";
    }

    return route_details + mailtemplate;
  }

  /**
   * Builds one stop line from optional parts, each followed by a space and skipped when missing:
   * the time, the delay in brackets, the platform name, and the info after a dash. A stop at
   * 10:05, delayed 3 minutes, on platform 2 gives "10:05 (+ 3 <minutes label>) 2 ". A stop with no
   * parts gives an empty string.
   */
  private static String formatStopLine(RouteStop stop) {
    String timestr = (stop.getTime() != null) ? stop.getTime().formatTime() : null;
    String track = (stop.getPlatform() != null) ? stop.getPlatform().getName() : null;
    String delay = null;
    String info = null;
    if (stop instanceof DelayedStop) {
      DelayedStop delayedStop = (DelayedStop) stop;
      if (delayedStop.isDelayed()) {
        delay = "+ " + delayedStop.getDelayMinutes() + " "
            + EosApplication.getInstance().getResources().getString(R.string.PersonalTimetable_detail_label_minutes);
      }
      info = (delayedStop.getInfo() != null) ? delayedStop.getInfo().getText() : null;
    }

    String text = "";
    text += ( timestr != null ) ? timestr + " " : "";
    text += ( delay != null ) ? "(" + delay + ") " : "";
    text += ( track != null ) ? track + " " : "";
    text += ( info != null && info.length() > 0 ) ? "- " + info + " " : "";
    return text;
  }
}
