/*
 * Renders a string into a transparent PNG, one character per 50-pixel cell, and saves it under
 * dhyt/signtime on external storage. It returns the file path, or null on failure. The characters
 * per line come from the screen width minus 100 dp, and the bitmap is sized from that before
 * drawing. Sizing results are kept in static fields, so each call overwrites the previous call's
 * values.
 */
package com.wellevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.mellezo.ejianli.utils.Util;

import java.io.File;
import java.io.FileOutputStream;

public class TextToPicUtil {

	private static int textWidth = 50;
	private static int textLines;
	private static int textLength;
	private static int textMaxLengh;
	private static int textSize = 40;

	private static int picWidth;

	private static int picHeight;

	public static String toPic(Context mContext, String text) {

		String filedir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/dhyt/signtime/";
		 String filePath = filedir+""+System.currentTimeMillis()+".png";
		 File pathF=new File(filePath);
		 File parentF=pathF.getParentFile();
		 if (!parentF.exists()) {
			parentF.mkdirs();
		}
		DisplayMetrics dm = new DisplayMetrics();
		dm = mContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;
		
		// E.g. on a 1080-pixel-wide screen where Util.dip2px gives 300: (1080 - 300) / 50 = 15
		// characters per line.
		textMaxLengh = (screenWidth-Util.dip2px(mContext,100))/textWidth;

		// Text shorter than a full line gets a bitmap just as wide as it. Empty text gives width
		// 0, so createBitmap throws and null is returned.
		if (textMaxLengh > text.length()) {
			textLength = text.length();
			textLines = 1;
			picWidth = textWidth * text.length();
			picHeight = textWidth + 10;
		} else {
			textLength = textMaxLengh;
			// E.g. 40 characters at 15 per line: ceil(40 / 15) = 3 lines, giving a picture 750
			// wide and 160 high.
			textLines = (int) Math.ceil((double) text.length()
					/ (double) textMaxLengh);
			picWidth = textWidth * textMaxLengh ;
			picHeight = textWidth * textLines + 10;
		}

		Bitmap bm;
		FileOutputStream fos = null;
		try {

			bm = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			Paint paint = new Paint();
			paint.setTextSize(textSize);
			paint.setColor(Color.TRANSPARENT);
			paint.setStyle(Paint.Style.FILL);

			canvas.drawRect(0, 0, picWidth, picHeight, paint);
			paint.setColor(Color.BLACK);

			// 逐字绘制，每行最多 textMaxLengh 个字
			for (int i = 0; i < text.length(); i++) {
				float column=(float)i%textMaxLengh;
				float x = column * textWidth;
				// The baseline sits at the bottom of each 50-pixel row, so row 0 draws at y = 50.
				// E.g. index 17 at 15 per line lands in column 2 of row 1, at x = 100, y = 100.
				float y = (float) ((i / textMaxLengh) + 1) * textWidth;
				String str = ""+text.charAt(i);
				canvas.drawText(str, x,y, paint);
			}
			canvas.save( Canvas.ALL_SAVE_FLAG );
			canvas.restore();
			
			System.out.println(filePath);
			fos=new FileOutputStream(new File(filePath));
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes the stream when an exception skipped the close inside the try.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// A failed drawing or write returns null above, so a returned path holds the picture.
		return filePath;
	}
}
