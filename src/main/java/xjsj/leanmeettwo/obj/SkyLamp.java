/*
 * Wraps a model loaded from the asset "skyLamp<lampIndex+1>obj.obj", places it at random and gives
 * it random start rotations and sway rates. Each drawSelf first runs updateObj, which moves the
 * model along negative X and Z by elapsed time capped at 50 ms, mirrors it across the origin once
 * it leaves the area, bounces each rotation between its limits and advances any fade. A lamp in
 * STATUS_FADING is drawn with constant-alpha blending until FADING_TIME ms pass, then becomes
 * STATUS_UNEXIST and is no longer drawn. The parcel carries only scalar state, not the model, so a
 * restored lamp needs resumeLampObj before drawSelf.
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
 * A drifting, swaying sky lamp that can fade out; parcelable so its state can be restored.
 *
 */
public class SkyLamp implements Parcelable {

    /**
     * Lifecycle: EXIST is drawn plainly, FADING is drawn blended, and UNEXIST is skipped; UNEXIST
     * is also set when the model fails to load.
     */
    public static int STATUS_EXIST = 1;

    public static int STATUS_FADING = 2;

    public static int STATUS_UNEXIST = 3;

    /**
     * Units per millisecond; with delta capped at 50 ms a lamp moves at most 0.015 per axis per
     * frame.
     */
    public static float MAX_SPEED = 0.0003f;

    /**
     * Spawn ranges: X from nextInt(96) - 48 is -48 to 47, and Z from nextInt(288) - 216 is -216 to
     * 71.
     */
    public static int LAMP_AREA_LENGTH = 288,
            LAMP_AREA_WIDTH = 96;

    public static int FADING_TIME = 2000;// ms

    /**
     * Milliseconds spent fading so far, compared with FADING_TIME.
     */
    private int current_fading = 0;

    public int lampStatus = STATUS_EXIST;

    static Random random = new Random(System.currentTimeMillis());

    float WAVING_RANGE = 0.2f;

    float FLOAT_RATE = 0.0002f;

    private static Random random2 = new Random(System.currentTimeMillis());

    private long last_time, current_time;

    private Obj obj;

    private Obj tempObj;

    static float fuck = 30;
    /**
     * With WAVING_RANGE 0.2, BOTTOM is -0.1 - 0.12 = -0.22 and TOP is 0.1 - 0.12 = -0.02.
     */
    private float BOTTOM = -WAVING_RANGE / 2 - 0.12f,
            TOP = WAVING_RANGE / 2 - 0.12f;

    private float rotateMinX = -18, rotateMaxX = 18, rotateMinY = -360,
            rotateMaxY = 360, rotateMinZ = -18, rotateMaxZ = 18;

    /**
     * Ranges of 36, 720 and 36, which scale the random start rotations in completeObj.
     */
    private float ROTATE_RANGE_X = rotateMaxX - rotateMinX;

    private float ROTATE_RANGE_Y = rotateMaxY - rotateMinY;

    private float ROTATE_RANGE_Z = rotateMaxZ - rotateMinZ;

    /**
     * Added to the rotation on each update; completeObj replaces them with values in (-0.1, 0.1).
     */
    private float rotateRateX = 0.08f, rotateRateY = 0.08f, rotateRateZ = 0.08f;

    private float ROTATE_RATE_MAX_X = 0.1f, ROTATE_RATE_MAX_Y = 0.1f,
            ROTATE_RATE_MAX_Z = 0.1f;

    public float speedTransX = 0;
    public float speedTransY = 0;
    public float speedTransZ = 0;

    /**
     * Copy of the model's position, kept so it can be parcelled and handed back by resumeLampObj.
     */
    public float positionX, positionY, positionZ;

    float rotate = 0;
    /**
     * Picks the asset: index 0 loads "skyLamp1obj.obj".
     */
    public int lampIndex = 0;
    public int paperIndex = 0;


    /**
     * If the load fails the status becomes UNEXIST and obj stays null.
     */
    public SkyLamp(GLSurfaceView g, int lampIndex, int paperIndex) {
        this.lampIndex = lampIndex;
        this.paperIndex = paperIndex;
        last_time = System.currentTimeMillis();
        current_time = System.currentTimeMillis();

        Obj temp = buildTempLampObj(g);
        if (temp != null) {
            completeObj(temp);
        }
    }

    private Obj buildTempLampObj(GLSurfaceView g) {
        tempObj = LoadUtil.loadObjFromAssetsFile("skyLamp" + (lampIndex + 1)
                + "obj.obj", g, 5, false, true);
        if (tempObj == null) {
            lampStatus = STATUS_UNEXIST;
            return null;
        }
        tempObj.positionX = random.nextInt(LAMP_AREA_WIDTH)
                - LAMP_AREA_WIDTH / 2;
        // Height is drawn in [15, 35).
        tempObj.positionY = random.nextFloat() * 20 + 15;
        tempObj.positionZ =random.nextInt(LAMP_AREA_LENGTH) - LAMP_AREA_LENGTH * 3 / 4;

        return tempObj;
    }

