package br.welvora.app.payments;

import android.content.DialogInterface;
import android.app.DatePickerDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import br.welvora.app.R;
import br.welvora.app.accounts.AccountDetailsActivity_;
import br.welvora.app.accounts.AccountDetailsFragment;
import br.welvora.app.accounts.AccountScreens;
import br.welvora.app.payments.onetime.OneTimeAccountDetailsFragment;
import br.welvora.app.payments.onetime.OneTimeConfirmPaymentFragment;
import br.welvora.app.payments.onetime.OneTimePaymentMethodFragment;
import br.welvora.app.payments.onetime.OneTimePaymentResultActivity_;
import br.welvora.app.payments.recurring.NewRecurringPaymentActivity_;
import br.welvora.app.payments.recurring.RecurringPaymentActivity_;
import br.welvora.app.payments.recurring.RecurringPaymentConfirmFragment;
import br.welvora.app.payments.recurring.RecurringPaymentDetailsFragment;
import br.welvora.app.payments.recurring.RecurringPaymentListFragment;
import br.welvora.app.payments.recurring.RecurringPaymentMethodFragment;
import br.welvora.app.payments.recurring.RecurringPaymentResultActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PaymentsTest extends AccountScreens {

    private static final String ANA = "resident@welvora.test";

    /** Adds a payment method to Ana's account over HTTP, as from her other device. */
    private void addSource(String token) {
        call(ANA, "resident123", "POST", "/api/v1/accounts/1001-01/payments/sources", "{\"token\":\"" + token + "\"}");
    }

    /** Taps "Make payment" on the account's header; returns the payments hub once it shows a fragment. */
    private static PaymentsActivity_ hub(AccountDetailsActivity_ details) {
        RecyclerView ledger = list(waitForFragment(details, AccountDetailsFragment.class));
        waitFor("the header", () -> count(ledger) > 0);
        row(ledger, 0).findViewById(R.id.makePayment).performClick();
        PaymentsActivity_ hub = open(details, PaymentsActivity_.class);
        waitFor("the hub", () -> hub.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        return hub;
    }

    private static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    private static String opened(android.app.Activity from) {
        return nextStarted(from).getComponent().getClassName();
    }

    @Test
    public void paymentsHubOffersPaymentAutopayAndMethods() {
        AccountDetailsActivity_ details = myAccount(ANA, "resident123");
        // No payment method yet: the hub offers to add one.
        PaymentsActivity_ hub = hub(details);
        waitForFragment(hub, NoPaymentMethodsFragment.class);
        click(hub, R.id.add_payment_method);
        assertEquals(PaymentMethodsActivity_.class.getName(), opened(hub));

        addSource("tok_visa_4242");
        PaymentsActivity_ options = hub(details);
        waitForFragment(options, PaymentOptionsFragment.class);
        assertEquals(1, AccountContext.getInstance().getPaymentSources().size());
        click(options, R.id.make_payment);
        assertEquals(OneTimePaymentActivity_.class.getName(), opened(options));
        click(options, R.id.manage_autopays);
        assertEquals(RecurringPaymentActivity_.class.getName(), opened(options));
        click(options, R.id.payment_methods);
        assertEquals(PaymentMethodsListActivity_.class.getName(), opened(options));
    }

    /** Ana's hub with her methods, through "make a payment": the amount step of the payment. */
    private OneTimePaymentActivity_ oneTimePayment() {
        PaymentsActivity_ hub = hub(myAccount(ANA, "resident123"));
        waitForFragment(hub, PaymentOptionsFragment.class);
        click(hub, R.id.make_payment);
        return open(hub, OneTimePaymentActivity_.class);
    }

    /** Types the amount (in cents, as the currency field takes digits), picks the method, and returns the confirm step. */
    private static OneTimeConfirmPaymentFragment amountAndMethod(OneTimePaymentActivity_ pay, String cents, int method) {
        Fragment amount = waitForFragment(pay, OneTimeAccountDetailsFragment.class);
        ((TextView) view(amount, R.id.payment_value)).setText(cents);
        view(amount, R.id.continue_btn).performClick();
        Fragment methods = waitForFragment(pay, OneTimePaymentMethodFragment.class);
        ((ViewGroup) view(methods, R.id.sources_container)).getChildAt(method).performClick();
        view(methods, R.id.continue_btn).performClick();
        return waitForFragment(pay, OneTimeConfirmPaymentFragment.class);
    }

    @Test
    public void makeOneTimePayment() {
        addSource("tok_visa_4242");
        addSource("tok_ach_6789");
        OneTimePaymentActivity_ pay = oneTimePayment();
        Fragment amount = waitForFragment(pay, OneTimeAccountDetailsFragment.class);
        assertEquals("$385.00", text(amount, R.id.balance));
        assertEquals("1001", text(amount, R.id.account_info));
        ((TextView) view(amount, R.id.payment_value)).setText("50");
        assertEquals("$0.50", text(amount, R.id.payment_value));
        assertFalse("below one: no continue", view(amount, R.id.continue_btn).isEnabled());
        ((TextView) view(amount, R.id.payment_value)).setText("12000");
        assertTrue(view(amount, R.id.continue_btn).isEnabled());
        view(amount, R.id.continue_btn).performClick();

        Fragment methods = waitForFragment(pay, OneTimePaymentMethodFragment.class);
        ViewGroup sources = (ViewGroup) view(methods, R.id.sources_container);
        assertEquals(2, sources.getChildCount());
        assertEquals("Visa|•••• •••• •••• 4242", texts(sources.getChildAt(0)));
        assertFalse(view(methods, R.id.continue_btn).isEnabled());
        sources.getChildAt(0).performClick();
        view(methods, R.id.continue_btn).performClick();

        Fragment confirm = waitForFragment(pay, OneTimeConfirmPaymentFragment.class);
        assertEquals("$ 120.00", text(confirm, R.id.payment_amount));
        assertEquals("$ 3.00", text(confirm, R.id.processing_fee));
        assertEquals("$ 123.00", text(confirm, R.id.total));
        assertFalse(view(confirm, R.id.confirm).isEnabled());
        ((CheckBox) view(confirm, R.id.agreement_checkbox)).setChecked(true);
        view(confirm, R.id.confirm).performClick();

        OneTimePaymentResultActivity_ receipt = open(pay, OneTimePaymentResultActivity_.class);
        List<JsonObject> payments = server.store().list("payments");
        assertEquals(1, payments.size());
        assertEquals(12000, payments.get(0).get("chargeAmount").getAsInt());
        assertEquals(((TextView) receipt.findViewById(R.id.confirmation_code)).getText().toString(), payments.get(0).get("id").getAsString());
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), ((TextView) receipt.findViewById(R.id.payment_date)).getText().toString());
        assertEquals("$ 120.00", ((TextView) receipt.findViewById(R.id.payment_amount)).getText().toString());
        assertEquals("$ 3.00", ((TextView) receipt.findViewById(R.id.processing_fee)).getText().toString());
    }

    @Test
    public void amountTypedDigitByDigitInABrazilianLocaleKeepsItsFormat() {
        addSource("tok_visa_4242");
        Fragment amount = waitForFragment(oneTimePayment(), OneTimeAccountDetailsFragment.class);
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            ((TextView) view(amount, R.id.payment_value)).setText("5");
            ((TextView) view(amount, R.id.payment_value)).append("0");
            ((TextView) view(amount, R.id.payment_value)).append("0");
            assertEquals("R$ 5,00", text(amount, R.id.payment_value).replace('\u00a0', ' '));
            assertTrue(view(amount, R.id.continue_btn).isEnabled());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void paymentWithAMethodRemovedMeanwhileShowsTheBackendsErrorAndChargesNothing() {
        addSource("tok_visa_4242");
        OneTimePaymentActivity_ pay = oneTimePayment();
        Fragment confirm = amountAndMethod(pay, "5000", 0);
        String id = AccountContext.getInstance().getPaymentSources().get(0).paymentProcessorSourceId;
        call(ANA, "resident123", "DELETE", "/api/v1/accounts/1001-01/payments/sources/" + id, null);
        ((CheckBox) view(confirm, R.id.agreement_checkbox)).setChecked(true);
        view(confirm, R.id.confirm).performClick();
        waitFor("the error", () -> str(R.string.generic_payment_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(confirm, R.id.confirm).isEnabled());
        assertEquals(0, server.store().list("payments").size());
    }

    /** In the add-method screen: picks the type's row; returns the form shown for it. */
    private static <T> T pickType(PaymentMethodsActivity_ add, int row, Class<T> form) {
        RecyclerView types = (RecyclerView) view(waitForFragment(add, PaymentTypesFragment.class), R.id.types);
        assertEquals(5, count(types));
        row(types, row).performClick();
        return waitForFragment(add, form);
    }

    /** Waits for the result of saving a method; returns its text. */
    private static String result(PaymentMethodsActivity_ add) {
        Fragment result = waitForFragment(add, PaymentMethodsResultFragment.class);
        waitFor("the result", () -> view(result, R.id.result_container).getVisibility() == View.VISIBLE);
        return text(result, R.id.result_text);
    }

    @Test
    public void addCardOrBankAccount() {
        AccountDetailsActivity_ details = myAccount(ANA, "resident123");
        PaymentsActivity_ hub = hub(details);
        waitForFragment(hub, NoPaymentMethodsFragment.class);
        click(hub, R.id.add_payment_method);
        PaymentMethodsActivity_ add = open(hub, PaymentMethodsActivity_.class);
        Fragment card = pickType(add, 3, CardFormFragment.class);
        assertEquals("Visa", text(card, R.id.type_name));
        ((TextView) view(card, R.id.credit_card_number)).setText("4111 1111 1111 1111");
        view(card, R.id.add_payment).performClick();
        waitFor("the toast", () -> str(R.string.fill_all_mandatory).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.store().list("paymentSources").size());
        ((TextView) view(card, R.id.expiration_date)).setText("12/30");
        ((TextView) view(card, R.id.security_code)).setText("123");
        ((TextView) view(card, R.id.zip_code)).setText("01310-100");
        view(card, R.id.add_payment).performClick();
        assertEquals(str(R.string.payment_success), result(add));
        List<JsonObject> sources = server.store().list("paymentSources");
        assertEquals(1, sources.size());
        assertEquals("Card|visa|1111", sources.get(0).get("paymentType").getAsString() + "|"
                + sources.get(0).get("paymentSubType").getAsString() + "|" + sources.get(0).get("lastFour").getAsString());
        click(add, R.id.result_action);
        assertTrue(add.isFinishing());

        // A bank account, from the list of methods.
        PaymentsActivity_ options = hub(details);
        click(options, R.id.payment_methods);
        PaymentMethodsListActivity_ methods = open(options, PaymentMethodsListActivity_.class);
        click(methods, R.id.add_payment_account);
        PaymentMethodsActivity_ addBank = open(methods, PaymentMethodsActivity_.class);
        Fragment bank = pickType(addBank, 4, AchAccountFragment.class);
        ((TextView) view(bank, R.id.routing_number)).setText("011000015");
        ((TextView) view(bank, R.id.account_number)).setText("000123456789");
        view(bank, R.id.add_payment).performClick();
        assertEquals(str(R.string.payment_success), result(addBank));
        sources = server.store().list("paymentSources");
        assertEquals(2, sources.size());
        assertEquals("BankAccount|ach|6789", sources.get(1).get("paymentType").getAsString() + "|"
                + sources.get(1).get("paymentSubType").getAsString() + "|" + sources.get(1).get("lastFour").getAsString());

        // A result that arrives once the screen is gone is not drawn.
        PaymentMethodsResultFragment shown = waitForFragment(addBank, PaymentMethodsResultFragment.class);
        addBank.getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        shown.displayResult(null);
        waitFor("the late result", () -> shown.getView() == null);
    }

    @Test
    public void listAndDeletePaymentMethods() {
        addSource("tok_visa_4242");
        addSource("tok_mastercard_5555");
        PaymentsActivity_ hub = hub(myAccount(ANA, "resident123"));
        click(hub, R.id.payment_methods);
        PaymentMethodsListActivity_ methods = open(hub, PaymentMethodsListActivity_.class);
        RecyclerView list = methods.findViewById(R.id.payment_methods);
        waitFor("two methods", () -> count(list) == 2);
        assertEquals("Visa|•••• •••• •••• 4242", texts(row(list, 0)));
        assertEquals("Mastercard|•••• •••• •••• 5555", texts(row(list, 1)));
        row(list, 0).findViewById(R.id.method_delete).performClick();
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("one method", () -> count(list) == 1);
        assertEquals("Mastercard|•••• •••• •••• 5555", texts(row(list, 0)));
        List<JsonObject> sources = server.store().list("paymentSources");
        assertEquals(1, sources.size());
        assertEquals("5555", sources.get(0).get("lastFour").getAsString());
    }

    /** Picks a date in the autopay form's date dialog, days from today. */
    private static void pickDate(Fragment form, int field, int days) {
        view(form, field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void stopAnAutopayAndCreateAnother() {
        addSource("tok_visa_4242");
        String source = server.store().list("paymentSources").get(0).get("paymentProcessorSourceId").getAsString();
        call(ANA, "resident123", "POST", "/api/v1/accounts/1001-01/payments/recurring", "{\"amount\":38500,\"frequency\":1,"
                + "\"recurringType\":\"FixedAmount\",\"paymentProcessorSourceId\":\"" + source + "\"}");
        PaymentsActivity_ hub = hub(myAccount(ANA, "resident123"));
        click(hub, R.id.manage_autopays);
        RecurringPaymentActivity_ autopays = open(hub, RecurringPaymentActivity_.class);
        Fragment listFragment = waitForFragment(autopays, RecurringPaymentListFragment.class);
        RecyclerView list = (RecyclerView) view(listFragment, R.id.recurring_payments);
        waitFor("the autopay", () -> count(list) == 1);
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String today = day.format(new Date());
        assertEquals("Active|Monthly|" + today + "|Indefinite|1001|$ 385.00", texts(row(list, 0)));
        assertFalse("one active autopay: no new one", view(listFragment, R.id.new_method).isEnabled());

        // Stop it.
        row(list, 0).findViewById(R.id.delete_container).performClick();
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("stopped", () -> view(listFragment, R.id.new_method).isEnabled());
        assertEquals("Inactive|Monthly|" + today + "|" + today + "|1001|$ 385.00", texts(row(list, 0)));
        assertTrue(server.store().list("recurringPayments").get(0).has("endDate"));

        // A new one: $75.00 monthly, from a day in the future, until cancelled.
        view(listFragment, R.id.new_method).performClick();
        NewRecurringPaymentActivity_ create = open(autopays, NewRecurringPaymentActivity_.class);
        Fragment form = waitForFragment(create, RecurringPaymentDetailsFragment.class);
        ((ViewGroup) view(form, R.id.types_container)).getChildAt(2).performClick();
        ((android.widget.Spinner) view(form, R.id.end_date_flag)).setSelection(1);
        pickDate(form, R.id.start_date, 3);
        ((TextView) view(form, R.id.payment_value)).setText("50");
        waitFor("idle", () -> true);
        assertFalse("below one: no continue", view(form, R.id.continue_btn).isEnabled());
        ((TextView) view(form, R.id.payment_value)).setText("7500");
        waitFor("continue", () -> view(form, R.id.continue_btn).isEnabled());
        view(form, R.id.continue_btn).performClick();

        Fragment method = waitForFragment(create, RecurringPaymentMethodFragment.class);
        ((ViewGroup) view(method, R.id.sources_container)).getChildAt(0).performClick();
        view(method, R.id.continue_btn).performClick();
        Fragment confirm = waitForFragment(create, RecurringPaymentConfirmFragment.class);
        waitFor("the fee", () -> text(confirm, R.id.total).startsWith("$"));
        assertEquals("$ 1.88", text(confirm, R.id.processing_fee));
        assertEquals("$ 76.88", text(confirm, R.id.total));
        ((CheckBox) view(confirm, R.id.agreement_checkbox)).setChecked(true);
        view(confirm, R.id.confirm).performClick();
        RecurringPaymentResultActivity_ receipt = open(create, RecurringPaymentResultActivity_.class);
        List<JsonObject> autopaysHeld = server.store().list("recurringPayments");
        assertEquals(2, autopaysHeld.size());
        JsonObject created = autopaysHeld.get(1);
        assertEquals("FixedAmount|7500|1|" + source, created.get("recurringType").getAsString() + "|" + created.get("amount").getAsInt()
                + "|" + created.get("frequency").getAsInt() + "|" + created.get("paymentProcessorSourceId").getAsString());
        assertFalse("until cancelled", created.has("endDate"));
        assertEquals(created.get("id").getAsString(), ((TextView) receipt.findViewById(R.id.confirmation_code)).getText().toString());
        assertEquals(str(R.string.until_cancelled), ((TextView) receipt.findViewById(R.id.payment_end_date)).getText().toString());
    }

    @Test
    public void openBalanceAutopayTakesNoAmountAndNeedsAnEndDateWhenOneIsAsked() {
        addSource("tok_ach_6789");
        PaymentsActivity_ hub = hub(myAccount(ANA, "resident123"));
        click(hub, R.id.manage_autopays);
        RecurringPaymentActivity_ autopays = open(hub, RecurringPaymentActivity_.class);
        Fragment listFragment = waitForFragment(autopays, RecurringPaymentListFragment.class);
        waitFor("no autopay yet", () -> view(listFragment, R.id.new_method).isEnabled());
        view(listFragment, R.id.new_method).performClick();
        NewRecurringPaymentActivity_ create = open(autopays, NewRecurringPaymentActivity_.class);
        Fragment form = waitForFragment(create, RecurringPaymentDetailsFragment.class);
        ((ViewGroup) view(form, R.id.types_container)).getChildAt(1).performClick();
        assertEquals(View.GONE, view(form, R.id.payment_container).getVisibility());
        pickDate(form, R.id.start_date, 2);
        // "Until a date" is chosen: no continue without the end date.
        assertFalse(view(form, R.id.continue_btn).isEnabled());
        pickDate(form, R.id.end_date, 90);
        assertTrue(view(form, R.id.continue_btn).isEnabled());
        view(form, R.id.continue_btn).performClick();

        Fragment method = waitForFragment(create, RecurringPaymentMethodFragment.class);
        ((ViewGroup) view(method, R.id.sources_container)).getChildAt(0).performClick();
        view(method, R.id.continue_btn).performClick();
        Fragment confirm = waitForFragment(create, RecurringPaymentConfirmFragment.class);
        waitFor("the fee", () -> text(confirm, R.id.processing_fee).startsWith("$"));
        assertEquals(str(R.string.open_acct_balance), text(confirm, R.id.next_payment_amount));
        assertEquals("$ 1.50 + 0.0%", text(confirm, R.id.processing_fee));
        ((CheckBox) view(confirm, R.id.agreement_checkbox)).setChecked(true);
        view(confirm, R.id.confirm).performClick();
        open(create, RecurringPaymentResultActivity_.class);
        JsonObject created = server.store().list("recurringPayments").get(0);
        assertEquals("OpenAccountBalance|0|BankAccount", created.get("recurringType").getAsString() + "|"
                + created.get("amount").getAsInt() + "|" + created.get("sourceType").getAsString());
        assertTrue(created.has("endDate"));
    }
}
