/*
 * Works out how much to shrink a decoded image. computeSampleSize gives an integer subsampling
 * factor and computeScale a float factor, both from source and target sizes under a scale type.
 * defineTargetSize takes the target size from the view and falls back to a maximum size per side.
 */
package image.util;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import image.target.ViewAware;

public final class ImageSizeCalculator {

	public static int computeSampleSize(ImageSize srcSize, ImageSize targetSize,
			ViewScaleType scaleType, boolean powerOf2Scale) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();
		final int widthRatio = srcWidth / targetWidth;
		final int heightRatio = srcHeight / targetHeight;
		int scale = 1;

		switch (scaleType) {
		case FIT_INSIDE:
			if (powerOf2Scale) {
				int halfWidth = srcWidth / 2;
				int halfHeight = srcHeight / 2;

				// keep doubling while either side still reaches its target
				while ((halfWidth / scale) >= targetWidth
						|| (halfHeight / scale) >= targetHeight) {
					scale *= 2;
				}
			} else {
				scale = Math.max(widthRatio, heightRatio);
			}
			break;
		case CROP:
			if (powerOf2Scale) {
				int halfWidth = srcWidth / 2;
				int halfHeight = srcHeight / 2;

				// keep doubling while both sides still reach their targets
				while (halfWidth / scale >= targetWidth
						&& halfHeight / scale >= targetHeight) {
					scale *= 2;
				}
			} else {
				scale = Math.min(widthRatio, heightRatio);
			}
			break;
		}

		// The ratios are 0 when the source is smaller than the target, so the result is kept at
		// least 1.
		return scale < 1 ? 1 : scale;
	}

	public static float computeScale(ImageSize srcSize, ImageSize targetSize,
			ViewScaleType scaleType, boolean powerOf2Scale) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();
		final float widthScale = (float) srcWidth / targetWidth;
		final float heightScale = (float) srcHeight / targetHeight;

		// The deciding side keeps its target and the other side is derived from it. For 1000x800
		// into 100x100 with FIT_INSIDE, widthScale 10 ≥ heightScale 8, so targetHeight = 800/10 =
		// 80.
		if ((scaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale)
				|| (scaleType == ViewScaleType.CROP && widthScale < heightScale)) {
			targetHeight = (int) (srcHeight / widthScale);
		} else {
			targetWidth = (int) (srcWidth / heightScale);
		}
		// Without power-of-2, only a shrink on both sides returns a factor (here 100/1000 = 0.1),
		// and anything else gives 1. With power-of-2, any change on both sides counts, so a 50x50
		// source into 100x100 returns 2.
		if ((!powerOf2Scale && targetWidth < srcWidth && targetHeight < srcHeight)
				|| (powerOf2Scale && targetWidth != srcWidth && targetHeight != srcHeight)) {
			return (float) targetWidth / srcWidth;
		}
		return 1;
	}

	public static ImageSize defineTargetSize(ViewAware imageAware,
			ImageSize maxImageSize) {
		// Each non-positive view side falls back on its own, so a 0x300 view with a maximum of
		// 480x800 gives 480x300.
		int width = imageAware.getWidth();
		if (width <= 0)
			width = maxImageSize.getWidth();

		int height = imageAware.getHeight();
		if (height <= 0)
			height = maxImageSize.getHeight();

		ImageSize target = new ImageSize(width, height);
		return target;
	}


}
