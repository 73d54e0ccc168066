/*
 * Holds a device's type, model, OS version, app version, optional user id and language, and
 * renders them as a query string.
 */
package app.model;

public class DeviceInfo {
    private String deviceType;
    private String deviceModel;
    private String osVersion;
    private String appVersion;
    private String userId;
    private String language;

    public DeviceInfo(
        String deviceType,
        String deviceModel,
        String osVersion,
        String appVersion,
        String userId,
        String language)
    {
        this.deviceType = deviceType;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.userId = userId;
        this.language = language;
    }

    public String toQueryString() {
        // For example ("Android", "M1", "14", "1.2", null, "en") gives
        // "deviceTyp=Android&devMdl=M1&os=14&appVer=1.2&lang=en&"; the trailing ampersand lets
        // callers append more parameters.
        String deviceInfo = String.format(
            "deviceTyp=%s&devMdl=%s&os=%s&appVer=%s&lang=%s&",
            this.deviceType, this.deviceModel, this.osVersion, this.appVersion, this.language);
        // A non-null user id adds one more pair, so "42" appends "u=42&".
        if (this.userId != null) {
            deviceInfo += String.format("u=%s&", this.userId);
        }
        return deviceInfo;
    }
}
