/*
 * Shows a web page for one service code in a WebView and sends links in it to other apps or to a
 * map. onCreateView builds the URL from AppConfig's base, the "serviceCode" argument and, when
 * set, a lang parameter, and uses "serviceCodeDescription" as the title. InfoWebViewClient routes
 * link clicks: imap links are split into coordinates, name and address for the host's
 * MapPointListener, while tel, mailto and other links start dial, send or view intents. A link
 * click turns the host's progress indicator on; page finish, onPause and onResume turn it off. The
 * call button dials a number taken from a string resource.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.data.LanguagePrefs;
import app.util.AppConfig;
import app.util.StringUtils;

public class CommunityInfoDetailFragment extends Fragment implements
		View.OnClickListener, DetailCallbacks {
	/**
	 * mapListener and activity both refer to the host set in onAttach.
	 */
	private MapPointListener mapListener;
	private WebView webView;
	private MainActivity activity;

	/**
	 * Callback when attached to community info activity.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// perform an interface check
		try {
			// The host must be both a MapPointListener and a MainActivity; otherwise a
			// ClassCastException with a message is thrown.
			this.mapListener = (MapPointListener) context;
			this.activity = (MainActivity) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement CommunityInfoDetailsFragmentListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_community_info_detail,
				container, false);
		super.onCreate(savedInstanceState);
		// Requires arguments holding "serviceCode" and "serviceCodeDescription".
		Bundle args = getArguments();
		String url = AppConfig.getCityInfoBaseUrl()
				+ args.getString("serviceCode");
		getActivity().setTitle(
				args.getString("serviceCodeDescription"));
		webView = ((WebView) v.findViewById(R.id.myWebView));
		webView.setWebViewClient(new InfoWebViewClient());
		v.findViewById(R.id.btnCall311).setOnClickListener(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultFontSize(12);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setTextZoom(120);

		String language = LanguagePrefs.getLanguage(this.activity);
		if (language != null) {
			// Appended as the first query parameter, so the base URL plus the code is expected to
			// have none.
			url += "?lang=" + language;
		}
		webView.loadUrl(url);

		return v;
	}

	@Override
	public void cleanUp() {
	}

	@Override
	public void onPause() {
		super.onPause();

		activity.setProgressIndeterminate(false);
	}

	@Override
	public int getTitleResId(Context context) {
		return R.string.app_name;
	}

	@Override
	public void onResume() {
		super.onResume();

		activity.setProgressIndeterminate(false);
	}

	@Override
	public String getSubtitle(Context context) {
		return null;
	}

	@Override
	public void onClick(View v) {

		try {
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse(getString(R.string.urlCall311)));
			startActivity(callIntent);
		} catch (Exception ex) {
			Log.e("PelveRioSource", "CommunityInfoDetailFragment.onClick() Exception caught.  " + StringUtils.describeException(ex));
		}

	}

	private class InfoWebViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			activity.setProgressIndeterminate(false);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the imap branch returns false; the other branches return true after starting
			// their intent.
			Boolean result = true;

			if (url.startsWith("imap")) {
				// onPageFinished, onPause and onResume turn the progress indicator off again.
				activity.setProgressIndeterminate(true);

				// Fields are split on '|': index 1 is x, 2 is y, 3 is the name and 4 the address.
				// For example, "imap|1.5|2.5|Hall|Main St" gives x 1.5 and y 2.5. Fewer than five
				// pieces skips the map call.
				String[] imap = url.split("\\|");

				if (imap != null && imap.length > 4) {

					String strX = imap[1];
					String strY = imap[2];
					String name = imap[3];
					String address = imap[4];
					strX = strX.replaceAll("\\%20", " ");
					strY = strY.replaceAll("\\%20", " ");
					name = name.replaceAll("\\%20", " ");
					address = address.replaceAll("\\%20", " ");

					double x = 0.0;
					double y = 0.0;

					// If a coordinate does not parse, the error is logged and the map point is
					// still shown, with x and y left at 0.0.
					try {
						if (strX != null && strX != "" && strY != null
								&& strY != "") {
							x = Double.parseDouble(strX);
							y = Double.parseDouble(strY);
						}

					} catch (Exception e) {
						Log.e("shouldOverrideUrlLoadin",
								" see on map clicked, coordinates invalid = "
										+ strX + ", " + strY);
					}
					mapListener.showMapPoint(name, address, x, y);
				}

				result = false;
			} else if (url.startsWith("tel")) {
				activity.setProgressIndeterminate(true);

				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(callIntent);

			} else if (url.startsWith("mailto")) {
				activity.setProgressIndeterminate(true);

				Intent i = new Intent(Intent.ACTION_SEND);
				// The address is the piece after the first colon; without one, no send intent
				// starts.
				String[] mails = url.split(":");

				if (mails != null && mails.length > 1) {
					i.setType("plain/text");
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, "mySubject");
					i.putExtra(android.content.Intent.EXTRA_TEXT, "myBodyText");
					i.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { mails[1] });
					startActivity(i);
				}
			} else {
				activity.setProgressIndeterminate(true);

				Uri uri = Uri.parse(url);

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}

			return result;
		}
	}

	/**
	 * Implemented by the host activity, which gets the name, address and x and y parsed from an
	 * imap link.
	 */
	public interface MapPointListener {
		/**
		 * Show the requested location on a map.
		 */
		void showMapPoint(String name, String address, double x, double y);
	}
}
