/*
 * Reads the plan list from the "maps" content entry through ImageLoader with Gson's list type,
 * dropping null entries and plans without an id. A load failure is logged and gives an empty list,
 * so callers never see MenuLoadException.
 */
package app.galtador.ui;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The network plans the content manifest names (its "maps" entry, a JSON list of {@link MapPlan}).
 */
public final class MapPlanProvider {

    /** The content entry that lists the plans. */
    static final String ENTRY = "maps";

    private static final Type LIST_TYPE = new TypeToken<List<MapPlan>>() {}.getType();

    /**
     * The plans; none when the manifest has no plan list. Plans without an id are left out.
     */
    @SuppressWarnings("unchecked")
    public List<MapPlan> getPlans() {
        List<MapPlan> plans = new ArrayList<>();
        try {
            // A null result from the loader becomes an empty list.
            for (MapPlan plan : ListUtils.emptyIfNull((List<MapPlan>) ImageLoader.getInstance().load(ENTRY, LIST_TYPE))) {
                if (plan != null && plan.getId() != null) {
                    plans.add(plan);
                }
            }
        } catch (MenuLoadException e) {
            AppLogger.log("MapPlanProvider", e);
        }
        return plans;
    }

    /**
     * @return the plan with the id, or null
     */
    public MapPlan findPlan(String id) {
        // The whole list is loaded again on every call. Ids are non-null after filtering, so a
        // null id simply matches nothing, and with duplicate ids the first plan wins.
        for (MapPlan plan : getPlans()) {
            if (plan.getId().equals(id)) {
                return plan;
            }
        }
        return null;
    }
}
