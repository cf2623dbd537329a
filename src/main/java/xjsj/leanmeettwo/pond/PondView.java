/*
 * Renders the 3D pond scene with OpenGL ES 3 and turns taps into cursor picks for the presenter.
 * Construction stores the firefly flag and the plant catalog, then attaches a continuously drawing
 * renderer. On the GL thread, surface creation loads models, textures and particle systems and
 * asks the presenter to fetch existing plants into a shared list. Surface change builds an
 * offscreen reflection target and the projection, then tells the pond activity to dismiss its
 * loading screen. Each frame first draws the scene from a mirror camera into that target, then
 * draws the main view, using the reflection as the water texture. The show* methods switch
 * cursorStatus and pondStatus in pairs; the presenter's analyzeCursor supplies the cursors drawn
 * each frame.
 */
package xjsj.leanmeettwo.pond;

import android.content.Context;
import android.opengl.GLES31;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.ExistPlantBean;
import xjsj.leanmeettwo.bean.PlantBean;
import xjsj.leanmeettwo.manager.ThreadManager;
import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.math.Vector3f;
import xjsj.leanmeettwo.obj.Cursor;
import xjsj.leanmeettwo.obj.Obj;
import xjsj.leanmeettwo.obj.PondWater;
import xjsj.leanmeettwo.obj.TouchableObject;
import xjsj.leanmeettwo.system.fire_fly_system.FireFlyForDraw;
import xjsj.leanmeettwo.system.fire_fly_system.FireFlySystem;
import xjsj.leanmeettwo.system.mature_effect_system.MatureEffectForDraw;
import xjsj.leanmeettwo.system.mature_effect_system.MatureEffectSystem;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.ShareUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.math.MathUtils;
import xjsj.leanmeettwo.utils.model_util.LoadUtil;

/**
 * Core pond scene view.
 */
public class PondView extends GLSurfaceView {
    /**
     * Must be set through setPresenter before the GL surface is created and before any tap lands
     * on a cursor, because initPondData, onDrawFrame and onTouchEvent all call it without a null
     * check.
     */
    PondPresenter presenter;
    /**
     * view-projection matrix of the mirror camera
     */
    float[] mMVPMatrixMirror;
    /**
     * touch x,y recorder
     */
    private float mPreviousX;
    /**
     * Last touch coordinates, recorded on every event by onTouchEvent; moveCamera measures its
     * drag deltas against them.
     */
    private float mPreviousY;
    private SceneRenderer mRenderer;
    /**
     * Size of the offscreen reflection texture and of its depth buffer; pass 1 of onDrawFrame sets
     * the viewport to this size, whatever the screen size is.
     */
    static final int GEN_TEX_WIDTH = 1024;
    static final int GEN_TEX_HEIGHT = 1024;
    /**
     * touchable cursor objects
     */
    ArrayList<TouchableObject> touchableList = new ArrayList<>();

    /**
     * when touch move factor
     */
    private final float TOUCH_SCALE_FACTOR = 0.5625f;
    /**
     * Camera orbit angles, accumulated by moveCamera and clamped to the GLConstant limits there.
     */
    float xAngle = 0;//当期相机绕X偏转角度
    float yAngle = 0;//当期相机绕Y偏转角度

    public PlantBean selectedPlant;
    /**
     * touched ground index, -1 if none
     */
    public int checkedGroundIndex = -1;
    /**
     * Scene objects built by loadObj on the GL thread when the surface is created.
     */
    Obj skyBox;
    Obj ground;
    Obj stone;
    PondWater water;
    Obj yxc;
    Obj glass;
    FireFlySystem fireFlySystem;
    /**
     * Fixed once in the constructor; when false, fireFlySystem and fireFlyForDraw stay null and
     * onDrawFrame skips the firefly draw.
     */
    boolean isFireFlyExist;
    FireFlyForDraw fireFlyForDraw;
    MatureEffectSystem matureSystem;
    MatureEffectForDraw  matureForDraw;
    /**
     * when initialed surface view, set it true to initial
     */
    boolean initialed = false;
    /**
     * cursor list
     */
    public ArrayList<Cursor> curArray = new ArrayList<Cursor>();
    /**
     * choose which ground index
     */
    int selectedCursorIndex = -1;
    /**
     * show cursor or not. 0 not show, 1 show all but water and ground, 2 show one cursor
     */
    public int cursorStatus = 0;
    /**
     * current pond
     */
    public AVObject avPond;

