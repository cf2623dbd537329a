/*
 * A data-access layer over one SQLite database opened through StoreOpenHelper, for the app's
 * messages, meet/collect/lay posts, shop items (lamps, sky lamps, papers, goods, person
 * backgrounds), plants, stories and story tasks. Callers either get the shared instance from
 * getInstance or construct their own. The insert methods take flat column values, and the "Fast"
 * variants unpack a bean into one of those calls. Query methods walk a Cursor and rebuild beans.
 * Every insert, update and delete asks the helper for a writable database, runs one statement with
 * bound values and closes it. Update and delete target rows by _id, name or story id.
 */
package xjsj.leanmeettwo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xjsj.leanmeettwo.bean.CollectBean;
import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.bean.LampBean;
import xjsj.leanmeettwo.bean.LayBean;
import xjsj.leanmeettwo.bean.MeetBean;
import xjsj.leanmeettwo.bean.MsgBean;
import xjsj.leanmeettwo.bean.PaperBean;
import xjsj.leanmeettwo.bean.PersonBgBean;
import xjsj.leanmeettwo.bean.PlantBean;
import xjsj.leanmeettwo.bean.SkyLampBean;
import xjsj.leanmeettwo.bean.StoryBean;
import xjsj.leanmeettwo.bean.TaskBean;
import xjsj.leanmeettwo.utils.UIUtils;

/**
 * Holds no row state of its own; every method goes back to the database, so two calls always see
 * each other's committed writes.
 */
public class StoreDao {
    /**
     * Lazily created by getInstance; built from the application context rather than any Activity
     * context.
     */
    private static StoreDao instance;
    /**
     * Supplies the database handles; one helper per StoreDao, so each extra instance made through
     * the public constructor opens its own helper.
     */
    private StoreOpenHelper helper;
    /**
     * Selector values for queryAllPlants: ALL reads every plant row, GROUND and WATER filter on
     * the text stored in the type column ('ground' or 'water').
     */
    public static final int PLANT_TYPE_ALL = 1;
    public static final int PLANT_TYPE_GROUND = 2;
    public static final int PLANT_TYPE_WATER = 3;

    /**
     * Creates the instance on first call using UIUtils.getContext(), so that context must already
     * be available then; later calls return the same object.
     */
    public static StoreDao getInstance() {
        if(instance == null)
            instance = new StoreDao(UIUtils.getContext());
        return instance;
    }

    /**
     * Public, so code can bypass the shared instance, for example to bind the helper to a specific
     * Context.
     */
    public StoreDao(Context context){
        helper = new StoreOpenHelper(context);
    }

    /**
     * Adds one msg row from twelve bound string values; _id is not supplied here, yet queryAllMsgs
     * reads it back to build each MsgBean.
     */
    public void insertMsg(String msgType,String sender,String senderId,String receiver,String receiverId,String content,String date,String status,String reqStatus,String lampId,String origin,String replyStatus){
        // Each write method follows this pattern: open writable, one execSQL with a bound Object
        // array, then close.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into msg (msg_type,sender,sender_id,receiver,receiver_id,content,status,req_status,date,lamp_id,origin,reply_status) values(?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{msgType,sender,senderId,receiver,receiverId,content,date,status,reqStatus,lampId,origin,replyStatus});
        db.close();
    }

