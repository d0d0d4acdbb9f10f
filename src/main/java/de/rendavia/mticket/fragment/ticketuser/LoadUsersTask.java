/*
 * Loads every stored ticket user off the main thread, ordered by first name and then last name,
 * and turns each user's stored image bytes into a scaled bitmap. Back on the main thread, it
 * replaces the adapter's shared list with ME_ITEM followed by the loaded users and redraws the
 * list.
 */
package de.rendavia.mticket.fragment.ticketuser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import de.rendavia.mticket.model.ticketuser.TicketUser;

import java.util.List;

class LoadUsersTask extends AsyncTask<Void, Void, List<TicketUser>> {

    final TicketUserListAdapter adapter;

    LoadUsersTask(TicketUserListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected void onPostExecute(List<TicketUser> ticketUsers) {
        // A cancelled load must not overwrite the list, because a newer reload may already own the
        // adapter.
        if (isCancelled()) {
            return;
        }

        // Clearing the reference first makes isLoading report false once the results are in.
        adapter.loadTask = null;
        adapter.users.clear();
        // The placeholder is added before the users, so it is always the first row after a load.
        adapter.users.add(TicketUserListAdapter.ME_ITEM);
        adapter.users.addAll(ticketUsers);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected List<TicketUser> doInBackground(Void... params) {
        List<TicketUser> result = adapter.peer.queryAll(null, true, "first_name, last_name");
        for (TicketUser user : result) {
            byte[] imageBytes = user.getImageBytes();
            if (imageBytes != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                // decodeByteArray returns null for bytes it cannot decode, and such users are left
                // without a bitmap.
                if (bitmap != null) {
                    bitmap = TicketUser.scaleBitmap(bitmap);
                    user.setImage(bitmap);
                }
            }
        }
        return result;
    }
}
