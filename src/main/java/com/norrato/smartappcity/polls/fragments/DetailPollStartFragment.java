/*
 * Shows the header of one poll (upper-cased title, formatted publication date and a 3:2 image)
 * above two tabs, and opens the question flow when the start button is pressed. The poll id, and a
 * flag saying whether this screen sits inside the poll container, arrive through the arguments
 * Bundle. onCreateView reads them and keeps the inflated root. Each onResume then rebuilds every
 * view reference, the tabs, the pager and their listeners before loading the poll from the local
 * database. Because that rebuild repeats on every resume, the listeners kept in fields are removed
 * before new ones are attached.
 */
package com.norrato.smartappcity.polls.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;
import com.norrato.smartappcity.polls.adapter.TabsPollStartAdapter;
import com.norrato.smartappcity.polls.models.Poll;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * Muestra los detalles de una encuesta y permite comenzar a responderla
 */
public class DetailPollStartFragment extends Fragment {

    /**
     * Captured in onCreate and used for display metrics, date formatting and Picasso, so views can
     * only be filled after onCreate has run.
     */
    private Context context;
    /**
     * Root view kept from onCreateView; loadElements finds every child through it, so onCreateView
     * must run before onResume.
     */
    private View v;

    /**
     * Read from the "TAG_ID" argument; when it is null or empty, loadPollData leaves the header
     * views as inflated.
     */
    private String pollId;
    private Poll poll;
    private MainActivity activity;
    MyApplication app;

    private RelativeLayout rl_container_image;
    private ImageView iv_image;
    private TextView tv_poll_title, tv_poll_date;
    private Button btn_start;

    //TABS
    TabLayout tab_layout;
    WrapContentHeightViewPager pager;
    TabsPollStartAdapter adapter;

    /**
     * Decides which container the start button replaces: fl_poll_container when true, the
     * activity's main container when false.
     */
    private boolean fromPollContainer;

