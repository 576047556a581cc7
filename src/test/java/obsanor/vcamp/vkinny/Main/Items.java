package obsanor.vcamp.vkinny.Main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Network.NifExternalURL;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.Network.NifUpload;
import obsanor.vcamp.vkinny.Network.model.AccountModel;
import obsanor.vcamp.vkinny.Network.model.EvaluationModel;
import obsanor.vcamp.vkinny.Network.model.ExternalURLModel;
import obsanor.vcamp.vkinny.Network.model.UploadModel;
import obsanor.vcamp.vkinny.model.Video;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Server state made through the app's own model classes (the calls of the login and send screens),
 * and a log of the requests the app sends.
 */
public final class Items {
    private Items() {
    }

    /** Runs one model call and waits for its answer; an error answer (a String) fails. */
    private static Object await(Consumer<AtomicReference<Object>> call) {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(answer);
        Wait.until(() -> answer.get() != null);
        if (answer.get() instanceof String) {
            throw new AssertionError(answer.get());
        }
        return answer.get();
    }

    /** TestServer.login, then the menu codes LoginActivity.onMenuList stores. */
    public static void loginWithMenus(String id, String password) {
        TestServer.login(id, password);
        Object menus = await(a -> new AccountModel().getMenuList(new AccountModel.MenuListener() {
            public void onGetMenuSuccess(ArrayList<NifLogin.MenuResult> result) { a.set(result); }
            public void onGetMenuError(int code, String message) { a.set(code + " " + message); }
        }));
        @SuppressWarnings("unchecked") ArrayList<NifLogin.MenuResult> list = (ArrayList<NifLogin.MenuResult>) menus;
        VkinnyPreference.setMenu(RuntimeEnvironment.getApplication(), list);
    }

    /** A message to the users of receiverSeqs (e.g. "11"), as WriteMessagePresenter sends it; returns its seq. */
    public static int sendMessage(int videoSeq, String title, String receiverSeqs) {
        return ((NifUpload.SendMessageResult) await(a -> new UploadModel().sendMessage(videoSeq, title, "", receiverSeqs, new UploadModel.SendMessageListener() {
            public void onSendMessageSuccess(NifUpload.SendMessageResult result) { a.set(result); }
            public void onSendMessageError(int code, String message) { a.set(code + " " + message); }
        }))).seq;
    }

    public static void createUrl(int videoSeq, String title) {
        await(a -> new ExternalURLModel().createURL(videoSeq, title, "", "20991231", new ExternalURLModel.CreateURLListener() {
            public void onCreateURLSuccess(NifExternalURL.createURLResult result) { a.set(result); }
            public void onError(int code, String message) { a.set(code + " " + message); }
        }));
    }

    /** An evaluation request to the evaluator (dave is 14); returns its seq. */
    public static int requestEvaluation(int videoSeq, int evaluatorSeq, String title) {
        return ((Video) await(a -> new EvaluationModel().createEvaluation(videoSeq, evaluatorSeq, title, "", new EvaluationModel.CallbackListListener() {
            public void onSuccess(Video result) { a.set(result); }
            public void onError(int code, String message) { a.set(code + " " + message); }
        }))).seq;
    }

    /** Scrolls to the last row and lets the list lay itself out, which tells its scroll listener. */
    public static void scrollToEnd(RecyclerView recycler) {
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull to refresh as the gesture ends it: the spinner shows and the screen's listener runs (no getter reaches it). */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Runs the main looper for a while, for answers that must not come. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Stands between the app and the server started by TestServer (through the proxy setting) and
     * keeps the request line of every request, e.g. "GET http://demo.../rest/api/v1/...?page=2&...".
     */
    public static final class RequestLog {
        public final List<String> lines = new CopyOnWriteArrayList<>();
        private final ServerSocket socket;

        public RequestLog(int serverPort) throws IOException {
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
            daemon(() -> {
                try {
                    while (true) {
                        Socket app = socket.accept();
                        Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort);
                        daemon(() -> pump(server, app, false));
                        daemon(() -> pump(app, server, true));
                    }
                } catch (IOException closed) {
                    // stopped
                }
            });
        }

        private static void daemon(Runnable r) {
            Thread t = new Thread(r, "request-log");
            t.setDaemon(true);
            t.start();
        }

        private void pump(Socket from, Socket to, boolean keepLines) {
            StringBuilder line = new StringBuilder();
            byte[] buffer = new byte[8192];
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    for (int i = 0; keepLines && i < n; i++) {
                        if (buffer[i] == '\n') {
                            if (line.toString().matches("(GET|POST|PUT|DELETE) http://\\S+ HTTP/1\\.1\\s*")) {
                                lines.add(line.toString().trim());
                            }
                            line.setLength(0);
                        } else if (line.length() < 2000) {
                            line.append((char) buffer[i]);
                        }
                    }
                }
            } catch (IOException closed) {
                // the other side closed
            } finally {
                try { from.close(); to.close(); } catch (IOException ignored) { }
            }
        }

        /** How many requests went to the path with this page number. */
        public long count(String path, int page) {
            return lines.stream().filter(l -> l.contains(path + "?") && l.matches(".*[?&]page=" + page + "&.*")).count();
        }

        public void stop() throws IOException {
            socket.close();
        }
    }
}
