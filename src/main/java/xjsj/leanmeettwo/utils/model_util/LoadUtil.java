/*
 * Parses Wavefront OBJ text into flat per-triangle arrays and turns bitmaps into OpenGL ES 3.0
 * textures, caching both in shared static lists so a background preload and later on-demand loads
 * can meet. Callers queue object and texture names with insertPreloadObj and insertPreloadTex,
 * then call startPreLoadObjects and startPreLoadTextures to parse files and decode bitmaps on a
 * pool thread. A later loadObjFromAssetsFile, initTexture or getPreLoadTex call for a queued name
 * polls every 10 ms until the matching entry appears, then builds the Obj or uploads the bitmap. A
 * name that was never queued is parsed or decoded directly on the calling thread, and parsed
 * objects are registered so repeat loads reuse them. Texture calls issue GL commands, so they
 * belong on a thread with a current GL context.
 */
package xjsj.leanmeettwo.utils.model_util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xjsj.leanmeettwo.manager.ThreadManager;
import xjsj.leanmeettwo.math.Normal;
import xjsj.leanmeettwo.obj.Obj;
import xjsj.leanmeettwo.utils.FileUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;
import xjsj.leanmeettwo.utils.math.QKJUtil;

public class LoadUtil {

	/**
	 * Divides each component by the Euclidean length, so (3,4,0) has length 5 and becomes
	 * (0.6,0.8,0); a zero vector from a degenerate triangle gives 0/0, which is NaN in every
	 * component.
	 */
	public static float[] vectorNormal(float[] vector) {
		float modulus = (float) Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
		float[] result = {vector[0] / modulus, vector[1] / modulus, vector[2] / modulus};
		return result;
	}

	/**
	 * Right-hand-rule cross product: (1,0,0) × (0,1,0) gives (0,0,1), so the result's direction
	 * depends on the order of the two edges.
	 */
	private static float[] getCrossProduct(float x1, float y1, float z1, float x2, float y2, float z2) {
		float[] result = {y1 * z2 - y2 * z1, z1 * x2 - z2 * x1, x1 * y2 - x2 * y1};
		return result;
	}

	/**
	 * Finished meshes, one entry per parse, added by the preload task and by direct loads and
	 * searched by name; the copy-on-write list lets the pool thread append while other threads
	 * iterate. An entry whose vXYZ is null records a failed preload.
	 */
	private static List<PreLoadObj> preObjList = new CopyOnWriteArrayList<>();
	/**
	 * Decoded bitmaps kept for later upload, matched by res_id for drawable entries or by name for
	 * file entries.
	 */
	private static List<Texture> preTextureList = new CopyOnWriteArrayList<>();
	/**
	 * Queued object names with their flags; a name here makes loadObjFromAssetsFile wait for the
	 * preload, and the list's size is the target count for isPreLoadFinished.
	 */
	private static List<PreLoadObjName> preLoadObjNameList = new CopyOnWriteArrayList<>();
	/**
	 * Texture requests that startPreLoadTextures decodes.
	 */
	private static List<PreLoadTexName> preLoadTexNameList = new CopyOnWriteArrayList<>();

	/**
	 * Counts every finished entry, including failure markers and entries added by direct loads.
	 */
	public static int haveLoadNum() {
		return preObjList.size();
	}

	/**
	 * Compares counts, not names: with 3 queued names and 2 parsed files, 3 <= 2 is false. Failed
	 * preloads still add an entry and direct loads add to both lists, so the counts can meet.
	 */
	public static boolean isPreLoadFinished() {
		Log.d("load_detail", "preLoad size " + preLoadObjNameList.size() + "finishSize " + preObjList.size());
		return preLoadObjNameList.size() <= preObjList.size();
	}

