/*
 * Builds a plain-text diagnostics report when its view is created and lets the user send it by
 * mail. onCreateView gathers app and build identity, the active backend's name, URL, user agent
 * and licenses, and which optional libraries are present. It adds the server clock offset, cart
 * lifetime, last product sync, secure-ticketing client state, payment selection and locale
 * settings. The text is shown and kept in infoText for the send button. If secure ticketing is not
 * yet initialized, the fragment registers itself as a listener and onStop removes it.
 */
package de.rendavia.mticket.fragment.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.buyticket.payment.DefaultPaymentStore;
import de.rendavia.mticket.buyticket.payment.PaymentDelegate;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.ListUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.AppVersionHelper;
import de.rendavia.mticket.internal.LibraryRegistry;
import de.rendavia.mticket.secureticketing.SecureTicketing;

import app.galtador.ui.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppInfoFragment extends BaseFragment implements View.OnClickListener, SecureTicketing.SecureTicketingListener {

    private static final String TAG = "AppInfoFragment";
    private TextView versionView;
    /**
     * Filled once in onCreateView; onClick sends whatever it holds at that point.
     */
    private String infoText;

    public AppInfoFragment() {
    }

    @Override
    public void onClick(View v) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_SUBJECT, AppVersionHelper.getAppName(getActivity()) + " Version");
        email.putExtra(Intent.EXTRA_TEXT, infoText);

        // The rfc822 MIME type limits the chooser to apps that handle mail.
        email.setType("message/rfc822");

        startActivity(Intent.createChooser(email, getString(R.string.btn_send)));
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_app_info, container, false);

        versionView = rootView.findViewById(R.id.tickeos_app_info_version);
        Button button = rootView.findViewById(R.id.btn_send);
        button.setOnClickListener(this);

        Backend backend = BackendRegistry.getActiveBackend();

        StringBuilder sb = new StringBuilder();
        sb.append(AppVersionHelper.getAppName(getActivity())).append(" ").append("release");
        sb.append(" ").append(AppVersionHelper.getVersionName(getActivity())).append("\n");
        sb.append("Branch ").append(getActivity().getString(R.string.tickeos_branch_mticket)).append("\n");
        sb.append("Revision ").append(getActivity().getString(R.string.tickeos_revision_mticket));
        sb.append(" - ").append(getActivity().getString(R.string.tickeos_commithash_mticket)).append("\n");
        // The build-date resource must match this pattern to parse; only the date part is printed
        // below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.getDefault());

        Date date;
        try {
            date = dateFormat.parse(getActivity().getString(R.string.tickeos_build_date));
        } catch (ParseException e) {
            // An unparsable build date falls back to the epoch, so the report shows that date
            // instead of failing.
            date = new Date(0);
            LogCat.e(TAG, "onCreateView Date ParseException" + e.getMessage());
        }
        sb.append(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date)).append("\n");
        sb.append(getContext().getPackageName()).append("\n\n");

        sb.append(backend.getName()).append("\n");
        sb.append(backend.getServerUrl()).append(" ").append("2021.01").append("\n\n");

        sb.append("Android").append(" ").append(android.os.Build.VERSION.RELEASE + ", SDK: " + android.os.Build.VERSION.SDK_INT).append("\n");
        sb.append(backend.getUserAgent()).append("\n");
        Context context = getContext();
        StringBuilder libraryStringBuilder = new StringBuilder();
        // Each entry maps a display name to the value isAvailable checks; available libraries get
        // a check mark, the rest a cross.
        for (Map.Entry<String, String> entry : LibraryRegistry.LIBRARIES.entrySet()) {
            libraryStringBuilder.append("\n").append(entry.getKey()).append(" ");
            if (LibraryRegistry.isAvailable(entry.getValue())) {
                libraryStringBuilder.append("✔").append(" ");
                // Only the two named entries get extra text; any other available library shows
                // just the check mark.
                switch (entry.getKey()) {
                    case "Paypal Magnes":
                        libraryStringBuilder.append("3.5.4.release");
                        break;
                    case "Secure Ticketing":
                        // The instance returned here is discarded, and the appended mark is fixed.
                        SecureTicketing.getInstance(context);
                        libraryStringBuilder.append("\u2718");
                        break;
                }

            } else {
                libraryStringBuilder.append("❌");
            }
        }
        sb.append(libraryStringBuilder.toString());
        sb.append("\n\n");
        sb.append("Licenses:").append("\n");

        for (String license : ListUtils.toStringList(backend.getLicenses())) {
            sb.append(license).append("\n");
        }
        sb.append("\n\n");

        sb.append("ServerTimeOffset: ");
        long offset = Clock.getServerTimeOffset();
        // Formats the absolute offset as days, then hours, minutes and seconds modulo their next
        // larger unit; for example, 90061000 ms gives "01d:01h:01m:01s".
        String s = String.format(Locale.GERMANY,
                "%02dd:%02dh:%02dm:%02ds",
                TimeUnit.MILLISECONDS.toDays(Math.abs(offset)),
                TimeUnit.MILLISECONDS.toHours(Math.abs(offset)) % TimeUnit.DAYS.toHours(1),
                TimeUnit.MILLISECONDS.toMinutes(Math.abs(offset)) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(Math.abs(offset)) % TimeUnit.MINUTES.toSeconds(1));
        // Only a strictly positive offset gets "+", so an offset of zero prints as
        // "-00d:00h:00m:00s".
        s = (offset > 0) ? "+" + s : "-" + s;
        sb.append(s).append("\n\n");

        // The lifetime is in milliseconds and integer division drops the fraction; for example,
        // 1500 shows as "1 Seconds".
        sb.append("CartProductLifeTime: ")
                .append(BackendRegistry.getActiveBackend().getCartProductLifeTime() / 1000 + " Seconds")
                .append("\n");

        sb.append("LastManifestSync: ");

        SimpleDateFormat dateFormatLastManifestSync = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.getDefault());
        String lastManifestSync = "-";
        try {
            // A result of zero or less keeps "-".
            long lastManifestSyncTime = TickeosLibrary.getLastProductSyncDate(getContext());
            if (lastManifestSyncTime > 0) {
                lastManifestSync = dateFormatLastManifestSync.format(new Date(lastManifestSyncTime));
            }
        } catch (Exception e) {
            // Any failure while reading or formatting the sync time leaves "-" in place.
            LogCat.e(TAG, "onCreateView Date ParseException" + e.getMessage());
        }
        // With the fixed 1200000 ms, whole hours are 0 and the remaining minutes are 20 minus 0,
        // so the suffix reads " (00h:20m)".
        long autoSync = 1200000;
        lastManifestSync += (" (" + String.format(Locale.GERMANY, "%02dh:%02dm"
                , TimeUnit.MILLISECONDS.toHours(Math.abs(autoSync))
                , TimeUnit.MILLISECONDS.toMinutes(Math.abs(autoSync)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(Math.abs(autoSync)))
        ) + ")");

        sb.append(lastManifestSync).append("\n");

        sb.append("Device-Identifier: ");
        // Client details appear only when the backend enables secure ticketing; otherwise nothing
        // follows the label.
        if (BackendRegistry.getActiveBackend().isSecureTicketingEnabled()) {
            if (SecureTicketing.getInstance(getContext()).isInitialized()) {
                sb.append("\nG&D ClientID: ").append(SecureTicketing.getInstance(getContext()).getClientId());
            } else {
                // Registers for the initialization callback while the screen is shown; onStop
                // unregisters it.
                SecureTicketing.getInstance(getContext()).addListener(this);
                sb.append("\nG&D TAK ist nicht initialisiert");
            }
        }

        sb.append("\n\n");
        sb.append("Locale Payment Id: ").append(new PaymentDelegate(new DefaultPaymentStore(getContext())).getSelection()).append("\n");
        sb.append("AnonymousType: ").append(Clock.getAnonymousType(getContext()));
        sb.append("\n\n");
        sb.append("Locales in Preferences: ").append(LocaleListCompat.getDefault().toLanguageTags()).append("\n");
        sb.append("Locales in Configuration: ").append(ConfigurationCompat.getLocales(getResources().getConfiguration()).toLanguageTags()).append("\n");
        // Locale.toLanguageTag exists only from API 21, so older devices show just the language
        // code.
        sb.append("Default Locale: ").append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getResources().getConfiguration().locale.toLanguageTag() : getResources().getConfiguration().locale.getLanguage());

        infoText = sb.toString();

        versionView.setText(infoText);

        return rootView;
    }

    @Override
    public void onStop() {
        try {
            // NoClassDefFoundError is caught because the secure-ticketing classes may not be
            // present at runtime; this lets the fragment stop without crashing.
            SecureTicketing.getInstance(getContext()).removeListener(this);
        } catch (NoClassDefFoundError e) {
            LogCat.e(TAG, "SecureTicketingAccessor: " + e.toString());
        }
        super.onStop();
    }

}
