package com.cybenex.dashboard.newmodels.apppermissionmodels;

/** One search section or toolbar action: whether it is shown and in which order. */
public class SearchOption {
    private boolean enabled;
    private int order;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
