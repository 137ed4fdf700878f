/*
 * Builds the rows of the commerce list. Each row gets favourite state, the sector, and a deal
 * count from DatabaseHelper, plus the commerce's own fields, and loads a header image through
 * Picasso, falling back to the sector image and then to a plain colour with the name's initial.
 * Row clicks are forwarded to a ClickCommerceListener. When the first row binds inside a
 * CommercesFragment hosted by MainActivity, a delayed chain of two one-time tap-target tooltips
 * starts and ends by calling onTooltipLoaded. target1 tracks the prompt currently shown so that
 * canDestroyTooltip can close it from outside.
 */
package com.norrato.smartappcity.commerces.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.fragments.CommercesFragment;
import com.norrato.smartappcity.commerces.listener.ClickCommerceListener;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.commerces.models.CommerceSector;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class CommercesAdapter extends RecyclerView.Adapter<CommercesAdapter.ViewHolder> {
    private ArrayList<Commerce> commerces;
    private int itemLayout;
    private Context context;
    /**
     * Set only in the constructor: true when both stored credential strings are non-empty. It is
     * passed to the deals query, so the deal count shown depends on it.
     */
    private boolean hasCardLoyalty = false;
    private ClickCommerceListener mListenerClick;
    private OnToolipLoaded onToolipLoaded;

    /**
     * Prompt currently on screen, or null. Both tooltip steps set it when they show a prompt and
     * clear it on dismissal, and canDestroyTooltip also clears it.
     */
    private MaterialTapTargetPrompt target1;

    public CommercesAdapter(Context context, int itemLayout, ArrayList<Commerce> commerces, ClickCommerceListener mListenerClick, OnToolipLoaded onToolipLoaded) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.commerces = commerces;
        this.mListenerClick = mListenerClick;
        this.onToolipLoaded = onToolipLoaded;

        // Preferences are read once here, so a later sign-in or sign-out has no effect on
        // hasCardLoyalty until a new adapter is created.
        SharedPreferences appPreferences = context.getSharedPreferences(
                "preferences_user", Context.MODE_PRIVATE);

        String username = appPreferences.getString("preferences_comm_user_email", "");
        String password = appPreferences.getString("preferences_comm_user_password", "");

        if (username == null || username.equalsIgnoreCase("") || password == null || password.equalsIgnoreCase("")){
            hasCardLoyalty = false;
        }else {
            hasCardLoyalty = true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Commerce mCommerce = commerces.get(position);

        // holder.commerce is assigned before the null check. A null entry therefore leaves the
        // holder with a null commerce, and onClick then ignores taps on that row.
        holder.commerce = mCommerce;
        holder.position = position;

        if(mCommerce == null){
            return;
        }
        final String commerce_id = mCommerce.id;

        // Three database lookups run on every bind: favourite state, sector and deal list. Because
        // onBindViewHolder runs on the UI thread, their cost adds directly to scrolling time.
        DatabaseHelper db = DatabaseHelper.getHelper(context);

        boolean fav = db.existeFavorite(commerce_id, "Commerce");

        // Both branches set the drawable and the filter explicitly, because recycled holders keep
        // whatever tint a previous row applied. The star is shown untinted, and the outline icon
        // is tinted with highlightIcon.
        if(fav){
            holder.iv_add_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.star));
            holder.iv_add_favorite.clearColorFilter();
        }else{
            holder.iv_add_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.i_favorito));
            holder.iv_add_favorite.setColorFilter(context.getResources().getColor(R.color.highlightIcon), PorterDuff.Mode.SRC_ATOP);
        }

        holder.iv_phone.setColorFilter(context.getResources().getColor(R.color.highlightIcon), PorterDuff.Mode.SRC_ATOP);

        String latitude = mCommerce.latitude;
        String longitude = mCommerce.longitude;

        // The location icon is enabled only when both coordinates are non-null and pass
        // Methods.validateLocation; otherwise it is greyed out and made non-clickable. onClick
        // validates the coordinates again before acting.
        if(latitude!=null && longitude!=null && Methods.validateLocation(latitude, longitude)){
            holder.iv_location.setColorFilter(context.getResources().getColor(R.color.highlightIcon), PorterDuff.Mode.SRC_ATOP);
            holder.iv_location.setClickable(true);
            holder.iv_location.setEnabled(true);
        }else{
            holder.iv_location.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
            holder.iv_location.setClickable(false);
            holder.iv_location.setEnabled(false);
        }

        // The sector returned here is used below for its name and url_image without a null check,
        // so every commerce's sector_id must exist in the database.
        CommerceSector commerce_sector = db.getCommerceSectorById(mCommerce.sector_id);

        holder.tv_name.setTypeface(MyApplication.font_regular);
        holder.tv_address.setTypeface(MyApplication.font_num_light);
        holder.tv_phone.setTypeface(MyApplication.font_num_light);
        holder.tv_sector_name.setTypeface(MyApplication.font_light);
        holder.tv_inicial.setTypeface(MyApplication.font_light);
        holder.tv_distance.setTypeface(MyApplication.font_num_regular);
        holder.tv_service_type.setTypeface(MyApplication.font_num_light);
        holder.tv_num_deals.setTypeface(MyApplication.font_num_light);

        // The badge shows the length of the deals array. For example, 3 deals show "3". With zero
        // deals the area is set to INVISIBLE rather than GONE, so the row layout keeps its space.
        int num_commerce_deals = db.getAllCommercesDealsByCommerceId(hasCardLoyalty, commerce_id).length;

        if(num_commerce_deals > 0){
            holder.tv_num_deals.setText(num_commerce_deals+"");
            holder.ll_deals.setVisibility(View.VISIBLE);
        }else {
            holder.ll_deals.setVisibility(View.INVISIBLE);
        }

        // service_type must be non-null. The comparison ignores case: "comercioOfertas" gets the
        // premium label and style, "gratuito" hides the label, and any other value gets the
        // standard label and style.
        String service_type = mCommerce.service_type;

        if (service_type.equalsIgnoreCase("comercioOfertas")){
            holder.tv_service_type.setVisibility(View.VISIBLE);
            holder.tv_service_type.setText(R.string.comm_service_premium);
            holder.tv_service_type.setTextColor(context.getResources().getColor(R.color.color_premium));
            holder.tv_service_type.setBackgroundResource(R.drawable.bg_service_type_premium);
        }else if(service_type.equalsIgnoreCase("gratuito")){
            holder.tv_service_type.setVisibility(View.INVISIBLE);
            holder.tv_service_type.setText(R.string.comm_service_basic);
        }else{
            holder.tv_service_type.setVisibility(View.VISIBLE);
            holder.tv_service_type.setText(R.string.comm_service_standard);
            holder.tv_service_type.setTextColor(context.getResources().getColor(R.color.color_standard));
            holder.tv_service_type.setBackgroundResource(R.drawable.bg_service_type_standard);
        }

        // The initial is the first character of the name, upper-cased. For example, "bar luna"
        // gives "B". An empty name leaves whatever text the holder already had.
        if (!TextUtils.isEmpty(mCommerce.name) && mCommerce.name.length() > 0) {
            holder.tv_inicial.setText(mCommerce.name.substring(0, 1).toUpperCase(Locale.getDefault()));
        }

        double distance = mCommerce.distance;

        // Distance appears only when it is positive. For example, 1.5 is formatted by "###0.00" as
        // "1.50" followed by the kms string, with the decimal separator taken from the default
        // locale. A zero or negative distance hides the view with GONE.
        if (distance!=0 && distance > 0){
            holder.tv_distance.setVisibility(View.VISIBLE);

            DecimalFormat df = new DecimalFormat("###0.00");

            holder.tv_distance.setText(df.format(distance) + context.getString(R.string.kms));
        }else{
            holder.tv_distance.setVisibility(View.GONE);
        }

        String name = mCommerce.name.toUpperCase(Locale.getDefault());

        holder.tv_name.setText(name);
        // The address is lower-cased and then only its first character is capitalized. For
        // example, "CALLE MAYOR 5" becomes "Calle mayor 5".
        holder.tv_address.setText(StringUtils.capitalize(mCommerce.address.toLowerCase(Locale.getDefault())));


        final int color = context.getResources().getColor(R.color.colorPrimaryCity);

        holder.tv_sector_name.setText(commerce_sector.name.toUpperCase(Locale.getDefault()));
        holder.tv_phone.setText(Methods.formatPhone(mCommerce.phone));

        // The spinner is tinted white and shown before any image work starts. Every success,
        // fallback and no-image path below hides it again.
        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources()
                .getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        holder.pb_image_loading.setVisibility(View.VISIBLE);

        final String url_header = mCommerce.url_image;
        final String url_sector = commerce_sector.url_image;

        // The header image is used only for non-"gratuito" commerces with a non-empty URL. If that
        // load fails, the sector image is tried. With no usable header URL the sector image is
        // loaded directly, and with neither URL the row gets a coloured background and the
        // initial.
        if (url_header != null && !url_header.equalsIgnoreCase("")
                && !mCommerce.service_type.equalsIgnoreCase("gratuito")) {
            Picasso.with(context).load(url_header).fit().centerCrop().into(holder.iv_image,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pb_image_loading.setVisibility(View.GONE);
                            holder.tv_inicial.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // Fall back to the sector image
                            loadImageSector(url_sector, holder, color);
                        }
                    });
        }else if(url_sector != null && !url_sector.equalsIgnoreCase("")){
            loadImageSector(url_sector, holder, color);

        }else {
            holder.iv_image.setBackgroundColor(color);
            holder.tv_inicial.setVisibility(View.VISIBLE);
            holder.pb_image_loading.setVisibility(View.GONE);
            // Cancelling clears any Picasso request still pending for this recycled ImageView, so
            // an image loaded for an earlier binding cannot land on this row.
            Picasso.with(context).cancelRequest(holder.iv_image);
            holder.iv_image.setImageDrawable(null);
        }

        // Only the first row starts the tooltip chain, and only when the callback is a
        // CommercesFragment attached to MainActivity. Each rebinding of position 0 schedules
        // another run; once both tooltips are marked as seen, a run only calls onTooltipLoaded.
        if(position == 0
                && onToolipLoaded!=null
                && onToolipLoaded instanceof CommercesFragment) {
            final AppCompatActivity activity = (AppCompatActivity) ((CommercesFragment)onToolipLoaded).getActivity();
            if (activity!=null && activity instanceof MainActivity){
                // The Timer fires once after ToolTipHelper.TOOLTIP_DELAY on its own background
                // thread and cancels itself. The prompt is then posted to the UI thread because it
                // creates and shows views.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initTooltip(holder.tv_service_type, holder);
                            }
                        });
                    }
                },ToolTipHelper.TOOLTIP_DELAY);
            }
        }
    }

    /**
     * Loads the sector image into the row. On success the spinner and initial are hidden. On
     * failure, or with no URL, the image is cleared and the row shows the primary colour with the
     * initial.
     */
    private void loadImageSector(String url_sector, final CommercesAdapter.ViewHolder holder, final int color) {
        if (url_sector != null && !url_sector.equalsIgnoreCase("")) {
            Picasso.with(context).load(url_sector).fit().centerCrop().into(
                    holder.iv_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pb_image_loading.setVisibility(View.GONE);
                            holder.tv_inicial.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.pb_image_loading.setVisibility(View.GONE);

                            holder.iv_image.setImageDrawable(null);

                            holder.iv_image.setBackgroundColor(color);
                            holder.tv_inicial.setVisibility(View.VISIBLE);
                        }
                    });
        }else{
            holder.iv_image.setBackgroundColor(color);
            holder.pb_image_loading.setVisibility(View.GONE);
            holder.tv_inicial.setVisibility(View.VISIBLE);
            holder.iv_image.setImageDrawable(null);
        }
    }

    /**
     * First step of the chain, anchored on the service-type label. If this tooltip was already
     * seen, it goes straight to the deals tooltip, so the chain always reaches
     * loadNumOffersTooltip.
     */
    private void initTooltip(View view, final CommercesAdapter.ViewHolder holder) {
        if (context!=null && onToolipLoaded != null
                && onToolipLoaded instanceof CommercesFragment) {
            final AppCompatActivity activity = (AppCompatActivity)((CommercesFragment)onToolipLoaded).getActivity();

            if(activity!=null && activity instanceof MainActivity) {

                if (!Methods.readTooltip(context, "TOOLTIP_EVENT_DETAIL_MORE")) {
                    // The seen flag is saved before the prompt is shown, so the tooltip is not
                    // offered again even if the prompt is closed without reaching the dismissed
                    // state.
                    Methods.saveTooltip(context, "TOOLTIP_EVENT_DETAIL_MORE", true);

                    MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(activity,
                            view,
                            activity.getString(R.string.tooltip_commerce_type_main_text),
                            activity.getString(R.string.tooltip_commerce_type_secondary_text),
                            new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                    // Only STATE_DISMISSED moves the chain on; all other state changes are
                                    // ignored.
                                    if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                        // target1 is cleared first so that canDestroyTooltip does
                                        // not act on a prompt that has already closed.
                                        target1 = null;

                                        loadNumOffersTooltip(activity, holder);
                                    }
                                }
                            });

                    builder.setIcon(R.drawable.premium);
                    builder.setIconDrawableColourFilter(context.getResources().getColor(R.color.colorPrimary));

                    target1 = builder.show();
                }else{
                    loadNumOffersTooltip(activity, holder);
                }
            }
        }
    }

    /**
     * Second tooltip, anchored on the deals area. onTooltipLoaded is called either when this
     * prompt reaches STATE_DISMISSED or at once if the tooltip was already seen, so the fragment is told
     * in both cases.
     */
    private void loadNumOffersTooltip(AppCompatActivity activity, final CommercesAdapter.ViewHolder holder) {
        if (!Methods.readTooltip(context, "TOOLTIP_COMMERCES_NUM_OFFERS")) {
            Methods.saveTooltip(context, "TOOLTIP_COMMERCES_NUM_OFFERS", true);

            MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(activity,
                    holder.ll_deals,
                    activity.getString(R.string.tooltip_commerce_num_offers_main_text),
                    activity.getString(R.string.tooltip_commerce_num_offers_secondary_text),
                    new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                target1 = null;

                                onToolipLoaded.onTooltipLoaded();
                            }
                        }
                    });

            builder.setIcon(R.drawable.ofertas_tooltip);
            builder.setIconDrawableColourFilter(context.getResources().getColor(R.color.colorPrimary));

            target1 = builder.show();
        }else{
            onToolipLoaded.onTooltipLoaded();
        }
    }

    /**
     * Returns true when a tracked prompt existed and closes it; returns false when none is
     * tracked. With finalize false, dismiss() passes through the library's dismissed state, which
     * the listeners above answer by moving the chain on. With finalize true, finish() ends in the
     * finished state, which those listeners ignore, so the chain stops.
     */
    public boolean canDestroyTooltip(boolean finalize){
        if(target1 != null){
            if(!finalize) {
                target1.dismiss();
            }else{
                target1.finish();
            }

            target1 = null;

            return true;
        }
        return false;
    }


    @Override
    public int getItemCount() {
        return commerces.size();
    }

    /**
     * Views are looked up once per holder. The holder itself is the click listener for the info
     * area, the deals area, and the favourite, phone and location icons.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        private ImageView iv_image;
        private ImageView iv_favorite;
        private ImageView iv_add_favorite;
        private ImageView iv_phone;
        private ImageView iv_location;
        private ImageView iv_show_deals;

        private TextView tv_name;
        private TextView tv_inicial;
        private TextView tv_address;
        private TextView tv_phone;
        private TextView tv_sector_name;
        private TextView tv_service_type;
        private TextView tv_distance;
        private TextView tv_num_deals;

        private ProgressBar pb_image_loading;

        private LinearLayout ll_info;
        private LinearLayout ll_deals;

        private Commerce commerce;

        int position;

        public ViewHolder(View view){
            super(view);

            ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
            ll_deals = (LinearLayout) view.findViewById(R.id.ll_deals);
            ll_info.setOnClickListener(this);
            ll_deals.setOnClickListener(this);

            pb_image_loading = (ProgressBar) view.findViewById(R.id.pb_image_loading);

            tv_service_type = (TextView) view.findViewById(R.id.tv_service_type);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_inicial = (TextView) view.findViewById(R.id.tv_inicial);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            tv_sector_name = (TextView) view.findViewById(R.id.tv_sector_name);
            tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            tv_num_deals = (TextView) view.findViewById(R.id.tv_num_deals);

            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            iv_favorite = (ImageView) view.findViewById(R.id.iv_favorite);

            iv_add_favorite = (ImageView) view.findViewById(R.id.iv_add_favorite);
            iv_add_favorite.setOnClickListener(this);

            iv_phone = (ImageView) view.findViewById(R.id.iv_phone);
            iv_phone.setOnClickListener(this);

            iv_location = (ImageView) view.findViewById(R.id.iv_location);
            iv_show_deals = (ImageView) view.findViewById(R.id.iv_show_deals);
            iv_location.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A null commerce comes from binding a null list entry, and taps on such a row are
            // ignored.
            if (commerce == null) {
                return;
            }
            switch (v.getId()){
                // The info and deals areas open the same commerce; the boolean tells the listener
                // which of the two areas was tapped.
                case R.id.ll_info:
                    mListenerClick.clickCommerce(commerce.id, false);
                    break;
                case R.id.ll_deals:
                    mListenerClick.clickCommerce(commerce.id, true);
                    break;
                case R.id.iv_add_favorite:
                    // The favourite action passes the bound position and this holder to the
                    // listener along with the commerce id.
                    mListenerClick.addFavorite(commerce.id, position, this);
                    break;
                case R.id.iv_phone:
                    mListenerClick.callCommerce(commerce.phone);
                    break;
                case R.id.iv_location:
                    // The coordinates are checked again here, in addition to the disabled state
                    // set during bind.
                    if(Methods.validateLocation(commerce.latitude, commerce.longitude)) {
                        mListenerClick.showLocation(commerce.id);
                    }
                    break;
            }
        }
    }
}
