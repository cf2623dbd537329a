/*
 * Runs a particle effect whose particles live in one flat float array, seven values each. A
 * background thread started by the constructor advances the array every sleepSpan milliseconds and
 * hands it to the MatureEffectForDraw under the static lock. A lifespan of exactly 10 marks a
 * particle as dormant: update skips it until a cursor held in count wakes it. Woken particles move
 * by their velocity until their lifespan passes MAX_LIFE_SPAN, and then initPoint makes them
 * dormant again. drawSelf renders the buffer with blending, and compareTo orders systems by camera
 * distance in the xz plane.
 */
package xjsj.leanmeettwo.system.mature_effect_system;

import android.opengl.GLES30;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.math.MathUtils;

public class MatureEffectSystem implements Comparable<MatureEffectSystem> {

	/**
	 * Per-particle layout is x, y, z, lifespan, vx, vy, vz, so every index in update, initPoints
	 * and initPoint is i times 7 plus one of these offsets.
	 */
	public static final int ATTR_NUM_PER_POINT = 7;

	public static final float MAX_VEC_X=0.03f;
	public static final float MAX_VEC_Y=0.03f;
	public static final float MAX_VEC_Z=-0.12f;
	public static final float INITIAL_LIFE_SPAN=10;
	public static final float FADE_RATE=0.05f;
	public static final float INITIAL_X_RANGE=12;
	public static final float INITIAL_Y_RANGE=12;
	public static final float INITIAL_Z_RANGE=12;
	public static final float END_Y=-42;
	public static final float RANGE_RADIUS=6f;
	
	public static final float RADIUS= 39.2f* 4;
	
	
	/**
	 * Static, so every instance shares one monitor, and update holds it while passing the array to
	 * its drawer.
	 */
	public static Object lock = new Object();
	
	float positionX, positionZ;
	
	// 吸附点Y轴方向的旋转角度
	float yAngle = 0.0f;

	boolean flag = true;

	// 速度和前进参数：
	public float[] startColor;
	public float[] endColor;
	// 混合
	public int srcBlend;
	public int dstBlend;
	// 混合运算方式
	public int blendFunc;
	public float MAX_LIFE_SPAN;
	public float INIT_LIFE_SPAN;
	public float MAX_LIFE_LENGTH;
	public float lifeSpanStep;

	public int groupCount;
	public int sleepSpan;

	public float sx;
	public float sy;
	public float sz;

	public float xRange;
	public float yRange;
	public float zRange;

	public float vx;
	public float vy;

	float halfSize;

	public float groupDelta;

	/**
	 * Cursor of the next particle to wake; the constructor parameter of the same name only sizes
	 * the array and groupDelta.
	 */
	int count;

	MatureEffectForDraw mefd;

	private float[] points;

	float timeDelta = 0;

