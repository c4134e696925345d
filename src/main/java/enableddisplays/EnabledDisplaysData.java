package enableddisplays;

import java.util.ArrayList;

/** Request types for switching displays on and off. */
public class EnabledDisplaysData {

    /** Body that sets the enabled flag of the given displays. */
    public static class EnabledDisplaysRequest {
        private ArrayList<Integer> displayIds;
        private boolean enabled;

        public ArrayList<Integer> getDisplayIds() {
            return displayIds;
        }

        public void setDisplayIds(ArrayList<Integer> displayIds) {
            this.displayIds = displayIds;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
