/*
 * Weekday header adapter that keeps Caldroid's base adapter with the CaldroidDefault style but
 * draws each label centred in the app's weekday_cell layout.
 */
package br.welvora.app.calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.welvora.app.R;

import java.util.List;

public class WeekdayArrayAdapter extends com.roomorama.caldroid.WeekdayArrayAdapter {


    public WeekdayArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects, R.style.CaldroidDefault);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new cell is inflated on every call and convertView is never reused.
        TextView cellView = (TextView) inflater.inflate(R.layout.weekday_cell, null);

        String item = getItem(position);
        cellView.setText(item);
        cellView.setGravity(Gravity.CENTER);

        return cellView;
    }
}
