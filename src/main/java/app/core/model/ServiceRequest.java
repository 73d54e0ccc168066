/*
 * Holds one service request and checks request forms against rules that differ by request type.
 * validate and validateAndCopy take an app.model2.ServiceRequest form and record each failed rule
 * on it through addParam, as a field name and a message key. They copy values into this object
 * only when the form then reports a params count of zero. toRequestForm goes the other way and
 * builds a new form from the stored fields, adding the matching Android string resource ids. The
 * static helpers map the fixed text constants to R.string ids and back, give 0 or null for input
 * they don't match, and convert water waste days between short names, short day resources and long
 * day resources.
 */
package app.core.model;

import android.content.Context;

import app.util.AppConfig;
import app.util.EmailValidator;
import app.util.StringUtils;

import coa.PelveRio.AndroidApp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Besides the request's own fields, it holds the request's two address lines:
 * validate fills them from the form's address lines, and toRequestForm writes them back there.
 */
public class ServiceRequest extends RequestBase {
    private String addressLine1;
    private String addressLine2;

    /**
     * Read from the source form by validateAndCopy. The contact checks there treat null and ""
     * alike as missing.
     */
    private String email;
    private String phone;
    private String homeAddress;
    /**
     * validate sets latitude and longitude to -1.0 for Comment and Find Volunteer Opportunities
     * requests, and for Other requests that have no address; otherwise they come from the form.
     */
    private Double latitude;
    private Double longitude;
    private String requestType;
    private String surfaceType;
    private String waterWasteType;
    private String waterWasteTimeToReach;
    private String waterWasteTimeOccurs;
    private String waterWasteDaysOccur;
    private String description;
    /**
     * Each entry holds one image's bytes. addImage and setImages don't check the getMaxImages
     * limit; only validate and validateAndCopy report it.
     */
    private ArrayList<byte[]> images;
    private ArrayList<String> attachmentIds;
    /**
     * Read only by toRequestForm, which passes it on as the form's marker id.
     */
    private String trackingId;
    private Long requestId;
    /**
     * When stampDate writes it, it uses the AppConfig.dateTimeFormat pattern, and toRequestForm
     * parses it with that same pattern.
     */
    private String date;
    private String contactName;
    private String appVersion;
    private String osVersion;
    private String deviceModel;
    private String deviceType;
    /**
     * validateAndCopy sets it to OPEN. statusResource knows only the three status constants below,
     * and getStatus turns null into "".
     */
    private String status;

    /**
     * These are the only status texts statusResource maps to a string resource; any other status
     * gives 0.
     */
    static final public String OPEN = "Open";
    static final public String CLOSED = "Closed";
    static final public String NOTSENT = "Not Sent";

    /**
     * canonicalRequestType maps each of these fourteen texts to itself. requestTypeResource and
     * requestTypeForResource cover ten of them and leave out Pothole, Comment/Question, Find
     * Volunteer Opportunities and Suspicious Activity Reporting.
     */
    static final public String TYPE_REPORT_GRAFFITI = "Report Graffiti";
    static final public String TYPE_REQUEST_STREET_LIGHT_REPAIR = "Request Streetlight Repair";
    static final public String TYPE_SHOPPING_CART_REMOVAL = "Shopping Cart Removal";
    static final public String TYPE_PARKING_ENFORCEMENT = "Parking Enforcement";
    static final public String TYPE_DEBRIS_FURNITURE = "Debris and Furniture in Public Right of Way";
    static final public String TYPE_YARD_PROPERTY_MAINT = "Yard and Property Maintenance";
    static final public String TYPE_COYOTES = "Report Coyotes";
    static final public String TYPE_HOMELESS_CONCERNS = "Homeless Concerns";
    static final public String TYPE_WATER_WASTE = "Water Waste in Anaheim";
    static final public String TYPE_POTHOLE = "Report Pothole";
    static final public String TYPE_COMMENT = "Comment/Question";
    static final public String TYPE_FIND_VOLUNTEER_OPPORTUNITIES = "Find Volunteer Opportunities";
    static final public String TYPE_SUSPICIOUS_ACTIVITY = "Suspicious Activity Reporting";
    static final public String TYPE_OTHER = "Other";

    /**
     * Valid values of surfaceType. validate only reads it for graffiti reports.
     * canonicalSurfaceType, surfaceTypeResource and surfaceTypeText each cover all nine.
     */
    static final public String SURFACE_TYPE_ALLEY = "Alley";
    static final public String SURFACE_TYPE_BUILDING = "Building";
    static final public String SURFACE_TYPE_FIRE_HYDRANT = "Fire Hydrant";
    static final public String SURFACE_TYPE_OTHER = "Other";
    static final public String SURFACE_TYPE_POLE_TRAFFIC_BOX = "Pole/Traffic Box";
    static final public String SURFACE_TYPE_SIDEWALK = "Sidewalk";
    static final public String SURFACE_TYPE_SIGN = "Sign";
    static final public String SURFACE_TYPE_TRASH_BIN = "Trash Bin";
    static final public String SURFACE_TYPE_WALL = "Wall";

    /**
     * Valid values of waterWasteType. SURFACE_TYPE_OTHER, TYPE_OTHER and WATER_WASTE_TYPE_OTHER
     * are the same text, so which list an "Other" belongs to depends on the method that reads it.
     */
    static final public String WATER_WASTE_TYPE_BROKEN_SPRINKLER_OR_PIPE = "Broken sprinkler or pipe";
    static final public String WATER_WASTE_TYPE_DRIVEWAY_SIDEWALK_HOSING = "Driveway/Sidewalk hosing";
    static final public String WATER_WASTE_TYPE_EXCESSIVE_WATER_RUNOFF = "Excessive water runoff";
    static final public String WATER_WASTE_TYPE_IRRIGATING_DURING_DAYTIME = "Irrigating during the daytime";
    static final public String WATER_WASTE_TYPE_IRRIGATING_WRONG_DAY = "Irrigating on wrong water day";
    static final public String WATER_WASTE_TYPE_OTHER = "Other";
    static final public String WATER_WASTE_TYPE_SPRINKLER_OVERSPRAY = "Sprinkler overspray";

    /**
     * Texts for waterWasteTimeToReach. waterWasteTimeToReachResource and waterWasteTimeToReachText
     * convert each of these three to its resource and back.
     */
    static final public String WATER_WASTE_TIME_TO_REACH_MID_DAY = "Mid Day";
    static final public String WATER_WASTE_TIME_TO_REACH_MORNING = "Morning";
    static final public String WATER_WASTE_TIME_TO_REACH_AFTERNOON = "Afternoon";

