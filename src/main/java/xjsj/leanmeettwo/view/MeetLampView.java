/*
 * Renders a 3D lake scene on a GLSurfaceView: water lamps and sky lamps over a reflective water
 * surface, swaying grass, and snow when TimeUtils reports it. The constructor sets up a message
 * handler, the lamp lists and the renderer. When the GL surface is created, the renderer either
 * rebuilds objects for lamps it already holds or creates up to 30 of each kind from the cloud
 * lists, then loads textures and starts two wind threads. Each frame is drawn twice: first into an
 * offscreen framebuffer from a mirror camera to make the reflection texture, then to the screen.
 * Touches pick lamps through touchable lists that are index-aligned with the lamp lists, and send
 * click messages to the meet fragment's handler.
 */
package xjsj.leanmeettwo.view;

import android.content.Context;
import android.opengl.GLES31;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.avos.avoscloud.AVObject;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.LampBean;
import xjsj.leanmeettwo.bean.SkyLampBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.obj.Obj;
import xjsj.leanmeettwo.obj.SkyLamp;
import xjsj.leanmeettwo.obj.TouchableObject;
import xjsj.leanmeettwo.obj.Water;
import xjsj.leanmeettwo.obj.WaterLamp;
import xjsj.leanmeettwo.system.snow_system.SnowForDraw;
import xjsj.leanmeettwo.system.snow_system.SnowSystem;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.ShareUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;
import xjsj.leanmeettwo.utils.math.MathUtils;
import xjsj.leanmeettwo.utils.model_util.LoadUtil;

/**
 * Touch handling and lamp lists live on the UI side; SceneRenderer runs on the GL thread and reads
 * the same lists and flags.
 */
public class MeetLampView extends GLSurfaceView {

    /**
     * Size of the offscreen reflection texture and its depth buffer; the first render pass also
     * uses it as its viewport.
     */
    static final int GEN_TEX_HEIGHT = 1024;     //生成纹理的高和宽
    static final int GEN_TEX_WIDTH = 1024;


    /**
     * Message codes handled by mHandler's callback in the constructor; MSG_TOUCHABLE is also sent
     * by the renderer once the scene has loaded.
     */
    public static final int MSG_TOUCHABLE = 1;
    public static final int MSG_SHOW_LAMP_DETAILS = 2;
    public static final int MSG_RELEASE_LAMP = 3;
    public static final int MSG_LIMIT_CLICK_LAMP_SECONDS = 4;


    /******************************************3D场景相关**********************************************/
    private final float TOUCH_SCALE_FACTOR = 180.0f / 320;
    public static int grass_x = -50;
    public static int grass_y = 1;
    public static int grass_z = -1;
    float xAngle = 0;  //摄像机绕Y轴的角度
    float yAngle = 0;//摄像机绕X轴的角度
    private float mPreviousY;// 上次的触控位置Y坐标
    private float mPreviousX;// 上次的触控位置X坐标
    private SceneRenderer mRenderer;
    /*******************************所有物件类*****************************************/
    SnowSystem ss;
    SnowForDraw sfd;
    Water water;
    /*******************************所有物件*****************************************/
    Obj skyBox;
    Obj sideGrass;
    /*******************************灯笼相关*****************************************/
    List<LampBean> waterLampTypeList;                               //灯笼种类
    /**
     * One WaterLamp per type, created as STATUS_UNEXIST and reused as the moving object in the
     * release animation.
     */
    List<WaterLamp> waterLampTypeObjList;                         //种类的物件化对象

    List<SkyLampBean> skyLampTypeList;                               //天灯种类
    List<SkyLamp> skyLampTypeObjList;                         //种类的物件化对象


    /**
     * Set by showWaterLayLampAnimation; drawThings draws it only while isLayingLamp is true and
     * layingLampType is 0.
     */
    WaterLamp layingWaterLamp;                //正在上放的灯笼
    /**
     * Cleared by drawThings once the released lamp has moved past z = -140, which ends its
     * animation.
     */
    boolean isLayingLamp = false;           //是否正在上放灯
    int layingLampType = 0;               //正在上放的灯笼种类  0是水灯  1是天灯

    SkyLamp layingSkyLamp;                //正在上放的灯笼
    boolean isViewTouchable = false;           //是否可点击的状态

    boolean isSnowExist = false;               //现在是否下雪
    /**
     * View-projection matrix of the mirror camera, taken during the first pass of a frame and
     * handed to the water shader in the second pass of the same frame.
     */
    float[] mMVPMatrixMirror;                //镜子的MVP矩阵

