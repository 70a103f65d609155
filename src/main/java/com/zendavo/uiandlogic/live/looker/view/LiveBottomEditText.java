/*
 * An input bar for a live room. A toggle button switches between plain chat and paid danmu mode,
 * and a send button posts the trimmed text through LinkHostApi to the current room's anchor.
 * sendMessage allows at most one send per 1500 ms. In danmu mode it takes one unit from the wallet
 * in payInfo when the user is not a VIP, or when the VIP's last reported free count is zero. If
 * that balance is missing or below 1, it shows a recharge dialog and does not send. The reply to a
 * send updates lastRemainingCount, which the next danmu send reads to decide whether to charge.
 */
package com.zendavo.uiandlogic.live.looker.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavo.uiandlogic.live.looker.LookerActivity;
import com.zendavo.uiandlogic.pay.WalletRechargeActivity;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.ConfirmDialog;
import unnamed.LinkHostApi;
import unnamed.LiveDataManager;
import com.telvetia.android.R;
import unnamed.Logger;
import unnamed.PayInfo;
import unnamed.SendResult;
import unnamed.UserSession;

/**
 * description:直播间底部输入栏
 **/
public class LiveBottomEditText extends LinearLayout implements View.OnClickListener{

    private static final String TAG = "LiveBottomEditText";


    /**
     * Kept for inflating, toasts, the recharge dialog and starting the recharge activity.
     */
    private Context context;

    private ImageView danmuButton;
    private EditText inputView;

    private TextView sendButton;
    /**
     * Starts false, so the bar opens in plain chat mode; only the danmu button flips it.
     */
    private boolean danmuEnabled;

    /**
     * -1 means no reply has set it yet. A VIP is charged only when this is exactly 0, so a VIP's
     * danmu sends are not charged here until a reply reports 0. Example: a reply with
     * remainingCount 3 stores 3 and no charge is made; after a reply of 0, the next danmu send
     * costs one unit.
     */
    private int lastRemainingCount = -1;

    /**
     * Starts at 0, so the first send always passes the 1500 ms check.
     */
    private long lastSendTime;

    public LiveBottomEditText(Context context) {
        this(context,null);
    }

    public LiveBottomEditText(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LiveBottomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context =context;
        initViews();
    }



