/*
 * Gson model of the subscribe, confirm and unsubscribe replies: the status, the user and opt ids,
 * and the same data object as the status reply.
 */
package com.valreto.soldelin.mci.model;

/** Answer of the MCI subscribe, confirm and unsubscribe requests: {"status":200,"userId":"..","optId":"..","data":{"subscribed":"false"}} */
public class SubscribeRequestAnswer {
    private int status;
    private String userId;
    private String optId;
    private AuthorizaztionAnswer.Data data;

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getOptId() {
        return optId;
    }

    public AuthorizaztionAnswer.Data getData() {
        return data;
    }
}
