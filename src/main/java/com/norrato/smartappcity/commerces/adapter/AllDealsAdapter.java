/*
 * Binds an array of mixed items to a RecyclerView and picks each row's layout and fill logic from
 * the item's type_object. A -1 item gets the banner layout; deals, loyalty promos and events share
 * itemLayout and are filled by loadDeal, loadPromos and loadEvents. Deals and promos show a live
 * countdown: startTimer keeps one Timer per ViewHolder, which posts the holder's tick to the UI
 * thread every second, and an attach listener stops and resumes it. A top banner can schedule a
 * loyalty tooltip, held in target1 until it is dismissed or canDestroyTooltip closes it.
 */
package com.norrato.smartappcity.commerces.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.fragments.AllDealsFragment;
import com.norrato.smartappcity.commerces.listener.ClickAllDealListener;
import com.norrato.smartappcity.commerces.models.CommEvents;
import com.norrato.smartappcity.commerces.models.Deals;
import com.norrato.smartappcity.commerces.models.DealsSuperClass;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class AllDealsAdapter extends RecyclerView.Adapter<AllDealsAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    /**
     * Backing array: its length is the item count and each element's type_object is the view type,
     * so no entry may be null.
     */
    private DealsSuperClass[] deals;
    private ClickAllDealListener mListenerClick;
    /**
     * hasCardLoyalty false is one condition for the loyalty tooltip; hasLoyaltyActive shows the
     * type icon on promo rows.
     */
    private boolean hasCardLoyalty, hasLoyaltyActive;

    /**
     * Set only by the second constructor; when it is null or not an AllDealsFragment, no tooltip
     * is ever scheduled.
     */
    private OnToolipLoaded onHidePromptListener;
    /**
     * View type for banner rows; because types come from type_object, a banner item must carry -1
     * there.
     */
    private final int TYPE_BANNER = -1;
    /**
     * The prompt currently on screen, or null; it is cleared on dismissal and by
     * canDestroyTooltip.
     */
    private MaterialTapTargetPrompt target1;

    /**
     * Leaves onHidePromptListener null, so an adapter built this way never shows the loyalty
     * tooltip.
     */
    public AllDealsAdapter(Context context, int itemLayout, DealsSuperClass[] deals, ClickAllDealListener mListenerClick, boolean hasCardLoyalty, boolean hasLoyaltyActive) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.deals = deals;
        this.mListenerClick = mListenerClick;
        this.hasCardLoyalty = hasCardLoyalty;
        this.hasLoyaltyActive = hasLoyaltyActive;
    }

    public AllDealsAdapter(Context context, int itemLayout, DealsSuperClass[] deals, ClickAllDealListener mListenerClick, boolean hasCardLoyalty, boolean hasLoyaltyActive, OnToolipLoaded onHidePromptListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.deals = deals;
        this.mListenerClick = mListenerClick;
        this.hasCardLoyalty = hasCardLoyalty;
        this.hasLoyaltyActive = hasLoyaltyActive;
        this.onHidePromptListener = onHidePromptListener;
    }

    /**
     * Banner rows (viewType -1) get item_commerce_banner and every other type gets the caller's
     * itemLayout. The holder receives the type so it looks up only the views that layout has.
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        if (viewType == TYPE_BANNER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commerce_banner, parent, false);
            final ViewHolder vh = new ViewHolder(v, viewType);
            return vh;
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            final ViewHolder vh = new ViewHolder(v, viewType);
            return vh;
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        int type = getItemViewType(position);
        DealsSuperClass dsc = this.deals[position];

        // The item and position are stored on the holder: the deal tick compares holder.deal with
        // the bound item, and onClick reports this stored position.
        holder.deal = dsc;
        holder.position = position;

        // Row height is 1.5 times a third of the screen width, with integer division: at 1080 px
        // wide, shortWidth is 360 and the height is 360 + 180 = 540 px.
        int width = context.getResources().getDisplayMetrics().widthPixels;

        int shortWidth = width / 3;
        holder.rl_container.getLayoutParams().height = shortWidth + (shortWidth / 2);



        holder.tv_title.setTypeface(MyApplication.font_num_bold);
        holder.tv_description.setTypeface(MyApplication.font_num_regular);

        // Banner holders never look up the highlight and countdown views, so those fields are null
        // there and may only be touched for other types.
        if (type != TYPE_BANNER) {
            holder.tv_highlight.setTypeface(MyApplication.font_regular);
            holder.tv_texto_finaliza.setTypeface(MyApplication.font_num_bold);
            holder.tv_dias.setTypeface(MyApplication.font_num_regular);
            holder.tv_horas.setTypeface(MyApplication.font_num_regular);
            holder.tv_minutos.setTypeface(MyApplication.font_num_regular);
            holder.tv_segundos.setTypeface(MyApplication.font_num_regular);
        }
        else {
            // The banner arrow is tinted white and passed to Methods.animaIconoInfinite on every
            // bind.
            holder.iv_flecha.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            Methods.animaIconoInfinite(context, holder.iv_flecha);
        }

        // 1 = deal, 3 = loyalty promo, 2 = event
        if (type == DealsSuperClass.TYPE_DEAL) {
            loadDeal(holder, dsc);
        }
        else if (type == DealsSuperClass.TYPE_PROMO) {
            loadPromos(holder, dsc);
        }
        else if (type == DealsSuperClass.TYPE_EVENT) {
            loadEvents(holder, dsc);
        }


        // Only the banner at position 0 schedules the tooltip, and only when the listener is an
        // AllDealsFragment hosted by a MainActivity. Each such bind starts a new one-shot Timer,
        // and initTooltip's checks decide whether a prompt appears.
        if (position == 0 && getItemViewType(position) == TYPE_BANNER && onHidePromptListener != null && onHidePromptListener instanceof AllDealsFragment) {
            final AppCompatActivity activity = ((AppCompatActivity) ((AllDealsFragment) onHidePromptListener).getActivity());
            if (activity != null && activity instanceof MainActivity) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // A TimerTask runs on the Timer's background thread, so the prompt is
                        // built on the UI thread through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initTooltip(holder.iv_deal_image);
                            }
                        });

                    }
                }, ToolTipHelper.TOOLTIP_DELAY);
            }
        }


    }

    /**
     * Shows the loyalty prompt only for users without a loyalty card whose TOOLTIP_DEALS_LOYALTY
     * flag reads false. It checks the fragment and activity again because getActivity can return
     * null once the delay has passed.
     */
    private void initTooltip(View anchor) {
        if (context != null && onHidePromptListener != null && onHidePromptListener instanceof AllDealsFragment) {
            AppCompatActivity activity = ((AppCompatActivity) ((AllDealsFragment) onHidePromptListener).getActivity());
            if (activity != null && activity instanceof MainActivity) {

                if (!hasCardLoyalty && !Methods.readTooltip(context, "TOOLTIP_DEALS_LOYALTY")) {

                    // The flag is saved before the prompt is shown, so the prompt counts as seen
                    // even if the user never touches it.
                    Methods.saveTooltip(context, "TOOLTIP_DEALS_LOYALTY", true);

                    MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(activity, anchor, activity.getString(R.string.tooltip_deals_loyalty_main_text), activity.getString(R.string.tooltip_deals_loyalty_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            // On STATE_DISMISSED the stored prompt is dropped so canDestroyTooltip reports
                            // no open prompt, and the listener is notified.
                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                target1 = null;
                                onHidePromptListener.onTooltipLoaded();
                            }
                        }
                    });
                    builder.setIcon(R.drawable.icon_negocios_2);
                    builder.setIconDrawableColourFilter(context.getResources().getColor(R.color.colorAccent));

                    // show() returns the prompt, which is kept so canDestroyTooltip can close it
                    // later.
                    target1 = builder.show();
                }

            }
        }

    }

    /**
     * Closes an open prompt and reports whether one was open: dismiss() when currentFragment is
     * false, finish() when it is true. target1 is cleared in both cases, so a second call returns
     * false.
     */
    public boolean canDestroyTooltip(boolean currentFragment) {
        if (target1 != null) {
            if (!currentFragment)
                target1.dismiss();
            else
                target1.finish();
            target1 = null;
            return true;
        }
        else
            return false;
    }

    /**
     * Replaces any running timer on the holder, then ticks at once and every 1000 ms. The tick is
     * stored so the attach listener can restart it. Each run is posted through tv_texto_finaliza
     * so it executes on the UI thread; that view exists only in non-banner holders, which are the
     * only callers.
     */
    private void startTimer(final ViewHolder holder, final Runnable tick) {
        stopTimer(holder);
        holder.tick = tick;
        holder.timer = new Timer();
        holder.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                holder.tv_texto_finaliza.post(tick);
            }
        }, 0, 1000);
    }

    /**
     * A null timer marks the holder as not ticking, which the attach listener checks before
     * restarting.
     */
    private void stopTimer(ViewHolder holder) {
        if (holder.timer != null) {
            holder.timer.cancel();
            holder.timer = null;
        }
    }

    /**
     * Fills a deal row. Favourites (found by existeFavorite with kind "Deal") count against
     * use_start_at/use_finish_at; other deals count against start_at/finish_at. Before the start
     * the label is usala_en or deals_reserva and the count runs to the start; after it the label
     * is usala_hasta or deals_finaliza and the count runs to the end.
     */
    private void loadDeal(final ViewHolder holder, DealsSuperClass dsc) {

        final Deals deal = (Deals) dsc;

        final String id_deal = deal.id;

        // Shows the four count views again, because a recycled holder may come from an event row
        // that hid them.
        holder.tv_dias.setVisibility(View.VISIBLE);
        holder.tv_horas.setVisibility(View.VISIBLE);
        holder.tv_minutos.setVisibility(View.VISIBLE);
        holder.tv_segundos.setVisibility(View.VISIBLE);
        holder.iv_icono_tipo.setVisibility(View.GONE);

        final boolean isFavorite = DatabaseHelper.getHelper(context).existeFavorite(id_deal, "Deal");

        final String start;
        if (isFavorite) start = deal.use_start_at;
        else start = deal.start_at;

        final String end;
        if (isFavorite) end = deal.use_finish_at;
        else end = deal.finish_at;

        // The first fill happens here so the row is not blank before the timer's first posted tick
        // runs.
        if (Methods.isStarted(start)) {
            holder.tv_texto_finaliza.setText((isFavorite ? R.string.usala_hasta : R.string.deals_finaliza));
            Methods.getTiempoHastaFin(end, holder.tv_dias, holder.tv_horas, holder.tv_minutos, holder.tv_segundos);
        }
        else {
            holder.tv_texto_finaliza.setText((isFavorite ? R.string.usala_en : R.string.deals_reserva));
            Methods.getTiempoHastaInicio(start, holder.tv_dias, holder.tv_horas, holder.tv_minutos, holder.tv_segundos);
        }

        startTimer(holder, new Runnable() {
                    @Override
                    public void run() {

                        // Dates are read again from holder.deal on each tick, so a rebound holder
                        // counts down for its current item. isFavorite keeps the value from this
                        // bind, so a tick left from an earlier bind does nothing.
                        if (holder.deal != deal) return;
                        String start1;
                        if (isFavorite) start1 = ((Deals) holder.deal).use_start_at;
                        else start1 = ((Deals) holder.deal).start_at;

                        String end;
                        if (isFavorite) end = ((Deals) holder.deal).use_finish_at;
                        else end = ((Deals) holder.deal).finish_at;

                        if (Methods.isStarted(start1)) Methods.getTiempoHastaFin(end, holder.tv_dias, holder.tv_horas, holder.tv_minutos, holder.tv_segundos);
                        else Methods.getTiempoHastaInicio(start1, holder.tv_dias, holder.tv_horas, holder.tv_minutos, holder.tv_segundos);

                    }
                });

        holder.tv_highlight.setText(deal.highlight);
        // Commerce name and title are upper-cased with the device's default locale.
        holder.tv_title.setText(deal.comm_commerce_name.toUpperCase(Locale.getDefault()));
        holder.tv_description.setText(deal.title.toUpperCase(Locale.getDefault()));

        // The spinner is tinted colorPrimaryCity and stays visible until Picasso's callback
        // reports success or error.
        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), android.graphics.PorterDuff.Mode.SRC_ATOP);
        holder.pb_image_loading.setVisibility(View.VISIBLE);
        String url = deal.url_image;
        // With a null or empty URL the placeholder is drawn directly; on a load error the
        // placeholder replaces the failed image, center-cropped.
        if (url != null && !url.equalsIgnoreCase("")) {
            Picasso.with(context).load(url).fit().fit().placeholder(R.drawable.ph_ofertas).into(holder.iv_deal_image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                    Picasso.with(context).load(R.drawable.ph_ofertas).fit().centerCrop().into(holder.iv_deal_image);
                }
            });
        }
        else {
            holder.pb_image_loading.setVisibility(View.GONE);
            Picasso.with(context).load(R.drawable.ph_ofertas).fit().centerCrop().into(holder.iv_deal_image);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type_object is the view type, so the banner's -1 and each DealsSuperClass
        // type get their own holder setup.
        return deals[position].type_object;

    }

    /**
     * Fills a loyalty promo row like a deal, but always against start_at/finish_at with
     * deals_finaliza or deals_reserva as the label. The type icon shows only when
     * hasLoyaltyActive, and the highlight is hidden.
     */
    private void loadPromos(final ViewHolder holder, DealsSuperClass dsc) {
        final LoyaltyPromo deal = (LoyaltyPromo) dsc;

        holder.tv_dias.setVisibility(View.VISIBLE);
        holder.tv_horas.setVisibility(View.VISIBLE);
        holder.tv_minutos.setVisibility(View.VISIBLE);
        holder.tv_segundos.setVisibility(View.VISIBLE);
        holder.iv_icono_tipo.setVisibility(hasLoyaltyActive? View.VISIBLE: View.GONE);

        final String start = deal.start_at;
        final String end = deal.finish_at;

        if (Methods.isStarted(start)) {
            holder.tv_texto_finaliza.setText(R.string.deals_finaliza);
            Methods.getTiempoHastaFin(end, holder.tv_dias, holder.tv_horas, holder.tv_minutos, holder.tv_segundos);
        }
        else {
            holder.tv_texto_finaliza.setText(R.string.deals_reserva);
            Methods.getTiempoHastaInicio(start, holder.tv_dias, holder.tv_horas, holder.tv_minutos, holder.tv_segundos);
        }

        startTimer(holder, new Runnable() {
                    @Override
                    public void run() {

                        String start1 = ((LoyaltyPromo) holder.deal).start_at;
                        String end1 = ((LoyaltyPromo) holder.deal).finish_at;

                        if (Methods.isStarted(start1)) Methods.getTiempoHastaFin(end1, holder.tv_dias, holder.tv_horas, holder.tv_minutos, holder.tv_segundos);
                        else Methods.getTiempoHastaInicio(start1, holder.tv_dias, holder.tv_horas, holder.tv_minutos, holder.tv_segundos);

                    }
                });

        holder.tv_highlight.setVisibility(View.GONE);
        holder.tv_title.setText(deal.nombre_comercio.toUpperCase(Locale.getDefault()));
        holder.tv_description.setText(deal.name.toUpperCase(Locale.getDefault()));

        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), android.graphics.PorterDuff.Mode.SRC_ATOP);
        holder.pb_image_loading.setVisibility(View.VISIBLE);

        int color = context.getResources().getColor(R.color.colorPrimaryCity);
        String url = deal.url_image;
        if (url != null && !url.equalsIgnoreCase("")) {
            Picasso.with(context).load(url).fit().fit().placeholder(R.drawable.ph_ofertas).into(holder.iv_deal_image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                    Picasso.with(context).load(R.drawable.ph_ofertas).fit().centerCrop().into(holder.iv_deal_image);
                }
            });
        }
        else {
            // Without an image URL the view gets a colorPrimaryCity background behind the
            // placeholder.
            holder.iv_deal_image.setBackgroundColor(color);
            holder.pb_image_loading.setVisibility(View.GONE);
            Picasso.with(context).load(R.drawable.ph_ofertas).fit().centerCrop().into(holder.iv_deal_image);
        }
    }

    /**
     * Fills an event row with no countdown: the four count views and the type icon are hidden, and
     * no timer is started here. Before the start, the highlight shows day, short month and hour on
     * three lines; after it, the highlight is invisible but keeps its space.
     */
    private void loadEvents(final ViewHolder holder, DealsSuperClass dsc) {

        final CommEvents deal = (CommEvents) dsc;

        final String id_deal = deal.id;

        holder.tv_dias.setVisibility(View.GONE);
        holder.tv_horas.setVisibility(View.GONE);
        holder.tv_minutos.setVisibility(View.GONE);
        holder.tv_segundos.setVisibility(View.GONE);
        holder.iv_icono_tipo.setVisibility(View.GONE);

        final String start = deal.start_at;
        final String end = deal.finish_at;

        if (Methods.isStarted(start)) {
            holder.tv_highlight.setVisibility(View.INVISIBLE);
        }
        else {
            holder.tv_highlight.setVisibility(View.VISIBLE);

            String dia = Methods.getDayLongDate(start);
            // Only the first three letters of the month are kept and upper-cased: a month text of
            // "marzo" becomes "MAR".
            String mes = Methods.getMonthLongDate(start).substring(0, 3).toUpperCase(Locale.getDefault());
            String hora = Methods.getHourDate(start);
            // The hours string is appended straight after the hour, with no separator.
            holder.tv_highlight.setText(dia + "\n" + mes + "\n" + hora + context.getString(R.string.hours));
        }

        // When start and end texts match (ignoring case), the end label is hidden; otherwise it
        // shows event_ends and, on a second line, the end date without the time.
        if (start.equalsIgnoreCase(end)) {
            holder.tv_texto_finaliza.setVisibility(View.GONE);
        }
        else {
            holder.tv_texto_finaliza.setVisibility(View.VISIBLE);

            holder.tv_texto_finaliza.setText(context.getString(R.string.event_ends) + "\n" + Methods.formatFechaSinHora(context, end));
        }

        holder.tv_title.setText(deal.comm_commerce_name.toUpperCase(Locale.getDefault()));
        holder.tv_description.setText(deal.title.toUpperCase(Locale.getDefault()));

        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), android.graphics.PorterDuff.Mode.SRC_ATOP);
        holder.pb_image_loading.setVisibility(View.VISIBLE);
        String url = deal.url_image;
        if (url != null && !url.equalsIgnoreCase("")) {
            Picasso.with(context).load(url).fit().fit().placeholder(R.drawable.ph_eventos).into(holder.iv_deal_image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                    Picasso.with(context).load(R.drawable.ph_eventos).fit().centerCrop().into(holder.iv_deal_image);
                }
            });
        }
        else {
            holder.pb_image_loading.setVisibility(View.GONE);
            Picasso.with(context).load(R.drawable.ph_eventos).fit().centerCrop().into(holder.iv_deal_image);
        }

    }

    @Override
    public int getItemCount() {
        // One row for each array element, the banner included.
        return deals.length;
    }

    /**
     * Holds the row's views plus its countdown state; the Timer and its tick live here, so each
     * row drives only its own countdown.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The bound item and its position are written on every bind and read by onClick.
         */
        private DealsSuperClass deal;
        private RelativeLayout rl_container;
        private LinearLayout ll_container;
        private ImageView iv_deal_image;
        private TextView tv_title;
        private TextView tv_description;
        private TextView tv_highlight;
        private TextView tv_texto_finaliza;
        private TextView tv_dias, tv_horas, tv_minutos, tv_segundos;
        private ProgressBar pb_image_loading;
        private View v_velo_negro;
        private ImageView iv_icono_tipo;
        private ImageView iv_flecha;
        /**
         * The running countdown timer, or null when stopped. tick is the last Runnable given to
         * startTimer and survives stopTimer, so a re-attach can resume it.
         */
        private Timer timer;
        private Runnable tick;


        int position;


        /**
         * tipo decides which views are looked up: banner holders find only the shared views and
         * iv_flecha; other holders find the countdown views and register the attach listener.
         */
        public ViewHolder(View itemView, int tipo) {
            super(itemView);

            itemView.setOnClickListener(this);

            rl_container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            ll_container = (LinearLayout) itemView.findViewById(R.id.ll_container);

            iv_deal_image = (ImageView) itemView.findViewById(R.id.iv_deal_image);

            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);

            if (tipo != TYPE_BANNER) {
                tv_highlight = (TextView) itemView.findViewById(R.id.tv_highlight);
                tv_texto_finaliza = (TextView) itemView.findViewById(R.id.tv_texto_finaliza);
                tv_dias = (TextView) itemView.findViewById(R.id.tv_dias);
                tv_horas = (TextView) itemView.findViewById(R.id.tv_horas);
                tv_minutos = (TextView) itemView.findViewById(R.id.tv_minutos);
                tv_segundos = (TextView) itemView.findViewById(R.id.tv_segundos);
                pb_image_loading = (ProgressBar) itemView.findViewById(R.id.pb_image_loading);
                v_velo_negro = itemView.findViewById(R.id.v_velo_negro);
                iv_icono_tipo = (ImageView) itemView.findViewById(R.id.iv_icono_tipo);
                // Stops ticking while the row is off screen and resumes on re-attach, but only
                // when a tick was set and no timer is running, so a row never runs two timers.
                itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        if (tick != null && timer == null) startTimer(ViewHolder.this, tick);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        stopTimer(ViewHolder.this);
                    }
                });
            }
            else {
                iv_flecha = (ImageView) itemView.findViewById(R.id.iv_flecha);
            }
        }

        /**
         * Reports the type, the item's id and the bound position. A banner reports a null id, and
         * a type_object outside the four handled values produces no callback.
         */
        @Override
        public void onClick(View v) {
            int type = deal.type_object;

            if (type != TYPE_BANNER) {
                switch (type) {
                    case DealsSuperClass.TYPE_DEAL:
                        mListenerClick.clickElement(deal.type_object, ((Deals) deal).id, position);
                        break;
                    case DealsSuperClass.TYPE_EVENT:
                        mListenerClick.clickElement(deal.type_object, ((CommEvents) deal).id, position);
                        break;
                    case DealsSuperClass.TYPE_PROMO:
                        mListenerClick.clickElement(deal.type_object, ((LoyaltyPromo) deal).id, position);
                        break;
                }
            }
            else mListenerClick.clickElement(deal.type_object, null, position);
        }


    }



}
