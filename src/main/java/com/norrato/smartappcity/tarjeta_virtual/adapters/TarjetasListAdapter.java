package com.norrato.smartappcity.tarjeta_virtual.adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.general.views.CircleTransformation;
import com.norrato.smartappcity.tarjeta_virtual.fragments.TarjetasListFragment;
import com.norrato.smartappcity.tarjeta_virtual.listeners.TarjetasListListener;
import com.norrato.smartappcity.tarjeta_virtual.models.LogroUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * RecyclerView adapter that shows one row per LogroUser. Each bind asks DatabaseHelper whether the
 * number is active on this device and saved as a favourite, then sets the status text, action
 * buttons and star, and loads a circular avatar with Picasso, falling back to a placeholder.
 * Clicks go through the ViewHolder to TarjetasListListener with the row's number. For an active
 * first row inside a TarjetasListFragment hosted by MainActivity, a timer waits
 * ToolTipHelper.TOOLTIP_DELAY and then shows the unlink tooltip once, remembered through
 * Methods.saveTooltip.
 */
public class TarjetasListAdapter extends RecyclerView.Adapter<TarjetasListAdapter.ViewHolder> {
    /**
     * Used only to reach the hosting TarjetasListFragment and its activity for the tooltip; when
     * it is null or another type, no tooltip is shown.
     */
    private final OnToolipLoaded onToolipLoaded;
    private Context context;
    /**
     * Layout resource inflated for each row; it must contain every view id the ViewHolder looks
     * up.
     */
    private int itemLayout;
    /**
     * The list is held by reference, so getItemCount and binding reflect whatever it contains when
     * they run.
     */
    private ArrayList<LogroUser> users;
    /**
     * Receives every row click; it is called without a null check.
     */
    TarjetasListListener mListener;
    /**
     * The tooltip prompt currently shown, if any. It is cleared when the prompt reports STATE_DISMISSED.
     */
    private MaterialTapTargetPrompt target1;

    public TarjetasListAdapter(Context context, int itemLayout, ArrayList<LogroUser> users,
                               TarjetasListListener mListener, OnToolipLoaded onToolipLoaded) {

        this.context = context;
        this.itemLayout = itemLayout;
        this.users = users;
        this.onToolipLoaded = onToolipLoaded;
        this.mListener = mListener;
    }

    @Override
    public TarjetasListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final LogroUser user = users.get(position);
        // Stored on the holder so onClick can report the number of the row it currently shows.
        holder.currentUser = user;
        holder.position = position;

        // Avatar box is a square a quarter of the screen width, e.g. 1080 px wide gives 270 x 270
        // px for both container and image.
        int width = context.getResources().getDisplayMetrics().widthPixels / 4;
        holder.rl_container_image.getLayoutParams().height = width;
        holder.rl_container_image.getLayoutParams().width = width;
        holder.iv_imagen.getLayoutParams().height = width;
        holder.iv_imagen.getLayoutParams().width = width;

        String numTarjeta = user.number;
        String state = user.state;

        DatabaseHelper dbh = DatabaseHelper.getHelper(context);
        // Both lookups are keyed by the number; "LogroDeporte" is the favourite category string
        // checked.
        boolean alreadyHasFavorite = dbh.existeFavorite(user.number, "LogroDeporte");
        boolean isUserActive = dbh.isUserActive(numTarjeta);

