// Stand-in for com.lzy.okhttputils.callback.FileCallback: saves a successful response body as
// destFileDir/destFileName (creating the folder) and hands over that File. On an HTTP error or a
// failed transfer it writes nothing (a partly written file is deleted) and hands over the same path.
package com.lzy.okhttputils.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载文件的回调
 */
public abstract class FileCallback extends AbsCallback<File> {
	private final String destFileDir;
	private final String destFileName;

	public FileCallback(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	@Override
	public File parseResponse(Response response) throws IOException {
		File file = new File(destFileDir, destFileName);
		ResponseBody body = response.body();
		if (!response.isSuccessful() || body == null) {
			return file;
		}
		File dir = new File(destFileDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = body.byteStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
		} catch (IOException e) {
			out.close();
			// 下载中断，删掉不完整的文件
			file.delete();
			throw e;
		}
		return file;
	}

	@Override
	public File failureResult() {
		return new File(destFileDir, destFileName);
	}
}
