package navitems;

/** One tab of the dashboard's bottom bar; the feature type says which screen it opens. */
public class BottomTabItem {
    private int featureType;
    private String title;
    private String icon;

    public int getFeatureType() {
        return featureType;
    }

    public void setFeatureType(int featureType) {
        this.featureType = featureType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
