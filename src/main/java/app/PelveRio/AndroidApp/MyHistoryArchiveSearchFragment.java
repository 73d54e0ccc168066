/*
 * Lets the user set up a search over archived requests by date range, request types, closed or
 * open status and an image filter, each shown as a summary row that expands its controls when
 * tapped. The choices travel in a Report used as a plain holder: start date in lastUpdated, end
 * date in reportDate, request-type names as tags, statuses as attachments and the image code as
 * priority. onResume loads the saved or default choices and applies them to the widgets, and
 * onPause builds a Report from the widgets and saves it to shared preferences. Submitting from the
 * options menu hands the built Report to the EventListService as its filter and starts a
 * SimpleCallbackTask with this fragment as callback; invoke runs the archive search and
 * handleResult passes any events found to the host's PlaceListener.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.calendar.event.EventListService;
import app.model2.Report;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.DateUtils;
import app.util.ServiceCall;
import app.util.SimpleCallbackTask;
import app.util.SimpleStore;

public class MyHistoryArchiveSearchFragment extends android.support.v4.app.Fragment implements View.OnClickListener,ServiceCall,DetailCallbacks, DatePicker.OnDateChangedListener {

    private Switch mustSwitch;
    private Switch notSwitch;
    private Switch orNotSwitch;

    private TextView endDateText;
    private TextView startDateText;
    private DatePicker endPicker;
    private DatePicker startPicker;
    private PlaceListener listener;
    /**
     * Image filter: 1 means must have images, 2 means no images, 0 means either, and -1 means no
     * image option is on; it is stored in the Report's priority and saved as ImageCode.
     */
    private int imageCode;
    /**
     * Kept from onCreateOptionsMenu so setSubmitEnabled can reach the submit item; it stays null
     * until the menu has been created.
     */
    private Menu menu;
    /**
     * Receives the search filter on submit and runs the archive search from invoke; cleanUp sets
     * it to null.
     */
    private EventListService searchRepository = new EventListService();

    /**
     * The host, cast in onAttach, used for string lookups and the progress indicator.
     */
    private MainActivity activity;

    private TableRow requestTypesRow;
    private TableRow requestTypesButtonRow;

    //request type model
    private Switch[] requestTypeSwitches;
    /**
     * Parallel to requestTypeSwitches: index i names the request type of switch i. Both arrays are
     * filled in onCreateView, and the names match the tags written in buildCurrentSearch and
     * matched in applySearch.
     */
    private String[] requestTypeLabels;

    private Switch coyoteSwitch;
    private Switch graffitiSwitch;
    private Switch shopCartSwitch;

    private Switch streetlightSwitch;
    private Switch waterSwitch;
    private Switch yardSwitch;

    private Switch homelessSwitch;
    private Switch debrisSwitch;
    private Switch parkingSwitch;
    private Switch otherSwitch;

    private Button selectAllButton;

    private TableRow coyoteRow;
    private TableRow graffitiRow;
    private TableRow shopCartRow;
    private TableRow streetlightRow;
    private TableRow waterRow;
    private TableRow yardRow;
    private TableRow homelessRow;
    private TableRow debrisRow;
    private TableRow parkingRow;
    private TableRow otherRow;


    // Status model
    private TableRow statusRow;
    private TextView statusesText;
    private TableRow closedRow;
    private TableRow openRow;
    private Switch closedSwitch;
    private Switch openSwitch;
    private TextView statusHeader;

    //Images model
    private TableRow imageRow;
    private TextView imagesText;
    private TableRow mustRow;
    private TableRow notRow;
    private TableRow orNotRow;

    private TextView requestTypesHeader;
    private TextView requestTypesText;


    private TableRow endPickerRow;
    private TableRow startDateRow;
    private TableRow endDateRow;
    private TableRow startPickerRow;
    /**
     * Started on submit; cleanUp cancels it and clears the reference.
     */
    private SimpleCallbackTask searchTask;

    /**
     * When the end picker shows today, the start label is relative to it and the end label reads
     * Today. For example, a start 14 days back gives the daysAgo text formatted with the value
     * from DateUtils.daysBetween, and a value of exactly 1 uses the singular dayAgo string. For
     * any other end date, both labels show dates in AppConfig.dayDateFormat.
     */
    public void updateDateLabels(){
        Date today = new Date();
        Date end = DateUtils.createDate(endPicker.getMonth(), endPicker.getDayOfMonth(),
                endPicker.getYear());
        Date start = DateUtils.createDate(startPicker.getMonth(), startPicker.getDayOfMonth(),
                startPicker.getYear());
        if (DateUtils.isSameDay(end, today)){
            long days =  DateUtils.daysBetween(start, end);
            if (days == 1)
                startDateText.setText(R.string.dayAgo);
            else
                startDateText.setText(String.format(activity.getString(R.string.daysAgo), days));
            endDateText.setText(R.string.Today);
        }
        else {
            startDateText.setText(DateUtils.format(start, AppConfig.dayDateFormat));
            endDateText.setText(DateUtils.format(end, AppConfig.dayDateFormat));
        }
    }

    /**
     * The three image switches act as one radio group: turning one on clears the other two and
     * sets imageCode and the summary text to match.
     */
    public void selectImageOption(Switch selectedSwitch){
        // A null switch, or one the user has just turned off, leaves no option chosen, so
        // imageCode becomes -1 and the summary shows the invalid-selection text.
        if (selectedSwitch == null || !selectedSwitch.isChecked()){
            imageCode = -1;
            imagesText.setText(R.string.msgInvalidSelection);
            return;
        }
        if (selectedSwitch.equals(mustSwitch)){
            notSwitch.setChecked(false);
            orNotSwitch.setChecked(false);
            imagesText.setText(R.string.mustHave);
            imageCode = 1;
        }
        else if (selectedSwitch.equals(notSwitch)){
            mustSwitch.setChecked(false);
            orNotSwitch.setChecked(false);
            imagesText.setText(R.string.NoImages);
            imageCode = 2;
        }
        else if (selectedSwitch.equals(orNotSwitch)){
            mustSwitch.setChecked(false);
            notSwitch.setChecked(false);
            imagesText.setText(R.string.yesOrNo);
            imageCode = 0;
        }

    }


    /**
     * Counts the checked request-type switches, walking the two parallel arrays together and
     * keeping the label of the last checked switch.
     */
    public void updateRequestTypeLabel(){
        // get selected requests
        int count = 0;
        String requestLabel = "";
        int i = 0;
        for (Switch sw : requestTypeSwitches){
            if (sw.isChecked()){
                requestLabel = requestTypeLabels[i];
                count++;
            }
            i++;
        }
        // With ten switches, ten checked gives All, none gives invalid selection, one gives that
        // switch's label, and any other count is formatted into msgSelected, e.g. 3 checked gives
        // msgSelected with 3.
        if (count == requestTypeSwitches.length)
            requestTypesText.setText(R.string.All);
        else if (count == 0)
            requestTypesText.setText(R.string.msgInvalidSelection);
        else if (count == 1)
            requestTypesText.setText(requestLabel);
        else
            requestTypesText.setText(String.format(activity.getString(R.string.msgSelected), count));
        // The header is singular for 0 or 1 checked and plural from 2 up.
        if (count < 2)
            requestTypesHeader.setText(R.string.MyHistoryLabelRequestType);
        else
            requestTypesHeader.setText(R.string.labelMyHistoryArchiveRequestTypes);
        // The button offers Select All while 4 or fewer are checked and Clear All from 5 up;
        // onClick decides what the button does by reading this text, so the two must stay in step.
        if (count <= 4)
            selectAllButton.setText(R.string.buttonSelectAll);
        else
            selectAllButton.setText(R.string.buttonClearAll);

    }

    /**
     * Uses the same summary scheme as the request types for the two status switches: both checked
     * gives All, one gives its own name, and none gives invalid selection.
     */
    public void updateStatusLabel(){
        int count = 0;
        String statusLabel = "";
        if (closedSwitch.isChecked()){
            count++;
            statusLabel= activity.getString(R.string.Closed);
        }
        if (openSwitch.isChecked()){
            count++;
            statusLabel= activity.getString(R.string.Open);
        }
        if (count == 2)
            statusesText.setText(R.string.All);
        else if (count == 0)
            statusesText.setText(R.string.msgInvalidSelection);
        else if (count == 1)
            statusesText.setText(statusLabel);
        else
            statusesText.setText(String.format(activity.getString(R.string.msgSelected), count));
        if (count < 2)
            statusHeader.setText(R.string.labelMyHistoryArchiveStatus);
        else
            statusHeader.setText(R.string.labelMyHistoryArchiveStatuses);
    }


    //  Events

    @Override
    public void onAttach(Context activity) {
        // The host must be both a PlaceListener and a MainActivity. If either cast fails,
        // a ClassCastException is rethrown with a readable message.
        super.onAttach(activity);
        try {
            listener = (PlaceListener) activity;
            this.activity = (MainActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IMyHistoryArchiveSearch");
        }
    }

    /**
     * Does nothing before the options menu exists. Submit is disabled while a search runs and
     * enabled again in handleResult.
     */
    public void setSubmitEnabled(boolean isEnabled){
        if (menu != null)
            menu.findItem(R.id.action_submit).setEnabled(isEnabled);
    }

    /**
     * Reads the widgets into a new Report: start picker date into lastUpdated, end picker date
     * into reportDate, one tag per checked request type, one attachment per checked status, and
     * imageCode as priority.
     */
    public Report buildCurrentSearch(){
        Report report = new Report();
        Date start =  DateUtils.createDate(startPicker.getMonth(), startPicker.getDayOfMonth(),
                startPicker.getYear());
        Date end =  DateUtils.createDate( endPicker.getMonth(), endPicker.getDayOfMonth(),
                endPicker.getYear());

        report.setLastUpdated(start);
        report.setReportDate(end);
        // These tag strings must match requestTypeLabels and the names checked in applySearch, or
        // a saved search will not restore the same switches.
        if (coyoteSwitch.isChecked())
            report.addTag("Report Coyotes");
        if (homelessSwitch.isChecked())
            report.addTag("Homeless Concerns");

        if (parkingSwitch.isChecked())
            report.addTag("Parking Enforcement");
        if (debrisSwitch.isChecked())
            report.addTag("Debris and Furniture in Public Right of Way");
        if (graffitiSwitch.isChecked())
            report.addTag("Report Graffiti");
        if (otherSwitch.isChecked())
            report.addTag("Other");
        if (shopCartSwitch.isChecked())
            report.addTag("Shopping Cart Removal");
        if (streetlightSwitch.isChecked())
            report.addTag("Request Streetlight Repair");
        if (waterSwitch.isChecked())
            report.addTag("Water Waste in Anaheim");
        if (yardSwitch.isChecked())
            report.addTag("Yard and Property Maintenance");

        if (closedSwitch.isChecked())
            report.addAttachment("Closed");
        if (openSwitch.isChecked())
            report.addAttachment("Open");

        report.setPriority(imageCode);
        return  report;
    }

    public Report loadSavedSearch(){
        Report report = new Report();
        SharedPreferences sharedPreferences =
                getActivity().getSharedPreferences("MYHISTORY_ARCH_SEARCH_KEY", getActivity().MODE_PRIVATE);
        // The presence of the RequestTypes key is taken as the sign that a search was saved
        // before.
        if (!sharedPreferences.contains("RequestTypes")) {
            // First run defaults are the last 14 days up to today, every request type, and only
            // the Closed status; no priority is set on this path.
            Date today = new Date();
            report.setReportDate(today);
            report.setLastUpdated(DateUtils.addDays(today, -14));
            for (String label : requestTypeLabels)
                report.addTag(label);
            report.addAttachment("Closed");
        }
        else{
            // An empty stored date skips parsing, so the Report keeps its own value for that date.
            String start = sharedPreferences.getString("StartDate", "");
            String end = sharedPreferences.getString("EndDate", "");
            if (start.length() > 0)
                report.setLastUpdated(DateUtils.parseDate(start, AppConfig.dateTimeFormat));
            if (end.length() > 0)
                report.setReportDate(DateUtils.parseDate(end, AppConfig.dateTimeFormat));
            // Tags and attachments come back as the single joined strings that saveSearch wrote
            // with joinTags and joinAttachments.
            report.setTags(sharedPreferences.getString("RequestTypes", ""));
            report.setAttachments(sharedPreferences.getString("Statuses", ""));
            // A missing ImageCode reads as 0, the either option.
            report.setPriority(sharedPreferences.getInt("ImageCode", 0));
        }
        return report;

    }

    /**
     * Pushes a Report onto the widgets, then refreshes every summary so the labels match the
     * restored state.
     */
    public void applySearch(Report report){
        Calendar cal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        List<String> requestTypes = report.getTags();
        Switch swtch;


        cal.setTime(report.getLastUpdated());
        endCal.setTime(report.getReportDate());
        // Calendar.MONTH and DatePicker months are both zero-based, so they pass through
        // unchanged. Passing this also registers the fragment as the date-change listener, so
        // later picker changes reach onDateChanged.
        startPicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), this);
        endPicker.init(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH), this);


        // A tag count equal to the number of switches is treated as all selected without checking
        // names. Otherwise every switch is cleared first and each known name turns its switch on;
        // unknown names are ignored.
        if (requestTypes.size() == requestTypeSwitches.length)
            setAllRequestTypes(true);
        else{
            setAllRequestTypes(false);
            for (String requestType : requestTypes){
                swtch = null;
                if (requestType.equals("Report Coyotes"))
                    swtch = coyoteSwitch;
                else if (requestType.equals("Homeless Concerns"))
                    swtch = homelessSwitch;
                else if (requestType.equals("Parking Enforcement"))
                    swtch = parkingSwitch;
                else if (requestType.equals("Debris and Furniture in Public Right of Way"))
                    swtch = debrisSwitch;
                else if (requestType.equals("Report Graffiti"))
                    swtch = graffitiSwitch;
                else if (requestType.equals("Other"))
                    swtch = otherSwitch;
                else if (requestType.equals("Shopping Cart Removal"))
                    swtch = shopCartSwitch;
                else if (requestType.equals("Request Streetlight Repair"))
                    swtch = streetlightSwitch;
                else if (requestType.equals("Water Waste in Anaheim"))
                    swtch = waterSwitch;
                else if (requestType.equals("Yard and Property Maintenance"))
                    swtch = yardSwitch;
                if (swtch != null)
                    swtch.setChecked(true);

            }
        }
        List<String> statuses = report.getAttachments();
        // Each status switch is set explicitly on or off, so state left from an earlier search
        // cannot remain.
        if (statuses.contains("Closed"))
            closedSwitch.setChecked(true);
        else
            closedSwitch.setChecked(false);
        if (statuses.contains("Open"))
            openSwitch.setChecked(true);
        else
            openSwitch.setChecked(false);
        imageCode = report.getPriority() ;
        swtch = null;
        // Codes other than 0, 1 and 2 leave swtch null, so selectImageOption then sets imageCode
        // to -1.
        switch(imageCode){
            case 1:
                swtch = mustSwitch;
                break;
            case 2:
                swtch = notSwitch;
                break;
            case 0:
                swtch = orNotSwitch;
                break;
        }
        // The switch is checked before selectImageOption runs, because that method treats an
        // unchecked switch as no choice.
        if (swtch != null)
            swtch.setChecked(true);
        selectImageOption(swtch);
        updateStatusLabel();
        updateRequestTypeLabel();
        updateDateLabels();
    }
    @Override
    public  void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Kept so setSubmitEnabled can find the submit item later.
        this.menu=menu;
        inflater.inflate(R.menu.myhistory_archive_search_actions, menu);
    }

    /**
     * Saves the current widget state under the same preference file and keys that loadSavedSearch
     * reads. Dates are written in AppConfig.dateTimeFormat, the format used to parse them back.
     */
    public void saveSearch(){
        Report report = buildCurrentSearch();
        SharedPreferences sharedPreferences =
                getActivity().getSharedPreferences("MYHISTORY_ARCH_SEARCH_KEY", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("StartDate", DateUtils.format(report.getLastUpdated(), AppConfig.dateTimeFormat));
        editor.putString("EndDate", DateUtils.format(report.getReportDate(), AppConfig.dateTimeFormat));
        editor.putString("RequestTypes", report.joinTags());
        editor.putString("Statuses", report.joinAttachments());
        editor.putInt("ImageCode", report.getPriority());
        // commit writes synchronously, so the save has finished before onPause returns.
        editor.commit();
    }

    /**
     * Looks up every view, makes this fragment the click listener for the summary rows, switches
     * and select-all button, and fills the two parallel request-type arrays. No values are set
     * here, because onResume applies the saved search after the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myhistory_archive_search, container, false);

        // Date controls
        startDateRow = (TableRow)view.findViewById(R.id.rowArchSearchStartDte);
        startDateRow.setOnClickListener(this);
        startDateText = (TextView)view.findViewById(R.id.archSearchStartDte);
        startPickerRow = (TableRow)view.findViewById(R.id.rowPickStartDte);
        startPicker = (DatePicker)view.findViewById(R.id.archPickStartDte);


        endDateRow = (TableRow)view.findViewById(R.id.rowArchSearchEndDte);
        endDateRow.setOnClickListener(this);
        endDateText = (TextView)view.findViewById(R.id.archSearchEndDte);
        endPickerRow = (TableRow)view.findViewById(R.id.rowPickEndDte);
        endPicker = (DatePicker)view.findViewById(R.id.archPickEndDte);

        //request type table
        requestTypesText = (TextView)view.findViewById(R.id.archReqTypes);
        requestTypesHeader = (TextView)view.findViewById(R.id.archReqTypesHdr);
        requestTypesRow = (TableRow)view.findViewById(R.id.rowArchReqTypes);
        requestTypesRow.setOnClickListener(this);

        //select all button
        requestTypesButtonRow = (TableRow)view.findViewById(R.id.rowReqTypesSelectButton);
        selectAllButton = (Button)view.findViewById(R.id.btnReqTypeSelectAllNone);
        selectAllButton.setOnClickListener(this);

        //request type categories
        graffitiRow = (TableRow)view.findViewById(R.id.rowReqTypesGraffiti);
        shopCartRow = (TableRow)view.findViewById(R.id.rowReqTypesShopCart);
        streetlightRow  = (TableRow)view.findViewById(R.id.rowReqTypesStreetlight);
        waterRow = (TableRow)view.findViewById(R.id.rowReqTypesWaterWaste);
        yardRow = (TableRow)view.findViewById(R.id.rowReqTypesYardProp);
        debrisRow = (TableRow)view.findViewById(R.id.rowReqTypesDebris);
        otherRow = (TableRow)view.findViewById(R.id.rowReqTypesOther);
        coyoteRow = (TableRow)view.findViewById(R.id.rowReqTypesCoyote);
        homelessRow = (TableRow)view.findViewById(R.id.rowReqTypesHomeless);
        parkingRow = (TableRow)view.findViewById(R.id.rowReqTypesParking);

        //request type switches
        graffitiSwitch = (Switch)view.findViewById(R.id.chkReqGraffiti);
        shopCartSwitch = (Switch)view.findViewById(R.id.chkReqShopCart);
        streetlightSwitch = (Switch)view.findViewById(R.id.chkReqStreetlight);
        waterSwitch = (Switch)view.findViewById(R.id.chkReqWater);
        yardSwitch = (Switch)view.findViewById(R.id.chkReqYard);
        debrisSwitch = (Switch)view.findViewById(R.id.chkReqDebris);
        otherSwitch = (Switch)view.findViewById(R.id.chkReqOther);
        coyoteSwitch = (Switch)view.findViewById(R.id.chkReqCoyote);
        homelessSwitch = (Switch)view.findViewById(R.id.chkReqHomelessConcerns);
        parkingSwitch = (Switch)view.findViewById(R.id.chkParking);
        // The order here must match requestTypeLabels index for index, since
        // updateRequestTypeLabel reads a label by the switch's position.
        requestTypeSwitches = new Switch[]{coyoteSwitch, debrisSwitch, graffitiSwitch, homelessSwitch,
            parkingSwitch, shopCartSwitch, streetlightSwitch, waterSwitch, yardSwitch, otherSwitch
        };

        requestTypeLabels = new String[] {
            "Report Coyotes",
            "Debris and Furniture in Public Right of Way", "Report Graffiti", "Homeless Concerns",
            "Parking Enforcement", "Shopping Cart Removal", "Request Streetlight Repair",
            "Water Waste in Anaheim", "Yard and Property Maintenance", "Other"
        };
        for (Switch swtch : requestTypeSwitches){
            swtch.setOnClickListener(this);
        }

        //  status table
        statusRow = (TableRow)view.findViewById(R.id.rowArchSearchStatus);
        statusRow.setOnClickListener(this);
        statusesText = (TextView)view.findViewById(R.id.archSearchStatuses);
        statusHeader = (TextView) view.findViewById(R.id.archSearchStatusesHdr);
        closedRow = (TableRow)view.findViewById(R.id.rowStatusClosed);
        openRow = (TableRow)view.findViewById(R.id.rowStatusOpen);

        closedSwitch = (Switch)view.findViewById(R.id.chkStatusClosed);
        closedSwitch.setOnClickListener(this);
        openSwitch = (Switch)view.findViewById(R.id.chkStatusOpen);
        openSwitch.setOnClickListener(this);

        //image request switches
        imageRow = (TableRow)view.findViewById(R.id.rowArchSearchImage);
        imageRow.setOnClickListener(this);
        imagesText = (TextView)view.findViewById(R.id.archSearchImages);
        mustRow =(TableRow)view.findViewById(R.id.rowImgMust);
        notRow = (TableRow)view.findViewById(R.id.rowImgNot);
        orNotRow = (TableRow)view.findViewById(R.id.rowImgOrNot);
        mustSwitch = (Switch)view.findViewById(R.id.chkImgMust);
        mustSwitch.setOnClickListener(this);
        notSwitch = (Switch)view.findViewById(R.id.chkImgNot);
        notSwitch.setOnClickListener(this);
        orNotSwitch = (Switch)view.findViewById(R.id.chkImgOrNot);
        orNotSwitch.setOnClickListener(this);
        // Without this, onCreateOptionsMenu is not called and the submit item never exists.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Only sets the checked state. setChecked does not fire the click listener, so callers refresh
     * the summary themselves.
     */
    public void setAllRequestTypes(boolean isSelected){
        for (Switch swtch : requestTypeSwitches)
            swtch.setChecked(isSelected);
    }

    /**
     * isShown is also false when a parent is hidden, and in that case the row is made VISIBLE.
     */
    public void toggleRowVisibility(TableRow row){
        if (row.isShown())
            row.setVisibility(row.GONE);
        else
            row.setVisibility(row.VISIBLE);
    }


    /**
     * Cancels a running search task and drops references; any exception thrown while doing so is
     * swallowed.
     */
    @Override
    public void cleanUp() {
        try{
            searchRepository = null;
            requestTypeLabels = null;
            if (searchTask != null)
                searchTask.cancel(true);
            searchTask = null;
        }
        catch (Exception ex){
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        SimpleStore errors;
        Report report;
        // Exceptions anywhere in this handling are swallowed, and the method then returns false.
        try {
            switch (item.getItemId()) {
                case R.id.action_submit:
                    report = buildCurrentSearch();
                    // The search filter is set from the built report before it is validated.
                    searchRepository.setSearchFilter(report);
                    // The Report's params serve as the error list. Only the first entry is shown,
                    // and its value is used as the name of a string resource looked up at runtime.
                    errors = report.getParams();
                    if (errors.size() > 0)
                        AndroidUtils.showAlert(getActivity(), "",
                                getString(getResources().getIdentifier(errors.valueAt(0), "string", getActivity().getPackageName())));
                    else {
                        // Submit stays disabled and progress stays shown until handleResult runs.
                        setSubmitEnabled(false);
                        activity.setProgressIndeterminate(true);
                        searchTask = new SimpleCallbackTask(this);
                        searchTask.execute((Object[]) null);
                    }
                    // The item counts as handled even when validation shows an alert.
                    result =  true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    public int getTitleResId(Context context) {
        return R.string.titleMyHistoryArchiveSearch;
    }

    @Override
    public String getSubtitle(Context context) {
        return null;
    }

    /**
     * Restores the saved or default search on every resume and clears any progress indicator left
     * from a search.
     */
    @Override
    public void onResume(){
        super.onResume();

        applySearch(loadSavedSearch());
        activity.setProgressIndeterminate(false);
    }

    @Override
    public void onPause(){
        // Saving on every pause keeps the choices when the user leaves and comes back.
        super.onPause();
        saveSearch();
        activity.setProgressIndeterminate(false);
    }



    /**
     * Header rows show or hide their detail rows, switches refresh the matching summary, and the
     * select-all button sets all or none.
     */
    @Override
    public void onClick(View view) {

        if (view.equals(startDateRow)){
            toggleRowVisibility(startPickerRow);
        }
        else if (view.equals(endDateRow)){
            toggleRowVisibility(endPickerRow);
        }
        else if (view.equals(requestTypesRow)){
            // graffitiRow's visibility stands for the whole group, so the button row and all ten
            // type rows are toggled together.
            if (graffitiRow.isShown()){
                requestTypesButtonRow.setVisibility(requestTypesButtonRow.GONE);
                graffitiRow.setVisibility(graffitiRow.GONE);
                shopCartRow.setVisibility(shopCartRow.GONE);
                streetlightRow.setVisibility(streetlightRow.GONE);
                waterRow.setVisibility(waterRow.GONE);
                yardRow.setVisibility(yardRow.GONE);
                debrisRow.setVisibility(debrisRow.GONE);
                otherRow.setVisibility(otherRow.GONE);
                coyoteRow.setVisibility(coyoteRow.GONE);
                homelessRow.setVisibility(homelessRow.GONE);
                parkingRow.setVisibility(parkingRow.GONE);
            }
            else {
                requestTypesButtonRow.setVisibility(requestTypesRow.VISIBLE);
                graffitiRow.setVisibility(graffitiRow.VISIBLE);
                shopCartRow.setVisibility(shopCartRow.VISIBLE);
                streetlightRow.setVisibility(streetlightRow.VISIBLE);
                waterRow.setVisibility(waterRow.VISIBLE);
                yardRow.setVisibility(yardRow.VISIBLE);
                debrisRow.setVisibility(debrisRow.VISIBLE);
                otherRow.setVisibility(otherRow.VISIBLE);
                coyoteRow.setVisibility(coyoteRow.VISIBLE);
                homelessRow.setVisibility(homelessRow.VISIBLE);
                parkingRow.setVisibility(parkingRow.VISIBLE);
            }
            return;
        }
        else if (view.equals(statusRow)){
            toggleRowVisibility(closedRow);
            toggleRowVisibility(openRow);
        }
        else if (view.equals(imageRow)){
            if (mustRow.isShown()){
                mustRow.setVisibility(mustRow.GONE);
                notRow.setVisibility(notRow.GONE);
                orNotRow.setVisibility(orNotRow.GONE);
            }
            else{
                mustRow.setVisibility(mustRow.VISIBLE);
                notRow.setVisibility(notRow.VISIBLE);
                orNotRow.setVisibility(orNotRow.VISIBLE);
            }

        }
        else if (view instanceof Switch) {
            if (view.equals(closedSwitch) || view.equals(openSwitch))
                updateStatusLabel();
            else if (view.equals(orNotSwitch) || view.equals(mustSwitch) || view.equals(notSwitch)){
                selectImageOption((Switch)view);
            }
            else
                updateRequestTypeLabel();
        }
        else if (view.equals(selectAllButton)){
            // Decides by the label that updateRequestTypeLabel last set: with 4 or fewer checked
            // it selects all, and with 5 or more it clears all.
            if (selectAllButton.getText().equals(getString(R.string.buttonSelectAll)))
                setAllRequestTypes(true);
            else
                setAllRequestTypes(false);
            updateRequestTypeLabel();
        }
    }

    @Override
    public Object invoke(Object... objects) {
        // Runs the archive search with the filter set in onOptionsItemSelected.
        return searchRepository.searchArchive();
    }

    @Override
    public void handleResult(Object o) {
        // A null or empty result counts as no data: progress stops and an alert is shown.
        // Otherwise the list goes to the host's listener. Submit is enabled again in both cases.
        List events = (List)o;
        if (events == null || events.size() <= 0){
            activity.setProgressIndeterminate(false);
            AndroidUtils.showAlert(getActivity(), "",
                    getString(R.string.msgMyHistoryArchiveSearchNoData));
        }
        else {
            listener.onArchivedRequestsFound(events);
        }
        setSubmitEnabled(true);
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i2, int i3) {
        // Called by both pickers, which were registered through init in applySearch.
        updateDateLabels();
    }
}
