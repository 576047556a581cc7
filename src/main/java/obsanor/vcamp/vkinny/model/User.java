/*
 * Plain Serializable record of a user's number, name, group, job grade and profile image path;
 * Video keeps lists of these and parcels them through Java serialization.
 */
package obsanor.vcamp.vkinny.model;

public class User implements java.io.Serializable {

    public int userSeq;

    public String userName;

    public String userGroupName;

    public String userJobGradeName;

    public String userProfileImagePath;

    public User(int userSeq, String  userName, String userGroupName, String userJobGradeName, String userProfileImagePath){

        this.userSeq = userSeq;
        this.userName = userName;
        this.userGroupName = userGroupName;
        this.userJobGradeName = userJobGradeName;
        this.userProfileImagePath = userProfileImagePath;
    }

}