    /**
     * Index into waterLampList of the lamp touched last; -1 means none, and no index is ever
     * stored back to -1 after a touch.
     */
    int checkedWaterLampIndex = -1;              //当前点击水灯下标
    int checkedSkyLampIndex = -1;                //当前点击天灯下标

    /*上一次点击的灯笼下标，避免重复点击同一盏灯*/
    int preCheckedWaterIndex = -1;
    int preCheckedSkyIndex = -1;


    /**
     * When false, onDrawFrame returns before drawing anything.
     */
    boolean isCameraOpen = true;
    /**
     * Set and cleared through MSG_SHOW_LAMP_DETAILS and MSG_RELEASE_LAMP; while true, onTouchEvent
     * ignores lamp hits.
     */
    boolean isLampShowing = false;
    /**
     * Cleared for 2000 ms by limitClickForSeconds to throttle lamp clicks.
     */
    boolean isLampClickable = true;
    /*******************************云端灯笼*****************************************/
    List<AVObject> cloudWaterLampList;
    List<AVObject> cloudSkyLampList;

    /**
     * Type index of the lamp being released; it indexes both the type object list and the matching
     * texture list.
     */
    int layingLampIndex = 0;                   //上放的灯笼索引。
    List<WaterLamp> waterLampList;                               //附近水灯列表
    List<SkyLamp> skyLampList;                               //附近天灯列表
    /**
     * Texture ids indexed by lamp type, so a lamp's lampIndex selects its texture in drawThings.
     */
    List<Integer> waterLampTexList;                         //水灯纹理列表
    List<Integer> skyLampTexList;                              //天灯纹理列表

    Handler mHandler;

    boolean isSavedInstance = false;


    /**
     * Kept index-aligned with waterLampList and skyLampList, so an index from
     * MathUtils.calculateTouchIndex can be used directly on the lamp list.
     */
    ArrayList<TouchableObject> waterTouchableList, skyTouchableList;


