package com.cybenex.interactions.approvalflow.activities

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import androidx.activity.OnBackPressedCallback
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cybenex.base.BaseActivity
import adapters.ApprovalPagerAdapter
import approvals.ApprovedApprovalFragment
import approvals.PendingApprovalFragment
import approvals.RejectedApprovalFragment
import viewmodels.ApprovalViewModel
import resources.AppStrings
import resources.IdRes
import resources.LayoutRes
import utils.ColorHelper

/**
 * ApprovalFlowActivity — Displays approval requests in three tabs: Pending, Approved, Rejected.
 */
class ApprovalFlowActivity : BaseActivity<ApprovalViewModel>(), View.OnClickListener {

    /**
     * This stays 0 when the intent has no "approval_type" extra.
     */
    private var approvalType: Int = 0
    private var approvalTitle: String = ""
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var ivBack: ImageView

    private lateinit var titleArray: Array<String>
    private lateinit var approvalFragmentAdapter: ApprovalPagerAdapter

    /**
     * Initializes the approval flow screen UI and logic.
     *
     * Lifecycle flow:
     * 1. Reads intent extras for approval context
     * 2. Initializes views (tabs, viewpager, toolbar)
     * 3. Sets up adapter and fragments for each tab
     * 4. Handles toolbar, tab colors, and back navigation
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters here. readIntentExtras fills the values initViews puts into fragment
        // arguments, and initViews assigns toolbar, which setupToolbar then uses.
        super.onCreate(savedInstanceState)

        // Step 1: Read intent extras for approval context
        readIntentExtras()

        // Step 2: Initialize UI components
        initViews()

        // Step 3: Configure toolbar and titles
        setupToolbar()

        // Step 4: Handle back gesture and navigation
        registerBackHandler()
    }


    /**
     * Handle Clicks on app bar title back button
     */
    override fun onClick(view: View) {
        try {
            // Views are compared by reference, and ivBack is the only view given this listener.
            if (view == ivBack) {
                onBackPressedDispatcher.onBackPressed()
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Return Layout Res id
     */
    override fun getLayoutResId(): Int {
        return LayoutRes.activity_approval_flow
    }


    override fun isContentShown(): Boolean = true

    override fun getViewModelClass(): Class<ApprovalViewModel> = ApprovalViewModel::class.java

    override fun getViewModelFactory(): ViewModelProvider.Factory? = null

    override fun onConnectionRestored() {

    }

    override fun onRetry() {

    }

    override fun onPermissionGranted(requestCode: Int) {

    }

    override fun setLoadingState(isLoading: Boolean) {

    }

    override fun onReconnected() {

    }

    /**
     * Extracts approval_type and approval_title from intent extras.
     */
    private fun readIntentExtras() {
        try {
            if (intent != null) {
                approvalType = intent.getIntExtra("approval_type", 0)
                approvalTitle = intent.getStringExtra("approval_title") ?: ""
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Setup toolbar colors, title, and back navigation.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            // This uses the same background color as the tab strip set in initViews.
            toolbar.setBackgroundColor(getToolbarBackgroundColor())
            setDisplayHomeAsUpEnabled(false)
            setHideOnContentScrollEnabled(false)
        }
        toolbar.setContentInsetsAbsolute(0, 0)

        ivBack = toolbar.findViewById(IdRes.ivBack)
        toolbar.findViewById<TextView>(IdRes.toolbar_title).apply {
            text = approvalTitle
            setTextColor(getToolbarForegroundColor())
        }
        ivBack.setOnClickListener(this)
        // SRC_IN tints the icon's opaque pixels with the foreground color while keeping its shape.
        ivBack.setColorFilter(
            getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN
        )
    }


    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    /**
     * Initializes views, sets up ViewPager with three fragments,
     * and configures tab layout for Pending, Approved, and Rejected tabs.
     */
    fun initViews() {
        // The toolbar is assigned here rather than in setupToolbar, so initViews must run before
        // setupToolbar.
        toolbar = findViewById(IdRes.app_bar)
        tabLayout = findViewById(IdRes.tab_layout)
        viewPager = findViewById(IdRes.view_pager)
        // This order must match the addFragment calls below: position 0 pending, 1 approved, 2
        // rejected. The mediator indexes this array by page position, so adding a fourth page
        // without a fourth title would go out of bounds.
        titleArray = arrayOf(
            resources.getString(AppStrings.pending),
            resources.getString(AppStrings.approved),
            resources.getString(AppStrings.rejected)
        )

        approvalFragmentAdapter = ApprovalPagerAdapter(supportFragmentManager, lifecycle)
        viewPager.adapter = approvalFragmentAdapter

        // Prepare fragment arguments
        val fragmentArgs = Bundle().apply {
            // Every tab gets the same type and title. These come from readIntentExtras, which runs
            // before this.
            putInt("approval_type", approvalType)
            putString("approval_title", approvalTitle)
        }

        // Add approval fragments for each tab
        approvalFragmentAdapter.addFragment(PendingApprovalFragment().withArguments(fragmentArgs))
        approvalFragmentAdapter.addFragment(ApprovedApprovalFragment().withArguments(fragmentArgs))
        approvalFragmentAdapter.addFragment(RejectedApprovalFragment().withArguments(fragmentArgs))

        // Attach TabLayout with custom tab titles
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.setText(titleArray[position])
        }.attach()

        // With three pages, a limit of 2 keeps every page retained from any position. For example,
        // from page 0, pages 1 and 2 are both kept.
        viewPager.offscreenPageLimit = 2

        // Apply theme colors to tabs
        tabLayout.apply {
            setBackgroundColor(getToolbarBackgroundColor())
            setTabTextColors(
                Color.parseColor(ColorHelper.withAlpha("80", getToolbarForegroundColor())),
                getToolbarForegroundColor()
            )
            // The indicator uses the full foreground color, matching the toolbar title and back
            // icon.
            setSelectedTabIndicatorColor(getToolbarForegroundColor())
        }

    }

}
