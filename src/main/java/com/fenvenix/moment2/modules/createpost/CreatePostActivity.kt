/*
 * Runs a screen for composing a post: a subject, a description, optional images or one video, and
 * the target rosters. When the user submits, it hands the request to a background service and
 * closes. onCreate binds the views, seeds selectedRosters from the stored roster and wires the
 * listeners. Roster picks come back through onActivityResult, which hands them to refreshRosters;
 * that saves a roster, broadcasts "rosterChanged" and refreshes the label, the important-post
 * option and the submit button. Focused description edits go through handleDescriptionEdit, which
 * keeps urls in step with the URL-like words and keeps urlDetails, shared with the pager adapter,
 * index-aligned through the add, replace and remove preview methods. mediaType, imageUris and
 * videoUri are set by the pick callbacks and delete handlers, and in submitPost they decide which
 * service receives the request.
 */
package com.fenvenix.moment2.modules.createpost

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.util.Size
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import butterknife.BindColor
import butterknife.BindString
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnCheckedChanged
import butterknife.OnClick
import com.google.android.flexbox.FlexboxLayout
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomButton
import com.fenvenix.moment2.datatypes.AlertDialogStatus
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.datatypes.UrlDetail
import com.fenvenix.moment2.datatypes.requestclasses.CreatePostRequest
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.services.CreatePostService
import com.fenvenix.moment2.services.ImageUploadService
import com.fenvenix.moment2.services.VideoUploadService
import com.fenvenix.moment2.squarecamera.GalleryItem
import com.fenvenix.moment2.squarecamera.PhotoItem
import com.fenvenix.moment2.utils.DialogListener
import com.fenvenix.moment2.utils.TextWatcherCallbacks
import com.fenvenix.moment2.utils.decodeSampledBitmapFromPath
import com.fenvenix.moment2.utils.getMe
import com.fenvenix.moment2.utils.getQuantityString
import com.fenvenix.moment2.utils.getRoster
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.isEmptyString
import com.fenvenix.moment2.utils.saveRoster
import com.fenvenix.moment2.utils.setVisible
import com.fenvenix.moment2.utils.show
import com.fenvenix.moment2.utils.showAlertDialog
import com.fenvenix.moment2.utils.showInfoDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

class CreatePostActivity : BaseActivity() {

    companion object {
        /**
         * Builds a plain explicit intent with no extras; all screen state is set up in onCreate.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, CreatePostActivity::class.java)
            return intent
        }
    }

    /**
     * Created in onCreate over the urlDetails list itself, so list changes appear only after
     * notifyDataSetChanged; it is null before onCreate, hence the safe calls.
     */
    private var pagerAdapter: UrlPreviewPagerAdapter? = null
    /**
     * The single in-flight URL detail request; add, replace and remove each cancel it first, so at
     * most one response is pending for the slot in currentIndex.
     */
    private var detailCall: Call<UrlDetail>? = null

    @BindView(R.id.createpost_checkbox_importantpost)
    lateinit var importantPostCheckBox: CheckBox

    @BindView(R.id.createpost_layout_importantpost)
    lateinit var importantPostLayout: View

    @JvmField
    @BindColor(R.color.textColorGray)
    var gray: Int = 0

    @BindString(R.string.please_select_class)
    lateinit var pleaseSelectClass: String

    /**
     * URLs that currently have previews, in description order, index-aligned with urlDetails.
     */
    private val urls = ArrayList<String>()
    private val urlDetails = ArrayList<UrlDetail>()
    /**
     * Rebuilt on each focused description edit with every whitespace-separated word matching
     * Patterns.WEB_URL, duplicates included.
     */
    private val mementoUrls = mutableListOf<String>()
    /**
     * Scratch list holding the difference between mementoUrls and urls; cleared at the start of
     * each edit.
     */
    private val addedUrls = mutableListOf<String>()
    private var lastUrl = ""
    /**
     * Slot in urlDetails that urlCallback fills; set by addUrlPreview and replaceUrlPreview.
     */
    private var currentIndex = 0
    /**
     * Replaced wholesale by onImagesPicked and trimmed by removeClickListener.
     */
    private var imageUris = ArrayList<Uri>()
    private var videoUri: Uri? = null
    private var me: Me? = null
    /**
     * Decides whether the important-post option shows; set from the stored roster's teachers in
     * onCreate and from the roster selection result.
     */
    private var isAdmin = false
    private val rosterChangedIntent = Intent("rosterChanged")
    private val localBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }

