/*
 * Holds one gallery image's file path and its selection flag.
 */
package coa.PelveRio.AndroidApp.MultiImagePicker;

public class ImageItem {
	public boolean selected = false;
	public String path;
}
