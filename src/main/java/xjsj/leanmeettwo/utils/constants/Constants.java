/*
 * Collects the string keys and integer codes the app shares across classes. These are cloud table
 * names and their attribute keys, with the literal values some attributes take; local database
 * table and column names plus one create-table statement; file suffixes and relative path
 * prefixes; preference, Intent and action keys; activity request and result codes; and Handler
 * message codes. Every field is implicitly public, static and final because it sits in an
 * interface. The literal String and int fields are compile-time constants copied into each class
 * that reads them, so a changed value only takes effect in classes that are recompiled. The fields
 * computed from a Context, together with lock, are set once when the interface is first
 * initialized, and reading only the literal constants does not trigger that initialization.
 */
package xjsj.leanmeettwo.utils.constants;

import android.content.res.AssetManager;
import android.os.Environment;

import xjsj.leanmeettwo.utils.UIUtils;

/**
 * 全局变量，常量保存类
 *
 */
public interface Constants {

    // 云端相关
    // APK 表的版本，文件，URL，日志，属性
    static final String CLOUD_CLASS_NAME_APK = "APK";
    /**
     * Each CLOUD_*_ATTR_* value is the literal attribute key in the cloud table named by the
     * CLOUD_CLASS_NAME_* constant above it. The string value, not the Java name, is what gets
     * matched, so editing a value renames the attribute for every class compiled against it.
     */
    static final String CLOUD_APK_ATTR_VERSION = "version";
    static final String CLOUD_APK_ATTR_FILE = "file";
    static final String CLOUD_APK_ATTR_URL = "url";
    static final String CLOUD_APK_ATTR_CONTENT = "updateContent";
    static final String CLOUD_APK_ATTR_MUST_UPDATE = "mustUpdate";

    // 文件表
    static final String CLOUD_CLASS_NAME_FILE = "_File";

    // 用户表数据
    static final String CLOUD_CLASS_NAME_USER = "_User";
    static final String CLOUD_USER_ATTR_USER_NAME = "username";
    static final String CLOUD_USER_ATTR_NAME = "name";
    static final String CLOUD_USER_ATTR_SEX = "sex";
    /**
     * The user table stores sex as the Chinese words for man and woman, while the lamp and sky
     * lamp tables store "male" and "female". Copying a user's sex onto a lamp therefore needs an
     * explicit mapping, for example "男" to CLOUD_LAMP_ATTR_SEX_VALUE_MALE.
     */
    static final String CLOUD_USER_ATTR_SEX_VALUE_MAN = "男";
    static final String CLOUD_USER_ATTR_SEX_VALUE_WOMEN = "女";
    static final String CLOUD_USER_ATTR_ADDRESS = "address";
    static final String CLOUD_USER_ATTR_AGE = "age";
    static final String CLOUD_USER_ATTR_SIGN = "sign";
    static final String CLOUD_USER_ATTR_LEVEL = "level";
    static final String CLOUD_USER_ATTR_EXP = "exp";
    static final String CLOUD_USER_ATTR_COIN = "coin";
    static final String CLOUD_USER_ATTR_DRIP = "drip";
    static final String CLOUD_USER_ATTR_POND_ID = "pondId";
    static final String CLOUD_USER_ATTR_MESSAGE_LIST = "messageList";
    static final String CLOUD_USER_ATTR_FRIEND_LIST = "friendList";
    static final String CLOUD_USER_ATTR_FRIEND_ID_LIST = "friendIdList";
    static final String CLOUD_USER_ATTR_FRIEND_NAME_LIST = "friendNameList";
    static final String CLOUD_USER_ATTR_LAMP_LIST = "lampList";
    static final String CLOUD_USER_ATTR_IMAGE_LIST = "imageList";
    static final String CLOUD_USER_ATTR_LOGIN_DAYS = "loginDays";
    static final String CLOUD_USER_ATTR_LAY_NUM = "layNum";
    static final String CLOUD_USER_ATTR_MEET_NUM = "meetNum";
    static final String CLOUD_USER_ATTR_NUM = "num";
    static final String CLOUD_USER_ATTR_IMAGE = "image";
    static final String CLOUD_USER_ATTR_IMAGE_FILE_NAME = "personPic";
    /**
     * Cloud person background types key their index as "index" and the local person_bg table as
     * "bg_index"; neither string equals bgIndex here, so each table needs its own constant.
     */
    static final String CLOUD_USER_ATTR_BG_INDEX = "bgIndex";
    static final String CLOUD_USER_ATTR_AUTH_DATA = "authData";
    static final String CLOUD_USER_ATTR_PASSWORD = "password";
    static final String CLOUD_USER_ATTR_HAVE_PASSWORD = "havePassword";
    static final String CLOUD_USER_ATTR_MOBILE_PHONE_NUM = "mobilePhoneNumber";
    static final String CLOUD_USER_ATTR_MOBILE_PHONE_VERIFIED = "mobilePhoneVerified";
    static final String CLOUD_USER_ATTR_IS_NAME_SETTED = "isNameSetted";
    static final String CLOUD_USER_ATTR_REPUTATION = "reputation";
    /**
     * The key "good" also appears in lamp and sky lamp records, and "goodList" in UserInfo, lamp
     * and sky lamp records. Each table has its own constant, so one table's key can change without
     * touching the others.
     */
    static final String CLOUD_USER_ATTR_GOOD = "good";
    static final String CLOUD_USER_ATTR_USER_INFO = "userInfo";
    static final String CLOUD_USER_ATTR_OBJ_ID = "objectId";

    // 用户信息表数据
    static final String CLOUD_CLASS_NAME_USER_INFO = "UserInfo";
    /**
     * UserInfo uses add-prefixed keys such as addFriendIdList, addCoin, addDrip and addReputation,
     * which differ from the user table's friendIdList, coin, drip and reputation. A value written
     * under one name is not found under the other.
     */
    static final String CLOUD_USER_INFO_ATTR_ADD_FRIEND_ID_LIST = "addFriendIdList";
    static final String CLOUD_USER_INFO_ATTR_ADD_FRIEND_NAME_LIST = "addFriendNameList";
    static final String CLOUD_USER_INFO_ATTR_MESSAGE_ID_LIST = "messageIdList";
    static final String CLOUD_USER_INFO_ATTR_ADD_COIN = "addCoin";
    static final String CLOUD_USER_INFO_ATTR_ADD_DRIP = "addDrip";
    static final String CLOUD_USER_INFO_ATTR_ADD_REPUTATION = "addReputation";
    static final String CLOUD_USER_INFO_ATTR_GOOD_LIST = "goodList";

