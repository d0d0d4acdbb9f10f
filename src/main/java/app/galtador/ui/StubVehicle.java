/*
 * Fallback vehicle with type and sub type 0, no providers, and parceling left to Vehicle. Its
 * JsonAdapter reads the type number first and then deserializes the whole object again as the
 * class registered for that type, or as StubVehicle when there is none.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * A vehicle of a type the app does not know (no class in Vehicle.getVehicleClass): type and sub
 * type 0, no providers; only its provider code is kept.
 */
public class StubVehicle extends Vehicle {

    public static final Parcelable.Creator<StubVehicle> CREATOR = new UnresolvedCreator();

    public StubVehicle() {
    }

    public final int getType() {
        return 0;
    }

    public final int getSubType() {
        return 0;
    }

    public final List<String> getProviders() {
        return Collections.emptyList();
    }

    public final boolean isReal() {
        return true;
    }

    public int describeContents() {
        return 0;
    }

    public StubVehicle(Parcel parcel) {
        super(parcel);
    }

    /**
     * Reads a vehicle from the content server's JSON ({"type", "providerCode"}) as the class of its
     * type (Vehicle.getVehicleClass); a type without a class is read as a StubVehicle.
     */
    public static final class JsonAdapter implements JsonDeserializer<Vehicle> {
        @Override
        public Vehicle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            // A missing type is treated as 0, and a type with no registered class falls back to
            // StubVehicle, so unknown vehicles still parse instead of failing.
            int type = object.has("type") ? object.get("type").getAsInt() : 0;
            Class<? extends Vehicle> vehicleClass = Vehicle.getVehicleClass(type);
            return context.deserialize(json, (vehicleClass != null) ? vehicleClass : StubVehicle.class);
        }
    }
}
