/*
 * Fetches a URL with HttpURLConnection on a caller-supplied Executor, streaming the body into a
 * file or a StringBuilder. It tracks size, readBytes and a state value that other threads read.
 * getFile and getText run only from STATE_INIT, so reset must be called between transfers; they
 * move to STATE_READING and hand the work to the executor. pause, resume and cancel only change
 * state, which the worker loop polls between reads. onReading, onCompleted and onError run on the
 * worker thread, while onStart, onPause, onResume and onCancel run on the caller's thread.
 */
package com.garretia.qdg_bulk.apk;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Executor;

// 用于下载新版安装文件或执行某些Http Get操作，并提供下载状态的通知（提供回调接口）。
public class HttpGetter {

    public static final int STATE_INIT = 0;
    public static final int STATE_READING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_CANCELLED = 3;
    public static final int STATE_COMPLETED = 4;

    public String url;                                  // 远程url。
    public int connectionTimeout = 5000;                // 连接超时时间。
    /**
     * Left at 0, which HttpURLConnection treats as no read timeout.
     */
    public int readTimeout;                             // 读取超时时间。
    public File file;                                   // 本地文件。
    /**
     * Filled by getText; it is created on first use and either cleared or kept according to
     * append.
     */
    public StringBuilder stringBuilder;

    public int state;                                   // 状态。
    public StateChangeListener stateChangeListener;

    /**
     * -1 means the length is unknown, since getContentLength returns -1 when the header is absent.
     */
    public int size = -1;                               // 目标文件大小。
    /**
     * A running total updated by the worker thread. The local variable of the same name in each
     * loop holds only the last chunk.
     */
    public int readBytes;                               // 下载了多少字节。

    /**
     * Set by the caller before the work is submitted and again by the worker, then cleared in the
     * worker's finally block.
     */
    private boolean running;                            // 用于防止在上一次调用内部线程还在执行时，就开始下一次调用。

