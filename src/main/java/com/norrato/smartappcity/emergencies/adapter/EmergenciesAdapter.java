/*
 * Binds a list of Emergency entries to RecyclerView rows, showing each title in upper case, a
 * formatted phone number and a call icon tinted with the accent colour. Each row's holder keeps
 * the Emergency it was last bound to. Tapping a row logs a statistics event with that entry's id,
 * then passes its phone to the EmergencyClickListener given at construction. The list is stored as
 * given, so item count and binding read whatever that list holds at the time.
 */
package com.norrato.smartappcity.emergencies.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.emergencies.listener.EmergencyClickListener;
import com.norrato.smartappcity.emergencies.models.Emergency;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adaptador de RecyclerView
 */

public class EmergenciesAdapter extends RecyclerView.Adapter<EmergenciesAdapter.ViewHolder> {
	/**
	 * Used only to resolve the accent colour when binding rows.
	 */
	private Context context;
	/**
	 * Inflated for every row; it must contain views with ids tv_title, tv_phone and iv_call, which
	 * the holder looks up.
	 */
	private int itemLayout;
	private ArrayList<Emergency> emergencies;
	/**
	 * Receives the phone number of the tapped row.
	 */
	private EmergencyClickListener mListener;

	public EmergenciesAdapter(Context context, int itemLayout, ArrayList<Emergency> emergencies, EmergencyClickListener mListener) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.emergencies = emergencies;
		this.mListener = mListener;
	}

	@Override
	public EmergenciesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
		return new EmergenciesAdapter.ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(EmergenciesAdapter.ViewHolder holder, int position) {
		// Holders are reused for other positions, so the stored emergency is replaced on every
		// bind; the click handler reads this field at tap time, not at creation.
		Emergency emergency = emergencies.get(position);
		holder.emergency = emergency;
		holder.position = position;
		holder.tv_title.setTypeface(MyApplication.font_regular);
		holder.tv_phone.setTypeface(MyApplication.font_num_light);
		// Upper-casing uses the device's default locale.
		holder.tv_title.setText(emergency.title.toUpperCase(Locale.getDefault()));
		holder.tv_phone.setText(Methods.formatPhone(emergency.phone));
		holder.iv_call.setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public int getItemCount() {
		return emergencies.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tv_title;
		private TextView tv_phone;
		private ImageView iv_call;
		private Emergency emergency;
		int position;

		public ViewHolder(View itemView) {
			super(itemView);

			tv_title = (TextView) itemView.findViewById(R.id.tv_title);
			tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
			iv_call = (ImageView) itemView.findViewById(R.id.iv_call);

			// Set once per holder, it always acts on the emergency most recently bound to that
			// holder.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("item_id", emergency.id);
					Methods.sendStatistics("TelefonosDeInteres_call", bundle);

					mListener.clickEmergency(emergency.phone);
				}
			});
		}
	}

}
