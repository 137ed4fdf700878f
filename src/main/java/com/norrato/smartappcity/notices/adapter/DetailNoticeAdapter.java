/*
 * Binds notices into timeline rows. Each row shows a status circle, connector views to the next
 * row, the date, title and text, and optional location, file and web buttons. The circle and
 * connectors depend on the row's position: first and last rows get a 10 dp circle coloured by
 * state, and middle rows get a smaller light circle. Button taps go to DetailNoticeListener with
 * the value of the notice last bound to that row.
 */
package com.norrato.smartappcity.notices.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.notices.listener.DetailNoticeListener;
import com.norrato.smartappcity.notices.models.Notice;

import java.util.ArrayList;

/**
 * Adaptador para los avisos
 * 
 */
public class DetailNoticeAdapter extends  RecyclerView.Adapter<DetailNoticeAdapter.ViewHolder>{

	private ArrayList<Notice> notices;
	private int itemLayout;
	private Context context;
	private DetailNoticeListener mListener;

	/**
	 * The listener must be non-null, because the button handlers call it without checking.
	 */
	public DetailNoticeAdapter(Context context, int itemLayout,
			ArrayList<Notice> notices, DetailNoticeListener listener) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.notices = notices;
		this.mListener = listener;
	}

	@Override
	public int getItemCount() {
		return notices.size();
	}

	@Override
	public DetailNoticeAdapter.ViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				itemLayout, viewGroup, false);
		return new ViewHolder(view);

	}

	/**
	 * Click handlers are attached once per holder, so they read the notice field when tapped, not
	 * when created. After recycling they act on the newly bound notice.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		private Notice notice;
		int position;
		private TextView tv_fecha_aviso;
		private TextView tv_titulo_aviso;
		private TextView tv_descripcion_aviso;
		private RelativeLayout rl_location;
		private RelativeLayout rl_file;
		private RelativeLayout rl_web;
		private View v_circulo_estado;
		private View v_fin_aviso;
		private View v_fin;

		public ViewHolder(View itemView) {
			super(itemView);
			tv_fecha_aviso = (TextView) itemView
					.findViewById(R.id.tv_fecha_aviso);
			tv_titulo_aviso = (TextView) itemView
					.findViewById(R.id.tv_titulo_aviso);
			tv_descripcion_aviso = (TextView) itemView
					.findViewById(R.id.tv_descripcion_aviso);
			rl_location = (RelativeLayout) itemView
					.findViewById(R.id.rl_location);
			rl_file = (RelativeLayout) itemView.findViewById(R.id.rl_file);
			rl_web = (RelativeLayout) itemView.findViewById(R.id.rl_web);
			v_circulo_estado = itemView
					.findViewById(R.id.v_circulo_estado);
			v_fin_aviso=itemView.findViewById(R.id.v_fin_aviso);
			v_fin=itemView.findViewById(R.id.v_fin);
			
			rl_location.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.clickLocation(notice.notice_parent_id);
				}
			});
			
			rl_file.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.clickFile(notice.url_file);
				}
			});
			
			rl_web.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.clickWeb(notice.link);
				}
			});

		}
	}

	@Override
	public void onBindViewHolder(DetailNoticeAdapter.ViewHolder viewHolder,
			int i) {

		// The circle size, colour and connector visibility are set in every branch because holders
		// are recycled. A holder last used for a middle row (8 dp, connectors shown) must be fully
		// reset when reused for the last row.
		Notice notice = notices.get(i);
		viewHolder.notice = notice;
		viewHolder.position = i;
		int state=viewHolder.notice.state;

		//Pintar cabecera
		if (viewHolder.position == 0) {
			//Si solo hay uno
			if(viewHolder.position == notices.size()-1){
				// A single notice gets no connector views, whatever its state.
				viewHolder.v_circulo_estado.setBackgroundResource(state == 0 ? R.drawable.circulo_naranja_av : R.drawable.circulo_verde_av);
				viewHolder.v_fin_aviso.setVisibility(View.GONE);
				viewHolder.v_fin.setVisibility(View.GONE);

			}else {
				// State 0 draws the orange circle; any other value draws the green one.
				if (state == 0) {
					viewHolder.v_circulo_estado.setBackgroundResource(R.drawable.circulo_naranja_av);
				} else {
					viewHolder.v_circulo_estado.setBackgroundResource(R.drawable.circulo_verde_av);
				}
				viewHolder.v_fin_aviso.setVisibility(View.VISIBLE);
				viewHolder.v_fin.setVisibility(View.VISIBLE);
			}

			//Tamaño circulo
			int pixels=((int) android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));
			viewHolder.v_circulo_estado.getLayoutParams().width=pixels;
			viewHolder.v_circulo_estado.getLayoutParams().height=pixels;
		//Si es el último	
		} else if(viewHolder.position==notices.size()-1){
				if (state == 0) {
					viewHolder.v_circulo_estado.setBackgroundResource(R.drawable.circulo_naranja_av);
				} else {
					viewHolder.v_circulo_estado.setBackgroundResource(R.drawable.circulo_verde_av);
				}
				
				//Tamaño circulo
				int pixels=((int) android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));
				viewHolder.v_circulo_estado.getLayoutParams().width=pixels;
				viewHolder.v_circulo_estado.getLayoutParams().height=pixels;
				viewHolder.v_fin_aviso.setVisibility(View.GONE);
				viewHolder.v_fin.setVisibility(View.GONE);
			
		}else{
		//Pintar otros 
			viewHolder.v_circulo_estado.setBackgroundResource(R.drawable.circulo_naranja_claro_av);
			int pixels=((int) android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));
			viewHolder.v_circulo_estado.getLayoutParams().width=pixels;
			viewHolder.v_circulo_estado.getLayoutParams().height=pixels;
			viewHolder.v_fin_aviso.setVisibility(View.VISIBLE);
			viewHolder.v_fin.setVisibility(View.VISIBLE);
		}

		// Aplicamos las fuentes
		viewHolder.tv_fecha_aviso.setTypeface(MyApplication.font_num_regular);
		viewHolder.tv_titulo_aviso.setTypeface(MyApplication.font_regular);
		viewHolder.tv_descripcion_aviso.setTypeface(MyApplication.font_light);

		// The date comes from start_at, formatted by Methods.formatFechaEventSchedule.
		viewHolder.tv_fecha_aviso.setText(Methods.formatFechaEventSchedule(context, notice.start_at));
		viewHolder.tv_titulo_aviso.setText(notice.title);
		viewHolder.tv_descripcion_aviso.setText(notice.text);
		
		String link=notice.link;
		String file=notice.url_file;
		String latitud=notice.latitude;
		String longitud=notice.longitude;
		
		// The web button is hidden when the link is null, empty, or the literal text "null" in any
		// letter case.
		if (link != null && !link.equalsIgnoreCase("") && !link.equalsIgnoreCase("null")) {
			viewHolder.rl_web.setVisibility(View.VISIBLE);
		}else{
			viewHolder.rl_web.setVisibility(View.GONE);
		}
		
		// The file button checks only for null or empty text.
		if (file != null && !file.equalsIgnoreCase("")) {
			viewHolder.rl_file.setVisibility(View.VISIBLE);
		}else{
			viewHolder.rl_file.setVisibility(View.GONE);
		}
		
		// Location needs both coordinates to be non-empty; if either one is missing, the button is
		// hidden.
		if (latitud != null && !latitud.equalsIgnoreCase("") && longitud !=null && !longitud.equalsIgnoreCase("")) {
			viewHolder.rl_location.setVisibility(View.VISIBLE);
		}else{
			viewHolder.rl_location.setVisibility(View.GONE);
		}

	}
}
