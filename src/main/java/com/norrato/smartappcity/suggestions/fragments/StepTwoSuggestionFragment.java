/*
 * Second step of a suggestion pager. It collects a subject, a description, a category (thematic)
 * and at most one media attachment, and it reads from the settings database which of these are
 * required or allowed. onCreateView runs loadElements, which wires the views and reads those
 * flags. The category dialog lists thematics from the database and reports the user's choice back
 * through clickSuggestionType, because the fragment acts as its own listener. Attachment taps go
 * through clickTypeFile, which after an animation opens a chooser, a delete confirmation, a
 * permission request or a media intent; onActivityResult then records the file. attempData
 * validates the fields, writes them into the shared SuggestionsFragment.suggestion, moves the
 * static pager forward and refreshes StepFourSuggestionFragment.
 */
package com.norrato.smartappcity.suggestions.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.suggestions.adapter.SuggestionTypeAdapter;
import com.norrato.smartappcity.suggestions.listener.SuggestionTypeListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * Implements SuggestionTypeListener so the category adapter can call clickSuggestionType on this
 * same instance; mListener holds that reference for the adapter.
 */
public class StepTwoSuggestionFragment extends Fragment implements SuggestionTypeListener{

    private View rootView;
    /**
     * Application context, used only for strings, colors and animations. Dialogs are built on the
     * activity instead, because a Dialog needs an activity window.
     */
    private Context context;
    private AppCompatActivity activity;
    private TextView tv_etiq_multimedia, tv_etiq_desc_tipo, tv_etiq_categoria, tv_etiq_asunto, tv_text_multimedia, tv_text_adjuntar, tv_text_type_file,
            tv_text_desc_tipo, tv_categoria, tv_etiq_descripcion;
    private EditText et_asunto, et_descripcion;
    private ImageView iv_add_multimedia;
    private Button btn_next, btn_previous;
    /**
     * Error icon passed to setError with two arguments. That overload needs the drawable's bounds
     * already set, which loadElements does right after loading it.
     */
    private Drawable warning;

    CardView cv_multimedia;
    /**
     * One field is shared by the category, add-file and delete-file dialogs. Each open replaces
     * it, so every later dismiss() acts on whichever dialog was created last.
     */
    Dialog customDialog;
    private RelativeLayout rl_spinner;
    ArrayList<Thematic> thematics;
    /**
     * Index of the chosen category row; -1 until the user picks one. It is handed to the adapter
     * each time the dialog opens.
     */
    int position_selected = -1;

    /**
     * Filled once in loadElements, from settings rows or from MyApplication defaults when a row is
     * missing. Validation and the attachment dialog read them afterwards.
     */
    private boolean subjectRequired, descriptionRequired, categoryRequired, allowImage, allowAudios, allowVideos;

    SuggestionTypeListener mListener;

    //parametros para multimedia
    private int SELECT_IMAGE = 2;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult. Taking a photo
     * and recording video share permission request code 4, so those two codes also serve as values
     * of CURRENT_ITEM.
     */
    private int TAKE_PICTURE = 3;
    private int GRABA_AUDIO = 4;
    private int SELECT_VIDEO = 5;
    private int GRABA_VIDEO = 6;
    /**
     * Remembers which capture was asked for before a camera permission prompt.
     * onRequestPermissionsResult uses it to launch the right intent for code 4.
     */
    private int CURRENT_ITEM = -1;

    /**
     * Path of the current attachment. It is null at first and "" after a delete, and clickTypeFile
     * treats both as "no file".
     */
    String url_file = null;
    /**
     * Attachment kind copied into the suggestion: 1 comes from the image pick and photo branches,
     * 2 from both video branches, 3 from audio recording, and 0 from delete or the initial state.
     */
    int type_file = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is attached at this point in the lifecycle, so both the context and the
        // cast to AppCompatActivity can be taken here.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        mListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The local view shadows the field. It is copied into the field before loadElements,
        // because loadElements looks up every view through this.rootView.
        View rootView = inflater.inflate(R.layout.fragment_suggestion_step_2, container, false);

        getArguments();
        this.rootView = rootView;

        loadElements();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadElements(){

        // Bounds are set to the intrinsic size so the icon is drawn at its natural size when shown
        // in the error popups.
        warning = getResources().getDrawable(R.drawable.error);
        warning.setBounds(0, 0, warning.getIntrinsicWidth(), warning.getIntrinsicHeight());

        cv_multimedia = (CardView) rootView.findViewById(R.id.cv_multimedia);

        iv_add_multimedia = (ImageView) rootView.findViewById(R.id.iv_add_multimedia);
        // SRC_ATOP tints only the icon's opaque pixels with the primary color and keeps its shape.
        iv_add_multimedia.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);

