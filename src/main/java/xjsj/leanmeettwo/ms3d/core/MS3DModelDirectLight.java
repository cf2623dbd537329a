/*
 * Loads a MilkShape 3D version 4 model from a little-endian byte stream and draws it skinned, with
 * each vertex bound to at most one joint. load parses the sections in file order: vertices,
 * triangles, groups, materials, animation timing, then joints. It copies each group's triangles
 * into unindexed arrays and precomputes each joint's bind-pose matrix and its inverse. animate
 * then, for a given time, interpolates every joint's keyframes, builds skin matrices parent first,
 * transforms each group's vertices on the CPU and issues one draw call per group. load must have
 * produced the instance before animate is called, and a joint's parent index is always smaller
 * than its own.
 */
package xjsj.leanmeettwo.ms3d.core;

import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

import xjsj.leanmeettwo.ms3d.texutil.TextureManager;
import xjsj.leanmeettwo.obj.OBB;
import xjsj.leanmeettwo.obj.Obj;
import xjsj.leanmeettwo.obj.TouchableObject;

/**
 * MilkShape 3D (.ms3d, 版本 4) 骨骼动画模型, 用定向光绘制, 可被拾取
 * 读取: 顶点、三角形、组、材质(纹理)、动画帧率与总帧数、关节及其关键帧
 */
public class MS3DModelDirectLight extends TouchableObject {
    /** 行走动画一个周期的时长(秒): 除最后一帧外的所有帧 */
    public float walkTotalTime;
    /** 动画总时长(秒), 该时刻为站立姿势 */
    public float totalTime;

    /**
     * Bind-pose positions, three floats per vertex; animate only reads them and writes the skinned
     * copies elsewhere.
     */
    private float[] vertices;
    /**
     * Joint index per vertex, read as a signed byte; a value outside 0..joints.length-1, such as
     * -1, leaves that vertex at its bind position.
     */
    private int[] vertexJoints;
    private Group[] groups;
    private Joint[] joints;
    private Obj.Program program;

    /**
     * One group's triangles, copied out of the shared triangle table so each group can be drawn
     * with glDrawArrays: three vertex indices, nine normal floats and six texture floats per
     * triangle.
     */
    private static class Group {
        int[] vertexIndices;
        float[] normals;
        FloatBuffer normalBuffer;
        FloatBuffer texCoorBuffer;
        /**
         * Sized at load to nine floats per triangle and refilled with skinned positions on every
         * animate call.
         */
        FloatBuffer vertexBuffer;
        /**
         * 0 when the group's material index is out of range or the material names no texture.
         */
        int textureId;
    }

    /**
     * parent stays -1 for a root; otherwise it is the index of an earlier joint.
     */
    private static class Joint {
        int parent = -1;
        float[] rotation = new float[3];
        float[] position = new float[3];
        /**
         * Keyframe times with matching xyz values, compared against animate's time; rotation
         * values are radians, as transform expects. Either pair may be empty.
         */
        float[] rotTimes;
        float[][] rotKeys;
        float[] posTimes;
        float[][] posKeys;
        /**
         * relative is the bind-pose local matrix, absolute chains it through the parents, and
         * inverseAbsolute undoes absolute.
         */
        float[] relative;
        float[] absolute = new float[16];
        float[] inverseAbsolute = new float[16];
        /**
         * current is the posed world matrix from the last animate call; skin = current *
         * inverseAbsolute moves a bind-pose vertex to its posed place.
         */
        float[] current = new float[16];
        float[] skin = new float[16];
    }

    public static MS3DModelDirectLight load(InputStream in, TextureManager manager, GLSurfaceView mv) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // The whole stream is buffered first so it can be parsed through one little-endian
        // ByteBuffer; the stream is closed here.
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        in.close();
        ByteBuffer bb = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // A ten-byte signature followed by an int version; only version 4 is accepted.
        if (!"MS3D000000".equals(readString(bb, 10)) || bb.getInt() != 4) {
            throw new IOException("not a MS3D v4 file");
        }
        MS3DModelDirectLight model = new MS3DModelDirectLight();

