/*
 * Talks to the forum server and keeps the state the screens share. That state is one account per
 * module id, the credentials set before sign-in or sign-up, and the session user and key from the
 * last sign-in. Each call goes through request(), which sends JSON to ForumBaseUrl plus a path and
 * parses the JSON reply. setCredentials must come before signIn or signUp; signOut clears the
 * credentials.
 */
package com.wellaren.data.forum;

import android.text.TextUtils;

import com.wellaren.config.AppConfig;
import com.wellaren.util.ExceptionLogger;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** The forum's accounts, one per module, and the calls to the forum server: JSON over HTTP. */
public final class ForumManager {
   private final AppConfig appConfig;
   /**
    * This map is only touched inside the synchronized getAccount, since loads and sign-ins call it
    * from background threads.
    */
   private final Map<Long, ForumAccount> accounts = new HashMap<>();
   private String userName;
   private String password;
   public ForumUser sessionUser;
   public String sessionKey;

   public ForumManager(AppConfig appConfig) {
      this.appConfig = appConfig;
   }

   public synchronized ForumAccount getAccount(long moduleId) {
      // An account is created the first time an id is asked for, and the same object comes back
      // for every later call with that id.
      return accounts.computeIfAbsent(moduleId, ForumAccount::new);
   }

   public void loadConfig(long moduleId) throws Exception {
      // A null body makes request() send a plain GET.
      JSONObject json = request("config", null);
      ForumConfig config = new ForumConfig();
      // getString throws JSONException for any missing flag, and the config is assigned only at
      // the end, so a partial reply leaves the account's previous config in place.
      config.signUpEnabled = json.getString("signUpEnabled");
      config.peopleEnabled = json.getString("peopleEnabled");
      config.peopleHidden = json.getString("peopleHidden");
      config.guestSearchEnabled = json.getString("guestSearchEnabled");
      config.messagesEnabled = json.getString("messagesEnabled");
      config.conversationsEnabled = json.getString("conversationsEnabled");
      getAccount(moduleId).config = config;
   }

   public void setCredentials(String userName, String password) {
      this.userName = userName;
      this.password = password;
   }

   public boolean hasCredentials() {
      // TextUtils.isEmpty treats null and "" alike, so cleared credentials also count as absent.
      return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
   }

   /** Signs in with the credentials set; without them no request is made. */
   public boolean signIn(long moduleId) throws Exception {
      if (!hasCredentials()) {
         return false;
      }
      JSONObject json = request("signin", new JSONObject().put("userName", userName).put("password", password));
      // A refused sign-in is a reply without sessionKey. It returns false and leaves the account's
      // user unchanged.
      if (!json.has("sessionKey")) {
         return false;
      }
      ForumUser user = new ForumUser();
      user.userName = json.getString("userName");
      user.userId = json.getLong("userId");
      user.avatarUrl = json.optString("avatarUrl", null);
      // The same user object goes to the module's account and to the manager-wide sessionUser.
      getAccount(moduleId).user = user;
      sessionUser = user;
      sessionKey = json.getString("sessionKey");
      return true;
   }

   /** Creates a user with the credentials set. */
   public boolean signUp() throws Exception {
      // Success means the reply carries a userId. No session is created here, so the sign-up form
      // calls signIn afterwards.
      return hasCredentials()
            && request("signup", new JSONObject().put("userName", userName).put("password", password)).has("userId");
   }

   /** Ends the session at the server and forgets the credentials; returns whether the server ended it. */
   public boolean signOut(long moduleId) {
      // The credentials are cleared first, so they are gone even when the request fails.
      setCredentials(null, null);
      try {
         // getBoolean throws when signedOut is absent; the catch below reports that as false.
         return request("signout", new JSONObject().put("sessionKey", sessionKey)).getBoolean("signedOut");
      } catch (Exception e) {
         ExceptionLogger.log(e);
         return false;
      }
   }

   private JSONObject request(String path, JSONObject body) throws Exception {
      HttpURLConnection connection = (HttpURLConnection) new URL(appConfig.ForumBaseUrl + path).openConnection();
      try {
         if (body != null) {
            // setDoOutput switches HttpURLConnection from GET to POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Closing the output stream finishes the body before getResponseCode sends the
            // request.
            try (OutputStream out = connection.getOutputStream()) {
               out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
         }
         // For status 400 and above, getInputStream would throw IOException, so the error stream
         // is read instead. This lets a JSON error body reach the caller.
         InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
         try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // "\\A" reads the whole body as one token. An empty body makes next() throw
            // NoSuchElementException.
            return new JSONObject(scanner.useDelimiter("\\A").next());
         }
      } finally {
         // The finally block releases the connection on every path, including parse failures.
         connection.disconnect();
      }
   }
}
