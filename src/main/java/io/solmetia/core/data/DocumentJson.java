/*
 * Models a document attachment that Jackson maps from JSON and Android passes between components
 * as a Parcelable. The JSON "id" property is stored in key, not in the id field, and key alone
 * drives equality, hashing and getMainEntityId. The file extension picks a FileType, which
 * supplies the icon drawable, and size is turned into a readable string on demand. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package io.solmetia.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import io.solmetia.core.R;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.jetbrains.annotations.NotNull;

/**
 * When serializing, null fields are left out; when reading, unknown JSON properties are ignored.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentJson implements Parcelable, IFeedEntity, Attachable {

    /**
     * Each type lists the lowercase extensions it matches without a dot; OTHERS lists none, so
     * getFileType reaches it only as the fallback.
     */
    public enum FileType {
        JPG(R.drawable.ic_file_image, "jpg"),
        PNG(R.drawable.ic_file_image, "png"),
        DOC(R.drawable.ic_file_doc, "doc", "docx"),
        TXT(R.drawable.ic_file_pdf_txt, "txt"),
        XLS(R.drawable.ic_file_xls, "xls", "xlsx"),
        PPT(R.drawable.ic_file_ppt, "ppt", "pptx"),
        PDF(R.drawable.ic_file_pdf_txt, "pdf"),
        OTHERS(R.drawable.ic_file_others);

        public final int drawableResource;
        public final String[] extensions;

        FileType(final int drawableResource, final String... extensions) {
            this.drawableResource = drawableResource;
            this.extensions = extensions;
        }
    }

    public static final Parcelable.Creator<DocumentJson> CREATOR = new Parcelable.Creator<DocumentJson>() {
        @Override
        public DocumentJson createFromParcel(Parcel source) {
            return new DocumentJson(source);
        }

        @Override
        public DocumentJson[] newArray(int size) {
            return new DocumentJson[size];
        }
    };
    
    public String key;

    private String name = "";

    private String filenameExt = "";

    public String id;
    public String fullURL;
    /**
     * Defaults to the time the object is built and is parcelled as a Serializable.
     */
    public Date creationDate = new Date();
    public String fileUrl;

    public String categoryName;
    public String categoryId;
    /**
     * -1 marks an unknown size; getFormattedSize reports "n/a" for it and for 0.
     */
    public long size = -1;

    public DocumentJson() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    public DocumentJson(final Parcel in) {
        this.id = in.readString();
        this.key = in.readString();
        this.name = in.readString();
        this.filenameExt = in.readString();
        this.size = in.readLong();
        this.categoryName = in.readString();
        this.categoryId = in.readString();
        this.creationDate = (Date) in.readSerializable();
        this.fullURL = in.readString();
        this.fileUrl = in.readString();
    }

    /**
     * The JSON "id" value goes into key rather than into the id field.
     */
    @JsonProperty("id")
    public void setId(String id) {
        this.key = id;
    }

    @JsonProperty("id")
    public String getId() {
        return key;
    }

    @JsonIgnore
    public FileType getFileType() {
        for (FileType fileType : FileType.values())
            if (Arrays.asList(fileType.extensions).contains(filenameExt))
                return fileType;
        return FileType.OTHERS;
    }

    @Override
    @JsonIgnore
    public int getFileIcon() {
        return getFileType().drawableResource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.id);
        dest.writeString(this.key);
        dest.writeString(this.name);
        dest.writeString(this.filenameExt);
        dest.writeLong(this.size);
        dest.writeString(this.categoryName);
        dest.writeString(this.categoryId);
        dest.writeSerializable(this.creationDate);
        dest.writeString(this.fullURL);
        dest.writeString(this.fileUrl);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @JsonIgnore
    public String getNameWithNoExtension() {
        if (name.indexOf(".") != -1) {
            return name.substring(0, name.lastIndexOf("."));
        } else {
            return name;
        }
    }

    @Override
    public String getFilenameExt(){
        return this.filenameExt;
    }

    @Override
    @JsonIgnore
    public String getMainEntityId() {
        return key;
    }

    @NotNull
    @Override
    @JsonIgnore
    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final DocumentJson that = (DocumentJson) o;

        // Documents are equal when their keys match, with two null keys counting as equal; all
        // other fields are ignored.
        return key != null ? key.equals(that.key) : that.key == null;

    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    @Override
    @JsonIgnore
    public String getFormattedSize() {
        // Divides by 1024 while the value exceeds 1024 and a larger unit remains, then rounds:
        // 1536 becomes 1.5 KB and prints "2 KB", and exactly 1024 stays "1024 B".
        if (size <= 0) return "n/a";
        double sizeDouble = size;
        Iterator<String> iterator = Arrays.asList("B", "KB", "MB", "GB", "TB").iterator();
        String unit = iterator.next();
        while (sizeDouble > 1024 && iterator.hasNext()) {
            sizeDouble /= 1024;
            unit = iterator.next();
        }
        return String.format("%d %s", Math.round(sizeDouble), unit);
    }

    @Override
    public void setFormattedSize(@NotNull String formattedSize) {
        // Intentionally empty
    }

    @Override
    public void setFilenameExt(String filenameExt) {
        this.filenameExt = filenameExt;
    }
}
