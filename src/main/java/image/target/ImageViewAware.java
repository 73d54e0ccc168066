/*
 * Wraps an ImageView as a ViewAware target through a WeakReference, so holding the wrapper does
 * not keep the view alive. Every method first dereferences it: the setters return false and the
 * sizes return 0 once the view is collected. Width and height are each resolved from the measured
 * size, then the layout params, then the view's maximum size.
 */
package image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import image.util.LogUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class ImageViewAware implements ViewAware {

	protected Reference<ImageView> viewReference;
	/**
	 * When false, the measured size is skipped and only the layout params and the maximum size are
	 * consulted.
	 */
	protected boolean checkActualSize;

	public ImageViewAware(ImageView imageView) {
		this(imageView, true);
	}

	public ImageViewAware(ImageView imageView, boolean checkActualViewSize) {
		this.viewReference = new WeakReference<ImageView>(imageView);
		this.checkActualSize = checkActualViewSize;
	}

	// Reads a private int field of ImageView by reflection; 0 when unset or unreadable.
	private static int getMaxDimensionField(Object intallObj, String name) {
		int intallVal = 0;
		try {
			Field field = ImageView.class.getDeclaredField(name);
			field.setAccessible(true);
			int fieldValue = ((Integer) field.get(intallObj)).intValue();
			// Only values strictly between 0 and Integer.MAX_VALUE count, so an unlimited maximum
			// reads as 0.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				intallVal = fieldValue;
			}
		} catch (Exception e) {
			LogUtils.logError(e);
		}
		return intallVal;
	}

	@Override
	public boolean isCollected() {
		return viewReference.get() == null;
	}

	@Override
	public int getViewHashCode() {
		ImageView imageView = viewReference.get();
		// Once the view is gone, the wrapper's own hash is returned instead.
		return imageView == null ? super.hashCode() : imageView.hashCode();
	}

	@Override
	public boolean setDrawable(Drawable image) {
		ImageView imageView = viewReference.get();
		if (imageView != null) {
			imageView.setImageDrawable(image);
			return true;
		}

		return false;
	}

	@Override
	public int getWidth() {
		ImageView imageView = viewReference.get();
		if (imageView != null) {
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			int width = 0;
			// A WRAP_CONTENT view's measured size is skipped. MATCH_PARENT (-1) and WRAP_CONTENT
			// (-2) are not positive, so they fall through to the maximum width. Example:
			// params.width 200 on a view not yet laid out gives 200; WRAP_CONTENT with a maximum
			// of 300 gives 300; nothing set gives 0.
			if (checkActualSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
				width = imageView.getWidth();
			}
			if (width <= 0 && params != null)
				width = params.width;
			if (width <= 0)
				width = getMaxDimensionField(imageView, "mMaxWidth");
			LogUtils.logWarn("width = " + width);
			return width;
		}
		return 0;
	}

	@Override
	public int getHeight() {
		ImageView imageView = viewReference.get();
		if (imageView != null) {
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			int height = 0;
			// Follows the same three steps as getWidth, using the height fields.
			if (checkActualSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				height = imageView.getHeight();
			}
			if (height <= 0 && params != null)
				height = params.height;
			if (height <= 0)
				height = getMaxDimensionField(imageView, "mMaxHeight");
			LogUtils.logWarn("height = " + height);
			return height;
		}
		return 0;
	}

	@Override
	public ViewScaleType getScaleType() {
		ImageView imageView = viewReference.get();
		if (imageView != null) {
			return ViewScaleType.fromImageView(imageView);
		}
		return null;
	}

	@Override
	public ImageView getWrappedView() {
		return viewReference.get();
	}
	
	@Override
	public boolean setBitmap(Bitmap image) {
		ImageView imageView = viewReference.get();
		if (imageView != null) {
			imageView.setImageBitmap(image);
			return true;
		}
		return false;
	}

}
