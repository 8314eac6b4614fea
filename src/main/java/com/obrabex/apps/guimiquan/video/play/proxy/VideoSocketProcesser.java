/*
 * Serves each connection that HttpProxy accepts on its own thread. There, a
 * VideoFetchTaskDispatcher drives the work through a callback tied to that socket: the request is
 * read from the socket's input, fetched video bytes are written to its output, and the socket is
 * closed once processing completes.
 */
package com.obrabex.apps.guimiquan.video.play.proxy;

import android.content.Context;

import com.obrabex.apps.guimiquan.video.play.VideoPlayException;
import com.obrabex.apps.guimiquan.video.play.VideoPlayUtil;
import com.obrabex.apps.guimiquan.video.play.fetcher.AbsVideoFetcher;
import com.obrabex.apps.guimiquan.video.play.fetcher.VideoFetchTaskDispatcher;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.IOException;
import java.net.Socket;

public class VideoSocketProcesser implements HttpProxy.SocketProcesser {

    private Context context;
    
    public VideoSocketProcesser(Context context) {
        this.context = context;
    }
    
    @Override
    public void process(Socket socket) {
        // A new thread for each socket leaves the accept loop free to take the next connection
        // while this one streams.
        new Thread(new VideoProcessRunnable(socket)).start();
    }
    
    private class VideoProcessRunnable implements Runnable {

        private Socket socket;

        public VideoProcessRunnable(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            SwitchLogger.d("Video", "http fetcher thread started");
            // fetch() runs on this thread, so the finished log comes only after it returns.
            new VideoFetchTaskDispatcher(context, new VideoHttpFetcherCallback()).fetch();
            SwitchLogger.e("Video", "http fetcher thread finished");
        }
        
        private class VideoHttpFetcherCallback implements AbsVideoFetcher.Callback {

            @Override
            public void processData(byte[] data) throws VideoPlayException {
                try {
                    socket.getOutputStream().write(data);
                } catch (IOException e) {
                    throw new VideoPlayException("error writting data to socket");
                }
            }

            @Override
            public String getRequest() throws IOException {
                String request = VideoPlayUtil.readRequest(socket.getInputStream());
                return request;
            }

            @Override
            public void onProcessCompleted() {
                try {
                    socket.close();
                } catch (IOException e) {
                    SwitchLogger.e("Video", "error closing player socket");
                }
            }
        }
        
    }

}