        // Counts are unsigned 16-bit values, so the mask keeps counts above 32767 from turning
        // negative.
        int vertexCount = bb.getShort() & 0xffff;
        model.vertices = new float[vertexCount * 3];
        model.vertexJoints = new int[vertexCount];
        // Vertex record: a skipped flag byte, three position floats, the joint byte and one more
        // skipped byte.
        for (int i = 0; i < vertexCount; i++) {
            bb.get();
            for (int k = 0; k < 3; k++) {
                model.vertices[i * 3 + k] = bb.getFloat();
            }
            model.vertexJoints[i] = bb.get();
            bb.get();
        }
        // The pick box is built from the bind pose and is not updated by animate.
        model.preBox = new OBB(model.vertices);

        int triangleCount = bb.getShort() & 0xffff;
        int[][] triVertices = new int[triangleCount][3];
        float[][] triNormals = new float[triangleCount][9];
        float[][] triTexCoors = new float[triangleCount][6];
        for (int i = 0; i < triangleCount; i++) {
            // Triangle record: a skipped flags short, three vertex indices, nine normal floats
            // (three per corner), the three s values, then the three t values, then two skipped
            // bytes.
            bb.getShort();
            for (int k = 0; k < 3; k++) {
                triVertices[i][k] = bb.getShort() & 0xffff;
            }
            for (int k = 0; k < 9; k++) {
                triNormals[i][k] = bb.getFloat();
            }
            for (int k = 0; k < 3; k++) {
                // The separate s and t blocks are interleaved into (s, t) pairs, the layout read
                // by the two-component texture attribute.
                triTexCoors[i][k * 2] = bb.getFloat();
            }
            for (int k = 0; k < 3; k++) {
                triTexCoors[i][k * 2 + 1] = bb.getFloat();
            }
            bb.get();
            bb.get();
        }

        int groupCount = bb.getShort() & 0xffff;
        model.groups = new Group[groupCount];
        int[] groupMaterials = new int[groupCount];
        for (int g = 0; g < groupCount; g++) {
            // Group record: a skipped flag byte and name, a triangle count, that many indices into
            // the triangle table, and a material index byte.
            bb.get();
            readString(bb, 32);
            int count = bb.getShort() & 0xffff;
            Group group = new Group();
            group.vertexIndices = new int[count * 3];
            group.normals = new float[count * 9];
            float[] texCoors = new float[count * 6];
            for (int i = 0; i < count; i++) {
                int t = bb.getShort() & 0xffff;
                System.arraycopy(triVertices[t], 0, group.vertexIndices, i * 3, 3);
                System.arraycopy(triNormals[t], 0, group.normals, i * 9, 9);
                System.arraycopy(triTexCoors[t], 0, texCoors, i * 6, 6);
            }
            // Read as a signed byte, so a -1 stays negative and maps to texture 0 further down.
            groupMaterials[g] = bb.get();
            group.normalBuffer = Obj.toBuffer(group.normals);
            group.texCoorBuffer = Obj.toBuffer(texCoors);
            // Only the size matters here; animate overwrites the contents every frame.
            group.vertexBuffer = Obj.toBuffer(new float[count * 9]);
            model.groups[g] = group;
        }

        int materialCount = bb.getShort() & 0xffff;
        int[] materialTextures = new int[materialCount];
        for (int m = 0; m < materialCount; m++) {
            // Skips the 105 bytes of material data before the texture file name; the second name
            // after it is read and discarded.
            bb.position(bb.position() + 32 + 16 * 4 + 4 + 4 + 1);
            String texture = readString(bb, 128);
            readString(bb, 128);
            // An empty name gives 0; otherwise the id comes from the manager by name.
            materialTextures[m] = texture.isEmpty() ? 0 : manager.getTextureIdByName(texture);
        }
        // Groups are read before materials, so their material indices can only be resolved once
        // every material is known.
        for (int g = 0; g < groupCount; g++) {
            int m = groupMaterials[g];
            model.groups[g].textureId = m >= 0 && m < materialCount ? materialTextures[m] : 0;
        }

