/*
 * Displays discussion attachments as an image gallery in a RecyclerView. Each constructor turns
 * its source (a trustee discussion, a resident message or a general discussion) into one list of
 * AttachmentJson and records which kind it came from. When an item is bound, images are downloaded
 * through FileUtils with the call that matches that kind, and the download callback hands the file
 * to the view holder. The holder then decodes a scaled bitmap on the main thread, while non-image
 * items are collapsed. Clicks report the bound attachment and file to an optional listener.
 */
package br.welvora.app.discussion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.welvora.app.R;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.MessageAttachment;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson;
import br.welvora.app.util.DownloadDocumentListener;
import br.welvora.app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiscussionGalleryRecyclerAdapter extends RecyclerView.Adapter<DiscussionGalleryRecyclerAdapter.ViewHolder> {

    private OnItemClickListener onItemClickListener;
    DiscussionJson discussionJson;
    Message residentDiscussionJson;
    List<AttachmentJson> attachments;
    Context context;
    DiscussionType discussionType;
    TrusteeDiscussionJson trusteeDiscussionJson;
    FileUtils fileUtils;


    public DiscussionGalleryRecyclerAdapter(Context context, FileUtils fileUtils, TrusteeDiscussionJson trusteeDiscussionJson) {
        this.trusteeDiscussionJson = trusteeDiscussionJson;
        // The trustee list is used as-is and may be null, which getItemCount treats as an empty
        // gallery.
        attachments = this.trusteeDiscussionJson.attachments;
        this.context = context;
        discussionType = DiscussionType.TrusteeDiscussion;
        this.fileUtils = fileUtils;
    }

    public DiscussionGalleryRecyclerAdapter(Context context, FileUtils fileUtils, Message residentDiscussionJson) {
        this.residentDiscussionJson = residentDiscussionJson;
        // Each message attachment is wrapped in an AttachmentJson in the same order, so index i
        // here matches index i of getAttachments(). A null attachment list yields an empty
        // gallery.
        List<AttachmentJson> attachmentsAux = new ArrayList<>();
        if (residentDiscussionJson.getAttachments() != null) {
            for (MessageAttachment messageAttachment : residentDiscussionJson.getAttachments()) {
                AttachmentJson attachmentJson = new AttachmentJson(messageAttachment);
                attachmentsAux.add(attachmentJson);
            }
        }
        attachments = attachmentsAux;
        this.context = context;
        discussionType = DiscussionType.ResidentDiscussion;
        this.fileUtils = fileUtils;
    }

    public DiscussionGalleryRecyclerAdapter(Context context, FileUtils fileUtils, DiscussionJson discussionJson) {
        this.discussionJson = discussionJson;
        // Copies the references into a fresh list, so later changes to the discussion's own list
        // are not seen; a null list gives an empty gallery.
        List<AttachmentJson> attachmentsAux = new ArrayList<>();
        if (discussionJson.attachments != null) {
            for (AttachmentJson attachmentJson : discussionJson.attachments) {
                attachmentsAux.add(attachmentJson);
            }
        }
        attachments = attachmentsAux;
        this.context = context;
        discussionType = DiscussionType.Discussion;
        this.fileUtils = fileUtils;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Holders are never reused, so a download that finishes later writes into the holder made
        // for this position rather than into one rebound to another attachment.
        holder.setIsRecyclable(false);
        final AttachmentJson attachment = attachments.get(position);
        if (attachment.isImage()) {
            // The branch picks the download call by source. Trustee and general discussions also
            // pass the owning discussion's id, while the resident branch passes the original
            // MessageAttachment at the same index, relying on the order kept by its constructor.
            // Each listener binds the AttachmentJson taken from the list above.
            if (discussionType == DiscussionType.TrusteeDiscussion)
                fileUtils.downloadDocumentFile(attachment, trusteeDiscussionJson.id ,position, new DownloadDocumentListener() {

                    @Override
                    public void onDocumentDownloaded(File file) {
                        holder.bind(file, attachment);
                    }

                    @Override
                    public void onFailToDownload(Throwable e) {
                        // A failed download is only logged; bind is never called, so the item gets
                        // no image.
                        Log.e(DiscussionGalleryRecyclerAdapter.class.getSimpleName(), e.getLocalizedMessage(), e);
                    }
                });
            else if (discussionType == DiscussionType.ResidentDiscussion)
                fileUtils.downloadDocumentFile(residentDiscussionJson.getAttachments().get(position),
                        position, new DownloadDocumentListener() {
                            @Override
                            public void onDocumentDownloaded(File file) {
                                holder.bind(file, attachment);
                            }

                            @Override
                            public void onFailToDownload(Throwable e) {
                                Log.e(DiscussionGalleryRecyclerAdapter.class.getSimpleName(), e.getLocalizedMessage(), e);
                            }
                        });
            else if (discussionType == DiscussionType.Discussion) {
                // General discussions use the discussion-attachment download rather than the
                // document download used by the other two kinds.
                fileUtils.downloadDiscussionAttachmentFile(attachment, discussionJson.id ,position, new DownloadDocumentListener() {

                    @Override
                    public void onDocumentDownloaded(File file) {
                        holder.bind(file, attachment);
                    }

                    @Override
                    public void onFailToDownload(Throwable e) {
                        Log.e(DiscussionGalleryRecyclerAdapter.class.getSimpleName(), e.getLocalizedMessage(), e);
                    }
                });
            }
        } else
            holder.hide();

    }

    @Override
    public int getItemCount() {
        // Checks for null because the trustee constructor can store a null list.
        return attachments == null ? 0 : attachments.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they are unique only within the current list.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected FrameLayout container;
        protected ImageView pictureView;
        protected AttachmentJson attachment;
        protected File file;

        public ViewHolder(View itemView) {
            super(itemView);

            container = (FrameLayout) itemView.findViewById(R.id.container);
            pictureView = (ImageView) itemView.findViewById(R.id.picture);

            itemView.setOnClickListener(this);
        }

        /**
         * Stores the attachment and file for click reporting before the image appears. The decode
         * and view updates are posted to the main looper, so they run on the UI thread whichever
         * thread the download callback used.
         */
        public void bind(final File file, AttachmentJson attachment) {
            this.attachment = attachment;
            this.file = file;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions, without allocating pixels, to
                    // choose a sample size.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    int height = options.outHeight;
                    int width = options.outWidth;
                    int max = height > width ? height : width;
                    int min = height > width ? width : height;

                    // Decode bitmap with inSampleSize set
                    options.inJustDecodeBounds = false;
                    // RGB_565 stores 2 bytes per pixel with no alpha, which is half the memory of
                    // ARGB_8888.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // Downscales only when the long side exceeds 750 and the short side exceeds
                    // 250. A 3000x2000 file gives inSampleSize 4 and decodes to about 750x500,
                    // while a 2000x200 file is decoded at full size. The decoder rounds
                    // non-power-of-two values down, so 1600/750 = 2 and 2300/750 = 3 both decode
                    // at half size.
                    if (max > 750 && min > 250)
                        options.inSampleSize = max / 750;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    pictureView.setImageBitmap(bitmap);
                    pictureView.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onClick(View view) {
            // attachment and file stay null until bind runs, so a click before the download
            // completes reports nulls to the listener.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, attachment, file);
            }
        }

        public void hide() {
            // Sets the whole item container to GONE, so non-image attachments take up no space.
            container.setVisibility(View.GONE);
        }
    }

    private enum DiscussionType {
        TrusteeDiscussion, ResidentDiscussion, Discussion
    }

    public interface OnItemClickListener {
        void onItemClick(View view, AttachmentJson attachment, File file);
    }
}
