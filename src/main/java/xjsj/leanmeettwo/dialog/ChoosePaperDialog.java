/*
 * Shows the stored papers in a two-column grid, sorted by ascending paperIndex, with a tick on the
 * chosen one. The constructor makes the window background transparent, inflates the layout, binds
 * the views and then loads the data. initData takes the starting selection from
 * LayLampFragment.chosenPaperIndex. When an item is tapped, CloudUtils checks the user's drip
 * balance first. If the balance is enough, the dialog records the position, sends
 * MSG_FINISH_CHOOSE_PAPER with that position to the lay-fragment handler and rebinds the grid. The
 * cancel icon only dismisses the dialog.
 */
package xjsj.leanmeettwo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.PaperBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.fragment.LayLampFragment;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class ChoosePaperDialog extends Dialog implements View.OnClickListener {
    /**
     * Static, so every instance of this dialog shares it and it outlives dismissal. -1 means no
     * row shows the tick. Each new dialog overwrites it with the fragment's index.
     */
    private static int chosen = -1;

    private Context myContext;
    private RecyclerView rv_paper;
    private ImageView iv_cancel;
    private List<PaperBean> paperBeanList;
    private PaperAdapter mAdapter;

    public ChoosePaperDialog(Context context) {
        super(context);
        this.myContext = context;

        // requireNonNull throws NullPointerException at once if the dialog has no window.
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_choose_paper);

        initView();
        initData();
    }

    private void initView() {
        rv_paper = (RecyclerView) findViewById(R.id.dialog_choose_paper_rv_plant);
        iv_cancel = (ImageView) findViewById(R.id.dialog_choose_paper_iv_cancel);
    }

    private void initData() {
        // The value is compared against adapter positions in the sorted list, the same kind of
        // value the click handler sends back.
        chosen = LayLampFragment.chosenPaperIndex;
        StoreDao storeDao = new StoreDao(UIUtils.getContext());
        paperBeanList = storeDao.queryAllPapers();
        // Sorting happens before the adapter is attached, so the first bind already sees the final
        // order and the positions the fragment receives refer to it.
        sortPaper();
        rv_paper.setLayoutManager(new GridLayoutManager(myContext, 2));
        mAdapter = new PaperAdapter();
        rv_paper.setAdapter(mAdapter);

        iv_cancel.setOnClickListener(this);

    }

    /**
     * Sorts in place by exchange, with about n²/2 comparisons. Equal indexes are never swapped. An
     * empty or one-element list skips the outer loop. Example with indexes [3,1,2]: i=0 swaps with
     * j=1 to give [1,3,2]; then i=1 swaps with j=2 to give [1,2,3].
     */
    private void sortPaper() {
        for (int i = 0; i < paperBeanList.size() - 1; i++) {
            for (int j = i + 1; j < paperBeanList.size(); j++) {
                if (paperBeanList.get(i).paperIndex > paperBeanList.get(j).paperIndex) {
                    PaperBean paperBean = paperBeanList.get(j);
                    paperBeanList.set(j, paperBeanList.get(i));
                    paperBeanList.set(i, paperBean);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_choose_paper_iv_cancel:
                dismiss();
                break;
        }
    }

    class PaperAdapter extends RecyclerView.Adapter<PaperAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(myContext).inflate(R.layout.item_paper, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The icon is decoded from storagePath plus iconName on every bind. decodeFile returns
            // null for a missing or unreadable file, which leaves the image empty.
            Bitmap bitmap = BitmapFactory.decodeFile(Constants.storagePath + paperBeanList.get(position).iconName);
            holder.civ_image.setImageBitmap(bitmap);
            holder.civ_image.setBackgroundResource(R.drawable.shape_dialog_icon_paper_corner);
            holder.tv_name.setText(paperBeanList.get(position).paperName);
            holder.tv_intro.setText(paperBeanList.get(position).dripPrice + "雨露");
            // Visibility is set in both branches because a recycled holder keeps the tick state of
            // the row it showed before.
            if (chosen == position) {
                holder.iv_chosen.setVisibility(View.VISIBLE);
            } else {
                holder.iv_chosen.setVisibility(View.INVISIBLE);
            }

            holder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If there is not enough drip, the handler returns without changing the
                    // selection or messaging the fragment.
                    if (!CloudUtils.isDripEnough(paperBeanList.get(position).dripPrice)) {
                        return;
                    }
                    // The position captured at bind time still matches the list, because the list
                    // is not changed after initData.
                    chosen = position;
                    Message message = Message.obtain();
                    message.what = LayLampFragment.MSG_FINISH_CHOOSE_PAPER;
                    Bundle bundle = new Bundle();
                    bundle.putInt("intent_key_paper_index", position);
                    message.setData(bundle);
                    UIUtils.getLayFragHandler().sendMessage(message);
                    // Rebinding every row hides the old tick and shows the new one. The dialog
                    // stays open after a pick.
                    mAdapter.notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return paperBeanList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            CircleImageView civ_image;
            TextView tv_name;
            TextView tv_intro;
            ImageView iv_chosen;
            View v;

            public MyViewHolder(View itemView) {
                super(itemView);
                v = itemView;
                civ_image = (CircleImageView) v.findViewById(R.id.item_paper_civ_image);
                tv_name = (TextView) v.findViewById(R.id.item_paper_tv_name);
                tv_intro = (TextView) v.findViewById(R.id.item_paper_tv_introduction);
                iv_chosen = (ImageView) v.findViewById(R.id.item_paper_iv_chosen);
            }
        }
    }
}
