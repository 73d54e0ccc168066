/*
 * List screen of library branches. onResume starts a CallbackTask with this ServiceCall, once
 * only. invoke fetches the branches and builds one row map per branch, and handleResult binds the
 * rows through LibraryAdapter and shows an alert when its result is an Exception. Tapping a row
 * sends the branch's details to the host's showLibraryDetail; each row's "see on map" view calls
 * showMap instead. Pictures are matched to branches by list position through libraryImages.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.LibraryBranchService;
import app.model2.ContactInfo;
import app.util.AndroidUtils;
import app.util.CallbackTask;
import app.util.ServiceCall;

public class LibraryFragment extends android.support.v4.app.ListFragment implements ServiceCall, DetailCallbacks {

    /**
     * The host activity cast in onAttach; activity holds the same object as a MainActivity.
     */
    private LibraryFragmentListener listener;
    private MainActivity activity;
    /**
     * Indexed by branch position in invoke and onListItemClick, so a branch list longer than these
     * 10 entries throws ArrayIndexOutOfBoundsException.
     */
    int[] libraryImages={
            R.drawable.lib_anaheim_central,
            R.drawable.lib_heritage_center_readingroom,
            R.drawable.lib_canyon_hills,
            R.drawable.lib_east_anaheim,
            R.drawable.lib_euclid,
            R.drawable.lib_haskett,
            R.drawable.lib_ponderosa,
            R.drawable.lib_sunkist,
            R.drawable.arrow,
            R.drawable.arrow};

    /**
     * Filled by invoke, then read by position in onListItemClick and in the adapter's click
     * handler.
     */
    ArrayList<ContactInfo> libraries;

    int loadState=0;

    /**
     * Row maps given to the adapter; it is filled by invoke before handleResult binds it.
     */
    List<HashMap<String, String>> libraryRows = new ArrayList<HashMap<String, String>>();
    /**
     * Parallel to rowViewIds: libraryImage goes to flag, nameofLibrary to txt, and
     * addressofLibrary to cur.
     */
    String [] rowKeys = new String[]{"libraryImage", "nameofLibrary","addressofLibrary"};
    int [] rowViewIds = new int []{R.id.flag,R.id.txt,R.id.cur};

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            listener = (LibraryFragmentListener) activity;
            this.activity = (MainActivity) activity;
        } catch (ClassCastException e) {
            // Both casts must succeed; a failure is rethrown naming the listener interface.
            throw new ClassCastException(activity.toString() + " must implement LibraryFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    public void cleanUp() {
        try {
            this.libraryImages = null;
            this.libraryRows = null;
            this.rowKeys = null;
            this.rowViewIds = null;
            this.libraries = null;
        } catch (Exception e) {
            // Eat any errors.
        }
    }

    @Override
    public void onListItemClick(ListView list, View v, int position,long id)
    {
        // Prepare incoming ContactInfo object.
        ContactInfo data = libraries.get(position);
        String libraryName = data.getName();
        String address;
        // The first two getAddressLines() entries are shown as the address. Fewer than two entries throws.
        address = data.getAddressLines()[0] + "\r\n" + data.getAddressLines()[1];
        String phoneNumber = data.getPhone();
        String hours = "";

        // Process the opening hours.
        for (int e = 0; e < data.getHoursLines().length; e++) {
            if (data.getHoursLines()[e] != null) {
                hours = hours + data.getHoursLines()[e] + "\r\n";
            } else {
                break;
            }
        }

        // The picture is the entry at the same position as the clicked branch.
        int imageId=  libraryImages[position];
        double lat=data.getLatitude();
        double lon=data.getLongitude();

        // Hands all details to the host, which decides how the detail screen gets them.
        listener.showLibraryDetail(libraryName,address,phoneNumber,hours,imageId,lat,lon);
    }

    @Override
    public String getSubtitle(Context c) {
        return null;
    }

    public interface LibraryFragmentListener {
        public void showMap(double lat, double lon, String address, String library);

        public void showLibraryDetail(String libraryName, String address, String phoneNumber, String hours, int imageId, double latitude, double longitude);
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.setProgressIndeterminate(false);
    }

    @Override
    public int getTitleResId(Context context) {
        return R.string.titleLibraries;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The load runs once: the first onResume starts the task and sets loadState to 1, and later
        // calls only turn the loading indicator off.
        if (this.loadState == 0) {
            // Shows the progress indicator while the load runs; handleResult turns it off.
            activity.setProgressIndeterminate(true);
            getActivity().setTitle("Library");
            CallbackTask task = new CallbackTask(this, "wut");
            task.execute();
            this.loadState = 1;
        } else {
            activity.setProgressIndeterminate(false);
        }
    }

    @Override
    public Object invoke(Object... params) {
        try {
            // Any exception stops row building. Rows already added are kept, and handleResult
            // still binds them, then reports the failure.
            libraries = LibraryBranchService.getLibraryBranches(activity);


            // One row per branch, in the order the service returns them.
            for (int j = 0; j < libraries.size(); j++) {
                HashMap<String, String> hashMap = new HashMap<>();
                // The name column shows getName(), and the address column shows the first two
                // getAddressLines() entries.
                hashMap.put("nameofLibrary", libraries.get(j).getName());
                hashMap.put("addressofLibrary", libraries.get(j).getAddressLines()[0] + "\r\n" + libraries.get(j).getAddressLines()[1] + "\r\n");
                // Stored as a string because SimpleAdapter parses a numeric string bound to an
                // ImageView as an image resource id.
                hashMap.put("libraryImage", Integer.toString(libraryImages[j]));
                libraryRows.add(hashMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning the exception is how handleResult learns that the load failed.
            return e;
        }

        // A null result means success, so handleResult shows no alert.
        return null;
    }

    @Override
    public void handleResult(Object result) {
        // Built over libraryRows in every case, so a partial load still shows the rows it got.
        LibraryAdapter adapter = new LibraryAdapter(
                this.getActivity().getBaseContext(), libraryRows, R.layout.list_item_library, rowKeys, rowViewIds);

        this.setListAdapter(adapter);

        activity.setProgressIndeterminate(false);
        if (result instanceof Exception) {
            AndroidUtils.showAlert(getActivity(), "Error", getString(R.string.msgSystemError));
        }
    }

    /**
     * A SimpleAdapter that also wires each row's seeOnMap view to the host's showMap.
     */
    public class LibraryAdapter extends SimpleAdapter {

        public LibraryAdapter(Context context, List<? extends Map<String, ?>> data, int layout, String[] from, int[] to) {
            super(context, data, layout, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // super binds the three mapped columns and reuses convertView when one is given.
            View view = super.getView(position, convertView, parent);

            TextView btnMap = (TextView) view.findViewById(R.id.seeOnMap);

            // The listener is set again on every getView, so a recycled row uses its current
            // position, not the one it first had.
            btnMap.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Passed to showMap as the address, with a trailing CRLF. getName() goes in
                    // as the library name.
                    String address = libraries.get(position).getAddressLines()[0] + "\r\n" + libraries.get(position).getAddressLines()[1] + "\r\n";

                    // Turns the progress indicator on before handing off; onPause turns it off.
                    activity.setProgressIndeterminate(true);
                    listener.showMap(libraries.get(position).getLatitude(), libraries.get(position).getLongitude(), address, libraries.get(position).getName());
                }
            });

            return view;
        }
    }
}
