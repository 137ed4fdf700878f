/*
 * One choice of a poll question, linked to its question by id_question, that can be passed between
 * Android components as a Parcelable. The checked flag records the user's selection and is written
 * to the parcel along with the server fields.
 */
package com.norrato.smartappcity.polls.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PollAnswer implements Parcelable {
    public String id;
    public String id_question; //Poll_question which this answer belongs to
    public String text;
    public boolean visible;
    public int order;

    //Additional fields
    public boolean checked = false;

    public PollAnswer(String id, String id_question, String text, boolean visible, int order) {
        this.id = id;
        this.id_question = id_question;
        this.text = text;
        this.visible = visible;
        this.order = order;
    }

    /**
     * Must read in the same order writeToParcel writes: checked comes last, after order, so both
     * sides change together.
     */
    protected PollAnswer(Parcel in) {
        id = in.readString();
        id_question = in.readString();
        text = in.readString();
        visible = in.readByte() != 0;
        order = in.readInt();
        checked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(id_question);
        dest.writeString(text);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeInt(order);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public static final Creator<PollAnswer> CREATOR = new Creator<PollAnswer>() {
        @Override
        public PollAnswer createFromParcel(Parcel in) {
            return new PollAnswer(in);
        }

        @Override
        public PollAnswer[] newArray(int size) {
            return new PollAnswer[size];
        }
    };
}
