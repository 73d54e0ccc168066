/*
 * Shows a fixed disclaimer string in one text view and gives the host a fixed title resource and
 * no subtitle through the DetailCallbacks methods. onAttach rejects any host context that is not a
 * MainActivity.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DisclaimerFragment extends Fragment implements DetailCallbacks {

	private TextView disclaimerText;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		try {
			// The cast is here only so that attaching to any other context throws at once, with
			// the context named in the message.
			MainActivity activity = ((MainActivity)context);
		} catch(ClassCastException e) {
			throw new ClassCastException(context.toString()
                         + " Could not cast MainActivity ");
		}
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_disclaimer, container, false);
		this.disclaimerText = (TextView)view.findViewById(R.id.txtDisclaimer);		
		this.disclaimerText.setText(R.string.disclaimer);
		return view;
	}



	@Override
	public void cleanUp() {
		
	}



	@Override
	public int getTitleResId(Context c) {
		return R.string.titleDisclaimer;
	}



	@Override
	public String getSubtitle(Context c) {
		// The disclaimer screen has no subtitle.
		return null;
	}
}
