/*
 * Feeds a RecyclerView front-screen grid in which each cell is either a menu icon or a
 * two-cell-wide widget (bus times, pharmacy schedule, weather, or an empty slot), and which can be
 * reordered by dragging. Items come from a FrontItemProvider: getItemViewType maps each widget's
 * controller type to a layout, onCreateViewHolder inflates it, MyViewHolder looks up the views
 * that layout has, and onBindViewHolder sizes every cell from the screen width and fills it. Each
 * widget item keeps a SyncWidgetHelper whose Timer polls for fresh data and writes the results
 * into whichever holder the helper currently points at; every bind re-points it. Timers are shared
 * per page through HighLightFrontFragment.timersHashMap. Bind also queues views for a first-run
 * tooltip, and once two are queued a delayed pair of chained prompts is shown on the UI thread.
 */
package com.norrato.smartappcity.front.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.bus.models.BusLineTime;
import com.norrato.smartappcity.bus.models.BusStop;
import com.norrato.smartappcity.front.fragments.HighLightFrontFragment;
import com.norrato.smartappcity.front.listener.AddHighlightItem;
import com.norrato.smartappcity.front.listener.DeleteItemListener;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.front.models.HighLightApplicationMenuEntry;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.models.DataProviderFrontItem;
import com.norrato.smartappcity.general.models.FrontItemProvider;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.navigation_menu.listener.ClickItemMenuListener;
import com.norrato.smartappcity.general.parser.BusLineTimeParser;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.DrawableUtils;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.pharmacies.listeners.OnPharmacyLoadedListener;
import com.norrato.smartappcity.pharmacies.models.Pharmacy;
import com.norrato.smartappcity.pharmacies.models.PharmacySchedule;
import com.norrato.smartappcity.pharmacies.tasks.LoadPharmacyScheduleTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class GridFrontAdapter extends RecyclerView.Adapter<GridFrontAdapter.MyViewHolder>
        implements DraggableItemAdapter<GridFrontAdapter.MyViewHolder>, AddHighlightItem {

    private static final String TAG = "MyDraggableItemAdapter";
    private FrontItemProvider items;
	private DeleteItemListener mListener;
	private ClickItemMenuListener mListenerMenu;
    private Context context;
	/**
	 * Views queued during binding as tooltip targets; initTooltip only ever uses the first two
	 * entries.
	 */
	private ArrayList<View> mToolTipViews = new ArrayList<>();
	/**
	 * Prompt currently on screen, or null when none is showing; canDestroyTooltip and the prompt
	 * listeners clear it.
	 */
	private MaterialTapTargetPrompt target1;
    /**
     * View-type codes returned by getItemViewType and stored in MyViewHolder.type; getItemViewType
     * never returns TYPE_WIDGET_EMPTY, so an item whose controller type is not 6, 7 or 8 (such as
     * a widget emptied by the delete button) gets a TYPE_GRID_MENU holder.
     */
    public static final int TYPE_GRID_MENU = 0;
    public static final int TYPE_WIDGET_BUS = 1;
    public static final int TYPE_WIDGET_PHARMACY = 2;
    public static final int TYPE_WIDGET_WEATHER = 3;
    public static final int TYPE_WIDGET_EMPTY = 4;
	private OnToolipLoaded tooltipListener;



    /**
     * Stable ids depend on getItemId, so every item id must be a distinct string that parses as a
     * long; negative ids mark free placeholder slots.
     */
    public GridFrontAdapter(Context context, FrontItemProvider items, DeleteItemListener listener,
			ClickItemMenuListener listenerMenu, OnToolipLoaded tooltipListener) {
        this.items = items;
        this.mListener = listener;
		this.mListenerMenu = listenerMenu;
        this.context = context;
        setHasStableIds(true);
		this.tooltipListener = tooltipListener;
    }

	/**
	 * Actualiza los datos de un menu despues de haberlo eliminado
	 * @param position posición en el grid
	 * @param data datos del menu a añadir
	 */
	@Override
	public void onAddHighlightMenuItem(int position, DataProviderFrontItem.ConcreteData data) {
		// Overwrites the existing item in place rather than inserting a new one, so its page and
		// order within the page are kept; notifyItemChanged then rebinds only that cell.
		DataProviderFrontItem.ConcreteData item = (DataProviderFrontItem.ConcreteData) getItem(position);
		item.setmId(data.getId());
		item.setmName(data.getName());
		item.setmControllerType(data.getControllerType());
		item.setmUrlHomeIcon(data.getUrlHomeIcon());
		notifyItemChanged(position);
	}

	/**
	 * Replaces the provider without notifying the RecyclerView, so the caller has to trigger the
	 * refresh.
	 */
	public void addItems(FrontItemProvider items) {
        this.items = items;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the row layout from xml when needed
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v1 = inflater.inflate(R.layout.item_list_grid, parent, false);
		// Empty widgets and grid menus share the grid layout; in practice only types 0 to 3 reach
		// here, because those are the only values getItemViewType returns.
		switch (viewType) {
			case TYPE_WIDGET_BUS:
				view = inflater.inflate(R.layout.item_widget_bus, parent, false);
				break;
			case TYPE_WIDGET_PHARMACY:
				view = inflater.inflate(R.layout.item_widget_pharmacy, parent, false);
				break;
			case TYPE_WIDGET_WEATHER:
				view = inflater.inflate(R.layout.item_widget_weather, parent, false);
				break;
			case TYPE_WIDGET_EMPTY:
			case TYPE_GRID_MENU:
				view = inflater.inflate(R.layout.item_list_grid, parent, false);
				break;
			default:
				view = v1;
		}
        // create ViewHolder
        return new MyViewHolder(view, viewType);
    }

	/**
	 * Sustituye todos los menus por los de la lista recibida
	 * @param itemsActualizados datos de los menus a añadir
	 */
	public void setUpdatedItems(ArrayList<HighLightApplicationMenuEntry> itemsActualizados) {
		// Does nothing when either list is null; otherwise the entries are copied into a plain
		// ApplicationMenuEntry list to build a new DataProviderFrontItem, and notifyDataSetChanged
		// rebinds every cell.
		ArrayList<ApplicationMenuEntry> items = new ArrayList<>();
		if (itemsActualizados != null && this.items != null) {
			for (ApplicationMenuEntry e : itemsActualizados) {
				items.add(e);
			}
			FrontItemProvider frontItemProvider = new DataProviderFrontItem(items);
			this.items = frontItemProvider;
			notifyDataSetChanged();
		}
	}

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
		// The cast assumes every provider item is a ConcreteData; holder.position records the
		// bind-time index only, which is why the click handlers ask getAdapterPosition instead.
		FrontItemProvider.FrontItem item = items.getItem(position);
        holder.item = (DataProviderFrontItem.ConcreteData)item;
        holder.position = position;
		int pixelWidthScreen = context.getResources().getDisplayMetrics().widthPixels;

		if (holder.item.getViewType() == TYPE_GRID_MENU) {
			// A cell is a third of the screen width tall, with the icon a third of that and the
			// spinner half the icon: on a 1080 px screen that gives 360, 120 and 60 px.
			int tamIcono = pixelWidthScreen / 3;
			holder.container_item.getLayoutParams().height = tamIcono;
			holder.iv_icon.getLayoutParams().width = (tamIcono / 3);
			holder.iv_icon.getLayoutParams().height = (tamIcono / 3);
			holder.tv_menu_name.setText(holder.item.getName().toUpperCase(Locale.getDefault()));
			holder.tv_menu_name.setTypeface(MyApplication.font_light);
			final int dragState = holder.getDragStateFlags();
			final String url_home_icon = holder.item.getUrlHomeIcon();

			holder.pb_loading.getLayoutParams().height = (tamIcono / 3) / 2;
			holder.pb_loading.getLayoutParams().width = (tamIcono / 3) / 2;
			holder.pb_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);

			// A negative id is a free slot: the "add" image fills two thirds of the cell (240 px
			// at 1080) and the name and spinner are hidden. The else branch has to show them again
			// because recycled holders may arrive hidden.
			if (Long.parseLong(holder.item.getId()) < 0) {
				int tamIcono2 = tamIcono * 2 / 3;
				holder.iv_icon.getLayoutParams().width = tamIcono2;
				holder.iv_icon.getLayoutParams().height = tamIcono2;
				holder.iv_icon.setImageResource(R.drawable.add_widget_simple);
				holder.tv_menu_name.setVisibility(View.GONE);
				holder.pb_loading.setVisibility(View.GONE);
				holder.rl_container_progress.setVisibility(View.GONE);
			} else {
				holder.tv_menu_name.setVisibility(View.VISIBLE);
				holder.pb_loading.setVisibility(View.VISIBLE);
				holder.rl_container_progress.setVisibility(View.VISIBLE);
			}

			// The icon is only fetched when a URL is present; success and error both hide the
			// spinner, so a failed download does not leave it spinning.
			if (url_home_icon != null && !url_home_icon.equalsIgnoreCase("")) {
				Picasso.with(context).load(url_home_icon).fit().centerInside().into(holder.iv_icon, new Callback() {
					@Override
					public void onSuccess() {
						holder.pb_loading.setVisibility(View.GONE);
						holder.rl_container_progress.setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						holder.pb_loading.setVisibility(View.GONE);
						holder.rl_container_progress.setVisibility(View.GONE);
					}
				});

			}

			// In edit mode only real items (id zero or above) shake and show the delete badge;
			// placeholders never do.
			if (MyApplication.GRID_EDIT) {
				if (Long.parseLong(holder.item.getId()) >= 0)
					holder.iv_icon.startAnimation(MyApplication.shakeAnimation);
				if (Long.parseLong(holder.item.getId()) >= 0)
					holder.iv_delete.setVisibility(View.VISIBLE);
				else
					holder.iv_delete.setVisibility(View.GONE);
			} else {
				holder.iv_icon.clearAnimation();
				holder.iv_delete.setVisibility(View.GONE);
			}

			// The separator is hidden on the first column: free-standing items (page -1) use the
			// adapter position, paged items their order within the page. For example, index 3
			// gives 3 % 3 == 0, so it is hidden, while 4 shows it.
			if (holder.item.getPage() == -1) {
				if (position % 3 == 0)
					holder.v_separador.setVisibility(View.GONE);
				else
					holder.v_separador.setVisibility(View.VISIBLE);
			} else if (holder.item.getOrderPage() % 3 == 0)
				holder.v_separador.setVisibility(View.GONE);
			else
				holder.v_separador.setVisibility(View.VISIBLE);
			// Drag flags come from the drag library, and the background is only swapped when the
			// state was updated, so holders that are not being dragged keep their current
			// background.
			if ((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0) {
				int bgResId;
				if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
					bgResId = R.drawable.bg_item_dragging_active_state;
					// need to clear drawable state here to get correct appearance of the dragging item.
					DrawableUtils.clearState(holder.mContainer.getForeground());
				} else if ((dragState & Draggable.STATE_FLAG_DRAGGING) != 0) {
					bgResId = R.drawable.bg_item_dragging_state;
				} else {
					bgResId = R.drawable.bg_item_normal_state;
				}
				holder.mContainer.setBackgroundResource(bgResId);
			}
			holder.tv_num_not_read.setTypeface(MyApplication.font_num_light);
			DatabaseHelper db = DatabaseHelper.getHelper(context);
			// Only controller type "28" shows the unread-notices badge: 0 hides it, 100 or more
			// shows "+99", and any other count shows the number, such as "7".
			if (holder.item.getControllerType().equalsIgnoreCase("28")) {
				int numNotices = db.getNumNoticesNoReaded();
				holder.tv_num_not_read.setVisibility(View.VISIBLE);
				if (numNotices == 0)
					holder.tv_num_not_read.setVisibility(View.GONE);
				else if (numNotices >= 100) {
					holder.tv_num_not_read.setText("+99");
				} else {
					holder.tv_num_not_read.setText(numNotices + "");
				}
			} else {
				holder.tv_num_not_read.setVisibility(View.GONE);
			}
			// The flag is saved on the first grid bind, so only one grid icon per install is
			// queued as a tooltip target.
			if (!Methods.readTooltip(context, "TOOLTIP_GRID_ELEMENT")) {
				Methods.saveTooltip(context, "TOOLTIP_GRID_ELEMENT", true);
				addToTooltipViews(holder.iv_icon);
			}
		} else {
			// Widgets are one cell tall, and their content box is 90% of one cell high by 90% of
			// two cells wide: at 1080 px that is 324 by 648.
			int tamIcono = pixelWidthScreen / 3;

				// Widget
				holder.mContainer.getLayoutParams().height = tamIcono;
				if (holder.item.getViewType() != TYPE_WIDGET_EMPTY) {
					holder.mLinearLayout.getLayoutParams().height = (int) ((tamIcono) * .9);
					holder.mLinearLayout.getLayoutParams().width = (int) ((tamIcono * 2) * .9);
					if (MyApplication.GRID_EDIT) {
						holder.mLinearLayout.startAnimation(MyApplication.shakeAnimationWidget);
						holder.iv_delete.setVisibility(View.VISIBLE);
					} else {
						holder.mLinearLayout.clearAnimation();
						holder.iv_delete.setVisibility(View.GONE);
					}

					// The stop and line are looked up locally from the item's object id and
					// bus-line code; the arrival time is filled in later by SyncWidgetHelper.
					if (holder.item.getViewType() == TYPE_WIDGET_BUS) {
						String nombre_parada = "";
						BusLine busLine;
						DatabaseHelper db = DatabaseHelper.getHelper(context);
						BusStop busStop = db.getBusStopByCodeStop(holder.item.getmIdObject());
						busLine = db.getBusLineByCodeLine(holder.item.getmBusLine());
						if (busStop != null) {
							nombre_parada = busStop.big_text;
							holder.tv_desc.setText(nombre_parada);
							int color = Color.parseColor(busLine.color_code);
							holder.tv_line_code.setBackgroundColor(color);
							holder.tv_line_code.setText(busLine.line_code);
							holder.tv_desc.setTextColor(color);
						}
						// The helper lives on the item so it survives recycling; creating it
						// starts its polling timer, while a rebind only re-points it at the new
						// holder so later results land in the visible view.
						if (holder.item.getSyncWidgetHelper() == null) {
							holder.item.setSyncWidgetHelper(new SyncWidgetHelper(holder, holder.item, position));
						} else {
							holder.item.getSyncWidgetHelper().holder = holder;
						}
						// Unlike the grid flag, the widget tooltip flag is only saved once the
						// first prompt is dismissed, so each widget bind until then queues another
						// view.
						if (!Methods.readTooltip(context, "TOOLTIP_WIDGET_ELEMENT")) {
							addToTooltipViews(holder.tv_line_code);
						}
					} else if (holder.item.getViewType() == TYPE_WIDGET_PHARMACY) {
						if (!Methods.readTooltip(context, "TOOLTIP_WIDGET_ELEMENT")) {
							addToTooltipViews(holder.iv_logo);
						}
						if (holder.item.getSyncWidgetHelper() == null) {
							holder.item.setSyncWidgetHelper(new SyncWidgetHelper(holder, holder.item, position));
						} else {
							holder.item.getSyncWidgetHelper().holder = holder;
						}
					} else if (holder.item.getViewType() == TYPE_WIDGET_WEATHER) {
						if (!Methods.readTooltip(context, "TOOLTIP_WIDGET_ELEMENT")) {
							addToTooltipViews(holder.tv_temp_value);
						}
						// Weather is shown straight away from the last stored value, and the
						// helper's timer refreshes it later.
						if (MyApplication.weather != null) {
							holder.tv_temp_value.setText(MyApplication.weather.current_temp);
							holder.tv_temp_desc.setText(MyApplication.weather.weather_text);
							holder.tv_humidity_value.setText(MyApplication.weather.current_humidity);
							holder.tv_humidity_unit.setText(MyApplication.weather.humidity_unit);
							holder.tv_wind_value.setText(MyApplication.weather.current_wind_speed);
							holder.tv_wind_unit.setText(MyApplication.weather.wind_speed_unit);
						}
						if (holder.item.getSyncWidgetHelper() == null) {
							holder.item.setSyncWidgetHelper(new SyncWidgetHelper(holder, holder.item, position));
						} else {
							holder.item.getSyncWidgetHelper().holder = holder;
						}
					}
				} else {
					//Widget vacío
					holder.container_item.getLayoutParams().height = tamIcono;
					int tamanioWidget = tamIcono * 2 / 3;
					int anchoWidget = tamanioWidget * 2;
					holder.tv_menu_name.setVisibility(View.GONE);
					holder.iv_icon.getLayoutParams().width = anchoWidget;
					holder.iv_icon.getLayoutParams().height = tamanioWidget;
					holder.iv_delete.setVisibility(View.GONE);
					holder.iv_icon.setImageResource(R.drawable.add_widget_double);
					holder.rl_container_progress.setVisibility(View.GONE);
					// A helper is still built for an empty widget; it starts no timer, but its
					// constructor cancels the timer stored for the same page.
					if (holder.item.getSyncWidgetHelper() == null) {
						holder.item.setSyncWidgetHelper(new SyncWidgetHelper(holder, holder.item, position));
					}
					if (!Methods.readTooltip(context, "TOOLTIP_WIDGET_ELEMENT")) {
						addToTooltipViews(holder.iv_icon);
					}
				}
		}
    }

    @Override
    public long getItemId(int position) {
        // Throws NumberFormatException if an id is not numeric; negative placeholder ids are valid
        // here.
        return Long.parseLong(items.getItem(position).getId());
    }

	@Override
	public int getItemViewType(int position) {
		// Only widget items are mapped by controller type: a widget with "7" becomes
		// TYPE_WIDGET_PHARMACY, while a non-widget item with "6" stays a grid menu. A widget's
		// controller type must not be null, since switching on a null String throws.
		FrontItemProvider.FrontItem frontItem = items.getItem(position);
		if (frontItem instanceof DataProviderFrontItem.ConcreteData) {
			String texto;
			texto = frontItem.getControllerType();
			if (((DataProviderFrontItem.ConcreteData) frontItem).isWidget()) {
				switch (texto) {
					case "6":
						return TYPE_WIDGET_BUS;
					case "7":
						return TYPE_WIDGET_PHARMACY;
					case "8":
						return TYPE_WIDGET_WEATHER;
					default:
						return TYPE_GRID_MENU;
				}
			}
		}
		return TYPE_GRID_MENU;
	}

	public boolean getIsAWidget(int position) {
		FrontItemProvider.FrontItem frontItem = items.getItem(position);
		if (frontItem instanceof DataProviderFrontItem.ConcreteData) {
			return ((DataProviderFrontItem.ConcreteData) frontItem).isWidget();
		}
		return false;
	}

    @Override
    public int getItemCount() {
        return items.getCount();
    }

	public FrontItemProvider getItems() {
		return items;
	}

	public FrontItemProvider.FrontItem getItem(int position) {
		return items.getItem(position);
	}

	@Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        items.moveItem(fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
    }

	/**
	 * The delayed prompt is scheduled only when the second view arrives; further additions do not
	 * schedule again. The Timer fires on a background thread, so the prompt is posted to the UI
	 * thread through the fragment's activity, and is skipped when the fragment is detached
	 * (activity null). mListenerMenu must be a HighLightFrontFragment for the cast.
	 */
	private void addToTooltipViews(View view) {
		if (mToolTipViews == null) {
			mToolTipViews = new ArrayList<>();
		}
		mToolTipViews.add(view);
		if (mToolTipViews.size() == 2) {
			final Timer t = new Timer();
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					t.cancel();
					final AppCompatActivity activity = (AppCompatActivity) ((HighLightFrontFragment) mListenerMenu).getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initTooltip();
							}
						});
					}
				}
			};
			t.schedule(tt, ToolTipHelper.TOOLTIP_DELAY);
		}
	}

	/**
	 * Returns whether a prompt was showing, so a caller can tell whether anything was closed;
	 * false selects dismiss() and true selects finish(), and target1 is cleared either way.
	 */
	public boolean canDestroyTooltip(boolean moreThanDismiss) {
		if (target1 != null) {
			if (!moreThanDismiss) {
				target1.dismiss();
			} else {
				target1.finish();
			}
			target1 = null;
			return true;
		}
		return false;
	}

	/**
	 * Does nothing unless the menu listener is the front fragment. The "preferences_is_tourist"
	 * value must parse as an integer: "0" selects the citizen setting key and anything else the
	 * tourist one. A stored setting of "1" allows the prompts; with no stored setting, the
	 * matching default decides.
	 */
	private void initTooltip() {
		if (context != null && mListenerMenu != null && mListenerMenu instanceof HighLightFrontFragment) {
			final SharedPreferences preferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
			String isTourist = preferences.getString("preferences_is_tourist", "0");
			final String constante;
			final boolean defaultValue;
			if (Integer.parseInt(isTourist) == 0) {
				constante = "CitizenShowWidgets";
				defaultValue = MyApplication.SETTING_CITIZEN_SHOW_WIDGETS_DEFAULT;
			} else {
				constante = "TourismShowWidgets";
				defaultValue = MyApplication.SETTING_TOURIST_SHOW_WIDGETS_DEFAULT;
			}
			final Setting show_widgets = MyApplication.db.getSettingByKeyName(constante);
			if (show_widgets != null ? !show_widgets.value.equals("1") : !defaultValue) {
				//No se muestran los widgets
				return;
			}

			final AppCompatActivity activity = (AppCompatActivity) ((HighLightFrontFragment) mListenerMenu).getActivity();
			// The first prompt targets the first queued view using the widget texts; its dismissal
			// saves the widget flag and chains a second prompt on the second queued view with the
			// icon texts. Only that second dismissal calls tooltipListener, so with a single
			// queued view the listener is never called.
			if (activity != null && activity instanceof MainActivity && mToolTipViews != null && mToolTipViews.size() > 0) {
				target1 = ToolTipHelper.generateNewTooltip(activity, mToolTipViews.get(0),
						activity.getString(R.string.tooltip_front_widget_main_text),
						activity.getString(R.string.tooltip_front_widget_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {
							@Override
							public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
								// Once the first prompt reaches STATE_DISMISSED, the widget tooltip is
								// saved as seen and the second prompt is chained onto the second
								// queued view.
								if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
									Methods.saveTooltip(context, "TOOLTIP_WIDGET_ELEMENT", true);
									target1 = null;
									if (mToolTipViews.size() > 1) {
										target1 = ToolTipHelper.generateNewTooltip(activity, mToolTipViews.get(1),
												activity.getString(R.string.tooltip_front_icon_main_text),
												activity.getString(R.string.tooltip_front_icon_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {
													@Override
													public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
														if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
															target1 = null;
															tooltipListener.onTooltipLoaded();
														}
													}
												}).show();
									}
								}
							}
						}).show();
			}
		}
	}

	/**
	 * Holds the views for one cell type; views missing from the inflated layout stay null, which
	 * is why SyncWidgetHelper checks the type-specific views (tv_principal_time, tv_temp_value,
	 * tv_time_prefix) before writing to them.
	 */
	public class MyViewHolder extends AbstractDraggableItemViewHolder {
		public FrameLayout mContainer;
        public FrameLayout container_item;
        public View mDragHandle;
        public View v_separador;
		public TextView tv_menu_name;
        public TextView tv_num_not_read;
        public ImageView iv_delete;
		public DataProviderFrontItem.ConcreteData item;
        public int position;
        public int type;
		public TextView tv_line_code;
		public TextView tv_desc;
		public TextView tv_principal_time;
		public RelativeLayout rl_main_container;
		public ImageView iv_icon;
		private LinearLayout mLinearLayout;
		private LinearLayout linearLayoutInterchanges;
		private LinearLayout linearLayoutInterchangesAll;
		public ProgressBar pb_loading;
        public RelativeLayout rl_container_progress;
		public RelativeLayout rl_no_data_container;
		private TextView tv_time_prefix;
		private TextView tv_time_sufix;
		private ImageView iv_logo;
		private TextView tv_temp_value;
		private TextView tv_temp_unit;
		private TextView tv_temp_desc;
		private TextView tv_humidity_value;
		private TextView tv_humidity_unit;
		private TextView tv_humidity_desc;
		private TextView tv_wind_value;
		private TextView tv_wind_unit;
		private TextView tv_wind_desc;
		private TextView tv_nombre_pharmacy;
		private TextView tv_address_pharmacy;


		public MyViewHolder(View v, int type) {
            super(v);
			this.type = type;
			
			pb_loading = (ProgressBar) v.findViewById(R.id.pb_loading);
			rl_container_progress = (RelativeLayout) v.findViewById(R.id.rl_container_progress);

			// Icono de borrado
            iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
			// On a paged layout, deleting keeps the slot: it takes the smallest free id from the
			// database (or "-1"), stores the slot as empty, tells the listener, then turns the
			// item in place into an empty widget or grid placeholder and rebinds it. The listener
			// is called before the item is overwritten, so during that call it still sees the
			// deleted entry's id and type. Free-standing items (page -1) are handed to the
			// listener by position instead.
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.getPage() != -1) {
						DatabaseHelper db = DatabaseHelper.getHelper(context);
						String string = db.getMinEmptyId();
						if (string == null) {
							string = "-1";
						}
						db.updateHighLightPersonalOrder(string, -1, item.getOrderPage(), 0, null, null, item.getPage(), item.isWidget(), 0);
						mListener.onClickHighLightItemDelete(item);
						item.setmId(string);
						item.setOrderPage(item.getOrderPage());
						item.setPage(item.getPage());
						item.setWidget(item.isWidget());
						item.setmUrlHomeIcon((String) null);
						item.setmControllerType("");
						item.setmViewType(item.isWidget() ? TYPE_WIDGET_EMPTY : TYPE_GRID_MENU);
						notifyItemChanged(getAdapterPosition());
					} else {
						mListener.onClickDelete(getAdapterPosition(), item.getId());
					}
				}
			});

            // Grid cells play a press animation before dispatching, through animaIcono; widget
            // cells call the menu listener at once with their current adapter position.
            if (type == TYPE_GRID_MENU) {
                mContainer = (FrameLayout) v.findViewById(R.id.container);
				container_item = (FrameLayout) v.findViewById(R.id.container_item);
                mDragHandle = v.findViewById(R.id.drag_handle);
                v_separador = v.findViewById(R.id.v_separador);
                tv_num_not_read = (TextView) v.findViewById(R.id.tv_num_not_read);
				tv_menu_name = (TextView) v.findViewById(R.id.tv_menu_name);
                iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
				mContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the current adapter position, as the widget click below does.
						animaIcono(context, iv_icon, item, getAdapterPosition());
					}
				});

            } else {
                mContainer = (FrameLayout) v.findViewById(R.id.container);
				mContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListenerMenu.onClickHighlightMenuItem(item.getId(), item.getControllerType(), item.getName(),
								item.getmIdObject(), item.getOrderPage(), item.getPage(), item.isWidget(), GridFrontAdapter.this, getAdapterPosition());
					}
				});
                // dataContainer is the box that onBindViewHolder sizes and shakes for every
                // non-empty widget.
                mLinearLayout = (LinearLayout) v.findViewById(R.id.dataContainer);
                if (type == TYPE_WIDGET_BUS) {
                    linearLayoutInterchanges = (LinearLayout) v.findViewById(R.id.ll_interchanges);
                    linearLayoutInterchangesAll = (LinearLayout) v.findViewById(R.id.ll_interchanges_all);
                    tv_principal_time = (TextView) v.findViewById(R.id.tv_principal_time);
                    tv_desc = (TextView) v.findViewById(R.id.tv_desc);
                    tv_line_code = (TextView) v.findViewById(R.id.tv_line_code);
                    tv_principal_time.setTypeface(MyApplication.font_num_regular);
                    tv_desc.setTypeface(MyApplication.font_regular);
                    tv_line_code.setTypeface(MyApplication.font_num_light);
                    rl_main_container = (RelativeLayout) v.findViewById(R.id.mainContainer);
                } else if (type == TYPE_WIDGET_PHARMACY) {
					tv_nombre_pharmacy = (TextView) v.findViewById(R.id.tv_nombre_pharmacy);
					tv_address_pharmacy = (TextView) v.findViewById(R.id.tv_address_pharmacy);
					tv_time_prefix = (TextView) v.findViewById(R.id.tv_time_prefix);
					tv_time_sufix = (TextView) v.findViewById(R.id.tv_time_sufix);
					iv_logo = (ImageView) v.findViewById(R.id.iv_logo);
					tv_nombre_pharmacy.setTypeface(MyApplication.font_regular);
					tv_address_pharmacy.setTypeface(MyApplication.font_light);
					tv_time_prefix.setTypeface(MyApplication.font_light);
					tv_time_sufix.setTypeface(MyApplication.font_regular);
				} else if (type == TYPE_WIDGET_WEATHER) {
					tv_temp_value = (TextView) v.findViewById(R.id.tv_temp_value);
					tv_temp_unit = (TextView) v.findViewById(R.id.tv_temp_unit);
					tv_temp_desc = (TextView) v.findViewById(R.id.tv_temp_desc);
					tv_humidity_value = (TextView) v.findViewById(R.id.tv_humidity_value);
					tv_humidity_unit = (TextView) v.findViewById(R.id.tv_humidity_unit);
					tv_humidity_desc = (TextView) v.findViewById(R.id.tv_humidity_desc);
					tv_wind_value = (TextView) v.findViewById(R.id.tv_wind_value);
					tv_wind_unit = (TextView) v.findViewById(R.id.tv_wind_unit);
					tv_wind_desc = (TextView) v.findViewById(R.id.tv_wind_desc);
					tv_temp_value.setTypeface(MyApplication.font_num_light);
					tv_temp_unit.setTypeface(MyApplication.font_num_light);
					tv_temp_desc.setTypeface(MyApplication.font_num_light);
					tv_humidity_value.setTypeface(MyApplication.font_num_light);
					tv_humidity_unit.setTypeface(MyApplication.font_num_light);
					tv_humidity_desc.setTypeface(MyApplication.font_num_light);
					tv_wind_value.setTypeface(MyApplication.font_num_light);
					tv_wind_unit.setTypeface(MyApplication.font_num_light);
					tv_wind_desc.setTypeface(MyApplication.font_num_light);
				} else if (type == TYPE_WIDGET_EMPTY) {
					iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
				}
            }
        }

		public MyViewHolder(View v) {
			super(v);
			new MyViewHolder(v, TYPE_GRID_MENU);
		}
    }

	/**
	 * Polls one widget's data on a Timer and writes the results into the holder it currently
	 * holds.
	 */
	public class SyncWidgetHelper implements OnAsyncTaskListener, OnPharmacyLoadedListener {
		/**
		 * Re-pointed by each bind; results are written into whichever holder this references when
		 * the task finishes.
		 */
		private MyViewHolder holder;
		private int position;
		private String idObject;
		private String idBusLine;
		private Timer timer;
		/**
		 * Period lengths in milliseconds: 60,000 (one minute) for buses and 600,000 (ten minutes)
		 * for the others; weather also uses the pharmacy value.
		 */
		private final long busesSyncTime = 1000 * 60;
		private final long weatherSyncTime = 1000 * 60 * 10;
		private final long pharmaciesSyncTime = 1000 * 60 * 10;
		private int type;

		SyncWidgetHelper(MyViewHolder holder, DataProviderFrontItem.ConcreteData item, int position) {
			this.holder = holder;
			this.position = position;
			this.idObject = item.getmIdObject();
			this.idBusLine = item.getmBusLine();
			this.type = item.getViewType();
			long time = 0;
			switch (item.getViewType()) {
				case TYPE_WIDGET_BUS:
					time = busesSyncTime;
					break;
				case TYPE_WIDGET_PHARMACY:
				case TYPE_WIDGET_WEATHER:
					time = pharmaciesSyncTime;
					break;
				default:
					break;
			}

			// The shared map is created here on first use; it holds one timer per page number.
			if (HighLightFrontFragment.timersHashMap != null) {
				timer = HighLightFrontFragment.timersHashMap.get(item.getPage());
			} else {
				HighLightFrontFragment.timersHashMap = new HashMap<>();
			}

			// Each page keeps one timer in the map: a new helper cancels and removes the timer
			// stored for its page before storing its own.
			cancelTimer();
			if (this.type != TYPE_WIDGET_EMPTY) {
				timer = new Timer();
				TimerTask hourlyTask = new TimerTask() {
					@Override
					public void run() {
						// Each tick checks the global switch; once widget updates are turned off,
						// the timer cancels itself on its next run.
						if (MyApplication.UPDATE_WIDGETS) {
							switch (type) {
								case TYPE_WIDGET_BUS:
									new DataSynchronization((MyApplication) context.getApplicationContext(), SyncWidgetHelper.this,
											"get_time_bus_widget")
											.getBusLineTimeStop(idBusLine, idObject);
									break;
								case TYPE_WIDGET_PHARMACY:
									LoadPharmacyScheduleTask la = new LoadPharmacyScheduleTask(
											context.getApplicationContext(), SyncWidgetHelper.this, idObject);
									la.execute();
									break;
								case TYPE_WIDGET_WEATHER:
									new DataSynchronization((MyApplication) context.getApplicationContext(),
											SyncWidgetHelper.this, "get_weather")
											.getWeather();
									break;
								default:
									break;
							}
						} else {
							cancelTimer();
						}
					}
				};

				// The first run fires at once (delay 0) and later runs at a fixed period on the
				// Timer's thread; results come back through the onTaskFinished callbacks.
				timer.schedule(hourlyTask, 0l, time);
				HighLightFrontFragment.timersHashMap.put(item.getPage(), timer);
			}
		}

		void cancelTimer() {
			if (timer != null) {
				timer.cancel();
			}
			// values().remove drops one map entry whose value equals this timer, so the slot of a
			// cancelled timer does not stay registered.
			HighLightFrontFragment.timersHashMap.values().remove(timer);
		}

		@Override
		public void onProgressUpdate(int progress, String textProgress) {
		}

		@Override
		public void onTaskFinished(String result, String tipoTask) {
			// Si hay que actualizar la app no se hace nada
			if (MyApplication.hayQueActualizarApp)
				return;

			JSONObject jsonObject;
			if (tipoTask.compareTo("get_time_bus_widget") == 0) {
				if (holder != null && holder.tv_principal_time != null) {
					// The time is reset to "-" before parsing, so a stale time is not left behind
					// when the line is missing or the JSON fails to parse.
					holder.tv_principal_time.setText("-");
					try {
						jsonObject = new JSONObject(result);
						ArrayList<BusLineTime> busLineTimes = BusLineTimeParser.parser(context.getApplicationContext(), jsonObject, true);
						ArrayList<BusLineTime> busLineTimes1 = new ArrayList<>();
						boolean addInter = false;
						// The entry for this widget's line sets the main time, and every other
						// non-null entry is collected as an interchange. For example, if the
						// widget's line is L1 and the stop returns L1, L2 and L3, L1 sets the time
						// and L2 and L3 become chips, shown only if L1 had a non-empty time.
						for (BusLineTime item : busLineTimes) {
							if (item != null && item.code_line.compareTo(idBusLine) == 0) {
								if (!TextUtils.isEmpty(item.time)) {
									holder.tv_principal_time.setText(item.time);
									addInter = true;
								}
							} else {
								if (item != null)
									busLineTimes1.add(item);
							}
						}
						if (addInter) {
							addInterchanges(busLineTimes1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (tipoTask.compareTo("get_weather") == 0) {
				// Weather values are read from MyApplication.weather, not from result.
				if (holder != null && holder.tv_temp_value != null && MyApplication.weather != null) {
					holder.tv_temp_value.setText(MyApplication.weather.current_temp);
					holder.tv_temp_desc.setText(MyApplication.weather.weather_text);
					holder.tv_humidity_value.setText(MyApplication.weather.current_humidity);
					holder.tv_humidity_unit.setText(MyApplication.weather.humidity_unit);
					holder.tv_wind_value.setText(MyApplication.weather.current_wind_speed);
					holder.tv_wind_unit.setText(MyApplication.weather.wind_speed_unit);
				}
			}
		}

		@Override
		public void onTaskFinished(Pharmacy pharmacy) {
			if (holder != null && holder.tv_time_prefix != null) {
				int colorFarmacia = R.color.colorPrimaryCity;
				int colorFarmacia_abierta = R.color.dark_green;
				// A null pharmacy changes nothing. With no next schedule the closed label is shown
				// in the primary color. When isOpenTime is false the etiq_farmacia_cierra label is
				// used and the time is orange, or dark green when getTimeToGMT0MoreThanHour holds.
				// When it is true, etiq_farmacia_abre is used with the time in the primary color.
				if (pharmacy != null) {
					int color = R.color.orange;
					PharmacySchedule schedule = pharmacy.getNextSchedule();
					boolean open = false;
					StringBuilder horario = new StringBuilder();
					if (schedule != null) {
						color = R.color.orange;
						holder.tv_time_prefix.setTextColor(ContextCompat.getColor(context, android.R.color.black));
						holder.tv_time_prefix.setVisibility(View.VISIBLE);
						open = schedule.isOpenTime();
						if (!open) {
							if (Methods.getTimeToGMT0MoreThanHour(schedule.getTimestamp())) {
								color = colorFarmacia_abierta;
							}
							holder.tv_time_prefix.setText(context.getString(R.string.etiq_farmacia_cierra));
							holder.tv_time_sufix.setTextColor(ContextCompat.getColor(context, color));
						} else {
							holder.tv_time_prefix.setText(context.getString(R.string.etiq_farmacia_abre));
							holder.tv_time_sufix.setTextColor(ContextCompat.getColor(context, colorFarmacia));
						}
						// An empty formatted time hides the suffix view rather than showing blank
						// text.
						String hora = Methods.getTimeToGMT0HHmm(context, schedule.getTimestamp());
						if (!TextUtils.isEmpty(hora))
							horario.append(hora.toUpperCase());
						else
							holder.tv_time_sufix.setVisibility(View.GONE);
					} else {
						holder.tv_time_prefix.setText(context.getString(R.string.etiq_farmacia_cerrado));
						holder.tv_time_prefix.setTextColor(ContextCompat.getColor(context, colorFarmacia));
						holder.tv_time_sufix.setTextColor(ContextCompat.getColor(context, colorFarmacia));
					}
					holder.tv_time_sufix.setText(horario.toString());
					holder.tv_nombre_pharmacy.setText(pharmacy.getName());
					holder.tv_address_pharmacy.setText(pharmacy.getAddress());
				}
			}
		}

		/**
		 * Rebuilds the interchange row from scratch: one chip per non-null entry, showing its line
		 * code on that line's own color. An empty or null list hides the whole row.
		 */
		private void addInterchanges(ArrayList<BusLineTime> busLineTimes) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if (holder != null && holder.linearLayoutInterchanges != null) {
				holder.linearLayoutInterchangesAll.setVisibility(View.VISIBLE);
				holder.linearLayoutInterchanges.removeAllViews();
				if (busLineTimes != null && busLineTimes.size() > 0) {
					for (BusLineTime time : busLineTimes) {
						if (time != null) {
							FrameLayout view = (FrameLayout) inflater.inflate(R.layout.item_widget_bus_interchange, holder.linearLayoutInterchanges, false);
							TextView tv_interchange = (TextView) view.findViewById(R.id.tv_interchange);
							tv_interchange.setTypeface(MyApplication.font_num_light);
							tv_interchange.setText(time.code_line);
							tv_interchange.setBackgroundColor(Color.parseColor(time.color_code));
							holder.linearLayoutInterchanges.addView(view);
						}
					}
				} else if (holder.linearLayoutInterchangesAll != null) {
					holder.linearLayoutInterchangesAll.setVisibility(View.GONE);
				}
			}
		}
	}


	/**
	 * Chains two animations (press, then return), and the menu listener is only called when the
	 * return animation ends, so navigation starts after the feedback finishes; position is the
	 * adapter position captured at click time.
	 */
	private void animaIcono(Context context, final ImageView iv_icono, final DataProviderFrontItem.ConcreteData data, final int position) {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.click_image);
		final Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.click_image_return);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_icono.startAnimation(anim2);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		iv_icono.startAnimation(anim);
		anim2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mListenerMenu.onClickHighlightMenuItem(data.getId(),
						data.getControllerType(),
						data.getName(),
						data.getmIdObject(),
						data.getOrderPage(),
						data.getPage(),
						data.isWidget(), GridFrontAdapter.this, position);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}


	/**
	 * Every item may be dragged from any touch point and dropped onto any position; returning a
	 * null range places no limit on where a drag may go.
	 */
	@Override
	public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
		return true;
	}

	@Override
	public void onItemDragStarted(int position) {
	}

	@Override
	public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
	}

	@Override
	public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
		return null;
	}


	@Override
	public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
		return true;
	}

	/**
	 * Local alias that lets the bind code refer to the drag-state flags as Draggable.STATE_FLAG_*.
	 */
	private interface Draggable extends DraggableItemConstants {
	}
}
