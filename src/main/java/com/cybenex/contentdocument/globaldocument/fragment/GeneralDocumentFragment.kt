/*
 * Shows a folder's documents in a list, with a separate list for search results, and lets the user
 * sort, filter, refresh, open or download each item's attachment. The chosen sort and filter live
 * on the view model as selectedSort and selectedFilter. buildQueryParams turns them and the search
 * text into the query that each fetchDocuments call sends. observeContentDocument copies each
 * result into documents or searchDocuments, depending on the view model's search mode.
 * onViewCreated reads the arguments before initViews, which uses actionType, hideSort and
 * filterMode to decide whether to fetch and which controls to show; downloads go through the
 * system DownloadManager and open once downloadReceiver sees the matching id complete.
 */
package com.cybenex.contentdocument.globaldocument.fragment

import adapters.DocumentListAdapter
import tracking.DocumentTrackingViewModel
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
import app.interaction.BaseFragment
import app.ui.dialogs.DocumentOptionsSheet
import callbacks.SortFilterListener as FilterSortListener
import app.ui.dialogs.FilterSortSheet
import app.ui.dialogs.CommonAlertDialog as FilterSortSheetDialog
import listeners.AlertActionListener as ActionCallback
import app.ui.dialogs.DocumentOptionsCallback as DocumentItemListener
import com.facebook.shimmer.ShimmerFrameLayout
import com.cybenex.appactivitytrackor.models.AppActivityType
import com.cybenex.common.model.CommonAlertModel
import com.cybenex.content.new_models.RecognitionTemplate
import com.cybenex.contentdocument.fragment.ContentDocumentFragment
import com.cybenex.contentdocument.models.DocumentListModel
import com.cybenex.dashboard.newmodels.Sort
import com.cybenex.pdfviewpager.activities.PDFViewPagerActivity
import com.cybenex.preferences.NewPreferenceHelper
import com.cybenex.users.activities.UserListActivity
import com.cybenex.util.Utilities
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import listeners.ClickListenerWrapper
import resources.AppStrings
import app.drawable.DrawableRes
import resources.IdRes
import resources.LayoutRes
import resources.AppHelper
import api.LoadingState
import utils.AppUtils
import viewmodel.GeneralDocumentViewModel
import viewmodel.GeneralDocumentViewModelFactory

/**
 * Implements the list item callbacks, swipe refresh, the options sheet callback and the
 * sort/filter sheet callback, so all of those report back into this one instance.
 */
