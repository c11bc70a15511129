/*
 * Static helpers for an Android client, in five groups: JSON lookups over both json-simple and
 * org.json objects, HTTP connection setup, date and duration formatting, launching intents, and
 * user feedback through toasts and notifications. The JSON getters never throw; they return -1, an
 * empty string or null, so callers test for those values instead of catching. Connections can be
 * sent to another host through the sdm.server system property via serverUrl. Timestamps here are
 * epoch seconds, and toPersianDateParts is the single date source behind the label, year and
 * half-year helpers. Almost every static method is synchronized on SdmUtils.class, so concurrent
 * callers of any of them queue on one lock.
 */
package com.soldelin.sdm.util;

import Com.valreto.soldelin.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.util.view.SDMViewUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Has no fields. parseJson, parseJsonField and the two connection openers need an instance;
 * everything else is static.
 */
public class SdmUtils {
        public Object parseJson(String jsonString) {
                return parseJsonField(jsonString, null);
        }

        /**
         * Parses with a new json-simple parser on each call, so values come back as JSONObject,
         * JSONArray, String, Long, Double, Boolean or null. Any failure is printed and turns into
         * null, including a parse error and a top-level array when a field is asked for, since the
         * cast to JSONObject then fails.
         */
        public Object parseJsonField(String jsonString, String field) {
                try {
                        JSONParser parser = new JSONParser();
                        if (field != null) {
                                JSONObject json = (JSONObject) parser.parse(jsonString);
                                return json.get(field);
                        }
                        // With no field the whole parsed value is returned, whatever its JSON
                        // type.
                        return parser.parse(jsonString);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return null;
        }

        /**
         * With the system property sdm.server set (e.g. http://127.0.0.1:8765), sends the URL to that
         * server: scheme and host are replaced, path and query stay, a port the URL names stays.
         */
        public static String serverUrl(String url) {
                // Read on every call, so setting or clearing the property takes effect on the next
                // request without a restart.
                String server = System.getProperty("sdm.server");
                if (server == null || server.isEmpty()) return url;
                // The URL pattern matches scheme, host and an optional port, and group 1 is that
                // port; the server pattern splits scheme plus host (group 1) from its port (group
                // 2).
                Matcher u = Pattern.compile("^\\w+://[^/?#:]*(:\\d+)?").matcher(url);
                Matcher s = Pattern.compile("^(\\w+://[^/?#:]*)(:\\d+)?").matcher(server);
                // If either string lacks a scheme prefix, the URL goes out unchanged.
                if (!u.find() || !s.find()) return url;
                return s.group(1) + (u.group(1) != null ? u.group(1) : s.group(2) != null ? s.group(2) : "") + url.substring(u.end());
        }

        /**
         * Sets up a GET but does not send it; the caller connects and reads the response. A
         * non-null token goes out as the X-SDM-Token header. Returns null if the URL is malformed
         * or the connection cannot be opened.
         */
        public HttpURLConnection openGetConnection(final String urlString, final String accessToken) {
                try {
                        URL url = new URL(serverUrl(urlString));
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(10000);

                        if (accessToken != null) {
                                connection.setRequestProperty("X-SDM-Token", accessToken);
                        }
                        // Logs the URL as passed in, before any serverUrl rewrite.
                        Log.d("HttpConnectedTo", urlString);

                        return connection;
                } catch (IOException e) {
                        e.printStackTrace();
                }
                return null;
        }

        /**
         * Content-Type is taken out of the map before the rest becomes the body, so the caller's
         * map loses that entry and must not be reused on the assumption that it still holds it.
         */
        public HttpURLConnection openPostConnection(final String urlString, final HashMap<String, String> fields) {
                try {
                        String contentType = fields.remove("Content-Type");
                        if (contentType != null && contentType.equals("multipart/form-data")) {
                                // Multipart branch: any key containing "file:" adds a file, named
                                // by the text after the first colon, read from the path in its
                                // value; all other keys become plain form fields.
                                final MultipartRequest multipart = new MultipartRequest(urlString, "utf-8");
                                for (String field : fields.keySet()) {
                                        // Example: key "file:photo" with value "/sdcard/a.jpg"
                                        // adds file part "photo" from that path.
                                        if (field.contains("file:"))
                                                multipart.addFile(field.split(":")[1], new File(fields.get(field)));
                                        else
                                                multipart.addField(field, fields.get(field));
                                }
                                return multipart.finish();
                        }
                        // Everything that is not multipart is sent as a form-urlencoded POST to
                        // the URL after serverUrl.
                        URL url = new URL(serverUrl(urlString));
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        connection.setRequestProperty("charset", "utf-8");

                        connection.setDoOutput(true);
                        connection.setDoInput(true);

                        DataOutputStream out;
                        String postData = "";

                        // Pairs are joined in HashMap iteration order, so {a=1, b=2} may produce
                        // "a=1&b=2" or "b=2&a=1". An empty map produces an empty body.
                        Iterator<String> keys = fields.keySet().iterator();
                        while (keys.hasNext()) {
                                String key = keys.next();
                                postData += key + "=" + fields.get(key);
                                if (keys.hasNext()) postData += "&";
                        }

                        // Getting the output stream opens the connection, so the body has been
                        // written by the time the connection is returned; the caller only reads
                        // the response.
                        out = new DataOutputStream(connection.getOutputStream());
                        out.write(postData.getBytes("utf-8"));
                        out.flush();
                        out.close();

                        return connection;
                } catch (MalformedURLException e) {
                        e.printStackTrace();
                } catch (ProtocolException e) {
                        e.printStackTrace();
                } catch (IOException e) {
                        e.printStackTrace();
                }
                return null;
        }

        public static Object[] optArray(Object json, String key) {
                // Two chained optValue calls read json[key]["und"]. optValue returns null for a
                // missing key or non-object input, so the chain needs no null checks.
                Object element = optValue(optValue(json, key), "und");
                if (element instanceof JSONArray) {
                        JSONArray ar = (JSONArray) element;
                        // An empty array gives null rather than an empty Object[], so callers see
                        // null both for a missing value and for no entries.
                        if (ar.size() > 0) {
                                Object[] items = new Object[ar.size()];
                                for (int i = 0; i < items.length; i++) {
                                        items[i] = ar.get(i);
                                }
                                return items;
                        }
                }
                return null;
        }

        /**
         * Returns the first entry of json[key]["und"], or null when that value is not a JSONArray
         * or is empty.
         */
        public static Object optFirstElement(Object json, String key) {
                Object element = optValue(optValue(json, key), "und");
                return element instanceof JSONArray && !((JSONArray) element).isEmpty() ? ((JSONArray) element).get(0) : null;
        }

        /**
         * json-simple returns null for a missing key, and org.json's get throws, which the empty
         * catch swallows. Either way a missing key or an unsupported input type gives null.
         */
        public static synchronized Object optValue(Object json, String key) {
                Object element = null;
                try {
                        if (json instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) json;
                                element = jsonObject.get(key);
                        } else if (json instanceof org.json.JSONObject) {
                                org.json.JSONObject jsonObject = (org.json.JSONObject) json;
                                element = jsonObject.get(key);
                        } else {
                                throw new Exception("unexpected data format");
                        }
                } catch (Exception e) {

                }
                return element;
        }