    // 水灯表数据
    static final String CLOUD_CLASS_NAME_LAMP = "Lamp";
    /**
     * Lamp keys mix snake_case (owner_id, owner_name, comment_list) with camelCase (lampIndex,
     * paperIndex, goodList). Because matching is exact, the casing must stay as written.
     */
    static final String CLOUD_LAMP_ATTR_OWNER_ID = "owner_id";
    static final String CLOUD_LAMP_ATTR_OWNER_NAME = "owner_name";
    static final String CLOUD_LAMP_ATTR_SEX = "sex";
    /**
     * These are the lamp's sex values; they are not the user table's Chinese values above.
     */
    static final String CLOUD_LAMP_ATTR_SEX_VALUE_MALE = "male";
    static final String CLOUD_LAMP_ATTR_SEX_VALUE_FEMALE = "female";
    static final String CLOUD_LAMP_ATTR_DATE = "date";
    static final String CLOUD_LAMP_ATTR_COMMENT_LIST = "comment_list";
    static final String CLOUD_LAMP_ATTR_LAMP_INDEX = "lampIndex";
    static final String CLOUD_LAMP_ATTR_PAPER_INDEX = "paperIndex";
    static final String CLOUD_LAMP_ATTR_GOOD = "good";
    static final String CLOUD_LAMP_ATTR_GOOD_LIST = "goodList";
    static final String CLOUD_LAMP_ATTR_CONTENT = "content";

    // 天灯表数据
    static final String CLOUD_CLASS_NAME_SKY_LAMP = "SkyLamp";
    /**
     * Sky lamp keys hold the same strings as the water lamp keys, plus an extra "owner" key. They
     * are separate constants, so changing one set leaves the other as it is.
     */
    static final String CLOUD_SKY_LAMP_ATTR_OWNER = "owner";
    static final String CLOUD_SKY_LAMP_ATTR_OWNER_ID = "owner_id";
    static final String CLOUD_SKY_LAMP_ATTR_OWNER_NAME = "owner_name";
    static final String CLOUD_SKY_LAMP_ATTR_SEX = "sex";
    static final String CLOUD_SKY_LAMP_ATTR_SEX_VALUE_MALE = "male";
    static final String CLOUD_SKY_LAMP_ATTR_SEX_VALUE_FEMALE = "female";
    static final String CLOUD_SKY_LAMP_ATTR_DATE = "date";
    static final String CLOUD_SKY_LAMP_ATTR_COMMENT_LIST = "comment_list";
    static final String CLOUD_SKY_LAMP_ATTR_LAMP_INDEX = "lampIndex";
    static final String CLOUD_SKY_LAMP_ATTR_PAPER_INDEX = "paperIndex";
    static final String CLOUD_SKY_LAMP_ATTR_GOOD = "good";
    static final String CLOUD_SKY_LAMP_ATTR_GOOD_LIST = "goodList";
    static final String CLOUD_SKY_LAMP_ATTR_CONTENT = "content";

    // 评论表数据
    static final String CLOUD_CLASS_NAME_COMMENT = "Comment";
    /**
     * Comment records reference their lamp through "lamp_id", while messages use "lampId"
     * (CLOUD_MESSAGE_ATTR_LAMP_ID). The spelling differs per table, so each must be read with its
     * own constant.
     */
    static final String CLOUD_COMMENT_ATTR_OWNER_NAME = "owner_name";
    static final String CLOUD_COMMENT_ATTR_OWNER_ID = "owner_id";
    static final String CLOUD_COMMENT_ATTR_LAMP_ID = "lamp_id";
    static final String CLOUD_COMMENT_ATTR_DATE = "date";
    static final String CLOUD_COMMENT_ATTR_CONTENT = "content";

    // 会话表数据
    static final String CLOUD_CLASS_NAME_CONVERSATION = "_Conversation";
    static final String CLOUD_CONVERSATION_ATTR_MEMBER = "m";

    // 花园表（池塘）
    static final String CLOUD_CLASS_NAME_USER_POND = "UserPond";
    /**
     * The pond owner key is camelCase "ownerId", unlike the lamp and comment tables' "owner_id",
     * so the two constants are not interchangeable.
     */
    static final String CLOUD_POND_ATTR_OWNER_ID = "ownerId";
    static final String CLOUD_POND_ATTR_PLANT_NAME_LIST = "plantNameList";
    static final String CLOUD_POND_ATTR_PLANT_BORN_LIST = "plantBornList";
    static final String CLOUD_POND_ATTR_PLANT_COLLECT_LIST = "plantCollectList";
    static final String CLOUD_POND_ATTR_PLANT_POS_LIST = "plantPosList";

    // Plant 种子表
    static final String CLOUD_CLASS_NAME_PLANT = "Plant";
    /**
     * Plant records keep three model and texture pairs under obj1/tex1 through obj3/tex3. The
     * local plant table mirrors them as obj1_name/tex1_name through obj3_name/tex3_name, each with
     * a matching *_length column.
     */
    static final String CLOUD_PLANT_ATTR_NAME = "name";
    static final String CLOUD_PLANT_ATTR_TYPE = "type";
    static final String CLOUD_PLANT_ATTR_EXP = "exp";
    static final String CLOUD_PLANT_ATTR_OPEN_LEVEL = "openLevel";
    static final String CLOUD_PLANT_ATTR_OPEN_EXP = "openExp";
    static final String CLOUD_PLANT_ATTR_PRICE = "price";
    static final String CLOUD_PLANT_ATTR_GROW_TIME = "growTime";
    static final String CLOUD_PLANT_ATTR_INTRODUCTION = "introduction";
    /**
     * This key starts with a capital I, unlike every other plant key here. Matching is exact, so
     * "image" would not find it.
     */
    static final String CLOUD_PLANT_ATTR_IMAGE = "Image";
    static final String CLOUD_PLANT_ATTR_OBJ1 = "obj1";
    static final String CLOUD_PLANT_ATTR_TEX1 = "tex1";
    static final String CLOUD_PLANT_ATTR_OBJ2 = "obj2";
    static final String CLOUD_PLANT_ATTR_TEX2 = "tex2";
    static final String CLOUD_PLANT_ATTR_OBJ3 = "obj3";
    static final String CLOUD_PLANT_ATTR_TEX3 = "tex3";
    static final String CLOUD_PLANT_ATTR_HARVEST_ID = "harvestId";
    static final String CLOUD_PLANT_ATTR_INDEX = "index";
    /**
     * A "version" key appears in the plant, goods, story, paper type, lamp type, sky lamp type and
     * person background tables. Each corresponding local table below has its own "version" column.
     */
    static final String CLOUD_PLANT_ATTR_VERSION = "version";

