/*
 * Collects name, last name, phone, email and password, checks them locally, and if they pass sends
 * a registration request behind a non-cancelable progress dialog. The form values are written to
 * the preferences_user store before the request goes out. When the server reports success they are
 * written again with the returned token, and the screen is replaced by LoyaltyCardFragment. Every
 * failure path (a server error, a missing result, or a reply that cannot be parsed) clears those
 * stored values, token included, and shows a one-button error dialog. The register button and each
 * field's editor action all start the same attempt.
 */
package com.norrato.smartappcity.loyalty.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;
import com.norrato.smartappcity.loyalty.tasks.LoyaltyRequest;

import org.json.JSONObject;

public class RegisterFragment extends Fragment implements OnAsyncTaskCommListener
{

    private View                                view;
    private Context                             context;
    private AppCompatActivity                   activity;
    MyApplication                               app;

    private TextView                            tv_etiq_negocios, tv_etiq_tarjeta;
    private EditText                            et_name, et_lastname, et_phone, et_email, et_pass;
    private Button                              btn_register;

    // listener
    OnAsyncTaskCommListener mListener;

    /**
     * A new dialog is created for each valid attempt, and it is dismissed at the top of
     * onTaskFinished whatever the reply.
     */
    ProgressDialog pd;
    /**
     * The icon is shown next to each field error set during validation.
     */
    Drawable warning;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // The application context is used for resources and strings, and the activity for dialogs,
        // preferences and fragment transactions.
        context= getActivity().getApplicationContext();
        activity= (AppCompatActivity) getActivity();
        app= (MyApplication) getActivity().getApplication();

        // The field lets the anonymous listeners and the request hand results back to
        // onTaskFinished.
        mListener= this;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate( R.layout.fragment_card_points_register, container, false );

        getArguments();

        this.view = view;

        // recojo el warning
        warning= context.getResources().getDrawable( R.drawable.error );
        // setError with a drawable requires bounds to be set already; without this the icon is not
        // drawn at its intrinsic size.
        warning.setBounds( 0, 0, warning.getIntrinsicWidth(), warning.getIntrinsicHeight() );

