/*
 * Shows one news item read from the local database by the id passed in the fragment arguments,
 * with favorite, share and multimedia actions. onCreate caches the activity, context and
 * application. onCreateView reads the id and calls loadElements, which finds and styles the views
 * and then calls loadNew to fill them and wire the buttons. The multimedia button opens a dialog
 * listing the item's media, and taps in that dialog come back to clickMultimedia, which opens the
 * URL in a browser. Statistics are sent on resume, when a favorite is added and on share.
 */
package com.norrato.smartappcity.news.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.events.adapter.MultimediaDialogAdapter;
import com.norrato.smartappcity.events.listener.EventMultimediaClickListener;
import com.norrato.smartappcity.events.models.EventMultimedia;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.news.models.New;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * The fragment is its own EventMultimediaClickListener, so taps in the multimedia dialog's list
 * are delivered to clickMultimedia.
 */
public class DetailNewFragment extends Fragment implements EventMultimediaClickListener {

    private Context context;
    AppCompatActivity activity;
    private View rootView;
    private ImageView iv_favorite, iv_share, iv_multimedia, iv_image;
    private TextView tv_tipo, tv_nombre_tipo, tv_date, tv_title, tv_text;
    ProgressBar pb_image_loading;
    Dialog customDialog;
    private New mNew;
    private String id_new;
    ArrayList<EventMultimedia> multimedia;
    EventMultimediaClickListener mListenerMultimedia;
    private MyApplication app;

