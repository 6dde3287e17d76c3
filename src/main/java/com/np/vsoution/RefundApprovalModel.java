/*
 * Holds one fund request row as five strings (transaction id, sender of the request, amount,
 * datetime and status), fixed by the constructor and read through getters.
 */
package com.np.vsoution;

public class RefundApprovalModel {

    /**
     * Amount and status stay as text; nothing here parses or checks them.
     */
    private String trans_id = "", request_sender = "", amount = "", datetime = "", status = "";

    public RefundApprovalModel(String trans_id, String request_sender, String amount, String datetime, String status) {
        this.trans_id = trans_id;
        this.request_sender = request_sender;
        this.amount = amount;
        this.datetime = datetime;
        this.status = status;
    }

    public String getTrans_id() {
        return trans_id;
    }

    public String getRequest_sender() {
        return request_sender;
    }

    public String getAmount() {
        return amount;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getStatus() {
        return status;
    }
}
