package viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import api.LoadingState
import com.cybenex.contentdocument.models.ContentDocument
import com.cybenex.dashboard.newmodels.Sort

/**
 * GeneralDocumentFragment's view model: the same folder load as ContentDocumentViewModel under the
 * names that screen uses (filterMode -1 = the hub folder, otherwise the user whose documents show).
 */
class GeneralDocumentViewModel(application: Application) : ContentDocumentViewModel(application) {

    val contentDocumentLiveData: MutableLiveData<ContentDocument> get() = documents
    val errorLiveData: MutableLiveData<Throwable> get() = errors
    val searchModeLiveData: MutableLiveData<Boolean> get() = isSearching
    val loadStateLiveData: MutableLiveData<LoadingState> get() = loadingState
    var selectedSort: Sort?
        get() = sort
        set(value) { sort = value }
    var selectedFilter: Sort?
        get() = filter
        set(value) { filter = value }

    fun fetchDocuments(params: HashMap<String, String>, folderId: Int, filterMode: Int) {
        loadDocuments(params, folderId, filterMode)
    }
}
