/*
 * Adapts a CustomerData's item list to a list view, showing each item's text in a single TextView
 * row, and lets the caller swap the data or look up the item at a position. Every lookup goes
 * through the current customerData, so it must not be null.
 */
package de.rendavia.mticket.fragment.customerdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.rendavia.mticket.model.customer.CustomerData;
import de.rendavia.mticket.model.customer.CustomerDataItem;

import app.galtador.ui.R;

public class CustomerDataAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private CustomerData customerData;

    public CustomerDataAdapter(Context context, CustomerData customerData) {
        this.setCustomerData(customerData);
        inflater = LayoutInflater.from(context);
    }

    public void setCustomerData(CustomerData customerData) {
        this.customerData = customerData;
        // Tells attached views to redraw; this also runs from the constructor, before any view is
        // attached.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return customerData.getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return customerData.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow its item across a data swap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerDataItem item = customerData.getItems().get(position);

        TextView textView;
        if (convertView != null) {
            // A recycled row is assumed to be a TextView inflated from suggestion_item, as in the
            // branch below.
            textView = (TextView) convertView;
        } else {
            int resource = R.layout.suggestion_item;
            textView = (TextView) inflater.inflate(resource, parent, false);
        }
        textView.setText(item.getText());
        return textView;
    }

    public CustomerDataItem getCustomerDataItem(int position) {
        return customerData.getItems().get(position);
    }
}
