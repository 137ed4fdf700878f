/*
 * Shows the details of one procession, looked up in the local database by the "id_procession"
 * argument. The screen holds a date and live header, an image, the title and organizers, and icons
 * for favourite, share, calendar event and multimedia. onCreateView reads the argument and stores
 * the root view, then loadElements binds the views and calls loadProcession, which fills them and
 * builds three tabs over a pager whose pages come from TabsProcessionDetailAdapter. The fragment
 * hands itself to that adapter as touch listener and update listener, so pages can stop the outer
 * ScrollView stealing touches and can push refreshed live data back to the header. Multimedia
 * links are listed in a dialog, and a tap closes it and opens the link.
 */
package com.norrato.smartappcity.semana_santa.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.WorkaroundMapFragment;
import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;
import com.norrato.smartappcity.semana_santa.adapter.ProcessionMultimediaDialogAdapter;
import com.norrato.smartappcity.semana_santa.adapter.TabsProcessionDetailAdapter;
import com.norrato.smartappcity.semana_santa.listener.OnProcessionUpdate;
import com.norrato.smartappcity.semana_santa.listener.ProcessionMultimediaClickListener;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionMultimedia;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * Acts as its own map-touch, procession-update and multimedia-click listener; onCreate stores
 * these self references for the adapters built later.
 */
public class DetailProcessionFragment extends Fragment implements WorkaroundMapFragment.OnTouchListener, OnProcessionUpdate, ProcessionMultimediaClickListener {

