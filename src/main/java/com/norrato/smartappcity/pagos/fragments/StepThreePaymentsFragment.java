/*
 * Runs the third step of a payment flow, where the user supplies a document type, year, document
 * number and amount, either by typing them or from a scanned code. The values are checked locally,
 * then sent for remote validation through DataSynchronization on an UpdateDataTask. The answer
 * arrives in onTaskFinished, which on success copies the values into the shared
 * PaymentsFragment.payment and asks the listener to advance. The scanner path goes through
 * fillData, which parses the code and requests a type lookup whose answer selects the matching
 * entry in types. The progress dialog pd is shown before each request and dismissed when a
 * response arrives, and navigation only happens once setListener has been called.
 */
package com.norrato.smartappcity.pagos.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.DecimalDigitsInputFilter;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.pagos.adapter.DocumentTypeAdapter;
import com.norrato.smartappcity.pagos.listener.OnChangeFragmentPosition;
import com.norrato.smartappcity.pagos.listener.OnDocumentTypeClicked;
import com.norrato.smartappcity.pagos.models.DocumentType;

import java.util.ArrayList;
import java.util.Iterator;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.json.JSONException;
import org.json.JSONObject;

public class StepThreePaymentsFragment extends Fragment implements OnAsyncTaskListener, OnDocumentTypeClicked {
	
	private Menu mMenu;

	public Button btn_next, btn_back, btn_scan;
	private RelativeLayout rl_spinner;
	/**
	 * Error icon passed to setError; its bounds are set in loadElements because TextView.setError
	 * with a drawable expects bounds already set.
	 */
	private Drawable warning;

	//TextView
	private TextView tv_etiq_document_data, tv_etiq_document_data_text, tv_etiq_auto, tv_etiq_manual;
	private TextView tv_etiq_document_type, tv_etiq_year, tv_etiq_doc_number, tv_etiq_doc_amount;
	private TextView tv_document_type;
	
	private ScrollView sv_payment;

	//Edit text
	private EditText et_year, et_doc_number, et_doc_amount;
	
	private Context context; 
	private AppCompatActivity activity; 
	private MyApplication app;
	private ProgressDialog pd;
	/**
	 * Host callbacks for scanner, back and next navigation; every use is null-checked, so without
	 * setListener those buttons do nothing.
	 */
	private OnChangeFragmentPosition listener;
	
	private View rootView;

	/**
	 * Shared by the type picker and the info dialog, so dismissing it always closes whichever of
	 * the two was created last.
	 */
	private Dialog customDialog;
	
	MenuItem menu_more, menu_edit;
	
	/**
	 * Built by loadDocumentTypes from a stored setting; never null after a resume, and empty when
	 * the setting is missing or blank.
	 */
	private ArrayList<DocumentType> types;
	private DocumentType mDocumentTypeSelected;
	/**
	 * Index of the chosen entry in types, with -1 for no choice; it is handed to the adapter so
	 * the picker can show the current choice.
	 */
	int position_selected = -1;
	
