/*
 * Maps a player level to display data: the level icon drawable, title text, ground and water plant
 * names, and the experience needed for the next level. Each method switches on levels 0 to 6.
 * Level 0 shares level 1's result, and any other value, negative or above 6, falls back to the
 * level 1 result through default.
 */
package xjsj.leanmeettwo.utils;

import xjsj.leanmeettwo.R;

/*
获取等级和头衔的判断*/
public class DataUtils {
    /*
   返回等级图标
    */
    public static int getLevelIconResId(int level) {
        switch (level) {
            case 0:
            case 1:
                return R.drawable.icon_level1;
            case 2:
                return R.drawable.icon_level2;
            case 3:
                return R.drawable.icon_level3;
            case 4:
                return R.drawable.icon_level4;
            case 5:
                return R.drawable.icon_level5;
            case 6:
                return R.drawable.icon_level6;
            default:
                return R.drawable.icon_level1;
        }
    }

    /*返回头衔
    */
    public static String getLevelName(int level) {
        // Titles are returned as string literals rather than resource IDs, so Android's resource
        // lookup does not localize them.
        switch (level) {
            case 0:
            case 1:
                return "锄泥小生";
            case 2:
                return "种植小仕";
            case 3:
                return "培元花匠";
            case 4:
                return "深林隐士";
            case 5:
                return "铸春大师";
            case 6:
                return "迷蝶尊者";
            default:
                return "锄泥小生";
        }
    }

    /*
    按等级返回地面植物名
*/
     public static String getGroundPlantNameByLevel(int level){
        switch (level){
            case 0:
            case 1:
                return "素艳";
            case 2:
                return "回春";
            case 3:
                return "逍遥";
            case 4:
                return "落雁";
            case 5:
                return "听风";
            case 6:
                return "追月";
            default:
                return "素艳";
        }
    }
    /*
    按等级返回水生植物名
*/
    public static String getWaterPlantNameByLevel(int level){
        switch (level){
            case 0:
            case 1:
                return "隐谷";
            case 2:
                return "望春";
            case 3:
                return "逸韵";
            case 4:
                return "乱蝶";
            case 5:
                return "听雨";
            case 6:
                return "醉月";
            default:
                return "隐谷";
        }
    }
    /*
    返回升到下一级所需的经验
*/
    public static int getNextLevelRequiredExp(int level){
        // For example, level 3 returns 3500 and level 6 returns 99000. Level 7 or higher drops
        // back to 500 through default, so a caller comparing experience against this value past
        // level 6 sees the lowest threshold.
        switch (level){
            case 0:
            case 1:
                return 500;
            case 2:
                return 1500;
            case 3:
                return 3500;
            case 4:
                return 10000;
            case 5:
                return 25000;
            case 6:
                return 99000;
            default:
                return 500;
        }
    }
}
