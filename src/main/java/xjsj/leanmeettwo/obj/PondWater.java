/*
 * Builds a flat 7 by 5 vertex grid for a water surface, uploads its positions and normals into two
 * GL buffers, and draws it with a texture-mapped shader. The constructor runs initVertexData and
 * then initShader, and both issue GL calls, so it needs a current OpenGL ES 3.1 context. The two
 * buffers serve both as shader storage, bound at points 4 and 5, and as vertex attribute sources
 * in drawSelf; texture coordinates and indices stay in client memory. drawSelf takes the scene
 * matrices from MatrixState, plus a mirror matrix and three texture ids from the caller.
 */
package xjsj.leanmeettwo.obj;

import android.opengl.GLES31;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.utils.ShaderUtil;

public class PondWater {
	private FloatBuffer mNormalBuffer;
	private FloatBuffer mVertexBuffer;
	private IntBuffer mIndexBuffer;
	private FloatBuffer mTexCoorBuffer;
	
	/**
	 * Vertex count (35 = 7 by 5) and index count (144).
	 */
	int vCount=0;
	int iCount=0;

	private int mProgram;

	private String mVertexShader;
	private String mFragmentShader;
	
	private int maPositionHandle; 
	private int maNormalHandle; 
	private int maTexCoorHandle;
		
	private int muMVPMatrixHandle;
	private int muMVPMatrixMirrorHandle;
	private int muMMatrixHandle;
	
	private int muLightLocationHandle;
	private int muCameraHandle;
	private int mutexCoorOffsetHandle;
	
	private int uDYTexHandle;
	private int uWaterTexHandle;
	private int uNormalTexHandle;

	int mComputeProgramBD;
	String  mComputeShaderBD;
	int mComputeProgramNormal;
	String  mComputeShaderNormal;

	int muBx1Handle;
	int muBc1Handle;
	int muzf1Handle;
	int muqsj1Handle;

	int muBx2Handle;
	int muBc2Handle;
	int muzf2Handle;
	int muqsj2Handle;

	int muBx3Handle;
	int muBc3Handle;
	int muzf3Handle;
	int muqsj3Handle;

	/**
	 * Start values 0, 90 and 45, paired by name with the qsj1 to qsj3 uniforms of the first
	 * compute program.
	 */
	float qsj1=0;
	float qsj2=90;
	float qsj3=45;
	
	float texCoorOffset=0;

	int vertexDataBufferId;
	int normalDataBufferId;

	float[] vertices;

	public PondWater(GLSurfaceView mv)
	{
		initVertexData();
		initShader(mv);
	}

	private void initVertexData()
	{
		vCount=35;
		// Four floats per vertex (x, y, z, w = 1) make 16 bytes per vertex, a layout shared by the
		// normal array and both buffer uploads.
		vertices=new float[vCount*4];
		int count=0;
		for(int z=-2;z<=2;z++) {
			for (int x = -3; x <= 3; x++) {
				// Rows run z = -2..2 and columns x = -3..3 at 16 units apart, so the grid spans x
				// -48 to 48 and z -32 to 32 at height 0; vertex index = (z + 2) * 7 + (x + 3).
				vertices[count * 4 + 0] = x * 16f;
				vertices[count * 4 + 1] = 0;
				vertices[count * 4 + 2] = z * 16f;
				vertices[count * 4 + 3] = 1;
				count++;
			}
		}

		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        mVertexBuffer.position(0);

		// Every normal points straight up, (0, 1, 0), with a fourth component of 1 to fit the
		// 16-byte layout.
		float[] normals=new float[vCount*4];
		count=0;
		for(int i=0;i<5;i++){
			for(int j=0;j<7;j++){
				float tx=0;
				float ty=1f;
				float tz=0;
				normals[count*4 + 0]=tx;
				normals[count*4 + 1]=ty;
				normals[count*4 + 2]=tz;
				normals[count*4 + 3]=1;
				count++;
			}
		}
		ByteBuffer nvbb = ByteBuffer.allocateDirect(normals.length*4);
		nvbb.order(ByteOrder.nativeOrder());
		mNormalBuffer = nvbb.asFloatBuffer();
		mNormalBuffer.put(normals);
		mNormalBuffer.position(0);

		float[] texCoor=new float[vCount*2];
		count=0;
		for(int i=0;i<5;i++){
			for(int j=0;j<7;j++){
				// s steps by 1/6 across the 7 columns and t by 1/4 across the 5 rows, so the
				// texture spans the grid once, 0 to 1 each way.
				float s=j*0.16666667f;
				float t=i*0.25f;
				texCoor[count * 2 + 0]=s;
				texCoor[count * 2 + 1]=t;
				count++;
			}
		}
		ByteBuffer tcvbb = ByteBuffer.allocateDirect(texCoor.length*4);
        tcvbb.order(ByteOrder.nativeOrder());
        mTexCoorBuffer = tcvbb.asFloatBuffer();
        mTexCoorBuffer.put(texCoor);
        mTexCoorBuffer.position(0);

		//创建索引数据
		iCount=144;
		int[] indices = new int [iCount];
		count=0;
		// Each of the 6 by 4 cells gives two triangles, so 24 * 6 = 144 indices; i is the column,
		// j the row, and +7 steps to the next row. Cell i = 0, j = 0 gives (0, 7, 1) and (1, 7,
		// 8).
		for(int i=0;i<6;i++){
			for(int j=0;j<4;j++){
				int index=i+7*j;
				indices[count++]=index;
				indices[count++]=index+7;
				indices[count++]=index+1;
				indices[count++]=index+1;
				indices[count++]=index+7;
				indices[count++]=index+8;
			}
		}

		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length*4);
        ibb.order(ByteOrder.nativeOrder());
        mIndexBuffer = ibb.asIntBuffer();
        mIndexBuffer.put(indices);
        mIndexBuffer.position(0);

