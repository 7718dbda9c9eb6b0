/*
 * Holds a user's exam score sheet (per-subject ints, a total, a rank and a choice string) and
 * passes it between Android components as a Parcelable. Six subject fields start at 15 rather than
 * 0. The Parcel constructor and writeToParcel handle all eighteen fields in one shared order that
 * differs from the declaration order.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserScore implements Parcelable {
    /**
     * The 15 defaults apply only to new UserScore(); the Parcel constructor overwrites them with
     * whatever was written, including 0.
     */
    public int bio = 15;
    public int chem = 15;
    public int phy = 15;
    public int history = 15;
    public int politics = 15;
    public int geo = 15;
    public String id;
    public String userId;
    public int general;
    public int pe;
    public int added;
    public int chi;
    public int eng;
    public int math;
    /**
     * Stored as set; nothing here sums the subject fields into it.
     */
    public int total;
    public int rank;
    public int choiceTotal;
    public String choice;

    /**
     * The order here is id, userId, general, pe, added, then bio and chem before chi, eng and
     * math; writeToParcel must keep this exact sequence, not the field declaration order.
     */
    protected UserScore(Parcel in) {
        id = in.readString();
        userId = in.readString();
        general = in.readInt();
        pe = in.readInt();
        added = in.readInt();
        bio = in.readInt();
        chem = in.readInt();
        chi = in.readInt();
        eng = in.readInt();
        math = in.readInt();
        phy = in.readInt();
        history = in.readInt();
        politics = in.readInt();
        geo = in.readInt();
        total = in.readInt();
        rank = in.readInt();
        choiceTotal = in.readInt();
		choice = in.readString();
    }

    public static final Creator<UserScore> CREATOR = new Creator<UserScore>() {
        @Override
        public UserScore createFromParcel(Parcel in) {
            return new UserScore(in);
        }

        @Override
        public UserScore[] newArray(int size) {
            return new UserScore[size];
        }
    };

    public UserScore(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(userId);
        parcel.writeInt(general);
        parcel.writeInt(pe);
        parcel.writeInt(added);
        parcel.writeInt(bio);
        parcel.writeInt(chem);
        parcel.writeInt(chi);
        parcel.writeInt(eng);
        parcel.writeInt(math);
        parcel.writeInt(phy);
        parcel.writeInt(history);
        parcel.writeInt(politics);
        parcel.writeInt(geo);
        parcel.writeInt(total);
        parcel.writeInt(rank);
        parcel.writeInt(choiceTotal);
        parcel.writeString(choice);
    }
}
