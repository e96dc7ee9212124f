/*
 * Holds per-module forum state that ForumManager fills in: config after loadConfig, and user after
 * a sign-in. Each feature check is false until a config is loaded, and true only for the exact
 * string "1".
 */
package com.wellaren.data.forum;

/** The forum of one module: its config once loaded, and its user once signed in. */
public final class ForumAccount {
   public final long moduleId;
   public ForumConfig config;
   public ForumUser user;

   public ForumAccount(long moduleId) {
      this.moduleId = moduleId;
   }

   public boolean isSignedIn() {
      return user != null;
   }

   public boolean canGuestSearch() {
      return config != null && "1".equals(config.guestSearchEnabled);
   }

   public boolean supportsMessages() {
      return config != null && "1".equals(config.messagesEnabled);
   }

   public boolean supportsConversations() {
      return config != null && "1".equals(config.conversationsEnabled);
   }

   public boolean isPeopleHidden() {
      return config != null && "1".equals(config.peopleHidden);
   }
}
