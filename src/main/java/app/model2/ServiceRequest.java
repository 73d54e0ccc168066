/*
 * Mutable model of one service request, filled in field by field and then read back. Location is
 * two nullable Double coordinates plus two address lines: hasLocation reads -1 in both as no
 * location, and getFullAddress merges the lines. Images and attachment ids live in lists that the
 * getters return directly, so callers share them. Several string labels have an int ResId
 * companion that is stored separately from the string. Request params come from ParamHolder.
 */
package app.model2;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's service request with location, contact details, images, attachment ids and comma-separated days.
 */
public class ServiceRequest extends ParamHolder {

    private String phone;

    private String addressLine1;

    private String addressLine2;

    /**
     * Null until setLatitude or setLocation runs; -1 is the value hasLocation reads as unset.
     */
    private Double latitude;

    private Double longitude;

    private String description;

    private String surfaceType;

    /**
     * Stored separately from surfaceType; neither setter updates the other.
     */
    private int surfaceTypeResId;

    private String contactName;

    private String email;

    private String homeAddress;

    /**
     * Starts empty; setImages replaces it with the caller's own list, which addImage and
     * clearImages then change.
     */
    private ArrayList<Object> images = new ArrayList<Object>();

    private String markerId;

    /**
     * Kept as the caller's string; nothing here parses or formats it.
     */
    private String requestDate;

    private int requestTypeResId;

    private String status;

    /**
     * addAttachmentId skips null and empty ids, but getAttachmentIds returns this list itself, so
     * callers can also change it.
     */
    private ArrayList<String> attachmentIds = new ArrayList<String>();

    private String requestType;

    private Long serverId;

    /**
     * Stored with spaces removed by setWaterWasteDaysOccur; splitWaterWasteDaysOccur reads it as a
     * comma-separated list.
     */
    private String waterWasteDaysOccur;

    private String waterWasteTimeOccurs;

    private int waterWasteTimeOccursResId;

    private int waterWasteTimeToReachResId;

    private String waterWasteTimeToReach;

    private String waterWasteType;

    private int waterWasteTypeResId;

    public int getRequestTypeResId() {
        return requestTypeResId;
    }

    public String getStatus() {
        return status;
    }

    public String getMarkerId() {
        return markerId;
    }

    public String getWaterWasteDaysOccur() {
        return waterWasteDaysOccur;
    }

    /**
     * Returns null when unset; an empty string gives one empty element, since split returns [""]
     * for "".
     */
    public String[] splitWaterWasteDaysOccur() {
        return waterWasteDaysOccur != null ? waterWasteDaysOccur.split(",") : null;
    }

    public String getWaterWasteTimeOccurs() {
        return waterWasteTimeOccurs;
    }

    public int getWaterWasteTimeOccursResId() {
        return waterWasteTimeOccursResId;
    }

    public String getWaterWasteTimeToReach() {
        return waterWasteTimeToReach;
    }

    public int getWaterWasteTimeToReachResId() {
        return waterWasteTimeToReachResId;
    }

    public String getWaterWasteType() {
        return waterWasteType;
    }

    public int getWaterWasteTypeResId() {
        return waterWasteTypeResId;
    }

    /**
     * Set to true by markNoContactWarned; no method here sets it back to false, so it stays true
     * for this object.
     */
    private boolean noContactWarned;

    private boolean anonymous;

    /**
     * Only when both coordinates are -1 is the result false; for example latitude -1 with
     * longitude 33.8 still returns true.
     */
    public boolean hasLocation() {
        return latitude != -1d || longitude != -1d;
    }

