/*
 * Shows a shop as a dialog: the constructor picks this shop's goods out of every good in StoreDao
 * by the index values it is given, lists them in a four-column grid and shows the selected one's
 * icon, name, coin price and drip price in a detail panel. Tapping a grid cell sets selectedIndex
 * and refreshes the panel. The buy button reads the typed amount, charges amount times coin price
 * through CloudUtils and, on success, adds the goods to the user through UserInfoUtils.
 * selectedIndex is shared by the adapter, the panel and the buy handler, with -1 meaning nothing
 * is selected.
 */
package xjsj.leanmeettwo.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class ShopDialog extends ScaleDialog implements View.OnClickListener {
	private Context myContext;
	TextView tv_shop_name;
	CircleImageView pre_check_view;
	EditText et_buy_num;
	String shopName;
	
	private RecyclerView rv_goods;
	private ImageView iv_cancel;
	
	CircleImageView civ_image;
	TextView tv_name;
	TextView tv_coin_value;
	TextView tv_drip_value;
	
	Button btn_buy;
	/**
	 * Position in shopGoodsList of the good shown in the detail panel and bought by the buy
	 * button; it is -1 when the list is empty.
	 */
	int selectedIndex = -1;
	
	public static final int MSG_HARVEST_DIALOG_DISMISS = 1;
	public static final int MSG_HARVEST_DIALOG_UPDATE = 2;
	public static final int MSG_ON_SUCCESS_SALE = 3;
	
	/**
	 * Message code 1 closes the dialog and code 2 reloads the goods and redraws the grid and
	 * panel; any other code is ignored. Returning false lets the Handler's own handleMessage run
	 * as well.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case MSG_HARVEST_DIALOG_DISMISS:
					dismiss();
					break;
				case MSG_HARVEST_DIALOG_UPDATE:
					// The reload takes every good StoreDao holds, not only the indexes this shop
					// was built with.
					shopGoodsList = StoreDao.getInstance().queryAllGoodses();
					harvestAdapter.notifyDataSetChanged();
					showGoodsDetails();
					break;
			}
			return false;
		}
	});
	
	private HarvestAdapter harvestAdapter;
	List<GoodBean> allGoodsList = new ArrayList<>();
	List<GoodBean> shopGoodsList = new ArrayList<>();
	public ShopDialog(Context context,final String shopName,int[] goodsIndexList) {
		super(context);
		myContext = context;
		Window window = getWindow();
		if(window != null){
			window.setBackgroundDrawableResource(android.R.color.transparent);//设置对话框以外的区域为透明色
		}
		setContentView(R.layout.dialog_shop);
		this.shopName = shopName;
		// Goods must be loaded before initData, since the adapter size and the first selection
		// both read shopGoodsList.
		initShopGoods(goodsIndexList);
		initView();
		initData();
	}
	
	/**
	 * Keeps the order of goodsIndexList: for indexes {4, 1} the list holds the good with index 4,
	 * then the one with index 1. An index with no matching good adds nothing, and an index
	 * repeated in the array adds its good twice.
	 */
	private void initShopGoods(int[] goodsIndexList){
		this.allGoodsList = StoreDao.getInstance().queryAllGoodses();
		for(int index:goodsIndexList){
			for(GoodBean good:allGoodsList){
				if(good.index == index){
					shopGoodsList.add(good);
				}
			}
		}
	}
	
	private void initView() {
		tv_shop_name = findViewById(R.id.dialog_shop_tv_shop_name);
		rv_goods= findViewById(R.id.dialog_shop_rv_goods);
		iv_cancel= findViewById(R.id.dialog_shop_iv_cancel);
		civ_image = findViewById(R.id.layout_goods_details_civ_image);
		tv_name = findViewById(R.id.layout_goods_details_tv_name);
		tv_coin_value = findViewById(R.id.layout_goods_details_tv_coin_value);
		tv_drip_value = findViewById(R.id.layout_goods_details_tv_drip_value);
		
		et_buy_num = findViewById(R.id.dialog_shop_et_buy_num);
		btn_buy = findViewById(R.id.dialog_shop_btn_buy);
	}
	
	private void initData() {
		tv_shop_name.setText(shopName);
		rv_goods.setLayoutManager(new GridLayoutManager(myContext,4));
		rv_goods.setAdapter(harvestAdapter = new HarvestAdapter());
		
		btn_buy.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
		
		// Selecting the first good fills the panel at once and matches the highlight the adapter
		// starts on position 0.
		if(shopGoodsList == null || shopGoodsList.size() == 0){
			selectedIndex = -1;
		} else {
			selectedIndex = 0;
		}
        Log.d("goods_dialog", "shopGoodsList.size() is " + shopGoodsList.size());
		showGoodsDetails();
	}
	
	private void showGoodsDetails(){
		// Falls back to the logo and zero prices when nothing is selected or the index is past the
		// end, e.g. after a reload that shrank the list.
		if(selectedIndex == -1 || selectedIndex >= shopGoodsList.size()){
			civ_image.setImageDrawable(myContext.getResources().getDrawable(R.drawable.lampmeet_logo_normal));
			tv_name.setText("");
			tv_coin_value.setText("0");
			tv_drip_value.setText("0");
		} else {
			GoodBean goodBean = shopGoodsList.get(selectedIndex);
			// Icons are read by file name from under Constants.storagePath; decodeFile gives null
			// when the file cannot be decoded.
			civ_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + goodBean.getIconName()));
			tv_name.setText(goodBean.getName());
			tv_coin_value.setText(String.valueOf(goodBean.getCoinPrice()));
			tv_drip_value.setText(String.valueOf(goodBean.dripPrice));
		}
	}
	
	@Override
	public void onClick(View v) {
        Log.d("shop_btn_buy", "onClick " );
		switch (v.getId()){
			case R.id.dialog_shop_iv_cancel:
				dismiss();
				break;
			case R.id.dialog_shop_btn_buy:
			    if (selectedIndex < 0 || selectedIndex >= shopGoodsList.size()) {
			        break;
			    }
			    int num;
			    try {
			        // Integer.valueOf accepts a leading minus sign, so a negative amount parses
			        // here and is refused just below.
			        num = Integer.valueOf(et_buy_num.getText().toString());
			    } catch (NumberFormatException e) {
			        // empty or non-numeric amount
			        break;
			    }
			    if (num < 0) {
			        break;
			    }
			    // Multiplies in long so a large amount cannot wrap: 3 units at 20 coins cost 60,
			    // while 100000000 units at 50 coins give 5000000000, above Integer.MAX_VALUE,
			    // which the next check refuses along with any negative total.
			    long totalCost = (long) num * shopGoodsList.get(selectedIndex).coinPrice;
			    if (totalCost < 0 || totalCost > Integer.MAX_VALUE) {
			        break;
			    }
			    int cost = (int) totalCost;
                Log.d("shop_btn_buy", "click button" );
                // The goods are added only if the coin check passes and cutCoin reports true;
                // otherwise nothing changes and no toast is shown.
                if (CloudUtils.isCoinEnough(cost)) {
                    Log.d("shop_btn_buy", "money enough" );
                    if (CloudUtils.cutCoin(getOwnerActivity(), cost)) {
                        Log.d("shop_btn_buy", "cut money" );


                        Toast.makeText(myContext,"得到" + num + "份" + shopGoodsList.get(selectedIndex).getName(),Toast.LENGTH_SHORT).show();
                        et_buy_num.setText("0");
                        // Adds num units to the user, keyed by the good's index field rather than
                        // its position in this list.
                        UserInfoUtils.getInstance().updateGood(shopGoodsList.get(selectedIndex).index, num);
                    }
                }
			    break;
			default:
		}
	}
	
	class HarvestAdapter extends RecyclerView.Adapter {
		
		/**
		 * Animator on the currently highlighted icon, kept so it can be cancelled when another
		 * cell is picked.
		 */
		ObjectAnimator preAnimator;
		/**
		 * Limits the automatic highlight of position 0 to its first bind, so rebinding that cell
		 * does not restart it.
		 */
		boolean initialed = false;
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(LayoutInflater.from(myContext).inflate(R.layout.item_goods,parent,false));
		}
		
		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder HOLDER, final int position) {
			MyViewHolder holder = (MyViewHolder) HOLDER;
			GoodBean goodBean = shopGoodsList.get(position);
			
			holder.civ_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + goodBean.getIconName()));
			holder.tv_name.setText(goodBean.getName());
			
			
			//初始化
			if(position == 0 && !initialed){
				preAnimator = EffectUtils.shineAnimateFast(holder.civ_image);
				pre_check_view = holder.civ_image;
				initialed = true;
			}
			
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {//选中新条目
					// position is the one captured when this row was bound.
					selectedIndex = position;
					showGoodsDetails();
					//原来的取消动画
					if (preAnimator != null){
						preAnimator.cancel();
						if(pre_check_view != null){
							pre_check_view.setAlpha(1.0f);
						}
					}
					//新的开始动画
					preAnimator = EffectUtils.shineAnimateFast(holder.civ_image);
					pre_check_view = holder.civ_image;
				}
			});
		}
		
		@Override
		public int getItemCount() {
			return shopGoodsList.size();
		}
		
		class MyViewHolder extends RecyclerView.ViewHolder{
			CircleImageView civ_image;
			TextView tv_name;
			View item;
			public MyViewHolder(View itemView) {
				super(itemView);
				item = itemView;
				civ_image = item.findViewById(R.id.item_goods_civ_image);
				tv_name = item.findViewById(R.id.item_goods_tv_name);
			}
		}
	}
}
