/*
 * Decodes, downsamples, scales and converts Android bitmaps, and also darkens ImageViews, inserts
 * images into MediaStore and fetches images over HTTP. The downsampling decoders make two passes:
 * the first, with inJustDecodeBounds, reads only the image size, calculateInSampleSize turns that
 * size into a power-of-two factor, and the second pass decodes at that reduced size.
 * decodeSampledBitmapFromFd then scales the result to the exact requested size.
 */
package xjsj.leanmeettwo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtils {
	/**
	 * The loop compares half the original size, so it ends at the largest power of two that keeps
	 * both sides at least twice the request. For example, with a 4000x3000 image and a 200x200
	 * request, 1500/8 = 187 is no longer above 200, so the factor is 8 and the decoded image is
	 * 500x375.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 原始图片的宽高
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			while ((heightRatio / inSampleSize) > reqHeight
					&& (widthRatio / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Bitmap.createScaledBitmap returns the source itself when the size already matches. That is
	 * why src is recycled only when a new bitmap came back; recycling it otherwise would free the
	 * pixels of the returned bitmap.
	 */
	public static Bitmap createScaleBitmap(Bitmap src, int dstWidth,
			int dstHeight) {
		Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
		if (src != dst) { // 如果没有缩放，那么不回收
			src.recycle(); // 释放Bitmap的native像素数组
		}
		return dst;
	}

	public static Bitmap decodeSampledBitmapFromFd(String pathName,
			int dstWidth, int dstHeight) {
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns
		// null.
		BitmapFactory.decodeFile(pathName, options);
		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, dstWidth,
				dstHeight);

		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		Bitmap src = null;
		src = BitmapFactory.decodeFile(pathName, options);

		// Sampling only gets near the target, so the final scale produces exactly dstWidth by
		// dstHeight and recycles the intermediate bitmap.
		return createScaleBitmap(src, dstWidth, dstHeight);
	}

	/**
	 * Two-pass decode of the file at imageUri.getPath(), downsampled toward 200x200 but not scaled
	 * to an exact size.
	 */
	public static Bitmap decodeFileToBitmap(Uri imageUri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
		options.inSampleSize = ImageUtils.calculateInSampleSize(options, 200,
				200);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
		return bitmap;
	}

	public static Bitmap decodeDrawableToBitmap(int resId) {
		return BitmapFactory.decodeResource(
				UIUtils.getResources(), resId);
	}

	public static Drawable decodeBitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	public static byte[] decodeBitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Returns null for both null and empty arrays, and also when BitmapFactory cannot decode the
	 * bytes.
	 */
	public static Bitmap decodeBytesToBitmap(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		if (bytes.length != 0) {
			InputStream inputStream = new ByteArrayInputStream(bytes);
			return BitmapFactory.decodeStream(inputStream);
		} else {
			return null;
		}
	}

	/**
	 * Same two-pass decode as for files, with a 50x50 target, for thumbnails.
	 */
	public static Bitmap decodeBytesToSmallBitmap(byte[] bytes) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		options.inSampleSize = ImageUtils.calculateInSampleSize(options, 50, 50);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * Returns the URI string of the new MediaStore entry, or an empty string when the file at
	 * imagePath is not found.
	 */
	public static String insertImageToSystem(Context context, String imagePath) {
		String url = "";
		try {
			url = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath,
					"share_image_name.png", "你对图片的描述");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			url = "";
		}
		return url;
	}

	public static void darkerImageView(ImageView imageView) {
		ColorMatrix cm = new ColorMatrix();
		// Each 5-value row of the color matrix keeps its own channel and adds -180, so R, G and B
		// each drop by 180 and clamp at 0, while alpha is unchanged.
		float[] array = new float[]{1, 0, 0, 0, -180, 0, 1, 0, 0, -180, 0, 0, 1, 0, -180, 0, 0, 0, 1, 0};
		cm.set(array);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
		imageView.setColorFilter(filter);
	}

	/**
	 * Returns null when the URL is malformed or the connection fails; the stream is closed only on
	 * the success path.
	 */
	public static Bitmap urlToBitmap(String urlString) {
		Bitmap bitmap = null;
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