        tv_etiq_multimedia = (TextView) rootView.findViewById(R.id.tv_etiq_multimedia);
        tv_text_multimedia = (TextView) rootView.findViewById(R.id.tv_text_multimedia);
        tv_text_adjuntar = (TextView) rootView.findViewById(R.id.tv_text_adjuntar);
        tv_text_type_file = (TextView) rootView.findViewById(R.id.tv_text_type_file);
        tv_etiq_desc_tipo = (TextView) rootView.findViewById(R.id.tv_etiq_desc_tipo);
        tv_text_desc_tipo = (TextView) rootView.findViewById(R.id.tv_text_desc_tipo);
        tv_etiq_categoria = (TextView) rootView.findViewById(R.id.tv_etiq_categoria);
        tv_etiq_asunto = (TextView) rootView.findViewById(R.id.tv_etiq_asunto);
        tv_etiq_descripcion = (TextView) rootView.findViewById(R.id.tv_etiq_descripcion);
        tv_categoria = (TextView) rootView.findViewById(R.id.tv_categoria);

        et_asunto = (EditText) rootView.findViewById(R.id.et_asunto);
        et_descripcion = (EditText) rootView.findViewById(R.id.et_descripcion);

        btn_next = (Button) rootView.findViewById(R.id.btn_next);
        btn_previous = (Button) rootView.findViewById(R.id.btn_previous);

        tv_etiq_multimedia.setTypeface(MyApplication.font_regular);
        tv_text_multimedia.setTypeface(MyApplication.font_light);
        tv_text_adjuntar.setTypeface(MyApplication.font_light);
        tv_text_type_file.setTypeface(MyApplication.font_light);
        tv_etiq_desc_tipo.setTypeface(MyApplication.font_regular);
        tv_text_desc_tipo.setTypeface(MyApplication.font_light);
        tv_etiq_categoria.setTypeface(MyApplication.font_regular);
        tv_etiq_asunto.setTypeface(MyApplication.font_regular);
        tv_etiq_descripcion.setTypeface(MyApplication.font_regular);
        tv_categoria.setTypeface(MyApplication.font_light);
        tv_categoria.setError(null);

