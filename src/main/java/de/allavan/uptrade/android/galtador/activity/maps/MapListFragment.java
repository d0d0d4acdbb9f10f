/*
 * Shows the list of map plans and opens one when it is tapped, downloading it first if it is not
 * yet stored. A tap goes through onPlanClicked, which opens a stored plan, starts a background
 * PlanDownloadTask behind a cancelable progress dialog, or holds the plan until storage permission
 * arrives. The task's result comes back on the main thread to onDownloadFinished, or is kept in
 * deferredPlan until onResume if the fragment is not resumed then. DownloadCancelListener and the
 * task share the downloadTask and progressDialog fields with the fragment.
 */
package de.allavan.uptrade.android.galtador.activity.maps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.core.ConnectivityChecker;
import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.galtador.view.PaddedDividerDecoration;

import app.galtador.ui.AppFragment;
import app.galtador.ui.AppLogger;
import app.galtador.ui.PermissionHelper;
import app.galtador.ui.ImageLoader;
import app.galtador.ui.MapPlanProvider;
import app.galtador.ui.MenuLoadException;
import app.galtador.ui.MapFile;
import app.galtador.ui.MapPlan;

import java.util.List;

public class MapListFragment extends AppFragment implements PlanCallback {
   public static final String TAG = MapListFragment.class.getSimpleName();
   /**
    * Request code under which this fragment is set as PlanViewFragment's target; onActivityResult
    * checks for it.
    */
   private static final int REQUEST_PLAN_VIEW = 1;
   private RecyclerView recyclerView;
   private List<MapPlan> plans;
   PlanListAdapter adapter;
   /**
    * Non-null only while a download runs; startDownload, DownloadCancelListener and the task's
    * onPostExecute each reset it.
    */
   AsyncTask<MapPlan, Void, MapPlan> downloadTask;
   Dialog progressDialog;
   private MapPlan deferredPlan;
   /**
    * Needed beside deferredPlan because a null plan is itself a result, meaning the download
    * failed.
    */
   private boolean hasDeferredResult;
   /**
    * Plan tapped while storage permission was missing; onRequestPermissionsResult starts its
    * download once the permission is granted.
    */
   private MapPlan pendingPlan;

   public MapListFragment() {
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // Loaded once per fragment creation; onCreateView hands this same list to a new adapter each
      // time the view is rebuilt.
      this.plans = new MapPlanProvider().getPlans();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
      View fragmentView = inflater.inflate(R.layout.fragment_maplist, parent, false);
      this.adapter = new PlanListAdapter(this.plans, this);

      this.recyclerView = fragmentView.findViewById(R.id.list_plans);
      this.recyclerView.setAdapter(this.adapter);
       PaddedDividerDecoration dividerDecoration = new PaddedDividerDecoration(ContextCompat.getDrawable(this.getContext(), R.drawable.list_divider_padded_thick));
       recyclerView.addItemDecoration(dividerDecoration);
       recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      return fragmentView;
   }

