/*
 * Handles a user's request history through UserRequestRepository: archiving, removing from the
 * archive, deleting, searching the archive, and syncing closed statuses. Every method creates its
 * own repository. The stored archive Marker drives the archive calls: an archive id means the
 * archive exists, and after a change its total row count is written back with updateArchive. The
 * archived count is read once and cached in archivedCount.
 */
package app.calendar.event;

import app.data.UserRequestRepository;
import app.model.HistoryArchiveFilter;
import app.model2.Marker;
import app.model2.Report;
import app.model2.ServiceRequest;

import java.util.ArrayList;
import java.util.List;

public class EventListService {
	private Integer archivedCount;
	private HistoryArchiveFilter filter;
	
	/**
	 * Builds a comma-separated list of server ids, e.g. ids 5 and 7 give "5,7"; an empty list
	 * gives "".
	 */
	private String joinIds(List<ServiceRequest> requests) {
		String ids = "";
		for (int i=0; i<requests.size(); i++) {
			ids += requests.get(i).getServerId();
			if (i != requests.size()-1) 
				ids += ",";
		}		
		return ids;
	}
		
	/**
	 * Collects server ids and hands them to archiveRequestIds, which does the work.
	 */
	public Integer archiveRequests(List<ServiceRequest> requests) {
		List<Long> ids = new ArrayList<Long>();
		for (ServiceRequest request : requests)
			ids.add(request.getServerId());
		
		return archiveRequestIds(ids);
	}
	
	/**
	 * Local requests are deleted only after the archive returns a marker with an archive id. Returns the
	 * number of ids, or 0 when nothing was archived.
	 */
	public Integer archiveRequestIds(List<Long> ids) {			
		UserRequestRepository userRequestRepository = new UserRequestRepository();
		Marker marker = userRequestRepository.saveArchive(ids);
		Integer saved = 0;
		
		if (marker != null && marker.getArchiveId() != null) {
			userRequestRepository.updateArchive(marker.getArchiveId(), marker.getTotalRows());
			userRequestRepository.deleteRequests(ids);
			saved = ids.size();
		}	
		
		return saved;
	}

	public void deleteRequests(List<ServiceRequest> requests) {		
		List<Long> ids = new ArrayList<Long>();
		for (ServiceRequest request : requests)
			ids.add(request.getServerId());
		
		deleteRequestIds(ids);
	}
	
	public void deleteRequestIds(List<Long> ids) {
		(new UserRequestRepository()).deleteRequests(ids);
	}
	
	/**
	 * Replaces the filter on every call; searchArchive reads it, so this must run first. search is
	 * normalized before it is validated.
	 */
	public void setSearchFilter(Report search) {
		filter = new HistoryArchiveFilter();
		search.clearParams();
		(filter).validate(search);
	}
	
	/**
	 * Returns the cached count when there is one. Otherwise it reads the archive marker's total
	 * rows and caches them.
	 */
	public int getArchivedCount() {
		Integer count = archivedCount;
		
		if (count == null) {			
			UserRequestRepository userRequestRepository = new UserRequestRepository();
			Marker marker = userRequestRepository.getArchive();
			// With no archive, 0 is returned without caching, so the next call reads the
			// repository again.
			if (marker == null)
				return 0;
			count = marker.getTotalRows();
			archivedCount = count; 
		}
		
		return count;
	}
	
	/**
	 * A lookup needs the stored archive id. A hit is turned from the core model into the form
	 * model with toRequestForm, and a miss or missing archive gives null.
	 */
	public ServiceRequest findArchivedRequest(Long serverId) {		
		UserRequestRepository userRequestRepository = new UserRequestRepository();
		Marker marker = userRequestRepository.getArchive();
		Long archiveId;
		
		if (marker != null && (archiveId = marker.getArchiveId()) != null) {
			app.core.model.ServiceRequest s = userRequestRepository.getArchivedRequest(archiveId, serverId);			
			if (s != null)
				return s.toRequestForm();			
		}		
		
		return null;
	}

	public ServiceRequest findByMarkerId(List<ServiceRequest> requests, String markerId){
		for (int i=0; i<requests.size(); i++) {
			// First request whose marker id equals markerId; markerId must not be null.
			if(markerId.equals(requests.get(i).getMarkerId())){
				return requests.get(i);
			}
		}
		return null;
	}
	
	public List<ServiceRequest> searchArchive() {
		UserRequestRepository userRequestRepository = new UserRequestRepository();
		Marker marker = userRequestRepository.getArchive();
		Long archiveId;
		
		// Filters by the dates, request types, statuses and image choice held in filter; returns
		// null, not an empty list, when no archive exists.
		if (marker !=null && (archiveId = marker.getArchiveId()) != null) {
			return userRequestRepository.getArchivedRequestSummary(archiveId, filter.getStartDate(), 
					filter.getEndDate(), filter.getRequestTypes(), filter.getStatuses(), filter.getImageChoice());
		} 			
		return null;
	}
	
	public Integer removeFromArchive(List<ServiceRequest> requests) {
		List<Long> ids = new ArrayList<Long>();
		for (ServiceRequest request : requests)
			ids.add(request.getServerId());
		
		return removeIdsFromArchive(ids);		
	}
	
	/**
	 * Unlike archiveRequestIds, this returns null rather than 0 when the marker lacks an archive
	 * id. On success it returns the number of ids passed in.
	 */
	public Integer removeIdsFromArchive(List<Long> ids) {
		UserRequestRepository userRequestRepository = new UserRequestRepository();		
		Marker marker = userRequestRepository.removeFromArchive(ids);
		Integer updated = null;
		
		if (marker != null && marker.getArchiveId() != null) {
			userRequestRepository.updateArchive(marker.getArchiveId(), marker.getTotalRows());
			updated = ids.size();
		}
		
		return updated;
	}
	
	public Integer syncClosedStatuses(List<ServiceRequest> requests) {
		String ids = joinIds(requests);		
		UserRequestRepository userRequestRepository = new UserRequestRepository();
		int closedCount = 0;
		
		// An empty list joins to "", so the repository is not called and 0 is returned.
		if (ids != null && ids.length() > 0)
			closedCount = userRequestRepository.syncRequestStatus(ids, "Closed");			
		
		return closedCount;
	}
}
