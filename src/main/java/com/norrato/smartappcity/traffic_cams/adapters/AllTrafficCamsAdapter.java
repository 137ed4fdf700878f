/*
 * Binds a list of TrafficCam objects to grid cells that show each camera's snapshot, name, address
 * and last update, and reports taps back through TrafficCamsListener. Each ViewHolder keeps the
 * camera it was last bound to, so a click sends that camera's id to clickTrafficCam. The cell's
 * image height is recomputed on every bind from the screen width.
 */
package com.norrato.smartappcity.traffic_cams.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.traffic_cams.listeners.TrafficCamsListener;
import com.norrato.smartappcity.traffic_cams.models.TrafficCam;

import java.util.ArrayList;

public class AllTrafficCamsAdapter extends RecyclerView.Adapter<AllTrafficCamsAdapter.ViewHolder>{
    private int itemLayout;
    private Context context;
    private TrafficCamsListener mListener;
    private ArrayList<TrafficCam> trafficCams;
    private Activity activity;

    public AllTrafficCamsAdapter(Activity activity, Context context, int itemLayout, ArrayList<TrafficCam> trafficCams,
                                 TrafficCamsListener mListener){
        this.context = context;
        this.itemLayout = itemLayout;
        this.trafficCams = trafficCams;
        this.activity = activity;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The adapter reads the list it was given, so entries updated in place show up on the next
        // bind.
        final TrafficCam trafficCam = trafficCams.get(position);

        holder.trafficCam = trafficCam;
        holder.position = position;

        holder.tv_last_date.setTypeface(MyApplication.font_num_light_italic);
        holder.tv_name.setTypeface(MyApplication.font_num_regular);
        holder.tv_address.setTypeface(MyApplication.font_num_regular);

        // Removes the last_cam_update prefix that the list screen adds, leaving the formatted
        // date; texts without that prefix stay as they are.
        holder.tv_last_date.setText(trafficCam.last_date.replace(context.getString(R.string.last_cam_update), ""));
        holder.iv_image_cam.setImageBitmap(trafficCam.bmp);
        // The name is the traffic_camera string followed directly by the id, with no separator
        // added here.
        holder.tv_name.setText(context.getString(R.string.traffic_camera) + trafficCam.id);
        holder.tv_address.setText(trafficCam.address);

        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;

        int marginContent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        // Fits a 4:3 image into half the screen width, minus a 20dp margin, using integer division
        // throughout. Example: a 1080px width at density 3 gives 540, then 135, then 405, and 405
        // - 60 = 345px.
        int height = ((screenWidth / 2) / 4) * 3 - marginContent;

        // The image and its container get the same height, so the container matches the image
        // exactly.
        holder.iv_image_cam.getLayoutParams().height = height;
        holder.rl_container_image.getLayoutParams().height = height;
    }

    @Override
    public int getItemCount() {
        return trafficCams.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_name;
        private TextView tv_address;
        private TextView tv_last_date;
        private ImageView iv_image_cam;
        private RelativeLayout rl_container_image;
        int position;
        private TrafficCam trafficCam;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            iv_image_cam = (ImageView)itemView.findViewById(R.id.iv_image_cam);
            tv_last_date = (TextView)itemView.findViewById(R.id.tv_last_date);
            tv_name = (TextView)itemView.findViewById(R.id.tv_name);
            tv_address = (TextView)itemView.findViewById(R.id.tv_address);
            rl_container_image = (RelativeLayout)itemView.findViewById(R.id.rl_container_image);
        }

        @Override
        public void onClick(View v) {
            // Uses the camera from the latest bind, so a recycled holder reports the camera it
            // shows now, not the first one it showed.
            mListener.clickTrafficCam(trafficCam.id);
        }
    }
}
