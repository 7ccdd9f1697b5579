/*
 * Downloads and installs an application update. startUpdate first tries an archive already saved
 * in the app's external update directory. If that archive does not verify, it shows a
 * non-cancelable progress dialog, downloads the file with three parallel range requests and polls
 * progress every 100 ms on a Timer. verifyApk accepts an archive only when it carries this app's
 * package name, the same signature string as the installed app and a strictly higher dotted
 * version; it then launches the system installer. Otherwise it deletes the file and posts a toast
 * through messageHandler.
 */
package com.pribedex.monster.android.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.util.AppUtils;
import com.pribedex.monster.android.util.ToastUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApkUpdater {
	/**
	 * Bound to the looper of the thread that first loads this class, and obj must be a Context.
	 * what 0 is sent when the downloaded version is not newer; what 1 is sent when the archive is
	 * unusable or its signature differs, or the download fails.
	 */
	private static Handler messageHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Context context= (Context) msg.obj;
			switch (msg.what){
				case 0:
					ToastUtils.showToast(context,"\u5b89\u88c5\u5931\u8d25\uff01\u4e0b\u8f7d\u7248\u672c\u5c0f\u4e8e\u5f53\u524d\u5e94\u7528\u7248\u672c\uff01", Toast.LENGTH_SHORT);
					break;
				case 1:
					ToastUtils.showToast(context,"\u5b89\u88c5\u5931\u8d25\uff01\u8bf7\u91cd\u65b0\u4e0b\u8f7d\uff01", Toast.LENGTH_SHORT);
					break;
			}
		}
	};
	    /** 
     * 获取已安装Apk文件的签名信息 
     */  
    private static String getInstalledSignature(Context context) {  
        // 将应用的签名信息转换成字符串  
    	String installedSignature = null; 
        // Scans all installed packages, with their signatures, for the one whose name matches this
        // app and converts its signatures through SignatureUtils; returns null when none matches.
        PackageManager manager = context.getPackageManager();  
        List<PackageInfo> apps = manager  
                .getInstalledPackages(PackageManager.GET_SIGNATURES);  
        Iterator<PackageInfo> it = apps.iterator();  
        while (it.hasNext()) {  
            PackageInfo info = it.next();  
            if (info.packageName.equals(MyApplication.getInstance()  
                    .getPackageName())) {
            	Signature[] signatures = info.signatures;  
                installedSignature = SignatureUtils.getSignatureString(signatures);
                break;  
            }  
        }  
  
        return installedSignature;  
    }  
	/** 
	 * 安装apk文件
	 */
	private static void installApk(File apkFile,Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android N a file URI cannot be handed to another app, so the archive is shared
		// through the FileProvider with read permission granted. Earlier versions pass the plain
		// file URI in a new task.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			//参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致，参数3  共享的文件
			Uri apkUri = FileProvider.getUriForFile(activity, "com.pribedex.monster.android.fileprovider", apkFile);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		}else{
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
	}

	public static void startUpdate(String url, Activity activity) {
		File apkfile=new File(MyApplication.getAppContext().getExternalFilesDir("update"), "monster_updata.apk");
		// An existing file that passes verification is installed inside verifyApk and no download
		// starts. One that fails is deleted there and downloaded again. isHaveError false keeps a
		// missing or unparsable archive from raising a toast at this point.
		if (apkfile == null || !apkfile.exists() || !verifyApk(apkfile,false, activity)) {
			View view = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.custom_alertdialog_download, null);
			final TextView progressText = view.findViewById(R.id.progress_text);
			final SeekBar seekBar = view.findViewById(R.id.seekBar);
			// The seek bar only displays progress: each change is mirrored into the label as a
			// percentage.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					progressText.setText(progress + "%");
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar){}
			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(view);
			builder.setTitle(R.string.download_apk);
			builder.create();
			builder.setCancelable(false);
			
			final AlertDialog dialog = builder.create();
			dialog.show();
			final MultiThreadDownloader downloader = new MultiThreadDownloader();
			// Three threads, each fetching about a third of the file.
			downloader.start(url, apkfile,3);
			// Bound to the calling thread's looper, so the Timer thread posts progress here
			// instead of touching the seek bar directly.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					int progress = (Integer) msg.obj;
					seekBar.setProgress(progress);
				}
			};
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					double percent = downloader.getProgress();
					// E.g. a fraction of 0.4567 becomes 45.
					int progress = (int) (percent*100);
					handler.obtainMessage(0, progress).sendToTarget();
					// Verification runs once with error reporting, then polling stops. A download that
					// can't complete stops it too, and the user is told.
					if (progress>=100) {
						verifyApk(apkfile,true,activity);
						timer.cancel();
						dialog.dismiss();
					} else if (downloader.isFailed()) {
						timer.cancel();
						dialog.dismiss();
						messageHandler.obtainMessage(1, activity).sendToTarget();
					}
				}
			}, 0, 100);
		}
	}
	/**
	 * Part i of a dotted version as a number, from its digits only; 0 when the version has fewer parts.
	 */
	private static int versionPart(String[] parts, int i) {
		// Example: "2b" gives parseInt("02") = 2, and a part with no digits gives parseInt("0") =
		// 0, so letters in a part do not throw.
		return i < parts.length ? Integer.parseInt("0"+parts[i].replaceAll("\\D","")) : 0;
	}

	private static boolean verifyApk(File file,boolean isHaveError,Activity activity){
		// 获得安装包的PackageInfo  
		boolean flag=true;
		// Reads the package name, version name and signatures from the archive file itself; info
		// is null when the file cannot be parsed as a package.
		PackageInfo info = MyApplication.getAppContext().getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(),PackageManager.GET_SIGNATURES);
		if (info != null && info.packageName.equals(MyApplication.getInstance().getPackageName())) {


			String versionName = info.versionName;

			String downloadApkSignature=SignatureUtils.getSignatureString(info.signatures);
			String installedSignature = getInstalledSignature(activity);
			if (downloadApkSignature != null && installedSignature != null  &&downloadApkSignature.equals(installedSignature)) {
				//比较应用版本号: part by part (see versionPart)
				String[] downloadParts=versionName.trim().split("\\.");
				String[] installedParts=AppUtils.getVersionName(activity).trim().split("\\.");
				int compare=0;
				// Stops at the first differing part, and missing parts count as 0. So 1.2 and
				// 1.2.0 compare equal, and 1.10 is newer than 1.9 because 10 > 9.
				for (int i = 0; compare==0 && i < Math.max(downloadParts.length, installedParts.length); i++) {
					compare=Integer.compare(versionPart(downloadParts, i), versionPart(installedParts, i));
				}
				// Only a strictly newer version is installed. An equal or lower one posts message
				// 0, and the file is deleted so the next update downloads afresh.
				if(compare>0){
					installApk(file,activity);
					flag=true;
				}else{
					flag=false;
					messageHandler.obtainMessage(0, activity).sendToTarget();
					file.delete();
				}
			} else {// 安装包签名不一致！（可能被修改、篡改过）
				flag=false;
				messageHandler.obtainMessage(1, activity).sendToTarget();
				file.delete();
			}
		} else {
			flag=false;
			if(isHaveError){
				messageHandler.obtainMessage(1, activity).sendToTarget();
			}
			file.delete();
		}
		return flag;
	}

	

}
