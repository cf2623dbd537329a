/*
 * Represents one floating lamp in a 3D scene. The constructor loads a model chosen by lampIndex
 * and places it at a random spot with a random height and heading. Each drawSelf call first runs
 * updateObj, which bobs the lamp between BOTTOM and TOP, drifts it toward negative X and Z, and
 * advances any fade, before drawing. The lamp moves through EXIST, FADING and UNEXIST, and a
 * fading lamp is drawn with constant-alpha blending. Parcelling keeps motion and position but not
 * the model, so resumeLampObj must reload it before the next drawSelf.
 */
package xjsj.leanmeettwo.obj;

import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Random;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.utils.model_util.LoadUtil;

/**
 * 水灯的实体类
 */


public class WaterLamp implements Parcelable {
    /**
     * Shared by all lamps to pick a starting X and Z; it is seeded from the clock, so placement
     * differs between runs.
     */
    static Random random = new Random(System.currentTimeMillis());
    /**
     * A separate generator for the single offset that completeObj uses for both starting height
     * and heading.
     */
    private static Random offsetRandom = new Random(System.currentTimeMillis());

    int FADING_TIME = 2 * 1000;   /**< 褪色的总时间 单位毫秒 */
    private int current_fading = 0;     /**< 褪色的累计时间 */

    /**
     * Statuses are compared only by value. Nothing in this class sets STATUS_FADING, so a fade
     * begins only when a caller assigns it to lampStatus.
     */
    public static int STATUS_EXIST = 1;
    public static int STATUS_FADING = 2;
    public static int STATUS_UNEXIST = 3;
    public int lampStatus = STATUS_EXIST;   /**< 当前灯的状态 */

    float WAVING_RANGE = 0.2f;
    /**
     * Height change per millisecond. updateObj flips its sign at TOP and BOTTOM, and the sign is
     * parcelled, so bobbing resumes in the same direction.
     */
    float FLOAT_RATE = 0.0002f;
    float maxRotateX = 0.3f;
    float maxRotateZ = 0.3f;
    float maxRotateY = 720;

    float rotateSpeedX = 0.001f;
    float rotateSpeedZ = 0.001f;

    /**
     * Drift per millisecond on both X and Z; with the 50 ms step cap, one frame moves at most
     * 0.015 units on each axis.
     */
    public static float MAX_SPEED = 0.0003f;

    public float speedX = 0.0f;
    public float speedY = 0.0f;
    public float speedZ = 0.0f;

    private long last_time;
    private long current_time;
    float rotate = 0;

    public int lampIndex = 0;
    public int paperIndex = 0;

    /**
     * With WAVING_RANGE 0.2 this is -0.1 - 0.12 = -0.22, and TOP is 0.1 - 0.12 = -0.02. Both are
     * fixed when the lamp is built.
     */
    private float BOTTOM = -(WAVING_RANGE / 2) - 0.12f;   /**< 波动的底部 */
    private float TOP = (WAVING_RANGE / 2) - 0.12f;      /**< 波动的顶部 */

    /**
     * These are ints, so -LAMP_AREA_WIDTH / 2 is exactly -48 and -LAMP_AREA_LENGTH / 2 is exactly
     * -144.
     */
    public static int LAMP_AREA_WIDTH = 96;
    public static int LAMP_AREA_LENGTH = 288;

    public float positionX;
    public float positionY;
    public float positionZ;

    //创建临时obj，用于计算物体的位置
    private Obj tempObj;
    /**
     * The live model. It is not written to the parcel, so it is null after unparceling until
     * resumeLampObj reloads it.
     */
    private Obj obj;


    /**
     * Both timestamps start now, so the first update sees a near-zero step. If loading fails,
     * completeObj is skipped and the status is already STATUS_UNEXIST.
     */
    public WaterLamp(GLSurfaceView mv, int lampIndex, int paperIndex) {
        this.lampIndex = lampIndex;
        this.paperIndex = paperIndex;
        last_time = System.currentTimeMillis();
        current_time = System.currentTimeMillis();
        Obj tempObj = buildTempLampObj(mv);
        if (tempObj != null) {
            completeObj(tempObj);
        }
    }