        // This must come after this.view is assigned, because every lookup in loadElements goes
        // through it.
        loadElements();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Methods.sendStatistics( "FidelizacionRegistro", null );
    }

    /********************************** VALIDACIONES DEL FORMULARIO ****************************************/

    private boolean isNombreValid( String nombre )
    {
        // Any name with at least one character passes.
        return nombre.length() > 0;
    }

    private boolean isApellidosValid( String nombre )
    {
        return nombre.length() > 0;
    }

    private boolean isTelefonoValid( String telefono )
    {
        // The check counts characters, not digits: exactly 9 or none. For example, "123-45-67"
        // passes, and an 8-character entry fails.
        return telefono.length()== 9 || telefono.length()== 0;
    }

    private boolean isEmailValid( String email )
    {
        // The only requirement is an '@' somewhere, so "a@" is accepted.
        return email.contains("@");
    }

    private boolean isPasswordValid( String password )
    {
        // Six characters or more are required, so "abc12" (5) is rejected and "abc123" passes.
        return password.length() >= 6;
    }

    /**
     * Reads all five fields, runs every check without stopping at the first failure so all errors
     * show together, then either focuses a bad field or saves the values and sends the request.
     */
    private void attempRegistro()
    {
        String              name= et_name.getText().toString(),
                            lastname= et_lastname.getText().toString(),
                            phone= et_phone.getText().toString(),
                            email= et_email.getText().toString(),
                            txt_password= et_pass.getText().toString();

        // Each failing check overwrites focusView, so focus ends on the last failing field in form
        // order. For example, an empty name plus a 4-character password marks both fields, and
        // focus goes to the password.
        View                focusView = null;
        boolean             cancel = false;

        // Check for a valid nombre.
        if( !TextUtils.isEmpty( name ) && !isNombreValid( name ) )
        {
            et_name.setError(getString(R.string.loyalty_error_nombre), warning);
            focusView = et_name;
            cancel = true;
        }
        else if( TextUtils.isEmpty( name ) )
        {
            et_name.setError( getString( R.string.loyalty_error_nombre ), warning );
            focusView = et_name;
            cancel = true;
        }

        // Check for a valid lastname.
        if( !TextUtils.isEmpty( lastname ) && !isApellidosValid( lastname) )
        {
            et_lastname.setError(getString(R.string.loyalty_error_apellidos), warning);
            focusView = et_lastname;
            cancel = true;
        }
        else if( TextUtils.isEmpty( lastname ) )
        {
            et_lastname.setError( getString( R.string.loyalty_error_apellidos ), warning );
            focusView = et_lastname;
            cancel = true;
        }

        // Check for a valid telefono.
        if( !TextUtils.isEmpty( phone ) && !isTelefonoValid( phone) )
        {
            et_phone.setError(getString(R.string.loyalty_error_telefono), warning);
            focusView = et_phone;
            cancel = true;
        }

        // Check for a valid email address.
        if( !TextUtils.isEmpty( email ) && !isEmailValid( email) )
        {
            et_email.setError(getString(R.string.loyalty_error_email), warning);
            focusView = et_email;
            cancel = true;
        }
        else if( TextUtils.isEmpty( email ) )
        {
            et_email.setError( getString( R.string.loyalty_error_email ), warning );
            focusView = et_email;
            cancel = true;
        }

        // Check for a valid password, if the user entered one.
        if( !TextUtils.isEmpty( txt_password ) && !isPasswordValid( txt_password ) )
        {
            et_pass.setError( getString(R.string.loyalty_error_password), warning );
            focusView = et_pass;
            cancel = true;
        }
        else if( TextUtils.isEmpty( txt_password ) )
        {
            et_pass.setError( getString( R.string.loyalty_error_password ), warning);
            focusView = et_pass;
            cancel = true;
        }

        // Every branch that sets cancel also sets focusView, so it is never null here.
        if( cancel )
        {
            // There was an error; don't attempt the registration and focus the last form field with an error
            focusView.requestFocus();
        }
        else
        {
            pd= new ProgressDialog( activity );
            // The dialog cannot be dismissed by the user, which blocks repeat submissions until
            // the reply arrives.
            pd.setCancelable( false );
            pd.setMessage( context.getString( R.string.registering_user ) );
            pd.show();

            // The values are stored before the request is sent, and addUser itself is called
            // without arguments.
            SharedPreferences.Editor prefsEditor= activity.getSharedPreferences( "preferences_user", Context.MODE_PRIVATE ).edit();
            prefsEditor.putString( "preferences_comm_user_email", email );
            prefsEditor.putString( "preferences_comm_user_password", txt_password );
            prefsEditor.putString( "preferences_comm_user_name", name );
            prefsEditor.putString( "preferences_comm_user_lastname", lastname );
            prefsEditor.putString( "preferences_comm_user_phone", phone );
            prefsEditor.apply();

            // The key "add_comm_user" is the one onTaskFinished switches on to handle the reply.
            new LoyaltyRequest( app, mListener, "add_comm_user" ).addUser();
        }
    }

    /***************************************** LOAD ELEMENTS *******************************************************/

    private void loadElements()
    {
        tv_etiq_negocios= (TextView) view.findViewById( R.id.tv_etiq_negocios );
        tv_etiq_tarjeta= (TextView) view.findViewById( R.id.tv_etiq_tarjeta );
        et_name= (EditText) view.findViewById( R.id.et_name );
        et_lastname= (EditText) view.findViewById( R.id.et_lastname );
        et_phone= (EditText) view.findViewById( R.id.et_phone );
        et_email= (EditText) view.findViewById( R.id.et_email );
        et_pass= (EditText) view.findViewById( R.id.et_pass );
        btn_register= (Button) view.findViewById( R.id.btn_register );

        tv_etiq_negocios.setTypeface( MyApplication.font_regular );
        tv_etiq_tarjeta.setTypeface( MyApplication.font_regular );
        et_name.setTypeface( MyApplication.font_light );
        et_lastname.setTypeface( MyApplication.font_light );
        et_phone.setTypeface( MyApplication.font_light );
        et_email.setTypeface( MyApplication.font_light );
        et_pass.setTypeface( MyApplication.font_light );

        // Any error marker on the field is cleared before its listener is attached.
        et_name.setError( null );
        et_name.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                // Fires when the editor action id equals this field's view id, or is IME_NULL,
                // which the platform reports for the Enter key. Returning true consumes the event
                // so the keyboard does nothing else with it.
                if (id == R.id.et_name || id == EditorInfo.IME_NULL)
                {
                    attempRegistro();
                    return true;
                }
                return false;
            }
        });

        et_lastname.setError( null );
        // The same rule as the name field, keyed to the last-name field's id.
        et_lastname.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                if (id == R.id.et_lastname || id == EditorInfo.IME_NULL)
                {
                    attempRegistro();
                    return true;
                }
                return false;
            }
        });

        et_phone.setError( null );
        et_phone.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                if (id == R.id.et_phone || id == EditorInfo.IME_NULL)
                {
                    attempRegistro();
                    return true;
                }
                return false;
            }
        });

        et_email.setError( null );
        et_email.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                if (id == R.id.et_email || id == EditorInfo.IME_NULL)
                {
                    attempRegistro();
                    return true;
                }
                return false;
            }
        });

        et_pass.setError( null );
        et_pass.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                if (id == R.id.et_pass || id == EditorInfo.IME_NULL)
                {
                    attempRegistro();
                    return true;
                }
                return false;
            }
        });

        btn_register.setTypeface( MyApplication.font_light );
        // Tapping the button runs the same validation and request path as the editor actions.
        btn_register.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                attempRegistro();
            }
        });
    }

    /********************************** DIALOG ERROR ********************************************************/

    private void loadDialogError( String mensaje )
    {
        // The whole body is wrapped so that any exception while clearing preferences or building
        // the dialog is printed rather than thrown. For example, getActivity() returning null
        // after the fragment is detached ends here.
        try
        {
            // Clears the stored values, token included, so a failed registration does not leave
            // behind the values saved in attempRegistro.
            SharedPreferences.Editor prefsEditor= getActivity().getSharedPreferences( "preferences_user", Context.MODE_PRIVATE ).edit();
            prefsEditor.putString( "preferences_comm_user_email", "" );
            prefsEditor.putString( "preferences_comm_user_password", "" );
            prefsEditor.putString( "preferences_comm_user_name", "" );
            prefsEditor.putString( "preferences_comm_user_lastname", "" );
            prefsEditor.putString( "preferences_comm_user_phone", "" );
            prefsEditor.putString( "preferences_comm_user_token", "" );
            prefsEditor.apply();

            final Dialog d_error= new Dialog( activity );
            d_error.requestWindowFeature( Window.FEATURE_NO_TITLE );
            d_error.setCancelable( true );
            // The dialog reuses a shared layout; hiding the cancel button leaves a single accept
            // button that only dismisses it.
            d_error.setContentView( R.layout.dialog_download_file );
            TextView tv_texto_publica= (TextView) d_error.findViewById( R.id.tv_mensaje_publica );
            tv_texto_publica.setTypeface( MyApplication.font_light );
            tv_texto_publica.setText( mensaje );
            Button btn_cancelar= (Button) d_error.findViewById( R.id.btn_cancelar );
            btn_cancelar.setVisibility( View.GONE );
            Button btn_aceptar= (Button) d_error.findViewById( R.id.btn_aceptar );
            btn_aceptar.setTypeface( MyApplication.font_light );
            btn_aceptar.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    d_error.dismiss();
                }
            } );

            d_error.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /*********************************************** TAREAS *****************************************************/

    @Override
    public void onTaskFinished( String data, String keyRequest )
    {
        // Dismissing comes first, before the update check, so the progress dialog goes away on
        // every path, including the forced-update one.
        if( pd!= null )
            if( pd.isShowing() )
                pd.dismiss();

        // With the forced-update flag set, the reply is not parsed at all and the update dialog is
        // shown instead.
        if( !MyApplication.hayQueActualizarApp )
        {
            switch( keyRequest )
            {
                case "add_comm_user":
                    try
                    {
                        JSONObject data_json = new JSONObject( data );

                        // A missing or null "success" counts as false and takes the error branch.
                        boolean success= (data_json.has( "success" ) && !data_json.isNull( "success" )) ? data_json.getBoolean( "success" ) : false ;
                        if( success )
                        {
                            JSONObject data_result= (data_json.has( "result" ) && !data_json.isNull( "result" )) ? data_json.getJSONObject( "result" ) : null ;
                            if( data_result!= null )
                            {
                                // The values are read again from the fields at reply time and
                                // saved together with the token.
                                String user_name= et_name.getText().toString(),
                                        user_lastname= et_lastname.getText().toString(),
                                        user_phone= et_phone.getText().toString(),
                                        user_email= et_email.getText().toString(),
                                        user_pass= et_pass.getText().toString();

                                SharedPreferences.Editor prefsEditor= activity.getSharedPreferences( "preferences_user", Context.MODE_PRIVATE ).edit();
                                prefsEditor.putString( "preferences_comm_user_email", user_email );
                                prefsEditor.putString( "preferences_comm_user_password", user_pass );
                                prefsEditor.putString( "preferences_comm_user_name", user_name );
                                prefsEditor.putString( "preferences_comm_user_lastname", user_lastname );
                                prefsEditor.putString( "preferences_comm_user_phone", user_phone );
                                // getString throws if "token" is absent. That lands in the catch
                                // below, which shows the generic error and clears the stored
                                // values.
                                prefsEditor.putString( "preferences_comm_user_token", data_result.getString( "token" ) );
                                prefsEditor.apply();

                                Fragment fr= new LoyaltyCardFragment();
                                // Replacing the container removes this form.
                                // commitAllowingStateLoss lets the commit go through even after
                                // state has been saved.
                                activity.getSupportFragmentManager().beginTransaction().replace( R.id.container, fr, "card_fidelizacion" ).commitAllowingStateLoss();
                            }
                            else
                                loadDialogError( context.getString( R.string.login_register_error ) );
                        }
                        else
                        {
                            // The server's message is used only when it is present, not null and
                            // not empty. For example, {"success":false,"error":""} shows the
                            // generic registration error.
                            String error= (data_json.has( "error" ) && !data_json.isNull( "error" ) && !data_json.getString( "error" ).equalsIgnoreCase( "" ))
                                            ? data_json.getString( "error" )
                                            : context.getString( R.string.login_register_error );
                            loadDialogError( error );
                        }
                    }
                    catch ( Exception e )
                    {
                        // Any parse or lookup failure in the reply ends with the generic error
                        // dialog and cleared credentials.
                        e.printStackTrace();
                        loadDialogError( context.getString( R.string.login_register_error ) );
                    }
                    break;
                // Replies with any other key are ignored.
                default:
                    break;
            }
        }
        else
            MyApplication.showDialogForcedUpdateApp( activity, context );
    }
}
