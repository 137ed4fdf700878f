/*
 * One ordered segment of a procession's route, held as text in polyLine, that can travel in an
 * Android Parcel. Equality and hashing look only at idProcession and order, so id and polyLine
 * play no part in comparisons.
 */
package com.norrato.smartappcity.semana_santa.models.Procession;

import android.os.Parcel;
import android.os.Parcelable;

public class ProcessionPolyline implements Parcelable {

    public String id;
    public String idProcession;
    public int order;
    public String polyLine;

    public ProcessionPolyline(String id, String idProcession, int order, String polyLine) {
        this.id = id;
        this.idProcession = idProcession;
        this.order = order;
        this.polyLine = polyLine;
    }

    public ProcessionPolyline(Parcel in) {
        id = in.readString();
        idProcession = in.readString();
        order = in.readInt();
        polyLine = in.readString();
    }

    public static final Creator<ProcessionPolyline> CREATOR = new Creator<ProcessionPolyline>() {
        @Override
        public ProcessionPolyline createFromParcel(Parcel in) {
            return new ProcessionPolyline(in);
        }

        @Override
        public ProcessionPolyline[] newArray(int size) {
            return new ProcessionPolyline[size];
        }
    };

    /**
     * Combines idProcession (0 when null) with order. For example, a null idProcession with order
     * 2 gives 31*17 = 527, then 527*31 + 2 = 16339.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        result = prime * result + ((idProcession == null) ? 0 : idProcession.hashCode());
        result = prime * result + order;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ProcessionPolyline other = (ProcessionPolyline) obj;
        if (order != other.order) return false;
        return (idProcession == null) ? other.idProcession == null : idProcession.equals(other.idProcession);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(idProcession);
        parcel.writeInt(order);
        parcel.writeString(polyLine);
    }
}
