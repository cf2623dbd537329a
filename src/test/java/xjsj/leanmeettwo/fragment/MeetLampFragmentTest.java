package xjsj.leanmeettwo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;

import org.junit.Test;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.MeetBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.dialog.PaperDialog;
import xjsj.leanmeettwo.utils.PreferenceUtil;

public class MeetLampFragmentTest extends LakeTest
{
    @Test
    public void touchingALampOpensItsPaper()
    {
        Dialog paper = meet(lakeOf("甲", "愿湖上灯火常明"), 0);

        assertTrue(paper instanceof PaperDialog);
        View root = paper.getWindow().getDecorView();
        assertEquals("愿湖上灯火常明", ((TextView) root.findViewById(R.id.layout_paper_show_tv_paper)).getText().toString());
        assertEquals("甲", ((TextView) root.findViewById(R.id.layout_paper_show_tv_author)).getText().toString());
        assertEquals("2026-12-01", ((TextView) root.findViewById(R.id.layout_paper_show_tv_date)).getText().toString());
        assertEquals(1, AVServer.table("_User").get(AVUser.getCurrentUser().getObjectId()).get("meetNum"));
        MeetBean meet = StoreDao.getInstance().queryAllMeets().get(0);
        assertEquals("愿湖上灯火常明", meet.getContent());
        assertEquals("甲", meet.getAuthor_name());
        assertEquals(1, PreferenceUtil.getInt("today_meet_times"));
    }
}
