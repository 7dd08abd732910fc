/*
 * Holds the view fields and the shared setup steps of a booking form: hiding or filling the "in
 * name of" user picker depending on the current user's calendar clearance, showing or hiding the
 * terms block, and formatting prices. setupForAdmin runs once views are bound and either hides the
 * picker or wires it to an autocomplete adapter. The picker keeps the chosen user in
 * selectedInNameOf, and key events or text edits clear it, so it holds a user only while the text
 * still matches that user. setUpUseTerms records whether terms apply and sets the terms block's
 * visibility.
 */
package br.welvora.app.calendar.booking.event;

import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.util.UserCache;
import br.welvora.app.widget.welvora.SCSuccessView;

import io.solmetia.core.data.Feature;
import io.solmetia.core.data.Permission;
import io.solmetia.core.data.UserDataJson;

import java.text.NumberFormat;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Base fragment that presents and sets up a booking form to the user.
 */
@EFragment(R.layout.fragment_event_form)
public class EventFormFragment extends SCFragment {

    /**
     * Filled once the view is created and set back to null when it is destroyed, so they may be
     * used only while the view exists.
     */
    @ViewById(R.id.new_event_container)
    ScrollView newEventContainer;

    @ViewById(R.id.event_date)
    TextView eventDate;
    @ViewById(R.id.event_timeslot)
    TextView eventTimeSlot;
    @ViewById(R.id.event_price)
    TextView eventPrice;

    @ViewById(R.id.reserved_by_block)
    LinearLayout reservedByBlock;
    @ViewById(R.id.reserved_by_text)
    TextView reservedByText;

    @ViewById(R.id.reserved_for_block)
    LinearLayout reservedForBlock;
    @ViewById(R.id.reserved_for_name)
    TextView reservedForName;
    @ViewById(R.id.reserved_for_desc)
    TextView reservedForDesc;

    @ViewById(R.id.in_name_of_label)
    TextView inNameOfLabel;
    @ViewById(R.id.in_name_of_field)
    AutoCompleteTextView inNameOfField;
    /**
     * The user picked from the autocomplete list, or null when nothing is picked or the text no
     * longer matches.
     */
    UserDataJson selectedInNameOf;
    @ViewById(R.id.event_description)
    EditText descriptionField;
    @ViewById(R.id.terms_switch)
    SwitchCompat termsSwitch;
    @ViewById(R.id.save_button)
    Button saveButton;
    @ViewById(R.id.success)
    SCSuccessView successView;
    @ViewById(R.id.grpTerms)
    View grpTerms;

    /**
     * Stays false until setUpUseTerms is called.
     */
    boolean hasUseTerms = false;

    @AfterViews
    protected void setupForAdmin(){
        // The picker is shown when the user has either ADMIN or CREATE_FOR_OTHERS on Calendars;
        // with neither, both label and field are hidden and no adapter is set.
        if(!getUserContext().currentUserHasClearance(Feature.Calendars, Permission.ADMIN) &&
                !getUserContext().currentUserHasClearance(Feature.Calendars, Permission.CREATE_FOR_OTHERS)){
            inNameOfLabel.setVisibility(View.GONE);
            inNameOfField.setVisibility(View.GONE);
        } else {
            setInNameOfAdapter();
        }
    }

    void setInNameOfAdapter(){
        // Without an attached activity no adapter or listeners are set, and the field stays empty.
        if (getActivity() != null) {
            final UserAutocompleteAdapter nameAdapter = new UserAutocompleteAdapter(getActivity(), UserCache.getInNameOfData());
            inNameOfField.setAdapter(nameAdapter);
            inNameOfField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Takes the object from the adapter at the tapped position, which is expected
                    // to be a UserDataJson.
                    selectedInNameOf = (UserDataJson) parent.getItemAtPosition(position);
                }
            });
            inNameOfField.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Any hardware key clears the choice, even one that leaves the text unchanged.
                    selectedInNameOf = null;
                    return false; //the event will continue
                }
            });
            // Soft keyboards send no key events, so an edit of the text away from the chosen user's
            // name also clears it.
            inNameOfField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The choice survives only while the text equals the user's toString(); any
                    // other text, including a shorter or longer one, clears it.
                    if (selectedInNameOf != null && !selectedInNameOf.toString().contentEquals(s)) {
                        selectedInNameOf = null;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Needs grpTerms bound, so it is to be called only while the view exists.
     */
    void setUpUseTerms(boolean hasUseTerms){
        this.hasUseTerms = hasUseTerms;
        if(this.hasUseTerms){
            //facility uses terms and conditions
            grpTerms.setVisibility(View.VISIBLE);
        }else{
            //facility does not use terms and conditions
            grpTerms.setVisibility(View.GONE);
        }
    }

    String getFormattedPrice(Double price) {
        // The Double is unboxed here, so a null price is not accepted; exactly zero gives the
        // free-slot text.
        if (price == 0) {
            return getString(R.string.price_free_slot);
        }
        // Formats with the default locale's currency, so 12.5 shows as "$12.50" under a US locale.
        return NumberFormat.getCurrencyInstance(Locale.getDefault()).format(price);
    }
}
