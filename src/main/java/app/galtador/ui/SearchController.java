/*
 * Drives a station search inside a point input: attach wires the search field and result list
 * found under the root view and shows the presenter's initial point, and detach cancels any
 * running search and drops the views. A search runs StopRepository's search on a background task,
 * and showResults keeps only the stations the presenter accepts before refreshing the adapter.
 * Choosing a row tells the optional listener first, then the presenter. Only one search runs at a
 * time: each new one cancels the previous task, so an older answer cannot overwrite a newer one.
 */
package app.galtador.ui;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The typed search of a point input: the text of the search field (R.id.input_search) is sent to
 * the content server's station search and the stations found are listed (R.id.list_search); a
 * tap chooses one. Mode 1 searches on the keyboard's search key, mode 2 also while typing (from
 * three characters).
 */
public final class SearchController implements InputController, PointCallback, TextWatcher,
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    private static final int MIN_TYPED = 3;

    private InputPresenter presenter;
    private PointCallback listener;
    private String kind;
    /**
     * Defaults to 1, so typing alone never searches until setMode(2).
     */
    private int mode = 1;
    private RouteOption point;
    private EditText input;
    private ListView list;
    private OptionAdapter adapter;
    private final List<RouteOption> results = new ArrayList<>();
    /**
     * True only while setText runs, so text set by code does not start a typing search.
     */
    private boolean quiet;
    private AsyncTask<Void, Void, List<StationOption>> task;

    /**
     * Told first of a point chosen in the list.
     */
    public void setListener(PointCallback listener) {
        this.listener = listener;
    }

    /**
     * The kind of points searched, e.g. "station".
     */
    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void attach(InputPresenter presenter, View root) {
        this.presenter = presenter;
        this.input = root.findViewById(R.id.input_search);
        this.list = root.findViewById(R.id.list_search);
        if (input != null) {
            input.addTextChangedListener(this);
            input.setOnEditorActionListener(this);
        }
        if (list != null) {
            adapter = new OptionAdapter(presenter.getContext(), results);
            // The presenter's cache is optional; without it the adapter works on its own.
            if (presenter.getCache() != null) {
                adapter.setCache(presenter.getCache());
            }
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        }
        // A point set before attach wins over the presenter's initial point.
        if (point == null && presenter.getInitialPoint() != null) {
            setPoint(presenter.getInitialPoint());
        }
    }

    @Override
    public void detach(View root) {
        cancel();
        if (input != null) {
            input.removeTextChangedListener(this);
            input.setOnEditorActionListener(null);
        }
        input = null;
        list = null;
    }

    @Override
    public boolean accepts(RouteOption option) {
        return true;
    }

    /**
     * Sets the search text; quiet keeps it from searching while typing.
     */
    public void setText(String text, boolean quiet) {
        if (input == null) {
            return;
        }
        // EditText.setText fires afterTextChanged synchronously, so the flag must be up during the
        // call and down again right after for later typing to search.
        this.quiet = quiet;
        input.setText(text);
        // Puts the cursor after the inserted text.
        input.setSelection(input.length());
        this.quiet = false;
    }

    public void search() {
        if (input == null) {
            return;
        }
        final String text = input.getText().toString().trim();
        // Blank text sends nothing and leaves the previous results shown.
        if (text.length() == 0) {
            return;
        }
        cancel();
        task = AsyncTaskExecutor.executeTask(new AsyncTask<Void, Void, List<StationOption>>() {
            @Override
            protected List<StationOption> doInBackground(Void... voids) {
                try {
                    return StopRepository.getInstance().search(text);
                } catch (IOException e) {
                    AppLogger.logException("SearchController", e);
                    // Null marks a failed request, which showResults reports differently from an
                    // empty answer.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<StationOption> stations) {
                showResults(stations);
            }
        });
    }

    private void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private void showResults(List<StationOption> stations) {
        // Results arriving after detach are dropped.
        if (list == null) {
            return;
        }
        results.clear();
        if (stations != null) {
            for (StationOption station : stations) {
                if (presenter.accepts(station)) {
                    results.add(station);
                }
            }
        }
        adapter.notifyDataSetChanged();
        list.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
        // An empty list is hidden and a toast explains why: null stations mean the request failed,
        // while no station found or all rejected by the presenter give the no-station message.
        if (results.isEmpty()) {
            Toast.makeText(list.getContext(), (stations == null) ? R.string.dialog_requesterror_msg
                    : R.string.stationpicker_no_station, Toast.LENGTH_SHORT).show();
        }
    }

    public void setPoint(RouteOption point) {
        this.point = point;
        if (point != null) {
            setText(point.getDisplayName(), true);
        }
    }

    public RouteOption getPoint() {
        return point;
    }

    /**
     * Puts the cursor into the search field.
     */
    public void resume() {
        if (input != null) {
            input.requestFocus();
        }
    }

    @Override
    public void onPoint(RouteOption chosen) {
        setPoint(chosen);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index results, the list backing the adapter.
        RouteOption chosen = results.get(position);
        if (listener != null) {
            listener.onPoint(chosen);
        }
        presenter.choose(chosen);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Every editor action, not only the search key, starts a search and is consumed.
        search();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example in mode 2: typing "Ul" does not search, "Ulm" does, and each further keystroke
        // starts a new search that cancels the previous one.
        if (mode == 2 && !quiet && s.toString().trim().length() >= MIN_TYPED) {
            search();
        }
    }
}
