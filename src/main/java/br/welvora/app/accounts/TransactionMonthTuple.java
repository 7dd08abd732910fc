/*
 * Holds a month and year, both -1 until set, and a transactions list, and counts a null list as
 * zero.
 */
package br.welvora.app.accounts;

import io.solmetia.core.data.accounts.TransactionJson;

import java.util.ArrayList;
import java.util.List;

public class TransactionMonthTuple {

    int month = -1;
    int year = -1;
    List<TransactionJson> transactions = new ArrayList<>();

    public int getNumberOfTransactions() {
        return transactions == null ? 0 : transactions.size();
    }
}
