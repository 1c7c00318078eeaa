package welvevio.SuiShouJie.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageUtils {

	/**
	 * Fetches and decodes the image at uri; null when it cannot be read or decoded.
	 */
	public static Bitmap getbitmap(String uri) {
		try {
			InputStream is = new URL(uri).openStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Adds the bitmap to the system gallery; true when it was stored.
	 */
	public static boolean saveImageToGallery(Context context, Bitmap bmp) {
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "QR" + System.currentTimeMillis() + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null) return false;
			OutputStream out = resolver.openOutputStream(uri);
			try {
				return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Decodes base64 image data; null when it is not valid base64 or not an image.
	 */
	public static Bitmap base64ToBitmap(String base64Data) {
		try {
			byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}
}
