package viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import api.ApiClient
import api.LoadingState
import app.interaction.InteractionViewModel
import com.cybenex.contentdocument.models.ContentDocument
import com.cybenex.dashboard.newmodels.Sort
import errors.ApiException
import errors.ErrorType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import viewmodels.ApiResults

/**
 * The document screens' view model: one folder of the hub's documents, or a user's own documents
 * (userId other than -1), with the chosen sort and filter kept across configuration changes.
 * isSearching tells whether the last load was a search.
 */
open class ContentDocumentViewModel(application: Application) : InteractionViewModel(application) {

    val documents = MutableLiveData<ContentDocument>()
    val errors = MutableLiveData<Throwable>()
    val isSearching = MutableLiveData(false)
    var sort: Sort? = null
    var filter: Sort? = null
    private val disposables = CompositeDisposable()

    fun loadDocuments(params: HashMap<String, String>, documentId: Int, userId: Int) {
        val call = if (userId != -1) {
            ApiClient.getInstance().getUserDocument(userId, params)
        } else {
            ApiClient.getInstance().getFolderDetails(documentId, params)
        }
        isSearching.value = params.containsKey("search")
        disposables.add(call
            .map { ApiResults.data(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingState.value = LoadingState.LOADING }
            .doFinally { loadingState.value = LoadingState.LOADING_COMPLETED }
            .subscribe({ documents.value = it }, { errors.value = ApiException(it, ErrorType.ERROR_VIEW) }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
