/*
 * Reformats an EditText as a currency string on every edit, reading the typed digits as cents, and
 * reports the parsed amount to an optional listener. afterTextChanged does the work: it detaches
 * the watcher, rewrites the text, moves the cursor to the end and reattaches. The field is held
 * weakly, so nothing happens once the EditText is gone.
 */
package io.solmetia.core.util.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;

@Deprecated
public class CurrencyFormatWatcher implements TextWatcher {
    private static final String TAG = CurrencyFormatWatcher.class.getSimpleName();

    private final WeakReference<EditText> editTextWeakReference;

    private OnValueChangedListener onValueChanged;

    public CurrencyFormatWatcher(EditText editText) {
        this.editTextWeakReference = new WeakReference<>(editText);
    }

    public WeakReference<EditText> getEditTextWeakReference() {
        return editTextWeakReference;
    }

    public OnValueChangedListener getOnValueChanged() {
        return onValueChanged;
    }

    public void setOnValueChanged(OnValueChangedListener onValueChanged) {
        this.onValueChanged = onValueChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        final EditText targetEditText = editTextWeakReference.get();

        if (targetEditText == null) return;

        try {
            final String input = editable.toString();

            // Detaching before setText keeps the rewrite from re-entering afterTextChanged.
            targetEditText.removeTextChangedListener(this);

            // Strips every character other than digits and the minus sign. For example,
            // "R$12,345" becomes "12345".
            String cleanedInput = input.replaceAll("[^0-9-]", "");

            // Digits count as cents: "12345" becomes 12345.00, and dividing by 100 with the same
            // scale gives 123.45. An empty or lone-minus string throws NumberFormatException.
            BigDecimal parsed = new BigDecimal(cleanedInput)
                    .setScale(2, BigDecimal.ROUND_FLOOR)
                    .divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);

            String formatted = NumberFormat.getCurrencyInstance()
                    .format(parsed);

            if (onValueChanged != null) {
                onValueChanged.onValueChanged(parsed);
            }

            targetEditText.setText(formatted);
            // The cursor goes to the end so the next digit appends to the amount.
            targetEditText.setSelection(formatted.length());

            targetEditText.addTextChangedListener(this);
        } catch (NumberFormatException exception) {
            Log.e(TAG, exception.getLocalizedMessage(), exception);
            // Re-adding here keeps the field formatting after a bad input, since the watcher was
            // already detached.
            targetEditText.addTextChangedListener(this);
        }
    }

    public interface OnValueChangedListener {
        void onValueChanged(BigDecimal value);
    }
}
