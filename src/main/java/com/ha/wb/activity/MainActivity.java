/*
 * Hosts the whiteboard screen and connects it to the rest of the app. onCreate adds the whiteboard
 * fragment, binds UpgradeService and registers four broadcast receivers. Once the service connects
 * it receives this activity's handler, whose messages drive the download-progress, checksum-error,
 * install and network-failure feedback. Broadcasts open the annotation or about screens, show an
 * update prompt, or start a background upload of a saved sketch; a successful upload reply opens
 * QRCodeActivity with the returned link. finish is overridden so that leaving moves the task to
 * the back, and onDestroy unbinds the service and unregisters the receivers.
 */
package com.ha.wb.activity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.wb.R;
import com.ha.wb.annotation.AnnotationActivity;
import com.ha.wb.bean.ScanBean;
import com.ha.wb.db.DatabaseHelper;
import com.ha.wb.dialog.ConfirmDialog;
import com.ha.wb.dialog.HorizontalProgressDialog;
import com.ha.wb.dialog.JsonUtil;
import com.ha.wb.dialog.Logger;
import com.ha.wb.dialog.StorageConfig;
import com.ha.wb.dialog.UpgradeInstaller;
import com.ha.wb.service.UpgradeService;
import com.ha.wb.view.ScrollTextView;
import com.ha.whiteboardlib.fragment.PanelFragment;
import com.ha.whiteboardlib.fragment.WhiteboardFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        PanelFragment.OnPanelFragmentListener{

    private TextView bgText;
    private LinearLayout adsLayout;
    private Intent serviceIntent;
    /**
     * Stays null until onServiceConnected runs, so every call on it depends on the binding having
     * completed.
     */
    private UpgradeService upgradeService;
    private ImageView hideAdsButton;
    private ScrollTextView scrollTextView;

    /**
     * 下载进度提示框
     */
    private HorizontalProgressDialog progressDialog;
    /**
     * 校验失败时提示框
     */
    private Dialog dialog = null;
    /**
     * Obtained during field initialisation, before onCreate, using this activity as the context.
     */
    private DatabaseHelper database = DatabaseHelper.getInstance(this);
    /**
     * Receives status messages from UpgradeService, which is given this handler in
     * onServiceConnected. Each message is handled on the thread the handler was created on.
     * Unknown what codes are ignored, and arg1 and arg2 are read only by the progress case.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int total = msg.arg1;
            int progress = msg.arg2;
            switch (msg.what) {
                case 9:  //校验失败
                    showMd5ErrorDialog();
                    break;
                // The first progress message only creates the dialog and sets its maximum from
                // arg1; its arg2 is not applied. Later messages update the progress from arg2. For
                // example, messages (1000, 0), then (1000, 250) give a maximum of 1000 and then 25
                // percent.
                case 6:  //显示进度条
                    if (progressDialog == null) {
                        progressDialog = new HorizontalProgressDialog(MainActivity.this);
                        progressDialog.setTitle("提示");
                        progressDialog.setMessage("正在下载...");
                        progressDialog.setOwnerActivity(MainActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMax(total);
                        progressDialog.show();
                    } else {
                        progressDialog.setProgress(progress);
                    }
                    break;
                // Clears the field as well as dismissing the dialog so that a later download
                // starts with a fresh dialog and a new maximum.
                case 7://下载完成、下载进度提示框消失、弹出升级提示框
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    new UpgradeInstaller(MainActivity.this).checkUpgrade();
                    break;

                case 5:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // 显示是否升级的对话框,选择升级后执行下载并且安装程序
                    showNewVersionDialog();
                    break;

                case 4:  //显示网络连接失败
                    Toast.makeText(
                            MainActivity.this,
                            "网络连接失败，请连接网络升级新版本！",Toast.LENGTH_SHORT).show();
                    break;
            }

        }


    };


    private CommServierDlgReceiver diagnosisReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private AnnotationeReceiver annotationReceiver;
    private ScanReceiver scanReceiver;
    private AboutInfoReceiver aboutReceiver;
    private WhiteboardFragment whiteboardFragment;
    private PanelFragment panelFragment;

    @Override
    public void finish() {
        // Any finish call, including the one made by super.onBackPressed and the one in
        // AnnotationeReceiver, moves the whole task to the back instead of destroying this
        // activity, so its fragment and receivers stay alive.
        moveTaskToBack(true);
    }
    // 显示新版本升级提示框
    private void showUpdateDialog(String msg) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(MainActivity.this);
        builder.setTitle(getResources().getString(R.string.new_version_uplaod));
        builder.setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.update_now),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                                startUpgrade();
                            }
                        }).setNegativeButton(getResources().getString(R.string.update_alters),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
        final ConfirmDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    // 开始后台下载新版本
    public void startUpgrade() {
        upgradeService.downloadAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A back key-down is handed to the whiteboard fragment and reported as consumed, so the
        // default back handling does not run for it. All other keys go to the default handling.
        boolean handled = false;
        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
            Log.e("Tag","点击了返回键");

            whiteboardFragment.onBackKeyPressed();

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * The diagnosis receiver is registered with the context, so it can receive system-wide
     * broadcasts. The other three go through LocalBroadcastManager and hear only broadcasts sent
     * inside this process. onDestroy unregisters each one through the same mechanism that
     * registered it.
     */
    private void registerReceivers(){
        IntentFilter intentFilter;
        //这里是白板诊断的广播
        diagnosisReceiver = new CommServierDlgReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.UPDATE_DIAGNOSIS");
        registerReceiver(diagnosisReceiver, intentFilter);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // 批注接收广播
        annotationReceiver = new AnnotationeReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ANNOTATION");
        localBroadcastManager.registerReceiver(annotationReceiver, intentFilter);
        //扫描二维码的广播
        scanReceiver = new ScanReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCAN");
        localBroadcastManager.registerReceiver(scanReceiver, intentFilter);
        // 关于
        aboutReceiver = new AboutInfoReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ABOUT");
        localBroadcastManager.registerReceiver(aboutReceiver, intentFilter);
    }
    @Override
    public void onBackPressed() {
        if(panelFragment!=null && panelFragment.isShowing()){
            if(panelFragment!=null) {
                getSupportFragmentManager().popBackStack();
            }
        }else {
            super.onBackPressed();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);

        }
    }

    /**
     * Shown when the handler receives the checksum-failure code. Both buttons clear the database;
     * only the positive one then restarts the full download through the service.
     */
    private void showMd5ErrorDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(
                MainActivity.this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(
                getResources().getString(R.string.md5_error))
                .setPositiveButton(
                        getResources().getString(R.string.alert_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                database.clear();
                                upgradeService.downloadAll();
                            }
                        }).setNegativeButton(
                getResources().getString(R.string.alert_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        database.clear();
                        dialog.dismiss();
                    }

                });
        dialog = builder.create();
        dialog.setOwnerActivity(MainActivity.this);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Only the hide button is handled; it hides both the scrolling text and the ad container,
     * which onCreate already starts hidden.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.hide_ads:
                scrollTextView.setVisibility(View.GONE);
                adsLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shown after the handler's code-5 message. Confirming hands off to UpgradeInstaller, the same
     * step the code-7 download-complete message takes.
     */
    public void showNewVersionDialog(){
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(MainActivity.this);
        builder.setTitle("提示");
        builder.setMessage(
                getResources().getString(R.string.is_setup_newversion))
                .setPositiveButton(getResources()
                                .getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                                new UpgradeInstaller(MainActivity.this)
                                        .checkUpgrade();
                            }
                        }).setNegativeButton(
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                });
        final ConfirmDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        hideAdsButton = (ImageView) findViewById(R.id.hide_ads);
        hideAdsButton.setOnClickListener(this);

        scrollTextView = (ScrollTextView)findViewById(R.id.scrollView1);
        adsLayout = (LinearLayout)findViewById(R.id.ll_ads);
        adsLayout.setVisibility(View.GONE);

        bgText = (TextView)findViewById(R.id.bg_tv);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final List<String> roomNames = new ArrayList<String>();
        String roomName = "示例画板";
        roomNames.add(roomName);
        // Runs before the service is bound, so storage is set up before any upgrade check can
        // begin.
        StorageConfig.initStorage();
        //检测更新
        serviceIntent = new Intent(MainActivity.this, UpgradeService.class);
        // The upgrade check does not start here. It starts in onServiceConnected, once the binder
        // is available.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        whiteboardFragment = WhiteboardFragment.newInstance();
        // Adds the fragment with the tag "wb" into the fl_main container. Receivers are registered
        // after this, so broadcast handlers find whiteboardFragment already assigned.
        ft.add(R.id.fl_main, whiteboardFragment, "wb").commit();
        registerReceivers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the bindService call in onCreate.
        unbindService(serviceConnection);

        if(diagnosisReceiver != null)
            unregisterReceiver(diagnosisReceiver);

        // These three were registered through the local manager, so they must be unregistered
        // through it as well.
        localBroadcastManager.unregisterReceiver(annotationReceiver);
        localBroadcastManager.unregisterReceiver(scanReceiver);
        localBroadcastManager.unregisterReceiver(aboutReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 监听更新错误信息的广播
     */
    public class CommServierDlgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message;
            String action = intent.getAction();
            // Reads the "message" extra as the dialog body; a broadcast without it passes null to
            // the dialog.
            if (action != null && "android.intent.action.UPDATE_DIAGNOSIS".equals(action)) {
                message = intent.getStringExtra("message");
                showUpdateDialog(message);
            }

        }
    }

    /**
     * 批注消息的广播
     */
    public class AnnotationeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Opens the annotation screen and then calls the overridden finish, which sends this
            // task to the back rather than destroying the activity.
            if (action != null && "android.intent.action.ANNOTATION".equals(action)) {
                Intent annotationIntent=new Intent();
                annotationIntent.setClass(MainActivity.this, AnnotationActivity.class);
                // in a task of its own (see its taskAffinity), so the finish below leaves it in front
                annotationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.startActivity(annotationIntent);
                MainActivity.this.finish();
            }

        }
    }

    /**
     * 扫码消息的广播
     */
    public class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each broadcast starts its own thread, which uploads the name this broadcast carried.
            final String fileName = intent.getStringExtra("fileName");
            if (action != null && "android.intent.action.SCAN".equals(action)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadScanImage(fileName);
                    }
                }).start();
            }

        }
    }

    /**
     * 关于的广播
     */
    public class AboutInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Starts AboutActivity in this activity's task, with no extras.
            if (action != null && "android.intent.action.ABOUT".equals(action)) {
                Intent aboutIntent=new Intent(MainActivity.this,AboutActivity.class);
                MainActivity.this.startActivity(aboutIntent);

            }

        }
    }

    /**
     * 提交图片到扫码服务,生成二维码
     */
    private void uploadScanImage(String imgName) {
        OkHttpClient client=new OkHttpClient();
        File file = new File(Environment.getExternalStorageDirectory().toString() +"/haBoard/sketchPhoto/"+imgName);
        Log.e("devScan", "file.exists(): "+ file.exists());
        MultipartBody requestBody=new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("imgfile",imgName, RequestBody.create(MediaType.parse("image/png"),file))
                .addFormDataPart("customerid","1")
                .addFormDataPart("clienttype","2")
                .build();
        Request request=new Request.Builder()
                .url(getResources().getString(R.string.uploadimg_service))
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full as a string before it is parsed.
                String result = response.body().string();
                Log.e("devScan", result);
                ScanBean scanBean=null;
                int code=0;
                // A reply that cannot be parsed, or that parses to null, ends up in the catch
                // block: calling getCode on null throws inside the try. That path shows the
                // network-failure toast and leaves code at 0.
                try {
                    scanBean = JsonUtil.fromJson(result, ScanBean.class);
                    code=scanBean.getCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this,"二维码生成失败，请检查网络",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Only a reply with code 200 opens QRCodeActivity, passing the data field under
                // the "url" key that that activity reads.
                if (scanBean!=null&&scanBean.getCode()==200){
                    Bundle bundle=new Bundle();
                    bundle.putString("url",scanBean.getData());
                    Intent intent =new Intent(MainActivity.this, QRCodeActivity.class);
                    intent.putExtras(bundle);
                    MainActivity.this.startActivity(intent);
                    Log.e("devScan", "生成二维码。。。。");
                }
                // Copied into a final local so the UI-thread runnable can read it. Code 400 shows
                // a service-error toast and 101 an upload-failure toast. Codes 200 and 0 (the
                // parse-failure case) show nothing more here.
                final int status=code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status==400){
                            Toast.makeText(MainActivity.this,"服务错误",Toast.LENGTH_SHORT).show();

                        }else if (status==101){
                            Toast.makeText(MainActivity.this,"上传失败",Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }

            //上传失败
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("devScan", "onFailure: "+e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,"二维码生成失败，请检查网络",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * On connection it takes the service from the LocalBinder, gives it this activity's handler,
     * and starts the upgrade check. That order matters because the check reports its progress
     * through the handler.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.logDebug("devlog", "onServiceConnected");
            upgradeService = ((UpgradeService.LocalBinder) iBinder).getService();
            upgradeService.init(handler,MainActivity.this);
            upgradeService.startUpgradeCheck();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    @Override
    public void onPanelFragmentAttached(PanelFragment panelFragment) {
        this.panelFragment = panelFragment;
    }
}
