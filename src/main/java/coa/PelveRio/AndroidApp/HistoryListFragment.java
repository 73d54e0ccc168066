/*
 * Shows a list of service requests with a normal row layout and an edit (multi-select) row layout,
 * both supplied by the MyHistoryFragment host given to setActions. setActions must come before
 * setItems, which reads both layouts, clears the selection and installs a HistoryAdapter backed by
 * the same items list. setEditMode swaps in a fresh adapter to change layouts and keeps the scroll
 * position. In edit mode a row tap toggles its check box and forwards the click to the external
 * check listener; otherwise the host opens the item. Leaving edit mode, including on pause, drops
 * the selection.
 */
package coa.PelveRio.AndroidApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.PelveRio.AndroidApp.MyHistoryFragment;
import app.model2.ServiceRequest;
import app.util.AndroidUtils;
import app.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class HistoryListFragment extends ListFragment {

	/**
	 * Host that supplies row layouts, localized strings and the open-detail and resend actions;
	 * setItems dereferences it, so it must be set first.
	 */
	private MyHistoryFragment actions;

	private boolean editMode;
	/**
	 * Server ids of checked rows; leaving edit mode sets this to null, so read it through
	 * getSelectedIds, which recreates an empty list.
	 */
	private List<Long> selectedIds;
	private List<ServiceRequest> items;

	private HistoryAdapter adapter;
	private int normalLayoutId;
	private int editLayoutId;

	private View.OnClickListener checkClickListener;

	/**
	 * Gets the currently selected ids, in case edit mode was applied.
	 */
	public List<Long> getSelectedIds() {
	  if(selectedIds == null) selectedIds = new ArrayList<Long>();
	  return selectedIds;
	}

	/**
	 * Returns the current edit mode.
	 */
	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Sets the item list to be displayed.
	 */
	public void setItems(List<ServiceRequest> items) {
		this.items = items;
		this.editMode = false;
		// A new item list always starts outside edit mode with nothing selected.
		this.selectedIds = new ArrayList<Long>();
		this.normalLayoutId = actions.getRowLayout();
		this.editLayoutId = actions.getEditRowLayout();

		// The adapter is backed by this same items list, so its count and getView's position
		// lookups agree.
		adapter = new HistoryAdapter(getActivity(), normalLayoutId);
		setListAdapter(adapter);
	}

	/**
	 * Sets the action handler object.
	 */
	public void setActions(MyHistoryFragment actions) {
		this.actions = actions;
	}

	/**
	 * Sets the check list click listener on the fragment.
	 */
	public void setCheckClickListener(View.OnClickListener checkClickListener) {
		this.checkClickListener = checkClickListener;
	}

	/**
	 * Turns the edit mode on/off.
	 */
	public void setEditMode(boolean editMode) {
		HistoryAdapter aux;
		ListView list = getListView();
		// Captured before the swap because installing a new adapter resets the list to its top; it
		// is restored at the end.
		int startPos = list != null ? list.getFirstVisiblePosition() : 0;

		if(editMode) {
			// Calling with the current mode keeps the adapter but still restores the scroll
			// position.
			if(!this.editMode) {
				this.editMode = true;
				// A new adapter makes the list drop rows inflated with the old layout, so getView
				// inflates fresh rows with the layout chosen by editMode.
				aux = new HistoryAdapter(getActivity(), this.editLayoutId);
				setListAdapter(adapter = aux);
			}
		}
		else {
			if(this.editMode) {
				this.editMode = false;
				this.selectedIds = null;
				aux = new HistoryAdapter(getActivity(), this.normalLayoutId);
				setListAdapter(adapter = aux);
			}
		}

		list = getListView();
		if(list != null) list.setSelection(startPos);
	}

	/**
	 * Listens for items being clicked.
	 *
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int position;

		/**
		 * Constructs a <code>ItemClickListener</code> for the item at the given position.
		 */
		ItemClickListener(int position) {
			this.position = position;
		}

		/**
		 * Toggles the check box in edit mode, otherwise asks actions to open the item.
		 */
		public void onClick(View v) {
			if(editMode) {
				CheckBox ch = (CheckBox) v.findViewById(R.id.myhistoryEditChoice);
				ch.setChecked(!ch.isChecked());
				// callOnClick runs the box's own listener, which getView set to
				// checkClickListener, so a row tap acts like tapping the box with its new state.
				ch.callOnClick();
			}
			else {
				// Guards an empty list; position comes from the getView call that bound this row.
				if(items.size() > 0 && position >= 0) {
					ServiceRequest item;
					item = items.get(position);

					actions.openDetail(item);
				}
			}
		}

	}

	/**
	 * Custom adapter for ServiceRequest classes, providing custom rendering
	 *
	 */
	private class HistoryAdapter extends ArrayAdapter<ServiceRequest> {

		public HistoryAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(editMode ? editLayoutId : normalLayoutId, null);
			}
			if(items.size() > 0) {
				ServiceRequest s = items.get(position);
				if (s != null) {
					TextView name = (TextView) v.findViewById(R.id.Name);
					TextView reqDate = (TextView) v.findViewById(R.id.RequestDate);
					ImageView avatar = (ImageView) v.findViewById(R.id.userrequestimage);
					CheckBox cbx = (CheckBox) v.findViewById(R.id.myhistoryEditChoice);
					TextView status = (TextView) v.findViewById(R.id.status);
					Button btn = (Button) v.findViewById(R.id.btnResend);

					if(btn != null) {
						// The tag holds the row position, which the click handler reads back to
						// fetch its request.
						btn.setTag(position);
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View item) {
								Integer i = (Integer) item.getTag();
								if(i != null) {
									ServiceRequest sr = items.get(i);
									if(sr.countImages() > 0) {
										// stored images are raw bytes unless an earlier tap decoded them; decode those before resending
										ArrayList<Object> decodedImages = new ArrayList<Object>();
										for(Object raw : sr.getImages()) {
											decodedImages.add(raw instanceof byte[] ? AndroidUtils.decodeBitmap((byte[]) raw) : raw);
										}
										sr.setImages(decodedImages);
									}
									actions.resendRequest(sr);
								}
							}
						});
					}
					if (cbx != null && checkClickListener != null) {
						Long id = s.getServerId();
						cbx.setOnClickListener(checkClickListener);
						// The tag carries the server id, not the position, for the external check
						// listener.
						cbx.setTag(id);
						if(isEditMode()) {
							// Recycled rows keep their last checked state, so it is reset on every
							// bind; e.g. with selectedIds [7], only the row whose server id is 7
							// shows checked.
							cbx.setChecked(getSelectedIds().contains(id));
						}
					}
					// A new listener per bind, because a recycled row may now show a different
					// position.
					v.setOnClickListener(new ItemClickListener(position));

					if (name != null) {
						name.setText(actions.getString(app.core.model.ServiceRequest.requestTypeResource(s.getRequestType())));
					}
					if (reqDate != null) {
						reqDate.setText(s.getRequestDate());
					}
					if(status != null) {
						status.setText(StringUtils.padRight(actions.getString(app.core.model.ServiceRequest.statusResource(s.getStatus())), 10));
					}
					if (avatar != null) {
						if(s.countImages() > 0 && s.getImage(0) instanceof Bitmap) {
							// A resend tap has already decoded the images in place
							avatar.setImageBitmap((Bitmap) s.getImage(0));
						}
						else if(s.countImages() > 0) {
							// Otherwise the first image is still raw bytes; it is decoded for the
							// thumbnail only, and the stored bytes stay unchanged.
							ByteArrayInputStream bis = new ByteArrayInputStream((byte[]) s.getImage(0));
							BitmapFactory.Options o = new BitmapFactory.Options();
							o.inScaled = true;
							// Sample size 2 decodes at half width and height, e.g. a 1024x768
							// photo becomes 512x384, a quarter of the pixels.
							o.inSampleSize = 2;
							o.inPurgeable = true;
							Bitmap bmp = BitmapFactory.decodeStream(bis, null, o);
							avatar.setImageBitmap(bmp);
						}
						else {
							// Clears any picture left on a recycled row.
							avatar.setImageBitmap(null);
						}
					}
				}
			}
			return v;
		}

	}

	/**
	 * Pausing also discards the selection, since leaving edit mode nulls selectedIds.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// turn off the edit mode
		setEditMode(false);
	}

}