    // 账单
    static final String CLOUD_CLASS_NAME_ORDER = "Order";
    static final String CLOUD_ORDER_ATTR_ORDER_NUM = "orderNum";
    static final String CLOUD_ORDER_ATTR_OWNER = "owner";
    /**
     * The order price is stored under "coinPrice", the same string the goods, paper type, lamp
     * type and person background tables use for coin prices.
     */
    static final String CLOUD_ORDER_ATTR_PRICE = "coinPrice";

    // 系统信息
    static final String CLOUD_CLASS_NAME_SYSTEM_SETTING = "SystemSetting";
    static final String CLOUD_SYSTEM_SETTING_ATTR_SERVICING = "servicing"; // 维护中
    static final String CLOUD_SYSTEM_SETTING_ATTR_AFFICHE = "affiche";  // 公告
    static final String CLOUD_SYSTEM_SETTING_ATTR_SERVICE_CONTENT = "serviceContent"; // 服务中提示信息
    static final String CLOUD_SYSTEM_SETTING_ATTR_FORBID_WORD = "forbidWord";
    static final String CLOUD_SYSTEM_SETTING_ATTR_FORBID_MAN_LIST = "forbidManList";
    /**
     * The cloud keeps the forbid library version under "forbidLibVersion", while the local
     * preference key PREFER_FORBID_LIB_VERSION is a different string. The two are not
     * interchangeable.
     */
    static final String CLOUD_SYSTEM_SETTING_ATTR_FORBID_VERSION = "forbidLibVersion";

    // 反馈表
    static final String CLOUD_CLASS_NAME_FEEDBACK = "Feedback";
    static final String CLOUD_FEEDBACK_ATTR_SENDER = "sender";
    static final String CLOUD_FEEDBACK_ATTR_CONTENT = "content";
    static final String CLOUD_FEEDBACK_ATTR_PHONE_TYPE = "phoneType";

    // 消息表
    static final String CLOUD_CLASS_NAME_MESSAGE = "Message";
    /**
     * Message attributes mix snake_case (sender_id, receiver_id, request_status) with camelCase
     * (lampId, replyStatus). The local message table renames several of them (req_status,
     * reply_status, lamp_id, msg_type), so moving a message between cloud and database needs a
     * per-key mapping rather than reusing the cloud key.
     */
    static final String CLOUD_MESSAGE_ATTR_DATE = "date";
    static final String CLOUD_MESSAGE_ATTR_TYPE = "type";
    static final String CLOUD_MESSAGE_ATTR_STATUS = "status";
    static final String CLOUD_MESSAGE_ATTR_SENDER_ID = "sender_id";
    static final String CLOUD_MESSAGE_ATTR_SENDER_NAME = "sender";
    static final String CLOUD_MESSAGE_ATTR_RECEIVER_ID = "receiver_id";
    static final String CLOUD_MESSAGE_ATTR_RECEIVER = "receiver";
    static final String CLOUD_MESSAGE_ATTR_CONTENT = "content";
    static final String CLOUD_MESSAGE_ATTR_LAMP_ID = "lampId";
    static final String CLOUD_MESSAGE_ATTR_ORIGIN = "origin";
    static final String CLOUD_MESSAGE_ATTR_REQUEST_STATUS = "request_status";
    static final String CLOUD_MESSAGE_ATTR_REPLY_STATUS = "replyStatus";
    /**
     * These are values of the type attribute, together with "good" and "comment" further down. All
     * six share one field and all six strings differ, so they can be told apart by an equality
     * check.
     */
    static final String CLOUD_MESSAGE_ATTR_TYPE_REQUEST = "request";
    static final String CLOUD_MESSAGE_ATTR_TYPE_RESPOND = "respond";
    static final String CLOUD_MESSAGE_ATTR_TYPE_SYSTEM = "system";
    static final String CLOUD_MESSAGE_ATTR_TYPE_REPLY = "reply";


    /**
     * The strings "wait", "pass" and "unpass" are repeated for the local table as
     * DB_DATA_NAME_MESSAGE_REQ_STATUS_*, so a request status can be stored locally unchanged.
     * "not" has no local counterpart.
     */
    static final String CLOUD_MESSAGE_ATTR_REQUEST_STATUS_WAIT = "wait";
    static final String CLOUD_MESSAGE_ATTR_REQUEST_STATUS_PASS = "pass";
    static final String CLOUD_MESSAGE_ATTR_REQUEST_STATUS_UNPASS = "unpass";
    static final String CLOUD_MESSAGE_ATTR_REQUEST_STATUS_NOT = "not";
    static final String CLOUD_MESSAGE_ATTR_STATUS_READ = "read";
    static final String CLOUD_MESSAGE_ATTR_STATUS_UNREAD = "unread";
    /**
     * "not" is used both as a reply-status value and as the request-status value
     * CLOUD_MESSAGE_ATTR_REQUEST_STATUS_NOT. The two are told apart by the attribute they sit in,
     * not by the string.
     */
    static final String CLOUD_MESSAGE_ATTR_REPLY_STATUS_YES = "yes";
    static final String CLOUD_MESSAGE_ATTR_REPLY_STATUS_NOT = "not";

    static final String CLOUD_MESSAGE_ATTR_TYPE_GOOD = "good";
    static final String CLOUD_MESSAGE_ATTR_TYPE_COMMENT = "comment";
    static final String CLOUD_MESSAGE_ATTR_SENDER_NAME_SYSTEM = "sender_system";