    public DetailNewFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept for resources and image loading. The casts below require
        // the host to be an AppCompatActivity and the application to be a MyApplication.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail_new, container, false);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing key gives an empty id. With no arguments bundle at all, id_new stays null,
            // and every later lookup uses null.
            id_new = bundle.getString("id_new", "");
        }

        app.loadBanner(activity, id_new, MyApplication.application_menu_entry_selected, false);

        rootView = view;
        mListenerMultimedia = this;

        // loadElements uses rootView and, through loadNew, id_new, so both must be set before this
        // call.
        loadElements();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so coming back to this screen sends the view statistic again.
        Bundle params = new Bundle();
        params.putString("item_id", id_new);
        Methods.sendStatistics("Noticia", params);
    }

    private void loadElements() {

        pb_image_loading = (ProgressBar) rootView.findViewById(R.id.pb_image_loading);
        // The loading spinner is tinted with the news colour, unlike the white spinner in the list
        // rows.
        pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorNews), PorterDuff.Mode.SRC_ATOP);

        iv_image = (ImageView) rootView.findViewById(R.id.iv_image);
        iv_share = (ImageView) rootView.findViewById(R.id.iv_share);
        iv_favorite = (ImageView) rootView.findViewById(R.id.iv_favorite);
        iv_multimedia = (ImageView) rootView.findViewById(R.id.iv_multimedia);

        tv_tipo = (TextView) rootView.findViewById(R.id.tv_tipo);
        tv_nombre_tipo = (TextView) rootView.findViewById(R.id.tv_nombre_tipo);

        // The type tag is styled the same way as in the list rows: a news-coloured background with
        // white text.
        int color_tipo = context.getResources().getColor(R.color.colorNews);
        ((GradientDrawable) tv_tipo.getBackground()).setColor(color_tipo);
        tv_tipo.setText(R.string.news_initial);
        tv_tipo.setTextColor(context.getResources().getColor(android.R.color.white));

        tv_date = (TextView) rootView.findViewById(R.id.tv_date);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_text = (TextView) rootView.findViewById(R.id.tv_text);

        tv_tipo.setTypeface(MyApplication.font_num_light);
        tv_nombre_tipo.setTypeface(MyApplication.font_num_light);
        tv_date.setTypeface(MyApplication.font_num_light);
        tv_title.setTypeface(MyApplication.font_regular);
        tv_text.setTypeface(MyApplication.font_light);

        // loadNew fills the views looked up above, so it has to run after them.
        loadNew();
    }

    private void loadNew() {

        // The news item comes from the local database. When it is null, only the favorite toggle
        // is wired, and the other views keep their layout defaults.
        mNew = MyApplication.db.getNewById(id_new);

        if (MyApplication.db.existeFavorite(id_new, "New")) {
            iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity),
                    android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        iv_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The favorite state is re-read from the database on every tap. If the item is
                // already a favorite, the tint is cleared and the favorite is deleted; otherwise a
                // snackbar shows, the event is logged, the icon is tinted and the favorite is
                // added.
                if (MyApplication.db.existeFavorite(id_new, "New")) {
                    iv_favorite.clearColorFilter();
                    MyApplication.db.deleteFavorite(id_new, "New");
                } else {
                    Methods.showSnackBarFavorites((AppCompatActivity) getActivity());

                    Bundle params = new Bundle();
                    params.putString("item_id", id_new);
                    Methods.sendStatistics("Noticias_favorite", params);

                    iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity),
                            android.graphics.PorterDuff.Mode.SRC_ATOP);
                    MyApplication.db.addFavorite(id_new, "New");
                }
            }
        });

        if (mNew != null) {
            pb_image_loading.setVisibility(View.VISIBLE);

            // Media rows are keyed by the prefix New followed by the news id. When there are none,
            // the button is greyed out and disabled.
            multimedia = MyApplication.db.getEventMultimediaByIdElement("New" + mNew.id);
            if (multimedia != null && multimedia.size() > 0) {
                iv_multimedia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Methods.animaIcono(context, iv_multimedia);
                        showMultimediaDialog();
                    }
                });
            } else {
                iv_multimedia.setColorFilter(context.getResources().getColor(R.color.gris_button),
                        PorterDuff.Mode.SRC_ATOP);
                iv_multimedia.setEnabled(false);
                iv_multimedia.setClickable(false);
            }

            if (mNew.url_image != null && !mNew.url_image.equalsIgnoreCase("")) {
                Picasso.with(context)
                        .load(mNew.url_image)
                        .fit()
                        .centerCrop()
                        .into(iv_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                pb_image_loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                pb_image_loading.setVisibility(View.GONE);
                            }
                        });
            } else {
                // Without an image URL no Picasso callback will run, so the loading bar is hidden
                // here directly.
                pb_image_loading.setVisibility(View.GONE);
            }

            tv_date.setText(Methods.formatFechaSinHora(context, mNew.date_new));

            tv_title.setText(mNew.title);

            String text = mNew.text;

            if (!TextUtils.isEmpty(text)) {
                // Text recognised as HTML is rendered with clickable links. Any other text is
                // shown as plain text, and empty text leaves the view untouched.
                if (MyApplication.validateHtml(text)) {
                    tv_text.setText(Methods.fromHtml(text));
                    tv_text.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    tv_text.setText(text);
                }
            }

            // Sharing needs a link. Without one, the share button is greyed out and disabled in
            // the same way as the multimedia button.
            if (!TextUtils.isEmpty(mNew.link)) {
                iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Methods.animaIcono(context, iv_share);

                        Methods.shareContent(activity, mNew.title, mNew.link);

                        Bundle params = new Bundle();
                        params.putString("item_id", mNew.id);
                        Methods.sendStatistics("Noticias_share", params);

                    }
                });
            } else {
                iv_share.setColorFilter(context.getResources().getColor(R.color.gris_button),
                        PorterDuff.Mode.SRC_ATOP);
                iv_share.setEnabled(false);
                iv_share.setClickable(false);
            }
        }
    }

    private void showMultimediaDialog() {
        // A new dialog is built each time it opens. The field keeps the latest one so that
        // clickMultimedia can dismiss it.
        customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialog_multimedia);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        Window window = customDialog.getWindow();
        // The current window attributes are copied first so the others are kept; then the width is
        // set to fill the screen and the height to wrap the content.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        Methods.styleHeaderDialog(context, customDialog);

        TextView tv_etiq_multimedia = (TextView) customDialog.findViewById(R.id.tv_etiq_multimedia);
        tv_etiq_multimedia.setTypeface(MyApplication.font_regular);

        ImageView iv_close_dialog = (ImageView) customDialog.findViewById(R.id.iv_close_multimedia);
        iv_close_dialog.setVisibility(View.VISIBLE);

        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        RecyclerView rv_multimedia = (RecyclerView) customDialog.findViewById(R.id.rv_lista);
        rv_multimedia.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_multimedia.setLayoutManager(mLayoutManager);
        rv_multimedia.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));

        // This is reached only through the multimedia button, which is disabled when the list is
        // empty; with no items the list would get no adapter.
        if (multimedia.size() > 0) {

            rv_multimedia.setItemAnimator(new FadeInAnimator());

            MultimediaDialogAdapter mAdapter = new MultimediaDialogAdapter(activity.getApplicationContext(),
                    R.layout.item_more_menu, multimedia, mListenerMultimedia);

            // The media adapter is wrapped first in an alpha adapter and then in a scale adapter.
            // setFirstOnly limits the animation to the first time each item appears.
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(mAdapter);
            ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            scaleInAnimationAdapter.setFirstOnly(true);
            scaleInAnimationAdapter.setInterpolator(new OvershootInterpolator());
            rv_multimedia.setAdapter(scaleInAnimationAdapter);
        }

        customDialog.show();
    }


    @Override
    public void clickMultimedia(String url) {
        // The dialog is closed before leaving the screen for the link.
        if (customDialog != null && customDialog.isShowing())
            customDialog.dismiss();

        try {
            Intent browserIntent;
            if (url.startsWith("http://") || url.startsWith("https://"))
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            else
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));

            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Methods.showSnackInfo(activity, activity.getString(R.string.an_error_has_ocurred));
        }
    }
}
