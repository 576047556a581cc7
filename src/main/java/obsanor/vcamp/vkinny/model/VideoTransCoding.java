/*
 * Describes one transcoded variant of a video by number, state, type and URL; VideoInfo keeps a
 * list of these and parcels them.
 */
package obsanor.vcamp.vkinny.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoTransCoding implements Parcelable {

    public int seq;

    public String state;

    public String type;

    public String url;

    public VideoTransCoding(int seq, String state, String type, String url){

        this.seq = seq;
        this.state = state;
        this.type = type;
        this.url = url;
    }

    //
    // Parcelable
    //
    public static final Creator<VideoTransCoding> CREATOR = new Creator<VideoTransCoding>() {

        @Override
        public VideoTransCoding createFromParcel(Parcel in) {

            return new VideoTransCoding(in);
        }

        @Override
        public VideoTransCoding[] newArray(int size) {

            return new VideoTransCoding[size];
        }
    };

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The fields are written as one int then three strings, and the Parcel constructor reads
        // them back in that same order; reordering only one side would swap state, type and url.
        dest.writeInt(seq);
        dest.writeString(state);
        dest.writeString(type);
        dest.writeString(url);
    }

    protected VideoTransCoding(Parcel in) {

        seq = in.readInt();
        state = in.readString();
        type = in.readString();
        url = in.readString();
    }

}
