/*
 * Mutable request body holding the fields of a new display, which are filled in through setters
 * before it is sent.
 */
package displayquery;

import java.util.ArrayList;

/** Body that creates a display: name, enabled flag, location, setting, groups and time zone. */
public class DisplayQueryRequest {
    private String name;
    private boolean enabled;
    /**
     * With no defaults given, the ids stay 0 and enabled stays false until their setters are
     * called.
     */
    private int locationId;
    private int settingId;
    /**
     * This field stays null until setGroupIds is called. The list is stored by reference, so later
     * changes to the caller's list show up here.
     */
    private ArrayList<Integer> groupIds;
    private String timeZone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getSettingId() {
        return settingId;
    }

    public void setSettingId(int settingId) {
        this.settingId = settingId;
    }

    public ArrayList<Integer> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(ArrayList<Integer> groupIds) {
        this.groupIds = groupIds;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
