/*
 * Shows one commerce's contact, social, schedule, description and external-link details, taken
 * from the static commerce held by DetailCommerceFragment. onCreate caches the application, the
 * application context and the host activity. onCreateView inflates the layout, then loadElements
 * binds the views and sets fonts, and loadData fills or hides each section before loadButtons
 * wires the icon click handlers. Each handler logs an analytics event carrying the commerce id
 * through Methods.sendStatistics, then starts an external activity. If the static commerce is
 * null, no text is filled, no view is hidden and no listener is set.
 */
package com.norrato.smartappcity.commerces.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

/**
 * Every view field stays null until onCreateView has run loadElements, and every handler reads
 * comm only when clicked.
 */
public class InfoCommerceFragment extends Fragment {
	MyApplication app;
	View rootView;
	Context context;
	private AppCompatActivity activity;
	/**
	 * Set in loadData from the shared static field, and read again by each click handler at click
	 * time.
	 */
	Commerce comm;

	LinearLayout ll_contacto_social,ll_contacto,ll_tel_fax,ll_tel,ll_fax,ll_email_web,ll_email,ll_web,ll_social,ll_horarios,ll_description;
	TextView tv_etiq_contacto,tv_etiq_tel,tv_tel,tv_etiq_fax,tv_fax,tv_etiq_email,tv_email,tv_etiq_web,tv_web,tv_etiq_social,tv_etiq_horarios,tv_horarios,tv_etiq_description,tv_description;
	ImageView iv_web,iv_email,iv_phone,iv_facebook,iv_twitter,iv_instagram,iv_negocios;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The casts need the host application to be a MyApplication and the host activity an
		// AppCompatActivity, otherwise a ClassCastException is thrown here.
		app = (MyApplication) getActivity().getApplication();
		// The application context is used later only by the phone handler to look up its error
		// text.
		context = getActivity().getApplicationContext();
		activity = (AppCompatActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_info_commerce, container, false);
		getArguments();

