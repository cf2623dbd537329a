/*
 * Packs the vertex, normal and texture-coordinate arrays into native-order direct float buffers,
 * picks a vertex shader by the current hour, builds a GL program and caches its attribute and
 * uniform locations. Each drawSelf call then pushes the matrices, light and camera position from
 * MatrixState and the ambient and diffuse colour from TimeUtils, binds the given texture on unit 0
 * and draws vCount vertices as triangles. The constructor does GL work, so it needs a current GL
 * context.
 */
package xjsj.leanmeettwo.obj;

import android.opengl.GLES30;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.utils.ShaderUtil;
import xjsj.leanmeettwo.utils.TimeUtils;

public class ShineObj extends TouchableObject {
	/**
	 * Program id from ShaderUtil.createProgram; drawSelf makes it current before any uniform is
	 * set.
	 */
	int mProgram;

	/**
	 * Locations found by name in initShader; a name the linked shader lacks gives -1, and GL
	 * ignores uniform writes to -1.
	 */
	int muMVPMatrixHandle;

	int maPositionHandle;
	int maNormalHandle;
	int maLightLocationHandle;
	int maTexCoorHandle;
	int maCameraHandle;

	int muMMatrixHandle;

	int maDiffuseRedHandle;
	int maDiffuseGreenHandle;
	int maDiffuseBlueHandle;

	int maAmbientRedHandle;
	int maAmbientGreenHandle;
	int maAmbientBlueHandle;

	FloatBuffer mVertexBuffer;
	FloatBuffer mTexCoorBuffer;
	/**
	 * Number of vertices, three floats each, used as the draw count.
	 */
	int vCount = 0;
	String mVertexShader;
	String mFragmentShader;
	FloatBuffer mNormalBuffer;
	public float positionX;
	public float positionY;
	public float positionZ;
	public float rotateX = 0;
	public float rotateY = 0;
	public float rotateZ = 0;

	/**
	 * Buffers are filled before the shader is built; preBox is built from the same raw vertex
	 * array.
	 */
	public ShineObj(GLSurfaceView surfaceView, float[] vertex, float[] normal,
			float[] texCoor) {
		initVertexData(vertex, normal, texCoor);
		initShader(surfaceView);
		preBox = new OBB(vertex);
	}