        // Animation frames per second, a skipped float, then the total frame count. For example,
        // 24 fps and 25 frames give totalTime ≈ 1.04 s and walkTotalTime = 1 s. With fps of 0 or
        // less both stay 0, and animate then never wraps time.
        float fps = bb.getFloat();
        bb.getFloat();
        int totalFrames = bb.getInt();
        if (fps > 0) {
            model.totalTime = totalFrames / fps;
            model.walkTotalTime = Math.max(totalFrames - 1, 0) / fps;
        }

        int jointCount = bb.getShort() & 0xffff;
        model.joints = new Joint[jointCount];
        String[] names = new String[jointCount];
        String[] parentNames = new String[jointCount];
        // Joint record: a skipped flag byte, its name and its parent's name, the bind rotation and
        // position, the two key counts, then the rotation keys followed by the position keys, each
        // key being a time and three floats.
        for (int j = 0; j < jointCount; j++) {
            Joint joint = new Joint();
            bb.get();
            names[j] = readString(bb, 32);
            parentNames[j] = readString(bb, 32);
            for (int k = 0; k < 3; k++) {
                joint.rotation[k] = bb.getFloat();
            }
            for (int k = 0; k < 3; k++) {
                joint.position[k] = bb.getFloat();
            }
            int rotCount = bb.getShort() & 0xffff;
            int posCount = bb.getShort() & 0xffff;
            joint.rotTimes = new float[rotCount];
            joint.rotKeys = new float[rotCount][3];
            for (int k = 0; k < rotCount; k++) {
                joint.rotTimes[k] = bb.getFloat();
                for (int c = 0; c < 3; c++) {
                    joint.rotKeys[k][c] = bb.getFloat();
                }
            }
            joint.posTimes = new float[posCount];
            joint.posKeys = new float[posCount][3];
            for (int k = 0; k < posCount; k++) {
                joint.posTimes[k] = bb.getFloat();
                for (int c = 0; c < 3; c++) {
                    joint.posKeys[k][c] = bb.getFloat();
                }
            }
            model.joints[j] = joint;
        }
        // The parent search covers only earlier joints, and among equal names the last match wins.
        // Because a parent precedes its child, the parent's absolute matrix is already set when
        // the child multiplies by it.
        for (int j = 0; j < jointCount; j++) {
            Joint joint = model.joints[j];
            for (int p = 0; p < j; p++) {
                if (names[p].equals(parentNames[j])) {
                    joint.parent = p;
                }
            }
            joint.relative = transform(joint.rotation, joint.position);
            if (joint.parent >= 0) {
                Matrix.multiplyMM(joint.absolute, 0, model.joints[joint.parent].absolute, 0, joint.relative, 0);
            } else {
                System.arraycopy(joint.relative, 0, joint.absolute, 0, 16);
            }
            // animate multiplies by this inverse to turn a posed joint matrix into a change
            // applied to bind-pose vertices.
            Matrix.invertM(joint.inverseAbsolute, 0, joint.absolute, 0);
        }
        model.program = new Obj.Program(mv, "obj_vertex.glsl", "obj_frag.glsl");
        return model;
    }

    /**
     * Always consumes exactly length bytes, keeps the bytes before the first zero, and decodes
     * them one byte per character.
     */
    private static String readString(ByteBuffer bb, int length) {
        byte[] b = new byte[length];
        bb.get(b);
        int end = 0;
        while (end < length && b[end] != 0) {
            end++;
        }
        return new String(b, 0, end, StandardCharsets.ISO_8859_1);
    }

    /** 平移 * 绕 z、y、x 轴的旋转(弧度) */
    private static float[] transform(float[] rotation, float[] position) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, position[0], position[1], position[2]);
        // rotateM takes degrees, so the stored radians are converted. Each call post-multiplies,
        // so a vertex is turned about x first, then y, then z, and then translated.
        Matrix.rotateM(m, 0, (float) Math.toDegrees(rotation[2]), 0, 0, 1);
        Matrix.rotateM(m, 0, (float) Math.toDegrees(rotation[1]), 0, 1, 0);
        Matrix.rotateM(m, 0, (float) Math.toDegrees(rotation[0]), 1, 0, 0);
        return m;
    }

    /** 关键帧线性插值 */
    private static float[] interpolate(float[] times, float[][] keys, float time) {
        // No keys gives a zero vector, which transform turns into the identity, so the joint keeps
        // its bind pose.
        if (times.length == 0) {
            return new float[3];
        }
        int k = 0;
        // k ends on the last key whose time is not after time, or on 0.
        while (k < times.length - 1 && times[k + 1] <= time) {
            k++;
        }
        // Before the first key or past the last, the end key is held. For example, times {0, 1}, x
        // keys {0, 10} and time 0.25 give k = 0, f = 0.25 and x = 2.5.
        if (k == times.length - 1 || time <= times[k]) {
            return keys[k].clone();
        }
        float f = (time - times[k]) / (times[k + 1] - times[k]);
        float[] result = new float[3];
        for (int c = 0; c < 3; c++) {
            result[c] = keys[k][c] + (keys[k + 1][c] - keys[k][c]) * f;
        }
        return result;
    }

    /** 用当前 MatrixState 绘制 time 秒时的姿势; loop 为 true 时时间按动画总时长循环 */
    public void animate(float time, boolean loop) {
        // With loop, 5.5 s over a 2 s animation shows the pose at 1.5 s. Without loop, a time past
        // the end holds the last keys.
        if (loop && totalTime > 0) {
            time = time % totalTime;
        }
        float[] local = new float[16];
        // Joints are visited in array order, which puts each parent first, so its current matrix
        // already belongs to this frame. With no keyframes, local equals relative, current equals
        // absolute and skin is the identity.
        for (Joint joint : joints) {
            Matrix.multiplyMM(local, 0, joint.relative, 0,
                    transform(interpolate(joint.rotTimes, joint.rotKeys, time), interpolate(joint.posTimes, joint.posKeys, time)), 0);
            if (joint.parent >= 0) {
                Matrix.multiplyMM(joint.current, 0, joints[joint.parent].current, 0, local, 0);
            } else {
                System.arraycopy(local, 0, joint.current, 0, 16);
            }
            Matrix.multiplyMM(joint.skin, 0, joint.current, 0, joint.inverseAbsolute, 0);
        }
        copyM();
        GLES30.glUseProgram(program.id);
        program.setMatrices(1);
        // in and out are reused for every vertex; w = 1 so the skin's translation applies.
        float[] in = new float[4];
        float[] out = new float[4];
        // Each triangle corner is transformed separately, so a vertex shared by several triangles
        // is skinned once per use; normals are sent as loaded.
        for (Group group : groups) {
            float[] positions = new float[group.vertexIndices.length * 3];
            for (int i = 0; i < group.vertexIndices.length; i++) {
                int v = group.vertexIndices[i];
                int j = vertexJoints[v];
                System.arraycopy(vertices, v * 3, in, 0, 3);
                in[3] = 1;
                if (j >= 0 && j < joints.length) {
                    Matrix.multiplyMV(out, 0, joints[j].skin, 0, in, 0);
                    System.arraycopy(out, 0, positions, i * 3, 3);
                } else {
                    System.arraycopy(in, 0, positions, i * 3, 3);
                }
            }
            // put advances the buffer position, so it is reset to 0 for the attribute to read from
            // the start and for the next frame's put.
            group.vertexBuffer.put(positions).position(0);
            program.attrib(program.aPosition, 3, group.vertexBuffer);
            program.attrib(program.aNormal, 3, group.normalBuffer);
            program.attrib(program.aTexCoor, 2, group.texCoorBuffer);
            program.bindTextures(group.textureId, 0);
            // Three vertices per triangle, matching the unindexed arrays.
            GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, group.vertexIndices.length);
        }
    }
}