	/**
	 * Blocks the caller in 10 ms sleeps until the named mesh is in preObjList, then wraps its
	 * arrays in an Obj that also receives haveOtherAttribute. Returns null for a failure marker or
	 * when the sleep is interrupted.
	 */
	private static Obj loadFromPreLoadFile(String fileName,
										   GLSurfaceView context,
										   boolean haveNormalMap,
										   boolean haveOtherAttribute,
										   int shaderType) {
		try {
			while (!haveLoadFile(fileName)) {
				Log.d("sleep_Thread", "sleep Thread is " + Thread.currentThread());
				Thread.sleep(10);
			}

			PreLoadObj obj = getObjByName(fileName);
			while (obj == null) {
				Thread.sleep(10);
			}
			// A null vXYZ is the marker preLoadFile stores when parsing fails.
			if (obj.vXYZ == null) return null;

			// Only the normal-map variant passes the per-vertex tnXYZ array to Obj.
			if (haveNormalMap) {
				return new Obj(context, obj.vXYZ, obj.nXYZ, obj.tST, obj.tnXYZ, shaderType, haveOtherAttribute);
			} else {
				return new Obj(context, obj.vXYZ, obj.nXYZ, obj.tST, shaderType, haveOtherAttribute);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same wait-then-build flow as the overload above, for Obj constructors that take no
	 * haveOtherAttribute.
	 */
	private static Obj loadFromPreLoadFile(String fileName,
										   GLSurfaceView context,
										   boolean haveNormalMap,
										   int shaderType) {
		try {
			while (!haveLoadFile(fileName)) {
				Log.d("sleep_Thread", "sleep Thread is " + Thread.currentThread());
				Thread.sleep(10);
			}

			PreLoadObj obj = getObjByName(fileName);
			while (obj == null) {
				Thread.sleep(10);
			}
			if (obj.vXYZ == null) return null;

			if (haveNormalMap) {
				return new Obj(context, obj.vXYZ, obj.nXYZ, obj.tST, obj.tnXYZ, shaderType);
			} else {
				return new Obj(context, obj.vXYZ, obj.nXYZ, obj.tST, shaderType);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Scans from the newest entry backward; the list is only appended to, so once this returns
	 * true for a name it stays true.
	 */
	private static boolean haveLoadFile(String fileName) {
		if (preObjList == null) {
			preObjList = new ArrayList<>();
			return false;
		}

		for (int i = preObjList.size() - 1; i >= 0; --i) {
			if (fileName.equals(preObjList.get(i).name)) return true;
		}
		return false;
	}

	/**
	 * True when the name was queued for preload or already loaded directly, since both paths add
	 * to preLoadObjNameList.
	 */
	private static boolean haveInsertFile(String fileName) {
		if (preLoadObjNameList == null) {
			preLoadObjNameList = new ArrayList<>();
			return false;
		}

		for (int i = preLoadObjNameList.size() - 1; i >= 0; --i) {
			if (fileName.equals(preLoadObjNameList.get(i).name)) return true;
		}
		return false;
	}

	/**
	 * Returns the newest entry for the name; direct loads append without checking, so one name can
	 * appear more than once.
	 */
	private static PreLoadObj getObjByName(String fileName) {
		if (preObjList == null) {
			preObjList = new ArrayList<>();
			return null;
		}

		for (int i = preObjList.size() - 1; i >= 0; --i) {
			PreLoadObj temp = preObjList.get(i);
			if (fileName.equals(temp.name)) {
				return temp;
			}
		}

		return null;
	}

	/**
	 * Runs on the pool thread for each queued name; skipping names already present keeps a file
	 * loaded directly earlier from being parsed twice. inStorage picks Constants.storagePath over
	 * the app assets.
	 */
	private static void preLoadFile(String fileName, boolean haveNormalMap, boolean inStorage) {
		/** 如果文件已经预加载 */
		if (haveLoadFile(fileName)) {
			return;
		}

		try {
			InputStream in = null;

			if (inStorage) {
				in = new FileInputStream(Constants.storagePath + fileName);
			} else {
				in = UIUtils.getContext().getResources().getAssets().open(fileName);
			}

			ObjData objData = streamToData(in, haveNormalMap);

			PreLoadObj obj = null;
			if (haveNormalMap) {
				obj = new PreLoadObj(fileName, objData.vXYZ, objData.nXYZ, objData.tST, objData.tnXYZ);
			} else {
				obj = new PreLoadObj(fileName, objData.vXYZ, objData.nXYZ, objData.tST);
			}
			// Appending publishes the result, which ends the polling in loadFromPreLoadFile for
			// this name.
			preObjList.add(obj);
			Log.d("load_detail_add", "inserd " + fileName + " size is " + preObjList.size());
		} catch (Exception e) {
			Log.d("load error", "load error");
			e.printStackTrace();
			/** 加载失败也记入，等待它的线程不再空等 */
			preObjList.add(new PreLoadObj(fileName, null, null, null));
		}
	}

	/**
	 * Reads the stream line by line, splitting on runs of spaces. A "v" line adds x,y,z to vList
	 * and a "vt" line adds s and 1 - t to tList, flipping the vertical texture axis. An "f" line
	 * uses only its first three "v/vt" references, converted from 1-based to 0-based, so each face
	 * must come after the v and vt lines it names. A face without a texture index such as "f 1 2
	 * 3" throws, and callers catch that as a failed load.
	 */
	private static ObjData streamToData(InputStream in, boolean normalMap) throws IOException {

		ArrayList<Integer> iList = new ArrayList<>();
		ArrayList<Float> vList = new ArrayList<>();
		ArrayList<Float> vfList = new ArrayList<>();
		HashMap<Integer, HashSet<Normal>> hmn = new HashMap<>();

		ArrayList<Float> tList = new ArrayList<>();
		ArrayList<Float> tfList = new ArrayList<>();

		InputStreamReader isr = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(isr);

		String temps = null;
		while ((temps = br.readLine()) != null) {
			String[] tempsa = temps.split("[ ]+");

			// 如果为顶点坐标
			if (tempsa[0].trim().equals("v")) {
				vList.add(Float.parseFloat(tempsa[1]));
				vList.add(Float.parseFloat(tempsa[2]));
				vList.add(Float.parseFloat(tempsa[3]));
			} else if (tempsa[0].trim().equals("vt")) // 如果为纹理坐标
			{
				tList.add(Float.parseFloat(tempsa[1]));
				tList.add(1 - Float.parseFloat(tempsa[2]));
			} else if (tempsa[0].trim().equals("f")) // 如果为面
			{
				// Copies each referenced position out of vList, so every triangle owns three
				// vertices and nine floats in vfList instead of sharing indexed vertices.
				int[] index = new int[3];
				index[0] = Integer.parseInt(tempsa[1].split("/")[0]) - 1;

				float x0 = vList.get(3 * index[0]);
				float y0 = vList.get(3 * index[0] + 1);
				float z0 = vList.get(3 * index[0] + 2);
				vfList.add(x0);
				vfList.add(y0);
				vfList.add(z0);

				index[1] = Integer.parseInt(tempsa[2].split("/")[0]) - 1;

				float x1 = vList.get(3 * index[1]);
				float y1 = vList.get(3 * index[1] + 1);
				float z1 = vList.get(3 * index[1] + 2);
				vfList.add(x1);
				vfList.add(y1);
				vfList.add(z1);

				index[2] = Integer.parseInt(tempsa[3].split("/")[0]) - 1;

				float x2 = vList.get(3 * index[2]);
				float y2 = vList.get(3 * index[2] + 1);
				float z2 = vList.get(3 * index[2] + 2);
				vfList.add(x2);
				vfList.add(y2);
				vfList.add(z2);

				// Records the original vertex index of each emitted vertex, so its normal can
				// later be looked up by shared position.
				iList.add(index[0]);
				iList.add(index[1]);
				iList.add(index[2]);

				// Face normal from the edges v1 - v0 and v2 - v0: the triangle
				// (0,0,0),(1,0,0),(0,1,0) gives edges (1,0,0) and (0,1,0), normal (0,0,1).
				float vx1 = x1 - x0;
				float vy1 = y1 - y0;
				float vz1 = z1 - z0;
				float vx2 = x2 - x0;
				float vy2 = y2 - y0;
				float vz2 = z2 - z0;
				float[] vNormal = vectorNormal(getCrossProduct(vx1, vy1, vz1, vx2, vy2, vz2));

				// Adds this face's normal to the set kept for each of its three original vertices,
				// so every face that touches a position contributes to the one normal later
				// combined for it.
				for (int tempIndex : index) {
					HashSet<Normal> hsn = hmn.get(tempIndex);
					if (hsn == null) {
						hsn = new HashSet<>();
					}

					hsn.add(new Normal(vNormal[0], vNormal[1], vNormal[2]));
					hmn.put(tempIndex, hsn);
				}

				// Each vt holds two floats, so shifting left by one doubles the index: "5/3" gives
				// (3 - 1) << 1 = 4, reading tList[4] and tList[5].
				int tIndex = (Integer.parseInt(tempsa[1].split("/")[1]) - 1) << 1;
				tfList.add(tList.get(tIndex));
				tfList.add(tList.get(tIndex + 1));

				tIndex = (Integer.parseInt(tempsa[2].split("/")[1]) - 1) << 1;
				tfList.add(tList.get(tIndex));
				tfList.add(tList.get(tIndex + 1));

				tIndex = (Integer.parseInt(tempsa[3].split("/")[1]) - 1) << 1;
				tfList.add(tList.get(tIndex));
				tfList.add(tList.get(tIndex + 1));
			}
		}

		// Unboxes the emitted positions into a primitive array, three floats per vertex in
		// triangle order.
		int vSize = vfList.size();

		float[] vXYZ = new float[vSize];

		for (int i = 0; i < vSize; ++i) {
			vXYZ[i] = vfList.get(i);
		}

		// Gives each emitted vertex the combined normal of its original index, so copies of a
		// shared position get the same smoothed normal; the array length iList.size() * 3 equals
		// vXYZ.length.
		float[] nXYZ = new float[iList.size() * 3];

		int nFloatIndex = 0;
		for (Integer index : iList) {
			HashSet<Normal> hsn = hmn.get(index);
			float[] tempNa = Normal.getAverage(hsn);

			nXYZ[nFloatIndex++] = tempNa[0];
			nXYZ[nFloatIndex++] = tempNa[1];
			nXYZ[nFloatIndex++] = tempNa[2];
		}

		int tsSize = tfList.size();

		float[] tST = new float[tsSize];

		for (int i = 0; i < tsSize; ++i) {
			tST[i] = tfList.get(i);
		}

		// Handles one triangle per step: nXYZ.length / 9 is the triangle count, so 18 floats give
		// 2 triangles. Nine vXYZ floats and six tST floats go to QKJUtil.calQKJ, and its first
		// three results are copied to all three vertices, so tnXYZ is constant across each face.
		if (normalMap) {
			float[] tnXYZ = new float[nXYZ.length];
			int vCnt = nXYZ.length / 9;
			for (int i = 0; i < vCnt; ++i) {
				double[] result = QKJUtil.calQKJ(
						vXYZ[9 * i + 0], vXYZ[9 * i + 1], vXYZ[9 * i + 2],
						vXYZ[9 * i + 3], vXYZ[9 * i + 4], vXYZ[9 * i + 5],
						vXYZ[9 * i + 6], vXYZ[9 * i + 7], vXYZ[9 * i + 8],
						tST[6 * i + 0], tST[6 * i + 1], tST[6 * i + 2],
						tST[6 * i + 3], tST[6 * i + 4], tST[6 * i + 5]
				);

				tnXYZ[9 * i + 0] = tnXYZ[9 * i + 3] = tnXYZ[9 * i + 6] = (float) result[0];
				tnXYZ[9 * i + 1] = tnXYZ[9 * i + 4] = tnXYZ[9 * i + 7] = (float) result[1];
				tnXYZ[9 * i + 2] = tnXYZ[9 * i + 5] = tnXYZ[9 * i + 8] = (float) result[2];
			}
			return new ObjData(vXYZ, nXYZ, tST, tnXYZ);
		} else {
			return new ObjData(vXYZ, nXYZ, tST);
		}
	}

	/** 用于绑定来自文件的数据 */
	public static Obj buildNullObjWithPlantShader(GLSurfaceView context) {
		return new Obj(context, 6, true);
	}

	/**
	 * Parses the file directly, registers the result in both lists so later loads of this name
	 * take the preload path, and binds positions, normals and texture coordinates into the given
	 * obj; tnXYZ is not bound. On any exception it logs and returns obj without binding new data.
	 */
	public static Obj bindDataFromAssetsFile(Obj obj,
											 String fileName,
											 boolean haveNormalMap,
											 boolean inStorage) {
		try {
			InputStream in = null;

			if (inStorage) {
				in = new FileInputStream(Constants.storagePath + fileName);
			} else {
				in = UIUtils.getContext().getResources().getAssets().open(fileName);
			}

			if (in == null) {
				Log.d("load_error", fileName + " is null ");
			}

			ObjData objData = streamToData(in, haveNormalMap);

			PreLoadObj preObj = null;
			if (haveNormalMap) {
				preObj = new PreLoadObj(fileName, objData.vXYZ, objData.nXYZ, objData.tST, objData.tnXYZ);
			} else {
				preObj = new PreLoadObj(fileName, objData.vXYZ, objData.nXYZ, objData.tST);
			}

			preObjList.add(preObj);
			// Adding the name as well keeps the two list sizes in step for isPreLoadFinished.
			preLoadObjNameList.add(new PreLoadObjName(fileName, haveNormalMap, inStorage));

			Log.d("load_detail_add", "inserd " + fileName + " size is " + preObjList.size());

			obj.bindData(objData.vXYZ, objData.nXYZ, objData.tST);
		} catch (Exception e) {
			Log.d("load error", "load error");
			e.printStackTrace();
		}
		return obj;
	}

	/** 默认情况为从asset管理 */
	public static Obj loadObjFromAssetsFile(String fileName,
											GLSurfaceView context,
											int shaderType,
											boolean haveNormalMap,
											boolean inStorage) {

		/** 如果要加载的东西在预加载得东西中 */
		if (haveInsertFile(fileName)) {
			// A queued name is waited for, not parsed again; if it was queued but
			// startPreLoadObjects never runs, this call keeps polling.
			return loadFromPreLoadFile(fileName, context, haveNormalMap, shaderType);
		}

		/** 如果没有预加载的东西 */
		Obj obj = null;
		// Direct path: parse on the calling thread, register the result for reuse, then build the
		// Obj. It returns null if anything throws.
		try {
			InputStream in = null;

			if (inStorage) {
				in = new FileInputStream(Constants.storagePath + fileName);
			} else {
				in = UIUtils.getContext().getResources().getAssets().open(fileName);
			}

			if (in == null) {
				Log.d("load_error", fileName + " is null ");
			}

			ObjData objData = streamToData(in, haveNormalMap);

			PreLoadObj preObj = null;
			if (haveNormalMap) {
				preObj = new PreLoadObj(fileName, objData.vXYZ, objData.nXYZ, objData.tST, objData.tnXYZ);
			} else {
				preObj = new PreLoadObj(fileName, objData.vXYZ, objData.nXYZ, objData.tST);
			}

			preObjList.add(preObj);
			preLoadObjNameList.add(new PreLoadObjName(fileName, haveNormalMap, inStorage));

			Log.d("load_detail_add", "inserd " + fileName + " size is " + preObjList.size());

			if (haveNormalMap) {
				obj = new Obj(context, objData.vXYZ, objData.nXYZ, objData.tST, objData.tnXYZ, shaderType);
			} else {
				obj = new Obj(context, objData.vXYZ, objData.nXYZ, objData.tST, shaderType);
			}

		} catch (Exception e) {
			Log.d("load error", "load error");
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Same flow as the overload above, except haveOtherAttribute is also passed to the Obj
	 * constructors and to the preload wait.
	 */
	public static Obj loadObjFromAssetsFile(String fileName,
											GLSurfaceView context,
											int shaderType,
											boolean haveNormalMap,
											boolean haveOtherAttribute,
											boolean inStorage) {

		/** 如果要加载的东西在预加载得东西中 */
		if (haveInsertFile(fileName)) {
			return loadFromPreLoadFile(fileName, context, haveNormalMap, haveOtherAttribute, shaderType);
		}

		/** 直接加载 */
		Obj obj = null;
		try {
			InputStream in = null;

			if (inStorage) {
				in = new FileInputStream(Constants.storagePath + fileName);
			} else {
				in = UIUtils.getContext().getResources().getAssets().open(fileName);
			}

			if (in == null) {
				Log.d("load_error", fileName + " is null ");
			}

			ObjData objData = streamToData(in, haveNormalMap);

			PreLoadObj preObj = null;
			if (haveNormalMap) {
				preObj = new PreLoadObj(fileName, objData.vXYZ, objData.nXYZ, objData.tST, objData.tnXYZ);
			} else {
				preObj = new PreLoadObj(fileName, objData.vXYZ, objData.nXYZ, objData.tST);
			}

			preObjList.add(preObj);
			preLoadObjNameList.add(new PreLoadObjName(fileName, haveNormalMap, inStorage));

			Log.d("load_detail_add", "inserd " + fileName + " size is " + preObjList.size());

			if (haveNormalMap) {
				obj = new Obj(context, objData.vXYZ, objData.nXYZ, objData.tST, objData.tnXYZ, shaderType, haveOtherAttribute);
			} else {
				obj = new Obj(context, objData.vXYZ, objData.nXYZ, objData.tST, shaderType, haveOtherAttribute);
			}

		} catch (Exception e) {
			Log.d("load error", "load error");
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Returns a GL texture name for an image in Constants.storagePath, reusing a preloaded bitmap
	 * when one exists. Otherwise it generates a texture, sets nearest minification, linear
	 * magnification and repeat wrapping, then decodes and uploads the file.
	 */
	public static int initTexture(String fileName) {
		/** 如果存在预加载图片 */
		if (haveLoadTex(fileName)) {
			return getPreLoadTex(fileName);
		}

		/** 不存在则直接加载资源 */
		int[] textures = new int[1];
		GLES30.glGenTextures(1, textures, 0);
		int textureId = textures[0];
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);// 绑定纹理id
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER,
				GLES30.GL_NEAREST);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER,
				GLES30.GL_LINEAR);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_R,
				GLES30.GL_REPEAT);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T,
				GLES30.GL_REPEAT);

		InputStream input = null;
		try {
			/** 文件不存在 */
			boolean flag = FileUtils.isInnerFileExist(fileName);
			// -1 tells the caller the file is absent; the texture name generated above is returned
			// only on success.
			if (!flag) return -1;
			input = new FileInputStream(Constants.storagePath + fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Bitmap bitmapTmp;
		try {
			bitmapTmp = BitmapFactory.decodeStream(input);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, GLUtils.getInternalFormat(bitmapTmp),
				bitmapTmp, GLUtils.getType(bitmapTmp), 0);
		// texImage2D has copied the pixels to GL, so the bitmap's memory can be released.
		bitmapTmp.recycle();

		return textureId;
	}

	/**
	 * Same steps as initTexture(String), but reads the image from the app assets.
	 */
	public static int initTextureFromAssets(String fileName) {
		/** 如果存在预加载图片 */
		if (haveLoadTex(fileName)) {
			return getPreLoadTex(fileName);
		}

		/** 不存在则直接加载资源 */
		int[] textures = new int[1];
		GLES30.glGenTextures(1, textures, 0);
		int textureId = textures[0];
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);// 绑定纹理id
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER,
				GLES30.GL_NEAREST);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER,
				GLES30.GL_LINEAR);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_R,
				GLES30.GL_REPEAT);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T,
				GLES30.GL_REPEAT);

		InputStream input = null;
		try {
			input = UIUtils.getContext().getResources().getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap bitmapTmp;
		try {
			bitmapTmp = BitmapFactory.decodeStream(input);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, GLUtils.getInternalFormat(bitmapTmp),
				bitmapTmp, GLUtils.getType(bitmapTmp), 0);
		bitmapTmp.recycle();

		return textureId;
	}

	/**
	 * Same steps for a raw resource id, opened with openRawResource.
	 */
	public static int initTexture(int drawableId)
	{
		if (haveLoadTex(drawableId)) {
			Log.d("dealing_init_texture", "haveLoadTex of drawable id " + drawableId);
			return getPreLoadTex(drawableId);
		}

		/** 不存在预加载列表时直接加载资源 */
		Log.d("dealing_init_texture", "not haveLoadTex of drawable id " + drawableId);

		int[] textures = new int[1];
		GLES30.glGenTextures(1, textures, 0);
		int textureId = textures[0];
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);// 绑定纹理id
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER,
				GLES30.GL_NEAREST);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER,
				GLES30.GL_LINEAR);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_R,
				GLES30.GL_REPEAT);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T,
				GLES30.GL_REPEAT);

		Bitmap bitmapTmp;
		InputStream is = UIUtils.getResources().openRawResource(drawableId);

		try {
			bitmapTmp = BitmapFactory.decodeStream(is);

		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, GLUtils.getInternalFormat(bitmapTmp),
				bitmapTmp, GLUtils.getType(bitmapTmp), 0);
		bitmapTmp.recycle();// 纹理已传入显存，释放掉bitmapTmp。

		return textureId;
	}

	/**
	 * Drawable entries carry their resource id; file entries store -1 here.
	 */
	private static boolean haveLoadTex(int drawable_id) {
		for (Texture t : preTextureList) {
			if (t.res_id == drawable_id) return true;
		}
		return false;
	}

	public static boolean haveLoadTex(String fileName) {
		for (int i = preTextureList.size() - 1; i >= 0; --i) {
			if (preTextureList.get(i).name.equals(fileName)) return true;
		}
		return false;
	}

	/**
	 * Each call generates a new texture name and uploads the cached bitmap, blocking until the
	 * preload task has decoded that id. The bitmap is not recycled, so later calls can upload it
	 * again.
	 */
	public static int getPreLoadTex(int drawableId) {
		int[] textures = new int[1];
		GLES30.glGenTextures(1, textures, 0);
		int textureId = textures[0];

		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);// 绑定纹理id
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER,
				GLES30.GL_NEAREST);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER,
				GLES30.GL_LINEAR);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_R,
				GLES30.GL_REPEAT);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T,
				GLES30.GL_REPEAT);

		while (!haveLoadTex(drawableId)) {
			try {
				Log.d("sleep_thread", "sleep thread is " + Thread.currentThread().getName());
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Bitmap bitmapTmp = null;

		// Uses the first matching entry in list order.
		for (Texture t : preTextureList) {
			if (t.res_id == drawableId) {
				bitmapTmp = t.bitmap;
				break;
			}
		}

		GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, GLUtils.getInternalFormat(bitmapTmp),
				bitmapTmp, GLUtils.getType(bitmapTmp), 0);

		return textureId;
	}

	/**
	 * File-name counterpart of getPreLoadTex(int), with the same wait-then-upload steps.
	 */
	public static int getPreLoadTex(String fileName) {
		int[] textures = new int[1];
		GLES30.glGenTextures(1, textures, 0);
		int textureId = textures[0];

		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);// 绑定纹理id
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER,
				GLES30.GL_NEAREST);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER,
				GLES30.GL_LINEAR);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_R,
				GLES30.GL_REPEAT);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T,
				GLES30.GL_REPEAT);

		while (!haveLoadTex(fileName)) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Bitmap bitmapTmp = null;

		for (Texture t : preTextureList) {
			if (t.name.equals(fileName)) {
				bitmapTmp = t.bitmap;
				break;
			}
		}

		GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, GLUtils.getInternalFormat(bitmapTmp),
				bitmapTmp, GLUtils.getType(bitmapTmp), 0);

		return textureId;
	}

	/**
	 * Only decodes the bitmap and caches it; the GL upload happens later in getPreLoadTex on the
	 * caller's thread.
	 */
	private static void preInitTexture(int drawableId) {
		/** 如果纹理加载过 */
		if (haveLoadTex(drawableId)) return;

		Bitmap bitmapTmp;
		InputStream is = UIUtils.getResources().openRawResource(drawableId);

		try {
			bitmapTmp = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		preTextureList.add(new Texture(drawableId, bitmapTmp));
	}

	/**
	 * A file that FileUtils reports as absent adds no entry to preTextureList.
	 */
	private static void preInitTexture(String fileName) {
		if (haveLoadTex(fileName)) return;

		/** 文件不存在 */
		boolean flag = FileUtils.isInnerFileExist(fileName);
		if (!flag) return;

		InputStream input = null;
		try {
			input = new FileInputStream(Constants.storagePath + fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Bitmap bitmapTmp = null;
		try {
			bitmapTmp = BitmapFactory.decodeStream(input);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		preTextureList.add(new Texture(fileName, bitmapTmp));
	}

	/**
	 * Appends without a duplicate check, unlike insertPreloadObj; a duplicate is later skipped by
	 * preInitTexture's haveLoadTex check.
	 */
	public static void insertPreloadTex(int drawable_id) {
		preLoadTexNameList.add(new PreLoadTexName(drawable_id));
	}

	public static void insertPreloadTex(String fileName) {
		preLoadTexNameList.add(new PreLoadTexName(fileName));
	}

	/**
	 * A name is queued once; repeated inserts of the same name are ignored.
	 */
	public static void insertPreloadObj(String fileName, boolean haveNormalMaps, boolean inStorage) {
		if (!isPreContains(fileName)) {
			preLoadObjNameList.add(new PreLoadObjName(fileName, haveNormalMaps, inStorage));
			Log.d("load_detail_insert", "inserted " + fileName);
		}
	}

	private static boolean isPreContains(String fileName) {
		for (int i = 0; i < preLoadObjNameList.size(); ++i) {
			if (preLoadObjNameList.get(i).name.equals(fileName)) return true;
		}
		return false;
	}

	/**
	 * Reads the queue size once when the task starts, so names inserted after that are not parsed
	 * by this run.
	 */
	public static void startPreLoadObjects() {
		ThreadManager.getNormalPool().excute(new Runnable() {
			@Override
			public void run() {
				int preLoadSize = preLoadObjNameList.size();
				for (int i = 0; i < preLoadSize; ++i) {
					PreLoadObjName name = preLoadObjNameList.get(i);
					preLoadFile(name.name, name.haveNormalsMap, name.inStorage);
				}
			}
		});
	}

	/**
	 * Walks the queue from the end, so the last-queued texture is decoded first; res_id -1 routes
	 * a request to the file-name decoder.
	 */
	public static void startPreLoadTextures() {
		ThreadManager.getNormalPool().excute(new Runnable() {
			@Override
			public void run() {
				for (int i = preLoadTexNameList.size() - 1; i >= 0; --i) {
					PreLoadTexName name = preLoadTexNameList.get(i);

					if (name.res_id == -1) {
						preInitTexture(name.name);
					} else {
						preInitTexture(name.res_id);
					}
				}
			}
		});
	}

	/**
	 * One queued texture request: a resource id with an empty name, or a file name with res_id -1.
	 */
	static class PreLoadTexName {
		public int res_id;
		public String name;

		PreLoadTexName(int res_id) {
			this.res_id = res_id;
			this.name = "";
		}

		PreLoadTexName(String name) {
			this.name = name;
			this.res_id = -1;
		}
	}

	/**
	 * Queued object request; the two flags are passed to preLoadFile.
	 */
	static class PreLoadObjName {
		String name;
		boolean haveNormalsMap;
		boolean inStorage;

		PreLoadObjName(String name, boolean haveNormalsMap, boolean inStorage) {
			this.name = name;
			this.haveNormalsMap = haveNormalsMap;
			this.inStorage = inStorage;
		}
	}

	/**
	 * Parsed arrays for one file name; a null vXYZ marks a failed parse, and tnXYZ stays null
	 * unless a normal map was requested.
	 */
	private static class PreLoadObj {
		public String name;
		float[] vXYZ;
		float[] nXYZ;
		float[] tST;
		float[] tnXYZ;

		PreLoadObj(String fileName, float[] vXYZ, float[] nXYZ, float[] tST) {
			this.name = fileName;
			this.vXYZ = vXYZ;
			this.nXYZ = nXYZ;
			this.tST = tST;
		}

		PreLoadObj(String fileName, float[] vXYZ, float[] nXYZ, float[] tST, float[] tnXYZ) {
			this.name = fileName;
			this.vXYZ = vXYZ;
			this.nXYZ = nXYZ;
			this.tST = tST;
			this.tnXYZ = tnXYZ;
		}
	}

	/**
	 * Decoded bitmap kept in memory so getPreLoadTex can upload it on each request.
	 */
	private static class Texture {
		int res_id;
		public String name;
		public Bitmap bitmap;

		Texture(int res_id, Bitmap bitmap) {
			this.res_id = res_id;
			this.bitmap = bitmap;
			this.name = "";
		}

		Texture(String name, Bitmap bitmap) {
			this.name = name;
			this.bitmap = bitmap;
			this.res_id = -1;
		}

	}

	/**
	 * Result of streamToData: vXYZ holds 9 floats per triangle, nXYZ the same count, tST 6 per
	 * triangle, and tnXYZ is set only by the four-argument constructor.
	 */
	private static class ObjData {
		float[] vXYZ;
		float[] nXYZ;
		float[] tST;
		float[] tnXYZ;

		ObjData(float[] vXYZ, float[] nXYZ, float[] tST) {
			this.vXYZ = vXYZ;
			this.nXYZ = nXYZ;
			this.tST = tST;
		}

		ObjData(float[] vXYZ, float[] nXYZ, float[] tST, float[] tnXYZ) {
			this.vXYZ = vXYZ;
			this.nXYZ = nXYZ;
			this.tST = tST;
			this.tnXYZ = tnXYZ;
		}
	}

}
