package xjsj.leanmeettwo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.avos.avoscloud.AVUser;

import org.junit.Test;

import xjsj.leanmeettwo.AppTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.ShareUtils;

public class AppStartTest extends AppTest
{
    @Test
    public void launcherLoadsTheCatalogueAndOpensTheLake()
    {
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        StoreDao dao = StoreDao.getInstance();
        assertFalse(dao.queryAllPlants(StoreDao.PLANT_TYPE_ALL).isEmpty());
        assertFalse(dao.queryAllLamps().isEmpty());
        assertFalse(dao.queryAllSkyLamps().isEmpty());
        assertFalse(dao.queryAllPapers().isEmpty());
        assertFalse(dao.queryAllGoodses().isEmpty());
        assertFalse(dao.queryAllStories().isEmpty());
        assertNotNull(ShareUtils.getInstance().getWaterLampAVObjList());

        MainActivity main = startMain();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_main)).getChildCount());
        // the renderer's 331 showed the bottom bar
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_bottom_layout).getVisibility());
    }

    @Test
    public void dailyRewardOnceADay()
    {
        launch();
        signUp("小灯");
        startMain();
        for (int i = 0; i < 50 && AVUser.getCurrentUser().getInt("loginDays") == 0; i++) {
            settle(200);
        }
        assertEquals(1, AVUser.getCurrentUser().getInt("loginDays"));
        startMain();
        settle(3000);
        assertEquals(1, AVUser.getCurrentUser().getInt("loginDays"));
    }
}
