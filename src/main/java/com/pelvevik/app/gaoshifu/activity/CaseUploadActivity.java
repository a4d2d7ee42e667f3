/*
 * Collects a case name and up to nine cropped images, then uploads them in a single request.
 * Images come from the camera, which writes to tempFile, or from the gallery. Both pass through
 * the system crop intent at 279x226, and the cropped bitmap is base64-encoded and added to
 * UploadImagesAdapter. The commit button checks that a name and at least one image are present,
 * then posts a message to postHandler. The handler joins the base64 strings with commas, sends the
 * "AddUserCase" request, and closes the screen once the user confirms the success dialog.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.adapter.UploadImagesAdapter;
import com.pelvevik.app.gaoshifu.bean.CaseUploadImg;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.recycleviewdivider.VerticalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.Constants;
import com.pelvevik.app.gaoshifu.utils.Utils;
import com.pelvevik.app.gaoshifu.views.SelectPicPopupWindows;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CaseUploadActivity extends AppActivity implements OnItemChildViewClickListener {
    EditText et_name;
    RecyclerView rv_list;
    UploadImagesAdapter mAdapter;
    /**
     * The popup gets this activity as its click listener, so its tv_camera and tv_photo views are
     * handled in onClick.
     */
    SelectPicPopupWindows mPicPopupWindows;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_case_upload;
    }



    @Override
    protected BaseFragment getFirstFragment() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back,View.VISIBLE);
        setTitle(getString(R.string.title_news));
        // The loading dialog's message is set once here, and every later show on this screen uses
        // it.
        mLoadingDialog.setContentText("正在上传,请勿进行其他操作.");
        mPicPopupWindows = new SelectPicPopupWindows(getContext(), this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        et_name = findViewById(R.id.et_name);
        rv_list = findViewById(R.id.rv_list);
        // Three columns, separated horizontally and vertically by transparent dividers sized by
        // list_divier.
        rv_list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(android.R.color.transparent).sizeResId(R.dimen.list_divier)
                .build());
        rv_list.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                .colorResId(android.R.color.transparent).sizeResId(R.dimen.list_divier)
                .build());
        // Starts empty; image cells report taps back to onItemChildViewClickListener.
        mAdapter = new UploadImagesAdapter(new ArrayList<CaseUploadImg>(), this);
        rv_list.setAdapter(mAdapter);
        // The camera may outlive this activity: the file it writes to is kept across recreation.
        if (savedInstanceState != null)
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempFile", tempFile);
    }

    @Override
    public void onItemChildViewClickListener(View childView, int groupPosition, int itemPosition) {
        // While the list holds other than 9 images, a tap on the last position opens the picker
        // popup. Any other tap, and every tap once 9 images are held, asks whether to remove that
        // image.
        if (mAdapter.getDatas().size() != 9 && itemPosition == mAdapter.getItemCount() - 1) {
            mPicPopupWindows.showAtLocation((View) findViewById(R.id.ll_layout), Gravity.CENTER, 0, 0);
        } else {
        final int position=itemPosition;
            new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.is_remove_img))
                    .setConfirmText(getString(R.string.ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            mAdapter.remove(position);
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setCancelText(getString(R.string.text_cancel))
                    .show();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the picker popup is showing, Back only closes it and consumes the event; otherwise
        // the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && mPicPopupWindows != null
                && mPicPopupWindows.isShowing()) {
            mPicPopupWindows.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Set each time the camera starts and read when the camera returns; onSaveInstanceState keeps
     * it if the activity is recreated in between.
     */
    private File tempFile;
    /**
     * Request codes that onActivityResult uses to tell camera, gallery and crop results apart.
     */
    private static final int SELECT_PIC_FROM_CAMERA = 5;
    private static final int SELECT_PIC_FROM_PHOTO = 6;
    private static final int SELECT_PIC_CUT = 7;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera wrote its photo to tempFile through EXTRA_OUTPUT, so cropping starts from
        // that file's URI and the returned intent is not read.
        if (resultCode == RESULT_OK && requestCode == SELECT_PIC_FROM_CAMERA) {// 如果返回码是可以用的
            startPhotoZoom(Uri.fromFile(tempFile), 279, 226);
        } else if (resultCode == RESULT_OK && requestCode == SELECT_PIC_FROM_PHOTO) {
            if (data != null)
                startPhotoZoom(data.getData(), 279, 226);
        } else if (resultCode == RESULT_OK && requestCode == SELECT_PIC_CUT) {
            // The crop result is read from the returned URI through MediaStore when one is given,
            // and otherwise from the "data" extra that return-data requests. If decoding fails,
            // image stays null and nothing is added.
            if (data != null) {
                Bitmap image = null;
                Uri mImageCaptureUri = data.getData();

                if (mImageCaptureUri != null) {
                    try {
                        image = MediaStore.Images.Media.getBitmap(getContentResolver(),
                                mImageCaptureUri);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Bundle extra = data.getExtras();
                    if (extra != null) {
                        image = extra.getParcelable("data");
                    }
                }
                if (image != null) {
                    // The base64 string is computed once here and stored with the bitmap; the
                    // upload only joins these stored strings.
                    String base64 = Utils.bitmap2Base64(image);

                    CaseUploadImg img=new CaseUploadImg(image, base64);
                    mAdapter.add(img);
                }
            }
        }
    }

    /**
     * Every call in this class passes 279 and 226, so the non-square aspect branch is the one
     * taken.
     */
    private void startPhotoZoom(Uri uri, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // A square output asks for 1:1; any other asks for the output's own ratio, e.g. 279:226.
        if (outputX == outputY) {
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        } else {
            intent.putExtra("aspectX", outputX);
            intent.putExtra("aspectY", outputY);
        }
        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // Asks the crop activity to put the cropped bitmap in the "data" extra, which the
        // SELECT_PIC_CUT branch falls back to.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, SELECT_PIC_CUT);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_camera:
                mPicPopupWindows.dismiss();
                try {
                    tempFile = new File(Constants.DIR_IMAGES, Utils.getPhotoFileName());

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    startActivityForResult(intent, SELECT_PIC_FROM_CAMERA);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_photo:
                mPicPopupWindows.dismiss();
                try {
                    // Picks from images only. If no app handles ACTION_PICK, the
                    // ActivityNotFoundException is caught and nothing happens.
                    Intent intent = new Intent();
                    /* 开启Pictures画面Type设定为image */
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    /* 取得相片后返回本画面 */

                    startActivityForResult(intent, SELECT_PIC_FROM_PHOTO);
                } catch (ActivityNotFoundException e) {
                }
                break;
            case R.id.tv_commit:
                commit();
                break;

            default:
                break;
        }
    }

    private void commit() {
        // The name is trimmed, so a name of only spaces counts as empty.
        final String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Utils.showToast(getContext(), getString(R.string.please_input_case_name));
        } else if (mAdapter != null && mAdapter.getDatas().size() < 1) {
            Utils.showToast(getContext(), getString(R.string.select_a_photo_at_least));
        } else {
            mLoadingDialog.show();

            // Upload work is handed to postHandler as message 1, with the case name as obj; the
            // loading dialog is already showing when it runs.
            Message message=new Message();
            message.what=1;
            message.obj=name;
            postHandler.sendMessage(message);
        }
    }

    /**
     * Built with no Looper argument, so it binds to the thread creating the activity, the main
     * thread, and the upload callbacks can touch views.
     */
    Handler postHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                String imgListStr = "";
                if(mAdapter!=null&&mAdapter.getDatas().size()>0){
                    StringBuffer imgs=new StringBuffer();
                    for (CaseUploadImg img : mAdapter.getDatas()) {
                        imgs.append(img.getBase64()+",");
                    }
                    // Drops the trailing comma: three images give "a,b,c," and then "a,b,c". With
                    // no images, imgListStr stays the empty string.
                    imgListStr=imgs.toString().substring(0,imgs.toString().length()-1);
                }
                Call<BaseModel> call = mRestClient.getRestService().uploadCase("AddUserCase", Utils.getUser(getContext()).getUserid(), msg.obj.toString(), imgListStr);

                call.enqueue(new retrofit2.Callback<BaseModel>() {
                    @Override
                    public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                        // A response without a body goes to onFailure, which dismisses the loading
                        // dialog and shows the network error.
                        if (response.body() == null) {
                            onFailure(call, new Throwable("HTTP " + response.code()));
                            return;
                        }
                        mLoadingDialog.dismiss();
                        if (response.body().success()) {
                            new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE).setTitleText(response.body().msg)
                                    .setConfirmText(getString(R.string.ok))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            // The screen closes only after the user confirms the
                                            // success dialog.
                                            CaseUploadActivity.this.finish();
                                        }
                                    }).show();
                        } else {
                            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(response.body().msg)
                                    .setConfirmText(getString(R.string.ok))
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel> call, Throwable t) {
                        mLoadingDialog.dismiss();
                        t.printStackTrace();
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.net_error))
                                .setConfirmText(getString(R.string.ok))
                                .show();
                    }
                });
            }
        }
    };

    /**
     * Returns the activity itself as the Context for dialogs, toasts and intents.
     */
    Context getContext() {
        return this;
    }
}
