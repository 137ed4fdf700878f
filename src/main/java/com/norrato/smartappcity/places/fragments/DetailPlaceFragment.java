/*
 * Shows the detail screen for one place, looked up by id in the app database: a header image, a
 * thematic badge, the name and address, a row of action icons, a bar of up to five buttons with an
 * overflow dialog, and a tabbed pager of sub-fragments. Each resume rebinds the views from the
 * inflated layout and reloads the place into the static place_id and place fields. It then fills
 * the header and button bar and, only when the place exists, builds the tabs and schedules
 * first-run tooltips. Taps from the bar, the overflow dialog and the multimedia dialog all come
 * back through the two listener interfaces the class implements, which dispatch to the press
 * methods. onCreateView must have stored rootView before onResume runs, and onPause cancels the
 * pending tooltip timer and any shown prompt.
 */
package com.norrato.smartappcity.places.fragments;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.events.adapter.MultimediaDialogAdapter;
import com.norrato.smartappcity.events.listener.EventMultimediaClickListener;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.events.models.EventMultimedia;
import com.norrato.smartappcity.general.adapters.MoreButtonsAdapter;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.fragments.WebFragment;
import com.norrato.smartappcity.general.listener.BarButtonClickListener;
import com.norrato.smartappcity.general.models.BarButton;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;
import com.norrato.smartappcity.places.adapter.TabsDetailPlaceAdapter;
import com.norrato.smartappcity.places.models.Place;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.apache.commons.lang3.StringUtils;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Implements both click-listener interfaces itself, so the dialog adapters and the bar buttons
 * call back into this fragment, which owns the place data needed to act on a tap.
 */
public class DetailPlaceFragment extends Fragment implements EventMultimediaClickListener, BarButtonClickListener {

    /**
     * Static, so every instance of the fragment shares it; it is set from the "id_place" argument,
     * defaulting to an empty string when that key is absent.
     */
    public static String place_id;
    /**
     * Static and null when the database has no place for place_id; in that case loadData fills
     * nothing and onResume skips the tabs and tooltips.
     */
    public static Place place;
    private ProgressBar pb_loading;
    private RelativeLayout rl_container_image;
    private ImageView iv_place_image, iv_share, iv_favorite, iv_location, iv_web, iv_phone, iv_multimedia, iv_location_header;
    private TextView tv_name, tv_address, tv_inicial, tv_title_thematic;
    private Context context;
    private AppCompatActivity activity;
    private Thematic thematic;
    private TabsDetailPlaceAdapter adapter;
    private View rootView;
    /**
     * Holds whichever dialog was built last, the multimedia list or the overflow grid; both
     * callbacks dismiss it before acting on a tap.
     */
    Dialog customDialog;
    /**
     * The tooltip prompt currently on screen, or null; it is cleared on dismissal and by
     * canDestroyTooltip.
     */
    private MaterialTapTargetPrompt target1;
    /**
     * Pager index to open first, read from the "current_page" argument with 0 as the default.
     */
    private int current_page = 0;
    ScrollView sv_main;

    private WrapContentHeightViewPager pager;
    private TabLayout tab_layout;

    /**
     * Filled by loadData; non-empty contents enable the multimedia icon, the MULTIMEDIA bar button
     * and the multimedia tab.
     */
    ArrayList<EventMultimedia> multimedia;
    EventMultimediaClickListener mListenerMultimedia;

    LinearLayout ll_container;
    /**
     * Bar buttons already filtered by checkButtons; showMoreDialog reads the overflow part from
     * it.
     */
    private ArrayList<BarButton> buttons;
    BarButtonClickListener barButtonClickListener;
    /**
     * Stops the initial action from firing again on later resumes, because loadData runs on every
     * onResume of the same instance.
     */
    private boolean showInitDone = false;
    private MyApplication app;
    /**
     * Delays the first tooltip; it is cancelled in onPause and replaced on each initTooltip call.
     */
    private Timer timer;
    /**
     * Kept together with pageChangeListener so loadPager can remove the previous pair before
     * adding new ones, since the same TabLayout and pager are reconfigured on each resume.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    /**
     * Caches the application context, the host activity and the application object, and points
     * both listener fields at this fragment; getActivity() must be non-null here because its
     * result is dereferenced.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = ((AppCompatActivity) getActivity());
        app = (MyApplication) activity.getApplication();
        mListenerMultimedia = this;
        barButtonClickListener = this;
    }

    /**
     * Logs the visit with the static place_id as it stands at this point, then rereads the
     * arguments. Views are rebound and data reloaded before the pager, because loadPager reads
     * tab_layout, pager, place and multimedia.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        params.putString("place_id", place_id);
        Methods.sendStatistics("Lugar", params);

        Bundle b = getArguments();
        if (b != null) {
            place_id = b.getString("id_place", "");
            current_page = b.getInt("current_page", 0);
        }
        loadElements();
        loadData();
        if (place != null) {
            loadPager();
            initTooltip();
        }
    }

    /**
     * Reads the arguments here as well, so the banner request already has the place id during view
     * creation; the view is kept in rootView for loadElements.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_place, container, false);
        Bundle b = getArguments();
        if (b != null) {
            place_id = b.getString("id_place", "");
            current_page = b.getInt("current_page", 0);
        }

        app.loadBanner(activity, place_id, MyApplication.application_menu_entry_selected, false);

        rootView = v;
        return v;
    }

    /**
     * Finishes any shown prompt and cancels the timer, so a delayed tooltip task cannot try to
     * show a prompt after the fragment has left the screen.
     */
    @Override
    public void onPause() {
        canDestroyTooltip(true);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onPause();
    }

