/*
 * Static helpers for Android images and their files: converting between dp and pixels, clipping a
 * bitmap to rounded corners, and mapping sdcard file URIs to the external storage path. They also
 * decode, downsample, rotate, save and delete bitmaps. The decode helpers work on their own.
 * saveBitmap is the shared writer used by saveSplashImage and compressLargeImage, and both of
 * those place their files under StoragePaths directories. saveBitmap is synchronized on the class,
 * so concurrent saves run one at a time.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;

    public static final String SDCARD_PATH = "/sdcard";
    public static final String SDCARD_MNT_PATH = "/mnt/sdcard";


    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel for non-negative input; e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
     */
    public static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Inverse of dipToPx with the same rounding; e.g. 5px at density 1.5 gives 3.33 + 0.5, which
     * truncates to 3dp.
     */
    public static int pxToDip(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, with r as the corner radius in pixels. If
     * anything throws, the input bitmap is returned unchanged, so the result alone doesn't show
     * whether clipping happened.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int r) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectf = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            float roundPx = r;
            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent so the area outside the rounded shape
            // stays clear.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectf, roundPx, roundPx, paint);
            // SRC_IN keeps source pixels only where the black rounded rectangle was drawn, so the
            // corners end up transparent; the mask must be drawn before this mode is set.
            paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
            return output;
        } catch (Exception e) {
            return bitmap;
        }
    }

    public static String resolveSdcardPath(Uri uri) {
        String uriStr = Uri.decode(uri.toString());
        final String filePrefix = "file://" + SDCARD_PATH + File.separator;
        final String mntPrefix = "file://" + SDCARD_MNT_PATH + File.separator;
        String path = null;

        if (uriStr.startsWith(filePrefix)) {
            path = Environment.getExternalStorageDirectory().getPath() + File.separator + uriStr.substring(filePrefix.length());
        } else if (uriStr.startsWith(mntPrefix)) {
            path = Environment.getExternalStorageDirectory().getPath() + File.separator + uriStr.substring(mntPrefix.length());
        }

        return path;
    }

    /**
     * 加载一张图片，返回 RGB565的 bitmap
     */
    public static Bitmap decodeFileRgb565(String pathName) {
        // RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888. Returns
        // whatever decodeFile returns, which is null when the file can't be decoded.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;// 默认是Bitmap.Config.ARGB_8888
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        return BitmapFactory.decodeFile(pathName, opts);
    }

    /**
     * Writes the bitmap as PNG to location/name, creating missing directories, and returns the
     * absolute path. Null comes back for a null bitmap or when AssetUtils reports the save
     * location missing. The path is assigned before the stream opens, so a non-null result on its
     * own does not show that the bytes were written.
     */
    public synchronized static String saveBitmap(final String location, final String name, final Bitmap bitmap) {
        String savedPath = null;

        String tag = "fdfadsfsf";
        if (bitmap == null) {
            LogFacade.log(tag, "bitmap == null");
            return savedPath;
        }
        String finalName = null;

        FileOutputStream fos = null;

        if (AssetUtils.isSaveLocationExists()) {
            LogFacade.log(tag, "checkSaveLocationExists=true");
            try {
                File dir = new File(location);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                finalName = name;
                // The name is used as given, so an existing file with that name is overwritten.
                File file = new File(location, finalName);
                savedPath = file.getAbsolutePath();
                fos = new FileOutputStream(savedPath);
                // The format is always PNG, whatever extension the name carries.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Flushes and closes even after a failed compress; errors while closing are only
                // printed.
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fos = null;
                }
            }
        } else {
            Log.d(tag, "checkSaveLocationExists=false");
        }

        return savedPath;
    }

    /**
     * Saving runs on a new background thread, so this returns before the file exists. A null
     * bitmap instead sets the stored splash path to an empty string.
     */
    public static void saveSplashImage(final Context context, final String name, final Bitmap bitmap) {
        if (bitmap != null) {
            // 保存图片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The media scan is requested for the directory before the file is written.
                    AssetUtils.notifyMediaScan("file://" + StoragePaths.splashDir);
                    saveBitmap(StoragePaths.splashDir, name + ".png", bitmap);
                    // The stored path is rebuilt from the directory and name rather than taken
                    // from saveBitmap's return value, so it is stored whatever that call returned.
                    String splashpath = StoragePaths.splashDir + "/" + name + ".png";
                    CacheUtils.put(context, "splashpath", splashpath);
                }
            }).start();

        } else {
            CacheUtils.put(context, "splashpath", "");
        }
    }

    /**
     * Removes splashDir/name.png, the same path saveSplashImage writes; nothing happens when that
     * path is absent or is a directory.
     */
    public static void deleteImage(String name) {
        File file = new File(StoragePaths.splashDir + "/" + name + ".png");
        if (file.isFile()) {
            file.delete();
        }
        file.exists();
    }


    /**
     * Decodes an image downsampled so its longer side lands near 200px, then rotates it upright
     * according to its EXIF orientation. Returns null for an empty path or an undecodable file.
     */
    public static Bitmap loadScaledBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first pass reads only the dimensions into opt without allocating pixels; the flag is
        // then reset so the second decode loads the image.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inJustDecodeBounds = false;

        // 获取图片的宽高
        int pictureWidth = opt.outWidth;
        int pictureHeight = opt.outHeight;
        float max = 200;
        int scalex = 1;
        // The factor is the longer side divided by 200, truncated; e.g. 1000x600 gives 5, while a
        // 300x300 square matches neither branch and keeps 1.
        if (pictureWidth > pictureHeight && pictureWidth > max) {
            scalex = (int) (opt.outWidth / max);
        } else if (pictureWidth < pictureHeight && pictureHeight > max) {
            scalex = (int) (opt.outHeight / max);
        }
        opt.inSampleSize = scalex > 0 ? scalex : 1;

        Bitmap btp = BitmapFactory.decodeFile(path, opt);
        if (btp == null) {
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // Returns -1 when the tag is missing; that value, and any other besides the three
            // rotations, leaves rotate at 0.
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            int rotate = 0;
            int pwidth = btp.getWidth();
            int pheight = btp.getHeight();

            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
                pwidth = btp.getHeight();
                pheight = btp.getWidth();
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
                pwidth = btp.getHeight();
                pheight = btp.getWidth();
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // Produces a rotated copy; with rotate 0 this still creates a new bitmap. If reading
            // EXIF throws an IOException, the unrotated decode is returned.
            btp = Bitmap.createBitmap(btp, 0, 0, btp.getWidth(), btp.getHeight(), matrix, true);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return btp;
    }

    /**
     * Reads the whole file into memory in 1000-byte chunks; returns null for a null file or when
     * an IOException occurs.
     */
    public static byte[] readFileBytes(File file) {
        byte[] buff = null;
        if (file != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                byte[] b = new byte[1000];
                int n;
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                fis.close();
                bos.close();
                buff = bos.toByteArray();
            } catch (IOException e) {
                try {
                    fis.close();
                } catch (Exception e2) {
                }
            }
        }
        return buff;
    }

    /**
     * Decodes the file at full size; returns null if the file is missing, decoding fails or memory
     * runs out.
     */
    public static Bitmap readBitmapFile(File file) {
        Bitmap bitmap = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * 加载一张图片，返回 RGB565的 bitmap
     */
    public static Bitmap decodeResource(Context context, int id) {
        // Uses the same RGB_565 and purgeable options as decodeFileRgb565, but reads a raw
        // resource stream by id. The stream is closed after decoding, and errors while closing are
        // ignored.
        Bitmap bmp = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;// 默认是Bitmap.Config.ARGB_8888
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(id);
        bmp = BitmapFactory.decodeStream(is, null, opts);
        try {
            is.close();
        } catch (IOException e) {
        }

        return bmp;
    }

    /**
     * Decides only by the path's extension, case-insensitively, through AssetUtils; file contents
     * are not inspected, and an empty path gives false.
     */
    public static boolean isGif(String localPath) {
        if (!TextUtils.isEmpty(localPath)) {
            String ext = AssetUtils.getFileExtension(localPath);
            if ("gif".equalsIgnoreCase(ext)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Downsamples images wider or taller than 1024px and saves the result under
     * StoragePaths.sendDir, named by the MD5 of the source path, returning that new path. Smaller
     * images return the original path.
     */
    public static String compressLargeImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 读取图片尺寸
        // With inJustDecodeBounds set, this returns null and fills only outWidth and outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        try {
            if (imgWidth > 1024) {
                //比例压缩
                int be = 1;//be=1表示不缩放

                // The sample size is the longer side divided by 1024, truncated; e.g. 3000x2000
                // gives 2, while 1500x800 gives 1 and is saved without shrinking.
                if (imgWidth > imgHeight) {
                    //表示宽度比高度大
                    be = imgWidth / 1024;
                } else {
                    be = imgHeight / 1024;
                }
                options.inSampleSize = be;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                String fileName = AppUtils.md5(imagePath) + ".jpg";
                saveBitmap(StoragePaths.sendDir, fileName, bitmap);
                return StoragePaths.sendDir + fileName;
            } else if (imgHeight > 1024) {
                int be = imgHeight / 1024;
                options.inSampleSize = be;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                String fileName = AppUtils.md5(imagePath) + ".jpg";
                saveBitmap(StoragePaths.sendDir, fileName, bitmap);
                return StoragePaths.sendDir + fileName;
            } else {
                // The full image is decoded here and then recycled in finally; the returned path
                // is the unchanged input.
                bitmap = BitmapFactory.decodeFile(imagePath);
            }
        } finally {
            // In the two larger branches this runs after saveBitmap has written the file, so
            // recycling does not affect the saved copy.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return imagePath;
    }
}
