/*
 * Shows one event from the local database, found by the "id_event" argument, and sets up its
 * action icons. onCreate keeps the activity, its application context and MyApplication.
 * onCreateView inflates the layout, reads the id and lets MyApplication.loadBanner show the
 * event's banners or poll; it then calls loadElements, which binds and styles the views and hands
 * over to loadEvent to fill them. An icon is given a listener only when the event has what it
 * needs (schedules, multimedia, a link, a valid location); otherwise disable greys it out.
 * Schedules and multimedia both open in the list dialog built by showListDialog and kept in
 * customDialog, and a tap on a multimedia row comes back to clickMultimedia.
 */
package com.norrato.smartappcity.events.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.events.adapter.MultimediaDialogAdapter;
import com.norrato.smartappcity.events.adapter.SchedulesDialogAdapter;
import com.norrato.smartappcity.events.listener.EventMultimediaClickListener;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.events.models.EventMultimedia;
import com.norrato.smartappcity.events.models.EventSchedules;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.fragments.WebFragment;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.models.Place;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Detalle de un evento, leído de la base de datos por el argumento "id_event": imagen, temática,
 * fechas, lugar y texto, con horarios, multimedia, favorito ("Event"), compartir, web y mapa.
 */
public class DetailEventFragment extends Fragment implements EventMultimediaClickListener {

    /**
     * Application context taken in onCreate, used for colours, strings and Picasso; the activity
     * field is used where a window or fragment manager is needed (dialogs, snackbars,
     * transactions).
     */
    private Context context;
    private AppCompatActivity activity;
    private MyApplication app;
    private View rootView;
    private ImageView iv_image, iv_share, iv_favorite, iv_multimedia, iv_bell, iv_location, iv_web;
    private TextView tv_tipo, tv_nombre_tipo, tv_date, tv_title, tv_text, tv_place, tv_place_address;
    private LinearLayout ll_place;
    private ProgressBar pb_image_loading;
    /**
     * The list dialog last opened by showListDialog, kept so clickMultimedia can close it before
     * leaving the app.
     */
    private Dialog customDialog;
    /**
     * Null when the database holds no event with id_event; loadEvent then stops right after
     * setting up the favourite icon.
     */
    private Event mEvent;
    /**
     * Set in onCreateView from the arguments: the empty string when the key is missing, and left
     * null when there is no argument bundle at all. It is also the favourite key, paired with the
     * type "Event".
     */
    private String id_event;