        public static synchronized int optInt(Object json, String key) {
                // -1 is the fallback, so a stored -1 cannot be told apart from a missing key, a
                // null value or a non-integer such as "3.5".
                int element = -1;
                try {
                        if (json instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) json;
                                // A missing json-simple key makes get return null, and the
                                // toString call then throws. That exception is caught, so the -1
                                // stays.
                                element = Integer.parseInt(jsonObject.get(key).toString());
                        } else if (json instanceof org.json.JSONObject) {
                                org.json.JSONObject jsonObject = (org.json.JSONObject) json;
                                element = Integer.parseInt(jsonObject.get(key).toString());
                        } else {
                                throw new Exception("unexpected data format");
                        }
                } catch (Exception e) {

                }
                return element;
        }

        public static synchronized float optFloat(Object json, String key) {
                // Same scheme as optInt with -1f as the fallback; Float.parseFloat accepts integer
                // text, so "7" gives 7.0.
                float element = -1f;
                try {
                        if (json instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) json;
                                element = Float.parseFloat(jsonObject.get(key).toString());
                        } else if (json instanceof org.json.JSONObject) {
                                org.json.JSONObject jsonObject = (org.json.JSONObject) json;
                                element = Float.parseFloat(jsonObject.get(key).toString());
                        } else {
                                throw new Exception("unexpected float format");
                        }
                } catch (Exception e) {

                }
                return element;
        }

        public static synchronized long optLong(Object json, String key) {
                // Same scheme as optInt with a long result, for values beyond the int range.
                long element = -1;
                try {
                        if (json instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) json;
                                element = Long.parseLong(jsonObject.get(key).toString());
                        } else if (json instanceof org.json.JSONObject) {
                                org.json.JSONObject jsonObject = (org.json.JSONObject) json;
                                element = Long.parseLong(jsonObject.get(key).toString());
                        } else {
                                throw new Exception("unexpected data format");
                        }
                } catch (Exception e) {

                }
                return element;
        }

        public static synchronized String optString(Object json, String key) {
                // Every failure returns "", whether the input type is wrong, the key is missing or
                // the value is null.
                String str = "";
                try {
                        if (json instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) json;
                                // Numbers and nested objects come back as their toString text, so
                                // an integer value 5 yields "5".
                                str = jsonObject.get(key).toString();
                        } else if (json instanceof org.json.JSONObject) {
                                org.json.JSONObject jsonObject = (org.json.JSONObject) json;
                                str = jsonObject.get(key).toString();
                        } else {
                                throw new Exception("unexpected data format");
                        }
                } catch (Exception e) {
                        return "";
                }
                return str == null ? "" : str;
        }

        public static synchronized Iterator<String> jsonKeys(Object json) {
                // Returns null for input that is neither JSON object type, so callers must check
                // before iterating.
                Iterator<String> keys = null;
                try {
                        if (json instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) json;
                                keys = jsonObject.keySet().iterator();
                        } else if (json instanceof org.json.JSONObject) {
                                org.json.JSONObject jsonObject = (org.json.JSONObject) json;
                                // Both branches return iterators over the live key set of the
                                // object.
                                keys = jsonObject.keys();
                        } else {
                                throw new Exception("unexpected data format");
                        }
                } catch (Exception e) {

                }
                return keys;
        }

        /**
         * responseType may be a Class or a TypeToken-style Type. Since Class implements Type, the
         * first branch takes both; anything else fails the cast, which is caught, and the method
         * returns null. The generic result is not checked, so a wrong T surfaces at the caller's
         * assignment.
         */
        public static <T> T fromJson(String jsonString, Object responseType) {
                Gson gson = new Gson();
                try {
                        return gson.fromJson(jsonString, responseType instanceof Type ? (Type) responseType : (Class) responseType);
                } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return null;
        }

        public static synchronized String formatDateLabel(long timestamp, boolean forceShortDateName, boolean addDayName, boolean addYearName, Context context) {
                // The timestamp is in seconds and is scaled to milliseconds here. With a null
                // context every part is null, and the label reads "null null null".
                String[] parts = toPersianDateParts(new Date(timestamp * 1000), forceShortDateName, context);
                String yearName = !addYearName ? "" : " " + parts[4];
                // Uses parts 0 (day name), 1 (day of month), 2 (month name) and, optionally, 4
                // (year). Example: addDayName=false and addYearName=true gives "12 <month name>
                // 1402"-style text.
                return addDayName ? parts[0] + " " + parts[1] + " " + parts[2] + yearName : parts[1] + " " + parts[2] + yearName;
        }

        public static synchronized String formatClockTime(long timestamp) {
                // A new formatter per call, since SimpleDateFormat holds mutable state. The output
                // is 24-hour clock time in the device's default zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                dateFormat.setTimeZone(TimeZone.getDefault());
                return dateFormat.format(new Date(timestamp * 1000));
        }

        public static synchronized String[] formatPersianDateParts(long timestamp, Context context) {
                return toPersianDateParts(new Date(timestamp * 1000), false, context);
        }

        public static synchronized int getPersianYear(long timestamp, Context context) {
                // Part 4 is the year; a null context leaves it null, and parseIntSafe then returns
                // -1.
                return parseIntSafe(formatPersianDateParts(timestamp, context)[4]);
        }

        /**
         * True for the codes 1 to 3, on which the user has to log in again.
         */
        public static synchronized boolean isLoginError(int code) {
                return code == 3 || code == 2 || code == 1;
        }

        public static synchronized boolean isFirstHalfYear(Context context) {
                // Part 1 is the day of month and part 3 the month number. A null context leaves
                // both null, and Integer.parseInt then throws NumberFormatException, which reaches
                // the caller.
                String[] parts = SdmUtils.formatPersianDateParts(SdmUtils.currentTimestamp(), context);
                int day = Integer.parseInt(parts[1]);
                int month = Integer.parseInt(parts[3]);
                // True from month 1 through month 5 day 9.
                boolean isMidYear = month < 5 || month == 5 && day < 10;
                // True from month 10 day 11 onward. With 334, the result is true for month 5 day
                // 10 through month 10 day 10 inclusive; month 10 day 10 gives true and day 11
                // gives false.
                boolean isEndYear = month >= 10 && (month != 10 || day >= 11);
                return !isMidYear && !isEndYear;
        }

        public static synchronized int weekdayIndex(long timestamp) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("E", Locale.getDefault());
                // DateFormat.format(Object) takes a Number as epoch milliseconds, so the seconds
                // value is scaled first. The short day name depends on the default locale.
                String dayName = dateFormat.format(timestamp * 1000);
                int result = -1;
                // Each test accepts the English abbreviation or the second prefix shown. Indexes
                // start at 0 for Saturday.
                if (dayName.startsWith("Sat") || dayName.startsWith("شن"))
                        result = 0;
                else if (dayName.startsWith("Sun") || dayName.startsWith("یک"))
                        result = 1;
                else if (dayName.startsWith("Mon") || dayName.startsWith("دو"))
                        result = 2;
                else if (dayName.startsWith("Tue") || dayName.startsWith("سه"))
                        result = 3;
                else if (dayName.startsWith("Wed") || dayName.startsWith("چه"))
                        result = 4;
                else if (dayName.startsWith("Thu") || dayName.startsWith("پن"))
                        result = 5;
                else if (dayName.startsWith("Fri") || dayName.startsWith("جم"))
                        result = 6;
                // Stays -1 when the locale produces day names that match none of the prefixes.
                return result;
        }

        public static synchronized String formatDuration(long seconds, boolean hideSuffixes, Context context) {
                Resources resources = context.getResources();
                // Each unit is the remainder after removing the larger units. Days give a
                // day-of-week remainder (day % 7), a week count inside the current 30-day month
                // ((day % 30) / 7), 30-day months and 360-day years.
                long second = seconds % 60;
                long tmpMinute = seconds / 60;
                long minute = tmpMinute % 60;
                long tmpHour = tmpMinute / 60;
                long hour = tmpHour % 24;
                long tmpDay = tmpHour / 24;
                long day = tmpDay % 7;
                // Example: 37 days gives day = 37 % 7 = 2, week = 7 / 7 = 1, month = 1.
                long tmpWeek = tmpDay % 30;
                long week = tmpWeek / 7;
                long tmpMonth = tmpDay / 30;
                long month = tmpMonth % 12;
                long tmpYear = tmpMonth / 12;
                long year = tmpYear;
                // The state names the largest non-zero unit, and the switch starts one unit below
                // it, so the result shows that largest unit and the one just below. Units smaller
                // than those are dropped.
                int state = year > 0 ? 1 : month > 0 ? 2 : week > 0 ? 3 : day > 0 ? 4 : hour > 0 ? 5 : 6;

                // Cases fall through so each larger unit is prepended; '#' separates the units
                String str = "";
                // Example: 90061 s gives second=1, minute=1, hour=1, day=1, so state=4. Case 4
                // adds "1 hour#", case 3 prepends "1 day#", and the week and month cases add
                // nothing, giving "1 day 1 hour", or only "1 day" when suffixes are hidden.
                switch (state) {
                        case 6:
                                str = second == 0 ? "" : second + " " + resources.getString(R.string.sdm_time_second) + "#";
                        case 5:
                                str = (minute == 0 ? "" : minute + " " + resources.getString(R.string.sdm_time_minute) + "#") + str;
                        case 4:
                                str = (hour == 0 ? "" : hour + " " + resources.getString(R.string.sdm_time_hour) + "#") + str;
                        case 3:
                                str = (day == 0 ? "" : day + " " + resources.getString(R.string.sdm_time_day) + "#") + str;
                        case 2:
                                str = (week == 0 ? "" : week + " " + resources.getString(R.string.sdm_time_week) + "#") + str;
                        case 1:
                                str = (month == 0 ? "" : month + " " + resources.getString(R.string.sdm_time_month) + "#") + str;
                }
                // The year is prepended outside the switch, so it appears whenever it is non-zero,
                // whatever the state.
                str = (year == 0 ? "" : year + " " + resources.getString(R.string.sdm_time_year) + "#") + str;
                // hideSuffixes keeps only the first '#'-separated segment, which is the largest
                // unit. Zero seconds gives "" in both modes.
                return hideSuffixes ? str.split("#")[0] : str.replace("#", " ").trim();
        }

        public static synchronized void showNotification(Context context, String id, String title, String body, android.widget.RemoteViews widget) {
                // The custom RemoteViews serves as both the collapsed and the expanded layout, and
                // the title and body are kept as plain text as well.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(title);
                builder.setContentText(body);
                builder.setContent(widget);
                builder.setCustomBigContentView(widget);
                builder.setAutoCancel(true);
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setSmallIcon(R.drawable.sdm_bell_menu);
                        builder.setColor(context.getResources().getColor(R.color.sdm_soldelin_color));
                } else {
                        builder.setSmallIcon(R.drawable.sdm_bell_on);
                }
                Intent intent = new Intent(context, SDMMainActivity.class);
                intent.putExtra("NotificationCallerId", id);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setPackage(context.getPackageName());
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call
                // replaces the caller id extra that an earlier, still-pending notification would
                // deliver.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                // A fixed id, so each new notification replaces the one already showing instead of
                // stacking.
                int notificationId = 1;
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On Android O and later a notification without a channel is not shown.
                        // Creating channel "sdm" again on each call only updates its name, here
                        // the current title.
                        manager.createNotificationChannel(new NotificationChannel("sdm", title, NotificationManager.IMPORTANCE_HIGH));
                        builder.setChannelId("sdm");
                }
                manager.notify(notificationId, builder.build());
        }

        public static synchronized String formatNumber(int number) {
                // Groups digits in threes with the default locale's separator. Example: 1234567
                // gives "1,234,567" in an English locale.
                DecimalFormat myFormatter = new DecimalFormat("###,###,###");
                return myFormatter.format(number);
        }

        public static synchronized String getAssetBaseUrl() {
                return "file:///android_asset/";
        }

        // Maps a stream URI such as "public://name" to its download URL
        public static String toPublicFileUrl(String uri) {
                try {
                        return "https://www.newsportal.example/sites/default/files/" + uri.split("//")[1];
                } catch (Exception e) {
                        return "";
                }
        }

        // Converts a Gregorian date to Solar Hijri parts: day name, day, month name, month, year
        private static synchronized String[] toPersianDateParts(Date dt, boolean forceShortDateName, Context context) {
                // Indexes: 0 weekday name, 1 day of month, 2 month name, 3 month number, 4 year.
                // All stay null when there is no context to load names from.
                String[] parts = new String[5];

                if (context == null) {
                        return parts;
                }
                String day = "";
                String month = "";
                String str = "";
                // The deprecated Date getters read the date in the device's default time zone.
                int iy = 1900 + dt.getYear();
                int im = 1 + dt.getMonth();
                int id = dt.getDate();

                // Running day counts used as gdm[im - 1] + id to get a day-of-year number v. gdm2
                // is the variant used when the year is divisible by 4.
                int[] gdm = new int[12];
                int[] gdm2 = new int[12];
                gdm[0] = 0;
                gdm[1] = 31;
                gdm[2] = 59;
                gdm[3] = 90;
                gdm[4] = 120;
                gdm[5] = 151;
                gdm[6] = 181;
                gdm[7] = 212;
                gdm[8] = 243;
                gdm[9] = 273;
                gdm[10] = 304;
                gdm[11] = 334;
                gdm2[0] = 0;
                gdm2[1] = 31;
                gdm2[2] = 60;
                gdm2[3] = 91;
                gdm2[4] = 121;
                gdm2[5] = 152;
                gdm2[6] = 182;
                gdm2[7] = 213;
                gdm2[8] = 244;
                gdm2[9] = 274;
                gdm2[10] = 305;
                gdm2[11] = 335;

                // Only divisibility by 4 picks the table.
                if ((iy % 4) != 0) {
                        // Example: third month, day 21 in a non-divisible year gives v = 59 + 21 =
                        // 80. That is above 79, so iy becomes iy - 621 and id = 1. 1 % 31 != 0, so
                        // im = 1 + 0 = 1: day 1 of month 1.
                        int v = gdm[im - 1] + id;
                        if (v <= 79) {
                                // v <= 79 means the date falls in the last three months of the
                                // previous Solar year. Example: first month, day 1 gives v = 1;
                                // with offset 10, (1 + 10) % 30 = 11, so im = 10 and id = 11, and
                                // iy becomes iy - 622.
                                int offset = iy > 1996 && iy % 4 == 1 ? 11 : 10;
                                iy = iy - 622;
                                // A remainder of 0 means the last day of a 30-day month, so the
                                // month is stepped back and the day set to 30. For example, v +
                                // offset = 60 gives im = 9 + 2 = 11 and id = 30, not month 12 day
                                // 0.
                                if ((v + offset) % 30 != 0) {
                                        im = 10 + (v + offset) / 30;
                                        id = (v + offset) % 30;
                                } else {
                                        im = 9 + (v + offset) / 30;
                                        id = 30;
                                }
                        } else {
                                // After the threshold, id counts days into the Solar year. The
                                // first six months have 31 days each (186 in total) and the rest
                                // 30.
                                iy = iy - 621;
                                id = v - 79;
                                // Example: id = 200 gives 14 days past 186, so im = 7 + 0 = 7 and
                                // id = 14. id = 216 gives 30 % 30 == 0, so im = 6 + 1 = 7 and id =
                                // 30.
                                if (id > 186) {
                                        if ((id - 186) % 30 != 0) {
                                                im = 7 + (id - 186) / 30;
                                                id = (id - 186) % 30;
                                        } else {
                                                im = 6 + (id - 186) / 30;
                                                id = 30;
                                        }
                                } else {
                                        // Example: id = 186 gives 186 % 31 == 0, so im = 6 and id
                                        // = 31; id = 32 gives im = 2 and id = 1.
                                        if (id % 31 != 0) {
                                                im = 1 + id / 31;
                                                id = id % 31;
                                        } else {
                                                im = id / 31;
                                                id = 31;
                                        }
                                }
                        }
                } else {
                        // Same steps as the branch above, but the cut-off between the two Solar
                        // years moves from 80 to 79 depending on iy, and the offset into the late
                        // months is always 10.
                        int v = gdm2[im - 1] + id;
                        int daysBeforeNewYear = 80;
                        // Example: v = 80 with iy below 1996 stays in the previous Solar year;
                        // with iy of 1996 or later it gives id = 1 of month 1.
                        if (iy >= 1996) daysBeforeNewYear = 79;
                        if (v <= daysBeforeNewYear) {
                                iy = iy - 622;
                                if ((v + 10) % 30 != 0) {
                                        im = 10 + (v + 10) / 30;
                                        id = (v + 10) % 30;
                                } else {
                                        im = 9 + (v + 10) / 30;
                                        id = 30;
                                }
                        } else {
                                iy = iy - 621;
                                id = v - daysBeforeNewYear;
                                if (id > 186) {
                                        if ((id - 186) % 30 != 0) {
                                                im = 7 + (id - 186) / 30;
                                                id = (id - 186) % 30;
                                        } else {
                                                im = 6 + (id - 186) / 30;
                                                id = 30;
                                        }
                                } else {
                                        if (id % 31 != 0) {
                                                im = 1 + id / 31;
                                                id = id % 31;
                                        } else {
                                                im = id / 31;
                                                id = 31;
                                        }
                                }
                        }
                }

                // Months 1, 2 and 6 have short resource names, picked when forceShortDateName is
                // set; the others have one name only. An im outside 1..12 would leave the name
                // empty.
                switch (im) {
                        case 1:
                                month = forceShortDateName ? context.getString(R.string.farvar) : context.getString(R.string.farvardin);
                                break;
                        case 2:
                                month = forceShortDateName ? context.getString(R.string.ordi) : context.getString(R.string.ordibehesht);
                                break;
                        case 3:
                                month = context.getString(R.string.khordad);
                                break;
                        case 4:
                                month = context.getString(R.string.tir);
                                break;
                        case 5:
                                month = context.getString(R.string.mordad);
                                break;
                        case 6:
                                month = forceShortDateName ? context.getString(R.string.shahri) : context.getString(R.string.shahrivar);
                                break;
                        case 7:
                                month = context.getString(R.string.mehr);
                                break;
                        case 8:
                                month = context.getString(R.string.aban);
                                break;
                        case 9:
                                month = context.getString(R.string.azar);
                                break;
                        case 10:
                                month = context.getString(R.string.dey);
                                break;
                        case 11:
                                month = context.getString(R.string.bahman);
                                break;
                        case 12:
                                month = context.getString(R.string.esfand);
                                break;
                }

                // Date.getDay() counts from 0 for Sunday, so this mapping starts on Sunday, while
                // weekdayIndex starts at Saturday.
                switch (dt.getDay()) {
                        case 0:
                                str = context.getResources().getString(R.string.sunday);
                                break;
                        case 1:
                                str = context.getResources().getString(R.string.monday);
                                break;
                        case 2:
                                str = context.getResources().getString(R.string.tuesday);
                                break;
                        case 3:
                                str = context.getResources().getString(R.string.wednesday);
                                break;
                        case 4:
                                str = context.getResources().getString(R.string.thursday);
                                break;
                        case 5:
                                str = context.getResources().getString(R.string.friday);
                                break;
                        case 6:
                                str = context.getResources().getString(R.string.saturday);
                                break;
                }
                day = str;

                // The numeric parts are stored as decimal strings; callers such as getPersianYear
                // and isFirstHalfYear parse them back.
                parts[0] = day;
                parts[1] = id + "";
                parts[2] = month;
                parts[3] = im + "";
                parts[4] = iy + "";
                return parts;
        }

        public static synchronized int yearsSince(String publishTime) {
                // Divides by a 365-day year and floors. A -1 from secondsSince becomes floor(-1 /
                // 31536000) = -1, so failures come out as -1 here too.
                return (int) Math.floor(secondsSince(publishTime) / (double) getSecondsPerYear());
        }

        public static synchronized int getSecondsPerYear() {
                // 60 * 60 * 24 * 365 = 31536000, which fits easily in an int.
                return 60 * 60 * 24 * 365;
        }

        public static synchronized int getMaxFragmentDepth() {
                return 10;
        }

        /**
         * Returns -1 when the timestamp does not parse or an exception is thrown, for example on a
         * null timestamp.
         */
        public static synchronized long secondsSince(String timestamp) {
                try {
                        // now is epoch seconds, and parseTimestamp reads the string as GMT, so the
                        // difference does not depend on the device's time zone.
                        long now = currentTimestamp();
                        long past = parseTimestamp(timestamp);
                        if (past == -1)
                                return -1;
                        return now - past;
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return -1;
        }

        public static synchronized long currentTimestamp() {
                // Formats the current instant to whole seconds and parses it back in the same
                // zone. The result is epoch seconds with the milliseconds dropped.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setTimeZone(TimeZone.getDefault());
                String dateString = format.format(new Date());
                long result = 0;
                try {
                        // Returns 0 if that round trip fails to parse.
                        result = format.parse(dateString).getTime() / 1000;
                } catch (ParseException e) {
                        e.printStackTrace();
                }
                return result;
        }

        public static synchronized long parseTimestamp(final String dateString) {
                SimpleDateFormat format;
                // A "T" picks the ISO form with exactly three millisecond digits and a literal Z,
                // such as "yyyy-MM-ddTHH:mm:ss.SSSZ"; anything else must be "yyyy-MM-dd HH:mm:ss".
                // A null string throws here, before any parsing.
                if (dateString.contains("T")) {
                        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                } else {
                        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
                long timestamp = -1;
                // Both forms are read as GMT. The trailing Z is matched as a literal character,
                // not as a zone.
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                        // Text that does not fit the chosen pattern leaves the -1 fallback.
                        timestamp = format.parse(dateString).getTime() / 1000;
                } catch (ParseException e) {
                        e.printStackTrace();
                }
                return timestamp;
        }

        public static synchronized long secondsElapsed(long timestamp) {
                return SdmUtils.currentTimestamp() - timestamp;
        }

        public static synchronized int parseIntSafe(final Object value) {
                try {
                        // Any failure, such as null, "12.5" or text outside the int range, returns
                        // -1, which a genuine -1 cannot be told apart from.
                        return Integer.parseInt(value.toString());
                } catch (Exception e) {
                }
                return -1;
        }

        public static synchronized int parseLeadingInt(final String text) {
                int result = 0;
                // Takes the first run of digits anywhere in the text. Example: "abc42x7" gives 42;
                // "-5" gives 5 because the sign is not matched; no digits gives 0.
                Pattern p = Pattern.compile("\\d+");
                Matcher m = p.matcher(text);
                // A digit run too large for an int makes Integer.valueOf throw
                // NumberFormatException, which is not caught.
                if (m.find())
                        result = Integer.valueOf(m.group());
                return result;
        }

        public static synchronized void openNewsApp(Context context) {
                PackageManager packageManager = context.getPackageManager();
                // A launch intent exists only if the package is installed. Otherwise the store
                // page for that package opens in a viewer.
                Intent intent = packageManager.getLaunchIntentForPackage("com.soldelin.news");
                if (intent != null) {
                        context.startActivity(intent);
                } else {
                        try {
                                // The store link is opened as a plain VIEW intent. If no app can
                                // handle it, the error toast is shown.
                                final String downloadLink = "http://cafebazaar.ir/app/com.soldelin.news";
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                                showToastResource(R.string.sdm_error_no_browser, context);
                                anfe.printStackTrace();
                        }
                }
        }

        public static synchronized void openDownloadUrl(final String url, Context context) {
                try {
                        // Any URL scheme goes through; only the case of no handler is caught, and
                        // it shows the downloader error toast.
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                        context.startActivity(goToMarket);
                } catch (android.content.ActivityNotFoundException anfe) {
                        showToastResource(R.string.sdm_error_no_downloader, context);
                        anfe.printStackTrace();
                }
        }

        public static synchronized void openStoreListing(Context context) {
                try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        context.startActivity(goToMarket);
                }
        }

        public static synchronized void sendFeedbackEmail(Context context) {
                // Shown through a chooser, so the user picks the mail app. Exceptions from
                // startActivity are not caught.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/email");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@newsportal.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.sdm_feedback_email_title));
                context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.sdm_feedback)));
        }

        public static synchronized void openTelegram(Context context) {
                try {
                        // Opened as a VIEW intent; no handler shows the browser error toast.
                        final String urlTelegram = "https://t.me/newsportal";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTelegram));
                        context.startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                        showToastResource(R.string.sdm_error_no_browser, context);
                        anfe.printStackTrace();
                }
        }

        public static synchronized void showToast(final String label) {
                // Toasts go through the shared main activity. With no activity the message is
                // dropped silently, even if the caller has a Context.
                final SDMMainActivity activity = SDMShared.getMainActivity();
                if (activity != null) {
                        // Posting to the UI thread lets callers on background threads show a
                        // toast.
                        activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        final Toast toast = Toast.makeText(activity, SDMViewUtils.styledText(label, 2, activity), Toast.LENGTH_SHORT);
                                        // Relies on the default toast view being a ViewGroup whose
                                        // first child is the TextView; a different layout would
                                        // make these casts fail.
                                        final ViewGroup toastView = (ViewGroup) toast.getView();
                                        final TextView toastTextView = (TextView) toastView.getChildAt(0);

                                        toastTextView.setTextSize(activity.getResources().getDimension(R.dimen.big));
                                        toastTextView.setTextColor(activity.getResources().getColor(R.color.primary_text));
                                        toastView.setBackgroundResource(R.drawable.sdm_toast_background);
                                        int padding = SDMViewUtils.dpToPx(12, activity);
                                        toastTextView.setPadding(padding, 0, padding, 0);

                                        toast.show();
                                }
                        });
                }
        }

        public static synchronized void showToastResource(int labelResId, final Context context) {
                // With a null context the message is dropped without error.
                if (context != null)
                        showToast(context.getString(labelResId));
        }

        public static synchronized void openUrl(String url, Context context) {
                try {
                        // Any scheme Uri.parse accepts is handed to the system. A missing handler
                        // shows the browser error, and any other exception, such as a null url,
                        // shows the unknown-URL error.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        Log.d("Util", "GoTo: " + url);
                } catch (android.content.ActivityNotFoundException anfe) {
                        showToastResource(R.string.sdm_error_no_browser, context);
                        anfe.printStackTrace();
                } catch (Exception e) {
                        showToastResource(R.string.sdm_error_unknown_url, context);
                        e.printStackTrace();
                }
        }

        public static synchronized void playVideo(String videoPath, Context context) {
                try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(videoPath);
                        intent.setDataAndType(uri, "video/*");
                        context.startActivity(intent);
                        Log.d(SdmUtils.class.getSimpleName(), "Playing video: " + videoPath);
                } catch (android.content.ActivityNotFoundException anfe) {
                        showToastResource(R.string.sdm_error_no_player, context);
                        anfe.printStackTrace();
                }
        }

        public static synchronized String colorToHex(int colorResId, Context context) {
                int color = context.getResources().getColor(colorResId);
                // The mask drops the alpha byte, and %06x keeps leading zeros. Example: 0xFF0033CC
                // gives "#0033cc" in lowercase.
                int mask = 0xFFFFFF;
                String hex = String.format("%06x", color & mask);
                hex = "#" + hex;
                return hex;
        }

        public static synchronized Object newInstanceMatching(Class clazz, Object... args) {
                try {
                        // Takes the first public constructor whose parameter count matches and
                        // whose types accept each argument's runtime class. getConstructors has no
                        // defined order, so with several matching constructors the one chosen is
                        // not fixed.
                        for (Constructor fc : clazz.getConstructors()) {

                                Class[] parameters = fc.getParameterTypes();

                                // With no args, only a public no-argument constructor matches.
                                if (parameters.length != args.length) continue;

                                boolean validate = true;
                                for (int i = 0; i < args.length; i++) {
                                        // The check uses each argument's runtime class, so a
                                        // primitive parameter such as int never matches a boxed
                                        // Integer. A null argument throws NullPointerException
                                        // here, and this exception is not caught.
                                        if (!parameters[i].isAssignableFrom(args[i].getClass())) {
                                                validate = false;
                                                break;
                                        }
                                }
                                // An exception thrown by the constructor arrives wrapped in
                                // InvocationTargetException, is printed, and the method returns
                                // null, the same result as when no constructor matches.
                                if (validate) return fc.newInstance(args);
                        }
                } catch (IllegalAccessException e) {
                        e.printStackTrace();
                } catch (InstantiationException e) {
                        e.printStackTrace();
                } catch (InvocationTargetException e) {
                        e.printStackTrace();
                }

                return null;
        }
}
