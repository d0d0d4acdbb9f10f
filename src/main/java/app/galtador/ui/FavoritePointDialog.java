/*
 * Builds a choice dialog for a saved point. The point comes from its own argument or, when that is
 * absent, from the favorite point's wrapped point. A delete entry appears only with a favorite
 * point, and a show-on-map entry only with a point, whose display name also becomes the title.
 */
package app.galtador.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.ArrayList;

public class FavoritePointDialog extends AppDialogFragment {

  private final static String TAG = FavoritePointDialog.class.getSimpleName();
  private static final String BUNDLE_KEY_POINT = "mPoint";
  private static final String BUNDLE_KEY_FAVORITE_POINT = "mFavoritePoint";

  public FavoritePointDialog() {
  }

  public FavoritePointDialog(Point favoritePoint) {
    Bundle args = new Bundle();
    args.putParcelable(BUNDLE_KEY_FAVORITE_POINT, favoritePoint);
    setArguments(args);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Point favoritePoint = getArguments().getParcelable(BUNDLE_KEY_FAVORITE_POINT);
    RouteOption point = getArguments().getParcelable(BUNDLE_KEY_POINT);
    // When no point argument was given, the favorite point must be present, because getPoint() is
    // called on it without a check.
    if (point == null) {
      point = favoritePoint.getPoint();
    }

    ArrayList<ChoiceDialogs.ChoiceItem> items = new ArrayList<ChoiceDialogs.ChoiceItem>();
    if (favoritePoint != null)
      items.add(new DeleteFavoritePointItem(this, this.getText(R.string.delete), favoritePoint));

    if (point != null)
      items.add(new ShowPointOnMapItem(this, this.getText(R.string.show_point_on_map), point));

    AlertDialog.Builder builder = ChoiceDialogs.createChoiceDialog(getActivity(), items);
    if (point != null)
      builder.setTitle(point.getDisplayName());

    return builder.create();
  }
}
