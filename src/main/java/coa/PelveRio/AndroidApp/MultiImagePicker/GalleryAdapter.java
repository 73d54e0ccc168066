/*
 * Backs a grid of local images for multi-selection, where each ImageItem holds a file path and a
 * selected flag. getView reuses rows through a ViewHolder stored in the view tag and loads each
 * thumbnail asynchronously from its file path with Universal Image Loader. toggleSelection flips
 * an item's flag and updates the mark on the row passed in, and getSelectedItems collects the
 * flagged items in list order.
 */
package coa.PelveRio.AndroidApp.MultiImagePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import coa.PelveRio.AndroidApp.R;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    /**
     * Read only when a row is first inflated, so it must be set before the grid first draws to
     * reach every row.
     */
    private boolean showCheckbox;
    /**
     * Owned by the adapter; setItems copies the caller's entries into it rather than keeping the
     * caller's list.
     */
    private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
    private LayoutInflater inflater;

    ImageLoader imageLoader;

    public GalleryAdapter(Context context, ImageLoader imageLoader) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
    }

    public void setItems(ArrayList<ImageItem> data) {
        try {
            items.clear();
            items.addAll(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if copying failed, so the grid redraws with whatever the list now holds.
        notifyDataSetChanged();
    }

    public void toggleSelection(View view, int position) {
        if (items.get(position).selected)
            items.get(position).selected = false;
        else
            items.get(position).selected = true;

        // The view must be a row from getView, whose tag holds the ViewHolder; the mark is updated
        // directly, so the change shows without a full redraw.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.selectedMark.setSelected(items.get(position).selected);
    }

    public class ViewHolder {
        ImageView imageView;
        ImageView selectedMark;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return items.get(position);
    }
    
    public ArrayList<ImageItem> getSelectedItems() {
    	ArrayList<ImageItem> result = new ArrayList<ImageItem>();
    	// Walks in list order, so flags on positions 3 and 1 give [item 1, item 3].
    	for(int i = 0 ; i < items.size() ; i++) {
    		if(items.get(i).selected)
    			result.add(items.get(i));
    	}
    	return result;
    }

    public boolean isSelected(View view, int position) {
        return items.get(position).selected;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change whenever setItems reorders or replaces the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.multi_image_gallery_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.imgQueue);
            holder.selectedMark = (ImageView) view.findViewById(R.id.imgQueueMultiSelected);
            // Visibility is fixed here at inflation, and recycled rows keep it.
            holder.selectedMark.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
            view.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        holder.imageView.setTag(position);
        try {
            // Items store plain paths, so the file scheme is prefixed for the loader.
            imageLoader.displayImage("file://" + items.get(position).path, holder.imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Shows the placeholder as loading starts, so a recycled row does not briefly
                    // show its previous image.
                    holder.imageView.setImageResource(R.drawable.no_media);
                    super.onLoadingStarted(imageUri, view);
                }
            });
            // Without check boxes the mark stays hidden and its state is left as is.
            if (showCheckbox)
                holder.selectedMark.setSelected(items.get(position).selected);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
