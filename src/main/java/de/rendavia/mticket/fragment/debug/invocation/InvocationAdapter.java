/*
 * Lists stored invocation records in a ListView, newest first, with one row per record styled by
 * its status and level. The constructor fills the caller's list from an InvocationStore query
 * ordered by "time desc" before any row is drawn. getView reuses rows through a ViewHolder kept in
 * each row's tag, fills four text views, and applies one colour and one typeface to all of them.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.galtador.ui.R;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.invocation.Invocation;
import de.rendavia.mticket.peer.invocation.InvocationStore;

import java.util.ArrayList;
import java.util.Date;

public class InvocationAdapter extends ArrayAdapter<Invocation> {

    private final int layoutResId;

    public InvocationAdapter(Context context, int layoutResId, ArrayList<Invocation> objects) {
        // The 0 resource passed to ArrayAdapter is never used for inflation, because getView is
        // overridden and inflates layoutResId itself.
        super(context, 0, objects);
        this.layoutResId = layoutResId;

        // The query runs on the calling thread inside the constructor. Since objects is the list
        // the adapter holds, adding to it changes the adapter's data directly, and
        // notifyDataSetChanged then tells any attached view.
        objects.addAll(new InvocationStore(context, DatabaseProvider
                .getInstance(context)).queryAll(null, true, "time desc"));

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if its tag holds a ViewHolder; any other view, or none,
        // leads to a new row being inflated and tagged.
        ViewHolder viewHolder = convertView == null ? null : convertView.getTag() instanceof ViewHolder ? (ViewHolder) convertView.getTag() : null;
        if (viewHolder == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        Invocation invocation = getItem(position);
        viewHolder.timeView.setText("Time: " + new Date(invocation.getTime()));
        viewHolder.methodView.setText("Method: " + invocation.getMethodName());
        viewHolder.argsView.setText(invocation.formatArguments(2));
        viewHolder.resultView.setText(invocation.formatResult(2));
        
        // status 1 is shown grey, status 2 red, everything else black
        int color;
        switch (invocation.getStatus()) {
		case 1:
			color = Color.GRAY;
			break;
		case 2:
			color = Color.RED;
			break;
		default:
			color = Color.BLACK;
			break;
		}
        
        // Colour and typeface are set on every call in every branch because a recycled row still
        // carries the styling of the record it showed before.
        viewHolder.timeView.setTextColor(color);
        viewHolder.methodView.setTextColor(color);
        viewHolder.argsView.setTextColor(color);
        viewHolder.resultView.setTextColor(color);
        
        
        // Level 2 renders bold and any other level renders normal; the explicit normal branch
        // resets rows that were bold for an earlier record.
        if (invocation.getLevel() == 2) {
        	viewHolder.timeView.setTypeface(null, Typeface.BOLD);
        	viewHolder.methodView.setTypeface(null, Typeface.BOLD);
        	viewHolder.argsView.setTypeface(null, Typeface.BOLD);
        	viewHolder.resultView.setTypeface(null, Typeface.BOLD);
        } else {
        	viewHolder.timeView.setTypeface(null, Typeface.NORMAL);
        	viewHolder.methodView.setTypeface(null, Typeface.NORMAL);
        	viewHolder.argsView.setTypeface(null, Typeface.NORMAL);
        	viewHolder.resultView.setTypeface(null, Typeface.NORMAL);
        }

        return convertView;
    }

    /**
     * Caches the four view lookups so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private static class ViewHolder {

        final TextView timeView, methodView, argsView, resultView;

        public ViewHolder(View container) {
            timeView = container.findViewById(R.id.tv_time);
            methodView = container.findViewById(R.id.tv_method);
            argsView = container.findViewById(R.id.tv_args);
            resultView = container.findViewById(R.id.tv_result);
        }
    }
}
