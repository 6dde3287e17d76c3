/*
 * Holds one fund request as six strings set by the constructor and returned unchanged by getters.
 * There are no setters or parsing, so amount and datetime keep whatever text form they were given.
 */
package com.np.vsoution;

public class FundRequestSendModel {

    /**
     * A null constructor argument replaces the empty default and is returned as null.
     */
    private String id = "", request_sender = "", request_receiver = "", amount = "", datetime = "", status = "";

    public FundRequestSendModel(String id, String request_sender, String request_receiver, String amount, String datetime, String status) {
        this.id = id;
        this.request_sender = request_sender;
        this.request_receiver = request_receiver;
        this.amount = amount;
        this.datetime = datetime;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getRequest_sender() {
        return request_sender;
    }

    public String getAmount() {
        return amount;
    }

    public String getRequest_receiver() {
        return request_receiver;
    }

    public String getStatus() {
        return status;
    }
}