class GeneralDocumentFragment : BaseFragment<GeneralDocumentViewModel>(),
    DocumentListAdapter.OnItemClickListener,
    SwipeRefreshLayout.OnRefreshListener, DocumentItemListener,
    FilterSortListener {
    /**
     * Breadcrumb-style path taken from extra_label; onFolderClick appends the folder name to it
     * for the child screen.
     */
    private var label = ""
    /**
     * Taken from extra_hide_sort; when true, initViews hides the whole sort/filter bar, and the
     * value is passed on to child folders.
     */
    private var hideSort = false
    /**
     * Taken from extra_id and passed to every fetchDocuments call along with the query.
     */
    private var extraId = 0
    /**
     * -1 enables the filter: its label and icon are shown and a filter entry is added to the
     * query; any other value hides the filter and leaves it out of the query.
     */
    private var filterMode = -1
    /**
     * Main list contents; cleared and refilled in place, each change followed by
     * notifyDataSetChanged on contentDocumentAdapter.
     */
    private var documents = ArrayList<DocumentListModel>()
    /**
     * Search result contents, handled the same way through mSearchContentDocumentAdapter.
     */
    private var searchDocuments = ArrayList<DocumentListModel>()
    /**
     * Current search input; only text longer than two characters goes into the query.
     */
    private var searchText = ""
    private val emptyText = ""
    /**
     * Id that applyFilterSelection looks for when no filter is chosen yet; defaultFilterId plays
     * the same role in applySortSelection.
     */
    private var defaultSortId = 0
    private var defaultFilterId = 0
    private var backCallback: OnBackPressedCallback? = null
    /**
     * Set from extra_action; when non-null, the initial fetch and refresh are skipped,
     * pull-to-refresh is disabled and queries ask for a recursive search.
     */
    private var actionType: UserListActivity.ListMode? = null
    /**
     * Shown while a download runs and dismissed by downloadReceiver once the matching download
     * completes.
     */
    var progressDialog: ProgressDialog? = null
        private set
    /**
     * Assigned in onOptionSelected just before the receiver is registered, so it is set whenever
     * downloadReceiver runs.
     */
    lateinit var downloadManager: DownloadManager
    /**
     * Id of the latest enqueued download, written from an IO coroutine; downloadReceiver ignores
     * completion broadcasts for any other id.
     */
    var downloadId: Long = 0
    private lateinit var contentDocumentAdapter: DocumentListAdapter
    private lateinit var mSearchContentDocumentAdapter: DocumentListAdapter

    private lateinit var dividerBottom: View
    /**
     * Holds the sheet opened from the filter controls in onClick; filterBottomDialogFragment holds
     * the one opened from the sort controls.
     */
    lateinit var sortDialogFragment: FilterSortSheet
    lateinit var filterBottomDialogFragment: FilterSortSheet
    private lateinit var dividerTop: View
    private lateinit var ivFilterDocument: ImageView
    private lateinit var ivSortDocument: ImageView
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvDocuments: RecyclerView
    private lateinit var tvFilterDocument: TextView
    private lateinit var tvSortDocument: TextView

    private lateinit var shimmerLayout: ShimmerFrameLayout
    private lateinit var rvSearchDocuments: RecyclerView
    private lateinit var llSelection: ConstraintLayout
    /**
     * Created in initViews; used to record an activity entry when a document's more menu is
     * opened.
     */
    private var trackingViewModel: DocumentTrackingViewModel? = null

    companion object {
        /**
         * The bundle should carry the keys onViewCreated reads: extra_label, extra_id,
         * extra_hide_sort and, optionally, extra_action.
         */
        fun newInstance(bundle: Bundle): GeneralDocumentFragment {
            val fragment = GeneralDocumentFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Handle back press.
     */
    private fun handleBackPressed() {
        // Disabling the callback first lets onBackPressed reach the next handler instead of
        // routing straight back here.
        backCallback?.isEnabled = false
        requireActivity().onBackPressed()
    }

    /**
     * Apply selected filters.
     */
    private fun applyFilterSelection(list: ArrayList<Sort>?): ArrayList<Sort>? {
        // Marks only the chosen filter as selected, so the sheet opens with it ticked. If nothing
        // is chosen yet, the entry whose id equals defaultSortId becomes the choice; if no entry
        // matches, every entry ends up unselected. Null or empty input is returned untouched.
        if (!list.isNullOrEmpty()) {
            if (viewModel?.selectedFilter == null) {
                val defaultFilter = list.find { it.id == defaultSortId }
                if (defaultFilter != null) {
                    viewModel?.selectedFilter = defaultFilter
                }
            }

            // Every entry is rewritten, so a flag left from an earlier opening is cleared; for
            // example, chosen id 2 over ids 1, 2, 3 gives false, true, false.
            list.forEach {
                val filter = viewModel?.selectedFilter
                val isSelected = filter != null && it.id == filter.id

                it.isSelected = isSelected
            }
        }
        return list
    }

    /**
     * Build network query parameters.
     */
    private fun buildQueryParams(): HashMap<String, String> {
        // Keys are added only when they apply, so the server gets no search key for short text and
        // no filter key when filterMode is not -1.
        val queryParams = hashMapOf<String, String>()

        // Example: "ab" is left out, while "abc" is sent as search=abc.
        if (!TextUtils.isEmpty(searchText) && searchText.length > 2)
            queryParams["search"] = searchText
        if (actionType != null)
            queryParams["isSearchRecursive"] = "1"

        if (filterMode == -1) {
            val filter = viewModel?.selectedFilter
            // A null selection or key becomes the text "null" through toString before lowercasing.
            queryParams["filter"] = filter?.key.toString().lowercase()
        }

        // The sort key is added on every call, as the chosen sort's id in text form, or "null"
        // when none is chosen.
        queryParams["sort"] = viewModel?.selectedSort?.id.toString()

        return queryParams
    }

    /**
     * Apply selected sorts.
     */
    private fun applySortSelection(list: ArrayList<Sort>?): ArrayList<Sort>? {
        // Same as applyFilterSelection but for sorts: it falls back to the entry whose id equals
        // defaultFilterId when no sort is chosen, then flags only the chosen one.
        if (!list.isNullOrEmpty()) {
            if (viewModel?.selectedSort == null) {
                val defaultSort = list.find { it.id == defaultFilterId }
                if (defaultSort != null) {
                    viewModel?.selectedSort = defaultSort
                }
            }

            list.forEach {
                val sort = viewModel?.selectedSort
                val isSelected = sort != null && it.id == sort.id

                it.isSelected = isSelected
            }
        }
        return list
    }

    /**
     * Bind views.
     */
    private fun initViews() {
        // Each lookup needs rootView, which onViewCreated sets before calling this.
        dividerBottom = rootView.findViewById(IdRes.dividerBottom)
        dividerTop = rootView.findViewById(IdRes.dividerTop)
        ivFilterDocument = rootView.findViewById(IdRes.ivFilterDocument)
        ivSortDocument = rootView.findViewById(IdRes.ivSortDocument)
        llSelection = rootView.findViewById(IdRes.llSelection)
        mSwipeRefreshLayout = rootView.findViewById(IdRes.mSwipeRefreshLayout)
        rvDocuments = rootView.findViewById(IdRes.rvDocuments)
        rvSearchDocuments = rootView.findViewById(IdRes.rvSearchDocuments)
        shimmerLayout = rootView.findViewById(IdRes.shimmerLayout)
        tvFilterDocument = rootView.findViewById(IdRes.tvFilterDocument)
        tvSortDocument = rootView.findViewById(IdRes.tvSortDocument)
        trackingViewModel = ViewModelProvider(this).get(DocumentTrackingViewModel::class.java)

        // Apply sort & filters
        val sorts = AppUtils.getDocumentSort(activity)
        // The defaults are the entry flagged selected in each stored list, or else its first
        // entry; an empty stored list throws here.
        val sort = findDefaultSort(sorts)
        val filters = AppUtils.getDocumentFilter(activity)
        val filter = findDefaultSort(filters)

        // Setting the view model selections before the fetch below lets buildQueryParams include
        // them.
        updateSortAndFilterLabels(sort, filter)

        // Fetch documents
        if (actionType == null) viewModel?.fetchDocuments(buildQueryParams(), extraId, filterMode)

        // Set adapter of recyclerview
        contentDocumentAdapter = activity?.let { DocumentListAdapter(this, it) }!!
        // Creating the adapter above throws if the fragment has no activity; the list starts with
        // whatever documents holds, and the observer refills it.
        contentDocumentAdapter.setData(documents)

        val linearLayoutManager = LinearLayoutManager(activity)

        // Set swipe colors
        mSwipeRefreshLayout.setColorSchemeColors(getToolbarForegroundColor())
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor())

        // A set actionType turns off pull-to-refresh, matching onRefresh, which also does nothing
        // in that mode.
        if (actionType == null)
            mSwipeRefreshLayout.setOnRefreshListener(this)
        else {
            mSwipeRefreshLayout.isEnabled = false
            mSwipeRefreshLayout.setRefreshing(false)
        }

        rvDocuments.layoutManager = linearLayoutManager
        rvDocuments.adapter = contentDocumentAdapter

        // Set search adapter of recyclerview
        val searchLayoutManager = LinearLayoutManager(activity)
        mSearchContentDocumentAdapter = activity?.let { DocumentListAdapter(this, it) }!!
        mSearchContentDocumentAdapter.setData(searchDocuments)

        rvSearchDocuments.layoutManager = searchLayoutManager
        rvSearchDocuments.adapter = mSearchContentDocumentAdapter

        // The filter controls appear only in filter mode -1, the same condition buildQueryParams
        // uses to send a filter.
        if (filterMode == -1) {
            tvFilterDocument.visibility = View.VISIBLE
            ivFilterDocument.visibility = View.VISIBLE
        } else {
            tvFilterDocument.visibility = View.GONE
            ivFilterDocument.visibility = View.GONE
        }

        // onClick tells these four views apart by identity, so one listener setup serves both
        // sheets.
        tvFilterDocument.setOnClickListener(ClickListenerWrapper(this))
        ivFilterDocument.setOnClickListener(ClickListenerWrapper(this))
        tvSortDocument.setOnClickListener(ClickListenerWrapper(this))
        ivSortDocument.setOnClickListener(ClickListenerWrapper(this))
        // Runs after the filter visibility above, so hideSort overrides it and hides the whole
        // bar, both dividers included.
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
     * Initialise Broadcast receiver for file download completed.
     */
    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("Range")
        override fun onReceive(context: Context, intent: Intent) {
            // -1 is the fallback when the extra is missing; only the id stored in downloadId is
            // handled, so other downloads' broadcasts are ignored.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (id == downloadId) {
                progressDialog?.dismiss()
                val query = DownloadManager.Query().setFilterById(id)
                val downloading = downloadManager.query(query)
                // An empty cursor skips opening the file but still reaches close below.
                if (downloading.moveToFirst()) {
                    val status =
                        downloading.getInt(downloading.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    // Only a successful download opens the file; any other status just leaves the
                    // dialog dismissed.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        progressDialog?.dismiss()
                        val contentResolver = activity?.contentResolver
                        // The content URI comes from DownloadManager, and the resolver's MIME type
                        // for it decides which viewer apps can take the intent.
                        val contentUri = downloadManager.getUriForDownloadedFile(downloadId)
                        val mimeType = contentResolver?.getType(contentUri)

                        val openFile = Intent(Intent.ACTION_VIEW)
                        openFile.setDataAndType(contentUri, mimeType)
                        // Assigning flags replaces any earlier ones, so the read grant has to be
                        // added after it for the viewer to read the URI.
                        openFile.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        openFile.putExtra(Intent.EXTRA_STREAM, contentUri)
                        // With no app for the type, startActivity throws
                        // ActivityNotFoundException, and a toast is shown instead.
                        try {
                            activity?.startActivity(openFile)
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(
                                activity,
                                "No app found to open this file",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
                // Closed on every path that reaches this point, whether or not a row was found.
                downloading.close()
            }
        }
    }

    /**
     * Checks whether a successful download has the given source URI.
     * @param url The URI of the file to check.
     * @return A boolean value indicating whether the file has been downloaded or not.
     */
    @SuppressLint("Range")
    private fun isFileDownloaded(url: String): Boolean {
        // Scans every successful download and compares its source URI with the given string as a
        // parsed Uri. Returns false when none match.
        val downloadManager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Only the source URI is compared, so a successful download of the same address under
        // another file name still counts; cursor.use closes the cursor even on the early return.
        val downloadUri = Uri.parse(url)
        val query = DownloadManager.Query()
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
        val cursor = downloadManager.query(query)
        cursor.use {
            while (it.moveToNext()) {
                val localUri = Uri.parse(it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI)))
                if (localUri == downloadUri) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Show downloaded file
     */
    private fun showDownloadedFileDialog(context: Context, url: String, extension: String) {
        // Looks only in the public Downloads directory, where onOptionSelected saves its files.
        val downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Keeps the text after the last slash; with no slash, lastIndexOf gives -1 and the whole
        // string is kept, so "a/b.pdf" becomes "b.pdf" and "b.pdf" stays as it is.
        val filename = url.substring(url.lastIndexOf('/') + 1)
        val file = File(downloadsDirectory, filename)
        if (file.exists()) {
            // The positive button opens the file; the negative button does nothing here.
            val dialog = FilterSortSheetDialog(context, object : ActionCallback {
                override fun onNegativeClick() {
                    // Do nothing, user clicked cancel
                }

                override fun onPositiveClick() {
                    openFileWithIntent(context, file, extension)
                }
            }, CommonAlertModel(
                    getString(AppStrings.file_already_downloaded),
                    getString(AppStrings.file_downloaded_want_to_open),
                    getString(AppStrings.open),
                    getString(AppStrings.cancel))
            )
            // The !! throws if the dialog has no window; the rounded background is set before
            // show.
            val window = dialog.window!!
            window.setBackgroundDrawable(resources.getDrawable(DrawableRes.rounded_corner_for_dialog))
            dialog.show()
        } else {
            // File does not exist
            Toast.makeText(
                context,
                getString(AppStrings.file_not_downloaded), Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Open downloaded file with intent.
     */
    private fun openFileWithIntent(context: Context, file: File, extension: String) {
        val packageName = context.packageName
        // FileProvider needs a provider declared with the authority packageName plus ".provider",
        // with paths covering this file, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "$packageName.provider", file)

        // The read grant lets the receiving app open the content URI without storage access of its
        // own.
        val openFileIntent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, context.contentResolver.getType(uri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(openFileIntent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Show default label into sort and filters.
     */
    private fun updateSortAndFilterLabels(sort: Sort?, filter: Sort?) {
        // Writes both the label and the view model choice, so later queries match what is shown; a
        // null argument leaves that side unchanged, and the filter side is skipped unless
        // filterMode is -1.
        if (sort != null) {
            tvSortDocument.text = sort.name
            viewModel?.selectedSort = sort
        }
        if (filterMode == -1 && filter != null) {
            tvFilterDocument.text = filter.name
            viewModel?.selectedFilter = filter
        }
    }

    /**
     * Show progress for download status.
     */
    private fun showDownloadProgress() {
        // A new dialog replaces the field on each download; it can't be cancelled, so it stays
        // until downloadReceiver dismisses it.
        progressDialog = ProgressDialog(activity)
        progressDialog?.setTitle(getString(AppStrings.downloading))
        progressDialog?.setMessage("Please wait...")
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    /**
     * Handle loading state.
     */
    private fun handleLoadState(state: LoadingState) {
        // LOADING shows the full loader only when the swipe spinner is not already running, so
        // pull-to-refresh does not show two indicators; shouldUseToast returns false in this
        // class, so that condition never blocks it.
        when (state) {
            LoadingState.LOADING -> {
                if (!mSwipeRefreshLayout.isRefreshing && !shouldUseToast()) showLoader()
            }

            LoadingState.LOADING_COMPLETED -> {
                hideLoader()
            }

            LoadingState.CIRCULAR_LOADING -> {
                refreshLoaderColor()
            }

            LoadingState.CIRCULAR_LOADING_COMPLETED -> {
                resetProgress()
            }

            else -> {}
        }
    }

    /**
     * Handle sort and filter selections.
     */
    override fun onSortFilterApplied(sort: Sort?, filter: Sort?, isHideShowDate: Boolean, requestCode: Int) {
        try {
            // Request code 5 is the reset path, which restores the stored defaults; any other code
            // applies the values chosen in the sheet.
            if (requestCode == 5) {
                val oldFilter = viewModel?.selectedSort
                val oldSort = viewModel?.selectedFilter

                // Reset filter and sort
                val isDifferentFilter = oldFilter != null && oldFilter.id != 0
                val isDifferentSort = (oldSort != null && oldSort.id != 1) || isDifferentFilter

                if (isDifferentSort) {
                    val sorts = AppUtils.getDocumentSort(activity)
                    val defaultFilter = findDefaultSort(sorts)
                    val filters = AppUtils.getDocumentFilter(activity)
                    val defaultSort = findDefaultSort(filters)
                    // The defaults come from the stored lists' selected flags, the same way
                    // initViews finds them.
                    updateSortAndFilterLabels(defaultFilter, defaultSort)
                    // Reload documents
                    onRefresh()
                }
            } else {
                // Nothing to do if neither sort nor filter changed
                val isFilterSame = sort == null || sort.id == viewModel?.selectedSort?.id
                val isSortSame = filter == null || filter.id == viewModel?.selectedFilter?.id

                // A null argument counts as unchanged; for example, sort id 2 while the view model
                // holds 2, with a null filter, returns here without fetching.
                if (isFilterSame && isSortSame) return

                // Update sort value
                if (sort != null) {
                    val viewModelSort = viewModel?.selectedSort
                    if (sort.id != viewModelSort?.id) viewModel?.selectedSort = sort
                }

                // Update filter value
                if (filter != null) {
                    val viewModelFilter = viewModel?.selectedFilter
                    if (filter.id != viewModelFilter?.id) viewModel?.selectedFilter = filter
                }

                // Update filter and sort values into views
                updateSortAndFilterLabels(viewModel?.selectedSort, viewModel?.selectedFilter)

                // Clears whichever list is showing so stale rows vanish before the new result
                // arrives; an empty searchText means the main list.
                if (TextUtils.isEmpty(searchText)) {
                    documents.clear()
                    contentDocumentAdapter.notifyDataSetChanged()
                } else {
                    searchDocuments.clear()
                    mSearchContentDocumentAdapter.notifyDataSetChanged()
                }

                // The new query carries the updated selections.
                viewModel?.fetchDocuments(buildQueryParams(), extraId, filterMode)
            }
        } catch (e: Exception) {
            // Any exception in this handler is logged and swallowed, leaving the labels and
            // selections as far as they were updated.
            Utilities.Log(e)
        }
    }

    /**
     * Show loading with shimmer layout or circular progressbar.
     */
    override fun shouldUseToast(): Boolean {
        // false lets onRefresh start the shimmer and handleLoadState call showLoader.
        return false
    }

    /**
     * Called when an option of a document is selected.
     *
     * @param optionId Option ID, 1 downloads the attachment, any other value opens it.
     * @param model    Document object.
     */
    override fun onOptionSelected(optionId: Int, model: DocumentListModel?) {
        // Both branches use only the first attachment.
        if (optionId == 1) {
            // Download file
            try {
                val attachments = model?.attachments
                if (attachments != null && attachments.size > 0) {
                    val attachment = attachments[0]
                    // url is the resolved form and is used only for the extension; the raw
                    // attachment url is what gets checked and downloaded.
                    val url = Utilities.getFileUrl(attachment.url)
                    val fileUrl = attachment.url
                    val fileExtension = Utilities.getFileExtension(Utilities.getFileUrlOnWebActivity(url))

                    // A null raw url throws here, and the catch below logs it. A file that was
                    // already downloaded is offered for opening instead of being fetched again.
                    if (isFileDownloaded(fileUrl!!)) {
                        // Show Downloaded file
                        activity?.let { showDownloadedFileDialog(it, if (attachment.name.isNullOrEmpty()) "" + attachment.id else attachment.name, fileExtension!!) }
                    } else {
                        // Download file
                        val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(fileUrl))
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        // The file name is the attachment name, or its id when the name is empty
                        // (id 42 gives "42"); showDownloadedFileDialog looks for the same name.
                        request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            if (attachment.name.isNullOrEmpty()) "" + attachment.id else attachment.name
                        )
                        downloadManager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        // enqueue runs on an IO coroutine, so downloadId is written after this
                        // method returns; the receiver compares against whatever value the field
                        // holds when the broadcast arrives.
                        GlobalScope.launch(Dispatchers.IO) {
                            downloadId = downloadManager.enqueue(request)
                        }
                        // Start listening for the download completion event
                        showDownloadProgress()
                        // Registered each time a download starts and unregistered only in
                        // onDestroyView.
                        activity?.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED)
                    }
                }
            } catch (e: Exception) {
                Utilities.e("Exception", "" + e)
            }
        } else {
            // Any option other than 1 opens the first attachment; an empty attachment list makes
            // get(0) throw, and the catch logs it.
            try {
                val attachments = model?.attachments
                val attachment = attachments?.get(0)
                var url = Utilities.getFileUrl(attachment?.url)
                val title = attachment?.name

                if (!url.isNullOrEmpty()) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://$url"
                    }

                    Utilities.e("Url", url)
                    // Addresses the PDF check accepts open in the in-app pager; anything else goes
                    // to the web link helper, with an empty title when the attachment has no name.
                    if (Utilities.checkToShowPdfViewer(url)) {
                        PDFViewPagerActivity.launch(
                            activity, Utilities.extractUrlForAttachment(attachment?.name, url), title, true, false
                        )
                    } else {
                        AppHelper.openWeblink(activity, url, if (title.isNullOrEmpty()) "" else title, false, false)
                    }
                } else {
                    Toast.makeText(activity, activity?.getString(AppStrings.url_not_found), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Utilities.Log(e)
            }
        }
    }

    override fun onTemplateFilterApplied(
        selectedFilterId: Sort?,
        selectedSortId: Sort?,
        newFilterSorts: ArrayList<Int>,
        newSorts: MutableList<RecognitionTemplate>
    ) {
        // Do nothing
    }

    override fun onDismissed() {
        // Do nothing
    }

    /**
     * Get layout id for current fragment.
     *
     * @return Layout ID
     */
    override fun getLayoutId(): Int {
        return LayoutRes.fragment_content_specific_document
    }

    /**
     * Opens the filter or sort bottom sheet for the clicked view.
     */
    override fun onClick(view: View) {
        // super.onClick runs first; both sheets are shown under the same tag.
        super.onClick(view)

        val bundle = Bundle()
        // Views are matched by identity; the filter list goes under extra_document_filters after
        // applyFilterSelection marks the current choice.
        if (view === tvFilterDocument || view === ivFilterDocument) {
            // Fetch filters and set into bottom sheet
            bundle.putParcelableArrayList("extra_document_filters", applyFilterSelection(AppUtils.getDocumentFilter(activity)))
            sortDialogFragment = FilterSortSheet.newInstance(bundle)
            sortDialogFragment.setCallback(this)
            sortDialogFragment.show(requireActivity().supportFragmentManager, FilterSortSheet::class.java.name)
        } else if (view === tvSortDocument || view === ivSortDocument) {
            // Fetch sort filters and sets into bottom sheet
            bundle.putParcelableArrayList("extra_document_sort", applySortSelection(AppUtils.getDocumentSort(activity)))
            // The sort list goes under extra_document_sort; the chosen value comes back through
            // onSortFilterApplied.
            filterBottomDialogFragment = FilterSortSheet.newInstance(bundle)
            filterBottomDialogFragment.setCallback(this)
            filterBottomDialogFragment.show(requireActivity().supportFragmentManager, FilterSortSheet::class.java.name)
        }
    }

    override fun onPermissionDenied(callbackType: Int) {
    }

    /**
     * Reload content documents.
     */
    override fun onRefresh() {
        // Does nothing when actionType is set. The fetch starts before the lists are cleared; the
        // list on screen is emptied and the shimmer runs until the observer refills it.
        if (actionType == null) {
            viewModel!!.fetchDocuments(buildQueryParams(), extraId, filterMode)
            if (TextUtils.isEmpty(searchText)) {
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

    override fun updateColors() {
        // Do nothing
    }

    override fun onRetry() {
        // Do nothing
    }

    override fun onSortSelected(
        selectedSort: Sort?,
        selectedFilter: Sort?
    ) {

    }

    /**
     * Observe content documents.
     */
    private fun observeContentDocument() {
        // A non-empty result fills the list. An empty result clears the list and shows the empty
        // state.
        viewModel?.contentDocumentLiveData?.observe(viewLifecycleOwner) { contentDocument ->
            if (contentDocument.documents != null && contentDocument.documents.size > 0) {
                // searchModeLiveData, read when the result arrives, decides whether the result
                // fills the search list or the main list, and only that list is made visible.
                hideEmptyState()
                mSwipeRefreshLayout.setRefreshing(false)
                if (viewModel?.searchModeLiveData?.value == true) {
                    searchDocuments.clear()
                    searchDocuments.addAll(contentDocument.documents)
                    mSearchContentDocumentAdapter.notifyDataSetChanged()
                    rvDocuments.visibility = View.GONE
                    rvSearchDocuments.visibility = View.VISIBLE
                } else {
                    documents.clear()
                    documents.addAll(contentDocument.documents)
                    contentDocumentAdapter.notifyDataSetChanged()
                    rvDocuments.visibility = View.VISIBLE
                    rvSearchDocuments.visibility = View.GONE
                }
            } else {
                // A null or empty documents field clears only the list that matches the current
                // mode, then shows the empty layout.
                mSwipeRefreshLayout.setRefreshing(false)
                if (viewModel?.searchModeLiveData?.value == true) {
                    searchDocuments.clear()
                    mSearchContentDocumentAdapter.notifyDataSetChanged()
                } else {
                    documents.clear()
                    contentDocumentAdapter.notifyDataSetChanged()
                }
                showEmptyLayout()
            }
        }
    }

    /**
     * Find default filter or sort.
     */
    fun findDefaultSort(sort: ArrayList<Sort>): Sort {
        // The first entry flagged selected wins, and with none flagged the first entry is
        // returned; flags false, true, true give the second entry. An empty list throws
        // IndexOutOfBoundsException.
        var defaultSort = sort[0]
        for (item in sort) {
            if (item.isSelected) {
                defaultSort = item
                break
            }
        }
        return defaultSort
    }

    /**
     * Called when the search text changes.
     *
     * @param text Search query.
     */
    fun onSearchTextChanged(text: String?) {
        // Text longer than two characters fetches using the text as typed, before the trim below;
        // " ab" has length 3 and is sent with its leading space.
        if (text != null) {
            searchText = text
            if (!TextUtils.isEmpty(text) && searchText.length > 2) {
                viewModel?.fetchDocuments(buildQueryParams(), extraId, filterMode)
            }
        }

        // Long text stops here after storing the trimmed text, leaving the results to the
        // observer.
        if (!TextUtils.isEmpty(text) && text!!.length > 2) {
            searchText = text
            searchText = text.trim()
            return
        }

        // Shorter or null text falls through: searchText becomes that text or empty, the loader is
        // hidden and the search list is cleared.
        searchText = text ?: ""

        try {
            handleLoadState(LoadingState.LOADING_COMPLETED)
        } catch (e: Exception) {
            logException(e)
        }

        searchDocuments.clear()
        mSearchContentDocumentAdapter.notifyDataSetChanged()

        rvSearchDocuments.visibility = View.GONE
        // The main list comes back, with pull-to-refresh enabled, only when it has rows; otherwise
        // the empty layout shows.
        if (documents.isNotEmpty()) {
            hideEmptyState()
            mSwipeRefreshLayout.isEnabled = true
            rvDocuments.visibility = View.VISIBLE
        } else {
            showEmptyLayout()
            rvDocuments.visibility = View.GONE
        }
    }

    override fun onItemMoreClick(position: Int, model: DocumentListModel?) {
        if (model == null) return
        try {
            val bundle = Bundle()
            bundle.putParcelable("extra_param_result_key", model)
            // Opening the menu is recorded as an activity of type PROFILE, with an empty extra
            // value, before the sheet is shown.
            trackingViewModel?.trackActivity(model, AppActivityType.PROFILE.value, "")
            val optionsFragment = DocumentOptionsSheet.newInstance(bundle).apply {
                setCallback(this@GeneralDocumentFragment)
            }
            optionsFragment.show(requireActivity().supportFragmentManager, DocumentOptionsSheet::class.java.name)
        } catch (ex: Exception) {
            Utilities.Log(ex)
        }
    }

    /**
     * On folder click.
     */
    override fun onFolderClick(position: Int, model: DocumentListModel?) {
        if (model != null) {
            val bundle = Bundle()
            // The child label extends the path, so label "Docs" and folder "Q1" give "Docs/Q1";
            // hideSort carries over and extra_is_profile is set to true.
            bundle.putString("extra_label", "$label/${model.name}")
            bundle.putInt("extra_id", model.id)
            bundle.putBoolean("extra_hide_sort", hideSort)
            bundle.putBoolean("extra_is_profile", true)
            activityListener.showFragmentWithTransitions(ContentDocumentFragment.newInstance(bundle), ArrayList())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // rootView must be set before initViews binds views from it.
        rootView = view
        try {
            // A failure while applying preferences is logged and does not stop the setup.
            AppUtils.applyPreferences(activity, NewPreferenceHelper.getPreferences(activity))
        } catch (ex: Exception) {
            logException(ex)
        }

        // label stays empty when the argument is missing or empty.
        if (!TextUtils.isEmpty(requireArguments().getString("extra_label")))
            label = requireArguments().getString("extra_label").toString()

        extraId = requireArguments().getInt("extra_id")
        // filterMode is set to -1 here, so the filter controls and the filter query key are on.
        filterMode = -1
        hideSort = requireArguments().getBoolean("extra_hide_sort", false)
        val actionType = requireArguments().getString("extra_action")
        if (!TextUtils.isEmpty(actionType))
            // A non-empty extra_action has to name a ListMode constant; an unknown name throws
            // from valueOf.
            this.actionType = UserListActivity.ListMode.valueOf(actionType!!)

        // Handled back press.
        backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        }
        val dispatcher = requireActivity().onBackPressedDispatcher
        // Tied to viewLifecycleOwner, so the dispatcher drops the callback when the view is
        // destroyed.
        dispatcher.addCallback(viewLifecycleOwner, backCallback!!)

        // The order matters: the arguments above feed initViews, and the observers are attached
        // after the first fetch starts; LiveData still hands the latest value to an observer added
        // late.
        initViews()
        observeLoadState()
        observeContentDocument()
        observeError()
    }

    /**
     * Handle error.
     */
    private fun observeError() {
        // Stops the swipe spinner before handing the error to handleError, so a failed refresh
        // does not leave it spinning.
        viewModel?.errorLiveData?.observe(viewLifecycleOwner) { error ->
            mSwipeRefreshLayout.setRefreshing(false)
            handleError(error)
        }
    }

    /**
     * Observes load state.
     */
    private fun observeLoadState() {
        // Null states are skipped, and exceptions from handling a state are logged rather than
        // thrown out of the observer.
        viewModel?.loadStateLiveData?.observe(viewLifecycleOwner) { loadState ->
            if (loadState != null) {
                try {
                    handleLoadState(loadState)
                } catch (e: Exception) {
                    logException(e)
                }
            }
        }
    }

    override fun getViewModelClass(): Class<GeneralDocumentViewModel> {
        return GeneralDocumentViewModel::class.java
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        // The factory gets the application, the activity and the parent fragment manager.
        return GeneralDocumentViewModelFactory(requireActivity().application, activity, parentFragmentManager)
    }

    override fun onDestroyView() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is ignored here; registration happens only after a download starts.
            activity?.unregisterReceiver(downloadReceiver)
        } catch (ignored: Exception) {
        }
        super.onDestroyView()
    }
}
