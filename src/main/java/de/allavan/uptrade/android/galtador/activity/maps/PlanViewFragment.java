/*
 * Opens the file named by the plan id in the ImageLoader map directory and decodes it at a reduced
 * size into a ScrollImageView. The view's zoom matrix is kept across recreation through the saved
 * state. The plan comes from the fragment arguments, so it is available again when the fragment is
 * recreated. A file that cannot be decoded is deleted, RESULT_CORRUPT is sent to the target
 * fragment and the fragment closes.
 */
package de.allavan.uptrade.android.galtador.activity.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.AppFragment;
import app.galtador.ui.ImageLoader;
import app.galtador.ui.MapPlan;

import java.io.File;

/**
 * Shows a downloaded network plan, zoomable and scrollable ({@link ScrollImageView}). A plan file
 * that is no image is deleted, and the target fragment gets result 2 (corrupt) and the view
 * closes.
 */
public class PlanViewFragment extends AppFragment {

   static final String ARG_PLAN = PlanViewFragment.class.getName() + ".PLAN";
   /**
    * Passed as the result code to the target fragment's onActivityResult, together with the target
    * request code.
    */
   static final int RESULT_CORRUPT = 2;
   /** Larger images are decoded at a fraction of their size. */
   private static final int MAX_SIZE = 4096;
   private static final String STATE_MATRIX = "matrix";

   private ScrollImageView imageView;

   public PlanViewFragment() {
   }

   public PlanViewFragment(MapPlan plan) {
      ensureArguments().putParcelable(ARG_PLAN, plan);
   }

   private MapPlan getPlan() {
      return ensureArguments().getParcelable(ARG_PLAN);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_planview, container, false);
      imageView = view.findViewById(R.id.img_plan);
      Bitmap bitmap = decode(new File(ImageLoader.getInstance().getMapDirectory(), getPlan().getId()));
      // The view is still returned after onCorrupt, and imageView stays set but has no bitmap.
      if (bitmap == null) {
         onCorrupt();
         return view;
      }
      imageView.setImageBitmap(bitmap);
      // The saved matrix restores zoom and scroll, and it is applied only after the bitmap is set.
      if (savedInstanceState != null && savedInstanceState.getFloatArray(STATE_MATRIX) != null) {
         imageView.setMatrixValues(savedInstanceState.getFloatArray(STATE_MATRIX));
      }
      return view;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if (imageView != null) {
         // A copy is stored, so later changes to the view's matrix array do not change the saved
         // state.
         outState.putFloatArray(STATE_MATRIX, imageView.getMatrixValues().clone());
      }
   }

   @Override
   public void onDestroyView() {
      // Cleared so that onSaveInstanceState, when it runs without a view, skips the matrix.
      imageView = null;
      super.onDestroyView();
   }

   @Override
   public CharSequence getTitle() {
      return getPlan().getTitle();
   }

   /**
    * The first pass reads only the bounds; a file that does not decode leaves a width or height of
    * zero or less and gives null. The sample size then doubles until the longer side divided by it
    * is at most MAX_SIZE. For example, a 10000 by 6000 image tries 1 and 2, then stops at 4 and
    * decodes at 2500 by 1500.
    */
   private static Bitmap decode(File file) {
      BitmapFactory.Options bounds = new BitmapFactory.Options();
      bounds.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(file.getPath(), bounds);
      if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
         return null;
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = 1;
      while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIZE) {
         options.inSampleSize *= 2;
      }
      return BitmapFactory.decodeFile(file.getPath(), options);
   }

   /**
    * Deletes the file, tells the target and closes.
    */
   private void onCorrupt() {
      // Uses the same path as onCreateView; the result of delete is not checked.
      new File(ImageLoader.getInstance().getMapDirectory(), getPlan().getId()).delete();
      Fragment target = getTargetFragment();
      if (target != null) {
         target.onActivityResult(getTargetRequestCode(), RESULT_CORRUPT, null);
      }
      close();
   }

}
