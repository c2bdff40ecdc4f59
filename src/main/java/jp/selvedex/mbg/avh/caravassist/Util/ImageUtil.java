/*
 * Helpers that convert bitmaps to and from Base64, crop, scale, pad and rotate them, pick images
 * from the gallery, and write bitmaps or copy files on background threads. Most bitmap transforms
 * take ownership of their input: after building the result they recycle the source unless the
 * library handed back the same object, so callers must use only the returned bitmap. The gallery
 * flow has two steps: goAlbums starts the picker with SELECT_PIC, and the Intent that comes back
 * in the activity's result goes to getAlbumsPic, which resolves it to a file path through the
 * content resolver. The save and copy methods each start a thread and return at once, so their
 * writes finish later.
 */
package jp.selvedex.mbg.avh.caravassist.Util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.R;

public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * Request code for the gallery picker; an activity compares it with the requestCode of its
     * result callback before passing the Intent to getAlbumsPic.
     */
    public static final int SELECT_PIC = 101;

    /**
     * bitmap to base64
     *
     * @param bitmap bitmap
     * @return base 64 string
     */
    public static String imageToBase64(Bitmap bitmap){

        // Returns null when bitmap is null or encoding fails. PNG is lossless, so the quality
        // argument 100 has no effect, and Base64.DEFAULT output contains line breaks, which the
        // decode in base64ToBitmap accepts.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if(bitmap != null){
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                baos.close();

                byte [] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {

            e.printStackTrace();
        } finally {

            try {
                // Closing a ByteArrayOutputStream a second time does nothing, so this branch only
                // matters when the try block threw before reaching its own close.
                if(baos != null){
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Read the picture file and convert its content into a base64 string
     *
     * @param imgPath img path
     * @return base 64 string
     */
    public static String imageToBase64String(String imgPath){

        // Starts as an empty string, so a missing or unreadable file gives an empty result rather
        // than null, and callers must check for that.
        String base64String="";
        File imageFile = new File(imgPath);
        try (FileInputStream imageInFile = new FileInputStream(imageFile)) {
            // The whole file is read into one array sized from File.length(), then encoded in a
            // single call, so memory use grows with the file size.
            byte imageData[] = new byte[(int) imageFile.length()];
            LogUtil.DLog(TAG, "imageData.length = " + imageData.length);
            imageInFile.read(imageData);

            base64String = Base64.encodeToString(imageData,0, imageData.length,
                    Base64.DEFAULT);
            LogUtil.DLog(TAG, "base64Image.length = " + base64String.length());
        } catch (FileNotFoundException e) {
            System.out.println("Image not found" + e);
        } catch (IOException ioe) {
            System.out.println("Exception while reading the Image " + ioe);
        }
        return base64String;

    }

    /**
     * convert base64 to bitmap
     * */
    public static Bitmap base64ToBitmap(String imgStr){

        // Null or empty input returns null. The "".equals form tolerates null, so the order of the
        // two checks does not matter. Base64.decode throws IllegalArgumentException on malformed
        // text, and decodeByteArray returns null when the bytes are not a decodable image.
        if("".equals(imgStr) || imgStr == null){
            return null;
        }
        byte[] decoder = Base64.decode(imgStr, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decoder, 0, decoder.length);
    }


    /**
     * Scales both sides by the same factor and truncates toward zero: a 1920×1080 bitmap at scale
     * 0.5 becomes 960×540, and at 0.333 it becomes 639×359. A factor that truncates either side to
     * 0 makes createScaledBitmap throw. The source is recycled unless createScaledBitmap returned
     * it unchanged, which it does when the size stays the same.
     */
    public static Bitmap scaleImage(Bitmap src, float scale) {
        if (src == null)
            return null;

        final int srcWidth = src.getWidth();
        final int srcHeight = src.getHeight();

        final int dstWidth = (int) (srcWidth * scale);
        final int dstHeight = (int) (srcHeight * scale);

        //create bitmap
        Bitmap ret = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
        //reset bitmap info
        ret.setHeight(dstHeight);
        ret.setWidth(dstWidth);
        // The non-short-circuit & evaluates every operand. The early return already rules out a
        // null src, so the comparison with ret is what keeps the returned bitmap from being
        // recycled.
        if (null != src & src != ret & !src.isRecycled()) {
            src.recycle();
        }
        return ret;
    }


    /**
     * Copies the width×height rectangle at (x, y) of src onto a black canvas of that size, then
     * scales it through scaleImage. Both src and the unscaled intermediate are recycled, so only
     * the returned bitmap can be used.
     */
    public static Bitmap cutoutBitmap(Bitmap src, int x, int y, int width, int height, float scale) {
        if (src == null)
            return null;
        //create a bitmap
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        RectF destinationRect = new RectF(0, 0, width, height);

        //initial bit map
        canvas.drawColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorBlack));

        //draw bitmap
        canvas.drawBitmap(src, new Rect(x, y, x + width, y + height), destinationRect,null);

        canvas.save();

        //restore
        canvas.restore();

        //recycle source bit map
        if (null != src & !src.isRecycled()) {
            src.recycle();
        }

        Bitmap ret = scaleImage(output, scale);
        // scaleImage has usually recycled output already, and isRecycled stops a second recycle.
        // The output != ret test covers scale 1, where scaleImage returns output itself.
        if (null != output & output != ret & !output.isRecycled()) {
            output.recycle();
        }
        return ret;
    }


    /**
     * Crops the width×height region at (x, y), then resizes it to posx by posy pixels with
     * filtering. The region must lie inside src, or createBitmap throws IllegalArgumentException.
     */
    public static Bitmap scaleImageByPosition(Bitmap src, int x, int y, int width, int height, int posx, int posy) {
        if (src == null)
            return null;

        Bitmap imgTransform = Bitmap.createBitmap(src, x, y,
                width, height, null, false);
        Bitmap ret = Bitmap.createScaledBitmap(imgTransform, posx, posy, true);

        // When the crop covers all of an immutable src, createBitmap may return src itself, so
        // imgTransform and src can be one object. The isRecycled checks here and below stop that
        // object from being recycled twice.
        if (null != imgTransform && imgTransform != ret && !imgTransform.isRecycled()) {
            imgTransform.recycle();
        }

        if (null != src & src != ret & !src.isRecycled()) {
            src.recycle();
        }

        return ret;
    }


    /**
     * Draws src at its own size with its top-left corner at (x, y) on a black width×height canvas,
     * leaving a black border around it. For a 100×50 src at x 10, y 20, the image fills (10, 20)
     * to (110, 70), and anything past the canvas edge is cut off. src is recycled and the new
     * bitmap is returned.
     */
    public static Bitmap creatBGPBitmap(Bitmap src, int x, int y, int width, int height) {
        if (src == null)
            return null;
        //create a bitmap
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        //calculate the image coordinates
        RectF destinationRect = new RectF(x, y, x + src.getWidth(), y + src.getHeight());

        //initial bit map
        canvas.drawColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorBlack));

        //draw bitmap
        canvas.drawBitmap(src, null, destinationRect, null);

        canvas.save();

        //restore
        canvas.restore();

        if (null != src & !src.isRecycled()) {
            src.recycle();
        }
        return output;
    }

    /**
     * Stretches the whole of src to exactly width by height and ignores its aspect ratio: a
     * 400×300 source drawn into 200×200 is scaled by 0.5 horizontally and 0.667 vertically. No
     * background is filled, so transparent source pixels stay transparent. src is recycled
     * afterwards.
     */
    public static Bitmap creatBitmap(Bitmap src, int width, int height) {
        if (src == null)
            return null;
        //create a bitmap
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        //calculate the image coordinates
        RectF destinationRect = new RectF(0, 0, width, height);
        //draw bitmap
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), destinationRect,null);

        canvas.save();
        //restore
        canvas.restore();

        if (null != src & !src.isRecycled()) {
            src.recycle();
        }
        return output;
    }

    /**
     * Resizes to an exact pixel size with filtering off, so each pixel is taken by nearest
     * neighbour rather than blended. src is recycled unless it came back unchanged because its
     * size already matched.
     */
    public static Bitmap scaleImageByPixel(Bitmap src, int width, int height) {
        if (src == null)
            return null;

        Bitmap ret = Bitmap.createScaledBitmap(src, width, height, false);
        if (null != src && src != ret && !src.isRecycled()) {
            src.recycle();
        }

        return ret;
    }


    /**
     * Opens the system picker for images in external media storage. The result comes back through
     * the activity's onActivityResult with request code SELECT_PIC.
     */
    public static void goAlbums(Activity activity) {

        Intent intent=new Intent(Intent.ACTION_PICK,null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        activity.startActivityForResult(intent, SELECT_PIC);
    }

    /**
     * Resolves the picked image Uri to a file-system path, or returns null when no branch finds
     * one. Media-provider document ids have the form type:number, and the part after the colon
     * selects the row by _ID. Download document ids are numeric and are appended to the public
     * downloads Uri; a non-numeric id makes Long.valueOf throw NumberFormatException. Plain
     * content Uris are queried directly, and file Uris give their path as is.
     */
    public static String getAlbumsPic(Intent data, Activity activity) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, activity);
            } else if("com.android.providers.downloads.documents".equals(uri.getAuthority())) {

                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath= getImagePath(contentUri,null, activity);
            }
        } else if("content".equalsIgnoreCase(uri.getScheme())) {

            imagePath = getImagePath(uri, null, activity);
        } else if("file".equalsIgnoreCase(uri.getScheme())) {

            imagePath = uri.getPath();
        }
        if(null != imagePath){

            BitmapFactory.decodeFile(imagePath);
            return imagePath;

        }else {

            LogUtil.DLog(TAG, "failed to get image");
        }
        return null;
    }


    /**
     * Queries uri with the given selection and reads the DATA column of the first row. A null
     * cursor or an empty result leaves the path null, and the cursor is closed whether or not a
     * row was found.
     */
    private static String getImagePath(Uri uri, String selection,Activity activity) {

        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Maps the EXIF orientation tag to a clockwise rotation of 90, 180 or 270. Any other value
     * gives 0, including normal, mirrored or transposed orientations, a missing tag, or a file
     * ExifInterface cannot read.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree=90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree=180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree=270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Rotates by angle degrees through the matrix. createBitmap fits the result to its new bounds,
     * so a 400×300 image rotated by 90 comes back 300×400. If memory runs out, the original bitmap
     * is returned untouched; otherwise the original is recycled. An angle of 0 can return the same
     * object, and the identity check keeps that object from being recycled.
     */
    public static Bitmap rotatingImageView(int angle, Bitmap bitmap) {

        Bitmap rotaingBitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        try{
            rotaingBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } catch(OutOfMemoryError e){
            rotaingBitmap=null;
        }

        if (rotaingBitmap==null) {
            rotaingBitmap=bitmap;
        }

        if (bitmap!= rotaingBitmap) {
            bitmap.recycle();
        }

        return rotaingBitmap;
    }


    /**
     * Writes bitmap to picPath on a new thread and returns before the write happens; no result is
     * reported, and errors are only printed. Paths containing "preview" are written as JPEG at
     * quality 100, and all others go through compressImage with a 1000 KB limit. The bitmap must
     * not be recycled until the thread has finished with it.
     */
    public static void saveBitmap(Bitmap bitmap, String picPath) {
        new Thread(() -> {

            if (bitmap == null) {
                return;
            }

            File imagePath = new File(picPath);
            FileOutputStream fos;
            try {
                imagePath.createNewFile();
                fos = new FileOutputStream(imagePath);

                if (picPath.contains("preview")) {

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } else {

                    byte[] comPressValue = compressImage(bitmap, Bitmap.CompressFormat.JPEG, 1000);
                    fos.write(comPressValue);
                }
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }


    /**
     * Copies oldPath to newPath in 1 KB chunks on a new thread and returns at once. Identical
     * paths are rejected before the thread starts, because opening the output truncates the file
     * that would be read. A missing source does nothing, and failures are only logged through
     * LogUtil.ELog.
     */
    public static void copyFile(String oldPath, String newPath) {

        if (oldPath.equals(newPath)) {

            LogUtil.DLog(TAG, "copyFile: oldPath equals newPath");
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    File file = new File(oldPath);
                    if (file.exists()) { // file path exist

                        FileInputStream inStream = new FileInputStream(oldPath);
                        FileOutputStream fs = new FileOutputStream(newPath);
                        int byteread; // read length

                        byte[] buffer = new byte[1024];
                        // read returns -1 at end of file; only byteread bytes of the last,
                        // possibly partial buffer are written.
                        while ((byteread = inStream.read(buffer)) != -1) {

                            fs.write(buffer, 0, byteread);
                            fs.flush();
                        }

                        fs.close();
                        inStream.close();
                    }

                } catch (IOException e) {
                    LogUtil.ELog(TAG, "copyFile error IOException:" + e.toString());
                } catch (Exception e) {
                    LogUtil.ELog(TAG, "copyFile error Exception:" + e.toString());
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Writes bitmap as PNG on a new thread with no completion signal. A null bitmap is skipped
     * silently, and I/O errors are only printed.
     */
    public static void savePNGBitmap(Bitmap bitmap, String imagePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    return;
                }

                File f = new File(imagePath);
                FileOutputStream fos;
                try {
                    f.createNewFile();
                    fos = new FileOutputStream(f);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Does the same PNG write as the two-argument form, then reports success through grInterface
     * on the background thread. getResult is only called with true, and it is not called at all
     * when the bitmap is null or the write fails, so callers cannot wait on it to learn of
     * failures.
     */
    public static void savePNGBitmap(Bitmap bitmap, String imagePath, GetResultInterface grInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (bitmap == null) {
                    return;
                }

                File f = new File(imagePath);
                FileOutputStream fos;
                try {
                    f.createNewFile();
                    fos = new FileOutputStream(f);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();

                    grInterface.getResult(true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /*
    * maxSize : KB
    */
    public static byte[] compressImage(Bitmap image, Bitmap.CompressFormat format, int maxSize) {
        // Store the value of the picture after compression
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encodes until the output is at most maxSize KB under integer division, so with
        // maxSize 1000 any size below 1001×1024 bytes is accepted. options starts at 100, so
        // quality runs 100, 100, 90, 80 and so on down to 10, then 8, 6, stepping by 2. The
        // returned bytes are the last encoding made.
        int options = 100;

        // Compress to 100% First, load into byte [] to see how much KB
        image.compress(format, 100, out);

        // If not, repeat the following compression
        while (out.toByteArray().length / 1024 > maxSize) {

            // Reset out to get the data corresponding to this picture
            out.reset();

            image.compress(format, options, out);

            //The quality of the picture may have reached a relatively low level
            if (options <= 10) {

                LogUtil.DLog(TAG, "-2");
                options -= 2;
            } else {

                // decrease 10%
                LogUtil.DLog(TAG, "-10");
                options -= 10;
            }
        }

        LogUtil.DLog(TAG, "baosSize = " + out.size());
        return out.toByteArray();
    }


    /**
     * Decodes the file at full resolution. Returns null when the path does not exist or
     * BitmapFactory cannot decode the file.
     */
    public static Bitmap getSDBitmap(String filePath) {
        Bitmap bitmap = null;
        File img = new File(filePath);
        if (img.exists()) {
            bitmap = BitmapFactory.decodeFile(filePath);
        } else {

            LogUtil.DLog(TAG, "No picture with this path");
        }
        return bitmap;
    }

    /**
     * Caps the pixel budget at 1536×1024×1024 pixels, whose square root, about 40132, is the side
     * length checked against. A bitmap with either side above that is redrawn through a matrix
     * scaled by the larger of cap/width and cap/height. Smaller bitmaps come back as the same
     * object, and unlike the other transforms this method never recycles source.
     */
    public static Bitmap ImageCompressL(Bitmap source) {
        final double totalPixels = 1536.0 * 1024 * 1024;
        final double totalReqPixelsCap = Math.sqrt(totalPixels);
        Bitmap bitBMP = source;

        if (bitBMP.getWidth() > totalReqPixelsCap || bitBMP.getHeight() > totalReqPixelsCap) {
            Matrix mtx = new Matrix();
            float scaleHeight = (float) (totalReqPixelsCap / (bitBMP.getWidth()));
            float scaleWidth = (float) (totalReqPixelsCap / (bitBMP.getHeight()));
            float scale = (float) Math.max(scaleHeight, scaleWidth);
            mtx.postScale(scale, scale);
            bitBMP = Bitmap.createBitmap(bitBMP, 0, 0, bitBMP.getWidth(), bitBMP.getHeight(), mtx, true);
        }
        return bitBMP;
    }

    /**
     * Encodes bmp as JPEG at quality 100 and decodes those bytes into a new bitmap, which carries
     * JPEG artefacts and no alpha channel. bmp itself is neither changed nor recycled.
     */
    public static Bitmap compressScale(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length / 1024 > 1536 * 1024) {
            // Reset baos to get the data corresponding to this picture
            baos.reset();
            int quality = options;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }


    /**
     * Callback for the three-argument savePNGBitmap. It runs on the worker thread, so any UI work
     * must be posted to the main thread.
     */
    public interface GetResultInterface {
        void getResult(boolean result);
    }

    /**
     * Draws text in the default black Paint colour at size 120 on a 180×180 green square. The
     * translate starts the text 60 pixels from the left with its baseline 120 pixels down, so text
     * wider than 120 pixels is cut off at the right edge.
     */
    public static Bitmap DrawTextIcon(String text) {
        Bitmap createBitmap = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        canvas.translate(60, 120);
        canvas.drawColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorGreen));
        Paint localPaint = new Paint();
        localPaint.setTextSize(120);
        canvas.drawText(text, 0, 0, localPaint);
        canvas.save();
        canvas.restore();
        return createBitmap;
    }

}
