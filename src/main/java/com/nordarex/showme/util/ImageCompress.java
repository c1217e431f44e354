/*
 * Loads images from files or contacts as Bitmaps sized for display, and lazily caches a few
 * resource bitmaps and drawables in static fields. getimage first reads only the bounds, swaps
 * them for an EXIF rotation of 90 or 270, and picks an integer sample size against a 480 by 800
 * box. It then decodes in RGB_565, re-encodes as JPEG at falling quality until under about 100 KB
 * through compressImage, and turns the result upright with rotaingImageView. getTextImage draws a
 * bitmap scaled to a rectangle with centred text onto a new bitmap.
 */
package com.nordarex.showme.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageCompress {

    /**
     * Values returned by readPictureDegree. getimage treats 360 the same as 0, so neither one
     * causes a rotation.
     */
    public static final int DEGREE0 = 0;
    public static final int DEGREE90 = 90;
    public static final int DEGREE180 = 180;
    public static final int DEGREE270 = 270;
    public static final int DEGREE360 = 360;

    /**
     * 从硬盘中读取图片
     * 
     * @param srcPath
     * @return
     * @throws IOException
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getimage(String srcPath) throws IOException {
        Bitmap bitmap = null;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;

        // 此处做了垃圾回收。因为有的时候已经GC了，可是内存仍然不够，所以出现此问题
        System.gc();
        try{
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
        // is allocated.
        BitmapFactory.decodeFile(srcPath, newOpts);
    }catch(OutOfMemoryError e){
        System.gc();
    }
        // Must be cleared before the second decode, or that decode would also return no pixels.
        newOpts.inJustDecodeBounds = false;
        // 防止异常出现
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 现在主流手机比较多是800*480分辨率
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        newOpts.inPreferredConfig = Config.RGB_565;// 降低图片从ARGB888到RGB565

        int degree = readPictureDegree(srcPath);
        // 旋转360 图片没有变化。rotate360会创建新的图片
        if (degree == DEGREE90 || degree == DEGREE270) {
            int temp = w;
            w = h;
            h = temp;
        }
        float hh = IMAGE_SCALE_H;
        float ww = IMAGE_SCALE_W;
        int be = 1;// be=1表示不缩放
        // A landscape 3264 by 2448 photo gives be = (int)(3264 / 480) = 6. A portrait 1080 by 1920
        // one uses the height, giving (int)(1920 / 800) = 2. Square images match neither branch
        // and keep 1.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (w / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (h / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        try{
        System.gc();
        // An OutOfMemoryError here leaves bitmap null, and the method then returns null.
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        }catch(OutOfMemoryError e){
            if(bitmap!=null){
                if(!bitmap.isRecycled()){
                    bitmap.recycle();
                    bitmap = null;
                }
            }
            for (int i = 0;i < 3;i++){
                System.gc();
            }

        }
        // 压缩好比例大小后再进行质量压缩
        Bitmap bmp = null;
        if(bitmap != null){
        bmp = compressImage(bitmap);
        //解决图片旋转的问题
        if(bmp != null && degree != DEGREE0 && degree != DEGREE360){
           // Rotation runs after compression, so it works on the smaller re-decoded bitmap.
           bmp = rotaingImageView(degree, bmp);
        }
        }
        return bmp;
    }

    /**
     * 对图片进行质量压缩
     * 
     * @param image
     * @return
     * @throws IOException
     */
    private static Bitmap compressImage(Bitmap image) throws IOException {
        // Returns a new bitmap decoded from the final JPEG bytes; the input is recycled only when
        // memory runs out, and null is returned then.
        Bitmap ib = null;
       try{
        if(image != null && !image.isRecycled()){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Integer division in KB means anything up to 103423 bytes already passes. Quality goes
        // 100, 90, … down to 10 at the lowest, and the result is kept at 10 even if still larger.
        while (baos.toByteArray().length / 1024 > 100 && options > 10) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        ib = BitmapFactory.decodeStream(new ByteArrayInputStream(
                baos.toByteArray()), null, null);
        
        baos.flush();
        baos.close();
        }
        }catch (OutOfMemoryError error) {
            if (image != null && !image.isRecycled()) {
                image.recycle();
            }
            for (int i = 0; i < 3; i++) {
                System.gc();
            }
        }
        return ib;
    }

    /**
     * 旋转图片
     * 
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Builds a new bitmap through the matrix; for 90 or 270 its width and height come out
        // swapped, and the input bitmap is left as is.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return resizedBitmap;
    }

    // ImageUtil ------------------------------------------------------------------------//
    private final static int IMAGE_SCALE_W = 480;
    private final static int IMAGE_SCALE_H = 800;

    /**
     * 读取图片的旋转的角度
     * 
     * @param path
     *            图片绝对路径
     * @return 图片的旋转角度
     */
    public static int readPictureDegree(String path) {
        // Only the three plain rotation tags map to degrees. Flipped or transposed tags, a missing
        // tag and an unreadable file all give 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = DEGREE90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = DEGREE180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = DEGREE270;
                break;
            default:
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 
     * 获取指定路径上的图片资源
     * 
     * @param imgUrl
     *            图片地址绝对路径
     */
    public static Bitmap getBitmapByPh(String imgUrl) {
        File load_img = null;
        Bitmap bt = null;
        load_img = new File(imgUrl);
        if (load_img != null && load_img.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inPreferredConfig = Config.RGB_565;
                options.inInputShareable = true;
                options.inPurgeable = true;
                // 优化配置
                long density = load_img.length();
                // Files above 307200 bytes decode at half width and height, so a 4000 by 3000
                // image comes out 2000 by 1500. A missing file or any failure returns null.
                if (density > 300 * 1024) {
                    options.inSampleSize = 2;
                }
                bt = BitmapFactory.decodeFile(imgUrl, options);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        return bt;
    }

    /**
     * 
     * 获取指定路径上的图片
     * 
     * @param imgUrl
     *            图片地址绝对路径
     */
    public static Bitmap getBitmapToRound(String imgUrl) {
        File load_img = null;
        Bitmap bt = null;
        load_img = new File(imgUrl);
        if (load_img != null && load_img.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inPreferredConfig = Config.RGB_565;
                options.inInputShareable = true;
                options.inPurgeable = true;
                // 优化配置
                long density = load_img.length();
                // Uses the same sampling rule as getBitmapByPh: half size above 300 KB, null for a
                // missing file or a failure.
                if (density > 300 * 1024) {
                    options.inSampleSize = 2;
                }
                bt = BitmapFactory.decodeFile(imgUrl, options);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        return bt;
    }

    /**
     * Get the contact photo by contact id Return the contact photo
     */
    public static Bitmap getBitmapToRound(Context mContext, int contactID) {
        Bitmap contactPhoto = null;
        try {
            // Builds the contact URI from the id. Any exception or out-of-memory during the read
            // gives null.
            Uri u = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactID);
            InputStream input = Contacts.openContactPhotoInputStream(
                    mContext.getContentResolver(), u);
            contactPhoto = BitmapFactory.decodeStream(input);
            if (input != null)
                input.close();
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            System.gc();
            contactPhoto = null;
        }
        return contactPhoto;
    }


    /**
     * Shared caches for the whole process, each filled on the first call. The resID of that first
     * call decides the content, and later calls with another resID still get the cached object.
     */
    static Bitmap mDefaultHead;

    static Drawable mSmsHeadBgDrawable;
    static Drawable mSmsMyHeadBgDrawable;
    static Drawable mHeadBgDrawable;
    static Drawable mHeadGigBgDrawable;

    static Bitmap mAssistantBp;

    public static Bitmap getAssistantBitmap(Context ctx, int resID) {
        // Bitmaps are decoded again if recycled, whereas the drawable getters below refill only
        // when null.
        if (mAssistantBp == null || mAssistantBp.isRecycled()) {
            mAssistantBp = BitmapFactory.decodeResource(ctx.getResources(), resID);
        }
        return mAssistantBp;
    }

    public static Bitmap getDefaultHeadBitmap(Context ctx, int resID) {
        if (mDefaultHead == null || mDefaultHead.isRecycled()) {
            mDefaultHead = BitmapFactory.decodeResource(ctx.getResources(), resID);
        }
        return mDefaultHead;
    }



    public static Drawable getSmsHeadBgBitmapDrawable(Context ctx, int resID) {
        if (mSmsHeadBgDrawable == null) {
            mSmsHeadBgDrawable = ctx.getResources().getDrawable(resID);
        }

        return mSmsHeadBgDrawable;
    }

    public static Drawable getSmsMyHeadBgBitmapDrawable(Context ctx, int resID) {
        if (mSmsMyHeadBgDrawable == null) {
            mSmsMyHeadBgDrawable = ctx.getResources().getDrawable(resID);
        }

        return mSmsMyHeadBgDrawable;
    }

    public static Drawable getHeabBgBitmapDrawable(Context ctx, int resID) {
        if (mHeadBgDrawable == null) {
            mHeadBgDrawable = ctx.getResources().getDrawable(resID);
        }
        return mHeadBgDrawable;
    }

    public static Drawable getHeabBigBgBitmapDrawable(Context ctx, int resID) {
        if (mHeadGigBgDrawable == null) {
            mHeadGigBgDrawable = ctx.getResources().getDrawable(resID);
        }

        return mHeadGigBgDrawable;
    }

    public static Bitmap getTextImage(Canvas canvas, int width, int hight, Bitmap map, String text,
                                      int sizePx, int color) {
        int w = width, h = hight;
        Bitmap bp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Retargets the caller's canvas to a new ARGB_8888 bitmap of the given size, so later
        // drawing on that canvas lands on the returned bitmap.
        canvas.setBitmap(bp);

        Paint p = new Paint();
        p.setColor(color);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setTextSize(sizePx);
        

        String mText = text;
        if (mText == null) {
            // A null text is drawn as "N".
            mText = "N";
        }
        float lengthFontX = getFontlength(p, mText);
        float heightFontY = getFontHeight(p);
        // Centres horizontally: for width 100 and a measured text of 40, drawing starts at x 30.
        float startX = (w - lengthFontX) / 2;
        // Baseline is the top of the vertically centred text box plus leading minus ascent. With
        // height 100, ascent -30, descent 8 and leading 0 this is (100 - 38) / 2 + 30 = 61.
        float startY = (h - heightFontY) / 2 + getFontLeading(p);
        
        Rect dst = new Rect(0, 0, width, hight);
        // A null source rectangle draws the whole bitmap, scaled to fill the destination.
        canvas.drawBitmap(map, null, dst, p);
        canvas.drawText(mText, startX, startY, p);

        return bp;
    }

    // 获取字符串长度
    public static float getFontlength(Paint p, String str) {
        return p.measureText(str);
    }

    // 获取字体高度
    public static float getFontHeight(Paint p) {
        FontMetrics fm = p.getFontMetrics();
        // Ascent is negative, so this adds the space above and below the baseline.
        return fm.descent - fm.ascent;
    }

    // 获取字体文本基础位置
    public static float getFontLeading(Paint p) {
        FontMetrics fm = p.getFontMetrics();
        // Distance from the top of a line, leading included, down to the baseline.
        return fm.leading - fm.ascent;
    }
}
