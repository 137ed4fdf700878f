/*
 * Fills a list with one event's schedules, giving each row a date line and an hours line built
 * from the schedule's start and finish strings and its no_start_time and no_finish_time flags. The
 * constructor takes the list, the row layout and the owning Event. onBindViewHolder formats each
 * row through the Methods date helpers and stores the bound schedule on the holder. Tapping a
 * row's bell icon reads that stored schedule, plus the Event's title, text and address, and opens
 * a new-event editor in a calendar app through an ACTION_EDIT intent.
 */
package com.norrato.smartappcity.events.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.events.models.EventSchedules;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

public class SchedulesDialogAdapter extends RecyclerView.Adapter<SchedulesDialogAdapter.ViewHolder> {

    /**
     * Read by position; its size is the row count, and the bell handler acts only while it is
     * non-empty.
     */
    private ArrayList<EventSchedules> schedules;
    /**
     * Layout inflated for every row; it must contain iv_bell, because the holder sets a listener
     * on it without a null check.
     */
    private int itemLayout;
    private Context context;

    /**
     * Shared by all rows; the bell handler reads its address, title and text, so it must be
     * non-null by the time a bell is tapped.
     */
    private Event mEvent;

    public SchedulesDialogAdapter(Context context, int itemLayout, ArrayList<EventSchedules>schedules, Event mEvent) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.schedules = schedules;

        this.mEvent = mEvent;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        EventSchedules schedule = schedules.get(position);

        holder.schedule = schedule;
        holder.position = position;
        holder.tv_date.setTypeface(MyApplication.font_num_light);
        holder.tv_hours.setTypeface(MyApplication.font_num_light);

        // Null start or finish becomes "" so the Methods helpers always get a string. If either
        // date then comes back empty, tv_date is left empty on this bind.
        holder.tv_date.setText("");
        String start = schedule.start != null ? schedule.start : "";
        String finish = schedule.finish != null ? schedule.finish : "";
        String start_hour = Methods.getHourDate(start);
        String finish_hour = Methods.getHourDate(finish);

        String start_date = Methods.getOnlyDate(start);
        String finish_date = Methods.getOnlyDate(finish);

        if(!start_date.equalsIgnoreCase("")&&!finish_date.equalsIgnoreCase("")) {

            // Multi-day schedule. If both dates fall in the same month, the start is cut down to
            // its day, giving the start day, the schedule_to text, then the full finish date.
            // Different months show both full dates, split across two lines.
            if (!start_date.equalsIgnoreCase(finish_date)) {
                String start_month = Methods.getMonth(start);
                String finish_month = Methods.getMonth(finish);

                if (start_month.equalsIgnoreCase(finish_month)) {

                    String start_day = Methods.getDay(start);
                    String finish_day = Methods.getDay(finish);
                    // If the dates differ but both month and day match, only the start date is
                    // shown.
                    if (!start_day.equalsIgnoreCase(finish_day)) {
                        holder.tv_date.setText(Methods.getDay(start) + context.getString(R.string.schedule_to) + Methods.formatFechaSchedulePopup(context, finish_date));

                    } else {
                        holder.tv_date.setText(Methods.formatFechaSchedulePopup(context, start_date));
                    }
                } else {
                    holder.tv_date.setText(Methods.formatFechaSchedulePopup(context, start_date) + context.getString(R.string.schedule_to) + "\n" + Methods.formatFechaSchedulePopup(context, finish_date));
                }

            } else {
                // Single-day schedule: the day offset picks the label. 0 shows today, -1 shows
                // tomorrow, and any other value shows the formatted start date.
                int relative_day = Methods.getDaysDifferenceWithoutHour(start_date);
                if (relative_day == 0) {
                    holder.tv_date.setText(R.string.today);
                } else {
                    if (relative_day == -1) {
                        holder.tv_date.setText(R.string.tomorrow);
                    } else {
                        holder.tv_date.setText(Methods.formatFechaSchedulePopup(context, start_date));
                    }
                }
            }
        }

        // Both flags set shows all day. Only no_start_time set shows the ends_at text with the
        // finish hour. Otherwise the start hour stands alone when there is no finish time or the
        // two hour strings are identical; in every other case it shows a range joined by
        // schedule_to_hour.
        if (schedule.no_start_time&&schedule.no_finish_time){
            holder.tv_hours.setText(R.string.all_day);
        }else {
            if (schedule.no_start_time){
                holder.tv_hours.setText(context.getString(R.string.ends_at) + finish_hour);
            }else {
                if (schedule.no_finish_time ||start_hour.equals(finish_hour)){
                    holder.tv_hours.setText(start_hour);
                }else {
                    holder.tv_hours.setText(start_hour + context.getString(R.string.schedule_to_hour) + finish_hour);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return schedules.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        EventSchedules schedule;
        int position;

        ImageView iv_bell;
        TextView tv_date, tv_hours;
        RelativeLayout rl_schedules;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_hours = (TextView) itemView.findViewById(R.id.tv_hours);
            rl_schedules = (RelativeLayout) itemView.findViewById(R.id.rl_schedules);

            iv_bell = (ImageView) itemView.findViewById(R.id.iv_bell);
            iv_bell.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Acts only when the list has entries and this holder has been bound to a schedule.
            if (schedules!=null &&schedules.size()>0){
                EventSchedules es = schedule;

                if (schedule!=null){

                    // ACTION_EDIT with the calendar event item MIME type asks a calendar app for a
                    // new-event editor, prefilled through its beginTime, endTime, title,
                    // description and eventLocation extras.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    // Begin and end are added only for non-empty strings, converted to
                    // milliseconds by Methods.getTimeMillis. A missing finish leaves the end time
                    // for the calendar app to choose.
                    if (es.start!=null &&!es.start.equalsIgnoreCase("")){
                        intent.putExtra("beginTime", Methods.getTimeMillis(es.start));
                    }
                    if (mEvent.address!=null &&!mEvent.address.equalsIgnoreCase("")){
                        intent.putExtra("eventLocation", mEvent.address);
                    }
                    if (es.finish!=null &&!es.finish.equalsIgnoreCase("")){
                        intent.putExtra("endTime", Methods.getTimeMillis(es.finish));
                    }
                    intent.putExtra("title", mEvent.title);
                    intent.putExtra("description", mEvent.text);

                    // NEW_TASK is needed because the stored context may not be an Activity, and
                    // starting an activity from a non-Activity context without this flag throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }
}
