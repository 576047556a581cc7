/*
 * Represents either a person or a group in a nested group tree, with fields mapped to JSON keys
 * for Gson, and passes between Android components as a Parcelable. A group's users sit in
 * invisibleChildren and its sub-groups in invisibleMember, and both lists are parceled
 * recursively. Identity is seq alone.
 */
package obsanor.vcamp.vkinny.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Member implements Parcelable {

    public int type = 0;

    public int seq;

    @SerializedName("userName")
    public String name;
    @SerializedName("userJobGradeName")
    public String workName;

    @SerializedName("userGroupName")
    public String groupName;
    @SerializedName("parentUserGroupName")
    public String parentUserGroupName;
    @SerializedName("rootUserGroupName")
    public String rootUserGroupName;

    @SerializedName("userProfileImagePath")
    public String profileUrl;

    public String displayName;

    @SerializedName("confirmDate")
    public long confirmDate;

    public boolean isSelected;

    public boolean isOpen;

    @SerializedName("readState")
    public String readState;

    @SerializedName("users") // 그룹 멤버
    public ArrayList<Member> invisibleChildren;

    @SerializedName("childUserGroups") // 그룹
    public ArrayList<Member> invisibleMember;

    public Member(int seq, int type, String name, String workName) {
        this.seq = seq;
        this.type = type;
        this.name = name;
        this.workName = workName;
    }

    public Member(int seq, int type, String name, String workName, String profileUrl) {
        this.seq = seq;
        this.type = type;
        this.name = name;
        this.workName = workName;
        this.profileUrl = profileUrl;
    }

    public void setType(int aType) {

        this.type = aType;
    }

    @Override
    public int hashCode() {

        // Returning seq keeps hashCode consistent with equals, so hash sets and maps treat two
        // Members with the same seq, for example 42, as one entry even if their type or names
        // differ.
        return seq;
    }

    @Override
    public boolean equals(Object obj) {

        if(obj instanceof Member) {

            Member member = (Member)obj;
            if (seq == member.seq) {

                return true;
            }
        }

        return false;
    }

    //
    // Parcelable
    //
    public static final Creator<Member> CREATOR = new Creator<Member>() {

        @Override
        public Member createFromParcel(Parcel in) {

            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {

            return new Member[size];
        }
    };

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Only type, seq, displayName, name, workName, groupName, profileUrl, both child lists and
        // isOpen are written; confirmDate, parentUserGroupName, rootUserGroupName, readState and
        // isSelected come back as 0, null or false after a round trip.
        dest.writeInt(type);
        dest.writeInt(seq);
        dest.writeString(displayName);
        dest.writeString(name);
        dest.writeString(workName);
        dest.writeString(groupName);
        dest.writeString(profileUrl);
        dest.writeTypedList(invisibleChildren);
        dest.writeTypedList(invisibleMember);
        dest.writeByte((byte)(isOpen ? 1 : 0));
    }

    protected Member(Parcel in) {

        type = in.readInt();
        seq = in.readInt();
        displayName = in.readString();
        name = in.readString();
        workName = in.readString();
        groupName = in.readString();
        profileUrl = in.readString();
        // createTypedArrayList reads back what writeTypedList wrote, rebuilding each nested Member
        // with this same CREATOR.
        invisibleChildren = in.createTypedArrayList(CREATOR);
        invisibleMember = in.createTypedArrayList(CREATOR);
        isOpen = in.readByte() != 0;
    }
}
