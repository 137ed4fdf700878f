/*
 * Shows BusLineTime entries in a RecyclerView, each row with the line code on a badge tinted in
 * the line colour, a bus_line caption in that colour, a description and a time. onCreateViewHolder
 * inflates the layout given to the constructor, and onBindViewHolder fills the holder from the
 * list entry at its position. A tap looks the entry up again by adapter position and hands its
 * code and colour string to the ClickBusLineListener. The list is stored by reference, so
 * getItemCount follows whatever the caller puts in it.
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
import com.norrato.smartappcity.bus.listener.ClickBusLineListener;
import com.norrato.smartappcity.bus.models.BusLineTime;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

public class BusLineTimeAdapter extends RecyclerView.Adapter<BusLineTimeAdapter.ViewHolder> {

	private int itemLayout;
	private ArrayList<BusLineTime> busLineTime;
	private Context context;
	private ClickBusLineListener listener;

	/**
	 * context is used only to resolve the bus_line string while binding; the listener may be null,
	 * in which case taps do nothing.
	 */
	public BusLineTimeAdapter(Context context, int itemLayout, ArrayList<BusLineTime> busLineTime, ClickBusLineListener listener) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.busLineTime = busLineTime;
		this.listener = listener;
	}

	@Override
	public BusLineTimeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(BusLineTimeAdapter.ViewHolder holder, final int position) {
		BusLineTime busLineTime = this.busLineTime.get(position);
		holder.busLineTime = busLineTime;
		holder.position = position;
		holder.tv_line_code.setTypeface(MyApplication.font_num_regular);
		holder.tv_linea.setTypeface(MyApplication.font_num_regular);
		holder.tv_desc.setTypeface(MyApplication.font_num_light);
		holder.tv_time.setTypeface(MyApplication.font_num_regular);
		String line_code=busLineTime.code_line;
		holder.tv_line_code.setText(line_code);
		// Color.parseColor throws IllegalArgumentException when color_code is not a colour string
		// it recognises, such as "#RRGGBB", so one bad entry fails the bind.
		int color_line = Color.parseColor(busLineTime.color_code);
		holder.tv_line_code.setBackgroundColor(color_line);
		holder.tv_linea.setText(context.getString(R.string.bus_line)+" "+line_code);
		holder.tv_linea.setTextColor(color_line);
		holder.tv_desc.setText(busLineTime.big_name);
		holder.tv_time.setText(busLineTime.time);
	}

	@Override
	public int getItemCount() {
		return busLineTime.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private BusLineTime busLineTime;
		TextView tv_line_code;
		TextView tv_linea;
		TextView tv_desc;
		TextView tv_time;
		int position;
		public ViewHolder(View itemView) {
			super(itemView);
			tv_line_code=(TextView) itemView.findViewById(R.id.tv_line_code);
			tv_linea=(TextView) itemView.findViewById(R.id.tv_linea);
			tv_desc=(TextView) itemView.findViewById(R.id.tv_desc);
			tv_time=(TextView) itemView.findViewById(R.id.tv_time);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(final View v) {
			// The position is read at click time instead of using the bound position field,
			// because rows can move after binding; NO_POSITION means the holder is no longer tied
			// to an item, so the click is ignored.
			int pos=getAdapterPosition();
			if(pos!=RecyclerView.NO_POSITION){
				BusLineTime clickbus=BusLineTimeAdapter.this.busLineTime.get(pos);
				if(clickbus!=null && listener!=null){
					listener.clickBusLine(clickbus.code_line,clickbus.color_code);
				}
			}
		}
	}

}