    public boolean isNoContactWarned() {
        return noContactWarned;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * Clears line 2 to empty so that a line 2 left over from the previous address is not paired
     * with the new one.
     */
    public void setAddressLine1ClearLine2(String addressLine1) {
        this.addressLine1 = addressLine1;
        addressLine2 = "";
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void markNoContactWarned() {
        this.noContactWarned = true;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    /**
     * Stores the reference as given, so later changes made through either the caller's reference
     * or this object show in both.
     */
    public void setImages(ArrayList<Object> images) {
        this.images = images;
    }

    public void setLatitude(Double lat) {
        this.latitude = lat;
    }

    /**
     * Sets the coordinates and both address lines together and keeps the given line 2 as it is.
     */
    public void setLocation(Double lat, Double lng, String addressLine1, String addressLine2) {
        // Goes through the setters rather than the fields, so any change made to setLatitude or
        // setLongitude applies here too.
        setLatitude(lat);
        setLongitude(lng);

        setAddressLine1(addressLine1);
        setAddressLine2(addressLine2);

    }

    public void setLongitude(Double lng) {
        this.longitude = lng;
    }

    public void setSurfaceType(String surfaceType) {
        this.surfaceType = surfaceType;
    }

    public void setSurfaceTypeResId(int surfaceTypeResId) {
        this.surfaceTypeResId = surfaceTypeResId;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Appends to whichever list is current, including one passed in through setImages.
     */
    public void addImage(Object image) {
        images.add(image);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Null and empty attachment ids are dropped.
     */
    public void addAttachmentId(String attachmentId) {
        // An empty string is skipped like null, so countAttachmentIds counts only the ids accepted
        // here plus anything callers add to the returned list.
        if (attachmentId != null && attachmentId.length() > 0) {
            attachmentIds.add(attachmentId);
        }
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    /**
     * Empties the same list in place, so callers still holding the getImages result see it empty
     * too.
     */
    public void clearImages() {
        // Each slot is nulled before clearing; either way, the same list object ends up empty.
        for (int i = 0; i < images.size(); i++) {
            images.set(i, null);
        }
        images.clear();
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setRequestTypeResId(int requestTypeResId) {
        this.requestTypeResId = requestTypeResId;
    }

    public String getDescription() {
        return description;
    }

    public void setStatus(String status) {
        this.status = status;

    }

    public String getEmail() {
        return email;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    /**
     * Strips every space, so "a, b" is stored as "a,b" and splitWaterWasteDaysOccur yields [a, b]. Null stays null.
     */
    public void setWaterWasteDaysOccur(String days) {
        // Only the space character is removed; tabs and other whitespace stay in the stored value.
        waterWasteDaysOccur = days != null ? days.replace(" ", "") : days;
    }

    /**
     * The index must be 0 to countImages() - 1, or ArrayList throws IndexOutOfBoundsException.
     */
    public Object getImage(int i) {
        return images.get(i);
    }

    public void setWaterWasteTimeOccurs(String waterWasteTimeOccurs) {
        this.waterWasteTimeOccurs = waterWasteTimeOccurs;
    }

    public List<String> getAttachmentIds() {
        return attachmentIds;
    }

    public void setWaterWasteTimeOccursResId(int waterWasteTimeOccursResId) {
        this.waterWasteTimeOccursResId = waterWasteTimeOccursResId;
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    public void setWaterWasteTimeToReach(String waterWasteTimeToReach) {
        this.waterWasteTimeToReach = waterWasteTimeToReach;
    }

    /**
     * Returns the boxed value, which is null if no latitude was set.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setWaterWasteTimeToReachResId(int waterWasteTimeToReachResId) {
        this.waterWasteTimeToReachResId = waterWasteTimeToReachResId;

    }

    public Double getLongitude() {
        return longitude;
    }

    public void setWaterWasteType(String waterWasteType) {
        this.waterWasteType = waterWasteType;
    }

    public String getSurfaceType() {
        return surfaceType;
    }

    public void setWaterWasteTypeResId(int waterWasteTypeResId) {
        this.waterWasteTypeResId = waterWasteTypeResId;
    }

    public int getSurfaceTypeResId() {
        return surfaceTypeResId;
    }

    public String getContactName() {
        return contactName;
    }

    public int countAttachmentIds() {
        return attachmentIds.size();
    }

    public int countImages() {
        return images.size();
    }

    /**
     * Combines the two address lines through StringUtils.joinNonEmpty. setAddressLine1ClearLine2
     * leaves line 2 as an empty string.
     */
    public String getFullAddress() {
        return StringUtils.joinNonEmpty(addressLine1, addressLine2);
    }

    public String getPhone() {
        return phone;
    }

    public String getRequestDate() {
        return requestDate;
    }

    /**
     * Null until setServerId runs.
     */
    public Long getServerId() {
        return serverId;
    }

    public String getRequestType() {
        return requestType;
    }

}