    /**
     * Kept in a field so the listener added on the previous resume can be removed before a new one
     * is added; otherwise every return to this screen would stack another listener on the same
     * TabLayout.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    //Crear instancia
    public static DetailPollStartFragment newInstance(String id_poll) {
        // Defaults to the main-container case, so the start button will replace R.id.container.
        return newInstance(id_poll, false);
    }

    //Crear instancia
    public static DetailPollStartFragment newInstance(String id_poll, boolean fromPollContainer) {
        // These keys must match the ones read in onCreateView; the same Bundle is also handed to
        // the tabs adapter, so the child pages can read the same poll id.
        Bundle b = new Bundle();
        b.putString("TAG_ID", id_poll);
        b.putBoolean("TAG_FROM_POLL_CONTAINER", fromPollContainer);
        DetailPollStartFragment f1 = new DetailPollStartFragment();
        f1.setArguments(b);
        return f1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These casts assume the host is a MainActivity whose application is MyApplication; any
        // other host throws ClassCastException here.
        app = (MyApplication) getActivity().getApplication();
        activity = (MainActivity) getActivity();
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_poll_start, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read only when arguments exist; without them pollId stays null and fromPollContainer
            // stays false.
            this.pollId = getArguments().getString("TAG_ID", null);
            this.fromPollContainer = getArguments().getBoolean("TAG_FROM_POLL_CONTAINER", false);
        }

        v = rootView;
        //Habilitar menu
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // Clears every item so that no toolbar actions from other fragments remain while this
            // screen is shown.
            menu.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // All view setup lives here rather than in onCreateView, so it repeats on each return to
        // the fragment and always shows the current database row.
        loadElements();
    }


    //---------------------------------------------------------------------------------
    // PRINCIPAL METHODS
    //---------------------------------------------------------------------------------

    //Cargar elementos
    private void loadElements() {
        tv_poll_title = (TextView) v.findViewById(R.id.tv_poll_title);
        tv_poll_date = (TextView) v.findViewById(R.id.tv_poll_date);
        tv_poll_title.setTypeface(MyApplication.font_regular);
        tv_poll_date.setTypeface(MyApplication.font_num_light);

        rl_container_image = (RelativeLayout) v.findViewById(R.id.rl_container_image);
        iv_image = (ImageView) v.findViewById(R.id.iv_image);

        //Establecer la medida del container de la imagen de acuerdo a la relación 3:2
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width_container_image = displayMetrics.widthPixels;
        // Divides before multiplying, so the height is two thirds of the screen width, truncated:
        // 1080 px gives 360 then 720; 1000 px gives 333 then 666.
        int height_container_image = (width_container_image / 3) * 2;
        iv_image.getLayoutParams().height = height_container_image;
        rl_container_image.getLayoutParams().height = height_container_image;

        btn_start = (Button) v.findViewById(R.id.btn_start);
        btn_start.setTypeface(MyApplication.font_regular);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next screen gets the same poll id, refresh 0 and "detail_poll_start" as its
                // back marker.
                DetailPollQuestionsContainerFragment f2 = DetailPollQuestionsContainerFragment.newInstance(pollId);
                Bundle b = f2.getArguments();
                if (b == null) {
                    b = new Bundle();
                }
                b.putInt("refresh", 0);
                b.putString("id_poll_position_list", pollId);
                b.putString("fragment_back", "detail_poll_start");
                f2.setArguments(b);

                int containerFragment = R.id.container; //Valor por default que toma en cuenta el fragmento PollsFragment
                if (fromPollContainer) {//Si el fragmento DetailPollStartFragment se encuentra contenido en el PollContainerFragment
                    containerFragment = R.id.fl_poll_container;//Id container de PollContainerFragment
                }

                // commitAllowingStateLoss lets the replacement proceed even after the activity has
                // saved its state; if the activity is later restored from that state, this change
                // can be lost.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(containerFragment, f2, "detail_poll_questions")
                        .commitAllowingStateLoss();
            }
        });

        //TAB_LAYOUT
        tab_layout = (TabLayout) v.findViewById(R.id.tab_layout);

        //REMOVER LAS TABS QUE ESTAN PUESTAS FIJAMENTE
        tab_layout.removeAllTabs();

        // The typeface is applied by walking TabLayout's internal view tree: child 0 of the
        // TabLayout is the tab strip, the strip's child n is the view for tab n, and child 1 of
        // that view is the title text. This depends on the support library's layout of tabs.
        tab_layout.addTab(tab_layout.newTab().setText(activity.getResources().getString(R.string.tab_description))); //INDEX 0
        ViewGroup vg_0 = (ViewGroup) tab_layout.getChildAt(0);
        ViewGroup vgTab_0 = (ViewGroup) vg_0.getChildAt(0);
        //El texto de la tab es el segundo hijo de su vista
        ((AppCompatTextView) vgTab_0.getChildAt(1)).setTypeface(MyApplication.font_regular);

        tab_layout.addTab(tab_layout.newTab().setText(activity.getResources().getString(R.string.tab_preguntas))); //INDEX 1
        // Same tab strip (child 0 of the TabLayout); the second tab is the strip's child 1.
        ViewGroup vg_1 = (ViewGroup) tab_layout.getChildAt(0);
        ViewGroup vgTab_1 = (ViewGroup) vg_1.getChildAt(1);
        ((AppCompatTextView) vgTab_1.getChildAt(1)).setTypeface(MyApplication.font_regular);

        //Initializing viewPager
        pager = (WrapContentHeightViewPager) v.findViewById(R.id.pager);

        //Creating our pager adapter
        adapter = new TabsPollStartAdapter(getChildFragmentManager(), tab_layout.getTabCount(), getArguments());

        //Adding adapter to pager
        pager.setAdapter(adapter);

        //Adding onTabSelectedListener to swipe views
        if (tabSelectedListener != null) {
            tab_layout.removeOnTabSelectedListener(tabSelectedListener);
        }
        // Together, the two listeners tie tabs and pager in both directions: tapping a tab moves
        // the pager, and swiping a page updates the selected tab through
        // TabLayoutOnPageChangeListener.
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab also sets the page, which keeps the pager on the tab's page if
                // the two have drifted apart.
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        };
        tab_layout.addOnTabSelectedListener(tabSelectedListener);

        // Same remove-then-add step as for the tab listener, so a swipe notifies only the listener
        // from the latest resume.
        if (pageChangeListener != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tab_layout);
        pager.addOnPageChangeListener(pageChangeListener);

        //Cargar los datos de la encuesta
        loadPollData();
    }

    //Cargar los datos de la encuesta seleccionada
    private void loadPollData() {
        // Relies on loadElements having found the text views first; an empty id, or an id with no
        // stored poll, leaves the header unchanged.
        if (!TextUtils.isEmpty(pollId)) {
            //Recuperar la encuesta seleccionada
            poll = MyApplication.db.getPollById(pollId);
            if (poll != null) {
                // Upper-cased with the device's default locale, so letter mapping follows the
                // user's language settings.
                String title = poll.title.toUpperCase(Locale.getDefault());
                tv_poll_title.setText(title);

                String formatted_publication_date = Methods.formatFechaWithYear(context, poll.publication_date);
                tv_poll_date.setText(formatted_publication_date);

                loadImage(poll.url_image);
            }
        }
    }


    //Cargar la imagen
    private void loadImage(String url) {
        // A null or empty URL skips loading and leaves the image view as inflated; fit() uses the
        // height set in loadElements, and centerCrop fills the 3:2 area.
        if (url != null && !url.equalsIgnoreCase("")) {
            // Both callback bodies are empty, so a failed download leaves the image view as it
            // was.
            Picasso.with(context).load(url).fit().centerCrop().into(iv_image, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
        }
    }
}
