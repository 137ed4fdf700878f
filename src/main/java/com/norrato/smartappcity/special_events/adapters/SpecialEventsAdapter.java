/*
 * Binds a flat list of Event objects to a RecyclerView in which HeaderEvent items act as day
 * headers and every other item is an event row. getItemViewType sorts items into type 0 (header)
 * or 1 (row), and onCreateViewHolder inflates the matching layout. The ViewHolder looks up only
 * that layout's views, so onBindViewHolder must branch on the same type. Rows show thematic title,
 * hour range, place and address, plus share, location and notification icons whose enabled state
 * is set at bind time; their clicks go to the ClickSpecialEventListener. The same list is handed
 * to the sticky-header library through getAdapterData.
 */
package com.norrato.smartappcity.special_events.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.events.models.EventNotification;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.models.Place;
import com.norrato.smartappcity.special_events.listener.ClickSpecialEventListener;
import com.norrato.smartappcity.special_events.model.HeaderEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class SpecialEventsAdapter extends RecyclerView.Adapter<SpecialEventsAdapter.ViewHolder>
implements StickyHeaderHandler
{
    private Context context;
    private int itemLayout;
    /**
     * Shared with the sticky-header library through getAdapterData; header and event items are
     * read from it by position.
     */
    private ArrayList<Event> events;
    private ClickSpecialEventListener mListener;

    public SpecialEventsAdapter(Context ctx, int item, ArrayList<Event> els, ClickSpecialEventListener mListener)
    {
        context = ctx;
        itemLayout = item;
        events = els;
        this.mListener = mListener;
    }

    @Override
    public SpecialEventsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;

        // viewType comes from getItemViewType: 0 means a HeaderEvent, anything else an event row.
        if(viewType == 0)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_special_event_header, parent, false);
        }
        else
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_special_event, parent, false);
        }

        return new ViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position)
    {
        if (  events  != null && events.size() > 0)
        {
            // The instanceof HeaderEvent test alone decides the type; the values 0 and 1 must
            // match the checks in onCreateViewHolder and the ViewHolder constructor.
            if (events.get(position) instanceof HeaderEvent)
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
        else
        {
            return super.getItemViewType(position);
        }
    }

    /**
     * Holds either header views or row views, never both, depending on type; the fields of the
     * other kind stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView tv_thematic;

        TextView tv_event_name;

        TextView tv_event_hour;

        TextView tv_etiq_event_place;

        TextView tv_etiq_event_place_address;

        ImageView iv_share;

        ImageView iv_location;

        ImageView iv_notification;

        private LinearLayout ll_data;

        private LinearLayout ll_place;

        private Event event;

        TextView tv_etiq_dia;

        /**
         * Position and event are written on every bind, so onClick reports the item last bound to
         * this holder.
         */
        int position;

        int type;

        public ViewHolder(View view, int type)
        {
            super(view);

            this.type = type;
            // Only row layouts have these ids; all four clickable views route to the single
            // onClick below.
            if(type == 1)
            {
                ll_data = (LinearLayout) view.findViewById(R.id.ll_data);
                ll_place = (LinearLayout) view.findViewById(R.id.ll_place);
                tv_event_hour = (TextView)view.findViewById(R.id.tv_event_hour);
                tv_thematic = (TextView)view.findViewById(R.id.tv_thematic);
                tv_event_name = (TextView)view.findViewById(R.id.tv_event_name);
                tv_etiq_event_place = (TextView)view.findViewById(R.id.tv_etiq_event_place);
                tv_etiq_event_place_address = (TextView)view.findViewById(R.id.tv_etiq_event_place_address);
                iv_share = (ImageView) view.findViewById(R.id.iv_share);
                iv_location = (ImageView) view.findViewById(R.id.iv_location);
                iv_notification = (ImageView) view.findViewById(R.id.iv_notification);
                tv_event_hour.setTypeface(MyApplication.font_num_light);
                tv_event_name.setTypeface(MyApplication.font_regular);
                tv_etiq_event_place_address.setTypeface(MyApplication.font_num_light);
                tv_etiq_event_place.setTypeface(MyApplication.font_regular);
                tv_thematic.setTypeface(MyApplication.font_regular);
                iv_share.setOnClickListener(this);
                iv_location.setOnClickListener(this);
                iv_notification.setOnClickListener(this);
                ll_data.setOnClickListener(this);
            }
            else
            {
                tv_etiq_dia = (TextView)view.findViewById(R.id.tv_etiq_dia);
                tv_etiq_dia.setTypeface(MyApplication.font_regular);
            }
        }

        @Override
        public void onClick(View view)
        {
            int id = view.getId();

            switch (id)
            {
                case R.id.iv_share:
                    // Share is forwarded only when the event has a link, matching the grayed,
                    // disabled icon set in onBindViewHolder.
                    if(!TextUtils.isEmpty(event.link))
                    {
                        mListener.shareContent(event, position);
                    }
                    break;
                // The location icon and the data area both open the event, and only when
                // Methods.validateLocation accepts its latitude and longitude.
                case R.id.iv_location:
                case R.id.ll_data:
                    if(Methods.validateLocation(event.latitude, event.longitude))
                    {
                        mListener.clickEvent(event, position);
                    }
                    break;
                case R.id.iv_notification:
                    // No check here: the icon is disabled in onBindViewHolder when a notification
                    // cannot be made, and a disabled view does not deliver clicks.
                    mListener.createNotification(event, position);
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i)
    {
        // The holder is reused across positions, so the branches below set both text and
        // visibility instead of relying on the layout's defaults.
        Event event = events.get(i);
        viewHolder.event = event;
        viewHolder.position = i;

        if (event != null)
        {
            if (viewHolder.type == 1)
            {
                if(event.thematic != null)
                {
                    viewHolder.tv_thematic.setText(event.thematic.title.toUpperCase(Locale.getDefault()));
                }
                else
                {
                    // Clears text left over from a previous event bound to this recycled holder.
                    viewHolder.tv_thematic.setText("");
                }

                viewHolder.tv_event_hour.setText(event.date);
                viewHolder.tv_event_name.setText(event.title);

                if (!TextUtils.isEmpty(event.link))
                {
                    // Both enabled and clickable are set here, unlike blockImageView, which sets
                    // only enabled.
                    viewHolder.iv_share.clearColorFilter();
                    viewHolder.iv_share.setEnabled(true);
                    viewHolder.iv_share.setClickable(true);
                }
                else
                {
                    viewHolder.iv_share.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                    viewHolder.iv_share.setEnabled(false);
                    viewHolder.iv_share.setClickable(false);
                }

                // The hour line replaces the raw date written above. Equal start and end show one
                // hour; otherwise the text is start - end. Each hour goes through getHourFromDate,
                // so unparseable text shows as an empty string on its side of the dash.
                if(event.date.equals(event.date_end))
                {
                    String hour = getHourFromDate(event.date);
                    viewHolder.tv_event_hour.setText(hour);
                }
                else
                {
                    String hour = getHourFromDate(event.date);
                    String hourend = getHourFromDate(event.date_end);
                    viewHolder.tv_event_hour.setText(hour + " - " + hourend);
                }

                Place place_event = event.place_event;
                String place = event.place;
                String address = event.address;

                // place_event wins over the plain place and address strings. It shows both labels,
                // uppercases the title and only capitalizes the lowercased address, e.g. MAIN
                // SQUARE 1 becomes Main square 1.
                if(place_event != null)
                {
                    viewHolder.ll_place.setVisibility(View.VISIBLE);
                    viewHolder.tv_etiq_event_place.setVisibility(View.VISIBLE);
                    viewHolder.tv_etiq_event_place_address.setVisibility(View.VISIBLE);
                    viewHolder.tv_etiq_event_place.setText(place_event.title.toUpperCase(Locale.getDefault()));
                    viewHolder.tv_etiq_event_place_address.setText(StringUtils.capitalize(place_event.address.toLowerCase(Locale.getDefault())));
                }
                else
                {
                    // Without a place_event, the place block shows only when place has text; the
                    // address label hides on its own when address is empty.
                    if(place != null && !place.equalsIgnoreCase(""))
                    {
                        viewHolder.ll_place.setVisibility(View.VISIBLE);

                        if(address != null && !address.equalsIgnoreCase(""))
                        {
                            viewHolder.tv_etiq_event_place_address.setVisibility(View.VISIBLE);
                            viewHolder.tv_etiq_event_place_address.setText(address);
                        }
                        else
                        {
                            viewHolder.tv_etiq_event_place_address.setVisibility(View.GONE);
                        }

                        // place may hold HTML: Methods.fromHtml is applied and the result is
                        // flattened to a string before uppercasing.
                        viewHolder.tv_etiq_event_place.setText(Methods.fromHtml(place).toString().toUpperCase(Locale.getDefault()));
                        viewHolder.tv_etiq_event_place.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    else
                    {
                        viewHolder.ll_place.setVisibility(View.GONE);
                    }
                }

                /* nos miramos si hay una notificación creada */
                EventNotification eventNotification = MyApplication.db.getEventNotification(event.id, event.schedule_id);
                // The notification icon is enabled only when Methods.getTimeMoreThanRange passes
                // for the start date with 1,800,000 ms (30 minutes) and no EventNotification is
                // stored for this id and schedule_id. An existing notification leaves it disabled.
                if(Methods.getTimeMoreThanRange(event.date, 1800000L) && eventNotification == null)
                {
                    blockImageView(viewHolder.iv_notification, true);
                }
                else
                {
                    blockImageView(viewHolder.iv_notification, false);
                }
            }
            else
            {
                // Header rows show only their title; none of the row views exist in this holder.
                viewHolder.tv_etiq_dia.setText(event.header_title);
            }
        }
    }

    /* para los iconos, para habilitarlos o deshabilitarlos */
    private void blockImageView(ImageView view, boolean isEnable)
    {
        // isEnable true clears the gray tint and enables the view; false tints it with gris_button
        // and disables it. A null view is ignored.
        if(view != null)
        {
            if(isEnable)
            {
                view.clearColorFilter();
            }
            else
            {
                view.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
            }

            view.setEnabled(isEnable);
        }
    }

    @Override
    public int getItemCount()
    {
        return events.size();
    }

    @Override
    public List<?> getAdapterData()
    {
        // Returns the same list the adapter shows, not a copy, so headers found by the
        // sticky-header library stay in step with positions here.
        return events;
    }

    /**
     * Returns the day of month of the event start, read as GMT and given in the device zone. If
     * the text does not parse, the Calendar keeps the current time and today's day is returned.
     */
    private int getDayOfMonth(Event event)
    {
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        df2.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date fecha = null;
        try
        {
            fecha = df2.parse(event.date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        if(fecha != null)
        {
            c.setTime(fecha);
        }

        return c.get(Calendar.DAY_OF_MONTH);
    }

    /* saca la hora de una fecha */
    private String getHourFromDate(String date)
    {
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        df2.setTimeZone(TimeZone.getTimeZone("GMT0"));

        // No zone is set on this format, so it prints in the device zone: 18:00 in the data shows
        // as 20:00 on a UTC+2 device.
        SimpleDateFormat displayFormatHour = new SimpleDateFormat("HH:mm", Locale.getDefault());

        Date fecha = null;

        try
        {
            fecha = df2.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        if(fecha == null)
        {
            // An unparseable date gives an empty string, without the hours suffix.
            return "";
        }

        String fechString = displayFormatHour.format(fecha);

        /* lo devolvemos como String */
        String dateHour = fechString + context.getString(R.string.hours);

        // The result is HH:mm followed directly by the R.string.hours text, with no separator
        // added here.
        return dateHour;
    }
}
