/*
 * Draws a friend's pond, read-only, with OpenGL ES 3.0. When the surface is created, the renderer
 * loads the scene models, textures and one pick cursor per plot, then rebuilds the plants from
 * three parallel lists in the pond record. Each frame draws the sky box, ground, stone and glass,
 * then blended plant shadows and plants at their plot positions, then the cursors. A touch picks a
 * plot index from touchableList; if a loaded plant sits on that plot, its name and growth percent
 * are posted to the activity's handler, which also gets MSG_LOADING_DISMISS once the surface size
 * is known.
 */
package xjsj.leanmeettwo.other_pond;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;

import com.avos.avoscloud.AVObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.ExistPlantBean;
import xjsj.leanmeettwo.bean.PlantBean;
import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.math.Vector3f;
import xjsj.leanmeettwo.obj.Cursor;
import xjsj.leanmeettwo.obj.Obj;
import xjsj.leanmeettwo.obj.TouchableObject;
import xjsj.leanmeettwo.pond.PondData;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.ShareUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.math.MathUtils;
import xjsj.leanmeettwo.utils.model_util.LoadUtil;

/**
 * 好友的池塘(只读): 画出池塘里的植物, 点击有植物的地块显示植物名和成长度
 */
public class OtherPondView extends GLSurfaceView {
    AVObject pond;
    List<PlantBean> plantBeanList;
    /**
     * Copy-on-write, because loadPlants clears and fills it on the GL thread while onTouchEvent
     * iterates it on the UI thread and onDrawFrame iterates it on the GL thread.
     */
    CopyOnWriteArrayList<ExistPlantBean> existPlantBeanList = new CopyOnWriteArrayList<>();
    List<Cursor> cursors = new ArrayList<>();
    /**
     * Entry i is the pick object of cursor i, so a hit index is also a plot position that can be
     * compared with ExistPlantBean.getPosition().
     */
    ArrayList<TouchableObject> touchableList = new ArrayList<>();
    Obj skyBox, ground, stone, glass;
    int skyBoxId, groundId, groundNormalId, stoneId, stoneNormalId, glassId, cursorId;

