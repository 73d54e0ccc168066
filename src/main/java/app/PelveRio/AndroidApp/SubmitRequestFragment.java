/*
 * Lets the user review a ServiceRequest, enter contact details and submit it. The host calls
 * setRequest before the view is built, and onCreateView then fills every field through
 * bindRequest. Contact fields are kept in the "USER_INFO" preferences, and the anonymous switch
 * blanks and locks them while it is on. The submit menu item copies the form into the request and
 * gives it, with PNG-encoded images, to an EventSubmitter. If request.getParams() then holds a
 * message, the first one is shown as an alert; otherwise a SimpleCallbackTask is started with this
 * fragment as its ServiceCall. invoke sends the submission, and handleResult turns the returned
 * SimpleStore into a SubmitListener callback to the host or an alert.
 */
package app.PelveRio.AndroidApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import app.calendar.event.EventSubmitter;
import app.data.LanguagePrefs;
import app.model2.ServiceRequest;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.ServiceCall;
import app.util.SimpleCallbackTask;
import app.util.SimpleStore;
import app.util.StringUtils;

public class SubmitRequestFragment extends Fragment implements DetailCallbacks,
												          View.OnClickListener, ServiceCall {

	/**
	 * Contact fields stored in preferences under the keys Name, Phone, Email and HomeAddr.
	 */
	private EditText nameInput;
	private EditText phoneInput;
	private EditText emailInput;
	private EditText addressInput;
	private Switch  anonymousSwitch;

	
	private MainActivity activity;
	/**
	 * Set by setRequest before onCreateView and set to null by cleanUp. Most methods dereference
	 * it without a null check.
	 */
	private ServiceRequest request;
	/**
	 * The host activity, set in onAttach. It receives success results and the dismissal of the
	 * failure dialog.
	 */
	private SubmitListener listener;
	private TextView txtAddr;
	private TextView lblAddr;
	private View addrDivider;
	private EditText txtDesc;
	
	private TextView lblImg;
	private ImageView imgPic1;
	private ImageView imgPic2;
	private ImageView imgPic3;
	private ImageView imgPic4;
	private ImageView imgPic5;
	private View imgDivider;

	/**
	 * Receives the request in newSubmission and sends it in invoke. cleanUp sets it to null.
	 */
	private EventSubmitter submitter = new EventSubmitter();

	// TextViews for Request type
	private View reqTypeDivider;
	private TextView lblReqType;
	private TextView txtReqType;

	// TextViews for Media Request
	private View mediaDivider;
	private TextView lblMediaType;
	private TextView txtMediaType;
	private TextView lblWaterWasteType;
	private TextView txtWaterWasteType;
	private TextView lblWaterWasteTimeToReach;
	private TextView txtWaterWasteTimeToReach;
	private TextView lblWaterWasteTimeOccurs;
	private TextView txtWaterWasteTimeOccurs;
	private TextView lblWaterWasteDaysOccur;
	private TextView txtWaterWasteDaysOccur;


	private View waterWasteDivider;
	private View waterWasteTimeToReachDivider;
	private View waterWasteTimeOccursDivider;
	private View waterWasteDaysOccurDivider;
	
	public interface SubmitListener {
		/**
		 * label and message are the resolved strings on success. Both are null when the user
		 * dismisses the submit-failure dialog.
		 */
		void onResult(String label, String message);
	}

	public String getDescription(){
		return txtDesc.getText().toString();
	}

	/**
	 * Requires a non-null request, because its anonymous flag is read before the null check below.
	 * Each optional section is shown or hidden according to which fields the request has.
	 */
	public void bindRequest() {

		ServiceRequest request = this.request;
		String label="";

		// Loading must come before onAnonymousToggled. When the request is anonymous, that method
		// saves the fields to preferences, and without loading they would still be empty and would
		// overwrite the stored contact details.
		loadUserInfo();

		anonymousSwitch.setChecked(this.request.isAnonymous());
		this.onAnonymousToggled();

		if (request != null) {
			String ref = request.getRequestType();
			// A comment/question has no type, media, water/waste, address or image sections. Only
			// the description and request type text are set for it.
			if ("Comment/Question".equals(ref)){
				this.setReqTypeVisible(false);
				this.setMediaVisible(false);
				this.setWaterWasteVisible(false);
				this.setAddressVisible(false);
				showImages(false, null);
			} else {
				label = StringUtils.joinNonEmpty(request.getAddressLine1(), request.getAddressLine2());
				String surfaceType = request.getSurfaceType();//this is being used to check for media requests

				String waterWasteType = request.getWaterWasteType();//to check for water/waste

				this.setReqTypeVisible(true);
				// ref must be non-null on this branch. A volunteer-opportunity request keeps its
				// type row but hides the address and clears the label.
				if (ref.equals("Find Volunteer Opportunities")){
					this.setAddressVisible(false);
					label ="";
				} else {
					this.setAddressVisible(true);
				}
				// A null or empty surface type marks a non-media request.
				if (surfaceType ==null || surfaceType.equals("")){
					this.setMediaVisible(false);
				} else {
					this.setMediaVisible(true);
					// getSurfaceTypeResId() is used here as a string resource id, not as display text.
					txtMediaType.setText(activity.getString(request.getSurfaceTypeResId()));
				}
				if (waterWasteType == null || waterWasteType.equals("")){
					this.setWaterWasteVisible(false);
				} else {
					this.setWaterWasteVisible(true);
					txtWaterWasteType.setText(activity.getString(request.getWaterWasteTypeResId()));
					txtWaterWasteTimeToReach.setText(activity.getString(request.getWaterWasteTimeToReachResId()));
					txtWaterWasteTimeOccurs.setText(activity.getString(request.getWaterWasteTimeOccursResId()));
					// Days are formatted by formatDays on app.core.model.ServiceRequest, a
					// different class from the imported app.model2.ServiceRequest.
					txtWaterWasteDaysOccur.setText(app.core.model.ServiceRequest.formatDays(activity,request.getWaterWasteDaysOccur()));
				}

				// getImages() must not return null. showImages also hides the image area for an
				// empty list.
				if (request.getImages().size() > 0) {
					showImages(true, request.getImages());
				} else {
					showImages(false, null);
				}

				// The address text is set even when the row is hidden. It is an empty string for
				// volunteer requests.
				txtAddr.setText(label);
			}

			txtDesc.setText(request.getDescription());
			txtReqType.setText(activity.getString(request.getRequestTypeResId()));


		}
	}


	/**
	 * A key that has never been saved fills its field with an empty string.
	 */
	protected void loadUserInfo() {
		SharedPreferences settings = this.getActivity().getSharedPreferences(
				"USER_INFO", Context.MODE_PRIVATE);
		nameInput.setText(settings.getString("Name", ""));
		phoneInput.setText(settings.getString("Phone", ""));
		emailInput.setText(settings.getString("Email", ""));
		addressInput.setText(settings.getString("HomeAddr", ""));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		try {
			// The listener cast comes first. A failure of either cast produces the same message.
			listener = (SubmitListener)context;
			activity = ((MainActivity)context);
		} catch(ClassCastException e) {
			throw new ClassCastException(context.toString()
                         + " must implement SubmitRequestFragmentListener");
		}
	}
	
	/**
	 * commit writes synchronously, so the values are stored before the caller continues.
	 */
	protected void saveUserInfo() {
		SharedPreferences settings = this.getActivity().getSharedPreferences(
				"USER_INFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("Name", nameInput.getText().toString());
		editor.putString("Phone", phoneInput.getText().toString());
		editor.putString("Email", emailInput.getText().toString());
		editor.putString("HomeAddr", addressInput.getText().toString());
		editor.commit();
	}
	
	public void setRequest(ServiceRequest request){
		this.request = request;
	}
	
	/**
	 * Mirrors the switch into request.setAnonymous. When the switch turns on, the current contact
	 * details are saved before the fields are blanked, so turning it off restores them from
	 * preferences.
	 */
	public void onAnonymousToggled() {
		this.request.setAnonymous(this.anonymousSwitch.isChecked());
		
		if (anonymousSwitch.isChecked()) {
			this.saveUserInfo();
			
			nameInput.setEnabled(false);
			phoneInput.setEnabled(false);
			emailInput.setEnabled(false);
			addressInput.setEnabled(false);
			
			nameInput.setText("");
			phoneInput.setText("");
			emailInput.setText("");
			addressInput.setText("");
		} else {
			this.loadUserInfo();
			nameInput.setEnabled(true);
			phoneInput.setEnabled(true);
			emailInput.setEnabled(true);
			addressInput.setEnabled(true);
		}
	}
	
	public void showImages(boolean show, ArrayList<Object> images) {
		// Hides the label, divider and all five slots when show is false or the list is null or
		// empty.
		if (show == false || images == null || images.size() <= 0) {
			this.lblImg.setVisibility(View.GONE);
			this.imgDivider.setVisibility(View.GONE);
			this.imgPic1.setVisibility(View.GONE);
			this.imgPic2.setVisibility(View.GONE);
			this.imgPic3.setVisibility(View.GONE);
			this.imgPic4.setVisibility(View.GONE);
			this.imgPic5.setVisibility(View.GONE);
		} else {
			this.lblImg.setVisibility(View.VISIBLE);
			this.imgDivider.setVisibility(View.VISIBLE);
			ImageView imgView = null;
			// Indices 0 to 4 map to the five slots, and each element must be a Bitmap. From index
			// 5 on, no case matches, so imgView stays on the fifth slot and is overwritten. Slots
			// past the list length keep their current visibility.
			for (int i=0;i<images.size();i++) {
				Bitmap bm = (Bitmap)images.get(i);
				switch (i) {
					case 0: 
						imgView = this.imgPic1; break;
					case 1: 
						imgView = this.imgPic2; break;
					case 2: 
						imgView = this.imgPic3; break;
					case 3: 
						imgView = this.imgPic4; break;
					case 4: 
						imgView = this.imgPic5; break;
				}
				imgView.setImageBitmap(bm);
				imgView.setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// This item appears only because setHasOptionsMenu(true) is called in onCreateView.
		inflater.inflate(R.menu.submitrequest_actions, menu);
	}


	public void setAddressVisible(boolean visible){
		int visibleInt = visible? View.VISIBLE: View.GONE;
		this.txtAddr.setVisibility(visibleInt);
		this.lblAddr.setVisibility(visibleInt);
		this.addrDivider.setVisibility(visibleInt);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view reference is looked up before bindRequest runs, because bindRequest and the
		// visibility helpers use all of them.
		super.onCreateView(inflater,container,savedInstanceState);
		// we have a menu item that should be processed.
		View view = inflater.inflate(R.layout.fragment_submit_request, container, false);
		this.setHasOptionsMenu(true);
		
		this.nameInput = (EditText)view.findViewById(R.id.txtName);
		this.phoneInput = (EditText)view.findViewById(R.id.txtPhone);
		this.emailInput = (EditText)view.findViewById(R.id.txtEmail);
		this.addressInput = (EditText)view.findViewById(R.id.txtHomeAddr);

		this.reqTypeDivider = view.findViewById(R.id.reqtype_divider);
		this.lblReqType = (TextView)view.findViewById(R.id.lblReqType);
		this.txtReqType = (TextView)view.findViewById(R.id.txtReqType);

		this.mediaDivider = view.findViewById(R.id.media_divider);
		this.lblMediaType = (TextView)view.findViewById(R.id.lblMediaType);
		this.txtMediaType = (TextView)view.findViewById(R.id.txtMediaType);

		this.waterWasteDivider = view.findViewById(R.id.waterWaste_divider);
		this.lblWaterWasteType = (TextView)view.findViewById(R.id.lblWaterWasteType);
		this.txtWaterWasteType = (TextView)view.findViewById(R.id.txtWaterWasteType);

		this.waterWasteTimeToReachDivider = view.findViewById(R.id.waterWasteTimeToReach_divider);
		this.lblWaterWasteTimeToReach = (TextView)view.findViewById(R.id.lblWaterWasteTimeToReach);
		this.txtWaterWasteTimeToReach = (TextView)view.findViewById(R.id.txtWaterWasteTimeToReach);

		this.waterWasteTimeOccursDivider = view.findViewById(R.id.waterWasteTimeOccurs_divider);
		this.lblWaterWasteTimeOccurs = (TextView)view.findViewById(R.id.lblWaterWasteTimeOccurs);
		this.txtWaterWasteTimeOccurs = (TextView)view.findViewById(R.id.txtWaterWasteTimeOccurs);

		this.waterWasteDaysOccurDivider = view.findViewById(R.id.waterWasteDaysOccur_divider);
		this.lblWaterWasteDaysOccur = (TextView)view.findViewById(R.id.lblWaterWasteDaysOccur);
		this.txtWaterWasteDaysOccur = (TextView)view.findViewById(R.id.txtWaterWasteDaysOccur);

		this.anonymousSwitch = (Switch)view.findViewById(R.id.chkAnonymous);
		// A click on the switch goes through onClick to onAnonymousToggled.
		this.anonymousSwitch.setOnClickListener(this);
		
		this.addrDivider = view.findViewById(R.id.addr_divider);

		this.lblAddr = (TextView)view.findViewById(R.id.lblAddr);
		this.txtAddr = (TextView)view.findViewById(R.id.txtAddr);
		
		this.txtDesc = (EditText)view.findViewById(R.id.txtDesc);
		
		this.lblImg = (TextView)view.findViewById(R.id.lblImg);
		this.imgPic1 = (ImageView)view.findViewById(R.id.imgPic1);
		this.imgPic2 = (ImageView)view.findViewById(R.id.imgPic2);
		this.imgPic3 = (ImageView)view.findViewById(R.id.imgPic3);
		this.imgPic4 = (ImageView)view.findViewById(R.id.imgPic4);
		this.imgPic5 = (ImageView)view.findViewById(R.id.imgPic5);
		this.imgDivider = view.findViewById(R.id.imgDivider);
		

		this.bindRequest();
	
		return view;
	}

	public void setMediaVisible(boolean visible){
		int visibleInt = visible? View.VISIBLE: View.GONE;
		this.lblMediaType.setVisibility(visibleInt);
		this.txtMediaType.setVisibility(visibleInt);
		this.mediaDivider.setVisibility(visibleInt);
	}


	public void showAlert(String title, String message) {
		AndroidUtils.showAlert(this.getActivity(), title, message);
	}

	public void setReqTypeVisible(boolean visible){
		int visibleInt = visible? View.VISIBLE: View.GONE;
		this.reqTypeDivider.setVisibility(visibleInt);
		this.lblReqType.setVisibility(visibleInt);
		this.txtReqType.setVisibility(visibleInt);
	}


	public void notifySubmitted(String title, String msg) {
		this.listener.onResult(title, msg);
	}


	public void setWaterWasteVisible(boolean visible){
		int visibleInt = visible? View.VISIBLE: View.GONE;
		this.lblWaterWasteType.setVisibility(visibleInt);
		this.txtWaterWasteType.setVisibility(visibleInt);
		this.waterWasteDivider.setVisibility(visibleInt);

		this.lblWaterWasteTimeToReach.setVisibility(visibleInt);
		this.txtWaterWasteTimeToReach.setVisibility(visibleInt);
		this.waterWasteTimeToReachDivider.setVisibility(visibleInt);

		this.lblWaterWasteTimeOccurs.setVisibility(visibleInt);
		this.txtWaterWasteTimeOccurs.setVisibility(visibleInt);
		this.waterWasteTimeOccursDivider.setVisibility(visibleInt);

		this.lblWaterWasteDaysOccur.setVisibility(visibleInt);
		this.txtWaterWasteDaysOccur.setVisibility(visibleInt);
		this.waterWasteDaysOccurDivider.setVisibility(visibleInt);
	}


	/**
	 * After this, onPause, onOptionsItemSelected and invoke would dereference a null request or
	 * submitter, so it must run only once the fragment is done with them.
	 */
	@Override
	public void cleanUp() {
		try {
			this.request = null;
			this.submitter = null;
		} catch (Exception e) {
		
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The keyboard is hidden for every menu item, not only the submit item.
		this.activity.hideKeyboard();
		
		boolean result = true;
		
	    switch (item.getItemId()) {
	    case (R.id.action_submit_request):
			// imgArray stays null when the request has no images.
			ArrayList<byte[]> imgArray = null;
			ArrayList<Object> images = null;
		
	    	// convert bitmaps to byte arrays
			if (this.request.countImages() > 0) {
				images = this.request.getImages();
				imgArray = new ArrayList<byte[]>();

			
				for (int j=0; j<images.size(); j++) {
					Bitmap bm = (Bitmap)images.get(j);
					// Each image is encoded as PNG, in the same order as getImages().
					imgArray.add(AndroidUtils.bitmapToBytes(bm, Bitmap.CompressFormat.PNG));
				}
			}

			// The form is copied even when anonymous, in which case the contact fields are empty
			// strings.
			this.request.setContactName(nameInput.getText().toString());
			this.request.setPhone(phoneInput.getText().toString());
			this.request.setEmail(emailInput.getText().toString());
			this.request.setHomeAddress(addressInput.getText().toString());
			this.request.setDescription(txtDesc.getText().toString());

			submitter.newSubmission(this.request, imgArray);
			
			// do validation if it passes validation do submission
			SimpleStore validation = this.request.getParams();
			// Only the first validation entry is shown. Its value is the name of a string
			// resource, which is resolved through getIdentifier.
			if (validation.size() > 0) {
				String label=this.getString(R.string.InvalidField);
				String key = validation.valueAt(0);
				int id = this.getResources().getIdentifier(validation.valueAt(0), "string", this.getActivity().getPackageName());
				String msg = this.getString(id);
				
				// These keys suppress the "invalid field" label. msgMaxImage is formatted with the
				// submitter's image limit.
				if (key.equals("msgWarningNoContactInfo")) {
					label = "";
				} else if (key.equals("msgMaxImage")) {
					msg = String.format(msg, submitter.getMaxImages());
					label = "";
				} else if(key.equals("msgMaxDescLength")) {
					// The current description length and AppConfig.maxDescriptionLength fill the format,
					// e.g. 1200 and 1000 for a 1200-character description.
					msg = String.format(msg, txtDesc.getText().length(), AppConfig.maxDescriptionLength);
					label = "";
				}
				this.showAlert(label, msg);
			} else {
				// Disabling the item blocks a second submission while one is running. handleResult
				// re-enables it by rebuilding the menu.
				item.setEnabled(false);
				this.activity.setProgressIndeterminate(true);
				new SimpleCallbackTask(this).execute();
			}
			
			break;
	    default:
	    	// Items other than submit are passed to the default handling.
	    	result = super.onOptionsItemSelected(item);
	    	break;
	    }
	    
	    return result;
	}


	@Override
	public void onPause() {
		super.onPause();
		activity.hideKeyboard();
		
		// Saving only when not anonymous keeps the blanked fields from overwriting the stored
		// contact details.
		if (!this.anonymousSwitch.isChecked())
			this.saveUserInfo();
		
		// Keeps the request's flag in step with the switch even if onAnonymousToggled was not
		// called.
		this.request.setAnonymous(this.anonymousSwitch.isChecked());

		activity.setProgressIndeterminate(false);
	}


	@Override
	public int getTitleResId(Context c) {
		// Uses the comment/question title only when a request is set and has that type.
		if (this.request != null && "Comment/Question".equals(this.request.getRequestType())){
			return R.string.titleCommentQuestion;
		} else {
			return R.string.titleRequestSubmit;
		}

	}


	@Override
	public void onResume() {
		super.onResume();
		this.activity.setProgressIndeterminate(false);
	}


	/**
	 * Reads the saved language and the app, OS and device details, then returns whatever submit
	 * gives back. handleResult expects that to be a SimpleStore.
	 */
	@Override
	public Object invoke(Object... params) {
		String lang = LanguagePrefs.getLanguage(this.activity);
		this.submitter.setClientInfo(
			AndroidUtils.getAppVersionName(getActivity()),AndroidUtils.getOsVersion(),AndroidUtils.getDeviceName()
		);

		return this.submitter.submit(lang);
	}


	@Override
	public void handleResult(Object result) {
		AlertDialog.Builder alert = null;

		SimpleStore validation = (SimpleStore)result;
		this.activity.setProgressIndeterminate(false);
		// Rebuilding the menu enables the submit item again, so a failed submission can be retried.
		this.activity.invalidateOptionsMenu();
		
		// Exactly one entry is expected. A success key passes the message to the host with an
		// empty label. msgSubmitFail shows a dialog whose OK button calls onResult(null, null).
		// Any other key, or any other entry count, gives the generic system-error alert.
		if (validation.size() == 1) {
			String key = validation.valueAt(0);
			int id = this.getResources().getIdentifier(validation.valueAt(0), "string", this.getActivity().getPackageName());
			String msg = this.getString(id);
			String label="";
			if (key.equals("msgRequestSubmitSuccess") || key.equals("msgCommentSubmitSuccess")) {
				notifySubmitted(label, msg);
			} else if (key.equals("msgSubmitFail")) {
				alert = new AlertDialog.Builder(this.getActivity());
				alert.setMessage(msg);
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						listener.onResult(null, null);
					}
				});
				alert.show();				
			} else {
				this.showAlert("Error", this.getString(R.string.msgSystemError));
			}
		} else {
			this.showAlert("Error", this.getString(R.string.msgSystemError));
		}
	}

	@Override
	public String getSubtitle(Context c) {
		return null;
	}

	@Override
	public void onClick(View v) {
		this.activity.hideKeyboard();
		// Clicks from any view other than the anonymous switch only hide the keyboard.
		if (v.equals(this.anonymousSwitch)) {
			this.onAnonymousToggled();
		}
	}
}
