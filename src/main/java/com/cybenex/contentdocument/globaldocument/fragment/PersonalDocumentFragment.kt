/*
 * Shows one folder of documents in two swappable lists, a plain list and a search-result list,
 * both filled from the view model's documents LiveData and switched by its isSearching flag. Sort
 * and filter choices are held in the view model: defaults are written there at start-up, the
 * bottom sheets change them, and every loadDocuments call here builds its query map from them plus
 * the search text, listAction and userId. Each row can open a sub-folder, an options sheet, a
 * viewer or a DownloadManager download. A download stores its id in downloadId, shows a
 * non-cancelable progress dialog and registers a receiver that closes the dialog and opens the
 * file once that id finishes.
 */
package com.cybenex.contentdocument.globaldocument.fragment

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import api.LoadingState

import com.facebook.shimmer.ShimmerFrameLayout
import com.cybenex.appactivitytrackor.models.AppActivityType
import com.cybenex.common.model.CommonAlertModel
import com.cybenex.content.new_models.RecognitionTemplate
import com.cybenex.contentdocument.fragment.ContentDocumentFragment
import com.cybenex.contentdocument.models.ContentDocument
import com.cybenex.contentdocument.models.DocumentListModel
import com.cybenex.dashboard.newmodels.Sort
import com.cybenex.pdfviewpager.activities.PDFViewPagerActivity
import com.cybenex.preferences.NewPreferenceHelper
import com.cybenex.users.activities.UserListActivity
import com.cybenex.util.Utilities

import app.interaction.BaseFragment
import app.ui.dialogs.CommonAlertDialog
import app.ui.dialogs.DocumentOptionsCallback
import app.ui.dialogs.DocumentOptionsSheet
import app.ui.dialogs.FilterSortSheet

import viewmodel.ContentDocumentViewModel
import viewmodel.ContentDocumentViewModelFactory

import listeners.ClickListenerWrapper

import listeners.AlertActionListener as AlertCallback
import callbacks.SortFilterListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import com.cybenex.R
import resources.AppHelper

import utils.AppUtils

import tracking.DocumentTrackingViewModel

