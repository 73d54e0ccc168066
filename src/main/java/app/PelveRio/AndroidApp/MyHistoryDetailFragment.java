/*
 * Fills a request-detail screen from one ServiceRequest. A caller hands the request to setRequest
 * before the view exists. onCreateView then picks a header layout with or without a picture and
 * inflates it into the stub. It looks up every widget and, if a request is set, calls showRequest,
 * which copies the address, date, type, status, optional surface and water-waste rows, contact
 * fields and up to five photos into them. showRequest needs the widgets and context that
 * onCreateView sets, so it cannot run earlier; cleanUp drops the held request.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import app.model2.ServiceRequest;
import app.util.AndroidUtils;

/**
 * Fragment showing the details of a single request from the history.
 */
public class MyHistoryDetailFragment extends Fragment implements DetailCallbacks {

	/**
	 * Set by setRequest and read by onCreateView; null until set and again after cleanUp.
	 */
	protected ServiceRequest request;
	
    /**
     * Set from getActivity in onCreateView and used by showRequest to turn resource ids into
     * strings.
     */
    private Context context;
    private TextView addressText;
    private TextView dateText;
    private ImageView topImage;
    private TextView typeText;
    private TextView statusText;
    private TextView surfaceText;
    private TableRow surfaceRow;
    private TextView wasteTypeText;
    private TableRow wasteRow;
    private TextView timeToReachText;
    private TableRow timeToReachRow;
    private TextView timeOccursText;
    private TableRow timeOccursRow;
    private TextView daysOccurText;
    private TableRow daysOccurRow;
    private TextView nameText;
    private TextView phoneText;
    private TextView emailText;
    private TextView homeAddressText;
    private TextView descText;
    private ImageView photo1;
    private ImageView photo2;
    private ImageView photo3;
    private ImageView photo4;
    private ImageView photo5;

    
    public MyHistoryDetailFragment() {
        super();
    }
    

    /**
     * Resets all five thumbnails to empty and hidden first, so a request with fewer pictures never
     * shows images left from an earlier one. It then decodes each byte array in the images list;
     * the first picture is decoded twice, once for the top image and once for photo1. Type,
     * status, surface and water-waste values become text by passing them to the static resource
     * helpers of app.core.model.ServiceRequest and then to getString. Example: two images leave
     * photo1 and photo2 visible and photo3 to photo5 gone.
     */
    public void showRequest(ServiceRequest request) {
    	// Each element is cast to byte[] below, so the list must hold raw image bytes only.
    	ArrayList<Object> items = request.getImages();
    	int id = app.core.model.ServiceRequest.requestTypeResource(request.getRequestType());
    	String requestType = context.getString(id);
    	photo1.setImageBitmap(null);
    	photo2.setImageBitmap(null);
    	photo3.setImageBitmap(null);
    	photo4.setImageBitmap(null);
    	photo5.setImageBitmap(null);
    	photo1.setVisibility(View.GONE);
    	photo2.setVisibility(View.GONE);
    	photo3.setVisibility(View.GONE);
    	photo4.setVisibility(View.GONE);
    	photo5.setVisibility(View.GONE);
    	// topImage is only touched when there is at least one picture, the same case in which
    	// onCreateView inflates the header with a picture.
    	if (items.size() > 0) {
    		topImage.setImageBitmap(null);
    		Bitmap bmp = AndroidUtils.decodeBitmap((byte[])(items.get(0)));
    		topImage.setImageBitmap(bmp);
    		topImage.setVisibility(View.VISIBLE);
    		// pictures past the fifth reuse the last slot
    		ImageView imageView = null;
    		for (int i=0; i<items.size(); i++) {
    			Bitmap bitmap = AndroidUtils.decodeBitmap((byte[])(items.get(i)));
    			switch (i) {
    			case 0:
    				imageView = photo1;
    				break;
    			case 1:
    				imageView = photo2;
    				break;
    			case 2:
    				imageView = photo3;
    				break;
    			case 3:
    				imageView = photo4;
    				break;
    			case 4:
    				imageView = photo5;
    				break;
    			}
    			// imageView can't be null here: the first pass has i == 0, which assigns photo1
    			// before any use.
    			imageView.setImageBitmap(bitmap);
    			imageView.setVisibility(View.VISIBLE);
    			
    		}
    		
    	}
    	
    	addressText.setText(request.getFullAddress());
    	// Checks the text the view now holds rather than the returned value, so a null or an empty
    	// full address both lead to hiding the line.
    	if (addressText.getText().toString().length() == 0) {
    		addressText.setVisibility(View.GONE);
    	}
    	dateText.setText(request.getRequestDate());
    	typeText.setText(requestType);
    	id = app.core.model.ServiceRequest.statusResource(request.getStatus());
    	statusText.setText(context.getString(id));
    	// The surface row depends only on getSurfaceType being non-null. Otherwise its text is cleared so
    	// no old value stays.
    	if (request.getSurfaceType() == null) {
	    	surfaceText.setText("");
	    	surfaceRow.setVisibility(View.GONE);
    	} else {
	    	id = app.core.model.ServiceRequest.surfaceTypeResource(request.getSurfaceType());
	    	surfaceText.setText(context.getString(id));
	    	surfaceRow.setVisibility(View.VISIBLE);
	    }
    	// All four water-waste rows are shown or hidden together, keyed only on getWaterWasteType being
    	// non-null. Time to reach, time occurs and days are read only in the non-null branch.
    	if (request.getWaterWasteType() == null) {
	    	wasteTypeText.setText("");
	    	wasteRow.setVisibility(View.GONE);
	    	timeToReachText.setText("");
	    	timeToReachRow.setVisibility(View.GONE);
	    	timeOccursText.setText("");
	    	timeOccursRow.setVisibility(View.GONE);
	    	daysOccurText.setText("");
	    	daysOccurRow.setVisibility(View.GONE);
    	} else {
	    	id = app.core.model.ServiceRequest.waterWasteTypeResource(request.getWaterWasteType());
	    	wasteTypeText.setText(context.getString(id));
	    	wasteRow.setVisibility(View.VISIBLE);
	    	id = app.core.model.ServiceRequest.waterWasteTimeToReachResource(request.getWaterWasteTimeToReach());
	    	timeToReachText.setText(context.getString(id));
	    	timeToReachRow.setVisibility(View.VISIBLE);
	    	id = app.core.model.ServiceRequest.waterWasteTimeOccursResource(request.getWaterWasteTimeOccurs());
	    	timeOccursText.setText(context.getString(id));
	    	timeOccursRow.setVisibility(View.VISIBLE);
	    	String tags = request.getWaterWasteDaysOccur();
	    	// Uses getContext() rather than the stored context; the raw days string goes in and
	    	// the returned string is what the row displays.
	    	String tmp = app.core.model.ServiceRequest.formatDays(getContext(), tags);
	    	daysOccurText.setText(tmp);
	    	daysOccurRow.setVisibility(View.VISIBLE);
    	}
    	// Contact fields are copied as they are, with no hiding when empty, unlike the address
    	// line.
    	nameText.setText(request.getContactName());
    	phoneText.setText(request.getPhone());
    	emailText.setText(request.getEmail());
    	homeAddressText.setText(request.getHomeAddress());
    	descText.setText(request.getDescription());
    }
    
