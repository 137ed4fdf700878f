/*
 * Shows a list of Comment objects as RecyclerView rows. onCreateViewHolder inflates the layout id
 * given to the constructor, and each ViewHolder looks up its rating bar and three text views once.
 * onBindViewHolder then fills those views from the comment at the requested position. The adapter
 * keeps a reference to the caller's list rather than a copy, so the item count and contents follow
 * that list; the owner must notify the adapter after changing it.
 */
package com.norrato.smartappcity.commerces.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.Comment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;
import java.util.Locale;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder>  {
    private ArrayList<Comment> comments;
    private int itemLayout;
    private Context context;
    private boolean isAllSelect;

    public CommentsAdapter(Context context, int itemLayout, ArrayList<Comment> comments) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.comments = comments;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Fonts come from static MyApplication fields and are set on every bind, along with the
        // text, so a recycled holder never keeps values from an earlier row.
        Comment mComment = comments.get(position);

        holder.comment = mComment;
        holder.position = position;

        holder.tv_date.setTypeface(MyApplication.font_num_regular);
        holder.tv_user_name.setTypeface(MyApplication.font_regular);
        holder.tv_comment.setTypeface(MyApplication.font_light);

        // The date is formatted by Methods.formatFechaSinHora with this adapter's context. The
        // nick is upper-cased with the device's default locale, so casing rules follow the user's
        // language setting.
        holder.tv_date.setText(Methods.formatFechaSinHora(context, mComment.date));
        holder.tv_user_name.setText(mComment.nick.toUpperCase(Locale.getDefault()));
        holder.tv_comment.setText(mComment.text);
        holder.rb_rating.setRating(mComment.rating);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RatingBar rb_rating;

        private TextView tv_date;
        private TextView tv_user_name;
        private TextView tv_comment;

        private Comment comment;

        int position;


        /**
         * Views are looked up once per holder and reused across every bind of that holder.
         */
        public ViewHolder(View view){
            super(view);
            rb_rating = (RatingBar) view.findViewById(R.id.rb_rating);

            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        }
    }
}
