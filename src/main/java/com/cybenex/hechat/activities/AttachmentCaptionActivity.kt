/*
 * Shows the attachments handed in through the launching intent in a pager, with a caption editor
 * for the page in view, and hands the edited list back to the caller. onCreate reads every extra,
 * builds the CaptionView and the pager adapter over docFiles, then selects the starting page.
 * After that the CaptionView drives the screen through the CaptionCallback methods: it switches
 * pages, stores caption text, raw caption and mentions on the matching DocFile, deletes the
 * current page or finishes. docFiles and currentPosition are the shared state every callback reads
 * and changes. Back ends the activity with request code 102, while finishWithResult returns code
 * 101 together with the whole list.
 */
package com.cybenex.hechat.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import callbacks.CaptionCallback
import caption.AttachmentPagerAdapter
import caption.CaptionView
import com.cybenex.content.new_models.MentionedUser
import com.cybenex.hechat.new_models.GroupDetails
import com.cybenex.hemediapicker.album.DocFile
import com.cybenex.hemediapicker.album.api.widget.Widget
import com.cybenex.hemediapicker.album.widget.HeightWrappingViewPager
import com.cybenex.util.Utilities
import permissions.PermissionConstants
import com.cybenex.R
import theme.ThemeHelper

class AttachmentCaptionActivity : PermissionConstants(), CaptionCallback {
    var currentPosition = 0
    var inputFunction = 0
    var choiceMode = 0
    var initialPosition = 0
    var allowCaption = false
    var allowEdit = false
    var allowCompression = false
    var editMode = false
    var limitCount = 0

    var docFiles: ArrayList<DocFile> = ArrayList()
    var captionText = ""
    var mentionedUsers: ArrayList<MentionedUser> = ArrayList()

    var viewPager: HeightWrappingViewPager? = null
    var captionAdapter: AttachmentPagerAdapter? = null
    var widget: Widget? = null
    var captionView: CaptionView<*>? = null

