/*
 * Base of a settings row that binds its texts into the shared row_setting layout. Subclasses
 * choose the setting, title, description and value text and implement onClick; getView fills a new
 * or recycled row and makes this item its click listener.
 */
package app.galtador.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * A row of the settings list: title, description and the current value; a tap on the row calls
 * onClick.
 */
public abstract class SettingItem implements View.OnClickListener {

    private final Context context;

    protected SettingItem(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * The setting shown by this row, or null for rows that only open something.
     */
    public Setting getSetting() {
        return null;
    }

    /**
     * The setting's label; rows without a setting name their own title.
     */
    protected CharSequence getTitle() {
        // Dereferences the setting without a null check, so every subclass whose getSetting
        // returns null must override this.
        return getSetting().getLabel();
    }

    protected CharSequence getDescription() {
        return (getSetting() != null) ? getSetting().getDescription() : null;
    }

    /**
     * The text of the current value; null shows none.
     */
    protected CharSequence getValueText() {
        return null;
    }

    public final View getView(View convertView, ViewGroup parent) {
        View view = (convertView != null) ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_setting, parent, false);
        setText((TextView) view.findViewById(R.id.setting_title), getTitle());
        setText((TextView) view.findViewById(R.id.setting_description), getDescription());
        setText((TextView) view.findViewById(R.id.setting_value), getValueText());
        view.setOnClickListener(this);
        return view;
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Empty or null texts are hidden with GONE, so the row takes no space for them.
        view.setVisibility(TextHelper.isNotEmpty(text) ? View.VISIBLE : View.GONE);
    }
}
