/*
 * Shows a user's profile header (avatar, name, cover image, one action button) above a list of
 * families, for either the signed-in user or another user. onActivityCreated reads the "id"
 * argument and the stored Me, wires the list and creates the view model. onStart picks which view
 * model stream to observe by comparing the two ids. Each emission binds the header and then
 * refills the shared families list behind the adapter. When families exist, a one-time tutorial
 * dialog is positioned over the list after layout.
 */
package com.fenvenix.moment2.modules.profile

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindDrawable
import butterknife.ButterKnife

import com.fenvenix.moment2.BackgroundTransform
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ThemeColor
import com.fenvenix.moment2.core.BaseFragment
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Family
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.datatypes.MomentUser
import com.fenvenix.moment2.datatypes.ProfileItem
import com.fenvenix.moment2.datatypes.SendAMessage
import com.fenvenix.moment2.modules.inbox.CreateChatActivity
import com.fenvenix.moment2.modules.main.MainActivity
import com.fenvenix.moment2.modules.main.TutorialDialog
import com.fenvenix.moment2.modules.main.TutorialType
import com.fenvenix.moment2.utils.getTheme
import com.fenvenix.moment2.utils.DividerItemDecoration
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.getFullName
import com.squareup.picasso.Picasso
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration

/**
 * The view must exist before onActivityCreated, because setupRecyclerView looks views up through
 * requireView.
 */
class ProfileFragment : BaseFragment() {

    @BindDrawable(R.drawable.ic_connect_edgeless) lateinit var messageIcon: Drawable
    @BindDrawable(R.drawable.ic_settings) lateinit var settingsIcon: Drawable
    @BindDrawable(R.drawable.ic_avatar_default) lateinit var defaultProfilePicture: Drawable

    /**
     * Backs familiesAdapter directly, so every change here must be followed by
     * notifyDataSetChanged. GlobalLayoutListener also reads its size.
     */
    private val families = ArrayList<ProfileItem>()
    /**
     * Stays 0 when the fragment was built without arguments; newInstance always sets it.
     */
    private var userId: Int = 0
    private var me: Me? = null
    /**
     * Set by bindMe or bindMomentUser. Until then the action button ignores taps, so it cannot
     * open the wrong screen before the header is known.
     */
    private var meLoaded: Boolean = false

    private var momentUser: MomentUser? = null
    /**
     * Filled in onActivityCreated and forced non-null in bindMomentUser, so that binding must not
     * run before onActivityCreated.
     */
    private var accentColor: Int? = null

    private lateinit var imageTransform: BackgroundTransform

    private val familyListener: FamiliesAdapter.FamilyItemListener = object : FamiliesAdapter.FamilyItemListener {
        override fun onFamilyClicked(family: Family) {
            startActivity(FamilyDetailActivity.createFamilyIntent(requireContext(), family))
        }

        override fun onSendMessageClicked() {
            trackScreen("Send Us A Message")
            sendMail("info@app.example", "", "")
        }
    }

    /*
     * Adapters
     */
    private val familiesAdapter: FamiliesAdapter by lazy {
        // Created lazily on first use in setupRecyclerView, when requireContext is valid. It holds
        // the same families list instance, not a copy.
        FamiliesAdapter(requireContext(), families, familyListener)
    }

    /*
     * View model
     */
    private var viewModel: ProfileViewModel? = null

    /**
     * Interface overrides
     */

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val args = arguments
        if (args != null) {
            this.userId = args.getInt("id")
        }

        // Read once here, so later changes to AppPreferences.me do not change which branch onStart
        // takes.
        me = AppPreferences.me

        setupRecyclerView()

        viewModel = ViewModelProviders
                .of(this)
                .get(ProfileViewModel::class.java)
                .also {
                    it.setUserRepository(UserProfileLoader())
                }