	private void initVertexData(float[] vertex, float[] normal, float[] texCoor) {
		// Integer division, so 36 floats give 12 vertices and any trailing partial vertex is
		// dropped.
		vCount = vertex.length / 3;
		// Four bytes per float; the buffer is direct and in native order because GL reads its
		// memory as is.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertex.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		// put advances the position to the end, so it is reset to 0 below, or GL would start
		// reading past the data.
		mVertexBuffer.put(vertex);
		((Buffer) mVertexBuffer).position(0);

		ByteBuffer nbb = ByteBuffer.allocateDirect(normal.length * 4);
		nbb.order(ByteOrder.nativeOrder());
		mNormalBuffer = nbb.asFloatBuffer();
		mNormalBuffer.put(normal);
		((Buffer) mNormalBuffer).position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(texCoor.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTexCoorBuffer = tbb.asFloatBuffer();
		mTexCoorBuffer.put(texCoor);
		((Buffer) mTexCoorBuffer).position(0);
	}

	/**
	 * Loads the vertex shader chosen by the time of day (water lamp shader
	 * at night, normal shader otherwise), builds the program and looks up
	 * its attribute and uniform handles.
	 * 
	 * @param surfaceView
	 */
	private void initShader(GLSurfaceView surfaceView) {
		// Hours 20 to 23 and 0 to 5 select the night shader: hour 5 gets it, hour 6 gets the
		// normal one.
		if (TimeUtils.getCurrentHour() >= 20
				|| TimeUtils.getCurrentHour() <= 5) {
			mVertexShader = ShaderUtil
					.loadFromAssetsFile("water_lamp_vertex.glsl",
							surfaceView.getResources());
		} else {
			mVertexShader = ShaderUtil.loadFromAssetsFile("normal_vertex.glsl",
					surfaceView.getResources());
		}

		mFragmentShader = ShaderUtil.loadFromAssetsFile("normal_frag.glsl",
				surfaceView.getResources());
		// Locations can only be queried once the program is linked, so every lookup below follows
		// this call.
		mProgram = ShaderUtil.createProgram(mVertexShader, mFragmentShader);
		maPositionHandle = GLES30.glGetAttribLocation(mProgram, "aPosition");
		maNormalHandle = GLES30.glGetAttribLocation(mProgram, "aNormal");
		muMVPMatrixHandle = GLES30.glGetUniformLocation(mProgram, "uMVPMatrix");
		muMMatrixHandle = GLES30.glGetUniformLocation(mProgram, "uMMatrix");
		maLightLocationHandle = GLES30.glGetUniformLocation(mProgram,
				"uLightLocation");
		maTexCoorHandle = GLES30.glGetAttribLocation(mProgram, "aTexCoor");
		maCameraHandle = GLES30.glGetUniformLocation(mProgram, "uCamera");

			// Each colour channel is its own float uniform, three for ambient and three for
			// diffuse.
			maAmbientRedHandle = GLES30.glGetUniformLocation(mProgram,
					"ambient_red");//ambient
			maAmbientGreenHandle = GLES30.glGetUniformLocation(mProgram,
					"ambient_green");
			maAmbientBlueHandle = GLES30.glGetUniformLocation(mProgram,
					"ambient_blue");
			maDiffuseRedHandle = GLES30.glGetUniformLocation(mProgram,
					"diffuse_red");//diffuse
			maDiffuseGreenHandle = GLES30.glGetUniformLocation(mProgram,
					"diffuse_green");
			maDiffuseBlueHandle = GLES30.glGetUniformLocation(mProgram,
					"diffuse_blue");
	}
	/**
	 * Passes the matrices, lighting and colour uniforms to the shader and draws the textured triangles.
	 * @param mTextureId
	 */
	public void drawSelf(int mTextureId) {
				// 1.opengl accounting
				copyM();
				// Uniforms go to the current program, so this must come before the glUniform
				// calls.
				GLES30.glUseProgram(mProgram);
				GLES30.glUniformMatrix4fv(muMVPMatrixHandle, 1, false,
						MatrixState.getFinalMatrix(), 0);
				GLES30.glUniformMatrix4fv(muMMatrixHandle, 1, false,
						MatrixState.getMMatrix(), 0);
				// count 1 with glUniform3fv reads three floats from each buffer.
				GLES30.glUniform3fv(maLightLocationHandle, 1,
						MatrixState.lightPositionFB);
				GLES30.glUniform3fv(maCameraHandle, 1, MatrixState.cameraFB);
				// The colours are read from TimeUtils on every draw, so changes there show on the
				// next frame.
				GLES30.glUniform1f(maAmbientRedHandle, TimeUtils.ambient_red);
				GLES30.glUniform1f(maAmbientGreenHandle, TimeUtils.ambient_green);
				GLES30.glUniform1f(maAmbientBlueHandle, TimeUtils.ambient_blue);
				GLES30.glUniform1f(maDiffuseRedHandle, TimeUtils.diffuse_red);
				GLES30.glUniform1f(maDiffuseGreenHandle, TimeUtils.diffuse_green);
				GLES30.glUniform1f(maDiffuseBlueHandle, TimeUtils.diffuse_blue);
				// 2.buffer accounting
				GLES30.glVertexAttribPointer(maPositionHandle, 3, GLES30.GL_FLOAT, false,
						3 * 4, mVertexBuffer);
				// Stride 3 * 4 = 12 bytes means positions and normals are tightly packed, one xyz
				// per vertex.
				GLES30.glVertexAttribPointer(maNormalHandle, 3, GLES30.GL_FLOAT, false,
						3 * 4, mNormalBuffer);
				// Two floats per vertex, so the stride is 8 bytes.
				GLES30.glVertexAttribPointer(maTexCoorHandle, 2, GLES30.GL_FLOAT, false,
						2 * 4, mTexCoorBuffer);
				// 3.enable the relative attribute parameters
				GLES30.glEnableVertexAttribArray(maPositionHandle);
				GLES30.glEnableVertexAttribArray(maNormalHandle);
				GLES30.glEnableVertexAttribArray(maTexCoorHandle);
				// No sampler uniform is set here, so the shader's sampler keeps its default unit
				// 0, which is why the texture is bound to GL_TEXTURE0.
				GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
				GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mTextureId);
				// vCount vertices give vCount / 3 triangles, e.g. 12 vertices draw 4.
				GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, vCount);

	}

}
