/*
 * Holds a form field's profile image either as encoded bytes or as a decoded Bitmap, converting
 * lazily between the two, with dataIsSource telling which one is authoritative. Images arrive from
 * a camera capture (launchCamera, then onActivityResult), a gallery pick started by
 * PickClickListener, a contact photo, or setValue; the first three pass through processBitmap,
 * which rotates by the stored EXIF orientation and scales down to the product field's width and
 * height. saveState and restoreState move the image through a private SharedPreferences file and
 * keep only its key in the Bundle. addToJson sends "keep" for an unchanged image and Base64 JPEG
 * otherwise. A load blocked by missing storage permission can park its URI in selectedUri for
 * onResume to retry.
 */
package de.rendavia.mticket.view.viewtypes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.PermissionUtils;
import de.rendavia.mticket.crypto.CryptoUtils;
import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.validator.SizeValidator;
import de.rendavia.mticket.view.validator.ValidatorList;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.PlainViewHolder;

import app.galtador.ui.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Form field for picking or capturing a profile image.
 */
public class ProfileImageViewType extends FieldViewType {

    /**
     * Both views are found in createViewHolder; updatePreview writes to them, so it must not run
     * before the view holder exists.
     */
    private ImageView imageView;
    private TextView hintView;

    // Camera state
    private Uri tempUri = null;
    /**
     * File the camera app writes to; launchCamera sets it together with tempUri, the capture
     * result is decoded from it, and clearTempFiles deletes it.
     */
    private String tempFilePath = null;

    // Avatar
    private byte[] imageData = null;
    /**
     * Either this or imageData may be null; hasImage is true when at least one is set, and
     * getBitmap and getImageBytes fill the missing one on demand.
     */
    private Bitmap bitmap;
    /**
     * True when imageData came from setValue or restored data, false when bitmap is the source;
     * saveState persists only the form this flag names.
     */
    private boolean dataIsSource;
    /**
     * When false, updatePreview skips setting the bitmap again, so only a changed image is pushed
     * to the ImageView.
     */
    private boolean needsRefresh = true;
    /**
     * Set when a camera capture or pick returns RESULT_OK and carried through saved state.
     */
    private boolean userSetValue = false;
    /**
     * Decides whether addToJson sends the image bytes or only "keep".
     */
    private boolean valueModified;
    /**
     * When false, addToJson writes nothing for this field.
     */
    private boolean saveEnabled = true;
    /**
     * EXIF orientation of the last captured or picked image; processBitmap rotates by it. Picking
     * an image resets it before that image's EXIF is read.
     */
    private int orientation;

    // Image whose loading waits for the storage permission
    Uri selectedUri = null;

    public ProfileImageViewType(final FormField formField) {
        super(formField);
    }

