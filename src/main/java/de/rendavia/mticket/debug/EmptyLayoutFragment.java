/*
 * Fragment that inflates the empty_layout resource and nothing else; its click and checked-change
 * callbacks do nothing, and it declares that no authentication is needed.
 */
package de.rendavia.mticket.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import de.rendavia.mticket.BaseFragment;
import app.galtador.ui.R;

public class EmptyLayoutFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // region Lifecycle
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.empty_layout, container, false);

        return view;
    }
    // endregion

    @Override
    public boolean isAuthenticationRequired() {
        // Returning false declares that showing this fragment needs no signed-in user.
        return false;
    }

    @Override
    public void onClick(final View v) {
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    }
}