    /**
     * existing plants
     */
    public CopyOnWriteArrayList<ExistPlantBean> existPlantBeanList = new CopyOnWriteArrayList<>();
    /**
     * Plant catalog from ShareUtils. Each PlantBean carries three model slots, three model file
     * names, three texture names and three texture ids, indexed 0 to 2, which loadObj and
     * loadTexture fill.
     */
    public List<PlantBean> plantBeanList;
    /**
     * frameBufferId and renderDepthBufferId are created in initFRBuffers together with
     * waterReflectId, the color texture attached to that framebuffer.
     */
    int frameBufferId;
    int renderDepthBufferId;
    /**
     * Texture names assigned by loadTexture on the GL thread; like all GL names, they belong to
     * the context that created them.
     */
    int fireFlyId;
    int skyBoxId;
    int groundId;
    int groundNormalId;
    int yuxingcao;
    int texStoneId;
    int texStoneNormalId;
    int glassId;
    int cursorId;
    int perspectiveId;
    int testId;
    int waterId;
    int waterReflectId;
    int waterGroundId;
    int textureIdNormal;
    int matureEffectId;


    /**
     * see PondData.POND_STATUS_*
     */
    public int pondStatus = 0;

    /**
     * Call before the surface is created; see the presenter field for the paths that depend on it.
     */
    public void setPresenter(PondPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Asks for an ES 3 context, which the GLES31 calls need. The firefly flag and plant catalog
     * are assigned before setRenderer starts the GL thread, so onSurfaceCreated already sees them.
     */
    public PondView(Context context) {
        super(context);
        this.setEGLContextClientVersion(3);
        isFireFlyExist = TimeUtils.isFireFlyExist();
        plantBeanList = ShareUtils.getInstance().getPlantBeanList();
        mRenderer = new SceneRenderer();
        this.setRenderer(mRenderer);
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // The Handler belongs to the constructing thread. After 15000 ms it hands model parsing to
        // a pool thread, which binds geometry into the empty yxc object that loadObj built on the
        // GL thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadManager.getNormalPool().excute(new Runnable() {
                    @Override
                    public void run() {
                        LoadUtil.bindDataFromAssetsFile(yxc, "obj/ps_lyx_3.obj", false, false);
                    }
                });
            }
        }, 15000);

    }

    /**
     * 触摸事件回调方法:点击选中地面
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Picks happen only on ACTION_DOWN, and not while a single cursor is shown, which locks
        // the selection during plant choosing. calculateTouchIndex returns an index into
        // touchableList, or -1 on a miss; only a hit calls the presenter.
        if (event.getAction() == MotionEvent.ACTION_DOWN && cursorStatus != PondData.CURSOR_SHOW_ONE) {
            checkedGroundIndex = MathUtils.calculateTouchIndex(touchableList, event);
            if (checkedGroundIndex != -1) {
                presenter.onCheckCursor();
            }
        }
        // Coordinates are stored for every action, and the event is always consumed by returning
        // true, so the later MOVE and UP events of the gesture keep arriving here.
        mPreviousX = event.getX();
        mPreviousY = event.getY();
        return true;
    }

   /**
    * Turns drag distance into camera angles: each pixel adds 0.5625. For example, a 100 px drag to
    * the right adds 56.25 to xAngle before clamping. GLConstant then recomputes both the main and
    * the mirror camera from the clamped angles.
    */
   private void moveCamera(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        final float dx = x - mPreviousX;
        final float dy = y - mPreviousY;
        xAngle += dx * TOUCH_SCALE_FACTOR;
        yAngle += dy * TOUCH_SCALE_FACTOR;
        if (xAngle < GLConstant.XANGLE_MIN) {
            xAngle = GLConstant.XANGLE_MIN;
        } else if (xAngle > GLConstant.XANGLE_MAX) {
            xAngle = GLConstant.XANGLE_MAX;
        }
        if (yAngle < GLConstant.YANGLE_MIN) {
            yAngle = GLConstant.YANGLE_MIN;
        } else if (yAngle > GLConstant.YANGLE_MAX) {
            yAngle = GLConstant.YANGLE_MAX;
        }
        GLConstant.calculateMainAndMirrorCamera(xAngle, yAngle);
    }

    public void changeSelectedCursorIndex(int cursorIndex) {
        this.selectedCursorIndex = cursorIndex;
    }

    /**
     * show cursor with groundCursor
     */
    public void showGroundCursor() {
        // Each show* method sets a cursor mode and a pond status together; in this class these
        // methods are the only writers of cursorStatus.
        cursorStatus = PondData.CURSOR_SHOW_GROUND;
        pondStatus = PondData.POND_STATUS_SHOWING_CURSOR;
    }

    /**
     * show all cursor
     */
    public void showAllCursor() {
        cursorStatus = PondData.CURSOR_SHOW_ALL;
        // Unlike the ground and water variants, this pairs the all-cursors mode with the shovel
        // status rather than the showing-cursor status.
        pondStatus = PondData.POND_STATUS_SHOVEL_PLANTS;
    }
    /**
     *
     * show water cursor
     */
    public void showWaterCursor() {
        cursorStatus = PondData.CURSOR_SHOW_WATER;
        pondStatus = PondData.POND_STATUS_SHOWING_CURSOR;
    }

    /**
     * show the rest status
     */
    public void showNormalStatus() {
        cursorStatus = PondData.CURSOR_HIDE;
        pondStatus = PondData.POND_STATUS_NORMAL;
    }
    /**
     * just show one cursor:groundCursor buttons
     */
    public void showOneCursor() {
        // While this mode is active, onTouchEvent does no picking.
        cursorStatus = PondData.CURSOR_SHOW_ONE;
        pondStatus = PondData.POND_STATUS_SELECTING_PLANTS;
    }

    public void showHarvestMessage(String name) {
        UIUtils.showToastCenter("得到" + name);
    }
    /**
     * LOAD OBJ resources;called when create surface;
     */
    private void loadObj() {
        // Called from onSurfaceCreated, so it runs on the GL thread, with a current context for
        // the objects it builds.
        Log.d("pond_thread_status", "loadObj thread is " + Thread.currentThread());
        skyBox = LoadUtil.loadObjFromAssetsFile("obj/pond_sky_box.obj", this, 7, false, false);//sky box
        ground = LoadUtil.loadObjFromAssetsFile("obj/plant_system_ground.obj", this, 9, true, false);//ground
        // Built empty here; the constructor's delayed task binds its model data about 15 seconds
        // after construction.
        yxc = LoadUtil.buildNullObjWithPlantShader(PondView.this);//15秒后绑定模型数据
        long start = System.currentTimeMillis();
        // Creates three empty plant objects per catalog entry on the GL thread and stores them in
        // slots 0, 1 and 2 before the loader tasks start. The pool threads therefore only read the
        // slots and bind data into objects that already exist. Each objs list must already hold at
        // least three entries, or set throws IndexOutOfBoundsException.
        for (int i = 0; i < plantBeanList.size(); i++) {
            PlantBean pb = plantBeanList.get(i);
            Obj sapobj = LoadUtil.buildNullObjWithPlantShader(PondView.this);
            Obj sobj = LoadUtil.buildNullObjWithPlantShader(PondView.this);
            Obj lobj = LoadUtil.buildNullObjWithPlantShader(PondView.this);
            pb.objs.set(0, sapobj);
            pb.objs.set(1, sobj);
            pb.objs.set(2, lobj);
        }
        Log.d("asdasd", "use old shader using time " + (System.currentTimeMillis() - start));
        //同时加载植物的三个信物
        ThreadManager.getNormalPool().excute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < plantBeanList.size(); i++) {
                    PlantBean pb = plantBeanList.get(i);
                    LoadUtil.bindDataFromAssetsFile(pb.objs.get(0), pb.objNames.get(0), false, true);
                }
            }
        });
        ThreadManager.getNormalPool().excute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < plantBeanList.size(); i++) {
                    PlantBean pb = plantBeanList.get(i);
                    LoadUtil.bindDataFromAssetsFile(pb.objs.get(1), pb.objNames.get(1), false, true);
                }
            }
        });
        ThreadManager.getNormalPool().excute(new Runnable() {
            @Override
            public void run() {
                Long startT = System.currentTimeMillis();
                for (int i = 0; i < plantBeanList.size(); i++) {
                    PlantBean pb = plantBeanList.get(i);
                    LoadUtil.bindDataFromAssetsFile(pb.objs.get(2), pb.objNames.get(2), false, true);
                }
                Log.d("asdasd", "load for " + (System.currentTimeMillis() - startT));
            }
        });
        stone = LoadUtil.loadObjFromAssetsFile("obj/pond_stone_final.obj", this, 4, true, true, false);
        glass = LoadUtil.loadObjFromAssetsFile("obj/glass.obj", this, 7, false, true, false);
        // touchableList is replaced and curArray cleared, so a recreated surface holds exactly
        // Cursor.POS_NUM cursors. Both lists are filled in the same loop, so touchableList entry i
        // is curArray.get(i).obj, and a touch index from onTouchEvent is also a cursor index.
        touchableList = new ArrayList<>();
        curArray.clear();
        for (int i = 0; i < Cursor.POS_NUM; i++) {
            Cursor cursor = new Cursor(PondView.this);
            cursor.fillPosition(i);
            curArray.add(cursor);
            touchableList.add(cursor.obj);
        }
        water = new PondWater(PondView.this);
    }

    /**
     * LOAD TEXTURE resources;
     */
    private void loadTexture() {
        // Runs after loadObj inside initPondData, on the GL thread, which initTexture's GL calls
        // require.
        groundId = LoadUtil.initTexture(R.raw.tex_wet_ground);
        groundNormalId = LoadUtil.initTexture(R.raw.tex_wet_ground_normal);

        // The sky texture is chosen once per surface creation, so it does not switch between day
        // and night while the surface lives.
        if (TimeUtils.isNight()) {
            skyBoxId = LoadUtil.initTexture(R.raw.pond_sky_night);
        } else {
            skyBoxId = LoadUtil.initTexture(R.raw.pond_sky_morning);
        }
        /**
         * 渔行草的生长期图片加载
         */
        yuxingcao = LoadUtil.initTexture(R.raw.tex_lyx_3);

        texStoneId = LoadUtil.initTexture(R.raw.tex_stone_1);
        texStoneNormalId = LoadUtil.initTexture(R.raw.tex_stone_1_normals);
        glassId = LoadUtil.initTexture(R.raw.glass);
        cursorId = LoadUtil.initTexture(R.raw.blue_perspective);
        perspectiveId = LoadUtil.initTexture(R.raw.perspective);
        waterId = LoadUtil.initTexture(R.raw.water_perspective);
        textureIdNormal = LoadUtil.initTexture(R.raw.resultnt);
        fireFlyId = LoadUtil.initTexture(R.raw.snow);

        // Same precondition as in loadObj: textureIds and texNames need at least three entries,
        // because slots 0 to 2 are written by index.
        for(int i=0;i<plantBeanList.size();i++){
            PlantBean pb = plantBeanList.get(i);
            pb.textureIds.set(0, LoadUtil.initTexture(pb.texNames.get(0)));
            pb.textureIds.set(1, LoadUtil.initTexture(pb.texNames.get(1)));
            pb.textureIds.set(2, LoadUtil.initTexture(pb.texNames.get(2)));
        }

        matureEffectId=LoadUtil.initTexture(R.raw.snow);

    }

    /**
     * load objs, textures and particles, then fetch existing plants;called when create surface
     */
    private void initPondData() {
        // Order: models, then textures, then particle systems. All run before the renderer sets
        // initialed.
        loadObj();
        loadTexture();
        initParticle();
        // Without a logged-in user, no pond is read and existPlantBeanList stays as it is, empty
        // on first creation, so no plants are drawn.
        if(AVUser.getCurrentUser()==null){
            return;
        }
        avPond = ShareUtils.getInstance().getAVPond();
        // The list is passed by reference, so the entries the presenter puts in it are the ones
        // onDrawFrame and drawThings draw.
        presenter.fetchExistPlant(existPlantBeanList, avPond, plantBeanList);
    }

    /**
     * The mature-effect system is always built, while the firefly system is built only when the
     * flag set in the constructor allows it. The second constructor arguments work out to 192.0
     * and 156.8 (1.5×128 and 1.225×128).
     */
    private void initParticle() {
      if (isFireFlyExist) {
          fireFlyForDraw = new FireFlyForDraw(this, 1.5f * 128.0f);
            fireFlySystem = new FireFlySystem(6.0f, -6.0f, fireFlyForDraw, 56);
        }
        matureForDraw=new MatureEffectForDraw(this,1.225f*128.0f);
        matureSystem = new MatureEffectSystem(6.0f,-6.0f,matureForDraw,36);
    }

    /**
     * GLSurfaceView pauses its render thread here, so the hosting activity has to forward its own
     * onPause and onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on GLSurfaceView's render thread. onSurfaceCreated loads everything, onSurfaceChanged
     * sizes the screen and builds the reflection target, and onDrawFrame renders two passes per
     * frame.
     */
    private class SceneRenderer implements GLSurfaceView.Renderer {
        long last_time=0;
        long current_time=0;
        long draw_frame=0;
        long ten_delta=0;

        @Override
        public void onDrawFrame(GL10 gl) {
            //设置定点光位置
            MatrixState.setLightDirection(PondData.pondLightX, PondData.pondLightY, PondData.pondLightZ);
            // Pass 1 draws into the offscreen target at 1024x1024 from the mirror camera. The
            // resulting view-projection matrix is kept in mMVPMatrixMirror and passed to
            // water.drawSelf in pass 2, together with the texture this pass fills.
            GLES31.glViewport(0, 0, GEN_TEX_WIDTH, GEN_TEX_HEIGHT);
            GLES31.glBindFramebuffer(GLES31.GL_FRAMEBUFFER, frameBufferId);
            MatrixState.setCamera(GLConstant.mirrorCameraX, GLConstant.mirrorCameraY, GLConstant.mirrorCameraZ, GLConstant.targetX, GLConstant.targetY, GLConstant.targetZ, GLConstant.upX, GLConstant.upY, GLConstant.upZ);
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top,
                    GLConstant.near, GLConstant.far);
            mMVPMatrixMirror = MatrixState.getViewProjMatrix();
            // Clears the offscreen color texture and depth renderbuffer before each reflection
            // render.
            GLES31.glClear(GLES31.GL_COLOR_BUFFER_BIT | GLES31.GL_DEPTH_BUFFER_BIT);
            //绘制水面倒影
            drawThings();
            // Pass 2 returns to the default framebuffer (0) at screen size and switches to the
            // main camera with the same frustum.
            GLES31.glViewport(0, 0, GLConstant.SCREEN_WIDTH, GLConstant.SCREEN_HEIGHT);
            GLES31.glBindFramebuffer(GLES31.GL_FRAMEBUFFER, 0);
            GLES31.glClear(GLES31.GL_COLOR_BUFFER_BIT | GLES31.GL_DEPTH_BUFFER_BIT);
            MatrixState.setCamera(GLConstant.mainCameraX, GLConstant.mainCameraY, GLConstant.mainCameraZ, GLConstant.targetX, GLConstant.targetY, GLConstant.targetZ, GLConstant.upX, GLConstant.upY, GLConstant.upZ);
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top,
                    GLConstant.near, GLConstant.far);
            // Blending stays on for water, ground, shadows and cursors, and is turned off before
            // the glass and drawThings; drawThings enables it again only around the plants.
            GLES31.glEnable(GLES31.GL_BLEND);
            GLES31.glBlendFunc(GLES31.GL_SRC_ALPHA, GLES31.GL_ONE_MINUS_SRC_ALPHA);
            MatrixState.pushMatrix();
            // Water is drawn 0.5 units below the origin, inside its own push/pop so the offset
            // affects nothing else.
            MatrixState.translate(0, -0.5f, 0);
            // Reads waterReflectId, which pass 1 filled this frame. Pass 1 must therefore stay
            // ahead of this call, or the water shows the previous frame's reflection or an empty
            // texture.
            water.drawSelf(waterReflectId,waterId,textureIdNormal,mMVPMatrixMirror);
            MatrixState.popMatrix();
            MatrixState.pushMatrix();
            ground.drawSelfWithNormals(groundId,groundNormalId);
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            stone.drawShadow();
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            glass.drawShadow();
            MatrixState.popMatrix();
            // Walks the plants from last to first and stops at the first entry whose position is
            // outside the cursor range, so the entries before it are skipped as well. Example:
            // positions [0, POS_NUM, 2] draw the entry at index 2, break at index 1, and never
            // reach index 0.
            for (int i = existPlantBeanList.size() - 1; i >= 0; i--) {
                ExistPlantBean epb = existPlantBeanList.get(i);
                if (epb.getPosition() >= Cursor.POS_NUM) {
                    break;
                }
                MatrixState.pushMatrix();
                Vector3f p = Cursor.getPosition(epb.getPosition());
                MatrixState.translate(p.x, p.y, p.z);
                // A plant without a model object is skipped, but its translation is still pushed
                // and popped, so the stack stays balanced.
                if (epb.getObj() != null) {
                    epb.getObj().drawPlantShadow(epb.getTexture(), epb.scaling, epb.scaleFactor);
                }
                MatrixState.popMatrix();
            }
            // The presenter chooses which cursors appear each frame; a cursor with its perspective
            // flag set uses perspectiveId, and any other uses cursorId.
            for (Cursor cs : presenter.analyzeCursor()) {
                cs.drawSelf(cs.perspective ? perspectiveId : cursorId);
            }
            // The glass is drawn opaque, and then the main pass reuses drawThings for the sky,
            // stone, plants and mature particles.
            GLES31.glDisable(GLES31.GL_BLEND);
            MatrixState.pushMatrix();
            glass.drawSelf(glassId);
            MatrixState.popMatrix();
            drawThings();

            // Fireflies are drawn rotated 90 degrees about X, and only when the system was built
            // in initParticle.
            if (isFireFlyExist) {
                MatrixState.pushMatrix();
                MatrixState.rotate(90, 1, 0, 0);
                fireFlySystem.drawSelf(fireFlyId);
                MatrixState.popMatrix();
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
            GLES31.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);//设置屏幕背景色RGBA
            GLES31.glEnable(GLES31.GL_DEPTH_TEST);
            GLES31.glEnable(GLES31.GL_CULL_FACE);//设置背面裁切
            // The matrix stack is initialised before any loading, because the objects built next
            // push and transform through MatrixState.
            MatrixState.setInitStack();
            Long start = System.currentTimeMillis();
            // All model, texture and particle loading happens here on the GL thread; the elapsed
            // time is logged.
            initPondData();
            Log.d("pond_detail", "avPond view render createSurface using :" + (System.currentTimeMillis() - start));
            GLConstant.cameraAnimation();
            // Set only after loading and the camera animation call have finished.
            initialed = true;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The stored screen size is what onDrawFrame uses for the pass-2 viewport.
            GLConstant.SCREEN_WIDTH = width;
            GLConstant.SCREEN_HEIGHT = height;
            GLES31.glViewport(0, 0, width, height);
            // The light position is set here and again at the start of every frame. initFRBuffers
            // runs on each surface change and builds a new reflection target each time.
            MatrixState.setLightDirection(PondData.pondLightX, PondData.pondLightY, PondData.pondLightZ);
            //初始化FrameRenderBufferId
            initFRBuffers();
            //计算透视投影的比例
            GLConstant.ratio = (float) width / height;
            // The frustum spans -ratio..ratio horizontally and -1..1 vertically, with near 2 and
            // far 200. For example, a 1080x1920 portrait surface gives ratio 0.5625, so left =
            // right = 0.5625.
            GLConstant.left = GLConstant.right = GLConstant.ratio;
            GLConstant.bottom = 1;
            GLConstant.top = 1;
            GLConstant.near = 2;
            GLConstant.far = 200;
            //调用此方法产生透视投影矩阵
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);
            // notify the pond activity that the surface is ready
            Message message = Message.obtain();
            // Sent from the GL thread to the pond activity's handler, so the loading screen is
            // dismissed on that handler's thread once the surface has a size.
            message.what = PondActivity.MSG_LOADING_DISMISS;
            UIUtils.getPondActivityHandler().sendMessage(message);
        }

        /**
         * 绘制天空盒、石头、植物及成熟粒子
         */

        void drawThings() {
            // Called twice per frame, once into the reflection target from the mirror camera and
            // once on screen from the main camera, so everything drawn here appears both directly
            // and in the water.
            MatrixState.pushMatrix();
            skyBox.drawSelf(skyBoxId);
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            stone.drawStone(texStoneId,texStoneNormalId);
            MatrixState.popMatrix();

            GLES31.glEnable(GLES31.GL_BLEND);
            GLES31.glBlendFunc(GLES31.GL_SRC_ALPHA, GLES31.GL_ONE_MINUS_SRC_ALPHA);
            // Same reverse walk and early break as the shadow loop in onDrawFrame, so both passes
            // draw the same set of plants.
            for (int i = existPlantBeanList.size() - 1; i >= 0; i--) {
                ExistPlantBean epb = existPlantBeanList.get(i);
                if (epb.getPosition() >= Cursor.POS_NUM) {
                    break;
                }
                MatrixState.pushMatrix();
                Vector3f p = Cursor.getPosition(epb.getPosition());
                MatrixState.translate(p.x, p.y, p.z);
                if (epb.getObj() != null) {
                    epb.getObj().drawPlant(epb.getTexture(), epb.scaling, epb.scaleFactor);
                }
                MatrixState.popMatrix();
            }
            // Blending is turned off again before the particles.
            GLES31.glDisable(GLES31.GL_BLEND);
            //画粒子
            for (int i = existPlantBeanList.size() - 1; i >= 0; i--) {
                ExistPlantBean epb = existPlantBeanList.get(i);
                if (epb.getPosition() >= Cursor.POS_NUM) {
                    break;
                }
                MatrixState.pushMatrix();
                Vector3f p = Cursor.getPosition(epb.getPosition());
                MatrixState.translate(p.x, p.y, p.z);
                if(epb.getGrowHours() >= epb.get_pb().growTime){
                    MatrixState.rotate(90,1,0,0);
                    MatrixState.rotate(i*30, 0, 0, 1);
                    matureSystem.drawSelf(fireFlyId);
                }
                MatrixState.popMatrix();
            }
        }

        //初始化FrameRenderBufferId
        void initFRBuffers() {
            //1。fb
            int[] frameBufferIds = new int[1];
            // The one-element array is reused for the renderbuffer, so the framebuffer id must be
            // copied out first, as the next line does, before glGenRenderbuffers overwrites it.
            GLES31.glGenFramebuffers(frameBufferIds.length, frameBufferIds, 0);
            frameBufferId = frameBufferIds[0];
            //2。rb
            GLES31.glGenRenderbuffers(frameBufferIds.length, frameBufferIds, 0);
            renderDepthBufferId = frameBufferIds[0];
            GLES31.glBindRenderbuffer(GLES31.GL_RENDERBUFFER, renderDepthBufferId);
            // The depth storage is 16-bit and sized to match the 1024x1024 color texture, so the
            // mirror pass gets depth testing.
            GLES31.glRenderbufferStorage(GLES31.GL_RENDERBUFFER, GLES31.GL_DEPTH_COMPONENT16, GEN_TEX_WIDTH, GEN_TEX_HEIGHT);
            //3。生成纹理
            int[] textureIds = new int[1];
            GLES31.glGenTextures(textureIds.length, textureIds, 0);
            waterReflectId = textureIds[0];
            GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, waterReflectId);
            // Linear filtering and clamp-to-edge, so sampling near the border of the reflection
            // does not wrap to the opposite side.
            GLES31.glTexParameterf
                    (
                            GLES31.GL_TEXTURE_2D,
                            GLES31.GL_TEXTURE_MIN_FILTER,
                            GLES31.GL_LINEAR
                    );
            GLES31.glTexParameterf
                    (
                            GLES31.GL_TEXTURE_2D,
                            GLES31.GL_TEXTURE_MAG_FILTER,
                            GLES31.GL_LINEAR
                    );
            GLES31.glTexParameterf
                    (
                            GLES31.GL_TEXTURE_2D,
                            GLES31.GL_TEXTURE_WRAP_S,
                            GLES31.GL_CLAMP_TO_EDGE
                    );
            GLES31.glTexParameterf
                    (
                            GLES31.GL_TEXTURE_2D,
                            GLES31.GL_TEXTURE_WRAP_T,
                            GLES31.GL_CLAMP_TO_EDGE
                    );
            // Passing null allocates RGBA storage without uploading pixels; the contents come from
            // pass 1 each frame.
            GLES31.glTexImage2D
                    (
                            GLES31.GL_TEXTURE_2D,
                            0,
                            GLES31.GL_RGBA,
                            GEN_TEX_WIDTH,
                            GEN_TEX_HEIGHT,
                            0,
                            GLES31.GL_RGBA,
                            GLES31.GL_UNSIGNED_BYTE,
                            null
                    );
            //4。关联
            GLES31.glBindFramebuffer(GLES31.GL_FRAMEBUFFER, frameBufferId);
            // The texture is attached as color 0 and the renderbuffer as depth. The framebuffer
            // stays bound afterwards, but onDrawFrame binds a framebuffer explicitly before each
            // pass.
            GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, waterReflectId);
            GLES31.glFramebufferTexture2D
                    (
                            GLES31.GL_FRAMEBUFFER,
                            GLES31.GL_COLOR_ATTACHMENT0,
                            GLES31.GL_TEXTURE_2D,
                            waterReflectId,
                            0
                    );
            GLES31.glFramebufferRenderbuffer
                    (
                            GLES31.GL_FRAMEBUFFER,
                            GLES31.GL_DEPTH_ATTACHMENT,
                            GLES31.GL_RENDERBUFFER,
                            renderDepthBufferId
                    );
        }
    }
}
