/*
 * Checks a server for a newer client APK, records the pending upgrade in the database and
 * downloads it with resumable HTTP range requests. onCreate registers the device once, and bound
 * callers reach the service through LocalBinder and call init to supply the Handler and Context.
 * startUpgradeCheck posts a version query. A successful reply creates dbHelper and a two-thread
 * executor, then runs CheckUpgradeTask, which fills diagnosisList and either messages the handler
 * or broadcasts. download or downloadAll then run DownloadTask on that executor, which resumes
 * from the stored offset, verifies MD5, renames the temp file to the APK and reports progress
 * through handler messages.
 */
package com.ha.wb.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ha.wb.R;
import com.ha.wb.dialog.DeviceInfo;
import com.ha.wb.dialog.FileSizeFormatter;
import com.ha.wb.dialog.FileUtil;
import com.ha.wb.dialog.HashUtil;
import com.ha.wb.dialog.IoUtils;
import com.ha.wb.dialog.JsonUtil;
import com.ha.wb.dialog.Logger;
import com.ha.wb.dialog.StorageConfig;
import com.ha.wb.dialog.UserInfoPrefs;
import com.ha.wb.bean.AppUpgradeInfo;
import com.ha.wb.bean.PadInfo;
import com.ha.wb.bean.RegisterJsonBean;
import com.ha.wb.bean.RegisterResult;
import com.ha.wb.bean.RequestInfo;
import com.ha.wb.bean.UpdateInfo;
import com.ha.wb.db.DatabaseHelper;
import com.ha.wb.db.bean.ALLResBean;
import com.ha.wb.db.bean.DiagnosisBean;
import com.ha.wb.db.bean.DownLoadingBean;
import com.ha.wb.db.bean.FuctionItem;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeService extends Service {

	public String tag = "UpgradeService";

	private DatabaseHelper dbHelper;

	/**
	 * Static and shared by every DownloadTask; download(Object) resets it to false, and the
	 * transfer loop and download(int) stop as soon as it is true.
	 */
	private static boolean stopped = false;

	/**
	 * Filled by CheckUpgradeTask on its worker thread and read afterwards by onPostExecuteTask and
	 * downloadAll.
	 */
	private List<DiagnosisBean> diagnosisList = new ArrayList<DiagnosisBean>();
	private boolean apkDownloaded = false;// 升级安装包已下载

	/**
	 * Set back to STATE_IDLE after each check and after a download gives up.
	 */
	public static int state = UpgradeService.STATE_IDLE;
	public static int STATE_IDLE = 0;
	public static int STATE_DOWNLOADING = 1;
	public static int STATE_DOWNLOADED = 2;

	/**
	 * Type code for the client-app entry; it keys the database rows and selects TYPE
	 * CLIENT_VERSION in the download request.
	 */
	public static int CLIENT_TYPE = 0;// 客户端更新

	/**
	 * Compares two versions part by part, as numbers where both parts are digits and as text,
	 * ignoring case, otherwise: "1.10" is above "1.9", and a missing part counts as 0.
	 */
	public static int compareVersions(String v1, String v2) {
		String[] p1 = v1.split("\\."), p2 = v2.split("\\.");
		for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
			String a = i < p1.length ? p1[i] : "0", b = i < p2.length ? p2[i] : "0";
			// BigInteger keeps very long digit runs from overflowing; a mixed part such as "1a"
			// against "1" falls back to text order, where "1a" is greater.
			int c = a.matches("\\d+") && b.matches("\\d+")
					? new BigInteger(a).compareTo(new BigInteger(b)) : a.compareToIgnoreCase(b);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private Handler handler;

	private ExecutorService executor;// 2线程下载

	private Context context;

	/**
	 * onBind hands out this binder so a bound caller gets the service itself and can call init,
	 * startUpgradeCheck and download directly.
	 */
	public class LocalBinder extends Binder {
		public UpgradeService getService() {
			return UpgradeService.this;
		}
	}

	/**
	 * 客户端升级检测
	 */
	public void startUpgradeCheck() {
		checkVersion();
	}

	/**
	 * 获取客户端升级信息
	 */
	public ALLResBean versionInfo;

	/**
	 * 注册
	 */
	private void registerDevice() {
		// Sends device details once. Only a YX_RP_OK reply sets the preference flag, so failures
		// are ignored and registration is tried again on the next onCreate.
		RegisterJsonBean registerInfo = new RegisterJsonBean();
		StorageConfig.clientName = getResources().getString(R.string.clientname);
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.setSERVICE("YX_SM_CLIENT_DATA");
		registerInfo.setREQUESTINFO(requestInfo);

		PadInfo padInfo = new PadInfo();
		padInfo.setPADMAC(DeviceInfo.getMacAddress(UpgradeService.this));
		padInfo.setMODEL(DeviceInfo.getManufacturer());
		padInfo.setRESOLUTION(DeviceInfo.getScreenResolution(UpgradeService.this));
		padInfo.setDPI(DeviceInfo.getScreenDensity(UpgradeService.this));
		padInfo.setANDROIDVERSION(DeviceInfo.getOsVersion());
		padInfo.setKERNELVERSION(DeviceInfo.getKernelVersion());
		padInfo.setBLUETOOTHVERSION(DeviceInfo.getSerialNumber());
		padInfo.setPADVERSION(DeviceInfo.getModel());
		registerInfo.setPADINFO(padInfo);
		String content1 = JsonUtil.toJson(registerInfo);
		// The server expects the JSON text behind a "JSON=" prefix rather than as a bare body.
		String content2 = "JSON=" + content1;
		Log.d("janedoe", "register上传数据" + content2);
		AsyncHttpClient client = new AsyncHttpClient();
		StringEntity entity = null;
		try {
			entity = new StringEntity(content2, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.setTimeout(20000);
		StorageConfig.serviceUrl = getResources().getString(R.string.service);
		client.post(this, StorageConfig.serviceUrl, entity, "text/json", new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				RegisterResult result = JsonUtil.fromJson(response.toString(), RegisterResult.class);
				if (result != null) {
					if ("YX_RP_OK".equalsIgnoreCase(result.getRESULT())) {
						UserInfoPrefs.putUserBoolean(UpgradeService.this, UserInfoPrefs.uploadPadInfoKey, true);
					}
				}
			}
		});
	}

	/**
	 * 向服务端检测升级软件信息
	 */
	private void checkVersion() {
		// Same request shape as registerDevice, but asks for the client version. Only a YX_RP_OK
		// reply goes further.
		AppUpgradeInfo appjson = new AppUpgradeInfo();
		StorageConfig.clientName = getResources().getString(R.string.clientname);
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.setSERVICE("YX_SM_QUERY_VERSION_NO_USER");
		appjson.setREQUESTINFO(requestInfo);

		UpdateInfo updateinfo = new UpdateInfo();
		updateinfo.setTYPE("CLIENT_VERSION");
		appjson.setUPDATEINFO(updateinfo);
		String content1 = JsonUtil.toJson(appjson);
		String content2 = "JSON=" + content1;
		Log.d("janedoe", "APP升级发送请求" + content2);
		AsyncHttpClient client = new AsyncHttpClient();
		StringEntity entity = null;
		try {
			entity = new StringEntity(content2, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.setTimeout(20000);
		StorageConfig.serviceUrl = getResources().getString(R.string.service);
		client.post(this, StorageConfig.serviceUrl, entity, "text/json", new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				versionInfo = JsonUtil.fromJson(response.toString(), ALLResBean.class);
				if (versionInfo != null) {
					if (versionInfo.getRESULT().equalsIgnoreCase("YX_RP_OK")) {
						// 升级
						dbHelper = DatabaseHelper.getInstance(UpgradeService.this);
						executor = Executors.newFixedThreadPool(2);
						new CheckUpgradeTask().execute();
					}
				}
			};

			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {};

			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {};

			public void onFailure(int statusCode, Header[] headers, Throwable error, org.json.JSONArray errorResponse) {};

		});

	}

	/**
	 * A new task is created per check, so totalSize starts at 0 each time and sums the FILESIZE
	 * values of entries that need updating.
	 */
	public class CheckUpgradeTask extends AsyncTask<Void, Void, Void> {
		boolean hasUpdate = false;
		public long totalSize;

		/**
		 * 获取当前客户端版本信息
		 *
		 * @param context
		 * @return
		 */
		public String getAppVersion(Context context) {
			// Returns an empty string if the package lookup fails. compareVersions then compares
			// text, and any non-empty new version part ranks above it.
			String version = "";
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return version;

		}

		/**
		 * Called from doInBackground, so the database work and file check run off the main thread.
		 */
		protected Void runCheck(Void... params) {
			checkUpgrades();
			return null;
		}

		/**
		 * Runs on the main thread after checkUpgrades and needs the handler from init.
		 */
		protected void onPostExecuteTask(Void result) {
			super.onPostExecute(result);
			state = UpgradeService.STATE_IDLE;

			// An update whose APK is already on disk sends message 5 and suppresses the size
			// broadcast below.
			if (diagnosisList.size() > 0 && apkDownloaded) {
				hasUpdate = false;
				Message message = new Message();
				message.what = 5;
				handler.sendMessage(message);
			}

			if (hasUpdate) {
				// totalSize is a byte count, formatted for display inside the broadcast text.
				String sizeNum = FileSizeFormatter.formatFileSize(totalSize);
				Intent broadIntent = new Intent();
				broadIntent.putExtra("message", getResources().getString(R.string.must_upgrade) + getResources().getString(R.string.file_size) + sizeNum + getResources().getString(R.string.wifi_download));
				broadIntent.setAction("android.intent.action.UPDATE_DIAGNOSIS");
				UpgradeService.this.sendBroadcast(broadIntent);
			}

		}

		protected void checkUpgrades() {
			hasUpdate = false;
			// The list and the diagnosis table are both emptied first, so entries from an earlier
			// check never survive into this one.
			diagnosisList.clear();
			// 1.务必清空数据
			dbHelper.clearDiagnosis();
			FuctionItem client = versionInfo.getCLIENTVERSIONINFO();
			if (client != null) {
				DiagnosisBean diagnosis = new DiagnosisBean();
				diagnosis.setCaption("APP升级");
				diagnosis.setFold(true);
				diagnosis.setId("10001");
				diagnosis.setType(CLIENT_TYPE);
				diagnosis.setSize(client.getFILESIZE());
				diagnosis.setDownLoadSize("0");
				diagnosis.setDescription(client.getDESCRIPTION());
				diagnosis.setNewVerion(client.getVERSION());
				diagnosis.setState(DiagnosisBean.STATE_NEWEST);
				diagnosis.setUnzipPath(client.getUNZIPPATH());
				try {
					// A non-numeric UPDATETYPE is logged and the bean keeps its default update
					// type.
					diagnosis.setUpdateType(Integer.parseInt(client.getUPDATETYPE()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				diagnosis.setMd5(client.getMD5());
				diagnosis.setCurrentVerion(getAppVersion(context));
				String newVersion = diagnosis.getNewVerion();
				String currentVersion = diagnosis.getCurrentVerion();
				// The entry is listed only when the server version is higher; for example, server
				// "1.10" against installed "1.9" gives 10 > 9, so it becomes STATE_UPDATE.
				if (compareVersions(newVersion, currentVersion) > 0) {
					diagnosis.setState(DiagnosisBean.STATE_UPDATE);
					diagnosisList.add(diagnosis);
					totalSize = totalSize + Integer.parseInt(client.getFILESIZE());
					hasUpdate = true;
				}
			}

			for (DiagnosisBean bean : diagnosisList) {
				dbHelper.insertDiagnosis(bean, 0);
			}
			/*--判断是否已下载完成--*/
			String apkFileName = "";
			for (DiagnosisBean bean : diagnosisList) {
				String newVersion = bean.getNewVerion();
				String id = bean.getId();

				// The APK name is built from version and id, for example "2.1_10001ATS.apk"; an
				// existing file marks the entry ready to install and sets apkDownloaded.
				if ("10001".equals(bean.getId())) {
					apkFileName = newVersion + "_" + id + "ATS.apk";
					File apkFile = new File(StorageConfig.appStorageDir + "/DownLoad/", apkFileName);
					if (apkFile.exists()) {
						bean.setState(DiagnosisBean.STATE_INSTALL);
						dbHelper.setDownloadComplete("10001", CLIENT_TYPE);
						apkDownloaded = true;
					} else {
						apkDownloaded = false;
					}
				}
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			return runCheck(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onPostExecuteTask(result);
		}
	}

	/**
	 * All the work of one download runs inside the constructor, on an executor thread. fileSize
	 * counts bytes written so far, length is the expected total, and retries counts attempts
	 * without progress.
	 */
	private class DownloadTask {
		private DiagnosisBean info;
		private String newVersion;
		private String id;
		private int type;
		private int fileSize = 0;
		private int length = 0;
		private int retries = 0;

		private String downloadDir = StorageConfig.appStorageDir + "DownLoad/";
		private String tmpFileName;
		String apkFileName;
		private DatabaseHelper dbHelper;
		String body = null;

		public DownloadTask(Object object) {
			info = (DiagnosisBean)object;
			newVersion = info.getNewVerion();
			id = info.getId();
			type = info.getType();
			// Temp and APK names are set only for id "10001".
			if ("10001".equals(id)) {
				apkFileName = newVersion + "_" + id + "ATS.apk";
				tmpFileName = newVersion + "_" + id + "ATS.tmp";
			}
			// 2、组装参数准备开始请求数据
			body = buildRequestBody(info);
			dbHelper = DatabaseHelper.getInstance(UpgradeService.this);
			// 获取断点的位置
			DownLoadingBean downLoadingBean = dbHelper.getDownloading(id, type);
			// With no saved record, a row with offset "0" is inserted and the download starts from
			// byte 0.
			if (downLoadingBean == null) {
				int size = 0;
				DownLoadingBean loadingBean = new DownLoadingBean(info.getNewVerion(), info.getType(), info.getId(), "0", info.getSrcPath(), info.getMd5());
				dbHelper.insertDownloading(loadingBean);
				download(size);
			} else {
				// 文件丢失（文件已删除的情况）
				File tmpFile = new File(this.downloadDir, tmpFileName);
				int size;
				// A saved offset is trusted only while the temp file still exists. For example, a
				// stored "524288" with the file present resumes at byte 524288, and a missing file
				// resets the row to 0.
				if (!tmpFile.exists()) {
					dbHelper.updateDownloadSize(id, type, "0");
					size = 0;
				} else {
					size = Integer.parseInt(downLoadingBean.getFileSize());
				}
				download(size);
			}
		}

		/*
		* 组装下载请求参数
		*/
		private String buildRequestBody(DiagnosisBean diagnosis) {
			// Returns null if building the JSON throws; TYPE is added only for client entries.
			String requestbody = null;
			try {
				JSONObject requestinfo = new JSONObject();
				requestinfo.put("CLIENT", StorageConfig.clientName);
				requestinfo.put("SERVICE", "YX_SM_DOWN_LOAD_FILE_NO_USER");
				JSONObject downloadinfo = new JSONObject();
				if (CLIENT_TYPE == diagnosis.getType()) {
					downloadinfo.put("TYPE", "CLIENT_VERSION");
				}
				downloadinfo.put("VERSION", newVersion);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("REQUESTINFO", requestinfo);
				jsonObject.put("DOWNLOADINFO", downloadinfo);
				requestbody = "JSON=" + jsonObject.toString();
				Logger.logDebug("install", requestbody);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return requestbody;
		}

		private void sendStateMessage(int messageStates) {
			Message message = Message.obtain();
			message.what = messageStates;
			// arg1 carries the expected total and arg2 the bytes written so far, for the handler's
			// progress display.
			message.arg1 = length;
			message.arg2 = fileSize;
			handler.sendMessage(message);
		}

		/**
		 * Each attempt increments retries before connecting, and any received chunk resets it.
		 * Three attempts in a row that fail without progress save the offset and send message 4
		 * with the entry in obj.
		 */
		public void download(int startPosition) {
			// 已停止则不再下载
			if (stopped) {
				return;
			}
			// Progress counts from the resume offset, so a retry after an exception continues from
			// the bytes already written.
			fileSize = startPosition;
			if (retries >= 3) {
				Logger.logDebug(tag, "download fail out...........");
				dbHelper.updateDownloadSize(id, type, String.valueOf(startPosition));
				Message message = new Message();
				message.what = 4;
				message.obj = info;
				state = UpgradeService.STATE_IDLE;
				info.setState(DiagnosisBean.STATE_UPDATE);
				Logger.logError("net", "netError");
				handler.sendMessage(message);

			} else {
				// If external storage is not mounted, nothing is written and no message is sent.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						URL url = new URL(StorageConfig.serviceUrl);
						retries++;
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(30000); // 设置连接初始化的timeOut时间
						conn.setReadTimeout(30000);
						conn.setRequestProperty("accept", "*/*"); // 设置请求属性
						conn.setRequestProperty("connection", "Keep-Alive");
						conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
						// RANGE 续传的关键
						conn.setRequestProperty("RANGE", "bytes=" + startPosition + "-");
						conn.setDoOutput(true); // 需要输出
						conn.setDoInput(true); // 需要输入
						// 3.提交POST请求,上传请求参数
						PrintWriter out = new PrintWriter(conn.getOutputStream());
						out.print(body);
						out.flush();
						// The reply length is the remaining part. For example, an offset of 1000
						// with a content length of 4000 gives a total of 5000.
						length = startPosition + conn.getContentLength(); // 取得下载文件总大小
						InputStream inputStream = conn.getInputStream();
						File downloadDir = new File(this.downloadDir);
						if (!downloadDir.exists()) {
							downloadDir.mkdirs();
						}
						File file = new File(this.downloadDir, tmpFileName);
						if (!file.exists()) {
							file.createNewFile();
						}
						RandomAccessFile fos = null;
						// An offset equal to the total means no bytes remain, so the file goes
						// straight to the MD5 check below.
						if (startPosition != length) {
							// "rwd" writes file content through to storage on every write, and
							// seeking to the offset appends the new bytes after the part already
							// saved.
							fos = new RandomAccessFile(file, "rwd");
							fos.seek(startPosition); // 移动到新的位置
							Logger.logDebug(tag, "fos.seek(size)" + startPosition);
							byte[] buffer = new byte[1024 * 10];
							int bytesRead = 0;
							int bytesSinceReport = 0;
							info.setState(DiagnosisBean.STATE_DOWNLOADING);
							sendStateMessage(6);
							Log.d("janedoe", "更新下载状态3");
							// Progress is reported about every 1% of the total, for example every
							// 50000 bytes of a 5000000-byte file. Below 100 bytes the threshold is
							// 0, so every chunk is reported.
							int threshold = (int) (length * 0.01);
							do {
								bytesRead = inputStream.read(buffer);
								Logger.logDebug(tag, info.getCaption() + "   downloadSize:" + bytesRead + " fileSize:" + length);
								if (bytesRead != -1) {
									retries = 0; // 成功写入进来的话
									fileSize = fileSize + bytesRead;
									bytesSinceReport = bytesSinceReport + bytesRead;
									fos.write(buffer, 0, bytesRead);
									// 记录断点
									dbHelper.updateDownloadSize(id, type, "" + fileSize);
									Logger.logDebug(tag, "count............." + fileSize);
									Logger.logDebug(tag, "length............" + length);
									Logger.logDebug(tag, "total............" + bytesSinceReport);
									Logger.logDebug(tag, "threshold............" + threshold);
									if (fileSize == length || bytesSinceReport >= threshold) {
										info.setDownLoadSize("" + fileSize);
										info.setSize("" + length);
										sendStateMessage(6);
										Log.d("janedoe", "更新下载状态6");
										bytesSinceReport = 0;
									}

								} else {
									// 文件下载完成
									if (fileSize == length) {
										File apkFile = new File(this.downloadDir, apkFileName);
										String FileMD5 = HashUtil.fileDigest(file.getAbsolutePath(), "md5");
										Logger.logDebug(tag, "FileMD5----22" + FileMD5);
										Logger.logDebug(tag, "bean.getMd5()---22" + info.getMd5());
										// A match renames the temp file to the APK name and marks
										// the entry installable and complete in the database.
										if (FileMD5.equalsIgnoreCase(info.getMd5())) {
											file.renameTo(apkFile);
											info.setState(DiagnosisBean.STATE_INSTALL);
											sendStateMessage(6);
											Log.d("janedoe", "更新下载状态4");
											Logger.logDebug(tag, "download complete");
											UpgradeService.this.dbHelper.setDownloadComplete(id, type);
											break;
										}
										Logger.logDebug(tag, "download MD5 ERRO222");
										// On a mismatch the files and the downloading row are
										// removed and the entry returns to STATE_UPDATE, so the
										// next attempt starts from byte 0.
										FileUtil.deleteFile(file.getAbsolutePath());
										FileUtil.deleteFile(apkFile.getAbsolutePath());
										dbHelper.deleteDownloading(id, type);
										UpgradeService.this.dbHelper.resetDiagnosis(id, type);
										info.setDownLoadSize("0");
										info.setSize("" + length);
										info.setState(DiagnosisBean.STATE_UPDATE);
										sendStateMessage(6);
										Log.d("janedoe", "更新下载状态5");
									}
									break;
								}
							} while (!stopped);

						} else {
							// 文件已完整，校验MD5
							File apkFile = new File(this.downloadDir, apkFileName);
							String FileMD5 = HashUtil.fileDigest(file.getAbsolutePath(), "md5");
							Logger.logDebug(tag, "FileMD5----11" + FileMD5);
							Logger.logDebug(tag, "bean.getMd5()---11" + info.getMd5());
							if (FileMD5.equalsIgnoreCase(info.getMd5())) {
								file.renameTo(apkFile);
								info.setState(DiagnosisBean.STATE_INSTALL);
								sendStateMessage(6);
								Log.d("janedoe", "更新下载状态1");
								Logger.logDebug(tag, "download complete");
								UpgradeService.this.dbHelper.setDownloadComplete(id, type);
							} else {
								Logger.logDebug(tag, "download MD5 ERRO111");
								FileUtil.deleteFile(file.getAbsolutePath());
								FileUtil.deleteFile(apkFile.getAbsolutePath());
								dbHelper.deleteDownloading(id, type);
								UpgradeService.this.dbHelper.resetDiagnosis(id, type);
								info.setDownLoadSize("0");
								info.setSize("" + length);
								info.setState(DiagnosisBean.STATE_UPDATE);
								sendStateMessage(6);
								Log.d("janedoe", "更新下载状态2");
							}
						}
						// After each transfer the database decides the summary messages: 9 if any
						// item failed, and 7, after clearing the downloading rows, once everything
						// is finished.
						if (UpgradeService.this.dbHelper.hasFailedItem()) {
							Logger.logDebug(tag, "反倒是防止晒黑双方都是");
							sendStateMessage(9);
						}
						if (UpgradeService.this.dbHelper.isAllFinished()) {
							dbHelper.clearDownloading();
							sendStateMessage(7);
						}
						Logger.logDebug(tag, "close stream out............");
						IoUtils.closeQuietly(inputStream);
						IoUtils.closeQuietly(fos);

					} catch (Exception e) {
						// Retries recursively from the bytes written so far, opening a new
						// connection each time.
						Logger.logDebug(tag, "download again.......");
						download(fileSize);
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Must be called before a check finishes or a download runs, because both send through this
	 * handler and getAppVersion uses this context.
	 */
	public void init(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	/**
	 * 下载更新文件
	 *
	 * @param task
	 *            Task
	 */
	public void download(final Object task) {
		// Clears the stop flag for all tasks, then runs the download on the pool. Its two threads
		// allow at most two downloads at once.
		stopped = false;
		executor.execute(new Runnable() {
			public void run() {
				new DownloadTask(task);
			}
		});
	}

	/**
	 * 更新全部
	 */
	public void downloadAll() {
		int index;
		// Queues every entry found by the last check; anything beyond two entries waits for a free
		// pool thread.
		for (index = 0; index < diagnosisList.size(); index++) {
			download(diagnosisList.get(index));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder is returned for each bind; all of them point to this service.
		return new LocalBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.logDebug("janedoe", "UpgradeService ++++ onCreate");
		// Registration is skipped once a successful reply has set the preference flag.
		if (!UserInfoPrefs.getUserBoolean(this, UserInfoPrefs.uploadPadInfoKey, false)) {
			registerDevice();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY means the system does not recreate the service on its own after killing
		// it.
		return START_NOT_STICKY;
	}

}