    /**
     * Reloads the model after unparcelling and copies back only the saved position.
     */
    public void resumeLampObj(GLSurfaceView g) {
        obj = LoadUtil.loadObjFromAssetsFile("skyLamp" + (lampIndex + 1) + "obj.obj", g, 5,
                false, true);
        if (obj != null) {
            obj.positionX = positionX;
            obj.positionY = positionY;
            obj.positionZ = positionZ;
        }
    }

    /**
     * Start rotations are drawn from [0, 36), [0, 720) and [0, 36); an X of 30 is above
     * rotateMaxX, so the first update clamps it to 18 and reverses the X rate.
     */
    public void completeObj(Obj temp) {
        this.obj = temp;
        // The drawn value is thrown away; the call only moves random2 forward before the rotation
        // draws.
        random2.nextInt(100);
        temp.rotateX = random2.nextFloat() * ROTATE_RANGE_X;
        temp.rotateY = random2.nextFloat() * ROTATE_RANGE_Y;
        temp.rotateZ = random2.nextFloat() * ROTATE_RANGE_Z;
        // first draw picks the direction, second the magnitude
        rotateRateX = (random.nextFloat() <= 0.5 ? -ROTATE_RATE_MAX_X
                : ROTATE_RATE_MAX_X) * random.nextFloat();
        rotateRateY = (random.nextFloat() <= 0.5 ? -ROTATE_RATE_MAX_Y
                : ROTATE_RATE_MAX_Y) * random.nextFloat();
        rotateRateZ = (random.nextFloat() <= 0.5 ? -ROTATE_RATE_MAX_Z
                : ROTATE_RATE_MAX_Z) * random.nextFloat();

        // Fixed velocity on X and Z only, so every lamp drifts diagonally toward negative X and Z.
        speedTransX = -MAX_SPEED;
        speedTransY = 0;
        speedTransZ = -MAX_SPEED;
        // nextInt(4) gives 0 to 3, so paperR is 0.4, 0.5, 0.6 or 0.7.
        float paperR = random.nextInt(4) * 0.1f + 0.4f;
        temp.initShineData(paperR,
                (random.nextFloat() <= 0.5 ? -0.009f : 0.009f), 0.85f,
                1.25f);
    }


    /**
     * Null when the model failed to load or the lamp was unparcelled and resumeLampObj has not
     * run.
     */
    public Obj getObj() {
        return obj;
    }

    private void updateObj() {
        current_time = System.currentTimeMillis();
        // The cap keeps a long pause from causing a jump: a 200 ms gap moves only 50 * 0.0003 =
        // 0.015.
        float delta = current_time - last_time;
        delta = delta > 50 ? 50
                : delta;
        // At 50 ms per frame the fade ends after 40 frames, and the status changes before drawSelf
        // checks it.
        if (lampStatus == STATUS_FADING) {
            current_fading += delta;
            if (current_fading >= FADING_TIME) {
                lampStatus = STATUS_UNEXIST;
            }
        }
        last_time = System.currentTimeMillis();
        float transX = speedTransX * delta;
        float transY = speedTransY * delta;
        float transZ = speedTransZ * delta;
        obj.positionX += transX;
        obj.positionY += transY;
        obj.positionZ += transZ;
        // wrap around to the opposite side once the lamp leaves the area
        if ((obj.positionX < -LAMP_AREA_WIDTH / 2)||(obj.positionZ < -LAMP_AREA_LENGTH / 2)) {
            // Both coordinates are negated even if only one crossed its bound: X at -48.01 becomes
            // 48.01, and Z at -100 becomes 100.
            obj.positionX =-obj.positionX;
            obj.positionZ = -obj.positionZ;

        }
        // Rotation steps are per call, not scaled by delta, so the sway speed follows the frame
        // rate.
        obj.rotateX += rotateRateX;
        obj.rotateY += rotateRateY;
        obj.rotateZ += rotateRateZ;
        // Clamp to the limit and reverse the rate so the angle swings back on the next update.
        if (obj.rotateX < rotateMinX) {
            obj.rotateX = rotateMinX;
            rotateRateX = -rotateRateX;
        } else if (obj.rotateX > rotateMaxX) {
            obj.rotateX = rotateMaxX;
            rotateRateX = -rotateRateX;
        }
        if (obj.rotateY < rotateMinY) {
            obj.rotateY = rotateMinY;

            rotateRateY = -rotateRateY;
        } else if (obj.rotateY > rotateMaxY) {
            obj.rotateY = rotateMaxY;
            rotateRateY = -rotateRateY;
        }
        if (obj.rotateZ < rotateMinZ) {
            obj.rotateZ = rotateMinZ;
            rotateRateZ = -rotateRateZ;
        } else if (obj.rotateZ > rotateMaxZ) {
            obj.rotateZ = rotateMaxZ;
            rotateRateZ = -rotateRateZ;
        }
        positionX = obj.positionX;
        positionY = obj.positionY;
        positionZ = obj.positionZ;
    }


