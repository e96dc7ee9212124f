package com.wellaren.activity.forum;

/** The sign-up form: the sign-in form that first creates the user at the server. */
public final class ForumSignUpActivity extends ForumSignInActivity {

   @Override
   protected boolean send() throws Exception {
      return appContext.forumManager.signUp() && super.send();
   }
}