    // 待办事项表
    static final String CLOUD_CLASS_NAME_TODO = "Todo";
    static final String CLOUD_TODO_ATTR_TYPE = "type";
    static final String CLOUD_TODO_ATTR_TYPE_ADD_GOOD = "add_good";
    static final String CLOUD_TODO_ATTR_TYPE_ADD_FRIEND = "add_friend";
    static final String CLOUD_TODO_ATTR_TYPE_ADD_REPUTATION = "add_reputation";
    static final String CLOUD_TODO_ATTR_SENDER_ID = "sender_id";
    static final String CLOUD_TODO_ATTR_SENDER_NAME = "sender_name";
    static final String CLOUD_TODO_ATTR_RECEIVER_ID = "receiver_id";
    static final String CLOUD_TODO_ATTR_RECEIVER_NAME = "receiver_name";

    // 贸易表
    static final String CLOUD_CLASS_NAME_TRADE = "Trade";
    /**
     * A trade record holds both a drip and a coin amount. Its tradeType is one of the two values
     * below, and the owner is referenced through two separate keys, ownerId and ownerInfoId.
     */
    static final String CLOUD_TRADE_ATTR_DRIP = "drip";
    static final String CLOUD_TRADE_ATTR_COIN = "coin";
    static final String CLOUD_TRADE_ATTR_OWNER_ID = "ownerId";
    static final String CLOUD_TRADE_ATTR_OWNER_INFO_ID = "ownerInfoId";
    static final String CLOUD_TRADE_ATTR_TYPE = "tradeType";
    static final String CLOUD_TRADE_ATTR_TYPE_FOR_COIN = "for_coin";
    static final String CLOUD_TRADE_ATTR_TYPE_FOR_DRIP = "for_drip";

    // 商品表
    static final String CLOUD_CLASS_NAME_GOODS = "Goods";
    /**
     * The cloud index keys map to differently named local columns: goods "id" becomes goods_index,
     * story "id" becomes story_id, paper "paperIndex" becomes paper_index, and person background
     * "index" becomes bg_index.
     */
    static final String CLOUD_GOODS_ATTR_ID = "id";
    static final String CLOUD_GOODS_ATTR_NAME = "name";
    static final String CLOUD_GOODS_ATTR_INTRO = "intro";
    static final String CLOUD_GOODS_ATTR_DRIP_PRICE = "dripPrice";
    static final String CLOUD_GOODS_ATTR_COIN_PRICE = "coinPrice";
    static final String CLOUD_GOODS_ATTR_VERSION = "version";
    static final String CLOUD_GOODS_ATTR_ICON = "icon";

    // 故事表
    static final String CLOUD_CLASS_NAME_STORY = "Story";
    static final String CLOUD_STORY_ATTR_ID = "id";
    static final String CLOUD_STORY_ATTR_NAME = "name";
    static final String CLOUD_STORY_ATTR_START_PERSON_ID = "startPersonId";
    static final String CLOUD_STORY_ATTR_SCRIPT = "script";
    static final String CLOUD_STORY_ATTR_VERSION = "version";

    // 纸张类花灯表
    static final String CLOUD_CLASS_NAME_PAPER_TYPE = "PaperType";
    /**
     * Paper type uses prefixed keys (paperName, paperIcon, paperImage), whereas goods and person
     * background records use the bare words name, icon and image.
     */
    static final String CLOUD_PAPER_TYPE_ATTR_INDEX = "paperIndex";
    static final String CLOUD_PAPER_TYPE_ATTR_NAME = "paperName";
    static final String CLOUD_PAPER_TYPE_ATTR_INTRO = "intro";
    static final String CLOUD_PAPER_TYPE_ATTR_COIN_PRICE = "coinPrice";
    static final String CLOUD_PAPER_TYPE_ATTR_DRIP_PRICE = "dripPrice";
    static final String CLOUD_PAPER_TYPE_ATTR_ICON = "paperIcon";
    static final String CLOUD_PAPER_TYPE_ATTR_VERSION = "version";
    static final String CLOUD_PAPER_TYPE_ATTR_IMAGE = "paperImage";

    // 花灯类型表
    static final String CLOUD_CLASS_NAME_LAMP_TYPE = "LampType";
    /**
     * The lamp type and sky lamp type tables use identical key strings throughout. They are still
     * declared separately, so one table's keys can diverge from the other's without affecting it.
     */
    static final String CLOUD_LAMP_TYPE_ATTR_INDEX = "lampIndex";
    static final String CLOUD_LAMP_TYPE_ATTR_COIN_PRICE = "coinPrice";
    static final String CLOUD_LAMP_TYPE_ATTR_DRIP_PRICE = "dripPrice";
    static final String CLOUD_LAMP_TYPE_ATTR_VERSION = "version";
    static final String CLOUD_LAMP_TYPE_ATTR_NAME = "lampName";
    static final String CLOUD_LAMP_TYPE_ATTR_OBJ = "obj";
    static final String CLOUD_LAMP_TYPE_ATTR_ICON = "icon";
    /**
     * Here the intro key is the full word "introduction", while paper type, goods and person
     * background records use "intro".
     */
    static final String CLOUD_LAMP_TYPE_ATTR_INTRO= "introduction";
    static final String CLOUD_LAMP_TYPE_ATTR_TEX = "lampTex";

    // 天灯类型表
    static final String CLOUD_CLASS_NAME_SKY_LAMP_TYPE = "SkyLampType";
    static final String CLOUD_SKY_LAMP_TYPE_ATTR_INDEX = "lampIndex";
    static final String CLOUD_SKY_LAMP_TYPE_ATTR_COIN_PRICE = "coinPrice";
    static final String CLOUD_SKY_LAMP_TYPE_ATTR_DRIP_PRICE = "dripPrice";
    static final String CLOUD_SKY_LAMP_TYPE_ATTR_VERSION = "version";
    static final String CLOUD_SKY_LAMP_TYPE_ATTR_NAME = "lampName";
    static final String CLOUD_SKY_LAMP_TYPE_ATTR_OBJ = "obj";
    static final String CLOUD_SKY_LAMP_TYPE_ATTR_ICON = "icon";
    static final String CLOUD_SKY_LAMP_TYPE_ATTR_INTRO= "introduction";
    static final String CLOUD_SKY_LAMP_TYPE_ATTR_TEX = "lampTex";

