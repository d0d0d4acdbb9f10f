/*
 * Puts the disruption reports on a two-page tab. ReportListFragment starts a background ReportTask
 * on start, and ReportTask fetches the reports from the content server and hands them to onLoaded
 * on the main thread. bindPage then splits the stored list between the pages by whether each
 * report has begun. Read state lives in SharedPreferences as a set of report ids, updated on tap
 * and read back every time a page is bound. The reports and task fields are shared by these steps
 * and guard against loading twice.
 */
package app.galtador.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import de.allavan.uptrade.android.galtador.activity.tabs.TabFragment;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The reports tab: the disruption reports, in force now and announced.
 */
public class ReportsTabFragment extends TabFragment {

    @Override
    protected final Fragment createRootFragment() {
        return new ReportListFragment();
    }

    /**
     * The reports of the content server on two pages (1: in force now, 2: announced), loaded when
     * the list is shown. Reports that were opened are shown as read, also after a restart.
     */
    public static class ReportListFragment extends PagerFragment implements ReportListAdapter.ItemClickCallback {

        static final int PAGE_CURRENT = 1;
        static final int PAGE_ANNOUNCED = 2;
        private static final String PREFERENCES = ".Reports";
        private static final String KEY_READ = "read";

        private List<Report> reports;
        private ReportTask task;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            selectDefaultPage();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Loads once per fragment instance: reports stays set across stop and start, and a
            // running task blocks a second one. After a failed load reports is an empty list, so
            // no retry happens here either.
            if (reports == null && task == null) {
                setSpinnerVisible(true);
                task = new ReportTask();
                AsyncTaskExecutor.executeTask(task);
            }
        }

        @Override
        public void onDestroy() {
            if (task != null) {
                // Cancelling keeps onPostExecute from running, so onLoaded never touches a
                // destroyed fragment.
                task.cancel(true);
                task = null;
            }
            super.onDestroy();
        }

        @Override
        public ArrayList<ReportPageFragment> createPages() {
            ArrayList<ReportPageFragment> pages = new ArrayList<>();
            pages.add(findOrCreatePage(PAGE_CURRENT, R.string.reports_page_current));
            pages.add(findOrCreatePage(PAGE_ANNOUNCED, R.string.reports_page_announced));
            return pages;
        }

        @Override
        public void bindPage(RecyclerView listView, ReportPageFragment page) {
            List<ReportItem> items = new ArrayList<>();
            if (reports != null) {
                long now = TimeProvider.getInstance().currentTimeMillis();
                Set<String> read = getReadIds();
                for (Report report : reports) {
                    boolean current = report.hasBegun(now);
                    // Keeps begun reports on PAGE_CURRENT and the rest on PAGE_ANNOUNCED; a report
                    // whose validFrom is after now has current false and matches only the
                    // announced page.
                    if (current == (page.getPageType() == PAGE_CURRENT)) {
                        // items.size() before the add is the item's position within this page.
                        items.add(new ReportItem(report, items.size(), read.contains(report.getId())));
                    }
                }
            }
            if (listView.getLayoutManager() == null) {
                listView.setLayoutManager(new LinearLayoutManager(listView.getContext()));
            }
            listView.setAdapter(new ReportListAdapter(items, this));
            // The page adds its empty view after binding its list, so it is shown or hidden once
            // the page is laid out.
            final boolean empty = items.isEmpty() && reports != null;
            final ReportPageFragment target = page;
            listView.post(new Runnable() {
                @Override
                public void run() {
                    View emptyView = target.getEmptyView();
                    if (emptyView != null) {
                        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }

        /**
         * Marks the report read and opens its detail.
         */
        @Override
        public void onItemClick(ReportItem item) {
            item.markRead();
            // Copied because the set from getStringSet must not be changed in place; storing a new
            // set also makes SharedPreferences see the change.
            Set<String> read = new HashSet<>(getReadIds());
            read.add(item.getReport().getId());
            // apply writes in the background; the row is already marked read through markRead
            // above.
            getReadPreferences().edit().putStringSet(KEY_READ, read).apply();

            ReportDetailFragment detail = new ReportDetailFragment();
            // The Report reaches the detail screen as a Parcelable in the fragment arguments.
            detail.ensureArguments().putParcelable(ReportDetailFragment.EXTRA_REPORT, item.getReport());
            showFragment(detail);
        }

        private SharedPreferences getReadPreferences() {
            return requireContext().getSharedPreferences(AppSession.getPreferencesPrefix() + PREFERENCES,
                    Context.MODE_PRIVATE);
        }

        private Set<String> getReadIds() {
            return getReadPreferences().getStringSet(KEY_READ, new HashSet<String>());
        }

        void onLoaded(List<Report> loaded, IOException error) {
            task = null;
            setSpinnerVisible(false);
            // Null means the task failed; the error title and an empty list replace the reports,
            // so both pages show their empty view.
            if (loaded == null) {
                AppLogger.logException("ReportsTabFragment", error);
                setTitle(getText(R.string.reports_error));
                loaded = new ArrayList<>();
            } else {
                setTitle(null);
            }
            reports = loaded;
            refreshPages(-1);
        }

        /**
         * Asks the content server for the reports not yet ended: GET &lt;content&gt;/reports?time=&lt;millis&gt;.
         */
        final class ReportTask extends AsyncTask<Void, Void, List<Report>> {
            /**
             * Taken when the task is created on the main thread, before it runs, and sent as the
             * time parameter.
             */
            private final long time = TimeProvider.getInstance().currentTimeMillis();
            private IOException error;

            @Override
            @SuppressWarnings("unchecked")
            protected List<Report> doInBackground(Void... params) {
                try {
                    String base = TimeProvider.getInstance().getConfiguration().getContentProvider().getUrl();
                    if (base == null) {
                        throw new IOException("no content provider");
                    }
                    String url = ContentClient.resolve(base, "reports?time=" + time);
                    // Gson's TypeToken keeps the List<Report> element type that erasure would
                    // otherwise drop.
                    Type type = new TypeToken<List<Report>>() {}.getType();
                    return ListUtils.nonNull((List<Report>) new JsonMapper().fromJson(ContentClient.getText(url), type));
                } catch (IOException e) {
                    error = e;
                } catch (JsonReadException e) {
                    // Wrapped so that onLoaded only has to handle IOException.
                    error = new IOException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Report> result) {
                // When the fragment is detached only the task field is cleared; reports stays
                // null, so the next onStart loads again.
                if (isAdded()) {
                    onLoaded(result, error);
                } else {
                    task = null;
                }
            }
        }
    }
}
