/*
 * File attachment metadata, deserialized by Jackson, passed as a Parcelable and exposed through
 * the Attachable interface. An instance can be built from a MessageAttachment by copying its
 * fields. It derives display data: a readable size, and a file type from the extension. The file
 * type selects a drawable icon and decides whether the file counts as an image.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import br.welvora.app.R;
import br.welvora.app.rest.entities.discussion.resident.MessageAttachment;

import io.solmetia.core.data.Attachable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.jetbrains.annotations.NotNull;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttachmentJson implements Parcelable, Attachable {


    public String id;

    private String name;

    private String filenameExt;

    public long size;

    public String key;

    public String fullURL;

    public String extensionIconURL;

    public String entityId;

    public String fileUrl;

    public AttachmentJson() {
    }

    public AttachmentJson(MessageAttachment attachment) {
        id = attachment.getId();
        name = attachment.getName();
        filenameExt = attachment.getFilenameExt();
        size = attachment.getSize();
        // key is filled with the attachment's id rather than a separate value.
        key = attachment.getId();
        fullURL = attachment.getFullURL();
        extensionIconURL = attachment.getExtensionIconURL();
        entityId = attachment.getEntityId();
        fileUrl = attachment.getFileUrl();
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    protected AttachmentJson(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.filenameExt = in.readString();
        this.size = in.readLong();
        this.key = in.readString();
        this.fullURL = in.readString();
        this.extensionIconURL = in.readString();
        this.entityId = in.readString();
        this.fileUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(filenameExt);
        dest.writeLong(size);
        dest.writeString(key);
        dest.writeString(fullURL);
        dest.writeString(extensionIconURL);
        dest.writeString(entityId);
        dest.writeString(fileUrl);
    }

    public static final Creator<AttachmentJson> CREATOR = new Creator<AttachmentJson>() {
        @Override
        public AttachmentJson createFromParcel(Parcel in) {
            return new AttachmentJson(in);
        }

        @Override
        public AttachmentJson[] newArray(int size) {
            return new AttachmentJson[size];
        }
    };

    /** Formats the file size in the largest unit that fits, rounded to a whole number*/
    @Override
    @JsonIgnore
    @NotNull
    public String getFormattedSize() {
        // A zero size is shown as "n/a" rather than "0 B".
        if (size == 0) {
            return "n/a";
        }

        Iterator<String> iterator = Arrays.asList("B", "KB", "MB", "GB", "TB").iterator();
        String currentUnit = iterator.next();
        double currentSize = size;
        // The size is divided by 1024 while it exceeds 1024 and a larger unit remains. For
        // example, 1536000 bytes becomes 1500 KB, then 1.46 MB, shown as "1 MB". Exactly 1024
        // stays "1024 B" because the test is strictly greater. Sizes past 1024 TB stay in TB.
        while(currentSize > 1024 && iterator.hasNext()) {
            currentSize /= 1024;
            currentUnit = iterator.next();
        }
        return String.format("%d %s", Math.round(currentSize), currentUnit);
    }

    @JsonIgnore
    public FileType getFileType () {
        // Types are checked in declaration order against the lowercased extension, so "JPG"
        // matches JPG. A null or unknown extension falls through to OTHERS, whose extension list
        // is empty.
        for(FileType type : FileType.values()) {
            List<String> extensions = Arrays.asList(type.extensions);
            if (filenameExt != null && extensions.contains(filenameExt.toLowerCase())) {
                return type;
            }
        }
        return FileType.OTHERS;
    }

    @Override
    @JsonIgnore
    public int getFileIcon () {
        return this.getFileType().drawableResource;
    }

    @JsonIgnore
    public boolean isImage() {
        // Only jpg and png count as images; any other picture format maps to OTHERS.
        return getFileType() == FileType.JPG || getFileType() == FileType.PNG;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public String getFileUrl() {
        return null;
    }

    @Override
    public void setFormattedSize(@NotNull String formattedSize) {

    }

    @Override
    @NotNull
    public String getFilenameExt() {
        return filenameExt;
    }

    @Override
    public void setFilenameExt(@NotNull String filenameExt) {
        this.filenameExt = filenameExt;
    }

    public enum FileType {
        JPG(R.drawable.ic_file_image, "jpg"), PNG(R.drawable.ic_file_image, "png"),
        DOC(R.drawable.ic_file_doc, "doc", "docx"), TXT(R.drawable.ic_file_pdf_txt, "txt"),
        XLS(R.drawable.ic_file_xls, "xls", "xlsx"), PPT(R.drawable.ic_file_ppt, "ppt", "pptx"),
        PDF(R.drawable.ic_file_pdf_txt, "pdf"), OTHERS(R.drawable.ic_file_others);

        /**
         * Icon resource shown for the type; JPG and PNG share one icon, as do TXT and PDF.
         */
        public final int drawableResource;
        /**
         * Lowercase extensions without a dot, compared against filenameExt after it is lowercased.
         */
        public final String[] extensions;

        FileType(int drawableResource, String... extensions) {
            this.drawableResource = drawableResource;
            this.extensions = extensions;
        }

    }



}