    /**
     * Must be called before the view is created for the request to drive the header choice and the
     * first display; a later call only stores it and changes nothing on screen.
     */
    public void setRequest(ServiceRequest request) {
    	
    	this.request = request;
    	
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_myhistory_dtl, container, false);
        ViewStub stub = (ViewStub)view.findViewById(R.id.layoutHeaderStub);
        context = getActivity();
        // Example: a set request with one or more images gets the header with a picture; a request
        // with no images, or no request at all, gets the no-picture header.
        int layoutResourceId = request != null && request.getImages().size() > 0 ? 
        		R.layout.fragment_myhistory_dtl_header_with_pic :
        		R.layout.fragment_myhistory_dtl_header_no_pic;
        stub.setLayoutResource(layoutResourceId);
        // The lookups below, including myHistoryTopImage, come after this inflate, since before it
        // the stub's contents are not part of the view tree.
        stub.inflate();

        addressText = (TextView)view.findViewById(R.id.myHistoryAddressRequest);
        dateText = (TextView)view.findViewById(R.id.myHistoryRequestDate);
        topImage = (ImageView)view.findViewById(R.id.myHistoryTopImage);
        typeText = (TextView)view.findViewById(R.id.myHistoryRequestType);
        statusText = (TextView)view.findViewById(R.id.myHistoryStatus);
        surfaceText = (TextView)view.findViewById(R.id.myHistorySurfaceType);
        surfaceRow = (TableRow)view.findViewById(R.id.rowSurfaceType);
        wasteTypeText = (TextView)view.findViewById(R.id.myHistoryWaterWasteType);
        wasteRow = (TableRow)view.findViewById(R.id.rowWaterWaste);
        timeToReachText = (TextView)view.findViewById(R.id.myHistoryWaterWasteTimeToReach);
        timeToReachRow = (TableRow)view.findViewById(R.id.rowWaterWasteTimeToReach);
        timeOccursText = (TextView)view.findViewById(R.id.myHistoryWaterWasteTimeOccurs);
        timeOccursRow = (TableRow)view.findViewById(R.id.rowWaterWasteTimeOccurs);
        daysOccurText = (TextView)view.findViewById(R.id.myHistoryWaterWasteDaysOccur);
        daysOccurRow = (TableRow)view.findViewById(R.id.rowWaterWasteDaysOccur);
        nameText = (TextView)view.findViewById(R.id.myHistoryName);
        phoneText = (TextView)view.findViewById(R.id.myHistoryPhone);
        emailText = (TextView)view.findViewById(R.id.myHistoryEmail);
        homeAddressText = (TextView)view.findViewById(R.id.myHistoryHomeAddr);
        descText = (TextView)view.findViewById(R.id.myHistoryDesc);
        photo1 = (ImageView)view.findViewById(R.id.imgPic1);
        photo2 = (ImageView)view.findViewById(R.id.imgPic2);
        photo3 = (ImageView)view.findViewById(R.id.imgPic3);
        photo4 = (ImageView)view.findViewById(R.id.imgPic4);
        photo5 = (ImageView)view.findViewById(R.id.imgPic5);
        
        // With no request set, the widgets stay as the layouts inflated them.
        if (request != null) {
        	showRequest(request);
        }

		return view;
	}

 
    @Override
    public int getTitleResId(Context context) { return R.string.titleMyHistoryDetail; }
    @Override
    public String getSubtitle(Context context) { return null; }
    @Override
    public void cleanUp() {
    	// Clears only the request; the widget fields and context stay set.
    	request = null;
    }
}