    // 背景信息表
    static final String CLOUD_CLASS_NAME_PERSON_BG_TYPE = "PersonBgType";
    static final String CLOUD_PERSON_BG_TYPE_ATTR_INDEX = "index";
    static final String CLOUD_PERSON_BG_TYPE_ATTR_NAME = "name";
    static final String CLOUD_PERSON_BG_TYPE_ATTR_INTRO = "intro";
    static final String CLOUD_PERSON_BG_TYPE_ATTR_COIN_PRICE = "coinPrice";
    static final String CLOUD_PERSON_BG_TYPE_ATTR_DRIP_PRICE = "dripPrice";
    static final String CLOUD_PERSON_BG_TYPE_ATTR_VERSION = "version";
    static final String CLOUD_PERSON_BG_TYPE_ATTR_IMAGE = "image";

    //db表名
    static final String DB_DATA_TYPE_MSG = "msg";
    /**
     * DB_DATA_TYPE_STORY equals the table name created by the sql statement below, so the two have
     * to change together.
     */
    static final String DB_DATA_TYPE_LAY = "lay";
    static final String DB_DATA_TYPE_LAMP = "lamp";
    static final String DB_DATA_TYPE_COLLECT = "collect";
    static final String DB_DATA_TYPE_MEET = "meet";
    static final String DB_DATA_TYPE_PAPER = "paper";
    static final String DB_DATA_TYPE_GOODS = "goods";
    static final String DB_DATA_TYPE_PERSON_BG = "person_bg";
    static final String DB_DATA_TYPE_STORY = "story";
    static final String DB_DATA_TYPE_TASK = "task";
    static final String DB_DATA_TYPE_SKY_LAMP = "sky_lamp";
    static final String DB_DATA_TYPE_PLANT = "plant";

    //header的数据名
    static final String DB_DATA_NAME_DATE = "date";

    //lay表数据名
    static final String DB_DATA_NAME_ID = "_id";
    /**
     * The lay table's columns sit beside DB_DATA_NAME_ID, "_id", which is also the autoincrement
     * primary key name in the sql statement below.
     */
    static final String DB_DATA_NAME_SIZE = "size";
    static final String DB_DATA_NAME_CONTENT = "content";
    static final String DB_DATA_NAME_AUTHOR = "author";
    static final String DB_DATA_NAME_AUTHOR_ID = "author_id";

    //message表的数据名
    static final String DB_DATA_NAME_MESSAGE_TYPE = "msg_type";
    /**
     * Both this constant and the header's DB_DATA_NAME_DATE are "date", so either one names the
     * same column.
     */
    static final String DB_DATA_NAME_MESSAGE_DATE = "date";
    static final String DB_DATA_NAME_MESSAGE_CONTENT = "content";
    static final String DB_DATA_NAME_MESSAGE_REPLY_STATUS = "reply_status";
    static final String DB_DATA_NAME_MESSAGE_STATUS = "status";
    static final String DB_DATA_NAME_MESSAGE_LAMP_ID = "lamp_id";
    static final String DB_DATA_NAME_MESSAGE_REQ_STATUS = "req_status";
    static final String DB_DATA_NAME_MESSAGE_ORIGIN = "origin";
    static final String DB_DATA_NAME_MESSAGE_SENDER_NAME = "sender";
    static final String DB_DATA_NAME_MESSAGE_SENDER_ID = "sender_id";
    static final String DB_DATA_NAME_MESSAGE_RECEIVER = "receiver";
    static final String DB_DATA_NAME_MESSAGE_RECEIVER_ID = "receiver_id";

    /**
     * The local request type and the three request-status strings equal the cloud values
     * CLOUD_MESSAGE_ATTR_TYPE_REQUEST and CLOUD_MESSAGE_ATTR_REQUEST_STATUS_WAIT/PASS/UNPASS.
     */
    static final String DB_DATA_NAME_MESSAGE_TYPE_REQUEST = "request";
    static final String DB_DATA_NAME_MESSAGE_REQ_STATUS_WAIT = "wait";
    static final String DB_DATA_NAME_MESSAGE_REQ_STATUS_PASS = "pass";
    static final String DB_DATA_NAME_MESSAGE_REQ_STATUS_UNPASS = "unpass";


    /**
     * Equals CLOUD_MESSAGE_ATTR_TYPE_SYSTEM, so a system message's type string is the same in the
     * cloud and in the local table.
     */
    static final String DB_DATA_NAME_MESSAGE_TYPE_SYSTEM = "system";

    //lamp表的数据名
    static final String DB_LAMP_DATA_NAME_INDEX = "lamp_index";
    static final String DB_LAMP_DATA_NAME_VERSION = "version";
    static final String DB_LAMP_DATA_NAME_NAME = "lamp_name";
    static final String DB_LAMP_DATA_NAME_OBJ = "obj_name";
    static final String DB_LAMP_DATA_NAME_TEX = "tex_name";
    static final String DB_LAMP_DATA_NAME_ICON = "icon_name";
    static final String DB_LAMP_DATA_NAME_INTRO = "intro";

    /**
     * The length columns pair one to one with the name columns above: tex_length with tex_name,
     * obj_length with obj_name, and icon_length with icon_name.
     */
    static final String DB_LAMP_DATA_NAME_TEX_LENGTH = "tex_length";
    static final String DB_LAMP_DATA_NAME_OBJ_LENGTH = "obj_length";
    static final String DB_LAMP_DATA_NAME_ICON_LENGTH = "icon_length";
    static final String DB_LAMP_DATA_NAME_COIN_PRICE = "coin_price";
    static final String DB_LAMP_DATA_NAME_DRIP_PRICE = "drip_price";

    //sky_lamp表的数据名
    static final String DB_SKY_LAMP_DATA_NAME_INDEX = "lamp_index";
    /**
     * Every sky lamp column string equals the matching lamp column string, so both tables use one
     * set of column names.
     */
    static final String DB_SKY_LAMP_DATA_NAME_VERSION = "version";
    static final String DB_SKY_LAMP_DATA_NAME_NAME = "lamp_name";
    static final String DB_SKY_LAMP_DATA_NAME_OBJ = "obj_name";
    static final String DB_SKY_LAMP_DATA_NAME_TEX = "tex_name";
    static final String DB_SKY_LAMP_DATA_NAME_ICON = "icon_name";
    static final String DB_SKY_LAMP_DATA_NAME_INTRO = "intro";