    private var mediaType = MediaType.NO_MEDIA
    /**
     * Pairs of roster id and, when known, the Roster object; it stays null until a roster is
     * chosen, or in onCreate when the stored roster is not -99.
     */
    private var selectedRosters: ArrayList<Pair<Int, Roster?>>? = null

    /**
     * The delete button's tag is the image URI string, the same tag addPhotoItem puts on the whole
     * item, so this finds and removes that item and drops every matching URI.
     */
    private val removeClickListener = View.OnClickListener { v ->
        val tag = v.tag as String
        val imagesLayout = findViewById<FlexboxLayout>(ViewIds.imagesLayout)
        imagesLayout.removeView(imagesLayout.findViewWithTag(tag))
        val remove = imageUris.filter { it.toString() == tag }
        remove.forEach { imageUris.remove(it) }
        // With no images left, the placeholder returns, the grid hides and the add tile is hidden;
        // with 1 to 9 left the tile shows again, matching the under-10 rule in onImagesPicked.
        if (imageUris.size == 0) {
            findViewById<LinearLayout>(ViewIds.photoPreviewLayout).setVisible(true)
            findViewById<FlexboxLayout>(ViewIds.imagesLayout).setVisible(false)
        }
        if (imageUris.size == 0) {
            mediaType = MediaType.NO_MEDIA
            val photoAddView = findViewById<FlexboxLayout>(ViewIds.imagesLayout).findViewWithTag<View>("addPhotoview")
            photoAddView.setVisible(false)
        } else if (imageUris.size < 10) {
            val photoAddView = findViewById<FlexboxLayout>(ViewIds.imagesLayout).findViewWithTag<View>("addPhotoview")
            photoAddView.setVisible(true)
        }
        updateSubmitButton()
    }

    /**
     * Writes into urlDetails[currentIndex], so it depends on currentIndex still pointing at the
     * slot that was requested; every new request cancels the previous one.
     */
    private val urlCallback = object : Callback<UrlDetail> {
        override fun onResponse(call: Call<UrlDetail>, response: Response<UrlDetail>) {
            if (response.isSuccessful) {
                response.body()?.let {
                    // A successful response with a null body leaves the placeholder in place.
                    urlDetails[currentIndex] = it
                }
            } else {
                // lastUrl is set by the latest add or replace call, so the message names the URL
                // of the pending request.
                val urlDetail = UrlDetail(null, null, "Failed to load $lastUrl, Please try again later", null)
                urlDetails[currentIndex] = urlDetail
            }
            pagerAdapter?.notifyDataSetChanged()
        }

        // A network failure or a cancellation leaves the placeholder entry unchanged.
        override fun onFailure(call: Call<UrlDetail>, t: Throwable) {
        }
    }

    /**
     * Replaces the selection rather than appending: it clears the grid, adds one item per URI and
     * then the add tile. An empty list clears the grid but leaves mediaType unchanged.
     */
    override fun onImagesPicked(images: ArrayList<Uri>) {
        imageUris = images
        updateSubmitButton()
        val imagesLayout = findViewById<FlexboxLayout>(ViewIds.imagesLayout)
        imagesLayout.removeAllViews()
        if (images.isEmpty()) {
            return
        }
        mediaType = MediaType.IMAGE
        findViewById<LinearLayout>(ViewIds.photoPreviewLayout).setVisible(false)
        findViewById<FlexboxLayout>(ViewIds.imagesLayout).setVisible(true)
        images.forEach { url ->
            val urlString = url.toString()
            val view = addPhotoItem(urlString)
            // Decoded with 600 by 600 bounds before display.
            val bm = decodeSampledBitmapFromPath(url, 600, 600)
            view.setPhotoBitmap(bm)
        }

        // The tile reopens the camera seeded with the current images as GalleryItems, so the
        // returned list arrives here again and replaces imageUris.
        val photoAddView = View.inflate(this, R.layout.item_photo_add, null)
        photoAddView.apply {
            tag = "addPhotoview"
            // Shown below 10 images: 9 images show it, 10 hide it.
            setVisible(if (images.size < 10) true else false)
            val galleryItems = ArrayList<PhotoItem>()
            images.forEach { image ->
                galleryItems.add(GalleryItem(image, false))
            }
            setOnClickListener {
                hideKeyboard(it)
                openCameraWithImages(getString(R.string.create_post), galleryItems)
            }
        }

        findViewById<FlexboxLayout>(ViewIds.imagesLayout).addView(photoAddView)
    }

