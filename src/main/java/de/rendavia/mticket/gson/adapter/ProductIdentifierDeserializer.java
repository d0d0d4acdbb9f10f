/*
 * Reads product identifier objects into JsonProductIdentifier, which keeps a private copy of every
 * member and also sets type and service on the base class. Equality, hash code, display string
 * and, through ProductIdentifierSerializer, the JSON written back are all built by toJson. toJson
 * takes type and service from the getters, so a later setType or setService shows up there, while
 * the other members come from the stored copy. Parcelling writes the base fields and then the
 * stored object, and the parcel constructor reads them back in that order.
 */
package de.rendavia.mticket.gson.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads a product identifier object, for example {"type": "tickeos", "service": "sbs", "ref":
 * "42"}. Besides type and service, every other member is kept so that the identifier can be sent
 * back to the backend unchanged; all of them decide equality. The display string, which the database
 * stores, is this same object as JSON text.
 */
public class ProductIdentifierDeserializer implements JsonDeserializer {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		if (json.isJsonNull()) {
			return null;
		}
		if (!json.isJsonObject()) {
			throw new JsonParseException("Expected product identifier object, found " + json);
		}
		JsonObject object = json.getAsJsonObject();
		// deepCopy detaches the stored members from the parsed tree, so later edits to that tree
		// don't reach the identifier.
		JsonProductIdentifier identifier = new JsonProductIdentifier(object.deepCopy());
		// A number for type, such as 7, is stored as its text "7". A missing or null type leaves
		// the base value unset.
		if (!GsonProvider.isJsonNull(object.get("type"))) {
			identifier.setType(object.get("type").getAsString());
		}
		if (!GsonProvider.isJsonNull(object.get("service"))) {
			identifier.setService(object.get("service").getAsString());
		}
		return identifier;
	}

	/**
	 * The identifier the deserializer builds. Its display string is its JSON with type and
	 * service first and the other members sorted by name, so equal identifiers give equal
	 * database keys. Written by its runtime type (e.g. Gson.toJsonTree(identifier)) it is the same
	 * object again.
	 */
	@JsonAdapter(ProductIdentifierSerializer.class)
	public static class JsonProductIdentifier extends ProductIdentifier {

		/**
		 * Holds all members as read, including type and service. It is never null, because the
		 * parcel path substitutes an empty object.
		 */
		private final JsonObject properties;

		JsonProductIdentifier(JsonObject properties) {
			this.properties = properties;
		}

		protected JsonProductIdentifier(Parcel parcel) {
			// Base fields come first in the parcel, matching writeToParcel, so the JSON element
			// must be read after super.
			super(parcel);
			JsonObject object = GsonProvider.getAsJsonObjectOrNull(ParcelJsonUtils.readJsonElement(parcel));
			// A parcelled element that isn't an object gives an empty member set.
			properties = object != null ? object : new JsonObject();
		}

		/**
		 * Type, service, then the remaining members in name order.
		 */
		JsonObject toJson() {
			JsonObject json = new JsonObject();
			if (getType() != null) {
				json.addProperty("type", getType());
			}
			if (getService() != null) {
				json.addProperty("service", getService());
			}
			// TreeMap sorts by key, so {"zone": "A", "ref": "42"} and {"ref": "42", "zone": "A"}
			// give the same text. Type and service stored in properties are skipped because the
			// getter values replace them.
			Map<String, JsonElement> others = new TreeMap<>();
			for (Map.Entry<String, JsonElement> entry : properties.entrySet()) {
				if (!"type".equals(entry.getKey()) && !"service".equals(entry.getKey())) {
					others.put(entry.getKey(), entry.getValue());
				}
			}
			for (Map.Entry<String, JsonElement> entry : others.entrySet()) {
				// The member elements are added by reference and are shared with properties.
				json.add(entry.getKey(), entry.getValue());
			}
			return json;
		}

		/**
		 * Type and service name the backend; the other members (such as "ref") name the product.
		 */
		@Override
		public boolean equals(Object o) {
			// Only another JsonProductIdentifier can be equal, even if a plain ProductIdentifier
			// has the same type and service.
			return o instanceof JsonProductIdentifier && toJson().equals(((JsonProductIdentifier) o).toJson());
		}

		@Override
		public int hashCode() {
			// Built from the same toJson as equals, so equal identifiers hash alike. Each call
			// rebuilds the object.
			return toJson().hashCode();
		}

		@Override
		public boolean isValid() {
			// Only type and service are checked, and the other members may be missing.
			return getType() != null && !getType().isEmpty() && getService() != null && !getService().isEmpty();
		}

		@Override
		public String toDisplayString() {
			// For type "tickeos", service "sbs" and ref "42", the text lists type, then service,
			// then ref.
			return GsonProvider.getGson().toJson(toJson());
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// Written after the base fields, which the parcel constructor relies on.
			ParcelJsonUtils.writeJsonElement(properties, dest);
		}

		public static final Parcelable.Creator<JsonProductIdentifier> CREATOR = new Parcelable.Creator<JsonProductIdentifier>() {
			@Override
			public JsonProductIdentifier createFromParcel(Parcel in) {
				return new JsonProductIdentifier(in);
			}

			@Override
			public JsonProductIdentifier[] newArray(int size) {
				return new JsonProductIdentifier[size];
			}
		};
	}

}
