/*
 * Creates and migrates the local SQLite database "Store.db" at schema version 10, with tables for
 * equipment (lay), meet, collect, lamp, paper, msg, personal background, sky lamp, goods, plant,
 * story and task. onCreate builds all twelve tables in their newest shape on a fresh install.
 * onUpgrade starts at the stored version and falls through every later case in order, creating,
 * altering or rebuilding tables step by step. Each private helper issues one CREATE, DROP or ALTER
 * statement through execSQL, and every created table has an autoincrement integer _id primary key.
 */
package xjsj.leanmeettwo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StoreOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising the version number 10 makes the framework call onUpgrade with the older stored
     * number, so any schema change needs a matching new case there; a null factory means default
     * cursors.
     */
    StoreOpenHelper(Context context) {
        super(context,"Store.db",null,10);
    }

    /**
     * Runs only when no database exists yet, and uses the V2 msg layout so a fresh install already
     * has the three columns that upgrades add with ALTER.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //器材
        createTableLay(db);
        //交友
        createTableMeet(db);
        //收藏
        createTableCollect(db);
        //天灯
        createTableLamp(db);
        //仲春花笺
        createTablePaper(db);
        //消息
        createTableMsgV2(db);
        //个人空间背景
        createTablePersonBg(db);
        //天空之灯
        createTableSkyLamp(db);
        //商品
        createTableGoods(db);
        //农场
        createTablePlant(db);
        //剧本
        createTableStory(db);
        //任务
        createTableTask(db);
    }

    //各版本依次向下贯穿执行，逐步升级到最新版本
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases have no break, so execution runs from the matching case to the end. For example,
        // oldVersion 6 runs the msg ALTERs, rebuilds plant, rebuilds lamp, creates person_bg and
        // sky_lamp, then creates goods, rebuilds plant again and creates story and task. An
        // oldVersion outside 1 to 9 matches no case and leaves the schema unchanged.
        switch (oldVersion) {
            case 1:
                // Databases at version 1 had neither meet nor collect.
                createTableMeet(db);
                createTableCollect(db);
            case 2:
                createTablePlant(db);
            case 3:
                //CreateTableMsg
                createTableMsgV1(db);
            case 4:
                createTableLamp(db);
            case 5:
                createTablePaper(db);
            case 6:
                //更新msg表
                updateTableMsgV1(db);
            case 7:
                // Dropping then recreating discards every stored plant row and rebuilds the table
                // with the current column list.
                dropTablePlant(db);
                createTablePlant(db);
            case 8:
                // The same drop-and-recreate resets lamp; person_bg and sky_lamp are new from this
                // step onward.
                dropTableLamp(db);
                createTableLamp(db);

                createTablePersonBg(db);
                createTableSkyLamp(db);
            case 9:
                createTableGoods(db);
                // Plant is rebuilt again here, so a database starting at 7 or 8 drops it twice;
                // each drop is preceded by a create, so the table exists each time.
                dropTablePlant(db);
                createTablePlant(db);

                createTableStory(db);
                createTableTask(db);
                // Last step of the chain; every earlier case ends up here.
                break;
        }
    }



    //器材
    private void createTableLay(SQLiteDatabase db) {
        // The lay table stores content, a date string and an integer size.
        db.execSQL("create table " +
                "lay(" +
                "_id integer primary key autoincrement ," +
                "content varchar," +
                "date varchar," +
                "size int" +
                ")");
    }
    //缓存约
    private void createTableMeet(SQLiteDatabase db) {
        // meet and collect share the same six-column layout.
        db.execSQL("create table " +
                "meet(" +
                "_id integer primary key autoincrement ," +
                "author varchar," +
                "author_id varchar," +
                "content varchar," +
                "date varchar," +
                "size int" +
                ")");
    }
    //收藏
    private void createTableCollect(SQLiteDatabase db) {
        db.execSQL("create table " +
                "collect(" +
                "_id integer primary key autoincrement ," +
                "author varchar," +
                "author_id varchar," +
                "content varchar," +
                "date varchar," +
                "size int" +
                ")");
    }

    //农场
    private void dropTablePlant(SQLiteDatabase db) {
        // Plain DROP TABLE with no IF EXISTS, so SQLite raises an error and execSQL throws if
        // plant is absent; call it only when the table exists.
        db.execSQL("drop table plant");
    }

    private void dropTableLamp(SQLiteDatabase db) {
        db.execSQL("drop table lamp");
    }

    private void createTablePlant(SQLiteDatabase db) {
        // Paired *_name and *_length columns describe one image plus three obj and three tex
        // entries; grow_time is the only real-valued column.
        db.execSQL("create table " +
                "plant(" +
                "_id integer primary key autoincrement ," +
                "name varchar," +
                "type varchar," +
                "intro varchar," +

                "idx int," +
                "version int," +

                "image_name varchar," +
                "obj1_name varchar," +
                "obj2_name varchar," +
                "obj3_name varchar," +

                "tex1_name varchar," +
                "tex2_name varchar," +
                "tex3_name varchar," +

                "image_length int," +
                "obj1_length int," +
                "obj2_length int," +
                "obj3_length int," +

                "tex1_length int," +
                "tex2_length int," +
                "tex3_length int," +

                "harvest_id int," +

                "exp int," +
                "open_exp int," +
                "open_level int," +

                "grow_time real," +
                "price int" +
                ")");
    }

    //消息
    private void createTableMsgV1(SQLiteDatabase db) {
        // First msg layout with ten columns; later versions extend it through updateTableMsgV1.
        db.execSQL("create table " +
                "msg(" +
                "_id integer primary key autoincrement ," +
                "msg_type varchar," +
                "sender varchar," +
                "sender_id varchar," +
                "receiver varchar," +
                "receiver_id varchar," +
                "content varchar," +
                "date varchar," +
                "status varchar," +
                "req_status varchar" +
                ")");
    }

    private void createTableMsgV2(SQLiteDatabase db) {
        // Must equal the V1 columns plus lamp_id, origin and reply_status, so fresh and upgraded
        // databases end up with the same msg columns.
        db.execSQL("create table " +
                "msg(" +
                "_id integer primary key autoincrement ," +
                "msg_type varchar," +
                "sender varchar," +
                "sender_id varchar," +
                "receiver varchar," +
                "receiver_id varchar," +
                "content varchar," +
                "date varchar," +
                "status varchar," +
                "req_status varchar," +

                "lamp_id varchar," +
                "origin varchar," +
                "reply_status varchar" +
                ")");
    }

    private void createTableLamp(SQLiteDatabase db) {
        // lamp and sky_lamp use identical column sets, so a change to one may need to be mirrored
        // in the other.
        db.execSQL("create table " +
                "lamp(" +
                "_id integer primary key autoincrement ," +

                "lamp_index integer," +
                "lamp_name varchar," +

                "icon_name varchar," +
                "obj_name varchar," +
                "tex_name varchar," +

                "icon_length int, " +
                "obj_length int, " +
                "tex_length int," +

                "intro varchar," +
                "drip_price integer," +
                "coin_price integer," +
                "version integer" +
                ")");
    }


    //仲春花笺
    private void createTablePaper(SQLiteDatabase db) {
        // paper stores names and lengths for one icon and one image, plus drip and coin prices and
        // a version.
        db.execSQL("create table " +
                "paper(" +
                "_id integer primary key autoincrement ," +

                "paper_index integer," +
                "paper_name varchar," +
                "icon_name varchar," +
                "image_name varchar," +

                "icon_length int," +
                "image_length int," +

                "intro varchar," +
                "drip_price integer," +
                "coin_price integer," +
                "version integer" +
                ")");
    }


    //个人空间背景
    private void createTablePersonBg(SQLiteDatabase db) {
        // person_bg holds a single image per row along with prices and a version.
        db.execSQL("create table " +
                "person_bg(" +
                "_id integer primary key autoincrement ," +

                "bg_index integer," +
                "bg_name varchar," +
                "image_name varchar," +

                "image_length int," +

                "intro varchar," +
                "drip_price integer," +
                "coin_price integer," +
                "version integer" +
                ")");
    }

    //天空之灯
    private void createTableSkyLamp(SQLiteDatabase db) {
        db.execSQL("create table " +
                "sky_lamp(" +
                "_id integer primary key autoincrement ," +

                "lamp_index integer," +
                "lamp_name varchar," +

                "icon_name varchar," +
                "obj_name varchar," +
                "tex_name varchar," +

                "icon_length int, " +
                "obj_length int, " +
                "tex_length int," +

                "intro varchar," +
                "drip_price integer," +
                "coin_price integer," +
                "version integer" +
                ")");
    }

    /**
     * goods keeps only an icon, an intro, prices and a version.
     */
    private void createTableGoods(SQLiteDatabase db) {
        db.execSQL("create table " +
                "goods(" +
                "_id integer primary key autoincrement ," +

                "goods_index integer," +
                "name varchar," +

                "icon_name varchar," +

                "icon_length int," +

                "intro varchar," +
                "drip_price integer," +
                "coin_price integer," +
                "version integer" +
                ")");
    }


    private void createTableStory(SQLiteDatabase db) {
        // story links a script entry to a starting person id, with a version.
        db.execSQL("create table " +
                "story(" +
                "_id integer primary key autoincrement ," +
                "story_id integer," +
                "name varchar," +
                "script_name varchar," +
                "script_length int," +
                "start_person_id int," +
                "version integer" +
                ")");
    }
    private void createTableTask(SQLiteDatabase db) {
        // task rows point to a story and a node, and to a previous node through pre_node_id.
        db.execSQL("create table " +
                "task(" +
                "_id integer primary key autoincrement ," +
                "story_id integer," +
                "node_id integer," +
                "person_id integer," +
                "describe varchar," +
                "pre_node_id integer," +
                "occur_time varchar" +
                ")");
    }


    //更新msg表
    private  void updateTableMsgV1(SQLiteDatabase db){
        // ADD COLUMN leaves existing rows with NULL in the new columns; the three ALTERs produce
        // the same columns as createTableMsgV2.
        db.execSQL("alter table msg add lamp_id varchar");
        db.execSQL("alter table msg add origin varchar");
        db.execSQL("alter table msg add reply_status varchar");
    }
}
