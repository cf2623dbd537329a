/*
 * Shows a leaderboard of at most 50 users, ordered by their reputation field from highest to
 * lowest. onCreate wires the back button and a RecyclerView, then queryRank fetches the users in
 * the background. The callback sorts the result, trims it, replaces userList and notifies the
 * adapter. Each row shows the rank, name, reputation and avatar, and tapping a row opens that
 * user's introduction.
 */
package xjsj.leanmeettwo.reputation_rank;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;

/**
 * 声望榜：按 _User.reputation 从高到低排出玩家
 */
public class RepRankActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used both as the server query limit and as the local trim length.
     */
    private static final int RANK_SIZE = 50;

    ImageButton ib_back;
    RecyclerView rv_list;
    /**
     * Starts empty, so the list shows no rows until the query returns. The callback replaces it
     * rather than adding to it.
     */
    List<AVUser> userList = new ArrayList<>();
    RankAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rep_rank);
        ib_back = (ImageButton) findViewById(R.id.activity_rep_rank_ib_back);
        rv_list = (RecyclerView) findViewById(R.id.activity_rep_rank_rv_list);
        ib_back.setOnClickListener(this);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter = new RankAdapter());
        queryRank();
    }

    private void queryRank() {
        AVQuery<AVUser> query = new AVQuery<>("_User");
        query.orderByDescending("reputation");
        query.limit(RANK_SIZE);
        query.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                // On error the failure is reported and the current list stays as it was.
                if (e != null) {
                    ErrorUtils.responseLcError(e, "RepRankActivity : query users failed");
                    return;
                }
                // The subtraction gives a descending order: with u1 at 120 and u2 at 80, the
                // result is -40, so u1 comes first.
                Collections.sort(list, new Comparator<AVUser>() {
                    @Override
                    public int compare(AVUser u1, AVUser u2) {
                        return u2.getInt("reputation") - u1.getInt("reputation");
                    }
                });
                // Trims to 50 entries. subList returns a view backed by the fetched list, not a
                // copy.
                userList = list.size() > RANK_SIZE ? list.subList(0, RANK_SIZE) : list;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_rep_rank_ib_back) {
            onBackPressed();
        }
    }

    class RankAdapter extends RecyclerView.Adapter<RankAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(RepRankActivity.this).inflate(R.layout.item_rep_rank, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final AVUser user = userList.get(position);
            // Ranks are 1-based, so the first row reads 1.
            holder.tv_rank.setText(String.valueOf(position + 1));
            holder.tv_name.setText(user.getUsername());
            holder.tv_reputation.setText("声望 " + user.getInt("reputation"));
            AVFile image = user.getAVFile("image");
            // Both branches set an image, so a recycled row never keeps the previous user's
            // avatar.
            if (image != null) {
                CloudUtils.loadThumbImageByUrl(RepRankActivity.this, holder.civ_image, image.getUrl());
            } else {
                holder.civ_image.setImageResource(R.drawable.lampmeet_logo_normal);
            }
            // The listener is set again on every bind so it captures the user now shown in this
            // row.
            holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloudUtils.showPersonIntroduction(RepRankActivity.this, user.getObjectId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return userList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_layout;
            TextView tv_rank;
            CircleImageView civ_image;
            TextView tv_name;
            TextView tv_reputation;

            MyViewHolder(View itemView) {
                super(itemView);
                ll_layout = (LinearLayout) itemView.findViewById(R.id.item_rep_rank_ll_layout);
                tv_rank = (TextView) itemView.findViewById(R.id.item_rep_rank_tv_rank);
                civ_image = (CircleImageView) itemView.findViewById(R.id.item_rep_rank_civ_image);
                tv_name = (TextView) itemView.findViewById(R.id.item_rep_rank_tv_name);
                tv_reputation = (TextView) itemView.findViewById(R.id.item_rep_rank_tv_reputation);
            }
        }
    }
}
