package com.wellaren.config;

/** The app's settings, read from res/raw/config.json. */
public final class AppConfig {
   public String PrimaryBgColor;
   public String ActionBarBgColor;
   public String ForumBaseUrl;
   public long ForumModuleId;
}
