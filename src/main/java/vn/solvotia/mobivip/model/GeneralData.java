package vn.solvotia.mobivip.model;

/** A value (an id) with its display text, and an icon for the kinds that have one. */
public class GeneralData {
	private String icon;
	private String value;
	private String text;

	public GeneralData(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public GeneralData(String icon, String value, String text) {
		this(value, text);
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
