/*
 * A screen linking to other apps: tapping the button or its table row opens a fixed web address
 * through an ACTION_VIEW intent. It must be attached to a MainActivity, whose busy indicator it
 * turns on when clicked and off on pause, on resume, or when something else is clicked. On view
 * creation it also passes the launching intent's data to handleDeepLink.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableRow;

public class OtherAppsFragment extends Fragment implements View.OnClickListener, DetailCallbacks
{
    private MainActivity mainActivity;
    private View rootView;
    private ImageButton armButton;
    private TableRow armRow;
    private String siteUrl = "http://catalog.city.example";

    // Splits the query of a deep link into its parameters; the values are not used yet.
    private void handleDeepLink(Uri data)
    {
        if (data == null)
        {
            return;
        }

        if (data.getScheme().equals("callboopsie.boopsie"))
        {
            String dataStr = data.toString();
            int querIdx = dataStr.indexOf('?');
            // Without a '?', the whole URI string is treated as the parameter list. "x?a=1&b=2"
            // splits into "a=1" and "b=2".
            String params = (querIdx == -1 ? dataStr : dataStr.substring(querIdx + 1));
            String[] paramPairs = params.split("\\&");

            for (int i = 0; i < paramPairs.length; i++)
            {
                if (!paramPairs[i].equals("someparams"))
                {
                    paramPairs[i].startsWith("foo=");
                }
            }

        }

    }

    public OtherAppsFragment()
    {
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            this.mainActivity = (MainActivity) context;
        } catch (ClassCastException e)
        {
            // A host that is not a MainActivity fails here, at attach time, with a message naming
            // the context, rather than at first use.
            throw new ClassCastException(context.toString()
                                                 + " OtherAppsFragment did not attach to MainActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_other_apps, container, false);
        armButton = (ImageButton) rootView.findViewById(R.id.btnARM);
        armButton.setOnClickListener(this);
        armRow = (TableRow) rootView.findViewById(R.id.rowARM);
        armRow.setOnClickListener(this);

        // Attempt to process the deep link if one was used to start the application.
        Intent startIntent = getActivity().getIntent();
        handleDeepLink(startIntent.getData());

        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clears the indicator turned on in onClick, so it does not keep spinning after the
        // started activity returns.
        mainActivity.setProgressIndeterminate(false);
    }

    @Override
    public void cleanUp()
    {
    }

    @Override
    public int getTitleResId(Context context)
    {
        return R.string.titleOtherApps;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mainActivity.setProgressIndeterminate(false);
    }

    @Override
    public String getSubtitle(Context context)
    {
        return null;
    }

    @Override
    public void onClick(View v)
    {
        // Show the busy indicator
        mainActivity.setProgressIndeterminate(true);

        if (v.equals(armButton) || v.equals(armRow))
        {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://webapps.city.example/communitymap")));
        }

        else
        {
            // Clicks from other views undo the indicator right away, because nothing was started.
            mainActivity.setProgressIndeterminate(false);
        }

    }
}
