/*
 * Builds the pages of a ViewPager for one front-screen highlight block. When the controller type
 * is null or empty, each page is a three-column grid of draggable tiles that the database stores
 * under that page index. Otherwise each highlight item gets its own card, laid out by type code.
 * Codes "20", "15" and "23" give thematic or distance cards, "17" and "77" give deal cards with a
 * countdown that refreshes every second, and "1" gives a single page holding a vertical news list.
 * A deal card keeps its countdown Timer as the page view's tag, and destroyItem cancels it before
 * it removes the view. The grid adapters created here report clicks back to this class, which
 * passes delete clicks to the listener it was given and writes add clicks to the database.
 */
package com.norrato.smartappcity.front.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.DealsSuperClass;
import com.norrato.smartappcity.front.listener.AddItemListener;
import com.norrato.smartappcity.front.listener.DeleteItemListener;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.front.models.HighLightApplicationMenuEntry;
import com.norrato.smartappcity.front.models.HighLightMenuItem;
import com.norrato.smartappcity.front.models.HighLightMenuMainItem;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.models.DataProviderFrontItem;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.navigation_menu.listener.ClickItemMenuListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * Acts as the pager's page source and also as the delete and add listener handed to every
 * GridFrontAdapter it creates, since each one receives PagerHighLightsAdapter.this.
 */
