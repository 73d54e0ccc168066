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
	
	public void setFields(String token, String email, String comment) {
		request.setClientInfo(platform, token, email, comment);
	}
	
	public void addEvent(app.model2.ServiceRequest es) {
		 es.clearParams();
		 request.validate(es);
	}
	
	/**
	 * Starts a fresh request, dropping client info set earlier, so setFields must follow this
	 * call.
	 */
	public void newSubmission(app.model2.ServiceRequest es, ArrayList<byte[]> uploads) {
		request = new ServiceRequest();
		es.clearParams();
		request.validateAndCopy(es, uploads);		
	}
	
	public int getMaxImages() {
		return ServiceRequest.getMaxImages();
	}
	
	public SimpleStore submit(String authtoken) {			
		SimpleStore ss = new SimpleStore();
		boolean error = false;

		if (request != null) {			
			UserRequestRepository userRequestRepository = new UserRequestRepository();
			Long orequestId = request.getRequestId();					
			
			try {
				Long requestId = userRequestRepository.submitRequest(request, authtoken); 
				if (requestId != null) {
					request.setRequestId(requestId);
					request.stampDate();
					// A negative id marks a locally saved, unsent request, so its row is updated
					// instead of adding another.
					if (orequestId != null && orequestId < 0)
						userRequestRepository.updateRequest(orequestId, request);
					else 
						userRequestRepository.saveRequest(request);
					ss.put("Success", request.isComment() ? "msgCommentSubmitSuccess" : "msgRequestSubmitSuccess");
				} else
					error = true;
			} catch (Exception e) {
				error = true;
			}
			
			// A null id from the server and any exception both count as failure.
			if (error) {
				ss.put("Fail", "msgSubmitFail");
				
				// Only a request with no id yet is kept locally, as "Not Sent" under a local id.
				if (orequestId == null) {
					request.stampDate();
					request.setStatus("Not Sent");    				
     				orequestId = userRequestRepository.getNextLocalId();
     				request.setRequestId(orequestId);
					userRequestRepository.saveRequest(request);
				}
			}
		}
		
		return ss;
	}
		
}
