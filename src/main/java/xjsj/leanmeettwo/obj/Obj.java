/*
 * Triangle mesh from an obj file, held as per-vertex position, normal, texture-coordinate and
 * optional tangent buffers. Each draw picks one of four shader programs, created lazily per object
 * on first use on the GL thread. draw loads the current MatrixState matrices, the light direction,
 * brightness and grass-bend values into that program, binds whichever attributes and samplers it
 * declares, and draws the triangles. An Obj with no vertices draws nothing. Shine mode changes
 * brightness a little on every drawSelf call.
 */
package xjsj.leanmeettwo.obj;

import android.opengl.GLES30;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.utils.ShaderUtil;

/**
 * 由 obj 文件加载的物体(三角形列表: 顶点、法向量、纹理坐标, 可带切向量)
 * 着色器程序在 GL 线程首次绘制时创建; bindData 只准备缓冲, 可在任意线程调用
 */
public class Obj extends TouchableObject {
    static final int PROGRAM_NORMAL = 0;
    static final int PROGRAM_NORMAL_MAP = 1;
    static final int PROGRAM_SHADOW = 2;
    static final int PROGRAM_GRASS = 3;
    /**
     * Row index matches the PROGRAM_ constants, each row being the vertex then fragment shader
     * asset; the grass program reuses the normal fragment shader.
     */
    static final String[][] SHADERS = {
            {"obj_vertex.glsl", "obj_frag.glsl"},
            {"obj_normal_map_vertex.glsl", "obj_normal_map_frag.glsl"},
            {"obj_shadow_vertex.glsl", "obj_shadow_frag.glsl"},
            {"side_grass_vertex.glsl", "obj_frag.glsl"}};

    public float positionX;
    public float positionY;
    public float positionZ;
    public float rotateX;
    public float rotateY;
    public float rotateZ;

    GLSurfaceView mv;
    /**
     * One slot per shader kind, filled on first use and kept for this object only.
     */
    Program[] programs = new Program[SHADERS.length];
    volatile FloatBuffer mVertexBuffer;
    FloatBuffer mNormalBuffer;
    FloatBuffer mTexCoorBuffer;
    FloatBuffer mTangentBuffer;
    volatile int vCount = 0;

    boolean isShine = false;
    float paperR;
    float shineRate;
    float shineMin;
    float shineMax;
    float shineFactor = 1;

    /** 空物体, 什么也不画 */
    public Obj() {
    }

    /** 数据稍后由 bindData 绑定 */
    public Obj(GLSurfaceView mv, int shaderType, boolean haveOtherAttribute) {
        this.mv = mv;
    }

    public Obj(GLSurfaceView mv, float[] vertices, float[] normals, float[] texCoors, int shaderType) {
        this(mv, shaderType, false);
        bindData(vertices, normals, texCoors);
    }

    public Obj(GLSurfaceView mv, float[] vertices, float[] normals, float[] texCoors, float[] tangents, int shaderType) {
        this(mv, vertices, normals, texCoors, shaderType);
        // Null tangents leave the buffer null, so drawSelfWithNormals falls back to the plain
        // program.
        mTangentBuffer = tangents == null ? null : toBuffer(tangents);
    }

    public Obj(GLSurfaceView mv, float[] vertices, float[] normals, float[] texCoors, int shaderType, boolean haveOtherAttribute) {
        this(mv, vertices, normals, texCoors, shaderType);
    }

    public Obj(GLSurfaceView mv, float[] vertices, float[] normals, float[] texCoors, float[] tangents, int shaderType, boolean haveOtherAttribute) {
        this(mv, vertices, normals, texCoors, tangents, shaderType);
    }

    public static FloatBuffer toBuffer(float[] data) {
        // 4 bytes per float in native order, with the position reset so GL reads from the first
        // value.
        FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(data);
        fb.position(0);
        return fb;
    }

