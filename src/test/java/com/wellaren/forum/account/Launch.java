package com.wellaren.forum.account;

import android.content.Context;
import android.view.Menu;

import com.realtime.free.books.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start, not a test: MainActivity launched under Robolectric as the launcher does, against the forum
 * server that res/raw/config.json names; prints each card's title and rows, and the menu's items.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

   @Test
   public void start() {
      Context app = RuntimeEnvironment.getApplication();
      ForumAccountFragmentTest screen = new ForumAccountFragmentTest();
      screen.activity = Robolectric.buildActivity(MainActivity.class,
            app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
      screen.loaded();
      System.out.println("Account card: " + screen.rows(R.id.card_account));
      System.out.println("Forum card: " + screen.rows(R.id.card_forum));
      Menu menu = screen.menu();
      for (int i = 0; i < menu.size(); i++) {
         System.out.println("Menu item: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
      }
   }
}
