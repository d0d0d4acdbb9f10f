/*
 * Shows upcoming departures for a typed stop in a tab whose root is a departure list. A search
 * stores the stop and starts a background task, which calls the first enabled provider's departure
 * URL and parses the JSON answer; onLoaded accepts only the result of the newest task. While the
 * list is resumed, a periodic task reloads the same stop and settings changes rebuild the adapter.
 * The stop survives recreation through the saved state.
 */
package app.galtador.ui;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import de.allavan.uptrade.android.galtador.activity.tabs.TabFragment;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The monitor tab: the next departures of a stop.
 */
public class MonitorTabFragment extends TabFragment {

    @Override
    protected final Fragment createRootFragment() {
        return new DepartureListFragment();
    }

    /**
     * The departures of the stop typed in, in time order, refreshed every refresh interval while
     * shown. A tap on a time switches between relative and clock times; the bell of a row sets or
     * cancels a reminder.
     */
    public static class DepartureListFragment extends AppFragment
            implements DepartureAdapter.DepartureActions, SharedPreferences.OnSharedPreferenceChangeListener {

        private static final String STATE_STOP = "stop";

        private EditText stopInput;
        private TextView infoView;
        private RecyclerView listView;
        /**
         * The stop of the last accepted search; while it is null, the refresh tick loads nothing.
         */
        private String stop;
        /**
         * Kept in the fragment rather than the view, so the last departures reappear when the view
         * is recreated.
         */
        private final List<DepartureEntry> departures = new ArrayList<>();
        /**
         * The only load whose result is accepted; replaced on each load, and cleared once its
         * result arrives or the view is destroyed.
         */
        private DepartureTask task;
        /**
         * Posts to the main looper, so the tick may touch views; it is started in onResume and
         * stopped in onPause, so reloads happen only while the list is resumed.
         */
        private final RefreshIntervalTask refreshTask = new RefreshIntervalTask(new PeriodicTask.PeriodicTaskConfig(
                new Handler(Looper.getMainLooper()), new Runnable() {
                    @Override
                    public void run() {
                        if (stop != null) {
                            load();
                        }
                    }
                }));

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                stop = savedInstanceState.getString(STATE_STOP);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_monitor, container, false);
            stopInput = view.findViewById(R.id.et_stop);
            infoView = view.findViewById(R.id.tv_info);
            listView = view.findViewById(R.id.listview);
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Binds any departures kept from before, so a recreated view shows them again without
            // waiting for a load.
            showDepartures();
            if (stop != null) {
                stopInput.setText(stop);
            }
            stopInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    search();
                    return true;
                }
            });
            view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search();
                }
            });
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            AppSettings.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);
            refreshTask.start();
        }

        @Override
        public void onPause() {
            refreshTask.stop();
            AppSettings.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString(STATE_STOP, stop);
        }

        @Override
        public void onDestroyView() {
            // A cancelled AsyncTask does not reach onPostExecute, and the view fields are nulled
            // next, so no result is written into a destroyed view.
            if (task != null) {
                task.cancel(true);
                task = null;
            }
            stopInput = null;
            infoView = null;
            listView = null;
            super.onDestroyView();
        }

        @Override
        public CharSequence getTitle() {
            return getText(R.string.tab_monitor_title);
        }

        /**
         * A changed setting (the time style, the reminder interval) redraws every row.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            showDepartures();
        }

        private void search() {
            // Input that TextHelper.hasText rejects after trimming leaves the previous stop and
            // list untouched.
            String text = stopInput.getText().toString().trim();
            if (!TextHelper.hasText(text)) {
                return;
            }
            stop = text;
            // Clearing before the load shows an empty list at once, so the previous stop's
            // departures never appear under the new stop.
            departures.clear();
            showDepartures();
            load();
        }

        private void load() {
            // Cancelling the running load keeps only one request live; if its result still
            // arrives, the check in onLoaded drops it.
            if (task != null) {
                task.cancel(true);
            }
            // Needs the view; load runs only from view listeners or from the refresh tick, which
            // runs only between onResume and onPause.
            infoView.setText(R.string.monitor_loading);
            // The time is taken now, on the main thread, so the request asks for departures after
            // the moment load was called.
            task = new DepartureTask(stop, TimeProvider.getInstance().currentTimeMillis());
            AsyncTaskExecutor.executeTask(task);
        }

        /**
         * A new adapter, so every row is bound again.
         */
        private void showDepartures() {
            if (listView != null) {
                listView.setAdapter(new DepartureAdapter(getContext(), departures, new StringSetFilter(null), this));
            }
        }

        void onLoaded(DepartureTask finished, DepartureResult result, IOException error) {
            // Drops superseded results: after searching A and then B, A's task is no longer task
            // and its answer is ignored; results arriving after the view is gone are dropped too.
            if (finished != task || infoView == null) {
                return;
            }
            task = null;
            // A null result means the request or the parsing failed; the previous departures stay
            // on screen under the error text.
            if (result == null) {
                AppLogger.logException("MonitorTabFragment", error);
                infoView.setText(R.string.monitor_error);
                return;
            }
            departures.clear();
            // An answer without a departures array counts as none and shows the no-departures
            // text, naming the stop the answer returned.
            departures.addAll(ListUtils.emptyIfNull(result.departures));
            infoView.setText(departures.isEmpty()
                    ? getString(R.string.monitor_no_departures, result.stop)
                    : getString(R.string.monitor_departures_of, result.stop));
            showDepartures();
        }

        /**
         * The answer of the departure source: the stop it found and its departures.
         */
        static final class DepartureResult {
            String stop;
            List<DepartureEntry> departures;
        }

        /**
         * Asks the departure source (the first one the providers name) for the departures of the
         * stop after the given time: GET &lt;url&gt;?stop=&lt;name&gt;&amp;time=&lt;millis&gt;.
         */
        final class DepartureTask extends AsyncTask<Void, Void, DepartureResult> {
            private final String stopName;
            private final long time;
            private IOException error;

            DepartureTask(String stopName, long time) {
                this.stopName = stopName;
                this.time = time;
            }

            @Override
            protected DepartureResult doInBackground(Void... params) {
                try {
                    // Uri.Builder encodes the query parameters, so spaces or special letters in
                    // the stop name reach the server intact; time carries the millis taken in
                    // load.
                    String url = Uri.parse(getDepartureUrl()).buildUpon()
                            .appendQueryParameter("stop", stopName)
                            .appendQueryParameter("time", Long.toString(time))
                            .build().toString();
                    Type type = new TypeToken<DepartureResult>() {}.getType();
                    return (DepartureResult) new JsonMapper().fromJson(ContentClient.getText(url), type);
                } catch (IOException e) {
                    error = e;
                } catch (JsonReadException e) {
                    error = new IOException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(DepartureResult result) {
                onLoaded(this, result, error);
            }
        }

        private static String getDepartureUrl() throws IOException {
            // Walks providers in registry order and their sources in list order, and returns the
            // first non-null URL of an enabled provider; with providers [P1 disabled, P2 enabled
            // with sources [null, u]], the result is u.
            for (ProviderInfo provider : ProviderRegistry.getInstance().getProviders()) {
                for (DepartureProvider source : provider.getDepartureProviders()) {
                    if (provider.isEnabled() && source.getUrl() != null) {
                        return source.getUrl();
                    }
                }
            }
            // Also reached before the configuration is loaded, because the registry is empty then;
            // onLoaded logs this exception and shows the error text.
            throw new IOException("no departure source");
        }
    }
}