public class PagerHighLightsAdapter extends PagerAdapter
        implements DeleteItemListener, AddItemListener {
    /**
     * Outer listener that receives every delete click forwarded by onClickHighLightItemDelete.
     */
    private DeleteItemListener mDeleteListener;
    /**
     * Set only when instantiateItem builds grid page 0, 1 or 2, so each stays null until the pager
     * first creates that page.
     */
    public GridFrontAdapter menuItemAdapterPage0;
    public GridFrontAdapter menuItemAdapterPage1;
    public GridFrontAdapter menuItemAdapterPage2;
    Context context;
    /**
     * Highest page index stored in the database plus one, fixed at construction; getCount uses it
     * in grid mode only when the page-count setting is 0 or above 3.
     */
    private int pageCount;
    /**
     * Backs one page per element for every non-empty type except "1", so getCount and
     * items.get(position) must agree on its size.
     */
    ArrayList<HighLightMenuItem> items;
    ArrayList<ApplicationMenuEntry> entries;
    final int NUM_SECTORS_PAGINA = 6;
    private ClickItemMenuListener listenerMenu;
    /**
     * Type code from the main item; null or empty selects grid mode, and any other value picks a
     * case in instantiateItem and destroyItem.
     */
    private String itemType;
    private HighLightMenuMainItem mainItem;
    private OnToolipLoaded toolTipListener;
    /**
     * Grid adapter of the most recently instantiated grid page; canDestroyTooltip asks only this
     * adapter.
     */
    private GridFrontAdapter mItemAdapter;
    /**
     * Replaced on every grid page build, so earlier pages keep their own attached manager while
     * this field no longer points to it.
     */
    public RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    public RecyclerView.Adapter mWrappedAdapter;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private Handler handler;


    /**
     * Takes items, menu entries and the type code from mainItem and works out the page count used
     * in grid mode.
     */
    public PagerHighLightsAdapter(Context context, HighLightMenuMainItem mainItem, DeleteItemListener listener, ClickItemMenuListener listenerMenu, OnToolipLoaded toolTipListener) {
        this.mainItem = mainItem;
        this.items = mainItem.getItems();
        this.entries = mainItem.getMenuEntries();
        this.context = context;
        this.itemType = mainItem.getControllerType();
        this.mDeleteListener = listener;
        this.listenerMenu = listenerMenu;
        this.toolTipListener = toolTipListener;
        int maxPage = DatabaseHelper.getHelper(context).getMaxItemsPage();
        // A stored maximum of -1 is mapped to 0, so at least one page remains; a maximum index of
        // 2 gives pageCount 3, and -1 gives 1.
        if (maxPage == -1) {
            maxPage = 0;
        }
        pageCount = maxPage + 1;

        // The no-argument Handler binds to the calling thread's Looper, so the adapter must be
        // built on a thread that has one, such as the main thread.
        handler = new Handler();
    }

    /**
     * Grid mode reads the page count from settings, type "1" always has one page, and every other
     * type has one page per item.
     */
    @Override
    public int getCount() {
        if (TextUtils.isEmpty(itemType)) {
            Setting pages = MyApplication.db.getSettingByKeyName("WidgetsNumberOfPages");
            int numPages;
            // A missing or empty setting falls back to the application default; a non-numeric
            // value makes Integer.parseInt throw NumberFormatException.
            if (pages != null && !TextUtils.isEmpty(pages.value)) {
                numPages = Integer.parseInt(pages.value);
            } else {
                numPages = MyApplication.SETTING_WIDGETS_NUM_PAGES_DEFAULT;
            }

            // A setting of "2" gives 2 pages. A setting of "5" or "0" falls through to pageCount,
            // which comes from the database.
            if (numPages != 0 && numPages <= 3) {
                return numPages;
            } else {
                return pageCount;
            }
        } else {
            // Type "1" puts the whole main item into one list page; for any other type, items must
            // not be null because its size is read.
            if (itemType.compareTo("1") != 0) {
                return items.size();
            } else {
                return 1;
            }
        }
    }

    /**
     * instantiateItem returns the inflated page view itself as the key object, so an identity
     * check is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View container_slide = null;
        final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        if (TextUtils.isEmpty(itemType)) {

            container_slide = inflater.inflate(R.layout.grid_emoji, container, false);
            // The grid page's tag is an Integer, so destroyItem's Timer check is false for it and
            // nothing is cancelled.
            container_slide.setTag(position);


            ArrayList<ApplicationMenuEntry> menuFrontArray = new ArrayList<>();

            // Loads the entries saved for this page index; a null result leaves the grid with no
            // tiles rather than failing.
            ArrayList<HighLightApplicationMenuEntry> dataDB = databaseHelper.getHighLightFrontMenuEntries(position, -1);
            if (dataDB != null) {
                // Copies the subclass entries into a list typed as ApplicationMenuEntry, the
                // element type used to build DataProviderFrontItem below.
                for (ApplicationMenuEntry aSavedItem : dataDB) {
                    menuFrontArray.add(aSavedItem);
                }
            }

            // Each grid page gets its own drag manager, which is attached only to this page's
            // RecyclerView at the end of the branch.
            mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
            final NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(
                    context, R.drawable.material_shadow_z3);
            mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(drawable);
            mRecyclerViewDragDropManager.setInitiateOnLongPress(false);
            mRecyclerViewDragDropManager.setInitiateOnMove(false);
            // Every callback is empty, so drag start, move and finish cause no side effect in this
            // adapter.
            mRecyclerViewDragDropManager.setOnItemDragEventListener(
                    new RecyclerViewDragDropManager.OnItemDragEventListener() {
                        @Override
                        public void onItemDragStarted(int position) {
                        }

                        @Override
                        public void onItemDragPositionChanged(int fromPosition, int toPosition) {

                        }

                        @Override
                        public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {
                        }

                        @Override
                        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                        }
                    });

            // Pages 0, 1 and 2 keep their adapter in their own public field. Later pages get one too.
            // mItemAdapter, mWrappedAdapter, mRecyclerView and the drag manager are single fields,
            // so they always refer to the page instantiated most recently.
            switch (position) {
                case 0:
                    menuItemAdapterPage0 = new GridFrontAdapter(this.context, new DataProviderFrontItem(menuFrontArray), PagerHighLightsAdapter.this, this.listenerMenu, toolTipListener);
                    mItemAdapter = menuItemAdapterPage0;
                    break;
                case 1:
                    menuItemAdapterPage1 = new GridFrontAdapter(this.context, new DataProviderFrontItem(menuFrontArray), PagerHighLightsAdapter.this, this.listenerMenu, toolTipListener);
                    mItemAdapter = menuItemAdapterPage1;
                    break;
                case 2:
                    menuItemAdapterPage2 = new GridFrontAdapter(this.context, new DataProviderFrontItem(menuFrontArray), PagerHighLightsAdapter.this, this.listenerMenu, toolTipListener);
                    mItemAdapter = menuItemAdapterPage2;
                    break;
                default:
                    mItemAdapter = new GridFrontAdapter(this.context, new DataProviderFrontItem(menuFrontArray), PagerHighLightsAdapter.this, this.listenerMenu, toolTipListener);
                    break;
            }

            // Wrapping comes before the RecyclerView setup because setAdapter below needs the
            // wrapper, and attachRecyclerView must run after the adapter is in place.
            mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mItemAdapter);      // wrap for dragging

            final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();

            mRecyclerView = (RecyclerView) container_slide.findViewById(R.id.rv_emojis);
            // Three columns per row, scrolling vertically.
            mLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
            // A final local copy captures this page's adapter, so the span lookup keeps using it
            // after mItemAdapter is overwritten by the next page.
            final GridFrontAdapter pageAdapter = mItemAdapter;
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A widget takes 2 of the 3 columns and a plain tile takes 1, so a widget
                    // followed by two tiles fills row one with widget plus tile (2+1) and starts
                    // row two with the last tile; positions past the item count get span 0.
                    if (position < pageAdapter.getItemCount()) {
                        if (pageAdapter.getIsAWidget(position)) {
                            return 2;
                        } else {
                            return 1;
                        }
                    } else {
                        return 0;
                    }
                }

            });
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
            mRecyclerView.setItemAnimator(animator);

            // When scrolling stops, every bound item is rebound through the wrapped adapter that
            // getAdapter returns.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                }
            });

            // Elevation shadows exist only from API 21, so older devices draw tile shadows through
            // a decoration with a nine-patch drawable instead.
            if (!supportsViewElevation()) {
                mRecyclerView.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z1)));
            }
            // Attaching comes last, after the layout manager, wrapped adapter, animator and
            // decorations are set on the RecyclerView.
            mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);

        } else {
            // itemType is non-empty in this branch, so switching on the String cannot hit a null.
            switch (itemType) {
                case "20":
                case "15":
                case "23":
                    container_slide = inflater.inflate(R.layout.item_highlight_front, container, false);
                    // position is below items.size() because getCount returns that size for these
                    // types.
                    final HighLightMenuItem item2 = items.get(position);
                    container_slide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the item id and its own controller type together with the
                            // block's menu id and menu name.
                            listenerMenu.onClickHighlightMenu(item2.getId(), mainItem.getMenuId(), item2.getController_type(), mainItem.getMenuName());
                        }
                    });

                    LinearLayout ll_thematic = (LinearLayout) container_slide.findViewById(R.id.ll_containter_data);
                    ImageView iv_thematic = (ImageView) container_slide.findViewById(R.id.iv_thematic_image);

                    RelativeLayout rl_main = (RelativeLayout) container_slide.findViewById(R.id.rl_main);
                    RelativeLayout rl_distance = (RelativeLayout) container_slide.findViewById(R.id.rl_distance);
                    TextView tv_inicial = (TextView) container_slide.findViewById(R.id.tv_inicial);
                    TextView tv_tags = (TextView) container_slide.findViewById(R.id.tv_tags);
                    TextView tv_description = (TextView) container_slide.findViewById(R.id.tv_description);
                    TextView tv_date = (TextView) container_slide.findViewById(R.id.tv_date);
                    TextView tv_color = (TextView) container_slide.findViewById(R.id.tv_letra);
                    TextView tv_distance = (TextView) container_slide.findViewById(R.id.tv_distance);
                    final ProgressBar pb_image = (ProgressBar) container_slide.findViewById(R.id.pb_image_loading);
                    // The spinner is tinted with the primary color and stays visible until an
                    // image load finishes or a placeholder is set.
                    pb_image.setVisibility(View.VISIBLE);
                    pb_image.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);

                    LinearLayout.LayoutParams params;
                    // Type "23" gives the description weight 2 and shows the distance block in
                    // place of the initial badge; the other types use weight 3 and show the
                    // initial.
                    if (itemType.compareTo("23") == 0) {
                        params = new LinearLayout.LayoutParams(
                                0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);

                        rl_distance.setVisibility(View.VISIBLE);
                        tv_inicial.setVisibility(View.GONE);
                    } else {
                        params = new LinearLayout.LayoutParams(
                                0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f);

                        rl_distance.setVisibility(View.GONE);
                        tv_inicial.setVisibility(View.VISIBLE);
                    }

                    // Only type "20" with a start date shows a formatted date line built from the
                    // start, the finish and the two no-time flags; every other case hides it.
                    if (itemType.compareTo("20") == 0 && item2.getDate() != null) {
                        String dateini = item2.getDate();
                        String dateFin = item2.getFinish_at();
                        String sDate = Methods.getEventFormatedDay(context, dateini, dateFin, item2.isNoStartTime(), item2.isNoFinishTime());
                        tv_date.setText(sDate);
                        tv_date.setVisibility(View.VISIBLE);
                    } else {
                        tv_date.setVisibility(View.GONE);
                    }

                    tv_description.setLayoutParams(params);

                    tv_inicial.setTypeface(MyApplication.font_light);
                    tv_tags.setTypeface(MyApplication.font_regular);
                    tv_description.setTypeface(MyApplication.font_regular);
                    tv_date.setTypeface(MyApplication.font_num_regular);
                    tv_color.setTypeface(MyApplication.font_num_light);
                    tv_distance.setTypeface(MyApplication.font_num_light);

                    // With integer arithmetic the height is width/10*75/10, about three quarters
                    // of the screen width: 1080 px gives 108*75/10 = 810, and 1085 px also gives
                    // 810 because the first division drops the remainder.
                    int proportionSizeScreen = 10;
                    int proporcionpar = 75;
                    int width = context.getResources().getDisplayMetrics().widthPixels;
                    ViewGroup.LayoutParams params2 = rl_main.getLayoutParams();
                    params2.height = ((((width / proportionSizeScreen) * proporcionpar) / 10));

                    ViewGroup.LayoutParams params3 = ll_thematic.getLayoutParams();
                    // The data strip is one sixth of that height, computed in double and
                    // truncated: 810 / 6.0 = 135.
                    params3.height = (int) (((((width / proportionSizeScreen) * proporcionpar) / 10)) / 6d);

                    if (item2 != null) {
                        // Type "23" shows title, text and formatted distance; a missing or failed
                        // image falls back to a fixed placeholder drawable.
                        if (itemType.compareTo("23") == 0) {
                            tv_tags.setText(item2.getTitle());
                            tv_tags.setTextColor(context.getResources().getColor(R.color.dark_green));
                            tv_description.setText(item2.getText());
                            tv_distance.setText(item2.getDistanceFormatted(context, true));

                            if (!TextUtils.isEmpty(item2.getUrl_image())) {
                                final ImageView imageViewMain = iv_thematic;
                                Picasso.with(context)
                                        .load(item2.getUrl_image())
                                        .fit()
                                        .centerCrop()
                                        .into(iv_thematic, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                pb_image.setVisibility(View.GONE);

                                            }

                                            @Override
                                            public void onError() {
                                                pb_image.setVisibility(View.GONE);
                                                imageViewMain.setImageResource(R.drawable.ph_paseos_saludables);
                                            }
                                        });
                            } else {
                                pb_image.setVisibility(View.GONE);
                                iv_thematic.setImageResource(R.drawable.ph_paseos_saludables);
                            }
                        } else {
                            // Other types take color, initial and title from the item's thematic;
                            // with no thematic they keep the placeholder color "-" and the two
                            // string resources.
                            Thematic thematic = databaseHelper.getThematicById(item2.getThematic_id());
                            String color = "-";
                            String inicial = context.getString(R.string.next_events_caps);
                            String title = context.getResources().getString(R.string.proximos_eventos);

                            if (thematic != null) {
                                color = thematic.color;
                                inicial = thematic.inicial;
                                title = thematic.title;
                            }


                            // "-" or a null color gives the primary color; any other value must be
                            // a string Color.parseColor accepts, such as "#RRGGBB", or it throws
                            // IllegalArgumentException.
                            int colorTitle = color != null && !color.equalsIgnoreCase("-") ?
                                    Color.parseColor(color) : context.getResources().getColor(R.color.colorPrimaryCity);

                            tv_color.setBackgroundColor(colorTitle);

                            tv_inicial.setText(inicial.toUpperCase(Locale.getDefault()));
                            tv_inicial.setTextColor(context.getResources().getColor(android.R.color.white));

                            int strokeWidth = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 1,
                                    context.getResources().getDisplayMetrics());
                            // The cast requires the badge background to be a GradientDrawable, and
                            // mutate() keeps the stroke and fill changes from reaching other views
                            // that share that drawable's state.
                            GradientDrawable gradientDrawable = (GradientDrawable) tv_inicial.getBackground().mutate();
                            gradientDrawable.setStroke(strokeWidth, colorTitle);
                            gradientDrawable.setColor(colorTitle);

                            tv_tags.setText(title.toUpperCase(Locale.getDefault()));
                            tv_tags.setTextColor(colorTitle);

                            // The title is parsed as HTML, and LinkMovementMethod makes any links
                            // in it clickable.
                            tv_description.setText(Methods.fromHtml(item2.getTitle()));
                            tv_description.setMovementMethod(LinkMovementMethod.getInstance());
                            // Image fallback order is the item image, then the thematic
                            // placeholder URL, then a plain background in the title color.
                            if (!TextUtils.isEmpty(item2.getUrl_image())) {
                                // Final copies are needed because the anonymous callbacks capture
                                // them.
                                final Thematic finalThematic = thematic;
                                final int colorFinal = colorTitle;
                                final ImageView imageViewMain = iv_thematic;
                                Picasso.with(context)
                                        .load(item2.getUrl_image())
                                        .fit()
                                        .centerCrop()
                                        .into(iv_thematic, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                pb_image.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                pb_image.setVisibility(View.GONE);
                                                // A null or empty placeholder URL skips the second
                                                // load and clears the image so the colored
                                                // background shows.
                                                if (finalThematic != null && finalThematic.url_placeholder != null && !finalThematic.url_placeholder.equalsIgnoreCase("")) {
                                                    Picasso.with(context)
                                                            .load(finalThematic.url_placeholder)
                                                            .fit()
                                                            .centerCrop()
                                                            .into(imageViewMain, new Callback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    pb_image.setVisibility(View.GONE);
                                                                }

                                                                @Override
                                                                public void onError() {
                                                                    pb_image.setVisibility(View.GONE);
                                                                    imageViewMain.setBackgroundColor(colorFinal);
                                                                }
                                                            });
                                                } else {
                                                    imageViewMain.setBackgroundColor(colorFinal);
                                                    imageViewMain.setImageDrawable(null);
                                                }
                                            }
                                        });
                            } else if (thematic != null && thematic.url_placeholder != null && !thematic.url_placeholder.equalsIgnoreCase("")) {
                                final int colorFinal = colorTitle;
                                final ImageView imageViewMain = iv_thematic;
                                Picasso.with(context)
                                        .load(thematic.url_placeholder)
                                        .fit()
                                        .centerCrop()
                                        .into(iv_thematic, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                pb_image.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                pb_image.setVisibility(View.GONE);
                                                imageViewMain.setBackgroundColor(colorFinal);
                                            }
                                        });
                            } else {
                                // With no image source at all, the spinner is hidden at once and
                                // the view shows only the title color.
                                pb_image.setVisibility(View.GONE);
                                iv_thematic.setBackgroundColor(colorTitle);
                                iv_thematic.setImageDrawable(null);
                            }
                        }
                    }
                    break;
                // Deal card: it shows a countdown unless the deal is an event, in which case it
                // shows dates.
                case "17":
                    container_slide = inflater.inflate(R.layout.item_commerce_deal, container, false);
                    final HighLightMenuItem item = items.get(position);
                    container_slide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listenerMenu.onClickHighlightMenu(item.getId(), mainItem.getMenuId(), item.getController_type(), mainItem.getMenuName());
                        }
                    });

                    int proporcionrespectoalturaoancho = 75;
                    TextView tv_highlight = (TextView) container_slide.findViewById(R.id.tv_highlight);
                    TextView tv_title = (TextView) container_slide.findViewById(R.id.tv_title);
                    TextView tv_description_2 = (TextView) container_slide.findViewById(R.id.tv_description);
                    final TextView tv_finaliza = (TextView) container_slide.findViewById(R.id.tv_texto_finaliza);
                    final TextView tv_dias = (TextView) container_slide.findViewById(R.id.tv_dias);
                    final TextView tv_horas = (TextView) container_slide.findViewById(R.id.tv_horas);
                    final TextView tv_minutos = (TextView) container_slide.findViewById(R.id.tv_minutos);
                    final TextView tv_segundos = (TextView) container_slide.findViewById(R.id.tv_segundos);
                    ImageView iv_image = (ImageView) container_slide.findViewById(R.id.iv_deal_image);
                    final ProgressBar pb_image_loading = (ProgressBar) container_slide.findViewById(R.id.pb_image_loading);
                    LinearLayout ll_texts = (LinearLayout) container_slide.findViewById(R.id.ll_mainText);
                    RelativeLayout rl_container = (RelativeLayout) container_slide.findViewById(R.id.rl_container);

                    ll_texts.setGravity(Gravity.CENTER_VERTICAL);

                    tv_highlight.setTypeface(MyApplication.font_regular);
                    tv_title.setTypeface(MyApplication.font_regular);
                    tv_description_2.setTypeface(MyApplication.font_light);
                    tv_finaliza.setTypeface(MyApplication.font_regular);
                    tv_dias.setTypeface(MyApplication.font_num_regular);
                    tv_horas.setTypeface(MyApplication.font_num_regular);
                    tv_minutos.setTypeface(MyApplication.font_num_regular);
                    tv_segundos.setTypeface(MyApplication.font_num_regular);

                    int proportionSizeScreen2 = 10;
                    int width2 = context.getResources().getDisplayMetrics().widthPixels;
                    ViewGroup.LayoutParams paramsRL2 = rl_container.getLayoutParams();
                    // Same three-quarter-width rule as the highlight card: 1080 px gives 810.
                    paramsRL2.height = ((((width2 / proportionSizeScreen2) * proporcionrespectoalturaoancho) / 10));

                    if (item != null) {
                        // A deal stored as a favorite of kind "Deal" counts from its use window;
                        // otherwise the offer's start and finish dates are used.
                        final boolean isReserva = databaseHelper.existeFavorite(item.getId(), "Deal");
                        String dateInicio = isReserva ? item.getUse_start_at() : item.getStart_at();
                        String dateFin = isReserva ? item.getUse_finish_at() : item.getFinish_at();
                        int image = R.drawable.ph_ofertas;
                        // type 2: event, shown without countdown
                        if (item.getType() == DealsSuperClass.TYPE_EVENT) {
                            tv_dias.setVisibility(View.GONE);
                            tv_horas.setVisibility(View.GONE);
                            tv_minutos.setVisibility(View.GONE);
                            tv_segundos.setVisibility(View.GONE);
                            image = R.drawable.ph_eventos;
                            if (Methods.isStarted(dateInicio)) {
                                tv_highlight.setVisibility(View.INVISIBLE);
                            } else {
                                tv_highlight.setVisibility(View.VISIBLE);
                                // Three lines: day, first three letters of the month in upper
                                // case, then hour followed by the hours string; the month name
                                // must have at least three characters for substring.
                                tv_highlight.setText(Methods.getDayLongDate(dateInicio) + "\n" + Methods.getMonthLongDate(dateInicio).substring(0, 3).toUpperCase(Locale.getDefault()) + "\n" + Methods.getHourDate(dateInicio) + context.getString(R.string.hours));
                            }
                            // Identical start and end strings hide the end-date line; dateInicio
                            // must not be null for this comparison.
                            if (dateInicio.equalsIgnoreCase(dateFin)) {
                                tv_finaliza.setVisibility(View.GONE);
                            } else {
                                tv_finaliza.setVisibility(View.VISIBLE);
                                tv_finaliza.setText(context.getString(R.string.until) + Methods.formatFechaSinHora(context, dateFin));
                            }
                        } else {
                            // Before the start the counters show time to start; after it they show
                            // time to end, and the label depends on whether the deal is a
                            // favorite.
                            if (Methods.isStarted(dateInicio)) {
                                tv_finaliza.setText(isReserva ? R.string.usala_hasta : R.string.deals_finaliza);
                                Methods.getTiempoHastaFin(dateFin, tv_dias, tv_horas, tv_minutos, tv_segundos);
                            } else {
                                tv_finaliza.setText(isReserva ? R.string.usala_en : R.string.deals_reserva);
                                Methods.getTiempoHastaInicio(dateInicio, tv_dias, tv_horas, tv_minutos, tv_segundos);
                            }
                            // The Timer is kept as the page view's tag so destroyItem can cancel
                            // it; without that cancel it keeps firing after the page is gone.
                            Timer countdownTimer = new Timer();
                            container_slide.setTag(countdownTimer);
                            // Ticks run on the Timer's own thread, so each one posts its work to
                            // the label's view to touch the TextViews on the UI thread; the first
                            // tick runs at once and the rest follow every 1000 ms.
                            countdownTimer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    tv_finaliza.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The dates and the started check are read again on
                                            // every tick, so the counters switch from
                                            // time-to-start to time-to-end once the start moment
                                            // passes.
                                            String dateInicio = isReserva ? item.getUse_start_at() : item.getStart_at();
                                            String dateFin = isReserva ? item.getUse_finish_at() : item.getFinish_at();
                                            if (Methods.isStarted(dateInicio)) {
                                                Methods.getTiempoHastaFin(dateFin, tv_dias, tv_horas, tv_minutos, tv_segundos);
                                            } else {
                                                Methods.getTiempoHastaInicio(dateInicio, tv_dias, tv_horas, tv_minutos, tv_segundos);
                                            }
                                        }
                                    });
                                }
                            }, 0, 1000);
                        }
                        // Events keep the date text set above in the highlight view, so only
                        // non-event deals show their highlight string.
                        if (item.getType() != DealsSuperClass.TYPE_EVENT) {
                            tv_highlight.setText(item.getHighlight());
                        }
                        // The title must not be null because it is upper-cased directly.
                        tv_title.setText(item.getTitle().toUpperCase(Locale.getDefault()));
                        tv_description_2.setText(Methods.fromHtml(item.getText()));
                        tv_description_2.setMovementMethod(LinkMovementMethod.getInstance());

                        pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
                        pb_image_loading.setVisibility(View.VISIBLE);
                        // Placeholder chosen above: the events drawable for events and the offers
                        // drawable otherwise, held in a final local for the error callback.
                        final int drawable = image;

                        String url = item.getUrl_image();
                        // When the URL load fails, the placeholder drawable is loaded into the
                        // same view.
                        if (url != null && !url.equalsIgnoreCase("")) {
                            final ImageView imageView = iv_image;
                            Picasso.with(context)
                                    .load(url)
                                    .fit()
                                    .centerCrop()
                                    .into(iv_image, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            pb_image_loading.setVisibility(View.GONE);

                                        }

                                        @Override
                                        public void onError() {
                                            pb_image_loading.setVisibility(View.GONE);
                                            Picasso.with(context)
                                                    .load(drawable)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imageView);
                                        }
                                    });
                        } else {
                            // With no URL, the spinner is hidden and the placeholder is loaded at
                            // once.
                            pb_image_loading.setVisibility(View.GONE);
                            Picasso.with(context)
                                    .load(image)
                                    .fit()
                                    .centerCrop()
                                    .into(iv_image);
                        }
                    }
                    break;

                // Same deal layout as "17" but with no event case: it always runs the countdown,
                // always shows the highlight text and always uses the offers placeholder.
                case "77":
                    container_slide = inflater.inflate(R.layout.item_commerce_deal, container, false);
                    final HighLightMenuItem item3 = items.get(position);
                    container_slide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listenerMenu.onClickHighlightMenu(item3.getId(), mainItem.getMenuId(), item3.getController_type(), mainItem.getMenuName());
                        }
                    });

                    TextView tv_highlight_3 = (TextView) container_slide.findViewById(R.id.tv_highlight);
                    TextView tv_title_3 = (TextView) container_slide.findViewById(R.id.tv_title);
                    TextView tv_description_3 = (TextView) container_slide.findViewById(R.id.tv_description);
                    final TextView tv_finaliza_3 = (TextView) container_slide.findViewById(R.id.tv_texto_finaliza);
                    final TextView tv_dias_3 = (TextView) container_slide.findViewById(R.id.tv_dias);
                    final TextView tv_horas_3 = (TextView) container_slide.findViewById(R.id.tv_horas);
                    final TextView tv_minutos_3 = (TextView) container_slide.findViewById(R.id.tv_minutos);
                    final TextView tv_segundos_3 = (TextView) container_slide.findViewById(R.id.tv_segundos);
                    ImageView iv_image_3 = (ImageView) container_slide.findViewById(R.id.iv_deal_image);
                    final ProgressBar pb_image_loading_3 = (ProgressBar) container_slide.findViewById(R.id.pb_image_loading);
                    LinearLayout ll_texts_3 = (LinearLayout) container_slide.findViewById(R.id.ll_mainText);
                    RelativeLayout rl_container_3 = (RelativeLayout) container_slide.findViewById(R.id.rl_container);

                    ll_texts_3.setGravity(Gravity.CENTER_VERTICAL);

                    tv_highlight_3.setTypeface(MyApplication.font_regular);
                    tv_title_3.setTypeface(MyApplication.font_regular);
                    tv_description_3.setTypeface(MyApplication.font_light);
                    tv_finaliza_3.setTypeface(MyApplication.font_regular);
                    tv_dias_3.setTypeface(MyApplication.font_num_regular);
                    tv_horas_3.setTypeface(MyApplication.font_num_regular);
                    tv_minutos_3.setTypeface(MyApplication.font_num_regular);
                    tv_segundos_3.setTypeface(MyApplication.font_num_regular);

                    int width3 = context.getResources().getDisplayMetrics().widthPixels;
                    ViewGroup.LayoutParams paramsRL3 = rl_container_3.getLayoutParams();
                    // Three-quarter-width height again, written inline: 1080 px gives 810.
                    paramsRL3.height = ((((width3 / 10) * 75) / 10));

                    if (item3 != null) {
                        // Favorite deals count from the use window, as in the "17" case.
                        final boolean isReserva = databaseHelper.existeFavorite(item3.getId(), "Deal");
                        String dateInicio = isReserva ? item3.getUse_start_at() : item3.getStart_at();
                        String dateFin = isReserva ? item3.getUse_finish_at() : item3.getFinish_at();
                        final int drawable = R.drawable.ph_ofertas;
                        if (Methods.isStarted(dateInicio)) {
                            tv_finaliza_3.setText(isReserva ? R.string.usala_hasta : R.string.deals_finaliza);
                            Methods.getTiempoHastaFin(dateFin, tv_dias_3, tv_horas_3, tv_minutos_3, tv_segundos_3);
                        } else {
                            tv_finaliza_3.setText(isReserva ? R.string.usala_en : R.string.deals_reserva);
                            Methods.getTiempoHastaInicio(dateInicio, tv_dias_3, tv_horas_3, tv_minutos_3, tv_segundos_3);
                        }
                        // Stored as the tag for destroyItem to cancel, and it ticks every 1000 ms
                        // from the moment it is scheduled.
                        Timer countdownTimer3 = new Timer();
                        container_slide.setTag(countdownTimer3);
                        countdownTimer3.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                tv_finaliza_3.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The started check runs again on every tick, so the
                                        // counters switch to time-to-end once the start passes.
                                        String dateInicio = isReserva ? item3.getUse_start_at() : item3.getStart_at();
                                        String dateFin = isReserva ? item3.getUse_finish_at() : item3.getFinish_at();
                                        if (Methods.isStarted(dateInicio)) {
                                            Methods.getTiempoHastaFin(dateFin, tv_dias_3, tv_horas_3, tv_minutos_3, tv_segundos_3);
                                        } else {
                                            Methods.getTiempoHastaInicio(dateInicio, tv_dias_3, tv_horas_3, tv_minutos_3, tv_segundos_3);
                                        }
                                    }
                                });
                            }
                        }, 0, 1000);
                        tv_highlight_3.setText(item3.getHighlight());
                        tv_title_3.setText(item3.getTitle().toUpperCase(Locale.getDefault()));
                        tv_description_3.setText(Methods.fromHtml(item3.getText()));
                        tv_description_3.setMovementMethod(LinkMovementMethod.getInstance());

                        pb_image_loading_3.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
                        pb_image_loading_3.setVisibility(View.VISIBLE);

                        String url = item3.getUrl_image();
                        if (url != null && !url.equalsIgnoreCase("")) {
                            final ImageView imageView = iv_image_3;
                            Picasso.with(context)
                                    .load(url)
                                    .fit()
                                    .centerCrop()
                                    .into(iv_image_3, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            pb_image_loading_3.setVisibility(View.GONE);

                                        }

                                        @Override
                                        public void onError() {
                                            pb_image_loading_3.setVisibility(View.GONE);
                                            Picasso.with(context)
                                                    .load(drawable)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imageView);
                                        }
                                    });
                        } else {
                            // With no URL the placeholder is requested first and the spinner is
                            // hidden afterwards.
                            Picasso.with(context)
                                    .load(drawable)
                                    .fit()
                                    .centerCrop()
                                    .into(iv_image_3);
                            pb_image_loading_3.setVisibility(View.GONE);
                        }
                    }
                    break;


                // One page holds the whole main item as a vertical news list, so position is not
                // used here.
                case "1":
                    container_slide = inflater.inflate(R.layout.grid_emoji, container, false);
                    RecyclerView rv_menu_2 = (RecyclerView) container_slide.findViewById(R.id.rv_emojis);
                    rv_menu_2.setLayoutManager(new LinearLayoutManager(context));
                    rv_menu_2.setItemAnimator(new FadeInAnimator());

                    NewsHighLightAdapter itemAdapter = new NewsHighLightAdapter(context, R.layout.item_new_front_highlight, this.mainItem, this.listenerMenu);
                    // Items fade in through the alpha wrapper, and the outer wrapper scales them
                    // with an overshoot.
                    AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(itemAdapter);
                    ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);

                    // setFirstOnly(true) plays the scale animation only the first time each
                    // position appears, not on later rebinds while scrolling.
                    scaleAdapter.setFirstOnly(true);
                    scaleAdapter.setInterpolator(new OvershootInterpolator());
                    rv_menu_2.setAdapter(scaleAdapter);
                    break;

            }
        }
        // The view added here is the object returned, which isViewFromObject compares by identity.
        container.addView(container_slide);
        return container_slide;
    }

    /**
     * Lollipop is API 21, the first level with view elevation.
     */
    private boolean supportsViewElevation() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Cancels a deal page's countdown Timer, found through the view tag, then removes the page
     * view from the container.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only deal pages set a Timer tag; grid pages carry an Integer and the other cards no tag,
        // so they skip the cancel.
        if (((View) object).getTag() instanceof Timer) {
            ((Timer) ((View) object).getTag()).cancel();
        }
        if (itemType != null) {
            // The casts require each layout's root type: CardView for "17" and "77" deal cards,
            // and RelativeLayout for every other type, including the grid and list layout.
            switch (itemType) {
                case "17":
                case "77":
                    container.removeView((CardView) object);
                    break;
                default:
                    container.removeView((RelativeLayout) object);

            }
        } else {
            // A null type means grid mode, whose root is removed as a RelativeLayout; an empty
            // type reaches the same removal through the default case.
            container.removeView((RelativeLayout) object);
        }
    }

    @Override
    public void onClickHighLightItemDelete(DataProviderFrontItem.ConcreteData item) {
        mDeleteListener.onClickHighLightItemDelete(item);
    }

    @Override
    public void onClickAdd(String id, int is_deleted_order) {
        DatabaseHelper.getHelper(context).updatePersonalOrder(id, 0, 0, is_deleted_order);
    }

    @Override
    public void onClickDelete(int pos, String id) {

    }

    /**
     * Asks only the adapter of the most recently built grid page; it returns false when no grid
     * page has been built, as with every non-grid type.
     */
    public boolean canDestroyTooltip(boolean clicked) {
        if (mItemAdapter != null) {
            return mItemAdapter.canDestroyTooltip(clicked);
        }
        return false;
    }
}
