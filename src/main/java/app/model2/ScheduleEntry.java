/*
 * Record for one schedule entry: dates, location, address parts, status, reporter details and
 * ordering fields, plus the params from ParamHolder. The entry, closed and resolved dates can be
 * set directly or parsed from strings in AppConfig.dateTimeShortFormat. parseEntryDate passes a
 * ParseException on to its caller, while parseClosedDate and parseResolvedDate turn an unparseable
 * string into a null date. formatEntryDate and formatEntryDateWith both read entryDate, so it has
 * to be set or parsed before either is called.
 */
package app.model2;

import app.util.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleEntry extends ParamHolder {
    /**
     * Needed by formatEntryDate and formatEntryDateWith; stays null until setEntryDate or
     * parseEntryDate runs.
     */
    private Date entryDate;

    private String label;

    private String description;

    private double latitude;

    private double longitude;

    private Date resolvedDate;
    private String unit;
    private String street;
    private String zone;
    private String district;
    private String category;
    private String status;
    private String subStatus;
    private String reporterName;
    private String reporterPhone;
    private Date closedDate;
    /**
     * Stays 0 until setSortOrder runs; no method here derives it from other fields.
     */
    private int sortOrder;
    private boolean flagged;
    private String code;

    public void setZone(String i) {
        zone = i;

    }

    public void parseClosedDate(String date) {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // calls or entries.
        SimpleDateFormat fmt = new SimpleDateFormat(AppConfig.dateTimeShortFormat);
        Date d;
        try {
            d = fmt.parse(date);
        }
        catch (ParseException e) {
            // Unlike parseEntryDate, a bad string is not reported; it overwrites any earlier
            // closedDate with null.
            d = null;
        }
        this.closedDate = d;
    }

    public void setClosedDate(Date date2) {
        closedDate = date2;

    }

    public void setSortOrder(int i) {
        sortOrder = i;

    }

    public void setFlagged(boolean b) {
        flagged = b;
    }

    public void setUnit(String i) {
        unit = i;
    }

    public void setLatitude(double i) {
        latitude = i;
    }

    public void setDescription(String i) {
        description = i;
    }

    public void setLongitude(double i) {
        longitude = i;
    }

    public void setLabel(String i) {
        label = i;

    }

    public void parseResolvedDate(String date) {
        SimpleDateFormat fmt = new SimpleDateFormat(AppConfig.dateTimeShortFormat);
        Date d;
        try {
            d = fmt.parse(date);
        }
        catch (ParseException e) {
            // Same rule as parseClosedDate: an unparseable string leaves resolvedDate null instead
            // of throwing.
            d = null;
        }
        this.resolvedDate = d;
    }

    public void setResolvedDate(Date date) {
        this.resolvedDate = date;

    }

    public void setDistrict(String i) {
        district = i;

    }

    public void setStreet(String i) {
        street = i;

    }


    public String getCode() {
        return code;
    }

    public String getUnit() {
        return unit;
    }

    public String getReporterName() {
        return reporterName;
    }

    public String getStatus() {
        return status;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public String getReporterPhone() {
        return reporterPhone;
    }

    public String getCategory() {
        return category;
    }

    public Date getEntryDate() {
        return entryDate;
    }

    /**
     * Uses the same pattern as parseEntryDate, so its output is in the form parseEntryDate reads.
     */
    public String formatEntryDate() {
        SimpleDateFormat fmt = new SimpleDateFormat(AppConfig.dateTimeShortFormat);

        return fmt.format(entryDate);
    }

    public String formatEntryDateWith(String str) {

        // Uses the shorter AppConfig.shortDateFormat, and the result is the given text, one space,
        // then the date; for example "Due" gives "Due <date>".
        SimpleDateFormat fmt = new SimpleDateFormat(AppConfig.shortDateFormat);

        return str + " " + fmt.format(entryDate);
    }

    public String getZone() {
        return zone;
    }

    public Date getClosedDate() {
        return closedDate;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getDescription() {
        return description;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLabel() {
        return label;
    }

    public Date getResolvedDate() {
        return resolvedDate;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setCode(String i) {
        code = i;
    }

    public void setEntryDate(Date date) {
        entryDate = date;
    }

    /**
     * Throws ParseException on a bad string before assigning, so the previous entryDate stays.
     */
    public void parseEntryDate(String date) throws ParseException {
        SimpleDateFormat fmt = new SimpleDateFormat(AppConfig.dateTimeShortFormat);
        this.entryDate = fmt.parse(date);
    }

    public void setCategory(String str) {
        category = str;
    }

    public void setReporterPhone(String str) {
        reporterPhone = str;
    }

    public void setSubStatus(String str) {
        subStatus = str;
    }

    public void setStatus(String str) {
        status = str;
    }

    public void setReporterName(String str) {
        reporterName = str;
    }


}
