package app.model2;

/**
 * Pairs a push registration id with the app version code it was registered under.
 */
public class Choice {
    private String registrationId;

    private int versionCode;

    public Choice(String registrationId, int versionCode, String lastUpdated) {
        this.registrationId = registrationId;
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getRegistrationId() {
        return registrationId;
    }

}
