/*
 * Shows one photo at a time from a remote service and lets the user rate it as liked or not liked.
 * initializeView creates the request helper and the shared EncounterHandler, and the first photo
 * is requested once the views are bound. Each rating click asks for the next photo and sends a
 * rating for the photo held in mEntity. The handler locks the rating buttons and shows a progress
 * dialog while a photo loads. On success it displays the photo and stores it in mEntity, which
 * later requests and ratings read.
 */
package com.zalrivio.client.ui;

import android.widget.Button;
import android.widget.ImageView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.EncounterEntity;
import com.zalrivio.client.utils.DialogHelper;
import com.zalrivio.client.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@Deprecated
@EActivity(R.layout.activity_encounter)
public class EncounterActivity extends BaseActivity implements TitleBar.OnTitleBarClickListener{

    @ViewById(R.id.encounter_like)
    Button mEncounterLike ;

    @ViewById(R.id.encounter_donot_like)
    Button mEncounterDonotLike;

    @ViewById(R.id.encounter_next)
    Button mEncounterNext;

    @ViewById(R.id.encounter_imageview)
    ImageView mImageView;

    @ViewById(R.id.encounter_title)
    TitleBar titleBar;

    /**
     * One handler serves every getNext call, so all photo loads share the same button and dialog
     * updates.
     */
    private EncounterHandler mHandler;

    @AfterViews
    void afterView(){
        titleBar.setTitleBarClick(this);
        getNext();
    }

    private HttpHelper mRequest;

    /**
     * Holds the photo from the latest successful load and stays null until then; getNext and both
     * rating clicks read it.
     */
    private EncounterEntity mEntity;

    @Override
    protected void initializeView() {
        mHandler = new EncounterHandler();
        mRequest = new HttpHelper();
    }

    @Click(R.id.encounter_like)
    void likeClick(){
        getNext();
        // A like sends "1" with the shown photo's id and the user's id; the callbacks are empty,
        // so the reply is ignored.
        mRequest.praiseImg(mEntity.id , AppApplication.getUserEntity().id , "1" , new JsonHandler<String>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(String result) {

            }

            @Override
            public void onRequestFailure(String errorInfo) {

            }

            @Override
            public void onRequestException(String errorInfo, Throwable e) {

            }
        });
    }

    @Click(R.id.encounter_donot_like)
    void donotLikeClick(){
        getNext();
        // Same as likeClick, but sends "2" as the rating.
        mRequest.praiseImg(mEntity.id , AppApplication.getUserEntity().id , "2" , new JsonHandler<String>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(String result) {

            }

            @Override
            public void onRequestFailure(String errorInfo) {

            }

            @Override
            public void onRequestException(String errorInfo, Throwable e) {

            }
        });
    }


    /**
     * Requests the photo after the one on screen; with none shown yet, the current user's own id
     * stands in the last one's place.
     */
    void getNext(){
        // For example, user 7 viewing a photo owned by user 12 sends (7, 12, sex, interest);
        // before any photo has loaded it sends (7, 7, sex, interest).
        mRequest.getEncounter(AppApplication.getUserEntity().id, mEntity == null ? AppApplication.getUserEntity().id
                : mEntity.user_id, AppApplication.getUserEntity().sex, AppApplication.getUserEntity().interest, mHandler);
    }

    @Override
    public void onLeftClick() {
        // Only the left title button acts; it closes the screen.
        finish();
    }

    @Override
    public void onRightClick() {

    }

    class EncounterHandler extends JsonHandler<EncounterEntity>{
        @Override
        public void onRequestStart() {
            // Both rating buttons stay disabled until a load succeeds, so a rating can't be sent
            // while a photo is loading.
            mEncounterLike.setEnabled(false);
            mEncounterDonotLike.setEnabled(false);
            DialogHelper.showProgressDlg(EncounterActivity.this);
        }

        @Override
        public void onRequestSuccess(EncounterEntity result) {
            mEncounterLike.setEnabled(true);
            mEncounterDonotLike.setEnabled(true);
            DialogHelper.stopProgressDlg();
            // The image address is a fixed upload path followed by result.uri.
            ImageLoader.getInstance().displayImage("http://www.app.example/upload/img/" + result.uri , mImageView);
            // mEntity is set only after the photo is shown, so the next rating refers to this
            // photo.
            mEntity = result;
        }

        @Override
        public void onRequestFailure(String errorInfo) {
            // Failure and exception only close the dialog; the rating buttons stay disabled until
            // a later load succeeds.
            DialogHelper.stopProgressDlg();
        }

        @Override
        public void onRequestException(String errorInfo, Throwable e) {
            DialogHelper.stopProgressDlg();
        }
    }
}
