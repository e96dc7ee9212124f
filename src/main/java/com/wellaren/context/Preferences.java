/*
 * Keeps forum credentials in one private SharedPreferences file, keyed by the account's module id.
 * For example, module 1 uses forum_user_name_1 and forum_password_1. Getters return null when
 * nothing is stored.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/** The forum credentials stored per account; null removes them. */
public final class Preferences {
   private final SharedPreferences preferences;

   public Preferences(Context context) {
      preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
   }

   public String getForumUserName(ForumAccount account) {
      return preferences.getString("forum_user_name_" + account.moduleId, null);
   }

   public String getForumPassword(ForumAccount account) {
      return preferences.getString("forum_password_" + account.moduleId, null);
   }

   public void setForumUserName(ForumAccount account, String userName) {
      // apply() writes to disk later but updates the in-memory values at once, so a get right
      // after a set sees the new value.
      preferences.edit().putString("forum_user_name_" + account.moduleId, userName).apply();
   }

   public void setForumPassword(ForumAccount account, String password) {
      preferences.edit().putString("forum_password_" + account.moduleId, password).apply();
   }
}
