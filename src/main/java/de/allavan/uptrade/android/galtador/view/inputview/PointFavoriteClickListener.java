/*
 * Toggles a point's favorite flag on click, saves it through FavoritePointStore, and swaps the
 * holder's star icon directly instead of rebinding the row.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import android.view.View;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.FavoritePointStore;
import app.galtador.ui.Point;

final class PointFavoriteClickListener implements View.OnClickListener{
    private PointHistoryAdapter.PointViewHolder holder;
    private Point point;

    PointFavoriteClickListener(PointHistoryAdapter.PointViewHolder holder, Point point) {
        this.holder = holder;
        this.point = point;
    }

    @Override
    public final void onClick(final View view) {
        // The flag is flipped first so the store saves the new state and the icon below matches
        // it. For example, a non-favorite becomes a favorite, is saved, and gets
        // ic_favorite_active.
        point.setFavorite(!point.isFavorite());
        FavoritePointStore.getInstance().save(point);
        if (point.isFavorite()) {
            holder.favoriteIcon.setImageDrawable(holder.rowView.getContext().getResources().getDrawable(R.drawable.ic_favorite_active));
        } else {
            holder.favoriteIcon.setImageDrawable(holder.rowView.getContext().getResources().getDrawable(R.drawable.ic_favorite_inactive));
        }
    }
}