    static final String DB_SKY_LAMP_DATA_NAME_TEX_LENGTH = "tex_length";
    static final String DB_SKY_LAMP_DATA_NAME_OBJ_LENGTH = "obj_length";
    static final String DB_SKY_LAMP_DATA_NAME_ICON_LENGTH = "icon_length";
    static final String DB_SKY_LAMP_DATA_NAME_COIN_PRICE = "coin_price";
    static final String DB_SKY_LAMP_DATA_NAME_DRIP_PRICE = "drip_price";

    //paper表的数据名
    static final String DB_PAPER_DATA_NAME_INDEX = "paper_index";
    static final String DB_PAPER_DATA_NAME_VERSION = "version";
    static final String DB_PAPER_DATA_NAME_NAME = "paper_name";
    static final String DB_PAPER_DATA_NAME_IMAGE = "image_name";
    static final String DB_PAPER_DATA_NAME_INTRO = "intro";
    static final String DB_PAPER_DATA_NAME_ICON = "icon_name";

    static final String DB_PAPER_DATA_NAME_IMAGE_LENGTH = "image_length";
    static final String DB_PAPER_DATA_NAME_COIN_PRICE = "coin_price";
    static final String DB_PAPER_DATA_NAME_DRIP_PRICE = "drip_price";
    static final String DB_PAPER_DATA_NAME_ICON_LENGTH = "icon_length";

    //goods表的数据名
    static final String DB_GOODS_DATA_NAME_INDEX = "goods_index";
    /**
     * Goods use the plain column "name", unlike lamp_name, paper_name and bg_name in the other
     * local tables.
     */
    static final String DB_GOODS_DATA_NAME_VERSION = "version";
    static final String DB_GOODS_DATA_NAME_NAME = "name";
    static final String DB_GOODS_DATA_NAME_ICON_NAME = "icon_name";
    static final String DB_GOODS_DATA_NAME_INTRO = "intro";

    static final String DB_GOODS_DATA_NAME_ICON_LENGTH = "icon_length";
    static final String DB_GOODS_DATA_NAME_COIN_PRICE = "coin_price";
    static final String DB_GOODS_DATA_NAME_DRIP_PRICE = "drip_price";

    //person_bg表的数据名
    static final String DB_PERSON_BG_DATA_NAME_INDEX = "bg_index";
    static final String DB_PERSON_BG_DATA_NAME_VERSION = "version";
    static final String DB_PERSON_BG_DATA_NAME_NAME = "bg_name";
    static final String DB_PERSON_BG_DATA_NAME_IMAGE = "image_name";
    static final String DB_PERSON_BG_DATA_NAME_INTRO = "intro";

    static final String DB_PERSON_BG_DATA_NAME_IMAGE_LENGTH = "image_length";
    static final String DB_PERSON_BG_DATA_NAME_COIN_PRICE = "coin_price";
    static final String DB_PERSON_BG_DATA_NAME_DRIP_PRICE = "drip_price";

    //plant表的数据名
    static final String DB_PLANT_DATA_NAME_INDEX = "idx";
    /**
     * The plant index column is "idx", unlike lamp_index, paper_index, goods_index and bg_index in
     * the other tables.
     */
    static final String DB_PLANT_DATA_NAME_VERSION = "version";
    static final String DB_PLANT_DATA_NAME_NAME = "name";
    static final String DB_PLANT_DATA_NAME_INTRODUCTION = "intro";
    static final String DB_PLANT_DATA_NAME_TYPE = "type";
    static final String DB_PLANT_DATA_NAME_EXP = "exp";
    static final String DB_PLANT_DATA_NAME_OPEN_LEVEL = "open_level";
    static final String DB_PLANT_DATA_NAME_OPEN_EXP = "open_exp";
    static final String DB_PLANT_DATA_NAME_PRICE = "price";
    static final String DB_PLANT_DATA_NAME_GROW_TIME = "grow_time";
    static final String DB_PLANT_DATA_NAME_HARVEST_ID = "harvest_id";

    /**
     * The three model and texture name columns are numbered to match the cloud keys obj1..obj3 and
     * tex1..tex3. Each has a *_length column below with the same number.
     */
    static final String DB_PLANT_DATA_NAME_IMAGENAME = "image_name";
    static final String DB_PLANT_DATA_NAME_OBJ1NAME = "obj1_name";
    static final String DB_PLANT_DATA_NAME_OBJ2NAME = "obj2_name";
    static final String DB_PLANT_DATA_NAME_OBJ3NAME = "obj3_name";
    static final String DB_PLANT_DATA_NAME_TEX1NAME = "tex1_name";
    static final String DB_PLANT_DATA_NAME_TEX2NAME = "tex2_name";
    static final String DB_PLANT_DATA_NAME_TEX3NAME = "tex3_name";

    static final String DB_PLANT_DATA_NAME_IMAGELENGTH = "image_length";
    static final String DB_PLANT_DATA_NAME_OBJ1LENGTH = "obj1_length";
    static final String DB_PLANT_DATA_NAME_OBJ2LENGTH = "obj2_length";
    static final String DB_PLANT_DATA_NAME_OBJ3LENGTH = "obj3_length";
    static final String DB_PLANT_DATA_NAME_TEX1LENGTH = "tex1_length";
    static final String DB_PLANT_DATA_NAME_TEX2LENGTH = "tex2_length";
    static final String DB_PLANT_DATA_NAME_TEX3LENGTH = "tex3_length";


    //story表
    static final String DB_STORY_DATA_NAME_VERSION = "version";
    /**
     * ID, NAME, SCRIPT_NAME, SCRIPT_LENGTH and VERSION equal the columns created by the sql
     * statement, so renaming one must be mirrored there.
     */
    static final String DB_STORY_DATA_NAME_ID = "story_id";
    static final String DB_STORY_DATA_NAME_NAME = "name";
    static final String DB_STORY_DATA_NAME_SCRIPT_NAME = "script_name";
    static final String DB_STORY_DATA_NAME_START_PERSON_ID = "start_person_id";
    static final String DB_STORY_DATA_NAME_SCRIPT_LENGTH = "script_length";


    //task表
    static final String DB_TASK_DATA_NAME_STORY_ID = "story_id";
    /**
     * story_id is the same column string as the story table's DB_STORY_DATA_NAME_ID.
     */
    static final String DB_TASK_DATA_NAME_NODE_ID = "node_id";
    static final String DB_TASK_DATA_NAME_PRE_NODE_ID = "pre_node_id";
    static final String DB_TASK_DATA_NAME_PERSON_ID = "person_id";
    static final String DB_TASK_DATA_NAME_OCCUR_TIME = "occur_time";
    static final String DB_TASK_DATA_NAME_DESCRIBE = "describe";

