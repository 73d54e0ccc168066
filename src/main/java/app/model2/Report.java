/*
 * Report model that carries a date, a priority and two string lists, tags and attachments, plus
 * the params from ParamHolder. Each list can be grown one item at a time or replaced whole from a
 * comma-separated string. joinTags and joinAttachments turn a list back into one string through
 * StringUtils.join.
 */
package app.model2;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Report extends ParamHolder {
    private Date reportDate;

    private int priority;

    private List<String> tags = new ArrayList<String>();

    private Date lastUpdated;

    private List<String> attachments = new ArrayList<String>();

    public void addTag(String tag) {
        tags.add(tag);
    }

    public void addAttachment(String filename) {
        attachments.add(filename);
    }

    public Date getReportDate() {
        return this.reportDate;
    }

    public int getPriority() {
        return priority;
    }

    public List<String> getTags() {
        return tags;
    }

    public String joinTags() {
        return StringUtils.join(tags, ",");
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public String joinAttachments() {
        return StringUtils.join(attachments, ",");
    }

    /**
     * Replaces the list with the fixed-size list from Arrays.asList, so a later addTag throws
     * UnsupportedOperationException; "a,b," gives [a, b] because split drops trailing empty parts.
     */
    public void setTags(String string) {
        tags = Arrays.asList(string.split(","));
    }

    public void setAttachments(String string) {
        attachments = Arrays.asList(string.split(","));
    }

    public void setReportDate(Date date) {
        reportDate = date;

    }

    public void setPriority(int i) {
        priority = i;

    }

    public void setLastUpdated(Date date) {
        lastUpdated = date;

    }

}
