/*
 * Checks the image held by a profile image view against a minimum or maximum width, height or byte
 * count. The type string, such as "max_width", is packed into a bit spec. Its limit is read from
 * the config entry of the same name, and the message comes from the "message" entry.
 */
package de.rendavia.mticket.view.validator;

import com.google.gson.JsonObject;
import de.rendavia.mticket.view.viewtypes.FieldViewType;
import de.rendavia.mticket.view.viewtypes.ProfileImageViewType;

public class SizeValidator extends Validator {
   private static final int ATTR_HEIGHT = 1;
   private static final int ATTR_SIZE = 3;
   private static final int ATTR_WIDTH = 2;
   private static final int COMPARISON_MASK = 12;
   private static final int MAX = 8;
   private static final int MIN = 4;
   private final int limit;
   private final int spec;
   private final ProfileImageViewType target;

   public SizeValidator(ProfileImageViewType target, String type, JsonObject config) {
      super(type, target, config.get("message").getAsString());
      this.target = target;
      int parsedSpec = parseSpec(type);
      if (parsedSpec != -1) {
         this.spec = parsedSpec;
         this.limit = config.get(type).getAsInt();
      } else {
         throw new IllegalArgumentException("type == " + type);
      }
   }

   /**
    * True for exactly the type strings the constructor accepts, so callers can test a type before
    * constructing and avoid the IllegalArgumentException.
    */
   public static boolean isValidSpec(String type) {
      boolean valid;
      if (parseSpec(type) != -1) {
         valid = true;
      } else {
         valid = false;
      }

      return valid;
   }

   /**
    * The prefix sets the comparison bits and the suffix sets the attribute bits. "max_width" gives
    * 8|2 = 10 and "min_size" gives 4|3 = 7, while an unknown prefix or suffix yields -1.
    */
   private static int parseSpec(String type) {
      int spec;
      if (type.startsWith("min_")) {
         spec = 4;
      } else {
         if (!type.startsWith("max_")) {
            return -1;
         }

         spec = 8;
      }

      if (type.endsWith("_width")) {
         spec |= 2;
      } else if (type.endsWith("_height")) {
         spec |= 1;
      } else {
         if (!type.endsWith("_size")) {
            spec = -1;
         } else {
            spec |= 3;
         }
      }

      return spec;
   }

   @Override
   public boolean check(FieldViewType view, boolean formatted) {
      // Without an image there is nothing to measure, so the check passes.
      if (!this.target.hasImage()) {
         return true;
      }

      int length;
      // the low two bits of the spec select the measured attribute
      switch (this.spec & 3) {
         case ATTR_HEIGHT:
            length = this.target.getBitmap().getHeight();
            break;
         case ATTR_WIDTH:
            length = this.target.getBitmap().getWidth();
            break;
         case ATTR_SIZE:
            // Size means the length of the image's byte array.
            length = this.target.getImageBytes().length;
            break;
         default:
            throw new IllegalStateException("spec == 0x" + Integer.toHexString(this.spec));
      }

      // Both bounds are inclusive: with spec 10 and limit 800, a bitmap 800 wide passes and one
      // 801 wide fails.
      switch (this.spec & COMPARISON_MASK) {
         case MIN:
            return length >= this.limit;
         case MAX:
            return length <= this.limit;
         default:
            throw new IllegalStateException("spec == 0x" + Integer.toHexString(this.spec));
      }
   }
}
