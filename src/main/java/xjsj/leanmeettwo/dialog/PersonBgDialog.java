/*
 * Shows the person-page backgrounds from the local store in a two-column grid, sorted by bgIndex,
 * and lets the user preview or buy one. Tapping an image stores that background's bgIndex in
 * chosenBgIndex and fills the name and drip-price labels. The try and use buttons then post
 * MSG_UPDATE_BG to the person activity's handler with that index and a style string. Use first
 * checks the drip balance, puts bgIndex on the current cloud user and cuts the price, and stops
 * without a message if any of these steps fails.
 */
package xjsj.leanmeettwo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.PersonBgBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.person.PersonActivity;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class PersonBgDialog extends Dialog implements View.OnClickListener{
    private TextView tv_select_name;
    private RecyclerView rv_person_bg;
    private TextView tv_select_price;
    private TextView tv_try;
    private TextView tv_use;
    private Context myContext;
    private PersonBgAdapter mAdapter;
    private List<PersonBgBean> personBgBeanList;
    private ImageView iv_cancel;
    /**
     * Static, so it is shared by every instance and survives dismissal; the next dialog reopens on
     * the last chosen background. It starts at 1.
     */
    private static int chosenBgIndex=1;
    /**
     * @param context  上下文
     */
    public PersonBgDialog(Context context) {
        super(context);
        myContext = context;
        // A transparent window background lets only the shapes drawn by the layout show around the
        // content.
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_person_bg);
        // initView must run first, because initData sets listeners and adapters on the views it
        // finds.
        initView();
        initData();
    }

    private void initView() {
        rv_person_bg = (RecyclerView)findViewById(R.id.dialog_person_bg_rv_bg);
        tv_select_name = (TextView)findViewById(R.id.dialog_person_bg_tv_name);
        tv_select_price = (TextView)findViewById(R.id.dialog_person_bg_tv_drip);
        tv_try = (TextView)findViewById(R.id.dialog_person_bg_tv_try);
        tv_use = (TextView)findViewById(R.id.dialog_person_bg_tv_use);
        iv_cancel = (ImageView)findViewById(R.id.dialog_person_bg_iv_cancel);

    }

    private void initData() {
        //获取列表
        StoreDao dao = new StoreDao(UIUtils.getContext());
        // The order returned by the store is not relied on; sortBgList puts the list in order
        // before any position is used.
        personBgBeanList = dao.queryAllPersonBgs();
        //按背景序号对队列进行排序
        sortBgList();
        tv_use.setOnClickListener(this);
        tv_try.setOnClickListener(this);
        rv_person_bg.setLayoutManager(new GridLayoutManager(myContext,2));
        rv_person_bg.setAdapter(mAdapter = new PersonBgAdapter());
        iv_cancel.setOnClickListener(this);
        // The list position is taken as bgIndex minus one, which matches only when the sorted
        // indices run 1, 2, 3 with no gaps; for example, chosenBgIndex 3 shows position 2.
        showSelectedDetails(chosenBgIndex-1);
    }

    /**
     * Exchange sort, in place and ascending by bgIndex. For [3,1,2]: i=0, j=1 swaps to [1,3,2];
     * then i=1, j=2 swaps to [1,2,3]. With an empty or one-item list the outer loop does not run.
     */
    private void sortBgList() {
        for(int i = 0;i<personBgBeanList.size()-1;i++){
            for(int j =i+1;j<personBgBeanList.size();j++){
                if(personBgBeanList.get(i).bgIndex>personBgBeanList.get(j).bgIndex){
                    PersonBgBean bean = personBgBeanList.get(j);
                    personBgBeanList.set(j,personBgBeanList.get(i));
                    personBgBeanList.set(i,bean);
                }
            }
        }
    }

    /**
     * Linear search by bgIndex rather than by position. It returns null when no bean carries that
     * index, and the use branch treats null as a reason to stop.
     */
    private PersonBgBean getPersonBgBeanByIndex(int bgIndex) {
        for(PersonBgBean bean:personBgBeanList){
            if(bean.bgIndex==bgIndex){
                return bean;
            }
        }
        return null;
    }

    /**
     * 点击展示某个个人界面背景的详细信息
     * @param pos
     */
    private void showSelectedDetails(int pos) {
        // The bean's bgIndex is stored, not pos, so the later lookups in onClick go by index.
        chosenBgIndex = personBgBeanList.get(pos).bgIndex;
        tv_select_name.setText(personBgBeanList.get(pos).bgName);
        // String.valueOf is needed because setText with an int would be read as a string resource
        // id.
        tv_select_price.setText(String.valueOf(personBgBeanList.get(pos).dripPrice));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_person_bg_tv_try:
                //申请改变背景
                Message msg1 = Message.obtain();
                msg1.what=PersonActivity.MSG_UPDATE_BG;
                Bundle b1 = new Bundle();
                b1.putInt("key_bg_index",chosenBgIndex);
                b1.putString("key_chosen_style", "try");
                msg1.setData(b1);
                UIUtils.getPersonActivityHandler().sendMessage(msg1);
                dismiss();
                break;
            case R.id.dialog_person_bg_tv_use:
                //检查水滴是否足够使用
                PersonBgBean bean = getPersonBgBeanByIndex(chosenBgIndex);
                if(bean==null||!CloudUtils.isDripEnough(bean.dripPrice)){
                    break;
                }
                //如果足够使用的话
                AVUser user = AVUser.getCurrentUser();
                if(user==null)
                    break;
                // The index is put on the user before the drip is cut, so if cutDrip returns false
                // the field is already set on the user object, but no message is sent.
                user.put("bgIndex",chosenBgIndex);
                if(!CloudUtils.cutDrip(bean.dripPrice))
                    break;
                //进行操作
                Message msg = Message.obtain();
                msg.what=PersonActivity.MSG_UPDATE_BG;
                Bundle b = new Bundle();
                b.putInt("key_bg_index",chosenBgIndex);
                b.putString("key_chosen_style", "use");
                msg.setData(b);
                UIUtils.getPersonActivityHandler().sendMessage(msg);
                dismiss();
                break;
            case R.id.dialog_person_bg_iv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * riv_pre holds the currently enlarged image, so the next tap can shrink it back to scale 1.
     */
    class PersonBgAdapter extends RecyclerView.Adapter<PersonBgAdapter.MyViewHolder>{

        RoundedImageView riv_pre;
        @Override
        public PersonBgAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PersonBgAdapter.MyViewHolder(LayoutInflater.from(myContext).inflate(R.layout.item_person_bg,parent,false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The image is decoded from the storage path plus the bean's imageName each time a row
            // is bound.
            holder.riv_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath+personBgBeanList.get(position).imageName));
            holder.riv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time; the listener is replaced whenever the
                    // holder is rebound.
                    showSelectedDetails(position);
                    //调大变成被选中的效果
                    if(riv_pre!=null){
                        riv_pre.setScaleX(1);
                        riv_pre.setScaleY(1);
                    }
                    holder.riv_image.setScaleX(1.3f);
                    holder.riv_image.setScaleY(1.3f);
                    riv_pre = holder.riv_image;
                }
            });
            // Only while nothing is highlighted, the first item is enlarged as the default
            // selection.
            if(riv_pre==null&&position==0){
                holder.riv_image.setScaleX(1.3f);
                holder.riv_image.setScaleY(1.3f);
                riv_pre = holder.riv_image;
            }
        }

        @Override
        public int getItemCount() {
            return personBgBeanList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            View item;
            RoundedImageView riv_image;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.item = itemView;
                riv_image = (RoundedImageView) item.findViewById(R.id.item_person_bg_riv_image);
            }
        }
    }
}
