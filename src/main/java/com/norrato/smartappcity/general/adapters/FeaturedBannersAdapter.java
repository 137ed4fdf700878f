/*
 * Supplies the pages of a banner ViewPager from a list of Banner objects, one page per list
 * position. instantiateItem inflates a page. For a featured banner it also tints and shows a
 * spinner, wires a tap to MyApplication.clickPubli and adds the page to the container. It loads
 * the image with Picasso from a file already on external storage when one matches the URL's file
 * name, and otherwise from the URL itself. isViewFromObject and destroyItem treat the object
 * returned by instantiateItem as that page's RelativeLayout.
 */
package com.norrato.smartappcity.general.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.Banner;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class FeaturedBannersAdapter extends PagerAdapter {

    AppCompatActivity activity;
    ArrayList<Banner> featuredBanners;
    MyApplication app;
    RelativeLayout rl_container;

    public FeaturedBannersAdapter(AppCompatActivity activity, ArrayList<Banner> featuredBanners, RelativeLayout rl_container) {
        this.activity = activity;
        this.featuredBanners = featuredBanners;
        this.rl_container = rl_container;

        app = ((MyApplication) activity.getApplication());
    }

    public int getCount() {
        return featuredBanners.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        // The object is the view that instantiateItem returned, so an identity check pairs a page
        // with its view; the cast requires that view to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_featured_banner, container, false);

        final Banner banner = featuredBanners.get(position);

        // A null or non-featured banner still produces an inflated view, but it is returned with
        // no image or click handler and without being added to the container.
        if(banner != null && banner.featured) {
            final ProgressBar pb_loading = itemView.findViewById(R.id.pb_loading);
            ImageView iv_background_screen = itemView.findViewById(R.id.iv_background_screen);

            pb_loading.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
            pb_loading.setVisibility(View.VISIBLE);

            iv_background_screen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // banner is final, so each page's listener reports its own banner id, together
                    // with the activity, rl_container and 0.
                    app.clickPubli(activity, rl_container, 0, banner.id);
                }
            });

            Uri uri = null;
            if (!TextUtils.isEmpty(banner.url_image)) {
                // The file name is the text after the last slash, e.g. "img/banners/b1.jpg" gives
                // "b1.jpg". With no slash lastIndexOf returns -1, so the whole string is used. A
                // trailing slash gives an empty name, which skips the local lookup.
                String name_picture = banner.url_image.substring(banner.url_image.lastIndexOf("/") + 1);
                if (!TextUtils.isEmpty(name_picture)) {
                    // The local copy is looked for in the FOLDER_EMOJIS directory under external
                    // storage; uri stays null unless that exact file exists, which sends the load
                    // to the network URL.
                    File f = new File(Environment.getExternalStorageDirectory() + "/" + MyApplication.FOLDER_EMOJIS + "/" + name_picture);
                    if (f.exists()) {
                        uri = Uri.fromFile(f);
                    }
                }

                // Both branches hide the spinner on success and on error, so it goes away whenever
                // a load ends; with an empty url_image neither load starts.
                if (uri == null) {
                    Picasso.with(activity).load(banner.url_image).fit().centerCrop().into(iv_background_screen, new Callback() {
                        @Override
                        public void onSuccess() {
                            pb_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            pb_loading.setVisibility(View.GONE);
                        }
                    });
                } else {
                    Picasso.with(activity).load(uri).fit().centerCrop().into(iv_background_screen, new Callback() {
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
            }

            container.addView(itemView);
        }

        return itemView;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned for this position.
        container.removeView((RelativeLayout) object);
    }
}
