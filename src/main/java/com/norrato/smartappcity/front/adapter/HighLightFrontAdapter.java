/*
 * Fills the front page's RecyclerView with one card per highlight item, and each card holds a
 * ViewPagerHighLights with a CirclePageIndicator. getItemViewType turns an item's controller type
 * code into a view type. onCreateViewHolder uses that view type to pick the layout to inflate, and
 * onBindViewHolder uses it to set the header, footer, paginator and card heights, all derived from
 * the screen width. setData then gives the card's pager a new PagerHighLightsAdapter built from
 * the item and the shared delete, menu-click and tooltip listeners. It also writes the selected
 * page back into the item, so a rebound card reopens on that page.
 */
package com.norrato.smartappcity.front.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.listener.DeleteItemListener;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.front.listener.OnViewPagerDataLoadedListener;
import com.norrato.smartappcity.front.models.HighLightMenuMainItem;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.navigation_menu.listener.ClickItemMenuListener;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.CirclePageIndicator;
import com.norrato.smartappcity.general.views.ViewPagerHighLights;

import java.util.ArrayList;

/**
 * Adaptador para los destacados de la portada
 */
public class HighLightFrontAdapter extends RecyclerView.Adapter<HighLightFrontAdapter.ViewHolder> implements OnViewPagerDataLoadedListener {

    /**
     * View type codes returned by getItemViewType; TYPE_DEAL and TYPE_NEW get their own layouts
     * and footer sizing, and the rest share the plain pager layout.
     */
    public static final int TYPE_MENU = 0;
    public static final int TYPE_SCHEDULE = 1;
    public static final int TYPE_DEAL = 2;
    public static final int TYPE_NEW = 3;
    public static final int TYPE_PLACE = 4;
    public static final int TYPE_WALK = 5;

    // Variables globales
    private ArrayList<HighLightMenuMainItem> items;
    private Context context;
    /**
     * These three listeners are passed unchanged to every PagerHighLightsAdapter that setData
     * creates.
     */
    private DeleteItemListener mDeleteListener;
    private ClickItemMenuListener listenerMenu;

    private OnToolipLoaded toolTipListener;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it are seen on the
     * next count or bind.
     */
    public HighLightFrontAdapter(Context context, ArrayList<HighLightMenuMainItem> items, DeleteItemListener deleteListener, ClickItemMenuListener listenerMenu, OnToolipLoaded toolTipListener) {
        // Instanciamos los items
        this.context = context;
        this.items = items;

        this.mDeleteListener = deleteListener;
        this.listenerMenu = listenerMenu;

        this.toolTipListener = toolTipListener;

    }

    /**
     * Reads the item's controller type on every call, so the view type of a position follows
     * whatever item is stored there now.
     */
    @Override
    public int getItemViewType(int position) {

        // Cogemos el item a tratar
        HighLightMenuMainItem item = items.get(position);

        // Obtenemos el tipo de menú
        String controller_type = item.getControllerType();

        if (controller_type != null) {
            switch (controller_type) {
                case "20":
                    return TYPE_SCHEDULE;
                case "17":
                    return TYPE_DEAL;
                // Two codes, "17" and "77", share the deal layout and sizing.
                case "77":
                    return TYPE_DEAL;
                case "1":
                    return TYPE_NEW;
                case "15":
                    return TYPE_PLACE;
                case "23":
                    return TYPE_WALK;
            }
        } else {
            // Si no hay ninguno, es un menú
            return TYPE_MENU;
        }

        // Reached by non-null codes that match no case, such as "5", so unknown codes render like
        // menus.
        return TYPE_MENU;
    }

