/*
 * Runs a whole poll as a pager that can't be swiped. It loads the Poll by id, or restores it from
 * saved state, then builds one DetailPollQuestionFragment per question plus a trailing
 * DetailPollCommentsFragment. Pages change only through the footer buttons. The fragment is the
 * shared OnChangePollQuestionFragment for its pages, so question and comment edits are merged into
 * its single Poll object. That object is saved across recreation and passed to sendPoll from the
 * last page.
 */
package com.norrato.smartappcity.polls.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.ViewPagerNotSwipe;
import com.norrato.smartappcity.polls.adapter.DetailPollAdapter;
import com.norrato.smartappcity.polls.listener.OnChangePollQuestionFragment;
import com.norrato.smartappcity.polls.models.Poll;
import com.norrato.smartappcity.polls.models.PollQuestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailPollQuestionsContainerFragment extends Fragment implements OnChangePollQuestionFragment{

    //Actividades
    private MainActivity activity;
    private Context context;

    //Tags
    private static final String TAG_POLL_ID = "TAG_POLL_ID";
    private static final int TAG_REQUEST_CODE = 100;

    /**
     * The user's response in progress: loaded once, updated by the page callbacks and kept in the
     * saved state.
     */
    private Poll poll;

    //Bundle
    private Bundle mBundle;

    //Vista
    private View rootView;
    private ViewPagerNotSwipe viewPager;
    private Button btn_next, btn_back;

    //Adapter
    private DetailPollAdapter adapter;

    //Interfaces listener
    private static OnChangePollQuestionFragment mOnChangePollQuestionFragmentListener;

    //Pregunta
    private String pollId;


    /**
     * The poll id is the only argument; the Poll itself is loaded in loadElements.
     */
    public static DetailPollQuestionsContainerFragment newInstance(String idPoll) {
        Bundle args = new Bundle();
        args.putString(TAG_POLL_ID, idPoll);
        DetailPollQuestionsContainerFragment fragment = new DetailPollQuestionsContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Storing the edited Poll lets onCreate restore the answers after recreation; loadElements
        // reads the database only when poll is still null.
        outState.putParcelable("RESPONSE", poll);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            poll = savedInstanceState.getParcelable("RESPONSE");
        }
        activity = (MainActivity) getActivity();
        context = getContext();
        // The static field holds the most recently created instance; loadElements hands it to
        // every page as its parent listener.
        mOnChangePollQuestionFragmentListener = this;
    }

    public static OnChangePollQuestionFragment getListenerParent() {
        return mOnChangePollQuestionFragmentListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_poll, container, false);
        mBundle = getArguments();
        if (mBundle != null) {
            pollId = mBundle.getString(TAG_POLL_ID, null);
        }
        rootView = v;
        setHasOptionsMenu(true);
        // Called here, after onCreate, so a Poll restored from saved state is already set and is
        // reused.
        loadElements();
        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // Clears every menu item while this fragment is shown.
            menu.clear();
        }
    }

    private void loadElements() {

        //Init viewPager
        viewPager = rootView.findViewById(R.id.vp_poll);
        // With paging disabled, only onNext and onBack change the page, so Next can enforce
        // validateQuestion.
        viewPager.setPagingEnabled(false);
        viewPager.changePagerScroller(800);

        //Config footer
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_back = rootView.findViewById(R.id.btn_previous);
        btn_next.setOnClickListener(onClickListener);
        btn_back.setOnClickListener(onClickListener);

        List<Fragment> listFragments = new ArrayList<>();

        //Cargamos los fragments
        if (!TextUtils.isEmpty(pollId)) {

            if (poll == null) {
                poll = MyApplication.db.getPollById(pollId);
            }

            if (poll != null) {
                MyApplication.toolbar_title.setText(poll.title.toUpperCase(Locale.getDefault()));
                if (poll.pollQuestions != null) {
                    // Question numbers start at 1 and follow the order of poll.pollQuestions.
                    int num = 1;
                    for (PollQuestion pollQuestion : poll.pollQuestions) {
                        // Every question page receives the same Poll plus its own question id,
                        // which it uses to look up its stored answers.
                        DetailPollQuestionFragment detailPollQuestionFragment = DetailPollQuestionFragment.newInstance(num, poll, pollQuestion.id);
                        detailPollQuestionFragment.setParentListener(mOnChangePollQuestionFragmentListener);
                        listFragments.add(detailPollQuestionFragment);
                        num++;
                    }
                    // The comments page is added only when there is at least one question. For
                    // example, 3 questions make 4 pages, with comments at position 3.
                    if (poll.pollQuestions.size() > 0) {
                        DetailPollCommentsFragment detailPollCommentsFragment = DetailPollCommentsFragment.newInstance(poll);
                        detailPollCommentsFragment.setParentListener(mOnChangePollQuestionFragmentListener);
                        listFragments.add(detailPollCommentsFragment);
                    }
                }

                if (listFragments.size() > 0) {
                    adapter = new DetailPollAdapter(getChildFragmentManager(), listFragments);
                    viewPager.setAdapter(adapter);
                    configureButtonsFooter();
                    return;
                }
            }
        }
        // A missing id, an unknown poll or zero pages all lead here, so the screen closes itself
        // instead of staying empty.
        activity.onBackPressed();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Next on a question page advances only if it validates. Next on the comments page
            // stamps the response date and sends the poll. Back always steps back.
            int id = v.getId();
            if (adapter != null) {
                int position = viewPager.getCurrentItem();
                if (position != -1) {
                    Fragment fragment = adapter.getItem(position);
                    if (fragment != null) {
                        if (id == R.id.btn_next) {
                            if (fragment instanceof DetailPollQuestionFragment) {
                                if (((DetailPollQuestionFragment) fragment).validateQuestion()) {
                                    onNext();
                                }
                            } else if (fragment instanceof DetailPollCommentsFragment) {
                                // Only the last page is a comments page, so this is the Send
                                // action labelled by configureButtonsFooter.
                                poll.responseDate = Methods.getDateTodayGMT0();
                                ((DetailPollCommentsFragment) fragment).sendPoll(poll);
                            }
                        } else if (id == R.id.btn_previous) {
                            onBack();
                        }
                    }
                }
            }
        }
    };


    /**
     * Replaces the stored question whose id matches with the page's edited copy, so the Poll holds
     * the latest answers for saving and sending.
     */
    @Override
    public void onChangePollQuestionData(PollQuestion pollQuestion) {
        for (int i = 0; i < poll.pollQuestions.size(); i++) {
            if (poll.pollQuestions.get(i).id.equals(pollQuestion.id)) {
                poll.pollQuestions.set(i, pollQuestion);
            }
        }
    }

    @Override
    public void onChangePollComments(String text) {
        if (poll != null) {
            poll.comments = text;
        }
    }

    /**
     * Stops at the last page. With 4 pages, Next at position 3 does nothing here; that case is
     * handled as sending in the click listener.
     */
    @Override
    public void onNext() {
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            if (position < adapter.getCount() - 1) {
                viewPager.setCurrentItem(++position);
                configureButtonsFooter();
            }
        }
    }

    @Override
    public void onBack() {
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            // Position 0 has nothing before it; the Back button is hidden there as well.
            if (position > 0) {
                viewPager.setCurrentItem(--position);
                configureButtonsFooter();
            }
        }
    }

    /**
     * Marks the arguments with SEND_OK and replaces the container with the polls list.
     * commitAllowingStateLoss lets the switch go through even after the state has been saved.
     */
    @Override
    public void onSubmit() {
        if (getArguments() != null) {
            getArguments().putBoolean("SEND_OK", true);

        }
        PollsFragment fragment = PollsFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "polls").commitAllowingStateLoss();
    }

    /**
     * Position 0 hides Back and shows the next label. The last position shows Back and the send
     * label. Any page in between shows Back and the next label. With a single page, position 0 is
     * also the last page, and the first branch wins.
     */
    private void configureButtonsFooter() {
        if (viewPager != null && adapter != null) {
            int position = viewPager.getCurrentItem();
            if (position != -1) {
                if (position == 0) {
                    btn_back.setVisibility(View.GONE);
                    btn_next.setText(R.string.siguiente);
                } else {
                    if (position == adapter.getCount() - 1) {
                        btn_back.setVisibility(View.VISIBLE);
                        btn_next.setText(R.string.btn_enviar);
                    } else {
                        btn_back.setVisibility(View.VISIBLE);
                        btn_next.setText(R.string.siguiente);
                    }
                }
            }
        }
    }

    /**
     * Asks whether to discard the poll. Yes flags DISCARD in the arguments bundle and leaves
     * through MyApplication.onBackPressed when hasListener is false, otherwise through the
     * activity's back press. No only closes the dialog.
     */
    public void loadDialogCancelPoll(boolean hasListener) {
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(context, customDialog);
        Button btn_cancelar = customDialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = customDialog.findViewById(R.id.btn_aceptar);
        final TextView tv_mensaje_publicar = customDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publicar.setText(context.getResources().getText(R.string.poll_discard));
        tv_mensaje_publicar.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setText(context.getResources().getText(R.string.si));
        btn_cancelar.setText(context.getResources().getText(R.string.no));
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                if (mBundle != null) {
                    mBundle.putBoolean("DISCARD", true);
                }
                if (!hasListener) {
                    MyApplication.onBackPressed(activity, activity.getBaseContext());
                } else {
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
            }
        });
        customDialog.show();
    }
}