   @Override
   public void onResume() {
      super.onResume();
      // Delivers a result that arrived while the fragment was not resumed; the fields are cleared
      // before the call so it is delivered only once.
      if (this.hasDeferredResult) {
         MapPlan deferred = this.deferredPlan;
         this.deferredPlan = null;
         this.hasDeferredResult = false;
         this.onDownloadFinished(deferred);
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only a corrupt-plan result from the plan view shows the dialog and redraws the list; other
      // results are ignored.
      if (requestCode == REQUEST_PLAN_VIEW && resultCode == PlanViewFragment.RESULT_CORRUPT) {
         (new AlertDialog.Builder(this.getActivity())).setMessage(R.string.maps_corrupt_msg).setNeutralButton(R.string.ok, null).show();
         this.adapter.notifyDataSetChanged();
      }

   }

   @Override
   public final CharSequence getTitle() {
      return this.getText(R.string.tab_maps_title);
   }

   @Override
   public final void onPlanClicked(MapPlan plan) {
      // Three cases: a stored plan opens at once, an online device with storage permission
      // downloads it, and an offline device only shows a toast.
      if (ImageLoader.getInstance().isDownloaded(plan.getId())) {
         this.showPlanDetails(plan);
      } else if (ConnectivityChecker.isOnline(this.getActivity())) {
         if (PermissionHelper.hasStoragePermission(this)) {
            this.startDownload(plan);
         } else {
            this.pendingPlan = plan;
         }
      } else {
         Toast.makeText(this.getActivity(), R.string.Maps_NotOnline_toast, Toast.LENGTH_LONG).show();
      }

   }

   private void showPlanDetails(MapPlan plan) {
      PlanViewFragment f = new PlanViewFragment(plan);
      // Setting this fragment as target lets PlanViewFragment's result reach onActivityResult with
      // REQUEST_PLAN_VIEW.
      f.setTargetFragment(this, REQUEST_PLAN_VIEW);
      this.showFragment(f);
   }

   private void startDownload(MapPlan plan) {
      // At most one download runs: the previous task is cancelled, so only its onCancelled runs,
      // dismissing the old dialog before a new one is created below.
      if (this.downloadTask != null) {
         this.downloadTask.cancel(true);
         this.downloadTask = null;
      }

      this.progressDialog = this.createProgressDialog();
      this.progressDialog.show();
      ImageLoader loader = ImageLoader.getInstance();
      this.downloadTask = new PlanDownloadTask(loader);
      // The AsyncTask runs doInBackground off the main thread and delivers onPostExecute back on
      // it.
      this.downloadTask.execute(new MapPlan[]{plan});
   }

   private Dialog createProgressDialog() {
      ProgressDialog dialog = new ProgressDialog(this.getActivity());
      dialog.setTitle(this.getResources().getString(R.string.Maps_dialog_download_title));
      // Cancelable, so the back key runs cancelListener and stops the download.
      dialog.setCancelable(true);
      dialog.setOnCancelListener(this.cancelListener);
      // Style 0 is ProgressDialog.STYLE_SPINNER; with indeterminate set, no progress value is
      // shown.
      dialog.setProgressStyle(0);
      dialog.setIndeterminate(true);
      dialog.setMessage(this.getString(R.string.Maps_dialog_download_text));
      return dialog;
   }

   /**
    * Success is checked again against the loader, not only by a non-null plan; a null plan or one
    * still not stored shows the failure toast, where duration 0 is Toast.LENGTH_SHORT.
    */
   private void onDownloadFinished(MapPlan plan) {
      if (this.progressDialog != null) {
         this.progressDialog.dismiss();
         this.progressDialog = null;
      }

      if (plan != null && ImageLoader.getInstance().isDownloaded(plan.getId())) {
         this.adapter.notifyDataSetChanged();
         this.showPlanDetails(plan);
      } else {
         Toast.makeText(this.getActivity(), R.string.Maps_DownloadFailed_toast, 0).show();
      }

   }

   /**
    * The field initializer runs during construction, before any dialog is made, so
    * createProgressDialog finds the listener set.
    */
   private DialogInterface.OnCancelListener cancelListener = new DownloadCancelListener(this);

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Starts the pending download on the first granted storage permission.
      if (requestCode == PermissionHelper.REQUEST_STORAGE) {
         // permissions and grantResults are parallel arrays; the loop stops at the first granted
         // storage permission for which a plan is pending.
         int i = 0;

         while(i < permissions.length) {
            String permission = permissions[i];
            int result = grantResults[i];
            if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") && result == PackageManager.PERMISSION_GRANTED) {
               if (this.pendingPlan != null) {
                  this.startDownload(this.pendingPlan);
                  break;
               }
            }

            ++i;
         }
      }

      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   /**
    * Downloads one plan's map file on a background thread and hands the main thread the plan on
    * success or null on failure.
    */
   private final class PlanDownloadTask extends AsyncTask<MapPlan, Void, MapPlan> {
      private final ImageLoader planStore;

      PlanDownloadTask(ImageLoader loader) {
         super();
         this.planStore = loader;
      }

      @Override
      protected final MapPlan doInBackground(MapPlan... plans) {
         // Only the first argument is used; startDownload passes exactly one plan.
         MapPlan plan = plans[0];

         try {
            MapFile mapFile = this.planStore.getMapFile(plan.getId());
            this.planStore.download(mapFile, 1);
            return plan;
         } catch (MenuLoadException ex) {
            AppLogger.error(MapListFragment.TAG, ex);
            return null;
         }
      }

      @Override
      protected final void onPostExecute(MapPlan plan) {
         // A cancelled task leaves the fragment's fields alone, since startDownload or the cancel
         // listener has already replaced or cleared them.
         if (!this.isCancelled()) {
            MapListFragment.this.downloadTask = null;
            // Only a resumed fragment handles the result now; otherwise the result is stored for
            // onResume to deliver.
            if (MapListFragment.this.isResumed()) {
               MapListFragment.this.onDownloadFinished(plan);
               super.onPostExecute(plan);
            } else {
               MapListFragment.this.deferredPlan = plan;
               MapListFragment.this.hasDeferredResult = true;
            }

         }
      }

      @Override
      protected final void onCancelled() {
         if (MapListFragment.this.progressDialog != null) {
            MapListFragment.this.progressDialog.dismiss();
            MapListFragment.this.progressDialog = null;
         }

         super.onCancelled();
      }
   }
}
