// Stand-in for the video host of the video test (the video pages the URL template names): an HTTP server on
// 127.0.0.1 that answers GET /facebook/videos/<id> with a short media file of the given size.
package videoserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class VideoServer {
   private final HttpServer server;

   public VideoServer(int port, final int mediaBytes) throws IOException {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/facebook/videos/", exchange -> {
         byte[] media = new byte[mediaBytes];
         for (int i = 0; i < media.length; i++) {
            media[i] = (byte) (i * 31);
         }

         exchange.getResponseHeaders().add("Content-Type", "video/mp4");
         exchange.sendResponseHeaders(200, media.length);
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(media);
         }
      });
      server.start();
   }

   /**
    * The base URL to give as the "video_host" setting.
    */
   public String baseUrl() {
      return "http://127.0.0.1:" + server.getAddress().getPort();
   }

   public void stop() {
      server.stop(0);
   }

   public static void main(String[] args) throws IOException {
      VideoServer server = new VideoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8093, 512 * 1024);
      System.out.println("video stand-in at " + server.baseUrl());
   }
}
