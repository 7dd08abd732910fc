/*
 * Supplies user suggestions to an autocomplete field, showing each user's name, one line per
 * property description, and a small photo. Typing runs CustomTypeaheadFilter against the full list
 * kept in itemsAll: the input is upper-cased and split on spaces, and a user is suggested only
 * when every term prefix-matches the first or last name or some property field. publishResults
 * then swaps the displayed items for the matches, leaving the current list in place when nothing
 * matched.
 */
package br.welvora.app.calendar.booking.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.solmetia.core.data.UserDataJson;
import io.solmetia.core.data.UserPropertyJson;

import java.util.ArrayList;
import java.util.List;

public class UserAutocompleteAdapter extends ArrayAdapter<UserDataJson> implements Filterable{
    private static final int MAX_SUGGESTION_SIZE = 15;
    private static String lineSeparator = null;

    private Filter customFilter = null;
    /**
     * items is a copy of the constructor's list and itemsAll a clone of it; filtering always
     * searches itemsAll, so the full set survives the clear() calls that publishResults makes on
     * the displayed list.
     */
    private ArrayList<UserDataJson> items;
    private ArrayList<UserDataJson> itemsAll;
    private ArrayList<UserDataJson> suggestions;

    static {
        lineSeparator = System.getProperty("line.separator");
    }

    public UserAutocompleteAdapter(Context context, List<UserDataJson> users) {
        super(context, R.layout.user_autocomplete_item, users);
        this.items = new ArrayList<>();
        this.items.addAll(users);
        this.itemsAll = (ArrayList<UserDataJson>) this.items.clone();
        this.suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused; a new row is inflated only when no convertView is offered.
            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService("layout_inflater");
            convertView = layoutInflater.inflate(R.layout.user_autocomplete_item, null);
        }

        final UserDataJson user = this.getItem(position);
        TextView textFOne = (TextView) convertView.findViewById(android.R.id.text1);
        textFOne.setText(user.toString());
        TextView textFTwo = (TextView) convertView.findViewById(android.R.id.text2);
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Property descriptions are joined with the platform line separator and no trailing
        // separator, so properties "A" and "B" show as two lines.
        for (UserPropertyJson property : user.properties) {
            if (first)
                first = false;
            else
                sb.append(lineSeparator);

            sb.append(property.fine_description);
        }
        String description = sb.toString();
        textFTwo.setText(description);

        final ImageView imageView = (ImageView) convertView.findViewById(R.id.user_image);
        String imageUrl = user.smallPictureUrl;
        if (imageUrl != null) {
            if (imageUrl != null) {
                // protocol-relative URLs are loaded over http
                if (imageUrl.startsWith("//")) {
                    imageUrl = imageUrl.replaceFirst("//", "http://");
                }
            }
            RequestCreator creator = Picasso.with(this.getContext()).load(imageUrl);
            creator.placeholder(R.drawable.user_nophoto).into(imageView);
        }

        return convertView;
    }


    @Override
    public Filter getFilter() {
        // The filter is created once and reused on later calls.
        if(customFilter == null)
            customFilter = new CustomTypeaheadFilter();

        return customFilter;
    }


    public static boolean uppercaseStartsWith(String s, String target){
        // Only s is upper-cased, so target must already be upper case; a null s never matches.
        return s != null && s.toUpperCase().startsWith(target);
    }

    private class CustomTypeaheadFilter extends Filter{
        private Object lock;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if(constraint != null){
                ArrayList<UserDataJson> suggestions = new ArrayList<>();
                // An input of "12 b" gives the terms "12" and "B"; a doubled space yields an empty
                // term, which prefix-matches any non-null name.
                String[] searchs = constraint.toString().toUpperCase().split(" ");
                for (UserDataJson customer : itemsAll) {
                    // every search term must match the name or one of the user's properties
                    int hits = 0;
                    for (String search : searchs) {
                        // A term is counted at most once: a name match skips the property loop,
                        // and the break stops after the first matching property, so hits never
                        // exceeds searchs.length.
                        if (uppercaseStartsWith(customer.first_name, search) || uppercaseStartsWith(customer.last_name, search)) {
                            hits++;
                        } else {
                            for (UserPropertyJson property : customer.properties) {
                                if (this.isPropertyAValidSearch(property, search)) {
                                    hits++;
                                    break;
                                }
                            }
                        }
                    }
                    // With "12 b", a user with property_number "12" and group_number "B" scores 2
                    // of 2 and is kept; a user matching only "12" scores 1 and is dropped.
                    if (hits == searchs.length) {
                        suggestions.add(customer);
                    }
                    // The scan stops early once the list grows past MAX_SUGGESTION_SIZE.
                    if (suggestions.size() > MAX_SUGGESTION_SIZE)
                        break;
                }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            return filterResults;
        }

        private boolean isPropertyAValidSearch(UserPropertyJson property, String search) {
            // Besides each field alone, the number pair is tried in both orders, with and without
            // a dash, so "12-B", "B-12", "12B" and "B12" all match property 12 in group B.
            return  uppercaseStartsWith(property.group_number, search) ||
                    uppercaseStartsWith(property.property_number, search) ||
                    uppercaseStartsWith(property.group_type, search) ||
                    uppercaseStartsWith(property.property_type, search) ||
                    uppercaseStartsWith(property.property_number + "-" + property.group_number, search) ||
                    uppercaseStartsWith(property.group_number + "-" + property.property_number, search) ||
                    uppercaseStartsWith(property.property_number + property.group_number, search) ||
                    uppercaseStartsWith(property.group_number + property.property_number, search);
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<UserDataJson> filteredList = (ArrayList<UserDataJson>) results.values;
            // The shown list is replaced only when some user matched; a null constraint or zero
            // matches leaves the previous suggestions unchanged.
            if(results != null && results.count > 0) {
                clear();
                addAll(filteredList);
                notifyDataSetChanged();
            }
        }
    }
}
