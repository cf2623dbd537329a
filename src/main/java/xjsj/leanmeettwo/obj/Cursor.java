/*
 * Positions and draws a selection marker at one of 14 board slots. A slot index picks an (x, y)
 * pair from a static table. fillPosition writes that pair into the loaded model, and getPosition
 * returns it as a new vector. isGround and isWater split the indices into two complementary
 * groups. drawSelf draws the model with constant-alpha blending and pulses that alpha over time
 * unless perspective is set.
 */
package xjsj.leanmeettwo.obj;

import android.opengl.GLES30;
import android.opengl.GLSurfaceView;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.math.Vector3f;
import xjsj.leanmeettwo.utils.model_util.LoadUtil;

public class Cursor
{

	//封装魔方世界的长宽
	final static float ground_length = 128;
	final static float ground_width = 72;

	/**
	 * pos_array holds one (x, y) pair per slot, 28 floats in all, so valid indices are 0 to 13.
	 */
	public static final int POS_NUM = 14;
	// 对应每个位置中心点的坐标x和y
	static float[] pos_array ={-28.8f, -51.2f, -14.400002f, -51.2f,
								 0.0f, -51.2f, 0.0f, -25.599998f,
								 -14.400002f, 0.0f, 0f, 0f,
								 14.399998f, 0f, 0f, 25.599998f,
								 -28.8f, 25.599998f, -28.8f, 51.200005f,
								 -14.400002f, 51.200005f, 0.0f, 51.200005f,
								 14.399998f, 51.200005f, 28.799995f, 51.200005f};

	long last_time;
	long current_time;
	final int CHANGE_DELTA = 5000;
	int change_delta;
	int change_rate = 1;

	public Obj obj;
	public boolean perspective;

	public Cursor(GLSurfaceView mv)
	{
		obj = LoadUtil.loadObjFromAssetsFile("obj/cursor.obj", mv, 7, false, false);

		last_time = System.currentTimeMillis();	//获取当前系统时间
		current_time = System.currentTimeMillis();
	}

	public void fillPosition(int chessPos)
	{
		// Table x becomes world z and negated table y becomes world x: slot 3 reads (0.0, -25.6)
		// and gives x = 25.6, z = 0.
		obj.positionX = -pos_array[2 * chessPos + 1];
		obj.positionY = 0.5f;
		obj.positionZ = pos_array[2 * chessPos];
	}

	public static Vector3f getPosition(int chessPos)
	{
		Vector3f ret = new Vector3f();
		ret.x = -pos_array[2 * chessPos + 1];
		ret.y = 0.5f;
		ret.z = pos_array[2 * chessPos];
		return ret;
	}

	public void drawSelf(int texId)
	{
		if (perspective)
		{
			GLES30.glEnable(GLES30.GL_BLEND);	//开启混合

			float color = 0;
			GLES30.glBlendColor(color, color, color, color);	//设置颜色

			GLES30.glBlendFunc(GLES30.GL_CONSTANT_ALPHA, GLES30.GL_ONE_MINUS_CONSTANT_ALPHA);	//设置混合因子

			MatrixState.pushMatrix();

			MatrixState.translate(obj.positionX, obj.positionY, obj.positionZ);	//平移
			obj.drawSelf(texId);

			MatrixState.popMatrix();

			GLES30.glDisable(GLES30.GL_BLEND);	//关闭混合
			return;
		}

		current_time = System.currentTimeMillis();
		float dx = current_time - last_time;
		if (dx > 50)
		{
			dx = 50;
		}
		change_delta = (int) (change_delta + dx * change_rate);
		// change_delta bounces between 1666 and 3333 and steps at most 50 per frame; the first
		// frame lifts it from 0 to 1666, and 3300 + 50 clamps to 3333 and reverses the rate.
		if (change_delta > 3333) {
			change_delta = 3333;
			change_rate = -1;
		}
		if (change_delta < 1666) {
			change_delta = 1666;
			change_rate = 1;
		}

		GLES30.glEnable(GLES30.GL_BLEND);	//开启混合

		// Divided by 5000, this gives an alpha of about 0.33 to 0.67.
		float color = (float)change_delta / CHANGE_DELTA;
		GLES30.glBlendColor(color, color, color, color);	//设置颜色

		GLES30.glBlendFunc(GLES30.GL_CONSTANT_ALPHA, GLES30.GL_ONE_MINUS_CONSTANT_ALPHA);	//设置混合因子

		MatrixState.pushMatrix();

		MatrixState.translate(obj.positionX, obj.positionY, obj.positionZ);	//平移
		obj.drawSelf(texId);

		MatrixState.popMatrix();

		GLES30.glDisable(GLES30.GL_BLEND);	//关闭混合
	}

	public static boolean isGround(int chessPos)
	{
		// Indices 3 to 7 are water; every other int, negatives included, is ground.
		if (chessPos < 3 || chessPos >= 8) return true;
		else return false;
	}

	public static boolean isWater(int chessPos)
	{
		if (chessPos >= 3 && chessPos < 8) return true;
		else return false;
	}

}
