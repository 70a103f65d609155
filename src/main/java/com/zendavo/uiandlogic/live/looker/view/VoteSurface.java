/*
 * Draws floating like icons on a transparent SurfaceView kept above the window. Likes arrive
 * directly through showLike or showPreviousLike, or in batches through enqueueLikes. enqueueLikes
 * expands counts into pendingLikes, and handleMessage drains that list one like per 250 ms tick.
 * Each like becomes a Particle that rises from the bottom with acceleration and sideways wobble,
 * grows in over 16 frames and fades, and is removed at the itemHeight line or when fully
 * transparent. A background thread redraws about every 10 ms while running is true. Once the
 * surface is ready it stops itself when no particles remain, and addParticle starts it again.
 */
package com.zendavo.uiandlogic.live.looker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import unnamed.DisplayUtils;
import com.telvetia.android.R;
import unnamed.SafeHandler;
import unnamed.ViewerCountInfo;

/**
 * Suface 类型的直播间点赞动画的canvas绘制
 * <p/>
 */
public class VoteSurface extends SurfaceView implements SafeHandler.MessageCallback, SurfaceHolder.Callback, Runnable{

    /**
     * Tick that shows one queued like; it is removed before each resend, so at most one is
     * pending.
     */
    private static final int MSG_SHOW_LIKE = 0x01;
    /**
     * Gap between queued likes: a batch of 8 takes about 2 seconds to show.
     */
    private static final int LIKE_DELAY_MS = 250;
    private SurfaceHolder holder;
    private Paint paint;                    // 画笔
    private ArrayList<Bitmap> bitmaps;      // 需要渲染的Bitmap
    /**
     * Loop condition of run(): startThread sets it, while drawParticles, surfaceDestroyed,
     * onDetachedFromWindow and stopDrawing clear it.
     */
    private boolean running;                // 动画的运行状态
    private Thread drawThread;              // 渲染绘图的Thread
    private Canvas canvas;
    /**
     * Synchronized because addParticle adds on the caller's thread while the draw thread reads and
     * removes entries; only single calls are atomic, not a whole pass.
     */
    private List<Particle> particles = Collections.synchronizedList(new ArrayList<Particle>()); // 渲染粒子动画的集合
    private Random random = new Random();
    private long lastSpawnTime = 0;
    /**
     * True only between surfaceCreated and surfaceDestroyed; drawFrame skips the frame otherwise.
     */
    private boolean surfaceReady = false;
    private int itemWidth =0;
    private int itemHeight=0;
    private int xMargin=0;
    /**
     * Shifts the particle band right by baseX - itemWidth, which is 10 dp with the defaults from
     * init.
     */
    public int baseX;
    private String lastPath = "";
    public int extraOffsetY;
    private SafeHandler handler;
    private List<Integer> pendingLikes = new ArrayList<Integer>();

    public VoteSurface(Context context) {
        super(context);
        init();
    }




    /**
     * 初始化属性
     */
    public VoteSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoteSurface(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new SafeHandler(this);
        // 得到 SurfaceHolder 对象
        holder = this.getHolder();
        // 设置回调函数
        holder.addCallback(this);
        // 设置当前surfaceview处于顶层,当前view透明
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        itemWidth = DisplayUtils.dpToPx(140,this.getContext());
        itemHeight = DisplayUtils.dpToPx(150,this.getContext());
        xMargin = DisplayUtils.dpToPx(16,this.getContext());
        baseX = DisplayUtils.dpToPx(150,this.getContext());
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 设置画布 背景透明

        setFocusable(true);
        // Places the surface above the window; with the translucent format, pixels cleared each
        // frame let the content below show through.
        setZOrderOnTop(true);
        loadBitmaps();
        lastPath = "";
        // The thread starts before the surface exists: until surfaceCreated it only polls every 10
        // ms, and with no particles the first frame drawn on a ready surface stops it.
        startThread();
    }

