/*
 * Shows tourist routes read from the local database in a swipe-refreshable list, filtered by route
 * type, by search text or limited to favourites. A pull, or a fragment built with the refresh
 * flag, runs UpdateDataTask, which starts two DataSynchronization downloads. Each download reports
 * back through onTaskFinished, and once both have reported, onTaskCompleted calls loadRoutes to
 * rebuild the list. Search text typed into the toolbar is kept in mSearch and reloads the list
 * after a 500 ms pause. For route type 2 outside favourites, a long press or the delete menu opens
 * a contextual action mode, and the routes selected there can be deleted along with their points,
 * polylines, favourite marks and snapshot files.
 */
package com.norrato.smartappcity.tourist_routes.fragments;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.tourist_routes.adapter.TouristRoutesAdapter;
import com.norrato.smartappcity.tourist_routes.listener.ClickTouristRoute;
import com.norrato.smartappcity.tourist_routes.models.TouristRoute;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class TouristRoutesFragment extends Fragment implements
		ClickTouristRoute, SwipeRefreshLayout.OnRefreshListener, OnAsyncTaskListener,
		TaskProgressEvents, SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener {

    /**
     * Set from the "refresh" argument. A value of 1 makes loadElements start a download instead of
     * only reading the database, and newInstance always stores 1.
     */
    int refresh_menu;

	private View rootView;
	private Context context;
	private SwipeRefreshLayout swipe_refresh;
	private ClickTouristRoute mListenerClick;
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
	TaskProgressEvents mListenerProgress;
	private AppCompatActivity activity;
    /**
     * Route type used in database queries and to decide whether deleting is offered (type 2 only).
     * It stays 0 when the fragment has no arguments, because the -1 default applies only when a
     * bundle is present.
     */
    private int typeRoute;
    /**
     * When true, the list shows favourites regardless of type and search, and neither the options
     * menu nor selection mode is offered.
     */
    public boolean showFavs;

	private MyApplication app;
	/**
	 * Inner adapter that holds the rows and the selection state. It is null while the list is
	 * empty, and the delete menu check relies on that.
	 */
	TouristRoutesAdapter mAdapter;

	private RecyclerView rv_links;

	/**
	 * Counts the finished downloads of one refresh. TOTAL_REFRESH matches the two downloads that
	 * UpdateDataTask starts.
	 */
	int count_refresh = 0;
	final int TOTAL_REFRESH = 2;

	private ViewGroup decorView;

	/**
	 * Non-null only while selection mode is shown. It is set in onPrepareActionMode, cleared in
	 * onDestroyActionMode, and used by the click handlers to tell selecting a row apart from
	 * opening it.
	 */
	private ActionMode mActionMode;
	private MenuItem menu_search;
	private MenuItem menu_delete;
	private SearchView mSearchView;

    /**
     * Outermost adapter given to the RecyclerView, so item change notifications go through it
     * rather than through mAdapter.
     */
    ScaleInAnimationAdapter scaleAdapter;
    private FloatingActionButton fab_add_route;

	/**
	 * Makes the fragment its own click, refresh and progress listener, and caches the host
	 * activity, application and decor view; getActivity() must already be attached when this runs.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListenerClick = this;
		onRefreshListener = this;
		mListenerProgress = this;
		mHandler = new Handler();
		context = getActivity().getApplicationContext();
		app = (MyApplication) getActivity().getApplication();
		activity = (AppCompatActivity) getActivity();
		decorView = (ViewGroup) getActivity().getWindow().getDecorView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_healthy_routes, container, false);

        Bundle params = getArguments();
        if (params != null) {
            refresh_menu = params.getInt("refresh",0);
            typeRoute = params.getInt("ROUTE_TYPE",-1);
            showFavs = params.getBoolean("show_favorites",false);
        }

        // The favourites view gets no toolbar menu, so search and delete are unavailable there.
        setHasOptionsMenu(!showFavs);

		return rootView;
	}

	/**
	 * Builds the fragment with the refresh flag set to 1, so its first resume downloads fresh data
	 * before listing.
	 */
	public static TouristRoutesFragment newInstance(int routeType, boolean showFavorites) {
        TouristRoutesFragment fragment = new TouristRoutesFragment();
		Bundle args = new Bundle();
        args.putInt("ROUTE_TYPE", routeType);
        args.putInt("refresh",1);
        args.putBoolean("show_favorites",showFavorites);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu first leaves only this fragment's items in it.
		if (menu != null)
			menu.clear();

		inflater.inflate(R.menu.healthy_routes, menu);
		menu_search = menu.findItem(R.id.action_search);
        menu_delete = menu.findItem(R.id.action_delete);

        // Delete is offered only for route type 2 outside favourites, the same rule that
        // onLongClickRoute applies.
        menu_delete.setVisible(!showFavs && (typeRoute == 2));

        menu_search.setVisible(!showFavs);

		mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setQueryHint(getString(R.string.sv_news_hint));

		SearchManager searchManager = (SearchManager) activity
				.getSystemService(Context.SEARCH_SERVICE);
		if (searchManager != null) {
			mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity
					.getComponentName()));
		}

		// Shows the search text field expanded rather than only its icon.
		mSearchView.setIconifiedByDefault(false);

		// Collapsing the search item calls onMenuItemActionCollapse, which resets the search and
		// reloads the full list.
		MenuItemCompat.setOnActionExpandListener(menu_search, this);

		// Looks up appcompat's internal text and icon views so the app font, text size and icon
		// can be applied.
		SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) mSearchView
				.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		searchTextView.setTypeface(MyApplication.font_light);
		searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.searchview_text));

		ImageView searchViewIcon = (ImageView) mSearchView
				.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
		searchViewIcon.setImageResource(R.drawable.search_toolbar);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int i = item.getItemId();
		if (i == R.id.action_search) {
			if (menu_search != null) {
				MenuItemCompat.expandActionView(menu_search);

			}
		} else if (i == R.id.action_delete) {
            // Selection mode opens only if none is already active and the list has rows; an empty
            // list leaves mAdapter null.
            if (mActionMode == null && activity != null && mAdapter != null && mAdapter.getItemCount() > 0)
                activity.startSupportActionMode(mActionModeCallback);
        }

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Views and list are rebuilt on every resume, so returning from the detail or add screens
		// shows the current database content.
		loadElements();

		Methods.sendStatistics("EnlacesDeInteres", null);

	}

	private void loadElements() {
		rv_links = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
		rv_links.setBackgroundColor(activity.getResources().getColor(R.color.gris_button));

         fab_add_route  = (FloatingActionButton) rootView.findViewById(R.id.fab_add_route);
        fab_add_route.setVisibility(View.GONE);
        fab_add_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.TAG_ACTIVE_FRAGMENT = "add_tourist_route";
                MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                NewTouristRouteFragment some = new NewTouristRouteFragment();
                Bundle arg = new Bundle();
                arg.putBoolean("DISCARD",false);
                some.setArguments(arg);

                FragmentTransaction transaction = activity.getSupportFragmentManager()
                        .beginTransaction();
                // commitAllowingStateLoss lets the replace go ahead even if the activity state has
                // already been saved.
                transaction.replace(R.id.container, some, "add_tourist_route").commitAllowingStateLoss();

            }
        });


		swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
		swipe_refresh.setOnRefreshListener(onRefreshListener);

		// onRefresh is called directly because setRefreshing does not invoke the listener. The
		// spinner is posted so it appears once the layout has been measured.
		if (refresh_menu == 1) {
			onRefreshListener.onRefresh();
			swipe_refresh.post(new Runnable() {
				@Override
				public void run() {
					swipe_refresh.setRefreshing(true);
				}
			});
		} else
			loadRoutes();
	}

    private Handler mHandler;
	/**
	 * Queries the database for the current mode, rebuilds the layout manager and the adapter
	 * chain, and switches to the no-info view when nothing matches.
	 */
	private void loadRoutes() {
        Log.e("loadRoutes","loadRoutes");

        // The search debounce in onQueryTextChange uses this handler.
        mHandler = new Handler();

		ArrayList<TouristRoute> touristRoutes = new ArrayList<>();
        if (!showFavs) {
            // Search text filters within typeRoute. An mSearch set to null by a collapse counts as
            // empty here.
            if (!TextUtils.isEmpty(mSearch))
                touristRoutes = MyApplication.db.getTouristRoutes(typeRoute, mSearch);
            else {
                touristRoutes = MyApplication.db.getTouristRoutes(typeRoute);
                // The type 2 list also gets the type 3 rows appended after its own, but only when
                // there is no search.
                if (typeRoute == 2) {
                    ArrayList<TouristRoute> closedRoutes = MyApplication.db.getTouristRoutes(3);
                    touristRoutes.addAll(closedRoutes);
                }
            }
        } else
            touristRoutes = MyApplication.db.getTouristFavoriteRoutes();

        Log.e("touristRoutes",MyApplication.db.getTouristRoutesSize(1) + "-");

		rv_links.setHasFixedSize(true);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);

		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv_links.setLayoutManager(mLayoutManager);

		// With no rows the no-info view is shown and the adapter is detached.
		if (touristRoutes.size() > 0) {
			Methods.hideNoInfo(context, rootView);
			rv_links.setItemAnimator(new FadeInAnimator());

            mAdapter = new TouristRoutesAdapter(
                    activity.getApplicationContext(), R.layout.item_healthy_routes, touristRoutes, mListenerClick);

            AlphaInAnimationAdapter adapterAlpha = new AlphaInAnimationAdapter(mAdapter);
            // AlphaIn is wrapped inside ScaleIn, so items fade and scale in together. setFirstOnly
            // limits the animation to each item's first appearance.
            scaleAdapter = new ScaleInAnimationAdapter(adapterAlpha);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_links.setAdapter(scaleAdapter);

		} else {
			mAdapter = null;
			rv_links.setAdapter(null);
			Methods.showNoInfo(rootView, 1);
		}
	}

	/**
	 * Runs both downloads one after another on a background thread. Completion is tracked through
	 * onTaskFinished, not onPostExecute.
	 */
	class UpdateDataTask extends AsyncTask<Void, Integer, String> {
		public UpdateDataTask() {
			// Resets the counter so the two reports of this run are counted from zero.
			count_refresh = 0;
		}

		@Override
		protected String doInBackground(Void... params) {
			dowloadTouristRoutes();
            dowloadTouristRoutesTypes();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * Each DataSynchronization receives this fragment as its listener and a tag naming its data
	 * set.
	 */
	private void dowloadTouristRoutes() {
		DataSynchronization myTask = new DataSynchronization(app, this,
				"tourist_routes");
		myTask.getTouristRoutes();
	}

    private void dowloadTouristRoutesTypes() {
        DataSynchronization myTask = new DataSynchronization(app, this,
                "tourist_route_types");
        myTask.getTouristRouteTypes();
    }

	@Override
	public void onTaskFinished(String result, String mFragmentTag) {
		// When an app update is forced, the counter is not advanced. The list is then not reloaded
		// and the spinner is not stopped behind the update dialog.
		if (!MyApplication.hayQueActualizarApp) {
			count_refresh++;
			// Example: the first report makes count_refresh 1 and the second makes it 2, which
			// equals TOTAL_REFRESH and reloads the list. A third report in the same run would not
			// match again.
			if (count_refresh == TOTAL_REFRESH) {
				mListenerProgress.onTaskCompleted();
				// The spinner stops only once both downloads have reported.
				swipe_refresh.setRefreshing(false);
			}
		} else
			MyApplication.showDialogForcedUpdateApp(activity, context);

	}

    @Override
    public void onProgressUpdate(int progress, String title) {


    }

	@Override
	public void onTaskCompleted() {
		// Reloads from the database after both downloads have reported, which picks up the synced
		// rows.
		loadRoutes();
	}

	@Override
	public void onClickRoute(TouristRoute tr, int index) {


        // While selecting, a tap toggles the row instead of opening it. With 2 rows selected,
        // tapping one of them sets the title to "1", and deselecting the last row ends the mode.
        if (mActionMode != null) {
            mAdapter.toggleSelection(index);
            scaleAdapter.notifyItemChanged(index);

            if (mAdapter.getSelectedItemCount() == 0)
                mActionMode.finish();
            else
                mActionMode.setTitle(String.valueOf(mAdapter.getSelectedItemCount()));
        } else if (activity != null && activity instanceof MainActivity) {
            // Detail opens only from MainActivity, passing the route id, the type and the
            // favourites flag. The current toolbar title is first stored in
            // TAG_FRAGMENT_BACK_NAME.
            if (tr != null) {

                DetailTouristRouteFragment some = DetailTouristRouteFragment.newInstance(tr.id, tr.type_id, showFavs);
                MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();
                MyApplication.TAG_ACTIVE_FRAGMENT = "tourist_route_detail";
                FragmentTransaction transaction = activity
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, some, "tourist_route_detail")
                        .commitAllowingStateLoss();
            }
        }

	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
        // loadRoutes treats null as no search, so the full list comes back.
        mSearch = null;
        loadRoutes();
        return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Returning true lets the search item expand.
		return true;
	}

    /**
     * Current search text. Only 3 or more characters trigger a reload, but shorter text typed into
     * the field is still stored and filters the next loadRoutes, for example after a refresh.
     */
    private String mSearch = "";

	@Override
	public boolean onQueryTextSubmit(String s) {
		// Submit reloads at once, without the debounce delay, when the text has 3 or more
		// characters.
		if (!TextUtils.isEmpty(s)) {
            mSearch = s;
            if (mSearch.length() >= 3)
                loadRoutes();
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String s) {

		// Clearing the text resets mSearch, as collapsing the search view does.
		if (!TextUtils.isEmpty(s)) {
            mSearch = s;
            // Each change cancels the pending reload and posts a new one 500 ms later. Typing
            // "mus" and then "muse" within that time runs a single query for "muse".
            if (mSearch.length() >= 3) {

                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        loadRoutes();
                    }
                }, 500);
            }
		} else if (!TextUtils.isEmpty(mSearch)) {
			mSearch = null;
			mHandler.removeCallbacksAndMessages(null);
			loadRoutes();
		}

		return true;
	}

	@Override
	public void onRefresh() {
		// A new AsyncTask is created for each refresh, since an AsyncTask instance can execute
		// only once.
		count_refresh = 0;
		UpdateDataTask myTask = new UpdateDataTask();
		myTask.execute();
	}

    @Override
    public void onLongClickRoute(TouristRoute tr, int index) {

        // A long press selects only for type 2 outside favourites. The row is toggled before the
        // mode starts, so onPrepareActionMode shows a count of 1.
        if (!showFavs && typeRoute == 2) {
            mAdapter.toggleSelection(index);

            if (mActionMode != null) {
                scaleAdapter.notifyItemChanged(index);

                if (mAdapter.getSelectedItemCount() == 0)
                    mActionMode.finish();
                else
                    mActionMode.setTitle(String.valueOf(mAdapter.getSelectedItemCount()));
            } else if (activity != null)
                activity.startSupportActionMode(mActionModeCallback);
        }
    }

    /**
     * Contextual bar for deleting several routes at once. Its callbacks set and clear mActionMode
     * and turn pull-to-refresh off and back on.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_notifications_action_mode_actions, menu);

            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The mode is stored here rather than taken from startSupportActionMode's return
            // value. Swipe refresh is disabled so a reload cannot replace mAdapter while rows are
            // selected.
            mActionMode = mode;
            swipe_refresh.setEnabled(false);
            mActionMode.setTitle(String.valueOf(mAdapter.getSelectedItemCount()));

            // Tint the action mode bar once it has been laid out
            decorView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The platform close button id is tried first, then the appcompat one. The
                    // close button's parent is the bar itself, and it gets the dark green
                    // background.
                    int actionModeCloseButtonId = getResources().getIdentifier("action_mode_close_button", "id", "android");

                    View btn_close = decorView.findViewById(actionModeCloseButtonId);

                    if (btn_close == null) {
                        int tmp = R.id.action_mode_close_button;
                        btn_close = decorView.findViewById(tmp);
                    }
                    if (btn_close != null) {

                        View toolbar_parent = (View) btn_close.getParent();

                        int backgroundColorId = activity.getResources().getColor(R.color.dark_green);

                        toolbar_parent.setBackgroundColor(backgroundColorId);

                    }
                }
            }, 100);

            return true;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Delete is handled only when something is selected; otherwise the click is reported
            // as unhandled.
            if (mAdapter.getSelectedItemCount() > 0) {
                int i = item.getItemId();
                if (i == R.id.action_delete) {
                    loadDialogDeleteRoutes();
                    return true;
                } else
                    return false;
            }
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends: it re-enables refresh and clears the row highlights.
            // mAdapter may be null here after a reload emptied the list.
            mActionMode = null;
            swipe_refresh.setEnabled(true);
            if (mAdapter != null)
                mAdapter.clearSelections();
        }
    };

    /**
     * Confirmation dialog that reuses the download dialog layout with a remove-routes message and
     * yes/no buttons. Only the yes button deletes anything.
     */
    public void loadDialogDeleteRoutes() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(activity.getApplicationContext(), dialog);

        Button btn_cancelar = (Button) dialog
                .findViewById(R.id.btn_cancelar);
        Button btn_aceptar = (Button) dialog
                .findViewById(R.id.btn_aceptar);

        TextView tv_mensaje_publica = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(dialog.getContext().getResources().getText(R.string.routes_remove));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);

        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        btn_aceptar.setText(dialog.getContext().getResources()
                .getText(R.string.si));

        btn_cancelar.setText(dialog.getContext().getResources()
                .getText(R.string.no));

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Positions are read from the current adapter before loadElements replaces it, so
                // each position still maps to the row the user selected.
                List<Integer> selectedItems = mAdapter.getSelectedItems();

                List<String> ids = new ArrayList<>();

                for (int i = 0; i < selectedItems.size(); i++) {
                    TouristRoute tr = mAdapter.getItem(selectedItems.get(i));
                    ids.add(tr.id);

                    // For each route, its favourite mark, points, polylines and snapshot image
                    // file are removed before the route rows themselves.
                    if (MyApplication.db.existeFavorite(tr.id, "TouristRoutes"))
                        MyApplication.db.deleteFavorite(tr.id, "TouristRoutes");

                    MyApplication.db.deleteTouristRoutePoints(tr.id);
                    MyApplication.db.deleteTouristRoutePolylines(tr.id);
                    if (!TextUtils.isEmpty(tr.snapshot)) {
                        File file = new File(tr.snapshot);
                        if (file.exists())
                            file.delete();
                    }
                }

                // Routes are deleted in one batch by id. loadElements then rebuilds the list, and
                // it starts a download as well if refresh_menu is 1.
                MyApplication.db.deleteTouristRoutes(ids);
                loadElements();
                // close CAB
                mActionMode.finish();

                // Finishing the mode just above clears the selections through onDestroyActionMode
                // before the dialog closes.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