    /**
     * On Android Q and later, the thumbnail comes from the content resolver at 512x512; earlier
     * versions build it from the URI's path.
     */
    override fun onVideoPicked(videoUri: Uri) {
        super.onVideoPicked(videoUri)
        this.videoUri = videoUri
        mediaType = MediaType.VIDEO
        val thumbBitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentResolver?.loadThumbnail(this.videoUri!!, Size(512, 512), null)
        } else {
            ThumbnailUtils.createVideoThumbnail(videoUri.path ?: "", MediaStore.Video.Thumbnails.MINI_KIND)
        }
        showVideoPreview(thumbBitmap!!)
    }

    /**
     * Only checking asks for confirmation. Cancelling unchecks the box, which fires this handler
     * again with isChecked false, so no second dialog opens.
     */
    @OnCheckedChanged(R.id.createpost_checkbox_importantpost)
    fun checkChanged() {
        if (importantPostCheckBox.isChecked) {
            val message = getString(R.string.alert_important_post)
            showAlertDialog(
                this,
                message,
                object : DialogListener {
                    override fun onConfirm() {
                    }

                    override fun onCancel() {
                        importantPostCheckBox.isChecked = false
                    }
                },
                cancelable = true
            )
        }
    }

    @OnClick(R.id.createpost_imageview_importantpostquestion)
    fun importantPostQuestion() {
        val message = getString(R.string.info_important_post)
        showInfoDialog(this, message, AlertDialogStatus.NONE, null, true)
    }

    /**
     * Accepts only a successful request 999 that carries "rosterIds". The ids become pairs with no
     * Roster, and the "roster" extra, when present, fills slot 0. toggleKeyboard and
     * refreshRosters run for every result, matching or not.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && 999 == requestCode && data?.hasExtra("rosterIds") == true) {
            isAdmin = data?.getBooleanExtra("isAdmin", false) ?: false
            val roster = data?.getParcelableExtra<Roster>("roster")
            data?.getIntegerArrayListExtra("rosterIds")?.let { ids ->
                val rosters = ArrayList<Pair<Int, Roster?>>()
                ids.forEach { id ->
                    rosters.add(Pair(id, null))
                }
                selectedRosters = rosters
            }
            roster?.let {
                // Takes the returned roster to be the first id; for example, ids [4, 7] with
                // roster 4 give [(4, roster), (7, null)].
                selectedRosters!![0] = Pair(it.id, it)
            }
        }
        toggleKeyboard()
        refreshRosters()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val view = findViewById<EditText>(ViewIds.subjectEditText)
        hideKeyboard(view)
    }

    /**
     * More than one selection stores the -99 "all classes" roster. Exactly one selection stores
     * that roster only when its object is known and its id differs from the stored one. Each save
     * is followed by a local "rosterChanged" broadcast; zero or null selections store nothing.
     */
    private fun refreshRosters() {
        val currentRoster = getRoster()
        when {
            selectedRosters?.size ?: 0 > 1 -> {
                saveRoster(Roster(-99, getString(R.string.all_classes)))
                localBroadcastManager.sendBroadcast(rosterChangedIntent)
            }
            selectedRosters?.size ?: 0 == 1 -> {
                if (selectedRosters!![0].second != null && selectedRosters!![0].second?.id != currentRoster.id) {
                    saveRoster(selectedRosters!![0].second!!)
                    localBroadcastManager.sendBroadcast(rosterChangedIntent)
                }
            }

            else -> {
                // do nothing
            }
        }
        updateImportantVisibility()
        updateRosterLabel()
        updateSubmitButton()
    }

    /**
     * Reuses the images grid to hold a single video item; its delete button resets the video state
     * and empties and hides the grid.
     */
    private fun showVideoPreview(bitmap: Bitmap) {
        findViewById<ImageView>(ViewIds.pictureImageView).hide()
        findViewById<FlexboxLayout>(ViewIds.imagesLayout).show()
        findViewById<ImageView>(ViewIds.videoImageView).hide()
        val videoView = View.inflate(this, R.layout.item_video, null)
        findViewById<FlexboxLayout>(ViewIds.imagesLayout).addView(videoView)
        videoView.rootView.findViewById<ImageView>(R.id.video_imageview).setImageBitmap(bitmap)
        videoView.rootView.findViewById<View>(R.id.video_imageview_delete).setOnClickListener {
            clearMedia()
            findViewById<FlexboxLayout>(ViewIds.imagesLayout).removeAllViews()
            findViewById<FlexboxLayout>(ViewIds.imagesLayout).hide()
        }
        updateSubmitButton()
    }

    /**
     * Only an empty list clears isAdmin; a null list keeps the earlier value.
     */
    private fun updateImportantVisibility() {
        if (selectedRosters?.size == 0) {
            isAdmin = false
        }
        importantPostLayout.setVisible(isAdmin)
    }

    /**
     * A single selection whose Roster object is unknown gives a null name, so the label shows
     * empty text.
     */
    private fun updateRosterLabel() {
        val rosterName =
            if (selectedRosters.isNullOrEmpty()) {
                pleaseSelectClass
            } else if (selectedRosters?.size == 1) {
                selectedRosters!![0].second?.name
            } else {
                getQuantityString(R.plurals.selected_classes_count, selectedRosters!!.size)
            }
        val classTextView = findViewById<TextView>(ViewIds.rosterNameTextView)
        classTextView.text = rosterName
    }

    /**
     * Acts only while the field has focus, so the setText in highlightDescription on blur does not
     * rebuild the previews.
     */
    private fun handleDescriptionEdit(editable: Editable) {
        val view = findViewById<EditText>(ViewIds.descriptionEditText)
        if (view.isFocused) {
            val text = editable.toString()
            updateSubmitButton()
            // Splits on runs of whitespace; dropLastWhile removes a trailing empty token, while
            // leading whitespace still yields an empty first token.
            val texts = text.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            mementoUrls.clear()
            addedUrls.clear()

            texts.forEachIndexed { _, s ->
                if (Patterns.WEB_URL.matcher(s).matches()) {
                    mementoUrls.add(s)
                }
                // Each span starts at the word's first occurrence, so a repeated word colors only
                // its first position; for example, in "a b a" the range 0-1 is colored twice.
                editable.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            if (Patterns.WEB_URL.matcher(s).matches()) R.color.dusty_orange else R.color.textColorGray
                        )
                    ),
                    text.indexOf(s, 0, false),
                    text.indexOf(s, 0, false) + s.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // When there are more URL words than previews, each word not already in urls is
            // inserted at its position in mementoUrls, capped at the list end, and gets a preview.
            // For example, urls [x] with words [w, x] inserts w at 0.
            if (urls.size < mementoUrls.size) {
                addedUrls.apply {
                    addAll(mementoUrls)
                    removeAll(urls)
                    forEach {
                        val adapterIndex = mementoUrls.indexOf(it)

                        urls.apply {
                            add(Math.min(adapterIndex, size), it)
                        }
                        currentIndex = Math.min(adapterIndex, urls.size)
                        addUrlPreview(it, currentIndex)
                    }
                }
            }
            // When the counts now match, the first position where the lists differ is treated as
            // an edited URL and its preview is refetched; only one mismatch is handled per edit.
            if (urls.size <= mementoUrls.size) {
                for (i in urls.indices) {
                    if (urls[i] != mementoUrls[i]) {
                        urls[i] = mementoUrls[i]
                        addedUrls.apply {
                            replaceUrlPreview(mementoUrls[i], i)
                        }
                        break
                    }
                }
            } else {
                // When there are more previews than URL words, each URL no longer present is
                // removed from urls, and the urlDetails entry at the same index goes with it.
                addedUrls.apply {
                    addAll(urls)
                    removeAll(mementoUrls)
                    forEach {
                        val adapterIndex = urls.indexOf(it)
                        urls.apply {
                            remove(it)
                        }
                        removeUrlPreview(adapterIndex)
                    }
                }
            }
            // The pager hides when no URL previews remain.
            findViewById<ViewPager>(ViewIds.viewPager).setVisible(urls.size != 0)
        }
    }

    private fun View.setPhotoBitmap(bitmap: Bitmap) {
        val view = this.findViewById<ImageView>(R.id.photo_imageview)
        view.setImageBitmap(bitmap)
    }

    /**
     * Points the delete button at removeClickListener, which reads this tag to find the item.
     */
    private fun View.bindDeleteTag(tag: String) {
        val view = this.findViewById<View>(R.id.photo_imageview_delete)
        view.tag = tag
        view.setOnClickListener(removeClickListener)
    }

    /**
     * Inserts a placeholder holding only the URL so the pager shows the item at once, and the
     * response later overwrites it. The index is capped at size, so an out-of-range index appends.
     */
    private fun addUrlPreview(url: String, index: Int) {
        detailCall?.cancel()
        lastUrl = url
        currentIndex = index
        urlDetails.apply {
            add(Math.min(size, index), UrlDetail(url, null, null, null))
        }
        detailCall = ApiClient.apiService.getUrlDetail(url)
        detailCall?.enqueue(urlCallback)
        pagerAdapter?.notifyDataSetChanged()
        findViewById<ViewPager>(ViewIds.viewPager).currentItem = index
    }

    /**
     * Cancels first because, after the shift, the pending request's currentIndex may no longer
     * match its item.
     */
    private fun removeUrlPreview(index: Int) {
        detailCall?.cancel()
        urlDetails.apply {
            removeAt(index)
        }
        pagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Overwrites the slot with a placeholder before refetching, so the old preview is not shown
     * for the new URL.
     */
    private fun replaceUrlPreview(url: String, index: Int) {
        lastUrl = url
        currentIndex = index
        detailCall?.cancel()
        urlDetails.apply {
            this[index] = UrlDetail(url, "", "", "")
        }
        pagerAdapter?.notifyDataSetChanged()
        findViewById<ViewPager>(ViewIds.viewPager).currentItem = index
        detailCall = ApiClient.apiService.getUrlDetail(url)
        detailCall!!.enqueue(urlCallback)
    }

    /**
     * Tags the item with its URI string so removeClickListener can find it with findViewWithTag.
     */
    private fun addPhotoItem(uri: String): View {
        val photoLayout = View.inflate(this, R.layout.item_photo, null)
        photoLayout.tag = uri
        photoLayout.bindDeleteTag(uri)
        findViewById<FlexboxLayout>(ViewIds.imagesLayout).addView(photoLayout)
        return photoLayout
    }

    /**
     * Enabled only with at least one selected roster and some content: a subject, a description,
     * an image or a video. For example, a subject with no roster leaves the button disabled.
     */
    private fun updateSubmitButton() {
        val descriptionText = findViewById<EditText>(ViewIds.descriptionEditText)!!.text
        findViewById<CustomButton>(ViewIds.postButton).setIsEnabled(
            if (TextUtils.isEmpty(descriptionText.toString()) && imageUris.size <= 0 && TextUtils.isEmpty(
                    findViewById<EditText>(ViewIds.subjectEditText)!!.text.toString()
                ) && isEmptyString(videoUri?.toString())
            ) {
                false
            } else {
                (selectedRosters?.size ?: 0) > 0
            }
        )
    }

    /**
     * Resets only the video state; imageUris is left as is, so this is called from the video
     * delete path.
     */
    private fun clearMedia() {
        mediaType = MediaType.NO_MEDIA
        findViewById<ImageView>(ViewIds.videoImageView).show()
        findViewById<ImageView>(ViewIds.pictureImageView).visibility = View.VISIBLE
        videoUri = null
        updateSubmitButton()
    }

    /**
     * On focus, it colors URL words in place. On blur, it replaces the text with an all-gray copy,
     * which also drops the earlier spans.
     */
    private fun highlightDescription(isFocused: Boolean) {
        val view = findViewById<EditText>(ViewIds.descriptionEditText)
        val editable = view.editableText
        val text = editable.toString()
        if (isFocused) {
            val texts = text.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            texts.forEachIndexed { _, s ->
                findViewById<EditText>(ViewIds.descriptionEditText).text.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            if (Patterns.WEB_URL.matcher(s).matches()) R.color.dusty_orange else R.color.textColorGray
                        )
                    ),
                    text.indexOf(s, 0, false),
                    text.indexOf(s, 0, false) + s.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            val spern = SpannableString(text)
            spern.setSpan(ForegroundColorSpan(gray), 0, editable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<EditText>(ViewIds.descriptionEditText)!!.setText(spern)
        }
    }

    /**
     * Empty text becomes null, so the request gets null instead of an empty string.
     */
    private fun getTextOrNull(view: EditText) = view.text?.let { if (it.isEmpty()) null else it.toString() }

    /**
     * The URL preview sent is the pager's current page, so with several URLs the page being shown
     * decides.
     */
    private fun submitPost() {
        val subject = getTextOrNull(findViewById(ViewIds.subjectEditText))
        val description = getTextOrNull(findViewById(ViewIds.descriptionEditText))
        var urlDetail: UrlDetail? = null
        val needUrlDetail = urlDetails.size > 0
        if (needUrlDetail) {
            urlDetail = urlDetails[findViewById<ViewPager>(ViewIds.viewPager).currentItem]
        }
        var post = CreatePostRequest(
            subject,
            description,
            urlDetail = urlDetail,
            rosters = selectedRosters?.map { it.first } as ArrayList<Int>,
            isImportant = importantPostCheckBox.isChecked
        )
        // Plain posts go to CreatePostService only while the activity is at least STARTED. Images
        // go to ImageUploadService and a video goes to VideoUploadService. The activity then
        // finishes whether or not a service started.
        when (mediaType) {
            MediaType.NO_MEDIA ->
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    startService(CreatePostService.createIntent(this, post))
                }
            MediaType.IMAGE ->
                ImageUploadService.start(this, imageUris, post)
            MediaType.VIDEO ->
                videoUri?.let {
                    VideoUploadService.launch(this, it, post)
                }
            else -> {}
        }
        trackAction("Create Post", mapOf("classes" to post.rosters, "profile id" to me?.id))
        finish()
    }

    /**
     * ButterKnife.bind must precede refreshRosters, which uses importantPostLayout. pagerAdapter
     * is set before any listener can trigger a preview.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_post)
        trackScreen("Create Post")
        ButterKnife.bind(this)
        me = getMe()
        val currentRoster = getRoster()
        val teachersIsIds = currentRoster.teachers?.map { it.id }
        // Admin when this user's id is among the stored roster's teachers; a null teacher list
        // gives false.
        isAdmin = (teachersIsIds != null && teachersIsIds.contains(me?.id))

        // -99 marks the "all classes" roster
        if (currentRoster.id != -99) {
            selectedRosters = ArrayList()
            selectedRosters?.add(Pair(currentRoster.id, currentRoster))
        }
        // With the -99 roster, selectedRosters stays null, so the label asks for a class and the
        // button stays disabled.
        refreshRosters()

        findViewById<CustomButton>(ViewIds.postButton).setTitle(getString(R.string.post_now))
        updateSubmitButton()
        pagerAdapter = UrlPreviewPagerAdapter(this, urlDetails)
        findViewById<ViewPager>(ViewIds.viewPager).adapter = pagerAdapter
        findViewById<LinearLayout>(ViewIds.rosterLayout).apply {
            setOnClickListener {
                hideKeyboard(this@CreatePostActivity.findViewById<EditText>(ViewIds.subjectEditText))
                // Request code 999 is the one onActivityResult checks for; the camera (PICK_CAMERA_REQUEST) shares it, so only a result with "rosterIds" counts.
                startActivityForResult(
                    CreatePostRosterSelectionActivity.createIntent(
                        this@CreatePostActivity,
                        me?.id ?: -1,
                        selectedRosters?.map { it.first } as ArrayList<Int>?
                    ),
                    999
                )
            }
        }

        // Switches the description between URL coloring while focused and plain gray otherwise.
        findViewById<EditText>(ViewIds.descriptionEditText).setOnFocusChangeListener { _, hasFocus ->
            highlightDescription(hasFocus)
        }

        findViewById<ImageView>(ViewIds.pictureImageView).setOnClickListener {
            trackScreen("Select Photo")
            hideKeyboard(findViewById<EditText>(ViewIds.subjectEditText))
            // Allows several photos here, while the video layout uses a single gallery pick.
            showPhotoChooser(selectMultiple = true)
        }

        findViewById<FrameLayout>(ViewIds.videoLayout).setOnClickListener {
            trackScreen("Select Video")
            hideKeyboard(findViewById<EditText>(ViewIds.subjectEditText))
            showPhotoChooser(galleryPick = true)
        }

        // Subject changes only affect whether the post button is enabled.
        findViewById<EditText>(ViewIds.subjectEditText).addTextChangedListener(
            object : TextWatcherCallbacks {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    updateSubmitButton()
                }
            }
        )

        findViewById<EditText>(ViewIds.descriptionEditText).addTextChangedListener(
            object : TextWatcherCallbacks {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // Passes the field's own Editable so the URL color spans land in the visible
                    // text.
                    handleDescriptionEdit(findViewById<EditText>(ViewIds.descriptionEditText).text)
                }
            }
        )
        findViewById<CustomButton>(ViewIds.postButton).setOnClickListener {
            hideKeyboard(findViewById<EditText>(ViewIds.subjectEditText))
            submitPost()
        }
    }
}
