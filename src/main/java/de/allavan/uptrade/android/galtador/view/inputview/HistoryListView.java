/*
 * Base FrameLayout for a history list. It inflates a layout holding a RecyclerView, an empty-state
 * text and a progress bar, and leaves the adapter, item fetching and item display to subclasses.
 * Items live in one ArrayList that subclasses hand to their adapter through getList(), so showing
 * new items means changing that list in place. Attaching to a window starts a background load,
 * detaching cancels it, and any touch on the list hides the soft keyboard.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.galtador.view.PaddedDividerDecoration;

import app.galtador.ui.AsyncTaskExecutor;
import app.galtador.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class HistoryListView<T> extends FrameLayout implements View.OnTouchListener {
    private final static String LOG_TAG = HistoryListView.class.getSimpleName();

    /**
     * Initialized at declaration, so the list already exists when the constructor calls
     * createAdapter and a subclass reads it through getList().
     */
    private List<T> items = new ArrayList<>();
    private AsyncTask<Void, Void, List<T>> loadTask;

    TextView emptyText;
    View emptyView;
    View progressBar;

    public HistoryListView(@NonNull final Context ctx, final AttributeSet attrs) {
        super(ctx, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.view_history_list, this);

        final RecyclerView rvList = findViewById(R.id.inputview_list);
        emptyView = findViewById(R.id.inputview_list_emptyview);
        emptyText = findViewById(R.id.inputview_list_emptyview_text);
        progressBar = findViewById(R.id.progressbar);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        rvList.addItemDecoration(new PaddedDividerDecoration(ContextCompat.getDrawable(rvList.getContext(), R.drawable.list_divider_padded_thick)));
        rvList.setLayoutManager(layoutManager);
        // createAdapter runs inside this superclass constructor, before subclass constructor
        // bodies and field initializers. Subclasses assign their adapter field here, and the value
        // survives only because those fields have no initializer.
        rvList.setAdapter(createAdapter());
        rvList.setOnTouchListener(this);

        emptyText.setText(R.string.empty_history_points);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        load();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelLoad();

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        UiUtils.hideKeyboard(getContext(), getWindowToken());
        // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls and its
        // rows still receive clicks.
        return false;
    }

    public final void load() {
        // Cancelling first drops the reference to any running task and asks it to stop, so
        // repeated attach or load calls keep only one task tracked.
        cancelLoad();

        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        loadTask = AsyncTaskExecutor.executeTask(new LoadTask(this), new Void[0]);
    }

    private void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    protected abstract RecyclerView.Adapter createAdapter();
    protected abstract List<T> fetchItems();
    protected abstract void showItems(List<T> dbItems);

    public void setEmptyText(final CharSequence text) {
        emptyText.setText(text);
    }

    public List<T> getList() {
        return items;
    }
}