    private void loadBitmaps() {
        bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.yaobosdk_r_android_live_like_1));
        bitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.yaobosdk_r_android_live_like_2));
        bitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.yaobosdk_r_android_live_like_3));
        bitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.yaobosdk_r_android_live_like_4));
        bitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.yaobosdk_r_android_live_like_5));
        bitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.yaobosdk_r_android_live_like_6));
        bitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.yaobosdk_r_android_live_like_7));
        bitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.yaobosdk_r_android_live_like_8));
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 当Surface第一次创建后会调用这个方法
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Dropping the queue also ends the drain: the next MSG_SHOW_LIKE finds the list empty and
        // does not reschedule itself.
        if(visibility!=View.VISIBLE){
            pendingLikes.clear();
        }
    }

    /**
     * 当Surface的状态（大小和格式）发生变化时会调用这个方法
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * 当Surface被摧毁之时调用这个方法
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ends the draw loop after its current pass and drops all particles, so none resume on a
        // later surface.
        running = false;
        surfaceReady = false;
        particles.clear();
    }


    public void reset() {
        if(particles!=null ){
            particles.clear();
        }if(pendingLikes!=null){
            pendingLikes.clear();
        }
        if(handler!=null){
            handler.removeMessages(MSG_SHOW_LIKE);
        }

        startThread();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running=false;
        // With drawThread null, the next startThread creates a new thread without checking whether
        // this one has exited.
        drawThread=null;
        if(handler!=null){
            handler.removeMessages(MSG_SHOW_LIKE);
        }
    }

    /**
     * 绘制每一帧
     */
    public void drawFrame(){
        // 锁定画布
        if(this.surfaceReady==false){
            return;
        }
		try {
		    // A null canvas skips both the drawing and the unlock below.
		    canvas = holder.lockCanvas();
			if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				// 绘制当前的帧动画--粒子特效
				drawParticles(canvas);
			}
		} catch (Exception e) {
		} finally {
            // 解锁画布
            try{
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }catch(Exception e){

            }

		}
    }


    /**
     * 循环绘制这些帧动画
     */
    public void drawParticles(Canvas canvas) {
        // An empty list clears running, so run() exits after this already cleared frame;
        // addParticle restarts it.
        if (particles.size() > 0) {
        } else {
            running = false;
        }
        for (int i = 0; i < particles.size(); i++) {
            try {
                Particle particle = particles.get(i);
                // Removing shifts later entries down, so i-- makes the loop look at the same index
                // again.
                if (particle.getAlpha() <= 0) {
                    particles.remove(i);
                    i--;
                    continue;
                }
                Rect currentRect = particle.getSrcRect();
                Rect updateRect = particle.update();
                if (null == updateRect) {
                    particles.remove(i);
                    i--;
                    continue;
                }
                canvas.drawBitmap(particle.getBitmap(), currentRect, updateRect, particle.getPaint());
            }catch(Exception e){
                // Any failure while handling one particle removes the entry at that index instead
                // of ending the frame.
                particles.remove(i);
                i--;
            }
        }

    }

    /**
     * 添加一个带有动画的粒子
     */
    public void addParticle(Bitmap bitmap) {
        // Checked before adding, so the list can reach 51 particles; further likes are dropped.
        if (particles.size() > 50) {
            return;
        }

        // At most one particle per 10 ms; calls inside that window are dropped, not queued.
        if (System.currentTimeMillis() - lastSpawnTime < 10) {
            return;
        }
        lastSpawnTime = System.currentTimeMillis();
        // Start Y is the view's current height; at height 0, posY starts at 0, already under
        // limitY, so the first update() removes the particle.
        particles.add(new Particle(itemWidth, this.getHeight(), bitmap));
        startThread();
    }

    public void showLike(int id) {

        if(getVisibility() == View.VISIBLE) {
            // With eight bitmaps, id 10 maps to index 2; a negative id gives a negative remainder
            // in Java, which the range check rejects.
            int index = id % bitmaps.size();
            if(index >= 0 && index <= bitmaps.size() - 1) {
                addParticle(bitmaps.get(index));
            }
        }
    }

    public void showPreviousLike(int id) {

        if(getVisibility() == View.VISIBLE) {
            // Ids are shifted down by one: id 1 and id 9 both map to index 0, while id 0 gives -1
            // and is skipped.
            int index = (id - 1) % bitmaps.size();
            if(index >= 0) {
                addParticle(bitmaps.get(index));
            }
        }
    }

    public void enqueueLikes(List<ViewerCountInfo.Entry> likes) {
        if(getVisibility() != View.VISIBLE) {
            return;
        }
        if(likes == null || likes.size() <= 0) {
            return;
        }
        //合并
        List<Integer> realLikeList = new ArrayList<Integer>(likes.size()*2);
        // Expands each entry into count copies of its value, e.g. (value 3, count 2) and (value 5,
        // count 1) become [3, 3, 5]; a count of 0 or less adds nothing.
        for(ViewerCountInfo.Entry entry : likes){
            for(int i=0;i<entry.getCount();i++){
                realLikeList.add(entry.getValue());
            }
        }
        pendingLikes.addAll(realLikeList);
        if(pendingLikes.size()>0) {
            // Each call pushes the next tick 250 ms out, so frequent batches delay the drain.
            handler.removeMessages(MSG_SHOW_LIKE);
            handler.sendEmptyMessageDelayed(MSG_SHOW_LIKE, LIKE_DELAY_MS);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_LIKE:
                if(pendingLikes.size()>0) {
                    // Taken from the end, so [3, 3, 5] shows 5 first, then 3 and 3, one every 250
                    // ms.
                    int id = pendingLikes.remove(pendingLikes.size() - 1);
                    showPreviousLike(id);
                    handler.removeMessages(MSG_SHOW_LIKE);
                    handler.sendEmptyMessageDelayed(MSG_SHOW_LIKE, LIKE_DELAY_MS);
                }
                break;
        }
    }

    /**
     * 开启Thread
     */
    private void startThread() {
        if (!running) {
            running = true;
        }
        // A still-alive thread is not replaced; it keeps looping while it sees running set above.
        if (drawThread == null || !drawThread.isAlive()) {
            drawThread = new Thread(this);
            drawThread.setPriority(Thread.MAX_PRIORITY / 2);
            drawThread.start();
        }
    }

    public void stopDrawing() {
        particles.clear();
        running = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 循环绘制 run
     */
    @Override
    public void run() {
        // Sleeps 10 ms after each frame, so frames come about every 10 ms plus drawing time; an
        // interrupt is logged and the loop continues.
        while (running) {
            drawFrame();
            try {
                Thread.sleep(10); // 每10ms刷新一次
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner, not static: it reads the outer view's baseX, itemWidth, xMargin, itemHeight and
     * random.
     */
    public class Particle {
        private Bitmap bitmap;
        private float acceleration = 0.5f;
        private float velocityY;
        private float posY;
        private float posX;
        private float driftX;
        private int frame;
        private int startX = 0;
        private int startY = 0;
        private int growFrames = 16;
        private int bitmapHeight;
        private int halfWidth;
        private Rect srcRect;
        private Rect dstRect;
        private Paint paint;
        private int alpha = 255;
        /**
         * Alpha lost per frame; from 255 at 2 per frame a particle fades out in 128 frames,
         * roughly 1.3 s at the 10 ms pace.
         */
        private int alphaStep = 2;
        private int wobbleCounter;
        private int wobblePeriod;
        private int maxSpeed = 3;
        private int minX;
        private int maxX;
        private int limitY;

        public Particle(int w, int h, Bitmap bitmap) {
            this.bitmap = bitmap;


            int bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            halfWidth = bitmapWidth / 2;
            // With defaults, w is itemWidth (140 dp), so startX = 70 + (150 - 140) + 16 = 96 dp.
            startX = w / 2 + (baseX - itemWidth) + xMargin; // 点赞动画初始X坐标
            startY = h; // 点赞动画初始Y坐标
            limitY = itemHeight; //点赞动画达到顶部限制Y坐标
            minX = halfWidth + (baseX - itemWidth); // 点赞动画沿X轴移动距离最小值
            maxX = w - halfWidth + (baseX - itemWidth); // 点赞动画沿X轴移动距离最大值
            // nextInt(4) is 0..3, so the first sideways step is 2, 1, 0 or -1 px per frame.
            driftX = (2 - random.nextInt(4)); // 点赞动画沿X轴每帧移动距离
            wobblePeriod = random.nextInt(30) + 30; // 重新随机X轴移动距离前经过的帧数
            posY = startY; // posY 在点赞过程中会不停动态计算并刷新
            posX = startX; // posX 在点赞过程中会不停动态计算并刷新
            srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight); // 设置需要渲染的原始图
            dstRect = new Rect(0, 0, halfWidth, bitmapHeight / 2); // 设置绘制在屏幕上的Rect
            paint = new Paint(); // 设置画笔
            paint.setAntiAlias(true); // 去除锯齿
            velocityY = random.nextFloat(); // 粒子动画沿Y轴产生首次冲量
            // Every branch sets the same values, so a view 600 px tall or less caps speed at 2
            // instead of 3, and alphaStep stays 2.
            if (h <= 600) {
                if (h > 500) {
                    maxSpeed = 2;
                    alphaStep = 2;
                } else if (h > 350) {
                    maxSpeed = 2;
                    alphaStep = 2;
                } else if (h > 300) {
                    maxSpeed = 2;
                    alphaStep = 2;
                } else {
                    maxSpeed = 2;
                    alphaStep = 2;
                }
            }
        }

        /**
         * @return 需要渲染的Bitmap
         */
        public Bitmap getBitmap() {
            return this.bitmap;
        }

        /**
         * @return 画笔paint
         */
        public Paint getPaint() {
            return this.paint;
        }

        /**
         * @return 原始图的Rect
         */
        public Rect getSrcRect() {
            return this.srcRect;
        }

        /**
         * 更新每一帧的渲染状态
         *
         * @return 绘制目标Rect，到达顶部时为null
         */
        public Rect update() {
            posY -= velocityY;
            // Speed can pass maxSpeed by up to one step: from 0.3 it goes 0.8, 1.3, 1.8, 2.3 and
            // then stops rising under a cap of 2.
            if (velocityY < maxSpeed) {
                velocityY += acceleration;
            }
            if (posY < limitY) {
                posY = limitY;
                return null;
            } else {
                posX += driftX;
                // posX moves before the check, so it can sit up to one step outside the band for a
                // frame before the reversed step brings it back.
                if (posX > maxX || posX < minX) {
                    driftX = -driftX;
                } else if (wobbleCounter > wobblePeriod) {
                    driftX = 1 - random.nextFloat() * 2;
                    wobbleCounter = 0;
                }
                wobbleCounter++;
                // Grows around a bottom-centre anchor: at frame 8 of 16, prog is 0.5 and the
                // rectangle is half the bitmap's width and height.
                if (frame < growFrames) {
                    float prog = frame / (float) growFrames;
                    dstRect.left = (int) (posX - (halfWidth * prog));
                    dstRect.right = (int) (posX + (halfWidth * prog));
                    dstRect.top = (int) (posY - (bitmapHeight * prog));
                    dstRect.bottom = (int) posY;
                } else {
                    dstRect.left = (int) (posX - halfWidth);
                    dstRect.right = (int) (posX + halfWidth);
                    dstRect.top = (int) (posY - bitmapHeight);
                    dstRect.bottom = (int) posY;
                }
                frame++;

                updateAlpha();
            }
            return dstRect;
        }

        private int updateAlpha() {
            // Above bitmapHeight the particle fades step by step; at or under it alpha drops
            // straight to 0 and drawParticles removes it on the next frame.
            if ((int) posY > bitmapHeight) {

                alpha = alpha - alphaStep;

                if (alpha < 0) {
                    alpha = 0;
                }
                paint.setAlpha(alpha);

            } else if ((int) posY <= bitmapHeight) {

                alpha = 0;
                paint.setAlpha(alpha);

            }
            return 0;
        }

        public int getAlpha() {
            return alpha;
        }

        public int getFrame() {
            return frame;
        }
    }
}
