/*
 * Lets the user look up accounts by name and browse the matches. A search click hands the trimmed
 * text to SearchUserPresenter and shows a progress dialog that the back key cannot close. When the
 * query returns, the presenter calls showSearchUserList, which swaps in the list, refreshes the
 * adapter and closes the dialog. Each row shows a name and a thumbnail loaded after a short delay,
 * and a click opens that user's introduction with the add button enabled.
 */
package xjsj.leanmeettwo.function.search_user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.identify.IntroductionActivity;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class SearchUserActivity extends Activity implements View.OnClickListener{
	ImageButton ib_back,ib_search;
	EditText et_search;
	RecyclerView rv_user_list;
	SearchUserAdapter mAdapter;
	SearchUserPresenter sup;
	ProgressDialog progressDialog;
	/**
	 * Main-thread handler used only to delay thumbnail loads in the adapter.
	 */
	Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_user);
		initView();
		initData();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.activity_search_user_ib_back);
		ib_search = (ImageButton) findViewById(R.id.activity_search_user_ib_search);
		et_search = (EditText) findViewById(R.id.activity_search_user_et_search);
		rv_user_list = (RecyclerView) findViewById(R.id.activity_search_user_rv_user_list);
	}

	private void initData() {
		ib_back.setOnClickListener(this);
		ib_search.setOnClickListener(this);
		// A grid with one span lays the rows out as a single column.
		rv_user_list.setLayoutManager(new GridLayoutManager(this,1));
		rv_user_list.setAdapter(mAdapter = new SearchUserAdapter());
		sup = new SearchUserPresenter(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.activity_search_user_ib_back:
				onBackPressed();
				break;
			case R.id.activity_search_user_ib_search:
				String content = et_search.getText().toString().trim();
				// Blank or all-space input stops here with a toast, so no query starts and the
				// dialog stays hidden.
				if (content.isEmpty()){
					UIUtils.showToastCenter("请输入用户名");
					return;
				}
				progressDialog.show();
				sup.searchUserByName(content);
				break;
		}
	}

	public void showSearchUserList(List<AVUser> userList){
		// The list reference is stored as given, and every row is redrawn.
		mAdapter.setUserList(userList);
		mAdapter.notifyDataSetChanged();
		progressDialog.cancel();
	}

	class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.MyViewHolder>{


		/**
		 * Null until the first search result arrives, and getItemCount reports zero until then.
		 */
		List<AVUser> userList;

		void setUserList(List<AVUser> userList) {
			this.userList = userList;
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(LayoutInflater.from(SearchUserActivity.this).inflate(R.layout.item_search_user_item,parent,false));
		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder, int position) {
			final AVUser user = userList.get(position);
			// Loads are staggered by position modulo 8 times 30 ms, which ranges from 0 to 210 ms;
			// position 10 waits 2 × 30 = 60 ms.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// skip a load whose holder shows another item now, or whose screen is gone
					if (isDestroyed() || holder.getAdapterPosition() != position) return;
					String thumbImageUrl = CloudUtils.getThumbImageUrl(user);
					// An empty URL skips the load and leaves the view's current image.
					if (!thumbImageUrl.isEmpty()){
						Glide.with(SearchUserActivity.this).load(thumbImageUrl).into(holder.civ_image);
					}
				}
			},position%8 * 30);
			holder.tv_name.setText(user.getUsername());

			holder.v_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchUserActivity.this, IntroductionActivity.class);
					// The object id identifies the user to show, and the flag asks that screen to
					// offer its add button.
					intent.putExtra("intent_key_owner_id", user.getObjectId());
					intent.putExtra("intent_key_add_button_exist", true);
					SearchUserActivity.this.startActivity(intent);
				}
			});
		}

		@Override
		public int getItemCount() {
			if (userList != null){
				return userList.size();
			}
			return 0;
		}

		class MyViewHolder extends RecyclerView.ViewHolder{

			View v_item;
			CircleImageView civ_image;
			TextView tv_name;

			MyViewHolder(View v) {
				super(v);
				this.v_item = v;
				civ_image = (CircleImageView) v.findViewById(R.id.item_search_user_civ_image);
				tv_name = (TextView) v.findViewById(R.id.item_search_user_tv_name);
			}
		}
	}


}
