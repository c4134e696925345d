package app.dashboard.contract;

/** FilterSortSheet's presenter: start() loads the sort, filter or year list into the sheet's view. */
public interface FilterSortPresenter {

    void start();
}
