/*
 * Shows a list of media items in a swipeable pager under a black toolbar that displays the
 * sender's name, avatar and sent time for the page being viewed. onCreate applies the saved
 * language, reads the list, start position, feed id and download flag from the launching intent,
 * then builds the pager and toolbar, and finally registers a back callback that calls
 * dismissActivity. Swiping refreshes the header, and taps inside a page reach dismissActivity
 * through the adapter's dismiss listener. If the first page shown is a video, the video player is
 * opened right away. All setup sits in one try block, so an exception logs and skips every later
 * step, including the back handler.
 */
package com.cybenex.dragtodismiss

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.cybenex.base.BaseActivity
import com.cybenex.common.activities.VideoPlayerActivity
import com.cybenex.customview.UserProfileImageView
import com.cybenex.preferences.NewPreferenceHelper
import com.cybenex.util.Utilities
import listeners.ClickListenerWrapper
import resources.ColorRes
import resources.IdRes
import resources.LayoutRes
import utils.AppUtils
import viewmodels.DetailViewModel
import theme.ThemeHelper

/**
 * State read once from the intent (mediaList, position, feedId) is shared by the pager adapter and
 * the header views.
 */
class DragToDismissWithDetailActivity : BaseActivity<DetailViewModel>() {
    private lateinit var mTitleTextView: TextView
    private lateinit var messageSentTime: TextView
    private lateinit var ivUser: UserProfileImageView
   private var viewPager: ViewPager? = null
    private var pagerAdapter: MediaPagerAdapter? = null
    private var mediaList: ArrayList<MediaData>? = null
    private var rootView: View? = null
    private lateinit var ivBack: ImageView
    private var canDownload = false
    /**
     * A value of -1 means no start page was passed; the pager then stays on page 0 and the header
     * is not filled until the user scrolls.
     */
    private var position = -1
    private  var feedId: String = ""
    private lateinit var llUser: LinearLayout

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // readIntentExtras must run before setupViewPager, because the adapter is built from
        // mediaList with a non-null assertion.
        try {
            val locale =
                NewPreferenceHelper.getLanguage(this)
            AppUtils.applyLocale(this, locale)
            setRefreshEnabled(false)
            readIntentExtras()
            setupViewPager()
            registerBackHandler()
        } catch (e: Exception) {
            logException(e)
        }
    }

    @Suppress("DEPRECATION")
    private fun readIntentExtras() {
        val intent = intent
        if (intent != null) {
            // The typed overload exists from API 33, which is the first level above S_V2 (32);
            // older devices use the untyped overload, whose deprecation warning is suppressed on
            // this method.
            mediaList = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                intent.getParcelableArrayListExtra(
                    "extra_param_result_key",
                    MediaData::class.java
                )
            } else {
                intent.getParcelableArrayListExtra("extra_param_result_key")
            }
            position = intent.getIntExtra("POSITION", -1)
            // If the extra is missing, the null string's toString() gives the text "null" rather
            // than an empty id.
            feedId = intent.getStringExtra("FEEDID").toString()
            canDownload = intent.getBooleanExtra("extra_can_download", false)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        val actionBar = getSupportActionBar()
        // Only valid after the toolbar has been installed as the support action bar on the line
        // above.
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayShowCustomEnabled(true)

        toolbar!!.setBackgroundColor(getColor(ColorRes.black))
        actionBar.setDisplayHomeAsUpEnabled(false)
       actionBar.setHideOnContentScrollEnabled(false)
       toolbar!!.setContentInsetsAbsolute(0,0)
        toolbar!!.findViewById<RelativeLayout>(IdRes.rlMain).visibility= View.VISIBLE
        ivBack = toolbar!!.findViewById(IdRes.ivBack)
        // This listener is replaced by the lambda set at the end of this method, so back taps end
        // up in onBackClicked.
        ivBack.setOnClickListener(this)
        llUser = toolbar!!.findViewById(IdRes.llUser)
        llUser.setOnClickListener(ClickListenerWrapper(this))

        mTitleTextView = toolbar!!.findViewById(IdRes.tv_sender_name)
        messageSentTime = toolbar!!.findViewById(IdRes.message_sent_ime)
        ivUser = toolbar!!.findViewById(IdRes.ivUser)
        window.statusBarColor = getColor(ColorRes.black)
        mTitleTextView.setTextColor(getColor(ColorRes.white))
        messageSentTime.setTextColor(getColor(ColorRes.white))
        ivBack.setColorFilter(
            getColor(ColorRes.white),
           PorterDuff.Mode.SRC_IN
        )
        // The overflow icon can be null, for example when no menu has been inflated, so tinting is
        // skipped in that case.
        if (toolbar!!.overflowIcon != null) {
            toolbar!!.overflowIcon!!.setColorFilter(
                getColor(ColorRes.white),
                PorterDuff.Mode.SRC_IN
            )
        }
       ivBack.setOnClickListener { view: View? -> onBackClicked(view) }
    }
    /**
     * Routed through the dispatcher so the callback from registerBackHandler, and with it
     * dismissActivity, handles the tap.
     */
    private fun onBackClicked(view: View?) {
        onBackPressedDispatcher.onBackPressed()
    }
    private fun setupViewPager() {
        rootView = findViewById(IdRes.root)
        // The toolbar must be assigned here, before setupToolbar dereferences it.
        toolbar = findViewById<Toolbar>(IdRes.app_bar)
        viewPager = findViewById<View>(IdRes.viewPager) as ViewPager
        ThemeHelper.applyTheme(this, getToolbarBackgroundColor())
        setupToolbar()
        pagerAdapter = MediaPagerAdapter(this, mediaList!!, feedId)
        pagerAdapter!!.setDismissListener(object : MediaPagerAdapter.DismissListener {
            override fun onDismissRequested() {
                dismissActivity()
            }
        })
        viewPager!!.adapter = pagerAdapter
        // The header is filled for the start page here because no page callback fires until the
        // user moves the pager.
        if (position != -1) {
          viewPager!!.currentItem = position
            updateHeader(position)
        }
        // The header follows onPageScrolled, not onPageSelected, and its index is the leftmost
        // visible page: while dragging from page 2 toward page 3 the header keeps showing page 2
        // until page 3 fully settles.
        viewPager!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                handlePageSelected(position)

            }

            override fun onPageSelected(position: Int) {
                // Not Implemented
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Not Implemented
            }
        })
        val page = viewPager!!.currentItem
        // An empty list makes index 0 out of range; that exception reaches the catch in onCreate.
        if (pagerAdapter!!.feedItems[page].isVideo) {
            try {
                VideoPlayerActivity.launch(this, mediaList!![page].url)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun handlePageSelected(i: Int) {
        updateHeader(i)
    }

    private fun registerBackHandler() {
        // Enabled from the start and bound to this activity's lifecycle, so every back press
        // becomes dismissActivity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismissActivity()
            }
        })
    }

    override fun onReconnected() {
        // Not Implemented
    }

    override fun onConnectionRestored() {
        // Not Implemented
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun setLoadingState(loading: Boolean) {
        // Not Implemented
    }

    override fun getLayoutResId(): Int {
        return LayoutRes.activity_drag_to_dismiss_with_detail
    }

    override fun getViewModelClass(): Class<DetailViewModel> {
        return DetailViewModel::class.java
    }

    override fun isContentShown(): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            val id = item.itemId
            // Only the home item triggers back navigation; the superclass still receives every
            // item afterwards.
            if (id != IdRes.action_save && id == android.R.id.home) {
                onBackPressedDispatcher.onBackPressed()
            }
        } catch (e: Exception) {
            logException(e)
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onRetry() {
        // Not Implemented method
    }

    override fun onPermissionGranted(requestCode: Int) {
        // Not Implemented method
    }

    /**
     * Needs an instance to be called. It never sets extra_can_download, so an activity started
     * this way reads false for it.
     */
    fun launch(context: Activity, mediaList: ArrayList<MediaData>, feedId:String, position: Int, view: View?) {
        val intent = Intent(context, DragToDismissWithDetailActivity::class.java)
        intent.putExtra("extra_param_result_key", mediaList)
        intent.putExtra("POSITION", position)
        intent.putExtra("FEEDID",feedId)
        context.startActivity(intent)
    }

    /**
     * Requires setupToolbar to have run, so the lateinit views are set, and i to be a valid index
     * whose item has a non-null user; only sentTime is read through safe calls.
     */
    fun updateHeader(i: Int) {
        mTitleTextView.text =
            Utilities.getUserName(
                mediaList!![i].user!!.firstName,
                mediaList!![i].user!!.lastName
            )
        ivUser.setImage(
            Utilities.getName(
                mediaList!![i].user!!.firstName,
                mediaList!![i].user!!.lastName),
            mediaList!![i].user!!.profileImage
        )
        messageSentTime.text = Utilities.getSentDateInDetail(mediaList?.get(i)?.sentTime)

    }


}
