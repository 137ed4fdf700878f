/*
 * Turns a base RecyclerView adapter into a side navigation menu. Row 0 is a header holding four
 * highlight entries, the mi_nube slot and two counters. Section title rows are placed at positions
 * kept in a SparseArray, and a section whose id equals FOOTER_ID becomes the footer; every other
 * row is a menu entry. setSections builds the section map, and the position-mapping methods
 * translate list rows into indexes in menu_items, which onBindViewHolder uses for entry text.
 * Counts, view types and ids come from the base adapter, and taps on any row reach the
 * ClickItemMenuListener as an id, a controller type and a name.
 */
package com.norrato.smartappcity.general.navigation_menu.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.navigation_menu.listener.ClickItemMenuListener;
import com.norrato.smartappcity.general.navigation_menu.models.SectionItem;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Worked layout: with four base items and sections at position_section 1 and 3, the rows are 0
 * header, 1 section, 2 and 3 entries 0 and 1, 4 section, and 5 and 6 entries 2 and 3, giving a
 * count of 4 + 2 + 1 = 7.
 */
public class SectionMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Section id that makes a section row the footer in getItemViewType, and also the id sent to
     * the listener when the legal notice text is tapped.
     */
    public static final String FOOTER_ID = "9999";
    /**
     * Id sent to the listener when the ll_smartappcity block in the footer is tapped.
     */
    public static final String FOOTER__SMART = "9998";
    /**
     * Layout inflated for section title rows; mTextResourceId is the id of the TextView inside it
     * that receives the upper-cased section name.
     */
    private int mSectionResourceId;
    private int mTextResourceId;
    private LayoutInflater mLayoutInflater;

	/**
	 * Supplies the item count, view types and ids for entry rows, while the shown text comes from
	 * menu_items, so both are expected to hold the same entries in the same order.
	 */
	private RecyclerView.Adapter mBaseAdapter;
    /**
     * Section rows use 0 and entry rows use the base type plus one, so a base type of 0 is never
     * taken for a section; header and footer use 100 and 200.
     */
    public static final int HEADER_TYPE = 100;
    private static final int FOOTER_TYPE = 200;
    private static final int SECTION_TYPE =  0;
    private final Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Highlights shown in the header; entries 0 to 3 are read, so the header is filled only when
     * the list has at least four.
     */
    private ArrayList<ApplicationMenuEntry> mDestacados = new ArrayList<>();

	/**
	 * Becomes false whenever the base adapter reports zero items, which makes getItemCount return
	 * 0 and hides the header, sections and footer as well.
	 */
	private boolean mValid = true;

    private ClickItemMenuListener mListenerMenu;

    /**
     * Entries for ordinary rows, indexed by the unsectioned position that
     * sectionedPositionToPosition computes.
     */
    ArrayList<ApplicationMenuEntry> menu_items;

    /* Container for sections */
    private SparseArray<SectionItem> mSections = new SparseArray<>();

    /* To number of notifications */
    private int mNumNotificaciones;

    /* To number of notices */
    private int mNumAvisos;

    /**
     * SectionMenuAdapter constructor
     * @param mContext context
     * @param sectionResourceId section resource id
     * @param textResourceId text resource id
     * @param recyclerView recycler view holding this adapter
     * @param baseAdapter items adapter
     * @param mDestacados Highlights
     * @param mNumAvisos to number of notices
     * @param mNumNotificaciones to number of notifications
     * @param mListenerMenu Listener for click in item
     * @param menu_items Menu items (not highlights)
     */
    public SectionMenuAdapter(Context mContext, int sectionResourceId, int textResourceId, RecyclerView recyclerView, RecyclerView.Adapter baseAdapter, ArrayList<ApplicationMenuEntry> mDestacados, int mNumAvisos, int mNumNotificaciones, ClickItemMenuListener mListenerMenu, ArrayList<ApplicationMenuEntry> menu_items) {
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        this.mContext = mContext;
        this.mRecyclerView = recyclerView;
        this.mDestacados = mDestacados;
        this.mNumAvisos = mNumAvisos;
        this.mNumNotificaciones = mNumNotificaciones;
        this.mListenerMenu = mListenerMenu;
        this.menu_items = menu_items;

        // Every kind of change in the base adapter, whatever its range, leads to a full refresh,
        // because inserted or removed items shift the sectioned position of every later row;
        // mValid is recomputed first so getItemCount sees the new state.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Looks up a view by id inside the RecyclerView's first attached child, which is the header
     * row only while row 0 is laid out; returns null when the list has no children or the id is
     * not found there.
     */
    public View getHighLightItemById(int id) {
        if(mRecyclerView!= null && mRecyclerView.getChildCount() > 0) {
            View mHighLightItem = mRecyclerView.getChildAt(0);
            if(mHighLightItem != null) return mHighLightItem.findViewById(id);
            else return null;
        } else return null;
    }

	/**
	 * Header, section and footer types get their own layouts; any other type, meaning any base
	 * type shifted by one, is inflated as item_lateral_menu, so all base types share one row
	 * layout.
	 */
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View view;
        if (viewType == HEADER_TYPE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.nav_header_main, parent, false);
            vh =  new HeaderViewHolder(view);

        } else if (viewType == SECTION_TYPE) {
            view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            vh = new SectionViewHolder(view, mTextResourceId);

        } else if (viewType == FOOTER_TYPE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.nav_footer_main, parent, false);
            vh = new FooterViewHolder(view);

        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_lateral_menu, parent, false);
            vh = new SectionMenuAdapter.ItemViewHolder(view);

        }
        return vh;
    }

    /**
     * Branch order matters: the footer check runs before the section check because the footer row
     * is itself a key in mSections, so it is bound by loadFooter and never as a section title.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {

        //Header
        if(position==0 && sectionViewHolder.getItemViewType() == SectionMenuAdapter.HEADER_TYPE && mDestacados != null && mDestacados.size()>=4) {
            // loadHighlights reads indexes 0 to 3 of mDestacados, which is why this branch
            // requires at least four highlights.
            loadHighlights(sectionViewHolder);

        //Footer
        }else if (sectionViewHolder.getItemViewType() == SectionMenuAdapter.FOOTER_TYPE){
            loadFooter(sectionViewHolder);

        } else if (isSectionHeaderPosition(position)) {
            SectionViewHolder vh = ((SectionViewHolder) sectionViewHolder);
            vh.title.setTypeface(MyApplication.font_regular);
            // mSections is keyed by sectioned position, so the row position is looked up directly.
            vh.title.setText(mSections.get(position).name.toUpperCase(Locale.getDefault()));

        } else {
            try {
                // Maps the row to its menu_items index, e.g. row 5 with sections keyed 1 and 4
                // gives 5 - 3 = 2; any exception here, such as an index past the end of
                // menu_items, is printed and the holder keeps whatever it showed before.
                ApplicationMenuEntry entry = menu_items.get(sectionedPositionToPosition(position));
                SectionMenuAdapter.ItemViewHolder holder = (SectionMenuAdapter.ItemViewHolder) sectionViewHolder;
                holder.menuEntry = entry;
                // Stores the sectioned row, not the menu_items index.
                holder.position = position;
                holder.tv_name.setTypeface(MyApplication.font_num_light);
                holder.tv_name.setText(entry.name.toUpperCase(Locale.getDefault()));

            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    /**
     * Load footer's UI widgets
     * @param sectionViewHolder view holder
     */
    private void loadFooter(RecyclerView.ViewHolder sectionViewHolder) {

        // Click listeners are set again on every bind, replacing those from a previous bind of a
        // recycled holder.
        FooterViewHolder holder = (FooterViewHolder) sectionViewHolder;

        //tv_texto_ayuntamiento
        holder.tv_texto_ayuntamiento.setTypeface(MyApplication.font_regular);
        holder.tv_texto_ayuntamiento.setText("© " + Methods.getYear() + " " + mContext.getString(R.string.smartcity_city_hall));

        //tv_aviso_legal
        holder.tv_aviso_legal.setTypeface(MyApplication.font_regular);

        //tv_texto_desarrollado
        holder.tv_texto_desarrollado.setTypeface(MyApplication.font_regular);

        //View Logic
        holder.tv_aviso_legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Footer taps carry only an id, with null controller type and name.
                mListenerMenu.onClickMenu(FOOTER_ID,null,null);
            }
        });

        holder.ll_smartappcity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListenerMenu.onClickMenu(FOOTER__SMART,null,null);

            }
        });
    }

    /**
     * Load highlights' UI widgets
     * @param sectionViewHolder view holder
     */
    private void loadHighlights(RecyclerView.ViewHolder sectionViewHolder) {

        //Highlights
        ApplicationMenuEntry highlight_1 = mDestacados.get(0);
        // Fills the slots in layout order: highlight 1, highlight 2, mi_nube, highlight 3,
        // highlight 4, then the two counters. Each icon is tinted with the highlightIcon color
        // using SRC_ATOP, which recolors the drawn pixels while keeping their transparency.
        HeaderViewHolder holder = (HeaderViewHolder) sectionViewHolder;

        //TextView
        TextView tv_highlight_1 = holder.tv_highlight_1;
        tv_highlight_1.setTypeface(MyApplication.font_num_light);
        tv_highlight_1.setText(highlight_1.name.toUpperCase(Locale.getDefault()));

        //ImageView
        ImageView iv_highlight_1 = holder.iv_highlight_1;

        iv_highlight_1.setColorFilter(mContext.getResources().getColor(R.color.highlightIcon), PorterDuff.Mode.SRC_ATOP);
        String url_highlight_1 = highlight_1.url_home_icon;

        // Picasso loads the icon only for a non-empty URL, and fit with centerInside scales it to
        // the ImageView's bounds without cropping; otherwise the image view is left as it is.
        if(url_highlight_1 != null && !url_highlight_1.equalsIgnoreCase("")){
            Picasso.with(mContext)
                    .load(url_highlight_1)
                    .fit()
                    .centerInside()
                    .into(iv_highlight_1);
        }

        //View Logic
        holder.ll_highlight_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click re-reads mDestacados at tap time instead of using highlight_1, so it
                // reports whatever entry sits at index 0 when tapped.
                ApplicationMenuEntry entry = mDestacados.get(0);
                mListenerMenu.onClickMenu(entry.id,entry.controller_type,entry.name);
            }
        });

        ApplicationMenuEntry highlight_2 = mDestacados.get(1);
        //TextView
        TextView tv_highlight_2 = holder.tv_highlight_2;
        tv_highlight_2.setTypeface(MyApplication.font_num_light);
        tv_highlight_2.setText(highlight_2.name.toUpperCase(Locale.getDefault()));

        //ImageView
        ImageView iv_highlight_2 = holder.iv_highlight_2;

        iv_highlight_2.setColorFilter(mContext.getResources().getColor(R.color.highlightIcon), PorterDuff.Mode.SRC_ATOP);
        String url_highlight_2 = highlight_2.url_home_icon;
        if(url_highlight_2 != null && !url_highlight_2.equalsIgnoreCase("")){
            Picasso.with(mContext)
                    .load(url_highlight_2)
                    .fit()
                    .centerInside()
                    .into(iv_highlight_2);
        }

        //View Logic
        holder.ll_highlight_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationMenuEntry entry = mDestacados.get(1);
                mListenerMenu.onClickMenu(entry.id,entry.controller_type,entry.name);
            }
        });

        //Mi Nube
        //TextView
        TextView tv_mi_nube = holder.tv_mi_nube;
        tv_mi_nube.setTypeface(MyApplication.font_num_light);

        //ImageView
        ImageView iv_mi_nube = holder.iv_mi_nube;

        iv_mi_nube.setColorFilter(mContext.getResources().getColor(R.color.highlightIcon), PorterDuff.Mode.SRC_ATOP);

        //View Logic
        holder.ll_mi_nube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mi_nube slot is not backed by a menu entry: it sends an empty id, with the
                // controller type and name taken from string resources.
                mListenerMenu.onClickMenu("",mContext.getResources().getString(R.string.controller_mi_nube),mContext.getResources().getString(R.string.mi_nube));
            }
        });

        ApplicationMenuEntry highlight_3 = mDestacados.get(2);
        //TextView
        TextView tv_highlight_3 = holder.tv_highlight_3;
        tv_highlight_3.setTypeface(MyApplication.font_num_light);
        tv_highlight_3.setText(highlight_3.name.toUpperCase(Locale.getDefault()));

        //ImageView
        ImageView iv_highlight_3 = holder.iv_highlight_3;

        iv_highlight_3.setColorFilter(mContext.getResources().getColor(R.color.highlightIcon), PorterDuff.Mode.SRC_ATOP);
        String url_highlight_3 = highlight_3.url_home_icon;
        if(url_highlight_3 != null && !url_highlight_3.equalsIgnoreCase("")){
            Picasso.with(mContext)
                    .load(url_highlight_3)
                    .fit()
                    .centerInside()
                    .into(iv_highlight_3);
        }

        //View Logic
        holder.ll_highlight_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationMenuEntry entry = mDestacados.get(2);
                mListenerMenu.onClickMenu(entry.id,entry.controller_type,entry.name);
            }
        });

        ApplicationMenuEntry highlight_4 = mDestacados.get(3);
        //TextView
        TextView tv_highlight_4 = holder.tv_highlight_4;
        tv_highlight_4.setTypeface(MyApplication.font_num_light);
        tv_highlight_4.setText(highlight_4.name.toUpperCase(Locale.getDefault()));

        //ImageView
        ImageView iv_highlight_4 = holder.iv_highlight_4;

        iv_highlight_4.setColorFilter(mContext.getResources().getColor(R.color.highlightIcon), PorterDuff.Mode.SRC_ATOP);
        String url_highlight_4 = highlight_4.url_home_icon;
        if(url_highlight_4 != null && !url_highlight_4.equalsIgnoreCase("")){
            Picasso.with(mContext)
                    .load(url_highlight_4)
                    .fit()
                    .centerInside()
                    .into(iv_highlight_4);
        }

        //View Logic
        holder.ll_highlight_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationMenuEntry entry = mDestacados.get(3);
                mListenerMenu.onClickMenu(entry.id,entry.controller_type,entry.name);
            }
        });

        //Numero notificaciones
        TextView tv_num_highlight_2 = holder.tv_num_highlight_2;
        tv_num_highlight_2.setTypeface(MyApplication.font_num_light);
        // A count of 0 hides the badge, 100 or more shows +99, and anything else shows the number,
        // e.g. 7 shows 7 and 150 shows +99; the notices badge below follows the same rule.
        if(mNumNotificaciones == 0)
            tv_num_highlight_2.setVisibility(View.GONE);
        else if(mNumNotificaciones >= 100)
            tv_num_highlight_2.setText("+99");
        else
            tv_num_highlight_2.setText(mNumNotificaciones + "");

        //Numero avisos
        TextView tv_num_highlight_3 = holder.tv_num_highlight_3;
        tv_num_highlight_3.setTypeface(MyApplication.font_num_light);
        if(mNumAvisos == 0)
            tv_num_highlight_3.setVisibility(View.GONE);
        else if(mNumAvisos >= 100)
            tv_num_highlight_3.setText("+99");
        else
            tv_num_highlight_3.setText(mNumAvisos + "");

    }

    /**
     * Row 0 is the header. A section row whose id_section equals FOOTER_ID is the footer, other
     * section rows are SECTION_TYPE, and entry rows take the base adapter's type for their mapped
     * position plus one.
     */
    @Override
    public int getItemViewType(int position) {

        //Header
        if(position == 0)
            return SectionMenuAdapter.HEADER_TYPE;

        //Footer
        else if(mSections.get(position) != null && mSections.get(position).id_section.compareTo(FOOTER_ID)==0)
            return SectionMenuAdapter.FOOTER_TYPE;
        else{
            return isSectionHeaderPosition(position)
                    ? SECTION_TYPE
                    : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
        }
    }

    /**
     * Sorts the caller's array in place by ascending position_section, then keys each section at
     * its position_section plus the number of sections placed before it, so values 1 and 3 become
     * keys 1 and 4. The mapping methods' early breaks rely on this ascending key order. No change
     * notification is sent here.
     */
    public void setSections(SectionItem[] sections) {
        mSections.clear();

        // Arrays.sort on objects is stable, so sections with equal position_section keep their
        // input order, and the later one lands one row below the earlier.
        Arrays.sort(sections, new Comparator<SectionItem>() {
            @Override
            public int compare(SectionItem o, SectionItem o1) {
                return (o.position_section == o1.position_section)
                        ? 0
                        : ((o.position_section < o1.position_section)
                        ? -1 : 1);
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (SectionItem section : sections) {
            section.sectioned_position = section.position_section + offset;
            mSections.append(section.sectioned_position, section);
            ++offset;
        }
    }

    /**
     * Adds one for each section whose position_section is not greater than position, scanning in
     * key order and stopping at the first larger one; position 3 with sections at position_section
     * 1 and 3 gives 3 + 2 = 5.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).position_section > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * Returns NO_POSITION for section rows and row 0; otherwise it subtracts one for the header
     * and one for each section keyed at or before the row. For example, row 2 with sections keyed
     * 1 and 4 gives 2 - 1 - 1 = 0.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition) || sectionedPosition == 0) {
            return RecyclerView.NO_POSITION;
        }

        // starts at -1 to skip the header at position 0
        int offset = -1;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectioned_position > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    /**
     * True only for positions that are keys in mSections, which includes the footer row.
     */
    public boolean isSectionHeaderPosition(int position) {
        return (mSections.get(position) != null);
    }


    /**
     * Section rows get Integer.MAX_VALUE minus their index in mSections, so the second section
     * gets Integer.MAX_VALUE - 1; other rows use the base adapter's id for their mapped position.
     */
    @Override
    public long getItemId(int position) {
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    /**
     * Base items plus every section row, footer included, plus one header row.
     */
    @Override
    public int getItemCount() {
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() + 1 : 0);
    }


    /**
     * Header views found once by id; nav_header_main must contain every id looked up here, since
     * loadHighlights dereferences each of them.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_highlight_1;
        public ImageView iv_highlight_1;

        public TextView tv_highlight_2;
        public ImageView iv_highlight_2;

        public TextView tv_mi_nube;
        public ImageView iv_mi_nube;

        public TextView tv_highlight_3;
        public ImageView iv_highlight_3;

        public TextView tv_highlight_4;
        public ImageView iv_highlight_4;

        public TextView tv_num_highlight_2;
        public TextView tv_num_highlight_3;


        public LinearLayout ll_highlight_1;
        public LinearLayout ll_highlight_2;
        public LinearLayout ll_highlight_3;
        public LinearLayout ll_highlight_4;

        public LinearLayout ll_mi_nube;

        public HeaderViewHolder(View containerView) {
            super(containerView);

            tv_highlight_1 = (TextView) containerView.findViewById(R.id.tv_highlight_1);
            iv_highlight_1 = (ImageView) containerView.findViewById(R.id.iv_highlight_1);

            tv_highlight_2 = (TextView) containerView.findViewById(R.id.tv_highlight_2);
            iv_highlight_2 = (ImageView) containerView.findViewById(R.id.iv_highlight_2);

            tv_mi_nube = (TextView) containerView.findViewById(R.id.tv_mi_nube);
            iv_mi_nube = (ImageView) containerView.findViewById(R.id.iv_mi_nube);

            tv_highlight_3 = (TextView) containerView.findViewById(R.id.tv_highlight_3);
            iv_highlight_3 = (ImageView) containerView.findViewById(R.id.iv_highlight_3);

            tv_highlight_4 = (TextView) containerView.findViewById(R.id.tv_highlight_4);
            iv_highlight_4 = (ImageView) containerView.findViewById(R.id.iv_highlight_4);

            tv_num_highlight_2 = (TextView) containerView.findViewById(R.id.tv_num_highlight_2);
            tv_num_highlight_3 = (TextView) containerView.findViewById(R.id.tv_num_highlight_3);


            ll_highlight_1 = (LinearLayout) containerView.findViewById(R.id.ll_highlight_1);
            ll_highlight_2 = (LinearLayout) containerView.findViewById(R.id.ll_highlight_2);
            ll_highlight_3 = (LinearLayout) containerView.findViewById(R.id.ll_highlight_3);
            ll_highlight_4 = (LinearLayout) containerView.findViewById(R.id.ll_highlight_4);

            ll_mi_nube = (LinearLayout) containerView.findViewById(R.id.ll_mi_nube);

        }
    }

    /**
     * Views of nav_footer_main that loadFooter styles and wires to the listener.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_texto_ayuntamiento;
        public TextView tv_aviso_legal;
        public TextView tv_texto_desarrollado;

        public LinearLayout ll_smartappcity;

        public FooterViewHolder(View containerView) {
            super(containerView);

            tv_texto_ayuntamiento = (TextView) containerView.findViewById(R.id.tv_texto_ayuntamiento);
            tv_aviso_legal = (TextView) containerView.findViewById(R.id.tv_aviso_legal);
            tv_texto_desarrollado = (TextView) containerView.findViewById(R.id.tv_texto_desarrollado);

            ll_smartappcity = (LinearLayout) containerView.findViewById(R.id.ll_smartappcity);

        }
    }

    /**
     * The title TextView is found by the id passed in, the same mTextResourceId that pairs with
     * the section layout.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View view, int mTextResourceid) {
            super(view);
            title = (TextView) view.findViewById(mTextResourceid);
        }
    }



    /**
     * Inner, not static, so its clicks can reach the adapter's listener; both the row root and
     * ll_item_menu forward taps to onClick, which reports the entry last assigned in
     * onBindViewHolder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        //Entry
        private ApplicationMenuEntry menuEntry;
        int position;

        View v_separador;
        TextView tv_name;

        //View
        LinearLayout ll_item_menu;

        public ItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            v_separador = view.findViewById(R.id.v_separador);
            tv_name = (TextView) view.findViewById(R.id.tv_menu_name);

            ll_item_menu = (LinearLayout) view.findViewById(R.id.ll_item_menu);
            ll_item_menu.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            mListenerMenu.onClickMenu(menuEntry.id,menuEntry.controller_type,menuEntry.name);
        }
    }

    public interface HeaderRecyclerView {
        /**
         * Method to create the ViewHolder Header
         */

        RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent,int viewType);

        /**
         * Method to bind the Header ViewHolder
         */

        void onBindHeaderView(RecyclerView.ViewHolder holder, int position);
    }

}
