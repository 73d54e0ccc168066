/*
 * Shows one library's details from the fragment arguments: name as the activity title, a picture,
 * the address, the phone number and the hours. Tapping the address asks the host to show the map.
 * Tapping the phone number calls it if CALL_PHONE is granted; otherwise a dialog leads to the
 * app's settings page. The directions menu item opens a Google Maps URL from the tracker's
 * position to the lat/lon arguments. The tracker is created in onCreateView, started in onResume
 * and stopped in onPause, and setLocationTracking also starts or stops it.
 */
package app.PelveRio.AndroidApp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class LibraryDetailFragment extends android.support.v4.app.Fragment implements LoadingListener
{
	/**
	 * The host activity cast in onAttach; activity holds the same object as a MainActivity.
	 */
	private LibraryDetailsFragmentListener listener;
	private LocationTracker tracker;
	private MainActivity activity;

	public static interface LibraryDetailsFragmentListener 
	{
		public void showMap(double latitude, double longitude, String address, String library);
	}

	// Function to show settings alert dialog
	private void showPermissionDialog(){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(coa.PelveRio.AndroidApp.R.string.PhoneAppPermissionPrompt)
					.setCancelable(false)
					.setPositiveButton(coa.PelveRio.AndroidApp.R.string.SettingsChangePrompt, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setMessage(coa.PelveRio.AndroidApp.R.string.PhoneAppPermissionHelperMsg)
									.setPositiveButton(coa.PelveRio.AndroidApp.R.string.buttonOk, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											openAppSettings();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}
					});
			// Adds negative button

			// on pressing cancel button
			builder.setNegativeButton(coa.PelveRio.AndroidApp.R.string.buttonNo, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			// Showing Alert Message
			alert.show();
		}
		catch (Exception ex){
			String msg = ex.getMessage();
		}
	}

	private void openAppSettings() {
		Uri packageURI = Uri.parse("package:coa.PelveRio.AndroidApp");
		// Builds "package:" plus the running package name. ACTION_APPLICATION_DETAILS_SETTINGS
		// opens this app's settings page, where the permission can be granted.
		Uri packageUri = Uri.parse("package:" + activity.getPackageName());
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				packageUri);
		activity.startActivity(intent);
	}

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);

		try
		{
			this.listener = (LibraryDetailsFragmentListener) activity;
			// Both casts must succeed; a failure is rethrown naming the listener interface.
			this.activity = (MainActivity) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement LibraryDetailsFragmentListener");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(coa.PelveRio.AndroidApp.R.menu.library_dtl_actions, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(coa.PelveRio.AndroidApp.R.layout.fragment_library_detail, container, false);

		// Set up the geolocation tracker.
		this.tracker = new LocationTracker(getActivity());

		super.onCreate(savedInstanceState);
		final Bundle b = getArguments();
		// The activity title becomes the LibraryName argument.
		getActivity().setTitle(b.getString("LibraryName"));
		String address = getArguments().getString("Address");
		String phone = getArguments().getString("PhoneNumber");
		String hours = getArguments().getString("BusinessHours");
		int imageId = getArguments().getInt("libPic");

		setHasOptionsMenu(true);

		ImageView image = (ImageView) view.findViewById(R.id.libPicDetail);
		// libPic is used as a drawable resource id.
		image.setImageResource(b.getInt("libPic"));

		//address in text view
		TextView txtAdd  = (TextView) view.findViewById(R.id.addressL1);
		txtAdd.setText(b.getString("Address"));

		txtAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Turns the progress indicator on before handing off to the map; onPause and
				// onResume turn it off again.
				activity.setProgressIndeterminate(true);
				// Reads the arguments at click time; missing lat or lon keys give 0.0.
				listener.showMap(getArguments().getDouble("lat"), getArguments().getDouble("lon"), getArguments().getString("Address"), getArguments().getString("LibraryName"));
			}
		});

		// phone in text view
		TextView txtPhone = (TextView) view.findViewById(R.id.phoneNumba);
		final String phoneNumber = b.getString("PhoneNumber");
		txtPhone.setText(b.getString("PhoneNumber"));
		txtPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked on every tap, because ACTION_CALL needs CALL_PHONE and the user can
				// revoke it at any time.
				int check= android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
				if (check == PackageManager.PERMISSION_GRANTED)
				{
					Intent phoneIntent = new Intent(Intent.ACTION_CALL);
					phoneIntent.setData(Uri.parse("tel:"+ phoneNumber));
					startActivity(phoneIntent);
					activity.setProgressIndeterminate(true);
				}
				else{
					activity.setProgressIndeterminate(false);
					showPermissionDialog();
				}
			}
		});

		//hours in text view
		TextView txthrs  = (TextView) view.findViewById(R.id.libHours);
		txthrs.setText(b.getString("BusinessHours"));

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Starts as true, so only the default branch takes its result from super.
		boolean retVal = true;

		switch (item.getItemId())
		{
			case coa.PelveRio.AndroidApp.R.id.action_getDirections:
				// Same URL format as the map screen, ending at the library's lat/lon;
				// Locale.ENGLISH keeps the decimal point.
				String geoUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", tracker.getLatitude(), tracker.getLongitude(), getArguments().getDouble("lat"), getArguments().getDouble("lon"));
				activity.setProgressIndeterminate(true);
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri)));
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}

		return retVal;
	}

	@Override
	public void setLocationTracking(boolean state)
	{
		// true starts tracking and false stops it; a missing tracker is skipped.
		if(state)
		{
			if(tracker != null)
			{
				tracker.startLocation();
			}
		}

		else
		{
			if(tracker != null)
			{
				tracker.stopLocationUpdates();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		activity.setProgressIndeterminate(false);
		// Relies on onCreateView having created the tracker.
		tracker.stopLocationUpdates();
	}

	@Override
	public void onResume()
	{
		// Like onPause, this assumes the tracker already exists.
		super.onResume();
		activity.setProgressIndeterminate(false);
		tracker.startLocation();
	}
}
