/*
 * Binds a list of polls to rows built from a layout the caller chooses. Each row shows the poll's
 * title in upper case, its question count, its publication date and a cover image loaded by
 * Picasso. The holder keeps the poll from the last bind, so a tap reports that poll's id to the
 * listener passed to the constructor. Rows are reused, so each bind sets the texts and image state
 * again, clearing whatever an earlier poll left.
 */
package com.norrato.smartappcity.polls.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.polls.listener.OnClickPollListener;
import com.norrato.smartappcity.polls.models.Poll;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.ViewHolder> {

    private Context context;
    /**
     * This layout is inflated for each row in onCreateViewHolder and must contain every view id
     * the holder looks up.
     */
    private int itemLayout;
    private ArrayList<Poll> polls;
    private OnClickPollListener mListenerClick;


    public PollsAdapter(Context context, int itemLayout, ArrayList<Poll> polls, OnClickPollListener mListenerClick) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.polls = polls;
        this.mListenerClick = mListenerClick;
    }

    @Override
    public PollsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PollsAdapter.ViewHolder holder, int position) {

        final Poll poll = polls.get(position);
        // The poll is stored on the holder so the click handler reports the poll shown now, not
        // one from before the row was recycled.
        holder.poll = poll;
        holder.position = position;

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        //ponemos el nombre
        String name = poll.title;
        // A null or empty title shows a dash; any other title is upper-cased with the device
        // locale, so "Encuesta vial" becomes "ENCUESTA VIAL".
        if(name!=null && !name.equalsIgnoreCase("")){
            name = name.toUpperCase(Locale.getDefault());
        }else{
            name = "-";
        }
        holder.tv_poll_name.setText(name);


        // A null question list counts as zero. The count both picks the plural form and fills its
        // format argument, so 3 questions give the resource's form for 3 with 3 inserted.
        int count = 0;
        //ponemos el contador de preguntas
        if(poll.pollQuestions!=null){
            count = poll.pollQuestions.size();
        }else{
            count = 0;
        }
        String msg = context.getResources().getQuantityString(R.plurals.poll_questions, count, count);
        holder.tv_poll_questions.setText(msg);

        //ponemos la fecha solo si no está vacia
        if(!TextUtils.isEmpty(poll.publication_date)){

            holder.tv_publication_date.setText(Methods.formatFechaSinHora(context, poll.publication_date));
        }else{
            // The text is cleared because a recycled row may still show the previous poll's date.
            holder.tv_publication_date.setText("");
        }

        //ponemos el color por defecto a la imagen interior
        holder.iv_image.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryCity));

        //ponemos el color de progressbar blanco fijo
        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        //ponemos la imagen interior
        holder.pb_image_loading.setVisibility(View.VISIBLE);
        // The primary colour set as the background shows while the image loads or after it fails,
        // and the spinner stays visible until Picasso reports a result.
        String url = poll.url_image;
        if(url!=null && !url.equalsIgnoreCase("")){

            // fit() sizes the request to the view's measured size and centerCrop() fills it
            // without distortion; the callback hides the spinner whether the load succeeds or
            // fails.
            Picasso.with(context).load(url).fit().centerCrop().into(holder.iv_image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                    // On failure the drawable is cleared so no image from a previous row stays
                    // over the background colour.
                    holder.iv_image.setImageDrawable(null);
                }
            });

        }else{
            // No URL: cancel any pending load and clear any image left from a recycled row.
            Picasso.with(context).cancelRequest(holder.iv_image);
            holder.iv_image.setImageDrawable(null);
            holder.pb_image_loading.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return polls.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ProgressBar pb_image_loading;
        private TextView tv_publication_date;
        private TextView tv_poll_name;
        private TextView tv_poll_questions;
        private ImageView iv_image;
        private ImageView iv_favorite;


        private Poll poll;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);

            pb_image_loading = (ProgressBar) itemView.findViewById(R.id.pb_image_loading);
            tv_publication_date =(TextView) itemView.findViewById(R.id.tv_publication_date);
            tv_poll_name =(TextView) itemView.findViewById(R.id.tv_poll_name);
            tv_poll_questions =(TextView) itemView.findViewById(R.id.tv_poll_questions);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            iv_favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);

            // The fonts come from static fields on MyApplication, so they must be loaded before
            // any row is created.
            tv_publication_date.setTypeface(MyApplication.font_num_light);
            tv_poll_name.setTypeface(MyApplication.font_regular);
            tv_poll_questions.setTypeface(MyApplication.font_num_light);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();

            switch (id) {

                default:
                    // Every click, whatever the view id, reports the poll that was last bound to
                    // this holder.
                    mListenerClick.onClickPoll(poll.id);
                    break;
            }
        }
    }
}
