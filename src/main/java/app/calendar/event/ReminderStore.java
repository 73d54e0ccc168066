package app.calendar.event;

import app.data.PushRegistrationDao;
import app.model2.Choice;

public class ReminderStore {
	/**
	 * Never returns null; with no stored registration it gives one with no token and version code 0.
	 */
	public Choice getPushRegistration() {
		PushRegistrationDao pushRegistrationDao = new PushRegistrationDao();		
		Choice pushRegistration = pushRegistrationDao.getPushRegistration();

		if (pushRegistration == null)						
			pushRegistration = new Choice(null, 0, null);
						
		return (pushRegistration);
	}
	
	public void savePushRegistration(String token, int versionCode, String oldRegistrationId) {
		PushRegistrationDao pushRegistrationDao = new PushRegistrationDao();
		Choice registration = new Choice(token, versionCode, null);		
		int resultCode = pushRegistrationDao.synchPushRegistration(token, 
				(oldRegistrationId != null ? oldRegistrationId : ""));
		
		// Stored locally only when the server sync returns 0. A null old registration id is sent as "".
		if (resultCode == 0)
			pushRegistrationDao.savePushRegistration(registration);
	}
}
