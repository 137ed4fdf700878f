/*
 * Shows the emergency phone list from the local database in a RecyclerView, with search,
 * pull-to-refresh and dial-on-tap. Every resume rebuilds the list setup and then either reads the
 * stored rows or, when the "refresh" argument is 1, starts a download first. A refresh runs
 * UpdateDataTask, which asks DataSynchronization to fetch emergencies with this fragment as
 * listener; onTaskFinished counts finished tasks and, at TOTAL_REFRESH, onTaskCompleted reloads
 * from the database and stops the spinner. Search text of three or more characters filters by
 * name, and clearing or collapsing the search restores the full list.
 */
package com.norrato.smartappcity.emergencies.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.emergencies.adapter.EmergenciesAdapter;
import com.norrato.smartappcity.emergencies.listener.EmergencyClickListener;
import com.norrato.smartappcity.emergencies.models.Emergency;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class EmergenciesFragment extends Fragment implements EmergencyClickListener,
		TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener,
		SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener {


	/**
	 * Passed to DataSynchronization when downloading.
	 */
	MyApplication app;
	private Context context;
	private AppCompatActivity activity;
	private EmergencyClickListener mListener;
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
	private RecyclerView rv_emergencies;
	private View v;
	private SwipeRefreshLayout swipe_refresh;
	/**
	 * Read from the "refresh" argument, default 0; 1 makes each resume start with a download
	 * instead of a plain database read.
	 */
	int refresh_menu;
	OnAsyncTaskListener mListenerRefresh;
	TaskProgressEvents mListenerProgress;
	private MenuItem menu_search;
	private SearchView mSearchView;
	/**
	 * Current name filter; null or empty means the full list is loaded.
	 */
	private String mSearch;
	/**
	 * Created in loadElements and used only to delay and cancel search reloads while the user
	 * types.
	 */
	private Handler mHandler;
	/**
	 * Kept so the next loadElements can remove the previous divider; loadElements runs on every
	 * resume, and without the removal dividers would stack.
	 */
	private DividerItemDecoration mDivider;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity().getApplicationContext();
		app = (MyApplication) getActivity().getApplication();
		activity = (AppCompatActivity) getActivity();

		// All four listener fields point to this fragment: the adapter, the swipe layout, the sync
		// task and the completion step each receive theirs later.
		mListenerRefresh = this;
		mListenerProgress = this;
		onRefreshListener = this;
		mListener = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Reuses the fragment_bus_stops layout; loadElements looks up its rv_bus_stops and
		// swipe_refresh views.
		View rootView = inflater.inflate(R.layout.fragment_bus_stops, container, false);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			refresh_menu = bundle.getInt("refresh", 0);
		}

		// Kept because the list views are looked up in onResume, after this method has returned.
		v = rootView;

		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Clears existing items so that inflating the news menu does not add them a second time.
		if (menu != null) {
			menu.clear();
		}

		menuInflater.inflate(R.menu.news, menu);
		menu_search = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setQueryHint(getString(R.string.sv_news_hint));
		SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
		if (searchManager != null) {
			mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
		}
		mSearchView.setIconifiedByDefault(false);
		// The collapse callback clears the filter and reloads the full list.
		MenuItemCompat.setOnActionExpandListener(menu_search, this);

		// The inner text field and magnifier icon are reached through appcompat ids to restyle
		// them.
		SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		searchTextView.setTypeface(MyApplication.font_light);
		searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchview_text));

		ImageView searchIcon = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
		searchIcon.setImageResource(R.drawable.search_toolbar);

		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int idRes = item.getItemId();

		switch (idRes) {
			case R.id.action_search: {
				if(menu_search != null) {
					MenuItemCompat.expandActionView(menu_search);
				}
				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Logs a screen view on every resume.
		Methods.sendStatistics("TelefonosDeInteres", null);

		loadElements();
	}

	private void loadElements() {
		rv_emergencies = (RecyclerView) v.findViewById(R.id.rv_bus_stops);
		mHandler = new Handler();

		rv_emergencies.setHasFixedSize(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		rv_emergencies.setLayoutManager(layoutManager);
		if (mDivider != null) {
			rv_emergencies.removeItemDecoration(mDivider);
		}
		mDivider = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
		rv_emergencies.addItemDecoration(mDivider);

		swipe_refresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
		swipe_refresh.setOnRefreshListener(onRefreshListener);

		// With refresh_menu 1 the list is filled only after the download finishes, in
		// onTaskCompleted. The spinner is turned on through post, so it runs once the current
		// setup work has finished.
		if (refresh_menu == 1) {
			onRefreshListener.onRefresh();
			swipe_refresh.post(new Runnable() {
				@Override
				public void run() {
					swipe_refresh.setRefreshing(true);
				}
			});
		} else {
			loadEmergencies();
		}
	}

	private void loadEmergencies() {
		ArrayList<Emergency> emergencies = new ArrayList<>();

		// A null or empty filter selects all emergencies; otherwise the name query runs.
		if (!TextUtils.isEmpty(mSearch)) {
			emergencies = MyApplication.db.getEmergenciesByName(mSearch);
		} else {
			emergencies = MyApplication.db.getEmergencies();
		}

		// A fresh adapter is wrapped twice: in an alpha fade and in a scale-in with overshoot.
		// setFirstOnly limits the animation to rows appearing for the first time. An empty result
		// removes the adapter and shows the no-info view instead.
		if (emergencies.size() > 0) {
			Methods.hideNoInfo(context, v);

			rv_emergencies.setItemAnimator(new FadeInAnimator());

			EmergenciesAdapter adapter = new EmergenciesAdapter(context, R.layout.item_emergencies, emergencies, mListener);
			AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
			ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
			scaleAdapter.setFirstOnly(true);
			scaleAdapter.setInterpolator(new OvershootInterpolator());

			rv_emergencies.setAdapter(scaleAdapter);
		} else {
			rv_emergencies.setAdapter(null);
			Methods.showNoInfo(context, v, 1);
		}
	}

	@Override
	public void clickEmergency(String phone) {
		// Spaces are stripped, so "91 234 56 78" dials "tel:912345678". An empty number opens
		// nothing. Any exception, such as no app handling the dial intent, is printed and reported
		// in an error snackbar.
		try {
			Intent intentDial = new Intent(Intent.ACTION_DIAL);

			phone = phone.replace(" ", "");

			intentDial.setData(Uri.parse("tel:" + phone));

			if(!phone.equalsIgnoreCase("")) {
				startActivity(intentDial);
			}
		} catch (Exception e) {
			e.printStackTrace();

			Methods.showSnackInfo(activity, context.getResources().getString(R.string.sb_error));
		}
	}

	/**
	 * Reset by each UpdateDataTask constructor; with TOTAL_REFRESH 1, the first finished task
	 * (count 0 to 1) completes the refresh.
	 */
	int count_refresh = 0;
	final int TOTAL_REFRESH = 1;

	@Override
	public void onRefresh() {
		// A new task is created for each refresh because an AsyncTask instance can be executed
		// only once.
		UpdateDataTask updateDataTask = new UpdateDataTask();
		updateDataTask.execute();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting reloads at once, but only for three or more characters: "ab" is stored
		// without reloading, while "abc" filters.
		if (!TextUtils.isEmpty(query)) {
			mSearch = query;
			if (mSearch.length() >= 3) {
				loadEmergencies();
			}
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (!TextUtils.isEmpty(newText)) {
			mSearch = newText;
			// Each keystroke cancels the pending reload and schedules a new one 500 ms later, so
			// only the last text typed within that window is queried.
			if (mSearch.length() >= 3) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadEmergencies();
					}
				}, 500);

			}
		} else if (mSearch != null) {
			mSearch = null;
			mHandler.removeCallbacksAndMessages(null);
			loadEmergencies();
		}
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Collapsing the search view drops the filter and reloads the full list.
		mSearch = null;
		loadEmergencies();
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Returning true lets the search view expand.
		return true;
	}

	private void downLoadEmergencies() {
		DataSynchronization dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_emergencies");
		dataSynchronization.getEmergencies();
	}

	@Override
	public void onProgressUpdate(int progress, String taskName) {

	}

	@Override
	public void onTaskFinished(String taskName, String data) {
		// When the MyApplication flag is set, the forced-update dialog is shown and the refresh is
		// not counted as completed.
		if (!MyApplication.hayQueActualizarApp) {
			count_refresh = count_refresh + 1;
			if (count_refresh == TOTAL_REFRESH) {
				mListenerProgress.onTaskCompleted();
			}
		} else {
			MyApplication.showDialogForcedUpdateApp(activity, context);
		}
	}

	@Override
	public void onTaskCompleted() {
		// Reloads with the current filter, then hides the refresh spinner.
		loadEmergencies();
		swipe_refresh.setRefreshing(false);
	}

	class UpdateDataTask extends AsyncTask<Void, Integer, String> {

		public UpdateDataTask() {
			// Resets the shared counter so each refresh counts its finished tasks from zero.
			count_refresh = 0;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Starts the download from the worker thread. The result is always null, and
			// onPostExecute adds nothing; completion arrives through onTaskFinished instead.
			downLoadEmergencies();

			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
		}
	}
}
