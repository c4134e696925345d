/*
 * Holds the icon resource, display title and tag for one picker option; the tag is what a tap
 * reports back.
 */
package app.mediapicker;

public class OptionItem {

    public int iconRes;
	public String title, tag;
	
	
	public int getIconRes() {
		return iconRes;
	}

    public String getTitle() {
		return title;
	}

	public String getTag() {
		return tag;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

    
}
