/*
 * Loads the app settings once, at construction, from the raw JSON resource into the single
 * AppConfig that other classes read and may change at run time. A read or parse failure, or any
 * missing required key, becomes an IllegalStateException.
 */
package com.wellaren.config;

import android.content.Context;

import com.realtime.free.books.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public final class ConfigManager {
   public final AppConfig appConfig = new AppConfig();

   public ConfigManager(Context context) {
      try (InputStream in = context.getResources().openRawResource(R.raw.config)) {
         // The "\\A" delimiter makes next() return the whole stream as one token.
         JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
         appConfig.PrimaryBgColor = json.getString("PrimaryBgColor");
         appConfig.ActionBarBgColor = json.getString("ActionBarBgColor");
         appConfig.ForumBaseUrl = json.optString("ForumBaseUrl", "http://localhost:8080/");
         appConfig.ForumModuleId = json.getLong("ForumModuleId");
      } catch (Exception e) {
         throw new IllegalStateException("res/raw/config.json cannot be read", e);
      }
   }
}
