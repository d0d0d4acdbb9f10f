/*
 * Lets the user pick a date and time, and for a start point also whether that is a departure or an
 * arrival time. onCreate reads the constructor's arguments into a Calendar and flags.
 * onCreateDialog builds the pickers and radio group, whose listeners write back into that
 * Calendar. A "now" button resets to the current time without closing the dialog. The chosen
 * values are handed back through sendResult each time the fragment pauses, not only when Apply is
 * pressed.
 */
package app.galtador.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.galtador.view.FiTimePicker;

import java.util.Calendar;

public class DateTimeDialogFragment
        extends AppDialogFragment
        implements DialogInterface.OnClickListener, View.OnClickListener,
                   DatePicker.OnDateChangedListener,
                   RadioGroup.OnCheckedChangeListener,
                   TimePicker.OnTimeChangedListener
{
    private static final String TAG = DateTimeDialogFragment.class.getSimpleName();

    /**
     * Argument key for the start/destination code; the three public keys also serve as extras in
     * the result intent.
     */
    private static String startDestKey = DateTimeDialogFragment.class.getName() + ".STARTDEST";
    public static final String dateTimeKey = DateTimeDialogFragment.class.getName() + ".DATETIME";
    public static final String dateTimeSetKey = DateTimeDialogFragment.class.getName() + ".DATETIME_SET";
    public static final String isStartKey = DateTimeDialogFragment.class.getName() + ".ISSTART";

    private DatePicker datePicker;
    private FiTimePicker timePicker;
    private RadioGroup radioGroup;

    private Calendar calendar;

    /**
     * Derived from the start/destination code: 0 means not a start point, 2 means arriving, and
     * any other nonzero value means departing.
     */
    private boolean isStart = false;
    private boolean isDeparting = true;
    private boolean dateTimeSet = false;
    /**
     * True while updateViews pushes the Calendar into the pickers, so the change callbacks this
     * triggers are not taken as a user choice.
     */
    private boolean updatingViews = false;

    public DateTimeDialogFragment() {
    }

    public DateTimeDialogFragment(boolean dateTimeSet, long dateTime, int startDest) {
        Bundle args = new Bundle();
        args.putLong(dateTimeKey, dateTime);
        args.putBoolean(dateTimeSetKey, dateTimeSet);
        args.putInt(startDestKey, startDest);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyDialogStyle();

        Bundle args = getArguments();
        dateTimeSet = args.getBoolean(dateTimeSetKey, false);
        // With no time set, the stored time is ignored; a 0 also falls back to now, so the pickers
        // always start on a real time.
        long dateTime = (dateTimeSet) ? args.getLong(dateTimeKey, 0L) : 0L;
        int startDest = args.getInt(startDestKey, 0);

        if (dateTime == 0L) {
            dateTime = TimeProvider.getInstance().currentTimeMillis();
        }

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        // Example: startDest 2 gives isStart true and isDeparting false, while startDest 0 hides
        // the radio group.
        isStart = startDest != 0;
        isDeparting = startDest != 2;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View content = inflater.inflate(R.layout.fragment_datetime, null, false);

        b.setTitle(R.string.title_fragment_datetime);

        radioGroup = content.findViewById(R.id.datetime_radiogroup);
        datePicker = content.findViewById(R.id.datepicker);
        timePicker = content.findViewById(R.id.timepicker);
        timePicker.setOnTimeChangedListener(this);

        timePicker.setIs24HourView(true);

        // The listener is attached after the initial check, so setting the initial selection does
        // not call onCheckedChanged.
        if (isStart) {
            radioGroup.check(isDeparting
                             ? R.id.datetime_radiobutton_departing
                             : R.id.datetime_radiobutton_arriving);
            radioGroup.setOnCheckedChangeListener(this);
        } else {
            radioGroup.setVisibility(View.GONE);
        }

        updateViews();

        b.setPositiveButton(R.string.btn_apply, this);
        // The neutral button gets a null listener here; onStart replaces its click handling so
        // that pressing it does not dismiss the dialog.
        b.setNeutralButton(R.string.btn_now, null);
        b.setView(content);

        return b.create();
    }

    /**
     * Setting the button's own click listener overrides the dialog's default dismiss-on-click; the
     * button can be fetched only once the dialog exists, hence onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onClick(getDialog(), DialogInterface.BUTTON_NEUTRAL);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                // "Now" clears the set flag, which resets the Calendar to the current time only if
                // a time had been set.
                setDateTimeSet(false);
                break;
            case DialogInterface.BUTTON_POSITIVE:
                confirm();
                break;
        }
    }

    private void setDateTime(long dateTime) {
        calendar.setTimeInMillis(dateTime);
        updateViews();
    }

    private void updateViews() {
        updatingViews = true;
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);

        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        updatingViews = false;
    }

    private void setDateTimeSet(boolean set) {
        // Setting the same value again does nothing, so pressing Now while no time is set leaves
        // the pickers as they are.
        if (set != dateTimeSet) {
            dateTimeSet = set;
            if (!dateTimeSet) {
                setDateTime(TimeProvider.getInstance().currentTimeMillis());
            }
        }
    }

    // DatePicker.OnDateChangedListener
    // --------------------------------

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        // isResumed skips callbacks fired while the dialog is being built or restored, so only
        // user edits mark the time as set.
        if (!updatingViews && isResumed()) {
            calendar.set(year, month, day);
            setDateTimeSet(true);
        }
    }

    // TimePicker.OnTimeChangedListener
    // --------------------------------

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        if (!updatingViews && isResumed()) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            setDateTimeSet(true);
        }
    }

    // RadioGroup.OnCheckedChangeListener
    // ----------------------------------

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Any id other than the arriving button counts as departing.
        isDeparting = id != R.id.datetime_radiobutton_arriving;
    }

    // DialogFragment
    // --------------

    @Override
    public void onPause() {
        // Result extras: DATETIME_SET is always present, DATETIME only when a time was set, and
        // ISSTART, holding the departing flag, only for a start point.
        Intent i = new Intent();

        i.putExtra(dateTimeSetKey, dateTimeSet);
        if (dateTimeSet)
            i.putExtra(dateTimeKey, calendar.getTimeInMillis());
        if (isStart)
            i.putExtra(isStartKey, isDeparting);

        sendResult(Activity.RESULT_OK, i);

        super.onPause();
    }
}
