/*
 * Callbacks a poll question screen uses to report navigation, edited answers, comments and
 * submission to its host.
 */
package com.norrato.smartappcity.polls.listener;

import com.norrato.smartappcity.polls.models.PollQuestion;

public interface OnChangePollQuestionFragment {
    void onBack();
    void onNext();
    void onChangePollQuestionData(PollQuestion question);
    void onChangePollComments(String comments);
    void onSubmit();
}
