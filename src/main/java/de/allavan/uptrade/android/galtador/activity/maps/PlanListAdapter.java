/*
 * A RecyclerView adapter that binds each MapPlan to a row showing its title, description and
 * download state, and passes a tap on the row to the PlanCallback. The download state is read from
 * ImageLoader at bind time, so a row shows a new state only after it is bound again.
 */
package de.allavan.uptrade.android.galtador.activity.maps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.ImageLoader;
import app.galtador.ui.MapPlan;
import app.galtador.ui.TextHelper;

import java.util.List;

/**
 * Lists network plans: title, description, and whether the plan is downloaded or must be
 * downloaded first. A tap goes to the callback.
 */
public final class PlanListAdapter extends RecyclerView.Adapter<PlanListAdapter.PlanViewHolder> {

   private final List<MapPlan> plans;
   private final PlanCallback callback;

   PlanListAdapter(List<MapPlan> plans, PlanCallback callback) {
      this.plans = plans;
      this.callback = callback;
   }

   @Override
   public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_plan, parent, false);
      return new PlanViewHolder(view);
   }

   @Override
   public void onBindViewHolder(PlanViewHolder holder, int position) {
      final MapPlan plan = plans.get(position);
      holder.title.setText(plan.getTitle());
      String description = plan.getDescription();
      // An empty description hides its view, so the row keeps no blank space. Visibility is set on
      // every bind because holders are reused.
      holder.description.setVisibility(TextHelper.hasText(description) ? View.VISIBLE : View.GONE);
      holder.description.setText(description);
      // Looked up by the plan's id, the same file name that PlanViewFragment opens in the map
      // directory.
      holder.state.setText(ImageLoader.getInstance().isDownloaded(plan.getId())
            ? R.string.maps_plan_downloaded : R.string.maps_plan_not_downloaded);
      // A new listener on each bind captures this plan, so a reused holder never reports its
      // previous plan.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            callback.onPlanClicked(plan);
         }
      });
   }

   @Override
   public int getItemCount() {
      // A null list is shown as empty.
      return plans != null ? plans.size() : 0;
   }

   static final class PlanViewHolder extends RecyclerView.ViewHolder {
      final TextView title;
      final TextView description;
      final TextView state;

      PlanViewHolder(View view) {
         super(view);
         title = view.findViewById(R.id.tv_title);
         description = view.findViewById(R.id.tv_desc);
         state = view.findViewById(R.id.tv_state);
      }
   }

}
