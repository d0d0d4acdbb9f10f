/*
 * Toggles a timetable's favorite flag on click, writes it through FavoriteTimetableStore.update
 * with the new flag, and swaps the row's star icon directly.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import android.view.View;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.FavoriteTimetableStore;
import app.galtador.ui.Timetable;

final class TimetableFavoriteClickListener implements View.OnClickListener {
    private TimetableHistoryAdapter.TimetableViewHolder holder;
    private Timetable timetable;

    TimetableFavoriteClickListener(TimetableHistoryAdapter.TimetableViewHolder holder, Timetable timetable) {
        this.holder = holder;
        this.timetable = timetable;
    }

    @Override
    public final void onClick(final View view) {
        // The flag is flipped before update, so both the value passed as the second argument and
        // the icon chosen below reflect the new state.
        timetable.setFavorite(!timetable.isFavorite());
        FavoriteTimetableStore.getInstance().update(timetable, timetable.isFavorite());

        if (timetable.isFavorite()) {
            holder.favoriteIcon.setImageDrawable(holder.rowView.getContext().getResources().getDrawable(R.drawable.ic_favorite_active));
        } else {
            holder.favoriteIcon.setImageDrawable(holder.rowView.getContext().getResources().getDrawable(R.drawable.ic_favorite_inactive));
        }
    }
}
