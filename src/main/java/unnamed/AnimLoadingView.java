/*
 * A RelativeLayout that inflates the loading_view layout, gives its BaseAnimView child 61 drawable
 * frames and starts it, so the animation runs as soon as the view is constructed. All three
 * constructors store the context before calling init, because init reads that field to inflate the
 * layout. startAnimation, stopAnimation, getAnimationState and setVisibility all forward to the
 * same animView, so showing or hiding this view also starts or stops the animation.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvetia.android.widget.BaseAnimView;

public class AnimLoadingView extends RelativeLayout {

	private View rootView;
	/**
	 * Kept because init() inflates through it; each constructor assigns it after super() and
	 * before init().
	 */
	private Context context;
	private BaseAnimView animView;
	private View overlay;

	public AnimLoadingView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AnimLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public AnimLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		// The layout is inflated with a null parent and then attached by addView below, so the XML
		// root's layout params are not applied and the parent's default params are used instead.
		rootView = LayoutInflater.from(context).inflate(R.layout.loading_view,
				null);
		animView = (BaseAnimView) rootView.findViewById(R.id.animview);
		// The array lists loading_1 through loading_61 in ascending order and is handed over
		// before start() on the next line; to add a frame, extend this array.
		animView.setResources(new int[] { R.drawable.loading_1,
				R.drawable.loading_2, R.drawable.loading_3, R.drawable.loading_4,
				R.drawable.loading_5, R.drawable.loading_6, R.drawable.loading_7,
				R.drawable.loading_8,R.drawable.loading_9,R.drawable.loading_10,
				R.drawable.loading_11,R.drawable.loading_12,R.drawable.loading_13,
				R.drawable.loading_14,R.drawable.loading_15,R.drawable.loading_16,
				R.drawable.loading_17,R.drawable.loading_18,R.drawable.loading_19,
				R.drawable.loading_20,R.drawable.loading_21,R.drawable.loading_22,
				R.drawable.loading_23,R.drawable.loading_24,R.drawable.loading_25,
				R.drawable.loading_26,R.drawable.loading_27,R.drawable.loading_28,
				R.drawable.loading_29,R.drawable.loading_30,R.drawable.loading_31,
				R.drawable.loading_32,R.drawable.loading_33,R.drawable.loading_34,
				R.drawable.loading_35,R.drawable.loading_36,R.drawable.loading_37,
				R.drawable.loading_38,R.drawable.loading_39,R.drawable.loading_40,
				R.drawable.loading_41,R.drawable.loading_42,R.drawable.loading_43,
				R.drawable.loading_44,R.drawable.loading_45,R.drawable.loading_46,
				R.drawable.loading_47,R.drawable.loading_48,R.drawable.loading_49,
				R.drawable.loading_50,R.drawable.loading_51,R.drawable.loading_52,
				R.drawable.loading_53,R.drawable.loading_54,R.drawable.loading_55,
				R.drawable.loading_56,R.drawable.loading_57,R.drawable.loading_58,
				R.drawable.loading_59,R.drawable.loading_60,R.drawable.loading_61

		});
		animView.start();
		addView(rootView);

	}

	public void stopAnimation() {
		animView.stop();
	}

	public void startAnimation() {
		animView.start();
	}
	
	/**
	 * Reports the child's state as is; this class keeps no running flag of its own.
	 */
	public boolean getAnimationState(){
		return animView.getAnimationState();
	}

	@Override
	public void setVisibility(int visibility) {
		// The superclass call comes first so the visibility itself always changes. Any value other
		// than VISIBLE, whether INVISIBLE or GONE, stops the animation.
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE)
			animView.start();
		else
			animView.stop();
	}
}
