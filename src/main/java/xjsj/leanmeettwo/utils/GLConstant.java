/*
 * Holds shared static state for an OpenGL scene: projection bounds, a look-at target, screen size,
 * grid sizes, wind settings, and a main camera paired with a mirror camera. Each camera method
 * writes the main camera position and the up vector, then derives the mirror camera by reflecting
 * the main camera's Y across the plane y = targetY. For that reason targetY must be set before any
 * camera method runs. setWindForce maps a level to bend_R, wind_speed and wind_force.
 */
package xjsj.leanmeettwo.utils;

import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class GLConstant {
	/**
	 * Frustum bounds and aspect ratio; nothing in this class assigns them, so they stay 0 until
	 * set elsewhere.
	 */
	public static float left;
	public static float right;
	public static float bottom;
	public static float top;
	public static float near;
	public static float far;
	public static float ratio;
	/**
	 * Look-at target; targetY also serves as the height of the mirror plane in every camera
	 * method.
	 */
	public static float targetX;
	public static float targetY;
	public static float targetZ;
	public static float upX = 0f;
	public static float upY = 1f;
	public static float upZ = 0f;

	public static float mainCameraX = 0f;
	public static float mainCameraY = 0f;
	public static float mainCameraZ = 0f;

	public static float mirrorCameraX = 0f;
	public static float mirrorCameraY = 0f;
	public static float mirrorCameraZ = 0f;

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	public static final float UNIT_SIZE = 0.6f;
	public static final int WATER_GRID_WIDTH = 64;
	public static final int WATER_GRID_HEIGHT = 96;
	public static final float WATER_UNIT_SIZE = 3.0f;
	public static final int POND_WATER_WIDTH = 6;
	public static final int POND_WATER_HEIGHT = 4;
	public static final float POND_WATER_UNIT_SIZE = 16.0f;
	public static final int MAX_WATER_LAMP_NUM = 30;
	public static final int MAX_SKY_LAMP_NUM = 30;
	/**
	 * Process-wide holder; getContext returns null until setContext has been called.
	 */
	static Context context;
	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		GLConstant.context = context;
	}

	public static boolean flag_go = true;
	public static boolean isCameraMoving = false;

	// camera r
	public static float r = 60f;

	/**
	 * Levels 1 to 9 reset wind_speed and scale wind_force_init by a per-level factor, for example
	 * level 5 gives -4.0 * 0.991 = -3.964. Level 0 only sets bend_R to 10000 and leaves force and
	 * speed as they were. Any other value is stored in wind and changes nothing else.
	 */
	public static void setWindForce(int i) {
		wind = i;
		switch (i) {
		case 0:
			bend_R = 10000;
			break;
		case 1:
			bend_R = BEND_R_MAX;
			GLConstant.wind_speed = wind_speed_init;
			GLConstant.wind_force = wind_force_init * 0.9952f;
			break;
		case 2:
			bend_R = BEND_R_MAX;
			GLConstant.wind_speed = wind_speed_init;
			GLConstant.wind_force = wind_force_init * 0.9962f;
			break;
		case 3:
			bend_R = BEND_R_MAX;
			GLConstant.wind_speed = wind_speed_init;
			GLConstant.wind_force = wind_force_init * 0.9972f;
			break;
		case 4:
			bend_R = BEND_R_MAX;
			GLConstant.wind_speed = wind_speed_init;
			GLConstant.wind_force = wind_force_init * 0.9982f;
			break;
		case 5:
			bend_R = BEND_R_MAX;
			GLConstant.wind_speed = wind_speed_init;
			GLConstant.wind_force = wind_force_init * 0.991f;
			break;
		case 6:
			bend_R = BEND_R_MAX;
			GLConstant.wind_speed = wind_speed_init;
			GLConstant.wind_force = wind_force_init * 0.987f;
			break;
		case 7:
			bend_R = BEND_R_MAX;
			GLConstant.wind_speed = wind_speed_init;
			GLConstant.wind_force = wind_force_init * 0.985f;
			break;
		case 8:
			bend_R = BEND_R_MAX;
			GLConstant.wind_speed = wind_speed_init;
			GLConstant.wind_force = wind_force_init * 0.983f;
			break;
		case 9:
			bend_R = BEND_R_MAX;
			GLConstant.wind_speed = wind_speed_init;
			GLConstant.wind_force = wind_force_init * 0.981f;
			break;
		default:
			break;
		}
	}

	// angle
	public static float XANGLE_MAX = 180;
	public static float XANGLE_MIN = -180;
	public static float YANGLE_MAX = 90;
	public static float YANGLE_MIN = 15;

	public static float WIDTH_SPAN = 126;

	// thread flag
	public static boolean threadFlag = true;

	/**
	 * Starts at level 5, but wind_force below starts at -4.0 * 1.006 = -4.024, which is not what
	 * setWindForce(5) would produce, until setWindForce is called.
	 */
	public static int wind = 5;

	public static float wind_force_init = -4.0f;
	public static float wind_speed_init = 200;
	public static float wind_direction = 0f;
	/**
	 * Declared after wind_force_init because a static initializer may only read fields initialized
	 * above it; bend_R depends on BEND_R_MAX in the same way.
	 */
	public static float wind_force = wind_force_init * 1.006f;
	public static float wind_speed = wind_speed_init;

	public static float BEND_R_MAX = 5000f;
	public static float bend_R = BEND_R_MAX;

	/**
	 * Places the camera on a sphere of radius r around the origin, with yAngle as elevation and
	 * xAngle as azimuth. For example, xAngle = 90 and yAngle = 0 give (60, 0, ~0). With targetY =
	 * 0 and mainCameraY = 60, the mirror camera sits at Y = -60.
	 */
	public static void calculateMainAndMirrorCamera(float xAngle, float yAngle) {
		// Resets the up vector to +Y, since the pond and top-down cameras leave it at +X.
		upX = 0f;
		upY = 1f;
		mainCameraX = (float) (r * Math.cos(Math.toRadians(yAngle))
				* Math.sin(Math.toRadians(xAngle)));
		mainCameraY = (float) (r * Math.sin(Math.toRadians(yAngle)));
		mainCameraZ = (float) (r * Math.cos(Math.toRadians(yAngle))
				* Math.cos(Math.toRadians(xAngle)));

		mirrorCameraX = mainCameraX;
		mirrorCameraY = 2 * targetY - mainCameraY;
		mirrorCameraZ = mainCameraZ;
		Log.d("aaaa", "main camera x = " + mainCameraX + "main camera y = "
				+ mainCameraY + "main camera z = " + mainCameraZ + "up x = "
				+ upX + "up y = " + upY + "up z = " + upZ);
	}

	/**
	 * Fixed view from straight above at height 150, with +X as the up vector so that up is not
	 * parallel to a line of sight along the Y axis. It also ends the animation flag.
	 */
	public static void calculatePondAndMirrorCamera() {
		upX = 1f;
		upY = 0f;
		mainCameraX = 0f;
		mainCameraY = 150f;
		mainCameraZ = 0f;

		mirrorCameraX = mainCameraX;
		mirrorCameraY = 2 * targetY - mainCameraY;
		mirrorCameraZ = mainCameraZ;
		isCameraMoving=false;
	}
	/**
	 * Same top-down setup as the pond camera, but from height 1200.
	 */
	public static void calculateFairCamera(){
		upX = 1f;
		upY = 0f;
		mainCameraX = 0f;
		mainCameraY = 1200f;
		mainCameraZ = 0f;

		mirrorCameraX = mainCameraX;
		mirrorCameraY = 2 * targetY - mainCameraY;
		mirrorCameraZ = mainCameraZ;
		isCameraMoving=false;
	}
	/**
	 * Starts the camera at height 10 and raises it by 5 every 50 ms on a Timer thread. Reaching
	 * 150 takes 28 ticks, about 1.4 s. isCameraMoving stays true until the end, where the pond
	 * camera resets all fields.
	 */
	public static void cameraAnimation(){
		upX = 1f;
		upY = 0f;
		mainCameraX = 0f;
		mainCameraY = 10f;
		mainCameraZ = 0f;

		// The mirror camera is computed from the starting height only; the timer ticks change
		// mainCameraY alone.
		mirrorCameraX = mainCameraX;
		mirrorCameraY = 2 * targetY - mainCameraY;
		mirrorCameraZ = mainCameraZ;
		isCameraMoving=true;
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mainCameraY+=5.0f;
				if(mainCameraY>=150){
					mainCameraY=150f;
					// Cancelling both the Timer and the task stops further ticks and ends the
					// Timer's thread.
					timer.cancel();
					this.cancel();
					calculatePondAndMirrorCamera();
				}
			}
		},0,50);
	}
	public static boolean isCameraMoving(){
		return isCameraMoving;
	}
	/**
	 * Orbiting version of the pond camera: the same spherical formula as the main camera, with a
	 * fixed radius of 150 and the up vector along +X.
	 */
	public static void calculatePondAndMirrorCamera(float xAngle, float yAngle) {
		upX = 1f;
		upY = 0f;
		mainCameraX = (float) (150f
				* Math.cos(Math.toRadians(yAngle)) * Math.sin(Math
				.toRadians(xAngle)));
		mainCameraY = (float) (150f * Math.sin(Math
				.toRadians(yAngle)));
		mainCameraZ = (float) (150f
				* Math.cos(Math.toRadians(yAngle)) * Math.cos(Math
				.toRadians(xAngle)));

		mirrorCameraX = mainCameraX;
		mirrorCameraY = 2 * targetY - mainCameraY;
		mirrorCameraZ = mainCameraZ;
	}
}
