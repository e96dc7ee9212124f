/*
 * Holds the user fields signIn reads from the server; avatarUrl may be null.
 */
package com.wellaren.data.forum;

public final class ForumUser {
   public String userName;
   public long userId;
   public String avatarUrl;
}
