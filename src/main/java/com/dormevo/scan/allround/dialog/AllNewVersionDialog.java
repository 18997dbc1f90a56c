/*
 * Shows an app-update prompt with a version and description, then downloads the APK at `apkUrl`
 * and hands the saved file to `ErrorHandler.install`. The constructor only stores values.
 * `onCreate` inflates the layout and calls `initView`, which fills `saveDir` and wires the
 * buttons. `downLoadApk` depends on that order. Download progress drives `mTvMessage` and
 * `numberProgressPar`. `statu` decides whether the update can be skipped.
 */
package com.dormevo.scan.allround.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevo.scan.allround.R;
import com.dormevo.scan.allround.util.AllToastUtils;

import java.io.File;

import apkupdate.apkupdate.download.ErrorHandler;

public class AllNewVersionDialog extends Dialog {
    public Activity context;

    /**
     * The exact string "false" marks an optional update: the skip button is shown and the dialog
     * closes after a successful install. Any other value, null included, hides the skip button and
     * keeps the dialog open.
     */
    public String statu;
    public String version,apkUrl,description;

    public TextView mBtUpdate,mBtNoUpdate,mTvMessage;
    public Window mDialogWindow;

    public String mPath;

    public LinearLayout mLinearLayout;
    public ProgressBar numberProgressPar;

    public Linstener mLinstener;
    /**
     * Stays null until `initView` runs; `downLoadApk` is reached only from the update button wired
     * there, after this is set.
     */
    public File saveDir = null;
    public AllNewVersionDialog(Activity context, String version, String description, String apkUrl, String statu) {
        super(context, R.style.UpdateDialog);
        this.context = context;
        this.version = version;
        this.description=description;
        this.statu = statu;
        this.apkUrl = apkUrl;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duod_dialog_new_version_sup);
        // The back key and outside taps no longer close the dialog, so with skip hidden the user
        // cannot leave it from the UI.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    public void setDismissListener(Linstener linstener){
        mLinstener= linstener;
    }
    public interface Linstener{
        void onClick(View v);
    }

    /**
     * 初始化信息
     */
    private void initView() {


        mBtUpdate = (TextView) findViewById(R.id.bt_update);
        mBtNoUpdate = (TextView) findViewById(R.id.bt_noupdate);

        TextView tvVersion = (TextView) findViewById(R.id.tv_new_version);
        TextView tvDescription = (TextView) findViewById(R.id.tv_new_description);
        mTvMessage = (TextView) findViewById(R.id.tv_updatedialog_msg);
        numberProgressPar=findViewById(R.id.number_progress_bar);
        mLinearLayout= (LinearLayout) findViewById(R.id.ll_button);

        //设置版本号和描述
        tvVersion.setText("V"+version);
        tvDescription.setText(description);

        mBtNoUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();

            }
        });

        // For "a/b/app.apk" the last slash is at index 3, so name becomes "app.apk". With no
        // slash, `lastIndexOf` gives -1 and the whole string is kept.
        int i = apkUrl.lastIndexOf("/");
        String name = apkUrl.substring(i+1,apkUrl.length());

        // A file with the same name under the external "ntyy" folder is removed first. A path that
        // does not exist is neither a file nor a directory, so nothing happens.
        File file=  new File(Environment.getExternalStorageDirectory() + "/ntyy/"+name);
        RecursionDeleteFile(file);

        // The download goes to internal app storage, so the external-storage check below only
        // shows a toast and does not stop anything.
        String PATH = context.getFilesDir().getAbsolutePath() + "/ntyy/ntyy.apk";
        saveDir = new File(PATH);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AllToastUtils.showShort("SDCard不存在或者写保护");
        }
        if("false".equals(statu)){
            mBtNoUpdate.setVisibility(View.VISIBLE);
        }else {
            mBtNoUpdate.setVisibility(View.GONE);
        }
        mBtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AllToastUtils.showShort("开始下载");
                // Hiding the button row while the bar shows keeps the update button from starting
                // a second download.
                numberProgressPar.setVisibility(View.VISIBLE);
                mLinearLayout.setVisibility(View.GONE);
                downLoadApk();
            }
        });
    }

    /**
     * Works depth-first, deleting children before their directory, because `File.delete` fails on
     * a non-empty directory. A null `listFiles` result (an I/O error) is treated like an empty
     * directory.
     */
    public void RecursionDeleteFile(File file){
        if(file.isFile()){
            file.delete();
            return;
        }
        if(file.isDirectory()){
            File[] childFile = file.listFiles();
            if(childFile == null || childFile.length == 0){
                file.delete();
                return;
            }
            for(File f2 : childFile){
                RecursionDeleteFile(f2);
            }
            file.delete();
        }
    }

    private void downLoadApk() {
        ErrorHandler.with(context)
                .url(apkUrl)
                .path(saveDir.getAbsolutePath())
                .callback(new ErrorHandler.DownloadCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void cancle() {

                    }

                    @Override
                    public void onLoading(long total, long current) {
                        // The multiply stays in long before the int cast. For example, total
                        // 2000000 and current 500000 give 50. `total` must be non-zero.
                        int progress = (int) (current * 100 / total);
                        mTvMessage.setText("升级中(" + progress + "%)");
                        numberProgressPar.setProgress(progress);
                    }

                    @Override
                    public void onComplete(String path) {
                        // Sets the display to 100 whatever the last `onLoading` value was.
                        mTvMessage.setText("升级中(" + 100 + "%)");
                        numberProgressPar.setProgress(100);
                        ErrorHandler.install(context, path, new ErrorHandler.InstallCallback() {
                            @Override
                            public void onSuccess() {
                                // For an optional update the dialog closes. Otherwise the buttons
                                // come back, so a forced update can be started again.
                                if ("false".equals(statu)) {
                                    dismiss();
                                } else {
                                    mTvMessage.setText("");
                                    numberProgressPar.setVisibility(View.GONE);
                                    mLinearLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                System.out.println("错误信息: " + e.getMessage());
                                mTvMessage.setText("");
                                numberProgressPar.setVisibility(View.GONE);
                                mLinearLayout.setVisibility(View.VISIBLE);

                            }
                        });
                    }

                    @Override
                    public void onFail(Exception e) {
                        // On download failure the buttons are restored for a retry, but the last
                        // progress text is left in place.
                        numberProgressPar.setVisibility(View.GONE);
                        mLinearLayout.setVisibility(View.VISIBLE);
                    }
                }).start();
    }

}
