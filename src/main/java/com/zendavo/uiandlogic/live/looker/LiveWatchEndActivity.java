/*
 * Shows the end-of-watch screen for a live room. start() packs a LiveRoomInfo into the "live"
 * extra, and onCreate reads it back, closing the screen at once when the extra is missing.
 * fillData then shows the anchor's avatar, name, level, VIP status, sex, praise count and viewer
 * count, and highlights the name and avatar border in yellow while the anchor's live status is
 * positive. Any call to finish() also releases LiveDataManager.
 */
package com.zendavo.uiandlogic.live.looker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavo.uiandlogic.live.base.BaseFragmentActivity;
import com.zendavo.uiandlogic.live.looker.view.RoundedImageView;
import com.zendavo.uiandlogic.live.looker.view.UserLevelView;
import com.zendavo.uiandlogic.live.looker.view.VipView;

import unnamed.NumberFormatter;
import com.telvetia.android.R;
import unnamed.DefaultAvatar;
import unnamed.LiveRoomInfo;
import unnamed.UserInfo;
import unnamed.LiveDataManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 直播间观看结束页
 */
public class LiveWatchEndActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView nameText;
    private TextView peopleText;
    private UserLevelView levelView;
    private VipView vipView;
    private TextView praiseText;
    private RoundedImageView headImage;
    private ImageView sexImage;
    private Button btnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id that bindViews looks up, because the results are used
        // without null checks.
        setContentView(R.layout.yaobosdk_activity_end_watch_live);

        bindViews();

        Intent it = getIntent();
        if (null != it && it.hasExtra("live"))
            live = (LiveRoomInfo) it.getSerializableExtra("live");

        // Finishing here also runs LiveDataManager.release through the finish override.
        if (live == null) {
            finish();
        } else {
            fillData();
        }
    }

    private void bindViews() {
        headImage = (RoundedImageView) this.findViewById(R.id.iv_head);
        nameText = (TextView) this.findViewById(R.id.tv_name);
        levelView = (UserLevelView) this.findViewById(R.id.tv_level);
        sexImage = (ImageView) this.findViewById(R.id.iv_sex);
        vipView = (VipView) this.findViewById(R.id.vip_view);
        btnBack = (Button) this.findViewById(R.id.btn_back);
        peopleText = (TextView) this.findViewById(R.id.tv_people_num);
        praiseText = (TextView) this.findViewById(R.id.tv_praise_num);

        btnBack.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    private LiveRoomInfo live = null;

    private void fillData() {
        // live.anchor is used without a null check, so the room info must carry an anchor.
        UserInfo anchorUserInfo = live.anchor;
        praiseText.setText(NumberFormatter.format(live.praiseCount));
        peopleText.setText(NumberFormatter.format(live.viewerCount));

        // Any positive live status counts as live: the name turns yellow (0xffffe02d), otherwise
        // grey (#9F9F9F). The avatar border below uses the same test.
        if (anchorUserInfo.getLiveStatus() > 0) {
            nameText.setTextColor(0xffffe02d);
        } else {
            nameText.setTextColor(Color.parseColor("#9F9F9F"));
        }

        // 显示主播的头像
        headImage.setVerified(anchorUserInfo.isVerified());
        ImageLoader.getInstance().displayImage(anchorUserInfo.avatar, headImage, DefaultAvatar.getOptions());

        // 显示主播的姓名
        nameText.setText(anchorUserInfo.getNickname());

        // 根据主播是否正在直播，显示bolder颜色
        if (anchorUserInfo.getLiveStatus() > 0) {
            headImage.setBorderColor(0xffffe02d);
        } else {
            headImage.setBorderColor(0xffffffff);
        }

        // 显示主播等级

        levelView.setLevel(anchorUserInfo.getLevel());

        // 显示VIP信息
        vipView.setVip(anchorUserInfo.getVip());

        // 显示主播性别
        if (TextUtils.equals(anchorUserInfo.getSex(), "M")) {
            sexImage.setImageResource(R.mipmap.yaobosdk_ic_profile_sex_boy);
            sexImage.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(anchorUserInfo.getSex(), "F")) {
            sexImage.setImageResource(R.mipmap.yaobosdk_ic_profile_sex_girl);
            sexImage.setVisibility(View.VISIBLE);
        } else {
            // Any sex value other than exactly M or F, including null, hides the icon and clears
            // its image.
            sexImage.setImageResource(android.R.color.transparent);
            sexImage.setVisibility(View.GONE);
        }


    }

    /**
     * l is stored under the "live" key that onCreate reads back.
     */
    public static void start(Context c, LiveRoomInfo l) {
        Intent it = new Intent(c, LiveWatchEndActivity.class);
        it.putExtra("live", l);
        c.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the back button is handled; other clicks, including taps on the avatar, do nothing.
        if (id == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish on every finish path, so the room data is dropped whenever
        // this screen closes.
        LiveDataManager.getInstance().release();
    }
}
