/*
 * Lets the signed-in user edit their profile and upload a new avatar, then saves the results to
 * the server and to the locally cached user objects. initView fills the form from the cached User
 * and UserInfo and connects the clicks. onClick opens pickers (sex dialog, date dialog, city and
 * specialty activities, camera or gallery), and onActivityResult writes their answers back into
 * the fields. The avatar flow runs from camera or gallery, through the system crop, to uploadIcon.
 * The tv_commit button runs updateUserInfo, which checks the fields in order and posts them. Both
 * network paths rewrite the cached JSON under "user_info" and "user_login_info".
 */
package com.pelvevik.app.gaoshifu.activity;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.User;
import com.pelvevik.app.gaoshifu.bean.UserInfo;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.utils.Constants;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;
import com.pelvevik.app.gaoshifu.views.SelectPicPopupWindows;

import java.io.File;
import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 类描述：修改用户信息页面
 */
public class ModifyUserInfoActivity extends AppActivity {

    /**
     * Request codes that send each startActivityForResult answer to its branch in
     * onActivityResult. They must stay distinct. REQUEST_CUT gets a branch that does nothing, and
     * crop results arrive under SELECT_PIC_CUT.
     */
    private static final int REQUEST_SPECIAL = 3;
    private static final int REQUEST_CITY = 2;
    private static final int SELECT_PIC_CUT = 7;
    private static final int SELECT_PIC_FROM_CAMERA = 5;
    /**
     * Created in onCreate with this activity as its listener. Its tv_camera and tv_photo taps
     * reach onClick below.
     */
    SelectPicPopupWindows mPicPopupWindows;
    EditText et_username;
    EditText et_remark;
    EditText et_phone;
    TextView tv_city;
    TextView tv_sex;
    TextView tv_special;
    TextView tv_birthday;
    SimpleDraweeView iv_icon;

    private static final int REQUEST_CUT = 4;
    private static final int SELECT_PIC_FROM_PHOTO = 6;
    /**
     * Set just before the camera is launched and read again when the camera result comes back, so
     * the photo path survives between the two calls.
     */
    File tempFile;
    /**
     * Start from the cached UserInfo and are replaced by the city picker's answer. updateUserInfo
     * refuses to submit while either one is below 1.
     */
    int cityCode;
    int areaCode;
    /**
     * Index into R.array.array_sex, used both for the label and as the value sent to the server.
     */
    private int sexId = 0;
    View ll_special;
    /**
     * Holds the specialty ids that are sent as they are. initView wraps each id in pipes, while
     * the specialty picker's "idStr" replaces the value without any wrapping.
     */
    String mSpecialCode;
    /**
     * Both dialogs are built on the first tap and then reused, so the last choice stays selected
     * when the dialog is opened again.
     */
    DatePickerDialog mDatePickerDialog;

    AlertDialog mSexDialog;


