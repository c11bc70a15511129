/*
 * Starts the stand-in servers on this machine (127.0.0.1): DataServer (sports data, sign-in, news, announcements,
 * ads and, on the same port, the billing stand-ins) and NotificationServer. The app reaches them with
 * -Dsdm.server=http://127.0.0.1:<port>. Arguments: [port, default 8765] [notification port, default 8586].
 */
package com.soldelin.stub;

public class Servers {
    /** The servers that the tests started in this JVM (AppTest's sandboxes share them), or null. */
    public static Servers running;
    public final DataServer data;
    public final NotificationServer notifications;

    Servers(DataServer data, NotificationServer notifications) {
        this.data = data;
        this.notifications = notifications;
    }

    public static Servers startAll(int port, int notificationPort) throws Exception {
        DataServer data = DataServer.start(port);
        return new Servers(data, NotificationServer.start(notificationPort, data));
    }

    public void stop() {
        notifications.stop();
        data.stop();
    }

    public static void main(String[] args) throws Exception {
        Servers s = startAll(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? Integer.parseInt(args[1]) : 8586);
        System.out.println("sdm.server=http://127.0.0.1:" + s.data.getPort());
    }
}
