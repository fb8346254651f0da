/*
 * Builds QR code bitmaps with ZXing, encoding the content as UTF-8 in each method. createQRCode
 * turns each module of the BitMatrix into an opaque black or white pixel. createQRCodeWithLogo
 * clears a rectangle the size of the app logo in the centre and draws the logo into it through
 * combineBitmaps. gerateLogoCode draws the logo straight over a plain code made by createQRCode.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.fennovel.app.R;

import java.util.Hashtable;

public class EncodingHandler {
    /**
     * 二维码配色
     */
    private static final int BLACK = 0xFF000000;
    /**
     * Both colours have alpha 0xFF, so pixels set to them are fully opaque.
     */
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * 生成简单二维码
     * @param content						字符串内容
     * @param codeSide						二维码边长
     * @return	生成的二维码
     * @throws WriterException
     */
    public static Bitmap createQRCode(String content, int codeSide) throws WriterException {
        BitMatrix result;
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // The width and height are read back from the matrix, not taken from codeSide, because
        // ZXing can return a larger matrix when the content needs more modules than the requested
        // side allows.
        result = new MultiFormatWriter().encode(content,	BarcodeFormat.QR_CODE,
                codeSide, codeSide, hints);
        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major layout: the pixel (x, y) sits at y * width + x, matching the stride given to
        // setPixels.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 带logo功能生成二维码
     * @param codeSide						二维码边长
     * @return
     * @throws WriterException
     */
    public static Bitmap createQRCodeWithLogo(Context context, String content, int codeSide) throws WriterException {
        BitMatrix result;
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        result = new QRCodeWriter().encode(content,	BarcodeFormat.QR_CODE,
                codeSide, codeSide, hints);
        // Unset entries stay 0, which is fully transparent, so light modules here come out
        // transparent rather than WHITE. Only the top-left codeSide by codeSide area of the matrix
        // is read.
        int[] pixels = new int[codeSide * codeSide];

        Bitmap mBitmap=null;
        Bitmap qrBitmap =null;
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_logo);
        int mWidth = mBitmap.getWidth();
        int mHeight = mBitmap.getHeight();
        // Centring example: with codeSide 400 and a logo 80 by 60, left = 200 - 40 = 160 and top =
        // 200 - 30 = 170.
        int left = codeSide/2 - mWidth/2;
        int top = codeSide/2 - mHeight/2;

        for (int y = 0; y < codeSide; y++) {
            for (int x = 0; x < codeSide; x++) {
                // Dark modules inside the logo rectangle are skipped. Because of <= and >=, the
                // column x = left and the row y = top are still drawn; with the numbers above,
                // columns 161 to 239 are cleared.
                if ((x <= left || x >= left + mWidth || y <= top || y >= top + mHeight) && result.get(x, y)) {
                    pixels[y  * codeSide + x] = BLACK;
                }
            }
        }

        qrBitmap = Bitmap.createBitmap(codeSide, codeSide, Bitmap.Config.ARGB_8888);
        qrBitmap.setPixels(pixels, 0, codeSide, 0 , 0, codeSide, codeSide);
        Bitmap[] bitmaps = {qrBitmap, mBitmap};

        return combineBitmaps(bitmaps, left, top);
    }


    /**
     * The output takes the size of the first bitmap, which is drawn at the origin; every later
     * bitmap is drawn at (left, top).
     */
    private static Bitmap combineBitmaps(Bitmap[] bitmaps, int left, int top){
        Bitmap newBitmap = Bitmap.createBitmap(bitmaps[0].getWidth(), bitmaps[0].getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        for(int i = 0; i < bitmaps.length; i++){
            if(i == 0){
                canvas.drawBitmap(bitmaps[0], 0, 0, null);
            }else{
                canvas.drawBitmap(bitmaps[i], left, top, null);
            }
            canvas.save();
            canvas.restore();
        }
        return newBitmap;
    }

    public static Bitmap gerateLogoCode(Context context, String url, int codeSide) throws WriterException{
        Bitmap bitmap = null;
        // A null or empty url returns null instead of a bitmap.
        if (!TextUtils.isEmpty(url)) {
            Bitmap qrCode = createQRCode(url, codeSide);
            Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_logo);
            // The canvas bitmap copies the QR code's size and config; the logo is painted on top,
            // and no modules beneath it are cleared.
            bitmap = Bitmap.createBitmap(qrCode.getWidth(), qrCode.getHeight(), qrCode.getConfig());
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrCode, 0, 0, null);
            canvas.drawBitmap(logo, qrCode.getWidth()/2 - logo.getWidth()/2, qrCode.getHeight()/2 - logo.getHeight()/2, null);
        }
        return bitmap;
    }
}
