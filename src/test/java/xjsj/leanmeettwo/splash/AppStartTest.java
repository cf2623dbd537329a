/*
 * Starts the app through its launcher and checks what start-up leaves behind: every StoreDao
 * catalogue filled, the water-lamp list loaded, and MainActivity shown with three pager children
 * and a visible bottom bar. A second test signs a player up and checks that loginDays rises to 1
 * on the first main start and stays at 1 on a second start the same day. A third test removes the
 * last-listed file of each cloud catalogue and plants stale local rows before launching. It then
 * checks that start-up still reaches MainActivity and that the last plant's size lists show 0 only
 * for the lost files.
 */
package xjsj.leanmeettwo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import xjsj.leanmeettwo.AppTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.bean.LampBean;
import xjsj.leanmeettwo.bean.PaperBean;
import xjsj.leanmeettwo.bean.PersonBgBean;
import xjsj.leanmeettwo.bean.PlantBean;
import xjsj.leanmeettwo.bean.SkyLampBean;
import xjsj.leanmeettwo.bean.StoryBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.ShareUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class AppStartTest extends AppTest
{
    @Test
    public void launcherLoadsTheCatalogueAndOpensTheLake()
    {
        // The launch result names the activity started next, and it must be MainActivity.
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
        // Three pager children must exist once MainActivity has started.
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
        // The reward is written asynchronously, so this loop polls up to 50 times, settling 200
        // each time, and stops as soon as loginDays leaves 0.
        for (int i = 0; i < 50 && AVUser.getCurrentUser().getInt("loginDays") == 0; i++) {
            settle(200);
        }
        assertEquals(1, AVUser.getCurrentUser().getInt("loginDays"));
        // A second main start given 3000 to settle must not take the count from 1 to 2.
        startMain();
        settle(3000);
        assertEquals(1, AVUser.getCurrentUser().getInt("loginDays"));
    }

    // the last-listed file of each catalogue is gone from the cloud, and each catalogue has a local item the cloud
    // dropped, its file damaged: every update and repair still ends, and the files that arrived keep their sizes;
    // a local sky lamp older than the cloud's is replaced, not doubled
    @Test
    public void brokenCatalogueFilesAndDroppedItemsStillOpenTheLake()
    {
        // Each call changes the last row that table iterates. Plant loses two files (obj2 and
        // tex3), and every other catalogue loses one.
        loseLastFile("Plant", "obj2");
        loseLastFile("Plant", "tex3");
        loseLastFile("LampType", "lampTex");
        loseLastFile("SkyLampType", "lampTex");
        loseLastFile("PaperType", "paperImage");
        loseLastFile("PersonBgType", "image");
        loseLastFile("Story", "script");
        loseLastFile("Goods", "icon");
        StoreDao dao = StoreDao.getInstance();
        dao.insertPlantFast(new PlantBean("旧花", "ground", 99, 1, "ground99Image.png", "ground99obj1.obj", "ground99obj2.obj",
                "ground99obj3.obj", "ground99tex1.png", "ground99tex2.png", "ground99tex3.png", 0, 0, 0, 0, 0, 0, 0, "", 0, 0, 0, 0, 1, 1));
        dao.insertLampFast(new LampBean(99, "旧灯", "lamp99icon.jpg", "lamp99obj.obj", "lamp99lampTex.png", "", 0, 0, 1));
        dao.insertSkyLampFast(new SkyLampBean(99, "旧天灯", "skyLamp99icon.jpg", "skyLamp99obj.obj", "skyLamp99lampTex.png", "", 0, 0, 1));
        dao.insertSkyLampFast(new SkyLampBean(1, "孔明灯", "skyLamp1icon.jpg", "skyLamp1obj.obj", "skyLamp1lampTex.png", "", 0, 0, 0));
        dao.insertPaperFast(new PaperBean(99, "旧笺", "paper99paperIcon.jpg", "paper99paperImage.jpg", "", 0, 0, 1));
        dao.insertPersonBgFast(new PersonBgBean(99, "旧景", "personBg99image.jpg", "", 0, 0, 1));
        dao.insertStoryFast(new StoryBean(99, "旧事", "story99script.json", 1, 1));
        dao.insertGoodsFast(new GoodBean("旧物", 99, "", 0, 0, "goods99icon.png", 1));

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // Four is the count with local sky lamp 1 kept once; a doubled lamp 1 would make five.
        assertEquals(4, dao.queryAllSkyLamps().size());
        List<PlantBean> plants = dao.queryAllPlants(StoreDao.PLANT_TYPE_ALL);
        PlantBean last = plants.get(plants.size() - 1);
        // The expected obj size is read from the file actually saved for the first obj name.
        int objLength = (int) new File(Constants.storagePath + last.objNames.get(0)).length();
        assertEquals("浮萍", last.name);
        // Only obj2 was lost, so its size is 0, while obj1 and obj3 both match the saved file's
        // length.
        assertEquals(Arrays.asList(objLength, 0, objLength), last.objSizes);
        // Only tex3 was lost, so the third texture size is 0 and the first two equal the plant's
        // iconLength.
        assertEquals(Arrays.asList(last.iconLength, last.iconLength, 0), last.texSizes);
    }

    private static void loseLastFile(String className, String field)
    {
        Map<String, Object> last = null;
        for (Map<String, Object> row : AVServer.table(className).values()) {
            last = row;
        }
        last.put(field, new AVFile(field, "file:///gone/" + field, null));
    }
}
