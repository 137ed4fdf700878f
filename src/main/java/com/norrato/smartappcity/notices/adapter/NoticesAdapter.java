/*
 * Shows one summary row per notice: the title, a status circle, and the start and end dates and
 * hours. Tapping a row sends the notice's notice_parent_id to ClickNoticeListener. Each bind
 * stores the notice in the holder so the row click uses the item currently shown.
 */
package com.norrato.smartappcity.notices.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.notices.listener.ClickNoticeListener;
import com.norrato.smartappcity.notices.models.Notice;

import java.util.ArrayList;

/**
 * Adaptador para los avisos
 * 
 */
public class NoticesAdapter extends
		RecyclerView.Adapter<NoticesAdapter.ViewHolder> {

	private ArrayList<Notice> notices;
	private int itemLayout;
	private Context context;
	private ClickNoticeListener mListener;

	/**
	 * The listener must be non-null, because onClick calls it without checking.
	 */
	public NoticesAdapter(Context context, int itemLayout,
			ArrayList<Notice> notices, ClickNoticeListener listener) {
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
	public NoticesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				itemLayout, viewGroup, false);
		return new ViewHolder(view);

	}

	public class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		private Notice notice;
		int position;
		private TextView tv_categoria_aviso;
		private TextView tv_titulo_aviso;
		private TextView tv_cab_inicio;
		private TextView tv_fecha_inicio;
		private TextView tv_hora_inicio;
		private TextView tv_cab_fin;
		private TextView tv_fecha_fin;
		private TextView tv_hora_fin;
		private View v_circulo_estado;

		public ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			tv_categoria_aviso = (TextView) itemView
					.findViewById(R.id.tv_categoria_aviso);
			tv_titulo_aviso = (TextView) itemView
					.findViewById(R.id.tv_titulo_aviso);
			tv_cab_inicio = (TextView) itemView
					.findViewById(R.id.tv_cab_inicio);
			tv_fecha_inicio = (TextView) itemView
					.findViewById(R.id.tv_fecha_inicio);
			tv_hora_inicio = (TextView) itemView
					.findViewById(R.id.tv_hora_inicio);
			tv_cab_fin = (TextView) itemView.findViewById(R.id.tv_cab_fin);
			tv_fecha_fin = (TextView) itemView.findViewById(R.id.tv_fecha_fin);
			tv_hora_fin = (TextView) itemView.findViewById(R.id.tv_hora_fin);
			v_circulo_estado = itemView
					.findViewById(R.id.v_circulo_estado);

		}

		@Override
		public void onClick(View view) {
			// notice_parent_id is sent instead of the row's own id, so every row of the same
			// parent opens the same target.
			mListener.clickNotice(notice.notice_parent_id);
		}
	}

	@Override
	public void onBindViewHolder(NoticesAdapter.ViewHolder viewHolder, int i) {

		Notice notice = notices.get(i);
		viewHolder.notice = notice;
		viewHolder.position = i;

		// Aplicamos las fuentes
		viewHolder.tv_categoria_aviso.setTypeface(MyApplication.font_regular);
		viewHolder.tv_titulo_aviso.setTypeface(MyApplication.font_regular);
		viewHolder.tv_cab_inicio.setTypeface(MyApplication.font_regular);
		viewHolder.tv_cab_fin.setTypeface(MyApplication.font_regular);
		viewHolder.tv_fecha_inicio.setTypeface(MyApplication.font_num_light);
		viewHolder.tv_hora_inicio.setTypeface(MyApplication.font_num_light);
		viewHolder.tv_fecha_fin.setTypeface(MyApplication.font_num_light);
		viewHolder.tv_hora_fin.setTypeface(MyApplication.font_num_light);

		viewHolder.tv_titulo_aviso.setText(notice.title);
		// State 0 draws the orange circle; any other value draws the green one.
		if (notice.state == 0) {
			viewHolder.v_circulo_estado
					.setBackgroundResource(R.drawable.circulo_naranja_av);
		} else {
			viewHolder.v_circulo_estado
					.setBackgroundResource(R.drawable.circulo_verde_av);
		}

		// The date and the hour come from the same start_at text, through formatFechaNotice and
		// getHourDate.
		String fecha_inicio_estandar = notice.start_at;
		viewHolder.tv_fecha_inicio.setText(Methods.formatFechaNotice(context,
				fecha_inicio_estandar));
		viewHolder.tv_hora_inicio.setText(Methods
				.getHourDate(fecha_inicio_estandar));

		String fecha_fin_estandar = notice.finish_at;

		// A missing end date shows the to_new_notice text. The hour is cleared explicitly so a
		// recycled row does not keep the previous notice's hour.
		if (fecha_fin_estandar == null || fecha_fin_estandar.equalsIgnoreCase("")) {
			viewHolder.tv_fecha_fin.setText(R.string.to_new_notice);
			viewHolder.tv_hora_fin.setText("");
		} else {
			viewHolder.tv_fecha_fin.setText(Methods.formatFechaNotice(context,
					fecha_fin_estandar));
			viewHolder.tv_hora_fin.setText(Methods
					.getHourDate(fecha_fin_estandar));
		}

	}
}
