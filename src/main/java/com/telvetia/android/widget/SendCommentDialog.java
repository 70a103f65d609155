/*
 * Shows a comment input as a DialogFragment. The constructors record the item and group and, for a
 * reply, the target id and user. onCreateDialog builds a dimmed, full-width bottom window around
 * an EditText and a send TextView. A tap on send disables the button and runs submitComment, which
 * refuses blank text and text containing a script tag fragment. Otherwise it calls postComment,
 * which sends the comment through CommentApi on an IO thread and handles the result on the main
 * thread. There the button is re-enabled and the CommentListener hears of success or failure; an
 * invalid token instead posts a failed-login event on EventBus.
 */
package com.telvetia.android.widget;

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
import unnamed.CommentApi;
import unnamed.ResultCallback;
import unnamed.EmptyUtils;
import unnamed.UserSession;

/**
 * SendCommentDialog 发表评论的Dialog
 */
public class SendCommentDialog extends DialogFragment {
    /**
     * Set through setListener and possibly null; both result callbacks check it before use.
     */
    public CommentListener listener;
    private EditText editText;
    private TextView sendButton;
    /**
     * Defaults to an empty string, so the three-argument constructor yields a top-level comment.
     * Reply mode needs both replyId and replyUser to be non-empty.
     */
    private String replyId="";
    /**
     * Given by the argument constructors; used for the toast, the UserSession lookups and the
     * ResultCallback.
     */
    private Context context;
    private String itemId;
    private String groupId;
    private String replyUser;

    public SendCommentDialog() {
    }

    @SuppressLint("ValidFragment")
    public SendCommentDialog(Context context, String itemId,String groupId) {
        this.context = context;
        this.itemId = itemId;
        this.groupId=groupId;
    }

    @SuppressLint("ValidFragment")
    public SendCommentDialog(Context context, String itemId, String replyId, String replyUser,String groupId) {
        this.context = context;
        this.itemId = itemId;
        this.replyId = replyId;
        this.replyUser = replyUser;
        this.groupId=groupId;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.customDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  //设置无标题样式

        View view = View.inflate(getActivity(), R.layout.layout_comment, null);
        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Together with the customDialog style, these settings pin the dialog to the bottom edge
        // at full width and dim the content behind it to half.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.alpha = 1.0f;
        layoutParams.dimAmount = 0.5f;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        editText = (EditText) view.findViewById(R.id.comment_et);
        sendButton = (TextView) view.findViewById(R.id.comment_send_tv);
        // For example, replyId "42" with replyUser "u1" gives the hint 回复：@u1, while an empty
        // replyId falls back to the general hint.
        if (EmptyUtils.isNotEmpty(replyId) && EmptyUtils.isNotEmpty(replyUser)) {
            editText.setHint("回复：@" + replyUser);
        } else {
            editText.setHint("我来神评论");
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The background switches as soon as there is one character, spaces included.
                // Blank text is only refused later, in submitComment.
                if (s.length() > 0) {
                    sendButton.setBackgroundResource(R.drawable.commend_send_button_selector);
                } else {
                    sendButton.setBackgroundResource(R.drawable.commend_send_bg);
                }

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first blocks repeat taps while a request runs. The blank
                // and filtered paths, and the success and failure callbacks, make it clickable
                // again.
                sendButton.setClickable(false);
                submitComment();
            }
        });


        // Created on the thread running onCreateDialog, so hideKeyboard runs on that thread's
        // looper 200 ms after the dialog is dismissed.
        final Handler handler = new Handler();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard();
                    }
                }, 200);
            }
        });

        return dialog;
    }

    private void submitComment() {
        String content = editText.getText().toString();
        // Whitespace-only input counts as empty: "   " trims to length 0, so the toast shows and
        // nothing is sent.
        if (content.trim().length() == 0) {
            Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
            sendButton.setClickable(true);
        } else {
            // Matching on a lower-cased copy catches any letter case, so "<SCRIPT>" becomes
            // "<script>". Such text is wiped from the field and not posted.
            String lowerStr = content.toLowerCase();
            if (lowerStr.contains("<script") || lowerStr.contains("script>")) {
                editText.setText("");
                sendButton.setClickable(true);
            } else {
                postComment();
            }
        }
    }

    //post评论
    private void postComment() {
        // Reads the field again instead of taking the text from submitComment. It is final so the
        // failure callback can build the text it reports.
        final String content = editText.getText().toString();
        String userId = UserSession.getUid(context);
        String token = UserSession.getToken(context);

        // Subscribes asynchronously; the listener hears of the result in the callbacks, once the
        // server answers.
        CommentApi.postComment(itemId, userId, token, content, replyId,groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<BackCommentBean>(context) {
                    @Override
                    public void onSuccess(BackCommentBean backCommentBean) {
                        // The field is cleared on success. A null bean leaves the listener
                        // uncalled.
                        sendButton.setClickable(true);
                        editText.setText("");
                            if (listener != null && backCommentBean != null) {
                                    listener.onCommentSuccess(backCommentBean);
                            }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        sendButton.setClickable(true);
                        // Passes the text prefixed with "@ user:" when replying.
                        if (listener != null) {
                            String failedContent = content;
                            if (EmptyUtils.isNotEmpty(replyId) && EmptyUtils.isNotEmpty(replyUser)) {
                                // For example, replyUser "u1" and content "hi" give "@ u1:hi".
                                failedContent = "@ " + replyUser + ":" + content;
                            }
                            listener.onCommentFailed(failedContent);
                        }
                    }

                    @Override
                    public void onTokenInvalid(String s) {
                        super.onTokenInvalid(s);
                        // An invalid token is not reported to the listener. Instead, a
                        // LoginResponseBean marked as failed goes to the default EventBus.
                        LoginResponseBean responseBean = new LoginResponseBean();
                        responseBean.setSucessLogin(false);
                        EventBus.getDefault().post(responseBean);
                    }
                });
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }
    /**
     * Hides the soft keyboard for the view that has focus in the host activity. If there is no
     * activity or no focused view, the NullPointerException is caught and the call does nothing.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (NullPointerException e){

        }
    }

        /*评论的回调，供外部调用*/
    public interface CommentListener {
        /**
         * Called on the main thread with the non-null response after a successful post.
         */
        public void onCommentSuccess(BackCommentBean backCommentBean);

        /**
         * Receives the text that was not posted, prefixed with the reply target in reply mode.
         */
        public void onCommentFailed(String failedContent);
    }

}