    // 异步获取远程url中的文件。
    public void getFile(Executor executor, boolean append) {
        if(url == null) {
            throw new IllegalStateException("url为null。");
        }
        // A finished, cancelled or failed getter stays out of STATE_INIT until reset, so calling
        // again without reset throws.
        if(state != STATE_INIT) {
            throw new IllegalStateException("getFile()方法应在初始状态下调用。");
        }
        // Without a file, the body goes to a random name in the JVM temp directory.
        if(file == null) {
            file = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString());
        }
        state = STATE_READING;
        size = -1;
        readBytes = 0;
        // Busy-waits while a worker from an earlier call still has running set, then claims it for
        // this call.
        while(running) {
        }
        running = true;
        if(stateChangeListener != null) {
            stateChangeListener.onStart();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                running = true;
                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = (HttpURLConnection)new URL(url).openConnection();
                    httpURLConnection.setConnectTimeout(connectionTimeout);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setReadTimeout(readTimeout);
                    httpURLConnection.connect();
                    size = httpURLConnection.getContentLength();
                    InputStream in = httpURLConnection.getInputStream();
                    // When append is true, data is added to an existing file; when false, the file
                    // is truncated.
                    FileOutputStream fileOutputStream = new FileOutputStream(file, append);
                    try {
                        byte[] buffer = new byte[1024 * 4];
                        int readBytes;
                        while(true) {
                            // Spins without sleeping until resume or cancel changes the state.
                            while(state == STATE_PAUSED) {
                            }
                            // The state is checked before each read, so a cancel stops the loop at
                            // the next chunk. A read returning -1 marks the end of the body.
                            if(state == STATE_READING && (readBytes = in.read(buffer)) >= 0) {
                                fileOutputStream.write(buffer, 0, readBytes);
                                HttpGetter.this.readBytes += readBytes;
                                if(stateChangeListener != null) {
                                    stateChangeListener.onReading(readBytes);
                                }
                                continue;
                            }
                            // The loop reaches here at end of stream or after a state change. Only
                            // end of stream is still STATE_READING and counts as completion, so a
                            // cancel ends without onCompleted.
                            if(state == STATE_READING) {
                                state = STATE_COMPLETED;
                                if(stateChangeListener != null) {
                                    stateChangeListener.onCompleted();
                                }
                            }
                            break;
                        }
                    }finally {
                        // Flushes, closes the input, then syncs the descriptor so the bytes reach
                        // storage before the file is used. Each step catches its own failure so
                        // the later steps still run.
                        fileOutputStream.flush();
                        try {
                            in.close();
                        }catch(IOException ex) {
                            ex.printStackTrace();
                        }
                        try {
                            fileOutputStream.getFD().sync();
                        }catch(IOException ex) {
                            ex.printStackTrace();
                        }
                        try {
                            fileOutputStream.close();
                        }catch(IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }catch(Exception ex) {
                    // Any exception, including one thrown by a listener, leaves state unchanged
                    // and goes to onError, so a failure mid-transfer still reads STATE_READING.
                    ex.printStackTrace();
                    if(stateChangeListener != null) {
                        stateChangeListener.onError(ex);
                    }
                }finally {
                    if(httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    // Cleared last so that a waiting getFile or getText call can proceed.
                    running = false;
                }
            }
        });
    }

    // 异步获取远程url中的text。
    public void getText(Executor executor, boolean append) {
        if(url == null) {
            throw new IllegalStateException("url为null。");
        }
        if(state != STATE_INIT) {
            throw new IllegalStateException("getText()方法应在初始状态下调用。");
        }
        if(stringBuilder == null) {
            stringBuilder = new StringBuilder();
        }
        state = STATE_READING;
        size = -1;
        readBytes = 0;
        // Busy-waits while a worker from an earlier call still has running set, then claims it for
        // this call.
        while(running) {
        }
        running = true;
        if(stateChangeListener != null) {
            stateChangeListener.onStart();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                running = true;
                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = (HttpURLConnection)new URL(url).openConnection();
                    httpURLConnection.setConnectTimeout(connectionTimeout);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setReadTimeout(readTimeout);
                    httpURLConnection.connect();
                    size = httpURLConnection.getContentLength();
                    InputStream in = httpURLConnection.getInputStream();
                    // Decodes the body as UTF-8 line by line. The original line endings are
                    // dropped and the platform separator is appended instead.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new DataInputStream(in), "UTF-8"));
                    String lineSeparator = System.getProperty("line.separator");
                    // When append is false, text from an earlier call is discarded before reading.
                    if(!append) {
                        stringBuilder.delete(0, stringBuilder.length());
                    }
                    try {
                        String line;
                        int readBytes;
                        while(true) {
                            while(state == STATE_PAUSED) {
                            }
                            if(state == STATE_READING && (line = bufferedReader.readLine()) != null) {
                                // Counted as the line's UTF-8 byte length plus the separator's
                                // character count; for example, "abc" with a one-character
                                // separator gives 4.
                                readBytes = line.getBytes("UTF-8").length + lineSeparator.length();
                                stringBuilder.append(line).append(lineSeparator);
                                HttpGetter.this.readBytes += readBytes;
                                if(stateChangeListener != null) {
                                    stateChangeListener.onReading(readBytes);
                                }
                                continue;
                            }
                            if(state == STATE_READING) {
                                state = STATE_COMPLETED;
                                if(stateChangeListener != null) {
                                    stateChangeListener.onCompleted();
                                }
                            }
                            break;
                        }
                    }finally {
                        try {
                            bufferedReader.close();
                        }catch(IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }catch(Exception ex) {
                    ex.printStackTrace();
                    if(stateChangeListener != null) {
                        stateChangeListener.onError(ex);
                    }
                }finally {
                    if(httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    running = false;
                }
            }
        });
    }

    // 暂停。
    public void pause() {
        if(state != STATE_READING) {
            throw new IllegalStateException("pause()方法应在下载状态下调用。");
        }
        // Only the flag changes; the worker notices it before its next read.
        state = STATE_PAUSED;
        if(stateChangeListener != null) {
            stateChangeListener.onPause();
        }
    }

    // 继续。
    public void resume() {
        if(state != STATE_PAUSED) {
            throw new IllegalStateException("resume()方法应在暂停状态下调用。");
        }
        state = STATE_READING;
        if(stateChangeListener != null) {
            stateChangeListener.onResume();
        }
    }

    // 取消，停止http，文件也不会自动删除。
    public void cancel() {
        if(state != STATE_READING && state != STATE_PAUSED) {
            throw new IllegalStateException("cancel()方法应在下载或暂停状态下调用。");
        }
        // The worker closes the stream and connection when it leaves its loop, and the partial
        // file or text is kept.
        state = STATE_CANCELLED;
        if(stateChangeListener != null) {
            stateChangeListener.onCancel();
        }
    }

    /**
     * Returns to STATE_INIT and clears the target and counters. The listener, timeouts and running
     * are kept, so a worker still running makes the next getFile or getText wait.
     */
    public void reset() {
        state = STATE_INIT;
        url = null;
        file = null;
        stringBuilder = null;
        size = -1;
        readBytes = 0;
    }

    // 接口，状态变化的监听器。
    public interface StateChangeListener {

        // 开始下载。
        void onStart();

        // 正在下载，参数为本次读取的字节数。
        void onReading(int readBytes);

        // 暂停。
        void onPause();

        // 继续。
        void onResume();

        // 下载完成。
        void onCompleted();

        // 取消。
        void onCancel();

        // 下载出错。
        void onError(Throwable ex);

    }

}
