/*
 * Lets the user choose a photo, add a caption and upload both. Tapping the image makes a new
 * target file in the SD image cache, named by an MD5 of the current time, and starts ImageSelect.
 * onActivityResult then lets ImageSelect show the picked image and stores the path it returns. The
 * right title-bar button uploads that file and the caption through HttpHelper.postPhoto, with a
 * progress dialog shown from request start until it ends.
 */
package com.zalrivio.client.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.ImageSelect;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.utils.DialogHelper;
import com.zalrivio.client.utils.FileUtils;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.base.BaseActivity;
import com.gardefen.general.utils.DigestUtils;
import com.gardefen.general.utils.ToastUtils;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_post_photo)
public class PostPhotoActivity extends BaseActivity implements TitleBar.OnTitleBarClickListener, View.OnClickListener {
    /**
     * Created on the first submit and reused for later uploads.
     */
    private HttpHelper mRequest;


    @ViewById(R.id.post_photo_title_bar)
    TitleBar mTitleBar;

    @ViewById(R.id.post_photo_image)
    ImageView mPhoto;

    @ViewById(R.id.post_photo_content)
    EditText mPostPhotoContent;

    private ImageSelect mImageSelect;
    private Uri mImageUri;
    /**
     * Set in onClick to the target file path, then replaced by whatever
     * ImageSelect.onActivityResult returns. submitPhoto uploads this path.
     */
    private String mImagePath = "";

    @Override
    protected void initializeView() {
    }

    @AfterViews
    void afterViews() {
        mTitleBar.setTitleBarClick(this);
        mPhoto.setOnClickListener(this);
    }

    void submitPhoto() {
        if (mRequest == null) {
            mRequest = new HttpHelper();
        }
        File image = new File(mImagePath);
        String desc = mPostPhotoContent.getText().toString();
        mRequest.postPhoto(AppApplication.getUserEntity().id, image, desc, new JsonHandler<String>() {

            @Override
            public void onRequestStart() {
                // The dialog opened here is closed in all three end callbacks, so it never stays
                // up after the request ends.
                DialogHelper.showProgressDlg(PostPhotoActivity.this);
            }

            @Override
            public void onRequestSuccess(String result) {
                DialogHelper.stopProgressDlg();
                ToastUtils.show(PostPhotoActivity.this, result);
                mPostPhotoContent.setText("");
                // After a successful upload the caption is cleared and the add placeholder comes
                // back, ready for another photo.
                mPhoto.setImageResource(R.drawable.img_add);
            }

            @Override
            public void onRequestFailure(String errorInfo) {
                DialogHelper.stopProgressDlg();
                ToastUtils.show(PostPhotoActivity.this, errorInfo);
            }

            @Override
            public void onRequestException(String message, Throwable throwable) {
                // Exceptions close the dialog without showing a message, unlike failures, which
                // show the error text.
                DialogHelper.stopProgressDlg();
            }
        });
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        submitPhoto();
    }

    @Override
    public void onClick(View v) {
        // A digest of the current time in milliseconds gives each selection a new file name, so an
        // earlier file is not overwritten.
        String name = DigestUtils.md5Encrypt(System.currentTimeMillis() + "");
        mImagePath = FileUtils.getSDImgCachePath() + File.separator + name;
        mImageUri = Uri.fromFile(new File(mImagePath));
        mImageSelect = new ImageSelect(this, mImageUri);
        mImageSelect.startSelectImage(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets ImageSelect handle the result and display it in mPhoto. The path it returns
        // replaces mImagePath for the next submit.
        mImagePath = mImageSelect.onActivityResult(requestCode, resultCode, data, mPhoto);
    }
}
