package me.belnovo.zhibo.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * 调试用的远程命令服务：在给定端口上接受 TCP 连接，每行一条命令（命令与参数以空白分隔），
 * 交给 CommandListener 执行，并把返回的结果写回一行
 */
public class CommandServer {

    public interface CommandListener {
        String onCommand(String command, String[] params);

        void onStart();

        void onStop();
    }

    private CommandListener listener;
    private volatile ServerSocket serverSocket;
    private volatile Socket client;
    private int port;

    public void setListener(CommandListener listener) {
        this.listener = listener;
    }

    public int getPort() {
        return port;
    }

    /**
     * 开始监听，直到 stop() 之前不返回（在后台线程调用）
     */
    public void start(int port) {
        this.port = port;
        ServerSocket server;
        try {
            server = new ServerSocket(port);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        serverSocket = server;
        if (listener != null) {
            listener.onStart();
        }
        try {
            while (serverSocket == server) {
                Socket socket = server.accept();
                client = socket;
                serve(socket);
            }
        } catch (IOException e) {
            // stop() 关闭了监听
        } finally {
            close(server);
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                String[] params = Arrays.copyOfRange(parts, 1, parts.length);
                String result = listener != null ? listener.onCommand(parts[0], params) : null;
                writer.println(result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(socket);
            client = null;
        }
    }

    public void stop() {
        ServerSocket server = serverSocket;
        serverSocket = null;
        if (server != null) {
            close(server);
        }
        Socket socket = client;
        if (socket != null) {
            close(socket);
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
