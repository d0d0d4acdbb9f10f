/*
 * Handles the user cancelling the map download progress dialog: it cancels and drops the
 * fragment's running download task, shows a cancellation toast and redraws the plan list.
 */
package de.allavan.uptrade.android.galtador.activity.maps;

import android.content.DialogInterface;
import android.widget.Toast;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
   private MapListFragment mapListFragment;

   DownloadCancelListener(MapListFragment mapListFragment) {
      this.mapListFragment = mapListFragment;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if (this.mapListFragment.downloadTask != null) {
         this.mapListFragment.downloadTask.cancel(true);
         // Clearing the field lets the next startDownload begin without cancelling this task
         // again.
         this.mapListFragment.downloadTask = null;
      }

      Toast.makeText(this.mapListFragment.getActivity(), R.string.Maps_dialog_download_canceled, Toast.LENGTH_LONG).show();
      this.mapListFragment.adapter.notifyDataSetChanged();
   }

}
