/*
 * Compiles and links OpenGL ES shader programs and loads their source from assets.
 * loadFromAssetsFile supplies the text, loadShader compiles one stage, and createProgram or
 * createComputeProgram links the stages. The builders report failure by logging and returning 0,
 * while checkGlError throws. All of these must run on a thread with a current GL context.
 */
package xjsj.leanmeettwo.utils;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.opengl.GLES30;
import android.opengl.GLES31;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ShaderUtil {
    // 加载ES3的渲染流水线脚本
    public static int loadShader(int shaderType, String source) {
        int shader = GLES30.glCreateShader(shaderType);

        // glCreateShader returns 0 when it cannot create the object, and that 0 is passed straight
        // back as the failure value.
        if (shader != 0) {
            GLES30.glShaderSource(shader, source);
            GLES30.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0);

            // A zero status means compilation failed. The info log is printed before the shader
            // object is deleted.
            if (compiled[0] == 0) {
                Log.e("ES30_ERROR", "Could not compile shader " + shaderType + ":");
                Log.e("ES30_ERROR", GLES30.glGetShaderInfoLog(shader));
                GLES30.glDeleteShader(shader);
                shader = 0;
            }
        }

        return shader;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES30.GL_VERTEX_SHADER, vertexSource);
        // Both stages must compile before a program is created, and returning early keeps 0 as the
        // single failure signal.
        if (vertexShader == 0) return 0;

        int fragmentShader = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) return 0;

        int program = GLES30.glCreateProgram();

        if (program != 0) {
            GLES30.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");

            GLES30.glAttachShader(program, fragmentShader);
            checkGlError("glAttachShader");

            GLES30.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0);

            // On a link failure the program is deleted and 0 is returned, so callers only need to
            // test for 0.
            if (linkStatus[0] != GLES30.GL_TRUE) {
                Log.e("ES30_ERROR", "Could not link program: ");
                Log.e("ES30_ERROR", GLES30.glGetProgramInfoLog(program));
                GLES30.glDeleteProgram(program);
                program = 0;
            }
        }

        return program;
    }

    public static void checkGlError(String op) {
        int error;

        // Throws on the first pending error, so at most one code is logged per call.
        while ((error = GLES30.glGetError()) != GLES30.GL_NO_ERROR) {
            Log.e("ES30_ERROR", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    public static String loadFromAssetsFile(String fileName, Resources r) {
        // Sources come from the shader subfolder of assets; for example, "water.vert" opens
        // shader/water.vert.
        String path = "shader" + "/" + fileName;
        AssetManager am = r.getAssets();
        InputStream is = null;
        String result = null;

        try {
            is = am.open(path);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i = -1;

            //一个一个读>>>返回字节数
            while ((i = is.read()) != -1) {
                baos.write(i);
            }

            byte[] data = baos.toByteArray();
            baos.close();
            is.close();
            // Bytes are decoded as UTF-8 and CRLF line endings become LF.
            result = new String(data, "UTF-8");
            result = result.replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            // Any failure, such as a missing file, leaves result null, and callers get that null
            // instead of an exception.
            e.printStackTrace();
        }

        return result;
    }

    public static int createComputeProgram(String computeSource) {
        // Compute stages need an OpenGL ES 3.1 context.
        int computeShader = loadShader(GLES31.GL_COMPUTE_SHADER, computeSource);
        if (computeShader == 0) return 0;
        int program = GLES31.glCreateProgram();

        if (program != 0) {
            GLES31.glAttachShader(program, computeShader);
            checkGlError("glAttachShader");
            GLES31.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES31.glGetProgramiv(program, GLES31.GL_LINK_STATUS, linkStatus, 0);

            if (linkStatus[0] != GLES31.GL_TRUE) {
                Log.e("ES31_ERROR", "Could not link program: ");
                Log.e("ES31_ERROR", GLES31.glGetProgramInfoLog(program));
                GLES31.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

}
