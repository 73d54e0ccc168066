package app.model2;

/**
 * Contact details with up to five address lines and hours lines. The coordinates stay 0.0 until
 * they are set.
 */
public class ContactInfo {
    /**
     * These are fixed five-slot arrays, so the index passed to setAddressLine and setHoursLine must be 0
     * to 4. Any other index throws ArrayIndexOutOfBoundsException.
     */
    private String[] addressLines = new String[5];
    private String[] hoursLines = new String[5];

    private String id;
    private String imageUrl;
    private String name;
    private String phone;
    private double latitude;
    private double longitude;

    /**
     * Returns the live array, so writing through it changes this object.
     */
    public String[] getAddressLines() {
        return addressLines;
    }

    public String[] getHoursLines() {
        return hoursLines;
    }

    public String getPhone() {
        return phone;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public void setAddressLine(String line, int index) {
        addressLines[index] = line;

    }

    public void setHoursLine(String line, int index) {
        hoursLines[index] = line;

    }

    public void setPhone(String phone) {

        this.phone = phone;
    }

    public void setId(String id) {

        this.id = id;

    }

    public void setImageUrl(String imageUrl) {

        this.imageUrl = imageUrl;

    }

    public void setLatitude(double latitude) {

        this.latitude = latitude;

    }

    public void setLongitude(double longitude) {

        this.longitude = longitude;
    }

    public void setName(String name) {

        this.name = name;
    }
}