    /**
     * Holds one card's views plus the item last bound to it; onBindViewHolder replaces menuItem on
     * every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewPagerHighLights viewPager;
        public CirclePageIndicator cpi_pages;
        int position;
        private CardView cardView;
        private TextView tv_section_title;
        private LinearLayout ll_header;
        private LinearLayout ll_footer;
        private RelativeLayout rl_circle_paginator;

        private TextView tv_footer_title;
        private TextView tv_see_all;

        private HighLightMenuMainItem menuItem;

        private int paginatorHeight;
        private ViewPager.OnPageChangeListener pageChangeListener;

        /**
         * Every layout inflated in onCreateViewHolder must contain all the ids looked up here,
         * because rl_circle_paginator, tv_section_title and tv_see_all are dereferenced at once.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            viewPager = (ViewPagerHighLights) itemView.findViewById(R.id.pager_highlights);
            cpi_pages = (CirclePageIndicator) itemView.findViewById(R.id.cpi_pages);

            cardView = (CardView) itemView.findViewById(R.id.cardView);
            ll_header = (LinearLayout) itemView.findViewById(R.id.ll_header);

            ll_footer = (LinearLayout) itemView.findViewById(R.id.ll_footer);
            rl_circle_paginator = (RelativeLayout) itemView.findViewById(R.id.rl_circle_paginator);
            // Saves the paginator height from the inflated layout, so a later bind can restore it
            // after an earlier bind on this recycled holder set it to zero.
            paginatorHeight = rl_circle_paginator.getLayoutParams().height;

            tv_section_title = (TextView) itemView.findViewById(R.id.tv_section_title);
            tv_section_title.setTypeface(MyApplication.font_regular);

            position = getAdapterPosition();

            tv_see_all = (TextView) itemView.findViewById(R.id.tv_see_all);
            tv_see_all.setTypeface(MyApplication.font_regular);

            // Preparamos el click para ir a la sección
            tv_see_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads menuItem at click time, so it reports whichever item was bound last;
                    // the first argument is always null here.
                    listenerMenu.onClickHighlightMenu(null,menuItem.getMenuId(),menuItem.getControllerType(),menuItem.getMenuName());
                }
            });

        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Only TYPE_DEAL and TYPE_NEW inflate their own layouts; every other type, including any
     * unexpected value through default, uses item_highlight_front_pager.
     */
    @Override
    public HighLightFrontAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        switch (viewType) {

            case TYPE_MENU:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_highlight_front_pager, parent, false);

                break;

