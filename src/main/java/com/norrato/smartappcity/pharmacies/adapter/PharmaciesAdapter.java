/*
 * Binds an array of Pharmacy objects to RecyclerView rows and routes taps on each row to a
 * ClickPharmacyListener. Each bind fills in the name, address and phone, a favourite star read
 * from DatabaseHelper, a distance when a last location is known, an open/close label coloured from
 * the next schedule, and a greyed location icon when coordinates are missing. Binding row 0 inside
 * a MainActivity hosted by a PharmaciesFragment starts a delayed chain of tooltips. Each tooltip
 * is gated by a flag saved through Methods.saveTooltip, and the prompt on screen is kept in
 * target1 so canDestroyTooltip can close it.
 */
package com.norrato.smartappcity.pharmacies.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.pharmacies.fragments.PharmaciesFragment;
import com.norrato.smartappcity.pharmacies.listeners.ClickPharmacyListener;
import com.norrato.smartappcity.pharmacies.models.Pharmacy;
import com.norrato.smartappcity.pharmacies.models.PharmacySchedule;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class PharmaciesAdapter extends RecyclerView.Adapter<PharmaciesAdapter.ViewHolder> {

    /**
     * Stored by reference, not copied, so changes the caller makes to the array show up on the
     * next bind; getItemCount uses its length, so positions must stay inside it.
     */
    private Pharmacy[] pharmacies;
    private Context context;
    private int itemLayout;
    private ClickPharmacyListener mListenerClick;
    /**
     * Fixed for the adapter's lifetime: false hides the extra content and separator and aims the
     * first tooltip at the label; true aims an info tooltip at the favourite icon, followed by the
     * colours tooltip.
     */
    private boolean visibleExtra;
    /**
     * At most one prompt is tracked at a time. It is cleared when a prompt reaches STATE_DISMISSED or by
     * canDestroyTooltip.
     */
    private MaterialTapTargetPrompt target1;

    /**
     * Views are looked up once per holder; pharmacy and position are overwritten on every bind, so
     * onClick always acts on the row currently shown, not the one the holder was created for.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_etiq_gas_station, tv_name, tv_address, tv_distance, tv_phone, tv_etiq_close_in;
        private ImageView iv_image, iv_favorite, iv_add_favorite, iv_phone, iv_location, iv_status;
        private Pharmacy pharmacy;
        private View separator, extraContent;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            // Only the item root, the favourite, phone and location icons are registered here, so
            // the ll_info and view_holder branches run only when the root view carries one of
            // those ids.
            itemView.setOnClickListener(this);

            tv_etiq_gas_station = (TextView) itemView.findViewById(R.id.tv_etiq_gas_station);
            tv_etiq_close_in = (TextView) itemView.findViewById(R.id.tv_etiq_close_in);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            iv_favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
            separator = itemView.findViewById(R.id.separatorView);
            extraContent = itemView.findViewById(R.id.extraContent);

            iv_add_favorite = (ImageView) itemView.findViewById(R.id.iv_add_favorite);
            iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
            iv_add_favorite.setOnClickListener(this);
            iv_phone = (ImageView) itemView.findViewById(R.id.iv_phone);
            iv_phone.setOnClickListener(this);
            iv_location = (ImageView) itemView.findViewById(R.id.iv_location);
            iv_location.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Branch on the id of the tapped view; taps on other ids do nothing.
            int id = v.getId();
            if(id == R.id.ll_info) {
                // The tap is ignored unless Methods.validateLocation accepts the stored
                // coordinates.
                if (Methods.validateLocation(pharmacy.getLat(), pharmacy.getLng()))
                    mListenerClick.clickPharmacy(pharmacy.getId());
            }else if(id == R.id.iv_add_favorite){
                // Passes the position and this holder so the listener can update this row after
                // toggling the favourite.
                mListenerClick.addFavorite(pharmacy.getId(), position, this);
            }else if(id == R.id.iv_phone){
                mListenerClick.callPharmacy(pharmacy.getPhone());
                // After the call is handed to the listener, a statistics event is sent with the
                // pharmacy id.
                Bundle bundle = new Bundle();
                bundle.putString("pharmacy_id", pharmacy.getId());
                Methods.sendStatistics("Farmacias_call", bundle);
            }else if(id == R.id.iv_location || id == R.id.view_holder){
                if (Methods.validateLocation(pharmacy.getLat(), pharmacy.getLng()))
                mListenerClick.showLocation(pharmacy.getId());
            }
        }
    }

    public PharmaciesAdapter(Context context, int itemLayout, Pharmacy[] pharmacies, ClickPharmacyListener mListener, boolean visibleExtra) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.pharmacies = pharmacies;
        this.mListenerClick = mListener;
        this.visibleExtra = visibleExtra;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the root's layout
        // params still come from the parent.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        ViewHolder vh = new ViewHolder(layoutView);
        return vh;
    }

    /**
     * Closes the tracked prompt with dismiss when isComplete is false and with finish when it is
     * true, then forgets it. The return value tells the caller whether a prompt was open.
     */
    public boolean canDestroyTooltip(boolean isComplete) {
        if (target1 != null) {
            if (!isComplete) {
                target1.dismiss();
            } else {
                target1.finish();
            }
            target1 = null;
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The pharmacy and position are stored on the holder before anything else so that click
        // handling and the tooltip callbacks see this row.
        final Pharmacy pharmacy = pharmacies[position];
        holder.pharmacy = pharmacy;
        holder.position = position;

        holder.tv_etiq_gas_station.setTypeface(MyApplication.font_regular);
        holder.tv_name.setTypeface(MyApplication.font_regular);
        holder.tv_address.setTypeface(MyApplication.font_num_light);
        holder.tv_distance.setTypeface(MyApplication.font_num_regular);
        holder.tv_phone.setTypeface(MyApplication.font_num_light);
        holder.tv_etiq_close_in.setTypeface(MyApplication.font_num_regular);

        holder.tv_name.setText(pharmacy.getName());
        holder.tv_address.setText(StringUtils.capitalize(pharmacy.getAddress()));

        holder.tv_phone.setText(Methods.formatPhone(pharmacy.getPhone()));
        // This only hides views and never makes them visible again. Recycled rows still stay
        // correct because visibleExtra never changes within one adapter.
        if (!visibleExtra) {
            holder.extraContent.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
        }
        // One database lookup per bind, keyed by the pharmacy id and the type "Pharmacy"; the
        // drawable is set in both branches so a recycled row never keeps the previous row's star.
        boolean isFav = DatabaseHelper.getHelper(context).existeFavorite(pharmacy.getId(), "Pharmacy");
        if (isFav) {
            holder.iv_add_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.star));
        } else {
            holder.iv_add_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.i_favorito));
        }

        // The distance is shown only when a last location exists. The pattern "###0.00" gives two
        // decimals and no grouping, so 1.5 becomes "1.50" and 1234.567 becomes "1234.57", followed
        // by the kms string.
        if (MyApplication.mLastLocation != null) {
            holder.tv_distance.setVisibility(View.VISIBLE);
            DecimalFormat formatter = new DecimalFormat("###0.00");
            String lblDistance = formatter.format(holder.pharmacy.getDistance());
            holder.tv_distance.setText(lblDistance + context.getString(R.string.kms));
        } else {
            holder.tv_distance.setVisibility(View.GONE);
        }

        // A null schedule means the closed label in red; otherwise the label text and colour
        // depend on isOpenTime.
        PharmacySchedule schedule = holder.pharmacy.getNextSchedule();
        StringBuilder textSchedule = new StringBuilder();
        if (schedule != null) {
            holder.tv_etiq_close_in.setVisibility(View.VISIBLE);
            holder.iv_status.setVisibility(View.VISIBLE);
            // When isOpenTime is false, the prefix is etiq_farmacia_cierra in orange. It turns
            // dark green when Methods.getTimeToGMT0MoreThanHour reports the timestamp as more than
            // an hour away.
            if (!schedule.isOpenTime()) {

                int colorResource = R.color.orange;
                int iconResourceId = R.drawable.circulo_naranja;
                if (Methods.getTimeToGMT0MoreThanHour(schedule.getTimestamp())) {
                    colorResource = R.color.dark_green;
                    iconResourceId = R.drawable.circulo_verde_oscuro;
                }
                textSchedule.append(context.getString(R.string.etiq_farmacia_cierra));
                holder.tv_etiq_close_in.setTextColor(ContextCompat.getColor(context, colorResource));
                holder.iv_status.setImageResource(iconResourceId);
            } else {
                textSchedule.append(context.getString(R.string.etiq_farmacia_abre));
                holder.tv_etiq_close_in.setTextColor(ContextCompat.getColor(context, R.color.colorRojoMain));
                holder.iv_status.setImageResource(R.drawable.circulo_rojo);
            }
            // The formatted time is appended in upper case. If it comes back empty, the label and
            // icon are hidden, although the prefix is still set as text below.
            String hestr = Methods.getTimeToGMT0HHmm(context, schedule.getTimestamp());
            if (!TextUtils.isEmpty(hestr)) {
                textSchedule.append(hestr.toUpperCase());
            } else {
                holder.tv_etiq_close_in.setVisibility(View.GONE);
                holder.iv_status.setVisibility(View.GONE);
            }
        } else {
            // Visibility is reset here too, because a recycled row may have had both views hidden
            // by the empty-time case.
            holder.tv_etiq_close_in.setVisibility(View.VISIBLE);
            holder.iv_status.setVisibility(View.VISIBLE);
            textSchedule.append(context.getString(R.string.etiq_farmacia_cerrado));
            holder.tv_etiq_close_in.setTextColor(ContextCompat.getColor(context, R.color.colorRojoMain));
            holder.iv_status.setImageResource(R.drawable.circulo_rojo);
        }
        holder.tv_etiq_close_in.setText(textSchedule.toString());

        String lat = pharmacy.getLat();
        String lng = pharmacy.getLng();
        // Coordinates count as present only when both are non-null and non-empty; clearing the
        // filter matters because a recycled view may still carry the grey filter from an earlier
        // row.
        if (lat != null && lng != null && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {
            holder.iv_location.clearColorFilter();
        } else {
            holder.iv_location.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
        }

        // Only row 0 triggers the tooltips, and only when the listener is a PharmaciesFragment
        // inside a MainActivity. Each rebind of row 0 schedules another timer; repeat showings are
        // blocked by the saved flags checked in initTooltip.
        if (position == 0 && mListenerClick != null && mListenerClick instanceof PharmaciesFragment) {
            final AppCompatActivity activity = (AppCompatActivity) ((PharmaciesFragment) mListenerClick).getActivity();
            if (activity != null && activity instanceof MainActivity) {
                // The Timer fires on its own background thread, so the tooltip work is posted to
                // the UI thread; cancelling the timer inside the task ends that thread after its
                // single run.
                final Timer timer = new Timer();
                TimerTask task1 = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!visibleExtra) {
                                    initTooltip(holder.tv_etiq_gas_station, holder);
                                } else {
                                    initTooltip(holder.iv_add_favorite, holder);
                                }
                            }
                        });
                    }
                };
                // Delayed by ToolTipHelper.TOOLTIP_DELAY so the row is laid out before a prompt
                // points at it.
                timer.schedule(task1, ToolTipHelper.TOOLTIP_DELAY);
            }
        }
    }

    /**
     * The checks are repeated here because the fragment may have left its activity during the
     * delay.
     */
    private void initTooltip(View targetView, final ViewHolder holder) {
        if (context == null || mListenerClick == null || !(mListenerClick instanceof PharmaciesFragment))
            return;
        final AppCompatActivity activity = (AppCompatActivity) ((PharmaciesFragment) mListenerClick).getActivity();
        if (activity != null && activity instanceof MainActivity) {
            if (!visibleExtra) {
                // The flag is saved before the prompt is shown, so the widget tooltip appears at
                // most once even if another timer fires while it is open.
                if (!Methods.readTooltip(context, "TOOLTIP_PHARMACY_WIDGET")) {
                    Methods.saveTooltip(context, "TOOLTIP_PHARMACY_WIDGET", true);
                    target1 = ToolTipHelper.generateNewTooltip(activity, targetView, activity.getString(R.string.tooltip_pharmacy_widget_main_text), activity.getString(R.string.tooltip_pharmacy_widget_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                target1 = null;

                            }
                        }
                    }).show();
                }
            } else {
                // The info prompt appears once. Dismissing it clears target1 and then chains the
                // colours tooltip onto this row's status icon.
                if (!Methods.readTooltip(context, "TOOLTIP_PHARMACY_INFO")) {
                    Methods.saveTooltip(context, "TOOLTIP_PHARMACY_INFO", true);
                    target1 = ToolTipHelper.generateNewTooltip(activity, targetView, activity.getString(R.string.tooltip_pharmacy_action_bar_main_text), activity.getString(R.string.tooltip_pharmacy_action_bar_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            // When the info prompt reaches STATE_DISMISSED, the colours tooltip is chained
                            // onto the status icon of the same row.
                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                target1 = null;
                                Methods.saveTooltip(context, "TOOLTIP_PHARMACY_INFO", true);
                                loadTooltipColours(activity, holder.iv_status);

                            }
                        }
                    }).show();
                } else if (target1 == null) {
                    // When the info tooltip was already seen and no prompt is open, the colours
                    // tooltip is tried directly; it still appears only once because of its own
                    // flag.
                    loadTooltipColours(activity, holder.iv_status);
                }
            }
        }
    }

    /**
     * Shows the colours tooltip on the given view only if its flag is unset, saving the flag first
     * and tracking the prompt in target1 like the others.
     */
    private void loadTooltipColours(AppCompatActivity activity, View targetView) {
        if (activity != null && activity instanceof MainActivity && !Methods.readTooltip(context, "TOOLTIP_PHARMACY_COLOURS")) {
            Methods.saveTooltip(context, "TOOLTIP_PHARMACY_COLOURS", true);
            target1 = ToolTipHelper.generateNewTooltip(activity, targetView, activity.getString(R.string.tooltip_pharmacy_colours_main_text), activity.getString(R.string.tooltip_pharmacy_colours_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {
                @Override
                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                    if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                        // Clearing target1 on dismissal keeps canDestroyTooltip from acting on a
                        // prompt that is already gone.
                        target1 = null;
                    }
                }
            }).show();
        }
    }

    @Override
    public int getItemCount() {
        // Must match the length of the array indexed in onBindViewHolder, or RecyclerView would
        // ask for positions outside it.
        return pharmacies.length;
    }

}
