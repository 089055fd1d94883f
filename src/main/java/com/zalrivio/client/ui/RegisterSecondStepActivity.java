/*
 * Collects the second part of a new user's profile and submits it. The fields are the avatar
 * image, height, weight, nickname, birthday, education and address. Each row's click handler opens
 * a picker or dialog, stores the chosen value in a field and shows it in that row's text view. On
 * submit the values are validated in order and two requests go out: a profile update and an avatar
 * upload. Only a successful upload moves on to HomeActivity_. The back key and the title bar's
 * left button both return to GuideActivity.
 */
package com.zalrivio.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.ImageSelect;
import com.zalrivio.client.engine.SwitchBasicInfo;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.engine.province_city.SwitchProvinceCity;
import com.zalrivio.client.model.UserEntity;
import com.zalrivio.client.utils.DialogHelper;
import com.zalrivio.client.utils.FileUtils;
import com.zalrivio.client.utils.Logger;
import com.zalrivio.client.widget.CircleImageView;
import com.zalrivio.client.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.base.BaseActivity;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_regist_second)
public class RegisterSecondStepActivity extends BaseActivity implements SwitchProvinceCity.OnProvinceCitySwitchedLisenter, TitleBar.OnTitleBarClickListener {

    // 上传图片
    @ViewById(R.id.regist_second_upload_avator_layout)
    View mUploadAvatorLayout;

    // 上传需要的参数
    private int mHeight;       //单位CM
    /**
     * Height and weight stay 0 until a picker reports a value, and submit treats 0 as not chosen.
     */
    private int mWeight;        //单位KG
    private String mBirthday;
    private String mAddr;
    /**
     * Rebuilt each time the nickname dialog opens; the OK listener reads whichever instance was
     * created last.
     */
    EditText mNickNameEt;
    /**
     * Only written here; submit reads the nickname back from the mNickName label instead.
     */
    private String mNickNameStr;
    /**
     * One-based index into R.array.educational, so 0 still means nothing was picked.
     */
    private int mEducational;

    /**
     * Empty until select() runs, so submit refuses to go on before an image has been chosen.
     */
    private String mImagePath = "";
    private ImageSelect imageSelect;

    @ViewById(R.id.regist_second_upload_avator_image)
    CircleImageView circleImageView;
    @ViewById(R.id.activity_regist_second_height_layout)
    LinearLayout mActivityRegistSecondHeightLayout;
    @ViewById(R.id.activity_regist_second_height_text)
    TextView mActivityRegistSecondHeightText;
    @ViewById(R.id.activity_regist_second_weight_layout)
    LinearLayout mActivityRegistSecondWeightLayout;
    @ViewById(R.id.activity_regist_second_weight_text)
    TextView mActivityRegistSecondWeightText;
    @ViewById(R.id.activity_regist_second_nickName_layout)
    LinearLayout mNickNameLayout;
    @ViewById(R.id.activity_regist_second_age_layout)
    LinearLayout mActivityRegistSecondAgeLayout;
    @ViewById(R.id.activity_regist_second_age_text)
    TextView mActivityRegistSecondAgeText;
    @ViewById(R.id.activity_regist_second_educational_layout)
    LinearLayout mActivityRegistSecondEducationalLayout;
    @ViewById(R.id.activity_regist_second_educational_text)
    TextView mActivityRegistSecondEducationalText;
    @ViewById(R.id.activity_regist_second_addr_layout)
    LinearLayout mActivityRegistSecondAddrLayout;
    @ViewById(R.id.activity_regist_second_addr_text)
    TextView mActivityRegistSecondAddrText;
    @ViewById(R.id.register_second_submit)
    Button mRegisterSecondSubmit;
    @ViewById(R.id.mMasterImg)
    ImageView mMasterImg;
    @ViewById(R.id.mNickName)
    TextView mNickName;
    @ViewById(R.id.register_second_title_bar)
    TitleBar mTitleBar;

    @Override
    protected void initializeView() {

    }

    @AfterViews
    void afterViews() {
        // @AfterViews runs after injection, so mTitleBar is non-null here; without this,
        // onLeftClick would never be called from the title bar.
        mTitleBar.setTitleBarClick(this);
    }