        // This is the tint later applied to messageIcon in bindMomentUser.
        accentColor = ContextCompat.getColor(requireContext(), R.color.white)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        ButterKnife.bind(this, view)
        // Reused for the signed-in user's cover images. bindMomentUser builds a new transform for
        // each load.
        imageTransform = BackgroundTransform(context)
        return view
    }

    override fun onStart() {
        super.onStart()

        // Equal ids mean the user's own profile, fed by getUser. Otherwise getUserDetails supplies
        // another user's data. If there are no arguments and no stored Me with id 0, the else
        // branch runs.
        if (me?.id == userId) {
            viewModel!!.setUserId(this.userId)
            // bindMe clears the families list, so it must run before renderFamilies in this
            // callback or the new families would be wiped.
            viewModel!!.getUser().observe(this, androidx.lifecycle.Observer {
                it?.let { u -> u.me?.let { me -> bindMe(me) } }
                it?.let { u -> u.families?.let { families -> renderFamilies(families) } }
            })
        } else {
            viewModel?.setUserId(this.userId)
            viewModel?.getUserDetails()?.observe(this, androidx.lifecycle.Observer {
                it?.let { ud ->
                    ud.momentUser?.let { mu -> bindMomentUser(mu) }
                }
                it?.let { ud ->
                    ud.families?.let { families -> renderFamilies(families) }
                }
            })
        }

        // The same button edits the profile for the owner and starts a chat for anyone else.
        // bindMe and bindMomentUser set its icon and label to match.
        val btnMessage = requireView().findViewById<RelativeLayout>(R.id.button_compose_message)
        btnMessage.setOnClickListener {
            if (meLoaded) {
                val isMe = me?.id == userId
                if (isMe) {
                    startActivity(EditProfileActivity.createIntent(requireContext()))
                } else {
                    startChatWithUser()
                }
            }
        }

    }

    /**
     * Does nothing if no MomentUser has been bound yet. The chat is created with that single user
     * as the only member.
     */
    private fun startChatWithUser() {
        val members = ArrayList<MomentUser>()
        momentUser?.let {
            members.add(it)
            startActivity(CreateChatActivity.createIntentWithMembers(requireContext(), members))
        }
    }

    /*
    Private methods
     */

    private fun setupRecyclerView() {
        val recycler = requireView().findViewById<RecyclerView>(R.id.profileRecyclerView)

        recycler.addItemDecoration(DividerItemDecoration(
                recycler.context,
                recycler.resources.getDimension(R.dimen.keyline1).toInt()))

        // The sticky header decoration reads header data from the same adapter that supplies the
        // rows.
        recycler.addItemDecoration(StickyRecyclerHeadersDecoration(familiesAdapter))
        recycler.layoutManager = LinearLayoutManager(recycler.context, LinearLayoutManager.VERTICAL,
                false)
        recycler.adapter = familiesAdapter
    }

    /**
     * families_ replaces the whole list, and a SendAMessage entry is always appended last. For
     * example, 3 families give 4 rows.
     */
    private fun renderFamilies(families_: List<Family>) {
        // For the own profile, the families are also saved into the stored Me. This expects
        // AppPreferences.me to be non-null, otherwise the !! throws.
        if (me?.id == userId) {
            AppPreferences.saveMe(AppPreferences.me?.apply {
                families = families_
            }!!)
        }


        families.clear()
        families.addAll(families_)
        families.add(SendAMessage())
        familiesAdapter.notifyDataSetChanged()

        // Once any result arrives, the empty layout is hidden in favour of the list, even when
        // families_ is empty and only the SendAMessage row shows.
        requireView().findViewById<NestedScrollView>(R.id.emptyLayout).visibility =
                View.GONE
        requireView().findViewById<RecyclerView>(R.id.profileRecyclerView).visibility =
                View.VISIBLE
        if(families_.isNotEmpty()) {
            showFamilySelectHint()
        }
    }


    /**
     * The action button becomes Edit Profile. Every field read tolerates a null Me.
     */
    private fun bindMe(me: Me?) {
        meLoaded = true

        // Empties the list so stale rows are not shown before renderFamilies refills it.
        families.clear()
        familiesAdapter.notifyDataSetChanged()

        requireView().findViewById<ProfileImageView>(R.id.profileImageView).bindUrl(
                url = me?.getMediumAvatar(),
                name = me?.getFullName(),
                transformation = getTheme(ThemeColor.WHITE))

        requireView().findViewById<TextView>(R.id.profileNameTextView).text = me?.getFullName()
        requireView().findViewById<TextView>(R.id.emailTextView).text = me?.email

        // With no cover URL, the bundled cover image is decoded and transformed synchronously.
        // Otherwise Picasso loads the URL with the same transform.
        if (TextUtils.isEmpty(me?.getMediumBackgroundImage())) {
            val bitmap = BitmapFactory.decodeResource(requireContext().resources,
                    R.drawable.bg_default_profile_cover)
            (requireView().findViewById(R.id.profile_image) as ImageView)
                    .setImageBitmap(imageTransform.transform(bitmap))
        } else {
            with(Picasso.get()
                    .load(me?.getMediumBackgroundImage())) {
                transform(imageTransform)
                into(requireView().findViewById<ImageView>(R.id.profile_image))
            }
        }

        // Edit Profile
        val image = requireView().findViewById<AppCompatImageView>(R.id.image_view_send_message)
        image.setImageDrawable(settingsIcon)
        val label = requireView().findViewById<TextView>(R.id.actionTextView)
        label.text = getString(R.string.edit_profile)
    }

    private fun bindMomentUser(momentUser: MomentUser) {
        meLoaded = true

        val label = requireView().findViewById<TextView>(R.id.actionTextView)
        label.text = getString(R.string.send_message)

        // Tints the shared messageIcon drawable in place before it is shown.
        DrawableCompat.setTint(messageIcon, accentColor!!)

        val image = requireView().findViewById<AppCompatImageView>(R.id.image_view_send_message)
        image.setImageDrawable(messageIcon)

        // Stored for startChatWithUser, which needs the full MomentUser to build the chat.
        this.momentUser = momentUser

        requireView().findViewById<TextView>(R.id.profileNameTextView).text = getFullName(momentUser)

        requireView().findViewById<ProfileImageView>(R.id.profileImageView).visibility = View.VISIBLE
        requireView().findViewById<ProfileImageView>(R.id.profileImageView).bind(momentUser)

        // Unlike bindMe, an empty cover URL here falls back to the default avatar drawable,
        // untransformed.
        if (TextUtils.isEmpty(momentUser.getMediumBackgroundImage())) {
            requireView().findViewById<ImageView>(R.id.profile_image).setImageDrawable(
                    defaultProfilePicture)
        } else {
            with(Picasso.get()
                    .load(momentUser.getMediumBackgroundImage())) {
                transform(BackgroundTransform(context))
                into(requireView().findViewById<ImageView>(R.id.profile_image))
            }
        }
    }

    companion object {
        /**
         * The user id travels as the "id" argument, which onActivityCreated reads back.
         */
        fun newInstance(userId: Int): ProfileFragment {
            return ProfileFragment().apply {
                arguments = Bundle().apply {
                    putInt("id", userId)
                }
            }
        }
    }

    private fun showFamilySelectHint() {

        val type = TutorialType.SELECT_FAMILY
        // The hint shows only after the first app start and only until its key is marked seen. The
        // listener then waits for a real layout.
        if (AppPreferences.appStartCount > 1 && !AppPreferences.isTutorialSeen(type.key)) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.profileRecyclerView)
            val listener = GlobalLayoutListener(recyclerView, this, type)
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }

    }

    /**
     * A one-shot layout listener that measures the list and shows the tutorial dialog over it.
     */
    private class GlobalLayoutListener(private val view: View,
                                       private val fragment: ProfileFragment,
                                       private val tutorialType: TutorialType) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Layout passes with zero size are skipped, and the listener stays registered until
            // the list has real dimensions.
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                // Removed before the dialog is shown, so later layouts cannot open it again.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val recyclerView = view as RecyclerView
                val toolbarHeight = recyclerView.context?.let {
                   it.resources?.getDimension(R.dimen.toolbar_height)?.toInt()
                } ?: 0


                // SendAMessage is the last entry, so size-2 is the last family's position. With 3
                // families plus SendAMessage that gives 2, used here as a child index.
                val position = fragment.families.size-2
                val lastChild= fragment.requireView()
                        .findViewById<RecyclerView>(R.id.profileRecyclerView).getChildAt(position)
                // If no child exists at that index, bottom is 0 and the highlighted rectangle has
                // zero height.
                val bottom=  (lastChild?.bottom?: 0)

                val recyclerTop = fragment.requireView()
                        .findViewById<RecyclerView>(R.id.profileRecyclerView).top+toolbarHeight
                val right=fragment.requireView()
                        .findViewById<RecyclerView>(R.id.profileRecyclerView).width

                // The rectangle spans the list's full width, from its top shifted down by the
                // toolbar height to that top plus the chosen child's bottom. With top 0, toolbar
                // 56 and bottom 300, that is 0, 56, width, 356.
                val location=Rect(0,recyclerTop,right, recyclerTop+bottom)
                fragment.activity?.supportFragmentManager?.let {
                    TutorialDialog.create(tutorialType,location).show(it, MainActivity.TAG)
                }
                // Marked seen even when there is no activity to show the dialog on, so the hint is
                // tried only once.
                AppPreferences.markTutorialSeen(tutorialType.key)
            }
        }
    }
}
