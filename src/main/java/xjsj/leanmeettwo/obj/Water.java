/*
 * Builds a flat 97 by 65 grid of water vertices and keeps their positions and normals in two GL
 * shader storage buffers. Each drawSelf call runs two compute programs over those buffers, then
 * draws the grid with a render program that reads the same buffers as vertex attributes and
 * samples three textures. The constructor generates buffers and compiles programs, so it must run
 * while a GL ES 3.1 context is current. Three angle fields and a texture offset advance on every
 * draw and are the animation state that the Parcelable methods save and restore.
 */
package xjsj.leanmeettwo.obj;

import android.opengl.GLES31;
import android.opengl.GLSurfaceView;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.utils.ShaderUtil;

public class Water implements Parcelable {
    int vCount=0;												//顶点数量
    FloatBuffer mVertexBuffer;
    FloatBuffer mNormalBuffer;										//顶点法向量数据缓冲
    FloatBuffer mTexCoorBuffer;
    /**
     * Number of indices, six per grid cell; set by initVertexData to 96*64*6 = 36864.
     */
    int iCount=0;
    IntBuffer mIndexBuffer;
    /**
     * Angles in degrees, each advanced by a fixed step in drawSelf, kept in [0,360) and sent to
     * the compute program in radians.
     */
    float qsj1=0; float qsj2=90; float qsj3=45;
    /**
     * Scrolling texture offset kept in [0,1) by drawSelf.
     */
    float texCoorOffset=0;

    //顶点着色器相关变量
    int mProgram;
    int muMVPMatrixHandle;
    int muMMatrixHandle;
    int muLightLocationHandle;								//光源位置属性引用id
    int muCameraHandle;										//摄像机属性引用id
    int mutexCoorOffsetHandle;
    int muMVPMatrixMirrorHandle;
    int uDYTexHandle,uWaterTexHandle,uNormalTexHandle;
    int maPositionHandle,maNormalHandle,maTexCoorHandle;
    String mVertexShader;
    String mFragmentShader;

    /**
     * Four floats per vertex (x, y, z, w), in the same layout as the storage buffers, so the float
     * count is vCount*4.
     */
    float[] vertices;
    /**
     * Buffer ids are used both as storage buffers for the compute passes and as vertex attribute
     * sources for the render pass.
     */
    int vertexDataBufferId;
    int normalDataBufferId;

    String mComputeShaderBD;
    String mComputeShaderNormal;
    int mComputeProgramBD;
    int mComputeProgramNormal;
    /**
     * Uniform locations in the first compute program, one set of four for each of three groups;
     * the matching values are set in drawSelf.
     */
    int muBx1Handle,muBc1Handle,muzf1Handle,muqsj1Handle;
    int muBx2Handle,muBc2Handle,muzf2Handle,muqsj2Handle;
    int muBx3Handle,muBc3Handle,muzf3Handle,muqsj3Handle;

    /**
     * Vertex data and GL buffers are built before the programs are compiled; drawSelf needs both
     * to have run.
     */
    public Water(GLSurfaceView mv) {
        initVertexData();

        initShader(mv);
    }

    private void initVertexData() {
        // 97 rows by 65 columns, matching the row and column loops below (96 and 64 cells plus one
        // edge vertex each): 6305 vertices.
        vCount=97*65;
        vertices=new float[vCount*4];
        int rowCount=96;
        int colCount=64;

        int count=0;
        // Rows run over i = -48..48 and columns over j = -32..32, spaced 3 units apart, so x spans
        // -96..96 and z spans -144..144 with y at 0; vertices are stored row by row.
        for(int i=-rowCount/2;i<=rowCount/2;i++){
            for(int j=-colCount/2;j<=colCount/2;j++){
                vertices[count*4]=j*3f;
                vertices[count*4+1]=0;
                vertices[count*4+2]=i*3f;
                vertices[count*4+3]=1;
                count++;
            }
        }

        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4);
        vbb.order(ByteOrder.nativeOrder());//设置字节顺序为本地操作系统顺序
        mVertexBuffer = vbb.asFloatBuffer();//转换为float型缓冲
        mVertexBuffer.put(vertices);//向缓冲区中放入顶点数据
        mVertexBuffer.position(0);//设置缓冲区起始位置