    // 本地文件相关
    // 各种文件后缀
    static final String FILE_FORMAT_OBJ = ".obj";
    static final String FILE_FORMAT_PNG = ".png";
    static final String FILE_FORMAT_JPG = ".jpg";
    static final String FILE_FORMAT_JSON = ".json";
    /**
     * FILE_FORMAT_PLANT_ICON and FILE_FORMAT_PLANT_TEX both equal FILE_FORMAT_PNG, so plant icons
     * and textures end in .png until one of them is changed.
     */
    static final String FILE_FORMAT_PLANT_ICON = ".png";
    static final String FILE_FORMAT_PLANT_TEX = ".png";

    // 数据库名称，建表语句
    static final String STORY_FILE_PRE_NAME = "story";
    static final String GOODS_FILE_PRE_NAME = "goods";
    static final String PAPER_FILE_PRE_NAME = "paper";
    /**
     * This prefix is camelCase "personBg", and the sky lamp prefix is "skyLamp", while the local
     * table names use person_bg and sky_lamp.
     */
    static final String PERSON_BG_FILE_PRE_NAME = "personBg";
    static final String WATER_LAMP_FILE_PRE_NAME = "lamp";
    static final String SKY_LAMP_FILE_PRE_NAME = "skyLamp";
    /**
     * This creates the story table with an autoincrement "_id" key. Its table and column names
     * must stay equal to DB_DATA_TYPE_STORY and the DB_STORY_DATA_NAME_* strings for the same
     * fields.
     */
    static final String sql = "create table story(_id integer primary key autoincrement ,story_id integer,name varchar,script_name varchar,script_length int,version integer)";

    // 各种文件路径前缀
    static final String LAMP_OBJ_PRE_PATH = "obj/lamp_obj";
    /**
     * Path prefixes have no leading separator and end in a name stem rather than a slash.
     * Appending a number and a suffix extends the stem, for example LAMP_OBJ_PRE_PATH + 3 +
     * FILE_FORMAT_OBJ gives obj/lamp_obj3.obj.
     */
    static final String LAMP_TEX_PRE_PATH = "tex/lamp_tex";
    static final String LAMP_ICON_PRE_PATH = "icon/lamp_icon";

    static final String SKY_LAMP_OBJ_PRE_PATH = "obj/sky_lamp_obj";
    static final String SKY_LAMP_TEX_PRE_PATH = "tex/sky_lamp_tex";
    static final String SKY_LAMP_ICON_PRE_PATH = "icon/sky_lamp_icon";

    static final String PLANT_OBJ_PRE_PATH = "obj/plant_obj";
    static final String PLANT_TEX_PRE_PATH = "tex/plant_tex";
    static final String HARVEST_ICON_PRE_PATH = "icon/harvest_icon";
    static final String PLANT_ICON_PRE_PATH = "icon/plant_icon";
    static final String GOODS_ICON_PRE_PATH = "icon/goods_icon";
    static final String PAPER_ICON_PRE_PATH = "icon/paper_icon";
    /**
     * Paper and person backgrounds sit under img/, while the icon prefixes for the same kinds sit
     * under icon/.
     */
    static final String PAPER_BG_PRE_PATH = "img/paper_bg";
    static final String PERSON_BG_PRE_PATH = "img/person_bg";
    static final String STORY_SCRIPT_PRE_PATH = "script/story_script";

    //分享时用到的文件名
    static final String SHARE_IMAGE_NAME = "share_image_name.png";
    static final String MESSAGE_NUM = "message_num";


    //手机存储路径
    static final String storagePath = UIUtils.getContext().getFilesDir().toString() + "/";
    /**
     * This yields the same path as storagePath + "forbidLib": with a files directory /x, both give
     * /x/forbidLib. Both fields call UIUtils.getContext() during interface initialization, the
     * first time a non-literal field here is read. If that call returned null, initialization
     * would throw and the interface would stay unusable for the rest of the process.
     */
    static final String forbidLib = UIUtils.getContext().getFilesDir().toString() + "/forbidLib";
    /**
     * Computed once at initialization and ending in "/". Being final, it does not change if the
     * external storage state changes later.
     */
    static final String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    /**
     * Fetched once from the context's resources and then kept for as long as the interface is
     * loaded.
     */
    static final AssetManager assetManager = UIUtils.getContext().getResources().getAssets();

    /**
     * A single shared monitor: every block synchronized on Constants.lock excludes every other
     * such block, whichever class it is in.
     */
    static final Object lock = new Object();
    static final String APK_NAME = "leanMeet.apk";
    static final String PREFER_FORBID_LIB_VERSION = "prefer_forbid_lib_version";
    static final String PREFER_LAST_OPEN_DAY = "prefer_last_open_day";

    // PlantActivity 中的相关种植信息
    static final String PREFER_PLANT_NUM = "prefer_plant_num";
    static final String PREFER_LAST_SHARE_DAY = "prefer_last_share_day";
    static final String PLANT_TYPE_GROUND = "ground";
    /**
     * These two strings are the plant type values.
     */
    static final String PLANT_TYPE_WATER = "water";


    //请求码
    static final int LOGIN_SUCCESS = 101;
    /**
     * The result codes 101-103 and 130-131 and the request codes 201-209 overlap neither each
     * other nor the Handler codes below, so one callback can switch on them without ambiguity.
     */
    static final int LOGIN_FAIL = 102;
    static final int LOGIN_BY_WECHAT = 103;
    static final int REGISTER_SUCCESS = 130;
    static final int REGISTER_FAIL = 131;

    // =====请求码======
    static final int LOGIN_ACTIVITY = 201;
    static final int REGISTER_ACTIVITY = 202;
    static final int SYSTEM_IMAGE_ACTIVITY = 203;
    static final int PERSON_ACTIVITY = 204;
    static final int PERSON_INFO_ACTIVITY = 205;
    static final int MESSAGE_ACTIVITY = 206;
    static final int SHARE_ACTIVITY = 207;
    static final int WX_SHARE_ACTIVITY = 208;
    static final int PHONE_REGISTER_ACTIVITY = 209;


