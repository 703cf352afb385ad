package stubs;

import android.support.v4.app.FragmentActivity;

import com.evernote.client.android.AuthenticationResult;
import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.asyncclient.EvernoteClientFactory;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.User;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TTransport;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Evernote's cloud service, a sign-in service these machines can't reach. Plain HTTP
 * on a free port of 127.0.0.1, answering in the SDK's own Thrift binary protocol the user-store and
 * note-store calls the app makes: getUser (the user whose sign-in gave the token), listNotebooks,
 * createNotebook, getSyncState and createNote (notebooks and notes are kept in memory for tests to
 * read).
 * The SDK's OAuth sign-in (scribe over fixed https endpoints of evernote.com / yinxiang.com) has no
 * setting that reaches a local host, so the sign-in page itself is not stood in for: install()
 * gives the SDK session an HTTP client that sends its Thrift calls here, and finishLogin() hands
 * the SDK the login result its OAuth helper stores on success (token and note-store URL of this
 * stand-in) and reports it through the SDK's open login dialog, as its login task does. The SDK's
 * own sign-in bootstrap calls (checkVersion ...) wait here for that result and are then refused.
 */
public class EvernoteServer {

    private static final String LOGIN_TASK = "com.evernote.client.android.login.EvernoteLoginTask";

    private final HttpServer server;
    public final List<Notebook> notebooks = new CopyOnWriteArrayList<>();
    public final List<Note> notes = new CopyOnWriteArrayList<>();
    /** The names of the calls received, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** The user each sign-in's token was given to. */
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private volatile CountDownLatch loginDone = new CountDownLatch(1);

    public EvernoteServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sends the Thrift calls of the app's EvernoteSession to this stand-in (https becomes http). */
    public EvernoteServer install() {
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add((Interceptor) chain -> {
            Request request = chain.request();
            String path = request.httpUrl().encodedPath();
            return chain.proceed(request.newBuilder().url("http://" + host() + path).build());
        });
        EvernoteSession session = EvernoteSession.getInstance();
        session.setEvernoteClientFactoryBuilder(new EvernoteClientFactory.Builder(session).setHttpClient(client));
        return this;
    }

    /**
     * The end of a successful sign-in of the user userName: the SDK stores the result (a token of
     * that user) and its login dialog reports it.
     */
    public void finishLogin(FragmentActivity activity, String userName) throws Exception {
        User user = new User();
        user.setId(users.size() + 1);
        user.setUsername(userName);
        String token = "S=s1:U=" + user.getId() + ":stand-in";
        users.put(token, user);
        Constructor<AuthenticationResult> create = AuthenticationResult.class.getDeclaredConstructor(
                String.class, String.class, String.class, String.class, int.class, boolean.class);
        create.setAccessible(true);
        AuthenticationResult result = create.newInstance(token, "http://" + host() + "/shard/s1/notestore",
                "http://" + host() + "/shard/s1/", "127.0.0.1", user.getId(), false);
        Method persist = AuthenticationResult.class.getDeclaredMethod("persist");
        persist.setAccessible(true);
        persist.invoke(result);
        Method set = EvernoteSession.class.getDeclaredMethod("setAuthenticationResult", AuthenticationResult.class);
        set.setAccessible(true);
        set.invoke(EvernoteSession.getInstance(), result);
        Object dialog = activity.getSupportFragmentManager().findFragmentByTag("EvernoteDialogFragment");
        dialog.getClass().getMethod("onResult", Boolean.class, Class.forName(LOGIN_TASK))
                .invoke(dialog, Boolean.TRUE, null);
        CountDownLatch done = loginDone;
        loginDone = new CountDownLatch(1);
        done.countDown();
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            TBinaryProtocol in = new TBinaryProtocol(new Streams(exchange.getRequestBody(), null));
            TBinaryProtocol reply = new TBinaryProtocol(new Streams(null, out));
            TMessage call = in.readMessageBegin();
            calls.add(call.name);
            TBase<?> arg = call.name.equals("createNote") ? new Note()
                    : call.name.equals("createNotebook") ? new Notebook() : null;
            String token = null;
            in.readStructBegin();
            for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
                if (field.type == TType.STRUCT && arg != null) {
                    arg.read(in);
                } else if (field.id == 1 && field.type == TType.STRING) {
                    token = in.readString();
                } else {
                    TProtocolUtil.skip(in, field.type);
                }
            }
            answer(call, arg, token, reply);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, out.size());
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out.toByteArray());
        }
    }

    private void answer(TMessage call, TBase<?> arg, String token, TBinaryProtocol out) throws Exception {
        Object success;
        switch (call.name) {
            case "getUser":
                // Only getUser reads the token; the other calls ignore it and share one store,
                // while the Evernote service rejects a token it did not issue.
                success = users.get(token);
                break;
            case "listNotebooks":
                // Every notebook is listed, not only the caller's own as the service would list.
                success = notebooks;
                break;
            case "createNotebook":
                ((Notebook) arg).setGuid(UUID.randomUUID().toString());
                notebooks.add((Notebook) arg);
                success = arg;
                break;
            case "getSyncState":
                // updateCount here is the note count, so a new notebook leaves it unchanged; the
                // service raises it with every change.
                SyncState state = new SyncState(System.currentTimeMillis(), 0, notes.size());
                state.setUploaded(0);
                success = state;
                break;
            case "createNote":
                ((Note) arg).setGuid(UUID.randomUUID().toString());
                notes.add((Note) arg);
                success = arg;
                break;
            default:
                // The SDK's sign-in bootstrap: refused, once the stand-in login of that sign-in is given.
                loginDone.await(10, TimeUnit.SECONDS);
                out.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
                new TApplicationException(TApplicationException.UNKNOWN_METHOD, call.name).write(out);
                out.writeMessageEnd();
                return;
        }
        out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
        out.writeStructBegin(new TStruct(call.name + "_result"));
        if (success instanceof List) {
            out.writeFieldBegin(new TField("success", TType.LIST, (short) 0));
            out.writeListBegin(new TList(TType.STRUCT, ((List<?>) success).size()));
            for (Object item : (List<?>) success) {
                ((TBase<?>) item).write(out);
            }
            out.writeListEnd();
        } else {
            out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
            ((TBase<?>) success).write(out);
        }
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
    }

    /** A Thrift transport over a request body and a reply buffer. */
    private static class Streams extends TTransport {
        private final InputStream in;
        private final ByteArrayOutputStream out;

        Streams(InputStream in, ByteArrayOutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public int read(byte[] buf, int off, int len) throws com.evernote.thrift.transport.TTransportException {
            try {
                int n = in.read(buf, off, len);
                if (n < 0) {
                    throw new com.evernote.thrift.transport.TTransportException("end of request");
                }
                return n;
            } catch (IOException e) {
                throw new com.evernote.thrift.transport.TTransportException(e);
            }
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            out.write(buf, off, len);
        }
    }
}
