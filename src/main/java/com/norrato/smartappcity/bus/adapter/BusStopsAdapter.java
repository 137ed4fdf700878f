/*
 * Draws the stops of one bus line as a vertical route diagram: each row has a stop marker with
 * connector segments above and below in the line colour, and the first and last stops get a larger
 * marker and lose their outer segment. getItemViewType sorts rows into start, end and middle, and
 * onBindViewHolder sizes and styles each row from that type. It then overrides the row for stops
 * whose code is in TabsLineStopsFragment.busLocation, showing a tinted bus icon instead of the
 * circle. For the other stops it may schedule a first-run tap-target prompt, kept in target1 so
 * canDestroyTooltip can close it; taps report the line, colour and stop code to the
 * ClickBusStopListener.
 */
package com.norrato.smartappcity.bus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.fragments.BusLineStopsFragment;
import com.norrato.smartappcity.bus.fragments.TabsLineStopsFragment;
import com.norrato.smartappcity.bus.listener.ClickBusStopListener;
import com.norrato.smartappcity.bus.models.BusStopsLine;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class BusStopsAdapter extends RecyclerView.Adapter<BusStopsAdapter.ViewHolder> {

	private int itemLayout;
	private ArrayList<BusStopsLine> busStopsLines;
	private ClickBusStopListener mListener;
	private Context context;
	private String color_line;
	/**
	 * Row types returned by getItemViewType; onCreateViewHolder inflates the same layout for all
	 * three, so the type only steers styling in onBindViewHolder.
	 */
	final int POSITION_INICIO = 0;
	final int POSITION_END = 1;
	final int POSITION_MIDDLE = 2;
	/**
	 * Prompt currently shown by initTooltip, or null; cleared by canDestroyTooltip and when the
	 * prompt reports STATE_DISMISSED.
	 */
	private MaterialTapTargetPrompt target1;
	/**
	 * Chooses the tooltip key and secondary text; stays false when the five-argument constructor
	 * is used.
	 */
	private boolean fromWidget;

	public BusStopsAdapter(Context context, int itemLayout, ArrayList<BusStopsLine> busStopsLines, String color_line, ClickBusStopListener mListener) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.busStopsLines = busStopsLines;
		this.mListener=mListener;
		this.color_line=color_line;
	}

	public BusStopsAdapter(Context context, int itemLayout, ArrayList<BusStopsLine> busStopsLines, String color_line, ClickBusStopListener mListener,boolean fromWidget) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.busStopsLines = busStopsLines;
		this.mListener=mListener;
		this.color_line=color_line;
		this.fromWidget=fromWidget;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public int getItemViewType(int position) {

		// Start is tested first, so a one-item list gets the start style; with 5 stops, 0 is
		// start, 4 is end and 1 to 3 are middle.
		if (position == POSITION_INICIO) {
			return POSITION_INICIO;
		}

		if (position == (busStopsLines.size() - 1)) {
			return POSITION_END;
		}
		return POSITION_MIDDLE;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		final BusStopsLine busStopLine = this.busStopsLines.get(position);
		holder.busStopLine = busStopLine;
		holder.position = position;
		int type = getItemViewType(position);
		String stop_name=busStopLine.big_desc;
		holder.tv_stop_name.setText(stop_name);
		// Sizes are converted from dp to pixels with the screen density and truncated: at density
		// 2.0 the highlighted marker is 23dp = 46px, start and end markers 20dp = 40px, middle
		// markers 14dp = 28px, and the circle stroke 2dp = 4px.
		int tv_stop_name_textSize_big = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, context.getResources().getDisplayMetrics());
		int circle_big = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
		int circle_little = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
		int dp_1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());

		// The colour string is parsed on every bind; an unrecognised value makes parseColor throw
		// IllegalArgumentException.
		int color_line = Color.parseColor(this.color_line);
		holder.v_line_sup.setBackgroundColor(color_line);
		holder.v_line_inf.setBackgroundColor(color_line);
		final String code_stop=busStopLine.code_stop;
		int textColor= context.getResources().getColor(R.color.textColorDark);
		// Every branch sets both segment visibilities and all three marker sizes because holders
		// are recycled and would otherwise keep the previous row's layout; the top segment is
		// hidden on the start row and the bottom one on the end row, so the route line stops at
		// the terminals.
		switch (type) {
			case POSITION_INICIO:
				holder.tv_stop_name.setTypeface(MyApplication.font_regular);
				holder.tv_stop_name.setTextColor(textColor);
				holder.v_stop_circle.getLayoutParams().height=circle_big;
				holder.v_stop_circle.getLayoutParams().width=circle_big;
				holder.rl_container.getLayoutParams().height = circle_big;
				holder.rl_container.getLayoutParams().width= circle_big;
				holder.iv_bus.getLayoutParams().height = circle_big;
				holder.iv_bus.getLayoutParams().width= circle_big;
				holder.v_line_sup.setVisibility(View.INVISIBLE);
				holder.v_line_inf.setVisibility(View.VISIBLE);
				break;
			case POSITION_END:
				holder.tv_stop_name.setTypeface(MyApplication.font_regular);
				holder.tv_stop_name.setTextColor(textColor);
				holder.rl_container.getLayoutParams().height = circle_big;
				holder.rl_container.getLayoutParams().width= circle_big;
				holder.v_stop_circle.getLayoutParams().height=circle_big;
				holder.v_stop_circle.getLayoutParams().width=circle_big;
				holder.iv_bus.getLayoutParams().height = circle_big;
				holder.iv_bus.getLayoutParams().width= circle_big;
				holder.v_line_sup.setVisibility(View.VISIBLE);
				holder.v_line_inf.setVisibility(View.INVISIBLE);
				break;
			case POSITION_MIDDLE:
				holder.tv_stop_name.setTypeface(MyApplication.font_light);
				holder.tv_stop_name.setTextColor(textColor);
				holder.rl_container.getLayoutParams().height = circle_little;
				holder.rl_container.getLayoutParams().width= circle_little;
				holder.v_stop_circle.getLayoutParams().height=circle_little;
				holder.v_stop_circle.getLayoutParams().width=circle_little;
				holder.iv_bus.getLayoutParams().height = circle_little;
				holder.iv_bus.getLayoutParams().width= circle_little;
				holder.v_line_sup.setVisibility(View.VISIBLE);
				holder.v_line_inf.setVisibility(View.VISIBLE);
				break;
		}

		// Highlighted stops override the switch's sizes and font with the 23dp size and bold text
		// in the line colour, and show the bus drawable tinted through SRC_ATOP while hiding the
		// circle.
		if(TabsLineStopsFragment.busLocation.contains(code_stop)){
			holder.tv_stop_name.setTypeface(MyApplication.font_bold);
			holder.tv_stop_name.setTextColor(color_line);
			holder.rl_container.getLayoutParams().height= tv_stop_name_textSize_big;
			holder.rl_container.getLayoutParams().width= tv_stop_name_textSize_big;
			holder.v_stop_circle.getLayoutParams().height=tv_stop_name_textSize_big;
			holder.v_stop_circle.getLayoutParams().width=tv_stop_name_textSize_big;
			holder.iv_bus.getLayoutParams().height= tv_stop_name_textSize_big;
			holder.iv_bus.getLayoutParams().width= tv_stop_name_textSize_big;
			holder.iv_bus.setImageResource(R.drawable.location_bus_list);
			holder.iv_bus.setColorFilter(color_line, PorterDuff.Mode.SRC_ATOP);
			holder.iv_bus.setVisibility(View.VISIBLE);
			holder.v_stop_circle.setVisibility(View.INVISIBLE);
		}else {
			// Both marker views get their visibility set here too, so a recycled holder that was
			// highlighted goes back to showing the circle.
			holder.iv_bus.setVisibility(View.INVISIBLE);
			holder.v_stop_circle.setVisibility(View.VISIBLE);
			holder.v_stop_circle.setBackgroundResource(R.drawable.circulo_parada);
			// The cast requires circulo_parada to be a shape drawable; its outline is stroked in
			// the line colour at 2dp and filled white.
			GradientDrawable gd = (GradientDrawable)holder.v_stop_circle.getBackground();
			gd.setStroke(dp_1, color_line);
			gd.setColor(context.getResources().getColor(android.R.color.white));

			// The prompt is only offered when the listener is a BusLineStopsFragment attached to a
			// MainActivity; each such bind schedules its own one-shot Timer.
			if(mListener!=null && mListener instanceof BusLineStopsFragment) {
				final AppCompatActivity activity=(AppCompatActivity) ((BusLineStopsFragment) mListener).getActivity();
				if(activity instanceof MainActivity && activity!=null) {
					final Timer timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							// Timer runs its tasks on its own background thread, so the timer is
							// cancelled to end that thread, and the prompt is built on the UI
							// thread through runOnUiThread.
							timer.cancel();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									initTooltip(holder.iv_bus);
								}
							});
						}
					};
					timer.schedule(timerTask, ToolTipHelper.TOOLTIP_DELAY);
				}
			}
		}
	}

	/**
	 * Closes the current prompt if there is one: isClose false calls dismiss, true calls finish,
	 * and either way the reference is dropped and true is returned; with no prompt it returns
	 * false, so the caller can tell whether anything was closed.
	 */
	public boolean canDestroyTooltip(boolean isClose){
		if(target1!=null) {

			if(!isClose) {
				target1.dismiss();
			}else {
				target1.finish();
			}
			target1=null;
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Shows the tap-target prompt anchored on target only when Methods.readTooltip returns false
	 * for the current key (widget or normal); the flag is saved as true before the prompt is
	 * built, and the shown prompt is kept in target1. The listener and activity checks are
	 * repeated because the fragment may have left its activity during the delay.
	 */
	private void initTooltip(View target){
		if(context!=null && mListener!=null && mListener instanceof BusLineStopsFragment) {
			final AppCompatActivity activity = (AppCompatActivity) ((BusLineStopsFragment) mListener).getActivity();
			if(activity!=null && activity instanceof MainActivity) {
				if(fromWidget) {
					if(!Methods.readTooltip(context,"TOOLTIP_BUSES_CLICK_STOP_WIDGET")) {
						Methods.saveTooltip(context,"TOOLTIP_BUSES_CLICK_STOP_WIDGET",true);
						target1 = ToolTipHelper.generateNewTooltip(activity, target, activity.getString(R.string.tooltip_bus_stop_main_text), activity.getString(R.string.tooltip_bus_stop_secondary_text_widget), new MaterialTapTargetPrompt.PromptStateChangeListener() {
							@Override
							public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
								// On STATE_DISMISSED the reference is dropped, after which
								// canDestroyTooltip returns false.
								if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
									target1 = null;
								}
							}
						}).show();
					}
				}
				else{
					if(!Methods.readTooltip(context,"TOOLTIP_BUSES_CLICK_STOP_NORMAL")) {
						Methods.saveTooltip(context,"TOOLTIP_BUSES_CLICK_STOP_NORMAL",true);
						target1 = ToolTipHelper.generateNewTooltip(activity, target, activity.getString(R.string.tooltip_bus_stop_main_text), activity.getString(R.string.tooltip_bus_stop_secondary_text_normal), new MaterialTapTargetPrompt.PromptStateChangeListener() {
							@Override
							public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
								if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
									target1 = null;
								}
							}
						}).show();
					}
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return busStopsLines.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private BusStopsLine busStopLine;
		View v_stop_circle;
		View v_line_sup;
		View v_line_inf;
		TextView tv_stop_name;
		RelativeLayout rl_container;
		ImageView iv_bus;
		int position;

		public ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			rl_container=(RelativeLayout) itemView.findViewById(R.id.rl_container);
			tv_stop_name=(TextView) itemView.findViewById(R.id.tv_stop_name);
			v_stop_circle = itemView.findViewById(R.id.v_stop_circle);
			v_line_sup =itemView.findViewById(R.id.v_line_sup);
			v_line_inf =itemView.findViewById(R.id.v_line_inf);
			iv_bus=(ImageView)itemView.findViewById(R.id.iv_bus);
		}

		@Override
		public void onClick(final View v) {
			// Reports the stop from the holder's last bound entry, together with the adapter's
			// colour string rather than the parsed int; mListener must be non-null, as it is
			// called unchecked.
			mListener.clickBusStop(busStopLine.code_line,color_line,busStopLine.code_stop);
		}
	}
}
