/*
 * Binds a list of events to RecyclerView rows, giving the first row a taller highlight layout.
 * getItemViewType marks position 0 as HIGHLIGHT_NEW and every other position as NORMAL_NEW, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills in the date, the HTML
 * title and the thematic colour and initial, and loads the image with Picasso. It takes the venue
 * from a linked commerce, a place object or free text, in that order. A row tap goes through the
 * ViewHolder to the EventClickListener with the event id and position saved at bind time.
 */
package com.norrato.smartappcity.events.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.events.listener.EventClickListener;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.models.Place;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 *         Adapter de eventos principal
 *
 */
public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {

    private Context context;
    private Activity activity;
    private int itemLayout;
    private ArrayList<Event> events;
    private EventClickListener mListener;

    /**
     * These constants are the view type values and are also compared against the position in
     * getItemViewType; because HIGHLIGHT_NEW is 0, only the first row is highlighted.
     */
    private static final int HIGHLIGHT_NEW = 0;
    private static final int NORMAL_NEW = 100;

    /**
     * Instantiates a new Events adapter.
     *
     * @param activity  the activity
     * @param context   the context
     * @param itemLayout the item layout
     * @param events    the events
     * @param mListener the m listener
     */
    public EventsAdapter(Activity activity, Context context, int itemLayout, ArrayList<Event> events, EventClickListener mListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.events = events;
        this.mListener = mListener;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(this.itemLayout, parent, false);

        if(viewType == HIGHLIGHT_NEW) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_highlight, parent, false);
            return new ViewHolder(view);
        } else if(viewType == NORMAL_NEW) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false);
            return new ViewHolder(view);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Event event = events.get(position);

        // Stored on the holder so onClick can report the event and position from the last bind.
        holder.event = event;
        holder.position = position;

        holder.tv_date.setTypeface(MyApplication.font_num_light);
        holder.tv_title.setTypeface(MyApplication.font_regular);
        holder.tv_letra.setTypeface(MyApplication.font_num_light);
        holder.tv_tipo.setTypeface(MyApplication.font_num_light);
        holder.tv_place.setTypeface(MyApplication.font_regular);
        holder.tv_place_address.setTypeface(MyApplication.font_num_light);

        String date = event.date;
        String date_end = event.date_end;

        holder.tv_date.setText(Methods.getEventFormatedDay(context, date, date_end, event.noStartTime, event.noFinishTime));

        String html_title = event.title;
        holder.tv_title.setText(Methods.fromHtml(html_title));
        holder.tv_title.setMovementMethod(LinkMovementMethod.getInstance());
        String url_image = event.url_image;

        Thematic tipo_evento = event.thematic;
        // Defaults for an event without a thematic: the colour marker "-" selects the app's
        // primary city colour, and the label and name come from string resources.
        String color = "-";
        String tipo_name = context.getString(R.string.next_events_caps);
        String name_tipo = context.getResources().getString(R.string.proximos_eventos);

        if (tipo_evento != null) {
            color = tipo_evento.color;
            tipo_name = tipo_evento.inicial;
            name_tipo = tipo_evento.title;
        }

        int co= Color.TRANSPARENT;
        // Null or "-" falls back to the primary colour; any other value goes to Color.parseColor
        // and must be a form it accepts, such as "#FF5722", or it throws IllegalArgumentException.
        if(color == null || color.equalsIgnoreCase("-")){
            co =  context.getResources().getColor(R.color.colorPrimaryCity);
        } else {
            co =  Color.parseColor(color);
        }

        holder.tv_letra.setBackgroundColor(co);

        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), android.graphics.PorterDuff.Mode.SRC_ATOP);
        holder.pb_image_loading.setVisibility(View.VISIBLE);

        //Sin paginas en el destacado Y en el mas relacionado
        if(position == 0) {
            // Highlight height is screen height/3 plus a third of that, in integer maths: 1920 px
            // gives 640 + 213 = 853. The highlight row shows no initial letter and does not set
            // tv_name_tipo.
            int height = context.getResources().getDisplayMetrics().heightPixels;
            holder.tv_letra.setText("");
            holder.rl_container.getLayoutParams().height = height / 3 + (height / 3) / 3;
        } else {
            holder.tv_letra.setText(tipo_name.toUpperCase(Locale.getDefault()));
            // The height is set on every bind, so a row's size never depends on what the holder
            // showed before.
            holder.rl_container.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            holder.tv_name_tipo.setTypeface(MyApplication.font_num_light);
            holder.tv_name_tipo.setText(name_tipo.toUpperCase(Locale.getDefault()));
            holder.tv_name_tipo.setTextColor(co);
        }

        // mutate gives this view its own drawable state, so setting the colour does not tint other
        // rows that share the same background resource.
        GradientDrawable shape = (GradientDrawable) holder.tv_tipo.getBackground().mutate();
        shape.setColor(co);
        holder.tv_tipo.setText(tipo_name.toUpperCase(Locale.getDefault()));

        // The spinner is hidden in all three outcomes (loaded, load error, no URL), and the image
        // is cleared when there is no picture.
        if(url_image != null && !url_image.equalsIgnoreCase("")){
            Picasso.with(context).load(url_image).fit().centerCrop().into(holder.iv_image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.iv_image.setImageBitmap(null);
                    holder.pb_image_loading.setVisibility(View.GONE);
                }
            });
        } else {
            holder.iv_image.setImageBitmap(null);
            holder.pb_image_loading.setVisibility(View.GONE);
        }

        Place place_event = event.place_event;
        String place = event.place;
        String place_address = event.address;

        // Venue priority: exactly one commerce linked to the event in the local database wins.
        // Otherwise a place_event object is used, then a free-text place with an optional address,
        // and otherwise the block is hidden. Zero or two or more commerces fall through to the
        // next case.
        ArrayList<Commerce> commerces = DatabaseHelper.getHelper(context).getCommercesByEvent(event.id);
        if(commerces != null && commerces.size() == 1) {
            Commerce commerce = commerces.get(0);

            holder.ll_place.setVisibility(View.VISIBLE);
            holder.tv_place.setVisibility(View.VISIBLE);
            holder.tv_place_address.setVisibility(View.VISIBLE);

            holder.tv_place.setText(commerce.name.toUpperCase(Locale.getDefault()));
            // The address is lowercased and then its first letter capitalised, so "CALLE MAYOR 5"
            // shows as "Calle mayor 5".
            holder.tv_place_address.setText(StringUtils.capitalize(commerce.address.toLowerCase(Locale.getDefault())));
        } else if(place_event != null) { //Place metido necesario
            // Each branch sets visibility explicitly because a recycled holder may still have
            // views hidden by an earlier bind.
            holder.ll_place.setVisibility(View.VISIBLE);
            holder.tv_place.setVisibility(View.VISIBLE);
            holder.tv_place_address.setVisibility(View.VISIBLE);

            holder.tv_place.setText(place_event.title.toUpperCase(Locale.getDefault()));
            holder.tv_place_address.setText(StringUtils.capitalize(place_event.address.toLowerCase(Locale.getDefault())));
        } else if(place != null && !place.equalsIgnoreCase("")) {
            holder.ll_place.setVisibility(View.VISIBLE);
            holder.tv_place.setVisibility(View.VISIBLE);

            if(place_address != null && !place_address.equalsIgnoreCase("")) {
                holder.tv_place_address.setVisibility(View.VISIBLE);
                holder.tv_place_address.setText(place_address);
            } else {
                // With free text and no address, the place line stays visible and only the address
                // line is hidden.
                holder.tv_place_address.setVisibility(View.GONE);
            }

            // The HTML place is turned into plain text before uppercasing, so any markup is
            // dropped from the shown string.
            holder.tv_place.setText(Methods.fromHtml(place).toString().toUpperCase(Locale.getDefault()));
            holder.tv_place.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.ll_place.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the position itself with HIGHLIGHT_NEW, which is 0, so only the first item gets
        // the highlight view type.
        return (position == HIGHLIGHT_NEW) ? HIGHLIGHT_NEW : NORMAL_NEW;
    }

    /**
     * The type View holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_title, tv_tipo, tv_date, tv_letra, tv_name_tipo, tv_place, tv_place_address;
        private ImageView iv_image;

        private LinearLayout ll_place;

        private ProgressBar pb_image_loading;
        private Event event;

        RelativeLayout rl_container;

        int position;

        /**
         * Instantiates a new View holder.
         *
         * @param v the v
         */
        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            rl_container = (RelativeLayout) v.findViewById(R.id.rl_container);

            pb_image_loading = (ProgressBar) v.findViewById(R.id.pb_image_loading);
            iv_image = (ImageView) v.findViewById(R.id.iv_image);
            ll_place = (LinearLayout) v.findViewById(R.id.ll_place);
            tv_letra = (TextView) v.findViewById(R.id.tv_letra);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            tv_date = (TextView) v.findViewById(R.id.tv_date);
            tv_tipo = (TextView) v.findViewById(R.id.tv_tipo);
            tv_name_tipo = (TextView) v.findViewById(R.id.tv_name_tipo);
            tv_place = (TextView) v.findViewById(R.id.tv_place);
            tv_place_address = (TextView) v.findViewById(R.id.tv_place_address);
        }

        @Override
        public void onClick(View v) {
            // Uses the event and position stored by the most recent onBindViewHolder.
            mListener.clickEvent(event.id, position);
        }
    }
}
