/*
 * Holds the fair scene's shared data. The statics hold the light direction, each shop's goods
 * indexes and the villagers' chitchat lines. Each instance holds the models, texture ids, the
 * person list, the touchable list and one location slot per person. The chitchat rows and the
 * touchable list are indexed by person id minus one, while the location slots are indexed by id
 * itself. The instance fields start empty and are filled through the FairPresenter that FairView
 * builds around this object.
 */
package xjsj.leanmeettwo.fair;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.fair.ai.PeopleBrain;
import xjsj.leanmeettwo.ms3d.core.MS3DModelDirectLight;
import xjsj.leanmeettwo.ms3d.mathutil.Vector3f;
import xjsj.leanmeettwo.obj.Obj;
import xjsj.leanmeettwo.obj.TouchableObject;

/**
 * 集市场景的数据: 物件、纹理、人物及其位置、店铺货品、闲聊
 */
public class FairData {
    /** 定向光方向(集市界面的调试滑杆可改) */
    public static float directionLightX = 30;
    public static float directionLightY = 100;
    public static float directionLightZ = 60;
    public static boolean isInitial = false;

    /** 各店铺出售的货品序号(GoodBean.index) */
    public static int[] clothesShopGoodsId = {1, 2};
    /**
     * Each shop sells two goods, and the indexes run 1 to 14 with no overlap across the seven
     * shops.
     */
    public static int[] duckShopGoodsId = {3, 4};
    public static int[] porkShopGoodsId = {5, 6};
    public static int[] alcoholShopGoodsId = {7, 8};
    public static int[] generalShopGoodsId = {9, 10};
    public static int[] jewelryShopGoodsId = {11, 12};
    public static int[] foreignShopGoodsId = {13, 14};

    /** 人物闲聊, 下标为人物 id - 1 */
    public static String[][] PERSON_CHITCHAT = {
            {"今天集市真热闹。", "听说湖上又放了好多灯。"},
            {"人老了，走几步就累。", "孩子，吃饭了没有？"},
            {"进来看看新做的衣裳吧。", "这料子是上好的丝绸。"},
            {"天色不早了，该回家了。"},
            {"街那头好像有人在吵架。"},
            {"我在等一位朋友。"},
            {"刚出炉的烤鸭，香得很！", "来一只烤鸭吧。"},
            {"好酒，好酒！进来喝一杯？", "本店的酒十里飘香。"},
            {"今天砍的柴不多。", "山里起雾了。"},
            {"我想去湖边放一盏灯。"},
            {"年轻人，慢点走。"},
            {"你也来赶集呀？"},
            {"这几天的天气真好。"},
            {"听说井里有许愿的铜钱。"},
            {"新鲜的猪肉，要几斤？", "今早刚宰的。"},
            {"那棵老树有些年头了。"},
            {"杂货样样有，随便挑。", "针头线脑都在这儿。"},
            {"我在找一样丢了的东西。"},
            {"货郎担子，走街串巷。"},
            {"前面的路修好了。"},
            {"首饰胭脂，姑娘们都爱。", "看看这支簪子。"},
            {"西域来的香料和宝石！", "这可是从大漠那边运来的。"}
    };

    public List<Person> personList = new ArrayList<>();
    /** 可点击列表, 下标为人物 id - 1, 摊位也在其中 */
    public List<TouchableObject> peopleTouchableList;
    /**
     * Holds one slot per possible id. It is written by setLocation and read through
     * getPersonLocationList, which returns this same list rather than a copy.
     */
    private List<Vector3f> personLocationList = new ArrayList<>();

    public Obj ground;
    public Obj booth_1, booth_2, booth_3, booth_4, booth_5, booth_6, booth_7;
    public Obj booth_1_shadow, booth_2_shadow, booth_3_shadow, booth_4_shadow, booth_5_shadow, booth_6_shadow, booth_7_shadow;
    public Obj well, well_shadow;
    public Obj tree_1, tree_1_shadow;

    public int groundId, groundNormalsId;
    public int tex_booth_1, tex_booth_2, tex_booth_3, tex_booth_4, tex_booth_5, tex_booth_6, tex_booth_7;
    public int wellId, treeId;

    public boolean isObjCreated = false;

    public FairData() {
        // The loop runs PERSON_CHITCHAT.length + 1 times. With 22 chitchat rows that makes 23 null
        // slots, indexes 0 to 22, so ids 1 to 22 can be stored directly by id.
        for (int i = 0; i <= PERSON_CHITCHAT.length; i++) {
            personLocationList.add(null);
        }
    }

    public List<Vector3f> getPersonLocationList() {
        return personLocationList;
    }

    public void setLocation(int id, Vector3f location) {
        // set replaces a slot and never grows the list, so id must be within 0 to 22 or it throws
        // IndexOutOfBoundsException.
        personLocationList.set(id, location);
    }

    /**
     * Ties a person id to the model drawn for it and the brain that moves it.
     */
    public static class Person {
        public int id;
        public MS3DModelDirectLight body;
        public PeopleBrain brain;

        public Person(int id, MS3DModelDirectLight body, PeopleBrain brain) {
            this.id = id;
            this.body = body;
            this.brain = brain;
        }
    }
}