	public MatureEffectSystem(float x, float z, MatureEffectForDraw mefd, int count) {
		super();
		this.positionX = x;
		this.positionZ = z;
		// Starts at 1 because initPoints already wakes particle 0.
		this.count = 1;
		
		// 颜色 与 混合
		startColor = new float[] { 1f, 1f, 1f, 1f };
		endColor = new float[] { 1f, 1f, 1f, 1f };
		srcBlend = GLES30.GL_SRC_ALPHA;
		dstBlend = GLES30.GL_ONE_MINUS_SRC_ALPHA;
		// 混合运算方式
		blendFunc = GLES30.GL_FUNC_ADD;
		// 0 - 18 ( 18.0f )
		// lifeSpan 初始生命	初始值    10.0f - 18.0f 
		MAX_LIFE_SPAN = 18.0f;
		INIT_LIFE_SPAN = 10.0f;
		MAX_LIFE_LENGTH = MAX_LIFE_SPAN - INIT_LIFE_SPAN;
		
		// 每次更新：lifeSpan += lifeSpanStep
		lifeSpanStep = 0.07f;
		groupCount = 1;
		sleepSpan = 18 * 2;
		
		sx = 0;	// 范围中点：
		sy = 0;
		sz = 0;
		// 坐标 += xRange * (Math.random() * 2 - 1)，即 -12 ~ 12
		xRange = INITIAL_X_RANGE;
		yRange = INITIAL_Y_RANGE;
		zRange = INITIAL_Z_RANGE;

		vx = 0;
		vy = 0;
		vy = 0;
		halfSize = RADIUS;

		// 总时间   / 	单个结束点数量 【单个飞到指定位置点数量】
		groupDelta = ((MAX_LIFE_SPAN - INITIAL_LIFE_SPAN) / count);

		// initPoints
		this.mefd = mefd;
		points = initPoints(count);
		
		this.mefd.initVertexData(points);
		
		// Updates run on this thread, not the render thread, once every sleepSpan (36) ms.
		new Thread() {
			public void run() {
				while (flag) {
					update();
					try {
						Thread.sleep(sleepSpan);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Builds count dormant particles with x and z spread uniformly over sx ± xRange and sz ±
	 * zRange, and y from MathUtils.getRandYInCircle(x, 6). vx and vy take the signs of x and y, so
	 * each particle drifts outward at less than 0.03 per tick.
	 */
	public float[] initPoints(int count) {
		float[] points = new float[count * ATTR_NUM_PER_POINT];
		for (int i = 0, j = 0; i < points.length; i += ATTR_NUM_PER_POINT, j++) {
			// x - 
			float x = (float) (this.sx
					+ this.xRange
					* (Math.random() * 2 - 1));
			points[i] = x;
			// y
			float y0 = 6.0f;
			float y =  MathUtils.getRandYInCircle(x, y0);
			points[i + 1] = y;
			// z
			float z = (float) (this.sz 
					+ this.zRange
					* (Math.random() * 2 - 1));
			// vz: -0.05 ~ -0.17
			float vz = (float)(Math.random() * MAX_VEC_Z -  0.05);
			points[i + 2] = z;
			// lifeTime
			points[i + 3] = 10;
			// vx - 
			points[i + 4] = (x > 0? 1 : -1) * (float) (Math.random() * MAX_VEC_X);
			// vy
			points[i + 5] = (y > 0? 1 : -1) * (float) (Math.random() * MAX_VEC_Y);
			// vz - 
			points[i + 6] = vz;
		}
		
		// Wakes only the first this.count particles, one from the constructor, by giving them the
		// first step value instead of the dormant 10.
		for (int i = 0; i < this.count; i++) {
			points[i * ATTR_NUM_PER_POINT + 3] = this.lifeSpanStep;
		}
		return points;
	}

	/**
	 * Depth testing is turned off so overlapping translucent particles all blend; afterwards it is
	 * turned back on and blending is turned off.
	 */
	public void drawSelf(int texId) {
		GLES30.glDisable(GLES30.GL_DEPTH_TEST);
		GLES30.glEnable(GLES30.GL_BLEND);
		GLES30.glBlendEquation(blendFunc);
		GLES30.glBlendFunc(srcBlend, dstBlend);
		MatrixState.pushMatrix();
		mefd.drawSelf(texId, startColor, endColor, this.MAX_LIFE_SPAN);
		MatrixState.popMatrix();
		GLES30.glEnable(GLES30.GL_DEPTH_TEST);
		GLES30.glDisable(GLES30.GL_BLEND);
	}
	
	/**
	 * Each tick adds sleepSpan in seconds to timeDelta and wraps the cursor to 0 once it reaches
	 * the particle count divided by groupCount.
	 */
	public void update() {
		timeDelta += sleepSpan / 1000.0f;
		if (this.count >= this.points.length / this.groupCount / ATTR_NUM_PER_POINT) {
			this.count = 0;
		}
		// update lifeSpan
		for (int i = 0; i < points.length / ATTR_NUM_PER_POINT; i++) {
			// Exact compare with the dormant marker 10. A woken particle climbs from 0.07 by 0.07
			// per tick and respawns after about 257 ticks, roughly 9.3 s, once it passes 18.
			if (this.points[i * ATTR_NUM_PER_POINT + 3] != 10) {
				// increase add lifeSpan
				this.points[i * ATTR_NUM_PER_POINT + 3] += this.lifeSpanStep;
				if (this.points[i * ATTR_NUM_PER_POINT + 3] > this.MAX_LIFE_SPAN) {
					// restart
					initPoint(i);

				} else {
					// add points step
					this.points[i * ATTR_NUM_PER_POINT] += this.points[i * ATTR_NUM_PER_POINT + 4];
					this.points[i * ATTR_NUM_PER_POINT + 1] += this.points[i * ATTR_NUM_PER_POINT + 5];
					this.points[i * ATTR_NUM_PER_POINT + 2] += this.points[i * ATTR_NUM_PER_POINT + 6];
				}
			}
		}

		// Only particles still dormant at the cursor are woken, but the cursor advances by
		// groupCount either way.
		if (timeDelta > this.groupDelta) {
			timeDelta = 0;
			for (int k = 0; k < groupCount; k++) {
				if (this.points[this.count * this.groupCount * ATTR_NUM_PER_POINT + k * ATTR_NUM_PER_POINT + 3] == 10) {
					this.points[this.count * this.groupCount * ATTR_NUM_PER_POINT + k * ATTR_NUM_PER_POINT + 3] = this.lifeSpanStep;
				}
			}
			this.count += this.groupCount;
		}

		synchronized (lock) {
			mefd.updateVertexData(this.points);
		}
	}

	public void calculateBillboardDirection(){
		//计算xz平面上的点到摄像机位置的向量与
		//z轴的夹角，作为粒子系统法向量沿Y轴方向的旋转角度
		float pxz = positionX -GLConstant.mainCameraX;
		float pzz = positionZ - GLConstant.mainCameraZ;

		// With the camera at the origin, a system at (1, -1) gives atan(1 / -1) = -45 degrees,
		// while one at (1, 1) takes the other branch, where atan(1) = 45 plus 180 gives 225. When
		// pzz is 0 and pxz is not, the division yields an infinity and atan gives ±90.
		if(pzz <= 0) {
			yAngle =(float) Math.toDegrees(Math.atan(pxz / pzz));
		}
		else {
			yAngle =(float) Math.toDegrees(Math.atan(pxz / pzz)) + 180 ;
		}
	}
	/**
	 * A larger squared xz distance to the camera returns -1, so sorting with this order puts the
	 * farthest system first.
	 */
	@Override
	public int compareTo(MatureEffectSystem rhs) {
		// from camera distance
		float xLength = positionX - GLConstant.mainCameraX;
		float zLength = positionZ - GLConstant.mainCameraZ;

		float xLengthRight = rhs.positionX - GLConstant.mainCameraX;
		float zLengthRight = rhs.positionZ - GLConstant.mainCameraZ;

		float resultLength = (xLength * xLength + zLength * zLength) - (xLengthRight * xLengthRight + zLengthRight * zLengthRight);
		return (resultLength == 0? 0 : resultLength > 0? -1 : 1);
	}
	
	/**
	 * Respawns particle i as dormant with lifespan INITIAL_LIFE_SPAN (10), so it waits for the
	 * cursor again; unlike initPoints, z resets to sz rather than to a random spread.
	 */
	private void initPoint(int i) {
		// x - 向一个圆圈发散，所以	坐标  + RANGE * Math.random();
		float x = (float) (this.sx
				+ this.xRange
				* (Math.random() * 2 - 1));
		this.points[i * ATTR_NUM_PER_POINT] = x;
		// y
		float y0 = 6.0f;
		float y =  MathUtils.getRandYInCircle(x, y0);
		this.points[i * ATTR_NUM_PER_POINT + 1] = y;
		// z
		// 向同一个点收敛，所以 坐标 不变
		float z = this.sz;
		this.points[i * ATTR_NUM_PER_POINT + 2] = z;
		this.points[i * ATTR_NUM_PER_POINT + 3] = this.INITIAL_LIFE_SPAN;
		// vx -- 向一个圆圈发散，所以  左 或 右都有
		this.points[i * ATTR_NUM_PER_POINT + 4] = (x > 0? 1 : -1) * (float) (Math.random() * MAX_VEC_X);
		// vy
		// 向同一个点收敛，所以 正 负方向指定
		this.points[i * ATTR_NUM_PER_POINT + 5] = (y > 0? 1 : -1) * (float) (Math.random() * MAX_VEC_Y);
		// vz -- 向一个点收敛，所以向 -z 方向
		this.points[i * ATTR_NUM_PER_POINT + 6] = (float)(Math.random() * MAX_VEC_Z - 0.05);
	}
}