    // ====偏好设置键值====
    static final String PAY_ADDRESS = "http://engine.paydemo.example/PayServlet";
    static final String PREFER_FIRST_START = "first_start";
    static final String PREFER_TODAY_TURN_TIMES = "today_turn_times";
    static final String PREFER_LAST_TURN_DATE = "last_turn_date";
    static final String PREFER_LAST_LAY_DATE = "last_lay_date";
    static final String PREFER_LAST_MEET_DATE = "last_meet_date";
    static final String PREFER_TODAY_LAY_TIMES = "today_lay_times";
    static final String PREFER_TODAY_MEET_TIMES = "today_meet_times";
    static final String PREFER_LAST_ADD_FRIEND_DATE = "last_add_friend_date";
    static final String PREFER_TODAY_ADD_FRIEND_TIMES = "today_add_friend_times";
    static final int MAX_LAY_PER_DAY = 17; // 每天最多放灯的次数

    // ====Intent键值 ====
    static final String INTENT_KEY_MESSAGE_CONTENT = "intent_key_message_content";
    static final String INTENT_KEY_MESSAGE_ORIGIN = "intent_key_message_origin";
    static final String INTENT_KEY_MESSAGE_ID = "intent_key_message_id";
    static final String INTENT_KEY_MESSAGE_SENDER_ID = "intent_key_message_sender_id";
    static final String INTENT_KEY_MESSAGE_SENDER_NAME = "intent_key_message_sender_name";
    static final String INTENT_KEY_MESSAGE_REQUEST_STATUS = "intent_key_message_request_status";
    static final String INTENT_KEY_MESSAGE_REPLY_STATUS = "intent_key_message_reply_status";
    static final String INTENT_KEY_MESSAGE_LAMP_ID = "intent_key_message_lamp_id";
    static final String INTENT_KEY_LAY_DATE = "intent_key_lay_date";
    static final String INTENT_KEY_LAY_CONTENT = "intent_key_lay_content";
    static final String INTENT_KEY_LAMP_ID = "intent_key_owner_id";
    static final String INTENT_KEY_OWNER_ID = "intent_key_owner_id";
    static final String INTENT_KEY_MEET_CONTENT = "intent_key_meet_content";
    static final String INTENT_KEY_MEET_DATE = "intent_key_meet_date";
    static final String INTENT_KEY_MEET_INDEX = "intent_key_meet_index";
    static final String INTENT_KEY_MEET_TYPE = "intent_key_meet_type";
    static final String INTENT_KEY_OWNER_NAME = "intent_key_owner_name";
    static final String INTENT_KEY_TOUCH_X = "intent_key_touch_x"; // 触摸屏幕的X坐标
    static final String INTENT_KEY_TOUCH_Y = "intent_key_touch_y"; // 触摸屏幕的Y坐标
    static final String INTENT_KEY_IMAGE_ID = "intent_key_image_id"; // 图片的ID
    static final String INTENT_KEY_ADD_BUTTON_EXIST = "intent_key_add_button_exist";
    /**
     * action_user_login and friend_name lack the intent_key_ prefix the other keys share, so a
     * search by that prefix will not find them.
     */
    static final String ACTION_USER_LOGIN = "action_user_login";
    static final String FRIEND_NAME = "friend_name";

    // ====Handler消息====
    static final int ACTIVITY_MAIN_LOADING_VIEW_DISMISS = 250;  // MainActivity的“loading”小人消失
    static final int ACTIVITY_MAIN_MESSAGE_USER_LOGIN = 251; // MainActivity中用户登录消息
    static final int ACTIVITY_MAIN_MESSAGE_TOUCH = 252; // MainActivity中触摸屏幕消息的
    static final int ACTIVITY_MAIN_MESSAGE_LAY_LAMP = 253; // MainActivity中放置水灯消息
    static final int ACTIVITY_MAIN_MESSAGE_EXIT = 259; // 退出应用消息
    static final int ACTIVITY_PERSON_MESSAGE_UPLOAD_IMAGE_FINISH = 261; // 个人页面图片上传完成

    static final int ACTIVITY_MAIN_FETCH_CLOUD_MESSAGE = 330; // 定时从云端获取信息
    static final int ACTIVITY_MAIN_SHOW_BOTTOM_LAYOUT = 331; // 显示MainActivity下面的一行按钮
    static final int ACTIVITY_MAIN_HIDE_BOTTOM_LAYOUT = 332; // 隐藏MainActivity下面的一行按钮

    static final int ACTIVITY_SETTING_MESSAGE_USER_LAY_LAMP = 302; // PersonSetting中用户放置了一盏水灯
    static final int ACTIVITY_SETTING_MESSAGE_USER_MEET_LAMP = 303; // PersonSetting中用户遇到了一盏水灯

    static final int PAGER_MEET_MESSAGE_USER_USER_LOGIN = 316; // pagerMeet中用户登陆成功
    static final int PAGER_MEET_MESSAGE_RELEASE_LAMP = 317; // pagerMeet中通知用户是否释放水灯成功
    static final int PAGER_MEET_MESSAGE_CLICK_LAMP = 318; // pagerMeet中用户点击了水灯

    static final int PAGER_FRIEND_MESSAGE_USER_CONFIRM_FRIEND = 304; // pagerFriend中用户请求添加好友
    static final int PAGER_FRIEND_MESSAGE_USER_FETCH_OFFLINE_MSG = 305; // pagerFriend中拉取离线信息，显示未读消息图标

    /**
     * These Handler codes restart at 1, below every other code here. They stay distinct only as
     * long as no other code from 1 to 4 reaches a handler that also receives them.
     */
    static final int PAGER_MEET_LAMP_ON_SCHEDULE_CALL = 1; // pagerMeet中的设置水灯定时
    static final int PAGER_MEET_LAMP_ON_RAIN_SCHEDULE_CALL = 2; // pagerMeet中的雨天设置水灯定时
    static final int PAGER_MEET_LAMP_ON_FISH_SCHEDULE_CALL = 3; // pagerMeet中的鱼的定时
    static final int PAGER_MEET_LAMP_ON_LOADING_FINISHED = 4; // pageMeet切换加载过程完成

    // 个人头像，发送水灯的头像尺寸
    static final int HEAD_IMAGE_SIZE = 200;

}
