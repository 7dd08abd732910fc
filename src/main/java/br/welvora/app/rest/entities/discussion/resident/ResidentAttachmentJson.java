/*
 * Models one file attached to a resident discussion. Jackson reads it from JSON and skips unknown
 * properties, and Android components pass it around as a Parcelable. The Attachable methods expose
 * its name, extension and URL, and derive a display size from the stored byte count. getFileIcon
 * takes the icon from getFileType, which scans the nested FileType table for the extension. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package br.welvora.app.rest.entities.discussion.resident;

import android.os.Parcel;
import android.os.Parcelable;

import br.welvora.app.R;

import io.solmetia.core.data.Attachable;

import java.util.Arrays;
import java.util.Iterator;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.jetbrains.annotations.NotNull;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResidentAttachmentJson implements Parcelable, Attachable {

    public String id;
    public String name;
    public String filenameExt;
    /**
     * Size in bytes; getFormattedSize shows 0 as unknown.
     */
    public long size;
    public String fullURL;
    public String extensionIconURL;
    public String residentDiscussionId;
    public String entityId;
    public String fileUrl;

    /**
     * Rebuilds instances from a Parcel through the private constructor. The platform finds it by
     * the field name CREATOR.
     */
    public static final Parcelable.Creator<ResidentAttachmentJson> CREATOR = new Parcelable.Creator<ResidentAttachmentJson>() {
        @Override
        public ResidentAttachmentJson createFromParcel(Parcel source) {
            return new ResidentAttachmentJson(source);
        }

        @Override
        public ResidentAttachmentJson[] newArray(int size) {
            return new ResidentAttachmentJson[size];
        }
    };

    public ResidentAttachmentJson() {}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is a contract with the Parcel constructor. A new field must be added at
        // the same position in both places.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(filenameExt);
        parcel.writeLong(size);
        parcel.writeString(fullURL);
        parcel.writeString(extensionIconURL);
        parcel.writeString(residentDiscussionId);
        parcel.writeString(entityId);
        parcel.writeString(this.fileUrl);
    }

    @SuppressWarnings("ConstantConditions")
    private ResidentAttachmentJson(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.filenameExt = in.readString();
        this.size = in.readLong();
        this.fullURL = in.readString();
        this.extensionIconURL = in.readString();
        this.residentDiscussionId = in.readString();
        this.entityId = in.readString();
        this.fileUrl = in.readString();
    }

    @Override
    @JsonIgnore
    public String getFormattedSize() {
        // A zero byte count is shown as "n/a" rather than "0 B".
        if (size == 0)
            return "n/a";

        Iterator<String> iterator = Arrays.asList("B", "KB", "MB", "GB", "TB").iterator();
        String units = iterator.next();
        double size = this.size;
        // Divides only while the value is strictly above 1024 and a larger unit remains. So 1024
        // stays "1024 B", while 1536 becomes 1.5 KB and rounds to "2 KB". Past TB the value keeps
        // the TB unit however large it is.
        while (size > 1024 && iterator.hasNext()) {
            size /= 1024;
            units = iterator.next();
        }
        return String.format("%d %s", Math.round(size), units);
    }

    @Override
    public void setFormattedSize(@NotNull String formattedSize) {
        //no-op
    }

    @JsonIgnore
    public FileType getFileType() {
        // Returns the first type, in declaration order, whose extension list holds filenameExt.
        // The match is exact and case-sensitive, so "JPG" or a null extension falls through to
        // OTHERS.
        for (FileType fileType : FileType.values()) {
            if (Arrays.asList(fileType.extensions).contains(this.filenameExt))
                return fileType;
        }
        return FileType.OTHERS;
    }

    @Override
    @JsonIgnore
    public int getFileIcon() {
        return getFileType().drawableResource;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(@NotNull String name) {
        this.name = name;
    }

    @Override
    public String getFilenameExt() {
        return this.filenameExt;
    }

    @Override
    public void setFilenameExt(@NotNull String filenameExt) {
        this.filenameExt = filenameExt;
    }

    @Override
    @JsonIgnore
    @NotNull
    public String getFileUrl() {
        return this.fileUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @SuppressWarnings("ImmutableEnumChecker")
    public enum FileType {
        //@formatter:off
        JPG     (R.drawable.ic_file_image   , "jpg"        ),
        PNG     (R.drawable.ic_file_image   , "png"        ),
        DOC     (R.drawable.ic_file_doc     , "doc", "docx"),
        TXT     (R.drawable.ic_file_pdf_txt , "txt"        ),
        XLS     (R.drawable.ic_file_xls     , "xls", "xlsx"),
        PPT     (R.drawable.ic_file_ppt     , "ppt", "pptx"),
        PDF     (R.drawable.ic_file_pdf_txt , "pdf"        ),
        OTHERS  (R.drawable.ic_file_others                 ),
        ;
        //@formatter:on

        public final int drawableResource;
        public final String[] extensions;

        FileType(int drawableResource, String... extensions) {
            this.drawableResource = drawableResource;
            this.extensions = extensions;
        }
    }


}