        rl_spinner = (RelativeLayout) rootView.findViewById(R.id.rl_spinner);
        // Tapping the category row rebuilds and shows the category dialog on every click.
        rl_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDialogTypes();
            }
        });


        et_asunto.setTypeface(MyApplication.font_light);
        et_asunto.setError(null);
        et_asunto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent key) {
                // An action id equal to the view id, or IME_NULL (an enter key), runs validation,
                // and returning true consumes the event. Any other action returns false, so the
                // keyboard's default handling continues.
                if (id == R.id.et_asunto || id == EditorInfo.IME_NULL) {
                    attempData();
                    return true;
                }
                return false;
            }
        });

        et_descripcion.setTypeface(MyApplication.font_light);
        et_descripcion.setError(null);
        et_descripcion.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent key) {
                if (id == R.id.et_descripcion || id == EditorInfo.IME_NULL) {
                    attempData();
                    return true;
                }
                return false;
            }
        });

        btn_next.setTypeface(MyApplication.font_light);
        btn_previous.setTypeface(MyApplication.font_light);

        iv_add_multimedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same icon both adds and removes an attachment. clickTypeFile with
                // "add_multimedia" decides which after its animation, based on url_file.
                clickTypeFile(iv_add_multimedia, "add_multimedia");
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attempData();
            }
        });

        btn_previous .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the shared pager back one page without saving what was typed; the fields
                // are only stored by attempData.
                SuggestionsFragment.pager.setCurrentItem(SuggestionsFragment.pager.getCurrentItem()-1);
            }
        });

        // Settings are plain key/value rows. A row's value must be exactly "1" to mean true, so
        // "0", "true" or " 1" all give false; a missing row (null) falls back to the MyApplication
        // constant.
        Setting set_category = MyApplication.db.getSettingByKeyName("SuggestionCategoryRequired");
        Setting set_name = MyApplication.db.getSettingByKeyName("SuggestionSubjectRequired");
        Setting set_message = MyApplication.db.getSettingByKeyName("SuggestionMessageRequired");

        if(set_category != null){
            categoryRequired = (set_category.value.equals("1")) ? true : false;
        }else {
            categoryRequired = MyApplication.SETTING_SUGGESTIONS_CATEGORY_REQUIRED_DEFAULT;
        }

        if(set_name != null){
            subjectRequired = (set_name.value.equals("1")) ? true : false;
        }else {
            subjectRequired = MyApplication.SETTING_SUGGESTIONS_SUBJECT_REQUIRED_DEFAULT;
        }

        if(set_message != null){
            descriptionRequired = (set_message.value.equals("1")) ? true : false;
        }else {
            descriptionRequired = MyApplication.SETTING_SUGGESTIONS_MESSAGE_REQUIRED_DEFAULT;
        }

        // Optional fields get the optional suffix appended to their label, e.g. the category label
        // plus a space plus the optional text. Required fields keep the layout's label.
        if(!categoryRequired){
            tv_etiq_categoria.setText(context.getString(R.string.etiq_categoria)+ " " + context.getString(R.string.etiq_optional));
        }

        if(!subjectRequired){
            tv_etiq_asunto.setText(context.getString(R.string.etiq_asunto)+ " " + context.getString(R.string.etiq_optional));
        }

        // The description label base is computed once. It is reused by the text watcher, so the
        // optional suffix stays put when the counter is redrawn.
        String text_nodata_message = "";

        if(!descriptionRequired){
            text_nodata_message = context.getString(R.string.etiq_descripcion)+ " " + context.getString(R.string.etiq_optional);
        }else{
            text_nodata_message = context.getString(R.string.etiq_descripcion);
        }

        // Shows the starting count; for an optional description the label reads base, suffix, then
        // " (0 / 255)".
        tv_etiq_descripcion.setText(text_nodata_message + " (0 / 255)");

        // Copied into a final local so the anonymous TextWatcher can capture it.
        final String descripcion = text_nodata_message;

        et_descripcion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recounts the whole text on every change instead of using the deltas. Typing
                // "hello" gives "(5 / 255)", and deleting back to empty returns "(0 / 255)".
                tv_etiq_descripcion.setText(descripcion + " (" + et_descripcion.getText().toString().length() + " / 255)");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The attachment permissions use the same "1"-only rule and MyApplication defaults as the
        // required flags above.
        Setting set_images = MyApplication.db.getSettingByKeyName("SuggestionAllowImages");
        Setting set_audios = MyApplication.db.getSettingByKeyName("SuggestionAllowAudio");
        Setting set_videos = MyApplication.db.getSettingByKeyName("SuggestionAllowVideo");

        if(set_images != null){
            allowImage = (set_images.value.equals("1")) ? true : false;
        }else {
            allowImage = MyApplication.SETTING_SUGGESTIONS_ALLOW_IMAGES_DEFAULT;
        }

        if(set_audios != null){
            allowAudios = (set_audios.value.equals("1")) ? true : false;
        }else {
            allowAudios = MyApplication.SETTING_SUGGESTIONS_ALLOW_AUDIOS_DEFAULT;
        }

        if(set_videos != null){
            allowVideos = (set_videos.value.equals("1")) ? true : false;
        }else {
            allowVideos = MyApplication.SETTING_SUGGESTIONS_ALLOW_VIDEOS_DEFAULT;
        }

        // Must run after all three allow flags are set, because it reads them to build the hint
        // and decide whether the card shows.
        setAvaiableAttachments();

    }

    /**
     * Builds the "(…)" hint of allowed kinds in the fixed order image, audio, video. For example,
     * image and video allowed gives "(image, video)" in the localized strings. It hides the card
     * when nothing is allowed, and the text then becomes "()". It is also called after a delete to
     * restore the hint that a chosen file replaced.
     */
    private void setAvaiableAttachments(){
        List<String> avaiableAttachments =new ArrayList<String>();

        if(allowImage == false && allowAudios == false && allowVideos == false){
            cv_multimedia.setVisibility(View.GONE);
        }

        if(allowImage){
            avaiableAttachments.add(context.getString(R.string.multimedia_image));
        }

        if(allowAudios){
            avaiableAttachments.add(context.getString(R.string.multimedia_audio));
        }

        if(allowVideos){
            avaiableAttachments.add(context.getString(R.string.multimedia_video));
        }

        tv_text_type_file.setText("(" + TextUtils.join(", ", avaiableAttachments) + ")");
    }

    /**
     * Builds a fresh, non-cancelable, full-screen category dialog each time it opens. Only the
     * cancel button or a row tap (via clickSuggestionType) closes it, and when no thematics exist
     * the list is left without an adapter.
     */
    private void loadDialogTypes(){
        customDialog = new Dialog(activity);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialog_suggestion_type);
        Methods.styleHeaderDialog(context, customDialog);

        // Copies the dialog window's current attributes and overrides only width and height, so
        // the other window settings are kept while the dialog fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = customDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        Button btn_cancelar = (Button) customDialog.findViewById(R.id.btn_cancelar);
        btn_cancelar.setTypeface(MyApplication.font_regular);

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        RecyclerView rv_tipos = (RecyclerView) customDialog.findViewById(R.id.rv_tipos);
        rv_tipos.setHasFixedSize(true);
        // use a linear layout manager since the cards are vertically scrollable

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_tipos.setLayoutManager(layoutManager);
        rv_tipos.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));


        // Reloads the thematic list from the database on every open; this must happen before the
        // size check, because it is what assigns thematics.
        loadSuggestionThematics();

        if (thematics.size() > 0) {
            rv_tipos.setItemAnimator(new FadeInAnimator());
            // The adapter receives the listener, the current selection index and the dialog
            // itself, so a row tap can report back and the selected row can be marked.
            SuggestionTypeAdapter mAdapter = new SuggestionTypeAdapter(context, R.layout.item_suggestion_type, thematics, mListener, position_selected, customDialog);

            // Wraps the adapter twice, fade inside scale. With setFirstOnly(true), rows animate
            // only the first time they appear, not when scrolled back into view.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_tipos.setAdapter(scaleAdapter);
        }

        customDialog.show();
    }

    /**
     * Yes/no confirmation shown when an attachment already exists. It reuses the download-file
     * layout with its message replaced by the delete text, and unlike the category dialog it can
     * be cancelled with back.
     */
    private void loadDeleteFile(){
        customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(context, customDialog);

        Button btn_cancelar = (Button) customDialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);

        TextView tv_message = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);

        tv_message.setText(context.getResources().getText(R.string.delete_file));
        tv_message.setTypeface(MyApplication.font_light);

        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        btn_aceptar.setText(context.getResources().getText(R.string.si));
        btn_cancelar.setText(context.getResources().getText(R.string.no));

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On yes, the attachment state goes back to the empty form ("" path, type 0). The
                // add icon, the attach text and the allowed-kinds hint are restored, so the next
                // icon tap opens the add dialog again.
                customDialog.dismiss();
                type_file = 0;
                url_file = "";
                iv_add_multimedia.setImageDrawable(getResources().getDrawable(R.drawable.add_multimedia));
                tv_text_adjuntar.setText(context.getResources().getText(R.string.suggestion_adjuntar));
                setAvaiableAttachments();
            }
        });

        customDialog.show();
    }

    /**
     * Chooser for a new attachment. The image flag controls both the camera and gallery-image
     * rows, the video flag both the record and gallery-video rows, and the audio flag the
     * record-audio row. Each visible row passes its own key to clickTypeFile.
     */
    private void loadDialogAddFile(){
        customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialog_add_file);
        Methods.styleHeaderDialog(context, customDialog);

        TextView tv_select_image = (TextView) customDialog.findViewById(R.id.tv_select_image);
        TextView tv_new_image = (TextView) customDialog.findViewById(R.id.tv_new_image);
        TextView tv_record_audio = (TextView) customDialog.findViewById(R.id.tv_record_audio);
        TextView tv_record_video = (TextView) customDialog.findViewById(R.id.tv_record_video);
        TextView tv_select_video = (TextView) customDialog.findViewById(R.id.tv_select_video);



        final LinearLayout ll_foto = (LinearLayout) customDialog.findViewById(R.id.ll_foto);
        ll_foto.setVisibility((allowImage) ? View.VISIBLE : View.GONE);

        final LinearLayout ll_video = (LinearLayout) customDialog.findViewById(R.id.ll_video);
        ll_video.setVisibility((allowVideos) ? View.VISIBLE : View.GONE);

        final LinearLayout ll_galeria = (LinearLayout) customDialog.findViewById(R.id.ll_galeria);
        ll_galeria.setVisibility((allowImage) ? View.VISIBLE : View.GONE);

        final LinearLayout ll_galeria_video = (LinearLayout) customDialog.findViewById(R.id.ll_galeria_video);
        ll_galeria_video.setVisibility((allowVideos) ? View.VISIBLE : View.GONE);

        final LinearLayout ll_audio = (LinearLayout) customDialog.findViewById(R.id.ll_audio);
        ll_audio.setVisibility((allowAudios) ? View.VISIBLE : View.GONE);

        final ImageView iv_foto = (ImageView) customDialog.findViewById(R.id.iv_foto);
        final ImageView iv_video = (ImageView) customDialog.findViewById(R.id.iv_video);
        final ImageView iv_galeria = (ImageView) customDialog.findViewById(R.id.iv_galeria);
        final ImageView iv_galeria_video = (ImageView) customDialog.findViewById(R.id.iv_galeria_video);
        final ImageView iv_audio = (ImageView) customDialog.findViewById(R.id.iv_audio);

        // Tints each option icon with the primary text color, using SRC_ATOP so only the icon
        // shapes change.
        iv_foto.getDrawable().setColorFilter(context.getResources().getColor(R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
        iv_video.getDrawable().setColorFilter(context.getResources().getColor(R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
        iv_galeria.getDrawable().setColorFilter(context.getResources().getColor(R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
        iv_galeria_video.getDrawable().setColorFilter(context.getResources().getColor(R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
        iv_audio.getDrawable().setColorFilter(context.getResources().getColor(R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);

        Button btn_cancelar = (Button) customDialog.findViewById(R.id.btn_cancelar);

        tv_select_image.setTypeface(MyApplication.font_light);
        tv_new_image.setTypeface(MyApplication.font_light);
        tv_record_audio.setTypeface(MyApplication.font_light);
        tv_record_video.setTypeface(MyApplication.font_light);
        tv_select_video.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        ll_galeria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTypeFile(iv_galeria, "galeria");
            }
        });

        ll_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTypeFile(iv_foto, "foto");
            }
        });

        ll_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTypeFile(iv_audio, "audio");
            }
        });

        ll_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTypeFile(iv_video, "video");
            }
        });

        ll_galeria_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTypeFile(iv_galeria_video, "galeria_video");
            }
        });



        customDialog.show();
    }

    /**
     * Plays a press animation and then a return animation on the tapped icon. The action for the
     * given key runs only when the return animation ends, so dialogs or intents open after the
     * visual feedback finishes.
     */
    private void clickTypeFile(final ImageView iv, final String type){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.click_image);
        final Animation click_image_return = AnimationUtils.loadAnimation(context, R.anim.click_image_return);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the second animation. Its listener is attached a few lines later, which
                // is still before this callback can fire, because the first animation has only
                // just started.
                iv.startAnimation(click_image_return);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        iv.startAnimation(animation);

        click_image_return.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Closes the chooser before launching anything. For "add_multimedia", customDialog
                // may be an earlier dialog already closed, and isShowing() then skips the dismiss.
                if ((customDialog != null) && customDialog.isShowing()) customDialog.dismiss();

                switch (type){
                    // CURRENT_ITEM is set before the permission check. If the check returns false,
                    // the capture is started only by onRequestPermissionsResult under code 4,
                    // which reads CURRENT_ITEM to choose photo or video.
                    case "foto":
                        CURRENT_ITEM = TAKE_PICTURE;
                        if(Methods.checkPermissionFragment(StepTwoSuggestionFragment.this, Manifest.permission.CAMERA, 4)){
                            initTakePicture(activity);
                        }
                        break;
                    case "video":
                        CURRENT_ITEM = GRABA_VIDEO;
                        if(Methods.checkPermissionFragment(StepTwoSuggestionFragment.this, Manifest.permission.CAMERA, 4)){
                            initRecordVideo(activity);
                        }
                        break;
                    // Gallery picks need no permission check here and go straight to
                    // startActivityForResult, with the result handled under SELECT_IMAGE.
                    case "galeria":
                        CURRENT_ITEM = SELECT_IMAGE;
                        Intent photo_intent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                        // Intent.setType clears any data URI set earlier, so the intent carries
                        // only the pick action and the image MIME type. The same holds for the
                        // video intent below.
                        photo_intent.setType("image/*");
                        startActivityForResult(photo_intent, SELECT_IMAGE);
                        break;
                    case "galeria_video":
                        CURRENT_ITEM = SELECT_VIDEO;
                        Intent select_intent = new Intent(
                                Intent.ACTION_GET_CONTENT,
                                MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
                        select_intent.setType("video/*");
                        startActivityForResult(select_intent, SELECT_VIDEO);
                        break;
                    // Audio uses its own permission request code 3, which
                    // onRequestPermissionsResult maps directly to initRecordAudio.
                    case "audio":
                        CURRENT_ITEM = GRABA_AUDIO;
                        if(Methods.checkPermissionFragment(StepTwoSuggestionFragment.this, Manifest.permission.RECORD_AUDIO, 3)){
                            initRecordAudio(activity);
                        }
                        break;
                    // Decides between adding and removing: a null or empty url_file opens the
                    // chooser, and any stored path opens the delete confirmation.
                    case "add_multimedia":
                        if(url_file == null || url_file.equalsIgnoreCase("")){
                            loadDialogAddFile();
                        }else{
                            loadDeleteFile();
                        }
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }




    /**
     * Code 3 covers audio. Code 4 covers the camera and is resolved through CURRENT_ITEM. An empty
     * grantResults array (an interrupted request) counts as a denial and shows the permission
     * snackbar for that code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initRecordAudio(activity);
                }else{
                    Methods.showSnackPermission(activity, 3);
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(CURRENT_ITEM == GRABA_VIDEO){
                        initRecordVideo(activity);
                    }else if(CURRENT_ITEM == TAKE_PICTURE){
                        initTakePicture(activity);
                    }
                }else{
                    Methods.showSnackPermission(activity, 4);
                }
                break;

        }
    }

    /**
     * Starts the system sound recorder for GRABA_AUDIO. If no app handles the action, an info
     * snackbar appears instead of a crash; a null activity does nothing.
     */
    public void initRecordAudio(Activity activity){
        if(activity != null){
            try {
                Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                startActivityForResult(intent, GRABA_AUDIO);
            } catch (ActivityNotFoundException e1) {
                Methods.showSnackInfo((AppCompatActivity) activity, activity.getString(R.string.sb_info_no_audio_app));
            }
        }
    }

    /**
     * The camera app returns no data when EXTRA_OUTPUT is given. The target path is therefore kept
     * in MyApplication.captureTime and read back in onActivityResult. The file is named
     * "<yyyy-MM-dd HH.mm.ss>.jpg" in the root of external storage, formatted in GMT from a time 2
     * seconds before now.
     */
    public void initTakePicture(Activity activity){
        if(activity != null){
            MyApplication.fecha = System.currentTimeMillis() - 2000;
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
            df.setTimeZone(TimeZone.getTimeZone("GMT0"));
            String fecha_image = df.format(MyApplication.fecha);
            // The same absolute path is later copied into fotoPath, selectedImage and url_file by
            // the TAKE_PICTURE branch of onActivityResult.
            MyApplication.captureTime = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fecha_image + ".jpg";
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(MyApplication.captureTime)));

            try {
                startActivityForResult(intent, TAKE_PICTURE);
            } catch (ActivityNotFoundException e1) {
                Methods.showSnackInfo((AppCompatActivity) activity, activity.getString(R.string.sb_info_no_camera_app));
            }
        }
    }

    /**
     * Same naming scheme as initTakePicture but with an .mp4 extension. Unlike the photo
     * formatter, this one is given Locale.getDefault() explicitly.
     */
    public void initRecordVideo(Activity activity){
        if(activity != null){
            MyApplication.fecha = System.currentTimeMillis() - 2000;
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("GMT0"));
            String fecha_video = df.format(MyApplication.fecha);
            MyApplication.captureTime = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fecha_video + ".mp4";
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(MyApplication.captureTime)));
            // EXTRA_DURATION_LIMIT is in seconds, so recordings stop at 30 seconds.
            // EXTRA_VIDEO_QUALITY 0 asks the camera for its low-quality setting.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,30);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0);
            try {
                startActivityForResult(intent, GRABA_VIDEO);
            } catch (ActivityNotFoundException e1) {
                Methods.showSnackInfo((AppCompatActivity) activity, activity.getString(R.string.sb_info_no_camera_app));
            }
        }
    }

    /**
     * Each branch is a separate if on request code and RESULT_OK, so cancelled or unknown results
     * change nothing. Any exception inside is printed and swallowed, leaving the previous
     * attachment and views as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try{
            // Resolves the picked content URI to a file path and a size through the media columns.
            // An oversized file returns early with a red snackbar, before url_file or any view is
            // touched.
            if(requestCode==SELECT_IMAGE && resultCode==Activity.RESULT_OK){
                Uri imageUri = data.getData();
                String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
                Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        long fileSize = cursor.getInt(cursor.getColumnIndex(projection[1]));
                        // files above 30 MB are rejected
                        if(fileSize > 31457280L){
                            Methods.showSnackInfoRed(activity, activity.getString(R.string.suggestion_error_file_size));
                            return;
                        }else {
                            MyApplication.fotoPath = cursor.getString(columnIndex);
                        }
                    }
                } finally {
                    cursor.close();
                }
                MyApplication.selectedImage = data.getData();
                Log.e("Ruta IMAGE", MyApplication.fotoPath);
                type_file = 1;
                url_file = MyApplication.fotoPath;
                tv_text_adjuntar.setText(R.string.one_multimedia_file);
                tv_text_type_file.setText("(" + context.getString(R.string.multimedia_image) + ")");
                iv_add_multimedia.setImageDrawable(context.getResources().getDrawable(R.drawable.delete_multimedia));
            }

            // The camera branches take the path saved before launch, not data from the result
            // intent. selectedImage is parsed from that bare path, so its URI has no scheme.
            if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
                MyApplication.fotoPath = MyApplication.captureTime;
                MyApplication.selectedImage  = Uri.parse(MyApplication.captureTime);
                Log.e("Ruta FOTO", MyApplication.fotoPath);
                type_file = 1;
                url_file = MyApplication.fotoPath;
                tv_text_adjuntar.setText(R.string.one_multimedia_file);
                tv_text_type_file.setText("(" + context.getString(R.string.multimedia_image) + ")");
                iv_add_multimedia.setImageDrawable(context.getResources().getDrawable(R.drawable.delete_multimedia));
            }

            // Same lookup as the image pick. The size check sits inside the cursor's try, so the
            // finally block still closes the cursor on the early return.
            if(requestCode==GRABA_AUDIO && resultCode==Activity.RESULT_OK){
                Uri audioUri = data.getData();
                String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE};
                Cursor cursor = context.getContentResolver().query(audioUri, projection, null, null, null);
                try {
                    if (cursor.moveToFirst()){
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        long fileSize = cursor.getInt(cursor.getColumnIndex(projection[1]));
                        // 31457280 is 30 × 1024 × 1024 bytes; a file of 31,457,281 bytes is
                        // rejected, while one of exactly 31,457,280 is accepted.
                        if(fileSize > 31457280L){
                            Methods.showSnackInfoRed(activity, activity.getString(R.string.suggestion_error_file_size));
                            return;
                        }else {
                            MyApplication.fotoPath = cursor.getString(columnIndex);
                        }
                    }
                } finally {
                    cursor.close();
                }
                MyApplication.selectedImage = data.getData();
                url_file = MyApplication.fotoPath;
                type_file = 3;
                tv_text_adjuntar.setText(R.string.one_multimedia_file);
                tv_text_type_file.setText("(" + context.getString(R.string.multimedia_audio) + ")");
                iv_add_multimedia.setImageDrawable(context.getResources().getDrawable(R.drawable.delete_multimedia));
            }

            // Recorded video follows the photo pattern: the saved path becomes the attachment and
            // the type is 2.
            if (requestCode == GRABA_VIDEO && resultCode == Activity.RESULT_OK){
                MyApplication.fotoPath = MyApplication.captureTime;
                MyApplication.selectedImage  = Uri.parse(MyApplication.captureTime);
                Log.e("Ruta VIDEO", MyApplication.fotoPath);
                type_file = 2;
                url_file = MyApplication.fotoPath;
                tv_text_adjuntar.setText(R.string.one_multimedia_file);
                tv_text_type_file.setText("(" + context.getString(R.string.multimedia_video) + ")");
                iv_add_multimedia.setImageDrawable(context.getResources().getDrawable(R.drawable.delete_multimedia));
            }

            // Gallery video uses the same path-and-size lookup as the image pick, then records
            // type 2 and updates the hint to the video label.
            if(requestCode==SELECT_VIDEO && resultCode== Activity.RESULT_OK){
                Uri videoUri = data.getData();
                String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE};
                Cursor cursor = context.getContentResolver().query(videoUri, projection, null, null, null);
                try {
                    if (cursor .moveToFirst()){
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        long fileSize = cursor.getInt(cursor.getColumnIndex(projection[1]));
                        if(fileSize > 31457280L){
                            Methods.showSnackInfoRed(activity, activity.getString(R.string.suggestion_error_file_size));
                            return;
                        }else {
                            MyApplication.fotoPath = cursor.getString(columnIndex);
                        }
                    }
                } finally {
                    cursor.close();
                }
                MyApplication.selectedImage = data.getData();
                url_file = MyApplication.fotoPath;
                type_file = 2;
                Log.e("Existe", new File(MyApplication.fotoPath).exists() + "");
                Log.e("Ruta video", MyApplication.fotoPath);
                type_file = 2;
                tv_text_adjuntar.setText(R.string.one_multimedia_file);
                tv_text_type_file.setText("(" + context.getString(R.string.multimedia_video) + ")");
                iv_add_multimedia.setImageDrawable(context.getResources().getDrawable(R.drawable.delete_multimedia));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches thematics for the menu entry and controller type currently stored in MyApplication,
     * passing "" as the third argument. The result replaces the list used by the category dialog.
     */
    private void loadSuggestionThematics(){
        thematics = MyApplication.db.getThematicsByControllerType(MyApplication.controller_type_selected, MyApplication.application_menu_entry_selected, "");
    }

    /**
     * Clears old errors first, then checks subject, category and description in that order. Each
     * failure overwrites focusView, so the last failing field gets focus; with both subject and
     * description invalid, the description is focused. On success the values go into the shared
     * suggestion before the pager moves and StepFourSuggestionFragment.loadData runs.
     */
    private void attempData(){
        String subject = et_asunto.getText().toString();
        String description = et_descripcion.getText().toString();

        // Reset errors.
        et_asunto.setError(null);
        et_descripcion.setError(null);
        tv_categoria.setError(null);

        boolean cancel = false;
        View focusView = null;

        if(subjectRequired){
            // Both branches show the same error, so a required subject fails when empty or when
            // only spaces. "   " is non-empty but becomes "" after removing spaces; a tab is not
            // removed and passes.
            if (!TextUtils.isEmpty(subject) && !isSubjectValid(subject)) {
                et_asunto.setError(getString(R.string.error_asunto), warning);
                focusView = et_asunto;
                cancel = true;
            }else if(TextUtils.isEmpty(subject)){
                et_asunto.setError(getString(R.string.error_asunto), warning);
                focusView = et_asunto;
                cancel = true;
            }
        }

        // Category validity comes from the shared suggestion's thematic_id, which only
        // clickSuggestionType sets in this code.
        if(categoryRequired){
            if(!isCategoryValid()){
                tv_categoria.setError(getString(R.string.error_categoria), warning);
                focusView = tv_categoria;
                cancel = true;
            }
        }

        if(descriptionRequired){
            if (!TextUtils.isEmpty(description) && !isDescriptionValid(description)) {
                et_descripcion.setError(getString(R.string.error_descripcion), warning);
                focusView = et_descripcion;
                cancel = true;
            }else if(TextUtils.isEmpty(description)){
                et_descripcion.setError(getString(R.string.error_descripcion), warning);
                focusView = et_descripcion;
                cancel = true;
            }
        }

        if (cancel) {
            // Reached only when cancel is true, and every place that sets cancel also sets
            // focusView, so it is non-null here.
            focusView.requestFocus();
        } else {
            SuggestionsFragment.suggestion.subject = subject;
            SuggestionsFragment.suggestion.text = description;
            SuggestionsFragment.suggestion.url_file = url_file;
            SuggestionsFragment.suggestion.type_file = type_file;
            // Advances to the next page before loadData, so the next step reads the subject, text
            // and attachment fields just written.
            SuggestionsFragment.pager.setCurrentItem(SuggestionsFragment.pager.getCurrentItem()+1);
            StepFourSuggestionFragment.loadData();
        }
    }

    /**
     * Removes only space characters, so "a b" is valid and "  " is not. equalsIgnoreCase("") here
     * behaves the same as an emptiness test.
     */
    private boolean isSubjectValid(String subject) {
        return !subject.replace(" ", "").equalsIgnoreCase("");
    }

    private boolean isDescriptionValid(String description) {
        return !description.replace(" ", "").equalsIgnoreCase("");
    }

    /**
     * An id made only of spaces counts as missing, so selecting a row whose id is "" or " " still
     * fails the required-category check.
     */
    private boolean isCategoryValid() {
        return !SuggestionsFragment.suggestion.thematic_id.replace(" ", "").equalsIgnoreCase("");
    }


    /**
     * Adapter callback for a category row. It stores the position and the id/name in the shared
     * suggestion and shows the hint text when the name is empty, while thematic_id stays as given.
     * It fades the label in from 20% to full opacity over 500 ms, setting the text when the fade
     * starts, and finally closes the dialog.
     */
    @Override
    public void clickSuggestionType(String thematic_id, String thematic_name, int position) {
        position_selected = position;
        SuggestionsFragment.suggestion.thematic_name = thematic_name;
        SuggestionsFragment.suggestion.thematic_id = thematic_id;
        loadSuggestionThematics();
        if(thematic_name.equalsIgnoreCase("")){
            SuggestionsFragment.suggestion.thematic_name = context.getResources().getString(R.string.hint_categoria);
        }

        AlphaAnimation fade = new AlphaAnimation(0.2f, 1.0f);
        fade.setDuration(500);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv_categoria.setText (SuggestionsFragment.suggestion.thematic_name);
            }

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        tv_categoria.setAnimation(fade);
        tv_categoria.startAnimation(fade);
        // customDialog is the category dialog here, because this callback only comes from the
        // adapter that loadDialogTypes created with that dialog.
        customDialog.dismiss();
    }

}
