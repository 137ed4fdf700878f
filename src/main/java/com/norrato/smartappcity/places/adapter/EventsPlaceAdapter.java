/*
 * RecyclerView adapter that renders events as cards with a date range, an HTML title, a remote
 * image and a colored thematic badge, and forwards taps to an EventClickListener.
 * onCreateViewHolder inflates the layout id given to the constructor. The ViewHolder caches its
 * views and is the row's click handler. onBindViewHolder fills the row from the event at that
 * position and stores the event and position on the holder, and a later tap reports those. The
 * events list is kept by reference, so changes to it need the usual notify calls.
 */
package com.norrato.smartappcity.places.adapter;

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
import com.norrato.smartappcity.events.listener.EventClickListener;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class EventsPlaceAdapter extends RecyclerView.Adapter<EventsPlaceAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    private ArrayList<Event> events;
    private EventClickListener mListener;
    private Activity activity;

    public EventsPlaceAdapter(Activity activity, Context context, int itemLayout, ArrayList<Event> events, EventClickListener mListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.events = events;
        this.mListener = mListener;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Holds the row's views plus the event and position from the latest bind, so a click reports
     * the last bind rather than the current adapter position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Event event;
        private ProgressBar pb_image_loading;
        private ImageView iv_image;
        private TextView tv_date;
        private TextView tv_title;
        private TextView tv_tipo;
        int position;
        private TextView tv_letra;
        private TextView tv_tipo_name;

        RelativeLayout rl_container;
        private LinearLayout ll_place;
        private TextView tv_place;
        private TextView tv_place_address;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            rl_container = itemView.findViewById(R.id.rl_container);
            pb_image_loading = itemView.findViewById(R.id.pb_image_loading);
            iv_image = itemView.findViewById(R.id.iv_image);

            ll_place = itemView.findViewById(R.id.ll_place);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_letra = itemView.findViewById(R.id.tv_letra);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_tipo = itemView.findViewById(R.id.tv_tipo);
            tv_place = itemView.findViewById(R.id.tv_place);
            tv_place_address = itemView.findViewById(R.id.tv_place_address);
            tv_tipo_name  = itemView.findViewById(R.id.tv_tipo_name);
        }

        @Override
        public void onClick(View v) {
            mListener.clickEvent(event.id, position);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Event item = events.get(position);

        holder.event = item;
        holder.position = position;

        // Typefaces come from static fields on MyApplication and are reapplied on each bind.
        holder.tv_date.setTypeface(MyApplication.font_num_light);
        holder.tv_title.setTypeface(MyApplication.font_regular);
        holder.tv_tipo.setTypeface(MyApplication.font_light);
        holder.tv_tipo_name.setTypeface(MyApplication.font_light);
        holder.tv_place.setTypeface(MyApplication.font_regular);
        holder.tv_place_address.setTypeface(MyApplication.font_light);

        String date = item.date;
        String date_end = item.date_end;
        // Formatting combines the start and end dates with the two flags that say whether the
        // start or finish time is absent.
        holder.tv_date.setText(Methods.getEventFormatedDay(context, date, date_end, item.noStartTime, item.noFinishTime));

        String title = item.title;
        holder.tv_title.setText(Methods.fromHtml(title));
        // LinkMovementMethod makes links inside the HTML title tappable.
        holder.tv_title.setMovementMethod(LinkMovementMethod.getInstance());

        String url_image = item.url_image;
        // Only rows after the first show a tinted loading spinner and switch the container to
        // wrap-content height. Row 0 leaves both as the layout or an earlier bind set them.
        if(position != 0){
            holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
            holder.pb_image_loading.setVisibility(View.VISIBLE);
            holder.rl_container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // A non-empty URL starts an async load, and both outcomes hide the spinner. On failure the
        // bitmap is cleared so that no picture from a recycled row remains.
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
        }else {
            // Cancelling first stops an earlier request for this recycled view from landing after
            // the image is cleared.
            Picasso.with(context).cancelRequest(holder.iv_image);
            holder.iv_image.setImageBitmap(null);
            holder.pb_image_loading.setVisibility(View.GONE);
        }

        // These defaults apply when the event has no thematic. The "-" color marker maps to the
        // primary city color below, and the strings are the next-events texts.
        String color_type = "-";
        String type_acronim = context.getString(R.string.next_events_caps);
        String name_tematic = context.getResources().getString(R.string.proximos_eventos);
        Thematic thematic = item.thematic;

        if(thematic != null){
            color_type = thematic.color;
            type_acronim = thematic.inicial;
            name_tematic = thematic.title;
        }

        int colorInt;
        // A null color or the "-" marker falls back to the primary city color. Any other value
        // goes to Color.parseColor, so "#FF0000" gives opaque red and an unparseable string throws
        // IllegalArgumentException.
        if(color_type == null || color_type.equalsIgnoreCase("-")){
            colorInt = context.getResources().getColor(R.color.colorPrimaryCity);
        }else{
            colorInt = Color.parseColor(color_type);
        }

        holder.tv_letra.setBackgroundColor(colorInt);
        holder.tv_letra.setText(type_acronim.toUpperCase(Locale.getDefault()));

        // The cast requires the tv_tipo background to be a GradientDrawable. mutate() gives this
        // view its own drawable state, so recoloring the badge leaves other views sharing that
        // resource unchanged.
        GradientDrawable background = (GradientDrawable) holder.tv_tipo.getBackground().mutate();
        background.setColor(colorInt);

        holder.tv_tipo.setText(type_acronim.toUpperCase(Locale.getDefault()));
        holder.tv_tipo_name.setText(name_tematic.toUpperCase(Locale.getDefault()));
        holder.tv_tipo_name.setTextColor(colorInt);

        // The place section is hidden on every row, whatever the event holds.
        holder.ll_place.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
