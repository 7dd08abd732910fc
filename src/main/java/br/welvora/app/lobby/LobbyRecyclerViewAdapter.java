/*
 * Turns a list of lobby authorizations into RecyclerView rows built from one layout, and the
 * my-auths flag decides which fields each row shows. The owner calls setItems first. Until then
 * add, update, remove and filter do nothing and the item count is zero. filter rebuilds the shown
 * list from the full snapshot with a case-insensitive search that every word must pass, looking at
 * names, document, plate, responsible and property codes. A row tap goes to the registered
 * OnItemClickListener with the tapped position and its item from the shown list.
 */
package br.welvora.app.lobby;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.util.DateFormatter;

import com.squareup.picasso.Picasso;

import io.solmetia.core.data.UserPropertyJson;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two lists. items is what the rows show and may be a filtered subset. allItems is the
 * unfiltered snapshot that filter() searches. add, update and remove apply each change to both
 * lists.
 */
public class LobbyRecyclerViewAdapter extends RecyclerView.Adapter<LobbyRecyclerViewAdapter.ViewHolder> {
    /**
     * When true, rows show the limit date and hide the responsible line and the property. When
     * false, it is the reverse. onBindViewHolder reads it on every bind, so set it before rows are
     * bound.
     */
    private boolean isMyAuthsView = false;
    private Context context;
    /**
     * Time zone passed to DateFormatter when a row shows a limited end date.
     */
    private String condoTimeZone;
    private List<LobbyAuthJson> items;
    private List<LobbyAuthJson> allItems;
    private OnItemClickListener onItemClickListener;

    public LobbyRecyclerViewAdapter(Context context, String timeZone) {
        this.context = context;
        this.condoTimeZone = timeZone;
    }

    public void setIsMyAuthsView(boolean isMyAuthsView) {
        this.isMyAuthsView = isMyAuthsView;
    }