    /**
     * For lampIndex 0 this loads "lamp1obj.obj". X lands in [-48, 47] and Z in [-216, 71]; a Z
     * below -144 is mirrored by the boundary check on the first update.
     */
    private Obj buildTempLampObj(GLSurfaceView mv) {
        String lampNum = String.valueOf(lampIndex + 1);
        String tempObjPath = "lamp" + lampNum + "obj.obj";
        tempObj = LoadUtil.loadObjFromAssetsFile(tempObjPath, mv, 1, false, true);
        if (tempObj == null) {  //加载模型失败
            lampStatus = STATUS_UNEXIST;
            return null;
        }

        //调整模型的位置
        tempObj.positionX = random.nextInt(LAMP_AREA_WIDTH) - LAMP_AREA_WIDTH / 2;
        tempObj.positionY = 0;
        tempObj.positionZ = random.nextInt(LAMP_AREA_LENGTH) - 3 * LAMP_AREA_LENGTH / 4;

        return tempObj;
    }


    /**
     * 跟obj重新关联，恢复obj
     */
    public void resumeLampObj(GLSurfaceView mv){

        // Reloads the same asset and puts it at the last position that updateObj copied out.
        // rotateY is not set here. On failure, only a log line is written and obj stays null.
        String lampNum = String.valueOf(lampIndex + 1);
        String tempObjPath = "lamp" + lampNum + "obj.obj";
        obj = LoadUtil.loadObjFromAssetsFile(tempObjPath, mv, 1, false, true);
        if(obj == null){
            Log.d("water_lamp", "resume obj is null");
        }else {
            obj.positionX = positionX;
            obj.positionY = positionY;
            obj.positionZ = positionZ;
            Log.d("water_lamp", "resume obj not null");
        }
    }

    /**
     * 以已有的临时Obj为基础，添加灯所需的属性，完整创建好obj
     */
    public void completeObj(Obj originObj) {
        obj = originObj;

        // One offset in [-50, 49] sets both height and heading. For example, offset 25 gives
        // positionY 0.2 * 25 / 100 = 0.05 and rotateY 720 * 25 / 100 = 180.
        int offset = offsetRandom.nextInt(100) - 50;
        originObj.positionY = WAVING_RANGE * offset / 100;
        originObj.rotateY = maxRotateY * offset / 100;

        // Every lamp drifts the same way, toward negative X and Z; speedY plays no part in
        // movement.
        speedX = -MAX_SPEED;
        speedZ = -MAX_SPEED;
    }

    public Obj getObj() {
        return this.obj;
    }

    private void updateObj() {
        current_time = System.currentTimeMillis();
        // Milliseconds since the last update, held as a float. The cap of 50 keeps a long pause
        // from making the lamp jump.
        float delta_time = current_time - last_time;    //获取距上次绘制之间的时间

        if (delta_time > 50) {    //相邻绘制的间距超过50毫秒时按50毫秒计算
            delta_time = 50;
        }
        if (lampStatus == STATUS_FADING) {  //水灯在消失，那么增加累计褪色时间，判断褪色是否完成
            // Because of the cap, a fade needs at least 2000 / 50 = 40 updates to finish.
            current_fading += delta_time;
            if (current_fading >= FADING_TIME) {
                lampStatus = STATUS_UNEXIST;
            }
        }
        last_time = System.currentTimeMillis();
        float offset_y = FLOAT_RATE * delta_time;   //计算本次绘制的偏移量
        obj.positionY += offset_y;
        // Stepping back inside by the step size and reversing the rate keeps the height within
        // range. For example, at y = -0.015 with a 0.01 step, y becomes -0.02 - 0.01 = -0.03 and
        // the lamp starts sinking.
        if (obj.positionY > TOP) {
            obj.positionY = TOP - Math.abs(offset_y);
            FLOAT_RATE = -FLOAT_RATE;
        }
        if (obj.positionY < BOTTOM) {
            obj.positionY = BOTTOM + Math.abs(offset_y);
            FLOAT_RATE = -FLOAT_RATE;
        }

        float x = speedX * delta_time;
        float z = speedZ * delta_time;

        obj.positionX += x;
        obj.positionZ += z;

        // Leaving the area on either axis negates both X and Z, so (-48.01, -100) becomes (48.01,
        // 100).
        if (obj.positionX < -LAMP_AREA_WIDTH / 2 || obj.positionZ < -LAMP_AREA_LENGTH / 2) {
            obj.positionX = -obj.positionX;
            obj.positionZ = -obj.positionZ;
        }
        // Copies the model position into the parcelled fields, which resumeLampObj later restores.
        positionX = obj.positionX;
        positionY = obj.positionY;
        positionZ = obj.positionZ;
    }

