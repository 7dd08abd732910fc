package br.welvora.app.payments;

import br.welvora.app.rest.entities.PaymentSourceJson;

import io.solmetia.core.data.accounts.AccountInfo;

import java.util.List;

/**
 * The account chosen for payments and its cached payment sources, shared by the accounts, feed
 * and payment screens for the life of the process.
 */
public class AccountContext {

    private static AccountContext instance;

    private AccountInfo currentAccount;
    private List<PaymentSourceJson> paymentSources;

    public static AccountContext getInstance() {
        if (instance == null) {
            instance = new AccountContext();
        }
        return instance;
    }

    public AccountInfo getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(AccountInfo currentAccount) {
        this.currentAccount = currentAccount;
    }

    public List<PaymentSourceJson> getPaymentSources() {
        return paymentSources;
    }

    public void setPaymentSources(List<PaymentSourceJson> paymentSources) {
        this.paymentSources = paymentSources;
    }

    /**
     * Forgets the chosen account and the payment sources cached for it.
     */
    public void clearAccount() {
        currentAccount = null;
        paymentSources = null;
    }
}