		int[] buffers = new int[2];
		//创造bufferID数组
		GLES31.glGenBuffers(2, buffers, 0);

		vertexDataBufferId =buffers[0];
		normalDataBufferId =buffers[1];

		// Each upload is vCount*16 = 560 bytes through the storage target; drawSelf rebinds the
		// same buffer objects as GL_ARRAY_BUFFER, because a bind target does not tie a buffer to
		// one use.
		GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, vertexDataBufferId);
		GLES31.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, vCount*4*4, mVertexBuffer, GLES31.GL_STATIC_DRAW);

		GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, normalDataBufferId);
		GLES31.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, vCount*4*4, mNormalBuffer, GLES31.GL_STATIC_DRAW);

	}

	private void initShader(GLSurfaceView mv)
	{
		//加载计算着色器
		mComputeShaderBD = ShaderUtil.loadFromAssetsFile("computeBD.glsl", mv.getResources());
		mComputeProgramBD = ShaderUtil.createComputeProgram(mComputeShaderBD);//创建程序

		muBx1Handle = GLES31.glGetUniformLocation(mComputeProgramBD, "bx1");
		muBc1Handle = GLES31.glGetUniformLocation(mComputeProgramBD, "bc1");
		muzf1Handle = GLES31.glGetUniformLocation(mComputeProgramBD, "zf1");
		muqsj1Handle = GLES31.glGetUniformLocation(mComputeProgramBD, "qsj1");

		muBx2Handle = GLES31.glGetUniformLocation(mComputeProgramBD, "bx2");
		muBc2Handle = GLES31.glGetUniformLocation(mComputeProgramBD, "bc2");
		muzf2Handle = GLES31.glGetUniformLocation(mComputeProgramBD, "zf2");
		muqsj2Handle = GLES31.glGetUniformLocation(mComputeProgramBD, "qsj2");

		muBx3Handle = GLES31.glGetUniformLocation(mComputeProgramBD, "bx3");
		muBc3Handle = GLES31.glGetUniformLocation(mComputeProgramBD, "bc3");
		muzf3Handle = GLES31.glGetUniformLocation(mComputeProgramBD, "zf3");
		muqsj3Handle = GLES31.glGetUniformLocation(mComputeProgramBD, "qsj3");

		mComputeShaderNormal = ShaderUtil.loadFromAssetsFile("computeNormal.glsl", mv.getResources());
		mComputeProgramNormal = ShaderUtil.createComputeProgram(mComputeShaderNormal);//创建程序

		mVertexShader=ShaderUtil.loadFromAssetsFile("pond_water_vertex.glsl", mv.getResources());
		
		mFragmentShader=ShaderUtil.loadFromAssetsFile("pond_water_frag.glsl", mv.getResources());
		 
		mProgram = ShaderUtil.createProgram(mVertexShader, mFragmentShader);
		 
        maPositionHandle = GLES31.glGetAttribLocation(mProgram, "aPosition");
        maNormalHandle= GLES31.glGetAttribLocation(mProgram, "aNormal");
        maTexCoorHandle= GLES31.glGetAttribLocation(mProgram, "aTexCoor");

        muMVPMatrixHandle = GLES31.glGetUniformLocation(mProgram, "uMVPMatrix");
        muMMatrixHandle = GLES31.glGetUniformLocation(mProgram, "uMMatrix");
        
        muLightLocationHandle = GLES31.glGetUniformLocation(mProgram, "uLightLocation");	
        muCameraHandle = GLES31.glGetUniformLocation(mProgram, "uCamera");
		mutexCoorOffsetHandle = GLES31.glGetUniformLocation(mProgram, "utexCoorOffset");
		
		muMVPMatrixMirrorHandle = GLES31.glGetUniformLocation(mProgram, "uMVPMatrixMirror");
		
		uDYTexHandle = GLES31.glGetUniformLocation(mProgram, "sTextureDY");
		uWaterTexHandle = GLES31.glGetUniformLocation(mProgram, "sTextureWater");
		uNormalTexHandle = GLES31.glGetUniformLocation(mProgram, "sTextureNormal");
	}
	
	//前三个参数为纹理id，matrix为镜像的总变换矩阵
	public void drawSelf(int texIdDY, int texIdWater, int texIdNormal, float[] matrix)
	{
		// These storage bindings are context state and remain set after this call returns.
		GLES31.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 4, vertexDataBufferId);//顶点属性
		GLES31.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 5, normalDataBufferId);
 		
        GLES31.glUseProgram(mProgram);        
        
        // The MVP and model matrices come from MatrixState's current stack, so callers must apply
        // their transforms before drawSelf; matrix is the mirrored view's total transform.
        GLES31.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrix(), 0);   
		GLES31.glUniformMatrix4fv(muMVPMatrixMirrorHandle, 1, false, matrix, 0);
		GLES31.glUniformMatrix4fv(muMMatrixHandle, 1, false, MatrixState.getMMatrix(), 0);
		GLES31.glUniform3fv(muLightLocationHandle, 1, MatrixState.lightPositionFB);
		GLES31.glUniform3fv(muCameraHandle, 1, MatrixState.cameraFB);
        
        GLES31.glBindBuffer(GLES31.GL_ARRAY_BUFFER, vertexDataBufferId);
        GLES31.glVertexAttribPointer(
        		maPositionHandle,   
        		4, 
        		GLES31.GL_FLOAT, 
        		false,
               4*4,   
               0
        );
		 
		GLES31.glBindBuffer(GLES31.GL_ARRAY_BUFFER, normalDataBufferId);
		GLES31.glVertexAttribPointer(
				maNormalHandle,
				4,
				GLES31.GL_FLOAT,
				false,
				4*4,
				0
		);

		// Unbinding is needed here: with an array buffer bound, the pointer call would read
		// mTexCoorBuffer as an offset into that buffer instead of as client memory.
		GLES31.glBindBuffer(GLES31.GL_ARRAY_BUFFER, 0);
        GLES31.glVertexAttribPointer(
        		maTexCoorHandle, 
        		2, 
        		GLES31.GL_FLOAT, 
        		false,
               2*4,   
               mTexCoorBuffer
        );
        
        GLES31.glEnableVertexAttribArray(maPositionHandle);  
        GLES31.glEnableVertexAttribArray(maNormalHandle);  
        GLES31.glEnableVertexAttribArray(maTexCoorHandle);

        // Units 0, 1 and 2 hold the three textures, and the sampler uniforms below are set to
        // those same unit numbers.
        GLES31.glActiveTexture(GLES31.GL_TEXTURE0);
		GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, texIdDY);

		GLES31.glActiveTexture(GLES31.GL_TEXTURE1);
		GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, texIdWater);

		GLES31.glActiveTexture(GLES31.GL_TEXTURE2);
		GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, texIdNormal);

		GLES31.glUniform1i(uDYTexHandle, 0);
		GLES31.glUniform1i(uWaterTexHandle, 1);
		GLES31.glUniform1i(uNormalTexHandle, 2);

		// Indices are read from client memory as 32-bit unsigned ints, drawing all 48 triangles.
		GLES31.glDrawElements(GLES31.GL_TRIANGLES, iCount, GLES31.GL_UNSIGNED_INT, mIndexBuffer);
	}
}
