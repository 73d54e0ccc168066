package app.model2;

import app.util.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A start date plus entries kept in insertion order. Hours and minutes stay null until their
 * setters run.
 */
public class Schedule {
    private Date startDate;

    private Integer hours;

    private Integer minutes;

    private List<ScheduleEntry> entries = new ArrayList<ScheduleEntry>();

    /**
     * Text that does not match AppConfig.dateTimeShortFormat makes construction fail with
     * ParseException.
     */
    public Schedule(String date) throws ParseException {
        parseStartDate(date);
    }

    public void addEntry(ScheduleEntry entry) {
        entries.add(entry);
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Formats with the short date pattern, not the date-time pattern used for parsing. A single
     * space separates the label from the date.
     */
    public String formatStart(String label) {
        SimpleDateFormat sdf = new SimpleDateFormat(AppConfig.shortDateFormat);
        return label + " " + sdf.format(startDate);
    }

    public Integer getHours() {
        return hours;
    }

    public ScheduleEntry getEntry(int i) {
        return entries.get(i);
    }

    public List<ScheduleEntry> getEntries() {
        return entries;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * On ParseException the assignment is never reached, so startDate keeps its previous value.
     */
    public void parseStartDate(String date) throws ParseException {
        SimpleDateFormat fmt = new SimpleDateFormat(AppConfig.dateTimeShortFormat);
        this.startDate = fmt.parse(date);
    }

    public void setHours(int i) {
        hours = i;
    }

    public void setMinutes(int i) {
        minutes = i;
    }
}
