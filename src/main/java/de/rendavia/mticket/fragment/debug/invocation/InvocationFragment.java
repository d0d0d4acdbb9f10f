/*
 * Shows one invocation as text and lets the user send that text through a share chooser. The
 * invocation travels as a Parcelable in the fragment's arguments: the one-argument constructor
 * stores it and onCreate reads it back. Both onCreateView and onClick render it with appendTo into
 * a StringBuilder. Because arguments are kept when the platform recreates a fragment through the
 * no-argument constructor, the invocation is still found after recreation.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.galtador.ui.R;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.helper.AppVersionHelper;
import de.rendavia.mticket.peer.invocation.Invocation;

public class InvocationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Prefixed with the class name so the key cannot clash with other entries in the arguments
     * bundle.
     */
    private static final String ARG_INVOCATION = InvocationFragment.class.getName() + ".INVOCATION";

    private Invocation invocation;

    public InvocationFragment() {
        super();
    }

    public InvocationFragment(Invocation invocation) {
        super();

        Bundle args = new Bundle();
        args.putParcelable(ARG_INVOCATION, invocation);
        setArguments(args);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected void setupNavigation() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments that carry the invocation; the no-argument constructor alone sets
        // none.
        invocation = getArguments().getParcelable(ARG_INVOCATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tickeos_fragment_invocation, container, false);

        TextView textView = view.findViewById(R.id.tv_content);

        view.findViewById(R.id.btn_send).setOnClickListener(this);

        StringBuilder contentBuilder = new StringBuilder();
        invocation.appendTo(contentBuilder, 1);
        textView.setText(contentBuilder);

        return view;
    }

    @Override
    public void onClick(View v) {
        // ACTION_SEND with type message/rfc822 offers apps that take email-style content. The
        // subject is the app name plus " log", and the body is the same text shown on screen,
        // rebuilt here.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, AppVersionHelper.getAppName(getActivity()) + " log");
        StringBuilder contentBuilder = new StringBuilder();
        invocation.appendTo(contentBuilder, 1);
        intent.putExtra(Intent.EXTRA_TEXT, contentBuilder.toString());
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, getString(R.string.btn_send)));
    }
}
