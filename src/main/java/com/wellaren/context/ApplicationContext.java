package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.wellaren.config.ConfigManager;
import com.wellaren.data.forum.ForumManager;

public final class ApplicationContext extends Application {
   public ConfigManager configManager;
   public ForumManager forumManager;
   public Preferences preferences;

   @Override
   public void onCreate() {
      super.onCreate();
      // The image pipeline's native libraries are not shipped: it decodes and transcodes in Java
      Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
      configManager = new ConfigManager(this);
      forumManager = new ForumManager(configManager.appConfig);
      preferences = new Preferences(this);
   }

   /** Screens are started from this application context, which Android allows only in a new task. */
   @Override
   public void startActivity(Intent intent) {
      super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
   }
}
