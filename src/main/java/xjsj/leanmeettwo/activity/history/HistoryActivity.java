/*
 * Shows three horizontal strips of saved records (collects, meets and lays), each read in full
 * from StoreDao into a list field and drawn by its own inner adapter over the shared item_history
 * layout. onCreate calls initView before initData, because initData wires listeners and adapters
 * onto the views initView looks up. The adapters read the activity's list fields on every bind and
 * count, so replacing a field and calling notifyDataSetChanged, as onRestart does, is enough to
 * refresh a strip. The edit labels open the per-category editing screens, and tapping an item
 * opens a detail screen with that record's fields as Intent extras.
 */
package xjsj.leanmeettwo.activity.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.CollectBean;
import xjsj.leanmeettwo.bean.LayBean;
import xjsj.leanmeettwo.bean.MeetBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.decoration.SpaceItemDecoration;
import xjsj.leanmeettwo.utils.UIUtils;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView rv_collect;
    RecyclerView rv_meet;
    RecyclerView rv_lay;

    TextView tv_collect;
    TextView tv_meet;
    TextView tv_lay;
    TextView tv_edit_meet;
    TextView tv_edit_lay;
    TextView tv_edit_collect;
    ImageButton ib_back;

    /**
     * These lists are replaced wholesale by onRestart, and the adapters keep no copy of their own,
     * so each bind reads whichever list object is current.
     */
    List<MeetBean> meetBeanList;
    List<LayBean> layBeanList;
    List<CollectBean> collectBeanList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // initView must run first, because initData sets listeners on the fields it fills, which
        // would otherwise still be null.
        initView();
        initData();
    }

    private void initView() {
        rv_collect = (RecyclerView) findViewById(R.id.activity_history_rv_collect_selector);
        rv_meet = (RecyclerView) findViewById(R.id.activity_history_rv_meet_selector);
        rv_lay = (RecyclerView) findViewById(R.id.activity_history_rv_lay_selector);

        tv_collect = (TextView) findViewById(R.id.activity_history_tv_collect);
        tv_meet = (TextView) findViewById(R.id.activity_history_tv_meet);
        tv_lay = (TextView) findViewById(R.id.activity_history_tv_lay);

        tv_edit_meet = (TextView) findViewById(R.id.activity_history_tv_edit_meet);
        tv_edit_lay = (TextView) findViewById(R.id.activity_history_tv_edit_lay);
        tv_edit_collect = (TextView) findViewById(R.id.activity_history_tv_edit_collect);

        ib_back = (ImageButton) findViewById(R.id.activity_history_ib_back);
    }

    private void initData() {
        ib_back.setOnClickListener(this);
        tv_edit_meet.setOnClickListener(this);
        tv_edit_lay.setOnClickListener(this);
        tv_edit_collect.setOnClickListener(this);

        StoreDao sd = StoreDao.getInstance();

        // A single decoration is built with the negative of the dp30 dimension in pixels and added
        // to all three lists below. getDimension returns a float that is cast before negating, so
        // 60.0f at density 2 becomes -60.
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(
                -(int)UIUtils.getResources().getDimension(R.dimen.dp30));
        // Each RecyclerView gets its own layout manager, because one LayoutManager instance cannot
        // be attached to two RecyclerViews at once.
        LinearLayoutManager llm_collect = new LinearLayoutManager(UIUtils.getContext());
        llm_collect.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager llm_meet = new LinearLayoutManager(UIUtils.getContext());
        llm_meet.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager llm_lay = new LinearLayoutManager(UIUtils.getContext());
        llm_lay.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The list is loaded before setAdapter, since getItemCount calls size() on it as soon as
        // the list lays out.
        collectBeanList = sd.queryAllCollects();
        rv_collect.addItemDecoration(spaceItemDecoration);
        rv_collect.setLayoutManager(llm_collect);
        CollectAdapter ca = new CollectAdapter();
        rv_collect.setAdapter(ca);

        meetBeanList = sd.queryAllMeets();
        rv_meet.addItemDecoration(spaceItemDecoration);
        rv_meet.setLayoutManager(llm_meet);
        MeetAdapter ma = new MeetAdapter();
        rv_meet.setAdapter(ma);

        layBeanList = sd.queryAllLays();
        rv_lay.addItemDecoration(spaceItemDecoration);
        rv_lay.setLayoutManager(llm_lay);
        LayAdapter la = new LayAdapter();
        rv_lay.setAdapter(la);


    }

    // 从编辑页回来时重新读取，删掉的记录不再显示
    @Override
    protected void onRestart() {
        super.onRestart();
        StoreDao sd = StoreDao.getInstance();
        collectBeanList = sd.queryAllCollects();
        meetBeanList = sd.queryAllMeets();
        layBeanList = sd.queryAllLays();
        // Only the list fields were swapped, and the adapters read them on each call, so a full
        // data-set notification is enough to rebind every strip.
        rv_collect.getAdapter().notifyDataSetChanged();
        rv_meet.getAdapter().notifyDataSetChanged();
        rv_lay.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The switch matches on the ids of the four views registered in initData. A click from any
        // other id falls through and does nothing.
        switch (v.getId()){
            case R.id.activity_history_ib_back:
                onBackPressed();
                break;
            case R.id.activity_history_tv_edit_collect:
                Intent intent_collect =  new Intent(HistoryActivity.this,MyCollectActivity.class);
                startActivity(intent_collect);
                break;
            case R.id.activity_history_tv_edit_meet:
                Intent intent_meet =  new Intent(HistoryActivity.this,MeetHistoryActivity.class);
                startActivity(intent_meet);
                break;
            case R.id.activity_history_tv_edit_lay:
                Intent intent_lay =  new Intent(HistoryActivity.this,LayHistoryActivity.class);
                startActivity(intent_lay);
                break;
        }
    }

    /**
     * Binds collect records. A tap opens the same detail screen as the meet strip, under the same
     * meet-content and meet-date keys, and adds the author id and name.
     */
    class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.MyViewHolder>{
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(HistoryActivity.this).inflate(
                    R.layout.item_history,parent,false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.tv_content.setText(collectBeanList.get(position).getContent());
            holder.tv_date.setText(collectBeanList.get(position).getDate());

            // Each bind of a recycled holder replaces its previous listener. The position is fixed
            // at bind time and is used to index collectBeanList when the tap happens.
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HistoryActivity.this,ShowMeetHistoryActivity.class);
                    intent.putExtra("intent_key_meet_content",collectBeanList.get(position).getContent());
                    intent.putExtra("intent_key_meet_date",collectBeanList.get(position).getDate());
                    intent.putExtra("intent_key_owner_id",collectBeanList.get(position).getAuthor_id());
                    intent.putExtra("intent_key_owner_name",collectBeanList.get(position).getAuthor_name());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the current list field, so after onRestart swaps the list the count follows
            // the new query result.
            return collectBeanList.size();
        }

        /**
         * ll_item is the whole inflated row, so the entire cell receives the tap, not just its
         * texts.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            View ll_item;
            TextView tv_content;
            TextView tv_date;
            MyViewHolder(View itemView) {
                super(itemView);
                ll_item = itemView;
                tv_content = (TextView) itemView.findViewById(R.id.item_history_tv_content);
                tv_date = (TextView) itemView.findViewById(R.id.item_history_tv_date);
            }
        }
    }

    /**
     * Same shape as CollectAdapter but over meetBeanList. Its taps send the content, date, owner
     * id and owner name extras to ShowMeetHistoryActivity.
     */
    class MeetAdapter extends RecyclerView.Adapter<MeetAdapter.MyViewHolder>{
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(HistoryActivity.this).inflate(
                    R.layout.item_history,parent,false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.tv_content.setText(meetBeanList.get(position).getContent());
            holder.tv_date.setText(meetBeanList.get(position).getDate());

            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HistoryActivity.this,ShowMeetHistoryActivity.class);
                    intent.putExtra("intent_key_meet_content",meetBeanList.get(position).getContent());
                    intent.putExtra("intent_key_meet_date",meetBeanList.get(position).getDate());
                    intent.putExtra("intent_key_owner_id",meetBeanList.get(position).getAuthor_id());
                    intent.putExtra("intent_key_owner_name",meetBeanList.get(position).getAuthor_name());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return meetBeanList.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            View ll_item;
            TextView tv_content;
            TextView tv_date;

            MyViewHolder(View itemView) {
                super(itemView);
                ll_item = itemView;
                tv_content = (TextView) itemView.findViewById(R.id.item_history_tv_content);
                tv_date = (TextView) itemView.findViewById(R.id.item_history_tv_date);

            }
        }
    }

    /**
     * Adapter over layBeanList. Its taps open ShowLayHistoryActivity with only the lay content and
     * date, and no author extras as in the other two strips.
     */
    class LayAdapter extends RecyclerView.Adapter<LayAdapter.MyViewHolder>{
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(HistoryActivity.this).inflate(
                    R.layout.item_history,parent,false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.tv_content.setText(layBeanList.get(position).getContent());
            holder.tv_date.setText(layBeanList.get(position).getDate());

            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HistoryActivity.this,ShowLayHistoryActivity.class);
                    intent.putExtra("intent_key_lay_content",layBeanList.get(position).getContent());
                    intent.putExtra("intent_key_lay_date",layBeanList.get(position).getDate());
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return layBeanList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            View ll_item;
            TextView tv_content;
            TextView tv_date;

            MyViewHolder(View itemView) {
                super(itemView);
                ll_item = itemView;
                tv_content = (TextView) itemView.findViewById(R.id.item_history_tv_content);
                tv_date = (TextView) itemView.findViewById(R.id.item_history_tv_date);
            }
        }
    }
}
