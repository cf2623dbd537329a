/*
 * Runs the username search in the background and passes the result to the search screen.
 */
package xjsj.leanmeettwo.function.search_user;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;

import java.util.List;

import xjsj.leanmeettwo.utils.ErrorUtils;

public class SearchUserPresenter {
	SearchUserData sud = new SearchUserData();
	SearchUserActivity searchUserView;

	SearchUserPresenter(SearchUserActivity sua) {
		searchUserView = sua;

	}

	public void searchUserByName(String name) {

		AVQuery<AVUser> query = new AVQuery<>("_User");
		// Matches usernames that contain the text anywhere, so "an" matches "dan" and "anna".
		query.whereContains("username", name);
		query.findInBackground(new FindCallback<AVUser>() {
			@Override
			public void done(List<AVUser> list, AVException e) {
				if (e == null) {
					if (list != null) {
						sud.setUserlist(list);
					}
				} else {
					ErrorUtils.responseLcError(e);
				}
				// Called on success and on error alike, so the progress dialog always closes;
				// after an error or a null list, the previous result is shown again.
				searchUserView.showSearchUserList(sud.getUserlist());
			}
		});
	}
}
