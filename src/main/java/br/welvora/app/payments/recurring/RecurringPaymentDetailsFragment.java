/*
 * Collects the details of a new recurring payment: start date, optional end date, recurring type,
 * and, for a fixed amount, the amount and frequency. Each @AfterViews method wires one part of the
 * form. Every listener that changes an input re-runs validateForm, which enables the continue
 * button only when all three of its checks pass. Picked dates live in two Calendar fields, while
 * the EditText contents record whether a date has been picked at all. continuePayment copies the
 * filled values into a CreateRecurringPaymentRequest, gives it to the hosting
 * NewRecurringPaymentActivity and asks it to advance.
 */
package br.welvora.app.payments.recurring;

import android.app.DatePickerDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.rest.entities.CreateRecurringPaymentRequest;

import io.solmetia.core.util.analytics.Tracker;
import io.solmetia.core.util.text.CurrencyFormatWatcher;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kotlin.Pair;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_recurring_payment_details)
public class RecurringPaymentDetailsFragment extends SCFragment {

    @ViewById(R.id.start_date)
    EditText startDate;

    @ViewById(R.id.end_date)
    EditText endDate;

    @ViewById(R.id.payment_value)
    EditText paymentValue;

    @ViewById(R.id.types_container)
    LinearLayout recurringTypesContainer;

    @ViewById(R.id.end_date_flag)
    Spinner endDateFlag;

    @ViewById(R.id.continue_btn)
    Button continueButton;

    @ViewById(R.id.payment_frequency)
    Spinner paymentFrequency;

    @ViewById(R.id.payment_container)
    LinearLayout paymentContainer;

    /**
     * Each calendar holds the last picked date. An empty text field means no date was picked, even
     * though the calendar still holds a time.
     */
    Calendar startDateCalendar;
    Calendar endDateCalendar;

    /**
     * True while the end-date spinner is at position 0. When false, validateForm does not require
     * an end date.
     */
    private boolean displayEndDate = false;
    /**
     * Amount in whole currency units as reported by the currency watcher. It is converted to cents
     * only in continuePayment.
     */
    private double chargeAmount;
    /**
     * Stays null until the frequency spinner selects an item. validateForm blocks a fixed-amount
     * payment while it is null.
     */
    private PaymentFrequency frequency;

    private RecurringTypes selectedType;

    private RecurringTypeItem.OnRecurringTypeSelectedListener onRecurringTypeSelectedListener = new RecurringTypeItem.OnRecurringTypeSelectedListener() {
        @Override
        public void onPaymentTypeSelected(View view, RecurringTypes recurringType) {
            selectedType = recurringType;
            // The tapped item is excluded, so only the other type items are cleared.
            deselectAll(view);
            // Validation runs before the amount field is reset. Non-fixed types pass the type
            // check regardless of the amount.
            continueButton.setEnabled(validateForm());
            if (selectedType == RecurringTypes.FixedAmount) {
                paymentContainer.setVisibility(View.VISIBLE);
            } else {
                paymentContainer.setVisibility(View.GONE);
                // Resets the hidden amount field to zero.
                paymentValue.setText("0");
            }
        }
    };

    @AfterViews
    protected void setUpViews() {
        // The button starts disabled and is only enabled later through validateForm.
        continueButton.setEnabled(false);

        CurrencyFormatWatcher currencyFormatWatcher = new CurrencyFormatWatcher(paymentValue);
        currencyFormatWatcher.setOnValueChanged(new CurrencyFormatWatcher.OnValueChangedListener() {
            @Override
            public void onValueChanged(BigDecimal value) {
                // Every edit updates chargeAmount and re-validates, so the button follows the
                // typed amount.
                chargeAmount = value.doubleValue();
                continueButton.setEnabled(validateForm());
            }
        });
        paymentValue.addTextChangedListener(currencyFormatWatcher);
    }