    @Override
    protected int getContentViewId() {
        // Layout that the base class inflates. It must contain every view id that initView and
        // onClick look up.
        return R.layout.activity_modify_user_info;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back, View.VISIBLE);
        setTitle(getString(R.string.title_modify_user_info));
        // Built before initView so the popup is ready by the time the avatar can be tapped.
        mPicPopupWindows = new SelectPicPopupWindows(getContext(), this);
        initView();
    }

    private void initPicPW() {
    }

    private void initView() {
        User user = Utils.getUser(getContext());
        UserInfo userInfo = Utils.getUserInfo(getContext());
        findViewById(R.id.tv_commit).setOnClickListener(this);
        findViewById(R.id.ll_selectCity).setOnClickListener(this);
        findViewById(R.id.ll_selectSex).setOnClickListener(this);
        findViewById(R.id.ll_selectBirthday).setOnClickListener(this);

        iv_icon = findViewById(R.id.iv_icon);
        iv_icon.setOnClickListener(this);

        GenericDraweeHierarchy hierarchy = iv_icon.getHierarchy();
        hierarchy.setProgressBarImage(new ProgressBarDrawable());
        // Loads the cached avatar address through Fresco. The ProgressBarDrawable set on the line
        // above shows while the image downloads.
        iv_icon.setImageURI(Uri.parse(Utils.getUser(getContext()).getUser_log()));

        et_username = findViewById(R.id.et_userName);
        et_username.setText(user.getReal_name());

        tv_sex = findViewById(R.id.tv_sex);
        sexId = userInfo.getSex();
        // The stored sex value is used directly as an array index, so 0 picks the first entry of
        // array_sex and 1 picks the second.
        tv_sex.setText(getResources().getStringArray(R.array.array_sex)[sexId]);

        tv_birthday = findViewById(R.id.tv_birthday);
        // A missing birthday leaves the field blank, and updateUserInfo will block saving until a
        // date is chosen.
        tv_birthday.setText(!TextUtils.isEmpty(userInfo.getBirthday()) ? userInfo.getBirthday() : "");

        et_phone = findViewById(R.id.et_phone);
        et_phone.setText(userInfo.getTelephone());

        et_remark = findViewById(R.id.et_remark);
        et_remark.setText(userInfo.getIntroduction());

        tv_city = findViewById(R.id.tv_city);
        tv_city.setText(userInfo.getCityname());

        cityCode = userInfo.getCityid();
        areaCode = userInfo.getCountryid();
        tv_special = findViewById(R.id.tv_special);
        tv_special.setText(userInfo.getWordtype());

        // Turns the stored comma list into pipe-wrapped ids. For example "3,5" becomes "|3|,|5|"
        // and "7" becomes "|7|".
        mSpecialCode = "|" + userInfo.getWordtypeid().replace(",", "|,|") + "|";

        ll_special = findViewById(R.id.ll_selectSpecial);
        ll_special.setOnClickListener(this);

        // Only identity types 1 and 2 see the specialty row and the introduction. updateUserInfo
        // asks for a specialty under the same condition.
        if (user.getIdentity_type() == 1 || user.getIdentity_type() == 2) {
            ll_special.setVisibility(View.VISIBLE);
            et_remark.setVisibility(View.VISIBLE);
        } else {
            ll_special.setVisibility(View.GONE);
            et_remark.setVisibility(View.GONE);
        }
    }

    private Context getContext() {
        return ModifyUserInfoActivity.this;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected BaseFragment getFirstFragment() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press first closes an open picture popup and consumes the event. Only when no
        // popup is showing does it fall through to the normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mPicPopupWindows != null && mPicPopupWindows.isShowing()) {
                mPicPopupWindows.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_commit:
                updateUserInfo();
                break;
            case R.id.iv_icon:
                // The popup is centered over the root layout.
                mPicPopupWindows.showAtLocation((View) findViewById(R.id.ll_layout), Gravity.CENTER, 0, 0);
                break;
            case R.id.ll_selectSex:
                if (mSexDialog != null) {
                    mSexDialog.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.please_select_sex));
                    builder.setIcon(R.mipmap.icon_default_user);
                    // Each tap stores the chosen index in sexId and updates the label at the same
                    // moment, so the two always agree.
                    builder.setSingleChoiceItems(R.array.array_sex, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tv_sex.setText(getResources().getStringArray(R.array.array_sex)[which]);
                            sexId = which;
                            dialog.dismiss();
                        }
                    });
                    mSexDialog = builder.create();
                    mSexDialog.show();
                }
                break;
            case R.id.ll_selectBirthday:
                if (mDatePickerDialog != null) {
                    mDatePickerDialog.show();
                } else {
                    Calendar calendar = Calendar.getInstance();
                    mDatePickerDialog = new DatePickerDialog(getContext(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    // DatePicker months start at 0, which is why 1 is added. Parts
                                    // are not zero-padded, so month 0 and day 5 give "-1-5" after
                                    // the year.
                                    tv_birthday.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                                    mDatePickerDialog.dismiss();
                                }
                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // Sets the upper limit to now, so a birthday in the future cannot be picked.
                    mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    mDatePickerDialog.show();
                }
                break;
            case R.id.ll_selectCity:
                Intent cityIntent = new Intent(getContext(), SelectCityActivity.class);
                // Asks the city screen for an area as well. Its result carries cityCode, cityName,
                // areaCode and areaName.
                cityIntent.putExtra("is_select_area", true);
                startActivityForResult(cityIntent, REQUEST_CITY);
                break;
            case R.id.ll_selectSpecial:
                Intent specialIntent = new Intent(getContext(), SpecialListActivity.class);
                startActivityForResult(specialIntent, REQUEST_SPECIAL);
                break;
            case R.id.tv_camera:
                mPicPopupWindows.dismiss();
                try {
                    // The target file is created inside Constants.DIR_IMAGES under a generated
                    // name before the camera starts. The result branch needs this same file.
                    tempFile = new File(Constants.DIR_IMAGES, Utils.getPhotoFileName());
                    // 调用系统相机
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

                    // 指定调用相机拍照后照片的存储路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    // Any failure while building or starting the camera intent is only printed,
                    // and the popup has already been dismissed.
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
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(intent, SELECT_PIC_FROM_PHOTO);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeOnCreate() {
        super.beforeOnCreate();
        // Pan mode moves the window so the focused EditText stays above the keyboard, instead of
        // resizing the layout.
        this.getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void updateUserInfo() {
        // Checks run in screen order, and the first one that fails shows a toast and stops the
        // method. Nothing is sent until every check passes.
        final String userName = et_username.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            Utils.showToast(getContext(), getString(R.string.please_input_you_name));
            return;
        }

        // Names shorter than two characters after trimming are refused, so "A" fails and "Al"
        // passes.
        if (userName.length() < 2) {
            Utils.showToast(getContext(), getString(R.string.name_cannot_be_less_than_2));
            return;
        }

        String sex = tv_sex.getText().toString();
        if (TextUtils.isEmpty(sex)) {
            Utils.showToast(getContext(), getString(R.string.please_select_sex));
            return;
        }

        final String birthDay = tv_birthday.getText().toString();
        if (TextUtils.isEmpty(birthDay)) {
            Utils.showToast(getContext(), getString(R.string.please_select_birthday));
            return;
        }

        final String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(getContext(), getString(R.string.please_input_you_phone));
            return;
        }

        // Accepts exactly 11 digits starting with 1. A 10-digit number, or one containing spaces
        // or a plus sign, is refused.
        if (!phone.matches("^[1][0-9]{10}$")) {
            Utils.showToast(getContext(), getString(R.string.phone_error));
            return;
        }

        if (cityCode < 1) {
            Utils.showToast(getContext(), getString(R.string.please_select_city));
            return;
        }

        if (areaCode < 1) {
            Utils.showToast(getContext(), getString(R.string.please_select_city_and_area));
            return;
        }

        if (Utils.getUser(getContext()).getIdentity_type() == 1 ||
                Utils.getUser(getContext()).getIdentity_type() == 2) {
            if (TextUtils.isEmpty(mSpecialCode)) {
                Utils.showToast(getContext(), getString(R.string.please_select_special));
                return;
            }
        }
        final String remark = et_remark.getText().toString();

        // The trimmed name fills two request fields. sexId is sent as its array index, and the
        // birthday is sent in the text form the date dialog wrote.
        Call<BaseModel> call = mRestClient.getRestService().modifyUserInfo(
                "UpdateUserInfo",
                "" + Utils.getUser(getContext()).getUserid(),
                userName,
                userName,
                phone,
                "" + cityCode,
                "" + areaCode,
                mSpecialCode,
                remark,
                sexId,
                birthDay
        );
        // Shown here and closed on every path of the callback. A missing body is routed to
        // onFailure, which closes the dialog.
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // Retrofit gives a null body for non-success HTTP codes, so such replies go to
                // onFailure, for example as "HTTP 500".
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    // On success the cached UserInfo and User are reloaded, patched with the
                    // submitted values and saved again as Gson JSON. Other screens that read the
                    // cache then see the new name, phone, city and specialty.
                    UserInfo userInfo = Utils.getUserInfo(getContext());
                    userInfo.setNick_name(userName);
                    userInfo.setReal_name(userName);
                    userInfo.setTelephone(phone);

                    userInfo.setCityid(cityCode);
                    // The label is stored as shown on screen, so a picker result saves "city area"
                    // as the single city name.
                    userInfo.setCityname(tv_city.getText().toString().trim());
                    userInfo.setCountryid(areaCode);
                    userInfo.setWordtype(tv_special.getText().toString().trim());
                    userInfo.setWordtypeid(mSpecialCode);
                    userInfo.setIntroduction(remark);
                    SPUtils.put(getContext(), "user_info", new Gson().toJson(userInfo));
                    User user = Utils.getUser(getContext());
                    user.setNick_name(userName);
                    user.setReal_name(userName);
                    user.setUser_name(userName);
                    SPUtils.put(getContext(), "user_login_info", new Gson().toJson(user));
                    new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(response.body().msg)
                            .setConfirmText(getString(R.string.ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    // The screen closes only after the user confirms the success
                                    // dialog.
                                    finish();
                                }
                            })
                            .show();
                } else {
                    // A server refusal keeps the screen open and shows the server's own message.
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
                        .setTitleText(getString(R.string.net_error_try_again))
                        .setConfirmText(getString(R.string.ok))
                        .show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With EXTRA_OUTPUT the camera may return no Intent, so the saved tempFile is used instead
        // of data. Both image sources are cropped to 300 by 300.
        if (resultCode == RESULT_OK && requestCode == SELECT_PIC_FROM_CAMERA) {
            startPhotoZoom(
                    Uri.fromFile(tempFile),
                    300);
        } else if (resultCode == RESULT_OK && requestCode == SELECT_PIC_FROM_PHOTO) {
            if (data != null) {
                startPhotoZoom(data.getData(), 300);
            }
        } else if (resultCode == RESULT_OK && requestCode == SELECT_PIC_CUT) {
            if (data != null) {
                // Crop apps differ: some return a Uri to the cropped file and others return the
                // bitmap in the "data" extra because return-data was requested. Both cases are
                // handled here.
                Uri mImageCaptureUri = data.getData();
                Bitmap image = null;
                if (mImageCaptureUri != null) {
                    try {
                        image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageCaptureUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        image = extras.getParcelable("data");
                    }
                }
                if (image != null) {
                    // Only a bitmap that decoded successfully is uploaded. A failed decode just
                    // prints the error, and the avatar stays unchanged.
                    uploadIcon(Utils.bitmap2Base64(image));
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CUT) {
            // 此请求无需处理
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CITY) {
            if (data != null) {
                // A missing code becomes -1, which updateUserInfo rejects as not selected.
                cityCode = data.getIntExtra("cityCode", -1);
                String cityName = data.getStringExtra("cityName");
                areaCode = data.getIntExtra("areaCode", -1);
                String areaName = data.getStringExtra("areaName");
                // Shows city and area separated by a space, so "A" and "B" become "A B".
                tv_city.setText(cityName + " " + areaName);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_SPECIAL) {
            if (data != null) {
                // Replaces the pipe-wrapped value from initView with the picker's id string as
                // given. The name string only updates the label.
                mSpecialCode = data.getStringExtra("idStr");
                String specialName = data.getStringExtra("nameStr");
                tv_special.setText(specialName);
            }
        }
    }

    private void uploadIcon(String base64) {
        // Sends the cropped image as Base64 text with the user id. The answer is read as a JSON
        // string rather than a BaseModel.
        Call<ResponseBody> call = mRestClient.getRestService().updateUserIcon(
                "UpdateUserLogo",
                "" + Utils.getUser(getContext()).getUserid(),
                base64
        );
        mLoadingDialog.show();
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // An "id" of 1 means success, and "Path" holds the new avatar address. Any
                    // other id shows the server's "msg".
                    if (jsonObject.getInt("id") == 1) {
                        String iconPath = jsonObject.getString("Path");
                        iv_icon.setImageURI(Uri.parse(iconPath));
                        User user = Utils.getUser(getContext());
                        // The new address is written into both cached objects so that the avatar
                        // loaded by initView next time matches the upload.
                        user.setUser_log(iconPath);
                        SPUtils.put(getContext(), "user_login_info", new Gson().toJson(user));
                        UserInfo userInfo = Utils.getUserInfo(getContext());
                        userInfo.setUser_log(iconPath);
                        SPUtils.put(getContext(), "user_info", new Gson().toJson(userInfo));
                    } else {
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.tip))
                                .setContentText(jsonObject.getString("msg"))
                                .setConfirmText(getString(R.string.text_confim))
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.tip))
                            .setContentText(getString(R.string.net_error_try_again))
                            .setConfirmText(getString(R.string.text_confim))
                            .show();
                }
            }

            @Override
            public void onFailure(String error) {
                mLoadingDialog.dismiss();
                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.tip))
                        .setContentText(getString(R.string.net_error_try_again))
                        .setConfirmText(getString(R.string.text_confim))
                        .show();
            }
        });
    }

    /**
     * 调用系统裁剪，将图片裁剪为 size x size 并返回图片数据
     */
    private void startPhotoZoom(Uri uri, int size) {
        // Requests a square crop through the system crop action. aspectX and aspectY set 1:1, and
        // outputX and outputY set the size in pixels, so 300 gives 300 by 300. The result comes
        // back as SELECT_PIC_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // Asks for the cropped bitmap inside the result Intent. The SELECT_PIC_CUT branch reads it
        // from the "data" extra when no Uri is returned.
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, SELECT_PIC_CUT);
    }
}
