/*
 * Shows the detail screen for one healthy route that is loaded from the app database by id. It
 * fills the header views and a favorite toggle, builds a two-tab pager, and can start map
 * navigation or a share. onCreate caches the activity, application and context. onCreateView then
 * runs loadElements, loadData and loadPager in that order, because the last two use the views and
 * listeners bound by the first. Sharing is a chain of callbacks: the share icon asks the adapter
 * for a snapshot, onSnapShotTaken keeps the progress dialog and starts URL shortening, and
 * onURLShortenedListener builds the send intent. route, route_id, progressDialog and target are
 * the state these steps share.
 */
package com.norrato.smartappcity.paseos_saludables.fragments;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnSnapShotTaken;
import com.norrato.smartappcity.general.listener.OnURLShortenedListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.general.utils.URLShortener;
import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;
import com.norrato.smartappcity.paseos_saludables.adapter.TabsDetailPaseoAdapter;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.paseos_saludables.models.RoutePoint;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Implements both listener interfaces so that it can be the end point of the snapshot step and of
 * the URL shortening step in the share flow.
 */
public class DetailPaseoFragment extends Fragment implements OnSnapShotTaken, OnURLShortenedListener {
	/**
	 * Argument keys used by newInstance and read back in onCreateView.
	 */
	public static final String ROUTE_ID = "ROUTE_ID";
	public static final String ROUTE_TYPE = "ROUTE_TYPE";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casts the host to AppCompatActivity and its application to MyApplication, so it needs an
		// attached host of those types or the casts throw. setHasOptionsMenu is what makes
		// onCreateOptionsMenu get called.
		context = getActivity().getApplicationContext();
		activity = (AppCompatActivity) getActivity();
		app = (MyApplication) activity.getApplication();
		setHasOptionsMenu(true);
	}

	/**
	 * Packs the route id, type and a flag into the arguments. current_page is not set here, so it
	 * stays 0 unless a caller adds it to the bundle.
	 */
	public static DetailPaseoFragment newInstance(String route_id, int route_type, boolean show_favorites) {
		DetailPaseoFragment fragment = new DetailPaseoFragment();
		Bundle b = new Bundle();
		b.putString(ROUTE_ID, route_id);
		b.putInt(ROUTE_TYPE, route_type);
		b.putBoolean("show_favorites", show_favorites);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops any items already in the menu, so only the detail_route items
		// remain.
		if (menu != null) menu.clear();
        inflater.inflate(R.menu.detail_route, menu);
        menu_edit = menu.findItem(R.id.action_edit);
        // Edit is hidden only for route_type 1; any other value shows it, including the -1 default
        // used when the argument is missing.
        menu_edit.setVisible(route_type != 1);
        super.onCreateOptionsMenu(menu, inflater);
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_edit:
			NewPaseoFragment fragment = new NewPaseoFragment();
			// bundle is this fragment's own arguments object, so the edit screen gets the same
			// ROUTE_ID and ROUTE_TYPE, and setting DISCARD also changes these arguments.
			bundle.putBoolean("DISCARD", false);
			Methods.changeToolbarTitle(context, MyApplication.TAG_FRAGMENT_BACK_NAME);
			fragment.setArguments(bundle);
			// commitAllowingStateLoss lets the replace go through even after the host has saved
			// its state, at the cost of not restoring it.
			activity.getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, fragment, "add_paseos_saludables")
			.commitAllowingStateLoss();
			break;
		}
		return super.onOptionsItemSelected(item);
	};

	@Override
	public void onPause() {
		// Uses the definitive path so that no prompt is left attached once the screen pauses.
		canDestroyTooltip(true);
	    super.onPause();
	}

	/**
	 * Uses finish() when definitive and dismiss() otherwise, then drops the reference. Returns
	 * true only if a prompt was showing, so callers can tell whether there was anything to close.
	 */
	public boolean canDestroyTooltip(boolean definitive){
		if (target!=null){
			if (!definitive) {
				target.dismiss();
			} else {
				target.finish();
			}
			target = null;
			return true;
		} else {
			return false;
		}
	}

	private AppCompatActivity activity;

	private MyApplication app;

	private TabsDetailPaseoAdapter adapter;

	private Route route;

	private Context context;

	/**
	 * Page the pager opens on, read from the "current_page" argument.
	 */
	private int current_page = 0;

	private WrapContentHeightViewPager pager;

	private TabLayout tab_layout;

	private View rootView;

	private TextView route_title;

	private TextView tv_time;
	private TextView tv_steps;
	private TextView tv_distance_value;
	private TextView tv_distance_unit;
	private TextView tv_etiq_start;
	private TextView tv_etiq_finish;
	private TextView tv_text_start;
	private TextView tv_text_finish;

	/**
	 * Set to -1 when the argument is missing.
	 */
	private int route_type;

	private ImageView iv_walk;

	/**
	 * The same object as getArguments(), reused for the edit screen.
	 */
	private Bundle bundle;

	private ImageView iv_share;
	private ImageView iv_favorite;

	private RelativeLayout rl_image_main_detail;

	private ScrollView sv_main;
	private ProgressBar pb_loading;
	private RelativeLayout rl_container_image;
	private MenuItem menu_edit;

    private Button bt_do_route;
	/**
	 * The tooltip prompt that is currently shown, or null; it is cleared by canDestroyTooltip or
	 * by the dismissed state.
	 */
	private MaterialTapTargetPrompt target;

	private String route_id;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_detail_route, container, false);
		// With no arguments, route_id stays null and route_type stays 0.
		bundle = getArguments();
		if (bundle != null) {
			route_id = bundle.getString(ROUTE_ID, "");
			current_page = bundle.getInt("current_page", 0);
			route_type = bundle.getInt(ROUTE_TYPE, -1);
		}
        app.loadBanner(activity, route_id, MyApplication.application_menu_entry_selected, false);
		rootView = v;
		loadElements();
		loadData();
		loadPager();

		return v;
	}

	private void loadElements() {
		iv_share = (ImageView) rootView.findViewById(R.id.iv_share);
		iv_favorite = (ImageView) rootView.findViewById(R.id.iv_favorite);
		rl_image_main_detail = (RelativeLayout) rootView.findViewById(R.id.rl_image_main_detail);
		sv_main = (ScrollView) rootView.findViewById(R.id.sv_main);

		route_title = (TextView) rootView.findViewById(R.id.route_title);
		tv_time = (TextView) rootView.findViewById(R.id.tv_time);
		tv_steps = (TextView) rootView.findViewById(R.id.tv_steps);
		tv_distance_value = (TextView) rootView.findViewById(R.id.tv_distance_value);
		tv_distance_unit = (TextView) rootView.findViewById(R.id.tv_distance_unit);
		tv_text_start = (TextView) rootView.findViewById(R.id.tv_text_start);
		tv_text_finish = (TextView) rootView.findViewById(R.id.tv_text_finish);
		tv_etiq_start = (TextView) rootView.findViewById(R.id.tv_etiq_start);
		tv_etiq_finish = (TextView) rootView.findViewById(R.id.tv_etiq_finish);

		iv_walk = (ImageView) rootView.findViewById(R.id.iv_walk);
        bt_do_route = (Button) rootView.findViewById(R.id.btn_do_route);

		route_title.setTypeface(MyApplication.font_regular);
		tv_time.setTypeface(MyApplication.font_num_light);
		tv_steps.setTypeface(MyApplication.font_num_light);
		tv_distance_value.setTypeface(MyApplication.font_num_light);
		tv_distance_unit.setTypeface(MyApplication.font_num_light);
		tv_text_start.setTypeface(MyApplication.font_num_light);
		tv_text_finish.setTypeface(MyApplication.font_num_light);
		tv_etiq_start.setTypeface(MyApplication.font_regular);
		tv_etiq_finish.setTypeface(MyApplication.font_regular);

		tab_layout = (TabLayout) rootView.findViewById(R.id.tab_layout);
		pager = (WrapContentHeightViewPager) rootView.findViewById(R.id.pager);

        // Logs the event, then opens a directions URL restricted to the Google Maps package. If
        // that app is missing, startActivity throws, the error is caught and printed, and nothing
        // opens.
        bt_do_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("item_id", route_id);
                Methods.sendStatistics("Paseos_do_route", b);

                Uri gmmIntentUri = Uri.parse(generateToUrl());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                try {
                    startActivity(mapIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// adapter is only set in loadPager, so a tap before that does nothing. Page 1 is
				// selected first so that the snapshot is of the route tab.
				if (adapter != null) {
					Bundle b = new Bundle();
					b.putString("item_id", route_id);
					Methods.sendStatistics("Paseos_do_share", b);
					pager.setCurrentItem(1);
					adapter.takeSnapShot();
				}
			}
		});

		iv_favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the favorite state from the database on every tap rather than caching it,
				// so the toggle always flips what is stored. The snackbar is given the new state.
				boolean isFavorite = MyApplication.db.existeFavorite(route_id, "Routes");

				if (isFavorite) {
					iv_favorite.clearColorFilter();
					MyApplication.db.deleteFavorite(route_id, "Routes");
				} else {
					Bundle b = new Bundle();
					b.putString("item_id", route_id);
					Methods.sendStatistics("Paseos_favorite", b);
					iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
					MyApplication.db.addFavorite(route_id, "Routes");
				}
				Methods.showSnackBarFavorites(activity, !isFavorite);
			}
		});

		initTooltip();
	}

	/**
	 * Appends each route point as "lat,lng/" after the directions base. For example, points
	 * (40.1,-3.7) and (40.2,-3.6) give ".../maps/dir/40.1,-3.7/40.2,-3.6/". With no route or no
	 * points, only the base URL is returned.
	 */
	private String generateToUrl() {
		StringBuilder url = new StringBuilder();
		url.append("https://www.google.es/maps/dir/");
		if (route != null && route.routePoints != null) {
			for (RoutePoint routePoint : route.routePoints) {
				url.append(routePoint.latitude + "," + routePoint.longitude);
				url.append("/");
			}
		}

		return url.toString();
	}

	/**
	 * Passes the snapshot file path along so that the shortener's callback can attach the same
	 * image.
	 */
	private void shortGeneratedUrl(String file) {
		String generatedUrl = generateToUrl();
		if (!TextUtils.isEmpty(generatedUrl)) {
			URLShortener shortener = new URLShortener(file, generatedUrl, this);
			shortener.execute();
		} else onURLShortenedListener(file, null);
	}

	private void loadData() {
		// When no route matches the id, every view below keeps its layout default.
		route = MyApplication.db.getHealthyRouteById(route_id);
		boolean isFavorite = MyApplication.db.existeFavorite(route_id, "Routes");

		if (route != null) {
			Methods.changeToolbarTitle(context, route.name);

			int display_width = context.getResources().getDisplayMetrics().widthPixels;

			// Makes the image box a square of 1.2 times a third of the screen width, using integer
			// division first. For example, 1080 px gives 1080/3 = 360, then 360 * 1.2 = 432 px.
			rl_image_main_detail.getLayoutParams().height = (int) (((display_width / 3) * 1.2));
			rl_image_main_detail.getLayoutParams().width = (int) (((display_width / 3) * 1.2));
			// Only exercise ids 1 to 3 map to an icon; any other value leaves the layout's image.
			switch(route.exercise_id){
		    	case 1:
		    		iv_walk.setImageResource(R.drawable.icono_caminar);
		    		break;
		    	case 2:
		    		iv_walk.setImageResource(R.drawable.icono_correr);
		    		break;
		    	case 3:
		    		iv_walk.setImageResource(R.drawable.icono_bici);
		    		break;
		    }

			route_title.setText(route.name.toUpperCase());
			tv_time.setText(route.getDurationFormatted(context));
			tv_steps.setText(route.steps);
			tv_distance_value.setText(route.getDistanceFormatted(context, false));
			// Picks the unit from the raw distance. "850" is below 1000, so it shows meters;
			// "2500" or an empty distance shows kilometers.
			tv_distance_unit.setText(!TextUtils.isEmpty(route.distance) && (Double.parseDouble(route.distance) < 1000)?
					context.getString(R.string.meter_unit): context.getString(R.string.kilometer_unit));
			tv_text_start.setText(route.start);
			tv_text_finish.setText(route.finish);

			if (isFavorite) {
				iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
			} else {
				iv_favorite.clearColorFilter();
	        }
		}
	}

	private void loadPager() {
		TabLayout.Tab tabInfo = tab_layout.newTab();
		tab_layout.addTab(tabInfo.setText(context.getResources().getString(R.string.tab_info)));
		// Reaches into the TabLayout's own child views: the first child holds the tabs, and each
		// tab view's second child is cast to its label so that the font can be set.
		AppCompatTextView  tv = (AppCompatTextView)((ViewGroup)((ViewGroup) tab_layout.getChildAt(0)).getChildAt(0)).getChildAt(1);
		tv.setTypeface(MyApplication.font_regular);
		
		TabLayout.Tab tabRoute = tab_layout.newTab();
		tab_layout.addTab(tabRoute.setText(context.getResources().getString(R.string.tab_recorrido)));
		tv = (AppCompatTextView)((ViewGroup)((ViewGroup) tab_layout.getChildAt(0)).getChildAt(1)).getChildAt(1);
		tv.setTypeface(MyApplication.font_regular);
		
		// Passes this fragment as the snapshot callback that completes the share flow.
		adapter = new TabsDetailPaseoAdapter(getChildFragmentManager(), getArguments(), route_id, this);
		pager.setAdapter(adapter);
		
		tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				pager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				pager.setCurrentItem(tab.getPosition());

				// Posting defers the scroll until after the pager has laid out the new page. It
				// then animates scrollY toward the bottom of the ScrollView over 1000 ms so that
				// the tab content comes into view.
				sv_main.post(new Runnable() {
					@Override
					public void run() {
					   ObjectAnimator
					   .ofInt(sv_main, "scrollY", sv_main.getBottom())
					   .setDuration(1000)
					   .start();
				   }
				});
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
		});
		
		// Keeps the tab selection in step with swipes. It is added before setCurrentItem so that
		// the starting page also updates the tabs.
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));
        pager.setCurrentItem(current_page);
	}

    private ProgressDialog progressDialog;

    @Override
    public void onSnapShotTaken(String file, Bitmap image, ProgressDialog pd) {
        // Kept so that onURLShortenedListener can dismiss the dialog once the share text is ready.
        this.progressDialog = pd;
        shortGeneratedUrl(file);
    }

    public void initTooltip(){
        loadRouteDoRouteTooltip(bt_do_route);
    }

    private void loadRouteDoRouteTooltip (final View v){
        // The tooltip is only scheduled when the host is a MainActivity.
        if (activity != null && activity instanceof MainActivity) {
            // One-shot timer: it fires after TOOLTIP_DELAY, then cancels itself so its thread
            // ends, and moves the UI work onto the main thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The getContext check skips the prompt if the fragment was detached
                            // during the delay. The stored flag ensures it is shown at most until
                            // it has been dismissed once.
                            if (getContext() != null && !Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_DO_ROUTE")) {
                                MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(
                                        activity,
                                        v,
                                        activity.getString(R.string.tooltip_routes_do_route_main_text),
                                        activity.getString(R.string.tooltip_routes_do_route_secondary_text),
                                new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                    @Override
                                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                        // Only STATE_DISMISSED clears the prompt reference and stores the
                                        // flag, so the tooltip is not shown again.
                                        if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                            target = null;
                                            Methods.saveTooltip(context, "TOOLTIP_ROUTES_DO_ROUTE", true);
                                        }
                                    }
                                });
                                // A focal radius of 75 converted to pixels, used for the highlight
                                // around the button.
                                builder.setFocalRadius((float) Methods.convertToPixels(context, 75));
                                // Stored so that canDestroyTooltip can remove the prompt on pause.
                                target = builder.show();
                            }
                        }
                    });
                }
            }, ToolTipHelper.TOOLTIP_DELAY);
        }
    }

    /**
     * Builds a send intent with the PNG snapshot and a text body. The text is the app credit, a
     * line that depends on the route type, distance and time, then the short URL, or the full
     * directions URL when shortening gave null or an empty result.
     */
    @Override
    public void onURLShortenedListener(String file, String shortedUrl) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");

        File file_v = new File(file);
        // If the snapshot file is missing, no share starts and only the dialog is closed.
        if (file_v.exists()) {
        	StringBuilder share_body = new StringBuilder();
        	share_body.append(context.getString(R.string.shared_from));
        	share_body.append(activity.getResources().getString(R.string.app_name));
        	share_body.append("\n\n");
        	
        	// Type 2 uses the "new route created" wording followed by one newline; every other
        	// type uses the recommendation wording followed by a blank line.
        	if (route.type_id == 2) {
        		share_body.append(context.getString(R.string.new_route_create));
        		share_body.append(route.name);
        		share_body.append("\".");
        		share_body.append("\n");
        	} else {
        		share_body.append(getString(R.string.recommend_route));
        		share_body.append(route.name);
        		share_body.append("\".");
        		share_body.append("\n\n");
        	}
    		share_body.append(context.getString(R.string.share_route_distance));
    		share_body.append(route.getDistanceFormatted(context));
    		share_body.append("\n");
       		share_body.append(context.getString(R.string.share_route_time));
       		share_body.append(route.getDurationFormatted(context));
       		share_body.append("\n\n");
       		share_body.append(context.getString(R.string.share_route_do_yourself));
       		share_body.append("\n\n");
       		if (!TextUtils.isEmpty(shortedUrl)) share_body.append(shortedUrl);
       		else {
       			share_body.append(generateToUrl());
       		}
        	
    		// The dialog is closed before the chooser opens, so it does not stay over the share
    		// sheet.
    		if (progressDialog != null) progressDialog.dismiss();
            try {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file_v));
                share.putExtra(Intent.EXTRA_TEXT, share_body.toString());
                startActivity(Intent.createChooser(share, activity.getResources().getString(R.string.app_name)));
            } catch (Exception e) {
               e.printStackTrace();
            }
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
