package xjsj.leanmeettwo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import xjsj.leanmeettwo.utils.constants.Constants;

public class FileUtils {

	/**
	 * 判断内部存储中的文件是否存在
	 *
	 * @param path
	 * @return
	 */
	public static boolean isInnerFileExist(String path){
		// The path is appended to Constants.storagePath as is, so it must carry any separator the
		// prefix lacks.
		return (new File(Constants.storagePath + path)).exists();
	}

	/**
	 * Every line, including the last, ends with "\n" in the result, and "\r\n" endings become
	 * "\n". An empty file gives "".
	 */
	public static String readFile(String path) throws IOException{
		StringBuffer buffer = new StringBuffer();
		readToBuffer(buffer, path);
		return buffer.toString();
	}

	/**
	 * 读取本地文件到流中
	 *
	 * @param buffer
	 * @param filePath
	 * @throws IOException
	 */
	public static void readToBuffer(StringBuffer buffer, String filePath)
			throws IOException {
		// filePath is opened as given, with no storagePath prefix.
		InputStream is = new FileInputStream(filePath);
		String line; // 用来保存每行读取的内容
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		line = reader.readLine(); // 读取第一行
		while (line != null) { // 如果 line 为空说明读完了
			buffer.append(line); // 将读到的内容添加到 buffer 中
			buffer.append("\n"); // 添加换行符
			line = reader.readLine(); // 读取下一行
		}
		reader.close();
		is.close();

	}

	/**
	 * Children are deleted before the directory because File.delete fails on a non-empty
	 * directory. The return is true if the path still exists, so true means deletion failed. A
	 * missing path returns false.
	 */
	public static boolean DeleteFileOrDirectory(File filepath){
		//查询文件是否存在
		if (filepath.exists()) {
			//if it is file, delete it directly
			if (filepath.isFile()) {
				filepath.delete();
				//if it is directory, work into it to delete file && directory
			} else if (filepath.isDirectory()) {
				// 如果文件夹里有文件或者文件夹,递归
				File files[] = filepath.listFiles();
				for (int i = 0; i < files.length; i++) {
					DeleteFileOrDirectory(files[i]);
				}
				filepath.delete();
			}
		}
		return filepath.exists();
	}
	/**
	 * Same steps as the File overload, starting from a path string.
	 */
	public static boolean DeleteFileOrDirectory(String path){
		File filepath = new File(path);
		//查询文件是否存在
		if (filepath.exists()) {
			//if it is file, delete it directly
			if (filepath.isFile()) {
				filepath.delete();
				//if it is directory, work into it to delete file && directory
			} else if (filepath.isDirectory()) {
				// 如果文件夹里有文件或者文件夹,递归
				File files[] = filepath.listFiles();
				for (int i = 0; i < files.length; i++) {
					DeleteFileOrDirectory(files[i]);
				}
				filepath.delete();
			}
		}
		return filepath.exists();
	}

	/*
	 * 将drawable保存在外部存储器
	 */
	public static void saveDrawableStorage(int draw){
		Bitmap bmp = BitmapFactory.decodeResource(UIUtils.getResources(), draw);
		File file = new File(Constants.externalPath,"share_image_name.png");
		// An existing file is kept, so a different drawable is not written while the old image is
		// there.
		if(file.exists()) return;
		FileOutputStream oPFstream;
		try {
			oPFstream = new FileOutputStream(file);
			// PNG is lossless, and Bitmap.compress ignores the quality value for it.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, oPFstream);// 把位图输出到指定的文件中
			oPFstream.flush();
			oPFstream.close();
		} catch (Exception e) {
			UIUtils.showToastCenter("保持图片失败");
		}
	}

	/**
	 * 将byte[] 写入文件
	 */
	public static void bytesToFile(byte[] bytes, String path) throws Exception {
		// Any existing file at path is overwritten. Bytes are copied in 1024-byte chunks.
		File file = new File(path);

		InputStream is = new ByteArrayInputStream(bytes);

		FileOutputStream fos = new FileOutputStream(file);

		int len = -1;
		byte[] buffer = new byte[1024];
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
		}

		is.close();
		fos.close();
	}
	/**
	 * 将assets的文件存到外部存储中
	 * @param assetPath
	 * @param dstPath
	 * @return 文件长度
	 * @throws Exception
	 */
	public static int assetsToFile(String assetPath, String dstPath) throws Exception {
		File file = new File(dstPath);

		InputStream is = Constants.assetManager.open(assetPath);

		FileOutputStream fos = new FileOutputStream(file);
		int sum = 0;
		int len = -1;
		byte[] buffer = new byte[1024];
		while ((len = is.read(buffer)) != -1) {
			sum += len;
			fos.write(buffer, 0, len);
		}

		is.close();
		fos.close();
		return sum;
	}
}
