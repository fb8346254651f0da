/*
 * Shows one device's details from the launching intent and lets the user change its avatar, open
 * an edit screen for its name, ICCID or QR code, open its command list, or unbind it. An avatar
 * change runs as a chain: the picker result arrives in onActivityResult, getQiLiuMultipleToken
 * fetches an upload token for the device IMEI, and a worker thread runs uploadimgs to compress the
 * image and upload it through the resumable UploadManager built in onCreate. On upload success,
 * UpdateDeviceInfo is sent through mSProxy. Its reply, like the UnbindDevice reply, comes back as
 * an EventBus event to onEventMainThread. That handler updates the shared HomeFragment.mAllDevice
 * list, GlobalData's current device and the screen. The fields device, token, fileName, position
 * and selImageList carry state between these steps.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.GlideImageLoader;
import com.fennovel.app.common.ImageLoaderUtils;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.SelectDialog;
import com.fennovel.app.views.WhitebackgroundDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.UrlSafeBase64;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

@ContentView(R.layout.activity_mine_info)
public class MineInfoActivity extends BaseActivity {
    /**
     * The view fields below are bound by xUtils injection from the layout named in ContentView,
     * matched by id.
     */
    @ViewInject(R.id.device_head_icon)
    ImageView device_head_icon;
    @ViewInject(R.id.device_name)
    TextView device_name;
    @ViewInject(R.id.device_phone_number)
    TextView device_phone_number;
    @ViewInject(R.id.arrow)
    ImageView arrow;
    @ViewInject(R.id.arrow2)
    ImageView arrow2;
    @ViewInject(R.id.arrow3)
    ImageView arrow3;
    @ViewInject(R.id.arrow4)
    ImageView arrow4;

    @ViewInject(R.id.device_head_icon_tv)
    TextView device_head_icon_tv;
    @ViewInject(R.id.device_name_tv)
    TextView device_name_tv;
    @ViewInject(R.id.device_phone_number_tv)
    TextView device_phone_number_tv;
    @ViewInject(R.id.device_qrcode_tv)
    TextView device_qrcode_tv;
    @ViewInject(R.id.device_command_tv)
    TextView device_command_tv;
    @ViewInject(R.id.device_sim_detail)
    TextView device_sim_detail;
    @ViewInject(R.id.user_button_unbind)
    Button user_button_unbind;

    /**
     * Built in initView with cancel and unbind buttons; callBackErrodialog decides what each
     * button code does.
     */
    WhitebackgroundDialog confirm_unbind_dialog;

    /**
     * Starts as the intent's devicebean; replaced by the edit screen's result, or by the matching
     * shared list entry after an avatar update.
     */
    private Device device;
    /**
     * Built once in onCreate with the resumable configuration; used from the upload worker thread.
     */
    private UploadManager uploadManager;
    /**
     * Upload token for this device's IMEI, set just before the upload thread starts so uploadimgs
     * can read it.
     */
    private String token;
    /**
     * Passed to the picker as its select limit, so one image is chosen per pick.
     */
    private int maxImgCount = 1;
    /**
     * Accumulates picker results; uploadimgs only uploads the last entry, which is the newest
     * pick.
     */
    private ArrayList<ImageItem> selImageList = new ArrayList<>();
    /**
     * Volatile because the upload SDK polls it through the cancellation signal from its own
     * thread; uploadimgs resets it to false before each upload.
     */
    private volatile boolean isCancelled = false;
    /**
     * True when opened from an add-device flow; the bottom button then reads save and only returns
     * result 1 instead of unbinding.
     */
    private boolean isAddDevice = false;

    /**
     * Code 1 only closes the dialog; code 2 sends the unbind request for the shown device's IMEI
     * and then closes it.
     */
    WhitebackgroundDialog.DialogCallBack callBackErrodialog = new WhitebackgroundDialog.DialogCallBack() {
        @Override
        public void bttonclick(int code) {
            switch (code) {
                case 1:
                    confirm_unbind_dialog.dismiss();
                    break;
                case 2:
                    unbindDevice(device.imei);
                    confirm_unbind_dialog.dismiss();
                    break;
            }
        }

        // The two-argument variant is not used by this dialog, so it does nothing.
        @Override
        public void bttonclick(int flag, int code) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive the unbind and update replies; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        initNavigationBar();
        // Must run before anything reads device or position, since it loads them from the intent
        // extras.
        initView();
        initImagePicker();
        // Fallback directory, used only for the key generator if the temp file cannot be created;
        // fileRecorder then stays null.
        String recorderPath = "/storage/emulated/0/Download";
        FileRecorder fileRecorder = null;
        try {
            // The temp file only serves to find the app's temporary directory, which becomes the
            // directory for resumable upload records.
            File f = File.createTempFile("qiniu_xxxx", ".tmp");
            Log.d("qiniu", f.getAbsolutePath());
            recorderPath = f.getParent();
            fileRecorder = new FileRecorder(recorderPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Effectively final copy so the anonymous KeyGenerator below can capture the directory.
        String dirPath = recorderPath;
        // 断点记录的 key 由上传 key 和反转后的文件路径组成，并打印已有的记录内容
        KeyGenerator keyGen = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // For example, key "8612_0_17" and file /a/b.jpg give "8612_0_17_._gpj.b/a/", so
                // the same key with another file gets a different record.
                String path = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                Log.d("qiniu", path);
                // Looks for the record under dirPath, named by the URL-safe Base64 of the combined
                // key; a missing file only logs FileNotFoundException.
                File f = new File(dirPath, UrlSafeBase64.encodeToString(path));
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(f));
                    try {
                        String tempString = null;
                        int line = 1;
                        while ((tempString = reader.readLine()) != null) {
                            Log.d("qiniu", "line " + line + ": " + tempString);
                            line++;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Only the returned key matters to the recorder; the reading above is purely
                // logging of any existing record.
                return path;

            }
        };

        /**
         * 断点续上传配置
         */
        Configuration config = new Configuration.Builder()
                // 分块上传时，每片的大小
                .chunkSize(512 * 1024)
                // 启用分块上传阀值
                .putThreshhold(1024 * 1024)
                // 连接超时，单位秒
                .connectTimeout(10)
                // 响应超时，单位秒
                .responseTimeout(60)
                .recorder(fileRecorder)
                .recorder(fileRecorder, keyGen)
                .build();

        /**
         *
         * 文件上传管理
         */
        uploadManager = new UploadManager(config);
    }

    /**
     * Requires extras holding position, devicebean and add_device; position is the device's index
     * in HomeFragment.mAllDevice and is used when unbinding.
     */
    private void initView() {
        Bundle extras = getIntent().getExtras();
        position = extras.getInt("position");
        device = (Device) extras.getSerializable("devicebean");
        isAddDevice = extras.getBoolean("add_device");
        // The avatar URL is ICON_HOST joined with the device's stored installImage name; the same
        // pattern is used after an upload.
        ImageLoaderUtils.displayround(this, this.device_head_icon, Constant.ICON_HOST + device.installImage);
        device_name.setText(device.deviceName);
        device_phone_number.setText(device.driverPhone);

        confirm_unbind_dialog = new WhitebackgroundDialog(this, R.style.MyDialogStyle, 2, callBackErrodialog);
        confirm_unbind_dialog.setTitletext(mLanguageUtil.getString("warning"));
        confirm_unbind_dialog.setMessagetext(mLanguageUtil.getString("is_unbind_current_device"));
        confirm_unbind_dialog.setButtonText(mLanguageUtil.getString("common_cancel_text"), mLanguageUtil.getString("device_unbind"));

        device_head_icon_tv.setText(mLanguageUtil.getString("me_device_detail_avatar"));
        device_name_tv.setText(mLanguageUtil.getString("me_device_detail_name_edit"));
        // The driverPhone value is shown under the iccid label and sent to the edit screen as that
        // field.
        device_phone_number_tv.setText(mLanguageUtil.getString("iccid"));
        device_qrcode_tv.setText(mLanguageUtil.getString("me_device_detail_qrcode"));
        device_command_tv.setText(mLanguageUtil.getString("mine_device_commands"));
        device_sim_detail.setText(mLanguageUtil.getString("iccid_prompt"));
        if (isAddDevice) {
            user_button_unbind.setText(mLanguageUtil.getString("common_save_text"));
        } else {
            user_button_unbind.setText(mLanguageUtil.getString("device_unbind"));
        }
        // The bottom button is reachable only for users whose type is "3", or in add mode, where
        // it acts as save.
        if ("3".equals(GlobalData.getUser().type) || isAddDevice) {
            user_button_unbind.setVisibility(View.VISIBLE);
        } else {
            user_button_unbind.setVisibility(View.GONE);
        }
    }

    /**
     * Configures the shared ImagePicker singleton, so these settings stay in effect for later
     * launches; onClick re-applies the select limit before each launch.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                            //允许裁剪
        imagePicker.setSaveRectangle(true);                  //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);                       //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }


    /**
     * Both reply types are checked in separate if chains, and each branch closes the progress
     * dialog before acting; events with other flags are ignored.
     */
    public void onEventMainThread(EventBusModel messageModel) {
        if (messageModel.flag.equals(C.message.getSuccessFlag("UnbindDevice"))) {
            closeProgressDialog();
            // The unbind reply's result is read from getData().code, while the update reply below
            // uses getCode().
            if (messageModel.getData().code == 0) {
                //如果解绑的设备是当前设备，则取列表中的下一个设备（没有则取第一个）作为当前设备。如果设备列表为空，当前设备为null
                if (device.imei.equals(GlobalData.getDevice().imei) && HomeFragment.mAllDevice.size() > 0) {
                    // Example: with 3 devices and position 1, 2 > 1 picks index 2; with position 2
                    // it falls back to index 0. With a single device, index 0 is the device
                    // itself, and the size check below then clears it.
                    if (HomeFragment.mAllDevice.size() - 1 > position) {
                        SharedPre.getInstance(activity).saveDefDeviceIMEI(HomeFragment.mAllDevice.get(position + 1).imei);
                        GlobalData.setDevice(HomeFragment.mAllDevice.get(position + 1));
                    } else {
                        SharedPre.getInstance(activity).saveDefDeviceIMEI(HomeFragment.mAllDevice.get(0).imei);
                        GlobalData.setDevice(HomeFragment.mAllDevice.get(0));
                    }
                }

                // Removal comes after choosing the replacement so position + 1 and 0 still index
                // the list as it was.
                HomeFragment.mAllDevice.remove(position);
                if (HomeFragment.mAllDevice.size() == 0) {
                    GlobalData.setDevice(null);
                }

                // RESULT_OK tells the caller the shared device list changed.
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(RetCode.getCodeMsg(this, messageModel.getCode()));
            }
        } else if (messageModel.flag.equals(C.message.getFailureFlag("UnbindDevice"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }

        if (messageModel.flag.equals(C.message.getSuccessFlag("UpdateDeviceInfo"))) {
            closeProgressDialog();
            if (messageModel.getCode() == 0) {
                // Finds the shared entry by IMEI and stores the uploaded name as its installImage.
                // device then points at that entry, so later edits start from the updated object.
                for (int i = 0; i < HomeFragment.mAllDevice.size(); i++) {
                    if (HomeFragment.mAllDevice.get(i).imei.equals(device.imei)) {
                        HomeFragment.mAllDevice.get(i).installImage = fileName;
                        device = HomeFragment.mAllDevice.get(i);
                        break;
                    }
                }
                // fileName is the key that uploadimgs uploaded and sent in UpdateDeviceInfo.
                ImageLoaderUtils.displayround(this, this.device_head_icon, Constant.ICON_HOST + fileName);
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), messageModel.getCode()));
            }
        } else if (messageModel.flag.equals(C.message.getFailureFlag("UpdateDeviceInfo"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    /**
     * No result is returned here; the outcome arrives later as an UnbindDevice success or failure
     * event.
     */
    private void unbindDevice(String imei) {
        mSProxy.Method("UnbindDevice", imei);
    }

    /**
     * Asks the server for an upload token keyed by the device IMEI. Success hands off to a worker
     * thread that runs uploadimgs, so the progress dialog stays up until the upload chain ends.
     */
    public void getQiLiuMultipleToken() {
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        Map<String, String> params = new HashMap<>();
        params.put("keys", device.imei);
        ConnectServiceImpl.getQiLiuMultipleToken(params, new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                closeProgressDialog();
                showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // If reading the body fails, json stays null, Gson returns null for it, and the
                // final generic failure branch runs.
                String json = null;
                try {
                    json = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                LogUtil.e(json);
                PackageModel packageModel = new Gson().fromJson(json, new TypeToken<PackageModel>() {
                }.getType());

                if (packageModel != null && packageModel.code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);

                        // The response's token field is read as text and parsed again as an object
                        // whose entry for this device's IMEI holds the token; a missing field or
                        // entry raises JSONException.
                        JSONObject tokenObj = new JSONObject(jsonObject.getString("token"));
                        token = tokenObj.getString(device.imei);
                        // A plain thread is used because uploadimgs decodes and writes the image
                        // file; its UI updates go through runOnUiThread.
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                uploadimgs();
                            }
                        };
                        t.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        closeProgressDialog();
                        showToast(mLanguageUtil.getString("device_detail_install_upload_fail"));
                    }
                } else if (packageModel != null) {
                    closeProgressDialog();
                    showToast(RetCode.getCodeMsg(MainApplication.getInstance(), packageModel.code));
                } else {
                    closeProgressDialog();
                    showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
                }

            }
        });
    }

    /**
     * Blocks the calling thread until Glide has the file at the URL in its cache, and returns that
     * cache path. It returns null if the wait is interrupted or the load fails.
     */
    private String getImgPathFromcache(String linkUrl) {
        FutureTarget<File> future = Glide
                .with(this)
                .load(linkUrl)
                .downloadOnly(100, 100);
        try {
            File cacheFile = future.get();
            return cacheFile.getAbsolutePath();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the worker thread started by getQiLiuMultipleToken and needs token to be set. It
     * compresses the newest picked image and uploads it under a new key. The completion handler
     * sends UpdateDeviceInfo, whose reply closes the dialog in onEventMainThread.
     */
    public void uploadimgs() {
        Map<String, String> params = new HashMap<>();
        String file_path;
        isCancelled = false;

        if (selImageList.size() > 0) {
            // Uploads the compressed copy, not the picked file; a null path means decoding or
            // writing failed.
            file_path = compressBitmap(selImageList.get(selImageList.size() - 1).path);
            if (file_path == null) {
                runOnUiThread(() -> {
                    closeProgressDialog();
                    showToast(mLanguageUtil.getString("device_detail_install_upload_fail"));
                });
                return;
            }
            // Example: IMEI 8612 at time 1700000000000 gives "8612_0_1700000000000". The value is
            // kept in a field so the update event handler shows the same name.
            fileName = device.imei + "_" + 0 + "_" + System.currentTimeMillis();
            uploadManager.put(file_path, fileName, token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            Log.e("qiniu", key + "***,\r\n " + info + ",###\r\n " + res);
                            // A 579 status is accepted as success along with isOK and 200; only
                            // then is the new name sent to the server.
                            if (info.isOK() || info.statusCode == 200 || info.statusCode == 579) {
                                mSProxy.Method("UpdateDeviceInfo", device.imei, device.deviceName, device.driverPhone, fileName);
                            } else runOnUiThread(() -> { // a failed zone query completes on the SDK's network thread
                                closeProgressDialog();
                                showToast(mLanguageUtil.getString("device_detail_install_upload_fail"));
                            });
                        }
                    }, new UploadOptions(params, null, false,
                            new UpProgressHandler() {

                                @Override
                                public void progress(String key, double percent) {
                                    // Progress is only logged; nothing on screen reflects it.
                                    Log.e("qiniu", key + ": " + percent);
                                }

                            },
                            new UpCancellationSignal() {
                                @Override
                                public boolean isCancelled() {
                                    // Returns the volatile flag so the SDK sees the current value
                                    // from any thread.
                                    return isCancelled;
                                }
                            }));

        }
    }

    /**
     * Holds the most recent picker result list, read in onActivityResult.
     */
    ArrayList<ImageItem> images = null;
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Request code for the edit screen opened for name, ICCID or QR code.
     */
    public static final int REQUESTCODE = 101;
    /**
     * Name of the last uploaded avatar, written by uploadimgs and read by the update event
     * handler.
     */
    String fileName;
    /**
     * Index of this device in HomeFragment.mAllDevice, from the intent extras.
     */
    int position;

    /**
     * The edit screen's result is checked first by request code. The other branches match on
     * result codes 1004 and 1005. A 1004 result for REQUEST_CODE_SELECT starts the upload chain; a
     * 1005 result for REQUEST_CODE_PREVIEW only replaces the selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            // The edit screen returns the updated device, which replaces the local copy and
            // refreshes the three shown fields.
            device = (Device) data.getSerializableExtra("devicebean");
            ImageLoaderUtils.displayround(this, this.device_head_icon, Constant.ICON_HOST + device.installImage);
            device_name.setText(device.deviceName);
            device_phone_number.setText(device.driverPhone);
        } else if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    // addAll appends, so earlier picks remain, but uploadimgs takes the last item,
                    // which is the image just chosen.
                    selImageList.addAll(images);
                    getQiLiuMultipleToken();
                }
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                }
            }
        }
    }

    /**
     * Routes each row tap by view id. The avatar row asks camera or album, the three field rows
     * open MineInfoModifyActivity with the current device, the button unbinds or saves, and the
     * command row opens CommandActivity.
     */
    @OnClick({R.id.modification_device_head_icon, R.id.modification_device_name, R.id.modification_device_phone_number, R.id.modification_device_qrcode, R.id.user_button_unbind, R.id.device_command_layout})
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.modification_device_head_icon:
                final List<String> titles = new ArrayList<>();
                titles.add(mLanguageUtil.getString("device_detail_install_photograph"));
                titles.add(mLanguageUtil.getString("device_detail_install_photo_album_select"));
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Choice 0 opens the picker with the TAKE extra for the camera; choice 1
                        // opens the album with its labels. Both return under REQUEST_CODE_SELECT.
                        switch (position) {
                            case 0:
                                // The picker is a shared singleton, so the limit is set again
                                // before each launch.
                                ImagePicker.getInstance().setSelectLimit(maxImgCount);
                                Intent intent = new Intent(activity, ImageGridActivity.class);
                                intent.putExtra("photo", mLanguageUtil.getString("album_picture_title"));
                                intent.putExtra("completed", mLanguageUtil.getString("public_completed"));
                                intent.putExtra("TAKE", true);
                                startActivityForResult(intent, REQUEST_CODE_SELECT);
                                break;
                            case 1:
                                ImagePicker.getInstance().setSelectLimit(maxImgCount);
                                intent = new Intent(activity, ImageGridActivity.class);
                                intent.putExtra("photo", mLanguageUtil.getString("album_picture_title"));
                                intent.putExtra("photos", mLanguageUtil.getString("album_all_picture"));
                                intent.putExtra("preview", mLanguageUtil.getString("medium_preview"));
                                intent.putExtra("completed", mLanguageUtil.getString("public_completed"));
                                intent.putExtra("photograph", mLanguageUtil.getString("device_detail_install_photograph"));
                                intent.putExtra("ip_select_limit", mLanguageUtil.getString("ip_select_limit"));
                                startActivityForResult(intent, REQUEST_CODE_SELECT);
                                break;
                        }
                    }
                }, titles);
                break;
            // Each edit screen gets a title, the device and, for text fields, the shown text; its
            // result is handled under REQUESTCODE in onActivityResult.
            case R.id.modification_device_name:
                bundle.putString("title", mLanguageUtil.getString("me_device_detail_name_edit"));
                bundle.putSerializable("devicebean", this.device);
                bundle.putString("content_text", this.device_name.getText().toString());
                startActivity(MineInfoModifyActivity.class, bundle, REQUESTCODE);
                break;
            case R.id.modification_device_phone_number:
                bundle.putString("title", mLanguageUtil.getString("iccid"));
                bundle.putSerializable("devicebean", this.device);
                bundle.putString("content_text", this.device_phone_number.getText().toString());
                startActivity(MineInfoModifyActivity.class, bundle, REQUESTCODE);
                break;
            case R.id.modification_device_qrcode:
                bundle.putString("title", mLanguageUtil.getString("me_device_detail_qrcode"));
                bundle.putSerializable("devicebean", this.device);
                startActivity(MineInfoModifyActivity.class, bundle, REQUESTCODE);
                break;
            case R.id.user_button_unbind:
                // In add mode the button saves by returning result 1 to the caller; otherwise the
                // unbind confirmation is shown.
                if (isAddDevice) {
                    setResult(1);
                    finish();
                } else {
                    confirm_unbind_dialog.show();
                }
                break;
            case R.id.device_command_layout:
                Bundle commandBundle = new Bundle();
                commandBundle.putString("imei", device.imei);
                // A null or empty device icon falls back to vehicleIcon, so the command screen
                // always gets an icon value.
                if (device.icon != null && device.icon.length() != 0) {
                    commandBundle.putString("icon", device.icon);
                } else {
                    commandBundle.putString("icon", device.vehicleIcon);
                }
                startActivity(CommandActivity.class, commandBundle);
                break;
        }
    }

    /**
     * The dialog is only shown while the activity is not finishing, but it is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Back from the navigation bar always returns RESULT_OK, so the caller refreshes even when
     * nothing changed.
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(mLanguageUtil.getString("main_me"));
        getNavigation().setNavTitle(mLanguageUtil.getString("truck_car_detail"));
        getNavigation().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no further events reach this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hardware back, like the navigation back button, sets RESULT_OK and finishes before the key
     * is passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_OK);
                finish();
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decodes the image at reduced size, compresses it as JPEG at quality 80 in memory, and writes
     * the bytes to a new file in the public DCIM folder named by the current millisecond. It
     * returns that path, or null if the write fails.
     */
    public String compressBitmap(String imagePath) {
        String timeStr = "yyyy-MM-dd HH-mm-ss";
        SimpleDateFormat spdf = new SimpleDateFormat(timeStr);
        String picName = spdf.format(new Date()) + ".jpg";
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Creates the DCIM folder when it does not exist yet, so the new file can be made in it.
        if (!file.exists()) {
            file.mkdir();
        }
        File f = new File(file, System.currentTimeMillis() + ".png");
        /** 解码位图 */
        BitmapFactory.Options op = new BitmapFactory.Options();
        // A sample size of 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500,
        // about a quarter of the pixels.
        op.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, op);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        try {
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null; // not written: nothing to upload
        }
        return f.toString();
    }
}
