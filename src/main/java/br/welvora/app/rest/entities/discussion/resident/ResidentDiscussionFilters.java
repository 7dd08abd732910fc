/*
 * Holds the filter, search text and recipient chosen for a resident discussion listing, and
 * carries them across Android components as a Parcelable. getFilterByWithRecipientId folds the
 * recipient into the filter string.
 */
package br.welvora.app.rest.entities.discussion.resident;

import android.os.Parcel;
import android.os.Parcelable;

public class ResidentDiscussionFilters implements Parcelable {
    public String filterBy;
    public String searchQuery;
    public String recipientId;

    public ResidentDiscussionFilters() {}

    public ResidentDiscussionFilters(String filterBy, String searchQuery, String recipientId) {
        this.filterBy = filterBy;
        this.searchQuery = searchQuery;
        this.recipientId = recipientId;
    }

    public String getFilterByWithRecipientId() {
        // Returns "" when either part is null, so a missing recipient drops the filter as well. An
        // empty recipient returns the filter unchanged.
        if (filterBy == null || recipientId == null) return "";
        if (recipientId.isEmpty()) return filterBy;

        // Adds no separator of its own: filterBy "a&" with recipientId "7" gives
        // "a&recipientId=7".
        return filterBy + "recipientId=" + recipientId;
    }

    @Override
    public String toString() {
        // Plain concatenation in which nulls appear as "null": "a", null and "7" give "anull7".
        return filterBy + searchQuery + recipientId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read these fields in this same order.
        dest.writeString(this.filterBy);
        dest.writeString(this.searchQuery);
        dest.writeString(this.recipientId);
    }

    protected ResidentDiscussionFilters(Parcel in) {
        this.filterBy = in.readString();
        this.searchQuery = in.readString();
        this.recipientId = in.readString();
    }

    public static final Creator<ResidentDiscussionFilters> CREATOR = new Creator<ResidentDiscussionFilters>() {
        @Override
        public ResidentDiscussionFilters createFromParcel(Parcel source) {
            return new ResidentDiscussionFilters(source);
        }

        @Override
        public ResidentDiscussionFilters[] newArray(int size) {
            return new ResidentDiscussionFilters[size];
        }
    };
}
