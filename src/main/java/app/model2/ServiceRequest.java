package app.model2;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's service request with location, contact details, items, labels and comma-separated tags.
 */
public class ServiceRequest extends ParamHolder {

    private String address;

    private String serviceType;

    private String serviceSubtype;

    /**
     * The coordinates are boxed so they can be null. hasLocation treats -1 as meaning not set.
     */
    private Double latitude;

    private Double longitude;

    private String streetAddress;

    private String city;

    private int zipCode;

    private String summary;

    private String email;

    private String contactPhone;

    private ArrayList<Object> items = new ArrayList<Object>();

    private String comment;

    private String remarks;

    private int priority;

    private String imageUrl;

    private ArrayList<String> labels = new ArrayList<String>();

    private String reference;

    /**
     * Stays null until setServerId runs.
     */
    private Long serverId;

    private String tagsCsv;

    private String waterWasteTimeOccurs;

    private int waterWasteTimeOccursResId;

    private int departmentId;

    private String department;

    private String district;

    private int ward;

    public int getPriority() {
        return priority;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getComment() {
        return comment;
    }

    public String getTagsCsv() {
        return tagsCsv;
    }

    /**
     * Returns null when no CSV has been set. An empty CSV gives one empty string, for example ""
     * gives [""].
     */
    public String[] getTags() {
        return tagsCsv != null ? tagsCsv.split(",") : null;
    }

    public String getWaterWasteTimeOccurs() {
        return waterWasteTimeOccurs;
    }

    public int getWaterWasteTimeOccursResId() {
        return waterWasteTimeOccursResId;
    }

    public String getDepartment() {
        return department;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public String getDistrict() {
        return district;
    }

    public int getWard() {
        return ward;
    }

    private boolean closed;

    private boolean archived;

    /**
     * Both coordinates must be set before this is called, because they are unboxed for the
     * comparison. The result is false only when both equal -1.
     */
    public boolean hasLocation() {
        return latitude != -1d || longitude != -1d;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isArchived() {
        return archived;
    }

    /**
     * Clears the subtype to empty so that a subtype left over from the previous type is not paired
     * with the new one.
     */
    public void setServiceTypeResetSubtype(String type) {
        serviceType = type;
        serviceSubtype = "";
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceSubtype(String subtype) {
        this.serviceSubtype = subtype;
    }

    public void setArchived(boolean b) {
        archived = b;
    }

    public void close() {
        this.closed = true;
    }

    public void setStreetAddress(String address) {
        this.streetAddress = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContactPhone(String str) {
        this.contactPhone = str;
    }

    /**
     * Keeps the caller's list itself, so later changes on either side show up on both.
     */
    public void setItems(ArrayList<Object> selectedValues) {
        this.items = selectedValues;
    }

    public void setLatitude(Double lat) {
        this.latitude = lat;
    }

    /**
     * Sets the coordinates, type and subtype together and keeps the given subtype as it is.
     */
    public void setLocation(Double lat, Double lng, String serviceType2, String serviceSubtype2) {
        setLatitude(lat);
        setLongitude(lng);

        setServiceType(serviceType2);
        setServiceSubtype(serviceSubtype2);

    }

    public void setLongitude(Double lng) {
        this.longitude = lng;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setZipCode(int zip) {
        this.zipCode = zip;
    }

    public void setSummary(String str) {
        this.summary = str;
    }

    public void addItem(Object obj) {
        items.add(obj);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Null and empty labels are dropped.
     */
    public void addLabel(String label) {
        if (label != null && label.length() > 0) {
            labels.add(label);
        }
    }

    public void setRemarks(String str) {
        this.remarks = str;
    }

    /**
     * Empties the same list in place, so callers still holding the getItems result see it empty
     * too.
     */
    public void clearItems() {
        for (int i = 0; i < items.size(); i++) {
            items.set(i, null);
        }
        items.clear();
    }

    public void setServerId(Long long1) {
        this.serverId = long1;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setReference(String str) {
        this.reference = str;
    }

    public String getServiceSubtype() {
        return serviceSubtype;
    }

    public void setPriority(int i) {
        this.priority = i;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;

    }

    public String getEmail() {
        return email;
    }

    public void setComment(String string) {
        comment = string;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    /**
     * Strips every space, so "a, b" is stored as "a,b" and getTags yields [a, b]. Null stays null.
     */
    public void setTagsCsv(String string) {
        tagsCsv = string != null ? string.replace(" ", "") : string;
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public void setWaterWasteTimeOccurs(String waterWasteTimeOccurs) {
        this.waterWasteTimeOccurs = waterWasteTimeOccurs;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setWaterWasteTimeOccursResId(int waterWasteTimeOccursResId) {
        this.waterWasteTimeOccursResId = waterWasteTimeOccursResId;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public void setDepartment(String string) {
        department = string;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setDepartmentId(int int1) {
        departmentId = int1;

    }

    public Double getLongitude() {
        return longitude;
    }

    public void setDistrict(String string) {
        district = string;
    }

    public String getCity() {
        return city;
    }

    public void setWard(int int1) {
        ward = int1;
    }

    public int getZipCode() {
        return zipCode;
    }

    public String getSummary() {
        return summary;
    }

    public int countLabels() {
        return labels.size();
    }

    public int countItems() {
        return items.size();
    }

    /**
     * Combines the type and subtype through StringUtils.joinNonEmpty. setServiceTypeResetSubtype
     * leaves the subtype as an empty string.
     */
    public String getFullServiceType() {
        return StringUtils.joinNonEmpty(serviceType, serviceSubtype);
    }

    public String getAddress() {
        return address;
    }

    public String getRemarks() {
        return remarks;
    }

    public Long getServerId() {
        return serverId;
    }

    public String getReference() {
        return reference;
    }

}