		rootView = v;
		// loadElements must run before loadData, because loadData dereferences the view fields it
		// binds.
		loadElements();
		loadData();
		return v;
	}
	private void loadElements() {
		ll_contacto_social = (LinearLayout) rootView.findViewById(R.id.ll_contacto_social);
		ll_contacto = (LinearLayout) rootView.findViewById(R.id.ll_contacto);
		ll_tel_fax = (LinearLayout) rootView.findViewById(R.id.ll_tel_fax);
		ll_tel = (LinearLayout) rootView.findViewById(R.id.ll_tel);
		ll_fax = (LinearLayout) rootView.findViewById(R.id.ll_fax);
		ll_email_web = (LinearLayout) rootView.findViewById(R.id.ll_email_web);
		ll_email = (LinearLayout) rootView.findViewById(R.id.ll_email);
		ll_web = (LinearLayout) rootView.findViewById(R.id.ll_web);
		ll_social = (LinearLayout) rootView.findViewById(R.id.ll_social);
		ll_horarios = (LinearLayout) rootView.findViewById(R.id.ll_horarios);
		ll_description = (LinearLayout) rootView.findViewById(R.id.ll_description);
		
		tv_etiq_contacto = (TextView) rootView.findViewById(R.id.tv_etiq_contacto);
		tv_etiq_tel = (TextView) rootView.findViewById(R.id.tv_etiq_tel);
		tv_tel = (TextView) rootView.findViewById(R.id.tv_tel);
		tv_etiq_fax = (TextView) rootView.findViewById(R.id.tv_etiq_fax);
		tv_fax = (TextView) rootView.findViewById(R.id.tv_fax);
		tv_etiq_email = (TextView) rootView.findViewById(R.id.tv_etiq_email);
		tv_email = (TextView) rootView.findViewById(R.id.tv_email);
		tv_etiq_web = (TextView) rootView.findViewById(R.id.tv_etiq_web);
		tv_web = (TextView) rootView.findViewById(R.id.tv_web);
		tv_etiq_social = (TextView) rootView.findViewById(R.id.tv_etiq_social);
		
		tv_etiq_horarios = (TextView) rootView.findViewById(R.id.tv_etiq_horarios);
		tv_horarios = (TextView) rootView.findViewById(R.id.tv_horarios);
		tv_etiq_description = (TextView) rootView.findViewById(R.id.tv_etiq_description);
		tv_description = (TextView) rootView.findViewById(R.id.tv_description);
		
		
		iv_web = (ImageView) rootView.findViewById(R.id.iv_web);
		iv_email = (ImageView) rootView.findViewById(R.id.iv_email);
		iv_phone = (ImageView) rootView.findViewById(R.id.iv_phone);
		iv_facebook = (ImageView) rootView.findViewById(R.id.iv_facebook);
		iv_twitter = (ImageView) rootView.findViewById(R.id.iv_twitter);
		iv_instagram = (ImageView) rootView.findViewById(R.id.iv_instagram);
		iv_negocios = (ImageView) rootView.findViewById(R.id.iv_negocios);
		

		// Assign typeface of text
		tv_etiq_contacto.setTypeface(MyApplication.font_regular);
		tv_etiq_tel.setTypeface(MyApplication.font_regular);
		tv_etiq_fax.setTypeface(MyApplication.font_regular);
		tv_etiq_email.setTypeface(MyApplication.font_regular);
		tv_etiq_web.setTypeface(MyApplication.font_regular);
		tv_etiq_social.setTypeface(MyApplication.font_regular);
		tv_etiq_horarios.setTypeface(MyApplication.font_regular);
		tv_etiq_description.setTypeface(MyApplication.font_regular);

		// Value texts use the light face, while their labels use the regular face.
		tv_tel.setTypeface(MyApplication.font_light);
		tv_fax.setTypeface(MyApplication.font_light);
		tv_email.setTypeface(MyApplication.font_light);
		tv_web.setTypeface(MyApplication.font_light);
		
		tv_horarios.setTypeface(MyApplication.font_light);
		tv_description.setTypeface(MyApplication.font_light);
	}
	
	private void loadData() {
		// Reads a static field, so DetailCommerceFragment must have set it before this view is
		// created.
		comm = DetailCommerceFragment.commerce;

		if (comm != null) {
			// Counts how many of the two contact groups (phone/fax and email/web) are empty; when
			// both are, the whole contact section is hidden.
			int contacto = 0;
			// A field counts as missing when it is null or empty. For example, with phone null and
			// fax set, the group stays visible, ll_tel and iv_phone are hidden and only the fax
			// text is filled.
			if (((comm.phone!=null && !comm.phone.equalsIgnoreCase("")) || (comm.fax!=null && !comm.fax.equalsIgnoreCase("")))){
				if (comm.phone!=null && !comm.phone.equalsIgnoreCase("")){
					// The phone is formatted by Methods.formatPhone, while the fax is shown as
					// stored.
					tv_tel.setText(Methods.formatPhone(comm.phone));
				}else{
					ll_tel.setVisibility(View.GONE);
					// Hiding iv_phone also removes the only way to reach the dial handler, so that
					// handler runs only when a phone value is present.
					iv_phone.setVisibility(View.GONE);
				}
				if (comm.fax!=null && !comm.fax.equalsIgnoreCase("")){
					tv_fax.setText(comm.fax);
				}else{
					ll_fax.setVisibility(View.GONE);
				}
				
			}else{
				ll_tel_fax.setVisibility(View.GONE);
				iv_phone.setVisibility(View.GONE);
				contacto++;
			}
			
			// Same pattern as phone/fax: each missing item hides its own row and icon, and if both
			// are missing the whole group goes.
			if (((comm.email!=null && !comm.email.equalsIgnoreCase("")) || (comm.web!=null && !comm.web.equalsIgnoreCase("")))){
				if (comm.email!=null && !comm.email.equalsIgnoreCase("")){
					tv_email.setText(comm.email);
				}else{
					ll_email.setVisibility(View.GONE);
					iv_email.setVisibility(View.GONE);
				}
				if (comm.web!=null && !comm.web.equalsIgnoreCase("")){
					tv_web.setText(comm.web);
				}else{
					ll_web.setVisibility(View.GONE);
					iv_web.setVisibility(View.GONE);
				}
				
			}else{
				ll_email_web.setVisibility(View.GONE);
				iv_web.setVisibility(View.GONE);
				iv_email.setVisibility(View.GONE);
				contacto++;
			}

			// Example: no phone/fax and no email/web gives 2, so the contact section is hidden. If
			// only one group is empty, the count is 1 and the section stays.
			if (contacto==2){
				ll_contacto.setVisibility(View.GONE);
			}
			
			// The social row is shown when at least one of the three links is present; each
			// missing link then hides only its own icon.
			if ((comm.facebook!=null && !comm.facebook.equalsIgnoreCase("")) || (comm.twitter!=null && !comm.twitter.equalsIgnoreCase("")) || (comm.instagram!=null && !comm.instagram.equalsIgnoreCase(""))){
				if (comm.facebook==null || comm.facebook.equalsIgnoreCase("")){
					iv_facebook.setVisibility(View.GONE);
				}
				if (comm.twitter==null || comm.twitter.equalsIgnoreCase("")){
					iv_twitter.setVisibility(View.GONE);
				}
				if (comm.instagram==null || comm.instagram.equalsIgnoreCase("")){
					iv_instagram.setVisibility(View.GONE);
				}
				
			}else{
				ll_social.setVisibility(View.GONE);
				iv_facebook.setVisibility(View.GONE);
				iv_twitter.setVisibility(View.GONE);
				iv_instagram.setVisibility(View.GONE);
			}
			if (comm.schedule!=null && !comm.schedule.equalsIgnoreCase("")){
				// Schedule and description are rendered from HTML, and LinkMovementMethod makes
				// links inside them tappable.
				tv_horarios.setText(Methods.fromHtml(comm.schedule));
				tv_horarios.setMovementMethod(LinkMovementMethod.getInstance());
			}else{
				ll_horarios.setVisibility(View.GONE);
			}
			if (comm.description!=null && !comm.description.equalsIgnoreCase("")){
				tv_description.setText(Methods.fromHtml(comm.description));
				tv_description.setMovementMethod(LinkMovementMethod.getInstance());
			}else{
				ll_description.setVisibility(View.GONE);
			}
			// The icon stays visible only with a non-empty url_negocios, so its handler never sees
			// a null URL.
			if (comm.url_negocios==null || comm.url_negocios.equalsIgnoreCase("")){
				iv_negocios.setVisibility(View.GONE);
				
			}
			
			// Listeners are attached only on this path, when comm is non-null.
			loadButtons();

		}
	}
	private void loadButtons(){
		// Buttons Action
		
		
		iv_facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
		        // The statistics event is sent before the launch attempt, so it is logged even
		        // when opening the link fails.
		        params.putString("item_id", comm.id);
				Methods.sendStatistics("Comercios_facebook", params);
				// Any exception from parsing or launching, such as having no app for the intent,
				// is printed and reported to the user with a snackbar instead of crashing.
				try {
					Intent shortcutIntent = new Intent(android.content.Intent.ACTION_VIEW);
					shortcutIntent.setData(Uri.parse(comm.facebook));
					startActivity(shortcutIntent);
				} catch (Exception ex) {
					ex.printStackTrace();
					Methods.showSnackInfo(activity,activity.getString(R.string.an_error_has_ocurred));
				}	
			}
		});
		
		iv_instagram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
		        params.putString("item_id", comm.id);
				Methods.sendStatistics("Comercios_instagram", params);
				try {
					Intent shortcutIntent = new Intent(android.content.Intent.ACTION_VIEW);
					shortcutIntent.setData(Uri.parse(comm.instagram));
					startActivity(shortcutIntent);
				} catch (Exception ex) {
					ex.printStackTrace();
					Methods.showSnackInfo(activity,activity.getString(R.string.an_error_has_ocurred));
				}	
			}
		});
		
		iv_twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
		        params.putString("item_id", comm.id);
				Methods.sendStatistics("Comercios_twitter", params);
				try {
					Intent shortcutIntent = new Intent(android.content.Intent.ACTION_VIEW);
					shortcutIntent.setData(Uri.parse("https://twitter.com/"+comm.twitter.replace("@", "")));
					startActivity(shortcutIntent);
				} catch (Exception ex) {
					ex.printStackTrace();
					Methods.showSnackInfo(activity,activity.getString(R.string.an_error_has_ocurred));
				}		
			}
		});
		
		
		iv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
		        params.putString("item_id", comm.id);
				Methods.sendStatistics("Comercios_call", params);
				try {
					Intent shortcutIntent = new Intent(android.content.Intent.ACTION_DIAL);
					// Spaces are removed before building the tel: URI, so "12 34 56" dials
					// "tel:123456".
					String phone = comm.phone.replace(" ", "");
					shortcutIntent.setData(Uri.parse("tel:"+phone));
					// A phone made only of spaces becomes empty here, and then no dialer is
					// started.
					if (!phone.equalsIgnoreCase("")){
						startActivity(shortcutIntent);
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
					// This handler's error text comes from R.string.sb_error through the
					// application context, unlike the other handlers.
					Methods.showSnackInfo(activity,context.getResources().getString(R.string.sb_error));
				}
			}
		});
		
		iv_negocios.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
		        params.putString("item_id", comm.id);
				Methods.sendStatistics("Comercios_web_negocios", params);
				try {
					Intent shortcutIntent = new Intent(android.content.Intent.ACTION_VIEW);
					String url = comm.url_negocios;
				    if (!url.startsWith("http://") && !url.startsWith("https://"))
				    	url = "http://"+url;
					
					shortcutIntent.setData(Uri.parse(url));
					startActivity(shortcutIntent);
				} catch (Exception ex) {
					ex.printStackTrace();
					Methods.showSnackInfo(activity,activity.getString(R.string.an_error_has_ocurred));
				}	
			}
		});
		
		iv_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
		        params.putString("item_id", comm.id);
				Methods.sendStatistics("Comercios_webdetail", params);
				try {
					Intent shortcutIntent = new Intent(android.content.Intent.ACTION_VIEW);
					String url = comm.web;
				    // Same scheme rule as the business link, so a bare domain opens over http.
				    if (!url.startsWith("http://") && !url.startsWith("https://"))
				    	url = "http://"+url;
					
					shortcutIntent.setData(Uri.parse(url));
					startActivity(shortcutIntent);
				} catch (Exception ex) {
					ex.printStackTrace();
					Methods.showSnackInfo(activity,activity.getString(R.string.an_error_has_ocurred));
				}	
			}
		});
		
		iv_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
		        params.putString("item_id", comm.id);
				Methods.sendStatistics("Comercios_email", params);
				// The message/rfc822 type narrows the share targets to mail apps, and the address
				// goes in EXTRA_EMAIL as a one-element array.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { comm.email });					
				// Wrapping the intent in a chooser lets the user pick the mail app, with the title
				// from R.string.selec_correo.
				startActivity(Intent.createChooser(emailIntent,getString(R.string.selec_correo)));
			}
		});
	}

}
