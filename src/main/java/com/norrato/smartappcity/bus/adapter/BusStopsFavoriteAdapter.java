/*
 * Lists FavoriteBusStop entries in a RecyclerView, each row showing the line code on a badge in
 * the line colour, a bus_line caption in that colour and the stop name. onBindViewHolder stores
 * the entry on the holder, and a tap passes that entry's line code, colour string and stop code to
 * the ClickBusStopListener, the same callback shape that BusStopsAdapter uses.
 */
package com.norrato.smartappcity.bus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.listener.ClickBusStopListener;
import com.norrato.smartappcity.bus.models.FavoriteBusStop;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

public class BusStopsFavoriteAdapter extends RecyclerView.Adapter<BusStopsFavoriteAdapter.ViewHolder> {

	private int itemLayout;
	private ArrayList<FavoriteBusStop> busStops;
	private ClickBusStopListener mListener;
	private Context context;

	public BusStopsFavoriteAdapter(Context context, int itemLayout, ArrayList<FavoriteBusStop> busStops, ClickBusStopListener mListener) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.busStops = busStops;
		this.mListener=mListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		FavoriteBusStop busStop = busStops.get(position);
		holder.favoriteBusStop = busStop;
		holder.position = position;
		holder.tv_line_code.setTypeface(MyApplication.font_num_regular);
		holder.tv_linea.setTypeface(MyApplication.font_num_regular);
		holder.tv_desc.setTypeface(MyApplication.font_light);
		String line_code=busStop.code_line;
		holder.tv_line_code.setText(line_code);
		// parseColor throws IllegalArgumentException for an unrecognised colour string; the
		// resulting int tints both the badge background and the caption.
		int color_line = Color.parseColor(busStop.color_line);
		holder.tv_line_code.setBackgroundColor(color_line);
		holder.tv_linea.setText(context.getString(R.string.bus_line)+" "+line_code);
		holder.tv_linea.setTextColor(color_line);
		holder.tv_desc.setText(busStop.stop_name);
		// The single-argument setTextSize takes scaled pixels, so the description is set to 14sp
		// regardless of the size in the layout.
		holder.tv_desc.setTextSize(14);
	}

	@Override
	public int getItemCount() {
		return busStops.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private FavoriteBusStop favoriteBusStop;
		TextView tv_line_code;
		TextView tv_linea;
		TextView tv_desc;
		int position;
		public ViewHolder(View itemView) {
			super(itemView);
			tv_line_code=(TextView) itemView.findViewById(R.id.tv_line_code);
			tv_linea=(TextView) itemView.findViewById(R.id.tv_linea);
			tv_desc=(TextView) itemView.findViewById(R.id.tv_desc);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(final View v) {
			// Reads the entry stored by the last bind; mListener must be non-null, as it is called
			// unchecked.
			mListener.clickBusStop(this.favoriteBusStop.code_line,this.favoriteBusStop.color_line,this.favoriteBusStop.code_stop);
		}
	}
}
