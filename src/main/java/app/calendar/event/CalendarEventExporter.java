/*
 * Builds a device-calendar entry from a ScheduleEntry, asks CalendarService for an entry's
 * details, and formats a one-line address from an entry's code, unit and street. buildEvent reads
 * only its argument and returns a new entry. The other two methods work on their own, with no
 * shared state.
 */
package app.calendar.event;

import android.content.Context;

import app.data.CalendarService;
import app.data.LanguagePrefs;
import app.model.DeviceInfo;
import app.model2.ScheduleEntry;
import org.json.simple.parser.ParseException;
import app.util.DateUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;

public class CalendarEventExporter {
	/**
	 * Copies description, label and resolved date. It then builds text from the source's
	 * description, code, category, status, sub-status, reporter name and phone, then three blank
	 * lines and the source zone. Category, status, sub-status, name and phone are skipped when
	 * null or empty, and a null code gives an empty line. The finished text is stored as the new
	 * entry's zone.
	 */
	public ScheduleEntry buildEvent(ScheduleEntry ase) {	    
	    ScheduleEntry ae = new ScheduleEntry();
	    Date start = ase.getResolvedDate();
	    Date end = ase.getClosedDate();
	    	    
	    StringBuilder desc = new StringBuilder();	    
	    
	    ae.setDescription(ase.getDescription());
	    ae.setLabel(ase.getLabel());
	    ae.setResolvedDate(start);
	    
	    // With no closed date, the end comes from DateUtils.addHours(start, 2), a param records
	    // that no end time was supplied, and the text starts with three newlines.
	    if (end == null) {
	    	end = DateUtils.addHours(start, 2);
	    	ae.addParam("EndDateTime", "msgCalendarEventAddToDeviceNoEndTimeSupplied");
	    	desc.append("\n" + "\n" + "\n");
	    }
	    
	    ae.setClosedDate(end);
	    
	    desc.append(ase.getDescription() + "\n");	    	    
	    desc.append(((ase.getCode() != null) ? ase.getCode() : "") + "\n\n");
	    
	    String t = ase.getCategory();
	    if (t != null && t.length() > 0)
	    	desc.append(ase.getCategory() + "\n\n"); 
	    
		t = ase.getReporterPhone();
		String t2 = ase.getSubStatus();
		String t3 = ase.getStatus();
		String t4 = ase.getReporterName();
		
		if (t3 != null && t3.length() > 0)
	    	desc.append(t3 + "\n");
		
		if (t2 != null && t2.length() > 0)
	    	desc.append(t2 + "\n");		  	    		
		
		if (t4 != null && t4.length() > 0)
	    	desc.append(t4 + "\n");	    	  	    		
		
		if (t != null && t.length() > 0)
	    	desc.append(t + "\n");
		
		desc.append("\n" + "\n" + "\n");
		desc.append(ase.getZone() + "\n\n");
		
	    ae.setZone(desc.toString());				    
		    
		return ae;
	}

	public void loadDetails(ScheduleEntry ase, Context context) throws ParseException, IOException, URISyntaxException { 
	    
		CalendarService cs = new CalendarService();
	    
	    DeviceInfo dinfo = LanguagePrefs.buildDeviceInfo(context);
	    // Returns nothing itself; whatever the fetch produces is left to fetchEventDetails and the
	    // entry it was given.
	    cs.fetchEventDetails(ase, dinfo);
	}
	
    public String formatAddress(ScheduleEntry ase) {
	    String code = ase.getCode();
	    String unit = ase.getUnit();
	    String street = ase.getStreet();	    
	    String default_state = "CA";
	    
	    String address = "";
	    
	    // Empty unless code, unit or street has text; the state is always CA, e.g. "100 B CA
	    // Main". A missing part is left out.
	    if (((code != null) && (code.length() != 0)) || ((unit != null) && (unit.length() != 0)) || ((street != null) && (street.length() != 0))) {
	    	// Blank parts leave double spaces, which replace reduces to one, e.g. "100", null,
	    	// "Main" formats as "100  CA Main" and becomes "100 CA Main".
	    	address = String.format("%s %s %s %s", (code != null) ? code : "", (unit != null) ? unit : "", default_state, (street != null) ? street : "").trim().replace("  ", " ");
	    }
	    
	    return address;	    
    }
}
