/*
 * One pager page holding a RecyclerView plus an empty view. Its title resource, page type and
 * empty-text resource live in the arguments, so they survive recreation. The parent PagerFragment
 * fills the list.
 */
package app.galtador.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

public class ReportPageFragment extends AppFragment {

    private RecyclerView recyclerView;
    private View emptyView;

    public ReportPageFragment() {
    }

    @SuppressWarnings("ConstantConditions")
    public ReportPageFragment(int titleRes, int pageType) {
        Bundle args = new Bundle();
        args.putInt("resTitle", titleRes);
        args.putInt("type", pageType);
        args.putInt("empty", R.string.empty_page);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        // The parent fragment must be a PagerFragment; bindPage runs before the empty view exists,
        // so getEmptyView returns null during that call on first creation.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_reports_page, parent, false);
        recyclerView = view.findViewById(R.id.listview);
        ((PagerFragment) getParentFragment()).bindPage(recyclerView, this);

        emptyView = PagerFragment.createEmptyView(inflater, view, ReportPageFragment.this);
        view.addView(emptyView);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Nulling the list makes refreshPages skip this page while it has no view; the empty view
        // reference is kept.
        recyclerView = null;
        super.onDestroyView();
    }

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public final View getEmptyView() {
        return emptyView;
    }

    public final int getPageType() {
        // Returns 0 when no type was stored.
        return getArguments().getInt("type");
    }
}
