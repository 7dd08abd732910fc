/*
 * Shows category names in a RecyclerView list and reports row clicks to the onItemClickListener
 * from SCRecyclerAdapter. Each ViewHolder keeps the Category it was last bound to and hides the
 * groups arrow. Binding and the item count use this class's own categories list, while clicks read
 * the item from the base class's items at the clicked adapter position.
 */
package br.welvora.app.discussion.resident;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.rest.entities.discussion.trustee.category.Category;

import io.solmetia.core.data.UserContext;

import java.util.ArrayList;
import java.util.List;

public class ResidentCategoryRecyclerAdapter extends SCRecyclerAdapter<Category, ResidentCategoryRecyclerAdapter.ViewHolder> {

    private List<Category> categories;

    public ResidentCategoryRecyclerAdapter(Context context, List<Category> categories, UserContext userContext) {
        super(context, categories, userContext);
        // A null list becomes an empty list, so getItemCount returns 0 and no row is bound. The
        // superclass still receives the argument exactly as passed.
        this.categories = categories != null ? categories : new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_request_category, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Example: for position 2, the label shows the name of the third category, and the holder
        // keeps that same Category.
        holder.categoryLabel.setText(categories.get(position).name);
        holder.category = categories.get(position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView categoryLabel;
        public ImageView seeGroups;
        public Category category;

        public ViewHolder(View itemView) {
            super(itemView);

            categoryLabel = (TextView) itemView.findViewById(R.id.category_title_label);
            seeGroups = (ImageView) itemView.findViewById(R.id.see_groups_icon);
            // The groups arrow is hidden in every row.
            seeGroups.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The position is read at click time with getAdapterPosition, so it reflects the
                // adapter's current order, not the order when the row was bound.
                onItemClickListener.onRecyclerItemClicked(v, getAdapterPosition(), items.get(getAdapterPosition()));
            }
        }
    }
}
