/*
 * Lets the user top up the wallet through the Alipay PayTask. The screen shows the balance from
 * LinkHostApi, a one-page pager holding a TYPE_CUSTOM RechargeFragment, and a free amount field.
 * submitRecharge picks a package or the typed amount, creates an order with RechargeApi, and
 * passes the order's "result" string to startPay. startPay runs PayTask off the main thread and
 * hands its answer to payHandler. payHandler toasts the outcome, posts a balance-reload event on
 * success, and finishes the activity. EventBus registration lasts from onCreate to onDestroy.
 */
package com.zendavo.uiandlogic.pay;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zendavo.uiandlogic.live.base.BaseFragmentActivity;
import com.zendavo.views.VLStatedButtonBar;
import com.zendavo.views.VLTitleBar;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.BalanceResponse;
import org.greenrobot.eventbus.EventBus;
import unnamed.InputUtils;
import unnamed.LinkHostApi;
import unnamed.LiveConfig;
import unnamed.LiveEvent;
import com.telvetia.android.R;
import unnamed.Logger;
import unnamed.NumberUtils;
import unnamed.PagerTabAdapter;
import unnamed.PayResult;
import unnamed.RechargeApi;
import unnamed.RechargeItem;
import unnamed.RechargeOrder;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TitleBarUtils;

/**
 * 充值Activity
 *
 *
 */
