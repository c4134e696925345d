/*
 * Lets the user pick documents through MediaPicker, turns each pick into a DocFile with a local
 * file path, and hands the checked list back to the caller or, in chat mode, on to
 * AttachmentCaptionActivity. onCreate reads the limit and extras, starts the picker and builds the
 * views. The picker callback fills docFiles and checkedDocFiles, and the adapter's click toggle,
 * updateCountAndMenu and finishSelection all read and change those same two lists. A pick within
 * the limit finishes at once, while an over-limit pick stays on screen so the user can uncheck
 * items. Every exit through finish sets RESULT_OK with request code 101, with or without an
 * attachment list.
 */
package com.cybenex.hemediapicker.attachment

import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.cybenex.base.BaseActivity
import com.cybenex.common.model.CommonAlertModel
import com.cybenex.content.new_models.MentionedUser
import com.cybenex.hechat.activities.AttachmentCaptionActivity
import com.cybenex.hechat.new_models.GroupDetails
import com.cybenex.hemediapicker.album.DocFile
import com.cybenex.hemediapicker.album.api.widget.Widget
import com.cybenex.preferences.NewPreferenceHelper
import fl.AttachmentSelectionAdapter
import mediapicker.MediaPicker
import app.ui.dialogs.CommonAlertDialog
import listeners.AlertActionListener as AlertCallback
import resources.AppStrings
import resources.ColorRes
import app.drawable.DrawableRes
import resources.IdRes
import resources.LayoutRes
import resources.MenuRes
import resources.PluralsRes
import utils.AppUtils
import files.FilePathResolver
import app.interaction.InteractionViewModel
import yg.MimeTypes
import yk.DrawableUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class AttachmentSelectionHandlerListActivity : BaseActivity<InteractionViewModel>(), View.OnClickListener {

    private lateinit var attachmentLimitTitle: TextView
    private lateinit var attachmentAdapter: AttachmentSelectionAdapter
    /**
     * Every item currently shown in the list, in picker order.
     */
    private lateinit var docFiles: ArrayList<DocFile>
    /**
     * The subset of docFiles the user has ticked; its size drives the toolbar counter and decides
     * whether finishSelection may proceed.
     */
    private lateinit var checkedDocFiles: ArrayList<DocFile>
    private lateinit var attachmentRecyclerView: RecyclerView
    private lateinit var toolbar5: androidx.appcompat.widget.Toolbar
    private lateinit var completeMenu: MenuItem
    private lateinit var pathList: ArrayList<String>
    private var isChat = false
    /**
     * Set once the activity has been paused, so onResume can tell a return from the picker apart
     * from the first resume.
     */
    private var paused = false
    private var multiSelection = true
    private var groupInfo: GroupDetails? = null
    private var captionText: String? = null
    private var mentionedUsers: ArrayList<MentionedUser> = ArrayList()
    override fun getLayoutResId(): Int = LayoutRes.activity_attachment_selection_handler_list
    /**
     * Replaced in onCreate by the configured attachment limit, and forced to 1 when single
     * selection is requested.
     */
    private var maxCount = 10
    private val mediaPicker = MediaPicker(this)

    private fun initViews() {
        docFiles = ArrayList()
        checkedDocFiles = ArrayList()
        pathList = ArrayList()
        attachmentRecyclerView = findViewById(IdRes.rv_attachment)
        toolbar5 = findViewById(IdRes.toolbar)
        attachmentLimitTitle = findViewById(IdRes.title)
        attachmentAdapter = AttachmentSelectionAdapter(this, docFiles)
        val flexboxLayoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
        attachmentRecyclerView.layoutManager = flexboxLayoutManager
        // Toggling flips the item's checked flag and adds or removes it from checkedDocFiles
        // together, so the flag and the list stay in step before the counter and the row are
        // refreshed.
        attachmentAdapter.setOnItemClickListener { v, position ->
            if (docFiles[position].isChecked()) {
                docFiles[position].setChecked(false)
                checkedDocFiles.remove(docFiles[position]);
            } else {
                docFiles[position].setChecked(true)
                checkedDocFiles.add(docFiles[position]);
            }
            updateCountAndMenu();
            attachmentAdapter.notifyItemChanged(position)
        }
        attachmentRecyclerView.adapter = attachmentAdapter
        setupToolbar()
    }

    // Copies the content behind the uri into the app's files directory and returns the new path,
    // or null (after telling the user) when the copy fails
    private fun copyUriToFile(uri: Uri, name: String): String? {
        // The display name and size come from the provider's OpenableColumns; the first row is
        // read, and the size is read here but not used below.
        val cursor: Cursor = NewPreferenceHelper.appContext.contentResolver.query(
            uri,
            arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
            null,
            null,
            null
        )!!
        val fileName: String
        val fileSize: String
        try {
            val nameIndex: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex: Int = cursor.getColumnIndex(OpenableColumns.SIZE)
            cursor.moveToFirst()
            fileName = cursor.getString(nameIndex)
            fileSize = cursor.getLong(sizeIndex).toString()
        } finally {
            cursor.close()
        }
        val file: File
        // An empty name writes straight into filesDir; any other name becomes a subfolder of
        // filesDir, created on first use.
        if (name != "") {
            val folder = File(NewPreferenceHelper.appContext.filesDir.toString() + "/" + name)

            if (!folder.exists()) folder.mkdir()
            // File(fileName).name keeps only the last path segment of the display name, so the
            // copy always targets the chosen folder.
            file = File(NewPreferenceHelper.appContext.filesDir.toString() + "/" + name, File(fileName).name)
        } else {
            file = File(NewPreferenceHelper.appContext.filesDir.toString(), File(fileName).name)
        }
        try {
            // The copy goes ahead only when the target's canonical parent equals the canonical
            // folder; otherwise the IOException lands in the catch below and null is returned.
            if (file.canonicalFile.parentFile != file.parentFile?.canonicalFile) {
                throw IOException("Invalid file name: $fileName")
            }

            val inputStream: InputStream? = NewPreferenceHelper.appContext.contentResolver.openInputStream(uri)
            try {
                val outputStream = FileOutputStream(file)
                try {
                    var read: Int = 0
                    val buffers = ByteArray(1024)
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while (inputStream!!.read(buffers).also { read = it } != -1) {
                        outputStream.write(buffers, 0, read)
                    }
                } finally {
                    outputStream.close()
                }
            } finally {
                // Only a failed copy counts: a source that fails to close has lost nothing.
                runCatching { inputStream?.close() }
            }

        } catch (e: Exception) {
            // Any failure from the check, opening the stream or writing ends here: it is logged,
            // the user sees a short toast and the caller gets null.
            Log.e("Exception", e.toString())
            Toast.makeText(this, getString(com.cybenex.R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            return null
        }
        return file.path
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar5)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        toolbar5.setBackgroundColor(getToolbarBackgroundColor())
        val drawable = getDrawable(DrawableRes.ic_nav_back)!!
        DrawableUtils.tintDrawable(drawable, getToolbarForegroundColor())
        toolbar5.navigationIcon = drawable
        toolbar5.setNavigationOnClickListener { showMessageDialog(getString(AppStrings.attachment_limit_dialog_message)) }
    }

    private fun selectAttachments() {
        // The toast shows the current limit before the picker opens.
        Toast.makeText(this, getString(AppStrings.add_attachment_limit_toast,maxCount), Toast.LENGTH_SHORT).show()
        mediaPicker.setOnFilesPickedListener { resultCode: Int?, result: List<DocumentFile> ->
            if (result.isNotEmpty()) {
                // Each non-empty pick replaces any earlier selection rather than adding to it.
                docFiles.clear()
                checkedDocFiles.clear()
                // Within the limit every file is pre-selected and the screen closes immediately
                // through finishSelection; above it the list is shown for the user to trim.
                if (result.size <= maxCount) {
                    for (d in result) {
                        val doc = DocFile()
                        doc.setName(d.getName())
                        doc.setMimeType(d.getType())
                        doc.setUri(d.uri)
                        // The extension is the text after the last dot, trimmed:
                        // "report.final.pdf" gives "pdf", and a name with no dot or no name at all
                        // gives an empty string.
                        doc.setExtension(d.getName()?.let { name ->
                            if (name.contains(".")) {
                                name.split("\\.".toRegex()).last().trim()
                            } else {
                                ""
                            }
                        } ?: "")

                        // A real file path is preferred. Content with no resolvable path is copied
                        // into filesDir/mediacache, and the copy's path is used instead; a file
                        // that cannot be copied is left out.
                        var path = FilePathResolver.getPath(NewPreferenceHelper.appContext, doc.getUri())
                        if (path == null) {
                            // A file whose copy fails is skipped by continue, so docFiles can end
                            // up shorter than the pick.
                            path = copyUriToFile(doc.getUri(), "mediacache") ?: continue
                        }
                        doc.setPath(path)
                        docFiles.add(doc)
                        checkedDocFiles.add(doc);
                    }

                    // Here checkedDocFiles.size is at most maxCount, so finishSelection takes one
                    // of its success branches.
                    finishSelection();
                } else {
                    for (i in result.indices) {
                        val doc = DocFile()
                        doc.setName(result[i].getName())
                        doc.setMimeType(result[i].getType())
                        doc.setChecked(true)
                        doc.setUri(result[i].uri)
                        // This uri string is only a placeholder path; it is replaced below by the
                        // resolved path or the copy's path.
                        doc.setPath(result[i].uri.toString())
                        doc.setSize(result[i].length())
                        doc.setExtension(result[i].getName()?.let { name ->
                            if (name.contains(".")) {
                                name.split("\\.".toRegex()).last().trim()
                            } else {
                                ""
                            }
                        } ?: "")
                        var path = FilePathResolver.getPath(NewPreferenceHelper.appContext, doc.getUri())
                        if (path == null)
                            path = copyUriToFile(doc.getUri(), "mediacache") ?: continue
                        doc.setPath(path)
                        docFiles.add(doc)
                        checkedDocFiles.add(doc)
                    }
                    attachmentAdapter.notifyDataSetChanged()
                    updateCountAndMenu()
                    // The title names the excess: with 13 files picked and a limit of 10 it gets
                    // quantity 3 and the arguments 10 and 3.
                    attachmentLimitTitle.text = resources.getQuantityString(
                        PluralsRes.attachment_limit_title,
                        result.size - maxCount,
                        maxCount,
                        result.size - maxCount
                    )
                }
            } else {
                // An empty pick ends the screen with whatever is checked, normally nothing.
                finishSelection()
            }
        }
        // The two calls differ only in the accepted MIME type list.
        if (isChat) {
            mediaPicker.pickFiles(
                3,
                true, null, *MimeTypes.ARR_MIME_Type
            )
        } else {
            mediaPicker.pickFiles(
                3,
                true, null, *MimeTypes.ATTACHMENT_MIME_Type
            )
        }
    }

    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back shows the same confirmation as the toolbar's navigation icon instead of
                // closing directly.
                showMessageDialog(getString(AppStrings.attachment_limit_dialog_message))
            }
        })
    }

    override fun isContentShown(): Boolean = true
    override fun onReconnected() {}
    override fun onConnectionRestored() {}
    override fun onRetry() {}
    override fun setLoadingState(isLoading: Boolean) {}
    override fun getViewModelClass(): Class<InteractionViewModel> = InteractionViewModel::class.java
    override fun getViewModelFactory(): ViewModelProvider.Factory? = null
    override fun onPermissionGranted(requestCode: Int) {}


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {

            AppUtils.applyPreferences(this, NewPreferenceHelper.getPreferences(this))

            // The configured limit is read first so that single selection below can override it to
            // 1.
            maxCount = NewPreferenceHelper.getConfig(this).getUploadLimits().getMaxAttachmentCount()
            if (intent != null) {
                val extras = intent.extras
                if (extras != null) {
                    isChat = extras.getBoolean("isChat", false)
                    multiSelection = extras.getBoolean("KEY_MULTI_SELECTION", true)
                    groupInfo = extras.getParcelable("extra_group_info") as GroupDetails?
                    captionText = extras.getString("KEY_INPUT_CAPTION_TEXT")
                    // The mention list is required whenever extras exist; if it is absent the
                    // exception is caught below and the remaining setup steps are skipped.
                    mentionedUsers = extras.getParcelableArrayList("KEY_INPUT_CAPTION_MENTION_USER")!!
                    if (!multiSelection)
                        maxCount = 1
                }
            }

            selectAttachments()
            initViews()
            registerBackHandler()
        } catch (e:Exception){
            // Any failure during setup is only logged, leaving the activity open in whatever state
            // it reached.
            logException(e)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        val inflater = menuInflater
        inflater.inflate(MenuRes.album_menu_selected_list, menu)
        // completeMenu is assigned only here, so updateCountAndMenu depends on the options menu
        // having been created.
        completeMenu = menu.findItem(IdRes.album_menu_done)
        completeMenu.icon = DrawableUtils.getTintedDrawable(this, DrawableRes.ic_tick_icon, getToolbarForegroundColor())

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == IdRes.album_menu_done)
            finishSelection()
        return true
    }

    fun finishSelection() {
        // Above the limit nothing is returned; a snackbar states how many items must be unchecked,
        // e.g. 12 checked with a limit of 10 reports 2.
        if (checkedDocFiles.size <= maxCount) {
            // Chat mode with a non-empty selection goes on to the caption screen, whose answer is
            // handled by activityLauncher; otherwise the checked list, possibly empty, is returned
            // directly.
            if (isChat && checkedDocFiles.size>0) {
                val widget: Widget = Widget.newBuilder(this)
                    .title("Selected List")
                    .statusBarColor(getToolbarBackgroundColor())
                    .toolbarColor(getToolbarBackgroundColor())
                    .titleColor(getToolbarForegroundColor())
                    .build()
                // Choice mode 2 is sent for exactly one file and 1 for several.
                var mChoiceMode = 1
                if (checkedDocFiles.size == 1) {
                    mChoiceMode = 2
                }
                val intent = Intent(this, AttachmentCaptionActivity::class.java)
                intent.putExtra("KEY_INPUT_WIDGET", widget)
                intent.putParcelableArrayListExtra(
                    "KEY_INPUT_CHECKED_LIST",
                    checkedDocFiles
                )
                intent.putExtra("KEY_INPUT_FUNCTION", 2)
                intent.putExtra("KEY_INPUT_CHOICE_MODE", mChoiceMode)
                intent.putExtra("KEY_INPUT_COLUMN_COUNT", 2)
                intent.putExtra("KEY_INPUT_ALLOW_CAPTION",true)
                intent.putExtra("KEY_INPUT_CAPTION_TEXT", captionText)
                intent.putExtra("KEY_INPUT_CAPTION_MENTION_USER", mentionedUsers)
                intent.putExtra("extra_group_info", groupInfo)
                intent.putExtra("KEY_INPUT_FILTER_VISIBILITY", true)
                // This screen stays open until the caption screen reports back.
                this.activityLauncher.launch(intent)

            } else {
                val intent = Intent()
                intent.putExtra("activity_result_request_code", 101)
                intent.putExtra("attachment_doc_list", checkedDocFiles)
                setResult(RESULT_OK, intent)
                finish()
            }
        } else {
            Snackbar.make(
                this,
                attachmentLimitTitle,
                resources.getQuantityString(
                    PluralsRes.attachment_limit_toast,
                    checkedDocFiles.size - maxCount,
                    checkedDocFiles.size - maxCount
                ),
                Snackbar.LENGTH_SHORT
            )
                .show()
        }
    }



    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // Only a resume after a pause counts, so a first resume with an empty list does not close
        // the screen; coming back with nothing checked ends it with an empty result.
        if (paused) {
            if (checkedDocFiles.isEmpty()) {
                finishSelection()
            }
        }

    }

    fun updateCountAndMenu() {
        val count: Int = checkedDocFiles.size
        // The title reads checked/limit, e.g. "12/10" while too many are ticked.
        toolbar5.title = "$count/$maxCount"
        val icon_check: Drawable? = ContextCompat.getDrawable(this, DrawableRes.ic_tick_icon)
        // The done item is shown only while the count is within the limit, so the user cannot
        // confirm an over-limit selection from the menu.
        if (count <= maxCount) {
            completeMenu.isEnabled = true
            completeMenu.isVisible = true
            // A foreground colour of -1 falls back to the white colour resource for the tick.
            if (getToolbarForegroundColor() != -1) {
                DrawableCompat.setTint(icon_check!!.mutate(), getToolbarForegroundColor())
            } else {
                if (icon_check != null) {
                    icon_check.setTint(ContextCompat.getColor(this, ColorRes.white))
                }
            }
        } else {
            completeMenu.isVisible = false
        }
        // The icon is set in both branches, including when the item is hidden.
        completeMenu.icon = icon_check
    }

    fun showMessageDialog(message: String) {
        try {
            val callback: AlertCallback = object : AlertCallback{
                override fun onNegativeClick() {

                }

                // Continue ends the screen with request code 101 and no attachment list; dismiss
                // leaves the screen as it is.
                override fun onPositiveClick() {
                    val intent = Intent()
                    intent.putExtra("activity_result_request_code", 101)
                    setResult(RESULT_OK, intent)
                    finish()
                }

            }

            // Each button label is recased to an initial capital, e.g. "CONTINUE" becomes
            // "Continue", using the default locale.
            val model: CommonAlertModel = CommonAlertModel(
                "",
                message, "${
                    applicationContext.resources.getString(AppStrings.str_continue).substring(0, 1).uppercase(
                        java.util.Locale.getDefault()
                    ) + applicationContext.resources.getString(
                        AppStrings.str_continue
                    ).substring(1).lowercase(java.util.Locale.getDefault())
                }",
                "${
                    applicationContext.resources.getString(AppStrings.dismiss).substring(0, 1).uppercase(
                        java.util.Locale.getDefault()
                    ) + applicationContext.resources.getString(
                        AppStrings.dismiss
                    ).substring(1).lowercase(java.util.Locale.getDefault())
                }"
            )

            val dialog = CommonAlertDialog(this,callback, model)
            val window = dialog.window
            // The window is taken as non-null here, and the rounded background is applied before
            // the dialog is shown.
            window!!.setBackgroundDrawable(resources.getDrawable(DrawableRes.rounded_corner_for_dialog))
            dialog.show()
        }catch (e:Exception){
            logException(e)
        }
    }

    @Suppress("DEPRECATION")
    private val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            try {
                // A result other than RESULT_OK from the caption screen leaves this screen open so
                // the user can change the selection.
                if (result.resultCode == RESULT_OK) {
                    // When the caption screen returns request code 101, its attachment list is
                    // passed through to this screen's caller; any other OK result ends with code
                    // 101 and no list.
                    if (result.data != null && result.data!!.getIntExtra("activity_result_request_code", 0) == 101) {
                        val intent = Intent()
                        intent.putExtra("activity_result_request_code", 101)
                        intent.putExtra("attachment_doc_list", result.data?.getSerializableExtra(
                            "attachment_doc_list") as ArrayList<DocFile> )
                        setResult(RESULT_OK, intent)
                        finish()
                    } else {
                        val intent = Intent()
                        intent.putExtra("activity_result_request_code", 101)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            } catch (e: Exception) {
                logException(e)
            }
        }
}