    /***
     * Dismisses or finishes the active tooltip prompt, if there is one
     */
    public boolean canDestroyTooltip(boolean isFinish) {
        // Returns true only when a prompt was active, and the reference is cleared either way, so
        // a second call returns false; isFinish picks finish() over dismiss().
        if (target1 != null) {
            if (!isFinish) {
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
     * Looks up every view from rootView again on each resume, and must run before loadData, which
     * writes into these fields; the text views also get the app's shared typefaces here.
     */
    private void loadElements() {
        pb_loading = ((ProgressBar) rootView.findViewById(R.id.pb_loading));
        rl_container_image = (RelativeLayout) rootView.findViewById(R.id.rl_container_image);
        iv_place_image = (ImageView) rootView.findViewById(R.id.iv_place_image);
        iv_share = (ImageView) rootView.findViewById(R.id.iv_share);
        iv_location = (ImageView) rootView.findViewById(R.id.iv_location);
        iv_web = (ImageView) rootView.findViewById(R.id.iv_web);
        iv_favorite = (ImageView) rootView.findViewById(R.id.iv_favorite);
        iv_phone = (ImageView) rootView.findViewById(R.id.iv_phone);
        iv_multimedia = (ImageView) rootView.findViewById(R.id.iv_multimedia);

        sv_main = (ScrollView) rootView.findViewById(R.id.sv_main);

        iv_location_header = (ImageView) rootView.findViewById(R.id.iv_location_header);

        tv_inicial = (TextView) rootView.findViewById(R.id.tv_inicial);
        tv_title_thematic = (TextView) rootView.findViewById(R.id.tv_title_thematic);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_address = (TextView) rootView.findViewById(R.id.tv_address);
        tab_layout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        pager = (WrapContentHeightViewPager) rootView.findViewById(R.id.pager);

        tv_inicial.setTypeface(MyApplication.font_num_light);
        tv_title_thematic.setTypeface(MyApplication.font_num_light);
        tv_name.setTypeface(MyApplication.font_regular);
        tv_address.setTypeface(MyApplication.font_num_light);

        ll_container = (LinearLayout) rootView.findViewById(R.id.buttonsContainer);
    }


    /**
     * Reads the place and its thematic from the database and binds them into the header. It wires
     * each action icon only when the matching data exists, and greys and disables it otherwise. It
     * finishes by building the button bar and running the one-time initial action.
     */
    private void loadData() {
        place = MyApplication.db.getPlaceById(place_id);

        if (place != null) {
            thematic = MyApplication.db.getThematicById(place.thematic_id);
            Methods.changeToolbarTitle(context, place.title);

            DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
            int width = displaymetrics.widthPixels;
            // The header keeps a 3:2 ratio, with integer division applied before the
            // multiplication; for example, a width of 1080 gives 1080 / 3 * 2 = 720, and 1081 also
            // gives 720.
            int height = width / 3 * 2;
            iv_place_image.getLayoutParams().height = height;
            rl_container_image.getLayoutParams().height = height;

            if (thematic != null) {
                // thematic.color must be a string Color.parseColor accepts, such as "#RRGGBB";
                // otherwise the call throws IllegalArgumentException and the rest of the binding
                // does not run.
                int thematicColor = Color.parseColor(thematic.color);

                tv_inicial.setText(thematic.inicial.toUpperCase(Locale.getDefault()));
                tv_inicial.setTextColor(thematicColor);

                tv_title_thematic.setText(thematic.title.toUpperCase(Locale.getDefault()));
                tv_title_thematic.setTextColor(thematicColor);

                int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
                // mutate() gives this view its own drawable state, so the stroke and fill set next
                // do not spread to other views sharing the same background resource.
                GradientDrawable gradientDrawable = (GradientDrawable) tv_inicial.getBackground().mutate();
                gradientDrawable.setStroke(strokeWidth, thematicColor);
                gradientDrawable.setColor(context.getResources().getColor(android.R.color.white));
            }

            // Image
            pb_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
            pb_loading.setVisibility(View.VISIBLE);

            // A null or empty URL skips Picasso entirely and leaves the image blank.
            if (place.url_image != null &&
                    !place.url_image.equalsIgnoreCase("")) {
                Picasso.with(context)
                        .load(place.url_image)
                        .fit()
                        .centerCrop()
                        .into(iv_place_image, new Callback() {
                            @Override
                            public void onSuccess() {
                                pb_loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                pb_loading.setVisibility(View.GONE);
                                iv_place_image.setImageDrawable(null);
                            }
                        });
            } else {
                pb_loading.setVisibility(View.GONE);
                iv_place_image.setImageDrawable(null);
            }

            // The title is uppercased; the address is lowercased and then gets only its first
            // letter capitalized, so "CALLE MAYOR 3" becomes "Calle mayor 3".
            tv_name.setText(place.title.toUpperCase(Locale.getDefault()));
            tv_address.setText(StringUtils.capitalize(place.address.toLowerCase(Locale.getDefault())));

            // Location
            if (Methods.validateLocation(place.latitude, place.longitude)) {
                iv_location_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pressLocation();
                    }
                });
            } else {
                iv_location_header.setVisibility(View.GONE);
            }

            // Phone
            if (place.phone != null &&
                    place.phone != null &&
                    !place.phone.equalsIgnoreCase("") &&
                    !place.phone.equalsIgnoreCase("")) {
                iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pressPhone();
                    }
                });
            } else {
                iv_phone.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_phone.setEnabled(false);
                iv_phone.setClickable(false);
            }

            // Web
            if (place.link != null &&
                    !place.link.equalsIgnoreCase("")) {
                iv_web.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pressUrl();
                    }
                });

                iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pressShare();
                    }
                });
            } else {
                iv_web.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_web.setEnabled(false);
                iv_web.setClickable(false);

                iv_share.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_share.setEnabled(false);
                iv_share.setClickable(false);
                iv_share.setVisibility(View.GONE);
            }

            // Favorite
            if (MyApplication.db.existeFavorite(place_id, "Place")) {
                iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
            }

            iv_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pressFavorite(iv_favorite);
                }
            });

            // Multimedia
            multimedia = MyApplication.db.getEventMultimediaByIdElement("Place" + place.id);

            if (multimedia != null && multimedia.size() > 0) {
                iv_multimedia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pressMultimedia();
                    }
                });
            } else {
                iv_multimedia.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_multimedia.setEnabled(false);
                iv_multimedia.setClickable(false);
            }
            // The bar is built before the initial action runs, and only when a place was found.
            loadButtons();
            loadInitAction();
        }
    }

    /**
     * Opens the single-place map in the main container. The type and id are added to this
     * fragment's own argument Bundle, since getArguments() returns that same object, so those keys
     * stay on this fragment's arguments as well.
     */
    private void pressLocation() {
        IndividualMapFragment current = new IndividualMapFragment();
        if (current == null ||
                !current.isVisible()) {
            Bundle args = getArguments();
            args.putString("type_element", "type_place");
            args.putString("id_element", place_id);

            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
            Fragment fragment = new IndividualMapFragment();
            fragment.setArguments(args);
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state, instead of throwing.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "individual_map").commitAllowingStateLoss();
        }
    }

    /**
     * Logs the call and opens the dialer with the spaces removed from the number, so "981 123 456"
     * becomes "tel:981123456"; ACTION_DIAL only pre-fills the dialer and places no call.
     */
    private void pressPhone() {
        // STATISTICS AND ANALYTICS
        Bundle params = new Bundle();
        params.putString("item_id", place.id);
        Methods.sendStatistics("Lugares_call", params);

        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            String aux = place.phone.replace(" ", "");

            intent.setData(Uri.parse("tel:" + aux));
            // An all-space number becomes empty after replace, and then no activity is started.
            if (!aux.equalsIgnoreCase("")) {
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception while building or starting the intent is reported with a generic error
            // snackbar.
            Methods.showSnackInfo(activity, context.getResources().getString(R.string.sb_error));
        }
    }

    /**
     * Asks the system for a viewer of the URL with the video/mp4 type; does nothing when the place
     * has no video URL.
     */
    private void pressVideo() {
        if (!TextUtils.isEmpty(place.url_video)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(place.url_video), "video/mp4");
            startActivity(intent);
        }
    }

    /**
     * Same as pressVideo, for the audio URL with the audio/mp3 type.
     */
    private void pressAudio() {
        if (!TextUtils.isEmpty(place.url_audio)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(place.url_audio), "audio/mp3");
            startActivity(intent);
        }
    }

    /**
     * Logs and opens the place link in a WebFragment inside the main container, handing over this
     * fragment's argument Bundle with "url" added to it.
     */
    private void pressUrl() {
        if (!TextUtils.isEmpty(place.link)) {
            // STATISTICS AND ANALYTICS
            Bundle params = new Bundle();
            params.putString("item_id", place.id);
            Methods.sendStatistics("Lugares_web", params);

            Bundle b = getArguments();
            b.putString("url", place.link);
            Fragment fragment = new WebFragment();
            fragment.setArguments(b);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "web_place").commitAllowingStateLoss();

        }
    }

    /**
     * Selects the tab tagged with the SCHEDULE action; only loadPager sets tags, and only on the
     * schedules tab. Selecting the tab fires tabSelectedListener, which moves the pager.
     */
    private void pressSchedules() {
        if (tab_layout != null) {
            int tabCount = tab_layout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                TabLayout.Tab tab = tab_layout.getTabAt(i);

                if (tab != null && tab.getTag() != null && tab.getTag().equals(BarButton.Action.SCHEDULE.toString())) {
                    tab.select();
                }
            }
        }
    }

    /**
     * Same flow as pressUrl, but for the reservations URL and its own statistics event.
     */
    private void pressReservations() {
        if (!TextUtils.isEmpty(place.url_reservations)) {
            // STATISTICS AND ANALYTICS
            Bundle params = new Bundle();
            params.putString("item_id", place.id);
            Methods.sendStatistics("Lugares_reservas", params);

            Bundle b = getArguments();
            b.putString("url", place.url_reservations);
            Fragment fragment = new WebFragment();
            fragment.setArguments(b);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "web_place").commitAllowingStateLoss();

        }
    }

    /**
     * The statistic is sent before the 3D URL is looked up, so it is logged even when no URL
     * exists and nothing opens.
     */
    private void pressMonument3D() {
        // STATISTICS AND ANALYTICS
        Bundle params = new Bundle();
        params.putString("item_id", place.id);
        Methods.sendStatistics("Lugares_monumentos_3D", params);

        Bundle b = getArguments();
        String url3D = MyApplication.db.getObject3DUrlByPlaceId(place_id);

        if (TextUtils.isEmpty(url3D)) {
            return;
        }

        b.putString("url", url3D);
        // newInstance(false) builds arguments of its own; this fragment's arguments are merged on
        // top of them, so a shared key takes the value from b.
        WebFragment fragment = WebFragment.newInstance(false);

        Bundle args = fragment.getArguments();
        args.putAll(b);
        fragment.setArguments(args);

        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "web_place").commitAllowingStateLoss();
    }

    /**
     * Mirrors pressMonument3D, using the virtual-visit URL from the database.
     */
    private void pressVirtualVisit() {
        // STATISTICS AND ANALYTICS
        Bundle params = new Bundle();
        params.putString("item_id", place.id);
        Methods.sendStatistics("Lugares_visita_virtual", params);

        Bundle b = getArguments();
        String urlVVisit = MyApplication.db.getVirtualVisitURLByPlaceId(place_id);

        if (TextUtils.isEmpty(urlVVisit)) {
            return;
        }

        b.putString("url", urlVVisit);
        WebFragment fragment = WebFragment.newInstance(false);

        Bundle args = fragment.getArguments();
        args.putAll(b);
        fragment.setArguments(args);

        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "web_place").commitAllowingStateLoss();
    }

    /**
     * Logs the share and passes the title and link to the shared share helper; the share icon is
     * wired only when the link is non-empty.
     */
    private void pressShare() {
        // STATISTICS AND ANALYTICS
        Bundle params = new Bundle();
        params.putString("item_id", place.id);
        Methods.sendStatistics("Lugares_share", params);

        Methods.shareContent(activity, place.title, place.link);
    }

    /**
     * Toggles the stored favorite and tints only the view passed in, which can be the header icon
     * or a bar icon, so the other one keeps its old tint until the next rebuild. Only adding shows
     * the snackbar and sends a statistic.
     */
    private void pressFavorite(View v) {
        if (MyApplication.db.existeFavorite(place_id, "Place")) {
            ((ImageView) v).clearColorFilter();
            MyApplication.db.deleteFavorite(place_id, "Place");
        } else {
            Methods.showSnackBarFavorites((AppCompatActivity) getActivity());
            // STATISTICS AND ANALYTICS
            Bundle params = new Bundle();
            params.putString("item_id", place.id);
            Methods.sendStatistics("Lugares_favorite", params);

            ((ImageView) v).setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
            MyApplication.db.addFavorite(place_id, "Place");
        }
    }

    /**
     * Plays the icon animation, then opens the list dialog.
     */
    private void pressMultimedia() {
        Methods.animaIcono(context, iv_multimedia);
        showMultimediaDialog();
    }

    /**
     * Keeps the generated order and drops every button the place cannot serve, as decided by
     * placeHasButton.
     */
    private ArrayList<BarButton> checkButtons(ArrayList<BarButton> unchecked) {
        ArrayList<BarButton> checked = new ArrayList<>();
        for (BarButton button : unchecked) {
            if (placeHasButton(button.action)) {
                checked.add(button);
            }
        }
        return checked;
    }

    private boolean placeHasButton(BarButton.Action action) {
        // Both URLs are queried on every call, whatever the action, so each checked button costs
        // two database lookups.
        String vVisitUrl = MyApplication.db.getVirtualVisitURLByPlaceId(place_id);
        String url3D = MyApplication.db.getObject3DUrlByPlaceId(place_id);

        // FAVORITE and MORE are always offered; any action without a case here is dropped.
        switch (action) {
            case PHONE:
                return (!TextUtils.isEmpty(place.phone));
            case SCHEDULE:
                return (!TextUtils.isEmpty(place.schedule));
            case AUDIO:
                return (!TextUtils.isEmpty(place.url_audio));
            case VIDEO:
                return (!TextUtils.isEmpty(place.url_video));
            case RESERVATIONS:
                return (!TextUtils.isEmpty(place.url_reservations));
            case WEB:
                return (!TextUtils.isEmpty(place.link));
            case MULTIMEDIA:
                return (multimedia != null && multimedia.size() > 0);
            case BUILDING_3D:
                return (!TextUtils.isEmpty(url3D));
            case VIRTUAL_VISIT:
                return (!TextUtils.isEmpty(vVisitUrl));
            case FAVORITE:
                return true;
            case MORE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Runs the stored initial action once per instance. Only VIDEO, AUDIO, VIRTUAL_VISIT and
     * BUILDING_3D trigger anything; any other non-empty value still sets showInitDone.
     */
    private void loadInitAction() {
        String initAction = BarButton.getInitAction();
        if (!TextUtils.isEmpty(initAction) && !showInitDone) {
            showInitDone = true;

            if (initAction.equals(BarButton.Action.VIDEO.toString())) {
                pressVideo();
            } else if (initAction.equals(BarButton.Action.AUDIO.toString())) {
                pressAudio();
            } else if (initAction.equals(BarButton.Action.VIRTUAL_VISIT.toString())) {
                pressVirtualVisit();
            } else if (initAction.equals(BarButton.Action.BUILDING_3D.toString())) {
                pressMonument3D();
            }
        }
    }

    /**
     * Fills a five-slot bar. With seven usable buttons, needMoreButton is true, the first four are
     * placed at i = 0 to 3, a MORE button takes slot i = 4 and the loop stops, so buttons 4 to 6
     * are left for showMoreDialog. With exactly five, all fit and no MORE button is added. With
     * three, two weighted Space views pad the bar so each button still takes one fifth of the
     * width.
     */
    private void loadButtons() {
        int numButtons = 5; // Min number of buttons
        LayoutInflater inflater = LayoutInflater.from(context);

        buttons = BarButton.generateButtons(context);

        // Clears the old bar first, since this runs on every resume.
        ll_container.removeAllViews();

        buttons = checkButtons(buttons);

        boolean needMoreButton = buttons.size() > numButtons ? true : false;

        int i = 0;
        for (BarButton button : buttons) {
            // The item is inflated without a parent, so its layout params are set by hand;
            // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight takes
            // effect in the LinearLayout container.
            RelativeLayout rl_button_item = (RelativeLayout) inflater.inflate(R.layout.button_bar_item, null);
            TableLayout.LayoutParams para = new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            para.weight = 1.0f;
            rl_button_item.setLayoutParams(para);

            if (i == numButtons - 1 && needMoreButton) {
                BarButton moreButton = new BarButton(null,
                        context.getString(R.string.bar_buttons_more),
                        BarButton.getButtonBarIcon(BarButton.Action.MORE, context),
                        BarButton.Action.MORE,
                        i);

                configureButton(moreButton, rl_button_item);
                ll_container.addView(rl_button_item);
                break;
            }
            configureButton(button, rl_button_item);
            ll_container.addView(rl_button_item);
            i++;
        }

        if (buttons.size() < numButtons) {
            int diff = numButtons - buttons.size();

            for (int j = diff; j > 0; j--) {
                android.widget.Space space = new android.widget.Space(context);
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                space.setLayoutParams(params);
                ll_container.addView(space);
            }
        }

        // The weight sum of 5 matches numButtons, so each of the five weighted children gets an
        // equal share.
        ll_container.setWeightSum(5);
        ll_container.invalidate();
    }

    /**
     * Fills one bar item with its title and icon, and tints the favorite icon when the place is
     * already a favorite at build time.
     */
    private void configureButton(final BarButton button, RelativeLayout rl_button_item) {
        ImageView iv_icon = (ImageView) rl_button_item.findViewById(R.id.iv_icon);
        TextView tv_icon_name = (TextView) rl_button_item.findViewById(R.id.tv_icon_name);
        tv_icon_name.setTypeface(MyApplication.font_regular);
        tv_icon_name.setText(button.buttonTitle);
        iv_icon.setImageDrawable(button.buttonDrawable);

        if (button.action == BarButton.Action.FAVORITE) {
            if (MyApplication.db.existeFavorite(place_id, "Place")) {
                iv_icon.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Only the icon is clickable, not the whole item layout.
        configureClick(button, iv_icon);
    }

    /**
     * Routes through barButtonClickListener, which is this fragment, so bar taps and overflow-grid
     * taps share the single dispatch in onBarButtonClickListener.
     */
    private void configureClick(final BarButton button, View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                barButtonClickListener.onBarButtonClickListener(button.action, view);
            }
        });
    }


    /**
     * Builds a full-width list dialog of the place's multimedia; each item calls back into
     * clickMultimedia with its URL.
     */
    private void showMultimediaDialog() {
        customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialog_multimedia);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = customDialog.getWindow();
        // copyFrom keeps the window's existing attributes, and only the width and height are
        // overridden.
        lp.copyFrom(window.getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        Methods.styleHeaderDialog(context, customDialog);

        TextView tv_title = (TextView) customDialog.findViewById(R.id.tv_etiq_multimedia);
        tv_title.setTypeface(MyApplication.font_regular);

        ImageView iv_close = (ImageView) customDialog.findViewById(R.id.iv_close_multimedia);
        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        RecyclerView rv = (RecyclerView) customDialog.findViewById(R.id.rv_lista);
        rv.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        rv.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));

        // multimedia must be non-null here because size() is called on it; with an empty list the
        // dialog opens with no adapter.
        if (multimedia.size() > 0) {
            rv.setItemAnimator(new FadeInAnimator());

            MultimediaDialogAdapter adapterMultimedia = new MultimediaDialogAdapter(activity.getApplicationContext(), R.layout.item_more_menu, multimedia, mListenerMultimedia);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapterMultimedia);
            // The multimedia adapter is wrapped in an alpha animation and then a scale animation;
            // setFirstOnly limits the animation to the first time each item appears.
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv.setAdapter(scaleAdapter);
        }
        customDialog.show();
    }

    /**
     * Rebuilds the tabs in a fixed order: Info always first, then Events, Location, Transport,
     * Schedules and Multimedia when each has data. The fragments list is filled in the same order,
     * so a tab position is also the page index. Every page shares the same argument Bundle b.
     */
    private void loadPager() {
        tab_layout.removeAllTabs();
        final ArrayList<Fragment> fragments = new ArrayList<>();
        int numTab = 0;
        Bundle b = getArguments();

        // Info Tab
        TabLayout.Tab tabInfo = tab_layout.newTab();
        tab_layout.addTab(tabInfo.setText(getResources().getString(R.string.tab_info)));

        // Reaches the tab's label through TabLayout's internal views: child 0 is the tab strip,
        // its child at numTab is the tab just added, and child 1 of that tab is the text view to
        // restyle.
        ViewGroup vg0 = (ViewGroup) tab_layout.getChildAt(0);
        ViewGroup vgTab0 = (ViewGroup) vg0.getChildAt(numTab);
        ((AppCompatTextView) vgTab0.getChildAt(1)).setTypeface(MyApplication.font_regular);

        InfoPlaceFragment infoPlaceFragment = new InfoPlaceFragment();
        infoPlaceFragment.setArguments(b);
        fragments.add(infoPlaceFragment);
        numTab++;

        // Events Tab
        ArrayList<Event> events = MyApplication.db.getEventsByPlaceId(place_id);
        if (events != null &&
                events.size() > 0) {
            TabLayout.Tab tabEvent = tab_layout.newTab();
            tab_layout.addTab(tabEvent.setText(getResources().getString(R.string.tab_actividades)));

            ViewGroup vg1 = (ViewGroup) tab_layout.getChildAt(0);
            ViewGroup vgTab1 = (ViewGroup) vg1.getChildAt(numTab);
            ((AppCompatTextView) vgTab1.getChildAt(1)).setTypeface(MyApplication.font_regular);

            EventsPlaceFragment eventPlaceFragment = new EventsPlaceFragment();
            eventPlaceFragment.setArguments(b);
            fragments.add(eventPlaceFragment);
            numTab++;
        }

        // Location Tab
        if (Methods.validateLocation(place.latitude, place.longitude)) {
            TabLayout.Tab tabLocation = tab_layout.newTab();
            tab_layout.addTab(tabLocation.setText(getResources().getString(R.string.tab_location)));

            ViewGroup vg2 = (ViewGroup) tab_layout.getChildAt(0);
            ViewGroup vgTab2 = (ViewGroup) vg2.getChildAt(numTab);
            ((AppCompatTextView) vgTab2.getChildAt(1)).setTypeface(MyApplication.font_regular);

            MapPlaceFragment mapPlaceFragment = MapPlaceFragment.newInstance(place_id);
            // The map fragment's own arguments are merged into the shared Bundle b, which is then
            // set as its arguments, so b, and with it this fragment's arguments, now holds the
            // map's keys too.
            b.putAll(mapPlaceFragment.getArguments());
            mapPlaceFragment.setArguments(b);
            fragments.add(mapPlaceFragment);
            numTab++;
        }

        // Transport tab
        if (!TextUtils.isEmpty(MyApplication.db.getMenuIdByControllerTypeId("6")) &&
                MyApplication.controllers.contains("6")) {

            TabLayout.Tab tabTransport = tab_layout.newTab();
            tab_layout.addTab(tabTransport.setText(getResources().getString(R.string.tab_transporte)));

            ViewGroup vg3 = (ViewGroup) tab_layout.getChildAt(0);
            ViewGroup vgTab3 = (ViewGroup) vg3.getChildAt(numTab);
            ((AppCompatTextView) vgTab3.getChildAt(1)).setTypeface(MyApplication.font_regular);

            BusLinesPlacesFragment busFragmentPlace = new BusLinesPlacesFragment();
            busFragmentPlace.setArguments(b);
            fragments.add(busFragmentPlace);
            numTab++;
        }

        // Schedules tab
        if (!TextUtils.isEmpty(place.schedule)) {
            TabLayout.Tab tabSchedules = tab_layout.newTab();
            // This tag is the only one set, and pressSchedules finds the schedules tab by it.
            tabSchedules.setTag(BarButton.Action.SCHEDULE.toString());
            tab_layout.addTab(tabSchedules.setText(getResources().getString(R.string.tab_schedules)));

            ViewGroup vg4 = (ViewGroup) tab_layout.getChildAt(0);
            ViewGroup vgTab4 = (ViewGroup) vg4.getChildAt(numTab);
            ((AppCompatTextView) vgTab4.getChildAt(1)).setTypeface(MyApplication.font_regular);

            SchedulesPlaceFragment schedulesPlaceFragment = new SchedulesPlaceFragment();
            schedulesPlaceFragment.setArguments(b);
            fragments.add(schedulesPlaceFragment);
            numTab++;
        }

        // Multimedia tab
        if (multimedia != null && multimedia.size() > 0) {
            TabLayout.Tab tabMultimedia = tab_layout.newTab();
            tab_layout.addTab(tabMultimedia.setText(getResources().getString(R.string.tab_multimedia)));

            ViewGroup vg5 = (ViewGroup) tab_layout.getChildAt(0);
            ViewGroup vgTab5 = (ViewGroup) vg5.getChildAt(numTab);
            ((AppCompatTextView) vgTab5.getChildAt(1)).setTypeface(MyApplication.font_regular);

            MultimediaPlaceFragment multimediaFragment = new MultimediaPlaceFragment();
            multimediaFragment.setArguments(b);
            // numTab is not incremented here, because no later tab needs the index.
            fragments.add(multimediaFragment);
        }


        // Uses the child fragment manager, so the page fragments are nested in this fragment and
        // follow its lifecycle.
        adapter = new TabsDetailPlaceAdapter(getChildFragmentManager(), b, fragments);
        pager.setAdapter(adapter);
        // ViewPager clamps an out-of-range index, so a current_page larger than the tab count for
        // this place opens the last page.
        pager.setCurrentItem(current_page);

        // Listener
        if (tabSelectedListener != null) {
            tab_layout.removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                if (fragments.size() > tab.getPosition()) {
                    Fragment fragment = fragments.get(tab.getPosition());
                    if (fragment != null &&
                            fragment instanceof MapPlaceFragment) {
                        // Selecting the map page scrolls the outer ScrollView down over 1000 ms;
                        // post delays the animation until after the pending layout pass.
                        sv_main.post(new Runnable() {
                            @Override
                            public void run() {
                                ObjectAnimator.ofInt(sv_main, "scrollY", sv_main.getBottom()).setDuration(1000).start();
                            }
                        });
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }
        };
        tab_layout.addOnTabSelectedListener(tabSelectedListener);
        if (pageChangeListener != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
        }
        // The pair of listeners keeps the tabs and the pager in sync both ways: a tap moves the
        // pager, and a swipe moves the tab indicator.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tab_layout);
        pager.addOnPageChangeListener(pageChangeListener);
    }


    /***
     * Shows the pending tooltips after a 0.5s delay.
     */
    public void initTooltip() {
        // Runs only when hosted by MainActivity and cancels any earlier timer, so at most one
        // tooltip task is pending. Timer tasks run off the UI thread, hence runOnUiThread. A user
        // who has not seen the action-bar tip gets it first, and the tabs tip otherwise.
        if (activity != null && activity instanceof MainActivity) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!Methods.readTooltip(context, "TOOLTIP_PLACE_DETAIL_ACTION_BAR")) {
                                loadActionBarTooltip();
                            } else {
                                loadTabsTooltip();
                            }
                        }
                    });

                }
            }, ToolTipHelper.TOOLTIP_DELAY);
        }

    }

    /**
     * The getContext() check skips the prompt when the fragment is detached by the time the timer
     * fires. The tip is marked as seen before it is shown, so it appears only once.
     */
    private void loadActionBarTooltip() {
        if (getContext() != null) {
            if (!Methods.readTooltip(context, "TOOLTIP_PLACE_DETAIL_ACTION_BAR")) {
                Methods.saveTooltip(context, "TOOLTIP_PLACE_DETAIL_ACTION_BAR", true);

                target1 = ToolTipHelper.generateNewTooltip(activity,
                        iv_favorite,
                        activity.getString(R.string.tooltip_detail_place_action_bar_main_text),
                        getString(R.string.tooltip_detail_place_action_bar_secondary_text),
                        new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                // On dismissal the tabs tip is chained, so a first visit shows the
                                // action-bar tip and then the tabs tip.
                                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                    target1 = null;
                                    loadTabsTooltip();
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * Shows the tabs tip once, anchored to the label of the first tab, which is always the Info
     * tab.
     */
    private void loadTabsTooltip() {
        if (getContext() != null) {
            if (!Methods.readTooltip(context, "TOOLTIP_PLACE_DETAIL_TABS")) {
                Methods.saveTooltip(context, "TOOLTIP_PLACE_DETAIL_TABS", true);
                ViewGroup vg = (ViewGroup) tab_layout.getChildAt(0);
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(0);
                View tabViewChild = vgTab.getChildAt(1);

                target1 = ToolTipHelper.generateNewTooltip(activity,
                        tabViewChild,
                        activity.getString(R.string.tooltip_detail_place_tabs_main_text),
                        activity.getString(R.string.tooltip_detail_place_tabs_secodnary_text),
                        new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                    target1 = null;
                                }
                            }
                        }).show();
            }
        }
    }


    /***
     *
     * Opens the selected multimedia URL
     */
    @Override
    public void clickMultimedia(String urlAux) {
        // Closes the list dialog before leaving the screen.
        if (customDialog != null &&
                customDialog.isShowing()) {
            customDialog.dismiss();
        }

        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            String url;

            if (urlAux.startsWith("http://") || urlAux.startsWith("https://")) {
                url = urlAux;
            } else {
                url = "http://" + urlAux;
            }

            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
            Methods.showSnackInfo(activity, activity.getString(R.string.an_error_has_ocurred));
        }
    }

    /**
     * Reuses the multimedia dialog layout with its title hidden to show the overflow buttons in a
     * three-column grid; the taps go back through barButtonClickListener.
     */
    private void showMoreDialog() {
        customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialog_multimedia);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = customDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        Methods.styleHeaderDialog(context, customDialog);

        TextView tv_title = (TextView) customDialog.findViewById(R.id.tv_etiq_multimedia);
        tv_title.setTypeface(MyApplication.font_regular);
        tv_title.setVisibility(View.GONE);

        ImageView iv_close = (ImageView) customDialog.findViewById(R.id.iv_close_multimedia);
        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        RecyclerView rv = (RecyclerView) customDialog.findViewById(R.id.rv_lista);
        rv.setHasFixedSize(true);

        GridLayoutManager glm = new GridLayoutManager(activity, 3);
        glm.setOrientation(GridLayoutManager.VERTICAL);
        rv.setLayoutManager(glm);

        // The dialog is shown only with more than five buttons; otherwise nothing appears,
        // although customDialog has already been replaced.
        if (buttons.size() > 5) {
            rv.setItemAnimator(new FadeInAnimator());

            ArrayList<BarButton> moreButtons = new ArrayList<>();
            // Index 4 is numButtons - 1 from loadButtons, the slot taken by MORE, so the grid
            // holds exactly the buttons the bar left out.
            moreButtons.addAll(buttons.subList(4, buttons.size())); // Buttons replaced in the bar by the "more" button

            MoreButtonsAdapter adapterMore = new MoreButtonsAdapter(activity.getApplicationContext(), moreButtons, barButtonClickListener);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapterMore);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv.setAdapter(scaleAdapter);

            customDialog.show();
        }
    }


    @Override
    public void onBarButtonClickListener(BarButton.Action clickAction, View view) {
        // Dismissing first means a choice made from the overflow grid closes it before the action
        // runs; for MORE, the old dialog is closed before a new one opens.
        if (customDialog != null &&
                customDialog.isShowing()) {
            customDialog.dismiss();
        }

        // Actions without a case do nothing; the view is used only by pressFavorite, to tint the
        // icon that was tapped.
        switch (clickAction) {
            case AUDIO:
                pressAudio();
                break;

            case SCHEDULE:
                pressSchedules();
                break;

            case MORE:
                showMoreDialog();
                break;

            case PHONE:
                pressPhone();
                break;

            case FAVORITE:
                pressFavorite(view);
                break;

            case MULTIMEDIA:
                pressMultimedia();
                break;

            case RESERVATIONS:
                pressReservations();
                break;

            case WEB:
                pressUrl();
                break;

            case VIDEO:
                pressVideo();
                break;

            case BUILDING_3D:
                pressMonument3D();
                break;

            case VIRTUAL_VISIT:
                pressVirtualVisit();
                break;
        }
    }
}