    /**
     * The item goes into the shown list without being checked against the current filter query.
     */
    public void add(LobbyAuthJson item) {
        if (items != null) {
            items.add(item);
            allItems.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Finds the auth in each list with indexOf, so it relies on LobbyAuthJson equality. A list
     * that lacks it is left unchanged. Replacing in place keeps the row at its position.
     */
    public void update(LobbyAuthJson auth) {
        if (items != null) {
            int index = items.indexOf(auth);
            if (index >= 0) items.set(index, auth);
            int allIndex = allItems.indexOf(auth);
            if (allIndex >= 0) allItems.set(allIndex, auth);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first equal element from each list. An absent item changes nothing but still
     * triggers a full refresh.
     */
    public void remove(LobbyAuthJson auth) {
        if (items != null) {
            items.remove(auth);
            allItems.remove(auth);
            notifyDataSetChanged();
        }
    }

    public boolean isEmpty() {
        return items == null ? true : items.isEmpty();
    }

    public void setOnItemClickListener(LobbyRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Caches a row's child views once per inflated row. RecyclerView reuses the holder for other
     * positions.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public TextView limitDateView;
        public TextView comeByCarView;
        public TextView carPlate;
        public ImageView authPictureView;
        public ImageView authImageView;
        public TextView responsible;
        public TextView property;

        public ViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            limitDateView = (TextView) view.findViewById(R.id.limit_date);
            comeByCarView = (TextView) view.findViewById(R.id.come_by_car);
            carPlate = (TextView) view.findViewById(R.id.car_plate);
            authPictureView = (ImageView) view.findViewById(R.id.auth_picture);
            authImageView = (ImageView) view.findViewById(R.id.auth_image);
            responsible = (TextView) view.findViewById(R.id.responsible_name);
            property = (TextView) view.findViewById(R.id.property);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition indexes items, the shown list, so after a filter both position
            // and item follow the filtered order. A listener must be set before rows are tapped.
            onItemClickListener.onItemClick(v, getAdapterPosition(), items.get(getAdapterPosition()));
        }

        /**
         * Looks up row parts that have no cached field, such as the car line and the responsible
         * line.
         */
        public View findById(int id){
            return itemView.findViewById(id);
        }
    }

    @Override
    public LobbyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id supplied by getItemViewType, so it is inflated
        // directly. attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LobbyRecyclerViewAdapter.ViewHolder holder, int position) {
        final LobbyAuthJson item = items.get(position);
        holder.nameView.setText(item.authName);
        setDateText(item, holder.limitDateView);

        // Every optional view is set to visible or gone in both branches, because a recycled
        // holder still carries the state its previous item left behind.
        if (item.authHasCar) {
            holder.findById(R.id.come_by_car_line).setVisibility(View.VISIBLE);
            holder.carPlate.setText(item.authCarLicense);
        } else {
            holder.findById(R.id.come_by_car_line).setVisibility(View.GONE);
        }

        setupImage(holder, item);
        setupPicture(holder, item);

        if (isMyAuthsView) {
            holder.findById(R.id.responsible_line).setVisibility(View.GONE);
            holder.limitDateView.setVisibility(View.VISIBLE);
            holder.property.setVisibility(View.GONE);
        } else {
            holder.findById(R.id.responsible_line).setVisibility(View.VISIBLE);
            holder.limitDateView.setVisibility(View.GONE);
            holder.property.setVisibility(View.VISIBLE);
            // Only the first property's description is shown. With no properties the view is
            // hidden again.
            if (!item.props.isEmpty())
                holder.property.setText(item.props.get(0).fine_description);
            else holder.property.setVisibility(View.GONE);
            holder.responsible.setText(item.getResponsible().toString());
        }
    }

    /**
     * Chooses the small type icon: service providers get one drawable and visitors get another.
     */
    protected void setupImage(LobbyRecyclerViewAdapter.ViewHolder holder, LobbyAuthJson item) {
        if (item.service)  holder.authImageView.setImageResource(R.drawable.lobby_service_provider_icon);
        else  holder.authImageView.setImageResource(R.drawable.lobby_visitor_icon);
    }

    protected void setupPicture(LobbyRecyclerViewAdapter.ViewHolder holder, LobbyAuthJson item) {
        // With a picture URL, the photo loads asynchronously over a placeholder and the type icon
        // stays visible as an overlay. Without one, the type icon itself fills the picture slot.
        if (item.pictureUrl != null && !item.pictureUrl.isEmpty()) {
            String path = item.pictureUrl;
            if (path != null && path.startsWith("//")) {
                // protocol-relative URL: give it an explicit scheme
                path = path.replaceFirst("//", "http://");
            }
            Picasso.with(this.context).load(path).placeholder(R.drawable.creator_placeholder).into(holder.authPictureView);
            holder.authImageView.setVisibility(View.VISIBLE);
        } else {
            setupImageAsPicture(holder, item);
        }
    }

    private void setupImageAsPicture(LobbyRecyclerViewAdapter.ViewHolder holder, LobbyAuthJson item) {
        // Cancelling first stops an earlier load, started for the holder's previous item, from
        // replacing the icon when it finishes.
        Picasso.with(this.context).cancelRequest(holder.authPictureView);
        if (item.service) holder.authPictureView.setImageResource(R.drawable.lobby_service_provider_icon);
        else holder.authPictureView.setImageResource(R.drawable.lobby_visitor_icon);
        holder.authImageView.setVisibility(View.GONE);
    }

    /**
     * Unlimited auths show the no-limit string. Otherwise a DateFormatter is built on each call
     * with the condo time zone.
     */
    private void setDateText(LobbyAuthJson item, TextView textField) {
        if (item.authToDateUnlimited) {
            textField.setText(R.string.no_limit);
        } else {
            DateFormatter dateFormatter = new DateFormatter(this.context, this.condoTimeZone);
            textField.setText(dateFormatter.getLobbyAuthDate(item));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<LobbyAuthJson> getItems() {
        return items;
    }

    /**
     * allItems is a copy, but items keeps the caller's list itself. So add and remove also change
     * that list until a filter call replaces items.
     */
    public void setItems(List<LobbyAuthJson> items) {
        this.allItems = new ArrayList<>(items);
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Always scans allItems, so both narrowing and widening a query work. The result is a new
     * list, and the caller's list is left untouched.
     */
    public void filter(String str) {
        if (allItems == null)
            return;

        ArrayList<LobbyAuthJson> authsToShow = new ArrayList<>();
        for(LobbyAuthJson auth : allItems) {
            if (authMatchesFilter(auth, str))
                authsToShow.add(auth);
        }

        items = authsToShow;
        notifyDataSetChanged();
    }

    private boolean authMatchesFilter(LobbyAuthJson auth, String str) {
        // Words come from splitting on single spaces, and split drops trailing empty words. An
        // empty query still yields one empty word, which every non-null field tested below
        // contains.
        String[] words = str.split(" ");
        int numberFound = 0;
        // Each word counts at most once: continue skips the property scan, and break stops at the
        // first matching property. All words must match, though each may match a different field.
        // Example: for the query "ana 10", the name "Mariana" and property number "101" give two
        // matches for two words, so the auth is kept.
        for(String word : words) {
            if (contains(auth.authName, word) || contains(auth.authDocumentNumber, word) ||
                    contains(auth.authCarLicense, word) ||
                    startsWith(auth.getResponsible().first_name, word) ||
                    startsWith(auth.getResponsible().last_name, word)) {
                numberFound++;
                continue;
            }

            for(UserPropertyJson prop : auth.props) {
                if (isPropertyAValidSearch(prop, word)) {
                    numberFound++;
                    break;
                }
            }
        }

        return numberFound == words.length;
    }

    private boolean isPropertyAValidSearch(UserPropertyJson prop, String word) {
        /* Matches the start of the group number, property number, group type
         * or property type, or of both numbers joined in either order,
         * with or without a dash between them.
         */

        if (startsWith(prop.group_number, word))
            return true;

        if (startsWith(prop.property_number, word))
            return true;

        if (startsWith(prop.group_type, word))
            return true;

        if (startsWith(prop.property_type, word))
            return true;

        // Example: property number 101 and group number B accept the words 101-B, B-101, 101B and
        // B101, or any prefix of them, in any letter case.
        if (startsWith(prop.property_number + "-" + prop.group_number, word))
            return true;

        if (startsWith(prop.group_number + "-" + prop.property_number, word))
            return true;

        if (startsWith(prop.property_number + prop.group_number, word))
            return true;

        if (startsWith(prop.group_number + prop.property_number, word))
            return true;

        return false;
    }

    /**
     * Case-insensitive substring test. A null field never matches.
     */
    public static boolean contains(String item, String str) {
        return item != null && item.toUpperCase().contains(str.toUpperCase());
    }

    /**
     * Case-insensitive prefix test. It is also false for a null field.
     */
    public static boolean startsWith(String item, String str) {
        return item != null && item.toUpperCase().startsWith(str.toUpperCase());
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same layout id, which onCreateViewHolder inflates, so there
        // is a single row type.
        return R.layout.lobby_list_item;
    }

    /**
     * Receives the tapped row view, its adapter position and the item at that position in the
     * shown list.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view , int position, LobbyAuthJson item);
    }
}
