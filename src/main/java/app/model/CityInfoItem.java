package app.model;

public class CityInfoItem {
	
	private int labelResId;
	private String code;
	
	/**
	 * The code argument is the item's page code; labelResId is the label's resource id.
	 */
	public CityInfoItem(String code, int labelResId) {
		super();
		this.code = code;
		this.labelResId = labelResId;
	}
	
	public int getLabelResId() { return this.labelResId; }
	public String getCode() { return this.code; }
}
