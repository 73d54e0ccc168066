/*
 * Fetches calendar months and single-event details from the app's web API and turns the JSON
 * responses into Schedule and ScheduleEntry objects. fetchCalendarMonths builds each entry with
 * its Id stored as the sort order and its date parsed. fetchEventDetails later sends that same
 * sort order and formatted date back as the event's id and date, then fills the rest of the entry
 * in place. Details can therefore be requested only for an entry set up the way the month fetch
 * sets it up.
 */
package app.data;

import app.model.DeviceInfo;
import app.model2.Schedule;
import app.model2.ScheduleEntry;
import app.util.AppConfig;
import app.util.HttpHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * A CalendarService retrieves information about upcoming services and events.
 *
 */
public class CalendarService {

    public List<Schedule> fetchCalendarMonths(String yearMonth, boolean showAll, DeviceInfo deviceInfo) throws org.json.simple.parser.ParseException, IOException, URISyntaxException, ParseException {
        List<Schedule> months = new ArrayList<Schedule>();
        // The query always carries both topics and ends with the device query string, or with
        // nothing when deviceInfo is null; showAll true gives all=1 and false gives all=0.
        URL url = AppConfig.buildApiUrl("/CalendarMonth",
            String.format("dte=%s&all=%d&topic=General,Library&%s", yearMonth, showAll ? 1 : 0, (deviceInfo == null) ? "" : deviceInfo.toQueryString()));
        String responsetext = new HttpHelper().fetchText(url);

        // A null response returns an empty list instead of throwing.
        if (responsetext != null)
        {
            JSONArray jmonths = (JSONArray)(new JSONParser().parse(responsetext));

            for (int i = 0; i < jmonths.size(); i++) {
                JSONObject event = (JSONObject)jmonths.get(i);
                Schedule calendarMonth = new Schedule(event.get("Dt").toString());
                JSONArray events = (JSONArray)event.get("Events");
                for (int j = 0; j < events.size(); j++) {
                    JSONObject jevent = (JSONObject)events.get(j);
                    ScheduleEntry evt = new ScheduleEntry();
                    // The Id is parsed through its text, and this value is what fetchEventDetails
                    // later sends back as id.
                    evt.setSortOrder(Integer.parseInt(jevent.get("Id").toString()));
                    evt.setLabel((String) jevent.get("Nm"));
                    evt.parseEntryDate((String) jevent.get("Dt"));
                    calendarMonth.addEntry(evt);
                }

                months.add(calendarMonth);
            }
        }
        return months;
    }

    public void fetchEventDetails(ScheduleEntry evt, DeviceInfo deviceInfo) throws org.json.simple.parser.ParseException, IOException, URISyntaxException {
        URL url = AppConfig.buildApiUrl("/CalendarEvent",
            String.format("id=%d&dte=%s&%s", evt.getSortOrder(), evt.formatEntryDate(), (deviceInfo == null) ? "" : deviceInfo.toQueryString()));
        String responsetext = new HttpHelper().fetchText(url);
        JSONObject jevt = (JSONObject)new JSONParser().parse(responsetext);

        // Each field is copied from its response key. Lat and Lon must be present, because a
        // missing key makes toString throw and leaves the entry partly filled.
        if (jevt != null) {
            evt.setDescription((String) jevt.get("Loc"));
            evt.setCode((String) jevt.get("Adr"));
            evt.setUnit((String) jevt.get("City"));
            evt.setStreet((String) jevt.get("Zip"));
            evt.setDistrict((String) jevt.get("Time"));
            evt.setCategory((String) jevt.get("Cost"));
            evt.setStatus((String) jevt.get("Cntc"));
            evt.setSubStatus((String) jevt.get("Phn"));
            evt.setReporterName((String) jevt.get("Eml"));
            evt.setReporterPhone((String) jevt.get("Url"));
            evt.setZone((String) jevt.get("Desc"));
            evt.setLatitude(Double.parseDouble(jevt.get("Lat").toString()));
            evt.setLongitude(Double.parseDouble(jevt.get("Lon").toString()));

            evt.parseResolvedDate((String) jevt.get("sDte"));
            evt.parseClosedDate((String) jevt.get("eDte"));

            // Set last, so it is reached only when every field above was parsed without an
            // exception.
            evt.setFlagged(true);
        }
    }

}
