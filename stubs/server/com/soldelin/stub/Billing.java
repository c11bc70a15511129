/*
 * Stand-in for the billing services: the MCI VAS subscription service that com.valreto.soldelin.mci.api.RestClient
 * calls (POST mci/status, mci/subscribe, mci/confirm, mci/unsubscribe, form fields server_name, token, mobile,
 * code, opt_id) and the app store's seller endpoint that MTNSubscription's unsubscribe calls
 * (/ws/androidpublisher/...:cancel). It answers unpaid: no number is subscribed, a subscribe request sends no code,
 * every confirmation is refused and the seller refuses every cancellation. A subscribe or confirm request whose
 * mobile is not a number of 11 digits (09...) gets status 400; an unsubscribe request with such a mobile gets status
 * 400 and no data.
 */
package com.soldelin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Scanner;

import org.json.simple.JSONObject;

class Billing implements HttpHandler {
    @Override
    public void handle(HttpExchange x) throws IOException {
        Scanner in = new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A");
        Map<String, String> form = DataServer.params(in.hasNext() ? in.next() : null);
        String path = x.getRequestURI().getPath(), mobile = "" + form.get("mobile");
        JSONObject unsubscribed = DataServer.o("subscribed", "False"), r;
        if (path.startsWith("/ws/")) r = DataServer.o("error", DataServer.o("code", 404, "message", "The subscription purchase was not found."));
        else if ((path.equals("/mci/subscribe") || path.equals("/mci/confirm")) && !mobile.matches("09\\d{9}")) r = DataServer.o("status", 400, "data", unsubscribed);
        else if (path.equals("/mci/unsubscribe") && !mobile.matches("09\\d{9}")) r = DataServer.o("status", 400);
        else if (path.equals("/mci/status")) r = DataServer.o("status", 200, "regex_operator", mobile.matches("09(0[1235]|3[035-9]).*") ? "mtn" : "mci", "data", unsubscribed);
        else if (path.equals("/mci/subscribe")) r = DataServer.o("status", 200, "userId", mobile, "optId", "" + System.nanoTime(), "data", unsubscribed);
        else if (path.equals("/mci/confirm") || path.equals("/mci/unsubscribe")) r = DataServer.o("status", 200, "data", unsubscribed);
        else r = null;
        DataServer.send(x, r == null ? 404 : 200, (r == null ? "{\"status\":404}" : r.toJSONString()).getBytes("UTF-8"), "application/json");
    }
}
