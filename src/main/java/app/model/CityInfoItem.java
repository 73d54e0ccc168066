package app.model;

public class CityInfoItem {
	
	private int labelResId;
	private String label;
	
	/**
	 * The url argument becomes the label; id is the label's resource id.
	 */
	public CityInfoItem(String url, int id) {
		super();
		this.label = url;
		this.labelResId = id;
	}
	
	public int getLabelResId() { return this.labelResId; }
	public String getLabel() { return this.label; }
}
