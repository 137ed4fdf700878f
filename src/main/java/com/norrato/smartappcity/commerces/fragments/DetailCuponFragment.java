/*
 * Shows the detail screen for one coupon, either a commerce event or a deal, depending on the
 * arguments bundle: a non-empty "id_event" selects the event path, and anything else falls back to
 * the deal id. onCreateView inflates the layout and calls loadElements, which binds and styles the
 * widgets and reads the favorite flag. It then calls one of the two load methods, which fill the
 * views from the local database, draw the QR image and wire the commerce row to other fragments.
 * On the deal path a one-second Timer keeps the countdown views current until onDestroyView
 * cancels it. The start and finish date fields are written by the load method and read by that
 * timer task.
 */
package com.norrato.smartappcity.commerces.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.CommEvents;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.commerces.models.Deals;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class DetailCuponFragment extends Fragment {

    /**
     * Application context captured in onCreate, used for resources, date formatting and every
     * Picasso load.
     */
    private Context context;
    /**
     * Host activity, cast in onCreate; the cast throws if the host is not an AppCompatActivity. It
     * supplies the support fragment manager for navigation and the shared preferences read for the
     * QR.
     */
    private AppCompatActivity activity;
    /**
     * Set in onCreateView before loadElements runs, because every view lookup there goes through
     * it.
     */
    private View rootView;

    private ImageView iv_deal_image;
    private ImageView iv_cupon;
    private RelativeLayout rl_container;
    private ProgressBar pb_image_loading;
    private TextView tv_highlight;
    private TextView tv_title;
    private TextView tv_description;
    private TextView tv_description_body;
    private TextView tv_address;
    private TextView tv_valid_dates;
    private TextView tv_description_text;
    private TextView tv_texto_finaliza;
    private TextView tv_dias, tv_horas, tv_minutos, tv_segundos;

    private TextView tv_etiq_detail, tv_detail;
    private TextView tv_etiq_conditions, tv_conditions;
    private View v_sep;

    private RelativeLayout rl_commerce;
    private TextView tv_commerce, tv_commerce_address, tv_num_commerces;

    /**
     * Both ids default to an empty string when their key is absent, but stay null when the
     * fragment has no arguments bundle at all.
     */
    private String deal_id;
    private String event_id;
    private Deals deal;
    private CommEvents event;
    private boolean isFavorite;  // True si la deal o el evento está en favoritos.
    /**
     * Only the deal path creates a timer; on the event path it stays null, which is why
     * onDestroyView checks it.
     */
    private Timer timer;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // getActivity is non-null here because onCreate runs after the fragment is attached.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();

    }

    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate( R.layout.fragment_detail_cupon, container, false );

        Bundle bundle = getArguments();
        if (bundle != null) {
            deal_id = bundle.getString( "id_deal", "" );
            event_id = bundle.getString( "id_event", "" );
        }

        rootView = view;

        // Must run before either load method, since they write into the views it binds and
        // loadDataDeal reads the isFavorite flag it sets.
        loadElements();

        // The null check covers a missing arguments bundle; with a bundle but no "id_event" key
        // the value is empty and the deal path is taken.
        if (event_id != null && !event_id.equalsIgnoreCase( "" )) {
            loadDataEvent();
        } else {
            loadDataDeal();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen from a pushed fragment logs the view
        // again.
        Bundle b = new Bundle();
        b.putString( "item_id", deal_id );
        Methods.sendStatistics( "OfertaCupon", b );
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops the per-second task that posts updates into the countdown views of
        // the hierarchy being torn down.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    /**
     * Función para cargar elementos.
     * */
    private void loadElements() {

        iv_deal_image = rootView.findViewById( R.id.iv_deal_image );
        iv_cupon = rootView.findViewById( R.id.iv_cupon );

        rl_container = rootView.findViewById( R.id.rl_container );
        pb_image_loading = rootView.findViewById( R.id.pb_image_loading );
        tv_highlight = rootView.findViewById( R.id.tv_highlight );
        tv_title = rootView.findViewById( R.id.tv_title );
        tv_description = rootView.findViewById( R.id.tv_description );
        tv_description_body = rootView.findViewById( R.id.tv_description_body );
        tv_address = rootView.findViewById( R.id.tv_address );
        tv_valid_dates = rootView.findViewById( R.id.tv_valid_dates );
        tv_description_text = rootView.findViewById( R.id.tv_description_text );
        tv_texto_finaliza = rootView.findViewById( R.id.tv_texto_finaliza );
        tv_dias = rootView.findViewById( R.id.tv_dias );
        tv_horas = rootView.findViewById( R.id.tv_horas );
        tv_minutos = rootView.findViewById( R.id.tv_minutos );
        tv_segundos = rootView.findViewById( R.id.tv_segundos );

        tv_etiq_detail = rootView.findViewById( R.id.tv_etiq_detail );
        tv_detail = rootView.findViewById( R.id.tv_detail );
        tv_etiq_conditions = rootView.findViewById( R.id.tv_etiq_conditions );
        tv_conditions = rootView.findViewById( R.id.tv_conditions );
        v_sep = rootView.findViewById( R.id.v_sep );

        rl_commerce = rootView.findViewById( R.id.rl_commerce );
        tv_commerce = rootView.findViewById( R.id.tv_commerce );
        tv_commerce_address = rootView.findViewById( R.id.tv_commerce_address );
        tv_num_commerces = rootView.findViewById( R.id.tv_num_commerces );

        tv_description_text.setTypeface( MyApplication.font_light );

        // The container height ends up as half the screen width: for a width of 1080 px, top is
        // 360 and bottom is 360 + 180 = 540.
        int ancho = context.getResources().getDisplayMetrics().widthPixels;
        int top = ancho / 3;
        int bottom = top + top / 2;

        rl_container.getLayoutParams().height = bottom;

        tv_highlight.setTypeface( MyApplication.font_regular );
        tv_title.setTypeface( MyApplication.font_bold );
        tv_description.setTypeface( MyApplication.font_light );
        tv_description_body.setTypeface( MyApplication.font_regular );
        tv_address.setTypeface( MyApplication.font_light );
        tv_etiq_detail.setTypeface( MyApplication.font_regular );
        tv_detail.setTypeface( MyApplication.font_light );
        tv_etiq_conditions.setTypeface( MyApplication.font_regular );
        tv_conditions.setTypeface( MyApplication.font_light );
        tv_valid_dates.setTypeface( MyApplication.font_num_light );
        tv_description_text.setTypeface( MyApplication.font_light );
        tv_texto_finaliza.setTypeface( MyApplication.font_regular );
        tv_dias.setTypeface( MyApplication.font_num_regular );
        tv_horas.setTypeface( MyApplication.font_num_regular );
        tv_minutos.setTypeface( MyApplication.font_num_regular );
        tv_segundos.setTypeface( MyApplication.font_num_regular );
        tv_commerce.setTypeface( MyApplication.font_regular );
        tv_commerce_address.setTypeface( MyApplication.font_light );
        tv_num_commerces.setTypeface( MyApplication.font_num_light );

        // The deal lookup runs first and the event lookup overrides it when an event id is
        // present, so on the event path only the event's favorite state counts.
        isFavorite = MyApplication.db.existeFavorite( deal_id, "Deal" );

        if (event_id != null && !event_id.equalsIgnoreCase( "" )) {
            isFavorite = MyApplication.db.existeFavorite( event_id, "CommEvent" );
        }

    }

    /**
     * Función para cargar los datos de una deal.
     * */
    private void loadDataDeal() {

        // The record is dereferenced with no null check, so a deal with this id must exist in the
        // local database.
        deal = MyApplication.db.getCommDealById( deal_id );

        // An empty or null usage description hides the label, the text and the separator together.
        // LinkMovementMethod makes the links in the HTML text clickable.
        if (deal.use_description != null && !deal.use_description.equalsIgnoreCase( "" )) {
            tv_detail.setText( Methods.fromHtml( deal.use_description ) );
            tv_detail.setMovementMethod( LinkMovementMethod.getInstance() );
        } else {
            tv_detail.setVisibility( View.GONE );
            tv_etiq_detail.setVisibility( View.GONE );
            v_sep.setVisibility( View.GONE );
        }

        // Empty conditions hide only their label and text; the separator is tied to the detail
        // block alone.
        if (deal.conditions != null && !deal.conditions.equalsIgnoreCase( "" )) {
            tv_conditions.setText( Methods.fromHtml( deal.conditions ) );
            tv_conditions.setMovementMethod( LinkMovementMethod.getInstance() );
        } else {
            tv_conditions.setVisibility( View.GONE );
            tv_etiq_conditions.setVisibility( View.GONE );
        }

        // Builds "Válido desde el <start> hasta el <end>" with only the two dates in bold. start
        // records the length before each date is appended, so each span covers exactly that date,
        // and SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from inheriting the bold.
        SpannableStringBuilder sb = new SpannableStringBuilder();

        sb.append( "Válido desde el " );
        int start = sb.length();
        sb.append( Methods.formatFechaSinHora( context, deal.use_start_at ) );
        sb.setSpan( new StyleSpan( Typeface.BOLD ), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb.append( " hasta el " );
        start = sb.length();
        sb.append( Methods.formatFechaSinHora( context, deal.use_finish_at ) );
        sb.setSpan( new StyleSpan( Typeface.BOLD ), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        tv_valid_dates.setText( sb );

        // With a commerce id, the row shows that commerce's name in upper case and its address
        // lower-cased with the first letter capitalized, e.g. "CALLE MAYOR 3" becomes "Calle mayor
        // 3". The count view is hidden, and a tap opens that commerce's detail.
        if (deal.comm_commerce_id != null && !deal.comm_commerce_id.equalsIgnoreCase( "" )) {
            Commerce c = MyApplication.db.getCommerceById( deal.comm_commerce_id );
            tv_commerce.setText( c.name.toUpperCase( Locale.getDefault() ) );
            tv_commerce_address.setText( StringUtils.capitalize( c.address.toLowerCase( Locale.getDefault() ) ) );
            tv_num_commerces.setVisibility( View.GONE );

            rl_commerce.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {

                    DetailCommerceFragment f = new DetailCommerceFragment();

                    // When arguments exist, this is the same Bundle object this fragment holds, so
                    // the keys written below also land in this fragment's own arguments.
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt( "refresh", 0 );
                    bundle.putString( "id_commerce", deal.comm_commerce_id );

                    // Fragment al que tiene que ir al pulsar en back.
                    bundle.putString( "fragment_back", "detail_deal" );

                    f.setArguments( bundle );
                    // commitAllowingStateLoss lets the replace go through even if the activity has
                    // already saved its state, at the cost of this change being lost on restore.
                    activity.getSupportFragmentManager().beginTransaction().replace( R.id.container, f, "detail_commerce" ).commitAllowingStateLoss();

                }
            } );
        } else {
            // Without a single commerce, the row shows the deal's commerce name and the number of
            // commerces that carry this deal, and a tap opens the commerce list filtered by the
            // deal id.
            int num = MyApplication.db.numCommercesWithDeal( deal_id );
            tv_commerce.setText( deal.comm_commerce_name.toUpperCase( Locale.getDefault() ) );
            tv_commerce_address.setVisibility( View.GONE );
            tv_num_commerces.setText( String.valueOf( num ) );

            rl_commerce.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {

                    CommercesFragment f = new CommercesFragment();

                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt( "refresh", 0 );
                    bundle.putString( "id_deal", deal_id );

                    // Fragment al que tiene que ir al pulsar en back.
                    bundle.putString( "fragment_back", "detail_deal" );

                    f.setArguments( bundle );
                    activity.getSupportFragmentManager().beginTransaction().replace( R.id.container, f, "commerces_deal" ).commitAllowingStateLoss();
                }
            } );
        }

        // Genero el QR
        SharedPreferences sp1 = activity.getSharedPreferences( "preferences_user", Context.MODE_PRIVATE );
        String usuario = sp1.getString( "preferences_comm_user_id", "" );
        if (usuario != null && !usuario.equalsIgnoreCase( "" )) {
            usuario += "-";
        }
        String hash_qr = Methods.encriptarMD5( "deals-" + deal_id + "-" + MyApplication.USER_ID + "-" + usuario + MyApplication.HASH_MD5 );

        iv_cupon.setImageBitmap( Methods.generateQR( hash_qr ) );

        // A favorite deal counts down over its usage window (use_start_at/use_finish_at) with the
        // "usala" texts. A non-favorite counts over its offer window (start_at/finish_at) with the
        // "deals" texts. Before the start it counts to the start, afterwards to the finish.
        fecha_inicio = (isFavorite) ? deal.use_start_at : deal.start_at;
        fecha_fin = (isFavorite) ? deal.use_finish_at : deal.finish_at;

        if (Methods.isStarted( fecha_inicio )) {
            tv_texto_finaliza.setText( (isFavorite) ? R.string.usala_hasta : R.string.deals_finaliza );
            Methods.getTiempoHastaFin( fecha_fin, tv_dias, tv_horas, tv_minutos, tv_segundos );
        } else {
            tv_texto_finaliza.setText( (isFavorite) ? R.string.usala_en : R.string.deals_reserva );
            Methods.getTiempoHastaInicio( fecha_inicio, tv_dias, tv_horas, tv_minutos, tv_segundos );
        }

        // The first run has no delay and later runs come every 1000 ms on the timer's own thread.
        // Posting to the view moves each update onto the UI thread. isStarted is re-evaluated on
        // every tick, so the countdown switches its target from start to finish once the start
        // time passes.
        timer = new Timer();
        timer.scheduleAtFixedRate( new TimerTask() {
            @Override
            public void run() {

                tv_texto_finaliza.post( new Runnable() {
                    @Override
                    public void run() {

                        if (Methods.isStarted( fecha_inicio )) {
                            Methods.getTiempoHastaFin( fecha_fin, tv_dias, tv_horas, tv_minutos, tv_segundos );
                        } else {
                            Methods.getTiempoHastaInicio( fecha_inicio, tv_dias, tv_horas, tv_minutos, tv_segundos );
                        }

                    }
                } );

            }
        }, 0, 1000 );

        // The title shows the commerce name in upper case, the short description is hidden, and
        // the deal's title and text are rendered as HTML with clickable links.
        tv_highlight.setText( deal.highlight );
        tv_title.setText( deal.comm_commerce_name.toUpperCase( Locale.getDefault() ) );
        tv_description.setVisibility( View.GONE );
        tv_description_body.setText( Methods.fromHtml( deal.title ) );

        tv_description_text.setText( Methods.fromHtml( deal.text ) );

        tv_description_body.setMovementMethod( LinkMovementMethod.getInstance() );
        tv_description_text.setMovementMethod( LinkMovementMethod.getInstance() );

        // The spinner is tinted with colorPrimaryCity and stays visible until the image request
        // finishes.
        pb_image_loading.getIndeterminateDrawable().setColorFilter( context.getResources().getColor( R.color.colorPrimaryCity ), PorterDuff.Mode.SRC_ATOP );
        pb_image_loading.setVisibility( View.VISIBLE );

        // The remote image is scaled with fit and centerCrop. The ph_ofertas placeholder replaces
        // it on error or when there is no URL, and every branch hides the spinner.
        if (deal.url_image != null && !deal.url_image.equalsIgnoreCase( "" )) {
            Picasso.with( context ).load( deal.url_image ).fit().centerCrop().into( iv_deal_image, new Callback() {
                @Override
                public void onSuccess() {
                    pb_image_loading.setVisibility( View.GONE );
                }

                @Override
                public void onError() {
                    pb_image_loading.setVisibility( View.GONE );
                    Picasso.with( context ).load( R.drawable.ph_ofertas ).fit().centerCrop().into( iv_deal_image );
                }
            } );

        } else {
            Picasso.with( context ).load( R.drawable.ph_ofertas ).fit().centerCrop().into( iv_deal_image );
            pb_image_loading.setVisibility( View.GONE );
        }

    }

    /**
     * Package-private fields shared between the load methods and the timer task; each load call
     * overwrites them, and the task reads the current values on every tick.
     */
    String fecha_inicio;
    String fecha_fin;

    /**
     * Función para cargar los datos de un evento.
     * */
    private void loadDataEvent() {

        // As on the deal path, the event record is used without a null check and must exist.
        event = MyApplication.db.getCommEventById( event_id );

        if (event.use_description != null && !event.use_description.equalsIgnoreCase( "" )) {
            tv_detail.setText( Methods.fromHtml( event.use_description ) );
            tv_detail.setMovementMethod( LinkMovementMethod.getInstance() );
        } else {
            tv_detail.setVisibility( View.GONE );
            tv_etiq_detail.setVisibility( View.GONE );
            v_sep.setVisibility( View.GONE );
        }

        if (event.conditions != null && !event.conditions.equalsIgnoreCase( "" )) {
            tv_conditions.setText( Methods.fromHtml( event.conditions ) );
            tv_conditions.setMovementMethod( LinkMovementMethod.getInstance() );
        } else {
            tv_conditions.setVisibility( View.GONE );
            tv_etiq_conditions.setVisibility( View.GONE );
        }

        // Events show only an end date, "Válido hasta el <end>", with the date in bold.
        SpannableStringBuilder sb = new SpannableStringBuilder();

        sb.append( "Válido hasta el " );
        int start = sb.length();
        sb.append( Methods.formatFechaSinHora( context, event.finish_at ) );
        sb.setSpan( new StyleSpan( Typeface.BOLD ), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        tv_valid_dates.setText( sb );

        if (event.comm_commerce_id != null && !event.comm_commerce_id.equalsIgnoreCase( "" )) {
            Commerce c = MyApplication.db.getCommerceById( event.comm_commerce_id );
            tv_commerce.setText( c.name.toUpperCase( Locale.getDefault() ) );
            tv_commerce_address.setText( StringUtils.capitalize( c.address.toLowerCase( Locale.getDefault() ) ) );
            tv_num_commerces.setVisibility( View.GONE );

            rl_commerce.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {

                    DetailCommerceFragment f = new DetailCommerceFragment();
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt( "refresh", 0 );
                    bundle.putString( "id_commerce", event.comm_commerce_id );

                    // Fragment al que tiene que ir al pulsar en back.
                    bundle.putString( "fragment_back", "detail_comm_event" );

                    f.setArguments( bundle );
                    activity.getSupportFragmentManager().beginTransaction().replace( R.id.container, f, "detail_commerce" ).commitAllowingStateLoss();

                }
            } );
        } else {
            // The commerce count is looked up with the event id through numCommercesWithDeal, and
            // the commerce list receives the event id under the "id_deal" key.
            int num = MyApplication.db.numCommercesWithDeal( event_id );
            tv_commerce.setText( event.comm_commerce_name.toUpperCase( Locale.getDefault() ) );
            tv_commerce_address.setVisibility( View.GONE );
            tv_num_commerces.setText( String.valueOf( num ) );

            rl_commerce.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    CommercesFragment f = new CommercesFragment();

                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt( "refresh", 0 );
                    bundle.putString( "id_deal", event_id );

                    // Fragment al que tiene que ir al pulsar en back.
                    bundle.putString( "fragment_back", "detail_comm_event" );

                    f.setArguments( bundle );
                    activity.getSupportFragmentManager().beginTransaction().replace( R.id.container, f, "commerces_comm_events" ).commitAllowingStateLoss();
                }
            } );
        }

        // Genero el QR
        String hash_qr = Methods.encriptarMD5( "event" + event_id + MyApplication.USER_ID );

        iv_cupon.setImageBitmap( Methods.generateQR( hash_qr + MyApplication.HASH_MD5 ) );

        // Events have no countdown, so all four counter views are hidden and no timer is created.
        tv_dias.setVisibility( View.GONE );
        tv_horas.setVisibility( View.GONE );
        tv_minutos.setVisibility( View.GONE );
        tv_segundos.setVisibility( View.GONE );

        fecha_inicio = event.start_at;
        fecha_fin = event.finish_at;

        // INVISIBLE keeps the highlight's space in the layout once the event has started. Before
        // the start it shows three lines: the day, the first three letters of the month in upper
        // case, and the hour followed by " h".
        if (Methods.isStarted( fecha_inicio )) {
            tv_highlight.setVisibility( View.INVISIBLE );
        } else {
            tv_highlight.setVisibility( View.VISIBLE );
            String dia = Methods.getDayLongDate( fecha_inicio );
            String mes = Methods.getMonthLongDate( fecha_inicio ).substring( 0, 3 ).toUpperCase( Locale.getDefault() );
            String hora = Methods.getHourDate( fecha_inicio );
            tv_highlight.setText( dia + "\n" + mes + "\n" + hora + " h" );
            tv_highlight.setMaxLines( 3 );
        }

        // The comparison is on the raw date strings, ignoring case. When start and finish are
        // equal the "HASTA" line is hidden; otherwise it shows "HASTA" with the finish date on a
        // second line.
        if (fecha_inicio.equalsIgnoreCase( fecha_fin )) {
            tv_texto_finaliza.setVisibility( View.GONE );
        } else {
            tv_texto_finaliza.setVisibility( View.VISIBLE );
            tv_texto_finaliza.setText( "HASTA\n" + Methods.formatFechaSinHora( context, fecha_fin ) );
        }

        // Unlike the deal path, the title shows the event title as plain text, and the body shows
        // the event text rendered as HTML.
        tv_title.setText( event.title );
        tv_description.setVisibility( View.GONE );
        tv_description_body.setText( Methods.fromHtml( event.text ) );

        tv_description_body.setMovementMethod( LinkMovementMethod.getInstance() );

        pb_image_loading.getIndeterminateDrawable().setColorFilter( context.getResources().getColor( R.color.colorPrimaryCity ), PorterDuff.Mode.SRC_ATOP );
        pb_image_loading.setVisibility( View.VISIBLE );

        // Same loading flow as for deals, but the fallback image is the ph_eventos placeholder.
        if (event.url_image != null && !event.url_image.equalsIgnoreCase( "" )) {
            Picasso.with( context ).load( event.url_image ).fit().centerCrop().into( iv_deal_image, new Callback() {
                @Override
                public void onSuccess() {
                    pb_image_loading.setVisibility( View.GONE );
                }

                @Override
                public void onError() {
                    pb_image_loading.setVisibility( View.GONE );
                    Picasso.with( context ).load( R.drawable.ph_eventos ).fit().centerCrop().into( iv_deal_image );
                }
            } );

        } else {
            pb_image_loading.setVisibility( View.GONE );
            Picasso.with( context ).load( R.drawable.ph_eventos ).fit().centerCrop().into( iv_deal_image );
        }

    }

}
