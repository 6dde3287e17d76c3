/*
 * Holds one fund transfer record as plain strings read from the server reply, with a getter and
 * setter for each field; every field defaults to an empty string, and the constructor overwrites
 * all eight.
 */
package com.np.vsoution;

public class FundTranscactionQueryModel {

    /**
     * Parameter order differs from the field order below, so callers must match arguments by
     * position.
     */
    public FundTranscactionQueryModel(String id, String username, String user_balance, String receiver, String amount, String user_balance_after_transfer, String datetime, String status) {
        this.id = id;
        this.username = username;
        this.user_balance = user_balance;
        this.receiver = receiver;
        this.datetime = datetime;
        this.amount = amount;
        this.user_balance_after_transfer = user_balance_after_transfer;
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The list filter parses the first ten characters as yyyy-MM-dd, so this value must begin in
     * that form.
     */
    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * Fields have package access, so code in this package can read them without the getters.
     */
    String id = "";
    String username = "";
    String user_balance = "";
    String receiver = "";
    String amount = "";
    String user_balance_after_transfer = "";
    String datetime = "";
    String status = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUser_balance() {
        return user_balance;
    }

    public void setUser_balance(String user_balance) {
        this.user_balance = user_balance;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUser_balance_after_transfer() {
        return user_balance_after_transfer;
    }

    public void setUser_balance_after_transfer(String user_balance_after_transfer) {
        this.user_balance_after_transfer = user_balance_after_transfer;
    }


}