import adapters.DocumentListAdapter as ContentDocumentAdapter

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class PersonalDocumentFragment : BaseFragment<ContentDocumentViewModel>(), ContentDocumentAdapter.OnItemClickListener,
    SwipeRefreshLayout.OnRefreshListener, SortFilterListener, DocumentOptionsCallback {

    companion object {

        /**
         * The extras become the fragment arguments, read in onViewCreated under keys such as
         * extra_label, extra_id, extra_user_id, extra_hide_sort and extra_action.
         */
        fun newInstance(extras: Bundle): PersonalDocumentFragment {
            val fragment = PersonalDocumentFragment()
            fragment.arguments = extras
            return fragment
        }
    }

    /**
     * Backing list of the plain adapter; cleared and refilled in place on each load so the
     * adapter's data reference stays the same.
     */
    private var documents = ArrayList<DocumentListModel>()
    private lateinit var contentDocumentAdapter: ContentDocumentAdapter
    private lateinit var mSearchContentDocumentAdapter: ContentDocumentAdapter

    private var label = ""
    private var documentId = 0
    /**
     * Backing list of the search adapter, refilled only when the view model reports isSearching as
     * true.
     */
    private var searchDocuments = ArrayList<DocumentListModel>()
    private var searchQuery = ""
    /**
     * -1 means no user id was passed; only then are the filter controls shown and a filter key
     * sent with each query.
     */
    private var userId = -1
    /**
     * Non-null only when extra_action names a ListMode value; it disables pull-to-refresh and the
     * initial load, and adds isSearchRecursive to the query.
     */
    private var listAction: UserListActivity.ListMode? = null
    private var hideSort = false
    private lateinit var dividerBottom: View
    private lateinit var dividerTop: View
    lateinit var filterBottomDialogFragment: FilterSortSheet
    private lateinit var ivFilterDocument: ImageView
    private lateinit var ivSortDocument: ImageView
    private lateinit var llSelection: ConstraintLayout
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvDocuments: RecyclerView
    private lateinit var rvSearchDocuments: RecyclerView
    private lateinit var shimmerLayout: ShimmerFrameLayout
    private lateinit var tvFilterDocument: TextView
    private lateinit var tvSortDocument: TextView
    lateinit var sortDialogFragment: FilterSortSheet
    private var trackingViewModel: DocumentTrackingViewModel? = null
    private var backPressedCallback: OnBackPressedCallback? = null

    /**
     * Created by showDownloadProgressDialog and dismissed by downloadCompleteReceiver when the
     * tracked download completes.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Assigned just before a download is enqueued; the completion receiver reads it, so it must be
     * set before any broadcast can arrive.
     */
    lateinit var downloadManager: DownloadManager
    var downloadId: Long = 0  // Store the download ID

    override fun onDestroy() {
        try {
            // The receiver is registered only after a download is started from onOptionSelected,
            // so unregistering can throw when no download ever ran.
            activity?.unregisterReceiver(downloadCompleteReceiver)
        } catch (e: Exception) {
            // Receiver may not be registered
        }
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_content_specific_document
    }

    private var defaultSortId = 0
    private var defaultFilterId = 0

    override fun onClick(v: View) {
        super.onClick(v)
        val bundle = Bundle()
        when (v) {
            // Filter and sort controls each open a FilterSortSheet with this fragment as callback;
            // the list passed in is first marked so the current view model choice shows as
            // selected.
            tvFilterDocument, ivFilterDocument -> {
                bundle.putParcelableArrayList("extra_document_filters", markSelectedFilters(AppUtils.getDocumentFilter(activity)))
                sortDialogFragment = FilterSortSheet.newInstance(bundle)
                sortDialogFragment.setCallback(this)
                sortDialogFragment.show(requireActivity().supportFragmentManager, FilterSortSheet::class.java.name)
            }

            tvSortDocument, ivSortDocument -> {
                bundle.putParcelableArrayList("extra_document_sort", markSelectedSorts(AppUtils.getDocumentSort(activity)))
                filterBottomDialogFragment = FilterSortSheet.newInstance(bundle)
                filterBottomDialogFragment.setCallback(this)
                filterBottomDialogFragment.show(
                    requireActivity().supportFragmentManager,
                    FilterSortSheet::class.java.name
                )
            }
        }
    }

    override fun onSortSelected(sort: Sort?, filter: Sort?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        try {
            val sdkPreference = NewPreferenceHelper.getPreferences(activity)
            AppUtils.applyPreferences(activity, sdkPreference)
        } catch (e: java.lang.Exception) {
            logException(e)
        }

        // An empty or missing label keeps the default empty string, which onFolderClick later
        // prefixes to child folder names.
        if (!TextUtils.isEmpty(requireArguments().getString("extra_label"))) {
            label = requireArguments().getString("extra_label").toString()
        }
        documentId = requireArguments().getInt("extra_id")
        // Defaults keep the normal mode: no user (-1) and sorting visible.
        userId = requireArguments().getInt("extra_user_id", -1)
        hideSort = requireArguments().getBoolean("extra_hide_sort", false)
        val action = requireArguments().getString("extra_action")
        if (!TextUtils.isEmpty(action)) {
            // The action string must be the exact name of a ListMode constant, otherwise valueOf
            // throws IllegalArgumentException and the view is not set up.
            listAction = UserListActivity.ListMode.valueOf(action!!)
        }

        // The callback is bound to the view lifecycle, so it is removed automatically when the
        // view is destroyed.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismissFragment()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback!!)

        // Views and defaults are set up before the observers are attached; LiveData then delivers
        // its latest value to the new observers, so a result already held by the view model is
        // still shown.
        initViews()

        observeLoadingState()
        observeDocuments()
        observeErrors()
    }

    private fun observeErrors() {
        viewModel?.errors?.observe(viewLifecycleOwner) { handleError(it) }
    }

    private fun observeDocuments() {
        viewModel?.documents?.observe(viewLifecycleOwner) { document ->
            onDocumentsLoaded(document)
        }
    }

    /**
     * Applies a sort or filter choice from a sheet, or with sortType 5 resets both; a reset only
     * reloads when the view model holds a sort id other than 0 or a filter id other than 1.
     * Example: sort id 3 and filter id 1 give isSortChanged true, so defaults are restored and
     * onRefresh reloads; sort id 0 and filter id 1 do nothing.
     */
    override fun onSortFilterApplied(sort: Sort?, filter: Sort?, likeSelected: Boolean, sortType: Int) {
        try {
            // Type 5 resets sort and filter to their defaults
            if (sortType == 5) {
                val newSorting = viewModel?.sort
                val newFilter = viewModel?.filter
                val isSortChanged = newSorting != null && newSorting.id != 0
                val isFilterChanged = (newFilter != null && newFilter.id != 1) || isSortChanged
                if (isFilterChanged) {
                    val documentSorting =
                        AppUtils.getDocumentSort(activity)
                    val defaultSort = getDefaultSort(documentSorting)
                    val documentFilters =
                        AppUtils.getDocumentFilter(activity)
                    val defaultFilter = getDefaultSort(documentFilters)
                    // updateSortAndFilterLabels also writes the defaults into the view model, so
                    // onRefresh builds its query from them.
                    updateSortAndFilterLabels(defaultSort, defaultFilter)
                    onRefresh()
                }
                return
            }

            // Nothing reloads unless at least one non-null choice differs by id from what the view
            // model already holds, so picking the current option again is a no-op.
            if ((sort != null && sort.id != viewModel?.sort?.id) || (filter != null && filter.id != viewModel?.filter?.id)) {
                sort?.let {
                    if (sort.id != viewModel?.sort?.id) viewModel?.sort = sort
                }
                filter?.let {
                    if (filter.id != viewModel?.filter?.id) viewModel?.filter = filter
                }
                updateSortAndFilterLabels(viewModel?.sort, viewModel?.filter)
                // Only the list that matches the current mode (search text present or not) is
                // emptied before the reload.
                if (TextUtils.isEmpty(searchQuery)) {
                    documents.clear()
                    contentDocumentAdapter.notifyDataSetChanged()
                } else {
                    searchDocuments.clear()
                    mSearchContentDocumentAdapter.notifyDataSetChanged()
                }
                viewModel?.loadDocuments(buildQueryParams(), documentId, userId)
            }
        } catch (e: Exception) {
            Utilities.Log(e)
        }
    }

    /**
     * Action type 1 downloads the first attachment; any other type opens it in a viewer. Only
     * attachments[0] is used in both branches.
     */
    override fun onOptionSelected(actionType: Int, document: DocumentListModel?) {
        if (actionType == 1) {
            try {
                if (!document?.attachments.isNullOrEmpty()) {
                    val attachment = document?.attachments?.get(0)
                    val url = Utilities.getFileUrl(attachment?.url)
                    val downloadUrl = attachment?.url

                    // Get file extension
                    val fileExtension = Utilities.getFileExtension(Utilities.getFileUrlOnWebActivity(url))

                    // A URL that already has a successful DownloadManager row is not downloaded
                    // again; the user is offered to open the local copy instead.
                    val isDocumentDownloaded = isDocumentDownloaded(downloadUrl!!)

                    if (isDocumentDownloaded) {
                        activity?.let {
                            // The local file name is computed with the same downloadFileName call
                            // used for the download destination, so both point at the same file in
                            // Downloads.
                            showFileAlreadyDownloadedDialog(it, downloadFileName(attachment?.name, "${attachment?.id}"), fileExtension!!)
                        }
                    } else {
                        // Set up download request
                        val request = DownloadManager.Request(Uri.parse(downloadUrl)).apply {
                            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DOWNLOADS,
                                downloadFileName(attachment?.name, "${attachment?.id}")
                            )
                        }

                        // Initialize download manager and start download
                        downloadManager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        // enqueue runs on an IO coroutine, so downloadId is set asynchronously
                        // after this line returns and after the progress dialog is shown.
                        GlobalScope.launch(Dispatchers.IO) {
                            downloadId = downloadManager.enqueue(request)
                        }

                        // Not cancelable; it is dismissed when the receiver sees the download
                        // finish.
                        showDownloadProgressDialog()

                        // Register receiver to handle download completion
                        activity?.registerReceiver(
                            downloadCompleteReceiver,
                            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                            Context.RECEIVER_EXPORTED
                        )
                    }
                }
            } catch (ex: Exception) {
                // Any failure here, including a null download URL, is logged and no dialog or
                // download is started.
                Utilities.e("Exception", "" + ex)
            }
        } else {
            try {
                val attachment = document?.attachments?.get(0)
                var url = Utilities.getFileUrl(attachment?.url)
                val docTitle = attachment?.name
                if (url != null && url.isNotEmpty()) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://$url"
                    }
                    Utilities.e("Url", url)

                    // Check if the PDF viewer should be shown
                    if (Utilities.checkToShowPdfViewer(url)) {
                        PDFViewPagerActivity.launch(activity, Utilities.extractUrlForAttachment(attachment?.name,url), docTitle, true, false)
                    } else {
                        AppHelper.openWeblink(
                            activity,
                            url,
                            docTitle ?: "",
                            false,
                            false
                        )
                    }
                } else {
                    // An empty or null URL shows a short toast and opens nothing.
                    Toast.makeText(
                        activity, activity?.getString(R.string.url_not_found), Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (ex: Exception) {
                Utilities.Log(ex)
            }
        }
    }

    /**
     * Keeps only the last path component of the name, so "a/b/report.pdf" becomes "report.pdf"; an
     * empty, null, "." or ".." name falls back to the attachment id text, e.g. "42".
     */
    private fun downloadFileName(name: String?, fallback: String): String {
        val fileName = name?.let { File(it).name }
        return if (fileName.isNullOrEmpty() || fileName == "." || fileName == "..") fallback else fileName
    }

    @SuppressLint("Range")
    private fun isDocumentDownloaded(downloadUrl: String): Boolean {
        // Only successful downloads are scanned, and a row counts when its source URI parses equal
        // to the given URL.
        val downloadManager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // Create a query to search for the download by URI
        val query = DownloadManager.Query()
        // Android Uri equality compares the full string form, so a stored URI matches only when
        // its text is exactly the same as this URL.
        val uri = Uri.parse(downloadUrl)

        // Query downloads with status "SUCCESS"
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)

        // Execute the query
        val cursor = downloadManager.query(query)

        // Iterate over the results to find a match with the given URI
        cursor.use {
            // cursor.use closes the cursor on every exit, including the early return on a match.
            while (it.moveToNext()) {
                val downloadedUri = it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI))
                if (Uri.parse(downloadedUri) == uri) {
                    return true  // The document is already downloaded
                }
            }
        }

        return false  // Document has not been downloaded
    }

    override fun onTemplateFilterApplied(
        sort: Sort?,
        filter: Sort?,
        pageIds: ArrayList<Int>,
        filterList: List<RecognitionTemplate>
    ) {
    }

    /**
     * Records the action with the tracking view model and opens the options sheet; the user's
     * choice returns through onOptionSelected.
     */
    override fun onItemMoreClick(selectedPos: Int, document: DocumentListModel?) {
        if (document != null) {
            try {
                val bundle = Bundle()
                bundle.putParcelable("extra_param_result_key", document)
                trackingViewModel?.trackAction(document, AppActivityType.PROFILE.value, "")
                val documentOptionsSheet = DocumentOptionsSheet.newInstance(bundle)
                documentOptionsSheet.setCallback(this)
                documentOptionsSheet.show(
                    requireActivity().supportFragmentManager,
                    DocumentOptionsSheet::class.java.name
                )
            } catch (ex: Exception) {
                Utilities.Log(ex)
            }
        }
    }

    /**
     * Opens a child folder in ContentDocumentFragment; the label grows as a path, e.g. "Docs" plus
     * folder "Reports" gives "Docs/Reports", and id is the folder document's own id.
     */
    override fun onFolderClick(selectedPos: Int, document: DocumentListModel?) {
        document?.apply {
            val title = document.name
            val extras = Bundle()
            extras.putString("extra_label", "$label/$title")
            extras.putInt("extra_id", id)
            extras.putBoolean("extra_hide_sort", hideSort)
            extras.putBoolean("extra_is_profile", true)
            activityListener.showFragmentWithTransitions(ContentDocumentFragment.newInstance(extras), ArrayList())
        }
    }

    override fun onPermissionDenied(source: Int) {

    }

    fun onLoadMore() {
    }

    override fun onRetry() {
    }

    fun onReload() {
    }

    override fun shouldUseToast(): Boolean {
        return false
    }

    override fun getViewModelClass(): Class<ContentDocumentViewModel> {
        return ContentDocumentViewModel::class.java
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        // The factory gets the fragment arguments, so the view model can see the same extras read
        // in onViewCreated.
        return ContentDocumentViewModelFactory(requireActivity().application, activity, arguments)
    }

    private fun onDocumentsLoaded(result: ContentDocument) {
        // A null or empty result leaves both lists as they were, stops the refresh spinner and
        // shows the empty state.
        if (result.documentList != null && result.documentList.isNotEmpty()) {
            hideEmptyState()
            mSwipeRefreshLayout.isRefreshing = false

            // A null isSearching value is treated like false: results go to the plain list.
            if (viewModel?.isSearching?.value != null) {
                if (viewModel?.isSearching?.value == true) {
                    searchDocuments.clear()
                    searchDocuments.addAll(result.documentList)
                    mSearchContentDocumentAdapter.notifyDataSetChanged()
                    rvDocuments.visibility = View.GONE
                    rvSearchDocuments.visibility = View.VISIBLE
                } else {
                    documents.clear()
                    documents.addAll(result.documentList)
                    contentDocumentAdapter.notifyDataSetChanged()
                    rvDocuments.visibility = View.VISIBLE
                    rvSearchDocuments.visibility = View.GONE
                }
            } else {
                documents.clear()
                documents.addAll(result.documentList)
                contentDocumentAdapter.notifyDataSetChanged()
                rvDocuments.visibility = View.VISIBLE
                rvSearchDocuments.visibility = View.GONE
            }

        } else {
            mSwipeRefreshLayout.isRefreshing = false
            showEmptyLayout()
        }
    }

    /**
     * The url argument carries a file name; the text after the last '/' is used, and with no slash
     * lastIndexOf gives -1, so the whole string is kept. The dialog opens only when that file
     * exists in the public Downloads folder; otherwise a toast says it was not downloaded.
     */
    private fun showFileAlreadyDownloadedDialog(context: Context, url: String, docType: String) {
        val directory =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File(directory,url.substring(url.lastIndexOf('/')+1))
        if(file.exists()){
            val commonAlertDialog =
                CommonAlertDialog(context, object : AlertCallback {
                    override fun onPositiveClick() {
                        launchFileViewer(context, file, docType)
                    }

                    override fun onNegativeClick() {

                    }
                }, CommonAlertModel(
                    resources.getString(R.string.file_already_downloaded),
                    resources.getString(R.string.file_downloaded_want_to_open),
                    resources.getString(R.string.open),
                    resources.getString(R.string.cancel)
                ))

            // The window is styled before show so the rounded background applies when the dialog
            // first appears.
            val windowSmall = commonAlertDialog.window!!
            windowSmall.setBackgroundDrawable(resources.getDrawable(R.drawable.rounded_corner_for_dialog))
            commonAlertDialog.show()
        } else {
            Toast.makeText(context,resources.getString(R.string.file_not_downloaded),Toast.LENGTH_SHORT).show()
        }

    }

    private fun launchFileViewer(context: Context, file: File, docType: String) {
        // getUriForFile throws IllegalArgumentException unless a FileProvider with exactly this
        // authority is declared and its paths cover the file.
        val authority = "${context.packageName}.provider"
        val uri = FileProvider.getUriForFile(context, authority, file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // The MIME type is taken from the content resolver for the provider URI, so a viewer
            // app can be matched by type.
            setDataAndType(uri, context.contentResolver.getType(uri))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the server query from fragment and view model state. Example: search "invoice", no
     * listAction, userId -1, filter key "Shared", sort id 2 give search=invoice, filter=shared,
     * sort=2; a search of two characters or fewer is left out.
     */
    private fun buildQueryParams(): HashMap<String, String> {
        val queryParams = HashMap<String, String>()
        if (!TextUtils.isEmpty(searchQuery) && searchQuery.length > 2) {
            queryParams["search"] = searchQuery
        }
        if (listAction != null) {
            queryParams["isSearchRecursive"] = "1"
        }
        if (userId == -1) {
            // The filter key is sent only without a user id, matching the filter controls that
            // initViews hides when a user id is set.
            queryParams["filter"] = viewModel?.filter?.key.toString().lowercase(Locale.ROOT)
        }
        queryParams["sort"] = viewModel?.sort?.id.toString()
        return queryParams
    }

    /**
     * Queries longer than two characters start a search load and keep the trimmed text; shorter or
     * empty ones clear the search state. Example: "abc" loads results, "ab" drops them and shows
     * the plain list or the empty state.
     */
    fun onSearchQueryChanged(query: String?) {
        if (query != null) {
            searchQuery = query
            if (!TextUtils.isEmpty(query) && searchQuery.length > 2) {
                // buildQueryParams runs here before the trim below, so this request uses the text
                // as typed.
                viewModel?.loadDocuments(buildQueryParams(), documentId, userId)
            }
        }
        if (!TextUtils.isEmpty(query) && query!!.length > 2) {
            searchQuery = query
            searchQuery = query.trim()
            return
        }
        // Short or empty queries drop the search results and show the plain list again
        searchQuery = query ?: ""
        try {
            // Hides any loader still shown for a search that is now abandoned.
            handleLoadingState(LoadingState.LOADING_COMPLETED)
        } catch (e: Exception) {
            logException(e)
        }
        searchDocuments.clear()
        mSearchContentDocumentAdapter.notifyDataSetChanged()
        rvSearchDocuments.visibility = View.GONE
        if (documents.isNotEmpty()) {
            hideEmptyState()
            mSwipeRefreshLayout.isEnabled = true
            rvDocuments.visibility = View.VISIBLE
        } else {
            showEmptyLayout()
            rvDocuments.visibility = View.GONE
        }
    }

    private fun dismissFragment() {
        // Disabling the callback first lets onBackPressed reach the next handler instead of
        // calling this callback again.
        backPressedCallback?.isEnabled = false
        requireActivity().onBackPressed()
    }

    /**
     * In list-action mode the refresh does nothing; otherwise the reload is started, the current
     * list is emptied and the shimmer placeholder is shown while loading.
     */
    override fun onRefresh() {
        if (listAction == null) {
            viewModel!!.loadDocuments(buildQueryParams(), documentId, userId)
            if (TextUtils.isEmpty(searchQuery)) {
                documents.clear()
                contentDocumentAdapter.notifyDataSetChanged()
            } else {
                searchDocuments.clear()
                mSearchContentDocumentAdapter.notifyDataSetChanged()
            }
            if (!shouldUseToast()) {
                shimmerLayout.showShimmer(true)
                shimmerLayout.visibility = View.VISIBLE
                shimmerLayout.startShimmer()
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        // Stops the pull-to-refresh spinner so it does not keep spinning after a failed load.
        mSwipeRefreshLayout.isRefreshing = false
        super.handleError(throwable)
    }

    private fun handleLoadingState(state: LoadingState) {
        when (state) {
            // The full-screen loader is skipped while pull-to-refresh already shows its own
            // spinner.
            LoadingState.LOADING -> if (!mSwipeRefreshLayout.isRefreshing && !shouldUseToast()) {
                        showLoader()
                    }

            LoadingState.LOADING_COMPLETED -> hideLoader()

            LoadingState.CIRCULAR_LOADING -> refreshLoaderColor()

            LoadingState.CIRCULAR_LOADING_COMPLETED -> resetProgress()
            else ->{}
        }
    }

    private fun observeLoadingState() {
        viewModel?.loadingState?.observe(viewLifecycleOwner) { state ->
            if (state != null) {
                try {
                    handleLoadingState(state)
                } catch (ex: Exception) {
                    logException(ex)
                }
            }
        }
    }

    /**
     * Writes both values into the view model as well as the labels; the filter is applied only
     * when no user id was given.
     */
    private fun updateSortAndFilterLabels(firstSort: Sort?, firstFilter: Sort?) {
        firstSort?.let {
            tvSortDocument.text = it.name
            viewModel?.sort = it
        }

        if (userId == -1) {
            firstFilter?.let {
                tvFilterDocument.text = it.name
                viewModel?.filter = it
            }
        }
    }

    /**
     * Returns the last entry flagged isDefault, or the first entry when none is flagged; e.g.
     * flags [false, true, true] pick index 2. An empty list throws IndexOutOfBoundsException at
     * sorts[0].
     */
    fun getDefaultSort(sorts: ArrayList<Sort>): Sort {
        var firstSort: Sort = sorts[0]
        sorts.forEach { sort ->
            if (sort.isDefault) firstSort = sort
        }
        return firstSort
    }

    private fun initViews() {
        dividerBottom = rootView.findViewById(R.id.dividerBottom)
        dividerTop = rootView.findViewById(R.id.dividerTop)
        ivFilterDocument = rootView.findViewById(R.id.ivFilterDocument)
        ivSortDocument = rootView.findViewById(R.id.ivSortDocument)
        llSelection = rootView.findViewById(R.id.llSelection)
        mSwipeRefreshLayout = rootView.findViewById(R.id.mSwipeRefreshLayout)
        rvDocuments = rootView.findViewById(R.id.rvDocuments)
        rvSearchDocuments = rootView.findViewById(R.id.rvSearchDocuments)
        shimmerLayout = rootView.findViewById(R.id.shimmerLayout)
        tvFilterDocument = rootView.findViewById(R.id.tvFilterDocument)
        tvSortDocument = rootView.findViewById(R.id.tvSortDocument)
        trackingViewModel = ViewModelProvider(this).get(DocumentTrackingViewModel::class.java)

        // Defaults must reach the view model before the first load because buildQueryParams reads
        // sort and filter from it.
        val documentSorting = AppUtils.getDocumentSort(activity)
        val defaultSort = getDefaultSort(documentSorting)
        val documentFilters = AppUtils.getDocumentFilter(activity)
        val defaultFilter = getDefaultSort(documentFilters)

        updateSortAndFilterLabels(defaultSort, defaultFilter)

        if (listAction == null) {
            viewModel?.loadDocuments(buildQueryParams(), documentId, userId)
        }

        contentDocumentAdapter = ContentDocumentAdapter(this, requireActivity())
        contentDocumentAdapter.setData(documents)
        val linearLayoutManager = LinearLayoutManager(activity)
        mSwipeRefreshLayout.setColorSchemeColors(toolbarForegroundColor)
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(toolbarBackgroundColor)
        // Pull-to-refresh is enabled only in the normal mode; with a list action it is turned off
        // and any spinner stopped.
        if (listAction == null) {
            mSwipeRefreshLayout.setOnRefreshListener(this)
        } else {
            mSwipeRefreshLayout.isEnabled = false
            mSwipeRefreshLayout.isRefreshing = false
        }

        rvDocuments.layoutManager = linearLayoutManager
        rvDocuments.adapter = contentDocumentAdapter

        val searchLinearLayoutManager = LinearLayoutManager(activity)
        mSearchContentDocumentAdapter = ContentDocumentAdapter(this, requireActivity())
        mSearchContentDocumentAdapter.setData(searchDocuments)
        rvSearchDocuments.layoutManager = searchLinearLayoutManager
        rvSearchDocuments.adapter = mSearchContentDocumentAdapter

        if (userId == -1) {
            tvFilterDocument.visibility = View.VISIBLE
            ivFilterDocument.visibility = View.VISIBLE
        } else {
            tvFilterDocument.visibility = View.GONE
            ivFilterDocument.visibility = View.GONE
        }

        tvFilterDocument.setOnClickListener(ClickListenerWrapper(this))
        ivFilterDocument.setOnClickListener(ClickListenerWrapper(this))
        tvSortDocument.setOnClickListener(ClickListenerWrapper(this))
        ivSortDocument.setOnClickListener(ClickListenerWrapper(this))

        // hideSort hides the whole selection bar, overriding the filter visibility chosen above.
        if (hideSort) {
            llSelection.visibility = View.GONE
            dividerTop.visibility = View.GONE
            ivFilterDocument.visibility = View.GONE
            tvFilterDocument.visibility = View.GONE
            ivSortDocument.visibility = View.GONE
            tvSortDocument.visibility = View.GONE
            dividerBottom.visibility = View.GONE
        }
    }

    /**
     * When the view model has no sort, the entry whose id equals defaultFilterId is taken; each
     * entry is then marked selected when its id equals the view model's sort id.
     */
    private fun markSelectedSorts(sorts: ArrayList<Sort>?): ArrayList<Sort>? {
        sorts?.let { sortList ->
            if (sortList.isNotEmpty()) {
                if (viewModel?.sort == null) {
                    sortList.firstOrNull { it.id == defaultFilterId }?.also {
                        viewModel?.sort = it
                    }
                }
                sortList.forEach { sort ->
                    sort.setSelected(sort.id == (viewModel?.sort?.id ?: false))
                }
            }
        }
        return sorts
    }

    /**
     * When the view model has no filter, the entry whose id equals defaultSortId is taken; each
     * entry is then marked selected when its id equals the view model's filter id.
     */
    private fun markSelectedFilters(filters: ArrayList<Sort>?): ArrayList<Sort>? {
        filters?.let {
            if (filters.isNotEmpty()) {
                if (viewModel?.filter == null) {
                    filters.firstOrNull { it.id == defaultSortId }?.also {
                        viewModel?.filter = it
                    }
                }
                filters.forEach {
                    it.setSelected(it.id == (viewModel?.filter?.id ?: false))
                }
            }
        }
        return filters
    }

    private fun showDownloadProgressDialog() {
        progressDialog = ProgressDialog(activity).apply {
            setTitle(getString(R.string.downloading))
        }
        progressDialog?.setMessage("Please wait...")
        // Not cancelable, so the dialog stays until downloadCompleteReceiver dismisses it.
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    private val downloadCompleteReceiver = object : BroadcastReceiver() {
        @SuppressLint("Range")
        override fun onReceive(context: Context, intent: Intent) {
            // Completion broadcasts for other downloads carry other ids and are ignored; a missing
            // id reads as -1.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (id == downloadId) {
                val query = DownloadManager.Query().apply {
                    setFilterById(id)
                }
                val cursor = downloadManager.query(query)

                // Any finished download, successful or not, closes the progress dialog.
                progressDialog?.dismiss()
                // Only a successful status opens the file; other statuses just leave the dialog
                // closed.
                if (cursor.moveToFirst()) {
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        progressDialog?.dismiss()

                        // DownloadManager returns a content URI for the finished file, so the
                        // viewer gets it through the read grant below rather than a file path.
                        val fileUri = downloadManager.getUriForDownloadedFile(downloadId)
                        val mimeType = this@PersonalDocumentFragment.activity?.contentResolver?.getType(fileUri)

                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(fileUri, mimeType)
                            // Assigning flags replaces any earlier flags, and the read grant is
                            // added on top of it.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            putExtra(Intent.EXTRA_STREAM, fileUri)
                        }

                        try {
                            this@PersonalDocumentFragment.activity?.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(this@PersonalDocumentFragment.activity, "No app found to open this file", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // The cursor is closed here whether or not a row was found.
                cursor.close()
            }
        }
    }

}