    /**
     * description：初始化视图
     */
    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        // Inflating with this view as parent attaches the layout, so the findViewById calls that
        // follow search it.
        inflate(context, R.layout.yaobosdk_view_live_bottom_edittext,this);
        danmuButton = findViewById(R.id.iv_danmu);
        danmuButton.setOnClickListener(this);
        inputView=this.findViewById(R.id.edit_content);
        sendButton=findViewById(R.id.img_send);
        sendButton.setOnClickListener(this);
        // Applies the off state (closed icon, chat hint, no practical length cap) before any
        // click.
        updateDanmuState();
    }

    /**
     * Blank or whitespace-only text clears the field and shows a toast. With no current room
     * nothing happens and the typed text stays.
     */
    private void sendMessage() {
        if(!TextUtils.isEmpty(inputView.getText().toString().trim())){
            if(LiveDataManager.getInstance().getCurrentRoom()!=null){
                // Example: last send at t=10000, new tap at t=11000, gap 1000 ≤ 1500, so it shows
                // "too fast"; a tap at t=11600 passes. The time is stored before the charge check,
                // so a send stopped by the recharge dialog still starts a new 1500 ms window.
                if(System.currentTimeMillis() - lastSendTime > 1500){//发的频率限制，防止刷屏
                    lastSendTime = System.currentTimeMillis();
                    String data = inputView.getText().toString().trim();
                    if(danmuEnabled){//控制发的是否是弹幕
                        // A VIP pays only once the free count from the last reply is 0; a non-VIP
                        // always pays.
                        boolean needConsumPriviledge =
                                (UserSession.getVipLevel() > 0) //当前是VIP
                                        ? (lastRemainingCount==0)//如果是vip，看看剩余免费数用完了没
                                        : true;//如果不是vip，直接需要特权了
                        if(needConsumPriviledge){//如果需要消耗特权
                            // The unit is taken from the in-memory wallet before the request goes
                            // out. A null payInfo or wallet, or a balance under 1, goes to the
                            // dialog branch.
                            if(payInfo!=null&&payInfo.wallet!=null&&payInfo.wallet.getBalance()>=1){
                                if(payInfo.wallet!=null){
                                    payInfo.wallet.setBalance(payInfo.wallet.getBalance()-1);
                                }
                            }else{
                                // The dialog is built once and reused. Confirm opens
                                // WalletRechargeActivity, cancel dismisses it. The return leaves
                                // the text in the field and sends nothing.
                                if(dialog==null){
                                    dialog=new ConfirmDialog(context);
                                    dialog.setPositiveButton("去充值", new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm(Dialog dialog) {
                                            context.startActivity(new Intent(context,WalletRechargeActivity.class));
                                        }
                                    }).setNegativeButton("取消", new ConfirmDialog.CancelListener() {
                                        @Override
                                        public void onCancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }).setMessage("余额不足啦，赶紧去充值");
                                }
                                dialog.show();
                                return;
                            }//否则可以消耗
                        }
                        // Only danmu sends hide the bar and toggle the keyboard; the keyboard is
                        // toggled only when the context is a LookerActivity.
                        setVisibility(View.GONE);//收键盘
                        inputView.setText("");//清空聊天框
                        if(context instanceof LookerActivity){
                            ((LookerActivity)context).toggleKeyboard();
                        }
                    }
                    // Type 1 marks danmu and 0 plain chat. data was captured before the field was
                    // cleared above, so the danmu path still sends the text. The request is
                    // asynchronous and failures are ignored.
                    LinkHostApi.sendMessage(LiveDataManager.getInstance().getCurrentRoom().anchor.id, danmuEnabled ? 1 : 0, data, new ApiCallback<SendResult>() {
                        @Override
                        public void onSuccess(SendResult data) {
                            Logger.d(TAG,"发送成功 ");
                            if (context != null) {
                                // Skips the toast once an Activity context is finishing; a
                                // non-Activity context always goes on.
                                if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                                    if (data != null) {
                                        try {
                                            if (UserSession.getVipLevel() > 0) {
                                                // Only VIP danmu sends whose count changed toast and
                                                // update lastRemainingCount, so the same count is
                                                // not announced twice.
                                                if(lastRemainingCount!=data.remainingCount && danmuEnabled) {
                                                    Toast.makeText(context, "10条免费飘屏，当前剩余" + data.remainingCount + "条", Toast.LENGTH_SHORT).show();
                                                    lastRemainingCount = data.remainingCount;
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(ApiError error, int code, String msg, SendResult data) {

                        }
                    });
                    // Cleared as soon as the request is issued, without waiting for its result.
                    inputView.setText("");
                }else{
                    Toast.makeText(context, "你发的太快了", Toast.LENGTH_SHORT).show();
                }
            }

        }else{
            inputView.setText("");
            Toast.makeText(context, "不能发送空白消息", Toast.LENGTH_SHORT).show();
        }
    }

    ConfirmDialog dialog;

    PayInfo payInfo;

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * Danmu mode caps input at 20 characters; chat mode uses Integer.MAX_VALUE as its cap. The
     * field is emptied on every switch, so no text typed under one limit remains under the other.
     */
    private void updateDanmuState() {
        if (danmuEnabled) {
            danmuButton.setImageResource(R.drawable.yaobosdk_r_android_live_danmu_open);
            inputView.setHint("飘屏弹幕撩主播，1星钻/条");
            inputView.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(20)
            });
        } else {
            danmuButton.setImageResource(R.drawable.yaobosdk_r_android_live_danmu_close);
            inputView.setHint("也许一个Hi就能成功撩到主播~");
            inputView.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(Integer.MAX_VALUE)
            });
        }
        inputView.setText("");
    }

    @Override
    public void onClick(View v) {
        // Each tap flips the mode and reapplies icon, hint and length filter.
        if (v.getId() == R.id.iv_danmu) {
            danmuEnabled = !danmuEnabled;
            updateDanmuState();
        }
        else if(v.getId()==R.id.img_send){
            sendMessage();//发送聊天
        }
    }

    /**
     * Returns the live input field itself, so a caller's changes act on this bar.
     */
    public EditText getContentView() {
        return inputView;
    }
}
