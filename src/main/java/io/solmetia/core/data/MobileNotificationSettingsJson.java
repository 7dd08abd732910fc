/*
 * Carries the user's push notification switch for each category, read from JSON and passed between
 * Android components as a Parcelable. Every switch defaults to true, so a category missing from
 * the JSON stays enabled. Each switch is parcelled as one byte in a fixed order that the reading
 * constructor must follow.
 */
package io.solmetia.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileNotificationSettingsJson implements Parcelable {

    public static final Creator<MobileNotificationSettingsJson> CREATOR = new Creator<MobileNotificationSettingsJson>() {
        @Override
        public MobileNotificationSettingsJson createFromParcel(Parcel source) {
            return new MobileNotificationSettingsJson(source);
        }

        @Override
        public MobileNotificationSettingsJson[] newArray(int size) {
            return new MobileNotificationSettingsJson[size];
        }
    };
    /**
     * The fields are boxed Booleans, and writeToParcel unboxes each one, so each must be non-null
     * before the object is parcelled.
     */
    public Boolean alertPushNotification = true;
    public Boolean discussionPushNotification = true;
    public Boolean pollPushNotification = true;
    public Boolean assignmentPushNotification = true;
    public Boolean residentDiscussionPushNotification = true;
    public Boolean trusteeDiscussionPushNotification = true;
    public Boolean packagePushNotification = true;

    public MobileNotificationSettingsJson() {
    }

    protected MobileNotificationSettingsJson(Parcel in) {
        // Values read here are never null: a non-zero byte becomes true and zero becomes false.
        this.alertPushNotification = in.readByte() != 0;
        this.discussionPushNotification = in.readByte() != 0;
        this.pollPushNotification = in.readByte() != 0;
        this.assignmentPushNotification = in.readByte() != 0;
        this.residentDiscussionPushNotification = in.readByte() != 0;
        this.trusteeDiscussionPushNotification = in.readByte() != 0;
        this.packagePushNotification = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the constructor; 1 encodes true and 0 false.
        dest.writeByte(this.alertPushNotification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.discussionPushNotification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pollPushNotification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.assignmentPushNotification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.residentDiscussionPushNotification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.trusteeDiscussionPushNotification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.packagePushNotification ? (byte) 1 : (byte) 0);
    }
}
