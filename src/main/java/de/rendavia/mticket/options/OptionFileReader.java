/*
 * Loads an OptionStructure from a raw JSON resource. The name is first looked up as given and then
 * as the fallback. Parsing uses Gson with a BaseOptionItemDeserializer that receives the context
 * and fragment to build the items. After parsing, each group's name is resolved against the
 * resources. A missing resource, empty content or invalid JSON yields an empty OptionStructure
 * instead of null.
 */
package de.rendavia.mticket.options;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.LocaleHelper;
import de.rendavia.mticket.options.items.BaseOptionItem;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OptionFileReader {

    private static final String TAG = "OptionFileReader";
    private static final String ENCODING = "UTF-8";
    private String mFilename;
    private String mFallbackFilename;
    private Context mContext;
    private BaseOptionFragment mFragment;

    /**
     * default constructor
     *
     * @param filename the name of the raw option resource
     * @param fallbackFilename the name of the raw resource used if filename is not found
     */
    public OptionFileReader(@NonNull final Context context, @NonNull final String filename, @NonNull final String fallbackFilename, @NonNull final BaseOptionFragment fragment) {
        super();

        this.mContext = context;
        this.mFilename = filename;
        this.mFallbackFilename = fallbackFilename;
        this.mFragment = fragment;
    }

    /**
     * @return the resource id of the mFilename given in the constructor
     */
    private int getResourceId() {
        Resources packageResources = mContext.getResources();
        int resid = packageResources.getIdentifier(mFilename, "raw", LocaleHelper.getResourcePackage(packageResources));
        if (resid == 0) {
            LogCat.e(TAG, "resource file " + mFilename + " not found");
            resid = packageResources.getIdentifier(mFallbackFilename, "raw", LocaleHelper.getResourcePackage(packageResources));
            if (resid == 0) {
                LogCat.e(TAG, "fallback resource file " + mFallbackFilename + " not found");
            } else {
                LogCat.e(TAG, "using fallback resource file " + mFallbackFilename);
            }
        }
        return resid;
    }

    /**
     * @return name of resource
     */
    private String getResourceName(int resid) {
        // This value is kept when the lookup throws, for example for resid 0.
        String resName = "ResourceNotFound";
        try {
            resName = mContext.getResources().getResourceEntryName(resid);
        } catch (Resources.NotFoundException e) {
            LogCat.e(TAG, "No Resource found machting the resid " + resid + ": " + e.getMessage());
        }
        return resName;
    }

    /**
     * retrieve an OptionStructure for the json file given in the constructor
     *
     * @return an OptionStructure with the values from the json file
     */
    public OptionStructure getOptionStructure() {
        // The deserializer is registered for BaseOptionItem, so every item in the file is built by
        // it.
        Gson gson = new GsonBuilder().registerTypeAdapter(BaseOptionItem.class, new BaseOptionItemDeserializer(mContext, mFragment)).create();

        try {
            final int resid = getResourceId();
            // "{}" parses into an OptionStructure whose group list is the empty list created by
            // its constructor.
            String jsonString = "{}"; // no valid file will fall to default-object

            if (resid != 0) {
                jsonString = readFile(resid);
            }

            // Gson returns null for empty input, for example when readFile read nothing, and the
            // method then falls through to a new empty structure.
            OptionStructure os = gson.fromJson(jsonString, OptionStructure.class);


            if (os != null) {
                LogCat.d(TAG, "Read option structure from \"" + getResourceName(resid) + "\" VU: " + os.getVU() +
                        " INSTANCE: " + os.getInstance() + " LANG: " + os.getLanguage() + " finished");

                Resources packageResources = mContext.getResources();
                for (OptionGroup group : os.getOptionGroups()) {
                    // JSON arrays may contain null entries, and these are skipped.
                    if (group != null) {
                        group.resolveName(packageResources);
                    }
                }

                return os;
            }
        } catch (JsonSyntaxException e) {
            LogCat.e(TAG, "JsonSyntaxException while reading file " + mFilename + ": " + e.getMessage());
        }
        // Reached when parsing gives null or a JsonSyntaxException occurred.
        return new OptionStructure();
    }


    /**
     * read the json file given in the constructor
     *
     * @return a {@link String} containing the content of file
     */
    private String readFile(int resid) {
        String jsonString = "";
        try {
            InputStream inputStream = mContext.getResources().openRawResource(resid);
            InputStreamReader inputreader = new InputStreamReader(inputStream, ENCODING);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;

            // read file
            while ((line = buffreader.readLine()) != null) {
                jsonString += line;
            }

            // close
            buffreader.close();
            inputreader.close();
            inputStream.close();

        } catch (FileNotFoundException e) {
            LogCat.e(TAG, "ResourceId " + resid + " not found: " + e.getMessage());
        } catch (IOException e) {
            LogCat.e(TAG, "IOException: " + e.getMessage());
        }

        return jsonString;
    }

}
