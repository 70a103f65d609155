/*
 * A dialog styled with MyLoadingDialog that shows the dialog_loading layout at a size derived from
 * DensityUtils.screenWidth. Its dismiss() closes the dialog first and then notifies an optional
 * DismissListener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.telvetia.android.widget.BaseAnimView;

public class LoadingDialog  extends Dialog {

	private BaseAnimView animView;
	/**
	 * Optional; it stays null until setDismissListener is called.
	 */
	private DismissListener dismissListener;

	public LoadingDialog(Context context) {
		super(context, R.style.MyLoadingDialog);
		initView(context);
	}

    private void initView(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        setContentView(content);
        // The window's current attributes are read, resized and written back; changing them
        // without setAttributes would not take effect.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Size is a fraction of the screen width: a width of 1000 gives 400 by 260.
        params.width = (int) (DensityUtils.screenWidth * 0.4);
        params.height = (int) (DensityUtils.screenWidth * 0.26);
        getWindow().setAttributes(params);
    }
	
	public void setType(int type) {
	}
	 
	public void setMessage(String msg) {
	}



	OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
				
			}
			return false;
		}
	};

	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void dismiss() {
		// The superclass closes the dialog before the listener runs. Dialog.cancel() also goes
		// through dismiss(), so touching outside or pressing back notifies the listener as well.
		super.dismiss();
		if(dismissListener!=null){
			dismissListener.onDismiss();
		}
	}
	
	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	
}
