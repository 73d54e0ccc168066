package app.calendar.event;

import app.data.PushRegistrationDao;
import app.model2.Choice;

public class ReminderStore {
	/**
	 * Never returns null; with no stored registration it gives one with no token and 0 days.
	 */
	public Choice getDefaultReminder() {
		PushRegistrationDao pushRegistrationDao = new PushRegistrationDao();		
		Choice pushRegistration = pushRegistrationDao.getPushRegistration();

		if (pushRegistration == null)						
			pushRegistration = new Choice(null, 0, null);
						
		return (pushRegistration);
	}
	
	public void saveReminder(String token, int days, String clientid) {
		PushRegistrationDao pushRegistrationDao = new PushRegistrationDao();
		Choice e = new Choice(token, days, null);		
		int resultCode = pushRegistrationDao.synchPushRegistration2(token, 
				(clientid != null ? clientid : ""));
		
		// Stored locally only when the server sync returns 0. A null client id is sent as "".
		if (resultCode == 0)
			pushRegistrationDao.savePushRegistration(e);
	}
}
