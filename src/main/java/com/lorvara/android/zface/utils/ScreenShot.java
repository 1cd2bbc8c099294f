package com.lorvara.android.zface.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 
 * @category 截屏
 */
public class ScreenShot {

	/**
	 * @category 把当前窗口存为 Commend.IMAGE_PATH + name + ".jpg"
	 * The file is written before this returns, since the caller shares that path next.
	 */
	public static void shoot(Activity activity, String name) {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File(Commend.IMAGE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(Commend.IMAGE_PATH + name + ".jpg");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap.recycle();
		}
	}
}