    /**
     * Application context, used for resources, Picasso and starting the calendar activity; it is
     * not an Activity.
     */
    private Context context;
    private View v;
    private MyApplication app;
    AppCompatActivity activity;
    /**
     * Null when the id is not in the database, and then loadProcession skips everything except the
     * favourite icon.
     */
    private Procession mProcession;
    private ScrollView sv_main;
    private ImageView iv_image;
    private ImageView iv_bell;
    private ImageView iv_share;
    private ImageView iv_attach;
    private ImageView iv_favorite;
    ProgressBar pb_image_loading;
    private TextView tv_live;
    private TextView tv_organizer;
    private TextView tv_date;
    private TextView tv_hour;
    private TextView tv_title;
    private TextView tv_text;
    private TabLayout tab_layout;
    private WrapContentHeightViewPager pager;
    private TabsProcessionDetailAdapter adapter;
    /**
     * Stays null when the fragment has no arguments bundle, and is "" when the bundle lacks the
     * key.
     */
    private String id_procession;
    private WorkaroundMapFragment.OnTouchListener onTouchListener;
    private OnProcessionUpdate onProcessionUpdate;
    /**
     * Filled in loadProcession; the dialog that reads it can only be opened when it is non-empty.
     */
    private ArrayList<ProcessionMultimedia> multimedia;
    /**
     * Kept in a field so clickMultimedia can dismiss the dialog before leaving the screen.
     */
    private Dialog customDialog;
    private ProcessionMultimediaClickListener mListenerMultimedia;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires attachment to an AppCompatActivity whose Application is MyApplication;
        // otherwise these casts throw ClassCastException.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();
        onTouchListener = this;
        onProcessionUpdate = this;
        mListenerMultimedia = this;
        this.setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_detail_procession, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // Falls back to "" when the bundle has no id, which then yields no procession from the
            // lookups.
            this.id_procession = args.getString("id_procession", "");
        }
        app.loadBanner(activity, this.id_procession, MyApplication.application_menu_entry_selected, false);

        //obtenemos el view general
        v = view;
        // v must be assigned first because loadElements finds every view through it.
        loadElements();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        params.putString("item_id", id_procession);
        // Sent on every resume, not only the first display, with the procession id as "item_id".
        Methods.sendStatistics("SemanaSantaProcesion", params);
    }

    //Cargamos todos los elementos del Fragment
    private void loadElements() {

        pb_image_loading = (ProgressBar) v.findViewById(R.id.pb_image_loading);
        // Tints the indeterminate spinner with the city colour, matching the favourite tint.
        pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
        sv_main = (ScrollView) v.findViewById(R.id.sv_main);
        iv_image = (ImageView) v.findViewById(R.id.iv_image);
        iv_share = (ImageView) v.findViewById(R.id.iv_share);
        iv_favorite = (ImageView) v.findViewById(R.id.iv_favorite);
        iv_bell = (ImageView) v.findViewById(R.id.iv_bell);
        iv_attach = (ImageView) v.findViewById(R.id.iv_multimedia);
        tv_live = (TextView) v.findViewById(R.id.tv_live);
        tv_organizer = (TextView) v.findViewById(R.id.tv_organizer);
        tv_date = (TextView) v.findViewById(R.id.tv_date);
        tv_hour = (TextView) v.findViewById(R.id.tv_hour);
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_text = (TextView) v.findViewById(R.id.tv_text);

        tv_live.setTypeface(MyApplication.font_regular);
        tv_organizer.setTypeface(MyApplication.font_regular);
        tv_date.setTypeface(MyApplication.font_num_light);
        tv_hour.setTypeface(MyApplication.font_num_light);
        tv_title.setTypeface(MyApplication.font_regular);
        tv_text.setTypeface(MyApplication.font_light);

        tab_layout = (TabLayout) v.findViewById(R.id.tab_layout);
        pager = (WrapContentHeightViewPager) v.findViewById(R.id.pager);
        // Must run after every findViewById above, since it writes into those views.
        loadProcession();

    }

    /**
     * Before the start it shows the date and hour; once started the date becomes the "now" string
     * and the hour is hidden. The live label needs both started and the live flag set.
     * onProcessionUpdate calls this again, so it must stay idempotent.
     */
    private void loadHeaderProcession() {
        boolean isprocesionstarted = Procession.isStarted(mProcession);
        if (!(isprocesionstarted)) {
            tv_date.setText(mProcession.getDate(context));
            tv_hour.setVisibility(View.VISIBLE);
            tv_hour.setText(mProcession.getHora());
        } else {
            tv_date.setText(R.string.now);
            tv_hour.setVisibility(View.GONE);
        }
        if (isprocesionstarted && mProcession.live) {
            tv_live.setVisibility(View.VISIBLE);
        } else {
            tv_live.setVisibility(View.GONE);
        }
    }

    private void loadProcession() {

        mProcession = MyApplication.db.getProcessionById(id_procession);
        // Organizers are read separately and later shown in tv_text in place of a description.
        String organizers = MyApplication.db.getProcessionOrganizers(id_procession);

        // Favourite key is "Procession_" plus the id with type "Procession", so id "12" is stored
        // as "Procession_12". This runs even when mProcession is null.
        if (MyApplication.db.existeFavorite("Procession_" + id_procession, "Procession")) {
            iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
        }
        iv_favorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Re-reads the database on each tap instead of keeping a flag, so the tint always
                // follows the stored state; a statistic is sent only when adding.
                if (MyApplication.db.existeFavorite("Procession_" + id_procession, "Procession")) {
                    iv_favorite.clearColorFilter();
                    MyApplication.db.deleteFavorite("Procession_" + id_procession, "Procession");
                } else {
                    Bundle params = new Bundle();
                    params.putString("item_id", id_procession);
                    Methods.sendStatistics("Procesiones_favorite", params);
                    iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
                    MyApplication.db.addFavorite("Procession_" + id_procession, "Procession");
                }
            }
        });

        if (mProcession != null) {

            // The spinner stays up until Picasso reports success or error; with no image URL it is
            // hidden at once.
            pb_image_loading.setVisibility(View.VISIBLE);
            if (mProcession.url_image != null && !mProcession.url_image.equalsIgnoreCase("")) {
                Picasso.with(context).load(mProcession.url_image).fit().centerCrop().into(iv_image, new Callback() {
                    @Override
                    public void onSuccess() {
                        pb_image_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        pb_image_loading.setVisibility(View.GONE);
                    }
                });
            } else {
                pb_image_loading.setVisibility(View.GONE);
            }

            loadHeaderProcession();

            tv_title.setText(mProcession.title);
            tv_text.setText(organizers);

            // Share works only with a non-empty link; otherwise the icon is greyed and disabled.
            if (!TextUtils.isEmpty(mProcession.link)) {
                iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Methods.animaIcono(context, iv_share);
                        Methods.shareContent(activity, mProcession.title, mProcession.link);
                        Bundle params = new Bundle();
                        params.putString("item_id", mProcession.id);
                        Methods.sendStatistics("Procesiones_share", params);
                    }
                });
            } else {
                iv_share.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_share.setEnabled(false);
                iv_share.setClickable(false);
            }

            iv_bell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_EDIT with the event item MIME type asks a calendar app to open a
                    // prefilled new event; begin and end times are added only when their date
                    // strings are non-empty.
                    if (mProcession != null) {
                        Intent calIntent = new Intent(Intent.ACTION_EDIT);
                        calIntent.setType("vnd.android.cursor.item/event");
                        if (!TextUtils.isEmpty(mProcession.startDate)) {
                            calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mProcession.getTimeMillis(mProcession.startDate));
                        }
                        if (!TextUtils.isEmpty(mProcession.finishDate)) {
                            calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mProcession.getTimeMillis(mProcession.finishDate));
                        }
                        calIntent.putExtra(CalendarContract.Events.TITLE, mProcession.title);
                        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, mProcession.description);
                        // Needed because the activity is started from the application context
                        // rather than from an Activity.
                        calIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(calIntent);
                    }
                }
            });

            // Queried by the model's own id rather than the id argument.
            multimedia = MyApplication.db.getProcessionMultimedia(mProcession.id);
            if (multimedia != null && multimedia.size() > 0) {
                iv_attach.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Methods.animaIcono(context, iv_attach);
                        showMultimediaDialog();
                    }
                });
            } else {
                iv_attach.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_attach.setEnabled(false);
                iv_attach.setClickable(false);
            }

            // Tabs are added in the order itinerary, map, description, so positions 0, 1 and 2
            // must match the adapter's page order.
            tab_layout.removeAllTabs();
            tab_layout.addTab(tab_layout.newTab().setText(R.string.tab_detail_procession_itinerary));

            // The tab's title text is the second child of each tab view
            ViewGroup vg = (ViewGroup) tab_layout.getChildAt(0);
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(0);
            ((AppCompatTextView) vgTab.getChildAt(1)).setTypeface(MyApplication.font_regular);

            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.tab_mapa)));

            ViewGroup vg2 = (ViewGroup) tab_layout.getChildAt(0);
            ViewGroup vgTab2 = (ViewGroup) vg2.getChildAt(1);
            ((AppCompatTextView) vgTab2.getChildAt(1)).setTypeface(MyApplication.font_regular);

            tab_layout.addTab(tab_layout.newTab().setText(R.string.tab_detail_procession_description));
            ViewGroup vg4 = (ViewGroup) tab_layout.getChildAt(0);
            ViewGroup vgTab3 = (ViewGroup) vg4.getChildAt(2);
            ((AppCompatTextView) vgTab3.getChildAt(1)).setTypeface(MyApplication.font_regular);

            // The same arguments, including id_procession, go to the adapter so that each page can
            // load the same procession.
            Bundle args = getArguments();

            adapter = new TabsProcessionDetailAdapter(getChildFragmentManager(), args, "type_procession", onTouchListener, onProcessionUpdate);
            pager.setAdapter(adapter);

            //Set listeners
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

            // The opposite direction: swiping the pager selects the matching tab.
            pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));
        }
    }

    /**
     * Called from a map page; it stops the ScrollView from intercepting the gesture so the map can
     * be panned inside it.
     */
    @Override
    public void onTouch() {
        if (sv_main != null) {
            sv_main.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override

    public void onProcessionUpdate(Procession refresh_procession) {
        if (refresh_procession != null && mProcession != null) {
            mProcession.lives = refresh_procession.lives;
            mProcession.live = (mProcession.lives != null && mProcession.lives.size() > 0);
            loadHeaderProcession();
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter is null when no procession was found; otherwise its timer is stopped
        // together with the view.
        super.onDestroyView();
        if (adapter != null) {
            adapter.cancelTimer();
        }
    }

    /**
     * Builds a new dialog on each call; it is shown at full width and content height, with a close
     * icon.
     */
    private void showMultimediaDialog() {

        customDialog = new Dialog(getActivity());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialog_multimedia);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = customDialog.getWindow();
        // Starts from the window's current attributes so that only width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        Methods.styleHeaderDialog(context, customDialog);
        TextView eti_title = (TextView) customDialog.findViewById(R.id.tv_etiq_multimedia);
        eti_title.setTypeface(MyApplication.font_regular);
        ImageView iv_close = (ImageView) customDialog.findViewById(R.id.iv_close_multimedia);
        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        RecyclerView rv_lista = (RecyclerView) customDialog.findViewById(R.id.rv_lista);
        rv_lista.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_lista.setLayoutManager(linearLayoutManager);
        rv_lista.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        // The multimedia adapter is wrapped in an alpha animation and then a scale animation.
        // setFirstOnly makes rows animate only the first time they appear.
        if (multimedia.size() > 0) {
            rv_lista.setItemAnimator(new FadeInAnimator());
            ProcessionMultimediaDialogAdapter adapter = new ProcessionMultimediaDialogAdapter(activity.getApplicationContext(), R.layout.item_more_menu, multimedia, mListenerMultimedia);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_lista.setAdapter(scaleAdapter);
        }
        customDialog.show();
    }

    @Override
    public void clickMultimedia(String enlace) {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = "";
            if (!enlace.startsWith("http://") && !enlace.startsWith("https://")) {
                url = "http://";
            }
            url = url + enlace;
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Methods.showSnackInfo(activity, activity.getString(R.string.an_error_has_ocurred));
        }
    }
}
