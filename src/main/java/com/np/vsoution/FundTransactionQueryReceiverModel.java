/*
 * Holds one fund transfer record as ten strings, seen from the receiver's side. The constructor
 * stores them and the getters return them unchanged, with the old and new balance getters mapped
 * to the receiver's balance fields.
 */
package com.np.vsoution;

public class FundTransactionQueryReceiverModel {

    /**
     * user_balance and user_balance_after_transfer are stored but have no getter here, so callers
     * see only the receiver-side balances.
     */
    private String id = "", username = "", user_balance = "", receiver = "", amount = "", user_balance_after_transfer = "", datetime = "", receiver_balance = "", receiver_balance_after_transfer = "", status = "";

    public FundTransactionQueryReceiverModel(String id, String username, String user_balance, String receiver, String amount,
                                             String user_balance_after_transfer, String datetime, String receiver_balance,
                                             String receiver_balance_after_transfer, String status) {
        this.id = id;
        this.username = username;
        this.user_balance = user_balance;
        this.receiver = receiver;
        this.amount = amount;
        this.user_balance_after_transfer = user_balance_after_transfer;
        this.datetime = datetime;
        this.receiver_balance = receiver_balance;
        this.receiver_balance_after_transfer = receiver_balance_after_transfer;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getUsername() {
        return username;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getAmount() {
        return amount;
    }

    // The viewer is the receiver, so old/new balance are the receiver's balances.
    public String getOld_balance() {
        return receiver_balance;
    }

    /**
     * No arithmetic is done: stored balances "500" and "700" come back exactly as those strings,
     * whatever amount holds.
     */
    public String getNew_balance() {
        return receiver_balance_after_transfer;
    }

    public String getStatus() {
        return status;
    }
}
