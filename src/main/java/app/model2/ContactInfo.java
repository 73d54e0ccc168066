package app.model2;

/**
 * Contact details with up to five photo and thumbnail references. The coordinates stay 0.0 until
 * they are set.
 */
public class ContactInfo {
    /**
     * These are fixed five-slot arrays, so the index passed to setPhoto and setThumbnail must be 0
     * to 4. Any other index throws ArrayIndexOutOfBoundsException.
     */
    private String[] photos = new String[5];
    private String[] thumbnails = new String[5];

    private String name;
    private String email;
    private String address;
    private String phone;
    private double latitude;
    private double longitude;

    /**
     * Returns the live array, so writing through it changes this object.
     */
    public String[] getPhotos() {
        return photos;
    }

    public String[] getThumbnails() {
        return thumbnails;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setPhoto(String str, int index) {
        photos[index] = str;

    }

    public void setThumbnail(String str, int index) {
        thumbnails[index] = str;

    }

    public void setPhone(String str) {

        phone = str;
    }

    public void setName(String str) {

        name = str;

    }

    public void setEmail(String str) {

        email = str;

    }

    public void setLatitude(double latitude) {

        this.latitude = latitude;

    }

    public void setLongitude(double longitude) {

        this.longitude = longitude;
    }

    public void setAddress(String address) {

        this.address = address;
    }
}