    /** 绑定顶点数据(不调用 GL, 可在非 GL 线程调用) */
    public void bindData(float[] vertices, float[] normals, float[] texCoors) {
        mNormalBuffer = toBuffer(normals);
        mTexCoorBuffer = toBuffer(texCoors);
        // The bounding box is built from the same vertex array that fills the position buffer.
        preBox = new OBB(vertices);
        // The volatile vertex buffer and vCount are written last, so a GL thread that reads a
        // non-zero vCount also sees the normal and texture buffers written before them.
        mVertexBuffer = toBuffer(vertices);
        // Three floats per vertex: 36 floats give 12 vertices, i.e. 4 triangles.
        vCount = vertices.length / 3;
    }

    /** 天灯发光参数: 亮度因子在 min~max 之间以 rate 往返, paperR 为灯纸透光比例 */
    public void initShineData(float paperR, float rate, float min, float max) {
        this.isShine = true;
        this.paperR = paperR;
        this.shineRate = rate;
        this.shineMin = min;
        this.shineMax = max;
        // Shining starts midway; min 0.6 and max 1.0 give 0.8.
        this.shineFactor = (min + max) / 2;
    }

    Program program(int kind) {
        if (programs[kind] == null) {
            programs[kind] = new Program(mv, SHADERS[kind][0], SHADERS[kind][1]);
        }
        return programs[kind];
    }

    public void drawSelf(int texId) {
        float bright = 1;
        if (isShine) {
            shineFactor += shineRate;
            // The factor reverses only after crossing a bound, so it can overshoot by one step:
            // with max 1.0 and rate 0.15 from 0.8, it goes 0.95, 1.10, then turns back to 0.95.
            if (shineFactor > shineMax || shineFactor < shineMin) {
                shineRate = -shineRate;
            }
            // Only the paper's share of light flickers: paperR 0.5 with factor 1.1 gives 0.5 +
            // 0.55 = 1.05, while paperR 0 always gives 1.
            bright = 1 - paperR + paperR * shineFactor;
        }
        draw(PROGRAM_NORMAL, texId, 0, bright, 0, 0);
    }

    public void drawSelfWithNormals(int texId, int normalTexId) {
        // Without tangents, a normal map cannot be used, so the plain program draws the object.
        draw(mTangentBuffer == null ? PROGRAM_NORMAL : PROGRAM_NORMAL_MAP, texId, normalTexId, 1, 0, 0);
    }

    public void drawSelfWithNormalsDirectionLight(int texId, int normalTexId) {
        drawSelfWithNormals(texId, normalTexId);
    }

    public void drawStone(int texId, int normalTexId) {
        drawSelfWithNormals(texId, normalTexId);
    }

    /** 沿光线方向投到 y=0 平面上的影子 */
    public void drawShadow() {
        draw(PROGRAM_SHADOW, 0, 0, 1, 0, 0);
    }

    public void drawPlant(int texId, boolean scaling, float scaleFactor) {
        drawScaled(PROGRAM_NORMAL, texId, scaling ? scaleFactor : 1);
    }

    public void drawPlantShadow(int texId, boolean scaling, float scaleFactor) {
        drawScaled(PROGRAM_SHADOW, texId, scaling ? scaleFactor : 1);
    }

    private void drawScaled(int kind, int texId, float scale) {
        // Pushing before scaling and popping afterwards keeps the scale from carrying over to
        // later draws.
        MatrixState.pushMatrix();
        MatrixState.scale(scale, scale, scale);
        draw(kind, texId, 0, 1, 0, 0);
        MatrixState.popMatrix();
    }

    /** 受风弯曲的草: bendR 弯曲半径, windDirection 风向(度) */
    public void drawSideGrass(int texId, float bendR, float windDirection) {
        draw(PROGRAM_GRASS, texId, 0, 1, bendR, windDirection);
    }