    @Click(R.id.regist_second_upload_avator_layout)
    void select() {
        // The current time in milliseconds gives each selection a fresh file name in the SD image
        // cache directory.
        mImagePath = FileUtils.getSDImgCachePath() + File.separator + System.currentTimeMillis();
        mImageUri = Uri.fromFile(new File(mImagePath));
        imageSelect = new ImageSelect(this, mImageUri);
        imageSelect.startSelectImage();
    }

    /**
     * Target file handed to ImageSelect; it is set in select() before any result can arrive.
     */
    Uri mImageUri = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(imageSelect != null) {
            mImagePath = imageSelect.onActivityResult(requestCode, resultCode, data, circleImageView);
            ImageLoader.getInstance().displayImage("file://" + mImagePath, mMasterImg);
        }
    }

    @Click(R.id.activity_regist_second_height_layout)
    void switchHeight() {
        SwitchBasicInfo switchBasicInfo = new SwitchBasicInfo(this);
        switchBasicInfo.switchHeight(new SwitchBasicInfo.OnSwitchedListener() {
            @Override
            public void onSwitched(String info) {
                // Integer.parseInt throws NumberFormatException if the picker reports a
                // non-numeric string; a value of "170" becomes 170 and is shown as "170cm".
                mHeight = Integer.parseInt(info);
                mActivityRegistSecondHeightText.setText(mHeight + "cm");
            }
        });
    }

    @Click(R.id.activity_regist_second_weight_layout)
    void switchWeight() {
        SwitchBasicInfo basicInfo = new SwitchBasicInfo(this);
        basicInfo.switchWeight(new SwitchBasicInfo.OnSwitchedListener() {
            @Override
            public void onSwitched(String info) {
                mWeight = Integer.parseInt(info);
                mActivityRegistSecondWeightText.setText(mWeight + "kg");
            }
        });

    }

    @Click(R.id.activity_regist_second_nickName_layout)
    void inputNickName() {
        LayoutInflater factory = LayoutInflater.from(RegisterSecondStepActivity.this);
        final View dialogView = factory.inflate(R.layout.dialog_edittext, null);
        mNickNameEt = (EditText) dialogView.findViewById(R.id.mEdittext);
        // TextFilter rejects any input with disallowed characters, and LengthFilter caps the text
        // at 15 characters.
        mNickNameEt.setFilters(new InputFilter[] {new TextFilter(), new InputFilter.LengthFilter(15)});
        AlertDialog alertDialog = new AlertDialog.Builder(RegisterSecondStepActivity.this)
                .setTitle(R.string.dialogTitleInputNickName)
                .setView(dialogView) // 设置布局文件
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {// 设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mNickNameStr = mNickNameEt.getText().toString();
                        // The label changes only when ValidateUtils accepts the text, so a
                        // rejected entry leaves the previous name shown while mNickNameStr already
                        // holds the new text.
                        if (ValidateUtils.validateString(mNickNameStr)) {
                            mNickName.setText(mNickNameStr);
                        }
                    }
                }).create();
        alertDialog.show();

    }

    /**
     * Each inserted chunk is checked as a whole: returning "" drops all of it if any character is
     * not a letter, digit, '_' or '-', and returning null keeps it unchanged. Pasting "ab c", for
     * example, inserts nothing at all. Character.isLetterOrDigit also accepts non-Latin letters.
     */
    class TextFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))
                        && !Character.toString(source.charAt(i)).equals("_")
                        && !Character.toString(source.charAt(i)).equals("-")) {
                    return "";
                }
            }
            return null;
        }
    }

    @Click(R.id.activity_regist_second_educational_layout)
    void switchEducational() {
        final String[] educationals = getResources().getStringArray(R.array.educational);

        new AlertDialog.Builder(this).setTitle(R.string.register_select_educational).setItems(educationals, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The first item gives 1 and the third gives 3, which keeps 0 free as the "not
                // chosen" value.
                mEducational = which + 1;
                mActivityRegistSecondEducationalText.setText(educationals[which]);
            }
        }).
                create().show();
    }

    @Click(R.id.activity_regist_second_age_layout)
    void switchBirthday() {
        SwitchBasicInfo basicInfo = new SwitchBasicInfo(this);
        basicInfo.switchBirthday(new SwitchBasicInfo.OnSwitchedListener() {
            @Override
            public void onSwitched(String info) {
                mBirthday = info;
                mActivityRegistSecondAgeText.setText(mBirthday);
            }
        });
    }

    @Click(R.id.activity_regist_second_addr_layout)
    void switchAddr() {
        SwitchProvinceCity switchProvinceCity = new SwitchProvinceCity(this);
        // Passes this activity as the listener, so the chosen province and city come back through
        // onProvinceCitySwitched.
        switchProvinceCity.switchAddr(this);
    }

    /**
     * 上传信息到服务器
     */
    @Click(R.id.register_second_submit)
    void submitClick() {
        Logger.gLog().e(mImagePath);
        // Checks run in order: image, nickname, then the remaining fields. The first failure shows
        // its toast and stops the submit.
        if(!ValidateUtils.validateString(mImagePath)) {
            ToastUtils.show(this, R.string.register_image_null);
            return;
        }
        String nickName = mNickName.getText().toString();
        if(!ValidateUtils.validateString(nickName)) {
            ToastUtils.show(this, R.string.error_regoster_nickname_null);
            return;
        }
        if(mHeight == 0 || mWeight == 0 || mEducational == 0 || !ValidateUtils.validateString(mBirthday, mAddr)) {
            ToastUtils.show(this, R.string.register_info_null);
            return;
        }
        // One HttpHelper starts both requests back to back without waiting, so nothing here fixes
        // which one finishes first.
        HttpHelper request = new HttpHelper();

        UserEntity entity = new UserEntity();
        // AppApplication.getUserEntity() must return an entity here, otherwise reading id throws a
        // NullPointerException.
        entity.id = AppApplication.getUserEntity().id;
        entity.birthday = mBirthday;
        entity.weight = mWeight;
        entity.height = mHeight;
        entity.addr = mAddr;
        entity.nickname = nickName;
        // String concatenation sends the index as text, so 3 becomes "3".
        entity.education = "" + mEducational;

        // A failure of this request is only shown. Moving on to the home screen depends only on
        // the avatar upload below.
        request.modifyUserInfo(entity, new JsonHandler<String>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(String json) {

            }

            @Override
            public void onRequestFailure(String errorInfo) {
                ToastUtils.show(RegisterSecondStepActivity.this, errorInfo);
            }

            @Override
            public void onRequestException(String eMsg, Throwable t) {
                ToastUtils.show(RegisterSecondStepActivity.this, R.string.dynamic_deal_error);
            }
        });

        File file = new File(mImagePath);
        // If the chosen file does not exist, no upload starts, so there is no progress dialog, no
        // message and no navigation.
        if (file.exists()) {
            request.uploadAvatarAndMaster(file,
                    new JsonHandler<String>() {
                        @Override
                        public void onRequestStart() {
                            // The progress dialog opens when the upload starts, and each of the
                            // three ending callbacks closes it.
                            DialogHelper.showProgressDlg(RegisterSecondStepActivity.this);
                        }

                        @Override
                        public void onRequestSuccess(String json) {
                            DialogHelper.stopProgressDlg();
                            // HomeActivity_ is the subclass AndroidAnnotations generates for
                            // HomeActivity.
                            gotoActivity(HomeActivity_.class, true);
                        }

                        @Override
                        public void onRequestFailure(String errorInfo) {
                            ToastUtils.show(RegisterSecondStepActivity.this, errorInfo);
                            DialogHelper.stopProgressDlg();
                        }

                        @Override
                        public void onRequestException(String eMsg, Throwable t) {
                            // An exception only closes the dialog and shows no message, unlike
                            // onRequestFailure.
                            DialogHelper.stopProgressDlg();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onProvinceCitySwitched(String province, String city) {
        // Province and city are joined with no separator: "A" and "B" give "AB", which is stored
        // and shown as is.
        mAddr = province + city;
        mActivityRegistSecondAddrText.setText(mAddr);
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the same path as the title bar's left button.
        onLeftClick();
    }

    @Override
    public void onLeftClick() {
        gotoActivity(GuideActivity.class, true);
        finish();
        // Called after finish(), so the slide animation applies to leaving this screen.
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_right);
    }

    @Override
    public void onRightClick() {

    }
}