    /**
     * The list arguments are used only when isSavedInstance is true; otherwise empty lists are
     * created and filled when the GL surface is created.
     */
    public MeetLampView(Context context, boolean isSavedInstance, List<WaterLamp> waterLampList, List<SkyLamp> skyLampList, List<AVObject> cloudWaterLampList, List<AVObject> cloudSkyLampList) {
        super(context);

        // The callback only flips flags or starts the click lockout. Returning false lets
        // Handler's own handleMessage run as well, and that is not overridden here.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_TOUCHABLE:
                        /*设置成可点击*/
                        isViewTouchable = true;
                        break;
                    case MSG_SHOW_LAMP_DETAILS:
                        isLampShowing = true;
                        break;
                    case MSG_RELEASE_LAMP:
                        isLampShowing = false;
                        break;
                    case MSG_LIMIT_CLICK_LAMP_SECONDS:
                        limitClickForSeconds();
                        break;

                }
                return false;
            }
        });
        // Registers this handler so other components can reach the view through UIUtils; onResume
        // registers it again.
        UIUtils.setMeetLampViewHandler(this.mHandler);
        // Starts false, so loadObj builds lamps from the cloud lists unless saved lists were
        // passed in.
        this.isSavedInstance = false;
        // Must precede setRenderer, which fixes the context version when it starts the GL thread.
        this.setEGLContextClientVersion(3); //设置使用OPENGL ES3.0
        Long time_con = System.currentTimeMillis();                //开始计算构造函数时长
        waterTouchableList = new ArrayList<>();
        skyTouchableList = new ArrayList<>();
        this.waterLampList = new ArrayList<>();
        this.skyLampList = new ArrayList<>();
        waterLampTexList = new ArrayList<>();
        skyLampTexList = new ArrayList<>();
        this.cloudWaterLampList = new ArrayList<>();
        this.cloudSkyLampList = new ArrayList<>();

        // 判断是否下雪
        if (TimeUtils.isSnowExist())
            isSnowExist = true;

        // Adopting the caller's lists lets loadObj take the resumeLamp path and rebuild GL objects
        // for lamps that already exist.
        if (isSavedInstance) {
            Log.d("water_lamp", "isSavedInstance is true");
            this.waterLampList = waterLampList;
            this.skyLampList = skyLampList;
            this.cloudWaterLampList = cloudWaterLampList;
            this.cloudSkyLampList = cloudSkyLampList;
            this.isSavedInstance = true;
        }
        // setRenderer starts the GL thread; onSurfaceCreated and onSurfaceChanged then run before
        // the first onDrawFrame.
        mRenderer = new SceneRenderer();  // 创建场景渲染器
        setRenderer(mRenderer);   // 设置渲染器
        // Continuous rendering is needed because the lamps, the water, the snow and the grass sway
        // change on every frame.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);  // 设置渲染模式为主动渲染
        Long time_con2 = System.currentTimeMillis();
        Log.d("thread_detail", "meetlampview construct :" + String.valueOf(time_con2 - time_con));

    }


    @Override
    public void onResume() {
        // Registers the handler again so messages sent through UIUtils reach this view after a
        // resume.
        UIUtils.setMeetLampViewHandler(this.mHandler);
        super.onResume();

    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                if (this.isViewTouchable) {
                    int waterTouchableNum = MathUtils.calculateTouchIndex(waterTouchableList, e);                                  //得到实际对应的水灯编号
                    int skyTouchableNum = MathUtils.calculateTouchIndex(skyTouchableList, e);                                //得到实际对应的天灯编号
                    // An index of -1 from calculateTouchIndex is treated as no hit.
                    if (!this.isLampShowing && this.isLampClickable) {
                        if (waterTouchableNum != -1) {
                            onClickWaterLamp(waterTouchableNum);
                        }

                        if (skyTouchableNum != -1) {
                            onClickSkyLamp(skyTouchableNum);
                        }
                    }

                }
                break;

        }

        mPreviousX = x;

        mPreviousY = y;

        return true;
    }

    /**
     * A click goes through only if the index differs from the last touched one, the lamp is not
     * fading, and it is not the last lamp already sent. For example, tapping lamp 3 sends it and
     * marks it fading. A later tap on lamp 3 then returns early, either at the first check or at
     * the fading check.
     */
    private void onClickWaterLamp(int touchableIndex) {

        if (checkedWaterLampIndex == touchableIndex) {
            return;
        }

        checkedWaterLampIndex = touchableIndex;

        if (checkedWaterLampIndex != -1) {
            if (waterLampList.get(checkedWaterLampIndex).lampStatus == WaterLamp.STATUS_FADING) {
                return;
            }
            /*避免重复点击同一盏灯*/
            if (this.checkedWaterLampIndex == this.preCheckedWaterIndex) {
                return;
            }
            // The 2-second lockout starts before the message is sent, so touches arriving while
            // the fragment reacts are ignored.
            limitClickForSeconds();
            this.preCheckedWaterIndex = this.checkedWaterLampIndex;
            // Marking the lamp as fading keeps later taps on it from producing another click.
            this.waterLampList.get(this.preCheckedWaterIndex).lampStatus = WaterLamp.STATUS_FADING;
            Message message = Message.obtain();
            message.what = Constants.PAGER_MEET_MESSAGE_CLICK_LAMP;
            Bundle bundle = new Bundle();
            // The fragment receives the index into waterLampList and type 0 (water);
            // onClickSkyLamp sends type 1.
            bundle.putInt("intent_key_meet_index", checkedWaterLampIndex);
            bundle.putInt("intent_key_meet_type", 0);  //水灯
            message.setData(bundle);
            UIUtils.getMeetFragmentHandler().sendMessage(message);

        }
    }

    /**
     * Each call posts its own re-enable Runnable on mHandler, so with overlapping calls the
     * earliest pending one wins. For example, calls at 0 s and 1 s make lamps clickable again at 2
     * s, not at 3 s.
     */
    private void limitClickForSeconds(){
        this.isLampClickable = false;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLampClickable = true;
            }
        },2000);
    }

    /**
     * Same rules as onClickWaterLamp, except that the lamp is marked fading before the lockout
     * starts.
     */
    private void onClickSkyLamp(int touchableIndex) {
        if (this.checkedSkyLampIndex == touchableIndex) {
            return;
        }
        checkedSkyLampIndex = touchableIndex;
        if (checkedSkyLampIndex != -1) {
            if (skyLampList.get(checkedSkyLampIndex).lampStatus == SkyLamp.STATUS_FADING) {
                return;
            }
            if (this.checkedSkyLampIndex == this.preCheckedSkyIndex) {

                return;
            }
            this.preCheckedSkyIndex = this.checkedSkyLampIndex;
            skyLampList.get(this.preCheckedSkyIndex).lampStatus = SkyLamp.STATUS_FADING;
            limitClickForSeconds();
            Message message = Message.obtain();
            message.what = Constants.PAGER_MEET_MESSAGE_CLICK_LAMP;
            Bundle bundle = new Bundle();
            bundle.putInt("intent_key_meet_index", checkedSkyLampIndex);
            bundle.putInt("intent_key_meet_type", 1);  //天灯
            message.setData(bundle);
            UIUtils.getMeetFragmentHandler().sendMessage(message);
        }
    }

    /*加载物件*/
    private void loadObj() {
        skyBox = LoadUtil.loadObjFromAssetsFile("obj/sky_box.obj", this, 2, false, false);
        sideGrass = LoadUtil.loadObjFromAssetsFile("obj/side_grass.obj", this, 3, false, false);
        // Both cloud lists are read from ShareUtils even when saved lists were supplied to the
        // constructor.
        cloudWaterLampList = ShareUtils.getInstance().getWaterLampAVObjList();
        cloudSkyLampList = ShareUtils.getInstance().getSkyLampAVObjList();
        if (this.isSavedInstance) {
            Log.d("water_lamp", "resumeLamp()");
            this.resumeLamp();
        } else {
            Log.d("water_lamp", "initialLamp()");
            this.initialLamp();
            // After the first build, a later surface recreation takes the resumeLamp path and
            // keeps the same lamps instead of creating duplicates.
            this.isSavedInstance = true;//灯已建好，表面重建时恢复已有的灯
        }

        water = new Water(MeetLampView.this);

        Log.d("meet_lamp_view", "waterLampList size is " + this.waterLampList.size());
    }

    /*恢复已有灯笼的obj*/
    private void resumeLamp() {
        waterTouchableList = new ArrayList<>();
        skyTouchableList = new ArrayList<>();
        Log.d("water_lamp", "water_lamp size is " + this.waterLampList.size());
        // Each lamp recreates its object in the new context, and that object is what gets
        // hit-tested.
        for (int i = 0; i < this.waterLampList.size(); i++) {
            WaterLamp wl = waterLampList.get(i);
            wl.resumeLampObj(MeetLampView.this);
            waterTouchableList.add(wl.getObj());
        }
        for (int i = 0; i < this.skyLampList.size(); i++) {
            SkyLamp skyLamp = skyLampList.get(i);
            skyLamp.resumeLampObj(MeetLampView.this);
            skyTouchableList.add(skyLamp.getObj());
        }
    }

    /*初始化时加载水灯天灯*/
    private void initialLamp() {


        if (this.cloudWaterLampList != null && this.cloudWaterLampList.size() != 0) {
            for (int i = 0; i < 30 && i < this.cloudWaterLampList.size(); i++) {
                WaterLamp wl_add = new WaterLamp(MeetLampView.this, cloudWaterLampList.get(i).getInt("lampIndex"), cloudWaterLampList.get(i).getInt("paperIndex"));
                waterTouchableList.add(wl_add.getObj());
                waterLampList.add(wl_add);
            }
            Message msg = Message.obtain();
            msg.what = MainActivity.MSG_REPORT_WATER_LAMP_NUM;
            Bundle bundle = new Bundle();
            bundle.putInt("intent_key_water_lamp_num", waterLampList.size());
            msg.setData(bundle);
            UIUtils.getMainHandler().sendMessage(msg);

        }

        if (this.cloudSkyLampList != null && this.cloudSkyLampList.size() != 0) {
            for (int i = 0; i < 30 && i < this.cloudSkyLampList.size(); i++) {
                SkyLamp sl_add = new SkyLamp(MeetLampView.this, cloudSkyLampList.get(i).getInt("lampIndex"), cloudSkyLampList.get(i).getInt("paperIndex"));
                skyTouchableList.add(sl_add.getObj());
                skyLampList.add(sl_add);
            }
            Message msg = Message.obtain();
            msg.what = MainActivity.MSG_REPORT_SKY_LAMP_NUM;
            Bundle bundle = new Bundle();
            bundle.putInt("intent_key_sky_lamp_num", skyLampList.size());
            msg.setData(bundle);
            UIUtils.getMainHandler().sendMessage(msg);
        }


    }

    /**
     * Each getter returns the live list rather than a copy, so changes made by a caller show up in
     * rendering and touch picking.
     */
    public List<WaterLamp> getWaterLampList() {       //获得水灯列表
        return waterLampList;
    }

    public List<SkyLamp> getSkyLampList() {              //获得天灯列表
        return skyLampList;

    }

    public List<AVObject> getCloudWaterLampList() {

        return cloudWaterLampList;

    }

    public List<AVObject> getCloudSkyLampList() {

        return cloudSkyLampList;

    }

    /**
     * All of these methods run on the GL thread. The ids are valid only in the current GL context
     * and are created again in onSurfaceCreated and onSurfaceChanged.
     */
    private class SceneRenderer implements GLSurfaceView.Renderer {
        int textureIdNormal;
        int skyBoxId;
        int waterId;
        int snowId;
        int sideGrassId;
        int mountainId;
        GL10 gl;
        EGLConfig config;        //GL环境配置
        int renderDepthBufferId;        //绘制缓冲器
        int frameBufferId;         //框架缓冲器
        /**
         * Color attachment of the offscreen framebuffer. The first pass renders into it, and the
         * second pass samples it through the water.
         */
        int waterReflectId;        //水面反射纹理Id

        @Override
        public void onDrawFrame(GL10 gl) {
            if (!isCameraOpen) {
                GLES31.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                return;
            }
            //========第一次渲染把摄像机放在镜子位置渲染
            GLES31.glViewport(0, 0, GEN_TEX_WIDTH, GEN_TEX_HEIGHT);   //设置视口
            // The first pass renders into the offscreen framebuffer at 1024x1024, so the viewport
            // must match the texture size rather than the screen size.
            GLES31.glBindFramebuffer(GLES31.GL_FRAMEBUFFER, frameBufferId);   //绑定帧缓存
            //切换到缓冲场景的摄像机状态
            MatrixState.setCamera(GLConstant.mirrorCameraX, GLConstant.mirrorCameraY, GLConstant.mirrorCameraZ, GLConstant.targetX, GLConstant.targetY, GLConstant.targetZ, GLConstant.upX, GLConstant.upY, GLConstant.upZ);
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);
            // The matrix is captured right after the mirror camera and frustum are set, before the
            // second pass replaces them.
            mMVPMatrixMirror = MatrixState.getViewProjMatrix();   //获取摄像机矩阵
            GLES31.glClear(GLES31.GL_COLOR_BUFFER_BIT | GLES31.GL_DEPTH_BUFFER_BIT);  //清除缓冲
            drawThings();
            //========第二次渲染正常摄像机视角渲染

            GLES31.glViewport(0, 0, GLConstant.SCREEN_WIDTH, GLConstant.SCREEN_HEIGHT);   //设置视口
            GLES31.glBindFramebuffer(GLES31.GL_FRAMEBUFFER, 0);   //绑定默认帧缓存
            GLES31.glClear(GLES31.GL_COLOR_BUFFER_BIT | GLES31.GL_DEPTH_BUFFER_BIT);  //清除缓冲

            MatrixState.setCamera(GLConstant.mainCameraX, GLConstant.mainCameraY, GLConstant.mainCameraZ, GLConstant.targetX, GLConstant.targetY, GLConstant.targetZ, GLConstant.upX, GLConstant.upY, GLConstant.upZ);
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);

            // The water is drawn after the scene so that waterReflectId already holds this frame's
            // mirror image. Snow is drawn last, and only when ss was created.
            drawThings();
            //          水面绘制
            MatrixState.pushMatrix();
            water.drawSelf(waterReflectId, waterId, textureIdNormal, mMVPMatrixMirror);
            MatrixState.popMatrix();
            //          雪绘制
            if (isSnowExist) {
                MatrixState.pushMatrix();
                ss.drawSelf(snowId);
                MatrixState.popMatrix();
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {     //SurfaceView创建回调
            this.gl = gl;
            this.config = config;
            GLES31.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);//设置屏幕背景色RGBA,黑色
            GLES31.glEnable(GLES31.GL_DEPTH_TEST);     //启用深度测试
            GLES31.glEnable(GLES31.GL_CULL_FACE);        //启动背面裁剪
            MatrixState.setInitStack();             //初始化矩阵
            //*********************加载**********************

            loadObj();                 /*加载物件*/
            MeetLampView.this.waterLampTypeList = StoreDao.getInstance().queryAllLamps();
            MeetLampView.this.skyLampTypeList = StoreDao.getInstance().queryAllSkyLamps();
            MeetLampView.this.waterLampTypeObjList = new ArrayList<>();                               //待存灯笼列表
            MeetLampView.this.skyLampTypeObjList = new ArrayList<>();                                 //待存灯笼列表
            for (int i = 0; i < MeetLampView.this.waterLampTypeList.size(); i++) {
                WaterLamp wl = new WaterLamp(MeetLampView.this, i, i);
                wl.lampStatus = WaterLamp.STATUS_UNEXIST;
                MeetLampView.this.waterLampTypeObjList.add(wl);
            }
            for (int i = 0; i < MeetLampView.this.skyLampTypeList.size(); i++) {
                SkyLamp sl = new SkyLamp(MeetLampView.this, i, i);
                sl.lampStatus = SkyLamp.STATUS_UNEXIST;
                MeetLampView.this.skyLampTypeObjList.add(sl);
            }
            initTexture();
            //              雪粒子系统
            if (isSnowExist) {
                // The snow objects exist only when isSnowExist was true at construction;
                // onDrawFrame checks the same flag before using ss.
                sfd = new SnowForDraw(MeetLampView.this, 10f * 11.52f);     //描述雪粒子系统信息的类
                ss = new SnowSystem(6f, -6f, sfd, 20 * 12);        //雪粒子系统对象
            }

            // Sets the main and mirror camera positions read by onDrawFrame and by the release
            // animations, which start lamps at mainCameraZ / 2.
            GLConstant.calculateMainAndMirrorCamera(0, 15);        //设置计算后摄像机位置和镜子摄像机位置

            //--------------------------------------- 草开始摇摆的线程------------------------------------------
            new Thread() {
                @Override
                public void run() {
                    while (GLConstant.flag_go) {
                        if (GLConstant.wind != 0) {      //如果产生风的话
                            GLConstant.wind_speed += GLConstant.wind_force;     //加速
                            GLConstant.bend_R -= GLConstant.wind_speed;		//计算风的摆动弯曲的角度
                            if (GLConstant.bend_R > GLConstant.BEND_R_MAX) {   //如果大到一定程度则速度设为初始状态
                                GLConstant.wind_speed = GLConstant.wind_speed_init;
                                GLConstant.bend_R = GLConstant.BEND_R_MAX;
                            }
                        }
                        //每次间隔35-50ms
                        try {
                            Thread.sleep((long) (35 + Math.random() * 15));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();


            //主风向 和随机风力
            new Thread() {
                @Override
                public void run() {
                    while (GLConstant.flag_go) {
                        int temp_num = 0;   //简单判定风向变换
                        GLConstant.wind_direction = (float) (-Math.random() * 360);
                        if (TimeUtils.getCurrentDateNum() % 2 == 1) {
                            GLConstant.wind_direction = (float) (Math.random() * 180 + 90 + temp_num * 180);   // 相对z轴逆时针角度
                        } else {
                            GLConstant.wind_direction = (float) (Math.random() * 180 + 90 + temp_num * 180);   // 相对z轴逆时针角度
                        }

                        //风速
                        GLConstant.setWindForce((int) (Math.random() * 6.9));    //为了更好的风风大风小的效果 刮风几率较小
                        //控制风向改变 间隔3-5s
                        try {
                            Thread.sleep((long) (3000 + Math.random() * 2000));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
            // After a 50 ms delay on the main handler, the main activity is told to show its
            // bottom layout and fetch cloud messages. MSG_TOUCHABLE then enables lamp picking,
            // which stays off until the scene has loaded.
            UIUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MessageUtils.sendNormalMessage(Constants.ACTIVITY_MAIN_SHOW_BOTTOM_LAYOUT
                            , UIUtils.getMainHandler());
                    MessageUtils.sendNormalMessage(Constants.ACTIVITY_MAIN_FETCH_CLOUD_MESSAGE
                            , UIUtils.getMainHandler());
                    MessageUtils.sendNormalMessage(MeetLampView.MSG_TOUCHABLE
                            , MeetLampView.this.mHandler);
                }
            }, 50);
        }

        /*初始化两种灯笼种类列表的纹理*/
        private void initTexture() {

            skyBoxId = LoadUtil.initTexture(TimeUtils.getSkyTexId());
            sideGrassId = LoadUtil.initTexture(R.raw.tex_grass_deep);
            mountainId = LoadUtil.initTexture(R.drawable.tex_moutain);

            /*海面纹理 区分夜晚*/
            if (TimeUtils.isNight()) {
                waterId = LoadUtil.initTexture(R.drawable.haimian_night30);
            } else {
                waterId = LoadUtil.initTexture(R.drawable.haimian);
            }
            /*加载雪纹理*/
            if (isSnowExist) {
                snowId = LoadUtil.initTexture(R.raw.snow); //雪纹理
            }

            waterLampTexList = new ArrayList<>();
            skyLampTexList = new ArrayList<>();
            for (int i = 0; i < waterLampTypeList.size(); i++) {
                waterLampTexList.add(LoadUtil.initTexture("lamp" + String.valueOf(i + 1) + "lampTex.png"));
            }
            for (int i = 0; i < skyLampTypeList.size(); i++) {
                skyLampTexList.add(LoadUtil.initTexture("skyLamp" + String.valueOf(i + 1) + "lampTex.png"));
            }
            /* 法向贴图*/
            textureIdNormal = LoadUtil.initTexture(R.drawable.resultnt);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {  //SurfaceView大小改变回调
            GLConstant.SCREEN_WIDTH = width;
            GLConstant.SCREEN_HEIGHT = height;
            // 设置视窗大小及位置 
            GLES31.glViewport(0, 0, width, height);
            // 计算GLSurfaceView的宽高比
            float ratio = (float) width / height;
            MatrixState.setLightLocation(10, 350, 250);
            initFRBuffers();
            // 调用此方法计算产生透视投影矩阵
            GLConstant.left = GLConstant.right = ratio;
            GLConstant.bottom = 1;
            GLConstant.top = 1;
            GLConstant.near = 2;
            GLConstant.far = 500;
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);
            MessageUtils.sendNormalMessage(Constants.ACTIVITY_MAIN_LOADING_VIEW_DISMISS, UIUtils.getMainHandler());
        }

        /*主渲染方法*/
        public void drawThings() {
            MatrixState.pushMatrix();
            skyBox.drawSelf(skyBoxId);
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            MatrixState.rotate(90, 0, 1, 0);
            MatrixState.translate(-46, 1, -3);
            sideGrass.drawSideGrass(sideGrassId, GLConstant.bend_R, GLConstant.wind_direction);
            MatrixState.popMatrix();
            MatrixState.pushMatrix();
            MatrixState.rotate(90, 0, 1, 0);
            MatrixState.translate(-42, 1, -3);
            sideGrass.drawSideGrass(sideGrassId, GLConstant.bend_R, GLConstant.wind_direction);
            MatrixState.popMatrix();


            MatrixState.pushMatrix();
            MatrixState.rotate(90, 0, 1, 0);
            MatrixState.translate(-46, 1, 2.5f);
            sideGrass.drawSideGrass(sideGrassId, GLConstant.bend_R, GLConstant.wind_direction);
            MatrixState.popMatrix();
            MatrixState.pushMatrix();
            MatrixState.rotate(90, 0, 1, 0);
            MatrixState.translate(-42, 1, 2.5f);
            sideGrass.drawSideGrass(sideGrassId, GLConstant.bend_R, GLConstant.wind_direction);
            MatrixState.popMatrix();


            for (int i = 0; i < waterLampList.size(); i++) {                //绘制水灯列表
                MatrixState.pushMatrix();
                WaterLamp wl = waterLampList.get(i);
                // The lamp's lampIndex selects its texture, so lampIndex must be below the number
                // of loaded lamp textures. Lamps without an object are skipped.
                int texId = waterLampTexList.get(wl.lampIndex);
                if (wl.getObj() != null)
                    wl.drawSelf(texId);

                MatrixState.popMatrix();
            }
            for (int i = 0; i < skyLampList.size(); i++) {                //绘制天灯列表
                MatrixState.pushMatrix();
                SkyLamp sl = skyLampList.get(i);
                int texId = skyLampTexList.get(sl.lampIndex);
                if (sl.getObj() != null)
                    sl.drawSelf(texId);

                MatrixState.popMatrix();
            }

            /*是否正在上放灯笼*/
            if (isLayingLamp) {
                if (layingLampType == 0) {
                    MatrixState.pushMatrix();
                    int texId = waterLampTexList.get(layingLampIndex);
                    layingWaterLamp.drawSelf(texId);
                    MatrixState.popMatrix();
                    if (layingWaterLamp.getObj().positionZ < -140f) {
                        layingWaterLamp.lampStatus = WaterLamp.STATUS_FADING;
                        isLayingLamp = false;
                    }
                }
                if (layingLampType == 1) {
                    MatrixState.pushMatrix();
                    int texId = skyLampTexList.get(layingLampIndex);
                    layingSkyLamp.drawSelf(texId);
                    MatrixState.popMatrix();
                    if (layingSkyLamp.getObj().positionZ < -140f) {
                        layingSkyLamp.lampStatus = SkyLamp.STATUS_FADING;
                        isLayingLamp = false;
                    }
                }
            }
        }

        /**
         * Builds a framebuffer with a 1024x1024 RGBA texture as its color attachment and a 16-bit
         * depth renderbuffer. Passing null to glTexImage2D allocates storage without data. The new
         * framebuffer is left bound, and onDrawFrame binds the framebuffer it needs for each pass.
         */
        public void initFRBuffers() {
            //创建FBO的操作  
            int[] temp = new int[1];
            GLES31.glGenFramebuffers(temp.length, temp, 0);
            frameBufferId = temp[0];
            //创建渲染缓冲  
            GLES31.glGenRenderbuffers(temp.length, temp, 0);
            renderDepthBufferId = temp[0];
            //为fbo中渲染缓冲分配空间
            GLES31.glBindRenderbuffer(GLES31.GL_RENDERBUFFER, renderDepthBufferId);  //绑定 渲染缓存id
            GLES31.glRenderbufferStorage(GLES31.GL_RENDERBUFFER, GLES31.GL_DEPTH_COMPONENT16, GEN_TEX_WIDTH, GEN_TEX_HEIGHT);  //配置渲染缓存
            //生成纹理对象
            GLES31.glGenTextures(temp.length, temp, 0);
            waterReflectId = temp[0];
            GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, waterReflectId); //绑定纹理
            GLES31.glTexParameterf(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MIN_FILTER, GLES31.GL_LINEAR); // 缩小过滤器,线性插值
            GLES31.glTexParameterf(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MAG_FILTER, GLES31.GL_LINEAR); // 放大过滤器,线性插值
            // Clamping to edge stops reflection lookups near the texture border from wrapping to
            // the opposite side.
            GLES31.glTexParameterf(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_WRAP_S, GLES31.GL_CLAMP_TO_EDGE); // 水平环绕方式
            GLES31.glTexParameterf(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_WRAP_T, GLES31.GL_CLAMP_TO_EDGE); // 竖直环绕方式
            GLES31.glTexImage2D(GLES31.GL_TEXTURE_2D, 0, GLES31.GL_RGBA, GEN_TEX_WIDTH, GEN_TEX_HEIGHT, 0, GLES31.GL_RGBA, GLES31.GL_UNSIGNED_BYTE, null);   //配置 纹理
            //将创建的生成纹理和渲染缓存以及FBO相关联
            GLES31.glBindFramebuffer(GLES31.GL_FRAMEBUFFER, frameBufferId);  //绑定 帧缓存id
            GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, waterReflectId);   //绑定纹理
            GLES31.glFramebufferTexture2D(GLES31.GL_FRAMEBUFFER, GLES31.GL_COLOR_ATTACHMENT0, GLES31.GL_TEXTURE_2D, waterReflectId, 0);
            //指定渲染缓存附着到深度附着点
            GLES31.glFramebufferRenderbuffer(GLES31.GL_FRAMEBUFFER, GLES31.GL_DEPTH_ATTACHMENT, GLES31.GL_RENDERBUFFER, renderDepthBufferId);

        }
    }

    /*绘制水灯（上放）动画*/
    public void showWaterLayLampAnimation(int lampTypeIndex) {

        this.layingLampIndex = lampTypeIndex;
        this.layingWaterLamp = waterLampTypeObjList.get(lampTypeIndex);
        Obj obj = layingWaterLamp.getObj();
        if (obj == null) {
            return;
        }
        obj.positionX = 0f;
        obj.positionZ = GLConstant.mainCameraZ / 2;
        layingWaterLamp.speedX = 0f;
        layingWaterLamp.speedZ = -WaterLamp.MAX_SPEED * 10;
        layingWaterLamp.lampStatus = WaterLamp.STATUS_EXIST;
        this.isLayingLamp = true;
        layingLampType = 0;


    }

    /*绘制天灯（上放）动画*/
    public void showSkyLayLampAnimation(int lampTypeIndex) {
        this.layingLampIndex = lampTypeIndex;
        this.layingSkyLamp = skyLampTypeObjList.get(lampTypeIndex);
        Obj obj = layingSkyLamp.getObj();
        if (obj == null) {
            return;
        }
        obj.positionX = 0f;
        obj.positionY = 6f;
        obj.positionZ = GLConstant.mainCameraZ / 2;
        layingSkyLamp.speedTransX = 0f;
        layingSkyLamp.speedTransY = SkyLamp.MAX_SPEED;
        layingSkyLamp.speedTransZ = -SkyLamp.MAX_SPEED * 10;
        layingSkyLamp.lampStatus = SkyLamp.STATUS_EXIST;
        this.isLayingLamp = true;
        layingLampType = 1;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * openCamera and closeCamera only toggle the flag that onDrawFrame checks at the start of each
     * frame.
     */
    public void openCamera() {
        isCameraOpen = true;
        Log.d("camera_status", "open camera!");
    }

    public void closeCamera() {
        isCameraOpen = false;
    }
}
