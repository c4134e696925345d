/*
 * Shows a chat room's shared media, documents and links in three swipeable tabs beneath a custom
 * toolbar header that holds the room's name and image. onCreate parses the extras first, because
 * initViews puts chatRoomId into every tab's arguments and bindHeader reads displayName, imageUrl
 * and message. setupToolbar must run after initViews, since initViews assigns toolbar. Group rooms
 * take their name and image straight from the extras, while other rooms derive them from a Message
 * parcel. Back, whether from the system or the toolbar arrow, only finishes the activity.
 */
package com.cybenex.hechat.activities

import adapters.ApprovalPagerAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cybenex.customview.UserProfileImageView
import com.cybenex.hechat.new_models.Message
import com.cybenex.util.Utilities
import fragments.DocsFragment
import fragments.LinksFragment
import fragments.MediaFragment
import listeners.ClickListenerWrapper
import mvp.MvpActivity
import com.cybenex.R
import utils.ColorHelper
import viewmodels.ChatMediaViewModel
import java.lang.reflect.Field

class ChatMediaActivity : MvpActivity<ChatMediaViewModel>(), View.OnClickListener {

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager2
    lateinit var chatAllMediaAdapter : ApprovalPagerAdapter
    lateinit var titleArray: Array<String>
    lateinit var ivBack : ImageView
    lateinit var llUser : LinearLayout
    lateinit var mTitleTextView: TextView
    lateinit var ivUser: UserProfileImageView

    var message: Message? = null
    var roomType =""
    var chatRoomId = ""
    var displayName = ""
    var imageUrl = ""

    override fun hasCustomToolbar(): Boolean {
        return true
    }

    override fun onPositionChanged(position: Int) {}

    override fun onRefresh() {}

    override fun getViewModelClass(): Class<ChatMediaViewModel> {
        return ChatMediaViewModel::class.java
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntentExtras()
        initViews()
        setupToolbar()
        bindHeader()
        registerBackCallback()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_chat_media
    }

