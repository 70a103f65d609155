/*
 * Plays frame lists declared as item elements of an XML resource in an ImageView, in two ways.
 * loadAnimationFrames reads raw bytes on a worker thread and posts them to the main thread, and
 * showFrame then chains itself: a delayed Handler post ends each frame while a second thread
 * decodes the next. loadAnimation instead decodes every frame on the calling thread into an
 * AnimationDrawable and steps through it with showAnimationFrame. Both chains stop, without
 * running endAnimation, once the ImageView shows a drawable other than the current frame's.
 */
package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Animates ImageView by displaying images from an XML resource.
 * loadAnimationFrames keeps the frame data as bytes and decodes one frame
 * ahead, recycling the bitmap of the previous frame.
 */
public class ImageAnimator {
    /**
     * Called on the main thread with the parsed frames, which may be partial if parsing failed.
     */
    public interface FramesCallback {
        void onFramesLoaded(List<AnimationFrame> frames);
    }

    /**
     * 加载动画帧并在ImageView中逐帧播放。
     * 
     * @param arrayRes
     *            XML资源，其中的item元素带有drawable和duration属性
     * @param imageView
     *            播放动画的ImageView
     * @param startAnimation
     *            帧加载完成、开始播放前运行的Runnable，可为null
     * @param endAnimation
     *            动画结束时运行的Runnable，可为null
     * @param loop
     *            为true且endAnimation不为null时循环播放，否则结束时运行endAnimation
     */
    public static void loadAnimationFrames(int arrayRes, final ImageView imageView,
            final Runnable startAnimation, final Runnable endAnimation, final boolean loop) {
        loadFrames(arrayRes, imageView.getContext(), new FramesCallback() {
            @Override
            public void onFramesLoaded(List<AnimationFrame> frames) {
                if (startAnimation != null)
                    startAnimation.run();
                playFrames(frames, imageView, endAnimation, loop);
            }
        });
    }

    private static void loadFrames(int arrayRes, final Context context,
            final FramesCallback callback) {
        loadFramesAsync(arrayRes, context, callback);
    }

