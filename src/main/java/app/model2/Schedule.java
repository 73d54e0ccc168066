/*
 * The constructor parses the start date from a string and throws ParseException if it can't, so a
 * Schedule is never built without a start date. Parsing uses AppConfig.dateTimeShortFormat, but
 * formatStart prints with AppConfig.shortDateFormat, so the printed form can differ from the
 * string that was passed in. Entries are read back by index or as the whole list.
 */
package app.model2;

import app.util.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A start date plus entries kept in insertion order. The day index and visible index stay null
 * until their setters run.
 */
public class Schedule {
    private Date startDate;

    private Integer dayIndex;

    private Integer visibleIndex;

    private List<ScheduleEntry> entries = new ArrayList<ScheduleEntry>();

    public Schedule(String date) throws ParseException {
        parseStartDate(date);
    }

    public void addEntry(ScheduleEntry entry) {
        entries.add(entry);
    }

    public Date getStartDate() {
        return startDate;
    }

    public String formatStart(String label) {
        SimpleDateFormat sdf = new SimpleDateFormat(AppConfig.shortDateFormat);
        return label + " " + sdf.format(startDate);
    }

    public Integer getDayIndex() {
        return dayIndex;
    }

    /**
     * The index must be 0 to getEntryCount() - 1, or ArrayList throws IndexOutOfBoundsException.
     */
    public ScheduleEntry getEntry(int i) {
        return entries.get(i);
    }

    public List<ScheduleEntry> getEntries() {
        return entries;
    }

    public Integer getVisibleIndex() {
        return visibleIndex;
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * A failed parse throws before the assignment, so the previous startDate is kept.
     */
    public void parseStartDate(String date) throws ParseException {
        SimpleDateFormat fmt = new SimpleDateFormat(AppConfig.dateTimeShortFormat);
        this.startDate = fmt.parse(date);
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public void setVisibleIndex(int visibleIndex) {
        this.visibleIndex = visibleIndex;
    }
}