    /**
     * A contact photo carries no EXIF data to read, so orientation is reset first and
     * processBitmap applies no rotation.
     */
    public void loadContactPhoto(final Uri uri) throws FileNotFoundException {
        orientation = ExifInterface.ORIENTATION_NORMAL;
        final ContentResolver contentResolver = getContext().getContentResolver();

        InputStream input = null;
        try {
            // The third argument asks for the high-resolution photo when the contact has one.
            input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, true);
            if (input == null) {
                throw new FileNotFoundException();
            }
            final Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap != null) {
                processBitmap(bitmap);
                // The field keeps only the scaled copy drawn by processBitmap, so the decoded
                // bitmap is released here.
                bitmap.recycle();
            } else {
                LogCat.e("ViewTypeProfileImage", "loadImage: failed to decode image");
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogCat.stackTrace("ViewTypeProfileImage", e);
                }
            }
        }
    }

    @Override
    public void restoreState(final Bundle state) {
        // Keys are built with getStateKey, so they match the ones saveState wrote.
        tempUri = state.getParcelable(getStateKey(ProfileImageViewType.class, "TEMP_URI"));
        tempFilePath = state.getString(getStateKey(ProfileImageViewType.class, "TEMP_FILE"));

        // When no image was saved, imageData and bitmap are left as they are.
        if (state.getBoolean(getStateKey(ProfileImageViewType.class, "HAS_BITMAP")) && getContext() != null) {
            final SharedPreferences stateStore = getContext().getSharedPreferences(
                "viewTypeProfileImage", Context.MODE_PRIVATE);
            dataIsSource = state.getBoolean(getStateKey(ProfileImageViewType.class, "DATA_IS_SOURCE"));
            if (dataIsSource) {
                String key = state.getString(getStateKey(ProfileImageViewType.class, "IMAGE_DATA"));
                // The Bundle holds only the preference key; the Base64 text itself is read from
                // the preferences file.
                imageData = Base64.decode(stateStore.getString(key, null), Base64.NO_WRAP);
            } else {
                String key = state.getString(getStateKey(ProfileImageViewType.class, "BITMAP"));
                byte[] data = Base64.decode(stateStore.getString(key, null), Base64.NO_WRAP);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            // The whole preferences file is emptied after reading, so a stored image is read back
            // at most once.
            stateStore.edit().clear().apply();
        }

        userSetValue = state.getBoolean(getStateKey(ProfileImageViewType.class, "USER_SET_VALUE"));
        valueModified = state.getBoolean(getStateKey(ProfileImageViewType.class, "VALUE_IS_MODIFIED"));
        selectedUri = state.getParcelable(getStateKey(ProfileImageViewType.class, "SELECTED_URI"));

        // Forcing a refresh makes updatePreview push the restored image even if the flag was false
        // before.
        needsRefresh = true;
        updatePreview();
    }

    @Override
    public void saveState(final Bundle state) {
        state.putParcelable(getStateKey(ProfileImageViewType.class, "TEMP_URI"), tempUri);
        state.putString(getStateKey(ProfileImageViewType.class, "TEMP_FILE"), tempFilePath);

        // Written in every case, so restoreState knows whether to look for image data at all.
        state.putBoolean(getStateKey(ProfileImageViewType.class, "HAS_BITMAP"), hasImage());

        if (hasImage() && getContext() != null) {
            state.putBoolean(getStateKey(ProfileImageViewType.class, "DATA_IS_SOURCE"), dataIsSource);

            // The image goes to shared preferences; the bundle only keeps its key
            final SharedPreferences.Editor stateStore =
                getContext().getSharedPreferences("viewTypeProfileImage", Context.MODE_PRIVATE).edit();

            // The flag must match the populated form; an image held in the other field only would
            // throw here.
            if (dataIsSource) {
                if (imageData == null) {
                    throw new IllegalStateException("data == null");
                }
                final String data = Base64.encodeToString(imageData, Base64.NO_WRAP);
                // The key is computed by CryptoUtils.hash from the encoded text and is the only
                // part of the image stored in the Bundle.
                final String key = CryptoUtils.hash(data);
                stateStore.putString(key, data);
                state.putString(getStateKey(ProfileImageViewType.class, "IMAGE_DATA"), key);
            } else {
                if (bitmap == null) {
                    throw new IllegalStateException("bitmap == null");
                }
                ByteArrayOutputStream bitmapByteArray = new ByteArrayOutputStream();
                // Quality 100 keeps the saved copy close to the in-memory bitmap; the value sent
                // by addToJson uses 80 instead.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapByteArray);
                final String data = Base64.encodeToString(bitmapByteArray.toByteArray(),
                    Base64.NO_WRAP);
                final String key = CryptoUtils.hash(data);
                stateStore.putString(key, data);
                state.putString(getStateKey(ProfileImageViewType.class, "BITMAP"), key);
            }

            // apply writes the preferences asynchronously, so saveState does not block on disk.
            stateStore.apply();
        }

        state.putBoolean(getStateKey(ProfileImageViewType.class, "USER_SET_VALUE"), userSetValue);
        state.putBoolean(getStateKey(ProfileImageViewType.class, "VALUE_IS_MODIFIED"), valueModified);
        state.putParcelable(getStateKey(ProfileImageViewType.class, "SELECTED_URI"), selectedUri);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 10: camera capture, 11: image pick, 12: camera permission request
        if (requestCode == 12) {
            // Reached after the camera permission request; launchCamera checks the permission
            // again itself before starting the camera.
            launchCamera();
        } else if (requestCode == 10) {
            // The grants were only needed while the camera app wrote the file; nulling tempUri
            // leaves clearTempFiles with just the file to delete.
            if (tempUri != null) {
                getContext().revokeUriPermission(tempUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                tempUri = null;
            }

            // On a cancelled capture the temp file stays until the next launchCamera, which clears
            // it first.
            if (resultCode == Activity.RESULT_OK) {
                userSetValue = true;

                try {
                    // EXIF is read before decoding so processBitmap can rotate; on IOException
                    // orientation keeps its previous value.
                    ExifInterface exif = new ExifInterface(tempFilePath);
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                    LogCat.v("ViewTypeProfileImage", "mOrientation: " + orientation);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final Bitmap bitmap = BitmapFactory.decodeFile(tempFilePath);
                if (bitmap != null) {
                    processBitmap(bitmap);
                    bitmap.recycle();
                } else {
                    LogCat.e("ViewTypeProfileImage", "loadImage: failed to decode image");
                }

                // Runs only after a successful capture, once the file has been decoded.
                clearTempFiles();
            }
        } else if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                userSetValue = true;

                final Uri uri = data.getData();

                if (uri != null) {
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    try {
                        // EXIF is read from the URI's path. If that is not a readable file, the
                        // IOException is logged and the orientation stays normal.
                        ExifInterface exif = new ExifInterface(uri.getPath());
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                        LogCat.v("ViewTypeProfileImage", "mOrientation: " + orientation);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Passing true lets a SecurityException lead to the rationale dialog or a
                    // permission request through the host.
                    tryLoadExternalImage(uri, true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pending URI is cleared before loading, so it is retried once; passing false means a
        // second SecurityException does not prompt again.
        final Uri uri = selectedUri;
        selectedUri = null;
        if (uri != null) {
            tryLoadExternalImage(uri, false);
        }
    }

    @Override
    protected void onItemClicked(final BaseViewHolder holder) {
        // Pick and capture are always offered; delete is added only when there is an image to
        // remove.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.tickeos_msg_pick_or_capture_profileimage)
                .setNeutralButton(R.string.tickeos_btn_profileimage_pick, new PickClickListener(this))
                .setPositiveButton(R.string.tickeos_btn_profileimage_capture,
                        new CaptureClickListener(this));
        if (hasImage()) {
            dialog.setNegativeButton(R.string.tickeos_btn_delete, new DeleteClickListener(this));
        }
        dialog.show();
    }

    @Override
    protected ValidatorList createValidators() {
        // The optional "validators" param is an array of objects, each with a "type" string.
        JsonElement json = getProductField().getParams().get("validators");

        ValidatorList list = new ValidatorList();
        if (!GsonProvider.isJsonNull(json)) {
            for (final JsonElement element : json.getAsJsonArray()) {
                if (GsonProvider.isJsonNull(element)) {
                    continue;
                }

                final JsonObject spec = element.getAsJsonObject();
                final String type = spec.get("type").getAsString();
                SizeValidator val = null;

                // Entries whose type SizeValidator.isValidSpec rejects are skipped; only
                // SizeValidator instances are built here.
                if (SizeValidator.isValidSpec(type)) {
                    val = new SizeValidator(this, type, spec);
                }

                if (val != null) {
                    list.add(val);
                }
            }
        }

        // The base class validators run after the size validators.
        list.addAll(super.createValidators());

        return list;
    }

    @Override
    public void addToJson(final JsonObject data, final boolean emptyAllowed,
                           final boolean validated) {
        // Nothing is written when there is no image or saving was disabled.
        if (saveEnabled && hasImage()) {
            if (!valueModified) {
                // "keep" stands for the current image unchanged, so the bytes are not sent again.
                putValue(data, "keep");
            } else {
                // getImageBytes encodes the bitmap as JPEG at quality 80 if no bytes are cached
                // yet.
                putValue(data, Base64.encodeToString(getImageBytes(), Base64.NO_WRAP));
            }
        }
    }

    @Override
    public void setValue(final String valueStr) {
        clearError();
        getFormField().notifyValueChanged();

        // Null and "keep" change nothing but the preview, since they mean the current image stays.
        if (valueStr != null && !"keep".equals(valueStr)) {
            final byte[] data = Base64.decode(valueStr, Base64.DEFAULT);
            // Setting the same bytes again is ignored, so the field is not marked modified or
            // refreshed for it.
            if (imageData == null || !Arrays.equals(data, imageData)) {
                final JsonElement value = getInitialValue();
                // Modified means the string differs from the initial value; for example, an
                // initial primitive "abc" and setValue("abc") gives false, while a non-primitive
                // initial value is compared with "".
                valueModified =
                    !valueStr.equals((value instanceof JsonPrimitive) ? value.getAsString() : "");
                dataIsSource = true;
                imageData = data;
                // The decoded bitmap is rebuilt lazily from imageData by getBitmap when the
                // preview needs it.
                bitmap = null;
                needsRefresh = true;
                getFormField().refresh();
            }
        }

        updatePreview();
    }

    @Override
    protected BaseViewHolder createViewHolder(final LayoutInflater inflater,
                                              final ProductField productField) {
        final View v = inflater.inflate(R.layout.tickeos_layoutfield_icon, getFormField(), false);
        imageView = v.findViewById(R.id.img_icon);
        hintView = v.findViewById(R.id.tv_hint);
        return new PlainViewHolder((ViewGroup) v);
    }

    @Override
    public boolean isEmpty(final boolean isOptional) {
        // Empty means neither imageData nor bitmap is set, whatever isOptional says.
        return !hasImage();
    }

    @Override
    protected void bindValue(final BaseViewHolder holder, final String message,
                                 final int changeType) {
        // Only change type 1 redraws the preview before the base class binds the value.
        if (changeType == 1) {
            updatePreview();
        }
        super.bindValue(holder, message, changeType);
    }

    public void clearImage() {
        // The old bitmap is recycled before the reference is dropped; callers must not keep using
        // a bitmap taken from getBitmap.
        if (bitmap != null) {
            bitmap.recycle();
        }
        imageData = null;
        bitmap = null;
        needsRefresh = true;
        // With no image left, addToJson still writes nothing, since it requires hasImage.
        valueModified = true;
        getFormField().notifyValueChanged();
        updatePreview();
        getFormField().refresh();
    }

    public boolean hasImage() {
        return imageData != null || bitmap != null;
    }

    public void setSaveEnabled(final boolean enabled) {
        saveEnabled = enabled;
    }

    /**
     * Revokes the camera's URI grants and deletes the capture file; both fields end null, so
     * calling it twice is harmless.
     */
    private void clearTempFiles() {
        if (tempUri != null) {
            getContext().revokeUriPermission(tempUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            tempUri = null;
        }
        if (tempFilePath != null) {
            new File(tempFilePath).delete();
            tempFilePath = null;
        }
    }

    private void updatePreview() {
        // With no image the default user drawable is shown, whatever needsRefresh says.
        if (!hasImage()) {
            imageView.setImageResource(R.drawable.tickeos_default_user_image);
        } else if (needsRefresh) {
            // getBitmap may decode imageData here the first time the preview is drawn.
            imageView.setImageBitmap(getBitmap());
            needsRefresh = false;
        }
        // The product field's hint wins; otherwise a fixed edit hint is shown.
        if (getFormField() != null && getProductField() != null
                && getProductField().getHint() != null) {
            hintView.setText(getProductField().getHint());
        } else {
            hintView.setText(R.string.tickeos_fieldhint_profileimage_edit);
        }
    }

    public void launchCamera() {
        String mediaPath;
        Uri mediaUri;
        File storageDirectory;
        File mediaFile;

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Any file and grant left from an earlier capture are dropped before a new target is
        // created.
        clearTempFiles();

        storageDirectory = new File(getContext().getCacheDir(), "tickeos_cache");
        if (!storageDirectory.exists()) {
            storageDirectory.mkdirs();
        }
        // The timestamp in the name gives each capture its own file in the cache subfolder.
        mediaFile = new File(storageDirectory, "profile_" + System.currentTimeMillis() + ".jpg");
        mediaPath = mediaFile.getAbsolutePath();
        tempFilePath = mediaPath;
        // The authority is the package name plus ".tickeos_fileprovider", which has to match a
        // FileProvider the app declares.
        mediaUri = FileProvider.getUriForFile(getContext(),
            getContext().getPackageName() + ".tickeos_fileprovider", mediaFile);

        tempUri = mediaUri;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // A null result means no app can take pictures, which leads to the error dialog below.
        ComponentName res = intent.resolveActivity(getContext().getPackageManager());
        if (null != res) {
            // The runtime check applies only when CAMERA is declared in the manifest; undeclared,
            // the capture intent is started directly.
            if (PermissionUtils.isPermissionDeclared(getContext(), Manifest.permission.CAMERA)
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 12 brings control back through onActivityResult, which calls
                // launchCamera again.
                getHost().requestPermissions(new String[]{Manifest.permission.CAMERA}, 12);
            } else {
                // The grant goes to the resolved package, and setComponent sends the intent to
                // that same package, so the app that writes the file holds the permission.
                getContext().grantUriPermission(res.getPackageName(), mediaUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                tempUri = mediaUri;
                intent.setComponent(res);
                // Request code 10 sends the result to the capture branch of onActivityResult,
                // which reads tempFilePath.
                startActivityForResult(intent, 10);
            }
        } else {
            ErrorDialogs.createBaseBuilder(getContext())
                       .setMessage(R.string.tickeos_msg_capture_activity_not_found)
                       .show();
            TrackingManager.getTracker().trackErrorEvent("global",
                getContext().getString(R.string.tickeos_msg_capture_activity_not_found));
        }
    }

    /**
     * FileNotFoundException from openInputStream and any SecurityException pass to the caller;
     * tryLoadExternalImage handles both.
     */
    private void loadImageFromUri(final Uri uri) throws FileNotFoundException {
        final ContentResolver contentResolver = getContext().getContentResolver();

        InputStream input = null;
        try {
            input = contentResolver.openInputStream(uri);
            final Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap != null) {
                processBitmap(bitmap);
                bitmap.recycle();
            } else {
                LogCat.e("ViewTypeProfileImage", "loadImage: failed to decode image");
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogCat.stackTrace("ViewTypeProfileImage", e);
                }
            }
        }
    }

    /**
     * Unlike the other loaders, this one resolves SecurityException by checking the storage
     * permission and, when cameraRequest is true, asking for it.
     */
    private void tryLoadExternalImage(final Uri uri, final boolean cameraRequest) {
        try {
            loadImageFromUri(uri);
        } catch (final FileNotFoundException e) {
            LogCat.stackTrace("ViewTypeProfileImage", e);
        } catch (SecurityException e) {
            LogCat.w("ViewTypeProfileImage", "tryLoadExternalImage: SecurityException");
            // Permission not in the manifest: nothing can be requested, so the failure is only
            // logged.
            if (!PermissionUtils.isPermissionDeclared(getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                LogCat.e("ViewTypeProfileImage",
                    "tryLoadExternalImage: permission READ_EXTERNAL_STORAGE is not enabled");
            } else if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
                // Already granted yet still refused, so the user gets a toast instead of another
                // request.
                LogCat.e("ViewTypeProfileImage",
                        "tryLoadExternalImage: permission is enabled but load failed");
                Toast.makeText(getContext(), R.string.tickeos_msg_image_pick_permission_denied,
                        Toast.LENGTH_LONG).show();
            } else if (cameraRequest) {
                // When a rationale should be shown, the dialog explains first and
                // StoragePermissionDialogListener gets the URI; nothing is parked in selectedUri.
                if (getHost().shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    selectedUri = null;
                    new AlertDialog.Builder(getContext())
                        .setTitle(R.string.tickeos_title_need_permission_storage)
                        .setMessage(R.string.tickeos_msg_permission_required_profilepicture)
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .setPositiveButton(R.string.dialog_set,
                            new StoragePermissionDialogListener(this, uri))
                        .show();
                } else {
                    // The URI waits in selectedUri while the host asks for the permission, and
                    // onResume loads it once.
                    selectedUri = uri;
                    getHost()
                        .notifyFieldPermissionRequired(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        }
    }

    private void processBitmap(final Bitmap src) {
        final JsonElement widthJson = getProductField().getParams().get("width");
        int width = GsonProvider.isJsonNull(widthJson) ? 0 : widthJson.getAsInt();
        final JsonElement heightJson = getProductField().getParams().get("height");
        int height = GsonProvider.isJsonNull(heightJson) ? 0 : heightJson.getAsInt();
        // A missing dimension takes the other one; without both, 512 is used
        if (width == 0 && height == 0) {
            width = height = 512;
        } else if (width == 0) {
            width = height;
        } else if (height == 0) {
            height = width;
        }

        // The scaled bitmap becomes the source, so cached bytes are dropped and getImageBytes
        // re-encodes them later.
        dataIsSource = false;
        if (bitmap != null) {
            bitmap.recycle();
        }
        imageData = null;
        // The local bitmap shadows the field; after the switch it is either src or a rotated copy,
        // since rotateBitmap recycles src.
        Bitmap bitmap = src;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(src, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(src, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(src, 270);
                break;
            default:
        }

        // Example with the 512 default and a 1024 by 768 bitmap: both limits are 512, the factors
        // are 0.5 and about 0.667, the larger 0.667 wins, and the result is 682 by 512.
        final int maxWidth = Math.min(width, bitmap.getWidth());
        final int maxHeight = Math.min(height, bitmap.getWidth());
        final float widthFactor = (float) maxWidth / (float) bitmap.getWidth();
        final float heightFactor = (float) maxHeight / (float) bitmap.getHeight();
        float factor = Math.max(widthFactor, heightFactor);
        // Never scale up
        if (factor > 1.0) {
            factor = 1.0F;
        }

        // The casts truncate, so scaled sizes round down.
        final int scaledWidth = (int) (factor * bitmap.getWidth());
        final int scaledHeight = (int) (factor * bitmap.getHeight());

        final Bitmap scaled = Bitmap.createBitmap(
            scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        scaled.setDensity(bitmap.getDensity());
        final Canvas canvas = new Canvas(scaled);

        canvas.drawColor(0xffff0000);

        // Scaling the canvas before drawing shrinks the whole bitmap into the new one in a single
        // draw.
        canvas.scale(factor, factor);
        canvas.drawBitmap(bitmap, 0, 0, null);

        this.bitmap = scaled;
        needsRefresh = true;
        // Every processed image counts as a change, so addToJson sends its bytes instead of
        // "keep".
        valueModified = true;
        getFormField().notifyValueChanged();
        updatePreview();
        getFormField().refresh();
    }

    /**
     * The input bitmap is recycled, so callers must use only the returned one; for 90 and 270
     * degrees width and height swap.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return rotated;
    }

    public byte[] getImageBytes() {
        // The JPEG at quality 80 is cached in imageData, so later calls return the same bytes
        // until the image changes; null when there is no image.
        if (imageData == null && bitmap != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
            imageData = bytes.toByteArray();
        }
        return imageData;
    }

    public Bitmap getBitmap() {
        // Decoded once from imageData and cached; stays null if there is no image or the bytes
        // cannot be decoded.
        if (bitmap == null && imageData != null) {
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }
        return bitmap;
    }

    public void setBitmap(final Bitmap value) {
        // Passing the current bitmap returns at once, so it is not recycled while still in use.
        if (value == bitmap) {
            return;
        }
        if (bitmap != null) {
            // The field takes over the new bitmap and recycles the one it held before.
            bitmap.recycle();
        }
        dataIsSource = false;
        imageData = null;
        valueModified = true;
        getFormField().notifyValueChanged();
        bitmap = value;
        needsRefresh = true;
        updatePreview();
    }

}
