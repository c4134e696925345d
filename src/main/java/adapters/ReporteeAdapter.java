package adapters;

import com.cybenex.base.model.UserData;

/** Selected reportees of a survey; the host drops a removed one from its selection. */
public final class ReporteeAdapter {

    private ReporteeAdapter() {
    }

    public interface OnReporteeRemovedListener {
        void onReporteeRemoved(int position, UserData item);
    }
}
