/*
 * Describes one row of a sectioned list, either a section header or an item with display name,
 * date, URI, duration, type and path, and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, since a Parcel gives
 * values back by position only. Equality depends only on type and position, so both must be set,
 * position through setPosition, before items are compared.
 */
package obsanor.vcamp.vkinny.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class LineItem implements Parcelable {

    public int sectionManager;
    public int sectionFirstPosition;
    public int headerNum;
    public boolean isHeader;

    public String text;

    public String id;
    public Uri uri;

    public String displayname;
    public String date;
    public String duration;

    public int pageCount;

    public int position;
    public int type;
    public String path;

    public LineItem(boolean isHeaderItem, int sectionManager, int sectionFirstPosition, String displayName, String id, String date, Uri uri, String duration, int type, String path) {

        this.isHeader = isHeaderItem;
        this.sectionManager = sectionManager;
        this.sectionFirstPosition = sectionFirstPosition;
        this.displayname = displayName;
        this.id = id;
        this.date = date;
        this.uri = uri;
        this.duration = duration;

        this.type = type;
        this.path = path;

        this.pageCount = 1; // 초기값은 1 (Default)
    }

    public void setHeaderNum(int num) {
        headerNum = num;
    }

    public void setPosition(int position) { this.position = position; }

    public void setPath(String path) { this.path = path; }

    public void setPageCount(int pageCount) { this.pageCount = pageCount; }

    public int getPageCount() { return this.pageCount; }

    @Override public boolean equals(Object obj) {
        
        if(obj instanceof LineItem) {
            
            final LineItem itemObj = (LineItem)obj;
            // Two items with equal type and position are equal even when their names, URIs or
            // paths differ; for example, two items with type 2 and position 5 match.
            if(this.type == itemObj.type && this.position == itemObj.position) return true;
            else return false;
        }
        else return false;
    }

    //
    // Parcelable
    //
    public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {

        @Override
        public LineItem createFromParcel(Parcel in) {

            return new LineItem(in);
        }

        @Override
        public LineItem[] newArray(int size) {

            return new LineItem[size];
        }
    };

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(sectionManager);
        dest.writeInt(sectionFirstPosition);
        // isHeader goes as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte((byte)(isHeader ? 1 : 0));

        dest.writeString(text);

        dest.writeString(displayname);
        dest.writeString(id);
        dest.writeString(date);
        // The Uri is written together with its class name, so the reader passes Uri's class loader
        // to rebuild it.
        dest.writeParcelable(uri, flags);
        dest.writeString(duration);
        dest.writeInt(headerNum);
        dest.writeInt(type);
        dest.writeInt(position);
        dest.writeString(path);
        dest.writeInt(pageCount);
    }

    /**
     * Reads in exactly writeToParcel's order; a new field must be added at the same place in both.
     */
    protected LineItem(Parcel in) {

        sectionManager = in.readInt();
        sectionFirstPosition = in.readInt();
        isHeader = in.readByte() != 0;

        text = in.readString();

        displayname = in.readString();
        id = in.readString();
        date = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        duration = in.readString();
        headerNum = in.readInt();
        type = in.readInt();
        position = in.readInt();
        path = in.readString();
        pageCount = in.readInt();
    }
}
