/*
 * Lets the user name a case, gather images from the camera or gallery into a three-column grid,
 * and upload the name and images as one multipart request. Each picture returns through
 * onActivityResult to compImgHandler, which writes a shrunk copy under Constants.DIR_IMAGES and
 * adds that copy's file Uri to the adapter. commit later turns those Uris back into request parts.
 * tempFile links a camera launch in onClick to its result and is kept in the saved instance state
 * between the two. Tapping the grid's last cell opens the picture popup unless nine images are
 * listed; tapping any other cell asks to remove that image.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import retrofit2.Callback;
import retrofit2.Response;

public class CaseUploadActivity2 extends AppActivity implements OnItemChildViewClickListener {
    /**
     * Request codes handed to startActivityForResult and matched in onActivityResult to tell which
     * picker returned.
     */
    private static final int SELECT_PIC_FROM_CAMERA = 5;
    private static final int SELECT_PIC_FROM_PHOTO = 6;
    private static final int SELECT_PIC_CUT = 7;
    EditText et_name;
    RecyclerView rv_list;
    UploadImagesAdapter2 mAdapter;
    SelectPicPopupWindows mPicPopupWindows;
    /**
     * Target file for the camera; it is set just before the camera is launched and read when its
     * result arrives.
     */
    File tempFile;
    /**
     * Counter for the names of shrunk copies; it starts at 0 for each instance and is not put into
     * the saved state.
     */
    int mImgIndex;
    @Override
    protected int getContentViewId() {
        // The layout must provide the ids looked up below: iv_back, tv_commit, et_name, rv_list
        // and ll_layout.
        return R.layout.activity_case_upload;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back, View.VISIBLE);
        setTitle(getString(R.string.title_upload_case));
        mLoadingDialog.setContentText("\u6b63\u5728\u4e0a\u4f20,\u8bf7\u52ff\u8fdb\u884c\u5176\u4ed6\u64cd\u4f5c.");
        // Non-cancelable, so the dialog stays up until the upload callback dismisses it.
        mLoadingDialog.setCancelable(false);

        // Passing this activity lets the popup's buttons reach onClick, which handles tv_camera
        // and tv_photo.
        mPicPopupWindows = new SelectPicPopupWindows(getContext(), this);

        findViewById(R.id.tv_commit).setOnClickListener(this);

        et_name = findViewById(R.id.et_name);
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Transparent dividers in both directions act only as spacing between grid cells.
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(android.R.color.transparent)
                .sizeResId(R.dimen.list_divier).build());
        rv_list.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                .colorResId(android.R.color.transparent)
                .sizeResId(R.dimen.list_divier).build());
        // The adapter starts empty and reports cell taps back to onItemChildViewClickListener
        // through this activity.
        mAdapter = new UploadImagesAdapter2(new ArrayList<Uri>(), this);
        rv_list.setAdapter(mAdapter);
        // The camera may outlive this activity: the file it writes to is kept across recreation.
        if (savedInstanceState != null)
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stays null if the camera was never launched; onCreate reads it back under the same key.
        outState.putSerializable("tempFile", tempFile);
    }

    /**
     * Built during construction on the main thread, so compression runs there and the adapter can
     * be changed directly.
     */
    Handler compImgHandler = new Handler() {//shrinks the chosen picture and adds the copy to the list
        @Override
        public void handleMessage(Message msg) {
            Uri uri = (Uri) msg.obj;
            // The number counts the copies made on this screen, so a new copy never overwrites one
            // still listed, e.g. the 4th copy is UDLOAD_IMG_4.jpg whatever was removed before.
            String filePath = Constants.DIR_IMAGES + "/UDLOAD_IMG_" + (++mImgIndex) + ".jpg";
            // The source path is resolved from either a camera file Uri or a gallery content Uri
            // before shrinking.
            BitmapUtils.saveSmallImage(Utils.getPath(getContext(), uri), 300, 640f, filePath);
            mAdapter.add(Uri.fromFile(new File(filePath)));
        }
    };

    @Override
    public void onItemChildViewClickListener(View childView, int resourcesId, final int position) {
        // With nine images every cell counts as an image, which caps the list at nine. For
        // example, with 4 images and getItemCount of 5, position 4 opens the popup and positions 0
        // to 3 ask for removal.
        if (mAdapter.getDatas().size() == 9 || position != mAdapter.getItemCount() - 1) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.is_remove_img))
                    .setConfirmText(getString(R.string.ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Removes the position captured when the cell was tapped.
                            mAdapter.remove(position);
                            sweetAlertDialog.dismiss();
                        }
                    }).setCancelText(getString(R.string.text_cancel)).show();
        } else {
            mPicPopupWindows.showAtLocation((View) findViewById(R.id.ll_layout),
                    Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back closes an open popup first and consumes the key, instead of leaving the screen.
            if (mPicPopupWindows != null && mPicPopupWindows.isShowing()) {
                mPicPopupWindows.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A camera result carries no data; the picture is already in tempFile. A gallery result
        // carries its Uri in data. Cancelled results are ignored.
        if (resultCode == RESULT_OK && requestCode == SELECT_PIC_FROM_CAMERA) {
            Message msg = new Message();
            msg.obj = Uri.fromFile(tempFile);
            compImgHandler.sendMessage(msg);

        } else if (resultCode == RESULT_OK && requestCode == SELECT_PIC_FROM_PHOTO && data != null) {
            Message msg = new Message();
            msg.obj = data.getData();
            compImgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_commit:
                commit();
                break;
            case R.id.tv_camera:
                mPicPopupWindows.dismiss();
                try {
                    // EXTRA_OUTPUT makes the camera write the full image to this file, so
                    // onActivityResult can find it.
                    tempFile = new File(Constants.DIR_IMAGES,
                            Utils.getPhotoFileName());
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(tempFile));
                    startActivityForResult(intent, SELECT_PIC_FROM_CAMERA);
                } catch (Exception e) {
                    // On failure the popup is already closed and no camera opens.
                    e.printStackTrace();
                }
                break;
            case R.id.tv_photo:
                mPicPopupWindows.dismiss();
                try {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    // If no app handles the pick, the exception is swallowed and nothing opens.
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(intent, SELECT_PIC_FROM_PHOTO);
                } catch (ActivityNotFoundException e) {
                    // no app available to pick a picture
                }
                break;
        }
    }

    private void commit() {
        // Checks run in order: the name first, then at least one image; the upload starts only
        // when both pass.
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Utils.showToast(getContext(), getString(R.string.please_input_case_name));

        } else if (mAdapter != null && mAdapter.getDatas().size() < 1) {
            Utils.showToast(getContext(), getString(R.string.select_a_photo_at_least));

        } else {
            mLoadingDialog.show();
            Map<String, RequestBody> filesPart = new HashMap<String, RequestBody>();
            if (mAdapter != null && mAdapter.getDatas().size() > 0) {
                for (Uri uri : mAdapter.getDatas()) {
                    File file = new File(Utils.getPath(getContext(), uri));
                    // If the key is quoted into the part's Content-Disposition, the embedded text
                    // closes the name and adds a filename, giving name="img";
                    // filename="UDLOAD_IMG_1.jpg". Every image shares the part name img, and the
                    // map keeps one entry per file name.
                    filesPart.put("img\"; filename=\"" + file.getName(), RequestBody
                            .create(MediaType.parse("multipart/form-data"), file));

                }


            }
            Map<String, String> params = new HashMap<String, String>();
            // The plain form fields sent next to the images: the operation, the user id and the
            // trimmed title.
            params.put("oper", "AddUserCaseForSteam");
            params.put("user_id", "" + Utils.getUser(getContext()).getUserid());
            params.put("title", name);
            Call<BaseModel> call = mRestClient.getRestService().uploadCase(params, filesPart);
            call.enqueue(new Callback<BaseModel>() {
                @Override
                public void onResponse(Call<BaseModel> call, final Response<BaseModel> response) {
                    // A missing body, for example on an error status, goes through onFailure, so
                    // the loading dialog is dismissed and the network error shown in one place.
                    if (response.body() == null) {
                        onFailure(call, new Throwable("HTTP " + response.code()));
                        return;
                    }
                    // The dialog must close before either result dialog is shown.
                    mLoadingDialog.dismiss();
                    if (response.body().success()) {
                        SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(response.body().msg)
                                .setConfirmText(getString(R.string.ok))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        // The caller learns of success only after the user
                                        // confirms; the success dialog is non-cancelable, so
                                        // confirming is the only way out.
                                        CaseUploadActivity2.this.setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        // A failure reported by the server keeps the screen and its images, so the
                        // user can try again.
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(response.body().msg)
                                .setConfirmText(getString(R.string.ok))
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<BaseModel> call, Throwable t) {
                    mLoadingDialog.dismiss();
                    t.printStackTrace();
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.net_error))
                            .setConfirmText(getString(R.string.ok))
                            .show();
                }
            });

        }
    }

    @Override
    protected BaseFragment getFirstFragment() {
        // This screen hosts no fragment.
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    /**
     * Returns the activity itself, so inner callbacks can reach a Context without qualifying this.
     */
    Context getContext() {
        return this;
    }
}