        // Normals use four floats per vertex so they can share the position buffer's 16-byte
        // stride.
        float[]  normals=new float[vCount*4];
        count=0;
        for(int i=0;i<=rowCount;i++){
            for(int j=0;j<=colCount;j++){//法向量初始化为平的
                normals[count*4]=0;
                normals[count*4+1]=1;//Y法向量为1
                normals[count*4+2]=0;
                normals[count*4+3]=1;
                count++;
            }
        }

        ByteBuffer nbb = ByteBuffer.allocateDirect(normals.length*4);
        nbb.order(ByteOrder.nativeOrder());//设置字节顺序为本地操作系统顺序
        mNormalBuffer = nbb.asFloatBuffer();//转换为float型缓冲
        mNormalBuffer.put(normals);//向缓冲区中放入顶点法向量数据
        mNormalBuffer.position(0);//设置缓冲区起始位置

        float[]  texCoors=new float[vCount*2];
        count=0;
        for(int i=0;i<=rowCount;i++){
            for(int j=0;j<=colCount;j++){//纹理在网格上重复3次
                // Columns give s = j*3/64 and rows give t = i*3/64... more exactly t = i*3/96, so
                // each coordinate runs 0..3 across the grid; at j = 64, s = 3.
                texCoors[count*2]=j*3f/colCount;
                texCoors[count*2+1]=i*3f/rowCount;
                count++;
            }
        }

        ByteBuffer tbb = ByteBuffer.allocateDirect(texCoors.length*4);
        tbb.order(ByteOrder.nativeOrder());//设置字节顺序为本地操作系统顺序
        mTexCoorBuffer = tbb.asFloatBuffer();//转换为float型缓冲
        mTexCoorBuffer.put(texCoors);//向缓冲区中放入纹理坐标数据
        mTexCoorBuffer.position(0);//设置缓冲区起始位置

