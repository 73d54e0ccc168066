/*
 * Central constants and lookups for the app: the date patterns used with the server and on screen,
 * the description limit, the environment flags and the server address. The address comes from a
 * system property on every call, so changing that property redirects every later URL that
 * buildApiUrl and getCityInfoBaseUrl build. The two enums carry fixed integer codes that are sent
 * to the server or stored in preferences.
 */
package app.util;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * App-wide settings: date patterns, limits, the environment and the city server's address.
 */
public class AppConfig {

    /** Dates sent to the server as search bounds, for example "03/14/2024". */
    public static final String dateFormat = "MM/dd/yyyy";

    /** Stored request and archive dates, for example "03/14/2024 16:05:09". */
    public static final String dateTimeFormat = "MM/dd/yyyy HH:mm:ss";

    /** Dates the server sends and is sent back for calendar events and archived requests. */
    public static final String dateTimeShortFormat = "MM/dd/yyyy HH:mm";

    /** The date after a day label, for example "Thursday 03/14/2024". */
    public static final String shortDateFormat = "MM/dd/yyyy";

    /** Archive search bounds on screen, for example "Thu, Mar 14, 2024". */
    public static final String dayDateFormat = "EEE, MMM d, yyyy";

    /** Time of a stored request, for example "4:05 PM". */
    public static final String timeFormat12h = "h:mm a";

    /** Longest description a request may carry. */
    public static final int maxDescriptionLength = 1000;

    public static final String environment = "PROD";

    /** Sent to the server as env when registering for push messages. */
    public static final String pushEnvironment = "PROD";

    public static boolean isProduction() {
        return environment.equals("PROD");
    }

    /**
     * The city server's base address, set by the system property cityServer.url.
     */
    public static String getApiHost() {
        // The property is read on every call and never cached, so setting it later takes effect
        // for the next request.
        return System.getProperty("cityServer.url", "http://127.0.0.1:8088");
    }

    /**
     * The host followed by the path, for example "/CalendarMonth", and by "?" and the query when
     * the query is not empty. Characters not allowed in a URL, such as spaces, are escaped.
     */
    public static URL buildApiUrl(String path, String query) throws URISyntaxException, MalformedURLException {
        URL host = new URL(getApiHost());
        URI uri = new URI(host.getProtocol(), host.getAuthority(), host.getPath() + path,
                (query == null || query.length() == 0) ? null : query, null);
        return uri.toURL();
    }

    public static String getCityInfoBaseUrl() {
        return getApiHost() + "/CityInfo/";
    }

    /**
     * The work a screen hands to its task. The archive calls send their code to the server as
     * flag.
     */
    public enum RequestType {
        /**
         * The codes are assigned explicitly and do not follow declaration order, so getCode, not
         * ordinal, gives the value sent as flag.
         */
        CALENDAR_DETAIL_GET(3),
        USER_REQUEST_STATUS_GET(4),
        USER_REQUEST_ARCHIVE_SAVE(1),
        USER_REQUEST_ARCHIVE_REMOVE(2),
        USER_REQUEST_ARCHIVE_DETAIL_GET(5);

        private int code;

        RequestType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * How the calendar shows a month. The code is what is stored in the preferences.
     */
    public enum ViewMode {
        MONTH(0),
        LIST(1);

        private int code;

        ViewMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * An unknown code gives MONTH.
         */
        public static ViewMode fromCode(int code) {
            for (ViewMode mode : values()) {
                if (mode.code == code) {
                    return mode;
                }
            }
            return MONTH;
        }
    }
}
