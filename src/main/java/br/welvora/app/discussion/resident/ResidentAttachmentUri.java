/*
 * Parcelable holder for one attachment: a Uri, a saved flag and an optional AttachmentJson. Being
 * Parcelable lets it go through Bundles and Intents. writeToParcel writes the three fields in the
 * order uri, saved, attachmentJson, and the Parcel constructor reads them back in that same order.
 */
package br.welvora.app.discussion.resident;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.discussion.resident.ResidentAttachmentJson;

/**
 * Represents an attachment. It can be either a file uri or, in the case of being
 * a saved attachment, an {@link AttachmentJson}.
 */

public class ResidentAttachmentUri implements Parcelable {
    public Uri uri;
    public boolean saved = false;

    public AttachmentJson attachmentJson;

    public ResidentAttachmentUri() {

    }
    public ResidentAttachmentUri(Uri uri) {
        this.uri = uri;
    }

    protected ResidentAttachmentUri(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.saved = in.readByte() != 0;
        // The read order must mirror writeToParcel. attachmentJson is unparcelled with the class
        // loader of ResidentAttachmentJson.
        this.attachmentJson = in.readParcelable(ResidentAttachmentJson.class.getClassLoader());
    }

    public static final Creator<ResidentAttachmentUri> CREATOR = new Creator<ResidentAttachmentUri>() {
        @Override
        public ResidentAttachmentUri createFromParcel(Parcel in) {
            return new ResidentAttachmentUri(in);
        }

        @Override
        public ResidentAttachmentUri[] newArray(int size) {
            return new ResidentAttachmentUri[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(uri, i);
        // Stored as one byte, 1 or 0; the reader treats any nonzero byte as true.
        parcel.writeByte((byte) (saved ? 1 : 0));
        parcel.writeParcelable(attachmentJson, i);
    }
}