    override fun setLoadingState(b: Boolean) {
    }
    private fun parseIntentExtras() {
        try {
            if (intent != null) {
                // toString on a missing extra yields the text "null", so an absent room type has
                // length 4, is not "group", and falls into the chat branch; an absent room id
                // likewise becomes "null".
                roomType = intent.getStringExtra("extra_room_type").toString()
                chatRoomId = intent.getStringExtra("extra_chat_room_id").toString()
                // An empty room type skips both branches, which leaves displayName and imageUrl
                // empty.
                if (roomType.length > 0) {
                    if (roomType.equals("group", true)) { //group

                        displayName = intent.getStringExtra("extra_group_name").toString()
                        imageUrl = intent.getStringExtra("extra_group_image").toString()

                    } else { //chat
                        // The class-typed getParcelableExtra overload is used from API 33 upward,
                        // and the untyped one below that.
                        message = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                            intent.getParcelableExtra("extra_para_message", Message::class.java)
                        } else {
                            intent.getParcelableExtra("extra_para_message")
                        }
                        if (message != null) {
                            if (message?.image != null) {
                                imageUrl = message!!.image
                            }
                            // In the chat branch, the room id from the message replaces the one
                            // read from the extras.
                            chatRoomId = message!!.roomId

                            val toJid = message!!.toJid
                            val domainName = message!!.domainName

                            displayName = Utilities.getUserName(toJid, domainName)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            handleError(e)
        }
    }

    private fun setupToolbar() {
        // toolbar must already be assigned by initViews, otherwise every call here has no view to
        // work on.
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        toolbar.setBackgroundColor(getToolbarColor())
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setHideOnContentScrollEnabled(false)
        toolbar.setContentInsetsAbsolute(0, 0)
        val headerView = toolbar.findViewById<RelativeLayout>(R.id.rlMain)
        headerView.visibility = View.VISIBLE

        ivBack = toolbar.findViewById(R.id.ivBack)
        ivBack.setOnClickListener(this)

        llUser = toolbar.findViewById(R.id.llUser)
        // onClick below reacts only to ivBack, so llUser clicks do nothing there.
        llUser.setOnClickListener(ClickListenerWrapper(this))

        mTitleTextView = toolbar.findViewById(R.id.tvUserName)
        ivUser = toolbar.findViewById(R.id.ivUser)

        getWindow().setStatusBarColor(getToolbarColor())
        mTitleTextView.setTextColor(getToolbarTextColor())
        ivBack.setColorFilter(getToolbarTextColor(), PorterDuff.Mode.SRC_IN);
    }

    @SuppressLint("PrivateApi", "PrivateResource")
    fun setPagerSensitivity(pager: ViewPager2, multiplier: Int = 4) {
        // Reads ViewPager2's declared field "mRecyclerView" as its inner RecyclerView and multiplies that
        // view's touch slop. With the default 4 and a slop of 8 px, a drag must travel 32 px
        // before the pager takes it.
        val viewPagerImplementationClass: Field =
            ViewPager2::class.java.getDeclaredField("mRecyclerView")
        // Both fields are private, so access has to be forced. If either field is absent,
        // getDeclaredField throws NoSuchFieldException, which nothing here catches, and onCreate
        // fails.
        viewPagerImplementationClass.isAccessible = true
        val recyclerView = viewPagerImplementationClass.get(pager) as RecyclerView
        val recyclerViewClass: Field =
            RecyclerView::class.java.getDeclaredField("mTouchSlop")
        recyclerViewClass.isAccessible = true
        val touchSlop = recyclerViewClass.get(recyclerView) as Int
        // The multiplied value is written back, so calling this twice compounds it: the default of
        // 4 applied twice gives 16 times the original slop.
        recyclerViewClass.set(recyclerView, multiplier * touchSlop)
    }

    fun initViews(){
        toolbar = findViewById(R.id.app_bar)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.view_pager)

        titleArray = arrayOf(resources.getString(R.string.media_tab),
            resources.getString(R.string.docs_tab),resources.getString(R.string.links_tab))

        val fragmentManager: FragmentManager =  supportFragmentManager
        val lifecycle: Lifecycle = this.lifecycle
        chatAllMediaAdapter = ApprovalPagerAdapter(fragmentManager, lifecycle)

        viewPager.adapter = chatAllMediaAdapter

        // Sensitivity is raised once, after the adapter is attached.
        setPagerSensitivity(viewPager)
        val bundle = Bundle()
        bundle.putString("extra_chat_room_id",chatRoomId)

        // All three fragments share one Bundle carrying the room id. The order media, docs, links
        // must match titleArray, because the mediator labels tab i with titleArray[i].
        chatAllMediaAdapter.addFragment(MediaFragment().withArguments(bundle))
        chatAllMediaAdapter.addFragment(DocsFragment().withArguments(bundle))
        chatAllMediaAdapter.addFragment(LinksFragment().withArguments(bundle))

        TabLayoutMediator(tabLayout,viewPager){tab, position ->
            tab.text = titleArray[position]
        }.attach()

        tabLayout.setBackgroundColor(getToolbarColor())
        // Unselected tab text uses the toolbar text color passed through ColorHelper.withAlpha
        // with "80", while the selected tab and the indicator use the full color.
        tabLayout.setTabTextColors(Color.parseColor(ColorHelper.withAlpha("80",getToolbarTextColor())), getToolbarTextColor())
        tabLayout.setSelectedTabIndicatorColor(getToolbarTextColor())

    }

    fun bindHeader() {
        mTitleTextView.setText(displayName)
        if (roomType.equals("group", true)) { //group
            // The first character of the name, uppercased, goes to the profile view together with
            // the image URL; an empty displayName throws here.
            val stringBuilder: String = displayName[0].toString().uppercase()

            ivUser.setImage("" + stringBuilder, imageUrl)
        }else{ //chat
            // Without a parsed message the header image is left unset, and only the title text is
            // shown.
            if (message != null) {
                ivUser.setImage(Utilities.getName(message!!.toJid, message!!.domainName),imageUrl)
            }
        }
    }

    override fun onClick(v: View?) {
        try {
            when {
                // Only the back arrow is handled, and it is routed through the dispatcher so it
                // ends up in the same callback as system back.
                v === ivBack -> {
                  onBackPressedDispatcher.onBackPressed()
                }
            }
        } catch (e: Exception) {
            handleError(e)
        }
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this@ChatMediaActivity,object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Finishes without setting any result.
                finish()
            }
        })
    }
}
