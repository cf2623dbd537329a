/*
 * Shows another user's collected plants in a five-column grid, with a detail area for one plant's
 * image, name and introduction. initCollectList reads the names in the pond's "plantCollectList",
 * matches each against the plants stored locally through StoreDao, and keeps the matches in
 * plantBeanCollectList, which the inner adapter renders. The first row bound fills the detail area
 * and starts a fast shine on its icon. Tapping any row replaces the details and moves the shine,
 * cancelling the previous one through the adapter's shared preAnimator.
 */
package xjsj.leanmeettwo.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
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
import xjsj.leanmeettwo.utils.constants.Constants;

public class OtherPlantBookDialog extends ScaleDialog{
    private RecyclerView rv_plant_book;
    private ImageView iv_cancel;
    private CircleImageView civ_image;
    private TextView tv_name;
    private TextView tv_intro;
    private Context myContext;
    private AVObject pond;
    /**
     * Filled once by initCollectList before the adapter is attached; it stays empty when any of
     * its sources is missing.
     */
    private List<PlantBean> plantBeanCollectList = new ArrayList<>();
    private CollectAdapter collectAdapter;

    public static final int MSG_PLANT_BOOK_DIALOG_DISMISS = 1;
    //选中的index，默认为-1
    private int selectedIndex = -1;

    public OtherPlantBookDialog(Context context, AVObject pond) {
        super(context);
        myContext = context;
        Window window = getWindow();
        if (window != null){
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_plant_book);

        this.pond = pond;
        if (pond == null){
            dismiss();
        }
        initView();
        initData();
    }

    private void initView() {
        rv_plant_book = (RecyclerView) findViewById(R.id.dialog_plant_book_rv_plant_book);
        iv_cancel = (ImageView) findViewById(R.id.dialog_plant_book_iv_cancel);
        civ_image = (CircleImageView) findViewById(R.id.dialog_plant_book_civ_image);
        tv_name = (TextView) findViewById(R.id.dialog_plant_book_tv_plant_name);
        tv_intro = (TextView) findViewById(R.id.dialog_plant_book_tv_intro);
    }

    private void initData() {
        initCollectList();
        rv_plant_book.setLayoutManager(new GridLayoutManager(myContext,5));
        collectAdapter = new CollectAdapter();
        rv_plant_book.setAdapter(collectAdapter);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Example: two matched plants set selectedIndex to 0; no matches set it to -1.
        if (plantBeanCollectList != null && plantBeanCollectList.size() != 0){
            selectedIndex = 0;
        } else {
            selectedIndex = -1;
        }
    }

    private void initCollectList() {
        // Each early return below leaves plantBeanCollectList empty, so the grid shows no items
        // instead of failing.
        List<PlantBean> plantBeanList = StoreDao.getInstance().queryAllPlants(1);
        if (plantBeanList == null){
            return;
        }

        if (pond==null){
            return;
        }

        List<String> collectList = pond.getList("plantCollectList");
        if (collectList == null){
            return;
        }

        // For each collected name, the first stored plant with an equal name is added and the
        // inner loop stops, so the result follows the order of the collect list and unmatched
        // names are skipped. Example: collect list [A, C] and stored plants [A, B, C] give [A, C].
        // A name listed twice in the collect list adds its plant twice.
        for (int i=0;i<collectList.size();i++){
            for (int j=0;j<plantBeanList.size();j++){
                if (collectList.get(i).equals(plantBeanList.get(j).name)){
                    plantBeanCollectList.add(plantBeanList.get(j));
                    break;
                }
            }
        }
    }


    class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.MyViewHolder>{
        /**
         * preAnimator holds the shine running on the highlighted icon so the next selection can
         * cancel it. initialed makes the first-row setup run only once, because position 0 can be
         * bound again after scrolling or view recycling.
         */
        ObjectAnimator preAnimator;
        boolean initialed = false;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(myContext).inflate(R.layout.item_collect,parent,false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final PlantBean pb = plantBeanCollectList.get(position);
            // The icon is decoded from the file named by iconName under Constants.storagePath on
            // every bind.
            holder.civ_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath+pb.iconName));
            holder.tv_name.setText(pb.name);

            if (position == 0 && !initialed){
                preAnimator = EffectUtils.shineAnimateFast(holder.civ_image);
                civ_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath+pb.iconName));
                tv_name.setText(pb.name);
                tv_intro.setText(pb.introduction);
                initialed = true;
            }

            // The listener captures this bind's plant and holder; setOnClickListener replaces any
            // earlier listener, so a recycled view always reports the plant it currently shows.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    civ_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath+pb.iconName));
                    tv_name.setText(pb.name);
                    tv_intro.setText(pb.introduction);
                    if (preAnimator != null) {
                        preAnimator.cancel();
                    }
                    preAnimator = EffectUtils.shineAnimateFast(holder.civ_image);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the list's current size, which is fixed once initCollectList has
            // run.
            return plantBeanCollectList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            View item;
            CircleImageView civ_image;
            TextView tv_name;
            public MyViewHolder(View itemView) {
                super(itemView);
                this.item = itemView;
                civ_image = (CircleImageView)itemView.findViewById(R.id.item_collect_civ_image);
                tv_name = (TextView)itemView.findViewById(R.id.item_collect_tv_name);
            }
        }
    }
}