            case TYPE_SCHEDULE:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_highlight_front_pager, parent, false);

                break;

            case TYPE_DEAL:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_highlight_deal_front_pager, parent, false);

                break;

            case TYPE_NEW:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_highlight_front_news_pager, parent, false);

                break;

            case TYPE_PLACE:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_highlight_front_pager, parent, false);

                break;

            case TYPE_WALK:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_highlight_front_pager, parent, false);

                break;

            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_highlight_front_pager, parent, false);

        }

        return new HighLightFrontAdapter.ViewHolder(v, viewType);
    }

    @Override
    public void onViewRecycled(HighLightFrontAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(HighLightFrontAdapter.ViewHolder holder, int position) {

        // INICIO data binding

        // Obtenemos los items del menú
        HighLightMenuMainItem item = items.get(position);

        // Stored before sizing because the news height below and the see-all click both read
        // holder.menuItem.
        holder.menuItem = item;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // screenWidth / 3 is integer division before widening, so a 1080 px screen gives 360.0 and
        // a 1000 px screen gives 333.0, with the remainder dropped.
        double itemWidth_3 = screenWidth / 3;

        // Menu cards are 2.5 thirds of the width tall: 360.0 * 2.5 = 900 px on a 1080 px screen.
        int itemHeightFrontViewPager = (int) (itemWidth_3 * 2.5);

        if (item != null) {

            // Obtenemos el tipo de item de celda, ya que no van a ser todos iguales

            int type = getItemViewType(position);

            // Items flagged as menu items hide the header; the header height is only resized in
            // the non-menu branch.
            holder.ll_header.setVisibility(item.isMenuItem() ? View.GONE : View.VISIBLE);

            int faktor = 10;

            // Non-menu cards start from a square of three thirds of the width, 1080 px on a 1080
            // px screen.
            if (type != TYPE_MENU) {

                // Cogemos la altura de lo que debe ser una celda normal 1 a 1 y lo multiplicamos * Z
                int itemHeightByWidth = (int) (itemWidth_3 * 3);

                // itemHeightByWidth / faktor is integer division before the 1.5 factor: 1080 / 10
                // = 108, times 1.5 = 162 px.
                holder.ll_header.getLayoutParams().height = (int) (itemHeightByWidth / faktor*1.5);

                holder.tv_section_title.setText(item.getTitle());

                // Colors are applied only when present; Color.parseColor throws
                // IllegalArgumentException for a string it cannot parse, so a non-empty value must
                // be a valid color string such as #RRGGBB.
                if (!TextUtils.isEmpty(item.getTitle_color())) {
                    int titleColor = Color.parseColor(item.getTitle_color());
                    holder.tv_section_title.setTextColor(titleColor);
                }

                holder.tv_see_all.setVisibility(item.isSeeAll() ? View.VISIBLE : View.GONE);
                holder.tv_see_all.setText(item.getButton_text());
                if (!TextUtils.isEmpty(item.getButton_color())) {
                    int buttonColor = Color.parseColor(item.getButton_color());
                    holder.tv_see_all.setTextColor(buttonColor);
                }

                // Solo las ofertas y las noticias tienen pie
                if (type == TYPE_DEAL || type == TYPE_NEW) {

                    // Deal footers match the header at 162 px on a 1080 px screen; news footers
                    // are overwritten just below.
                    holder.ll_footer.getLayoutParams().height = (int) (itemHeightByWidth / faktor*1.5);

                    if (type == TYPE_DEAL) {

                        if (!TextUtils.isEmpty(item.getBackground_color())) {
                            int backgroundColor = Color.parseColor(item.getBackground_color());
                            holder.ll_footer.setBackgroundColor(backgroundColor);
                            holder.ll_header.setBackgroundColor(backgroundColor);
                        }

                    } else {

                        // News cards are resized from 3.5 thirds: 360.0 * 3.5 = 1260. Header and
                        // footer become 1260 / 10 * 1.3 = 163 px.
                        itemHeightByWidth = (int) (itemWidth_3 * 3.5);
                        int footerHeight = (int) (itemHeightByWidth / faktor*1.3f);
                        // La altura depende del número de noticias
                        int items_size = (int) (2.6f*itemHeightByWidth/faktor + holder.menuItem.getItems().size()*(itemHeightByWidth*3.8/faktor));

                        // The card grows with the news count: 2.6 * 1260 / 10 = 327.6, plus 478.8
                        // per item, so three items give a card height of 1764 px.
                        itemHeightByWidth = items_size;

                        holder.ll_header.getLayoutParams().height = footerHeight;
                        holder.ll_footer.getLayoutParams().height = footerHeight;

                    }

                }

                // A single page needs no indicator, so the paginator is hidden and collapsed to
                // zero; otherwise the height saved in the holder is restored. With a null item
                // list neither branch runs and the paginator keeps its previous state.
                if (item.getItems() != null) {
                    if (item.getItems().size() == 1) {
                        holder.rl_circle_paginator.setVisibility(View.GONE);
                        holder.rl_circle_paginator.getLayoutParams().height = 0;
                    } else {
                        holder.rl_circle_paginator.setVisibility(View.VISIBLE);
                        holder.rl_circle_paginator.getLayoutParams().height = holder.paginatorHeight;
                    }
                }

                // This is 1080 px for schedule, deal, place and walk cards on a 1080 px screen;
                // news cards take the count-based height computed above.
                holder.cardView.getLayoutParams().height = itemHeightByWidth;

                setData(holder, item);

            } else {

                // Altura del paginador circular
                holder.rl_circle_paginator.getLayoutParams().height = itemHeightFrontViewPager / faktor;

                setData(holder, item);

                // Menu cards use the 900 px pager height, with the paginator set just above to a
                // tenth of it, 90 px.
                holder.cardView.getLayoutParams().height = itemHeightFrontViewPager;

            }

        }

    }

    /**
     * Builds a new PagerHighLightsAdapter on every call, then restores the item's saved page. A
     * value of -1 leaves the pager on the first page it shows after setAdapter.
     */
    private void setData(final HighLightFrontAdapter.ViewHolder holder, final HighLightMenuMainItem menuItem) {

            PagerHighLightsAdapter adapter = new PagerHighLightsAdapter(context, menuItem, mDeleteListener, listenerMenu, toolTipListener);
            holder.viewPager.setAdapter(adapter);

           if(menuItem.getPageLoaded()!=-1){
               holder.viewPager.setCurrentItem(menuItem.getPageLoaded());
           }

            // A recycled holder still carries the listener for its previous item; removing it
            // stops page changes from being written into that item's pageLoaded.
            if (holder.pageChangeListener != null) {
                holder.viewPager.removeOnPageChangeListener(holder.pageChangeListener);
            }
            holder.pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Saving the selection on the model lets a card that scrolled off and was
                    // rebound reopen on the same page.
                    menuItem.setPageLoaded(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            holder.viewPager.addOnPageChangeListener(holder.pageChangeListener);

            holder.viewPager.setVisibility(View.VISIBLE);
            holder.cpi_pages.setViewPager(holder.viewPager);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebinds the given holder's pager from the first list item; order and entries are not read
     * here, and an empty list makes items.get(0) throw IndexOutOfBoundsException.
     */
    @Override
    public void onTaskFinished(int order, ViewHolder holder, ArrayList<ApplicationMenuEntry> entries) {

        // Cogemos el primero
        setData(holder, items.get(0));

    }

}
