/*
 * Holds one top-up log row as display strings. The constructor fills it from the parsed JSON
 * reply, and the getters are read when a list row is drawn.
 */
package com.np.vsoution;

public class TopupQueryModel {

    /**
     * Every field starts as an empty string. The constructor sets all of them except username,
     * which stays empty unless setUsername is called.
     */
    String id = "", username = "", user_balance = "", amount = "", to = "", user_balance_after_transfer = "", datetime = "", trans_type = "", status = "", commission_amount = "", commission_per = "";

    /**
     * The parameter order differs from the field declaration order, so callers must match
     * positions carefully. user_balance receives the balance read before the transfer, and
     * user_balance_after_transfer receives the balance after it.
     */
    public TopupQueryModel(String id, String trans_type, String to, String user_balance, String amount,
                           String user_balance_after_transfer, String datetime, String status, String commission_amount, String commission_per) {
        this.id = id;
        this.trans_type = trans_type;
        this.to = to;
        this.status = status;
        this.user_balance = user_balance;
        this.datetime = datetime;
        this.amount = amount;
        this.user_balance_after_transfer = user_balance_after_transfer;
        this.commission_amount = commission_amount;
        this.commission_per = commission_per;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(String trans_type) {
        this.trans_type = trans_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The only field the constructor leaves at its empty default.
     */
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

    /**
     * The transferred amount, as taken from the reply's "amount" key.
     */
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

    public String getCommission_amount() {
        return commission_amount;
    }

    public void setCommission_amount(String commission_amount) {
        this.commission_amount = commission_amount;
    }

    /**
     * The commission rate string, as taken from the reply's "commission" key; commission_amount
     * holds the amount.
     */
    public String getCommission_per() {
        return commission_per;
    }

    public void setCommission_per(String commission_per) {
        this.commission_per = commission_per;
    }
}
