/*
 * Holds a stored ticket holder and passes it between Android components as a Parcelable. The
 * parcel carries the id, the personalization map and the photo bytes in that order, and the Parcel
 * constructor reads them back in the same order. The transient Bitmap is left out, so an
 * unparcelled user has no image until setImage is called. scaleBitmap shrinks a photo to fit
 * IMAGE_SIZE, and getDisplayName builds a name from two personalization entries.
 */
package de.rendavia.mticket.model.ticketuser;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * A ticket holder kept on the device: the personalization values of the ticket form (keyed by
 * field name, e.g. first_name, last_name, birthday) and an optional photo as JPEG/PNG bytes. The
 * id is -1 until the user is stored. The decoded photo is cached, but not parcelled.
 */
public class TicketUser implements Parcelable {

    /**
     * Gson type of the personalization map.
     */
    public static final Type PERSONALIZATION_TYPE = new TypeToken<HashMap<String, String>>() {
    }.getType();

    /**
     * Android uses this static CREATOR to rebuild a TicketUser from a parcel; newArray serves
     * typed array creation.
     */
    public static final Parcelable.Creator<TicketUser> CREATOR = new Parcelable.Creator<TicketUser>() {
        @Override
        public TicketUser createFromParcel(Parcel in) {
            return new TicketUser(in);
        }

        @Override
        public TicketUser[] newArray(int size) {
            return new TicketUser[size];
        }
    };

    /**
     * Longest edge, in pixels, of the photo shown in lists and fields.
     */
    private static final int IMAGE_SIZE = 256;

    private long id;
    private HashMap<String, String> personalization;
    private byte[] imageBytes;
    /**
     * Cached decoded photo; it is transient and not parcelled, so it is null after Gson or parcel
     * reading.
     */
    private transient Bitmap image;

    public TicketUser(long id, HashMap<String, String> personalization, byte[] imageBytes) {
        this.id = id;
        this.personalization = personalization;
        this.imageBytes = imageBytes;
    }

    protected TicketUser(Parcel in) {
        id = in.readLong();
        // readMap fills an existing map, so a fresh HashMap is created first; the String class
        // loader resolves the keys and values.
        personalization = new HashMap<>();
        in.readMap(personalization, String.class.getClassLoader());
        // Returns null when writeByteArray was given null, so a user without a photo stays without
        // one.
        imageBytes = in.createByteArray();
    }

    /**
     * Scales a photo down so that its longest edge is at most IMAGE_SIZE pixels, keeping its
     * proportions. Smaller photos are returned as they are.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        if (longest <= IMAGE_SIZE) {
            return bitmap;
        }
        // For example, a 1024x768 photo has a longest edge of 1024, giving a scale of 0.25, and
        // becomes 256x192.
        float scale = (float) IMAGE_SIZE / longest;
        // Math.max keeps each side at least 1 pixel: for a 2000x3 strip the height 0.384 would
        // round to 0 and is set to 1 instead. The last argument turns on filtering.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public HashMap<String, String> getPersonalization() {
        return personalization;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * First and last name, separated by a space; empty if neither is set.
     */
    public String getDisplayName() {
        StringBuilder name = new StringBuilder();
        if (personalization != null) {
            String firstName = personalization.get("first_name");
            String lastName = personalization.get("last_name");
            if (firstName != null && !firstName.isEmpty()) {
                name.append(firstName);
            }
            if (lastName != null && !lastName.isEmpty()) {
                // The space is added only between two names, so a last name on its own has no
                // leading space.
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(lastName);
            }
        }
        return name.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeMap(personalization);
        dest.writeByteArray(imageBytes);
    }
}
