package presenters;

import android.app.Application;

import app.interaction.InteractionViewModel;

/** SearchDepartmentListActivity's view model: the department list loads in the activity itself; only the base members are used. */
public class DepartmentListPresenter extends InteractionViewModel {

    public DepartmentListPresenter(Application application) {
        super(application);
    }
}
