/*
 * Receives the fragment lifecycle calls a host forwards; the host's queued actions call
 * onActivityCreated, onCreate and onCreateView, and the view onCreateView returns is placed inside
 * the host's frame.
 */
package app.galtador.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The component a {@link ComponentHost} forwards its lifecycle calls to, once it exists.
 */
public interface Presenter {

    void onActivityCreated(Activity activity, Bundle options, Bundle savedInstanceState);

    void onCreate(Bundle savedInstanceState);

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroyView();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onLowMemory();
}