    /**
     * When a screen started through this launcher returns RESULT_OK, the back dispatcher runs, and
     * the callback registered in onCreate then finishes this activity as well.
     */
    var attachmentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleActivityResult(this@AttachmentCaptionActivity, result) }

    companion object {
        @JvmStatic
        fun handleActivityResult(activityCaption: AttachmentCaptionActivity, result: ActivityResult) {
            try {
                if (result.resultCode == Activity.RESULT_OK) {
                    activityCaption.onBackPressedDispatcher.onBackPressed()
                }
            } catch (error: Exception) {
                Utilities.Log(error)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.setupWindow(this)
        setContentView(R.layout.activity_attachment_caption)
        // readIntentExtras must run before selectPage, because selectPage indexes docFiles and
        // dereferences captionView, and both are only filled in there; an empty checked list makes
        // selectPage throw on get.
        registerBackCallback()
        readIntentExtras()
        selectPage(initialPosition)
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this@AttachmentCaptionActivity, object : OnBackPressedCallback(
            true
        ) {
            override fun handleOnBackPressed() {
                // Returns the launching intent itself, with all of its original extras plus
                // request code 102, rather than building a new result intent.
                intent.putExtra("activity_result_request_code", 102)
                setResult(RESULT_OK, intent)
                finish()
            }
        })
    }

    fun readIntentExtras() {
        // The extras bundle, the mention list and widget are all force-unwrapped, so a launch
        // missing any of them throws during onCreate.
        val mExtras = intent.extras!!
        widget = mExtras.getParcelable("KEY_INPUT_WIDGET")
        inputFunction = mExtras.getInt("KEY_INPUT_FUNCTION")
        choiceMode = mExtras.getInt("KEY_INPUT_CHOICE_MODE")
        initialPosition = mExtras.getInt("KEY_INPUT_CURRENT_POSITION")
        allowCaption = mExtras.getBoolean("KEY_INPUT_ALLOW_CAPTION")
        captionText = mExtras.getString("KEY_INPUT_CAPTION_TEXT").orEmpty()
        mentionedUsers = mExtras.getParcelableArrayList("KEY_INPUT_CAPTION_MENTION_USER")!!
        allowEdit = mExtras.getBoolean("KEY_INPUT_ALLOW_EDIT")
        allowCompression = mExtras.getBoolean("KEY_INPUT_ALLOW_COMPRESSION")
        editMode = mExtras.getBoolean("KEY_INPUT_EDIT_MODE")
        limitCount = mExtras.getInt("KEY_INPUT_LIMIT_COUNT")

        val groupDetails = mExtras.getParcelable<GroupDetails>("extra_group_info")

        captionView = CaptionView<Any>(this@AttachmentCaptionActivity, widget, this)
        captionView!!.configure(allowCaption, allowEdit)
        captionView!!.setTitleBarColor(widget!!.toolBarColor)
        captionView!!.setStatusBarColor(widget!!.toolBarColor)
        // Everything from here down to setInitializing(false) runs with the caption view flagged
        // as initializing, including building the adapter.
        captionView!!.setInitializing(true)
        captionView!!.setGroupDetails(groupDetails)
        viewPager = findViewById<HeightWrappingViewPager>(R.id.view_pager)
        if (allowCaption) {
            captionView!!.captionEditText.setVisibility(View.VISIBLE)
            captionView!!.captionEditText.setMovementMethod(ScrollingMovementMethod())
            captionView!!.captionLayout.setVisibility(View.VISIBLE)
        } else {
            captionView!!.captionEditText.setVisibility(View.GONE)
            captionView!!.captionLayout.setVisibility(View.GONE)
        }
        docFiles = intent.getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST")!!

        // The caption and mentions from the intent are attached only to the first file; the other
        // files keep whatever caption they arrived with.
        if (docFiles.size > 0) {
            val docFile: DocFile = docFiles.get(0)
            docFile.setCaption(captionText)
            docFile.setRawCaption(captionText)
            docFile.setMentionedUsers(mentionedUsers)
            docFiles.set(0, docFile)
        }
        captionAdapter = AttachmentPagerAdapter(this, docFiles)
        viewPager!!.adapter = captionAdapter
        captionView!!.setInitializing(false)
        updateTitle()
    }

    /**
     * Selecting a page marks its file checked, then refreshes the title, the caption view's
     * position and the editor text from that file, in that order.
     */
    override fun selectPage(pagerPosition: Int) {
        docFiles.get(pagerPosition).setChecked(true)
        currentPosition = pagerPosition
        updateTitle()
        captionView!!.setCurrentPosition(currentPosition)
        loadCaption(currentPosition)
        ThemeHelper.updateWindow(this)
    }

    override fun loadCaption(pagerPosition: Int) {
        // A non-empty caption restores the raw caption with its mentions and puts the cursor at
        // the caption's length; for a caption of "hi" the cursor lands at 2. An empty caption
        // clears the editor.
        if (!TextUtils.isEmpty(docFiles.get(pagerPosition).caption)) {
            captionView!!.captionEditText.setTextWithMentions(
                docFiles[pagerPosition].rawCaption,
                docFiles[pagerPosition].mentionedUsers
            )
            captionView!!.captionEditText.setSelection(docFiles[pagerPosition].caption.length)
        } else {
            captionView!!.captionEditText.setText("")
        }
    }

    override fun setCaptionPosition(position: Int) {
        captionView!!.setCurrentPosition(position)
    }

    /**
     * Positions at or past the end are ignored. The editor text is written to the file twice, once
     * directly and once through setCaptionForPage, with the adapter refreshed in between. Any
     * exception is only printed.
     */
    override fun saveCurrentCaption(position: Int) {
        try {
            if (position < docFiles.size) {
                captionView!!.saveCaption(position, docFiles[position])
                val docFile: DocFile = docFiles[position]
                docFile.setCaption(captionView!!.captionEditText.text.toString())
                viewPager!!.adapter!!.notifyDataSetChanged()
                setCaptionForPage(position, captionView!!.captionEditText.text.toString())
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    override fun refreshTitle() {
        updateTitle()
    }

    override fun setCaptionForPage(position: Int, caption: String?) {
        docFiles[position].setCaption(caption)
    }

    override fun setRawCaption(position: Int, caption: String?) {
        docFiles[position].setRawCaption(caption)
        if (!TextUtils.isEmpty(caption)) {
            Utilities.e("RawCaption", caption)
        }
    }

    override fun setMentionedUsers(position: Int, mentionedUsers: ArrayList<MentionedUser>?) {
        // Replaces the mention list in place, so the DocFile keeps the same list object; a null
        // argument throws after the clear.
        docFiles[position].mentionedUsers.clear()
        docFiles[position].mentionedUsers.addAll(mentionedUsers!!)
    }

    override fun onCaptionDiscarded() {}

    override fun onCaptionFocused() {}

    /**
     * Removes the current page and renumbers the position fields above the removed one so they
     * stay contiguous. For example, positions 0,1,2,3 with 1 deleted leave 0,2,3, which become
     * 0,1,2.
     */
    override fun delete() {

        val mediaId = docFiles[currentPosition].position
        docFiles.removeAt(currentPosition)

        val docFileList: ArrayList<DocFile> = docFiles
        for (file in docFileList) {
            if (file.position > mediaId) {
                file.setPosition(file.position - 1)
            }
        }

        // Steps back only when the index now points past the end: deleting index 2 of three files
        // leaves two, so currentPosition becomes 1.
        if (currentPosition > 0 && currentPosition >= docFiles.size) {
            --currentPosition
        }

        if (docFiles.size == 0) {
            // Deleting the last file triggers back, which finishes with code 102.
            onBackPressedDispatcher.onBackPressed()
        } else {
            // A new adapter is built over the shortened list before the page is reselected.
            captionAdapter= AttachmentPagerAdapter(this,docFiles)
            viewPager!!.adapter = captionAdapter
            captionAdapter!!.notifyDataSetChanged()
            selectPage(currentPosition)
            updateTitle()
        }
    }

    override fun onCaptionCleared() {}

    override fun dismissActivity() {
        onBackPressedDispatcher.onBackPressed()
    }

    fun updateTitle() {
        // Choice mode 1 shows a one-based counter, so index 0 of 3 files reads "1 / 3". Mode 2
        // clears the title, and any other mode leaves it unchanged.
        if (choiceMode == 1) {
            //count / total
            captionView!!.setTitle((currentPosition + 1).toString() + " / " + docFiles.size)
        } else if (choiceMode == 2) {
            captionView!!.setTitle("")
        }
    }

    override fun finishWithResult(){
        // Unlike back, this builds a fresh intent carrying only code 101 and the current docFiles.
        val returnIntent = Intent()
        returnIntent.putExtra("activity_result_request_code", 101)
        returnIntent.putExtra("attachment_doc_list", docFiles)
        setResult(RESULT_OK,returnIntent)
        finish()
    }
}
