/*
 * Reports whether the given user is the one logged in by comparing object ids, and returns false
 * when either the signed-in user or the argument is null.
 */
package app.phonebind;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

public class CurrentUserChecker {

    public static boolean isCurrentUser(AVUser user) {

        AVObject currentUser = AVUser.getCurrentUser();
        if (currentUser == null || user == null) {

            return false;
        }

        String currentUserId = currentUser.getObjectId();
        String userId = user.getObjectId();

        if (currentUserId.equals(userId)) {

            return true;
        } else {

            return false;
        }
    }
}
