/*
 * Choice entry that deletes a favorite point from the shared store when picked, then reports
 * result code 2 to the owning dialog. Its confirmation message names the point by display name.
 */
package app.galtador.ui;

import android.content.DialogInterface;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

final class DeleteFavoritePointItem extends ChoiceDialogs.ChoiceItem {

  private FavoritePointDialog dialog;
  private Point               favoritePoint;

  DeleteFavoritePointItem(FavoritePointDialog dialog, CharSequence title,
      Point favoritePoint) {
    super(title);
    this.dialog = dialog;
    this.favoritePoint = favoritePoint;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    FavoritePointStore.getInstance().remove(favoritePoint);
    dialog.sendResult(2, null);
  }

  @Override
  public CharSequence getMessage() {
    return dialog.getString(R.string.delete_question_favorite_point,
        favoritePoint.getPoint().getDisplayName());
  }

}
