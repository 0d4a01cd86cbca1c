package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend servers: the PHP entry points (…/english-app/home.php,
 * …/app/home.php, the upload scripts) and the other hosts the app sends actions to. A small HTTP
 * server on 127.0.0.1 (a free port) that takes any path; the action is the "action" parameter, or
 * else the script name of the path ("uploadResumeToS3.php" is the action uploadResumeToS3).
 *
 * An action is a public method {@code String name(Request request)} of one of the classes in
 * ACTIONS (each takes the Store in its constructor); it answers from the request and the store.
 * An action nobody wrote answers 404, which the app takes as a failed request.
 *
 * Start: {@code Backend.start()} in a test, or {@code main} from the start command; then set the
 * system property "sylenex.server" to {@link #url()} so that the app's requests come here.
 */
public class Backend {

    /** The classes whose methods are actions. Add an area's class here. */
    private static final Class<?>[] ACTIONS = {
            StartActions.class,
            LandingActions.class,
            PracticeActions.class,
            ConversationActions.class,
            PremiumActions.class,
            ChatActions.class,
            TeacherActions.class,
            MultiplayerActions.class,
            BackgroundActions.class,
            ContentActions.class,
            ProfileActions.class,
            DictionaryActions.class,
            SettingsActions.class,
            CareerActions.class,
            ForumActions.class,
            TestActions.class,
            LiveQuizActions.class,
            KeysActions.class,
    };

    public final Store store;
    private final Object[] handlers;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private Backend(Store store) throws IOException {
        this.store = store;
        handlers = new Object[ACTIONS.length];
        for (int i = 0; i < ACTIONS.length; i++) {
            try {
                handlers[i] = ACTIONS[i].getConstructor(Store.class).newInstance(store);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.createContext(LessonFiles.PATH, new LessonFiles()::handle);
        server.createContext(DictionaryFiles.PATH, new DictionaryFiles(store)::handle);
        server.createContext(GlassGameFiles.PATH, new GlassGameFiles()::handle);
        server.createContext(PronunciationFiles.PATH, new PronunciationFiles(store)::handle);
        server.createContext(ListeningFiles.PATH, new ListeningFiles()::handle);
        server.createContext(VideoRoomFiles.PATH, new VideoRoomFiles()::handle);
        server.createContext(ResourceFiles.PATH, new ResourceFiles()::handle);
        server.createContext(LiveQuizFiles.PATH, new LiveQuizFiles(store)::handle);
        server.createContext(ReadRepeatFiles.PATH, new ReadRepeatFiles(store)::handle);
        server.createContext(PullNotificationFiles.PATH, new PullNotificationFiles()::handle);
        server.createContext(ThematicFiles.PATH, new ThematicFiles()::handle);
        server.createContext(ChatGameFiles.PATH, new ChatGameFiles()::handle);
        server.createContext(VideoThumbnails.PATH, new VideoThumbnails()::handle);
        server.createContext(ResumeServiceFiles.PATH, new ResumeServiceFiles(store)::handle);
        server.createContext(NativeAdImages.PATH, new NativeAdImages()::handle);
        server.createContext(ClassMaterials.PATH, new ClassMaterials()::handle);
        server.setExecutor(executor);
    }

    /** Starts a stand-in with an empty store and the seed data of stubs/backend/data. */
    public static Backend start() throws IOException {
        Backend backend = new Backend(new Store());
        backend.server.start();
        return backend;
    }

    /** The address to give the app, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            Request request = new Request(exchange.getRequestURI(), exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
            request.host = exchange.getRequestHeaders().getFirst("Host");
            Method method = null;
            Object handler = null;
            for (Object candidate : handlers) {
                try {
                    method = candidate.getClass().getMethod(request.action, Request.class);
                    handler = candidate;
                    break;
                } catch (NoSuchMethodException ignored) {
                }
            }
            if (method == null) {
                code = 404;
                answer = "no action " + request.action;
            } else {
                answer = (String) method.invoke(handler, request);
            }
        } catch (InvocationTargetException e) {
            code = 500;
            answer = String.valueOf(e.getCause());
        } catch (Exception e) {
            code = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    /** Runs the stand-in until the process ends and prints its address. */
    public static void main(String[] args) throws Exception {
        Backend backend = start();
        System.out.println(backend.url());
        Thread.currentThread().join();
    }
}
