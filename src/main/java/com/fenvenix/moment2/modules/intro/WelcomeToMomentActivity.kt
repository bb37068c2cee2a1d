/*
 * Welcome screen shown after sign-up. On creation it starts the registration service, loads the
 * user's rosters through RostersViewModel and renders each roster as a row, or shows a no-class
 * state when there are none. A local broadcast receiver, registered in onCreate and unregistered
 * in onDestroy, reloads rosters when the user is added to one. When a manual membership invitation
 * arrives, it fetches manual invitations and hands any matches to ClassInvitationsActivity,
 * finishing this screen. The get started button leaves for MainActivity, and tapping the groups
 * list briefly flashes that button's background.
 */
package com.fenvenix.moment2.modules.intro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import butterknife.BindView
import butterknife.ButterKnife

import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Notification
import com.fenvenix.moment2.datatypes.NotificationType
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.fcm.RegistrationIntentService
import com.fenvenix.moment2.modules.group.RostersRepository
import com.fenvenix.moment2.modules.group.RostersViewModel
import com.fenvenix.moment2.modules.main.MainActivity
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.autoSizeText
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WelcomeToMomentActivity : BaseActivity(), View.OnClickListener {

    companion object FACTORY {

        fun createIntent(context: Context): Intent {
            return Intent(context, WelcomeToMomentActivity::class.java)
        }

    }

    //Start and end colors of the get started button background transition
    private val colorDrawables: Array<ColorDrawable> by lazy {
        // Index 0 is the resting colour and index 1 the flash colour; startTransition fades from
        // the first layer to the second, and reverseTransition fades back.
        arrayOf(ColorDrawable(ContextCompat.getColor(this, R.color.dusty_orange)), ColorDrawable(ContextCompat.getColor(this, R.color.very_light_pink_four)))
    }

    /**
     * The same instance is installed as the button background and animated, so transitions show on
     * the button itself.
     */
    private val transitionDrawable: TransitionDrawable by lazy { TransitionDrawable(colorDrawables) }
    private val partOfMessage:String by lazy { getString(R.string.you_re_now_part_of) }
    private val noClassMessage:String by lazy { getString(R.string.you_need_to_be_part_of_a_group_in_order_to_use_moment) }
    private val lightBlueColor: Int by lazy { ContextCompat.getColor(this, R.color.light_blue) }
    /**
     * Lazy, so findViewById runs on first use, which happens after setContentView.
     */
    private val mailImageView: AppCompatImageView by lazy { findViewById<AppCompatImageView>(R.id.welcome_imageview_mail) }
    private val localBroadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }

    private var rosterViewModel: RostersViewModel? = null
    @BindView(R.id.welcome_textview_description) lateinit var descriptionTextView: TextView
    @BindView(R.id.welcome_viewflipper) lateinit var viewFlipper: ViewFlipper
    @BindView(R.id.welcome_textview_name) lateinit var nameTextView: TextView
    @BindView(R.id.welcome_layout_groupscontainer) lateinit var groupsContainer: LinearLayout
    @BindView(R.id.welcome_layout_content) lateinit var contentLayout: View
    @BindView(R.id.welcome_progressbar) lateinit var loadingView: View
    @BindView(R.id.welcome_view_getstarted) lateinit var getStartedTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_to_moment)
        // Binding must happen before any @BindView field is touched, including by the roster
        // observer.
        ButterKnife.bind(this)

        startService(RegistrationIntentService.createIntent(this))

        //Initializes and ViewModel and loads the data when the activity is created
        rosterViewModel = ViewModelProviders.of(this).get(RostersViewModel::class.java)
        rosterViewModel?.setRostersRepository(RostersRepository())
        // rosterObserver is declared further down but is a property initializer, so it is already
        // set when onCreate runs.
        rosterViewModel?.getRosters(true, true)?.observe(this, rosterObserver)

        //Sets the transitionDrawable to the get started button
        getStartedTextView.background = transitionDrawable

        findViewById<View>(R.id.welcome_textview_logout).setOnClickListener(this)
        getStartedTextView.setOnClickListener(this)
        findViewById<View>(R.id.welcome_layout_sendmail).setOnClickListener(this)
        groupsContainer.setOnClickListener(this)

        registerInvitationReceiver()

        mailImageView.setColorFilter(lightBlueColor)

        // The greeting is set only when a current user is stored. For example, first name "A" and
        // last name "B" give "A B", which is formatted into the greeting string.
        AppPreferences.me?.run { "$firstName $lastName" }?.let {
            nameTextView.text = String.format(getString(R.string.greetings_message), it)
        }
    }

    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.welcome_layout_sendmail -> sendMail("")

            R.id.welcome_textview_logout -> logoutUser()

            R.id.welcome_view_getstarted -> openMainActivity()

            // The container is made unclickable, the button fades over 100 ms, and after 200 ms it
            // fades back over 100 ms and becomes clickable again. A tap at 0 ms therefore blocks
            // further taps until about 200 ms and leaves the button at rest by about 300 ms.
            R.id.welcome_layout_groupscontainer -> {

                groupsContainer.setClickable(false)
                transitionDrawable.startTransition(100) //Transition animation which lasts 100ms

                // The lambda is posted on the button's handler, so it runs on the main thread.
                getStartedTextView.postDelayed(reenableGroupsAction, 200)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver registered in onCreate.
        localBroadcastManager.unregisterReceiver(notificationReceiver)
    }

    //Returns Unit, so the syntax below is equivalent to a Java anonymous Runnable
    private val reenableGroupsAction = {
        transitionDrawable.reverseTransition(100) //Transition animation which lasts 100ms
        groupsContainer.setClickable(true)
    }

    /**
     * Both actions go to one receiver, which dispatches on the intent action.
     */
    private fun registerInvitationReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(NotificationType.ADDED_TO_ROSTER.key)
        intentFilter.addAction(NotificationType.MANUAL_MEMBERSHIP_INVITATION.key)
        localBroadcastManager.registerReceiver(notificationReceiver, intentFilter)
    }

    private fun loadManualInvitations() {
        // Asynchronous call; on Android, Retrofit delivers the callbacks on the main thread.
        ApiClient.apiService.getManualInvitations().enqueue(object : Callback<PaginatedResponse<Notification>> {

            override fun onResponse(call: Call<PaginatedResponse<Notification>>, response: Response<PaginatedResponse<Notification>>) {

                if (response.isSuccessful) {
                    // Keeps only notifications that carry a manualMembership and collects them
                    // into an ArrayList for the intent. For example, three results with one such
                    // entry yield a list of one.
                    val arrayOfNotifications = response.body()?.results?.filter{ it.data?.manualMembership != null }?.map{ it }?.toCollection(ArrayList<Notification>())

                    // A null body, or no matching notifications, keeps the user on this screen; a
                    // failed response or network error also changes nothing.
                    if (arrayOfNotifications == null || arrayOfNotifications.isEmpty()) {
                        return
                    }

                    startActivity(ClassInvitationsActivity.createIntent(this@WelcomeToMomentActivity, arrayOfNotifications))
                    // Finishing removes this screen from the back stack.
                    finish()
                }
            }

            override fun onFailure(call: Call<PaginatedResponse<Notification>>, t: Throwable) {
            }
        })
    }

    private fun openMainActivity() {
        startActivity(MainActivity.newIntent(this))
        finish()
    }

    private fun renderGroups(groups: ArrayList<Roster>) {

        // Clearing first makes each roster reload replace the rows instead of appending to them.
        groupsContainer.removeAllViews()

        for (group in groups) {

            // Inflated without a parent; the row is attached to the container below.
            val groupItemView = View.inflate(this, R.layout.item_groups_welcome, null)
            val groupNameTextView = groupItemView.findViewById<TextView>(R.id.group_textview_name)
            val groupProfileImage = groupItemView.findViewById<ProfileImageView>(R.id.group_imageview_profile)

            groupNameTextView.text = group.name
            autoSizeText(this, groupNameTextView)
            groupProfileImage.bind(group)

            groupsContainer.addView(groupItemView)
        }
    }

    /**
     * Every delivery, empty or not, swaps the spinner for the content.
     */
    private val rosterObserver: Observer<List<Roster>?> = Observer { rosters ->

        show(contentLayout)
        show(getStartedTextView)
        hide(loadingView)

        // A null or empty list takes the no-class branch.
        if (rosters != null && !rosters.isEmpty()) {

            trackScreen("Welcome to Moment")

            val allDummyClasses = Roster(-99, getString(R.string.all_classes))

            //Placeholder roster standing for all classes
            AppPreferences.saveRoster(allDummyClasses)
            // Child 0 of the flipper is the groups view and child 1 the no-class view, each paired
            // with its description text.
            viewFlipper.displayedChild = 0
            descriptionTextView.text = partOfMessage
            // renderGroups takes an ArrayList, so the list is cast before it is passed in.
            renderGroups(rosters as ArrayList<Roster>)
            show(getStartedTextView)

        } else {

            trackScreen("Welcome to Moment (No Class)")

            viewFlipper.displayedChild = 1
            descriptionTextView.text = noClassMessage
            // Without a class, the get started button stays hidden, which blocks the way to
            // MainActivity.
            hide(getStartedTextView)
        }
    }

    private val notificationReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            when(intent.action) {

                NotificationType.ADDED_TO_ROSTER.key -> {
                    // Fetches rosters again and attaches the same observer, so a newly joined
                    // roster appears; renderGroups clears the old rows first.
                    rosterViewModel?.getRosters(true, true)?.observe(this@WelcomeToMomentActivity, rosterObserver)
                }

                NotificationType.MANUAL_MEMBERSHIP_INVITATION.key -> {
                    // Fetches manual invitations; if any match, this screen is replaced by the
                    // invitations screen.
                    loadManualInvitations()
                }
            }
        }
    }
}
