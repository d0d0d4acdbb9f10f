/*
 * Choice entry that opens start page 3 with info for the chosen point. It starts from default
 * settings and runs the start action in the dialog's fragment context.
 */
package app.galtador.ui;

import android.content.DialogInterface;

final class ShowPointOnMapItem extends ChoiceDialogs.ChoiceItem {

  private FavoritePointDialog dialog;
  private RouteOption         point;

  ShowPointOnMapItem(FavoritePointDialog dialog, CharSequence title, RouteOption point) {
    super(title);
    this.dialog = dialog;
    this.point = point;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    StartSettings settings = new StartSettings().applyDefaults();
    settings.setStartPage(3);
    settings.setPointInfo(new PointInfo(point));
    StartPageAction.create(settings).execute(new FragmentContext(dialog));
  }

}
