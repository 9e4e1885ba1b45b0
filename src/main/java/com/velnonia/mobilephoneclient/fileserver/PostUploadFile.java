/*
 * Wraps asynchronous OkHttpUtils requests for uploading and downloading files, each tagged with
 * the calling Context. An upload posts one file and, depending on the reply, broadcasts success or
 * failure to the service; success carries the server's fileKey and the extension. A download saves
 * the reply as fileKey.jpg and fixes the extension using the Content-disposition header. It then
 * records the local path through a DAO or notifies an Activity, chosen by type. Results arrive
 * only through these broadcasts and DAO updates, never as return values.
 */
package com.velnonia.mobilephoneclient.fileserver;

import android.content.Context;
import android.os.Environment;

import com.velnonia.mobilephoneclient.db.dao.LaunchTaskDao;
import com.velnonia.mobilephoneclient.db.dao.TalkTaskDao;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.Tank;
import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.UploadFileResponse;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

/*
 * 封装好了的上传文件的类
 */
public class PostUploadFile {
	/**
	 * 上传文件
	 * @param path
	 * @param url
	 */
	public static void uploadFile(final Context c ,final String path, String url) {
		// addFileParams takes a list, so the single file is wrapped in one.
		ArrayList<File> files = new ArrayList<File>();
		files.add(new File(path));
		OkHttpUtils.post(url).tag(c).addFileParams("file", files)
		.execute(new StringCallback() {
			@Override
			public void onResponse(boolean isFromCache, String body, Request request, Response response) {
				// Success is judged only by the HTTP reason phrase matching "OK", ignoring case.
				if("OK".equalsIgnoreCase(response.message())) {
					UploadFileResponse res = JsonUtil.toObject(body, UploadFileResponse.class);
					String fileKey = res.getResult().getFileKey();
					// Takes the text after the last dot, without the dot, e.g. "/a/b.png" gives
					// "png"; if there is no dot, lastIndexOf returns -1 and the whole path is
					// used.
					String fileExt = path.substring(path.lastIndexOf(".") + 1);
					//文件上传成功
					NetBroadCastUtil.sendBroadcastToService(c,NetConstantUtil.RESPONSE_UPLOAD_FILE_SUCCESS,fileKey,fileExt);
				}else {
					//文件上传失败
					NetBroadCastUtil.sendBroadcastToService(c,NetConstantUtil.RESPONSE_UPLOAD_FILE_FAILURE);
				}

			}
		});
	}
	/**
	 * 下载文件
     */
	public static void dowloadFile(final Context c, final String fileKey, String url, final String type, final String id) {
		// The folder is the same whether storage is external or internal; only the base directory
		// changes.
		String path = null;
		//文件下载到本地的路径
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//判断是否有外部存储,就是内存卡
			path = Environment.getExternalStorageDirectory()+"/jhimage/down/";
		} else {
			//就存到应用自己的内部存储里面
			path = c.getFilesDir()+"/jhimage/down/";
		}
		// Every download is first saved as fileKey.jpg inside path.
		OkHttpUtils.post(url).tag(c).params("fileKey",fileKey)
		.execute(new FileCallback(path,fileKey+".jpg") {

			@Override
			public void onResponse(boolean isFromCache, File file, Request request, Response response) {
				String disposition = response.header("Content-disposition");
				//借用okhttp这个库是没有专门的方法来获取服务器返回的文件名的，只能拼命地去分析他的filename。
				//没有文件名时按.jpg处理
				String fileExt = ".jpg";
				if(disposition != null && disposition.lastIndexOf(".") >= 0) {
					// Example: attachment; filename="x.png" yields .png" and then .png once the
					// quotes are stripped.
					fileExt = disposition.substring(disposition.lastIndexOf("."), disposition.length()).replace("\"", "");
					//扩展名里不能带路径分隔符，否则按.jpg处理
					if(fileExt.indexOf('/') >= 0 || fileExt.indexOf('\\') >= 0) {
						fileExt = ".jpg";
					}
				}
				String name = file.getAbsolutePath();
				//扩展名不是.jpg时，更换名字为fileKey+fileExt
				if(!".jpg".equalsIgnoreCase(fileExt)) {
					// Keeps everything up to and including the last '/', so the renamed file stays
					// in the same folder.
					String dir = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/") + 1);
					File rename = new File(dir + fileKey + fileExt);
					//改名失败时仍用下载下来的文件
					if(file.renameTo(rename)) {
						name = rename.getAbsolutePath();
					}
				}
				//下载成功
				if("OK".equalsIgnoreCase(response.message())) {
					// type must be non-null, and values other than mission, talk and appversion
					// are ignored.
					if(type.equals("mission")) {
						Tank.Debug("type=mission");
						LaunchTaskDao taskDao = new LaunchTaskDao(c);
						// Stores the final file path against task id in the launch-task table.
						taskDao.updateFilePath(id,name);
					}else if(type.equals("talk")) {
						Tank.Debug("type=talk");
						TalkTaskDao talkDao = new TalkTaskDao(c);
						// Stores the final file path against id in the talk-task table.
						talkDao.updateFilePath(id,name);
					}else if(type.equals("appversion")) {
						//app的版本更新
						//通知Activity下载成功的
						NetBroadCastUtil.sendInfoBroadcastToActivity(c,NetConstantUtil.UPDATE_VERSION_SUCCESS,name);
					}
				}else {
					//app的版本更新
					if(type.equals("appversion")) {
						//通知Activity下载失败的
						NetBroadCastUtil.sendInfoBroadcastToActivity(c,NetConstantUtil.UPDATE_VERSION_FAILURE);
					}
				}
			}
		});
	}
}
