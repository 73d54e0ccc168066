package app.calendar.event;

import app.data.UserRequestRepository;
import app.model.HistoryArchiveFilter;
import app.model2.Marker;
import app.model2.Report;
import app.model2.ServiceRequest;

import java.util.ArrayList;
import java.util.List;

public class EventListService {
	private Integer cachedId;
	private HistoryArchiveFilter session;
	
	/**
	 * Comma-separated with no trailing comma: 4, 7, 9 become "4,7,9". An empty list gives "".
	 */
	private String joinIds(List<ServiceRequest> events) {
		String ids = "";
		for (int i=0; i<events.size(); i++) {
			ids += events.get(i).getServerId();
			if (i != events.size()-1) 
				ids += ",";
		}		
		return ids;
	}
		
	public Integer saveEvents(List<ServiceRequest> events) {
		List<Long> ids = new ArrayList<Long>();
		for (ServiceRequest se : events)
			ids.add(se.getServerId());
		
		return saveEventIds(ids);
	}
	
	/**
	 * Local requests are deleted only after the archive returns a stamped marker. Returns the
	 * number of ids, or 0 when nothing was archived.
	 */
	public Integer saveEventIds(List<Long> ids) {			
		UserRequestRepository userRequestRepository = new UserRequestRepository();
		Marker marker = userRequestRepository.saveArchive(ids);
		Integer saved = 0;
		
		if (marker != null && marker.getStamp() != null) {
			userRequestRepository.updateArchive(marker.getStamp(), marker.getCount());
			userRequestRepository.deleteRequests(ids);
			saved = ids.size();
		}	
		
		return saved;
	}

	public void deleteEvents(List<ServiceRequest> events) {		
		List<Long> ids = new ArrayList<Long>();
		for (ServiceRequest es : events)
			ids.add(es.getServerId());
		
		deleteEventIds(ids);
	}
	
	public void deleteEventIds(List<Long> ids) {
		(new UserRequestRepository()).deleteRequests(ids);
	}
	
	/**
	 * Replaces the filter on every call; loadCurrentEvents reads it, so this must run first. f is
	 * normalized before it is validated.
	 */
	public void startSession(Report f) {
		session = new HistoryArchiveFilter();
		f.clearParams();
		(session).validate(f);
	}
	
	public int getCachedId() {
		Integer ci = cachedId;
		
		// A missing archive returns 0 without caching, so the next call reads again.
		if (ci == null) {			
			UserRequestRepository userRequestRepository = new UserRequestRepository();
			Marker marker = userRequestRepository.getArchive();
			if (marker == null)
				return 0;
			ci = marker.getCount();
			cachedId = ci; 
		}
		
		return ci;
	}
	
	public ServiceRequest findEventById(Long eid) {		
		UserRequestRepository userRequestRepository = new UserRequestRepository();
		Marker marker = userRequestRepository.getArchive();
		Long stamp;
		
		if (marker != null && (stamp = marker.getStamp()) != null) {
			app.core.model.ServiceRequest s = userRequestRepository.getArchivedRequest(stamp, eid);			
			if (s != null)
				return s.toRequestForm();			
		}		
		
		return null;
	}

	public ServiceRequest findEventByName(List<ServiceRequest> events, String name){
		for (int i=0; i<events.size(); i++) {
			// First event whose comment equals name; name must not be null.
			if(name.equals(events.get(i).getComment())){
				return events.get(i);
			}
		}
		return null;
	}
	
	public List<ServiceRequest> loadCurrentEvents() {
		UserRequestRepository userRequestRepository = new UserRequestRepository();
		Marker marker = userRequestRepository.getArchive();
		Long stamp;
		
		if (marker !=null && (stamp = marker.getStamp()) != null) {
			List<ServiceRequest> events = userRequestRepository.getArchivedRequestSummary(stamp, session.getStartDate(), 
					session.getEndDate(), session.getRequestTypes(), session.getStatuses(), session.getImageChoice());
			return events;
		} 			
		return null;
	}
	
	public Integer updateEvents(List<ServiceRequest> events) {
		List<Long> ids = new ArrayList<Long>();
		for (ServiceRequest se : events)
			ids.add(se.getServerId());
		
		return updateEventIds(ids);		
	}
	
	/**
	 * Gives null rather than 0 when the archive is not updated.
	 */
	public Integer updateEventIds(List<Long> ids) {
		UserRequestRepository userRequestRepository = new UserRequestRepository();		
		Marker marker = userRequestRepository.removeFromArchive(ids);
		Integer updated = null;
		
		if (marker != null && marker.getStamp() != null) {
			userRequestRepository.updateArchive(marker.getStamp(), marker.getCount());
			updated = ids.size();
		}
		
		return updated;
	}
	
	public Integer closeEvents(List<ServiceRequest> events) {
		String s = joinIds(events);		
		UserRequestRepository userRequestRepository = new UserRequestRepository();
		int success = 0;
		
		// The status sync runs only with at least one id; otherwise 0.
		if (s != null && s.length() > 0)
			success = userRequestRepository.syncRequestStatus(s, "Closed");			
		
		return success;
	}
}
