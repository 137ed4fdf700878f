/*
 * Holds one poll with its questions and can be passed between Android components as a Parcelable.
 * Each PollQuestion is nested inside it, and each PollAnswer is nested inside its question.
 * Questions come from the local database when getPollQuestions is called, and that must happen
 * before the lookup and answer-collecting methods find anything. getCheckedAnswers walks the
 * questions and their answers to build the list of responses. The user's selections live in the
 * answers' checked flags.
 */
package com.norrato.smartappcity.polls.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class Poll implements Parcelable {
    //Definition of basics database fields
    public String id;
    public String title;
    public String description;
    public String application_menu_entry_id;
    public String url_image;
    public String publication_date;
    public String start_date;
    public String finish_date;
    public String controller_type_id;
    public int max_responses;
    public String element_id;
    public boolean visible;
    public boolean show_citizen;
    public boolean show_tourist;
    public int order;

    //Definition of complementary database fields
    public boolean checked = false;
    public int answers = 0;
    public String responseDate;
    public String comments;

    /**
     * Null until getPollQuestions runs or a parcel supplies it; both lookup methods treat null as
     * no questions.
     */
    public List<PollQuestion> pollQuestions;

    public Poll(String id, String title, String description, String application_menu_entry_id, String url_image,
                String publication_date, String start_date, String finish_date, String controller_type_id,
                int max_responses, String element_id, boolean visible, boolean show_citizen, boolean show_tourist, int order) {

        this.id = id;
        this.title = title;
        this.description = description;
        this.application_menu_entry_id = application_menu_entry_id;
        this.url_image = url_image;
        this.publication_date = publication_date;
        this.start_date = start_date;
        this.finish_date = finish_date;
        this.controller_type_id = controller_type_id;
        this.max_responses = max_responses;
        this.element_id = element_id;
        this.visible = visible;
        this.show_citizen = show_citizen;
        this.show_tourist = show_tourist;
        this.order = order;
    }

    /**
     * Replaces pollQuestions with whatever the shared database helper returns for this poll's id;
     * despite its name it returns nothing.
     */
    public void getPollQuestions() {
        this.pollQuestions = MyApplication.db.getPollQuestionsByPollId(this.id);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. checked sits between
     * show_tourist and order, unlike the constructor order, so any change must be made on both
     * sides.
     */
    protected Poll(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        application_menu_entry_id = in.readString();
        url_image = in.readString();
        publication_date = in.readString();
        start_date = in.readString();
        finish_date = in.readString();
        controller_type_id = in.readString();
        max_responses = in.readInt();
        element_id = in.readString();
        visible = in.readByte() != 0;
        show_citizen = in.readByte() != 0;
        show_tourist = in.readByte() != 0;
        checked = in.readByte() != 0;
        order = in.readInt();
        answers = in.readInt();
        pollQuestions = in.createTypedArrayList(PollQuestion.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(application_menu_entry_id);
        dest.writeString(url_image);
        dest.writeString(publication_date);
        dest.writeString(start_date);
        dest.writeString(finish_date);
        dest.writeString(controller_type_id);
        dest.writeInt(max_responses);
        dest.writeString(element_id);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (show_citizen ? 1 : 0));
        dest.writeByte((byte) (show_tourist ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(order);
        dest.writeInt(answers);
        dest.writeTypedList(pollQuestions);
    }

    public static final Creator<Poll> CREATOR = new Creator<Poll>() {
        @Override
        public Poll createFromParcel(Parcel in) {
            return new Poll(in);
        }

        @Override
        public Poll[] newArray(int size) {
            return new Poll[size];
        }
    };

    /**
     * Linear search that returns the first question whose id matches and skips null entries.
     * Returns null when the list is unset or nothing matches.
     */
    public PollQuestion getPollQuestionById (String question_id) {
        if (pollQuestions != null) {
            for (PollQuestion question : pollQuestions) {
                if (question != null && question.id.equals(question_id)) {
                    return question;
                }
            }
        }

        return null;
    }

    /**
     * Builds a fresh list of answers to send. For question types "2" and "3" only answers with
     * checked set are kept; for any other type every answer is kept and its id blanked. Example: a
     * type "2" question with three answers, one checked, adds one; a type "1" question with two
     * answers adds both, with empty ids.
     */
    public ArrayList<PollAnswer> getCheckedAnswers () {
        ArrayList<PollAnswer> pollAnswers = new ArrayList<>();

        if (this.pollQuestions != null) {
            for (PollQuestion pollQuestion : this.pollQuestions) {
                if (pollQuestion != null) {
                    if (pollQuestion.pollAnswers != null) {
                        for (PollAnswer pollAnswer : pollQuestion.pollAnswers) {
                            if (pollAnswer != null) {
                                if (pollQuestion.type_id.equals("2") || pollQuestion.type_id.equals("3")) { //Only checked answers are sent
                                    if (pollAnswer.checked) {
                                        pollAnswers.add(pollAnswer);
                                    }
                                } else { //Every answer is sent without its id
                                    // This clears the id on the same object held in
                                    // pollQuestion.pollAnswers, so the question's own answers keep
                                    // the empty id after the call.
                                    pollAnswer.id = "";
                                    pollAnswers.add(pollAnswer);
                                }
                            }
                        }
                    }
                }
            }
        }

        return pollAnswers;
    }
}
