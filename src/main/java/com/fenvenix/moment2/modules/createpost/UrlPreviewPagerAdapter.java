/*
 * Supplies the pages of a swipeable URL preview strip, one page per UrlDetail in the given list.
 * Each page is inflated from the extractor layout and shows one of three states, chosen by which
 * UrlDetail fields are set: a filled preview card, a spinning loader while only the URL is known,
 * or a not-found message. The page view itself is the key handed back to the pager.
 */
package com.fenvenix.moment2.modules.createpost;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.datatypes.UrlDetail;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UrlPreviewPagerAdapter extends PagerAdapter {

    /**
     * Holds the caller's list itself, and getCount and instantiateItem read it at call time.
     */
    private final ArrayList<UrlDetail> urlDetails;
    Context context;
    /**
     * Holds the spinner icon of the page built most recently; instantiateItem sets it just before
     * startSpinning reads it.
     */
    View loadingImageView;

    public UrlPreviewPagerAdapter(Context ctx, ArrayList<UrlDetail> urls) {
        context = ctx;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        urlDetails = urls;
    }

    private void startSpinning() {
        // Pivots at the view's centre (0.5 of its own width and height) and turns from 0 to 360
        // degrees over 2000 ms at a constant rate, repeating forever, so the icon makes one full
        // turn every two seconds.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        loadingImageView.startAnimation(rotate);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of the item_extractor layout to be a FrameLayout.
        container.removeView((FrameLayout) object);
    }

    @Override
    public int getCount() {
        return urlDetails.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = View.inflate(context, R.layout.item_extractor, null);
        final UrlDetail urlDetail = urlDetails.get(position);

        TextView descriptionTextView = (TextView) itemView.findViewById(R.id.extractor_textview_description);
        TextView urlTextView = (TextView) itemView.findViewById(R.id.extractor_textview_url);
        TextView notFoundTextView = (TextView) itemView.findViewById(R.id.create_post_textview_notfound);

        View loadingLayout = itemView.findViewById(R.id.create_post_layout_loading);
        View contentLayout = itemView.findViewById(R.id.extractor_layout_content);

        loadingImageView = itemView.findViewById(R.id.create_post_imageview_loading);
        // The checks run in order title, URL, description, so a detail with both a title and a URL
        // shows the preview card; if all three are null, every visibility stays as the layout
        // defines it.
        if (urlDetail.getTitle() != null) {
            TextView subjectTextView = (TextView) itemView.findViewById(R.id.extractor_textview_subject);
            ImageView previewImageView = (ImageView) itemView.findViewById(R.id.extractor_imageview_preview);

            if (!TextUtils.isEmpty(urlDetail.getThumbnail())) {
                Picasso.get().load(urlDetail.getThumbnail()).into(previewImageView);
            }
            urlTextView.setText(urlDetail.getUrl());
            descriptionTextView.setText(urlDetail.getDescription());
            subjectTextView.setText(urlDetail.getTitle());

            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            notFoundTextView.setVisibility(View.GONE);
        } else if (urlDetail.getUrl() != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            notFoundTextView.setVisibility(View.GONE);
            TextView loadingUrl = (TextView) itemView.findViewById(R.id.extractor_textview_loadingUrl);
            loadingUrl.setText(urlDetail.getUrl());
            startSpinning();
        } else if (urlDetail.getDescription() != null) {
            itemView.setBackgroundResource(R.drawable.bg_url_notfound);
            notFoundTextView.setText(urlDetail.getDescription());
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            notFoundTextView.setVisibility(View.VISIBLE);
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that every page is gone, so notifyDataSetChanged
        // destroys and rebuilds all of them, letting a loader page become a preview card.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so an identity check matches each page
        // to its key.
        return view == object;
    }
}
