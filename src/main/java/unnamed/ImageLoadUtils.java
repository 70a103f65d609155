package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telvetia.android.NhxgApplication;

import java.io.File;

/**
 * 图片加载工具类
 */
public class ImageLoadUtils {
	/**
	 * 最近一次异步加载得到的Bitmap，静态引用时存在内存泄露的风险
	 */
	public static Bitmap loadedBitmap = null;

	/**
	 * 获取缓存目录文件
	 */
	@SuppressWarnings("deprecation")
	public static File getCacheFile(Context context) {
		return new File(getCachePath(context));
	}

	/**
	 * 获取缓存目录路径
	 */
	@SuppressWarnings("deprecation")
	public static String getCachePath(Context context) {
		return Glide.getPhotoCacheDir(context).getPath();
	}

	/**
	 * 清除缓存
	 */
	public static void clearCache(final Context context) {
		// clearMemory runs on the calling thread and clearDiskCache on a new thread. The method
		// returns without waiting for it.
		Glide.get(context).clearMemory();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Glide.get(context).clearDiskCache();
			}
		}).start();
	}

	@SuppressWarnings("unused")
	private static void deleteRecursive(File fileOrDirectory) {
		// Children are deleted first, because File.delete fails on a non-empty directory.
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Loads the image at url into the ImageView at the given size. If url is
	 * empty, a default address is used. If transform is set to true, an
	 * additional transformation is applied to the image.
	 * 
	 * @param model
	 *            Not used.
	 * @param imageView
	 *            The View where the image will be set once it is loaded.
	 * @param url
	 *            Address of the image.
	 * @param width
	 *            Width of the loaded image.
	 * @param height
	 *            Height of the loaded image.
	 * @param transform
	 *            If set to true, the image will be transformed.
	 * @param placeholder
	 *            The drawable shown while the image is loading.
	 * @param errorResId
	 *            The drawable to set if the load operation fails.
	 */
	public static void loadImage(Object model, ImageView imageView, String url, int width,
			int height, boolean transform, int placeholder, int errorResId) {
		loadImageInternal(model, imageView, url, width, height, transform, placeholder,
				errorResId);
	}

	/**
	 * 加载图片
	 */
	private static void loadImageInternal(Object model, ImageView imageView, String url,
			int width, int height, boolean transform, int placeholder, int errorResId) {

		// An empty or null url is replaced by a fixed default address, so the request is never
		// built with an empty string.
		if (TextUtils.isEmpty(url)) {
			url = "http://www.baidu.com";
		}

		// The two branches differ only in adding CropCircleBitmapTransformation before the target view is
		// set.
		if (transform) {
			Glide.with(NhxgApplication.getInstance()).load(url)
					.placeholder(placeholder).error(errorResId)
					.override(width, height).centerCrop()
					.transform(new CropCircleBitmapTransformation(NhxgApplication.getInstance()))
					.into(imageView);
		} else {
			Glide.with(NhxgApplication.getInstance()).load(url)
					.placeholder(placeholder).error(errorResId)
					.override(width, height).centerCrop().into(imageView);
		}
	}

	/**
	 * Loads the image at url into the ImageView at the size given by two
	 * dimension resources. If url is empty, a default address is used. If
	 * transform is set to true, an additional transformation is applied to the
	 * image.
	 * 
	 * @param model
	 *            Not used.
	 * @param imageView
	 *            The View where the image will be set once it is loaded.
	 * @param url
	 *            Address of the image.
	 * @param widthRes
	 *            Dimension resource for the width of the image in pixels.
	 * @param heightRes
	 *            Dimension resource for the height of the image in pixels.
	 * @param transform
	 *            If set to true, the image will be transformed.
	 * @param placeholder
	 *            The drawable shown while the image is loading.
	 * @param errorResId
	 *            The drawable to set if the load operation fails.
	 */
	public static void loadImageResized(Object model, ImageView imageView, String url,
			int widthRes, int heightRes, boolean transform, int placeholder, int errorResId) {

		// Dimensions are resolved to pixels through the application's resources, not the view's
		// context.
		Resources r = NhxgApplication.getInstance().getResources();
		int width = r.getDimensionPixelSize(widthRes);
		int height = r.getDimensionPixelSize(heightRes);
		loadImageInternal(model, imageView, url, width, height, transform, placeholder, errorResId);
	}

	/**
	 * Loads the image at url into the ImageView. If url is empty, a default
	 * address is used. If transform is set to true, an additional
	 * transformation is applied to the image. GIF addresses are loaded
	 * differently from other images.
	 * 
	 * @param imageView
	 *            The View where the image will be set.
	 * @param url
	 *            Address of the image.
	 * @param placeholder
	 *            The drawable shown while loading; not set if 0.
	 * @param errorResId
	 *            The drawable to set if the load operation fails; not set if
	 *            0.
	 * @param transform
	 *            If set to true, the image will be transformed.
	 */
	public static void loadImageTransformed(ImageView imageView, String url, int placeholder,
			int errorResId, boolean transform) {
		if (TextUtils.isEmpty(url)) {
			url = "http://www.baidu.com";
		}

		DrawableTypeRequest<String> request = Glide.with(NhxgApplication.getInstance()).load(url);

		// Unlike loadImageInternal, centerCrop() is applied only when transform is false.
		if (transform) {
			request.transform(new CropCircleBitmapTransformation(NhxgApplication.getInstance()));
		} else {
			request.centerCrop();
		}

		if (placeholder != 0) {
			request.placeholder(placeholder);
		}
		if (errorResId != 0) {
			request.error(errorResId);
		}
		// GIF urls, as judged by BitmapUtils.isGif, take asGif() instead of asBitmap().
		if (BitmapUtils.isGif(url)) {
			request.asGif();
		} else {
			request.asBitmap();
		}

		request.into(imageView);
	}

	/**
	 * Loads the image at url into the ImageView with the cache strategy
	 * DiskCacheStrategy.ALL. If url is empty, a default address is used. GIF addresses are
	 * loaded differently from other images.
	 * 
	 * @param imageView
	 *            The View where the image will be set once it's loaded.
	 * @param url
	 *            Address of the image.
	 * @param placeholder
	 *            The drawable shown while loading; not set if 0.
	 * @param errorResId
	 *            The drawable to set if the load operation fails; not set if
	 *            0.
	 */
	public static void loadImageCached(ImageView imageView, String url, int placeholder,
			int errorResId) {
		if (TextUtils.isEmpty(url)) {
			url = "http://www.baidu.com";
		}

		DrawableTypeRequest<String> request = Glide.with(NhxgApplication.getInstance()).load(url);
		request.diskCacheStrategy(DiskCacheStrategy.ALL);
		request.dontAnimate();
		if (placeholder != 0) {
			request.placeholder(placeholder);
		}
		if (errorResId != 0) {
			request.error(errorResId);
		}
		request.centerCrop();
		if (BitmapUtils.isGif(url)) {
			request.asGif();
		} else {
			request.asBitmap();
		}
		// into(imageView) comes last, after every option has been set on request.
		request.into(imageView);
	}

	/**
	 * 异步加载Bitmap
	 * 
	 * @param url
	 *            请求图片的url地址
	 * @param imageView
	 *            指定需要读取Bitmap的ImageView
	 * @return 异步读取到的Bitmap，此处存在null的问题，可能读取没有结束Bitmap就已经返回，
	 *         为避免内存泄露，这里不建议直接返回一个Bitmap
	 */
	public static Bitmap loadBitmap(Context context, String url, final ImageView imageView) {
		// loadedBitmap is written only inside the callback, and cleared first so that an earlier
		// request's bitmap is never returned: the value is this request's bitmap if the callback
		// ran before the return, else null.
		loadedBitmap = null;
		Glide.with(context).load(url).asBitmap()
				.into(new SimpleTarget<Bitmap>() {

					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						if (resource != null) {
							imageView.setImageBitmap(resource);
						}

						// A null resource is stored too, replacing the earlier bitmap.
						loadedBitmap = resource;
					}
				});

		return loadedBitmap;
	}

}
