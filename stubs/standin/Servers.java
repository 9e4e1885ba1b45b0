/*
 * Starts both stand-in servers on loopback (the dispatch WebSocket server that commands the phones and
 * the HTTP file server) and hands each line of standard input to the dispatch server (see
 * DispatchServer.command: push <phone> <json>, drop <phone>, phones, received, and the data lines); it keeps
 * serving after standard input ends, until the process is ended.
 * Arguments: [dispatchPort [filePort [phone | data file]...]], default ports 18880 and 18881.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Servers {

	public static void main(String[] args) throws Exception {
		int wsPort = args.length > 0 ? Integer.parseInt(args[0]) : DispatchServer.DEFAULT_PORT;
		int filePort = args.length > 1 ? Integer.parseInt(args[1]) : FileServer.DEFAULT_PORT;
		FileServer files = new FileServer(filePort, null);
		files.start();
		DispatchServer dispatch = new DispatchServer(wsPort);
		dispatch.setFileServer("http://127.0.0.1:" + files.getPort());
		for (int i = 2; i < args.length; i++) {
			File data = new File(args[i]);
			if (data.isFile()) {
				// 数据文件：每行一条命令
				for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
					print(dispatch.command(line));
				}
			} else {
				dispatch.addPhone(args[i]);
			}
		}
		dispatch.start();
		System.out.println("dispatch server ws://127.0.0.1:" + dispatch.getPort()
				+ ", file server http://127.0.0.1:" + files.getPort() + " (" + files.getDir() + ")");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			try {
				print(dispatch.command(line));
			} catch (RuntimeException e) {
				System.out.println(e);
			}
		}
		// 标准输入结束后继续服务，直到进程被结束
		Thread.currentThread().join();
	}

	private static void print(String text) {
		if (text != null && !text.isEmpty()) {
			System.out.println(text);
		}
	}
}
