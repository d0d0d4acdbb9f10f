/*
 * Carries a payment's or purchase's browser step between components. It holds seven strings in
 * snake_case fields, exposed through getters only. As a Parcelable it writes and reads all seven
 * in one fixed order, so an instance comes back whole after being passed on or saved.
 */
package de.rendavia.mticket.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Browser step of a payment or purchase: type "browser" opens the url in a custom tab, any other
 * type loads it in the in-app browser (with method and post_data). success_url and cancel_url end
 * the in-app step; tracking_id is handed to the risk SDK.
 */
public class WebRedirectInfo implements Parcelable {

    public static final Parcelable.Creator<WebRedirectInfo> CREATOR = new Parcelable.Creator<WebRedirectInfo>() {
        @Override
        public WebRedirectInfo createFromParcel(Parcel in) {
            return new WebRedirectInfo(in);
        }

        @Override
        public WebRedirectInfo[] newArray(int size) {
            return new WebRedirectInfo[size];
        }
    };

    private String type;
    private String url;
    private String method;
    private String post_data;
    private String success_url;
    private String cancel_url;
    private String tracking_id;

    public WebRedirectInfo() {
    }

    /**
     * The reads must follow writeToParcel's order exactly, type, url, method, post_data,
     * success_url, cancel_url and then tracking_id; a field added on one side goes at the same
     * place on the other.
     */
    protected WebRedirectInfo(Parcel in) {
        type = in.readString();
        url = in.readString();
        method = in.readString();
        post_data = in.readString();
        success_url = in.readString();
        cancel_url = in.readString();
        tracking_id = in.readString();
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getPostData() {
        return post_data;
    }

    public String getSuccessUrl() {
        return success_url;
    }

    public String getCancelUrl() {
        return cancel_url;
    }

    public String getTrackingId() {
        return tracking_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are written as null strings and come back as null.
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(method);
        dest.writeString(post_data);
        dest.writeString(success_url);
        dest.writeString(cancel_url);
        dest.writeString(tracking_id);
    }
}
