/*
 * Supplies a two-page ViewPager: page 0 lists the menu entries and page 1 the widgets, each in a
 * vertical RecyclerView. Both pages use MenuElementsDialogAdapter in its AddItemListener mode with
 * the same listener, so checkbox toggles edit the passed entry objects directly.
 */
package com.norrato.smartappcity.front.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.listener.AddItemListener;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class MenuPagerElementsDialogAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<ApplicationMenuEntry> menuEntries;
    private ArrayList<ApplicationMenuEntry> widgets;
    private AddItemListener listener;

    public MenuPagerElementsDialogAdapter(Context context, ArrayList<ApplicationMenuEntry> items, ArrayList<ApplicationMenuEntry> widgets, AddItemListener mListener) {

        mContext = context;

        this.menuEntries = items;

        this.widgets = widgets;

        this.listener = mListener;
    }

    /**
     * Always two pages, whatever the list sizes; the position picks which list a page shows.
     */
    @Override
    public int getCount() {
        return 2;
    }

    /**
     * instantiateItem returns the page view itself as its key, so an identity comparison is
     * enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inicializamos

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.grid_emoji, container, false);

        layout.setTag(position);

        RecyclerView mRecyclerView = (RecyclerView) layout.findViewById(R.id.rv_emojis);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A page whose own list is empty is left without an adapter.
        if ((position == 0 ? menuEntries : widgets).size() > 0) {

            // The animator and divider are added only for a non-empty list, so an empty page shows
            // a bare RecyclerView; neither list may be null, since its size is read first.
            mRecyclerView.setItemAnimator(new FadeInAnimator());
            mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));

            // La primera página muestra los menús y la segunda los widgets
            ArrayList<ApplicationMenuEntry> items = position == 0 ? menuEntries : widgets;

            // The inner adapter gets the application context, which it uses only for Picasso.
            MenuElementsDialogAdapter mAdapter = new MenuElementsDialogAdapter(mContext.getApplicationContext(), R.layout.item_access_menu, items, listener);

            AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mAdapter);
            // Wraps the base adapter in alpha and then scale animation; setFirstOnly(true) plays
            // it only the first time each row appears, and the overshoot interpolator makes the
            // scale briefly pass its final size.
            ScaleInAnimationAdapter alphaAdapter2 = new ScaleInAnimationAdapter(animationAdapter);
            alphaAdapter2.setFirstOnly(true);
            final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
            alphaAdapter2.setInterpolator(overshootInterpolator);

            mRecyclerView.setAdapter(alphaAdapter2);

        }

        // Add View
        container.addView(layout);

        // The view is added to the container before it is returned as the page key.
        return layout;

    }

}
