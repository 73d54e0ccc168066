/*
 * Shows one archived service request as a header, text rows, a top image and up to five
 * thumbnails. setRequest is expected before the view is created, because onCreateView picks the
 * header layout from the request and then fills the views through showRequest. loadImages starts
 * one ImageLoadTask per image and passes this fragment to each as its ServiceCall. handleResult
 * counts results against pendingImageCount to switch the activity's progress indicator off. onStop
 * clears the thumbnails and both counters, and onStart reacts to the zero pendingImageCount by
 * starting the loads again; cleanUp resets the same state and drops the request.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import app.model2.ServiceRequest;
import app.util.AppConfig;
import app.util.ImageLoadTask;
import app.util.ServiceCall;

import java.util.List;

/** Fragment for My History archive item details. */
public class MyHistoryArchiveDetailFragment
        extends Fragment
        implements ServiceCall, DetailCallbacks {
    /**
     * Set in onAttach and used for strings and the progress indicator, so every method that reads
     * it needs the fragment attached.
     */
    private MainActivity activity;          // parent activity

    /**
     * Null until setRequest and again after cleanUp; onCreateView and onStart check it before use.
     */
    private ServiceRequest request;         // information to display
    private TextView addressText;
    private TextView requestDateText;
    private ImageView topImage;
    private TextView requestTypeText;
    private TextView statusText;
    private TextView surfaceTypeText;
    private TableRow surfaceTypeRow;
    private TextView waterWasteTypeText;
    private TableRow waterWasteRow;
    private TextView timeToReachText;
    private TableRow timeToReachRow;
    private TextView timeOccursText;
    private TableRow timeOccursRow;
    private TextView daysOccurText;
    private TableRow daysOccurRow;
    private TextView descText;
    private ImageView pic1;
    private ImageView pic2;
    private ImageView pic3;
    private ImageView pic4;
    private ImageView pic5;
    private int pendingImageCount;          // number of image loads started
    /**
     * Number of handleResult calls since the last reset; zero means no load has finished, which
     * showRequest uses to decide whether to start loading.
     */
    private int loadedImageCount;

    /** Assign request object used by the fragment */
    public void setRequest(ServiceRequest request) {
        this.request = request;
    }

    /** Load the request's images into the top image and the thumbnails */
    public void loadImages(ServiceRequest request) {
        // Each attachment id is appended to the host to form an image URL; an empty list leaves
        // every thumbnail cleared and hidden and starts no load.
        List<String> labels = request.getAttachmentIds();
        // All five thumbnails are cleared and hidden first so none keeps an image from an earlier
        // load; the loop below shows only the ones it loads.
        pic1.setImageBitmap(null);
        pic2.setImageBitmap(null);
        pic3.setImageBitmap(null);
        pic4.setImageBitmap(null);
        pic5.setImageBitmap(null);
        pic1.setVisibility(View.GONE);
        pic2.setVisibility(View.GONE);
        pic3.setVisibility(View.GONE);
        pic4.setVisibility(View.GONE);
        pic5.setVisibility(View.GONE);

        if(labels.size() > 0) {
            try {
                String hostPart = AppConfig.getApiHost();
                // The indicator goes on before any load starts and stays on until handleResult has
                // counted pendingImageCount results or onStop turns it off.
                activity.setProgressIndeterminate(true);
                // In the LOCAL environment a port is added to the host; the label text then
                // follows directly with no separator.
                if (AppConfig.environment.equals("LOCAL")) {
                    hostPart += ":58900";
                }

                // The first label is loaded twice, once into the top image and once into pic1, and
                // only five labels have thumbnails. For example, 3 labels start 4 loads, 7 start 6.
                pendingImageCount = Math.min(labels.size(), 5) + 1;      // factor in the top image

                //Load top image, which is always the first entry
                ImageLoadTask imageLoadTask = new ImageLoadTask(topImage, this);
                imageLoadTask.execute(hostPart + labels.get(0));
                topImage.setVisibility(View.VISIBLE);
                // Indexes above 4 match no case and start no load, which matches the cap of five
                // thumbnails in pendingImageCount.
                for(int i = 0; i < labels.size(); i++) {
                    switch (i) {
                        case 0:
                            imageLoadTask = new ImageLoadTask(pic1, this);
                            imageLoadTask.execute(hostPart + labels.get(i));
                            pic1.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            imageLoadTask = new ImageLoadTask(pic2, this);
                            imageLoadTask.execute(hostPart + labels.get(i));
                            pic2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            imageLoadTask = new ImageLoadTask(pic3, this);
                            imageLoadTask.execute(hostPart + labels.get(i));
                            pic3.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            imageLoadTask = new ImageLoadTask(pic4, this);
                            imageLoadTask.execute(hostPart + labels.get(i));
                            pic4.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            imageLoadTask = new ImageLoadTask(pic5, this);
                            imageLoadTask.execute(hostPart + labels.get(i));
                            pic5.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            } catch(Exception e) { }
        }
    }

    /** Show request information. */
    public void showRequest(ServiceRequest request) {
        // Request type and status are codes mapped to string resources through the core model's
        // lookup methods before being shown.
        String svcTypeDesc = activity.getString(app.core.model.ServiceRequest.requestTypeResource(request.getRequestType()));
        addressText.setText(request.getFullAddress());
        // The text is read back after being set, so an empty address hides the field instead of
        // leaving a blank line.
        if (addressText.getText().toString().length() == 0) {
            addressText.setVisibility(View.GONE);
        } else {
            addressText.setVisibility(View.VISIBLE);
        }
        requestDateText.setText(request.getRequestDate());
        requestTypeText.setText(svcTypeDesc);
        statusText.setText(activity.getString(app.core.model.ServiceRequest.statusResource(request.getStatus())));

        // With no surface type, its row is cleared and hidden; otherwise the surface type is mapped
        // to a string resource.
        if (request.getSurfaceType() == null) {
            surfaceTypeText.setText("");
            surfaceTypeRow.setVisibility(View.GONE);
        } else {
            surfaceTypeText.setText(activity.getString(app.core.model.ServiceRequest.surfaceTypeResource(request.getSurfaceType())));
            surfaceTypeRow.setVisibility(View.VISIBLE);
        }
        // The four water-waste rows are shown or hidden together. Time to reach, time occurs and
        // days are read only when the water-waste type is set.
        if (request.getWaterWasteType() == null) {
            waterWasteTypeText.setText("");
            waterWasteRow.setVisibility(View.GONE);
            timeToReachText.setText("");
            timeToReachRow.setVisibility(View.GONE);
            timeOccursText.setText("");
            timeOccursRow.setVisibility(View.GONE);
            daysOccurText.setText("");
            daysOccurRow.setVisibility(View.GONE);
        } else {
            waterWasteTypeText.setText(activity.getString(app.core.model.ServiceRequest.waterWasteTypeResource(request.getWaterWasteType())));
            waterWasteRow.setVisibility(View.VISIBLE);
            timeToReachText.setText(activity.getString(app.core.model.ServiceRequest.waterWasteTimeToReachResource(request.getWaterWasteTimeToReach())));
            timeToReachRow.setVisibility(View.VISIBLE);
            timeOccursText.setText(activity.getString(app.core.model.ServiceRequest.waterWasteTimeOccursResource(request.getWaterWasteTimeOccurs())));
            timeOccursRow.setVisibility(View.VISIBLE);
            daysOccurText.setText(app.core.model.ServiceRequest.formatDays(activity, request.getWaterWasteDaysOccur()));
            daysOccurRow.setVisibility(View.VISIBLE);
        }
        descText.setText(request.getDescription());
        // Images load only while no load has finished, so showing the request again after its
        // images arrived does not fetch them again; onStop's reset lets the next onStart do that
        // instead.
        if (loadedImageCount==0) {
            loadImages(request);
        }
    }

    @Override
    public int getTitleResId(Context context) {
        return R.string.titleMyHistoryArchiveDetail;
    }

    @Override
    public String getSubtitle(Context context) {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any host other than MainActivity fails here with a ClassCastException naming the
            // context, since the fragment needs MainActivity for strings and the progress
            // indicator.
            activity = (MainActivity) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " unable to cast MainActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myhistory_archive_dtl, container, false);

        // Adjust header layout by inflating a specialized layout, depending on image count
        ViewStub searchLayoutStub = (ViewStub) v.findViewById(R.id.layoutHeaderStub);
        // With no request, or one without attachments, the no-picture header is used; the stub
        // must be inflated before the findViewById calls below so the header's views can be found.
        searchLayoutStub.setLayoutResource(request != null && request.countAttachmentIds() > 0 ?
                R.layout.fragment_myhistory_dtl_header_with_pic :
                R.layout.fragment_myhistory_dtl_header_no_pic);
        searchLayoutStub.inflate();

        addressText = (TextView) v.findViewById(R.id.myHistoryAddressRequest);
        requestDateText = (TextView) v.findViewById(R.id.myHistoryRequestDate);
        topImage = (ImageView) v.findViewById(R.id.myHistoryTopImage);
        requestTypeText = (TextView) v.findViewById(R.id.myHistoryRequestType);
        statusText = (TextView) v.findViewById(R.id.myHistoryStatus);

        surfaceTypeText = (TextView) v.findViewById(R.id.myHistorySurfaceType);
        surfaceTypeRow = (TableRow) v.findViewById(R.id.rowSurfaceType);
        waterWasteTypeText = (TextView) v.findViewById(R.id.myHistoryWaterWasteType);
        waterWasteRow = (TableRow) v.findViewById(R.id.rowWaterWaste);
        timeToReachText = (TextView) v.findViewById(R.id.myHistoryWaterWasteTimeToReach);
        timeToReachRow = (TableRow) v.findViewById(R.id.rowWaterWasteTimeToReach);
        timeOccursText = (TextView) v.findViewById(R.id.myHistoryWaterWasteTimeOccurs);
        timeOccursRow = (TableRow) v.findViewById(R.id.rowWaterWasteTimeOccurs);
        daysOccurText = (TextView) v.findViewById(R.id.myHistoryWaterWasteDaysOccur);
        daysOccurRow = (TableRow) v.findViewById(R.id.rowWaterWasteDaysOccur);
        descText = (TextView) v.findViewById(R.id.myHistoryDesc);

        pic1 = (ImageView) v.findViewById(R.id.imgPic1);
        pic2 = (ImageView) v.findViewById(R.id.imgPic2);
        pic3 = (ImageView) v.findViewById(R.id.imgPic3);
        pic4 = (ImageView) v.findViewById(R.id.imgPic4);
        pic5 = (ImageView) v.findViewById(R.id.imgPic5);

        // Without a request set beforehand, the views stay as inflated and nothing is loaded here.
        if (request != null)
            showRequest(request);

        return v;
    }

    @Override
    public void handleResult(Object result) {
        // Each call counts one finished load; with three labels pendingImageCount is 4, so the
        // fourth call switches the indicator off.
        loadedImageCount++;
        if (pendingImageCount <= loadedImageCount) {
            activity.setProgressIndeterminate(false);
        }
    }

    @Override
    public Object invoke(Object... params) {
        // Does no work and returns null.
        return null;
    }

    @Override
    public void cleanUp() {
        // Dropping the request stops onStart from reloading, and zeroing both counters lets a
        // later showRequest load images again.
        request = null;
        pic1.setImageBitmap(null);
        pic2.setImageBitmap(null);
        pic3.setImageBitmap(null);
        pic4.setImageBitmap(null);
        pic5.setImageBitmap(null);
        pendingImageCount = 0;
        loadedImageCount = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads again the thumbnails that onStop released when the kept view is shown again
        if (request != null && pendingImageCount == 0) {
            loadImages(request);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Release the thumbnails and reset the image counters
        pic1.setImageBitmap(null);
        pic2.setImageBitmap(null);
        pic3.setImageBitmap(null);
        pic4.setImageBitmap(null);
        pic5.setImageBitmap(null);
        // Zeroing pendingImageCount is what makes onStart call loadImages again when the fragment
        // is next started.
        pendingImageCount = 0;
        loadedImageCount = 0;
        // Switched off here because loads started before the stop no longer count toward the reset
        // counters.
        activity.setProgressIndeterminate(false);
    }
}
