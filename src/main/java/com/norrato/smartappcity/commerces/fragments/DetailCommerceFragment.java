/*
 * Shows the detail screen for one commerce, loaded from the local database by the id in the
 * fragment arguments. The screen has the commerce's sector, header image, name, address, comment
 * count and action icons, with a two-tab pager below. onCreateView reads the arguments, then
 * loadElements binds the views, loadData fills them and wires the icons, and loadPager builds the
 * tabs. That order matters because the later steps use the views bound first. The header image
 * falls back from the commerce image to the sector image to a bundled placeholder, and the comment
 * and map icons swap the activity's container for another fragment.
 */
package com.norrato.smartappcity.commerces.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.adapter.TabsDetailCommerceAdapter;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.commerces.models.CommerceSector;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DetailCommerceFragment extends Fragment {

    /**
     * Public and static, so any class can read it as DetailCommerceFragment.commerce; each
     * loadData call overwrites it, and it becomes null when no row matches the id.
     */
    public static Commerce commerce;

    private TabLayout tab_layout;
    private WrapContentHeightViewPager pager;
    private TabsDetailCommerceAdapter adapter;
    private TextView tv_name, tv_sector_name, tv_address;
    private ImageView iv_image, iv_location, iv_share, iv_favorite, iv_coment;
    private TextView tv_num_comments;

    /**
     * Taken from the "id_commerce" argument; it stays null if the fragment has no arguments, and
     * that value is passed on to the banner, statistics, database and favorites calls.
     */
    private String commerce_id;

    private CommerceSector sector;
    private Context context;
    private AppCompatActivity activity;

    private MyApplication app;

    private ProgressBar pb_loading;
    private RelativeLayout rl_container_image;

    /**
     * Index of the pager tab shown first, from the "current_page" argument; 0 selects the info
     * tab.
     */
    private int current_page = 0;

    /**
     * Kept so loadElements can look up views after onCreateView has inflated the layout.
     */
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for resources, fonts and Picasso, while the activity
        // cast is kept for fragment transactions and sharing.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only on the first display, so returning from the comments or
        // map screen reports another visit.
        super.onResume();
        //envia el id del comercio visitado a las estadisticas
        Bundle params = new Bundle();
        params.putString("item_id", commerce_id);
        Methods.sendStatistics("Comercio", params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view_current = inflater.inflate(R.layout.fragment_detail_commerce, container, false);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // The defaults ("" and 0) apply only when a key is missing; with no bundle at all,
            // both fields keep their initial values.
            commerce_id = bundle.getString("id_commerce", "");
            current_page = bundle.getInt("current_page", 0);
        }

        app.loadBanner(activity, commerce_id, MyApplication.application_menu_entry_selected, false);

        this.rootView = view_current;

        // loadElements must run first, because loadData and loadPager dereference the view fields
        // it assigns.
        loadElements();
        loadData();
        loadPager();

        return view_current;
    }

    private void loadElements() {
        iv_image = (ImageView) rootView.findViewById(R.id.iv_image);
        iv_share = (ImageView) rootView.findViewById(R.id.iv_share);
        iv_location = (ImageView) rootView.findViewById(R.id.iv_location);
        iv_favorite = (ImageView) rootView.findViewById(R.id.iv_favorite);
        iv_coment = (ImageView) rootView.findViewById(R.id.iv_coment);
        tv_sector_name = (TextView) rootView.findViewById(R.id.tv_sector_name);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_address = (TextView) rootView.findViewById(R.id.tv_address);
        tab_layout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        pager = (WrapContentHeightViewPager) rootView.findViewById(R.id.pager);
        tv_num_comments = (TextView) rootView.findViewById(R.id.tv_num_comments);

        tv_sector_name.setTypeface(MyApplication.font_light);
        tv_num_comments.setTypeface(MyApplication.font_num_regular);
        tv_name.setTypeface(MyApplication.font_regular);
        tv_address.setTypeface(MyApplication.font_light);

        rl_container_image = (RelativeLayout) rootView.findViewById(R.id.rl_container_image);
        pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
    }

    /**
     * When no commerce matches commerce_id, the whole block is skipped. The views then keep their
     * layout defaults and no icon gets a click listener.
     */
    private void loadData() {
        commerce = MyApplication.db.getCommerceById(commerce_id);

        if (commerce != null) {

            sector = MyApplication.db.getCommerceSectorById(commerce.sector_id);
            Methods.changeToolbarTitle(context, commerce.name);

            // The same "19" is sent as controller_type when opening the comments screen, so the
            // count shown here and the list shown there refer to the same element type.
            int num_comments = MyApplication.db.getNumCommentsByElement("19", commerce_id);
            tv_num_comments.setText(String.valueOf(num_comments));

            iv_coment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //envia el clic en el boton de comentarios
                    Bundle params = new Bundle();
                    params.putString("item_id", commerce.id);
                    Methods.sendStatistics("Comercios_comment", params);

                    CommentsFragment commentsFragment = new CommentsFragment();

                    // Reuses this fragment's own argument bundle, so the added keys also remain in
                    // it and are handed on to the comments fragment together with the original id
                    // and page.
                    Bundle bundle = getArguments();

                    if (bundle == null)
                        bundle = new Bundle();

                    bundle.putString("id_element", commerce_id);
                    bundle.putString("controller_type", "19");
                    // "fragment_back" names this screen so the comments fragment can tell where it
                    // was opened from.
                    bundle.putString("fragment_back", "detail_commerce");

                    commentsFragment.setArguments(bundle);

                    activity.getSupportFragmentManager().
                            beginTransaction().
                            replace(R.id.container, commentsFragment, "comments").
                            commitAllowingStateLoss();
                }
            });

            // The header height is two thirds of the screen width, with integer division done
            // first. For example, a width of 1080 gives 1080 / 3 = 360, then 720; a width of 1081
            // gives the same 720.
            DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
            int width = displaymetrics.widthPixels;
            int height = width / 3 * 2;

            iv_image.getLayoutParams().height = height;
            rl_container_image.getLayoutParams().height = height;

            // The spinner is tinted with the primary colour and stays visible until one of the
            // image loaders hides it.
            pb_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
            pb_loading.setVisibility(View.VISIBLE);

            tv_sector_name.setText(sector.name.toUpperCase(Locale.getDefault()));

            // Picks the header source: the commerce image if its URL is non-empty, else the sector
            // image if that URL is non-empty, else a plain accent-coloured background with no
            // drawable and the spinner hidden.
            if (commerce.url_image == null || commerce.url_image.equalsIgnoreCase("")) {

                if (sector.url_image != null && !sector.url_image.equalsIgnoreCase("")) {

                    loadImageSector();
                } else {

                    pb_loading.setVisibility(View.GONE);
                    iv_image.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                    iv_image.setImageDrawable(null);
                }
            } else {
                loadImageCommerce();
            }

            tv_name.setText(commerce.name.toUpperCase(Locale.getDefault()));

            // The address is lower-cased and then only its first character is upper-cased, so
            // "CALLE MAYOR 5" becomes "Calle mayor 5".
            tv_address.setText(StringUtils.capitalize(commerce.address.toLowerCase(Locale.getDefault())));

            // The map icon is active only when Methods.validateLocation accepts the coordinates;
            // otherwise it is greyed and made unclickable.
            if (Methods.validateLocation(commerce.latitude, commerce.longitude)) {

                iv_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        IndividualMapFragment individualMapFragment = new IndividualMapFragment();
                        // Writes the map keys into this fragment's own argument bundle and hands
                        // that same bundle to the map fragment.
                        Bundle bundle = getArguments();

                        if (individualMapFragment == null || !individualMapFragment.isVisible()) {

                            bundle.putString("type_element", "type_commerce");
                            bundle.putString("id_element", commerce_id);

                            // Records the map as the active fragment in the shared MyApplication
                            // field before the transaction replaces the container.
                            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";

                            individualMapFragment = new IndividualMapFragment();
                            individualMapFragment.setArguments(bundle);

                            activity.getSupportFragmentManager().
                                    beginTransaction().
                                    replace(R.id.container, individualMapFragment, "individual_map").
                                    commitAllowingStateLoss();
                        }
                    }
                });
            } else {

                iv_location.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_location.setEnabled(false);
                iv_location.setClickable(false);
            }

            // Sharing needs url_negocios. With a null or empty value, the icon is greyed and
            // disabled the same way as the map icon.
            if (commerce.url_negocios == null || commerce.url_negocios.equalsIgnoreCase("")) {
                iv_share.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_share.setEnabled(false);
                iv_share.setClickable(false);
            } else {
                iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Methods.shareContent(activity, commerce.name, commerce.url_negocios);

                        //Envia el clic en el boton de compartir un comercio a las estadisticas
                        Bundle params = new Bundle();
                        params.putString("item_id", commerce.id);
                        Methods.sendStatistics("Comercios_share", params);
                    }
                });
            }

            // Sets the initial tint from the stored state, so a saved favorite shows coloured when
            // the screen opens.
            if (MyApplication.db.existeFavorite(commerce_id, "Commerce"))
                iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);

            iv_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles the favorite against the database on each click rather than against
                    // a cached flag. A statistics event is sent only when a favorite is added, not
                    // when it is removed.
                    if (MyApplication.db.existeFavorite(commerce_id, "Commerce")) {
                        iv_favorite.clearColorFilter();
                        MyApplication.db.deleteFavorite(commerce_id, "Commerce");
                    } else {

                        //envia el clic en el boton de favoritos a las estadisticas
                        Bundle params = new Bundle();
                        params.putString("item_id", commerce.id);
                        Methods.sendStatistics("Comercios_favorite", params);

                        iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
                        MyApplication.db.addFavorite(commerce_id, "Commerce");
                    }
                }
            });
        }
    }

    /**
     * If the commerce image fails, it falls back to loadImageSector. That method can itself fall
     * back to the placeholder, so the header is never left on the spinner.
     */
    private void loadImageCommerce() {
        Picasso.with(context)
                .load(commerce.url_image)
                .fit().fit()
                .into(iv_image, new Callback() {
                    @Override
                    public void onSuccess() {
                        pb_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        loadImageSector();
                        pb_loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The URL check is repeated here because this method is also reached from loadImageCommerce's
     * error path without the check in loadData. An empty sector URL goes straight to the
     * placeholder.
     */
    private void loadImageSector() {
        if (sector.url_image != null && !sector.url_image.equalsIgnoreCase("")) {

            Picasso.with(context)
                    .load(sector.url_image).fit().fit()
                    .into(iv_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            pb_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            pb_loading.setVisibility(View.GONE);
                            // The placeholder on a failed sector image uses centerCrop, while the
                            // other two loads use fit() alone.
                            Picasso.with(context).load(R.drawable.ph_commerces).fit().centerCrop().into(iv_image);
                        }
                    });
        } else {

            pb_loading.setVisibility(View.GONE);
            Picasso.with(context).load(R.drawable.ph_commerces).fit().fit().into(iv_image);
        }
    }

    /**
     * Builds exactly two tabs, info and offers, and links them to the pager in both directions.
     */
    private void loadPager() {

        Typeface font = MyApplication.font_regular;

        TabLayout.Tab tab = tab_layout.newTab();
        tab_layout.addTab(tab.setText(context.getResources().getString(R.string.tab_info)));

        // Reaches into the view tree that TabLayout builds: child 0 is the tab strip, each strip
        // child is a tab view, and child 1 of a tab view is cast to its text view so the app font
        // can be set. If that structure differs, the casts throw.
        ViewGroup vg = (ViewGroup) tab_layout.getChildAt(0);
        ViewGroup vgTab = (ViewGroup) vg.getChildAt(0);
        AppCompatTextView tabTextView = (AppCompatTextView) vgTab.getChildAt(1);
        tabTextView.setTypeface(font);

        TabLayout.Tab offertas = tab_layout.newTab();
        tab_layout.addTab(offertas.setText(context.getResources().getString(R.string.tab_ofertas)));

        vgTab = (ViewGroup) vg.getChildAt(1);
        AppCompatTextView tabTextView1 = (AppCompatTextView) vgTab.getChildAt(1);
        tabTextView1.setTypeface(font);

        // The adapter receives this fragment's arguments, and the child fragment manager keeps the
        // tab pages owned by this fragment.
        adapter = new TabsDetailCommerceAdapter(getChildFragmentManager(), getArguments());
        pager.setAdapter(adapter);

        // Tab taps move the pager, including taps on the tab already selected.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }
        });
        // Page swipes update the selected tab. These listeners are added before setCurrentItem, so
        // restoring current_page also highlights the matching tab.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));
        pager.setCurrentItem(current_page);
    }
}
