/*
 * Builds one ViewPager page for each ScreenIntro. Each page is inflated, filled with title, text
 * and a background image that Picasso loads, added to the pager, and returned as its own key
 * object. destroyItem removes that same view, and isViewFromObject matches a page to its key by
 * identity.
 */
package com.norrato.smartappcity.intro.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.intro.models.ScreenIntro;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pager adapter for the intro tutorial screens
 */

public class TutorialAdapter extends PagerAdapter {

    Context context;
    ArrayList<ScreenIntro> intro;

    public TutorialAdapter(Context context, ArrayList<ScreenIntro> intro) {
        this.context = context;
        this.intro = intro;
    }

    @Override
    public int getCount() {
        return intro.size();
    }

    @Override
    public boolean isViewFromObject(final View v, final Object obj) {
        // The key returned by instantiateItem is the page view itself, so a reference comparison
        // is enough.
        return v == ((RelativeLayout) obj);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The page is inflated without attaching it, so the addView call below is the only place
        // it joins the container.
        View view = inflater.inflate(R.layout.item_screen_intro, container, false);
        ScreenIntro screenIntro = intro.get(position);

        final ProgressBar pb_loading;

        TextView tv_title, tv_text;
        ImageView iv_background_screen;

        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        iv_background_screen = (ImageView) view.findViewById(R.id.iv_background_screen);

        tv_title.setTypeface(MyApplication.font_regular);
        tv_text.setTypeface(MyApplication.font_light);

        // Tints the indeterminate spinner with the city's primary colour, and it stays visible
        // until Picasso reports success or failure.
        pb_loading.getIndeterminateDrawable().setColorFilter(context.getResources()
                .getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
        pb_loading.setVisibility(View.VISIBLE);

        // A null or empty URL starts no load, so neither callback runs and nothing hides the
        // spinner on that page.
        if (screenIntro.url_image != null && !screenIntro.url_image.equalsIgnoreCase("")) {

            Picasso.with(context).load(screenIntro.url_image).fit().centerCrop()
                    .into(iv_background_screen, new Callback() {
                        @Override
                        public void onSuccess() {
                            pb_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            pb_loading.setVisibility(View.GONE);
                        }
                    });
        }

        tv_title.setText(screenIntro.title);
        tv_text.setText(screenIntro.text);

        ((ViewPager) container).addView(view);

        return view;
    }

    /**
     * Removes the view that instantiateItem added for the same position.
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object obj) {
        ((ViewPager) container).removeView((RelativeLayout) obj);
    }
}
