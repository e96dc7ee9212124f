package com.wellaren.data.forum;

/** The forum's flags, as the server gives them: "1" on, "0" off. */
public final class ForumConfig {
   public String signUpEnabled;
   public String peopleEnabled;
   public String peopleHidden;
   public String guestSearchEnabled;
   public String messagesEnabled;
   public String conversationsEnabled;
}