    /**
     * The number pairs in the names are the start and end hours of each range on a 24-hour clock.
     * For example, _16_20 is "4pm - 8pm".
     */
    static final public String WATER_WASTE_TIME_OCCURS_12_16 = "Noon - 4pm";
    static final public String WATER_WASTE_TIME_OCCURS_16_20 = "4pm - 8pm";
    static final public String WATER_WASTE_TIME_OCCURS_20_24 = "8pm - Midnight";
    static final public String WATER_WASTE_TIME_OCCURS_0_5 = "Midnight - 5am";
    static final public String WATER_WASTE_TIME_OCCURS_5_9 = "5am - 9am";
    static final public String WATER_WASTE_TIME_OCCURS_9_12 = "9am - Noon";

    /**
     * waterWasteDaysOccur holds these tokens joined by commas, such as "Mon,Wed". formatDays and
     * dayNamesToResources match them exactly, case included.
     */
    static final public String WATER_WASTE_DAYS_OCCUR_Mon = "Mon";
    static final public String WATER_WASTE_DAYS_OCCUR_Tue = "Tue";
    static final public String WATER_WASTE_DAYS_OCCUR_Wed = "Wed";
    static final public String WATER_WASTE_DAYS_OCCUR_Thu = "Thu";
    static final public String WATER_WASTE_DAYS_OCCUR_Fri = "Fri";
    static final public String WATER_WASTE_DAYS_OCCUR_Sat = "Sat";
    static final public String WATER_WASTE_DAYS_OCCUR_Sun = "Sun";

    /**
     * requestType stays null here, so isGraffitiReport and isWaterWasteReport throw until
     * setRequestType or validate gives it a value.
     */
    public ServiceRequest() {
        initLists();
    }

    /**
     * requestType must be non-null, because the branch below calls isGraffitiReport and that calls
     * equals on it. images and attachmentIds start empty.
     */
    public ServiceRequest(long id, long requestId, String requestType, String status,
                          String contactName, String phone, String email, String homeAddress,
                          Double latitude, Double longitude,
                          String address, String description,
                          String typeDetail, String waterWasteTimeToReach, String waterWasteTimeOccurs,
                          String waterWasteDaysOccur, String date) {

        // Runs first so the image and attachment lists exist even though this constructor takes
        // neither.
        initLists();

        this.requestId = requestId;
        this.requestType = requestType;
        this.contactName = contactName;
        this.phone = phone;
        this.email = email;
        this.homeAddress = homeAddress;
        this.latitude = latitude;
        this.longitude = longitude;
        // setAddressLine1 also clears addressLine2, so requests built here never carry an address line 2.
        // It needs a non-null address.
        setAddressLine1(address);

        this.description = description;
        // typeDetail holds the surface type for graffiti reports and the water waste type for water waste reports
        if(isGraffitiReport()) {
            this.surfaceType = typeDetail;
        } else if(isWaterWasteReport()) {
            this.waterWasteType = typeDetail;
            this.waterWasteTimeToReach = waterWasteTimeToReach;
            this.waterWasteTimeOccurs = waterWasteTimeOccurs;
            this.waterWasteDaysOccur = waterWasteDaysOccur;
        } else {
            this.surfaceType = null;
            this.waterWasteType = null;
        }
        this.status = status;
        this.date = date;
    }

    /**
     * Calls equals on the constant, so a null request type gives false here instead of throwing as
     * isGraffitiReport does.
     */
    public boolean isComment() {
        return TYPE_COMMENT.equals(getRequestType());
    }

    /**
     * Both validate and validateAndCopy report msgMaxImage when the count is above this value. For
     * example, 5 images pass and 6 fail.
     */
    static public int getMaxImages() {
        return 5;
    }

    public String getAddress() {
        String address = addressLine1;

        if((addressLine2 != null) && (addressLine2.length() > 0)) {
            address += ", " + addressLine2;
        }

        return address;
    }

    /**
     * Throws if requestType is null; isComment is the null-tolerant form of this test.
     */
    public boolean isGraffitiReport() {
        return requestType.equals(TYPE_REPORT_GRAFFITI);
    }

    public boolean isWaterWasteReport() {
        return requestType.equals(TYPE_WATER_WASTE);
    }

    /**
     * Replaces both lists with new empty ones, so calling it after images or attachment ids were
     * added discards them.
     */
    public void initLists() {
        images = new ArrayList<byte[]>();
        attachmentIds = new ArrayList<String>();
    }

    /**
     * Note the argument order: deviceType comes first, unlike the order in which the fields are
     * assigned.
     */
    public void setClientInfo(String deviceType, String appVersion, String osVersion, String deviceModel) {
        this. appVersion = appVersion;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.deviceType = deviceType;
    }

    /**
     * Checks the source form and the separate images list, and copies contact details and images
     * only when the form has no params afterward. validate runs first and may already have copied
     * the request type, address, description and location before the contact checks below add any
     * message.
     */
    public void validateAndCopy(app.model2.ServiceRequest source, ArrayList<byte[]> images) {
        // Read before validate runs, so the checks and the copy below use these local values.
        String email = source.getEmail();
        String phone = source.getPhone();

        // Validate using common rules
        validate(source);

        // Additional validation for non-anonymous items
        if(canonicalRequestType(source.getRequestType()).equals(TYPE_HOMELESS_CONCERNS) && !source.isAnonymous()) {
            // Only for homeless concerns that are not anonymous: a contact name is required, plus
            // at least one of email or phone.
            String name = source.getContactName();

            // A name made only of spaces counts as missing, because it is trimmed before the
            // length test.
            if((name == null) || (name.trim().length() == 0)) {
                source.addParam("name", "msgNameRequired");
            }

            // Unlike the name check, email and phone are not trimmed, so a phone of " " counts as
            // contact info.
            if(((email == null) || (email.length() == 0)) && ((phone == null) || (phone.length() == 0))) {
                source.addParam("phone", "msgWarningNoContactInfo");
            }
        }

        // A non-empty email that EmailValidator rejects gets msgInvalidEmail. The no-contact
        // branch only runs when email is null or "", so a bad email never leads to it.
        if((email != null) && (email.length() > 0) && !EmailValidator.isValid(email)) {
            source.addParam("email", "msgInvalidEmail");
        } else if(!source.isNoContactWarned() && ((email == null) || (email.length() == 0))
                && ((phone == null) || (phone.length() == 0)) && !source.isAnonymous()) {
            // Marking the form as warned means a later pass over the same form skips this branch, so the
            // no-contact warning is added once per form.
            source.addParam("phone", "msgWarningNoContactInfo");
            source.markNoContactWarned();
        }

        // Counts the images argument, not the form's own images (validate checks those). A null
        // list passes.
        if((images != null) && (images.size() > getMaxImages())) {
            source.addParam("images", "msgMaxImage");
        }

        // Nothing is copied unless the form's params count is zero after both validate and the
        // checks above, so a single message leaves all of these fields unchanged.
        if(source.getParams().count() == 0) {
            contactName = source.getContactName();
            this.email = email;
            this.phone = phone;
            homeAddress = source.getHomeAddress();
            description = source.getDescription();
            // The request id comes from the form's server id.
            requestId = source.getServerId();
            status = OPEN;
            // A null images argument becomes a new empty list, so toRequestForm's image loop still
            // has a list to read.
            setImages(images != null ? images : new ArrayList<byte[]>());
        }
    }

