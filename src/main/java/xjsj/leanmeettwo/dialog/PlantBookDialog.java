/*
 * Shows the plants the player has collected in a five-column grid, with a detail panel for one
 * selected plant. initCollectList keeps the plants from the store's queryAllPlants(1) whose name
 * appears in the pond's plantCollectList, in the order of that list. The adapter fills the panel's
 * image, name and introduction for the first item on its first bind and for any item tapped. It
 * also runs a shine animation on the chosen icon and cancels the previous one. mHandler dismisses
 * the dialog when it receives MSG_PLANT_BOOK_DIALOG_DISMISS.
 */
package xjsj.leanmeettwo.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.PlantBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.ShareUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class PlantBookDialog extends ScaleDialog implements View.OnClickListener {
    public static final int MSG_PLANT_BOOK_DIALOG_DISMISS = 1;
    //图鉴种子列表
    private List<PlantBean> plantBeanCollectList = new ArrayList<>();
    private RecyclerView rv_plant_book;
    private CollectAdapter collectAdapter;
    private ImageView iv_cancel;
    CircleImageView civ_image;
    TextView tv_name;
    TextView tv_intro;




    /**
     * Set by initData: -1 when the collection is empty, otherwise 0.
     */
    int selectedIndex =-1;//指的是当前图鉴列表中选中的项目
    private Context myContext;
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==MSG_PLANT_BOOK_DIALOG_DISMISS){
                dismiss();
            }
            // Returning false means the message is not marked as handled by the callback.
            return false;
        }
    });

    public PlantBookDialog(Context context){
        super(context);
        this.myContext = context;
        Window window = getWindow();
        // Unlike the other dialogs, this one guards against getWindow returning null.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_plant_book);
        initView();
        initData();
    }

    private void initView() {
        rv_plant_book = (RecyclerView)findViewById(R.id.dialog_plant_book_rv_plant_book); 
        iv_cancel = (ImageView)findViewById(R.id.dialog_plant_book_iv_cancel);
        civ_image = (CircleImageView)findViewById(R.id.dialog_plant_book_civ_image);
        tv_name = (TextView)findViewById(R.id.dialog_plant_book_tv_plant_name);
        tv_intro = (TextView)findViewById(R.id.dialog_plant_book_tv_intro);
    }

    private void initData() {
        //加载图鉴信息
        initCollectList();
        //初始化列表
        rv_plant_book.setLayoutManager(new GridLayoutManager(myContext,5));
        collectAdapter = new CollectAdapter();
        rv_plant_book.setAdapter(collectAdapter);
        //设置关闭按钮事件
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //设置默认选中
        if(plantBeanCollectList==null||plantBeanCollectList.size()==0){
            selectedIndex=-1;
        }else {
            selectedIndex = 0;
        }
    }

    private void initCollectList() {
        StoreDao dao = StoreDao.getInstance();
        List<PlantBean> beanList = dao.queryAllPlants(1);
        AVObject object = ShareUtils.getInstance().getAVPond();
        // Each early return leaves the collection empty, so selectedIndex ends at -1.
        if(beanList==null){
            return;
        }
        if(object==null){
            return;
        }
        List<String> collectList = object.getList("plantCollectList");
        if(collectList==null){
            return;
        }
        // For each collected name, the first plant with an equal name is added, and break stops
        // the search there. For example, names [a, c] over plants [a, b, c] give [a, c]. A name
        // that is listed twice adds its plant twice.
        for(int i  =0;i<collectList.size();i++){
            for(int j = 0;j<beanList.size();j++){
                if(collectList.get(i).equals(beanList.get(j).name)){
                    plantBeanCollectList.add(beanList.get(j));
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_plant_book_iv_cancel:
                dismiss();
                break;
        }
    }


    class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.MyViewHolder>{
        ObjectAnimator preAnimator;
        CircleImageView preCheckedView;
        /**
         * Guards the default fill so it happens once; rebinding position 0 after scrolling does
         * not reset the panel or restart the animation.
         */
        boolean initialed = false;
        @Override
        public CollectAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CollectAdapter.MyViewHolder(LayoutInflater.from(myContext).inflate(R.layout.item_collect,parent,false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final PlantBean pb = plantBeanCollectList.get(position);
            holder.civ_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath+pb.iconName));
            holder.tv_name.setText(pb.name);
            if(position==0&&!initialed){
                preAnimator = EffectUtils.shineAnimateFast(holder.civ_image);
                // These are the dialog's panel views, not the holder's fields of the same names.
                civ_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath+pb.iconName));
                tv_name.setText(pb.name);
                tv_intro.setText(pb.introduction);
                preCheckedView = holder.civ_image;
                initialed = true;
            }
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置点击之后动画
                    civ_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath+pb.iconName));
                    tv_name.setText(pb.name);
                    tv_intro.setText(pb.introduction);
                    // The old animation is cancelled and its icon set back to full alpha before
                    // the new icon starts shining, so only one icon animates at a time.
                    if(preAnimator!=null)preAnimator.cancel();
                    if(preCheckedView!=null)preCheckedView.setAlpha(1);
                    preAnimator = EffectUtils.shineAnimateFast(holder.civ_image);
                    preCheckedView = holder.civ_image;
                }
            });

        }

        @Override
        public int getItemCount() {
            return plantBeanCollectList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            View item;
            CircleImageView civ_image;
            TextView tv_name;
            public MyViewHolder(View itemView) {
                super(itemView);
                this.item = itemView;
                this.civ_image = (CircleImageView) item.findViewById(R.id.item_collect_civ_image);
                this.tv_name = (TextView) item.findViewById(R.id.item_collect_tv_name);
            }
        }
    }

}
