/*
 * Collects a user name and password and checks that both are filled. It then hands them to the
 * shared ForumManager and runs send() on the BackgroundTask queue. On a true result it stores the
 * credentials in Preferences under the module's account and finishes with RESULT_OK. Otherwise it
 * shows a refusal toast and stays open. Subclasses change only send(), which is how the sign-up
 * form reuses this whole flow.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.realtime.free.books.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ExceptionLogger;

/** The sign-in form: on success the credentials are stored and the screen finishes with RESULT_OK. */
public class ForumSignInActivity extends AppCompatActivity {
   protected ApplicationContext appContext;
   protected long moduleId;
   private EditText userName;
   private EditText password;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.forum_sign_in);
      appContext = (ApplicationContext) getApplicationContext();
      // The module id is 0 when the starting intent carries no ARG_MODULE_ID.
      moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
      userName = findViewById(R.id.user_name);
      password = findViewById(R.id.password);
      Button submit = findViewById(R.id.submit);
      // The button is labelled with the screen's title, so one layout serves every form built on
      // this class.
      submit.setText(getTitle());
      submit.setOnClickListener(view -> submit());
   }

   private void submit() {
      // Every empty field is marked before the early return, so both errors show at once rather
      // than only the first.
      for (EditText field : new EditText[] { userName, password }) {
         if (field.length() == 0) {
            field.setError(getString(R.string.required));
         }
      }
      if (userName.length() == 0 || password.length() == 0) {
         return;
      }
      final String name = userName.getText().toString();
      final String secret = password.getText().toString();
      // The manager must hold the credentials before the request, because send() reads them from
      // there. When no field is empty, they stay set even if the server refuses them.
      appContext.forumManager.setCredentials(name, secret);
      new BackgroundTask() {
         @Override
         protected Object doInBackground() {
            try {
               // Any exception, whether network, HTTP or JSON, is logged and counted as a refusal.
               return send();
            } catch (Exception e) {
               ExceptionLogger.log(e);
               return false;
            }
         }

         @Override
         protected void onPostExecute(Object result) {
            // The cast holds because doInBackground only returns send()'s boxed boolean or false.
            if ((Boolean) result) {
               ForumAccount account = appContext.forumManager.getAccount(moduleId);
               // The credentials reach Preferences only after success, so refused ones are never
               // stored.
               appContext.preferences.setForumUserName(account, name);
               appContext.preferences.setForumPassword(account, secret);
               // RESULT_OK is what MainActivity checks, together with request code 3 or 7, before
               // reloading the account screen.
               setResult(RESULT_OK);
               finish();
            } else {
               Toast.makeText(ForumSignInActivity.this, R.string.sign_in_refused, Toast.LENGTH_LONG).show();
            }
         }

         @Override
         protected void onPreExecute() {
         }

         @Override
         protected void onCancelled() {
         }
      }.execute();
   }

   /** Sends the form with the manager's credentials set: here a sign-in. */
   protected boolean send() throws Exception {
      // A successful sign-in also sets the manager's sessionUser and sessionKey.
      return appContext.forumManager.signIn(moduleId);
   }
}
