/*
 * Shows setting items in a ListView with a version line below it that cycles through diagnostic
 * texts when tapped. Without GROUPS_ARG it shows the top-level items from
 * AppSettings.getSettingItems. With it, the argument names the section passed to
 * getSettingItemsFor, such as "search" or "notifications". The fragment passes itself as the
 * navigator and registers as observer on each item's setting, so any change refreshes the list
 * through the adapter.
 */
package app.galtador.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.Collections;
import java.util.List;

public class SettingsFragment
        extends AppFragment
        implements View.OnClickListener, SettingObserver
{
    public static final String GROUPS_ARG = SettingsFragment.class.getName() + ".GROUPS";

    /**
     * Selects the text shown in the version line; onClick keeps it within 0 to 3.
     */
    private int clickCount = 0;
    /**
     * Starts as an empty list so that code reading it before onCreateView finds no items; it is
     * set to null in onDestroy.
     */
    private List<SettingItem> items = Collections.emptyList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String groups = args == null ? null : args.getString(GROUPS_ARG);

        if (groups == null) {
            List<SettingItem> userItems = AppSettings.getInstance().getSettingItems(getActivity(), this);
            setItems(userItems);
        } else {
            List<SettingItem> userItems = AppSettings.getInstance().getSettingItemsFor(getContext(), this, groups);
            setItems(userItems);
        }

        // Items are built and observers registered before this check, but a finished fragment
        // returns no view.
        if (isFinished()) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        listView = view.findViewById(R.id.list_adjustments);
        statusText = view.findViewById(R.id.tv_appinfo);
        adapter = new SettingsAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        statusText.setOnClickListener(this);
        statusText.setText(buildVersionText());
        return view;
    }

    @Override
    public void onDestroyView() {
        // With the adapter cleared, setItems and onSettingChanged skip their refresh until a new
        // view is created.
        listView = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        items = null;
    }

    @Override
    public final CharSequence getTitle() {
        return getString(R.string.title_fragment_settings);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_appinfo) {
            // Each tap moves to the next text and wraps from 3 back to 0.
            clickCount = (clickCount+1) % 4;
            statusText.setText(buildVersionText());
        }
    }

    private void setItems(List<SettingItem> newItems) {
        // A null list is replaced with a non-null one, so the loop and the adapter always get a
        // list.
        items = ListUtils.nonNull(newItems);

        for (SettingItem item : items) {
            Setting setting = item.getSetting();
            if (null != setting) {
                setting.registerObserver(this);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public final void onSettingChanged(Setting setting) {
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** init extras START **/

    /**
     * Removes the ".appsrv.example" suffix from a host name.
     * @param host the host name
     * @return the host name without that suffix
     */
    private static String stripHostSuffix(String host) {
        // 15 is the length of ".appsrv.example", so "api.appsrv.example" becomes "api"; other
        // hosts pass through unchanged.
        if (host.endsWith(".appsrv.example")) {
            return host.substring(0, host.length() - 15);
        } else {
            return host;
        }
    }

    /**
     * @return the domains used in the manifest
     */
    private static String buildManifestHosts() {
        StringBuilder manifestDomains = new StringBuilder();
        String[] manifestUrls = AppSession.manifestUrls;
        boolean first = true;
        for (String url: manifestUrls) {
            if (null == url) {
                url = "null";
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (null == host) {
                host = url;
            }
            if (!first) {
                manifestDomains.append(", ");
            }
            first = false;
            manifestDomains.append(stripHostSuffix(host));
        }
        return manifestDomains.toString();
    }

    /**
     * @return the version string
     */
    private CharSequence buildVersionText() {
        CharSequence versionText;
        // Taps walk through the cases in the order 0 to 3: app name and version, manifest URL and
        // hosts, build revision and date, then server host and revision.
        switch (clickCount) {
            case 0: {
                String appName = getString(R.string.app_name_inapp);
                TimeProvider.getInstance();
                versionText = appName + " " + TimeProvider.getVersion();
                break;
            }

            case 1: {
                versionText = "Manifest " + ImageLoader.getInstance().getManifestUrl() + " - " + buildManifestHosts();
                break;
            }

            case 3: {
                TimeProvider time = TimeProvider.getInstance();
                AppConfiguration config = time.getConfiguration();
                ContentProvider cp = config.getContentProvider();
                String serverUrl = cp.getUrl();
                String serverDomain;
                if (serverUrl == null) {
                    serverDomain = "null";
                } else {
                    Uri provider = Uri.parse(serverUrl);
                    String host = provider.getHost();
                    if (host == null) {
                        host = serverUrl;
                    }
                    serverDomain = stripHostSuffix(host);
                }
                String r = AppInfo.revision;
                String revision;
                if (null == r) {
                    revision = "null";
                } else if (r.length() > 15) {
                    revision = r.substring(0, 15);
                } else {
                    revision = r;
                }
                versionText = serverDomain + " - " + revision;
                break;
            }

            case 2: {
                String rev = getString(R.string.galtador_revision);
                String date = getString(R.string.galtador_build_date);
                versionText = "Build " + rev + " - " + date;
                break;
            }

            // Any value outside 0 to 3 is reset to 0 and rebuilt once through the recursive call,
            // which then takes case 0.
            default:
                clickCount = 0;
                versionText = buildVersionText();
                break;
        }
        return versionText;
    }

    /** init extras END **/

    private ListView listView;
    private TextView statusText;
    private SettingsAdapter adapter;
}
