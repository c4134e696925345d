/*
 * Lists documents in one of two modes chosen by the arguments: folder mode loads at once from
 * onViewCreated, and search mode waits for searchDocuments. Both modes share one documents list,
 * which the ViewModel's documents observer clears and refills and the adapter displays. The
 * current searchQuery is kept in a field, so onRetry repeats the last search. Clicking a folder
 * pushes a new instance for that folder, and clicking a document opens its first attachment.
 */
package com.cybenex.contentdocument.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.DocumentListAdapter
import api.LoadingState
import app.interaction.BaseFragment
import com.cybenex.contentdocument.models.DocumentListModel
import com.cybenex.users.activities.UserListActivity
import com.cybenex.util.Utilities
import resources.AppHelper
import resources.AppStrings
import resources.IdRes
import resources.LayoutRes
import viewmodel.ContentDocumentViewModel
import viewmodel.ContentDocumentViewModelFactory

/**
 * One folder's documents ("extra_id"), opened from a document list; or, made with a list mode, the
 * search tab's document results: nothing loads until searchDocuments gets three characters or
 * more, and the search then covers nested folders.
 */
class ContentDocumentFragment : BaseFragment<ContentDocumentViewModel>(), DocumentListAdapter.OnItemClickListener {

    companion object {
        fun newInstance(extras: Bundle): ContentDocumentFragment {
            val fragment = ContentDocumentFragment()
            fragment.arguments = extras
            return fragment
        }

        fun newInstance(mode: UserListActivity.ListMode): ContentDocumentFragment {
            val extras = Bundle()
            // Only the presence of a value matters: onViewCreated turns searchMode on for any
            // non-empty value, whatever the mode is.
            extras.putString("extra_action", mode.name)
            return newInstance(extras)
        }
    }

    private val documents = ArrayList<DocumentListModel>()
    private lateinit var adapter: DocumentListAdapter
    private var label = ""
    private var documentId = 0
    private var searchMode = false
    private var searchQuery = ""

    override fun getLayoutId(): Int = LayoutRes.fragment_content_specific_document

    override fun getViewModelClass(): Class<ContentDocumentViewModel> = ContentDocumentViewModel::class.java

    override fun getViewModelFactory(): ViewModelProvider.Factory =
        ContentDocumentViewModelFactory(requireActivity().application, activity, arguments)

    override fun shouldUseToast(): Boolean = false

    override fun onRetry() {
        loadDocuments()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        label = args.getString("extra_label") ?: ""
        // getInt gives 0 when "extra_id" is absent, as it is for fragments made from a list mode.
        documentId = args.getInt("extra_id")
        searchMode = !TextUtils.isEmpty(args.getString("extra_action"))

        // The sort and filter bar belongs to the document screens that show them.
        view.findViewById<View>(IdRes.llSelection).visibility = View.GONE
        view.findViewById<View>(IdRes.mSwipeRefreshLayout).isEnabled = false
        adapter = DocumentListAdapter(this, requireActivity())
        adapter.setData(documents)
        val list = view.findViewById<RecyclerView>(IdRes.rvDocuments)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter

        // Each result replaces the whole list; a null result or a null documentList leaves the
        // list empty and shows the empty layout.
        viewModel.documents.observe(viewLifecycleOwner) { result ->
            documents.clear()
            result?.documentList?.let { documents.addAll(it) }
            adapter.notifyDataSetChanged()
            if (documents.isEmpty()) showEmptyLayout() else hideEmptyState()
        }
        viewModel.errors.observe(viewLifecycleOwner) { handleError(it) }
        // States other than LOADING and LOADING_COMPLETED leave the loader as it is.
        viewModel.loadingState.observe(viewLifecycleOwner) { state ->
            if (state == LoadingState.LOADING) showLoader() else if (state == LoadingState.LOADING_COMPLETED) hideLoader()
        }
        if (!searchMode) loadDocuments()
    }

    /** Search text of the search screen: three characters or more load the matches, less clears them. */
    fun searchDocuments(query: String?) {
        searchQuery = query?.trim() ?: ""
        // The trimmed length must be at least 3: "  ab " trims to "ab" (length 2) and clears the
        // list, while "abc" loads.
        if (searchQuery.length > 2) {
            loadDocuments()
        } else if (::adapter.isInitialized) {
            documents.clear()
            adapter.notifyDataSetChanged()
        }
    }

    private fun loadDocuments() {
        val params = HashMap<String, String>()
        // Follows the same three-character rule as searchDocuments, so a retry with a short query
        // sends no search term.
        if (searchQuery.length > 2) params["search"] = searchQuery
        if (searchMode) params["isSearchRecursive"] = "1"
        viewModel.loadDocuments(params, documentId, -1)
    }

    override fun onFolderClick(position: Int, model: DocumentListModel?) {
        if (model == null) return
        val extras = Bundle()
        // Builds a breadcrumb path: label "Docs" and folder "HR" give "Docs/HR".
        extras.putString("extra_label", "$label/${model.name}")
        extras.putInt("extra_id", model.id)
        // The child gets no "extra_action", so it opens in folder mode and loads at once, even
        // when this fragment is searching.
        activityListener?.showFragmentWithTransitions(newInstance(extras), ArrayList())
    }

    /** A document opens its first file. */
    override fun onItemMoreClick(position: Int, model: DocumentListModel?) {
        // A null model or an empty attachment list gives a null attachment, and getFileUrl then
        // receives null.
        val attachment = model?.attachments?.firstOrNull()
        val url = Utilities.getFileUrl(attachment?.url)
        if (url.isNullOrEmpty()) {
            Toast.makeText(activity, getString(AppStrings.url_not_found), Toast.LENGTH_SHORT).show()
            return
        }
        // The title falls back from the attachment's name to the document's name, then to an empty
        // string.
        AppHelper.openWeblink(requireActivity(), url, attachment?.name ?: model?.name ?: "", false, false)
    }
}
