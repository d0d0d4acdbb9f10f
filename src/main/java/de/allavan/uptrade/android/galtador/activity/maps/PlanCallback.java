/*
 * Receives a tapped map plan; MapListFragment implements it and passes itself to PlanListAdapter.
 */
package de.allavan.uptrade.android.galtador.activity.maps;

import app.galtador.ui.MapPlan;

interface PlanCallback {

   void onPlanClicked(MapPlan plan);

}