	/*
	 *  Ciclo de vida fragmento 
	 * */

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the host to be an AppCompatActivity and the application a MyApplication,
		// otherwise these casts throw ClassCastException.
		context = getActivity().getApplicationContext();
		activity = (AppCompatActivity)getActivity();
		app = (MyApplication)getActivity().getApplication();
		setHasOptionsMenu(false);
	}

	public static StepThreePaymentsFragment newInstance(){

		Bundle bundle = new Bundle();

		StepThreePaymentsFragment fragment = new StepThreePaymentsFragment();
		fragment.setArguments(bundle);

		return fragment;
	}
	
	@Override
	 public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 
		 View view = inflater.inflate(R.layout.fragment_payment_step_3, container, false);

		 getArguments();

		 rootView = view;
		 
		 return view; 
	 }

	@Override
	public void onResume() {
		super.onResume();
		// Views, listeners and document types are rebuilt on every resume, so types reflects the
		// stored setting as of the latest resume.
		loadElements();
	}

	@Override
	public void onPause() {
		if(mMenu != null){
			mMenu.clear();
		}
		mMenu = null;
		super.onPause();
	}
	
	/*
	 * General
	 * */
	
	 public void setListener(OnChangeFragmentPosition listener){
		 this.listener = listener;
	}
	
	/**
	 * Binds every view from rootView, which onCreateView must have set, applies fonts, wires the
	 * buttons and reloads the document types.
	 */
	private void loadElements() {
		warning = getResources().getDrawable(R.drawable.error);
		warning.setBounds(0, 0, warning.getIntrinsicWidth(), warning.getIntrinsicHeight());
		
		//TextView
		tv_etiq_document_data = (TextView) rootView.findViewById(R.id.tv_etiq_document_data);
		tv_etiq_document_data_text = (TextView) rootView.findViewById(R.id.tv_etiq_document_data_text);
		tv_etiq_auto = (TextView) rootView.findViewById(R.id.tv_etiq_auto);
		tv_etiq_manual = (TextView) rootView.findViewById(R.id.tv_etiq_manual);
		
		sv_payment = (ScrollView) rootView.findViewById(R.id.sv_payment);
		
		
		tv_document_type = (TextView) rootView.findViewById(R.id.tv_document_type);
		tv_etiq_document_type = (TextView) rootView.findViewById(R.id.tv_etiq_document_type);
		tv_etiq_year = (TextView) rootView.findViewById(R.id.tv_etiq_year);
		tv_etiq_doc_number = (TextView) rootView.findViewById(R.id.tv_etiq_doc_number);
		tv_etiq_doc_amount = (TextView) rootView.findViewById(R.id.tv_etiq_doc_amount);


		//Edit text
		et_year = (EditText) rootView.findViewById(R.id.et_year);
		et_doc_number = (EditText) rootView.findViewById(R.id.et_doc_number);
		et_doc_amount = (EditText) rootView.findViewById(R.id.et_doc_amount);
		// Replaces any earlier filters on the amount field with a single DecimalDigitsInputFilter
		// built with 6 and 2.
		et_doc_amount.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(6,2)});
		
		tv_etiq_document_data.setTypeface(app.font_regular);
		tv_etiq_document_data_text.setTypeface(app.font_light);
		tv_etiq_auto.setTypeface(app.font_regular);
		tv_etiq_manual.setTypeface(app.font_regular);

		tv_document_type.setTypeface(app.font_light);
		tv_etiq_document_type.setTypeface(app.font_regular);
		tv_etiq_year.setTypeface(app.font_regular);
		tv_etiq_doc_number.setTypeface(app.font_regular);
		tv_etiq_doc_amount.setTypeface(app.font_regular);
		et_year.setTypeface(app.font_light);
		et_doc_number.setTypeface(app.font_light);
		et_doc_amount.setTypeface(app.font_light);

		
		rl_spinner = (RelativeLayout) rootView.findViewById(R.id.rl_spinner);

		btn_next = (Button) rootView.findViewById(R.id.btn_next);
		btn_back = (Button) rootView.findViewById(R.id.btn_back);
		btn_scan = (Button) rootView.findViewById(R.id.btn_scan);
		btn_next.setTypeface(app.font_light);
		btn_back.setTypeface(app.font_light);
		btn_scan.setTypeface(app.font_light);



		rl_spinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDialogTypes();
			}
		});
		
		btn_scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 4 must match the case in onRequestPermissionsResult, which
				// continues to the scanner once the user grants the permission later.
				if(Methods.checkPermissionFragment(StepThreePaymentsFragment.this, Manifest.permission.CAMERA, 4) && listener != null){
					listener.onScannerChange();
				}
			}
		});
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only local checks run here; navigation waits for the server reply in
				// onTaskFinished.
				validateFields();
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					// Errors are cleared so they are not still showing if the user returns to this
					// step.
					removeErrors();
					listener.onBackChange();
				}
			}
		});
		
		loadDocumentTypes();
	}
	
	/**
	 * Shows the info dialog at most once per install, because the flag is written as soon as it
	 * has been shown; apply stores it asynchronously.
	 */
	public void checkDialogInfo(){
		SharedPreferences settings = activity.getSharedPreferences("preferences_payments", Context.MODE_PRIVATE);
		boolean tooltip = settings.getBoolean("preferences_payments_tooltip_shown", false);
		
		if(!tooltip){
			loadDialogInfo();
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("preferences_payments_tooltip_shown", true);
			editor.apply();
		}
	}
	
	private void removeErrors(){
		tv_document_type.setError(null);
		et_doc_number.setError(null);
		et_doc_amount.setError(null);
		et_year.setError(null);
	}
	
	/**
	 * The progress dialog is created once and reused, indeterminate and not cancelable, so the
	 * user waits until onTaskFinished dismisses it.
	 */
	private void validateFields(){
		if(validateEmptyFields()){
			if (pd != null) {
				pd.show();
			} else {
				pd = ProgressDialog.show(getContext(), null, context.getString(R.string.please_wait), true, false);
			}
			
			new UpdateDataTask(false, null).execute();
		}
	}
	
	/**
	 * Checks fields in a fixed order and stops at the first failure, so only one error and focus
	 * change appear per attempt; for example a year of "202" fails the length-4 rule even though
	 * it is not empty.
	 */
	private boolean validateEmptyFields(){
		// The label only gets text through prepareSpinner with a non-null type, so this check also
		// guards the use of mDocumentTypeSelected.id in validateDocumentData.
		if(TextUtils.isEmpty(tv_document_type.getText().toString())){
			tv_document_type.setError(activity.getString(R.string.error_categoria), warning);
			tv_document_type.requestFocus();
			
			return false;
		}
		
		if(TextUtils.isEmpty(et_year.getText().toString()) || et_year.getText().toString().length() < 4){
			et_year.setError(activity.getString(R.string.error_payment_year), warning);
			et_year.requestFocus();
			
			return false;
		}
		
		if(TextUtils.isEmpty(et_doc_number.getText().toString())){
			et_doc_number.setError(activity.getString(R.string.error_payment_doc_number), warning);
			et_doc_number.requestFocus();
			
			return false;
		}
		
		if(TextUtils.isEmpty(et_doc_amount.getText().toString())){
			et_doc_amount.setError(activity.getString(R.string.error_payment_doc_amount), warning);
			et_doc_amount.requestFocus();
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reads a JSON object of id-to-name pairs and turns each key into a DocumentType; the list
	 * order follows JSONObject key iteration, which org.json does not guarantee.
	 */
	private void loadDocumentTypes(){
		Setting setting = MyApplication.db.getSettingByKeyName("PaymentDocumentCategories");
		types = new ArrayList<DocumentType>();
		
		if(setting != null && !TextUtils.isEmpty(setting.value)){
			try {
				JSONObject set = new JSONObject(setting.value);
				Iterator keys = set.keys();
				while(keys.hasNext()){
					String currentKey = (String) keys.next();
					String category = set.getString(currentKey);
					
					DocumentType type = new DocumentType(currentKey, category);
					types.add(type);
				}
			} catch (JSONException e) {
				// On a parse error types keeps whatever entries were added before the failure.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
		case 4:
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if(listener != null){
					listener.onScannerChange();
				}
			} else {
				Methods.showSnackPermission(activity, 4);
			}
		}
		break;
		default:
			break;
		}
	}
	
	/**
	 * Parses the scanned CODE by fixed positions and requires at least 41 characters: chars 11-12
	 * are the type, 13-14 the two-digit year, 15-20 the number, 33-38 the whole amount and 39-40
	 * the decimals.
	 */
	public void fillData(Intent intent){
		if(intent != null){
			String extraString = intent.getStringExtra("CODE");
			if(!TextUtils.isEmpty(extraString) && extraString.length() >= 41){
				String type = extraString.substring(11, 13);
				String number = extraString.substring(15, 21);
				// The two year digits get a "20" prefix, so "24" becomes "2024", which passes the
				// four-character check in validateEmptyFields.
				String year = "20" + extraString.substring(13, 15);
				String first = extraString.substring(33, 39);
				String second = extraString.substring(39);
				// With exactly 41 characters both branches take chars 39-40; with more, only those
				// two are kept, so trailing characters are dropped from the amount.
				String third = first + "." + (extraString.length() > 41 ? extraString.substring(39, 41) : second);
				
				if(!TextUtils.isEmpty(third)){
					// Strips leading zeros unless they would empty the string, e.g. "000125.50"
					// becomes "125.50".
					String fixedAmount = third.replaceFirst("^0+(?!$)", "");
					et_doc_amount.setText(fixedAmount);
				}
				
				et_doc_number.setText(number);
				et_year.setText(year);
				
				if (pd != null) {
					pd.show();
				} else {
					pd = ProgressDialog.show(getContext(), null, context.getString(R.string.please_wait), true, false);
				}
				
				// The type code is not matched locally; it is sent to the server and the returned
				// type selects the entry in onTaskFinished.
				new UpdateDataTask(true, type).execute();
			}
			
			// Scrolls even when the code was too short to parse, bringing the fields into view.
			animateScroll();
		}
	}
	
	private void animateScroll(){
		if(sv_payment != null){
			// Posting defers the scroll until layout has run, so getBottom returns a measured
			// value; the scroll animates to that position over one second.
			sv_payment.post(new Runnable() {
		        public void run() {
		        	int duration = 1000;
		            ObjectAnimator animation = ObjectAnimator.ofInt(sv_payment, "scrollY", sv_payment.getBottom());
		            animation.setDuration(duration).start();
		        }
		    });
		}
	}
	
	/**
	 * Builds a new full-screen, non-cancelable picker each time; it closes only through the cancel
	 * button or a selection via onDocumentTypeClicked.
	 */
	private void loadDialogTypes(){
		//Dialog
		customDialog = new Dialog(activity);

		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialog_suggestion_type);

		Methods.styleHeaderDialog(context, customDialog);

		//con esto hacemos finalmente que el dialogo ocupe toda la pantalla
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		//ahora tenemos que setear los atributos de lp to customDialog
		Window window = customDialog.getWindow();
		lp.copyFrom(window.getAttributes());

		// This makes the dialog take up the full width and height
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		
		Button btn_cancelar = (Button)customDialog.findViewById(R.id.btn_cancelar);
		btn_cancelar.setTypeface(app.font_regular);
		btn_cancelar.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		}));
		
		RecyclerView recyclerView = (RecyclerView)customDialog.findViewById(R.id.rv_tipos);
		
		recyclerView.setHasFixedSize(true);
		
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		
		recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
		
		// With no types no adapter is set, so the dialog opens with an empty list and only the
		// cancel button works.
		if (types.size() > 0) {
			recyclerView.setItemAnimator(new FadeInAnimator());
			// The adapter receives this fragment as the click callback and the dialog itself, and
			// it starts from the current position_selected.
			DocumentTypeAdapter documentTypeAdapter = new DocumentTypeAdapter(context, R.layout.item_suggestion_type, types, this, position_selected, customDialog);
			AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(documentTypeAdapter);
	        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
	        // The scale-in animation runs only the first time each row appears, not on every
	        // rebind while scrolling.
	        scaleAdapter.setFirstOnly(true);
	        scaleAdapter.setInterpolator(new OvershootInterpolator());
			recyclerView.setAdapter(scaleAdapter);
		}
		
		customDialog.show();
	}
	
	@Override
	public void onDocumentTypeClicked(DocumentType doc, int position_selected) {
		prepareSpinner(doc, position_selected);
		
		customDialog.dismiss();
	}
	
	/**
	 * Shared by manual picks and server lookups; it records the choice, clears any error on the
	 * label and updates its text.
	 */
	private void prepareSpinner(final DocumentType doc, int position_selected){
		this.position_selected = position_selected;
		mDocumentTypeSelected = doc;
		tv_document_type.setError(null);
		
		if(doc == null){
			tv_document_type.setText(null);
		}else{
			final Animation animationFadeOut = new AlphaAnimation(0.2f , 1.0f);
			animationFadeOut.setDuration(500);
			animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
		        public void onAnimationStart(Animation animation) {
		        	// Text is set when the fade from 0.2 to full opacity starts, so the new label
		        	// appears already dimmed and brightens over half a second.
		        	tv_document_type.setText(doc.id + " - " + doc.name);
		        }

		        public void onAnimationRepeat(Animation animation) {
		        }

		        public void onAnimationEnd(Animation animation) {

		        }
		    });
			
			tv_document_type.startAnimation(animationFadeOut);
		}
	}

	@Override
	public void onProgressUpdate(int percent, String message) {
		
	}
	
	/**
	 * Handles both remote actions by the action string given to DataSynchronization; pd is
	 * dismissed first so it closes on every path, including failures.
	 */
	@Override
	public void onTaskFinished(String response, String action) {
		if (pd != null) {
			pd.dismiss();
		}

		// When the application flags a required update, the response is ignored and the
		// forced-update dialog is shown instead.
		if(!MyApplication.hayQueActualizarApp){
			try {
				// A null or malformed response throws here and skips both branches, leaving only
				// the connection check below to report it.
				JSONObject json = new JSONObject(response);
				boolean valid = false;
				String type = null;
				String error = null;

				switch (action) {
					case "validate_document_data":
						try {
							// Validity counts only when the key exists and is true; a missing key
							// or a parse problem leaves valid false and the user stays on this
							// step.
							if(json.has("valid") && json.getBoolean("valid")) {
								valid = true;
							}

							if(json.has("error") && !json.isNull("error")) {
								error = json.getString("error");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if(valid && listener != null){
							// Values are read from the fields now rather than from what was sent,
							// so edits made while the request ran would be copied.
							PaymentsFragment.payment.category = mDocumentTypeSelected != null ? mDocumentTypeSelected.id : "";
							PaymentsFragment.payment.year = et_year.getText().toString();
							PaymentsFragment.payment.docNumber = et_doc_number.getText().toString();
							PaymentsFragment.payment.docAmount = et_doc_amount.getText().toString();
							listener.onNextChange();
						}
						break;
					case "get_doc_type":
						try {
							if(json.has("type") && !json.isNull("type")) {
								type = json.getString("type");
							}

							if(json.has("error") && !json.isNull("error")) {
								error = json.getString("error");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Every entry whose id equals the returned type is selected through
						// prepareSpinner; with no match the current choice stays.
						if(!TextUtils.isEmpty(type) && types != null && types.size() > 0){
							for(int i = 0; i < types.size(); i++){
								DocumentType doc = types.get(i);

								if(doc.id.compareTo(type) == 0){
									prepareSpinner(doc, i);	
								}
							}
						}
				}

				// A non-empty server error is shown for either action, even alongside a valid
				// result.
				if(!TextUtils.isEmpty(error)){
					Methods.loadDialogInfo(activity, error);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Runs after parsing, so a missing connection or an empty response shows the retry
			// bar; retry always calls validateFields, whichever action failed.
			if(!Methods.checkConnection(context) || TextUtils.isEmpty(response)){
				showSnackBarError();
			}
		}else{
			MyApplication.showDialogForcedUpdateApp(activity, context);
		}
	}
	
	/**
	 * Needs a CoordinatorLayout with id cl_coordinator in the host activity, and styles the bar
	 * through the design library's own text and action view ids.
	 */
	private void showSnackBarError(){
		Context context = activity.getApplicationContext();
		CoordinatorLayout coordinatorLayout = (CoordinatorLayout) activity.findViewById(R.id.cl_coordinator);
		Snackbar snackbar = Snackbar.make(coordinatorLayout, context.getResources().getText(R.string.sb_error), Snackbar.LENGTH_LONG)
		.setAction(context.getResources().getText(R.string.reintentar), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				validateFields();
			}
		});

		View sbView = snackbar.getView();
		sbView.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
		TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
		textView.setTextColor(context.getResources().getColor(R.color.textColorDark));
		textView.setTypeface(app.font_light);
		
		TextView text2View = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_action);
		text2View.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
		text2View.setTypeface(app.font_regular);
		snackbar.show();
	}
	
	/**
	 * Called on the task's background thread; it needs mDocumentTypeSelected to be non-null and
	 * PaymentsFragment.payment to already hold the NIF/passport number from an earlier step.
	 */
	private void validateDocumentData(){
		new DataSynchronization(app, this, "validate_document_data").getDocumentValidation(PaymentsFragment.payment.nifPassPortNumber, mDocumentTypeSelected.id, et_year.getText().toString(), et_doc_number.getText().toString(), et_doc_amount.getText().toString());
	}
	
	private void getDocumentType(String document){
		new DataSynchronization(app, this, "get_doc_type").getDocType(document);
	}

	/**
	 * Only moves the request start off the main thread; the result arrives via onTaskFinished, not
	 * through doInBackground's return value, which is always null.
	 */
	class UpdateDataTask extends AsyncTask<Void, Integer, String> {
		private boolean getDocTypeCall = false;
		private String document = null;


		/**
		 * getDocTypeCall picks the type lookup for a scanned code, and document is the type code
		 * sent to it; otherwise the full validation runs.
		 */
		public UpdateDataTask(boolean getDocTypeCall, String document) {
			super();
			this.getDocTypeCall = getDocTypeCall;
			this.document = document;
		}

		@Override
		protected String doInBackground(Void... voids) {
			
			if(getDocTypeCall){
				getDocumentType(document);
			}else{
				validateDocumentData();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
		}
	}

	/**
	 * Builds a full-screen, cancelable help dialog; the close icon, the accept button and the back
	 * key all dismiss it.
	 */
	public void loadDialogInfo(){
		customDialog = new Dialog(activity);
		
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(true);
		customDialog.setContentView(R.layout.dialog_info_pagos);
		
		Methods.styleHeaderDialog(context, customDialog);
		
		//con esto hacemos finalmente que el dialogo ocupe toda la pantalla
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		//ahora tenemos que setear los atributos de lp to customDialog
		Window window = customDialog.getWindow();
		lp.copyFrom(window.getAttributes());

		// This makes the dialog take up the full width and height
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		
		final Button btn_aceptar = (Button)customDialog.findViewById(R.id.btn_aceptar);
		btn_aceptar.setTypeface(app.font_regular);
		
		final ImageView iv_close = (ImageView)customDialog.findViewById(R.id.iv_close);
		
		final TextView tv_num_uno = (TextView)customDialog.findViewById(R.id.tv_num_uno);
		final TextView tv_info_uno = (TextView)customDialog.findViewById(R.id.tv_info_uno);
		final TextView tv_etiq_tipo = (TextView)customDialog.findViewById(R.id.tv_etiq_tipo);
		final TextView tv_etiq_ano = (TextView)customDialog.findViewById(R.id.tv_etiq_ano);
		final TextView tv_etiq_num = (TextView)customDialog.findViewById(R.id.tv_etiq_num);
		final TextView tv_tipo = (TextView)customDialog.findViewById(R.id.tv_tipo);
		final TextView tv_ano = (TextView)customDialog.findViewById(R.id.tv_ano);
		final TextView tv_num = (TextView)customDialog.findViewById(R.id.tv_num);
		
		final TextView tv_num_dos = (TextView)customDialog.findViewById(R.id.tv_num_dos);
		final TextView tv_info_dos = (TextView)customDialog.findViewById(R.id.tv_info_dos);
		final TextView tv_etiq_importe = (TextView)customDialog.findViewById(R.id.tv_etiq_importe);
		final TextView tv_importe = (TextView)customDialog.findViewById(R.id.tv_importe);
		
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		
		tv_num_uno.setTypeface(app.font_num_light);
		tv_info_uno.setTypeface(app.font_regular);
		tv_num_dos.setTypeface(app.font_num_light);
		tv_info_dos.setTypeface(app.font_regular);
		tv_etiq_tipo.setTypeface(app.font_regular);
		tv_etiq_ano.setTypeface(app.font_regular);
		tv_etiq_num.setTypeface(app.font_regular);
		tv_etiq_importe.setTypeface(app.font_regular);
		tv_tipo.setTypeface(app.font_light);
		tv_ano.setTypeface(app.font_light);
		tv_num.setTypeface(app.font_light);
		tv_importe.setTypeface(app.font_light);
		
		btn_aceptar.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		}));
		
		customDialog.show();
	}
}
