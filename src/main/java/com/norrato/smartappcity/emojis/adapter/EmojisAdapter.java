/*
 * Binds a list of Emoji items into square grid cells and loads each cell's image with Picasso. A
 * local file in the external-storage emoji folder takes precedence over the remote icon URL. The
 * remote URL is tried only when a connection is available; otherwise the optional
 * ConnectionListener is told false. A progress spinner stays visible until Picasso reports success
 * or error. Clicking a cell passes the bound emoji's icon and id to the EmojisClickListener.
 */
package com.norrato.smartappcity.emojis.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.emojis.listener.EmojisClickListener;
import com.norrato.smartappcity.emojis.models.Emoji;
import com.norrato.smartappcity.general.listener.ConnectionListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class EmojisAdapter extends RecyclerView.Adapter<EmojisAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    private ArrayList<Emoji> emojis;
    private EmojisClickListener mListener;
    private ConnectionListener connectionListener;


    public EmojisAdapter(Context context, int itemLayout, ArrayList<Emoji> emojis, EmojisClickListener mListener, ConnectionListener connectionListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.emojis = emojis;
        this.mListener = mListener;
        this.connectionListener = connectionListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        viewHolder.emoji = emojis.get(i);
        viewHolder.position = i;

        // The cell side is a third of the screen width, matching a three-column grid, so cells are
        // square. For example, 1080 px gives 360.
        int alto = context.getResources().getDisplayMetrics().widthPixels / 3;
        viewHolder.ll_container.getLayoutParams().height = alto;
        viewHolder.ll_container.getLayoutParams().width = alto;

        // The image gets three quarters of the cell. Integer division happens first, so for a 1000
        // px screen the cell is 333 and the image is 333/4*3 = 83*3 = 249, not 249.75.
        alto = viewHolder.iv_emoji.getLayoutParams().width = alto / 4 * 3;
        viewHolder.iv_emoji.getLayoutParams().height = alto;

        viewHolder.pb_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), android.graphics.PorterDuff.Mode.SRC_ATOP);

        //////// CARGA DE IMAGENES //////////
        viewHolder.pb_loading.setVisibility(View.VISIBLE);

        // The local file name is whatever follows the last '/'. For example, "a/b/smile.png" gives
        // "smile.png", and a string with no slash gives the whole string. The icon must be
        // non-null here, because the null check below comes too late for this line.
        String file_name = viewHolder.emoji.icon.substring(viewHolder.emoji.icon.lastIndexOf("/") + 1);
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + MyApplication.FOLDER_EMOJIS + "/" + file_name);
        // A copy already on external storage is used without needing a connection.
        if (folder.exists()) {
            Picasso.with(context).load(folder).fit().fit().into(viewHolder.iv_emoji, new Callback() {
                @Override
                public void onSuccess() {
                    // The spinner is hidden on error as well as on success, so a failed load
                    // leaves an empty image with no spinner.
                    viewHolder.pb_loading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    viewHolder.pb_loading.setVisibility(View.GONE);
                }
            });
        } else {
            if (Methods.checkConnection(context)) {
                String url_emoji = viewHolder.emoji.icon;
                // With a null or empty URL nothing is loaded and the spinner stays visible.
                if (url_emoji != null && !url_emoji.equalsIgnoreCase("")) {
                    Picasso.with(context).load(url_emoji).fit().fit().into(viewHolder.iv_emoji, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.pb_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            viewHolder.pb_loading.setVisibility(View.GONE);
                        }
                    });
                }
            }else{
                // The listener is optional. Without a connection no image is requested, so the
                // spinner remains shown.
                if (connectionListener != null) {
                    connectionListener.onConnectionChange(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    /**
     * The bound emoji is kept on the holder so the click handler reads whichever item was bound
     * most recently after recycling.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout ll_container;
        int position;
        private ImageView iv_emoji;
        private ProgressBar pb_loading;
        private Emoji emoji;

        public ViewHolder(View itemView) {
            super(itemView);

            pb_loading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            ll_container = (RelativeLayout) itemView.findViewById(R.id.ll_container);
            ll_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the emoji at click time rather than at holder creation, because
                    // onBindViewHolder replaces it on every rebind.
                    mListener.onShareEmoji(emoji.icon, emoji.id);
                }
            });
            iv_emoji = (ImageView) itemView.findViewById(R.id.iv_emoji);
        }
    }
}
