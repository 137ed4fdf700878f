/*
 * Lists BusLine entries in a RecyclerView: each row shows the line code on a badge coloured with
 * the line colour, a bus_line caption in that colour and the long name. onBindViewHolder stores
 * the entry on the holder, and the holder's click handler reads that stored entry to pass its code
 * and colour string to the ClickBusLineListener.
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
import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

public class BusLinesAdapter extends RecyclerView.Adapter<BusLinesAdapter.ViewHolder> {

	private int itemLayout;
	private ArrayList<BusLine> busLines;
	private ClickBusLineListener mListener;
	private Context context;

	public BusLinesAdapter(Context context, int itemLayout, ArrayList<BusLine> busLines, ClickBusLineListener mListener) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.busLines = busLines;
		this.mListener=mListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		BusLine busLine = busLines.get(position);
		holder.busLine = busLine;
		holder.position = position;
		holder.tv_line_code.setTypeface(MyApplication.font_num_regular);
		holder.tv_linea.setTypeface(MyApplication.font_num_regular);
		holder.tv_desc.setTypeface(MyApplication.font_num_light);
		String line_code=busLine.line_code;
		holder.tv_line_code.setText(line_code);
		// parseColor throws IllegalArgumentException for an unrecognised colour string; the same
		// int feeds both the badge background and the caption text colour.
		int color_line = Color.parseColor(busLine.color_code);
		holder.tv_line_code.setBackgroundColor(color_line);
		holder.tv_linea.setText(context.getString(R.string.bus_line)+" "+line_code);
		holder.tv_linea.setTextColor(color_line);
		holder.tv_desc.setText(busLine.big_name);
	}

	@Override
	public int getItemCount() {
		return busLines.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private BusLine busLine;
		TextView tv_line_code;
		TextView tv_linea;
		TextView tv_desc;
		int position;

		public ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			tv_line_code=(TextView) itemView.findViewById(R.id.tv_line_code);
			tv_linea=(TextView) itemView.findViewById(R.id.tv_linea);
			tv_desc=(TextView) itemView.findViewById(R.id.tv_desc);
		}

		@Override
		public void onClick(final View v) {
			// Uses the entry saved in onBindViewHolder, so it reports whatever item this holder
			// was last bound to; mListener must be non-null, as it is called unchecked.
			mListener.clickBusLine(busLine.line_code,busLine.color_code);
		}
	}
}