    public OtherPondView(Context context, AVObject pond) {
        super(context);
        this.pond = pond;
        // GLSurfaceView requires the client version to be set before setRenderer is called.
        this.setEGLContextClientVersion(3);
        plantBeanList = ShareUtils.getInstance().getPlantBeanList();
        setRenderer(new SceneRenderer());
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event picks; returning true for every event keeps the view receiving the
        // rest of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // -1 means nothing was hit. Every plant whose position equals the hit index gets its
            // info shown.
            int index = MathUtils.calculateTouchIndex(touchableList, event);
            for (ExistPlantBean epb : existPlantBeanList) {
                if (index != -1 && epb.getPosition() == index) {
                    showPlantInfo(epb);
                }
            }
        }
        return true;
    }

    private void showPlantInfo(ExistPlantBean epb) {
        // The percent is hours grown divided by total grow time, times 100, capped at 100; for
        // example, 30 hours against a growTime of 24 shows 100.
        int percent = (int) Math.min(100, epb.getGrowHours() / epb.get_pb().growTime * 100);
        Message message = Message.obtain();
        message.what = OtherPondActivity.MSG_SHOW_PLANT_INFO;
        Bundle bundle = new Bundle();
        bundle.putString(OtherPondActivity.INTENT_KEY_PLANT_NAME, epb.get_pb().name);
        bundle.putInt(OtherPondActivity.INTENT_KEY_PLANT_GROW_PERCENT, percent);
        message.setData(bundle);
        UIUtils.getOtherPondActivityHandler().sendMessage(message);
    }

    /** 按池塘里记录的植物名、种下时间、位置加载植物(与自己的池塘相同的成长阶段模型) */
    private void loadPlants() {
        // The three lists are parallel by index (plant name, planting time, plot position). If any
        // of them is missing, no plants are loaded.
        List<Object> names = pond.getList("plantNameList");
        List<Object> borns = pond.getList("plantBornList");
        List<Object> positions = pond.getList("plantPosList");
        if (names == null || borns == null || positions == null) {
            return;
        }
        // Cleared first, so a second surface creation reloads the plants instead of duplicating
        // them.
        existPlantBeanList.clear();
        // borns and positions must be at least as long as names. A name with no match in
        // plantBeanList is skipped.
        for (int i = 0; i < names.size(); i++) {
            for (PlantBean pb : plantBeanList) {
                if (pb.name.equals(names.get(i))) {
                    // Planting times are epoch milliseconds; the elapsed time is turned into
                    // hours.
                    double hours = TimeUtils.millsToHours(System.currentTimeMillis() - ((Number) borns.get(i)).longValue());
                    // Stage 2 starts at two-thirds of growTime and stage 1 after one-third. With
                    // growTime 24, 16 hours gives 2, 10 gives 1 and 8 gives 0, because 8 > 8 is
                    // false.
                    int level = hours >= pb.growTime * 2 / 3 ? 2 : (hours > pb.growTime / 3 ? 1 : 0);
                    // The stage indexes objNames and texNames, so each plant needs at least three
                    // entries in both.
                    Obj obj = LoadUtil.loadObjFromAssetsFile(pb.objNames.get(level), this, 6, false, true, true);
                    int texture = LoadUtil.initTexture(pb.texNames.get(level));
                    existPlantBeanList.add(new ExistPlantBean(obj, texture, ((Number) positions.get(i)).intValue(), pb, hours));
                    break;
                }
            }
        }
    }

    private class SceneRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES30.glEnable(GLES30.GL_DEPTH_TEST);
            GLES30.glEnable(GLES30.GL_CULL_FACE);
            MatrixState.setInitStack();
            skyBox = LoadUtil.loadObjFromAssetsFile("obj/pond_sky_box.obj", OtherPondView.this, 7, false, false);
            ground = LoadUtil.loadObjFromAssetsFile("obj/plant_system_ground.obj", OtherPondView.this, 9, true, false);
            stone = LoadUtil.loadObjFromAssetsFile("obj/pond_stone_final.obj", OtherPondView.this, 4, true, true, false);
            glass = LoadUtil.loadObjFromAssetsFile("obj/glass.obj", OtherPondView.this, 7, false, true, false);
            ArrayList<TouchableObject> list = new ArrayList<>();
            // onSurfaceCreated can run again when the GL context is recreated, so the cursors and
            // pick objects are rebuilt from scratch.
            cursors.clear();
            for (int i = 0; i < Cursor.POS_NUM; i++) {
                Cursor cursor = new Cursor(OtherPondView.this);
                cursor.fillPosition(i);
                cursor.perspective = true;
                cursors.add(cursor);
                list.add(cursor.obj);
            }
            // Filled in a local list and assigned only once complete.
            touchableList = list;
            // Day or night is decided once, when the surface is created, not every frame.
            skyBoxId = LoadUtil.initTexture(TimeUtils.isNight() ? R.raw.pond_sky_night : R.raw.pond_sky_morning);
            groundId = LoadUtil.initTexture(R.raw.tex_wet_ground);
            groundNormalId = LoadUtil.initTexture(R.raw.tex_wet_ground_normal);
            stoneId = LoadUtil.initTexture(R.raw.tex_stone_1);
            stoneNormalId = LoadUtil.initTexture(R.raw.tex_stone_1_normals);
            glassId = LoadUtil.initTexture(R.raw.glass);
            cursorId = LoadUtil.initTexture(R.raw.perspective);
            // Called inside onSurfaceCreated so the plant model and texture loads happen on the GL
            // thread.
            loadPlants();
            GLConstant.calculatePondAndMirrorCamera();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLConstant.SCREEN_WIDTH = width;
            GLConstant.SCREEN_HEIGHT = height;
            GLES30.glViewport(0, 0, width, height);
            // The frustum spans ±ratio horizontally and ±1 vertically; for example, at 1080x1920
            // the ratio is 0.5625. Near 2 and far 200 bound the depth.
            GLConstant.ratio = (float) width / height;
            GLConstant.left = GLConstant.right = GLConstant.ratio;
            GLConstant.bottom = 1;
            GLConstant.top = 1;
            GLConstant.near = 2;
            GLConstant.far = 200;
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);
            Message message = Message.obtain();
            message.what = OtherPondActivity.MSG_LOADING_DISMISS;
            UIUtils.getOtherPondActivityHandler().sendMessage(message);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
            MatrixState.setLightDirection(PondData.pondLightX, PondData.pondLightY, PondData.pondLightZ);
            MatrixState.setCamera(GLConstant.mainCameraX, GLConstant.mainCameraY, GLConstant.mainCameraZ, GLConstant.targetX, GLConstant.targetY, GLConstant.targetZ, GLConstant.upX, GLConstant.upY, GLConstant.upZ);
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);
            skyBox.drawSelf(skyBoxId);
            ground.drawSelfWithNormals(groundId, groundNormalId);
            stone.drawStone(stoneId, stoneNormalId);
            // Blending stays on for the shadows, the glass and the plants, and is turned off again
            // before the cursors.
            GLES30.glEnable(GLES30.GL_BLEND);
            GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
            stone.drawShadow();
            glass.drawShadow();
            glass.drawSelf(glassId);
            for (ExistPlantBean epb : existPlantBeanList) {
                // Skips a plant that has no model or whose position lies outside the plot range,
                // since Cursor.getPosition would need a valid plot.
                if (epb.getObj() != null && epb.getPosition() < Cursor.POS_NUM) {
                    // Push and pop keep each plant's translation from leaking into the next draw.
                    MatrixState.pushMatrix();
                    Vector3f p = Cursor.getPosition(epb.getPosition());
                    MatrixState.translate(p.x, p.y, p.z);
                    epb.getObj().drawPlantShadow(epb.getTexture(), false, 1);
                    epb.getObj().drawPlant(epb.getTexture(), false, 1);
                    MatrixState.popMatrix();
                }
            }
            GLES30.glDisable(GLES30.GL_BLEND);
            // 地块光标不可见(透明), 只为点击拾取
            for (Cursor cursor : cursors) {
                cursor.drawSelf(cursorId);
            }
        }
    }
}
