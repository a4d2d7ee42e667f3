/*
 * Lets the user write a new forum post with attached images and upload it. Images come from the
 * camera or the gallery through the pick popup. onActivityResult hands each picked Uri to
 * compImgHandler, which saves a copy under Constants.DIR_IMAGES and adds that copy's file Uri to
 * mAdapter. The adapter's list is both what the grid shows and what commit() uploads. commit()
 * checks the text and image count, then sends one multipart request and reports the result in a
 * dialog.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.adapter.UploadImagesAdapter2;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.recycleviewdivider.VerticalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.BitmapUtils;
import com.pelvevik.app.gaoshifu.utils.Constants;
import com.pelvevik.app.gaoshifu.utils.Utils;
import com.pelvevik.app.gaoshifu.views.SelectPicPopupWindows;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Desc 发表新帖
 */

public class PushTopicActivity extends AppActivity implements OnItemChildViewClickListener {

    /**
     * Holds the selected image Uris. Its getDatas() list drives the grid, the nine-image limit in
     * the child-click handler and the file parts built in commit().
     */
    UploadImagesAdapter2 mAdapter;
    private static final int SELECT_PIC_FROM_CAMERA = 5;
    private static final int SELECT_PIC_FROM_PHOTO = 6;
    private static final int SELECT_PIC_CUT = 7;

    /**
     * Target file for the camera app's output. It is recreated on every camera tap and read back
     * when the camera result arrives.
     */
    File tempFile;
    /**
     * Counter for the compressed copies' file names. It is pre-incremented, so the first copy in a
     * session is UDLOAD_IMG_1.jpg.
     */
    int mImgIndex;
    SelectPicPopupWindows mPicPopupWindows;
    RecyclerView rv_list;
    TextInputEditText et_title,et_content;

