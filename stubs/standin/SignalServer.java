// Stands in for the RTC signal server (com.qiniu.droid.rtc's WebSocket peer), which can't be had:
// a WebSocket endpoint on 127.0.0.1 that answers each request {"type","payload"} with the same
// type and {"rpcid": <the request's>, "code": 0}, and pushes notifications to every client.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class SignalServer {

    private final MockWebServer server = new MockWebServer();
    private final List<WebSocket> clients = new CopyOnWriteArrayList<>();

    /** Starts on an ephemeral port. */
    public static SignalServer start() throws IOException {
        return start(0);
    }

    public static SignalServer start(int port) throws IOException {
        SignalServer signal = new SignalServer();
        signal.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(signal.new Connection());
            }
        });
        signal.server.start(InetAddress.getByName("127.0.0.1"), port);
        return signal;
    }

    /** ws://127.0.0.1:PORT */
    public String url() {
        return "ws://127.0.0.1:" + server.getPort();
    }

    /** Sends {"type": type, "payload": payloadJson} to every connected client. */
    public void push(String type, String payloadJson) {
        for (WebSocket client : clients) {
            client.send(message(type, JsonParser.parseString(payloadJson).getAsJsonObject()));
        }
    }

    public void shutdown() throws IOException {
        for (WebSocket client : clients) {
            client.close(1001, "server shutdown");
        }
        server.shutdown();
    }

    private static String message(String type, JsonObject payload) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("payload", payload);
        return message.toString();
    }

    private class Connection extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, okhttp3.Response response) {
            clients.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.add("rpcid", request.getAsJsonObject("payload").get("rpcid"));
            answer.addProperty("code", 0);
            webSocket.send(message(request.get("type").getAsString(), answer));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            clients.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
            clients.remove(webSocket);
        }
    }

    /** Runs by itself: java standin.SignalServer [port] */
    public static void main(String[] args) throws IOException {
        SignalServer signal = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("signal server on " + signal.url());
    }
}
