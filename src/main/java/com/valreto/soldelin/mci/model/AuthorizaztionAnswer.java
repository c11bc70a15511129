/*
 * Gson model of the status reply: the status code, the operator and a data object whose subscribed
 * flag arrives as text.
 */
package com.valreto.soldelin.mci.model;

/** Answer of the MCI status request: {"status":200,"regex_operator":"mci","data":{"subscribed":"True"}} */
public class AuthorizaztionAnswer {
    private int status;
    private String regex_operator;
    private Data data;

    public static class Data {
        /**
         * Kept as text rather than a boolean; the example replies spell it both True and false.
         */
        private String subscribed;

        public String getSubscribed() {
            return subscribed;
        }
    }

    public int getStatus() {
        return status;
    }

    public String getRegex_operator() {
        return regex_operator;
    }

    public Data getData() {
        return data;
    }
}
