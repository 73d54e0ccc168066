/*
 * Validates a search Report against date and selection rules. Only when the report then carries no
 * params does it copy the report's dates, statuses, image choice and canonical request types into
 * this filter. Each error is recorded on the report as a param keyed by field name, with a message
 * key as its value.
 */
package app.model;

import app.core.model.ServiceRequest;
import app.model2.Report;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Filter for history archive search.
 */
public class HistoryArchiveFilter {

    private Date startDate;
    private Date endDate;
    private List<String> requestTypes;
    private List<String> statuses;
    private int imageChoice;

    /**
     * Empty lists and an image choice of -1 mark an unset filter.
     */
    public HistoryArchiveFilter() {
        this.requestTypes = new ArrayList<String>();
        this.statuses = new ArrayList<String>();
        this.imageChoice = -1;
    }

    public Date getStartDate() { return this.startDate; }
    public int getImageChoice() { return this.imageChoice; }
    public List<String> getRequestTypes() { return this.requestTypes; }

    public Date getEndDate() {
        return this.endDate;
    }
    public List<String> getStatuses() { return this.statuses; }

    public void validate(Report model) {
        Date today = new Date();
        // A negative day count between the report's last-updated date and today rejects the start
        // date, and no other check runs.
        if (DateUtils.daysBetween(model.getLastUpdated(), today) < 0L) {
            model.addParam("startDate", "msgMyHistoryArchiveStartDateInvalid");
        }
        else {
            // The later checks form an else-if chain, so at most one further message is added per
            // call.
            if (DateUtils.daysBetween(model.getLastUpdated(), model.getReportDate()) < 0L) {
                model.addParam("startDate", "msgMyHistoryArchiveSearchDatesInvalid");
            }
            else if (model.getTags().size() == 0) {
                model.addParam("requestTypes", "msgMyHistoryArchiveSearchRequestTypeRequired");
            }
            else if (model.getAttachments().size() == 0) {
                model.addParam("statuses", "msgMyHistoryArchiveSearchStatusRequired");
            }
            else if (model.getPriority() < 0 || model.getPriority() > 2) {
                model.addParam("imageChoice", "msgMyHistoryArchiveSearchImageChoiceRequired");
            }
            // Fields change only when no param is present, so a failed check leaves the previous
            // filter values in place.
            if (model.getParams().count() == 0) {
                this.startDate = model.getLastUpdated();
                this.endDate = model.getReportDate();
                this.statuses = model.getAttachments();
                this.imageChoice = model.getPriority();
                for (String requestType: model.getTags()) {
                    // Each request type is mapped through canonicalRequestType and added to the
                    // existing list.
                    this.requestTypes.add(ServiceRequest.canonicalRequestType(requestType));
                }
            }
        }
    }
}