    public void drawSelf(int index) {
        // Motion advances even when nothing is drawn, and translation then rotation about Y is
        // applied before drawing.
        updateObj();
        MatrixState.translate(obj.positionX, obj.positionY, obj.positionZ);
        MatrixState.rotate(obj.rotateY, 0, 1, 0);
        if (lampStatus == STATUS_FADING) {   //如果灯处于消散的过程，则半透明显示，设置不透明度
            GLES30.glEnable(GLES30.GL_BLEND);                      //开启混合
            // Opacity falls linearly. After 500 ms of fading it is 1 - 500/2000 = 0.75, so the
            // lamp contributes 75 percent of the colour and what lies behind it 25 percent.
            float transparency = 1 - ((float) current_fading / (float) FADING_TIME);
            GLES30.glBlendColor(transparency, transparency, transparency, transparency);                //混合比例
            GLES30.glBlendFunc(GLES30.GL_CONSTANT_ALPHA, GLES30.GL_ONE_MINUS_CONSTANT_ALPHA);        //设置混合因子

            obj.drawSelf(index);

            // Blending is switched off again so that later draws are opaque.
            GLES30.glDisable(GLES30.GL_BLEND);
        }
        // A lamp in STATUS_UNEXIST is not drawn, including one whose fade finished during this
        // frame's update.
        if (lampStatus == STATUS_EXIST) {  //灯存在，正常显示
            obj.drawSelf(index);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are read back by position, so this order must match the Parcel constructor
        // exactly.
        dest.writeInt(this.FADING_TIME);
        dest.writeInt(this.current_fading);
        dest.writeInt(this.lampStatus);
        dest.writeLong(this.last_time);
        dest.writeLong(this.current_time);
        dest.writeFloat(this.WAVING_RANGE);
        dest.writeFloat(this.FLOAT_RATE);
        dest.writeFloat(this.maxRotateX);
        dest.writeFloat(this.maxRotateZ);
        dest.writeFloat(this.maxRotateY);
        dest.writeFloat(this.rotateSpeedX);
        dest.writeFloat(this.rotateSpeedZ);
        dest.writeFloat(this.speedX);
        dest.writeFloat(this.speedY);
        dest.writeFloat(this.speedZ);
        dest.writeFloat(this.positionX);
        dest.writeFloat(this.positionY);
        dest.writeFloat(this.positionZ);
        dest.writeFloat(this.rotate);
        dest.writeInt(this.lampIndex);
        dest.writeInt(this.paperIndex);
        dest.writeFloat(this.BOTTOM);
        dest.writeFloat(this.TOP);
    }

    protected WaterLamp(Parcel in) {
        this.FADING_TIME = in.readInt();
        this.current_fading = in.readInt();
        this.lampStatus = in.readInt();
        this.last_time = in.readLong();
        this.current_time = in.readLong();
        this.WAVING_RANGE = in.readFloat();
        this.FLOAT_RATE = in.readFloat();
        this.maxRotateX = in.readFloat();
        this.maxRotateZ = in.readFloat();
        this.maxRotateY = in.readFloat();
        this.rotateSpeedX = in.readFloat();
        this.rotateSpeedZ = in.readFloat();
        this.speedX = in.readFloat();
        this.speedY = in.readFloat();
        this.speedZ = in.readFloat();
        this.positionX = in.readFloat();
        this.positionY = in.readFloat();
        this.positionZ = in.readFloat();
        this.rotate = in.readFloat();
        this.lampIndex = in.readInt();
        this.paperIndex = in.readInt();
        this.BOTTOM = in.readFloat();
        this.TOP = in.readFloat();
    }

    /**
     * Android rebuilds lamps through this static CREATOR; a rebuilt lamp has no model until
     * resumeLampObj is called.
     */
    public static final Creator<WaterLamp> CREATOR = new Creator<WaterLamp>() {
        @Override
        public WaterLamp createFromParcel(Parcel source) {
            return new WaterLamp(source);
        }

        @Override
        public WaterLamp[] newArray(int size) {
            return new WaterLamp[size];
        }
    };
}
