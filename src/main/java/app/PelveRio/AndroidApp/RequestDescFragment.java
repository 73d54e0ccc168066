/*
 * Drives the screen where a user describes a service request: choosing a request type and related
 * options, setting a location, attaching photos and typing a description. Choices made on other
 * screens (pick lists, map) are opened through the listener, and their results come back as
 * fragment arguments. setupPickedData copies those arguments into requestData on every onStart,
 * and onResume then copies requestData into the views. An AddressManager is started in onStart
 * while the location field is empty, and a non-null location update fills the field and stops it.
 * Photos from the camera or a chooser are scaled, kept in the images list and shown in five image
 * views, then copied into requestData when the Next action validates and submits it.
 */
package app.PelveRio.AndroidApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.support.v4.content.ContextCompat;
import app.calendar.event.EventSubmitter;
import app.data.UserRequestRepository;
import app.model2.ServiceRequest;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.SimpleStore;
import app.util.StringUtils;

/**
 * onAttach requires the hosting context to be both a MainActivity and a
 * RequestDescFragmentListener. The callback interfaces let the activity, dialogs and location
 * helper call back into this fragment.
 */
public class RequestDescFragment extends android.support.v4.app.Fragment implements BooleanListener, View.OnClickListener, LoadingListener,
      DialogInterface.OnClickListener, DetailCallbacks, LocationListener2 {
   // UI objects
   private RequestDescFragmentListener listener;
   /**
    * The same object as listener, cast to MainActivity for the keyboard and progress-spinner
    * calls.
    */
   private MainActivity   activity;

   /**
    * Holds every value the user has chosen so far. The views are refilled from it in onResume, and
    * it is validated and handed to the listener when Next is pressed.
    */
   private ServiceRequest requestData = new ServiceRequest();

   // View components
   private ImageButton    requestTypeButton;
   private TextView       requestTypeText;

   private LinearLayout   locationRow;
   private EditText       locationText;
   private boolean        locationEdited;
   private ImageButton    locationButton;
   private TextView       locationLabel;
   private View           locationDivider;

   private LinearLayout   surfaceRow;
   private TextView       surfaceText;
   private ImageButton    surfaceButton;
   private View           surfaceDivider;

   private LinearLayout   wasteTypeRow;
   private TextView       wasteTypeText;
   private ImageButton    wasteTypeButton;
   private View           wasteTypeDivider;

   private LinearLayout   timeToReachRow;
   private TextView       timeToReachText;
   private ImageButton    timeToReachButton;
   private View           timeToReachDivider;

   private LinearLayout   timeOccursRow;
   private TextView       timeOccursText;
   private ImageButton    timeOccursButton;
   private View           timeOccursDivider;

   private LinearLayout   dayOccursRow;
   private TextView       dayOccursText;
   private ImageButton    dayOccursButton;
   private View           dayOccursDivider;

   private LinearLayout   imagesRow;
   private ImageButton    takePictureButton;
   private ImageView      image1View;
   private ImageView      image2View;
   private ImageView      image3View;
   private ImageView      image4View;
   private ImageView      image5View;

   private EditText       descEditText;
   private TextView       descExampleText;

   /**
    * Index (0 to 4) of the thumbnail whose remove/cancel dialog is open, or -1 when none is open.
    * It is set in onClick(View) and read and reset in onClick(DialogInterface, int).
    */
   private int            pendingImageIndex = -1;

   // Helper components
   private Location       lastLocation;
   private AddressManager locationTracker;
   /**
    * Validates the request on Next and supplies the image limit below.
    */
   private EventSubmitter   requestSubmitter  = new EventSubmitter();

   /**
    * Scaled bitmaps in display order: entry i is shown in the (i+1)th image view by showImages.
    */
   private List<Bitmap>   images             = new ArrayList<Bitmap>();
   /**
    * Read once from the submitter when the fragment is constructed. addImage refuses images beyond
    * this count, and the photo menu offers only "remove all" once the list holds this many.
    */
   private int            maxImages          = requestSubmitter.getMaxImages();

  /**
   * Collects URIs from ClipData when several images were chosen, or from getData for a single one.
   * It then loads each image through MediaStore, scales it and hands it to addImage. An image that
   * fails to load is logged and skipped, and the rest still load. If maxImages were 5 and 3 images
   * were already held, picking 4 would add two and show the limit alert twice.
   */
  public void handlePickedImages(Intent intent) {
    List<Uri> imageUris   = new ArrayList<Uri>();
    if (intent.getClipData() != null) {
      // Multiple selected images
      ClipData cd = intent.getClipData();
      for (int i=0; i < cd.getItemCount(); i++) {
        ClipData.Item imageItem = cd.getItemAt(i);
        if ( imageItem != null ) {
          imageUris.add(imageItem.getUri());
        }
      }
      Log.v("PelveRioSource", "RequestDescFragment.onActivityResult() Selected Images count = "+imageUris.size());
    } else {
      // Single selected image
      Uri imageUri = intent.getData();
      if ( imageUri != null ) {
        imageUris.add(imageUri);
      }
    }

    if ( imageUris.size() > 0 ) {
      for (Uri imageUri : imageUris) {
        try {
          Bitmap bm = null;
          Bitmap picked = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
          if ( picked != null ) {
            // createScaledBitmap stretches the picture to exactly 300x300 without keeping its
            // aspect ratio. The copy through an identity Matrix keeps that 300x300 size.
            bm = Bitmap.createBitmap(Bitmap.createScaledBitmap(picked, 300, 300, true), 0, 0, 300, 300, new Matrix(), true);
          }
          if ( bm != null ) {
            addImage(bm);
          }
        } catch (IOException e) {
          Log.e("PelveRioSource", "RequestDescFragment.onActivityResult() IOException caught.  "+StringUtils.describeException(e));
        }
      }
    }

  }

  /**
   * Opens a chooser for any image type with multiple selection allowed. The result comes back to
   * onActivityResult under request code 200.
   */
  public void launchImagePicker() {
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.setType("image/*");
    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    startActivityForResult(Intent.createChooser(i,"Select Picture"), 200);    
  }

  /**
   * Handles code 200 (image chooser) only with RESULT_OK and a non-null intent. Handles code 993
   * (camera) whenever an intent is present. Any other code returns before showImages, so only
   * these two cases redraw the thumbnails.
   */
  @Override
  public void onActivityResult(int reqCode, int resultCode, Intent intent) {
    super.onActivityResult(reqCode, resultCode, intent);
    switch (reqCode) {
    case 200 :
       if (resultCode != Activity.RESULT_OK || intent == null) {
          return;
       }
       handlePickedImages(intent);
       break;
    case 993: // Take picture
       if (intent == null) return;
       // The camera result carries its picture as a bitmap in the "data" extra, which is passed
       // through scaleBitmap before being added.
       Bitmap pic = (Bitmap) intent.getExtras().get("data");
       pic = scaleBitmap(pic);

       addImage(pic);
       break;
    default:
       return;
    }
    showImages(images);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      listener = (RequestDescFragmentListener) context;
      activity = (MainActivity) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement RequestDescFragmentListener");
    }
  }
   
  /**
   * Appends the bitmap while the list is below maxImages. Otherwise it drops the bitmap and shows
   * an alert built from msgMaxImage, formatted with the limit. It does not refresh the views, so
   * callers call showImages afterwards.
   */
  protected void addImage(Bitmap image) {
    if (images.size() < maxImages) {
      images.add(image);
    } else {
      AlertDialog.Builder alert = new AlertDialog.Builder(activity);
      String msg = String.format(getString(R.string.msgMaxImage), maxImages);
      alert.setTitle("");
      alert.setMessage(msg);
      alert.setPositiveButton("OK", null);
      alert.show();

    }
  }

  /**
   * Replaces each entry with null but keeps the list size. It also clears the images held in
   * requestData and blanks all five views without changing their visibility.
   */
  public void clearImages() {
    for (int i=0; i < images.size(); i++) {
      images.set(i, null);
    }
    requestData.clearImages();
    image1View.setImageBitmap(null);
    image2View.setImageBitmap(null);
    image3View.setImageBitmap(null);
    image4View.setImageBitmap(null);
    image5View.setImageBitmap(null);
  }
  /**
   * Blanks and collapses all five views. showImages calls this first so views beyond the end of
   * the list stay hidden.
   */
  public void hideImageViews() {
    image1View.setImageBitmap(null);
    image2View.setImageBitmap(null);
    image3View.setImageBitmap(null);
    image4View.setImageBitmap(null);
    image5View.setImageBitmap(null);
    image1View.setVisibility(View.GONE);
    image2View.setVisibility(View.GONE);
    image3View.setVisibility(View.GONE);
    image4View.setVisibility(View.GONE);
    image5View.setVisibility(View.GONE);
  }
  @Override
  public void cleanUp() {
    try {
      clearImages();
      requestData = null;
      requestSubmitter = null;
      lastLocation = null;
      if (locationTracker != null) {
         locationTracker.stop();
         locationTracker.setRunning(false);
         locationTracker = null;
      }
      if (images != null) {
        for (Bitmap bm : images) {
          // clearImages has already replaced the entries with null.
          if (bm != null) {
            bm.recycle();
          }
        }
        images = null;
      }
    } catch (Exception err) {
      Log.e("PelveRioSource", "RequestDescFragment.cleanUp() Exception caught.  "+StringUtils.describeException(err));
    }
  }

  /**
   * Implemented by the host activity. launchPicker and launchMultiPicker open list screens whose
   * choices return as fragment arguments tagged with listType. showRequestMap receives coordinates
   * that may be null plus two address lines, and onRequestDescribed receives the validated
   * request.
   */
  public interface RequestDescFragmentListener {
     public void onRequestDescribed(ServiceRequest reqData);
     public void launchPicker(int[] items, String listType, int titleResId);
     public void showRequestMap(Double lat, Double lon, String addr1, String addr2);
     public void launchMultiPicker(int[] items, String listType, ArrayList<Integer> selectedResources, int titleResId);
  }

  /**
   * Turning highlight on gives a red background with 10 pixels of padding, which appears as a red
   * frame around the image. Turning it off restores a transparent background with no padding.
   */
  public void highlightImageView(ImageView img, boolean highlight) {
    int padding = 0;
    if (highlight) {
      img.setBackgroundColor(Color.RED);
      padding = 10;
    } else {
      img.setBackgroundColor(Color.TRANSPARENT);
    }
    img.setPadding(padding, padding, padding, padding);
  }
   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem) {
      activity.hideKeyboard();

      // Handle item selection
      switch (menuItem.getItemId()) {
      case R.id.action_requestdesc_next:

         if (locationEdited) {
            requestData.setAddressLine1(locationText.getText().toString());
            requestData.setAddressLine2(null);
         }

         requestData.setDescription(descEditText.getText().toString());

         // Set up images
         requestData.clearImages();
         if (images.size() > 0) {
            for (int i=0; i < images.size(); i++) {
               requestData.addImage(images.get(i));
            }
         }

         requestSubmitter.validate(requestData);
         SimpleStore errors = requestData.getParams();
         if (errors.size() > 0) {
            // The error value is the name of a string resource. It is resolved by name with
            // getIdentifier in this app's package rather than by a compiled id.
            String errorRes = errors.valueAt(0);
            String msg = getString(getResources().getIdentifier(errorRes, "string", getActivity().getPackageName()));
            String title = getString(R.string.InvalidField);
            // The max-length message is formatted with the current description length and
            // AppConfig.maxDescriptionLength, and it has no title.
            if (errorRes.equals("msgMaxDescLength")) {
               msg = String.format(msg, descEditText.getText().length(), AppConfig.maxDescriptionLength);
               title = "";
            }
            showAlert(title, msg);
         } else {
            submitRequest(requestData);
         }

         return true;
      default:
          return super.onOptionsItemSelected(menuItem);
      }
   }

   /**
    * Shows or hides rows according to the request type text. A null type, or a type not listed
    * here, leaves the rows as they are. Hiding rows also clears their texts, and showTip(false)
    * clears the description field. A graffiti report shows the surface row, the water-waste type
    * shows its four rows plus a tip, and streetlight repair shows only a tip.
    */
   public void updateFieldsForType() {
     String requestType = requestData.getRequestType();
     if (requestType == null) return;

     if (requestType.equals("Report Graffiti")) {
       setSurfaceRowVisible(true);
       setWasteRowsVisible(false);
       setLocationRowVisible(true);
       showTip(false, null);
     } else if (requestType.equals("Request Streetlight Repair")) {
       setSurfaceRowVisible(false);
       setWasteRowsVisible(false);
       setLocationRowVisible(true);
       showTip(true, getString(R.string.msgStreetlightTip));
     } else if (requestType.equals("Shopping Cart Removal")) {
       setSurfaceRowVisible(false);
       setWasteRowsVisible(false);
       setLocationRowVisible(true);
       showTip(false, null);
     } else if (requestType.equals("Water Waste in Anaheim")) {
       setSurfaceRowVisible(false);
       setWasteRowsVisible(true);
       setLocationRowVisible(true);
       showTip(true, getString(R.string.msgWaterWasteDescNote));
     } else if (requestType.equals("Debris and Furniture in Public Right of Way") || requestType.equals("Yard and Property Maintenance") || requestType.equals("Other")) {
       setSurfaceRowVisible(false);
       setWasteRowsVisible(false);
       setLocationRowVisible(true);
       showTip(false, null);
     }
     
   }

   @Override
   public void onLocationUpdate(Location location) {
      List<String> addresses = null;
      try {
         addresses = locationTracker.getAddressesForLocation(location, 1);
      } catch (Exception err) {
         Log.e("PelveRioSource", "RequestDescFragment.onAddressChanged() Exception caught.  "+StringUtils.describeException(err));
      }
      if (location != null) {
         if (!locationText.isFocused()) {
            setLocation(location);
            if (addresses == null || addresses.size() == 0) {
               locationText.setText(locationTracker.formatCoordinates(location));
               // The text was set while the field was unfocused, so the watcher did not flag it.
               // This reset also discards any earlier user edit.
               locationEdited = false;
               requestData.setLocation(location.getLatitude(), location.getLongitude(), locationText.getText().toString(), null);
            } else {
               int numAddresses = addresses.size();
               // The field shows the single string from getAddress, while requestData receives the
               // individual lines from the list.
               locationText.setText(locationTracker.getAddress(location));
               locationEdited = false;
               if (numAddresses == 1) {
                  requestData.setLocation(location.getLatitude(), location.getLongitude(), addresses.get(0), null);
               } else if (numAddresses > 1) {
                  requestData.setLocation(location.getLatitude(), location.getLongitude(), addresses.get(0), addresses.get(1));
               }
            }
         }
         locationTracker.stop();
         locationTracker.setRunning(false);
      }
      // lastLocation ends up as the latest update in every case, including null.
      setLocation(location);
   }

   public void submitRequest(ServiceRequest reqData) {
      listener.onRequestDescribed(reqData);
   }
   @Override
   public void setLocationTracking(boolean loading) {
      if (loading) {
         if (locationTracker != null) {
            locationTracker.setRunning(true);
            locationTracker.start();
         }
      } else {
         if (locationTracker != null) {
            locationTracker.setRunning(false);
            locationTracker.stop();
         }
      }
   }
   @Override
   public void onPause() {
      // The description and any typed location are saved into requestData before super.onPause(), so
      // they survive until the fields are filled again in onResume.
      locationTracker.stop();
      activity.hideKeyboard();
      requestData.setDescription(descEditText.getText().toString());
      if (locationEdited) {
         requestData.setAddressLine1ClearLine2(locationText.getText().toString());
      }
      super.onPause();
      // Turns off the spinner that the photo menu or map button may have turned on before leaving
      // this screen.
      activity.setProgressIndeterminate(false);
   }
   /**
    * Applies the result of the screen that reopened this fragment, identified by the "caller"
    * argument. It runs on every onStart, so the same arguments are applied again each time. It
    * always ends by updating the row visibility for the current request type.
    */
   public void setupPickedData() {
      Bundle extras = getArguments();
      if (extras != null) {
         String caller = extras.getString("caller");
         if (caller.equalsIgnoreCase("PickList")) {
            String listType = extras.getString("listType");
            int selectedValue = extras.getInt("selectedValue");
            // Choosing a new request type clears the surface and water-waste types. Choosing
            // either of those clears the other, so at most one of them is kept.
            if ("requestType".equals(listType)) {
               requestData.setRequestTypeResId(selectedValue);
               requestData.setRequestType(app.core.model.ServiceRequest.requestTypeForResource(selectedValue));
               requestData.setSurfaceType(null);
               requestData.setWaterWasteType(null);
            } else if ("surfaceType".equals(listType)) {
               requestData.setSurfaceTypeResId(selectedValue);
               requestData.setSurfaceType(app.core.model.ServiceRequest.surfaceTypeText(selectedValue));
               requestData.setWaterWasteType(null);
            } else if ("waterWasteType".equals(listType)) {
               requestData.setWaterWasteTypeResId(selectedValue);
               requestData.setWaterWasteType(app.core.model.ServiceRequest.waterWasteTypeText(selectedValue));
               requestData.setSurfaceType(null);
            } else if ("waterWasteTimeToReach".equals(listType)) {
               requestData.setWaterWasteTimeToReachResId(selectedValue);
               requestData.setWaterWasteTimeToReach(app.core.model.ServiceRequest.waterWasteTimeToReachText(selectedValue));
            } else if ("waterWasteTimeOccurs".equals(listType)) {
               requestData.setWaterWasteTimeOccursResId(selectedValue);
               requestData.setWaterWasteTimeOccurs(app.core.model.ServiceRequest.waterWasteTimeOccursText(selectedValue));
            }
         } else if (caller.equalsIgnoreCase("PickListMultiple")) {
           String listType = extras.getString("listType");
           if ("waterWasteDaysOccurs".equals(listType)) {
              ArrayList<Integer> selectedValues = extras.getIntegerArrayList("selectedValues");
              // An empty selection leaves the stored days unchanged. Otherwise the chosen resource
              // ids are turned into day names and joined with commas.
              if (selectedValues.size() > 0) {
                 List<String> daysNames = app.core.model.ServiceRequest.dayResourcesToNames(app.core.model.ServiceRequest.toShortDayResources(selectedValues));
                 String dayTags = null;
                 if (daysNames == null || daysNames.isEmpty()) {
                   dayTags = null;
                 } else {
                   dayTags = StringUtils.join(daysNames, ",");
                 }

                 requestData.setWaterWasteDaysOccur(dayTags);
              }
           }
         } else if (caller.equalsIgnoreCase("RequestMap")) {
            String sLat = extras.getString("Latitude");
            String sLng = extras.getString("Longitude");
            String addr1 = extras.getString("Address1");
            String addr2 = extras.getString("Address2");
            // A location chosen on the map takes priority, so an automatic update must not
            // overwrite it afterwards.
            if (locationTracker.isRunning()) {
               locationTracker.stop();
               locationTracker.setRunning(false);
            }
            Double lat = null;
            Double lng = null;
            // Empty coordinate strings leave lat and lng null. A parse failure is logged, and
            // whichever value was not parsed stays null. The address lines are stored either way.
            if (sLat.length() > 0 && sLng.length() > 0) {
               try {
                  // The joined address text is used only as the Location's provider label.
                  lastLocation = new Location(StringUtils.joinNonEmpty(addr1, addr2));
                  lat = Double.parseDouble(sLat);
                  lng = Double.parseDouble(sLng);
                  lastLocation.setLatitude(lat);
                  lastLocation.setLongitude(lng);
               } catch (Exception err) {
                  Log.e("PelveRioSource", "RequestDescFragment.processIncomingData() Exception caught.  "+StringUtils.describeException(err));
               }
            }
            requestData.setLocation(lat, lng, addr1, addr2);
         } else if (caller.equalsIgnoreCase("SubmitRequestFragment")) {
            requestData.setDescription(extras.getString("desc"));
         }

      } else {
         // No arguments means the screen was opened fresh, so focus starts on the request type
         // button.
         requestTypeButton.requestFocus();
      }
      updateFieldsForType();
   }
   @Override
   public void onToggle(boolean val) {
      if (val == true) {
        launchImagePicker();
      }
   }
   protected void enableTextInput() {
      // Switches the field from TYPE_NULL so the keyboard can appear after the first touch.
      locationText.setInputType(InputType.TYPE_CLASS_TEXT);
   }
   @Override
   public int getTitleResId(Context context) {
      return R.string.titleRequestDesc;
   }
   @Override
   public String getSubtitle(Context context) {
      return null;
   }
   public void setLocation(Location loc) {
      lastLocation = loc;
   }
   @Override
   public void onResume() {
      super.onResume();
      ServiceRequest req = requestData;
      int requestTypeResId = req.getRequestTypeResId();
      if (requestTypeResId > 0) {
         requestTypeText.setText(activity.getString(requestTypeResId));
      }

      String location = StringUtils.joinNonEmpty(req.getAddressLine1(), req.getAddressLine2());
      if (location.length() > 0) {
         locationText.setText(location);
      }

      // The int *ResId fields carry the string
      // resource ids picked for request type, surface type, water waste type, time to reach and
      // time occurs. A value of 0 or less means nothing picked, and the row keeps its current
      // text.
      int surfaceTypeResId = req.getSurfaceTypeResId();
      if (surfaceTypeResId > 0) {
         surfaceText.setText(activity.getString(surfaceTypeResId));
      }

      int wasteTypeResId = req.getWaterWasteTypeResId();
      if (wasteTypeResId > 0) {
         wasteTypeText.setText(activity.getString(wasteTypeResId));
      }

      int reachTimeResId = req.getWaterWasteTimeToReachResId();
      if (reachTimeResId > 0) {
         timeToReachText.setText(activity.getString(reachTimeResId));
      }

      if (req.getWaterWasteTimeOccursResId() > 0) {
        timeOccursText.setText(activity.getString(req.getWaterWasteTimeOccursResId()));
      }

      dayOccursText.setText(app.core.model.ServiceRequest.formatDays(activity, req.getWaterWasteDaysOccur()));

      descEditText.setText(req.getDescription());
      showImages(images);
      activity.setProgressIndeterminate(false);
   }
   /**
    * Passing true shows the example text under the description. Passing false hides it and also
    * empties the description field, so a type change wipes text that requestData does not yet
    * hold.
    */
   public void showTip(boolean showTip, String example) {
      if (showTip) {
        descExampleText.setText(example);
        descExampleText.setVisibility(View.VISIBLE);
      } else {
        descEditText.setText("");
        descExampleText.setVisibility(View.GONE);
      }
   }
   /**
    * An empty list collapses the whole row. Otherwise all views are hidden, and views 1..n are
    * filled and shown for n images. For example, two images show views 1 and 2 and leave views 3
    * to 5 gone.
    */
   public void showImages(List<Bitmap> images) {
      if (images.size() == 0) {
        imagesRow.setVisibility(View.GONE);
      } else {
        ImageView img = null;
        hideImageViews();
        imagesRow.setVisibility(View.VISIBLE);
        for (int i = 0; i < images.size(); i++) {
           Bitmap image = images.get(i);
           switch (i) {
           case 0:
              img = image1View;
              break;
           case 1:
              img = image2View;
              break;
           case 2:
              img = image3View;
              break;
           case 3:
              img = image4View;
              break;
           case 4:
              img = image5View;
              break;
           }
           img.setImageBitmap(image);
           img.setVisibility(View.VISIBLE);
        }
      }
   }
   @Override
   public void onStart() {
      Log.v("PelveRioSource", "RequestDescFragment.onStart()");
      super.onStart();

      if (locationText.getText().toString().trim().length() == 0) {
         if (locationTracker == null) {
            locationTracker = new AddressManager(getActivity(), this);
            locationTracker.setRunning(true);
         }
         locationTracker.start();
      }

      // Runs before onResume, so returned choices are in requestData when onResume fills the
      // views.
      setupPickedData();
   }
   /**
    * The label and divider always take the same visibility as the row.
    */
   public void setLocationRowVisible(boolean show) {
      int vis = View.VISIBLE;
      if (show) {
        locationRow.setVisibility(vis);
      } else {
        vis = View.GONE;
        locationRow.setVisibility(vis);
      }
      locationLabel.setVisibility(vis);
      locationDivider.setVisibility(vis);
   }
   public void showAlert(String title, String message) {
      AndroidUtils.showAlert(getActivity(), title, message);
   }
   /**
    * Hiding clears only the displayed surface text; requestData keeps its values.
    */
   public void setSurfaceRowVisible(boolean show) {
      if (show) {
        surfaceRow.setVisibility(View.VISIBLE);
        surfaceDivider.setVisibility(View.VISIBLE);
      } else {
        surfaceRow.setVisibility(View.GONE);
        surfaceDivider.setVisibility(View.GONE);
        surfaceText.setText("");
      }
   }
   /**
    * Highlights the tapped thumbnail and offers two items, "remove" at index 0 and "cancel" at
    * index 1. The choice goes to onClick(DialogInterface, int) because this fragment is the
    * listener.
    */
   public void showImageOptions(ImageView img) {
      highlightImageView(img, true);
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      builder.setItems(
            new CharSequence[] { 
              getString(R.string.menuItemRemoveImage),
              getString(R.string.buttonCancel) }, this);
      builder.show();
   }

   /**
    * Hiding also blanks the four water-waste texts and sets the matching requestData values to
    * empty strings. As a result, a non-water-waste request does not carry stale water-waste
    * answers.
    */
   public void setWasteRowsVisible(boolean show) {
      if (show) {
        wasteTypeRow.setVisibility(View.VISIBLE);
        wasteTypeDivider.setVisibility(View.VISIBLE);
        wasteTypeText.setVisibility(View.VISIBLE);
        timeToReachRow.setVisibility(View.VISIBLE);
        timeToReachDivider.setVisibility(View.VISIBLE);
        timeOccursRow.setVisibility(View.VISIBLE);
        timeOccursDivider.setVisibility(View.VISIBLE);
        dayOccursRow.setVisibility(View.VISIBLE);
        dayOccursDivider.setVisibility(View.VISIBLE);
        dayOccursText.setVisibility(View.VISIBLE);
      } else {
        wasteTypeRow.setVisibility(View.GONE);
        wasteTypeDivider.setVisibility(View.GONE);
        wasteTypeText.setVisibility(View.GONE);
        timeToReachRow.setVisibility(View.GONE);
        timeToReachDivider.setVisibility(View.GONE);
        timeOccursRow.setVisibility(View.GONE);
        timeOccursDivider.setVisibility(View.GONE);
        dayOccursRow.setVisibility(View.GONE);
        dayOccursDivider.setVisibility(View.GONE);
        dayOccursText.setVisibility(View.GONE);
        wasteTypeText.setText("");
        timeToReachText.setText("");
        timeOccursText.setText("");
        dayOccursText.setText("");
        requestData.setWaterWasteType("");
        requestData.setWaterWasteTimeToReach("");
        requestData.setWaterWasteTimeOccurs("");
        requestData.setWaterWasteDaysOccur("");
      }
   }
   /**
    * A null bitmap passes through as null; anything else is scaled to 300x300 by AndroidUtils.
    */
   protected Bitmap scaleBitmap(Bitmap bitmap) {
     if (bitmap != null)
       return AndroidUtils.scaleBitmap(bitmap, 300, 300);
     else
        return null;
   }
   @Override
   public void onClick(DialogInterface dialog, int clickedBtnId) {
      ImageView id = null;
      switch (pendingImageIndex) {
      case 0:
         id = image1View;
         break;
      case 1:
         id = image2View;
         break;
      case 2:
         id = image3View;
         break;
      case 3:
         id = image4View;
         break;
      case 4:
         id = image5View;
         break;
      }
      if (id != null) {
         if (clickedBtnId == 0) {
            images.set(pendingImageIndex, null);
            images.remove(pendingImageIndex);
            showImages(images);
         }
         highlightImageView(id, false);
         pendingImageIndex = -1;
      }
   }
   @Override
   public void onClick(View v) {
      activity.hideKeyboard();
      if (v.equals(requestTypeButton)) {
         // Show the list of request types
         listener.launchPicker(UserRequestRepository.getRequestTypeResIds(), "requestType", R.string.titleRequestType);
      } else if (v.equals(takePictureButton)) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A full list offers only "remove all". A partly filled list offers camera, library and
        // "remove all", and an empty list offers camera and library.
        CharSequence[] options = images.size() == maxImages ?
              new CharSequence[] { getString(R.string.menuItemRemoveAllImages) } :
              (images.size() > 0 ?
                 new CharSequence[] { 
                    getString(R.string.menuItemCamera),
                    getString(R.string.menuItemPhotoLib),
                    getString(R.string.menuItemRemoveAllImages)
                 }
                 :
                 new CharSequence[] { 
                    getString(R.string.menuItemCamera),
                    getString(R.string.menuItemPhotoLib)
                 });
        builder.setNegativeButton(getString(R.string.buttonCancel), null);
        builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  // The spinner goes on before the choice is acted on. For camera and library it
                  // stays on until onResume or onPause turns it off after leaving the screen.
                  activity.setProgressIndeterminate(true);
                  int selectedIdx = which;
                  if (images.size() == maxImages && which == 0) {
                    // Replace option Camera with Remove all images
                    selectedIdx = 2; // this refers to position of Remove all images in menu when 3 options are shown.
                  }
                  if (selectedIdx == 0) {
                    // Take picture from camera
                    Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(i, 993);
                  } else if (selectedIdx == 1) {
                    // Select picture from storage
                    // Check permissions
                    if (  ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                      android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                    } else {
                      launchImagePicker();
                    }
                  } else if (selectedIdx == 2) {
                    // Remove all images
                    images.clear();
                    image1View.setImageBitmap(null);
                    image2View.setImageBitmap(null);
                    image3View.setImageBitmap(null);
                    image4View.setImageBitmap(null);
                    image5View.setImageBitmap(null);
                    image1View.setVisibility(View.INVISIBLE);
                    image2View.setVisibility(View.INVISIBLE);
                    image3View.setVisibility(View.INVISIBLE);
                    image4View.setVisibility(View.INVISIBLE);
                    image5View.setVisibility(View.INVISIBLE);
                    imagesRow.setVisibility(View.GONE);
                    // No screen opens here, so the spinner shown above is hidden again.
                    activity.setProgressIndeterminate(false);
                  }
               }
        });
        builder.show();
      } else if (v.equals(locationButton)) {
         locationTracker.stop();
         locationTracker.setRunning(false);
         activity.setProgressIndeterminate(true);
         List<String> addresses;
         Double lat = null, lng = null;
         if (locationEdited) {
            addresses = new ArrayList<String>();
            addresses.add(locationText.getText().toString());
            addresses.add("");
         } else {
            if (lastLocation != null) {
               lat = lastLocation.getLatitude();
               lng = lastLocation.getLongitude();
               try {
                  addresses = locationTracker.getAddressesForLocation(lastLocation, 1);
                  // Any lookup result other than exactly two lines, for example a single line, is
                  // replaced by the getAddress string plus an empty second line.
                  if (addresses.size() != 2) {
                     addresses = new ArrayList<String>();
                     addresses.add(locationTracker.getAddress(lastLocation));
                     addresses.add("");
                  }
               } catch (Exception err) {
                  addresses = new ArrayList<String>();
                  addresses.add("");
                  addresses.add("");
                  Log.e("PelveRioSource", "RequestDescFragment.onClick() Exception caught.  "+StringUtils.describeException(err));
               }
            } else {
               addresses = new ArrayList<String>();
               addresses.add("");
               addresses.add("");
            }
         }
         
         listener.showRequestMap(lat, lng, addresses.get(0), addresses.get(1)); 
      } else if (v.equals(surfaceButton)) {
         listener.launchPicker(UserRequestRepository.getSurfaceTypeResIds(), "surfaceType", R.string.titleRequestSurface);
      } else if (v.equals(wasteTypeButton)) {
         listener.launchPicker(UserRequestRepository.getWasteTypeResIds(), "waterWasteType", R.string.titleWaterWasteType);
      } else if (v.equals(timeToReachButton)) {
         listener.launchPicker(UserRequestRepository.getTimeToReachResIds(), "waterWasteTimeToReach", R.string.titleWaterWasteTimeToReach);
      } else if (v.equals(timeOccursButton)) {
         listener.launchPicker(UserRequestRepository.getTimeOccursResIds(), "waterWasteTimeOccurs", R.string.titleWaterWasteTimeOccur);
      } else if (v.equals(dayOccursButton)) {
         // The stored comma-separated day names are turned back into resource ids so the
         // multi-picker opens with them selected. No stored days means a null selection.
         String[] dayTags = requestData.splitWaterWasteDaysOccur();
         ArrayList<Integer> selectedDays = null;

         if (dayTags != null && dayTags.length > 0) {
            selectedDays = app.core.model.ServiceRequest.dayNamesToLongResources(dayTags);
         }
         
         listener.launchMultiPicker(UserRequestRepository.getWeekdayResIds(), "waterWasteDaysOccurs", selectedDays, R.string.titleWaterWasteDaysOccur);
      } else if (v.equals(image1View)) {
         // The index is stored before the dialog opens because the dialog callback receives only
         // the chosen item.
         pendingImageIndex = 0;
         showImageOptions(image1View);
      } else if (v.equals(image2View)) {
         pendingImageIndex = 1;
         showImageOptions(image2View);
     } else if (v.equals(image3View)) {
        pendingImageIndex = 2;
        showImageOptions(image3View);
     } else if (v.equals(image4View)) {
        pendingImageIndex = 3;
        showImageOptions(image4View);
     } else if (v.equals(image5View)) {
        pendingImageIndex = 4;
        showImageOptions(image5View);
     }

   }
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
     inflater.inflate(R.menu.requestdesc_actions, menu);
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     View v = inflater.inflate(R.layout.fragment_request_desc, container, false);

     // UI elements
     requestTypeButton = (ImageButton)v.findViewById(R.id.btnGetReqType);
     requestTypeButton.setOnClickListener(this);
     requestTypeText = (TextView)v.findViewById(R.id.txtRequestType);
     locationRow = (LinearLayout)v.findViewById(R.id.rowLocation);

     locationText = (EditText)v.findViewById(R.id.txtLocation);

     // The keyboard shows a Done action for the location field.
     locationText.setImeOptions(EditorInfo.IME_ACTION_DONE);
     // Text input on the location field starts disabled and is enabled
     // once the user touches the field.
     locationText.setInputType(InputType.TYPE_NULL);
     // Forwards the touch to the EditText itself so the cursor still moves, then enables text
     // input and performs a click. Returning true consumes the event.
     locationText.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
           locationText.onTouchEvent(motionEvent);
           enableTextInput();
           view.performClick();
           return true;
        }
     });

     // If user made edits to locationText, then locationEdited is set to
     // true.  Keep it false otherwise.
     locationText.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
           // Only changes made while the field has focus count as user edits. Text set by location
           // updates or by onResume while the field is unfocused leaves locationEdited false.
           if (locationText.isFocused()) {
              locationEdited = true;
           }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
     });

     // Without this call onCreateOptionsMenu is not invoked, and the Next action would not appear.
     setHasOptionsMenu(true);
     locationDivider = v.findViewById(R.id.location_divider);
     locationButton = (ImageButton)v.findViewById(R.id.btnGetLocation);
     locationButton.setOnClickListener(this);
     locationLabel = (TextView)v.findViewById(R.id.lblLocation);

     surfaceRow = (LinearLayout)v.findViewById(R.id.rowSurfaceType);
     surfaceText = (TextView)v.findViewById(R.id.txtSurfaceType);
     surfaceDivider = v.findViewById(R.id.surfaceScreenDivider);
     surfaceButton = (ImageButton)v.findViewById(R.id.btnGetSurfaceType);
     surfaceButton.setOnClickListener(this);

     wasteTypeRow = (LinearLayout)v.findViewById(R.id.rowWaterWasteType);
     wasteTypeText = (TextView)v.findViewById(R.id.txtWaterWasteType);
     wasteTypeDivider = v.findViewById(R.id.waterWasteScreenDivider);
     wasteTypeButton = (ImageButton)v.findViewById(R.id.btnGetWaterWasteType);
     wasteTypeButton.setOnClickListener(this);

     timeToReachRow = (LinearLayout)v.findViewById(R.id.rowWaterWasteTimeToReach);
     timeToReachText = (TextView)v.findViewById(R.id.txtWaterWasteTimeToReach);
     timeToReachDivider = v.findViewById(R.id.waterWasteTimeToReachScreenDivider);
     timeToReachButton = (ImageButton)v.findViewById(R.id.btnGetWaterWasteTimeToReach);
     timeToReachButton.setOnClickListener(this);

     timeOccursRow = (LinearLayout)v.findViewById(R.id.rowWaterWasteTimeOccurs);
     timeOccursText = (TextView)v.findViewById(R.id.txtWaterWasteTimeOccurs);
     timeOccursDivider = v.findViewById(R.id.waterWasteTimeOccursScreenDivider);
     timeOccursButton = (ImageButton)v.findViewById(R.id.btnGetWaterWasteTimeOccurs);
     timeOccursButton.setOnClickListener(this);

     dayOccursRow = (LinearLayout)v.findViewById(R.id.rowWaterWasteDayOccurs);
     dayOccursText = (TextView)v.findViewById(R.id.txtWaterWasteDayOccurs);
     dayOccursDivider = v.findViewById(R.id.waterWasteDayOccursScreenDivider);
     dayOccursButton = (ImageButton)v.findViewById(R.id.btnGetWaterWasteDayOccurs);
     dayOccursButton.setOnClickListener(this);

     takePictureButton = (ImageButton)v.findViewById(R.id.btnTakePicture);
     takePictureButton.setOnClickListener(this);
     imagesRow = (LinearLayout)v.findViewById(R.id.rowImages);

     image1View = (ImageView)v.findViewById(R.id.imgPic1);
     image1View.setOnClickListener(this);
     image2View = (ImageView)v.findViewById(R.id.imgPic2);
     image2View.setOnClickListener(this);
     image3View = (ImageView)v.findViewById(R.id.imgPic3);
     image3View.setOnClickListener(this);
     image4View = (ImageView)v.findViewById(R.id.imgPic4);
     image4View.setOnClickListener(this);
     image5View = (ImageView)v.findViewById(R.id.imgPic5);
     image5View.setOnClickListener(this);

     descEditText = (EditText)v.findViewById(R.id.txtDesc);
     descExampleText = (TextView)v.findViewById(R.id.txtDescExample);
     return v;

   }
}