    @AfterViews
    protected void setUpSpinner() {
        enableEndDate(false);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.recurring_payment_end_date, R.layout.arrow_spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        endDateFlag.setAdapter(adapter);
        endDateFlag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 turns the end date on. Any other position turns it off and empties
                // the end-date text, which is what continuePayment and validateForm check.
                if (position == 0) {
                    displayEndDate = true;
                }
                else {
                    displayEndDate = false;
                    endDate.setText("");
                }

                enableEndDate(displayEndDate);
                continueButton.setEnabled(validateForm());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    @AfterViews
    protected void setUpPaymentFrequencySpinner() {
        final PaymentFrequency[] frequencies = PaymentFrequency.values();
        // getView and getDropDownView are overridden so each row shows getFrequencyText rather
        // than the enum's default string.
        ArrayAdapter<PaymentFrequency> adapter = new ArrayAdapter<PaymentFrequency>(getContext(), R.layout.arrow_spinner_item, frequencies) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(R.layout.arrow_spinner_item, parent, false);
                }

                TextView text = (TextView) view;
                text.setText(frequencies[position].getFrequencyText(context));
                return view;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
                }
                TextView text = (TextView) view;
                text.setText(frequencies[position].getFrequencyText(context));
                return view;
            }
        };

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        paymentFrequency.setAdapter(adapter);
        paymentFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a position outside the enum array by clearing the frequency
                // instead of indexing past the end.
                if (position < frequencies.length) {
                    frequency = frequencies[position];
                }
                else {
                    frequency = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                frequency = null;
            }
        });
    }


    @AfterViews
    protected void setUpStartDatePicker() {
        startDateCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Only year, month and day change, so the time of day stays at the moment the
                // calendar was created.
                startDateCalendar.set(Calendar.YEAR, year);
                startDateCalendar.set(Calendar.MONTH, month);
                startDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate(startDateCalendar, startDate);

                // If an end date is already set and now falls before the new start, the end moves
                // to the start day at 23:59:59. For example, with an end on the 10th and a start
                // picked as the 12th, the end becomes the 12th at 23:59:59.
                if (!endDate.getText().toString().equals("") && startDateCalendar.getTimeInMillis() > endDateCalendar.getTimeInMillis()) {
                    endDateCalendar = (Calendar) startDateCalendar.clone();
                    endDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endDateCalendar.set(Calendar.MINUTE, 59);
                    endDateCalendar.set(Calendar.SECOND, 59);
                    updateDate(endDateCalendar, endDate);
                }

                continueButton.setEnabled(validateForm());
            }
        };
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        datePickerListener,
                        startDateCalendar.get(Calendar.YEAR),
                        startDateCalendar.get(Calendar.MONTH),
                        startDateCalendar.get(Calendar.DAY_OF_MONTH)
                );
                // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, so the earliest selectable start
                // is a day after now.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() + 1000 * 60 * 60 * 24);
                dialog.show();
            }
        });
    }

    @AfterViews
    protected void setUpEndDatePicker() {
        // Before any start date is picked, the end picker's minimum is the start calendar's
        // creation time.
        endDateCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                endDateCalendar.set(Calendar.YEAR, year);
                endDateCalendar.set(Calendar.MONTH, month);
                endDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Setting the time to 23:59:59 keeps a same-day end after the start time, so the
                // after check in validateForm passes for a same-day end.
                endDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
                endDateCalendar.set(Calendar.MINUTE, 59);
                endDateCalendar.set(Calendar.SECOND, 59);
                updateDate(endDateCalendar, endDate);
                continueButton.setEnabled(validateForm());
            }
        };
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        datePickerListener,
                        endDateCalendar.get(Calendar.YEAR),
                        endDateCalendar.get(Calendar.MONTH),
                        endDateCalendar.get(Calendar.DAY_OF_MONTH)
                );
                dialog.getDatePicker().setMinDate(startDateCalendar.getTimeInMillis());
                dialog.show();
            }
        });
    }

    private void updateDate(Calendar calendar, TextView textView) {
        // Always month/day/year with two-digit month and day, whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        textView.setText(sdf.format(calendar.getTime()));
    }

    @AfterViews
    protected void setUpRecurringTypes() {
        // All three items share one listener. deselectAll casts every child of the container to
        // RecurringTypeItem, so the container must hold only these items.
        RecurringTypeItem recurringItem = new RecurringTypeItem(getActivity(), RecurringTypes.RecurringCharges);
        RecurringTypeItem balanceItem = new RecurringTypeItem(getActivity(), RecurringTypes.OpenAccountBalance);
        RecurringTypeItem fixedItem = new RecurringTypeItem(getActivity(), RecurringTypes.FixedAmount);

        recurringItem.setOnRecurringTypeSelected(onRecurringTypeSelectedListener);
        balanceItem.setOnRecurringTypeSelected(onRecurringTypeSelectedListener);
        fixedItem.setOnRecurringTypeSelected(onRecurringTypeSelectedListener);
        recurringTypesContainer.addView(recurringItem);
        recurringTypesContainer.addView(balanceItem);
        recurringTypesContainer.addView(fixedItem);
    }

    @Click(R.id.cancel)
    protected void cancel() {
        Tracker.INSTANCE.logEvent("payments_cancel", new Pair<>("type", "recurring"), new Pair<>("screen", "details"));
        // Logs the event first, then closes the whole hosting activity rather than just this
        // fragment.
        getActivity().finish();
    }

    @Click(R.id.continue_btn)
    protected void continuePayment() {
        Tracker.INSTANCE.logEvent("payments_continue", new Pair<>("type", "recurring"), new Pair<>("screen", "details"));

        CreateRecurringPaymentRequest request = new CreateRecurringPaymentRequest();
        // Dates are set only when their text is non-empty. An unpicked end date leaves
        // request.endDate unset.
        if (!startDate.getText().toString().equals("")) {
            request.startDate = startDateCalendar.getTime();
        }
        if (!endDate.getText().toString().equals("")) {
            request.endDate = endDateCalendar.getTime();
        }
        // The button is only enabled when validateForm passes, which requires selectedType to be
        // non-null, and for a fixed amount also frequency.
        request.recurringType = selectedType.toString();
        if (selectedType == RecurringTypes.FixedAmount) {
            // Rounding absorbs floating-point error. For example, 19.99 * 100 gives
            // 1998.9999999999998, and Math.round turns that into 1999 cents.
            request.amount = (int) Math.round(Double.valueOf(chargeAmount * 100));
            request.frequency = frequency.value;
        }
        ((NewRecurringPaymentActivity)getActivity()).setCreateRecurringPaymentRequest(request);
        ((NewRecurringPaymentActivity)getActivity()).nextStep();
    }

    /**
     * Unselects every type item except exclude.
     */
    private void deselectAll(View exclude) {
        int count = recurringTypesContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = recurringTypesContainer.getChildAt(i);
            if (exclude != view)
                ((RecurringTypeItem) view).setSelected(false);
        }
    }

    private void enableEndDate(boolean isEnable) {
        int textColor;
        int textHintColor;

        // When enabled, text and hint use two grey shades. When disabled, both use one colour, and
        // the calendar icon is tinted to match the text.
        if (isEnable) {
            textColor = ResourcesCompat.getColor(getResources(), R.color.solmetia_battleship_grey, null);
            textHintColor = ResourcesCompat.getColor(getResources(), R.color.solmetia_battleship_grey_light, null);
        }
        else {
            textColor = ResourcesCompat.getColor(getResources(), R.color.payment_method_type_gray, null);
            textHintColor = textColor;
        }

        Drawable calendarDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_calendar, null);
        // A fresh drawable is loaded and wrapped on each call, and the tint is applied to the
        // wrapper.
        Drawable wrappedCalendarDrawable = DrawableCompat.wrap(calendarDrawable);
        DrawableCompat.setTint(wrappedCalendarDrawable, textColor);
        DrawableCompat.setTintMode(wrappedCalendarDrawable, PorterDuff.Mode.SRC_IN);

        endDate.setHintTextColor(textHintColor);
        endDate.setCompoundDrawablesWithIntrinsicBounds(null, null, wrappedCalendarDrawable, null);
        endDate.setEnabled(isEnable);
    }

    private boolean validateForm() {
        int validations = 0;
        // && binds tighter than ||, so a fixed amount needs more than 0.99 (at least 1.00 in
        // cents) and a frequency, while any other non-null type passes. For example, a fixed
        // amount of 0.99 fails and 1.00 passes.
        if(selectedType != null && (
                selectedType == RecurringTypes.FixedAmount && chargeAmount > .99 && frequency != null ||
                        selectedType != RecurringTypes.FixedAmount)) {
            validations++;
        }
        if(!startDate.getText().toString().equals("")) {
            validations++;
        }
        // Passes when the end date is hidden, or when it is filled and strictly after the start.
        // An end equal to the start fails.
        if(!displayEndDate || !endDate.getText().toString().equals("") && endDateCalendar.getTime().after(startDateCalendar.getTime())) {
            validations++;
        }
        // Only all three checks together enable the continue button.
        return validations==3;
    }

}