    /**
     * Moves the lamp first, then applies the translation and the rotations about X, Y and Z to
     * MatrixState in that order before drawing.
     */
    public void drawSelf(int textureId) {
        updateObj();
        MatrixState.translate(obj.positionX, obj.positionY, obj.positionZ);
        Log.d("roatesky", obj.rotateX + " " + obj.rotateY);
        MatrixState.rotate(obj.rotateX, 1, 0, 0);
        MatrixState.rotate(obj.rotateY, 0, 1, 0);
        MatrixState.rotate(obj.rotateZ, 0, 0, 1);
        if (lampStatus == STATUS_FADING) {
            GLES30.glEnable(GLES30.GL_BLEND);
            // Alpha falls linearly from 1 to 0: 500 ms into a 2000 ms fade gives 0.75.
            float alpha = 1 - (float) current_fading / (float) FADING_TIME;
            GLES30.glBlendColor(alpha, alpha, alpha, alpha);
            GLES30.glBlendFunc(GLES30.GL_CONSTANT_ALPHA,
                    GLES30.GL_ONE_MINUS_CONSTANT_ALPHA);
            obj.drawSelf(textureId);
            // Blending is turned off again so later draws are not blended.
            GLES30.glDisable(GLES30.GL_BLEND);
        }
        if (lampStatus == STATUS_EXIST) {
            obj.drawSelf(textureId);
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; obj is not restored and
     * stays null.
     */
    protected SkyLamp(Parcel in) {
        current_fading = in.readInt();
        lampStatus = in.readInt();
        last_time = in.readLong();
        current_time = in.readLong();
        WAVING_RANGE = in.readFloat();
        FLOAT_RATE = in.readFloat();
        rotateMinX = in.readFloat();
        rotateMaxX = in.readFloat();
        rotateMinY = in.readFloat();
        rotateMaxY = in.readFloat();
        rotateMinZ = in.readFloat();
        rotateMaxZ = in.readFloat();
        ROTATE_RANGE_X = in.readFloat();
        ROTATE_RANGE_Y = in.readFloat();
        ROTATE_RANGE_Z = in.readFloat();
        rotateRateX = in.readFloat();
        rotateRateY = in.readFloat();
        rotateRateZ = in.readFloat();
        ROTATE_RATE_MAX_X = in.readFloat();
        ROTATE_RATE_MAX_Y = in.readFloat();
        ROTATE_RATE_MAX_Z = in.readFloat();
        speedTransX = in.readFloat();
        speedTransY = in.readFloat();
        speedTransZ = in.readFloat();
        positionX = in.readFloat();
        positionY = in.readFloat();
        positionZ = in.readFloat();
        rotate = in.readFloat();
        lampIndex = in.readInt();
        paperIndex = in.readInt();
        BOTTOM = in.readFloat();
        TOP = in.readFloat();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild lamps from a Parcel.
     */
    public static final Creator<SkyLamp> CREATOR = new Creator<SkyLamp>() {
        @Override
        public SkyLamp createFromParcel(Parcel in) {
            return new SkyLamp(in);
        }

        @Override
        public SkyLamp[] newArray(int size) {
            return new SkyLamp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order requires the same change in the Parcel constructor, or fields are
        // read into the wrong slots.
        dest.writeInt(current_fading);
        dest.writeInt(lampStatus);
        dest.writeLong(last_time);
        dest.writeLong(current_time);
        dest.writeFloat(WAVING_RANGE);
        dest.writeFloat(FLOAT_RATE);
        dest.writeFloat(rotateMinX);
        dest.writeFloat(rotateMaxX);
        dest.writeFloat(rotateMinY);
        dest.writeFloat(rotateMaxY);
        dest.writeFloat(rotateMinZ);
        dest.writeFloat(rotateMaxZ);
        dest.writeFloat(ROTATE_RANGE_X);
        dest.writeFloat(ROTATE_RANGE_Y);
        dest.writeFloat(ROTATE_RANGE_Z);
        dest.writeFloat(rotateRateX);
        dest.writeFloat(rotateRateY);
        dest.writeFloat(rotateRateZ);
        dest.writeFloat(ROTATE_RATE_MAX_X);
        dest.writeFloat(ROTATE_RATE_MAX_Y);
        dest.writeFloat(ROTATE_RATE_MAX_Z);
        dest.writeFloat(speedTransX);
        dest.writeFloat(speedTransY);
        dest.writeFloat(speedTransZ);
        dest.writeFloat(positionX);
        dest.writeFloat(positionY);
        dest.writeFloat(positionZ);
        dest.writeFloat(rotate);
        dest.writeInt(lampIndex);
        dest.writeInt(paperIndex);
        dest.writeFloat(BOTTOM);
        dest.writeFloat(TOP);
    }

}