public class WalletRechargeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView accountNumberView;
    private TextView wechatYaoView;
    private TextView alipayTitle;
    private EditText accountInput;
    private TextView rechargeButton;
    /**
     * Created in initViews before the pager adapter is set. instantiateItem then replaces it with
     * whichever instance the pager actually shows.
     */
    private RechargeFragment rechargeFragment = null;

    private ViewPager.SimpleOnPageChangeListener pageChangeListener
            = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }
    };

    /**
     * A single page that returns the fragment made in initViews. getItem runs only after
     * setAdapter, so that fragment must be created first. After a recreation the pager restores
     * the old fragment without getItem, so the field follows the fragment the pager shows.
     */
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int i) {
            return rechargeFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            rechargeFragment = (RechargeFragment) super.instantiateItem(container, position);
            return rechargeFragment;
        }

        @Override
        public int getCount() {

            return 1;

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yaobosdk_activity_wallet_recharge);

        EventBus.getDefault().register(this);

        initTitleBar();

        initViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    private void initTitleBar() {
        VLTitleBar titleBar = (VLTitleBar) findViewById(R.id.title_bar);
        TitleBarUtils.setBackButton(titleBar, R.string.yaobosdk_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right button opens the recharge history list.
        TitleBarUtils.setRightButton(titleBar, "充值记录", 0xff7d7d7d, 14, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(RechargeListActivity.class);
            }
        });

        TitleBarUtils.setTitle(titleBar, "我的账户", 0xff363948, Color.WHITE);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        accountNumberView = findView(R.id.tv_account_number);
        wechatYaoView = findView(R.id.tv_wallet_wechat_yao);


        alipayTitle = (TextView) findViewById(R.id.tv_title_alipay);

        rechargeFragment = RechargeFragment.newInstance(RechargeFragment.TYPE_CUSTOM);


        // Must run after rechargeFragment is created, because getItem returns that field.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        accountInput = findView(R.id.edit_input_account);
        rechargeButton = findView(R.id.tv_recharge_now);

        rechargeButton.setOnClickListener(this);
        accountInput.setOnClickListener(this);
        // The field's selected state marks the typed amount as the active choice. onClick sets it,
        // and OnMainEvent clears it.
        accountInput.setSelected(false);

        wechatYaoView.setOnClickListener(this);

        loadBalance();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_recharge_now) {
            submitRecharge();
        } else if(id == R.id.edit_input_account) {
            accountInput.requestFocus();
            accountInput.setSelected(true);
            // Passes -1 as the grid selection index. submitRecharge uses the typed amount only
            // when getSelectedItem returns null.
            rechargeFragment.setSelectedIndex(-1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMainEvent(LiveEvent event) {
        if (event != null && !isFinishing()) {
            // 131074 is the same type payHandler posts after a "9000" result, so a successful
            // payment leads to loadBalance here. 131073 hides the keyboard, then deselects and
            // empties the amount field.
            if (event.type == 131073) {
                InputUtils.hideInput(accountInput);
                accountInput.setSelected(false);
                accountInput.setText("");
            } else if (event.type == 131074) {
                loadBalance();
            }
        }
    }

    private void loadBalance() {
        LinkHostApi.getBalance(new ApiCallback<BalanceResponse>() {
            @Override
            public void onSuccess(BalanceResponse response) {
                // A missing or negative balance shows "0". A failed request leaves the shown text
                // unchanged.
                if (response.data != null && response.data.getBalance() >= 0) {
                    accountNumberView.setText(NumberUtils.formatNumber(response.data.getBalance(), 3, ","));
                } else {
                    accountNumberView.setText("0");
                }
            }

            @Override
            public void onFailure(ApiError code, int rc, String message, BalanceResponse response) {

            }
        });
    }

    /**
     * Created without a Looper argument while the activity is built on the main thread, so
     * handleMessage runs there and can touch views and finish the activity.
     */
    private Handler payHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getCode();
                    String msgString = "";
                    // resultStatus 为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                        msgString = "支付成功";
                        Toast.makeText(WalletRechargeActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                            EventBus.getDefault().post(new LiveEvent(131074));

                        } else if(TextUtils.equals(resultStatus, "8000")){
                            msgString = "支付结果确认中";
                            Toast.makeText(WalletRechargeActivity.this, "支付结果确认中", Toast.LENGTH_LONG).show();
                        } else {
                            msgString = "支付失败--resultinfo:"+resultInfo+" errcode:"+resultStatus+" memo:"+payResult.getMemo();
                            Toast.makeText(WalletRechargeActivity.this, "支付失败--resultinfo:"+resultInfo+" errcode:"+resultStatus+" memo:"+payResult.getMemo(), Toast.LENGTH_LONG).show();
                        }

                        Logger.log("yaobosdk_pay", msgString);
                        if (!isFinishing()) {
                            finish();
                        }
                }
                break;
                // Only SDK_PAY_FLAG is sent in this code, but any other message also closes the
                // activity.
                default:
                    if (!isFinishing()) {
                        finish();
                    }
                break;
            }
        }
    };

    /**
     * The what value startPay puts on its message, and the only one handleMessage treats as a
     * payment result.
     */
    private static final int SDK_PAY_FLAG = 1;


    private void startPay(final String payInfo) {
        // 在子线程中调用支付SDK，结果通过 payHandler 回到主线程
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(WalletRechargeActivity.this);
                // pay blocks until the payment flow returns. The raw string it returns is later
                // parsed by PayResult.
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void submitRecharge() {
        // Stays 0 when the field is empty or not a whole number, and 0 is then treated as no
        // input.
        long inputAmount = 0;
        try {
            inputAmount = Long.parseLong(accountInput.getText().toString().toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Only page 0 exists, since getCount returns 1.
        if (viewPager.getCurrentItem() == 0) {
            String productId = "";
            long amount = 0;
            // A selected package always wins over the typed amount. With no package and "200"
            // typed, productId becomes "custom" and amount 20000. "60000" is over the 50000 limit,
            // so it shows the toast and leaves amount at 0. "abc" parses to 0 and asks for an
            // amount.
            RechargeItem selectedItem = rechargeFragment.getSelectedItem();
            if (selectedItem != null) {
                productId = selectedItem.getId();
                amount = selectedItem.getAmount();
            } else if (inputAmount == 0) {
                Toast.makeText(LiveConfig.application, "请输入金额", Toast.LENGTH_SHORT).show();
            } else if (inputAmount > 50000) {
                Toast.makeText(LiveConfig.application, "每次充值上限为50000元人民币", Toast.LENGTH_SHORT).show();
            } else {
                productId = "custom";
                amount = inputAmount * 100;
            }

            // The order is created only when a branch above set both a positive amount and a
            // product id, so each rejected input ends with its toast alone.
            if (amount > 0 && !TextUtils.isEmpty(productId)) {
                RechargeApi.createOrder(productId, amount, new ApiCallback<RechargeOrder>() {
                    @Override
                    public void onSuccess(RechargeOrder response) {
                        // payInfo is expected to be a JSON object whose "result" string is handed
                        // to PayTask. An empty payInfo or a JSON error stops here without any
                        // message.
                        if (!TextUtils.isEmpty(response.payInfo)) {
                            try {
                                JSONObject object = new JSONObject(response.payInfo);
                                startPay(object.getString("result"));
                            } catch (Throwable e) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(ApiError code, int rc, String message, RechargeOrder response) {
                        Toast.makeText(LiveConfig.application, "充值失败", Toast.LENGTH_SHORT).show();
                        Logger.log("recharge_dev","onFailure");
                    }
                });
            }
        }
    }

    /**
     * Forwards a tab selection to the pager page with the same index.
     */
    public class TabBarAdapter extends PagerTabAdapter {

        public TabBarAdapter(Context context) {
            super(context);
        }

        @Override
        public void onTabSelected(VLStatedButtonBar tabBar, int position) {
            viewPager.setCurrentItem(position);
        }
    }
}
