/*
 * One poll question with its answer choices, made parcelable together with those choices so a
 * receiving screen gets the whole set. Choices are loaded from the local database by getAnswers,
 * or supplied by a parcel or by the questions parser. type_id decides how Poll.getCheckedAnswers
 * collects them.
 */
package com.norrato.smartappcity.polls.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.List;

public class PollQuestion implements Parcelable {
    public String id;
    public String text;
    public String help;
    public String thematic_id;
    public String type_id;
    public boolean visible;
    public boolean necessary;
    public int order;

    public List<PollAnswer> pollAnswers; //Questions can have more than one answer

    public PollQuestion(String id, String text, String help, String thematic_id, String type_id, boolean visible, boolean necessary, int order) {
        this.id = id;
        this.text = text;
        this.help = help;
        this.thematic_id = thematic_id;
        this.type_id = type_id;
        this.visible = visible;
        this.necessary = necessary;
        this.order = order;
    }

    /**
     * Reads in writeToParcel's order, with the nested choices last, rebuilt through
     * PollAnswer.CREATOR; a null list comes back null.
     */
    protected PollQuestion(Parcel in) {
        id = in.readString();
        text = in.readString();
        help = in.readString();
        thematic_id = in.readString();
        type_id = in.readString();
        visible = in.readByte() != 0;
        necessary = in.readByte() != 0;
        order = in.readInt();
        pollAnswers = in.createTypedArrayList(PollAnswer.CREATOR);
    }

    /**
     * Overwrites pollAnswers with the database helper's result for this question's id, dropping
     * any checked flags set on the previous answer objects.
     */
    public void getAnswers(){
        this.pollAnswers = MyApplication.db.getPollAnswerByQuestionId(this.id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(help);
        dest.writeString(thematic_id);
        dest.writeString(type_id);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (necessary ? 1 : 0));
        dest.writeInt(order);
        dest.writeTypedList(pollAnswers);
    }

    public static final Creator<PollQuestion> CREATOR = new Creator<PollQuestion>() {
        @Override
        public PollQuestion createFromParcel(Parcel in) {
            return new PollQuestion(in);
        }

        @Override
        public PollQuestion[] newArray(int size) {
            return new PollQuestion[size];
        }
    };
}