    public DetailEventFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before onCreateView, because loadElements and the click handlers read these
        // three fields.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detail_event, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            id_event = bundle.getString("id_event", "");
        }

        // Full-screen banners of this event under the menu entry currently selected. With isMenu
        // false the lookup is by element id; when there are none, loadBanner offers the event's
        // poll instead.
        app.loadBanner(activity, id_event, MyApplication.application_menu_entry_selected, false);

        loadElements();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not only on creation, so coming back to this screen counts as
        // another view of the same item id.
        Bundle params = new Bundle();
        params.putString("item_id", id_event);
        Methods.sendStatistics("Evento", params);
    }

    /**
     * Esta pantalla no muestra tooltips: no hay ninguno que cerrar.
     */
    public boolean canDestroyTooltip(boolean isFinish) {
        return false;
    }

    private void loadElements() {
        pb_image_loading = (ProgressBar) rootView.findViewById(R.id.pb_image_loading);
        iv_image = (ImageView) rootView.findViewById(R.id.iv_image);
        iv_share = (ImageView) rootView.findViewById(R.id.iv_share);
        iv_favorite = (ImageView) rootView.findViewById(R.id.iv_favorite);
        iv_multimedia = (ImageView) rootView.findViewById(R.id.iv_multimedia);
        iv_bell = (ImageView) rootView.findViewById(R.id.iv_bell);
        iv_location = (ImageView) rootView.findViewById(R.id.iv_location);
        iv_web = (ImageView) rootView.findViewById(R.id.iv_web);
        tv_tipo = (TextView) rootView.findViewById(R.id.tv_tipo);
        tv_nombre_tipo = (TextView) rootView.findViewById(R.id.tv_nombre_tipo);
        tv_date = (TextView) rootView.findViewById(R.id.tv_date);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_text = (TextView) rootView.findViewById(R.id.tv_text);
        ll_place = (LinearLayout) rootView.findViewById(R.id.ll_place);
        tv_place = (TextView) rootView.findViewById(R.id.tv_place);
        tv_place_address = (TextView) rootView.findViewById(R.id.tv_place_address);

        // The typefaces are the system families set once by MyApplication.setFonts; the condensed
        // "num" variants go on the type label, the date and the address.
        tv_tipo.setTypeface(MyApplication.font_num_light);
        tv_nombre_tipo.setTypeface(MyApplication.font_num_light);
        tv_date.setTypeface(MyApplication.font_num_light);
        tv_title.setTypeface(MyApplication.font_regular);
        tv_text.setTypeface(MyApplication.font_light);
        tv_place.setTypeface(MyApplication.font_regular);
        tv_place_address.setTypeface(MyApplication.font_num_light);

        // Tints the spinner over the image. It stays visible until Picasso reports success or
        // error, or until loadEvent finds no image or no event.
        pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);

        loadEvent();
    }

    private void loadEvent() {
        mEvent = MyApplication.db.getEventById(id_event);

        // Favourites are keyed by the id together with the type "Event"; the tint marks an event
        // that is already saved.
        if (MyApplication.db.existeFavorite(id_event, "Event")) {
            iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
        }
        // Set up before the null check, so the icon works even for an id the database no longer
        // holds. Each tap re-reads the database instead of a cached flag, which keeps the tint and
        // the stored state in step: if saved, the tint is removed and the favourite deleted; if
        // not, a snackbar and a statistic go out, then the icon is tinted and the favourite added.
        iv_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.db.existeFavorite(id_event, "Event")) {
                    iv_favorite.clearColorFilter();
                    MyApplication.db.deleteFavorite(id_event, "Event");
                } else {
                    Methods.showSnackBarFavorites(activity);
                    Bundle params = new Bundle();
                    params.putString("item_id", id_event);
                    Methods.sendStatistics("Eventos_favorite", params);
                    iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
                    MyApplication.db.addFavorite(id_event, "Event");
                }
            }
        });

        // Without an event only the spinner is hidden; the other icons keep their inflated look
        // and get no listeners.
        if (mEvent == null) {
            pb_image_loading.setVisibility(View.GONE);
            return;
        }

        // Temática: la inicial sobre su color y el nombre; sin temática, los textos de próximos eventos.
        Thematic thematic = MyApplication.db.getThematicById(mEvent.thematic_id);
        // Defaults used when there is no thematic, or when its colour is null or "-". For example,
        // a colour of "#FF0000" paints both the badge and the type name red, while "-" keeps
        // colorPrimaryCity.
        int color = context.getResources().getColor(R.color.colorPrimaryCity);
        String inicial = context.getString(R.string.next_events_caps);
        String name_tipo = context.getString(R.string.proximos_eventos);
        if (thematic != null) {
            if (thematic.color != null && !thematic.color.equalsIgnoreCase("-")) {
                color = Color.parseColor(thematic.color);
            }
            // The next lines call toUpperCase on both values, so a thematic is expected to carry
            // an initial and a title.
            inicial = thematic.inicial;
            name_tipo = thematic.title;
        }
        ((GradientDrawable) tv_tipo.getBackground()).setColor(color);
        tv_tipo.setText(inicial.toUpperCase(Locale.getDefault()));
        tv_nombre_tipo.setText(name_tipo.toUpperCase(Locale.getDefault()));
        tv_nombre_tipo.setTextColor(color);

        // fit() sizes the picture to iv_image and centerCrop fills it. Both callbacks only hide
        // the spinner, so a failed load is not reported in any other way.
        if (!TextUtils.isEmpty(mEvent.url_image)) {
            Picasso.with(context).load(mEvent.url_image).fit().centerCrop().into(iv_image, new com.squareup.picasso.Callback() {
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

        // Start and end dates and the two no-time flags are combined into a single line by
        // Methods.getEventFormatedDay.
        tv_date.setText(Methods.getEventFormatedDay(context, mEvent.date, mEvent.date_end, mEvent.noStartTime, mEvent.noFinishTime));
        tv_title.setText(Methods.fromHtml(mEvent.title));

        if (!TextUtils.isEmpty(mEvent.text)) {
            // Text containing tags is rendered as HTML with clickable links. Text without tags is
            // set as it is, so its line breaks are not collapsed by HTML parsing.
            if (MyApplication.validateHtml(mEvent.text)) {
                tv_text.setText(Methods.fromHtml(mEvent.text));
                tv_text.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tv_text.setText(mEvent.text);
            }
        }

        // Lugar: el Place enlazado antes que el texto libre del evento.
        final Place place = TextUtils.isEmpty(mEvent.place_id) ? null : MyApplication.db.getPlaceById(mEvent.place_id);
        // A linked Place shows its title upper-cased and its address lower-cased with the first
        // letter capitalised, so "CALLE MAYOR 3" becomes "Calle mayor 3". Without a Place, the
        // free-text place is stripped of HTML; its address row hides when the address is empty,
        // and the whole block hides when there is no place text either.
        if (place != null) {
            tv_place.setText(place.title.toUpperCase(Locale.getDefault()));
            tv_place_address.setText(StringUtils.capitalize(place.address.toLowerCase(Locale.getDefault())));
        } else if (!TextUtils.isEmpty(mEvent.place)) {
            tv_place.setText(Methods.fromHtml(mEvent.place).toString().toUpperCase(Locale.getDefault()));
            if (!TextUtils.isEmpty(mEvent.address)) {
                tv_place_address.setText(mEvent.address);
            } else {
                tv_place_address.setVisibility(View.GONE);
            }
        } else {
            ll_place.setVisibility(View.GONE);
        }

        // Schedules are looked up by event id. The bell works only when at least one schedule
        // exists, and the adapter also receives mEvent.
        final ArrayList<EventSchedules> schedules = MyApplication.db.getEventSchedulesByIdEvent(mEvent.id);
        if (schedules != null && schedules.size() > 0) {
            iv_bell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Methods.animaIcono(context, iv_bell);
                    showListDialog(R.string.event_schedules, new SchedulesDialogAdapter(activity, R.layout.item_event_schedule, schedules, mEvent));
                }
            });
        } else {
            disable(iv_bell);
        }

        // Multimedia is stored under an element key made of the type and the id, so event "42" is
        // looked up as "Event42". The fragment itself is the adapter's click listener, so a tapped
        // row arrives in clickMultimedia.
        final ArrayList<EventMultimedia> multimedia = MyApplication.db.getEventMultimediaByIdElement("Event" + mEvent.id);
        if (multimedia != null && multimedia.size() > 0) {
            iv_multimedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Methods.animaIcono(context, iv_multimedia);
                    showListDialog(R.string.event_multimedia, new MultimediaDialogAdapter(context, R.layout.item_more_menu, multimedia, DetailEventFragment.this));
                }
            });
        } else {
            disable(iv_multimedia);
        }

        // Share and web both depend on the link; without one, both icons are disabled together.
        if (!TextUtils.isEmpty(mEvent.link)) {
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Methods.animaIcono(context, iv_share);
                    Methods.shareContent(activity, mEvent.title, mEvent.link);
                    Bundle params = new Bundle();
                    params.putString("item_id", mEvent.id);
                    Methods.sendStatistics("Eventos_share", params);
                }
            });
            iv_web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The web screen receives this fragment's own argument bundle with "url"
                    // added, so it still carries "id_event" and anything else that was passed in.
                    Bundle b = getArguments();
                    b.putString("url", mEvent.link);
                    Fragment fragment = new WebFragment();
                    fragment.setArguments(b);
                    // commitAllowingStateLoss lets the replace go through even after the state has
                    // been saved, instead of throwing.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "web_event").commitAllowingStateLoss();
                }
            });
        } else {
            disable(iv_share);
            disable(iv_web);
        }

        // En el mapa: en su lugar si lo tiene, si no en sus propias coordenadas.
        final boolean atPlace = place != null && Methods.validateLocation(place.latitude, place.longitude);
        if (atPlace || Methods.validateLocation(mEvent.latitude, mEvent.longitude)) {
            iv_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = getArguments();
                    args.putString("type_element", atPlace ? "type_event_place" : "type_event");
                    args.putString("id_element", mEvent.id);
                    // Recorded as the active screen tag, the same string given to the transaction
                    // below.
                    MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
                    Fragment fragment = new IndividualMapFragment();
                    fragment.setArguments(args);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "individual_map").commitAllowingStateLoss();
                }
            });
        } else {
            disable(iv_location);
        }
    }

    /**
     * Greys the icon and turns off both enabled and clickable, so it neither reacts nor looks
     * active; no listener is attached to it.
     */
    private void disable(ImageView icon) {
        icon.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
        icon.setEnabled(false);
        icon.setClickable(false);
    }

    /**
     * Diálogo con una lista (horarios o multimedia) sobre el layout común dialog_multimedia.
     */
    private void showListDialog(int title, RecyclerView.Adapter adapter) {
        // A new dialog on every call; customDialog is overwritten, so clickMultimedia can only
        // close the latest one.
        customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialog_multimedia);
        Window window = customDialog.getWindow();
        // Copies the window's current attributes, then sets full width and a height that wraps the
        // list.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        Methods.styleHeaderDialog(context, customDialog);

        TextView tv_etiq = (TextView) customDialog.findViewById(R.id.tv_etiq_multimedia);
        tv_etiq.setTypeface(MyApplication.font_regular);
        tv_etiq.setText(title);

        ImageView iv_close = (ImageView) customDialog.findViewById(R.id.iv_close_multimedia);
        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        // A vertical list with the theme's divider between rows.
        RecyclerView rv = (RecyclerView) customDialog.findViewById(R.id.rv_lista);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        rv.setAdapter(adapter);

        customDialog.show();
    }

    @Override
    public void clickMultimedia(String url) {
        // Closes the list first so it is not still open when the user comes back from the browser.
        if (customDialog != null && customDialog.isShowing())
            customDialog.dismiss();

        try {
            Intent browserIntent;
            if (url.startsWith("http://") || url.startsWith("https://"))
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            else
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Methods.showSnackInfo(activity, activity.getString(R.string.an_error_has_ocurred));
        }
    }
}
