/*
 * Shows webcam images in a list and refreshes them every 30 seconds while visible. onCreateView
 * reads the configured webcams into webcams, and each resume starts a WebcamRefreshTask that
 * downloads every image off the UI thread. onPostExecute copies the images onto those entries,
 * puts the ones with an image into visibleWebcams (the adapter's list), and schedules
 * RefreshRunnable, which calls startRefresh again. onPause removes that callback and cancels the
 * task, while the loading flag tracks a running task and controls the spinner menu item.
 */
package app.galtador.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebcamFragment extends AppFragment {
    private static final String TAG = WebcamFragment.class.getSimpleName();

    private WebcamAdapter adapter;
    /**
     * The flag is also read when the menu is created, since a refresh may already be running by
     * then.
     */
    private boolean loading = false;
    private MenuItem refreshItem;
    private final List<Webcam> webcams = new ArrayList<>();
    private final List<Webcam> visibleWebcams = new ArrayList<>();
    private TextView lastRefreshText;

    /**
     * The task is kept so a new refresh or a pause can cancel it, and so onCancelled can tell
     * whether it is still the current one.
     */
    private AsyncTask<?, ?, ?> refreshTask = null;
    private final Runnable refreshRunnable = new RefreshRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webcams, container, false);
        ((ListView) view.findViewById(R.id.listview)).setAdapter(adapter = new WebcamAdapter(getActivity(), visibleWebcams));
        lastRefreshText = view.findViewById(R.id.tv_info);
        lastRefreshText.setText(getText(R.string.footer_lastrefresh_time_never));
        // The list is cleared first so recreating the view does not duplicate entries.
        webcams.clear();
        try {
            // The config is expected as a list of maps with URL and Title keys. A wrong shape
            // throws ClassCastException while iterating, and the entries already added are kept.
            Object webcam_config = AppConfig.getInstance().getValue(new String[]{"Webcams"});
            try {
                for (HashMap i : (List<HashMap>) webcam_config) {
                    webcams.add(new Webcam((String) i.get("URL"), (CharSequence) i.get("Title")));
                }
            } catch (ClassCastException e) {
                AppLogger.log(TAG, "onCreateView: error in config:");
                AppLogger.logException(TAG, e);
            }
        } catch (ActionException e) {
            AppLogger.logException(TAG, e);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.spinner, menu);
        refreshItem = menu.findItem(R.id.spinner);
        refreshItem.setVisible(loading);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loading)
            startRefresh();
    }

    @Override
    public void onPause() {
        // Removing the delayed refresh first stops it from starting a task after the pause.
        getView().removeCallbacks(refreshRunnable);
        cancelRefresh();
        setLoading(false);
        super.onPause();
    }

    @Override
    public final CharSequence getTitle() {
		return getText(R.string.tab_webcam_title);
	}

    final void startRefresh() {
        // Only one task runs at a time, because the previous one is cancelled first.
        cancelRefresh();
        this.refreshTask = AsyncTaskExecutor.executeTask(new WebcamRefreshTask(), this.webcams);
    }

    private void cancelRefresh() {
        AsyncTask<?, ?, ?> refreshTask = this.refreshTask;
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
    }

    public final void scheduleRefresh() {
        getView().removeCallbacks(refreshRunnable);
        // 30000 ms is 30 seconds, and removing the callback first keeps at most one refresh
        // pending.
        getView().postDelayed(refreshRunnable, 30000);
    }

    public final void setLoading(final boolean loading) {
        this.loading = loading;
        if (this.refreshItem != null)
            this.refreshItem.setVisible(loading);
    }

    private final class WebcamRefreshTask extends AsyncTask<List<Webcam>, Void, List<Webcam>> {
        private boolean hasResults = false;

        @Override
        protected final List<Webcam> doInBackground(List<Webcam>... params) {
            List<Webcam> webcams = params[0];
            List<Webcam> results = new ArrayList<>();
            for (final Webcam webcam : webcams) {
                BitmapDrawable drawable = (BitmapDrawable) loadDrawable(webcam.getUrl());
                // Cancellation is checked after each download, and a null result marks an aborted
                // run.
                if (isCancelled())
                    return null;

                // There is one slot per source webcam, null when its download failed, so
                // onPostExecute can pair results by index. For three webcams with the second
                // failing, results is [copy, null, copy].
                if (drawable != null) {
                    this.hasResults = true;
                    // The copy carries the new image, so the shared entries are only changed on
                    // the UI thread.
                    final Webcam copy = new Webcam(webcam);
                    copy.setImage(drawable);
                    results.add(copy);
                } else {
                    results.add(null);
                }
            }
            return results;
        }

        @Override
        protected final void onPostExecute(List<Webcam> result) {
            super.onPostExecute(result);
            if (!isCancelled() && result != null) {
                WebcamFragment.this.setLoading(false);
                // hasResults is true once any image has downloaded; if none did, the old list
                // stays and a toast reports the failure.
                if (this.hasResults) {
                    WebcamFragment.this.visibleWebcams.clear();
                    int i = 0;
                    for (Webcam webcam : result) {
                        Webcam sourceWebcam = WebcamFragment.this.webcams.get(i);
                        // A failed download keeps the previous image, so a webcam stays visible
                        // once it has loaded successfully.
                        if (webcam != null)
                            sourceWebcam.setImage(webcam.getImage());
                        if (sourceWebcam.getImage() != null)
                            WebcamFragment.this.visibleWebcams.add(sourceWebcam);
                        i++;
                    }
                    WebcamFragment.this.adapter.notifyDataSetChanged();
                    final Long now = Long.valueOf(System.currentTimeMillis());
                    final TextView tvInfo = WebcamFragment.this.lastRefreshText;
                    // Formats as a two-digit day and month, a four-digit year, then 24-hour hours
                    // and minutes.
                    final String info = String.format("%td.%tm.%tY %tR", now, now, now, now);
                    tvInfo.setText(WebcamFragment.this.getString(R.string.footer_lastrefresh_time, info));
                } else {
                    Toast.makeText(WebcamFragment.this.getActivity(), R.string.webcam_update_failed, Toast.LENGTH_SHORT).show();
                }
                // This is reached on success and on total failure, so polling continues unless the
                // task was cancelled.
                WebcamFragment.this.scheduleRefresh();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            WebcamFragment.this.setLoading(true);
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            // startRefresh replaces refreshTask before this runs, so a task cancelled there does
            // not clear the flag its successor set.
            if (WebcamFragment.this.refreshTask == this)
                WebcamFragment.this.setLoading(false);
        }

        private Drawable loadDrawable(String url) {
            Drawable download = null;
            try {
                // Any URL or I/O error is logged and yields null, which counts as a failed
                // download.
                InputStream is = (InputStream) new URL(url).getContent();
                try {
                    download = Drawable.createFromStream(is, "src");
                } finally {
                    is.close();
                }
            } catch (MalformedURLException e) {
                AppLogger.logException(TAG, e);
            } catch (IOException e) {
                AppLogger.logException(TAG, e);
            }

            return download;
        }
    }
}
