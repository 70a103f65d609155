/*
 * Shows one subject page. initViews reads subjectId and title from the launching Intent, and
 * initData or onNewIntent calls loadSubject. loadSubject fetches the subject for the logged-in
 * uid, or the device id when nobody is logged in. fillList then flattens the grouped models into
 * one row list for SpecialListAdapter and may add a clickable header that opens
 * VideoDetailActivity. onNewIntent reuses this instance: it replaces subjectId and the title, then
 * loads again. If NhxgApplication.mainLaunched is false, the tv_back button and the back key start
 * MainActivity.
 */
package com.telvetia.android.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.android.NhxgApplication;
import com.telvetia.android.R;
import com.telvetia.android.bean.SpecialListBean;
import com.telvetia.android.bean.SpecialSubjectBean;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

import com.umeng.analytics.MobclickAgent;
import unnamed.BaseActivity;
import unnamed.AppUtils;
import unnamed.ImageLoadUtils;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.ResultCallback;
import unnamed.SpecialListAdapter;
import unnamed.StatusBarUtils;
import unnamed.SubjectApi;
import unnamed.UserSession;

public class SpecialSubjectActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * Set in initViews and again in onNewIntent, and read only by loadSubject, so it must be set
     * before each load starts.
     */
    private String subjectId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_special_subject;
    }

    @Override
    public void initViews() {
        //状态栏的
        StatusBarUtils.tintStatusBar(SpecialSubjectActivity.this,getResources().getColor(R.color.cF5444EE));
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is missing, and that null is passed on to
        // SubjectApi unchanged.
        subjectId = intent.getStringExtra("subjectId");
        String title = intent.getStringExtra("title");
        TextView back = (TextView) findViewById(R.id.tv_back);
        back.setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title1);
        tv_title.setText(title);
        tv_title.setTextColor(getResources().getColor(R.color.cFFFFFF));
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before getIntent, or the next line would still read the extras of
        // the first launch.
        setIntent(intent);
        Intent newIntent = getIntent();
        subjectId = newIntent.getStringExtra("subjectId");
        String title = newIntent.getStringExtra("title");
        TextView tv_title = (TextView) findViewById(R.id.tv_title1);
        tv_title.setText(title);
        loadSubject();
    }

    @Override
    public void initData() {
        loadSubject();
    }

    private void loadSubject() {
        // Identifies the caller: the uid for a logged-in user, otherwise the device id.
        String userId = UserSession.isLoggedIn(this) ? UserSession.getUid(this) : AppUtils.getDeviceId(this);
        // The request runs on the io scheduler and its result arrives on the main thread, because
        // fillList touches views.
        SubjectApi.getSpecialSubject(subjectId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<SpecialSubjectBean>() {
                    @Override
                    public void onSuccess(SpecialSubjectBean result) {
                        // A null result leaves the list exactly as it was.
                        if (result != null) {
                            fillList(result);
                        }
                    }
                });
    }

    private void fillList(SpecialSubjectBean dataBean) {
        List<SpecialListBean> lists = new ArrayList<>();
        // Flattens the groups in order. Model A with items x and y, plus model B with item z,
        // gives three rows: x tagged "A", y, and z tagged "B". A model with an empty list adds no
        // row and so loses its name.
        for(SpecialSubjectBean.ModelsBean modelsBean : dataBean.getModels()) {
            //填充listView分类
            String modelName = modelsBean.getModelName();
            for(int i = 0; i < modelsBean.getList().size(); i ++ ) {
                SpecialListBean bean = new SpecialListBean();
                bean.setListBean(modelsBean.getList().get(i));
                // Only the first row of each model carries modelName, which marks where a new
                // group starts for the adapter.
                if(i == 0) {
                    bean.setModelName(modelName);
                }
                lists.add(bean);
            }

        }
        //添加header
        if(dataBean.getHeader() != null) {
            // Final so the click listener below can read it after fillList returns.
            final SpecialSubjectBean.HeaderBean header = dataBean.getHeader();
            View view = getLayoutInflater().inflate(R.layout.head_specialsubject,null);
            ImageView videoHead = view.findViewById(R.id.item_iv_img);
            TextView playCount = view.findViewById(R.id.item_tv_playtimes);
            TextView playTime = view.findViewById(R.id.item_tv_playbuffer);
            TextView title = view.findViewById(R.id.item_tv_title);
            ImageLoadUtils.loadImageCached(videoHead,header.getThumbnail(),R.drawable.bg_default,R.drawable.bg_default);
            playCount.setText(header.getPlayCount() + "");
            playTime.setText(header.getPlayTime());
            title.setText(header.getTitle());
            // The header is added before setAdapter runs at the end of this method.
            listView.addHeaderView(view);

            //header点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   MobclickAgent.onEvent(SpecialSubjectActivity.this,"list_video");
                    Intent intent = new Intent(SpecialSubjectActivity.this,VideoDetailActivity.class);
                    // A null dataId is sent as an empty string, so VideoDetailActivity always
                    // receives a non-null videoId.
                    if(header.getDataId() != null) {
                        intent.putExtra("videoId",header.getDataId());
                    } else {
                        intent.putExtra("videoId","");
                    }
                    intent.putExtra("thumbnail",header.getThumbnail());
                    intent.putExtra("gameId",header.getGameId());
                    intent.putExtra("from",3);//专题进入的详情页
                    startActivity(intent);
                }
            });
        }

        SpecialListAdapter adapter = new SpecialListAdapter(this,lists);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // When the main page is not running, MainActivity is started and this activity
                // stays underneath it; otherwise this activity just finishes.
                if(!NhxgApplication.mainLaunched) {
                    Intent intent = new Intent(this,MainActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause and resume hooks pair up: the analytics page session and the custom
        // "trackCustom" event begin in onResume and end here.
        MobclickAgent.onPause(this);
        StatService.onPause(this);
        StatService.trackCustomEndEvent(this, "trackCustom", "SpecialSubjectActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        StatService.trackCustomBeginEvent(this, "trackCustom", "SpecialSubjectActivity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//用户按下返回键
            if (NhxgApplication.mainLaunched) {//主页已启动
                return super.onKeyDown(keyCode, event);
            } else {//主页有可能被回收，所以启动主页
                // finish is called explicitly, and returning true stops the default back handling
                // from running as well.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
