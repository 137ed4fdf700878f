/*
 * Builds the settings screen, a list of rows that open sub-settings screens, reset the tooltip
 * hints or deactivate all stored Logro Deporte cards. onCreateView only inflates the layout.
 * onResume binds and configures every row each time, using stored settings from MyApplication.db
 * and the preferences_user preferences. The card reset runs as a chain: a confirmation dialog
 * shows a ProgressDialog and starts LogroDeporteRequest with this fragment as listener.
 * onTaskFinished then clears the stored card credentials and users, closes the progress dialog and
 * reports the result, with pd as the state shared between the request start and that callback.
 */
package com.norrato.smartappcity.general.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.tarjeta_virtual.tasks.LogroDeporteRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class SettingsFragmentNew extends Fragment implements
        OnAsyncTaskListener
{
    /**
     * Application context, used for resources, preferences and the tooltip reset; dialogs use
     * activity instead, because a Dialog needs an activity context.
     */
    private Context context;
    private AppCompatActivity activity;
    MyApplication app;
    private View rootView;
    private ImageView iv_cover_type;
    private ImageView iv_logro_deporte;
    private TextView tv_user_type;
    private TextView tv_cover_type;
    private TextView tv_notifications;
    private TextView tv_logro_deporte;
    private TextView tv_etiq_notifications;
    private TextView tv_etiq_user_settings;
    private TextView tv_tutorial;
    private LinearLayout ll_setting_user_type;
    private LinearLayout ll_setting_cover_type;
    private LinearLayout ll_setting_notifications;
    private LinearLayout ll_setting_logrodeporte;
    private LinearLayout ll_setting_tutorial;
    /**
     * Created when the card reset starts and dismissed in onTaskFinished; null until the first
     * reset.
     */
    private ProgressDialog pd;

    /**
     * Callback handed to LogroDeporteRequest; it is this fragment, so results arrive in
     * onTaskFinished.
     */
    OnAsyncTaskListener mListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.context = getActivity().getApplicationContext();
        this.activity = (AppCompatActivity) getActivity();
        this.app = (MyApplication) activity.getApplication();

        mListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_settings2, container, false);
        Bundle bundle = this.getArguments();
        // Kept for loadElements, which looks up all its views here; onCreateView therefore has to
        // run before onResume calls it.
        rootView = v;

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Logs a screen view on every resume, including returns from a sub-settings screen.
        Methods.sendStatistics("Ajustes", null);
        // Rows are rebuilt on each resume, so they reflect settings and cards that changed while
        // the screen was away.
        this.loadElements();
    }


    private void loadElements()
    {
        iv_cover_type = (ImageView) rootView.findViewById(R.id.iv_cover_type);
        iv_logro_deporte = (ImageView) rootView.findViewById(R.id.iv_logro_deporte);

        tv_user_type = (TextView) rootView.findViewById(R.id.tv_user_type);
        tv_cover_type = (TextView) rootView.findViewById(R.id.tv_cover_type);
        tv_notifications = (TextView) rootView.findViewById(R.id.tv_notifications);
        tv_logro_deporte = (TextView) rootView.findViewById(R.id.tv_logro_deporte);
        tv_etiq_notifications = (TextView) rootView.findViewById(R.id.tv_etiq_notifications);
        tv_etiq_user_settings = (TextView) rootView.findViewById(R.id.tv_etiq_user_settings);
        tv_tutorial = (TextView) rootView.findViewById(R.id.tv_tutorial);

        // Every label gets the same light font.
        tv_user_type.setTypeface(MyApplication.font_num_light);
        tv_cover_type.setTypeface(MyApplication.font_num_light);
        tv_notifications.setTypeface(MyApplication.font_num_light);
        tv_logro_deporte.setTypeface(MyApplication.font_num_light);
        tv_etiq_notifications.setTypeface(MyApplication.font_num_light);
        tv_etiq_user_settings.setTypeface(MyApplication.font_num_light);
        tv_tutorial.setTypeface(MyApplication.font_num_light);

        ll_setting_user_type = (LinearLayout) rootView.findViewById(R.id.ll_setting_user_type);
        ll_setting_cover_type = (LinearLayout) rootView.findViewById(R.id.ll_setting_cover_type);
        ll_setting_notifications = (LinearLayout) rootView.findViewById(R.id.ll_setting_notifications);
        ll_setting_tutorial = (LinearLayout) rootView.findViewById(R.id.ll_setting_tutorial);
        ll_setting_logrodeporte = (LinearLayout) rootView.findViewById(R.id.ll_setting_logrodeporte);


        // Number of stored card user IDs; it decides whether the card reset row is active.
        int numberUsers = MyApplication.db.getLogroUsersArrayIds().size();
        Setting setting = MyApplication.db.getSettingByKeyName("LogDepShowCardSetting");
        // Default for the user-type row when SelectTypeUserCardSetting is missing: "1" keeps that
        // row visible.
        String value = "1";
        // The card reset row appears only when this setting exists and equals "1", ignoring case;
        // a missing setting or any other value hides it. For example, value "0" gives GONE, while
        // value "1" with two stored users gives an active row.
        if (setting != null && setting.value.equalsIgnoreCase("1"))
        {
            ll_setting_logrodeporte.setVisibility(View.VISIBLE);

            if (numberUsers > 0)
            {
                ll_setting_logrodeporte.setEnabled(true);
                ll_setting_logrodeporte.setClickable(true);
                tv_logro_deporte.setTextColor(context.getResources().getColor(R.color.textColorDark));
                iv_logro_deporte.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), android.graphics.PorterDuff.Mode.SRC_ATOP);
                // The IDs are read again on click, because cards may have changed after this
                // resume. With none left, a snackbar reports that there are no cards instead of
                // opening the dialog.
                ll_setting_logrodeporte.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ArrayList<String> users = MyApplication.db.getLogroUsersArrayIds();
                        if (users.size() > 0)
                        {
                            loadDialogResetLogroDeporte(users);
                        } else
                        {
                            Methods.showSnackInfo(activity, context.getString(R.string.no_cards));
                        }
                    }
                });
            } else
            {
                // With no stored users the row stays visible but is greyed out and not clickable.
                ll_setting_logrodeporte.setEnabled(false);
                ll_setting_logrodeporte.setClickable(false);
                tv_logro_deporte.setTextColor(context.getResources().getColor(R.color.gris_claro));
                iv_logro_deporte.setColorFilter(context.getResources().getColor(R.color.gris_claro), android.graphics.PorterDuff.Mode.SRC_ATOP);

            }
        } else
        {
            ll_setting_logrodeporte.setVisibility(View.GONE);
        }

        // value is reused here: with the setting absent it keeps "1", and only a stored "0" (any
        // case) hides the user-type row.
        setting = MyApplication.db.getSettingByKeyName("SelectTypeUserCardSetting");
        if (setting != null)
            value = setting.value;

        if (value.equalsIgnoreCase("0"))
        {
            ll_setting_user_type.setVisibility(View.GONE);
        } else
        {
            ll_setting_user_type.setVisibility(View.VISIBLE);
        }


        SharedPreferences sharedPreferencesUser = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        // A tourist is stored as the string "1"; a missing key reads as "0", which is not a
        // tourist.
        String is_tourist = sharedPreferencesUser.getString("preferences_is_tourist", "0");
        // si es turista deshabilitamos este campo, sino lo habilitamos
        if (is_tourist.equalsIgnoreCase("1"))
        {
            // For tourists the home-screen type row is greyed out, and this branch attaches no
            // listener to it.
            ll_setting_cover_type.setEnabled(false);
            ll_setting_cover_type.setClickable(false);
            tv_cover_type.setTextColor(context.getResources().getColor(R.color.gris_claro));
            iv_cover_type.setColorFilter(context.getResources().getColor(R.color.gris_claro), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else
        {
            tv_cover_type.setTextColor(context.getResources().getColor(R.color.textColorDark));
            iv_cover_type.setColorFilter(context.getResources().getColor(R.color.colorSettings), android.graphics.PorterDuff.Mode.SRC_ATOP);
            ll_setting_cover_type.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Replaces the settings screen in R.id.container. commitAllowingStateLoss lets
                    // the commit go ahead even after the activity has saved its state, at the cost
                    // of the transaction being lost if that state is restored.
                    Fragment fragment = new SettingsTypeHomeScreenFragment();
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "type_home_settings").commitAllowingStateLoss();
                }
            });
        }

        ll_setting_tutorial.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the confirmation first; the reset itself runs only when its yes button is
                // pressed.
                loadDialogResetTooltips();
                Methods.sendStatistics("AjustesReiniciarTooltip", null);
            }
        });

        // The listener is set whether or not the row is visible; a GONE row cannot be tapped.
        ll_setting_user_type.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment fragment = new SettingsTypeUserFragment();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "type_user_settings").commitAllowingStateLoss();
            }
        });

        ll_setting_notifications.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment fragment = new SettingsNotificationsFragment();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "notifications_settings").commitAllowingStateLoss();
            }
        });
    }

    /**
     * Yes/no dialog built on the shared dialog_download_file layout. Yes calls
     * Methods.resetTooltips and confirms with a red snackbar; no only closes the dialog.
     */
    private void loadDialogResetTooltips()
    {
        final Dialog customDialog = new Dialog(activity);

        // The no-title feature has to be requested before setContentView, otherwise the window
        // throws.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_file);

        Methods.styleHeaderDialog(context, customDialog);

        final Button btn_cancelar = (Button) customDialog.findViewById(R.id.btn_cancelar);
        final Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        final TextView tv_mensaje_publica = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);

        tv_mensaje_publica.setText(context.getResources().getText(R.string.reset_tooltip));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setText(context.getResources().getText(R.string.si));
        btn_cancelar.setText(context.getResources().getText(R.string.no));

        btn_cancelar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                customDialog.dismiss();
            }
        });
        btn_aceptar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                customDialog.dismiss();
                Methods.resetTooltips(context);
                // The confirmation text is upper-cased before it is shown.
                Methods.showSnackInfoRed(activity, activity.getString(R.string.tooltips_reseted).toUpperCase());
            }
        });
        customDialog.show();
    }

    /**
     * Single-button notice shown after the card deactivation succeeds.
     */
    private void loadDialogMessage()
    {
        final Dialog customDialog = new Dialog(activity);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_file);

        Methods.styleHeaderDialog(context, customDialog);

        final Button btn_cancelar = (Button) customDialog.findViewById(R.id.btn_cancelar);
        final Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        final TextView tv_mensaje_publica = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);

        tv_mensaje_publica.setText(context.getResources().getText(R.string.all_cards_deleted));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setText(context.getResources().getText(R.string.aceptar));
        btn_cancelar.setText(context.getResources().getText(R.string.no));
        // INVISIBLE rather than GONE, so the hidden button still takes up its space and the accept
        // button keeps its position.
        btn_cancelar.setVisibility(View.INVISIBLE);
        btn_aceptar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                customDialog.dismiss();
                // Closing the notice greys out the card reset row, the same state loadElements
                // gives it when no users are stored.
                ll_setting_logrodeporte.setEnabled(false);
                ll_setting_logrodeporte.setClickable(false);
                tv_logro_deporte.setTextColor(context.getResources().getColor(R.color.gris_claro));
                iv_logro_deporte.setColorFilter(context.getResources().getColor(R.color.gris_claro), android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
        });
        customDialog.show();
    }

    /**
     * array_ids is captured for the yes button, which passes it to the deactivation request.
     */
    private void loadDialogResetLogroDeporte(final ArrayList<String> array_ids)
    {
        final Dialog customDialog = new Dialog(activity);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_file);

        Methods.styleHeaderDialog(context, customDialog);

        final Button btn_cancelar = (Button) customDialog.findViewById(R.id.btn_cancelar);
        final Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        final TextView tv_mensaje_publica = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);

        tv_mensaje_publica.setText(context.getResources().getText(R.string.reset_logrodeporte));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setText(context.getResources().getText(R.string.si));
        btn_cancelar.setText(context.getResources().getText(R.string.no));

        btn_cancelar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                customDialog.dismiss();
            }
        });
        btn_aceptar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                customDialog.dismiss();
                // pd is stored on the fragment before the request starts, so onTaskFinished can
                // close it.
                SettingsFragmentNew.this.pd = new ProgressDialog(activity);
                pd.setMessage(context.getString(R.string.deleting_cards));

                pd.show();

                // The tag names this request; the reply comes back to this fragment through
                // mListener in onTaskFinished.
                LogroDeporteRequest archivos = new LogroDeporteRequest(app, mListener, "deactivate_all_cards");
                archivos.deactivateAllCards(array_ids);
            }
        });
        customDialog.show();
    }

    @Override
    public void onTaskFinished(final String data, final String tag)
    {
        // Only a reply with success true is a finished deactivation; then the stored card user and
        // password are blanked, and apply() writes them asynchronously.
        boolean success = false;
        // A reply that is not valid JSON leaves success false, and optBoolean also gives false
        // when the success field is missing. For example, {"success":true} clears the data, while
        // {"success":false} only shows the error snackbar.
        try {
            success = new JSONObject(data).optBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (success) {
            SharedPreferences Dpreferencias = activity.getApplicationContext().getSharedPreferences(
                    "preferences_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor cuenta = Dpreferencias.edit();
            cuenta.putString("preferences_tarjeta_user", "");
            cuenta.putString("preferences_tarjeta_password", "");
            cuenta.apply();

            // Stored card users are deleted as well, so the next loadElements finds zero IDs and
            // greys out the row.
            MyApplication.db.deleteAllLogroUser();
        }

        // pd is checked before dismissing, since it may be null or already closed.
        if (pd != null && pd.isShowing())
        {
            pd.dismiss();
        }

        // The result is shown only after the progress dialog has been closed.
        if (success) {
            loadDialogMessage();
        } else {
            Methods.showSnackInfoRed(activity, activity.getString(R.string.sb_error));
        }
    }

    @Override
    public void onProgressUpdate(int progress, String pathfile)
    {

    }
}
