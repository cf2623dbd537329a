/*
 * Holds the last user list from a search; null until a search returns a non-null list.
 */
package xjsj.leanmeettwo.function.search_user;

import com.avos.avoscloud.AVUser;

import java.util.List;

public class SearchUserData {
	List<AVUser> userlist;

	public void setUserlist(List<AVUser> userlist) {
		this.userlist = userlist;
	}

	public List<AVUser> getUserlist() {
		return userlist;
	}
}
