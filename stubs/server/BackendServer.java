/*
 * Backend API stand-in: a small working replacement of the app's own backend, which can't be had
 * here. It serves the services catalogue, the pictures and the policy page shipped in
 * stubs/server/data, and keeps users and appointments in users.json and appointments.json in the
 * data folder it is given. Those two files are read on each request and written back, so an
 * operator approves or declines an appointment (appointmentStatus) or sets its amount by editing
 * appointments.json. It answers on the loopback address only.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    // Catalogue, pictures and policy page, relative to the working directory (the repo root).
    static final File STATIC_DIR = new File("stubs/server/data");
    static final String JSON = "application/json; charset=utf-8";

    final HttpServer http;
    final ExecutorService executor;
    final File dataDir;

    BackendServer(HttpServer http, ExecutorService executor, File dataDir) {
        this.http = http;
        this.executor = executor;
        this.dataDir = dataDir;
    }

    /** Starts the server on the loopback address at this port, keeping its files in dataDir. */
    public static BackendServer start(int port, File dataDir) {
        try {
            dataDir.mkdirs();
            for (String list : new String[]{"users", "appointments"}) {
                File file = new File(dataDir, list + ".json");
                if (!file.exists()) {
                    Files.write(file.toPath(), ("{\"" + list + "\": []}").getBytes(StandardCharsets.UTF_8));
                }
            }
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool();
            BackendServer server = new BackendServer(http, executor, dataDir);
            http.createContext("/services", ex -> sendFile(ex, new File(STATIC_DIR, "services.json"), JSON));
            // Only the last path segment names the picture.
            http.createContext("/uploads/", ex -> sendFile(ex,
                    new File(STATIC_DIR, "uploads/" + new File(ex.getRequestURI().getPath()).getName()), "image/png"));
            http.createContext("/policy", ex -> sendFile(ex, new File(STATIC_DIR, "policy.html"), "text/html; charset=utf-8"));
            http.createContext("/receiver", ex -> server.answer(ex, true));
            http.createContext("/responder", ex -> server.answer(ex, false));
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Args: port (default 8765), data folder (default target/server-data). Runs until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "target/server-data");
        start(port, dir);
        System.out.println("Backend stand-in on http://localhost:" + port + "/ with data in " + dir.getAbsolutePath());
    }

    /** A request refused with a status other than 400. */
    static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** POST receiver (login, update_user, new_appointment) or responder (get_appointment_info). */
    synchronized void answer(HttpExchange ex, boolean receiver) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String token = bearer(ex);
            if (receiver && body.has("login")) {
                reply = login(body.getJSONObject("login"));
            } else if (receiver && body.has("update_user")) {
                reply = updateUser(body.getJSONObject("update_user"), token);
            } else if (receiver && body.has("new_appointment")) {
                reply = newAppointment(body.getJSONObject("new_appointment"), token);
            } else if (!receiver && body.has("get_appointment_info")) {
                reply = appointmentInfo(body.getJSONObject("get_appointment_info"));
            } else {
                throw new JSONException("no known request");
            }
        } catch (JSONException e) {
            status = 400;
            reply = error(e.getMessage());
        } catch (Refusal e) {
            status = e.status;
            reply = error(e.getMessage());
        }
        send(ex, status, JSON, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    JSONObject login(JSONObject request) throws JSONException, IOException {
        String number = request.getString("phoneNumber");
        JSONObject users = read("users.json");
        JSONObject user = find(users.getJSONArray("users"), "phoneNumber", number);
        if (user == null) {
            user = new JSONObject().put("firstName", "").put("lastName", "").put("phoneNumber", number).put("email", "");
            users.getJSONArray("users").put(user);
        }
        user.put("token", UUID.randomUUID().toString());
        write(new File(dataDir, "users.json"), users);
        return userAnswer(user);
    }

    JSONObject updateUser(JSONObject request, String token) throws JSONException, IOException, Refusal {
        JSONObject users = read("users.json");
        checkToken(users, token);
        JSONObject user = find(users.getJSONArray("users"), "phoneNumber", request.getString("user_identity"));
        if (user == null) {
            throw new Refusal(404, "unknown user");
        }
        user.put("firstName", request.getString("firstname"));
        user.put("lastName", request.getString("lastname"));
        user.put("phoneNumber", request.getString("phonenumber"));
        user.put("email", request.getString("email"));
        user.put("firebaseToken", request.optString("firebaseToken"));
        write(new File(dataDir, "users.json"), users);
        return userAnswer(user);
    }

    JSONObject newAppointment(JSONObject request, String token) throws JSONException, IOException, Refusal {
        checkToken(read("users.json"), token);
        JSONObject appointment = new JSONObject()
                .put("appointmentId", UUID.randomUUID().toString())
                .put("serviceRequested", request.getString("service_needed"))
                .put("dateRequested", request.getString("date_requested"))
                .put("timeRequested", request.getString("time_requested"))
                .put("address", request.getString("address"))
                .put("contact", request.getString("contact"))
                .put("amount", JSONObject.NULL)
                .put("appointmentStatus", "Pending")
                .putOpt("userIdentity", request.opt("user_identity"))
                .putOpt("details", request.opt("details"));
        JSONObject appointments = read("appointments.json");
        appointments.getJSONArray("appointments").put(appointment);
        write(new File(dataDir, "appointments.json"), appointments);
        return appointment;
    }

    /** A contact with no appointments gets 404, which the app's list shows as its empty state. */
    JSONObject appointmentInfo(JSONObject request) throws JSONException, IOException, Refusal {
        String contact = request.getString("user_contact");
        JSONArray all = read("appointments.json").getJSONArray("appointments");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (contact.equals(all.getJSONObject(i).optString("contact"))) {
                found.put(all.getJSONObject(i));
            }
        }
        if (found.length() == 0) {
            throw new Refusal(404, "no appointments");
        }
        return new JSONObject().put("appointments", found);
    }

    static JSONObject userAnswer(JSONObject user) throws JSONException {
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"firstName", "lastName", "phoneNumber", "email", "token"}) {
            answer.put(key, user.getString(key));
        }
        return answer;
    }

    static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.getJSONObject(i).optString(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    static void checkToken(JSONObject users, String token) throws JSONException, Refusal {
        if (token == null || find(users.getJSONArray("users"), "token", token) == null) {
            throw new Refusal(401, "unknown token");
        }
    }

    static String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", String.valueOf(message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject read(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    static void write(File file, JSONObject content) throws IOException, JSONException {
        Files.write(file.toPath(), content.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    static void sendFile(HttpExchange ex, File file, String type) throws IOException {
        if (file.isFile()) {
            send(ex, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            send(ex, 404, JSON, error("not found").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
