/*
 * Backs a list of ticket users read from the database, showing each user's name, picture, an about
 * icon and a check mark on the selected row. reload starts a LoadUsersTask, which fills the shared
 * users list (also the ArrayAdapter's own backing list) with a ME_ITEM placeholder followed by the
 * users. At most one load is tracked: reload and cancelLoad cancel the pending one. removeUser
 * deletes a user from the database and from the list.
 */
package de.rendavia.mticket.fragment.ticketuser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticketuser.TicketUser;
import de.rendavia.mticket.peer.ticketuser.TicketUserPeer;

import app.galtador.ui.R;

import java.util.ArrayList;
import java.util.List;

public class TicketUserListAdapter extends ArrayAdapter<Object> {

    /**
     * This sentinel is compared by identity. getView draws it with the default image, no about
     * icon and id -1, and getUser maps it to null.
     */
    public static final Object ME_ITEM = new Object();

    /**
     * The peer is built on the application context and is used by LoadUsersTask for queries and by
     * removeUser for deletes.
     */
    final TicketUserPeer peer;

    /**
     * This is the same list instance passed to the ArrayAdapter constructor, so changes to it show
     * up after notifyDataSetChanged.
     */
    final ArrayList<Object> users;
    /**
     * Set through setAboutListener and read by AboutClickListener when an about icon is tapped.
     */
    AboutListener aboutListener;
    /**
     * Non-null while a load is pending. LoadUsersTask clears it when it finishes, and isLoading
     * reports this.
     */
    AsyncTask<Void, Void, List<TicketUser>> loadTask = null;
    /**
     * The default of -1 equals the id used for ME_ITEM, so the ME row is checked until another id
     * is selected.
     */
    private long selectedId = -1;


    /**
     * Listener for clicks on the about icon of a ticket user row.
     */
    public interface AboutListener {
    }


    /**
     * Constructs a new ticket user list adapter.
     *
     * @param context The context.
     * @param users List of users to show.
     */
    public TicketUserListAdapter(Context context, ArrayList<Object> users) {
        super(context, 0, users);
        this.users = users;
        Context applicationContext = context.getApplicationContext();
        peer = new TicketUserPeer(applicationContext, DatabaseProvider.getInstance(applicationContext));
    }

    /**
     * A cancelled task's results are never applied, so the list keeps its current contents.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if its tag is a RowHolder; otherwise a new row is
        // inflated and tagged.
        Object tag = convertView == null ? null : convertView.getTag();
        RowHolder holder;
        if (tag instanceof RowHolder) {
            holder = (RowHolder) tag;
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.tickeos_row_ticketuser, parent, false);
            holder = new RowHolder(convertView);
            convertView.setTag(holder);
        }

        Object item = getItem(position);
        long id;
        Drawable image;
        if (item == ME_ITEM) {
            id = -1;
            holder.title.setText(R.string.tickeos_ticketuser_me);
            image = getContext().getResources().getDrawable(R.drawable.tickeos_default_user_image);
            holder.aboutIcon.setImageDrawable(null);
            holder.aboutIcon.setVisibility(View.GONE);
            holder.aboutIcon.setOnClickListener(null);
        } else if (item instanceof TicketUser) {
            TicketUser ticketUser = (TicketUser) item;
            id = ticketUser.getId();
            holder.title.setText(ticketUser.getDisplayName());

            Bitmap bitmap = ticketUser.getImage();
            if (bitmap != null) {
                image = new BitmapDrawable(getContext().getResources(), bitmap);
            } else {
                image = getContext().getResources().getDrawable(R.drawable.tickeos_default_user_image);
            }

            Drawable done = getContext().getResources().getDrawable(R.drawable.tickeos_ic_action_about_dark);
            holder.aboutIcon.setImageDrawable(done);
            holder.aboutIcon.setVisibility(View.VISIBLE);
            holder.aboutIcon.setOnClickListener(new AboutClickListener(this, ticketUser));

        } else {
            // Any item that is neither ME_ITEM nor a TicketUser stops drawing with an exception.
            throw new IllegalStateException("item == " + item);
        }

        // The image is sized to 50 dp in pixels; for example, density 2.0 gives 100 by 100 pixels.
        // Bounds must be set because setCompoundDrawables uses them as they are.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        final int size = (int)(50 * scale);
        image.setBounds(0, 0, size, size);

        // The selected row always shows the check icon. When the about icon has no drawable, as on
        // the ME row, the about icon is also hidden.
        if (id == selectedId) {
            Drawable done = getContext().getResources().getDrawable(R.drawable.tickeos_ic_action_check);
            Drawable drawable = holder.aboutIcon.getDrawable();
            if (drawable != null) {
                holder.checkIcon.setImageDrawable(done);
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setImageDrawable(done);
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.aboutIcon.setVisibility(View.GONE);
            }
        } else {
            // Rows that are not selected hide the check icon explicitly, since a recycled row may
            // still carry it.
            holder.checkIcon.setVisibility(View.GONE);
        }
        holder.title.setCompoundDrawables(image, null, null, null);

        return convertView;
    }

    public void setAboutListener(AboutListener listener) {
        aboutListener = listener;
    }

    /**
     * Cancels a pending load before starting a new one. Execution on the thread pool runs the load
     * in parallel with other AsyncTasks instead of queuing it serially.
     */
    public void reload() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadUsersTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isLoading() {
        return loadTask != null;
    }

    /**
     * Returns null for the ME placeholder.
     */
    public TicketUser getUser(int position) {
        Object item = getItem(position);
        if (item == ME_ITEM) {
            return null;
        }
        return (TicketUser) item;
    }

    /**
     * Deletes from the database first, then removes the entry found by indexOf. If the user is not
     * in the list, only the database delete happens and the list is not redrawn.
     */
    public void removeUser(TicketUser user) {
        if (user == null) {
            throw new NullPointerException("user == null");
        }

        peer.delete(user);
        int index = users.indexOf(user);
        if (index >= 0) {
            users.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws all rows so the check icon moves to the row with this id.
     */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Caches the three views of one inflated row, so getView looks them up only once per row.
     */
    private class RowHolder {

        final TextView title;
        final ImageView aboutIcon;
        final ImageView checkIcon;

        public RowHolder(View result) {
            title = result.findViewById(R.id.tv_content);
            aboutIcon = result.findViewById(R.id.ticket_user_icon_about);
            checkIcon = result.findViewById(R.id.ticket_user_icon_check);
        }

    }

}