        // si la tarjeta está vinculada se muestran los botones de favorito y desvincular
        if (isUserActive) {
            holder.tv_estado.setText(R.string.card_linked);
            holder.ll_buttons.setVisibility(View.VISIBLE);

            // Only the first row can trigger the tooltip, and only when its number is active here.
            if (position == 0 && onToolipLoaded != null && onToolipLoaded instanceof TarjetasListFragment) {
                final AppCompatActivity activity = (AppCompatActivity) ((TarjetasListFragment) onToolipLoaded).getActivity();

                if (activity != null && activity instanceof MainActivity) {

                    // TimerTask runs on the timer's own thread; cancelling inside run stops it
                    // after one run, and runOnUiThread moves the view work to the main thread.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                initTooltip(holder.iv_unlink);
                                            }
                            });
                        }
                    }, ToolTipHelper.TOOLTIP_DELAY);
                }
            }
        } else {
            // Status strings are matched case-insensitively, so "LOCKED" gives card_locked; null
            // or any other value falls to card_no_active.
            if (state != null && state.equalsIgnoreCase("inactive")) {
                holder.tv_estado.setText(R.string.card_ready_to_activate);
            } else if(state != null && state.equalsIgnoreCase("active")) {
                holder.tv_estado.setText(R.string.card_active_other_device);
            } else if(state != null && state.equalsIgnoreCase("locked")) {
                holder.tv_estado.setText(R.string.card_locked);
            } else {
                holder.tv_estado.setText(R.string.card_no_active);
            }
            // Favourite and unlink buttons are only offered for numbers active on this device.
            holder.ll_buttons.setVisibility(View.GONE);
        }

        // The filled star needs both a saved favourite and an active number; an inactive number
        // shows the plain icon even if saved.
        if (alreadyHasFavorite && isUserActive) {
            holder.iv_favorite.setImageResource(R.drawable.star);
        } else {
            holder.iv_favorite.setImageResource(R.drawable.i_favorito);
        }

        holder.tv_estado.setTypeface(MyApplication.font_regular);
        holder.tv_rol.setTypeface(MyApplication.font_regular);
        holder.tv_name.setTypeface(MyApplication.font_regular);
        holder.tv_number.setTypeface(MyApplication.font_num_light);

        // Name and surnames are lowercased then only the first letter is raised, so "ABC DEF"
        // shows as "Abc def".
        holder.tv_rol.setText(user.rol.toUpperCase(Locale.getDefault()));
        holder.tv_name.setText(StringUtils.capitalize((user.name + " " + user.surnames).toLowerCase(Locale.getDefault())));
        holder.tv_number.setText(numTarjeta);


        String imagen_url = user.image;
        // A null or empty URL goes straight to the placeholder; a failed download reaches the same
        // placeholder and white circle in onError.
        if (imagen_url == null || imagen_url.equalsIgnoreCase(""))
        {
            Picasso.with(context).load(R.drawable.ph_user).fit().centerCrop().transform(new CircleTransformation()).into(holder.iv_imagen);
            holder.rl_container_image.setBackgroundResource(R.drawable.circulo_blanco);
        }
        else {
            Picasso.with(context).load(imagen_url).fit().centerCrop().transform(new CircleTransformation()).into(holder.iv_imagen, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(context).load(R.drawable.ph_user).fit().centerCrop().transform(new CircleTransformation()).into(holder.iv_imagen);
                    holder.rl_container_image.setBackgroundResource(R.drawable.circulo_blanco);
                }
            });
        }
    }

    /**
     * Runs after the timer delay, so it rechecks the fragment's activity because the fragment may
     * have left it meanwhile.
     */
    private void initTooltip(View previusButton)
    {
        if (context != null && onToolipLoaded != null && onToolipLoaded instanceof TarjetasListFragment) {
            AppCompatActivity activity = (AppCompatActivity) ((TarjetasListFragment) onToolipLoaded).getActivity();
            if (activity != null && activity instanceof MainActivity && !Methods.readTooltip(context, "TOOLTIP_DESVINCULAR_TARJETA_LIST"))
            {
                // The flag is saved before the prompt is shown, so it appears at most once per
                // install even if never dismissed.
                Methods.saveTooltip(context, "TOOLTIP_DESVINCULAR_TARJETA_LIST", true);

                MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(activity, previusButton,
                        activity.getString(R.string.tooltip_desvincular_main_text),
                        activity.getString(R.string.tooltip_desvincular_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                    target1 = null;
                                }
                            }
                        });

                builder.setIcon(R.drawable.linked);
                // Tints the prompt icon with the primary colour read from resources.
                builder.setIconDrawableColourFilter(context.getResources().getColor(R.color.colorPrimary));

                target1 = builder.show();
            }
        }
    }


    @Override
    public int getItemCount() {
        // Row count follows the shared list's current size.
        return users.size();
    }


    /**
     * Caches the row views once; the row container, favourite icon and unlink icon all share this
     * holder as their click handler.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout ll_container, ll_buttons;
        private RelativeLayout rl_container_image;
        private TextView tv_rol, tv_name, tv_number, tv_estado;
        private ImageView iv_imagen, iv_favorite, iv_unlink;

        private LogroUser currentUser;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_container = (LinearLayout) itemView.findViewById(R.id.ll_container);
            ll_container.setOnClickListener(this);

            rl_container_image = (RelativeLayout) itemView.findViewById(R.id.rl_container_image);
            tv_rol = (TextView) itemView.findViewById(R.id.tv_rol);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_estado = (TextView) itemView.findViewById(R.id.tv_estado);

            iv_imagen = (ImageView) itemView.findViewById(R.id.iv_imagen);

            ll_buttons = (LinearLayout) itemView.findViewById(R.id.ll_buttons);
            iv_favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
            iv_unlink = (ImageView) itemView.findViewById(R.id.iv_unlink);

            iv_favorite.setOnClickListener(this);
            iv_unlink.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Dispatches by view id, and each branch reports the bound user's number: the row
            // opens it, the star marks it as favourite, the link icon unlinks it.
            int id = v.getId();
            if (id == R.id.ll_container) {
                mListener.clickTarjeta(currentUser.number);
            } else if (id == R.id.iv_favorite) {
                mListener.addFavorite(currentUser.number);
            } else if (id == R.id.iv_unlink) {
                mListener.desvincularTarjeta(currentUser.number);
            }
        }
    }
}
