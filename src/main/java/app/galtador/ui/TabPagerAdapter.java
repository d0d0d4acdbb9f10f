/*
 * Pager adapter over the list of ReportPageFragment instances owned by a PagerFragment. Page
 * titles are the string resources stored under resTitle, resolved through the host.
 */
package app.galtador.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

final class TabPagerAdapter extends FragmentPagerAdapter {

    private PagerFragment host;
    private ArrayList pages;

    TabPagerAdapter(PagerFragment host, FragmentManager fm, ArrayList pages) {
        super(fm);
        this.host = host;
        this.pages = pages;
    }

    @Override
    public final Fragment getItem(int i) {
        return getPage(i);
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    private ReportPageFragment getPage(int i) {
        // The list is raw, so each element is cast; it must hold only ReportPageFragment objects.
        return (ReportPageFragment) pages.get(i);
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        return host.getText(getPage(i).getArguments().getInt("resTitle"));
    }
}
