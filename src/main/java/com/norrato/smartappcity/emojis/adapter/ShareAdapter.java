/*
 * Shows a grid of resolved app entries as square cells. Each cell's icon and label are loaded
 * through the supplied PackageManager. Clicking a cell passes that ResolveInfo to the
 * ShareClickListener. The list and PackageManager are supplied by the caller, and the adapter only
 * reads them.
 */
package com.norrato.smartappcity.emojis.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.emojis.listener.ShareClickListener;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    private List<ResolveInfo> mApps;
    private ShareClickListener mListener;
    private PackageManager pm;


    public ShareAdapter(Context context, int itemLayout, List<ResolveInfo> mApps, PackageManager pm, ShareClickListener mListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.mApps = mApps;
        this.pm = pm;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        viewHolder.appInfo = mApps.get(i);
        viewHolder.position = i;

        // The cell side is a third of the screen width. For example, 1080 px gives 360.
        int alto = context.getResources().getDisplayMetrics().widthPixels / 3;
        viewHolder.ll_container.getLayoutParams().height = alto;
        viewHolder.ll_container.getLayoutParams().width = alto;

        // The icon is half the cell, so 360 gives 180. The width assignment's value is reused for
        // the height to keep it square.
        alto = viewHolder.iv_app.getLayoutParams().width = alto / 2;
        viewHolder.iv_app.getLayoutParams().height = alto;

        // The icon and label are resolved from the PackageManager on every bind, on the calling UI
        // thread.
        viewHolder.iv_app.setImageDrawable(viewHolder.appInfo.loadIcon(pm));
        viewHolder.tv_app.setText(viewHolder.appInfo.loadLabel(pm));
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    /**
     * The holder keeps the bound ResolveInfo so a click reports the item from the latest bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_container;
        int position;
        private ImageView iv_app;
        private TextView tv_app;
        private ResolveInfo appInfo;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_container = (LinearLayout) itemView.findViewById(R.id.ll_container);
            ll_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be non-null, since it is called directly.
                    mListener.onShare(appInfo);
                }
            });
            iv_app = (ImageView) itemView.findViewById(R.id.iv_app);
            tv_app = (TextView) itemView.findViewById(R.id.tv_app);
        }
    }
}