    private static void loadFramesAsync(final int arrayRes, final Context context,
            final FramesCallback callback) {
        // Parsing and resource reads happen off the main thread; the frame list is then posted to
        // the context's main looper, so the callback can touch views.
        new Thread(new Runnable() {
            public void run() {
                ArrayList<AnimationFrame> frames = new ArrayList<AnimationFrame>();
                try {
                    XmlResourceParser parser = context.getResources().getXml(arrayRes);
                    int eventType = parser.getEventType();
                    while (eventType != XmlResourceParser.END_DOCUMENT) {
                        if (eventType == XmlResourceParser.START_DOCUMENT) {
                        } else if (eventType == XmlResourceParser.START_TAG) {
                            String name = parser.getName();
                            // Only item start tags produce frames; other tags and events are
                            // stepped over.
                            if (name.equals("item")) {
                                byte[] imageData = null;
                                // Duration in milliseconds, 20 when the item has no integer
                                // duration attribute.
                                int duration = 20;
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (parser.getAttributeName(i).equals("drawable")) {
                                        // The attribute value's first character is dropped and the
                                        // rest parsed as a decimal resource id; that resource's
                                        // bytes are kept undecoded.
                                        int resId = Integer.parseInt(parser.getAttributeValue(i)
                                                .substring(1));
                                        imageData = IOUtils.toByteArray(context.getResources()
                                                .openRawResource(resId));
                                    } else if (parser.getAttributeName(i).equals("duration")) {
                                        duration = parser.getAttributeIntValue(i, 20);
                                    }
                                }
                                AnimationFrame frame = new AnimationFrame();
                                frame.data = imageData;
                                frame.duration = duration;
                                frames.add(frame);
                            }
                        }

                        eventType = parser.next();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                // Frames parsed before an IOException or XmlPullParserException are still
                // delivered.
                final ArrayList<AnimationFrame> finalFrames = frames;
                new Handler(context.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (callback != null)
                            callback.onFramesLoaded(finalFrames);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts from index 0, which is also how a loop restarts.
     */
    private static void playFrames(List<AnimationFrame> frames, ImageView imageView,
            Runnable endAnimation, boolean loop) {
        showFrame(frames, imageView, endAnimation, 0, loop);
    }

    private static void showFrame(final List<AnimationFrame> frames, final ImageView imageView,
            final Runnable endAnimation, final int index, final boolean loop) {
        final AnimationFrame currentFrame = frames.get(index);
        // Frame 0 is decoded here on the main thread because no earlier step decoded it; later
        // frames were decoded ahead by the previous showFrame's thread.
        if (index == 0) {
            // The last frame of an earlier pass was shown without a next call to reset it.
            frames.get(frames.size() - 1).loaded = false;
            currentFrame.drawable = new BitmapDrawable(imageView.getContext().getResources(),
                    BitmapFactory.decodeByteArray(currentFrame.data, 0, currentFrame.data.length));
        } else {
            // Once the current frame is set, the previous frame's bitmap is recycled and its
            // drawable dropped, so a later pass decodes it again.
            AnimationFrame previousFrame = frames.get(index - 1);
            ((BitmapDrawable) previousFrame.drawable).getBitmap().recycle();
            previousFrame.drawable = null;
            previousFrame.loaded = false;
        }
        imageView.setImageDrawable(currentFrame.drawable);
        // The delay and the decode below both report on the main thread; whichever finishes first
        // sets nextFrame.loaded, and the second sees it set and shows the next frame, so a frame
        // stays up for at least its duration and until its successor is decoded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any other drawable put on the view ends the chain here without running
                // endAnimation.
                if (imageView.getDrawable() == currentFrame.drawable) {
                    if (index + 1 < frames.size()) {
                        AnimationFrame nextFrame = frames.get(index + 1);
                        if (nextFrame.loaded) {
                            showFrame(frames, imageView, endAnimation, index + 1, loop);
                        } else {
                            // try again when the next frame loads.
                            nextFrame.loaded = true;
                        }
                    } else if (endAnimation != null) {
                        if (loop)
                            playFrames(frames, imageView, endAnimation, loop);
                        else
                            endAnimation.run();
                    }
                }
            }
        }, currentFrame.duration);
        // The next frame is decoded at once, alongside the current frame's delay; the last frame
        // starts no decode.
        if (index + 1 < frames.size())
            new Thread(new Runnable() {
                public void run() {
                    final AnimationFrame nextFrame = frames.get(index + 1);
                    // The drawable is written on the worker thread and read on the main thread
                    // after the post.
                    nextFrame.drawable = new BitmapDrawable(imageView.getContext().getResources(),
                            BitmapFactory.decodeByteArray(nextFrame.data, 0, nextFrame.data.length));
                    // The handshake runs on the main thread, like the delay's side.
                    new Handler(imageView.getContext().getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (nextFrame.loaded) {
                                showFrame(frames, imageView, endAnimation, index + 1, loop);
                            } else {
                                nextFrame.loaded = true;
                            }
                        }
                    });
                }
            }).start();
    }

    /**
     * data holds the undecoded image bytes, duration the display time in milliseconds, drawable
     * the decoded frame while it is current or next, and loaded the handshake flag described in
     * showFrame.
     */
    public static class AnimationFrame {
        byte[] data;
        int duration;
        Drawable drawable;
        boolean loaded = false;
    }

    /**
     * Builds an AnimationDrawable from an XML resource and shows its frames
     * one by one in the ImageView.
     * 
     * @param arrayRes
     *            XML resource whose item elements hold drawable and duration
     *            attributes
     * @param imageView
     *            The ImageView that is animated.
     * @param startAnimation
     *            Runnable that runs before the first frame is shown
     * @param endAnimation
     *            Runnable that runs when the last frame has finished
     * @param defaultDuration
     *            the duration of the frames before the first item that
     *            specifies one; after that, the last specified duration is
     *            used
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static void loadAnimation(int arrayRes, final ImageView imageView,
            final Runnable startAnimation, final Runnable endAnimation, int defaultDuration)
            throws IOException, XmlPullParserException {
        // Runs on the calling thread and keeps every decoded bitmap in memory at once; a duration
        // attribute that is not an integer falls back to 66 ms.
        AnimationDrawable animation = new AnimationDrawable();
        XmlResourceParser parser = imageView.getContext().getResources().getXml(arrayRes);
        int eventType = parser.getEventType();
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if (eventType == XmlResourceParser.START_DOCUMENT) {
            } else if (eventType == XmlResourceParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("item")) {
                    Drawable frame = null;
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeName(i).equals("drawable")) {
                            int resId = Integer.parseInt(parser.getAttributeValue(i).substring(1));
                            byte[] imageData = IOUtils.toByteArray(imageView.getContext()
                                    .getResources().openRawResource(resId));
                            frame = new BitmapDrawable(imageView.getContext().getResources(),
                                    BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
                        } else if (parser.getAttributeName(i).equals("duration")) {
                            defaultDuration = parser.getAttributeIntValue(i, 66);
                        }
                    }
                    animation.addFrame(frame, defaultDuration);
                }
            }
            eventType = parser.next();
        }
        if (startAnimation != null)
            startAnimation.run();
        // Frames are shown from index 0 with this class's own Handler timing, not by starting the
        // AnimationDrawable.
        showAnimationFrame(animation, imageView, endAnimation, 0);
    }

    private static void showAnimationFrame(final AnimationDrawable animation,
            final ImageView imageView, final Runnable endAnimation, final int index) {
        final Drawable currentFrame = animation.getFrame(index);
        imageView.setImageDrawable(currentFrame);
        // new Handler() binds to the calling thread's looper, so this chain, like showFrame's,
        // must run on a looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // As in showFrame, the chain ends silently when the view shows another drawable.
                if (imageView.getDrawable() == currentFrame) {
                    if (index + 1 < animation.getNumberOfFrames()) {
                        showAnimationFrame(animation, imageView, endAnimation, index + 1);
                    } else if (endAnimation != null) {
                        endAnimation.run();
                    }
                }
            }
        }, animation.getDuration(index));
    }
}
