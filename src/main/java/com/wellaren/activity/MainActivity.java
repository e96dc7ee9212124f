/*
 * Hosts the forum account screen. On creation it reads the shared AppConfig from the application
 * object, colours the action bar from it, and puts a ForumAccountFragment for the configured forum
 * module into the content view. A successful sign-in or sign-up result swaps in a new fragment, so
 * the cards load again.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.config.AppConfig;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

public final class MainActivity extends AppCompatActivity {
   private AppConfig appConfig;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      appConfig = ((ApplicationContext) getApplicationContext()).configManager.appConfig;
      // Color.parseColor throws IllegalArgumentException unless ActionBarBgColor is a colour
      // string it accepts, such as "#FFEB3B".
      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appConfig.ActionBarBgColor)));
      // On a restore the fragment manager brings back the existing fragment itself, so a new one
      // is added only on a fresh start.
      if (savedInstanceState == null) {
         refreshNavigation();
      }
   }

   /** Shows a new account screen for the forum module, so its cards load afresh. */
   public void refreshNavigation() {
      Bundle arguments = new Bundle();
      arguments.putLong("ARG_MODULE_ID", appConfig.ForumModuleId);
      ForumAccountFragment fragment = new ForumAccountFragment();
      fragment.setArguments(arguments);
      // replace() removes whatever fragment is in the content view, so each call gives a new
      // fragment with its own arguments and a new load.
      getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Signed in (3) or signed up (7)
      if (resultCode == RESULT_OK && (requestCode == 3 || requestCode == 7)) {
         refreshNavigation();
      }
   }
}
