/*
 * A RelativeLayout holding a single ImageView that plays the loading_anim_ frames through
 * ImageAnimator. Construction starts playback, and the second callback passed by startLoop calls
 * startLoop again, so each time ImageAnimator runs that callback, playback begins anew.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LoopImageView extends RelativeLayout {

	private View rootView;
	private ImageView imageView;

	public LoopImageView(Context context) {
		super(context);
		init(context);
	}

	public LoopImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LoopImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		// Inflated with a null parent and attached by addView, so the XML root's layout params are
		// not applied.
		rootView = LayoutInflater.from(context).inflate(R.layout.loop_imageview, null);
		imageView = (ImageView) rootView.findViewById(R.id.loopImage);
		addView(rootView);
		
		startLoop();
	}
	
	
	public void startLoop() {
		// The first callback does nothing, while the second re-enters this method to restart the
		// frames; the false flag is passed through unchanged.
		ImageAnimator.loadAnimationFrames(R.drawable.loading_anim_, imageView, new Runnable() {
			
			@Override
			public void run() {
			}
		}, new Runnable() {
			
			@Override
			public void run() {
				startLoop();
			}
		}, false);
	}
}