    /**
     * Writes all 25 plant columns in one row; index is stored in the column idx and iconName in
     * image_name, the names queryAllPlants reads back. updatePlantFileSize and deletePlant later
     * find the row by name.
     */
    public void insertPlant(String name,String type,String intro, int index, int version,String iconName,String objName1,String objName2,String objName3,String texName1,String texName2,String texName3,int iconLength ,int objLength1 , int objLength2 , int objLength3,int texLength1 , int texLength2 , int texLength3,int harvestId , int exp , int openExp, int openLevel,double growTime,int price){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into plant (name,type,intro,idx,version,image_name,obj1_name,obj2_name,obj3_name,tex1_name,tex2_name,tex3_name,image_length ,obj1_length ,obj2_length ,obj3_length,tex1_length ,tex2_length ,tex3_length,harvest_id ,exp ,open_exp,open_level,grow_time,price) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{name,type,intro,index,version,iconName,objName1,objName2,objName3,texName1,texName2,texName3,iconLength,objLength1,objLength2,objLength3,texLength1,texLength2,texLength3,harvestId,exp,openExp,openLevel,growTime,price});
        db.close();
    }

    /**
     * The parameters come in obj, tex, icon order, but the columns are icon, obj, tex; the values
     * array is arranged to follow the column list, so a reordering must change both lists
     * together.
     */
    public void insertLamp(int lampIndex, String name,String objName,String texName,String iconName,int objLength,int texLength,int iconLength,String intro,int dripPrice,int coinPrice,int version){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into lamp (lamp_index,lamp_name,icon_name,obj_name,tex_name,icon_length,obj_length,tex_length," +
                        "intro,drip_price,coin_price,version) values(?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{lampIndex,name,iconName,objName,texName,iconLength,objLength,texLength,intro,dripPrice,coinPrice,version});
        db.close();
    }

    /**
     * Same shape and argument order as insertLamp, but writes to sky_lamp, which keeps sky lamps
     * separate from lamps in the queries and deletes.
     */
    public void insertSkyLamp(int lampIndex, String name,String objName,String texName,String iconName,int objLength,int texLength,int iconLength,String intro,int dripPrice,int coinPrice,int version){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into sky_lamp (lamp_index,lamp_name,icon_name,obj_name,tex_name,icon_length,obj_length,tex_length," +
                        "intro,drip_price,coin_price,version) values(?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{lampIndex,name,iconName,objName,texName,iconLength,objLength,texLength,intro,dripPrice,coinPrice,version});
        db.close();
    }

    /**
     * Unpacks a LampBean into insertLamp, passing fields in insertLamp's parameter order (obj,
     * tex, icon), not the column order.
     */
    public void insertLampFast(LampBean bean){
        insertLamp(bean.lampIndex,bean.name,bean.objName,bean.texName,bean.iconName,bean.objLength,
                bean.texLength,bean.iconLength,bean.intro,bean.dripPrice,bean.coinPrice,bean.version);
    }

    /**
     * SkyLampBean counterpart of insertLampFast; it ends in insertSkyLamp, so the row goes to
     * sky_lamp.
     */
    public void insertSkyLampFast(SkyLampBean bean){
        insertSkyLamp(bean.lampIndex,bean.name,bean.objName,bean.texName,bean.iconName,bean.objLength,
                bean.texLength,bean.iconLength,bean.intro,bean.dripPrice,bean.coinPrice,bean.version);
    }

    /**
     * Adds one paper row; paper_name is the key deletePaper later matches on.
     */
    public void insertPaper(int paperIndex, String name,String iconName,String imageName,int iconLength,int imageLength,String intro,int dripPrice,int coinPrice,int version){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into paper (paper_index,paper_name,icon_name,image_name,icon_length,image_length,intro" +
                        ",drip_price,coin_price,version) values(?,?,?,?,?,?,?,?,?,?)",
                new Object[]{paperIndex,name,iconName,imageName,iconLength,imageLength,intro,dripPrice,coinPrice,version});
        db.close();
    }

    /**
     * Adds one goods row; queryAllGoodses later sorts these rows by goods_index, so that value
     * sets the display order.
     */
    public void insertGoods(int goodsIndex, String name,String iconName,int iconLength,String intro,int dripPrice,int coinPrice,int version){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into goods (goods_index,name,icon_name,icon_length,intro,drip_price,coin_price,version) values(?,?,?,?,?,?,?,?)",
                new Object[]{goodsIndex,name,iconName,iconLength,intro,dripPrice,coinPrice,version});
        db.close();
    }

    /**
     * Adds one story row; its tasks live in the task table and are added separately through
     * insertTask with the same storyId.
     */
    public void insertStory(int storyId,String name,String scriptName,int scriptLength,int startPersonId,int version){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into story (story_id,name,script_name,script_length,start_person_id,version) values(?,?,?,?,?,?)",
                new Object[]{storyId,name,scriptName,scriptLength,startPersonId,version});
        db.close();
    }

    /**
     * Adds one task row; story_id links it to a story, and updateTaskOccurTime and deleteTask work
     * on all tasks sharing that id.
     */
    public void insertTask(int storyId,int nodeId,int personId,String describe,int preNodeId,String occurTime){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into task (story_id,node_id,person_id,describe,pre_node_id,occur_time) values(?,?,?,?,?,?)",
                new Object[]{storyId,nodeId,personId,describe,preNodeId,occurTime});
        db.close();
    }

    /**
     * Adds one person_bg row; bg_name is the key deletePersonBg matches on.
     */
    public void insertPersonBg(int bgIndex,String bgName,String imageName,int imageLength,String intro,int dripPrice,int coinPrice,int version){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into person_bg (bg_index,bg_name,image_name,image_length,intro,drip_price,coin_price,version) values(?,?,?,?,?,?,?,?)",
                new Object[]{bgIndex,bgName,imageName,imageLength,intro,dripPrice,coinPrice,version});
        db.close();
    }

    public void insertPersonBgFast(PersonBgBean bean){
        insertPersonBg(bean.bgIndex,bean.bgName,bean.imageName,bean.imageLength,bean.intro,bean.dripPrice,bean.coinPrice,bean.version);
    }

    /**
     * paperName lands in paper_name, so the bean's name must be the one later passed to
     * deletePaper.
     */
    public void insertPaperFast(PaperBean bean){
        insertPaper(bean.paperIndex,bean.paperName,bean.iconName,bean.imageName,bean.iconLength,bean.imageLength,bean.intro,
                bean.dripPrice,bean.coinPrice,bean.version);
    }

    /**
     * Mixes getters and public fields of GoodBean; the values follow insertGoods' order (index,
     * name, icon name, icon length, intro, drip, coin, version).
     */
    public void insertGoodsFast(GoodBean bean){
        insertGoods(bean.getIndex(),bean.getName(),bean.getIconName(),bean.iconLength,bean.getIntro()
                ,bean.dripPrice,bean.getCoinPrice(),bean.version);
    }

    public void insertStoryFast(StoryBean bean){
        insertStory(bean.storyId,bean.name,bean.scriptName,bean.scriptLength,bean.startPersonId,bean.version);
    }

    /**
     * Reads elements 0, 1 and 2 of objNames, texNames, objSizes and texSizes, so each of those
     * must hold at least three entries; each trio fills the obj1..3 and tex1..3 name and length
     * columns in order.
     */
    public void insertPlantFast(PlantBean bean){
        insertPlant(bean.name,bean.type,bean.introduction,bean.index,bean.version,bean.iconName,bean.objNames.get(0),bean.objNames.get(1),
                bean.objNames.get(2),bean.texNames.get(0),bean.texNames.get(1),bean.texNames.get(2),bean.iconLength,bean.objSizes.get(0),
                bean.objSizes.get(1),bean.objSizes.get(2),bean.texSizes.get(0),bean.texSizes.get(1),bean.texSizes.get(2),bean.harvestId,bean.exp,
                bean.openExp,bean.openLevel,bean.growTime,bean.price);
    }

    /**
     * Adds one meet row; queryMeet looks rows up by author_id, and queryAllMeets lists them.
     */
    public void insertMeet(String author,String authorId,String content,String date,int size){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into meet (author,author_id,content,date,size) values(?,?,?,?,?)",
                new Object[]{author,authorId,content,date,size});
        db.close();
    }

    /**
     * Same columns as insertMeet, written to the collect table instead.
     */
    public void insertCollect(String author,String authorId,String content,String date,int size){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into collect (author,author_id,content,date,size) values(?,?,?,?,?)",
                new Object[]{author,authorId,content,date,size});
        db.close();
    }

    /**
     * A lay row carries no author, only content, date and size.
     */
    public void insertLay(String content,String date,int size ){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into lay (content,date,size) values(?,?,?)",
                new Object[]{content,date,size});
        db.close();
    }

    /**
     * Sets one column of the row whose _id equals id. Only replacement and id are bound; tableName
     * and item are spliced into the statement text, so they must be real table and column names,
     * and the new value is always passed as a String.
     */
    public void update(String tableName,String item,String replacement,int id ){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("update "+tableName+" set "+item+" = ? where _id = ?",new Object[]{replacement,id});
        db.close();
    }

    /**
     * Touches every task row of the story at once, giving them all the same occur_time.
     */
    public void updateTaskOccurTime(int storyId,String time){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("update task set occur_time = ? where story_id = ?",new Object[]{time,storyId});
        db.close();
    }

    /**
     * Sets one texture length column of the plant row with the given name, choosing the column
     * from a substring of texName.
     */
    public void updatePlantFileSize(String texName,int size,String plantName){
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "";
        // Checked in order tex1, tex2, tex3: "leaf_tex2.png" sets tex2_length, a name containing
        // both "tex1" and "tex3" sets tex1_length, and a name with none of them returns without
        // writing.
        if(texName.contains("tex1"))
            sql = "update plant set tex1_length = ? where name = ?";
        else if(texName.contains("tex2"))
            sql = "update plant set tex2_length = ? where name = ?";
        else if(texName.contains("tex3"))
            sql = "update plant set tex3_length = ? where name = ?";
        else return;
        db.execSQL(sql,new Object[]{size,plantName});
        db.close();
    }


    /**
     * Generic delete by _id. Only id is bound; tableName goes into the statement text as is.
     */
    public void delete(String tableName,int id){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from "+tableName+" where _id = ?",new Object[]{id});
        db.close();
    }

    /**
     * Removes every plant row with this name, not just the first, so duplicates inserted under one
     * name all go.
     */
    public void deletePlant(String name){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from plant where name = ?",new Object[]{name});
        db.close();
    }
    public void deleteGoods(String name){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from goods where name = ?",new Object[]{name});
        db.close();
    }

    /**
     * Matches on lamp_name and removes every matching row in lamp; sky lamps of the same name in
     * sky_lamp are untouched.
     */
    public void deleteLamp(String lampName){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from lamp where lamp_name = ?",new Object[]{lampName});
        db.close();
    }
    /**
     * Counterpart of deleteLamp for the sky_lamp table.
     */
    public void deleteSkyLamp(String lampName){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from sky_lamp where lamp_name = ?",new Object[]{lampName});
        db.close();
    }
    public void deletePaper(String paperName){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from paper where paper_name = ?",new Object[]{paperName});
        db.close();
    }

    /**
     * Deletes only the story row; task rows of the same story_id stay until deleteTask is called
     * for it.
     */
    public void deleteStory(int storyId){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from story where story_id = ?",new Object[]{storyId});
        db.close();
    }

    /**
     * Deletes every task row of the given story, the same scope updateTaskOccurTime writes to.
     */
    public void deleteTask(int storyId){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from task where story_id = ?",new Object[]{storyId});
        db.close();
    }

    /**
     * Matches on bg_name, the value given as bgName to insertPersonBg.
     */
    public void deletePersonBg(String name){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from person_bg where bg_name = ?",new Object[]{name});
        db.close();
    }

    /**
     * Returns a MeetBean built from the first row with this author_id, or null when no row
     * matches; extra rows for the same author are never read.
     */
    public MeetBean queryMeet(String userId){
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from meet where author_id = ?",new String[]{userId});
        while (cursor.moveToNext()){
            String author = cursor.getString(cursor.getColumnIndex("author"));
            String authorId = cursor.getString(cursor.getColumnIndex("author_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            int size = cursor.getInt(cursor.getColumnIndex("size"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            return new MeetBean(author,authorId,content,date,size,id);
        }
        db.close();
        return null;
    }

    /**
     * Builds one MsgBean per msg row, including _id, so the result can drive update or delete by
     * id.
     */
    public List<MsgBean> queryAllMsgs(){
        SQLiteDatabase db = helper.getReadableDatabase();
        List<MsgBean> beans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from msg",null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String type = cursor.getString(cursor.getColumnIndex("msg_type"));
            String sender = cursor.getString(cursor.getColumnIndex("sender"));
            String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
            String receiver = cursor.getString(cursor.getColumnIndex("receiver"));
            String receiverId = cursor.getString(cursor.getColumnIndex("receiver_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String reqStatus = cursor.getString(cursor.getColumnIndex("req_status"));
            String lampId = cursor.getString(cursor.getColumnIndex("lamp_id"));
            String origin = cursor.getString(cursor.getColumnIndex("origin"));
            String replyStatus = cursor.getString(cursor.getColumnIndex("reply_status"));
            beans.add(new MsgBean(type,sender,senderId,receiver,receiverId,content,date,status,reqStatus,lampId,origin,replyStatus,id));
        }
        // Reverses the cursor order, so the row the query returned last comes first in the list.
        Collections.reverse(beans);
        return beans;
    }

    /**
     * Same read-and-reverse pattern as queryAllMsgs, over the meet table.
     */
    public List<MeetBean> queryAllMeets(){
        SQLiteDatabase db = helper.getReadableDatabase();
        List<MeetBean> beans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from meet",null);
        while (cursor.moveToNext()) {
            String author = cursor.getString(cursor.getColumnIndex("author"));
            String authorId = cursor.getString(cursor.getColumnIndex("author_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            int size = cursor.getInt(cursor.getColumnIndex("size"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            beans.add(new MeetBean(author,authorId,content,date,size,id));
        }
        Collections.reverse(beans);
        return beans;
    }

    /**
     * Identical to queryAllMeets but reads the collect table into CollectBeans.
     */
    public List<CollectBean> queryAllCollects(){
        SQLiteDatabase db = helper.getReadableDatabase();
        List<CollectBean> beans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from collect",null);
        while (cursor.moveToNext()) {
            String author = cursor.getString(cursor.getColumnIndex("author"));
            String authorId = cursor.getString(cursor.getColumnIndex("author_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            int size = cursor.getInt(cursor.getColumnIndex("size"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            beans.add(new CollectBean(author,authorId,content,date,size,id));
        }
        Collections.reverse(beans);
        return beans;
    }

    /**
     * Reads content, date, size and _id from lay and reverses the list like the other post
     * queries.
     */
    public List<LayBean> queryAllLays(){
        SQLiteDatabase db = helper.getReadableDatabase();
        List<LayBean> beans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from lay",null);
        while (cursor.moveToNext()) {
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            int size = cursor.getInt(cursor.getColumnIndex("size"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            beans.add(new LayBean(content,date,size,id));
        }
        Collections.reverse(beans);
        return beans;
    }

    /**
     * Unlike the message and post queries, this list is returned in cursor order, without
     * reversing.
     */
    public List<LampBean> queryAllLamps(){
        SQLiteDatabase db = helper.getReadableDatabase();
        List<LampBean> beans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from lamp",null);
        while (cursor.moveToNext()) {
            int lampIndex = cursor.getInt(cursor.getColumnIndex("lamp_index"));
            String name = cursor.getString(cursor.getColumnIndex("lamp_name"));
            String iconName = cursor.getString(cursor.getColumnIndex("icon_name"));
            String objName = cursor.getString(cursor.getColumnIndex("obj_name"));
            String texName = cursor.getString(cursor.getColumnIndex("tex_name"));
            int iconLength = cursor.getInt(cursor.getColumnIndex("icon_length"));
            int objLength = cursor.getInt(cursor.getColumnIndex("obj_length"));
            int texLength = cursor.getInt(cursor.getColumnIndex("tex_length"));
            String intro = cursor.getString(cursor.getColumnIndex("intro"));
            int dripPrice = cursor.getInt(cursor.getColumnIndex("drip_price"));
            int coinPrice = cursor.getInt(cursor.getColumnIndex("coin_price"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            beans.add(new LampBean(lampIndex,name,iconName,objName,texName,iconLength,objLength,texLength,intro,dripPrice,coinPrice,version));
        }
        return beans;
    }

    /**
     * Mirrors queryAllLamps over sky_lamp, producing SkyLampBeans.
     */
    public List<SkyLampBean> queryAllSkyLamps(){
        SQLiteDatabase db = helper.getReadableDatabase();
        List<SkyLampBean> beans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from sky_lamp",null);
        while (cursor.moveToNext()) {
            int lampIndex = cursor.getInt(cursor.getColumnIndex("lamp_index"));
            String name = cursor.getString(cursor.getColumnIndex("lamp_name"));
            String iconName = cursor.getString(cursor.getColumnIndex("icon_name"));
            String objName = cursor.getString(cursor.getColumnIndex("obj_name"));
            String texName = cursor.getString(cursor.getColumnIndex("tex_name"));
            int iconLength = cursor.getInt(cursor.getColumnIndex("icon_length"));
            int objLength = cursor.getInt(cursor.getColumnIndex("obj_length"));
            int texLength = cursor.getInt(cursor.getColumnIndex("tex_length"));
            String intro = cursor.getString(cursor.getColumnIndex("intro"));
            int dripPrice = cursor.getInt(cursor.getColumnIndex("drip_price"));
            int coinPrice = cursor.getInt(cursor.getColumnIndex("coin_price"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            beans.add(new SkyLampBean(lampIndex,name,iconName,objName,texName,iconLength,objLength,texLength,intro,dripPrice,coinPrice,version));
        }
        return beans;
    }

    /**
     * Rebuilds PaperBeans in cursor order; the paper_name column becomes the bean's name.
     */
    public List<PaperBean> queryAllPapers(){
        SQLiteDatabase db = helper.getReadableDatabase();
        List<PaperBean> beans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from paper",null);
        while (cursor.moveToNext()) {
            int index = cursor.getInt(cursor.getColumnIndex("paper_index"));
            String name = cursor.getString(cursor.getColumnIndex("paper_name"));
            String iconName = cursor.getString(cursor.getColumnIndex("icon_name"));
            String imageName = cursor.getString(cursor.getColumnIndex("image_name"));
            int iconLength = cursor.getInt(cursor.getColumnIndex("icon_length"));
            int imageLength = cursor.getInt(cursor.getColumnIndex("image_length"));
            String intro = cursor.getString(cursor.getColumnIndex("intro"));
            int dripPrice = cursor.getInt(cursor.getColumnIndex("drip_price"));
            int coinPrice = cursor.getInt(cursor.getColumnIndex("coin_price"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            beans.add(new PaperBean(index,name,iconName,imageName,iconLength,imageLength,intro,dripPrice,coinPrice,version));
        }
        return beans;
    }

    /**
     * Reads all goods rows, then reorders them by ascending index before returning.
     */
    public List<GoodBean> queryAllGoodses(){
        SQLiteDatabase db = helper.getReadableDatabase();
        List<GoodBean> beans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from goods",null);
        while (cursor.moveToNext()) {
            int index = cursor.getInt(cursor.getColumnIndex("goods_index"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String iconName = cursor.getString(cursor.getColumnIndex("icon_name"));
            int iconLength = cursor.getInt(cursor.getColumnIndex("icon_length"));
            String intro = cursor.getString(cursor.getColumnIndex("intro"));
            int dripPrice = cursor.getInt(cursor.getColumnIndex("drip_price"));
            int coinPrice = cursor.getInt(cursor.getColumnIndex("coin_price"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            // GoodBean's constructor takes name first and index second, unlike insertGoods.
            beans.add(new GoodBean(name,index ,intro,dripPrice, coinPrice,iconName,iconLength,version));
        }
        // An exchange sort: each position i is compared against every later position and swapped
        // when the later index is smaller. For indexes [3,1,2]: i=0 swaps with j=1 to give
        // [1,3,2]; i=1 swaps with j=2 to give [1,2,3]. Equal indexes are never swapped.
        for(int i = 0;i<beans.size();i++){
            for(int j = i+1;j<beans.size();j++){
                // b1 is fetched again on every inner pass, so after a swap later comparisons use
                // the new, smaller value at position i; caching it outside the inner loop would
                // break the ordering.
                GoodBean b1 = beans.get(i);
                GoodBean b2 = beans.get(j);
                //按 index 从小到大排序
                if(b2.index<b1.index){
                    beans.set(i,b2);
                    beans.set(j,b1);
                }
            }
        }
        return beans;
    }

    /**
     * Rebuilds StoryBeans in cursor order; tasks are read separately through queryAllTasks.
     */
    public List<StoryBean> queryAllStories(){
        SQLiteDatabase db = helper.getReadableDatabase();
        List<StoryBean> beans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from story",null);
        while (cursor.moveToNext()) {
            int storyId = cursor.getInt(cursor.getColumnIndex("story_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String scriptName = cursor.getString(cursor.getColumnIndex("script_name"));
            int scriptLength = cursor.getInt(cursor.getColumnIndex("script_length"));
            int startPersonId = cursor.getInt(cursor.getColumnIndex("start_person_id"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            beans.add(new StoryBean(storyId,name,scriptName,scriptLength,startPersonId,version));
        }
        return beans;
    }

    /**
     * Returns every task of every story; callers group or filter by storyId themselves.
     */
    public List<TaskBean> queryAllTasks(){
        SQLiteDatabase db = helper.getReadableDatabase();
        List<TaskBean> beans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from task",null);
        while (cursor.moveToNext()) {
            int storyId = cursor.getInt(cursor.getColumnIndex("story_id"));
            int nodeId = cursor.getInt(cursor.getColumnIndex("node_id"));
            int personId = cursor.getInt(cursor.getColumnIndex("person_id"));
            String describe = cursor.getString(cursor.getColumnIndex("describe"));
            int preNodeId = cursor.getInt(cursor.getColumnIndex("pre_node_id"));
            String occurTime = cursor.getString(cursor.getColumnIndex("occur_time"));
            beans.add(new TaskBean(storyId,nodeId,personId,describe,preNodeId,occurTime));
        }
        return beans;
    }

    /**
     * Rebuilds PersonBgBeans in cursor order from bg_index, bg_name and the remaining columns.
     */
    public List<PersonBgBean> queryAllPersonBgs(){
        SQLiteDatabase db = helper.getReadableDatabase();
        List<PersonBgBean> beans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from person_bg",null);
        while (cursor.moveToNext()) {
            int index = cursor.getInt(cursor.getColumnIndex("bg_index"));
            String name = cursor.getString(cursor.getColumnIndex("bg_name"));
            String imageName = cursor.getString(cursor.getColumnIndex("image_name"));
            int imageLength = cursor.getInt(cursor.getColumnIndex("image_length"));
            String intro = cursor.getString(cursor.getColumnIndex("intro"));
            int dripPrice = cursor.getInt(cursor.getColumnIndex("drip_price"));
            int coinPrice = cursor.getInt(cursor.getColumnIndex("coin_price"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            beans.add(new PersonBgBean(index,name,imageName,imageLength,intro,dripPrice,coinPrice,version));
        }
        return beans;
    }

    /**
     * 根据类型查询所有的植物
     */
    public List<PlantBean> queryAllPlants(int type){
        List<PlantBean> plantBeans = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "";
        // Maps the selector to a statement: PLANT_TYPE_ALL has no filter, GROUND and WATER compare
        // the stored type text with the literals 'ground' and 'water'.
        if(type == PLANT_TYPE_ALL)
            sql = "select * from plant";
        else if(type == PLANT_TYPE_GROUND)
            sql = "select * from plant where type = 'ground'";
        else if(type == PLANT_TYPE_WATER)
            sql = "select * from plant where type = 'water'";
        Cursor cursor = db.rawQuery(sql,null);
        while (cursor.moveToNext()){
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String type_ = cursor.getString(cursor.getColumnIndex("type"));
            // The plant index is stored under idx, the column insertPlant writes it to.
            int index = cursor.getInt(cursor.getColumnIndex("idx"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            // image_name holds the icon file name, as written by insertPlant.
            String iconName = cursor.getString(cursor.getColumnIndex("image_name"));
            String objName1 = cursor.getString(cursor.getColumnIndex("obj1_name"));
            String objName2 = cursor.getString(cursor.getColumnIndex("obj2_name"));
            String objName3 = cursor.getString(cursor.getColumnIndex("obj3_name"));
            String texName1 = cursor.getString(cursor.getColumnIndex("tex1_name"));
            String texName2 = cursor.getString(cursor.getColumnIndex("tex2_name"));
            String texName3 = cursor.getString(cursor.getColumnIndex("tex3_name"));
            int iconLength = cursor.getInt(cursor.getColumnIndex("image_length"));
            int objLength1 = cursor.getInt(cursor.getColumnIndex("obj1_length"));
            int objLength2 = cursor.getInt(cursor.getColumnIndex("obj2_length"));
            int objLength3 = cursor.getInt(cursor.getColumnIndex("obj3_length"));
            int texLength1 = cursor.getInt(cursor.getColumnIndex("tex1_length"));
            int texLength2 = cursor.getInt(cursor.getColumnIndex("tex2_length"));
            int texLength3 = cursor.getInt(cursor.getColumnIndex("tex3_length"));
            String introduction = cursor.getString(cursor.getColumnIndex("intro"));
            int harvestId = cursor.getInt(cursor.getColumnIndex("harvest_id"));
            int exp = cursor.getInt(cursor.getColumnIndex("exp"));
            int openExp = cursor.getInt(cursor.getColumnIndex("open_exp"));
            int openLevel = cursor.getInt(cursor.getColumnIndex("open_level"));
            // grow_time is read as a double, matching the double given to insertPlant, so
            // fractional grow times survive the round trip.
            double growTime = cursor.getDouble(cursor.getColumnIndex("grow_time"));
            int price = cursor.getInt(cursor.getColumnIndex("price"));
            PlantBean bean = new PlantBean(name,type_,index,version,iconName,objName1,objName2,objName3,
                    texName1,texName2,texName3,iconLength,objLength1,objLength2,objLength3,texLength1,
                    texLength2,texLength3,introduction,harvestId,exp,openExp,openLevel,growTime,price);
            plantBeans.add(bean);
        }
        return plantBeans;
    }



}
