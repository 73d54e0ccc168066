/*
 * Holds one core ServiceRequest, which newSubmission fills from a form and images and submit sends
 * to the server. submit reports the outcome as a message key in a SimpleStore. On success the
 * request is stored under its server id. On failure, a request with no id is saved locally as "Not
 * Sent".
 */
package app.calendar.event;

import app.data.UserRequestRepository;
import app.core.model.ServiceRequest;
import app.util.SimpleStore;

import java.util.ArrayList;

public class EventSubmitter { 
	private ServiceRequest request;
	private String platform;
	
	public EventSubmitter() {
		request = new ServiceRequest();
		platform = "Android";
	}
	
	public void setClientInfo(String appVersion, String osVersion, String deviceName) {
		request.setClientInfo(platform, appVersion, osVersion, deviceName);
	}
	
	public void validate(app.model2.ServiceRequest form) {
		 form.clearParams();
		 request.validate(form);
	}
	
	/**
	 * Starts a fresh request, dropping client info set earlier, so setClientInfo must follow this
	 * call.
	 */
	public void newSubmission(app.model2.ServiceRequest form, ArrayList<byte[]> images) {
		request = new ServiceRequest();
		form.clearParams();
		request.validateAndCopy(form, images);		
	}
	
	public int getMaxImages() {
		return ServiceRequest.getMaxImages();
	}
	
	public SimpleStore submit(String language) {			
		SimpleStore result = new SimpleStore();
		boolean error = false;

		if (request != null) {			
			UserRequestRepository userRequestRepository = new UserRequestRepository();
			// Taken before sending, so the failure path below can tell a request that already had
			// an id from a new one.
			Long localRequestId = request.getRequestId();					
			
			try {
				Long requestId = userRequestRepository.submitRequest(request, language); 
				if (requestId != null) {
					request.setRequestId(requestId);
					request.stampDate();
					// A negative local id is updated in place with the server's id; any other case
					// saves a new row.
					if (localRequestId != null && localRequestId < 0)
						userRequestRepository.updateRequest(localRequestId, request);
					else 
						userRequestRepository.saveRequest(request);
					result.put("Success", request.isComment() ? "msgCommentSubmitSuccess" : "msgRequestSubmitSuccess");
				} else
					error = true;
			} catch (Exception e) {
				// Any exception, like a null id from the server, counts as a failed send.
				error = true;
			}
			
			if (error) {
				result.put("Fail", "msgSubmitFail");
				
				// Only a request with no id gets a local id and a saved copy, so a failed resend
				// of a stored request adds no second copy.
				if (localRequestId == null) {
					request.stampDate();
					request.setStatus("Not Sent");    				
     				localRequestId = userRequestRepository.getNextLocalId();
     				request.setRequestId(localRequestId);
					userRequestRepository.saveRequest(request);
				}
			}
		}
		
		return result;
	}
		
}
