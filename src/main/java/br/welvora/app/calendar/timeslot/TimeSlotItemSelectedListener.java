/*
 * Remembers the last TimeSlotItem chosen in an AdapterView so the caller can read it later.
 */
package br.welvora.app.calendar.timeslot;

import android.view.View;
import android.widget.AdapterView;

import com.google.common.base.Optional;

public class TimeSlotItemSelectedListener implements AdapterView.OnItemSelectedListener {

    /**
     * Absent until the first selection; clearing the selection keeps the last item.
     */
    private Optional<TimeSlotItem> selectedItem = Optional.absent();

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        selectedItem = Optional.of((TimeSlotItem)parent.getSelectedItem());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public Optional<TimeSlotItem> getSelectedItem(){
        return selectedItem;
    }
}
