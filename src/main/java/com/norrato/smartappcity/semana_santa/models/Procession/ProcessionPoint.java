/*
 * One named, ordered stop on a procession route, with coordinates kept as text, that can travel in
 * an Android Parcel. writeToParcel and the Parcel constructor must keep the same field order,
 * because a Parcel holds values by position.
 */
package com.norrato.smartappcity.semana_santa.models.Procession;

import android.os.Parcel;
import android.os.Parcelable;

public class ProcessionPoint implements Parcelable {

    public String id;
    public String idProcession;
    public String address;
    public String latitude;
    public String longitude;
    public String name;
    public int order;

    /**
     * Arguments come with name and order before address and the coordinates, not in field order.
     */
    public ProcessionPoint(String id, String idProcession, String name, int order, String address, String latitude, String longitude) {
        this.id = id;
        this.idProcession = idProcession;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.order = order;
    }

    /**
     * Reads the fields in writeToParcel's order. Adding or moving a field on only one side shifts
     * every later value.
     */
    public ProcessionPoint(Parcel in) {
        id = in.readString();
        idProcession = in.readString();
        address = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        name = in.readString();
        order = in.readInt();
    }

    public static final Creator<ProcessionPoint> CREATOR = new Creator<ProcessionPoint>() {
        @Override
        public ProcessionPoint createFromParcel(Parcel in) {
            return new ProcessionPoint(in);
        }

        @Override
        public ProcessionPoint[] newArray(int size) {
            return new ProcessionPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(idProcession);
        parcel.writeString(address);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeString(name);
        parcel.writeInt(order);
    }
}
