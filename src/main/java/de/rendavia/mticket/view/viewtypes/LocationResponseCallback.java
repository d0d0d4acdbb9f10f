/*
 * Takes the result of a place query started by LocationViewType.handleLocationUpdate and feeds it
 * back into that view type. With useLocation set, it ends the loading state and, for an editable
 * field, sets the first place of the reordered list as the value and shows an info note. Every
 * successful, non-empty result becomes the owner's preselected candidates. The only shared state
 * is the owner, which is changed through setState, setLocations, setInfoText and
 * applyPreselectedLocations.
 */
package de.rendavia.mticket.view.viewtypes;

import android.location.Location;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor;
import app.galtador.ui.ResponseWrapper;

import de.rendavia.mticket.common.LocationUtils;
import de.rendavia.mticket.model.location.PlaceLocation;

import java.util.Collections;
import java.util.List;

class LocationResponseCallback implements RequestExecutor.ResultListener<List<PlaceLocation>>
{
    final LocationViewType owner;
    /**
     * Holds the quick argument of handleLocationUpdate. It is true for a listener fix, or for a
     * last-known fix when no single update is pending. It is false while a fresh update is still
     * expected; that later update ends the loading state itself.
     */
    final boolean useLocation;
    final Location location;

    LocationResponseCallback(LocationViewType owner, boolean useLocation, Location location)
    {
        this.owner = owner;
        this.useLocation = useLocation;
        this.location = location;
    }

    @Override
    public void onResult(ResponseWrapper<List<PlaceLocation>> responseWrapper)
    {
        if (useLocation)
        {
            owner.setState(0);
        }
        // getResponse is only reached when a result exists, and any status other than HTTP 200
        // drops the result.
        if ((responseWrapper.getResult() != null) && (responseWrapper.getResponse().getStatus().getStatusCode() == 200))
        {
            List<PlaceLocation> locs = responseWrapper.getResult();
            if ((locs != null) && !locs.isEmpty())
            {
                locs = LocationUtils.sortByDistance(locs, location);

                if (useLocation && !owner.isReadOnly())
                {
                    owner.setLocations(Collections.singletonList(locs.get(0)));
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // The text starts with two spaces: the ImageSpan over 0..1 draws the place
                    // icon in place of the first, and the second keeps the icon apart from the
                    // text.
                    builder.append("  ");
                    builder.append(owner.getContext().getString(R.string.tickeos_location_auto_set));
                    builder.setSpan(new ImageSpan(owner.getContext(), R.drawable.tickeos_ic_action_place), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    owner.setInfoText(builder);
                }

                // Runs whether or not the field was auto-filled, so a read-only field still gets
                // the candidates.
                LocationViewType.applyPreselectedLocations(owner, locs);
            }
        }
    }

    @Override
    public void onAuthRequired()
    {

    }
}
