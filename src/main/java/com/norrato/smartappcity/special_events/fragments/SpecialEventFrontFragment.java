/*
 * Shows a header image and a list of thematic types for the selected menu entry, reading both from
 * the local database, and opens a tab screen for the tapped type. A swipe, or a "refresh" argument
 * of 1, starts UpdateDataTask, which runs three DataSynchronization downloads that each report
 * back to onTaskFinished. Only the third callback decides between rebuilding the list through
 * onTaskCompleted and showing a retry snackbar. The fragment registers itself as every listener in
 * onCreate, and onResume calls loadElements each time the fragment comes back.
 */
package com.norrato.smartappcity.special_events.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.TabsFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.models.ThematicType;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.special_events.adapters.SpecialEventsFrontAdapter;
import com.norrato.smartappcity.special_events.listener.ClickSpecialEventFrontListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class SpecialEventFrontFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		OnAsyncTaskListener, TaskProgressEvents, ClickSpecialEventFrontListener {
	private Context context;
	private AppCompatActivity activity;
	private View rootView;
	/**
	 * Read from the "refresh" argument in onCreateView; only 1 makes loadElements start a
	 * download, while any other value, default 0, just shows stored data.
	 */
	int refresh_menu;

	private MyApplication app;
	private ImageView iv_image;

	private SwipeRefreshLayout swipe_refresh;
	private RecyclerView rvSpecialEvents;

	private SpecialEventsFrontAdapter mAdapter;

	private OnAsyncTaskListener mListenerRefresh;
	private TaskProgressEvents mListenerProgress;
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
	private ClickSpecialEventFrontListener mFrontClickListener;
	/**
	 * Counts onTaskFinished callbacks in the current refresh; it is reset when an UpdateDataTask
	 * is built and compared with TOTAL_REFRESH, which matches the three downloads in
	 * doInBackground.
	 */
	int count_refresh = 0;
	final int TOTAL_REFRESH = 3;

	public SpecialEventFrontFragment() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		activity = (AppCompatActivity) getActivity();
		app = (MyApplication) activity.getApplication();
		// Every listener field points at this fragment; the swipe layout, adapter and downloads
		// receive these fields, so they must be set before onResume runs loadElements.
		onRefreshListener = this;
		mListenerProgress = this;
		mFrontClickListener = this;
		mListenerRefresh = this;
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_front_special_events, container, false);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			refresh_menu = bundle.getInt("refresh", 0);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Methods.sendStatistics("SpecialEventsFront", null);
		loadElements();
	}

	private MaterialTapTargetPrompt target;
	private View tooltip_view;

	@Override
	public void onPause() {
		// Closes any open tap-target prompt with finish() rather than dismiss() before the
		// fragment pauses.
		canDestroyTooltip(true);
		super.onPause();
	}

	/**
	 * With finish true the prompt is finished, otherwise dismissed; either way the reference is
	 * cleared. Returns whether a prompt was open, so with no prompt it does nothing and returns
	 * false.
	 */
	public boolean canDestroyTooltip(boolean finish) {
		if (target != null) {
			if (!finish)
				target.dismiss();
			else
				target.finish();
			target = null;

			return true;
		}
		return false;
	}

	/**
	 * Get views to use in the fragment, and put the necessary interactions
	 */
	private void loadElements() {
		iv_image = rootView.findViewById(R.id.iv_image);
		tooltip_view = rootView.findViewById(R.id.tooltip_view);

		// The key is "ImageSpecialEvents" joined to the selected menu entry, e.g. an entry of 4
		// reads "ImageSpecialEvents4". A missing, null or empty value uses the bundled
		// placeholder, and a failed Picasso load falls back to it in onError.
		Setting mSetting = MyApplication.db.getSettingByKeyName("ImageSpecialEvents" + MyApplication.application_menu_entry_selected);
		if (mSetting != null && mSetting.value != null && !mSetting.value.equalsIgnoreCase("")) {
			Picasso.with(context).load(mSetting.value).fit()
					.placeholder(R.color.colorPrimary)
					.centerCrop().into(iv_image, new Callback() {
				@Override
				public void onSuccess() {
					System.out.println("CARGADA");
				}

				@Override
				public void onError() {
					iv_image.setImageResource(R.drawable.ph_ev_proximos);
				}
			});
		} else {
			iv_image.setImageResource(R.drawable.ph_ev_proximos);
		}

		swipe_refresh = rootView.findViewById(R.id.swipe_refresh);
		swipe_refresh.setOnRefreshListener(onRefreshListener);

		// The swipe listener fires only on a user swipe, so the download is started directly;
		// setRefreshing is posted to the view's queue so it runs after the current layout pass and
		// the spinner shows.
		if (refresh_menu == 1) {
			onRefreshListener.onRefresh();
			swipe_refresh.post(new Runnable() {

				@Override
				public void run() {
					swipe_refresh.setRefreshing(true);

				}
			});
		}

		rvSpecialEvents = (RecyclerView) rootView.findViewById(R.id.rv_special_events);
		rvSpecialEvents.setLayoutManager(new LinearLayoutManager(context));
		rvSpecialEvents.setNestedScrollingEnabled(false);
		rvSpecialEvents.setHasFixedSize(true);

		startRecycler();
	}

	private void startRecycler() {

		// Get the thematic types of the selected menu entry
		ArrayList<ThematicType> mThematicTypes = MyApplication.db.getThematicsTypesByApplicationMenuEntry(MyApplication.application_menu_entry_selected);

		// With no thematic types the adapter is removed and the no-info view is shown in place of
		// the list.
		if (mThematicTypes.size() > 0) {
			// Set the adapter for the recycler
			Methods.hideNoInfo(context, rootView);
			mAdapter = new SpecialEventsFrontAdapter(context,
					R.layout.item_list_front_special_events,
					mThematicTypes,
					mFrontClickListener);
			rvSpecialEvents.setAdapter(mAdapter);
		} else {
			rvSpecialEvents.setAdapter(null);
			Methods.showNoInfo(rootView, 1);
		}
	}

	/**
	 * Function to refresh the fragment and data
	 */
	@Override
	public void onRefresh() {
		// Each refresh builds a new task, and its constructor sets count_refresh back to 0, so a
		// refresh started during another restarts the shared count.
		new UpdateDataTask().execute();
	}

	/**
	 * Function to receive the value that shows the progress of an asynchronous task
	 */
	@Override
	public void onProgressUpdate(int percent, String message) {

	}

	/**
	 * Async task that downloads the thematics types, the thematics and the events
	 */
	class UpdateDataTask extends AsyncTask<Void, Integer, String> {

		/**
		 * Runs on the calling thread before doInBackground, so the count is zero before any
		 * download can report.
		 */
		public UpdateDataTask() {
			count_refresh = 0;
		}

		@Override
		protected String doInBackground(Void... params) {

			// The downloads run one after another on the background thread; each reports to
			// mListenerRefresh, this fragment, giving the three onTaskFinished calls counted
			// there.
			downLoadThematicsTypes();
			downLoadThematics();
			downLoadEvents();

			// The result is not used; outcomes arrive through onTaskFinished instead, and
			// onPostExecute adds nothing.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Function to receive the value when an asynchronous task is completed
	 */
	@Override
	public void onTaskFinished(String result, String timeUpdate) {
		// When the app must be updated, the forced-update dialog is shown on each callback and
		// nothing is counted. Otherwise only the third callback acts: with results "a", "b", "c"
		// the count reaches 3 and, if connected, the list is rebuilt and the spinner stopped. An
		// empty third result or no connection shows the error snackbar; results of the first two
		// calls are ignored.
		if (!MyApplication.hayQueActualizarApp) {
			count_refresh++;
			if (count_refresh == TOTAL_REFRESH) {
				if (!TextUtils.isEmpty(result)) {
					if (!Methods.checkConnection(context)) {
						showSnackBarError();
					} else {
						mListenerProgress.onTaskCompleted();
						swipe_refresh.setRefreshing(false);
					}
				} else {
					showSnackBarError();
				}
			}
		} else {
			MyApplication.showDialogForcedUpdateApp(activity, context);
		}
	}

	/**
	 * Function that displays an snackBar if the update fails
	 */
	private void showSnackBarError() {
		// Attached to the activity's coordinator layout; its retry action calls onRefresh, which
		// starts a fresh three-download task.
		Snackbar snackbar = Snackbar
				.make((CoordinatorLayout) activity.findViewById(R.id.cl_coordinator), context.getResources().getText(R.string.sb_error), Snackbar.LENGTH_LONG)
				.setAction(context.getResources().getText(R.string.reintentar), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onRefresh();
					}
				});
		// The spinner is stopped here so the refresh indicator ends whether or not the user
		// retries.
		swipe_refresh.setRefreshing(false);
		// Changing message text color
		View mySb = snackbar.getView();
		mySb.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
		// The snackbar's text views are found by support-library ids so their colours and fonts
		// can be restyled.
		TextView textView = (TextView) mySb.findViewById(android.support.design.R.id.snackbar_text);
		textView.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
		textView.setTypeface(MyApplication.font_light);
		TextView actionTextView = (TextView) mySb.findViewById(android.support.design.R.id.snackbar_action);
		actionTextView.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
		actionTextView.setTypeface(MyApplication.font_regular);
		snackbar.show();
	}

	/**
	 * Function to receive the value when an asynchronous task is completed
	 */
	@Override
	public void onTaskCompleted() {
		// Rebuilds the adapter from the database so the freshly downloaded thematic types appear.
		startRecycler();
	}

	/**
	 * Function that is executed by clicking on a thematic type
	 *
	 * @param thematicType
	 * @param position
	 */
	@Override
	public void clickThematicType(ThematicType thematicType, int position) {
		if (activity != null) {
			TabsFragment newFragment = new TabsFragment();
			// Reuses this fragment's own arguments, so keys it already holds pass on to
			// TabsFragment, with "refresh" overwritten to 0 and the chosen type's id and name
			// added.
			Bundle bundle = this.getArguments();
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putInt("refresh", 0);
			bundle.putString("type_element", "type_special_events");
			bundle.putString("fragment_back", "special_events");
			bundle.putString("id_thematic_type", thematicType.id);
			bundle.putString("name_thematic_type", thematicType.name);
			newFragment.setArguments(bundle);
			// commitAllowingStateLoss lets the replace proceed even after the activity's state is
			// saved, though that change may then be lost on restore.
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment, "special_events_thematic_types").commitAllowingStateLoss();
		}
	}

	/**
	 * Function that downloads the thematics
	 */
	private void downLoadThematics() {
		// Each download builds its own DataSynchronization tagged with a request name and
		// reporting to this fragment.
		DataSynchronization mDataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_thematics");
		mDataSynchronization.getThematics();
	}

	/**
	 * Function that downloads the thematics types
	 */
	private void downLoadThematicsTypes() {
		DataSynchronization mDataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_thematics_types");
		mDataSynchronization.getThematicsTypes();
	}

	/**
	 * Function that downloads the events
	 */
	private void downLoadEvents() {
		DataSynchronization mDataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_events");
		mDataSynchronization.getEvents();
	}
}
