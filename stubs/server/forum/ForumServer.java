// Stand-in for the forum server, JDK only: serves the forum's config flags, checks user names and passwords
// against its users (seeded from forum.properties beside it), creates users on sign-up, issues a random session
// key at sign-in and ends it at sign-out, and serves an avatar image for seeded users. JSON over HTTP.
// Run from the project's folder: java stubs/server/forum/ForumServer.java PORT
package server.forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ForumServer {
   /** The data file's entries: the config flags (all but the users), and a change shows in the next config served. */
   public final Properties data = new Properties();
   private final Map<String, User> users = new HashMap<>();
   /** The signed-in sessions: key to user name. */
   public final Map<String, String> sessions = new HashMap<>();
   private final HttpServer server;

   private static final class User {
      long id;
      String password;
      boolean avatar;
   }

   public ForumServer(int port) throws IOException {
      try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/forum/forum.properties"))) {
         data.load(reader);
      }
      for (String key : data.stringPropertyNames()) {
         if (key.startsWith("user.")) {
            String[] entry = data.getProperty(key).split(" ", 2);
            addUser(entry[0], entry[1], Long.parseLong(key.substring(5))).avatar = true;
         }
      }
      server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
      server.createContext("/", this::handle);
      server.start();
   }

   public static void main(String[] args) throws IOException {
      new ForumServer(Integer.parseInt(args[0]));
      System.out.println("Forum server at http://localhost:" + args[0] + "/");
   }

   public int port() {
      return server.getAddress().getPort();
   }

   public void stop() {
      server.stop(0);
   }

   private User addUser(String name, String password, long id) {
      User user = new User();
      user.id = id;
      user.password = password;
      users.put(name, user);
      return user;
   }

   private synchronized void handle(HttpExchange exchange) throws IOException {
      String path = exchange.getRequestURI().getPath();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String name = path.startsWith("/avatar/") ? path.substring(8) : field(body, "userName");
      User user = users.get(name);
      int status = 200;
      String answer;
      if (path.equals("/config")) {
         StringBuilder flags = new StringBuilder("{");
         for (String key : data.stringPropertyNames()) {
            if (!key.startsWith("user.")) {
               flags.append(flags.length() == 1 ? "" : ",").append(quote(key)).append(':').append(quote(data.getProperty(key)));
            }
         }
         answer = flags.append('}').toString();
      } else if (path.equals("/signin") && user != null && user.password.equals(field(body, "password"))) {
         String key = UUID.randomUUID().toString();
         sessions.put(key, name);
         String avatar = user.avatar ? ",\"avatarUrl\":" + quote("http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar/" + name) : "";
         answer = "{\"userId\":" + user.id + ",\"userName\":" + quote(name) + avatar + ",\"sessionKey\":" + quote(key) + "}";
      } else if (path.equals("/signup") && name != null && user == null && "1".equals(data.getProperty("signUpEnabled"))
            && field(body, "password") != null) {
         answer = "{\"userId\":" + addUser(name, field(body, "password"), users.values().stream().mapToLong(known -> known.id).max().orElse(0) + 1).id + "}";
      } else if (path.equals("/signout")) {
         String key = field(body, "sessionKey");
         answer = "{\"signedOut\":" + (key != null && sessions.remove(key) != null) + "}";
      } else if (path.startsWith("/avatar/") && user != null && user.avatar) {
         // A seeded user's avatar: a square in a colour of its own
         BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
         Graphics graphics = image.getGraphics();
         graphics.setColor(Color.getHSBColor(user.id * 0.3f, 0.6f, 0.8f));
         graphics.fillRect(0, 0, 48, 48);
         ByteArrayOutputStream png = new ByteArrayOutputStream();
         ImageIO.write(image, "png", png);
         send(exchange, 200, "image/png", png.toByteArray());
         return;
      } else {
         status = path.matches("/sign(in|up)") ? 403 : 404;
         answer = "{\"error\":" + quote(status == 403 ? "refused" : "not found") + "}";
      }
      send(exchange, status, "application/json", answer.getBytes(StandardCharsets.UTF_8));
   }

   private static void send(HttpExchange exchange, int status, String type, byte[] answer) throws IOException {
      exchange.getResponseHeaders().set("Content-Type", type);
      exchange.sendResponseHeaders(status, answer.length);
      exchange.getResponseBody().write(answer);
      exchange.close();
   }

   /** A string field of a flat JSON object, or null. */
   private static String field(String json, String name) {
      Matcher matcher = Pattern.compile(quote(name) + "\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
      return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
   }

   private static String quote(String text) {
      return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
   }
}
