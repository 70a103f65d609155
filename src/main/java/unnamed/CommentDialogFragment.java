/*
 * A bottom-anchored dialog fragment where the user writes a new comment or a reply and sends it.
 * onCreateDialog builds the window and wires a text watcher, the send button and a dismiss
 * handler. A click disables the button and runs validateComment, which either re-enables the
 * button and returns or calls submitComment. submitComment posts the text through CommentApi on an
 * IO thread and handles the result on the main thread. The content, target and reply fields are
 * set only by the argument constructors; the no-argument constructor leaves them null and
 * replyToId empty.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetia.android.R;
import com.telvetia.android.bean.BackCommentBean;
import com.telvetia.android.bean.LoginResponseBean;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CommentDialogFragment extends DialogFragment {

	private EditText inputEdit;
	private TextView sendButton;
	private Context context;
	/**
	 * Empty by default, which means a top-level comment. The hint and the reply prefix use reply
	 * mode only when both this and replyToName are non-empty.
	 */
	private String replyToId = "";
	private String replyToName;
	private String contentId;
	private String targetId;
	/**
	 * Public, and also set through setListener; every callback on it is skipped while it is null.
	 */
	public CommentListener listener;
	
	public CommentDialogFragment() {
	}
	
	@SuppressLint("ValidFragment")
	public CommentDialogFragment(Context context,String contentId,String targetId) {
		this.context = context;
		this.contentId = contentId;
		this.targetId = targetId;
	}

	@SuppressLint("ValidFragment")
	public CommentDialogFragment(Context context,String contentId,String replyToId,String replyToName,String targetId) {
		this.context = context;
		this.contentId = contentId;
		this.replyToId = replyToId;
		this.replyToName = replyToName;
		this.targetId = targetId;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(),R.style.MyCommentDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View v = View.inflate(getActivity(), R.layout.comment_dialog, null);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;//背后蒙层透明度;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		inputEdit = (EditText) v.findViewById(R.id.edit_comment_dialog);
		sendButton = (TextView) v.findViewById(R.id.tv_comment_dialog);
		// Both values must be non-empty for reply mode. For example, replyToId "12" with a null
		// name still gets the generic hint.
		if(EmptyUtils.isNotEmpty(replyToId)&&EmptyUtils.isNotEmpty(replyToName)){
			inputEdit.setHint("回复：@"+replyToName);
		}else{
			inputEdit.setHint("我来神评论");
		}
		
		inputEdit.setFocusable(true);
		inputEdit.setFocusableInTouchMode(true);
		inputEdit.requestFocus();
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the button's background changes here; the click handler runs the same way
				// whether or not there is text.
				if (s.length() > 0) {
					sendButton
							.setBackgroundResource(R.drawable.comment_dialog_send_btn_1);
				} else {
					sendButton
							.setBackgroundResource(R.drawable.comment_dialog_send_btn_2);
				}
			}
		});

		// 发表按钮点击事件
		sendButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before validation so that a second tap cannot send the comment twice.
				// It is re-enabled on each validation exit, on success and in onFailure.
				sendButton.setClickable(false);
				validateComment();
			}
		});

		// The Handler is bound to the thread that builds the dialog, so hideKeyboard runs on that
		// thread 200 ms after the dismiss callback.
		final Handler handler = new Handler();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
		        //隐藏软键盘
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CommentDialogFragment.this.hideKeyboard();
					}
				}, 200);
			}
		});

		return dialog;
	}
	
	
	// 检测评论内容是否合法
	private void validateComment() {
		// 读取评论输入框里的内容
		String content = inputEdit.getText().toString();
		// 长度不能为空
		if (content.trim().length() == 0) {
			// Input made only of whitespace also lands here, because the check trims before it
			// measures the length.
			Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
			sendButton.setClickable(true);
			return;
		}

		// 不能包含script标签
		String lowerContent = content.toLowerCase();
		// The check runs on a lowercased copy, so "<SCRIPT" matches as well. Matching input is
		// cleared from the field and no message is shown.
		if (lowerContent.contains("<script")
				|| lowerContent.contains("script>")) {
			inputEdit.setText("");
			sendButton.setClickable(true);
			return;
		}

		// 提交评论
		submitComment();
	}
	
	/**
	 * 提交评论到网络
	 */
	private void submitComment() {
		String commentText = inputEdit.getText().toString();
		// The uid and token come from UserSession. They are sent together with replyToId, which is
		// empty for a top-level comment.
		String uid = UserSession.getUid(context);
		String token = UserSession.getToken(context);

		CommentApi.postComment(contentId, uid, token, commentText, replyToId,targetId)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new ResultCallback<BackCommentBean>(context) {
			@Override
			public void onSuccess(BackCommentBean backComment) {
				// On success the input is cleared, and the listener gets the bean only when both
				// are non-null.
				sendButton.setClickable(true);
				inputEdit.setText("");
				if(listener!=null&&backComment!=null)
					listener.onCommentSuccess(backComment);
			}
			
			@Override
			public void onFailure(Throwable e) {
				super.onFailure(e);
				sendButton.setClickable(true);
			}
			
			@Override
			public void onTokenInvalid(String desc) {
				// After the base handling, a LoginResponseBean marked as failed is posted on the
				// greenrobot EventBus. LoginDialog posts the same signal when a login fails.
				super.onTokenInvalid(desc);
				LoginResponseBean bean = new LoginResponseBean();
				bean.setSucessLogin(false);
				EventBus.getDefault().post(bean);
			}
		});
		
		// This runs right after subscribe() and before any network result arrives, so
		// onCommentReply fires whether or not the post succeeds. For example, with replyToName
		// "abc" and the text "hi", the listener receives "@ abc:hi".
		if(listener!=null){
			String replyToNickName = commentText;
			if(EmptyUtils.isNotEmpty(replyToId)&&EmptyUtils.isNotEmpty(replyToName)){
				replyToNickName = "@ "+replyToName+":"+commentText;
			}
			listener.onCommentReply(replyToNickName);
		}
	}
	
	
	public void setListener(CommentListener listener) {
		this.listener = listener;
	}

	/**
	 * A NullPointerException is swallowed here. It occurs when the delayed call arrives after the
	 * fragment has lost its activity, or when no view has focus.
	 */
	public  void hideKeyboard(){
		try{
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(NullPointerException e){

		}
	}
	
	/**
	 * onCommentSuccess receives the server's comment bean, and onCommentReply receives the display
	 * text built in submitComment.
	 */
	public interface CommentListener{
		void onCommentSuccess(BackCommentBean backComment);
		void onCommentReply(String replyToNickName);
	}
	
}
