/*
 * Holds one notification: message, read state, dates and a raw customData string. The constructor
 * sets only message and date; seq, readState, sendDate and customData stay 0 or null until
 * assigned.
 */
package obsanor.vcamp.vkinny.model;

public class VKNotification {

    public int seq;

    public String message;

    public String readState;

    public String date;

    public long sendDate;

    public String customData;

    /**
     * Custom Data 변환시 사용
     */
    public class CustomData{

        public String type;

        public String title;

        public int seq;

        public int videoSeq;

    }

    public VKNotification(String message, String date){

        this.message = message;
        this.date = date;
    }

}
