/*
 * Unit-tests the rules by which the core ServiceRequest checks a form-side
 * app.model2.ServiceRequest and copies it. Failures are added to the form's params as message keys
 * instead of being thrown. The helpers clear params before each call and return the first key, or
 * "" when the form passes, so each assertion sees only the first rule that failed. validate copies
 * fields into the core request only on success. validateAndCopy also applies the contact rules and
 * sets the status.
 */
package app.core.model;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ServiceRequestRulesTest
{
	// Graffiti: address (blank counts as missing), then surface type; a valid form is copied.
	@Test
	public void graffitiNeedsAddressThenSurface()
	{
		ServiceRequest req = new ServiceRequest();
		// A whitespace-only address counts as missing, and the address is checked before the
		// surface type even though a surface is set.
		app.model2.ServiceRequest form = form(ServiceRequest.TYPE_REPORT_GRAFFITI, "   ", "x");
		form.setSurfaceType("Wall");
		assertEquals("msgAddressIsRequired", validate(req, form));
		form.setAddressLine1("100 Main St");
		form.setSurfaceType("");
		assertEquals("msgSurfaceTypeRequired", validate(req, form));
		// A failed validation copies nothing: the request type on req is still null.
		assertNull(req.getRequestType());
		form.setSurfaceType("Wall");
		form.setAddressLine2("Unit 4");
		assertEquals("", validate(req, form));
		assertEquals("Wall", req.getSurfaceType());
		// The two address lines are joined with ", ".
		assertEquals("100 Main St, Unit 4", req.getAddress());
		assertEquals(ServiceRequest.TYPE_REPORT_GRAFFITI, req.getRequestType());
	}

	// Water waste: address, type, then the first missing of time to reach, time occurs and days.
	@Test
	public void waterWasteNeedsEachRowInTurn()
	{
		ServiceRequest req = new ServiceRequest();
		// An empty description passes for water waste, so the first failure is the missing type;
		// each later row is reported only once the earlier ones are filled.
		app.model2.ServiceRequest form = form(ServiceRequest.TYPE_WATER_WASTE, "1 Elm St", "");
		assertEquals("msgWaterWasteTypeRequired", validate(req, form));
		form.setWaterWasteType(ServiceRequest.WATER_WASTE_TYPE_SPRINKLER_OVERSPRAY);
		assertEquals("msgWaterWasteTimeToReachRequired", validate(req, form));
		form.setWaterWasteTimeToReach(ServiceRequest.WATER_WASTE_TIME_TO_REACH_MORNING);
		assertEquals("msgWaterWasteTimeOccursRequired", validate(req, form));
		form.setWaterWasteTimeOccurs(ServiceRequest.WATER_WASTE_TIME_OCCURS_5_9);
		assertEquals("msgWaterWasteDaysOccurRequired", validate(req, form));
		form.setWaterWasteDaysOccur("Mon,Wed");
		assertEquals("", validate(req, form));
		assertEquals(ServiceRequest.WATER_WASTE_TYPE_SPRINKLER_OVERSPRAY, req.getWaterWasteType());
		// The time-occurs constant is stored as its display text "5am - 9am".
		assertEquals("5am - 9am", req.getWaterWasteTimeOccurs());
		assertEquals("Mon,Wed", req.getWaterWasteDaysOccur());
	}

	// Address types: address required except for Other (no place: -1,-1); Coyotes and Homeless need a description,
	// as does Suspicious Activity, from the form; a missing description is no error of length.
	@Test
	public void addressTypesNeedAddressAndSomeADescription()
	{
		ServiceRequest req = new ServiceRequest();
		assertEquals("msgAddressIsRequired", validate(req, form(ServiceRequest.TYPE_REQUEST_STREET_LIGHT_REPAIR, "", "x")));
		// Other passes with a null address and is given a latitude of -1.
		assertEquals("", validate(req, form(ServiceRequest.TYPE_OTHER, null, "x")));
		assertEquals(-1.0, req.getLatitude(), 0);
		assertEquals("msgDescriptionRequired", validate(req, form(ServiceRequest.TYPE_COYOTES, "1 Elm St", " ")));
		assertEquals("msgDescriptionRequired", validate(req, form(ServiceRequest.TYPE_HOMELESS_CONCERNS, "1 Elm St", "")));
		// Yard maintenance, unlike Coyotes and Homeless, accepts an empty description.
		assertEquals("", validate(req, form(ServiceRequest.TYPE_YARD_PROPERTY_MAINT, "1 Elm St", "")));
		assertEquals("msgDescriptionRequired", validate(req, form(ServiceRequest.TYPE_COYOTES, "1 Elm St", null)));
		// Suspicious Activity fails on the description even with no address, so for this type the
		// address rule never comes first.
		assertEquals("msgDescriptionRequired", validate(new ServiceRequest(), form(ServiceRequest.TYPE_SUSPICIOUS_ACTIVITY, null, " ")));
		assertEquals("", validate(new ServiceRequest(), form(ServiceRequest.TYPE_SUSPICIOUS_ACTIVITY, null, "Someone at the gate")));
	}

	// Types without a place get -1,-1; an unknown or missing type is refused.
	@Test
	public void placelessAndUnknownTypes()
	{
		ServiceRequest req = new ServiceRequest();
		app.model2.ServiceRequest comment = form(ServiceRequest.TYPE_COMMENT, null, "hello");
		// The latitude set on the form is overwritten with -1 because Comment carries no place.
		comment.setLatitude(33.8);
		assertEquals("", validate(req, comment));
		assertEquals(-1.0, req.getLatitude(), 0);
		assertEquals("", validate(req, form(ServiceRequest.TYPE_FIND_VOLUNTEER_OPPORTUNITIES, null, "")));
		assertEquals("msgRequestTypeRequired", validate(req, form(null, "1 Elm St", "")));
		// A misspelled type counts as unknown and gets the same key as a null type.
		assertEquals("msgRequestTypeRequired", validate(req, form("Report Graffitti", "1 Elm St", "")));
	}

	// Description up to AppConfig.maxDescriptionLength; at most five photos.
	@Test
	public void descriptionLengthAndPhotoLimits()
	{
		ServiceRequest req = new ServiceRequest();
		// Builds 1000 'a' characters: that length is accepted, and one more character is rejected.
		String max = new String(new char[1000]).replace('\0', 'a');
		assertEquals("", validate(req, form(ServiceRequest.TYPE_OTHER, "1 Elm St", max)));
		assertEquals("msgMaxDescLength", validate(req, form(ServiceRequest.TYPE_OTHER, "1 Elm St", max + "a")));
		app.model2.ServiceRequest form = form(ServiceRequest.TYPE_OTHER, "1 Elm St", "");
		// Six images against a limit of five.
		for (int i = 0; i < 6; i++)
			form.addImage(new byte[1]);
		assertEquals("msgMaxImage", validate(req, form));
	}

	// Contact: a bad email is refused; no email or phone warns once unless anonymous; Homeless needs a name.
	@Test
	public void contactInfoRules()
	{
		app.model2.ServiceRequest form = form(ServiceRequest.TYPE_OTHER, "1 Elm St", "");
		form.setEmail("ana@example");
		// An email with no dot after the @ is refused before any other contact rule is applied.
		assertEquals("msgInvalidEmail", copy(form));
		form.setEmail("");
		// The first copy with neither email nor phone warns, and copying the same form again
		// passes. Since each call uses a new core request and cleared params, the form itself
		// remembers that the warning was given.
		assertEquals("msgWarningNoContactInfo", copy(form));
		assertEquals("", copy(form));

		app.model2.ServiceRequest anonymous = form(ServiceRequest.TYPE_OTHER, "1 Elm St", "");
		anonymous.setAnonymous(true);
		assertEquals("", copy(anonymous));
		ServiceRequest noPhotos = new ServiceRequest();
		anonymous.clearParams();
		// A null image list still copies, and the request then has zero images.
		noPhotos.validateAndCopy(anonymous, null);
		assertEquals(0, noPhotos.toRequestForm().getImages().size());

		app.model2.ServiceRequest homeless = form(ServiceRequest.TYPE_HOMELESS_CONCERNS, "1 Elm St", "tent");
		homeless.setPhone("714-555-0100");
		// Homeless Concerns needs a name even when a phone number is given.
		assertEquals("msgNameRequired", copy(homeless));
		homeless.setContactName("Ana");
		homeless.setEmail("ana@example.com");
		ServiceRequest req = new ServiceRequest();
		homeless.clearParams();
		// A passing copy leaves params empty, copies the contact fields and sets the status to
		// OPEN.
		req.validateAndCopy(homeless, new ArrayList<byte[]>());
		assertEquals(0, homeless.getParams().size());
		assertEquals("Ana", req.getContactName());
		assertEquals("ana@example.com", req.getEmail());
		assertEquals("714-555-0100", req.getPhone());
		assertEquals(ServiceRequest.OPEN, req.getStatus());
	}

	private static app.model2.ServiceRequest form(String type, String address, String description)
	{
		app.model2.ServiceRequest form = new app.model2.ServiceRequest();
		form.setRequestType(type);
		form.setAddressLine1(address);
		form.setDescription(description);
		return form;
	}

	/**
	 * Clears params first, so a key left over from an earlier call cannot be taken for this call's
	 * result.
	 */
	private static String validate(ServiceRequest req, app.model2.ServiceRequest form)
	{
		form.clearParams();
		req.validate(form);
		return first(form);
	}

	private static String copy(app.model2.ServiceRequest form)
	{
		form.clearParams();
		new ServiceRequest().validateAndCopy(form, null);
		return first(form);
	}

	/**
	 * Returns the first key added, since params is read by index with valueAt(0), or "" when none
	 * was added.
	 */
	private static String first(app.model2.ServiceRequest form)
	{
		return form.getParams().size() == 0 ? "" : form.getParams().valueAt(0);
	}
}
