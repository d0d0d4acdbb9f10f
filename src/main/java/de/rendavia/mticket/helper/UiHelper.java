/*
 * Small static view helpers that keep no state between calls. scrollToFirstInvalid asks the form's
 * FieldHandler for its first invalid field and scrolls the enclosing ScrollView to it. The
 * keyboard methods go through the InputMethodManager. getColor resolves a colour from either a
 * resource or a theme attribute, and loadDrawable decodes Base64 image data, with or without a
 * data URL prefix, into a drawable.
 */
package de.rendavia.mticket.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FormField;

/**
 * View helpers: keyboard, colours, scrolling to invalid fields, images and the theme.
 */
public class UiHelper {

    /**
     * Scrolls so that the first invalid field of the form is at the top of the scroll view. Does
     * nothing when all fields are valid.
     */
    public static void scrollToFirstInvalid(FieldHandler fieldHandler, final ScrollView scrollView) {
        if (fieldHandler == null || scrollView == null) {
            return;
        }
        // The returned field must be a View, as the cast below needs; a FormField that isn't one
        // throws ClassCastException.
        FormField field = fieldHandler.findFirstInvalidField();
        if (field == null) {
            return;
        }
        // The field's top within the scroll view's content: its own top plus that of each parent
        // up to the scroll view.
        View view = (View) field;
        int top = view.getTop();
        ViewParent parent = view.getParent();
        // The loop stops at the scroll view or at a parent that isn't a View. For example, a field
        // at top 40 inside a layout at top 200 in the scroll view gives 240.
        while (parent instanceof View && parent != scrollView) {
            top += ((View) parent).getTop();
            parent = parent.getParent();
        }
        // Copied into a final local so the runnable can read it.
        final int y = top;
        // Posted, so the scroll runs after work already queued for the view, such as a pending
        // layout pass.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, y);
            }
        });
    }

    /**
     * Hides the soft keyboard shown for the view's window.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token ties the request to the view's window; flags 0 hide the keyboard
            // however it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard shown for the activity.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // Without a focused view the decor view stands in, since it belongs to the same window and
        // carries its token.
        hideKeyboard(view != null ? view : activity.getWindow().getDecorView());
    }

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void showKeyboard(final View view) {
        if (view == null) {
            return;
        }
        // Focus comes first so the keyboard has a target. The show is posted so it runs after the
        // focus change has been handled.
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // SHOW_IMPLICIT marks the request as not made directly by the user, so the
                    // system may decline to show the keyboard.
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * The colour of a colour resource, or of a theme attribute in the context's theme. An
     * attribute the theme doesn't set gives a transparent colour.
     *
     * @param id a colour (or colour state list) resource id or an attribute id
     */
    public static int getColor(Context context, int id) {
        // The resource's type name tells an attribute id from a colour id; getResourceTypeName
        // throws Resources.NotFoundException for an id that names no resource.
        if ("attr".equals(context.getResources().getResourceTypeName(id))) {
            TypedValue value = new TypedValue();
            // With resolveRefs true, references are followed, so resourceId names the resource the
            // attribute finally points to.
            if (!context.getTheme().resolveAttribute(id, value, true)) {
                LogCat.w("UiHelper", "getColor: attribute not set in the theme: " + context.getResources().getResourceName(id));
                return Color.TRANSPARENT;
            }
            // An attribute that points at a colour resource or colour state list is read through
            // ContextCompat. A literal colour in the theme arrives in data, with resourceId 0.
            if (value.resourceId != 0) {
                return ContextCompat.getColor(context, value.resourceId);
            }
            return value.data;
        }
        // A plain colour id goes straight to ContextCompat, which gives a colour state list's
        // default colour.
        return ContextCompat.getColor(context, id);
    }

    /**
     * @return dp converted to pixels for the device's display
     */
    public static float dpToPx(float dp) {
        // Uses the system resources' display metrics, so no context is needed; for example 16 dp
        // at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Decodes an image of the ticket data: Base64 image data, as a bare value or as a "data:" URL.
     *
     * @return the image, null for an empty value or one that is no image
     */
    public static Drawable loadDrawable(Context context, String image) {
        if (image == null || image.isEmpty()) {
            return null;
        }
        String data = image;
        // For example, "data:image/png;base64,ABC" keeps only "ABC", the part after the first
        // comma; a bare value is decoded as it is.
        if (data.startsWith("data:") && data.indexOf(',') > 0) {
            data = data.substring(data.indexOf(',') + 1);
        }
        try {
            // Bad Base64 throws IllegalArgumentException and bytes that are no image make
            // decodeByteArray return null; both end in a null result.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
        } catch (IllegalArgumentException e) {
            LogCat.w("UiHelper", "loadDrawable: no Base64 image");
            return null;
        }
    }

    /**
     * @return the theme the app declares for its activities
     */
    public static int getTheme(Context context) {
        // The theme id from the application's own manifest entry; a theme set on a single activity
        // is not looked at.
        return context.getApplicationInfo().theme;
    }
}
