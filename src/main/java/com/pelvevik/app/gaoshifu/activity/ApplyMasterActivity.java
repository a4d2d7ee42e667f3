/*
 * Collects a worker application: name, phone, years of work, city and area, specialty, avatar and
 * both sides of an ID card, prefilled from the stored user. Taps open the picture popup, with
 * select_type recording which image is being chosen, or the city and specialty pickers, and
 * onActivityResult writes each result back into its field. commit validates in screen order, stops
 * at the first problem with a toast, then uploads everything as one multipart request and shows
 * the server's message.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.User;
import com.pelvevik.app.gaoshifu.bean.UserInfo;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.utils.Constants;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;
import com.pelvevik.app.gaoshifu.views.SelectPicPopupWindows;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ApplyMasterActivity extends AppActivity {


    @Override
    protected int getContentViewId() {
        // This layout replaces the shared one, so it must still hold tv_title and iv_back, which
        // the base onCreate and setTitle look up.
        return R.layout.fragment_apply_master;
    }

    @Override
    protected BaseFragment getFirstFragment() {
        // The form lives directly in this layout, so the base class adds no fragment.
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    EditText et_userName, et_phone, et_workyears;
    TextView tv_city, tv_special;
    /**
     * Base64 of the cropped avatar; it stays empty until a crop succeeds and is then sent empty
     * when the stored avatar is kept.
     */
    String iv_icon_base64 = "";
    SimpleDraweeView iv_icon, iv_obverseSide, iv_reverseSide;

    SelectPicPopupWindows mPicPopupWindows;

    /**
     * Set only by camera or gallery results; commit refuses to send while either is null.
     */
    Uri obverseSideUri, reverseSideUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_apply_worker));
        // Set before any upload so the loading dialog shown in commit carries the upload wait
        // message.
        mLoadingDialog.setContentText("您的申请资料正在上传中，\n请耐心等待");

        // The popup is given this activity, and its tv_camera and tv_photo taps are handled in
        // onClick below.
        mPicPopupWindows = new SelectPicPopupWindows(getContext(), this);

        findViewById(R.id.tv_commit).setOnClickListener(this);
        findViewById(R.id.ll_selectCity).setOnClickListener(this);
        findViewById(R.id.ll_selectSpecial).setOnClickListener(this);
        findViewById(R.id.iv_icon).setOnClickListener(this);
        findViewById(R.id.sdv_obverseSide).setOnClickListener(this);
        findViewById(R.id.sdv_reverseSide).setOnClickListener(this);
        User user = Utils.getUser(getContext());
        UserInfo userInfo = Utils.getUserInfo(getContext());

        et_userName = findViewById(R.id.et_userName);
        et_userName.setText(user.getReal_name());
        et_phone = findViewById(R.id.et_phone);
        et_phone.setText(userInfo.getTelephone());

        et_workyears = findViewById(R.id.et_workyears);
        et_workyears.setText(userInfo.getWorkyears());

        tv_city = findViewById(R.id.tv_city);
        tv_special = findViewById(R.id.tv_special);
        tv_special.setText(userInfo.getWordtype());
        // Wraps each stored id in pipes: "3,7" becomes "3|,|7" and then "|3|,|7|". An empty list
        // still gives "||", so only a picker result can make commit's empty-specialty check fail.
        mSpecialCode = "|" + userInfo.getWordtypeid().replace(",", "|,|") + "|";
        iv_icon = findViewById(R.id.iv_icon);
        // Shows the current server avatar; the view and iv_icon_base64 change only after a crop.
        iv_icon.setImageURI(Utils.getRelUrl(userInfo.getUser_log()));
        iv_obverseSide = findViewById(R.id.sdv_obverseSide);
        iv_reverseSide = findViewById(R.id.sdv_reverseSide);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the picture popup is open closes just the popup and consumes the key;
        // otherwise normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mPicPopupWindows != null && mPicPopupWindows.isShowing()) {
                mPicPopupWindows.dismiss();
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle the back arrow before the form's own ids are matched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_commit:
                commit();
                break;
            case R.id.iv_icon:
                // select_type tells onActivityResult where the chosen picture goes: the avatar is
                // cropped first, while the ID sides are stored directly.
                select_type = SELECT_ICON;
                mPicPopupWindows.showAtLocation((View) findViewById(R.id.ll_layout), Gravity.CENTER, 0, 0);
                break;
            case R.id.ll_selectCity:
                Intent cityIntent = new Intent(getContext(), SelectCityActivity.class);
                // Asks the city picker to return an area as well, since commit needs both codes.
                cityIntent.putExtra("is_select_area", true);
                startActivityForResult(cityIntent, REQUEST_CITY);
                break;
            case R.id.ll_selectSpecial:
                Intent specialIntent = new Intent(getContext(), SpecialListActivity.class);
                startActivityForResult(specialIntent, REQUEST_SPECIAL);
                break;

            case R.id.sdv_obverseSide:
                select_type = SELECT_OBVERSE_SIDE;
                mPicPopupWindows.showAtLocation((View) findViewById(R.id.ll_layout), Gravity.CENTER, 0, 0);
                break;
            case R.id.sdv_reverseSide:
                select_type = SELECT_REVERSE_SIDE;
                mPicPopupWindows.showAtLocation((View) findViewById(R.id.ll_layout), Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_camera:

                mPicPopupWindows.dismiss();
                try {
                    // EXTRA_OUTPUT makes the camera write the full picture to this file, and the
                    // camera result is read back from tempFile, not from the returned intent.
                    tempFile = new File(Constants.DIR_IMAGES, Utils.getPhotoFileName());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);// action
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    startActivityForResult(intent, SELECT_PIC_FROM_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_photo:
                mPicPopupWindows.dismiss();
                try {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    // ACTION_PICK with an image type opens a gallery app; if none exists, nothing
                    // happens.
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(intent, SELECT_PIC_FROM_PHOTO);
                } catch (ActivityNotFoundException e) {
                }
                break;

        }
    }

    /**
     * Checks fields in screen order and returns at the first failure after one toast, so each tap
     * shows at most one message; only a fully valid form builds and sends the request.
     */
    private void commit() {
        String userName = et_userName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            Utils.showToast(getContext(), getString(R.string.please_input_you_name));
            return;
        }
        if (userName.length() < 2) {
            Utils.showToast(getContext(), getString(R.string.name_cannot_be_less_than_2));
            return;
        }
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(getContext(), getString(R.string.please_input_you_phone));
            return;
        }

        // Eleven digits starting with 1: "13812345678" passes, while "1381234567" (ten digits) and
        // "23812345678" fail.
        if(!phone.matches("^[1][0-9]{10}$")){
            Utils.showToast(getContext(), getString(R.string.phone_error));
            return;
        }

        String workyears = et_workyears.getText().toString().trim();
        if (TextUtils.isEmpty(workyears)) {
            Utils.showToast(getContext(), getString(R.string.please_input_workyears));
            return;
        }

        // The fields start at 0, and a picker result without the extra gives -1, so both
        // never-picked cases fail the < 1 test.
        if (cityCode < 1) {
            Utils.showToast(getContext(), getString(R.string.please_select_city));
            return;
        }
        if (areaCode < 1) {
            Utils.showToast(getContext(), getString(R.string.please_select_city_and_area));
            return;
        }
        if (TextUtils.isEmpty(mSpecialCode)) {
            Utils.showToast(getContext(), getString(R.string.please_select_special));
            return;
        }
        UserInfo info = Utils.getUserInfo(getContext());
        // A new avatar is required only when the stored profile has none.
        if (TextUtils.isEmpty(iv_icon_base64) && TextUtils.isEmpty(info.getUser_log())) {
            Utils.showToast(getContext(), getString(R.string.please_select_user_icon));
            return;
        }
        if (obverseSideUri == null) {
            Utils.showToast(getContext(), getString(R.string.please_select_idcard_obverse_side));
            return;
        }
        if (reverseSideUri == null) {
            Utils.showToast(getContext(), getString(R.string.please_select_idcard_reverse_side));
            return;
        }


        Map<String, RequestBody> multiPart = new HashMap<String, RequestBody>();
        // Utils.getPath turns the camera or gallery Uri into a file path for the upload body.
        File file1 = new File(Utils.getPath(getContext(), obverseSideUri));
        RequestBody requestBody1 = RequestBody.create(MediaType.parse("multipart/form-data"), file1);
        multiPart.put("front\"; filename=\"" + file1.getName(), requestBody1);

        File file2 = new File(Utils.getPath(getContext(), reverseSideUri));
        RequestBody requestBody2 = RequestBody.create(MediaType.parse("multipart/form-data"), file2);
        multiPart.put("behind\"; filename=\"" + file2.getName(), requestBody2);

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("oper", "ApplyForWorderForSteam");
        queryMap.put("user_id", "" + Utils.getUser(getContext()).getUserid());
        queryMap.put("real_name", userName);
        queryMap.put("telphone", phone);
        queryMap.put("workyears", workyears);
        queryMap.put("cityid", "" + cityCode);
        queryMap.put("countryid", "" + areaCode);
        queryMap.put("wordtype", mSpecialCode);
        // The avatar travels as a base64 text part, which is empty when the stored avatar is kept.
        RequestBody user_logo = RequestBody.create(MediaType.parse("multipart/form-data"), iv_icon_base64);
        Call<BaseModel> call = mRestClient.getRestService().applyMaster(queryMap, user_logo, multiPart);
        mLoadingDialog.show();
        call.enqueue(new retrofit2.Callback<BaseModel>() {

            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // A response without a body, as with an error status, goes to onFailure with the
                // status code, and onFailure also dismisses the loading dialog.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                // On success, confirming the dialog closes the form; on refusal, the server's
                // message is shown and the form stays open for correction.
                if (response.body().success()) {
                    new SweetAlertDialog(getContext())
                            .setTitleText(getString(R.string.tip))
                            .setContentText(response.body().msg)
                            .setConfirmText(getString(R.string.text_confim))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    finish();
                                }
                            })
                            .show();

                } else {
                    new SweetAlertDialog(getContext())
                            .setTitleText(getString(R.string.tip))
                            .setContentText(response.body().msg)
                            .setConfirmText(getString(R.string.text_confim))
                            .show();
                }

            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again))
                        .show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A camera result is matched to its target by select_type, and the picture is read from
        // tempFile.
        if (resultCode == RESULT_OK && requestCode == SELECT_PIC_FROM_CAMERA) {
            switch (select_type) {
                case SELECT_ICON:
                    // Crops the avatar to a 300 by 300 square before it is shown and encoded.
                    startPhotoZoom(Uri.fromFile(tempFile), 300, 300);
                    break;
                case SELECT_OBVERSE_SIDE:
                    obverseSideUri = Uri.fromFile(tempFile);
                    iv_obverseSide.setImageURI(obverseSideUri);
                    break;
                case SELECT_REVERSE_SIDE:
                    reverseSideUri = Uri.fromFile(tempFile);
                    iv_reverseSide.setImageURI(reverseSideUri);
                    break;
            }

        } else if (resultCode == RESULT_OK && requestCode == SELECT_PIC_FROM_PHOTO) {
            if (data != null) {
                switch (select_type) {
                    case SELECT_ICON:
                        startPhotoZoom(data.getData(), 300, 300);
                        break;
                    case SELECT_OBVERSE_SIDE:
                        obverseSideUri = data.getData();
                        iv_obverseSide.setImageURI(obverseSideUri);
                        break;
                    case SELECT_REVERSE_SIDE:
                        reverseSideUri = data.getData();
                        iv_reverseSide.setImageURI(reverseSideUri);
                        break;
                }

            }
        } else if (resultCode == RESULT_OK && requestCode == SELECT_PIC_CUT) {
            if (data != null) {
                // 使用返回的图片Uri设置ImageView
                Uri mImageCaptureUri = data.getData();
                Bitmap image = null;
                // Some crop apps return a Uri, others only the "data" bitmap extra that
                // return-data asks for; both paths end with a bitmap to encode.
                if (mImageCaptureUri != null) {
                    iv_icon.setImageURI(mImageCaptureUri);
                    try {
                        image = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        image = extras.getParcelable("data");
                        iv_icon.setImageBitmap(image);
                    }
                }
                if (image != null) {
                    // Only a loaded bitmap replaces iv_icon_base64; otherwise the earlier value
                    // stays.
                    iv_icon_base64 = Utils.bitmap2Base64(image);
                }
            }
        } else if (requestCode == REQUEST_CITY && resultCode == RESULT_OK && data != null) {
            // Missing extras give -1, which commit rejects.
            cityCode = data.getIntExtra("cityCode", -1);
            String cityName = data.getStringExtra("cityName");
            areaCode = data.getIntExtra("areaCode", -1);
            String areaName = data.getStringExtra("areaName");
            tv_city.setText(cityName + " " + areaName);

        } else if (requestCode == REQUEST_SPECIAL && resultCode == RESULT_OK && data != null) {
            // Replaces the prefilled specialty ids with the picker's id string; a null or empty
            // value fails commit's specialty check.
            mSpecialCode = data.getStringExtra("idStr");
            String specialName = data.getStringExtra("nameStr");
            tv_special.setText(specialName);
        }
    }

    private void startPhotoZoom(Uri uri, int w, int h) {
        // Starts the camera crop action with a 1:1 frame and w by h output, asking for the bitmap
        // in the result, which comes back under SELECT_PIC_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", w);// 输出图片大小
        intent.putExtra("outputY", h);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, SELECT_PIC_CUT);
    }

    /**
     * Picker request codes; they differ from the picture request codes 5 to 7, so onActivityResult
     * can tell results apart.
     */
    private static final int REQUEST_CITY = 2;
    private static final int REQUEST_SPECIAL = 3;
    File tempFile;
    /**
     * 使用相机拍照
     */
    private static final int FROM_CAMERA = 0;
    /**
     * 从相册中选取
     */
    private static final int FROM_PICS = 1;

    int cityCode, areaCode;
    String mSpecialCode;
    /**
     * Values of select_type naming the image target; they are compared only with select_type,
     * never with request codes.
     */
    private static final int SELECT_ICON = 1;
    private static final int SELECT_OBVERSE_SIDE = 2;
    private static final int SELECT_REVERSE_SIDE = 3;
    /**
     * Request codes for the camera, gallery and crop results handled in onActivityResult.
     */
    private static final int SELECT_PIC_FROM_CAMERA = 5;
    private static final int SELECT_PIC_FROM_PHOTO = 6;
    private static final int SELECT_PIC_CUT = 7;
    int select_type, from_type;

    /**
     * Returns the activity itself as the Context for helpers, dialogs and intents.
     */
    Context getContext() {
        return this;
    }
}