    /**
     * Exactly ", " is stored as null, and any other value is stored as given. addressLine2 is always
     * cleared, so set address line 2 afterwards if it is needed. A null argument throws.
     */
    public void setAddressLine1(String addressLine1) {
        if(addressLine1.equals(", ")) {
            this.addressLine1 = null;
        } else {
            this.addressLine1 = addressLine1;
        }

        addressLine2 = null;
    }

    /**
     * Checks the fields each request type requires and adds at most one message per failed rule to
     * the form. If the form then has no params, the canonical type, both address lines, the type
     * details and the location are copied into this object.
     */
    public void validate(app.model2.ServiceRequest form) {
        // A null or unrecognized type comes back as "", not null, and then falls through to the
        // final else below, which adds msgRequestTypeRequired.
        String type = canonicalRequestType(form.getRequestType());
        // The joined address is only tested for being blank. The stored address lines are copied
        // later straight from the form.
        String address = StringUtils.joinNonEmpty(form.getAddressLine1(), form.getAddressLine2());
        // These start as "", so a valid request of any other type stores "" in surfaceType and
        // waterWasteType, while the full constructor stores null.
        String surfaceType = "";
        String waterWasteType = "";
        // Taken from the form; some branches below replace them with -1.0 before the copy.
        Double latitude = form.getLatitude();
        Double longitude = form.getLongitude();

        if(type == null) {
            form.addParam("requestType", "msgRequestTypeRequired");
        } else {
            // The address is checked before the surface type, so a graffiti report with neither
            // gets only msgAddressIsRequired on this pass.
            if(type.equals(TYPE_REPORT_GRAFFITI)) {
                if((address == null) || (address.trim().length() == 0)) {
                    form.addParam("address", "msgAddressIsRequired");
                } else if((form.getSurfaceType() != null) && (form.getSurfaceType().length() != 0)) {
                    // An unrecognized surface text passes this check and is stored as "" by
                    // canonicalSurfaceType.
                    surfaceType = canonicalSurfaceType(form.getSurfaceType());
                } else {
                    form.addParam("mediaType", "msgSurfaceTypeRequired");
                }
            } else if(type.equals(TYPE_WATER_WASTE)) {
                if((address == null) || (address.trim().length() == 0)) {
                    form.addParam("address", "msgAddressIsRequired");
                } else if((form.getWaterWasteType() == null) || (form.getWaterWasteType().length() == 0)) {
                    form.addParam("waterWasteType", "msgWaterWasteTypeRequired");
                } else {
                    waterWasteType = canonicalWaterWasteType(form.getWaterWasteType());

                    if((form.getWaterWasteTimeToReach() == null) || (form.getWaterWasteTimeToReach().length() == 0)) {
                        form.addParam("waterWasteTimeToReach", "msgWaterWasteTimeToReachRequired");
                    } else if((form.getWaterWasteTimeOccurs() == null) || (form.getWaterWasteTimeOccurs().length() == 0)) {
                        form.addParam("waterWasteTimeOccurs", "msgWaterWasteTimeOccursRequired");
                    } else if((form.getWaterWasteDaysOccur() == null) || (form.getWaterWasteDaysOccur().length() == 0)) {
                        form.addParam("waterWasteDaysOccur", "msgWaterWasteDaysOccurRequired");
                    }
                }
            } else if(type.equals(TYPE_REQUEST_STREET_LIGHT_REPAIR) || type.equals(TYPE_SHOPPING_CART_REMOVAL) ||
                    type.equals(TYPE_DEBRIS_FURNITURE) || type.equals(TYPE_YARD_PROPERTY_MAINT) ||
                    type.equals(TYPE_PARKING_ENFORCEMENT) || type.equals(TYPE_COYOTES) || type.equals(TYPE_HOMELESS_CONCERNS) ||
                    type.equals(TYPE_OTHER)) {
                // All of these types need an address except Other. An Other request without one is
                // accepted and marked with a location of -1.0, -1.0.
                if((address == null) || (address.trim().length() == 0)) {
                    if(type.equals(TYPE_OTHER)) {
                        latitude = -1.0;
                        longitude = -1.0;
                    } else {
                        form.addParam("address", "msgAddressIsRequired");
                    }
                }

                // Coyote and homeless reports also need a description that is not blank after
                // trimming.
                if(type.equals(TYPE_COYOTES) || type.equals(TYPE_HOMELESS_CONCERNS)) {
                    String formDescription = form.getDescription();

                    if((formDescription == null) || (formDescription.trim().length() == 0)) {
                        form.addParam("description", "msgDescriptionRequired");
                    }
                }
            } else if(type.equals(TYPE_SUSPICIOUS_ACTIVITY)) {
                // Suspicious activity reports need a description but no address, and they keep the
                // form's location.
                String formDescription = form.getDescription();

                if((formDescription == null) || (formDescription.trim().length() == 0)) {
                    form.addParam("description", "msgDescriptionRequired");
                }
            } else if(type.equals(TYPE_COMMENT)) {
                // Comments never need an address, and their location is always set to -1.0, -1.0.
                latitude = -1.0;
                longitude = -1.0;
            } else if(type.equals(TYPE_FIND_VOLUNTEER_OPPORTUNITIES)) {
                latitude = -1.0;
                longitude = -1.0;
            } else {
                // Reached by "" from canonicalRequestType and by any recognized type that no
                // branch above lists.
                form.addParam("requestType", "msgRequestTypeRequired");
            }

            // Uses the form's own image count. validateAndCopy checks the separate images list
            // under the key "images".
            if(form.countImages() > getMaxImages()) {
                form.addParam("image", "msgMaxImage");
            }

            // A missing (null) description passes here. The length limit comes from AppConfig.
            if((form.getDescription() != null) && (form.getDescription().length() > AppConfig.maxDescriptionLength)) {
                form.addParam("description", "msgMaxDescLength");
            }
        }

        if(form.getParams().count() == 0) {
            // Stores the canonical constant returned above, which always equals one of the TYPE_
            // texts.
            requestType = type;
            // This assigns directly rather than through setAddressLine1, so address line 2 is kept
            // here and ", " is not turned into null.
            addressLine1 = form.getAddressLine1();
            addressLine2 = form.getAddressLine2();
            description = form.getDescription();
            this.surfaceType = surfaceType;
            this.waterWasteType = waterWasteType;
            this.waterWasteTimeToReach = form.getWaterWasteTimeToReach();
            this.waterWasteTimeOccurs = form.getWaterWasteTimeOccurs();
            this.waterWasteDaysOccur = form.getWaterWasteDaysOccur();
            // These may be the -1.0 markers set above rather than the form's values.
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null images are ignored. No size limit is enforced here.
     */
    public void addImage(byte[] image) {
        if(image != null) {
            images.add(image);
        }
    }

    /**
     * Stores the given list itself in place of the current one. A null list makes getImageCount
     * return 0.
     */
    public void setImages(ArrayList<byte[]> images) {
        this.images = images;
    }

    /**
     * Null and empty ids are dropped; duplicate ids are kept.
     */
    public void addAttachmentId(String attachmentId) {
        if((attachmentId != null) && (attachmentId.length() > 0)) {
            this.attachmentIds.add(attachmentId);
        }
    }

    /**
     * Parses the text as a double. For example, "33.8" sets 33.8, while null, "" or "abc" leave
     * the current latitude unchanged without any error.
     */
    public void setLatitudeText(String latitude) {
        if((latitude != null) && (latitude.length() > 0)) {
            try {
                this.latitude = Double.parseDouble(latitude);
            } catch (Exception ex) {

            }
        }
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * For example, "42" sets 42. Text that Long.parseLong rejects, such as "4x" or a number beyond
     * the long range, leaves the current id unchanged.
     */
    public void setRequestIdText(String requestId) {
        if((requestId != null) && (requestId.length() > 0)) {
            try {
                this.requestId = Long.parseLong(requestId);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Same rules as setLatitudeText: bad or empty text leaves the current longitude unchanged.
     */
    public void setLongitudeText(String longitude) {
        if((longitude != null) && (longitude.length() > 0)) {
            try {
                this.longitude = Double.parseDouble(longitude);
            } catch (Exception ex) {

            }
        }
    }

    public void setSurfaceType(String surfaceType) {
        this.surfaceType = surfaceType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Formats the current time with the AppConfig.dateTimeFormat pattern, using SimpleDateFormat's
     * default locale and time zone.
     */
    public void stampDate() {
        DateFormat formatter = new SimpleDateFormat(AppConfig.dateTimeFormat);

        date = formatter.format(new Date());
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Also stores "" in place of a null status, so after this call the field itself is no longer
     * null.
     */
    public String getStatus() {
        if(status == null) {
            status = "";
        }

        return status;
    }

    public void setWaterWasteDaysOccur(String waterWasteDaysOccur) {
        this.waterWasteDaysOccur = waterWasteDaysOccur;
    }

    public String getWaterWasteDaysOccur() {
        return waterWasteDaysOccur;
    }

    public void setWaterWasteTimeOccurs(String waterWasteTimeOccurs) {
        this.waterWasteTimeOccurs = waterWasteTimeOccurs;
    }

    public String getWaterWasteTimeOccurs() {
        return waterWasteTimeOccurs;
    }

    public void setWaterWasteTimeToReach(String waterWasteTimeToReach) {
        this.waterWasteTimeToReach = waterWasteTimeToReach;
    }

    public String getWaterWasteTimeToReach() {
        return waterWasteTimeToReach;
    }

    public void setWaterWasteType(String waterWasteType) {
        this.waterWasteType = waterWasteType;
    }

    public String getWaterWasteType() {
        return waterWasteType;
    }

    /**
     * Returns the matching SURFACE_TYPE_ constant, or "" when nothing matches. A null value
     * throws.
     */
    static public String canonicalSurfaceType(String value) {
        String result = "";

        if(value.equals(SURFACE_TYPE_SIDEWALK)) {
            result = SURFACE_TYPE_SIDEWALK;
        } else if(value.equals(SURFACE_TYPE_WALL)) {
            result = SURFACE_TYPE_WALL;
        } else if(value.equals(SURFACE_TYPE_POLE_TRAFFIC_BOX)) {
            result = SURFACE_TYPE_POLE_TRAFFIC_BOX;
        } else if(value.equals(SURFACE_TYPE_BUILDING)) {
            result = SURFACE_TYPE_BUILDING;
        } else if(value.equals(SURFACE_TYPE_TRASH_BIN)) {
            result = SURFACE_TYPE_TRASH_BIN;
        } else if(value.equals(SURFACE_TYPE_SIGN)) {
            result = SURFACE_TYPE_SIGN;
        } else if(value.equals(SURFACE_TYPE_FIRE_HYDRANT)) {
            result = SURFACE_TYPE_FIRE_HYDRANT;
        } else if(value.equals(SURFACE_TYPE_ALLEY)) {
            result = SURFACE_TYPE_ALLEY;
        } else if(value.equals(SURFACE_TYPE_OTHER)) {
            result = SURFACE_TYPE_OTHER;
        }

        return result;
    }

    /**
     * Returns the matching TYPE_ constant for all fourteen request types. Null and unmatched text
     * both give "".
     */
    static public String canonicalRequestType(String value) {
        String type = "";

        if(value != null) {
            if(value.equals(TYPE_REPORT_GRAFFITI)) {
                type = TYPE_REPORT_GRAFFITI;
            } else if(value.equals(TYPE_REQUEST_STREET_LIGHT_REPAIR)) {
                type = TYPE_REQUEST_STREET_LIGHT_REPAIR;
            } else if(value.equals(TYPE_SHOPPING_CART_REMOVAL)) {
                type = TYPE_SHOPPING_CART_REMOVAL;
            } else if(value.equals(TYPE_PARKING_ENFORCEMENT)) {
                type = TYPE_PARKING_ENFORCEMENT;
            } else if(value.equals(TYPE_DEBRIS_FURNITURE)) {
                type = TYPE_DEBRIS_FURNITURE;
            } else if(value.equals(TYPE_YARD_PROPERTY_MAINT)) {
                type = TYPE_YARD_PROPERTY_MAINT;
            } else if(value.equals(TYPE_COYOTES)) {
                type = TYPE_COYOTES;
            } else if(value.equals(TYPE_HOMELESS_CONCERNS)) {
                type = TYPE_HOMELESS_CONCERNS;
            } else if(value.equals(TYPE_OTHER)) {
                type = TYPE_OTHER;
            } else if(value.equals(TYPE_WATER_WASTE)) {
                type = TYPE_WATER_WASTE;
            } else if(value.equals(TYPE_COMMENT)) {
                type = TYPE_COMMENT;
            } else if(value.equals(TYPE_POTHOLE)) {
                type = TYPE_POTHOLE;
            } else if(value.equals(TYPE_FIND_VOLUNTEER_OPPORTUNITIES)) {
                type = TYPE_FIND_VOLUNTEER_OPPORTUNITIES;
            } else if(value.equals(TYPE_SUSPICIOUS_ACTIVITY)) {
                type = TYPE_SUSPICIOUS_ACTIVITY;
            }
        }

        return type;
    }

    /**
     * Returns the matching WATER_WASTE_TYPE_ constant, or "" for unmatched text. Unlike
     * canonicalRequestType, a null value throws.
     */
    static public String canonicalWaterWasteType(String value) {
        String type = "";

        if(value.equals(WATER_WASTE_TYPE_BROKEN_SPRINKLER_OR_PIPE)) {
            type = WATER_WASTE_TYPE_BROKEN_SPRINKLER_OR_PIPE;
        } else if(value.equals(WATER_WASTE_TYPE_EXCESSIVE_WATER_RUNOFF)) {
            type = WATER_WASTE_TYPE_EXCESSIVE_WATER_RUNOFF;
        } else if(value.equals(WATER_WASTE_TYPE_DRIVEWAY_SIDEWALK_HOSING)) {
            type = WATER_WASTE_TYPE_DRIVEWAY_SIDEWALK_HOSING;
        } else if(value.equals(WATER_WASTE_TYPE_SPRINKLER_OVERSPRAY)) {
            type = WATER_WASTE_TYPE_SPRINKLER_OVERSPRAY;
        } else if(value.equals(WATER_WASTE_TYPE_IRRIGATING_WRONG_DAY)) {
            type = WATER_WASTE_TYPE_IRRIGATING_WRONG_DAY;
        } else if(value.equals(WATER_WASTE_TYPE_IRRIGATING_DURING_DAYTIME)) {
            type = WATER_WASTE_TYPE_IRRIGATING_DURING_DAYTIME;
        } else if(value.equals(WATER_WASTE_TYPE_OTHER)) {
            type = WATER_WASTE_TYPE_OTHER;
        }

        return type;
    }

    /**
     * Reverses requestTypeResource for the same ten types. Any other resource id gives null.
     */
    static public String requestTypeForResource(int resource) {
        String type = null;

        if(resource == R.string.RequestType_Graffiti) {
            type = TYPE_REPORT_GRAFFITI;
        } else if(resource == R.string.RequestType_Streetlight) {
            type = TYPE_REQUEST_STREET_LIGHT_REPAIR;
        } else if(resource == R.string.RequestType_ShoppingCart) {
            type = TYPE_SHOPPING_CART_REMOVAL;
        } else if(resource == R.string.RequestType_ParkingEnforcement) {
            type = TYPE_PARKING_ENFORCEMENT;
        } else if(resource == R.string.RequestType_Debris) {
            type = TYPE_DEBRIS_FURNITURE;
        } else if(resource == R.string.RequestType_Yard) {
            type = TYPE_YARD_PROPERTY_MAINT;
        } else if(resource == R.string.RequestType_Coyote) {
            type = TYPE_COYOTES;
        } else if(resource == R.string.RequestType_HomelessConcerns) {
            type = TYPE_HOMELESS_CONCERNS;
        } else if(resource == R.string.RequestType_Other) {
            type = TYPE_OTHER;
        } else if(resource == R.string.RequestType_WaterWaste) {
            type = TYPE_WATER_WASTE;
        }

        return type;
    }

    /**
     * Gives 0 for the four request types it doesn't map and for unknown text. A null type throws.
     */
    static public int requestTypeResource(String type) {
        int resource = 0;

        if(type.equals(TYPE_REPORT_GRAFFITI)) {
            resource = R.string.RequestType_Graffiti;
        } else if(type.equals(TYPE_REQUEST_STREET_LIGHT_REPAIR)) {
            resource = R.string.RequestType_Streetlight;
        } else if(type.equals(TYPE_SHOPPING_CART_REMOVAL)) {
            resource = R.string.RequestType_ShoppingCart;
        } else if(type.equals(TYPE_PARKING_ENFORCEMENT)) {
            resource = R.string.RequestType_ParkingEnforcement;
        } else if(type.equals(TYPE_DEBRIS_FURNITURE)) {
            resource = R.string.RequestType_Debris;
        } else if(type.equals(TYPE_YARD_PROPERTY_MAINT)) {
            resource = R.string.RequestType_Yard;
        } else if(type.equals(TYPE_COYOTES)) {
            resource = R.string.RequestType_Coyote;
        } else if(type.equals(TYPE_HOMELESS_CONCERNS)) {
            resource = R.string.RequestType_HomelessConcerns;
        } else if(type.equals(TYPE_OTHER)) {
            resource = R.string.RequestType_Other;
        } else if(type.equals(TYPE_WATER_WASTE)) {
            resource = R.string.RequestType_WaterWaste;
        }

        return resource;
    }

    /**
     * Gives 0 for text that matches none of the nine surface types. A null type throws, which
     * toRequestForm relies on never happening for graffiti reports.
     */
    static public int surfaceTypeResource(String type) {
        int resource = 0;

        if(type.equals(SURFACE_TYPE_SIDEWALK)) {
            resource = R.string.RequestSurfaceType_Sidewalk;
        } else if(type.equals(SURFACE_TYPE_WALL)) {
            resource = R.string.RequestSurfaceType_Wall;
        } else if(type.equals(SURFACE_TYPE_POLE_TRAFFIC_BOX)) {
            resource = R.string.RequestSurfaceType_PoleTrafficBox;
        } else if(type.equals(SURFACE_TYPE_BUILDING)) {
            resource = R.string.RequestSurfaceType_Building;
        } else if(type.equals(SURFACE_TYPE_TRASH_BIN)) {
            resource = R.string.RequestSurfaceType_TrashBin;
        } else if(type.equals(SURFACE_TYPE_SIGN)) {
            resource = R.string.RequestSurfaceType_Sign;
        } else if(type.equals(SURFACE_TYPE_FIRE_HYDRANT)) {
            resource = R.string.RequestSurfaceType_FireHydrant;
        } else if(type.equals(SURFACE_TYPE_ALLEY)) {
            resource = R.string.RequestSurfaceType_Alley;
        } else if(type.equals(SURFACE_TYPE_OTHER)) {
            resource = R.string.RequestSurfaceType_Other;
        }

        return resource;
    }

    /**
     * Gives 0 for any status other than the three constants. A null status throws.
     */
    static public int statusResource(String status) {
        int resource = 0;

        if(status.equals(OPEN)) {
            resource = R.string.Open;
        } else if(status.equals(CLOSED)) {
            resource = R.string.Closed;
        } else if(status.equals(NOTSENT)) {
            resource = R.string.NotSent;
        }

        return resource;
    }

    /**
     * Gives 0 for unmatched text; a null type throws.
     */
    static public int waterWasteTypeResource(String type) {
        int resource = 0;

        if(type.equals(WATER_WASTE_TYPE_BROKEN_SPRINKLER_OR_PIPE)) {
            resource = R.string.RequestWaterWasteType_BrokenSprinklerOrPipe;
        } else if(type.equals(WATER_WASTE_TYPE_EXCESSIVE_WATER_RUNOFF)) {
            resource = R.string.RequestWaterWasteType_ExcessiveWaterRunoff;
        } else if(type.equals(WATER_WASTE_TYPE_DRIVEWAY_SIDEWALK_HOSING)) {
            resource = R.string.RequestWaterWasteType_DrivewaySidewalkHosing;
        } else if(type.equals(WATER_WASTE_TYPE_SPRINKLER_OVERSPRAY)) {
            resource = R.string.RequestWaterWasteType_SprinklerOverspray;
        } else if(type.equals(WATER_WASTE_TYPE_IRRIGATING_WRONG_DAY)) {
            resource = R.string.RequestWaterWasteType_IrrigatingWrongDay;
        } else if(type.equals(WATER_WASTE_TYPE_IRRIGATING_DURING_DAYTIME)) {
            resource = R.string.RequestWaterWasteType_IrrigatingDuringDaytime;
        } else if(type.equals(WATER_WASTE_TYPE_OTHER)) {
            resource = R.string.RequestWaterWasteType_Other;
        }

        return resource;
    }

    /**
     * Gives 0 for unmatched text; a null value throws.
     */
    static public int waterWasteTimeToReachResource(String type) {
        int resource = 0;

        if(type.equals(WATER_WASTE_TIME_TO_REACH_MID_DAY)) {
            resource = R.string.RequestWaterWasteTimeToReach_MidDay;
        } else if(type.equals(WATER_WASTE_TIME_TO_REACH_MORNING)) {
            resource = R.string.RequestWaterWasteTimeToReach_Morning;
        } else if(type.equals(WATER_WASTE_TIME_TO_REACH_AFTERNOON)) {
            resource = R.string.RequestWaterWasteTimeToReach_Afternoon;
        }

        return resource;
    }

    /**
     * Reverses waterWasteTimeToReachResource; an unknown resource id gives null.
     */
    static public String waterWasteTimeToReachText(int resource) {
        String type = null;

        if(resource == R.string.RequestWaterWasteTimeToReach_MidDay) {
            type = WATER_WASTE_TIME_TO_REACH_MID_DAY;
        } else if(resource == R.string.RequestWaterWasteTimeToReach_Morning) {
            type = WATER_WASTE_TIME_TO_REACH_MORNING;
        } else if(resource == R.string.RequestWaterWasteTimeToReach_Afternoon) {
            type = WATER_WASTE_TIME_TO_REACH_AFTERNOON;
        }

        return type;
    }

    /**
     * Gives 0 for unmatched text; a null value throws.
     */
    static public int waterWasteTimeOccursResource(String occurs) {
        int resource = 0;

        if(occurs.equals(WATER_WASTE_TIME_OCCURS_12_16)) {
            resource = R.string.RequestWaterWasteTimeOccurs_12to16;
        } else if(occurs.equals(WATER_WASTE_TIME_OCCURS_16_20)) {
            resource = R.string.RequestWaterWasteTimeOccurs_16to20;
        } else if(occurs.equals(WATER_WASTE_TIME_OCCURS_20_24)) {
            resource = R.string.RequestWaterWasteTimeOccurs_20to24;
        } else if(occurs.equals(WATER_WASTE_TIME_OCCURS_0_5)) {
            resource = R.string.RequestWaterWasteTimeOccurs_0to5;
        } else if(occurs.equals(WATER_WASTE_TIME_OCCURS_5_9)) {
            resource = R.string.RequestWaterWasteTimeOccurs_5to9;
        } else if(occurs.equals(WATER_WASTE_TIME_OCCURS_9_12)) {
            resource = R.string.RequestWaterWasteTimeOccurs_9to12;
        }

        return resource;
    }

    /**
     * Reverses waterWasteTimeOccursResource; an unknown resource id gives null.
     */
    static public String waterWasteTimeOccursText(int resource) {
        String occurs = null;

        if(resource == R.string.RequestWaterWasteTimeOccurs_0to5) {
            occurs = WATER_WASTE_TIME_OCCURS_0_5;
        } else if(resource == R.string.RequestWaterWasteTimeOccurs_12to16) {
            occurs = WATER_WASTE_TIME_OCCURS_12_16;
        } else if(resource == R.string.RequestWaterWasteTimeOccurs_16to20) {
            occurs = WATER_WASTE_TIME_OCCURS_16_20;
        } else if(resource == R.string.RequestWaterWasteTimeOccurs_20to24) {
            occurs = WATER_WASTE_TIME_OCCURS_20_24;
        } else if(resource == R.string.RequestWaterWasteTimeOccurs_5to9) {
            occurs = WATER_WASTE_TIME_OCCURS_5_9;
        } else if(resource == R.string.RequestWaterWasteTimeOccurs_9to12) {
            occurs = WATER_WASTE_TIME_OCCURS_9_12;
        }

        return occurs;
    }

    /**
     * Reverses waterWasteTypeResource; an unknown resource id gives null.
     */
    static public String waterWasteTypeText(int resource) {
        String type = null;

        if(resource == R.string.RequestWaterWasteType_BrokenSprinklerOrPipe) {
            type = WATER_WASTE_TYPE_BROKEN_SPRINKLER_OR_PIPE;
        } else if(resource == R.string.RequestWaterWasteType_ExcessiveWaterRunoff) {
            type = WATER_WASTE_TYPE_EXCESSIVE_WATER_RUNOFF;
        } else if(resource == R.string.RequestWaterWasteType_DrivewaySidewalkHosing) {
            type = WATER_WASTE_TYPE_DRIVEWAY_SIDEWALK_HOSING;
        } else if(resource == R.string.RequestWaterWasteType_SprinklerOverspray) {
            type = WATER_WASTE_TYPE_SPRINKLER_OVERSPRAY;
        } else if(resource == R.string.RequestWaterWasteType_IrrigatingWrongDay) {
            type = WATER_WASTE_TYPE_IRRIGATING_WRONG_DAY;
        } else if(resource == R.string.RequestWaterWasteType_IrrigatingDuringDaytime) {
            type = WATER_WASTE_TYPE_IRRIGATING_DURING_DAYTIME;
        } else if(resource == R.string.RequestWaterWasteType_Other) {
            type = WATER_WASTE_TYPE_OTHER;
        }

        return type;
    }

    /**
     * Reverses surfaceTypeResource; an unknown resource id gives null.
     */
    static public String surfaceTypeText(int resource) {
        String type = null;

        if(resource == R.string.RequestSurfaceType_Sidewalk) {
            type = SURFACE_TYPE_SIDEWALK;
        } else if(resource == R.string.RequestSurfaceType_Wall) {
            type = SURFACE_TYPE_WALL;
        } else if(resource == R.string.RequestSurfaceType_PoleTrafficBox) {
            type = SURFACE_TYPE_POLE_TRAFFIC_BOX;
        } else if(resource == R.string.RequestSurfaceType_Building) {
            type = SURFACE_TYPE_BUILDING;
        } else if(resource == R.string.RequestSurfaceType_TrashBin) {
            type = SURFACE_TYPE_TRASH_BIN;
        } else if(resource == R.string.RequestSurfaceType_Sign) {
            type = SURFACE_TYPE_SIGN;
        } else if(resource == R.string.RequestSurfaceType_FireHydrant) {
            type = SURFACE_TYPE_FIRE_HYDRANT;
        } else if(resource == R.string.RequestSurfaceType_Alley) {
            type = SURFACE_TYPE_ALLEY;
        } else if(resource == R.string.RequestSurfaceType_Other) {
            type = SURFACE_TYPE_OTHER;
        }

        return type;
    }

    /**
     * Keeps the input order and drops ids that are not long day resources. For example, [Monday,
     * Friday, some other id] gives [Mon, Fri].
     */
    static public ArrayList<Integer> toShortDayResources(ArrayList<Integer> longDays) {
        ArrayList<Integer> result = new ArrayList<Integer>();

        for(int i = 0; i < longDays.size(); ++i) {
            int day = longDays.get(i);
            int shortDay = 0;

            switch(day) {
                case R.string.Monday:
                    shortDay = R.string.Mon;

                    break;

                case R.string.Tuesday:
                    shortDay = R.string.Tue;

                    break;

                case R.string.Wednesday:
                    shortDay = R.string.Wed;

                    break;

                case R.string.Thursday:
                    shortDay = R.string.Thu;

                    break;

                case R.string.Friday:
                    shortDay = R.string.Fri;

                    break;

                case R.string.Saturday:
                    shortDay = R.string.Sat;

                    break;

                case R.string.Sunday:
                    shortDay = R.string.Sun;

                    break;

                default:
                    break;
            }

            // Only days that matched a case were given a non-zero id, so unmatched entries never
            // reach the result.
            if(shortDay != 0) {
                result.add(shortDay);
            }
        }

        return result;
    }

    /**
     * Exact, case-sensitive match, so "mon" and " Wed" are dropped. A null entry throws, because
     * switch on a null String does.
     */
    static public ArrayList<Integer> dayNamesToResources(String names[]) {
        ArrayList<Integer> result = new ArrayList<Integer>();

        for(int i = 0; i < names.length; ++i) {
            int day = 0;
            String name = names[i];

            switch(name) {
                case WATER_WASTE_DAYS_OCCUR_Mon:
                    day = R.string.Mon;

                    break;

                case WATER_WASTE_DAYS_OCCUR_Tue:
                    day = R.string.Tue;

                    break;

                case WATER_WASTE_DAYS_OCCUR_Wed:
                    day = R.string.Wed;

                    break;

                case WATER_WASTE_DAYS_OCCUR_Thu:
                    day = R.string.Thu;

                    break;

                case WATER_WASTE_DAYS_OCCUR_Fri:
                    day = R.string.Fri;

                    break;

                case WATER_WASTE_DAYS_OCCUR_Sat:
                    day = R.string.Sat;

                    break;

                case WATER_WASTE_DAYS_OCCUR_Sun:
                    day = R.string.Sun;

                    break;

                default:
                    break;
            }

            if(day != 0) {
                result.add(day);
            }
        }

        return result;
    }

    /**
     * Same matching as dayNamesToResources, but gives the long day resources, such as Monday
     * instead of Mon.
     */
    static public ArrayList<Integer> dayNamesToLongResources(String[] names) {
        ArrayList<Integer> result = new ArrayList<Integer>();

        for(int i = 0; i < names.length; ++i) {
            int day = 0;
            String name = names[i];

            switch(name) {
                case WATER_WASTE_DAYS_OCCUR_Mon:
                    day = R.string.Monday;

                    break;

                case WATER_WASTE_DAYS_OCCUR_Tue:
                    day = R.string.Tuesday;

                    break;

                case WATER_WASTE_DAYS_OCCUR_Wed:
                    day = R.string.Wednesday;

                    break;

                case WATER_WASTE_DAYS_OCCUR_Thu:
                    day = R.string.Thursday;

                    break;

                case WATER_WASTE_DAYS_OCCUR_Fri:
                    day = R.string.Friday;

                    break;

                case WATER_WASTE_DAYS_OCCUR_Sat:
                    day = R.string.Saturday;

                    break;

                case WATER_WASTE_DAYS_OCCUR_Sun:
                    day = R.string.Sunday;

                    break;

                default:
                    break;
            }

            if(day != 0) {
                result.add(day);
            }
        }

        return result;
    }

    /**
     * Reverses dayNamesToResources. Ids that are not short day resources are dropped, and order is
     * kept.
     */
    static public ArrayList<String> dayResourcesToNames(ArrayList<Integer> days) {
        ArrayList<String> result = new ArrayList<String>();

        for(int i = 0; i < days.size(); ++i) {
            int day = days.get(i);
            String dayName = null;

            switch(day) {
                case R.string.Mon:
                    dayName = WATER_WASTE_DAYS_OCCUR_Mon;

                    break;

                case R.string.Tue:
                    dayName = WATER_WASTE_DAYS_OCCUR_Tue;

                    break;

                case R.string.Wed:
                    dayName = WATER_WASTE_DAYS_OCCUR_Wed;

                    break;

                case R.string.Thu:
                    dayName = WATER_WASTE_DAYS_OCCUR_Thu;

                    break;

                case R.string.Fri:
                    dayName = WATER_WASTE_DAYS_OCCUR_Fri;

                    break;

                case R.string.Sat:
                    dayName = WATER_WASTE_DAYS_OCCUR_Sat;

                    break;

                case R.string.Sun:
                    dayName = WATER_WASTE_DAYS_OCCUR_Sun;

                    break;

                default:
                    break;
            }

            if(dayName != null) {
                result.add(dayName);
            }
        }

        return result;
    }

    /**
     * Turns stored day tokens into display names. For example, "Mon,Wed" becomes the texts of
     * R.string.Mon and R.string.Wed joined by ", ". A null value or no matching tokens gives "".
     */
    static public String formatDays(Context ctx, String value) {
        String result = "";

        if(value != null) {
            // The split does not trim, so "Mon, Wed" yields "Mon" and " Wed". The second token
            // matches no day and is dropped.
            String[] days = value.split(",");
            ArrayList<Integer> resources = dayNamesToResources(days);

            if((resources != null) && !resources.isEmpty()) {
                ArrayList<String> strings = new ArrayList<String>();

                for(int i = 0; i < resources.size(); ++i) {
                    int resource = resources.get(i);
                    // Looks the text up through the given Context, so the result follows that
                    // Context's resources.
                    String day = ctx.getString(resource);

                    strings.add(day);
                }

                result = StringUtils.join(strings, ", ");

            }
        }
        return result;
    }

    /**
     * An index outside 0 to getImageCount() - 1 throws IndexOutOfBoundsException.
     */
    public byte[] getImage(int index) {
        return images.get(index);
    }

    /**
     * Returns the stored list itself, so changes made through it change this request's images.
     */
    public List<byte[]> getImages() {
        return images;
    }

    /**
     * Returns 0 when the list is null, for example after setImages(null).
     */
    public int getImageCount() {
        int count = 0;

        if(images != null) {
            count = images.size();
        }

        return count;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getSurfaceType() {
        return surfaceType;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public String getContactName() {
        return contactName;
    }

    public String getDate() {
        return date;
    }

    public Long getRequestId() {
        return requestId;
    }

    public String getRequestType() {
        return requestType;
    }

    /**
     * Builds a new form from this request, adding resource ids for the type, surface and water
     * waste fields. Type-specific fields are only set for graffiti and water waste reports,
     * matching what the constructor and validate store.
     */
    public app.model2.ServiceRequest toRequestForm() {
        app.model2.ServiceRequest conversion = new app.model2.ServiceRequest();

        if(date != null) {
            try {
                DateFormat fromDate = new SimpleDateFormat(AppConfig.dateTimeFormat);
                DateFormat toTime = new SimpleDateFormat(AppConfig.timeFormat12h);

                // The stored date is parsed with dateTimeFormat, the same pattern stampDate
                // writes, and reformatted as 12-hour time. If parsing fails, the conversion's date is
                // left unset.
                conversion.setRequestDate(toTime.format(fromDate.parse(date)));
            } catch(Exception ex) {
            }
        }

        conversion.setAddressLine1(addressLine1);
        conversion.setAddressLine2(addressLine2);
        conversion.setDescription(description);
        conversion.setEmail(email);
        conversion.setHomeAddress(homeAddress);
        conversion.setLatitude(latitude);
        conversion.setLongitude(longitude);
        conversion.setContactName(contactName);
        conversion.setPhone(phone);
        conversion.setRequestType(requestType);
        // requestType must be non-null here. The four types requestTypeResource doesn't map give a
        // resource id of 0.
        conversion.setRequestTypeResId(ServiceRequest.requestTypeResource(requestType));
        // Goes through getStatus so a missing status reaches the conversion as "".
        conversion.setStatus(getStatus());
        conversion.setMarkerId(trackingId);
        conversion.setServerId(requestId);

        // surfaceType must be non-null for a graffiti report, and the water waste type, time to
        // reach and time occurs must be non-null for a water waste report, because their resource
        // lookups call equals on them.
        if(isGraffitiReport()) {
            conversion.setSurfaceType(surfaceType);
            conversion.setSurfaceTypeResId(surfaceTypeResource(surfaceType));
        } else if(isWaterWasteReport()) {
            conversion.setWaterWasteType(waterWasteType);
            conversion.setWaterWasteTypeResId(waterWasteTypeResource(waterWasteType));
            conversion.setWaterWasteTimeToReach(waterWasteTimeToReach);
            conversion.setWaterWasteTimeToReachResId(ServiceRequest.waterWasteTimeToReachResource(waterWasteTimeToReach));
            conversion.setWaterWasteTimeOccurs(waterWasteTimeOccurs);
            conversion.setWaterWasteTimeOccursResId(waterWasteTimeOccursResource(waterWasteTimeOccurs));
            // Days are passed as the raw comma-joined token text, with no resource id.
            conversion.setWaterWasteDaysOccur(waterWasteDaysOccur);
        }

        // Images are added one by one in list order; an empty list adds none.
        if(images.size() > 0) {
            for(int i = 0; i < images.size(); ++i) {
                conversion.addImage(images.get(i));
            }
        }

        // Attachment ids are added in list order, duplicates included.
        if(attachmentIds.size() > 0) {
            for(String id : attachmentIds) {
                conversion.addAttachmentId(id);
            }
        }

        return conversion;
    }
}
