/*
 * Shows a list of DiscussionJson items in a RecyclerView, choosing one of two row layouts from
 * each item's closed flag and passing row taps to an optional listener. getItemViewType returns a
 * layout resource id, and onCreateViewHolder inflates that id as it is, so the view type and the
 * layout are the same number. The adapter keeps the list reference it is given, so the code that
 * owns the list can insert or reorder items itself and then call the notify methods.
 */
package br.welvora.app.discussion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.util.DateFormatter;

import io.solmetia.core.data.UserContext;

import java.util.List;

public class DiscussionRecyclerAdapter extends SCRecyclerAdapter<DiscussionJson, DiscussionRecyclerAdapter.ViewHolder> {

    Context context;
    /**
     * This is the same list object the caller passed in, and every read and add in this adapter
     * goes through it, so outside changes show up once the caller notifies.
     */
    List<DiscussionJson> items;
    private OnItemClickListener onItemClickListener;
    private UserContext userContext;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, DiscussionJson item);
    }

    public DiscussionRecyclerAdapter(Context context, List<DiscussionJson> items, UserContext userContext) {
        super(context, items, userContext);
        this.context = context;
        this.items = items;
        this.userContext = userContext;
    }

    @Override
    public void add(DiscussionJson item) {
        items.add(item);
        // The position is looked up after appending, so it is the last index (size minus one) as
        // long as no equal item sits earlier in the list.
        notifyItemInserted(items.indexOf(item));
    }

    @Override
    public int getItemViewType(int position) {
        // Returning a layout id as the view type lets onCreateViewHolder inflate it directly. For
        // example, an item with closed set to true gets closed_discussion_list_item, and any other
        // item gets discussion_list_item.
        if (items.get(position).closed)
            return R.layout.closed_discussion_list_item;

        return R.layout.discussion_list_item;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View discussion = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ViewHolder(discussion);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DiscussionJson discussionJson = items.get(position);
        // The closed label string is passed in so the item builds its own prefixed title, and
        // getTitleWithPrefix decides what prefix, if any, is applied.
        String titleWithPrefix = discussionJson.getTitleWithPrefix(context.getString(R.string.closed_discussion));
        holder.discussionTitleView.setText(titleWithPrefix);

        holder.updateDateView.setText(new DateFormatter(context)
                .getDiscussionDate(discussionJson.updateDate));
        holder.commentCountView.setText(Integer.toString(discussionJson.commentsCount));
        // Binding needs every item to have a discussionCategory, and its toString supplies the
        // label text.
        holder.categoryLabel.setText(discussionJson.discussionCategory.toString());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView updateDateView, discussionTitleView, commentCountView;
        public View containerView;
        public TextView categoryLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            containerView = itemView.findViewById(android.R.id.content);
            updateDateView = (TextView) itemView.findViewById(R.id.update_date);
            discussionTitleView = (TextView) itemView.findViewById(R.id.discussion_title);
            commentCountView = (TextView) itemView.findViewById(R.id.comment_count);
            categoryLabel =  (TextView) itemView.findViewById(R.id.category_label);
            // The whole row is the click target, and this holder handles the click itself.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the row is clicked, not when it was bound, so it reflects
            // inserts and moves made since binding. NO_POSITION means the adapter has no valid
            // position for this row at the moment, and the click is then dropped.
            int position = getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, position, items.get(position));
            }
        }

    }

}