    private void draw(int kind, int texId, int normalTexId, float bright, float bendR, float windDirection) {
        // Returning here means an empty object, or one not yet bound, never creates a shader
        // program.
        if (vCount == 0) {
            return;
        }
        copyM();
        Program p = program(kind);
        GLES30.glUseProgram(p.id);
        p.setMatrices(bright);
        // GL ignores uniform calls at location -1, so the bend and wind values only take effect in
        // a shader that declares them, such as the grass program.
        GLES30.glUniform1f(p.uBendR, bendR);
        GLES30.glUniform1f(p.uWindDirection, windDirection);
        // attrib skips a handle the shader lacks or a buffer that is null, e.g. tangents under the
        // plain program.
        p.attrib(p.aPosition, 3, mVertexBuffer);
        p.attrib(p.aNormal, 3, mNormalBuffer);
        p.attrib(p.aTexCoor, 2, mTexCoorBuffer);
        p.attrib(p.aTangent, 3, mTangentBuffer);
        p.bindTextures(texId, normalTexId);
        // The draw reads vCount consecutive vertices from the client-side buffers as a plain
        // triangle list.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, vCount);
    }

    /** 着色器程序及其属性、uniform 句柄(不存在的为 -1) */
    public static class Program {
        public int id;
        public int aPosition, aNormal, aTexCoor, aTangent;
        public int uMVPMatrix, uMMatrix, uVPMatrix, uLightDirection, uBright, uBendR, uWindDirection;
        public int sTexture, sTextureNormal;

        public Program(GLSurfaceView mv, String vertexFile, String fragFile) {
            id = ShaderUtil.createProgram(ShaderUtil.loadFromAssetsFile(vertexFile, mv.getResources()),
                    ShaderUtil.loadFromAssetsFile(fragFile, mv.getResources()));
            // Each location is -1 when the shader does not declare that name; attrib and
            // bindTextures use this to skip it.
            aPosition = GLES30.glGetAttribLocation(id, "aPosition");
            aNormal = GLES30.glGetAttribLocation(id, "aNormal");
            aTexCoor = GLES30.glGetAttribLocation(id, "aTexCoor");
            aTangent = GLES30.glGetAttribLocation(id, "aTangent");
            uMVPMatrix = GLES30.glGetUniformLocation(id, "uMVPMatrix");
            uMMatrix = GLES30.glGetUniformLocation(id, "uMMatrix");
            uVPMatrix = GLES30.glGetUniformLocation(id, "uVPMatrix");
            uLightDirection = GLES30.glGetUniformLocation(id, "uLightDirection");
            uBright = GLES30.glGetUniformLocation(id, "uBright");
            uBendR = GLES30.glGetUniformLocation(id, "uBendR");
            uWindDirection = GLES30.glGetUniformLocation(id, "uWindDirection");
            sTexture = GLES30.glGetUniformLocation(id, "sTexture");
            sTextureNormal = GLES30.glGetUniformLocation(id, "sTextureNormal");
        }

        public void setMatrices(float bright) {
            // The combined matrix is rebuilt from MatrixState on every call, so it reflects any
            // push, scale or camera change made just before drawing.
            GLES30.glUniformMatrix4fv(uMVPMatrix, 1, false, MatrixState.getFinalMatrix(), 0);
            GLES30.glUniformMatrix4fv(uMMatrix, 1, false, MatrixState.getMMatrix(), 0);
            GLES30.glUniformMatrix4fv(uVPMatrix, 1, false, MatrixState.getViewProjMatrix(), 0);
            // The light buffer is read from its position, which newBuffer leaves at 0.
            GLES30.glUniform3fv(uLightDirection, 1, MatrixState.lightDirectionFB);
            GLES30.glUniform1f(uBright, bright);
        }

        public void attrib(int handle, int size, FloatBuffer buffer) {
            if (handle < 0 || buffer == null) {
                return;
            }
            // A stride of size*4 bytes means tightly packed floats, e.g. 12 bytes per position and
            // 8 per texture coordinate.
            GLES30.glVertexAttribPointer(handle, size, GLES30.GL_FLOAT, false, size * 4, buffer);
            GLES30.glEnableVertexAttribArray(handle);
        }

        public void bindTextures(int texId, int normalTexId) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texId);
            // The colour texture always uses unit 0; the normal map uses unit 1 only when the
            // shader declares that sampler.
            GLES30.glUniform1i(sTexture, 0);
            if (sTextureNormal >= 0) {
                GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, normalTexId);
                GLES30.glUniform1i(sTextureNormal, 1);
            }
        }
    }
}
