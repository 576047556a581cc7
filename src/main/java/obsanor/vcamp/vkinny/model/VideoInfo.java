/*
 * Holds the playable side of a video: its number, play time, thumbnail and video URLs, the
 * deleteYN string and the list of transcoded variants. Video nests one of these and parcels it
 * with writeParcelable, and the field order in writeToParcel must match the Parcel constructor.
 */
package obsanor.vcamp.vkinny.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VideoInfo implements Parcelable {

    public int seq;

    public long playTime;

    public String thumbnailUrl;

    public String videoUrl;

    public String deleteYN;

    /**
     * The empty-list default is replaced by whatever the public constructor receives, which may be
     * null.
     */
    public ArrayList<VideoTransCoding> transcodingVideos = new ArrayList<>();

    public VideoInfo(int seq, long playTime, String thumbnailUrl, String videoUrl, String deleteYN, ArrayList<VideoTransCoding> transcodingVideos){

        this.seq = seq;
        this.playTime = playTime;
        this.thumbnailUrl = thumbnailUrl;
        this.videoUrl = videoUrl;
        this.deleteYN = deleteYN;
        this.transcodingVideos = transcodingVideos;
    }

    //
    // Parcelable
    //
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {

        @Override
        public VideoInfo createFromParcel(Parcel in) {

            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {

            return new VideoInfo[size];
        }
    };

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(seq);
        dest.writeLong(playTime);
        dest.writeString(thumbnailUrl);
        dest.writeString(videoUrl);
        dest.writeString(deleteYN);
        // writeList stores each VideoTransCoding with its class name, so readArrayList needs that
        // class's loader to rebuild the elements.
        dest.writeList(transcodingVideos);
    }

    protected VideoInfo(Parcel in) {

        seq = in.readInt();
        playTime = in.readLong();
        thumbnailUrl = in.readString();
        videoUrl = in.readString();
        deleteYN = in.readString();
        transcodingVideos = in.readArrayList(VideoTransCoding.class.getClassLoader());
    }

}