    @Override
    protected int getContentViewId() {return R.layout.activity_push_topic;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may run long enough for this activity to be recreated, so tempFile is
        // restored here. Otherwise the camera result would build its Uri from a null file.
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
        setViewVisibility(R.id.iv_back, View.VISIBLE);
        setTitle(getString(R.string.title_news));
        // The loading dialog is made non-cancelable, so the upload in progress cannot be dismissed
        // with back.
        mLoadingDialog.setContentText("正在上传,请勿进行其他操作.");
        mLoadingDialog.setCancelable(false);
        // The popup gets this activity as its click listener, so its camera and gallery buttons
        // arrive in onClick as tv_camera and tv_photo.
        mPicPopupWindows = new SelectPicPopupWindows(getContext(), this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        et_content = findViewById(R.id.et_content);
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rv_list.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getContext())
                        .colorResId(android.R.color.transparent)
                        .sizeResId(R.dimen.list_divier)
                        .build());
        rv_list.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                .colorResId(android.R.color.transparent)
                .sizeResId(R.dimen.list_divier)
                .build());
        // The adapter starts with no images and reports child clicks back to
        // onItemChildViewClickListener.
        mAdapter = new UploadImagesAdapter2(new ArrayList<>(),this);
        rv_list.setAdapter(mAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempFile", tempFile);
    }

    @Override
    protected BaseFragment getFirstFragment() { return null; }
    @Override
    protected void handleIntent(Intent intent) {}

    @Override
    public void onItemChildViewClickListener(View childView, int actionId, final int position) {
        // Tapping the adapter's last position while fewer than 9 images are held opens the picker.
        // Any other tap asks to remove that item. For example, with 9 images, even the last
        // position leads to the remove prompt, which caps uploads at nine.
        if (position==mAdapter.getItemCount()-1 && mAdapter.getDatas().size()<9){
            mPicPopupWindows.showAtLocation((View) findViewById(R.id.ll_layout), Gravity.CENTER, 0, 0);
        }else {
            new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.is_remove_img))
                    .setConfirmText(getString(R.string.ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Uses the position captured when the item was tapped, not one read
                            // again at confirm time.
                            mAdapter.remove(position);
                            sweetAlertDialog.dismiss();
                        }
                    }).setCancelText(getString(R.string.text_cancel)).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed only while the pick popup is showing, so the first press closes the
        // popup instead of leaving the page.
        if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (mPicPopupWindows != null && mPicPopupWindows.isShowing()) {
                mPicPopupWindows.dismiss();
                ret = true;
            }
        }
        return ret ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful camera and gallery results are handled. A cancelled pick or any other
        // request code adds nothing.
        if (resultCode == Activity.RESULT_OK
                && requestCode == SELECT_PIC_FROM_CAMERA) {
            //拍照的照片
            Message message=new Message();
            // The camera wrote to tempFile through EXTRA_OUTPUT, so its Uri is built from that
            // file rather than from the result intent.
            message.obj=Uri.fromFile(tempFile);
            compImgHandler.sendMessage(message);
        } else if (resultCode == Activity.RESULT_OK
                && requestCode == SELECT_PIC_FROM_PHOTO) {
            // 直接从相册获取
            if (data!=null){
                Message message=new Message();
                message.obj=data.getData();
                compImgHandler.sendMessage(message);
            }
        }
    }

    /**
     * Created during construction without a Looper argument, so it runs on the main thread's
     * queue. Picked Uris are processed in arrival order after onActivityResult returns.
     */
    Handler compImgHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Uri uri= (Uri) msg.obj;
            // The name comes from the counter, for example Constants.DIR_IMAGES/UDLOAD_IMG_2.jpg
            // for the second image processed.
            String filePath=Constants.DIR_IMAGES + "/UDLOAD_IMG_" + (++mImgIndex) + ".jpg";
            // Resolves the picked Uri to a path and saves it to filePath with fixed size
            // arguments. The adapter then receives a file Uri for filePath, not the picked Uri.
            BitmapUtils.saveSmallImage(Utils.getPath(getContext(),uri), 300, 640f, filePath);
            mAdapter.add(Uri.fromFile(new File(filePath)));
        }
    };

    private void startPhotoZoom(Uri uri,int width,int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        if (width==height){
            intent.putExtra("aspectX",1);
            intent.putExtra("aspectY",1);
        }else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", (float) (width / height));
        }
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, SELECT_PIC_CUT);
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The base class handles its own views first; only this screen's ids are switched on
        // below.
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_commit://发表新帖
                commit();
                break;
            case R.id.tv_camera: //拍照
                mPicPopupWindows.dismiss();
                try {
                    // A new file name is generated on every camera tap, so each photo gets its own
                    // output file.
                    tempFile = new File(Constants.DIR_IMAGES, Utils.getPhotoFileName());
                    Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app writes the full photo to tempFile, which the result handler
                    // reads.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    startActivityForResult(intent, SELECT_PIC_FROM_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_photo: // 自相册中获取
                mPicPopupWindows.dismiss();
                try {
                    Intent intent=new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(intent, SELECT_PIC_FROM_PHOTO);
                } catch (ActivityNotFoundException e) {}
                break;
        }
    }

    /**
     * 发表新帖
     */
    private void commit() {
        // Validation order is: trimmed content must not be empty, then at least one image. Each
        // failure shows a toast and sends nothing.
        String content=et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)){
            Utils.showToast(getContext(),getString(R.string.please_input_topic_content));
            return;
        }
        if (mAdapter!=null && mAdapter.getDatas().size()<1){
            Utils.showToast(getContext(),getString(R.string.select_a_photo_at_least));
            return;
        }
        mLoadingDialog.show();
        Map<String , RequestBody> filesPart = new HashMap<>();
        // One file part is added per adapter Uri, each resolved back to a File through
        // Utils.getPath.
        if (mAdapter!=null && mAdapter.getDatas().size()>0 ){
            for (Uri uri:mAdapter.getDatas()){
                File f=new File(Utils.getPath(getContext(),uri));
                // The key puts a quoted filename after the part name "file", so each part is
                // labelled with its file's name. Two Uris whose files share a name give the same
                // key, and only the last one stays in the map.
                filesPart.put("file\"; filename=\"" + f.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), f));
            }
        }
        Map<String,String> params=new HashMap<>();
        params.put("oper","AddTieForSteam");
        params.put("user_id",""+Utils.getUser(getContext()).getUserid());
        // The category comes from the "pass_data" int extra and is 0 when the launching intent
        // lacks it.
        params.put("class_id",String.valueOf(getIntent().getIntExtra("pass_data",0)));
        params.put("title",content);
        Call<BaseModel> call=mRestClient.getRestService().pushBBSTopic(params,filesPart);
        call.enqueue(new retrofit2.Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // A response without a body, such as an HTTP error, goes through onFailure, which
                // dismisses the loading dialog and shows the network error.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()){
                    SweetAlertDialog dialog=new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(response.body().msg)
                            .setConfirmText(getString(R.string.ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    finish();
                                }
                            });
                    // The success dialog cannot be cancelled, so the page closes only through its
                    // confirm button.
                    dialog.setCancelable(false);
                    dialog.show();
                }else {
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(response.body().msg)
                            .setConfirmText(getString(R.string.ok)).show();
                }
            }
            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.net_error))
                        .setConfirmText(getString(R.string.ok)).show();
            }
        });
    }

    /**
     * Returns the activity itself, used for toasts, dialogs and utility calls.
     */
    Context getContext(){
        return this;
    }

}
