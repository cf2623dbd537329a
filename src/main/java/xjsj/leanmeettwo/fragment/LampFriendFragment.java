/*
 * Shows the logged-in user's friends as a list and opens a friend's profile when a row is tapped.
 * friendHandler, registered through UIUtils, reloads on login and on user-data updates, empties
 * the list on logout, and on the finish code shows the friend list cached in ShareUtils.
 * loadFriendList goes straight to an empty list when the user has no friend ids. Otherwise it
 * starts a load in UserInfoUtils, handing over friendHandler and MSG_FINISH_LOAD_FRIEND.
 */
package xjsj.leanmeettwo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.ShareUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;

/**
 * 灯友页：当前用户的好友列表，点开看对方资料
 */
public class LampFriendFragment extends Fragment {
    /**
     * These are what-codes sent to this fragment through the friend handler in UIUtils; 6 is the
     * code handed to UserInfoUtils for the end of the load.
     */
    public static final int MSG_ON_LOGIN = 3;
    public static final int MSG_ON_LOGOUT = 4;
    public static final int MSG_ON_USER_DATA_UPDATED = 5;
    static final int MSG_FINISH_LOAD_FRIEND = 6;

    View v;
    RecyclerView rv_list;
    TextView tv_tips;
    /**
     * Replaced as a whole by showFriendList and never edited in place; the adapter reads it
     * directly.
     */
    List<AVUser> friendList = new ArrayList<>();
    FriendAdapter mAdapter;

    Handler friendHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_LOGIN:
                case MSG_ON_USER_DATA_UPDATED:
                    loadFriendList();
                    break;
                case MSG_ON_LOGOUT:
                    showFriendList(new ArrayList<AVUser>());
                    break;
                case MSG_FINISH_LOAD_FRIEND:
                    showFriendList(ShareUtils.getInstance().getFriendList());
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.pager_lamp_friend, container, false);
        rv_list = (RecyclerView) v.findViewById(R.id.pager_lamp_friend_rv_list);
        tv_tips = (TextView) v.findViewById(R.id.pager_lamp_friend_tv_tips);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter = new FriendAdapter());
        // Registered so that login, logout and profile updates elsewhere can reach this fragment.
        UIUtils.setFriendFragHandler(friendHandler);
        loadFriendList();
        return v;
    }

    private void loadFriendList() {
        AVUser user = AVUser.getCurrentUser();
        // Being logged out, having no friendIdList or having an empty one all lead to the empty
        // state without starting a load.
        List friendIdList = user == null ? null : user.getList("friendIdList");
        if (friendIdList == null || friendIdList.isEmpty()) {
            showFriendList(new ArrayList<AVUser>());
            return;
        }
        UserInfoUtils.getInstance().getFriendListToLocal(friendHandler, MSG_FINISH_LOAD_FRIEND);
    }

    private void showFriendList(List<AVUser> list) {
        // A null list becomes empty, so the adapter count and the tips check never see null.
        friendList = list == null ? new ArrayList<AVUser>() : list;
        mAdapter.notifyDataSetChanged();
        if (!friendList.isEmpty()) {
            tv_tips.setVisibility(View.INVISIBLE);
            return;
        }
        tv_tips.setVisibility(View.VISIBLE);
        // The empty-state text tells being logged out apart from having no friends yet.
        tv_tips.setText(AVUser.getCurrentUser() == null ? "登录后才能看到灯友哦~" : "还没有灯友，去遇灯结识新朋友吧~");
    }

    class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_friend, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final AVUser friend = friendList.get(position);
            holder.tv_name.setText(friend.getUsername());
            // Users without an image field get the default logo, which also replaces the picture
            // left in a recycled holder.
            AVFile image = friend.getAVFile("image");
            if (image != null) {
                CloudUtils.loadThumbImageByUrl(getActivity(), holder.civ_image, image.getUrl());
            } else {
                holder.civ_image.setImageResource(R.drawable.lampmeet_logo_normal);
            }
            // friend is final, so the click opens the profile of the user bound to this row when
            // it was bound.
            holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloudUtils.showPersonIntroduction(getActivity(), friend.getObjectId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return friendList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_layout;
            CircleImageView civ_image;
            TextView tv_name;

            MyViewHolder(View itemView) {
                super(itemView);
                ll_layout = (LinearLayout) itemView.findViewById(R.id.item_friend_ll_layout);
                civ_image = (CircleImageView) itemView.findViewById(R.id.item_friend_civ_image);
                tv_name = (TextView) itemView.findViewById(R.id.item_friend_tv_name);
            }
        }
    }
}