        // Each of the 96*64 cells becomes two triangles of three indices.
        iCount=rowCount*colCount*6;
        int[] indices=new int[iCount];
        count=0;
        // Columns form the outer loop, but count only advances, so each cell still gets its own
        // six slots.
        for(int j=0;j<colCount;j++){
            for(int i=0;i<rowCount;i++){//两个三角形，6个顶点，逆向
                // cur is the cell's top-left vertex in the row-major layout. For i=0, j=0 the
                // triangles are (0,65,1) and (1,65,66); the last cell, i=95, j=63, reaches 6238+66
                // = 6304, the final vertex.
                int cur=i*(colCount+1)+j;
                indices[count*6]=cur;
                indices[count*6+1]=cur+(colCount+1);
                indices[count*6+2]=cur+1;
                indices[count*6+3]=cur+1;
                indices[count*6+4]=cur+(colCount+1);
                indices[count*6+5]=cur+(colCount+1)+1;
                count++;
            }
        }

        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length*4);
        ibb.order(ByteOrder.nativeOrder());//设置字节顺序为本地操作系统顺序
        mIndexBuffer = ibb.asIntBuffer();//转换为int型缓冲
        mIndexBuffer.put(indices);//向缓冲区中放入索引数据
        mIndexBuffer.position(0);//设置缓冲区起始位置

        // Needs a current GL context; the two ids are later attached to storage binding points 4
        // and 5.
        final int buffer[] = new int[2];
        GLES31.glGenBuffers(2,buffer,0);
        vertexDataBufferId=buffer[0];
        normalDataBufferId=buffer[1];
        GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER,vertexDataBufferId);
        // Size is vCount vertices * 4 floats * 4 bytes = 100880 bytes, copied from the direct
        // buffer filled above.
        GLES31.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER,vCount*4*4,mVertexBuffer, GLES31.GL_STATIC_DRAW);
        GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER,normalDataBufferId);
        GLES31.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER,vCount*4*4,mNormalBuffer, GLES31.GL_STATIC_DRAW);
    }

    private void initShader(GLSurfaceView mv) {
        // First compute program; its uniform locations are looked up by the names it declares and
        // stored for drawSelf.
        mComputeShaderBD= ShaderUtil.loadFromAssetsFile("computeBD.glsl", mv.getResources());
        mComputeProgramBD=ShaderUtil.createComputeProgram(mComputeShaderBD);
        muBx1Handle=GLES31.glGetUniformLocation(mComputeProgramBD,"bx1");
        muBc1Handle=GLES31.glGetUniformLocation(mComputeProgramBD,"bc1");
        muzf1Handle=GLES31.glGetUniformLocation(mComputeProgramBD,"zf1");
        muqsj1Handle=GLES31.glGetUniformLocation(mComputeProgramBD,"qsj1");
        muBx2Handle=GLES31.glGetUniformLocation(mComputeProgramBD,"bx2");
        muBc2Handle=GLES31.glGetUniformLocation(mComputeProgramBD,"bc2");
        muzf2Handle=GLES31.glGetUniformLocation(mComputeProgramBD,"zf2");
        muqsj2Handle=GLES31.glGetUniformLocation(mComputeProgramBD,"qsj2");
        muBx3Handle=GLES31.glGetUniformLocation(mComputeProgramBD,"bx3");
        muBc3Handle=GLES31.glGetUniformLocation(mComputeProgramBD,"bc3");
        muzf3Handle=GLES31.glGetUniformLocation(mComputeProgramBD,"zf3");
        muqsj3Handle=GLES31.glGetUniformLocation(mComputeProgramBD,"qsj3");

        // Second compute program has no uniforms; it works only on the bound storage buffers.
        mComputeShaderNormal= ShaderUtil.loadFromAssetsFile("computeNormal.glsl", mv.getResources());
        mComputeProgramNormal=ShaderUtil.createComputeProgram(mComputeShaderNormal);

        mVertexShader= ShaderUtil.loadFromAssetsFile("water_vertex.glsl", mv.getResources());
        mFragmentShader=ShaderUtil.loadFromAssetsFile("water_frag.glsl", mv.getResources());
        // Render program; attribute and uniform locations are cached here so drawSelf only sets
        // values.
        mProgram = ShaderUtil.createProgram(mVertexShader, mFragmentShader);
        maPositionHandle = GLES31.glGetAttribLocation(mProgram, "aPosition");
        maNormalHandle = GLES31.glGetAttribLocation(mProgram, "aNormal");
        maTexCoorHandle = GLES31.glGetAttribLocation(mProgram, "aTexCoor");

        muMVPMatrixHandle = GLES31.glGetUniformLocation(mProgram, "uMVPMatrix");
        muMMatrixHandle = GLES31.glGetUniformLocation(mProgram, "uMMatrix");
        muLightLocationHandle = GLES31.glGetUniformLocation(mProgram, "uLightLocation");
        muCameraHandle=GLES31.glGetUniformLocation(mProgram, "uCamera");
        mutexCoorOffsetHandle=GLES31.glGetUniformLocation(mProgram, "utexCoorOffset");
        muMVPMatrixMirrorHandle=GLES31.glGetUniformLocation(mProgram, "uMVPMatrixMirror");
        uDYTexHandle=GLES31.glGetUniformLocation(mProgram, "sTextureDY");
        uWaterTexHandle=GLES31.glGetUniformLocation(mProgram, "sTextureWater");
        uNormalTexHandle=GLES31.glGetUniformLocation(mProgram, "sTextureNormal");

    }

    /**
     * Per frame: run the first compute pass, then the second, then draw with the render program.
     * The texture ids are bound to units 0, 1 and 2, and mirrorMatrix is passed unchanged as a 4x4
     * uniform.
     */
    public void drawSelf(int dyTexId, int waterTexId, int normalTexId, float[] mirrorMatrix) {
        // Binding points 4 and 5 must match the storage blocks the compute shaders declare.
        GLES31.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER,4,vertexDataBufferId);
        GLES31.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER,5,normalDataBufferId);
        GLES31.glUseProgram(mComputeProgramBD);

        // The three groups get fixed values each frame; only the angle uniforms change between
        // frames.
        GLES31.glUniform2f(muBx1Handle,50,150);
        GLES31.glUniform1f(muBc1Handle,32);
        GLES31.glUniform1f(muzf1Handle,0.040000003f);
        // Step of 9 degrees a frame; qsj2 starts at 90, so after 30 frames it is 360 % 360 = 0.
        qsj1=(qsj1+9)%360;
        GLES31.glUniform1f(muqsj1Handle,(float)Math.toRadians(qsj1));

        GLES31.glUniform2f(muBx2Handle,10,40);
        GLES31.glUniform1f(muBc2Handle,24);
        GLES31.glUniform1f(muzf2Handle,0.05f);
        qsj2=(qsj2+9)%360;
        GLES31.glUniform1f(muqsj2Handle,(float)Math.toRadians(qsj2));

        GLES31.glUniform2f(muBx3Handle,200,200);
        GLES31.glUniform1f(muBc3Handle,60);
        GLES31.glUniform1f(muzf3Handle,0.1f);
        // Third angle steps 4 degrees a frame from 45, slower than the other two.
        qsj3=(qsj3+4)%360;
        GLES31.glUniform1f(muqsj3Handle,(float)Math.toRadians(qsj3));

        //执行着色器
        GLES31.glDispatchCompute(65,97, 1);//启动计算着色器
        // Makes the first pass's storage writes visible to the storage reads of the next pass,
        // which runs on the same buffers.
        GLES31.glMemoryBarrier(GLES31.GL_SHADER_STORAGE_BARRIER_BIT);//设置内存栅栏等待计算结束

        GLES31.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER,4,vertexDataBufferId);
        GLES31.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER,5,normalDataBufferId);
        GLES31.glUseProgram(mComputeProgramNormal);
        //执行着色器
        GLES31.glDispatchCompute(65,97, 1);//启动计算着色器
        GLES31.glMemoryBarrier(GLES31.GL_SHADER_STORAGE_BARRIER_BIT);//设置内存栅栏等待计算结束

        GLES31.glUseProgram(mProgram);
        GLES31.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrix(), 0);
        GLES31.glUniformMatrix4fv(muMVPMatrixMirrorHandle, 1, false, mirrorMatrix, 0);
        GLES31.glUniformMatrix4fv(muMMatrixHandle, 1, false, MatrixState.getMMatrix(), 0);
        GLES31.glUniform3fv(muLightLocationHandle, 1, MatrixState.lightPositionFB);
        //传送摄像机位置
        GLES31.glUniform3fv(muCameraHandle,1,MatrixState.cameraFB);

        // Grows 0.0005 per frame and wraps after 2000 frames.
        texCoorOffset=(texCoorOffset+0.0005f)%1;
        GLES31.glUniform1f(mutexCoorOffsetHandle,texCoorOffset);

        // Positions are read straight from the storage buffer the compute passes wrote: 4 floats,
        // 16-byte stride, offset 0.
        GLES31.glBindBuffer(GLES31.GL_ARRAY_BUFFER,vertexDataBufferId);
        GLES31.glVertexAttribPointer(maPositionHandle,4,GLES31.GL_FLOAT, false, 16, 0);

        GLES31.glBindBuffer(GLES31.GL_ARRAY_BUFFER,normalDataBufferId);
        GLES31.glVertexAttribPointer(maNormalHandle,4,GLES31.GL_FLOAT, false, 16, 0);

        // Unbinding the array buffer is needed so the next pointer call reads texture coordinates
        // from client memory rather than treating the buffer as an offset into a GL buffer.
        GLES31.glBindBuffer(GLES31.GL_ARRAY_BUFFER, 0);
        GLES31.glVertexAttribPointer(maTexCoorHandle, 2, GLES31.GL_FLOAT, false, 8, mTexCoorBuffer);

        //启用顶点的句柄
        GLES31.glEnableVertexAttribArray(maPositionHandle);
        GLES31.glEnableVertexAttribArray(maNormalHandle);
        GLES31.glEnableVertexAttribArray(maTexCoorHandle);

        // Units 0, 1 and 2 here must match the sampler values set just below.
        GLES31.glActiveTexture(GLES31.GL_TEXTURE0);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, dyTexId);
        GLES31.glActiveTexture(GLES31.GL_TEXTURE1);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, waterTexId);
        GLES31.glActiveTexture(GLES31.GL_TEXTURE2);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, normalTexId);

        GLES31.glUniform1i(uDYTexHandle, 0);
        GLES31.glUniform1i(uWaterTexHandle, 1);
        GLES31.glUniform1i(uNormalTexHandle, 2);

        // Indices come from client memory as unsigned ints, matching the IntBuffer built in
        // initVertexData.
        GLES31.glDrawElements(GLES31.GL_TRIANGLES,iCount, GLES31.GL_UNSIGNED_INT,mIndexBuffer);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order breaks
     * restoring. Angle and offset state carry over, so animation resumes where it stopped.
     */
    protected Water(Parcel in) {
        mProgram = in.readInt();
        muMVPMatrixHandle = in.readInt();
        muMMatrixHandle = in.readInt();
        muLightLocationHandle = in.readInt();
        muCameraHandle = in.readInt();
        mutexCoorOffsetHandle = in.readInt();
        muMVPMatrixMirrorHandle = in.readInt();
        uDYTexHandle = in.readInt();
        uWaterTexHandle = in.readInt();
        uNormalTexHandle = in.readInt();
        maPositionHandle = in.readInt();
        maNormalHandle = in.readInt();
        maTexCoorHandle = in.readInt();
        mVertexShader = in.readString();
        mFragmentShader = in.readString();
        vertices = in.createFloatArray();
        vertexDataBufferId = in.readInt();
        normalDataBufferId = in.readInt();
        vCount = in.readInt();
        iCount = in.readInt();
        mComputeShaderBD = in.readString();
        mComputeShaderNormal = in.readString();
        mComputeProgramBD = in.readInt();
        mComputeProgramNormal = in.readInt();
        muBx1Handle = in.readInt();
        muBc1Handle = in.readInt();
        muzf1Handle = in.readInt();
        muqsj1Handle = in.readInt();
        muBx2Handle = in.readInt();
        muBc2Handle = in.readInt();
        muzf2Handle = in.readInt();
        muqsj2Handle = in.readInt();
        muBx3Handle = in.readInt();
        muBc3Handle = in.readInt();
        muzf3Handle = in.readInt();
        muqsj3Handle = in.readInt();
        qsj1 = in.readFloat();
        qsj2 = in.readFloat();
        qsj3 = in.readFloat();
        texCoorOffset = in.readFloat();
        // Regenerates the vertex array, counts and buffer ids, overwriting the values just read,
        // and needs a current GL context like the main constructor.
        initVertexData();//缓冲不随Parcel保存，重新生成
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mProgram);
        dest.writeInt(muMVPMatrixHandle);
        dest.writeInt(muMMatrixHandle);
        dest.writeInt(muLightLocationHandle);
        dest.writeInt(muCameraHandle);
        dest.writeInt(mutexCoorOffsetHandle);
        dest.writeInt(muMVPMatrixMirrorHandle);
        dest.writeInt(uDYTexHandle);
        dest.writeInt(uWaterTexHandle);
        dest.writeInt(uNormalTexHandle);
        dest.writeInt(maPositionHandle);
        dest.writeInt(maNormalHandle);
        dest.writeInt(maTexCoorHandle);
        dest.writeString(mVertexShader);
        dest.writeString(mFragmentShader);
        dest.writeFloatArray(vertices);
        dest.writeInt(vertexDataBufferId);
        dest.writeInt(normalDataBufferId);
        dest.writeInt(vCount);
        dest.writeInt(iCount);
        dest.writeString(mComputeShaderBD);
        dest.writeString(mComputeShaderNormal);
        dest.writeInt(mComputeProgramBD);
        dest.writeInt(mComputeProgramNormal);
        dest.writeInt(muBx1Handle);
        dest.writeInt(muBc1Handle);
        dest.writeInt(muzf1Handle);
        dest.writeInt(muqsj1Handle);
        dest.writeInt(muBx2Handle);
        dest.writeInt(muBc2Handle);
        dest.writeInt(muzf2Handle);
        dest.writeInt(muqsj2Handle);
        dest.writeInt(muBx3Handle);
        dest.writeInt(muBc3Handle);
        dest.writeInt(muzf3Handle);
        dest.writeInt(muqsj3Handle);
        dest.writeFloat(qsj1);
        dest.writeFloat(qsj2);
        dest.writeFloat(qsj3);
        dest.writeFloat(texCoorOffset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a Water from a parcel through the protected constructor, as Parcelable requires.
     */
    public static final Creator<Water> CREATOR = new Creator<Water>() {
        @Override
        public Water createFromParcel(Parcel in) {
            return new Water(in);
        }

        @Override
        public Water[] newArray(int size) {
            return new Water[size];
        }
    };
}
