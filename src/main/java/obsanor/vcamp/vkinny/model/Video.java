/*
 * Describes one video entry, combining its own data (title, counts, dates, sender, receivers,
 * evaluation and category fields) with a nested VideoInfo that holds the playable file details.
 * The two constructors fill different subsets, and every other field stays at its default until
 * assigned. The object passes between Android components as a Parcelable; writeToParcel and the
 * Parcel constructor must list fields in the same order, and the nested VideoInfo and the receiver
 * list travel inside the same Parcel.
 */
package obsanor.vcamp.vkinny.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Video implements Parcelable {

    public int seq;

    public String title;

    public VideoInfo video;

    public int commentTotalCount;

    public String contents;

    public long creationDate;

    public int useCount;

    public long sendDate;

    public long firstReceiveConfirmDate;

    public int receiveUserCount;

    public ArrayList<User> receiveUsers;

    public String sendUserJobGradeName;

    public String sendUserGroupName;

    public String sendUserName;

    public long receiveDate;

    public ArrayList<JSONObject> usePlaces;

    public int hitCount;

    public long registDate;

    public long expiryDate;

    public String url;

    public String expiryStatus;

    public String evaluationStatus;

    public String sendUserProfileImagePath;

    public String receiveUserName;

    public String receiveUserGroupName;

    public String receiveUserJobGradeName;

    public String totalEvaluationDistribution;

    public int totalEvaluationScore;

    public long receiveConfirmDate;

    public int evaluationSeq;

    public String receiveUserProfileImagePath;

    public String parentCategoryName;

    public String childCategoryName;

    public int sendMessageSeq;

    /**
     * This form sets seq, title, creationDate and useCount and builds the VideoInfo from the video
     * arguments; the send, receive, comment and evaluation fields stay at 0 or null.
     */
    public Video(int seq, String title, long creationDate, int useCount, int videoSeq, long playTime, String thumbnailUrl, String videoUrl, String deleteYN, ArrayList<VideoTransCoding> transcodingVideos){

        this.seq = seq;
        this.title = title;
        this.creationDate = creationDate;
        this.useCount = useCount;

        this.video = new VideoInfo(videoSeq, playTime, thumbnailUrl, videoUrl, deleteYN, transcodingVideos);
    }

    /**
     * This form takes no video URL, so the VideoInfo gets an empty one. It adds the comment count,
     * the send and first-confirm dates, and the receiver count and list; the count is taken as
     * given, not derived from receiveUsers.size().
     */
    public Video(int seq, String title, int videoSeq, long playTime, String thumbnailUrl, String deleteYN, int commentTotalCount, long creationDate, int useCount, long sentDate, long firstReceiveConfirmDate, int receiveUserCount, ArrayList<User> receiveUsers, ArrayList<VideoTransCoding> transcodingVideos){

        this.seq = seq;
        this.title = title;

        this.video = new VideoInfo(videoSeq, playTime, thumbnailUrl, "", deleteYN, transcodingVideos);

        this.commentTotalCount = commentTotalCount;

        this.creationDate = creationDate;
        this.useCount = useCount;

        this.sendDate = sentDate;
        this.firstReceiveConfirmDate = firstReceiveConfirmDate;

        this.receiveUserCount = receiveUserCount;
        this.receiveUsers = receiveUsers;
    }

    //
    // Parcelable
    //
    public static final Creator<Video> CREATOR = new Creator<Video>() {

        @Override
        public Video createFromParcel(Parcel in) {

            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {

            return new Video[size];
        }
    };

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(seq);
        dest.writeString(title);
        // writeParcelable stores VideoInfo's class name before its fields, which is why the reader
        // passes VideoInfo's class loader.
        dest.writeParcelable(video, flags);
        dest.writeInt(commentTotalCount);
        dest.writeString(contents);
        dest.writeLong(creationDate);
        dest.writeInt(useCount);
        dest.writeLong(sendDate);
        dest.writeLong(firstReceiveConfirmDate);
        dest.writeInt(receiveUserCount);
        // User is Serializable, not Parcelable, so writeList stores each receiver by Java
        // serialization; the reader rebuilds them with User's class loader.
        dest.writeList(receiveUsers);
        dest.writeString(sendUserJobGradeName);
        dest.writeString(sendUserGroupName);
        dest.writeString(sendUserName);
        dest.writeString(sendUserProfileImagePath);
        dest.writeLong(receiveDate);
        // A JSONObject can't be parceled, so each place goes as its JSON text.
        ArrayList<String> places = new ArrayList<>();
        // A null usePlaces is written as an empty list, so after a round trip usePlaces is never
        // null.
        if (usePlaces != null) for (JSONObject place : usePlaces) places.add(place.toString());
        dest.writeStringList(places);
        dest.writeInt(hitCount);
        dest.writeLong(registDate);
        dest.writeLong(expiryDate);
        dest.writeString(url);
        dest.writeString(expiryStatus);
        dest.writeString(evaluationStatus);
        dest.writeString(receiveUserName);
        dest.writeString(receiveUserGroupName);
        dest.writeString(receiveUserJobGradeName);
        dest.writeString(totalEvaluationDistribution);
        dest.writeInt(totalEvaluationScore);
        dest.writeLong(receiveConfirmDate);
        dest.writeInt(evaluationSeq);
        dest.writeString(receiveUserProfileImagePath);
    }

    /**
     * Must read in the same order writeToParcel writes; parentCategoryName, childCategoryName and
     * sendMessageSeq are not in the Parcel and come back as null or 0.
     */
    protected Video(Parcel in) {

        seq = in.readInt();
        title = in.readString();
        video = in.readParcelable(VideoInfo.class.getClassLoader());
        commentTotalCount = in.readInt();
        contents = in.readString();
        creationDate = in.readLong();
        useCount = in.readInt();
        sendDate = in.readLong();
        firstReceiveConfirmDate = in.readLong();
        receiveUserCount = in.readInt();
        // readList appends into an existing list, so an empty one is created first.
        receiveUsers = new ArrayList<>();
        in.readList(receiveUsers, User.class.getClassLoader());
        sendUserJobGradeName = in.readString();
        sendUserGroupName = in.readString();
        sendUserName = in.readString();
        sendUserProfileImagePath = in.readString();
        receiveDate = in.readLong();
        usePlaces = new ArrayList<>();
        // Each string is parsed back into a JSONObject; one that fails to parse is logged and
        // skipped, so the rebuilt list can be shorter than the written one.
        for (String place : in.createStringArrayList()) {
            try {
                usePlaces.add(new JSONObject(place));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        hitCount = in.readInt();
        registDate = in.readLong();
        expiryDate = in.readLong();
        url = in.readString();
        expiryStatus = in.readString();
        evaluationStatus = in.readString();
        receiveUserName = in.readString();
        receiveUserGroupName = in.readString();
        receiveUserJobGradeName = in.readString();
        totalEvaluationDistribution = in.readString();
        totalEvaluationScore = in.readInt();
        receiveConfirmDate = in.readLong();
        evaluationSeq = in.readInt();
        receiveUserProfileImagePath = in.readString();
    }

}
