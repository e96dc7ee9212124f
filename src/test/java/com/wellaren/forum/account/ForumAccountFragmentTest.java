/*
 * Drives the forum account screen end to end under Robolectric. Each test starts a ForumServer,
 * points ForumBaseUrl at it and opens MainActivity. It then reads the account and forum cards, the
 * options menu and the started intents to check what the screen shows and does. Requests run on a
 * real background thread, so helpers pump the main looper and poll until the progress bar is gone
 * before asserting. Every test inspects the account for module id 1, the id the started intents
 * carry.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.realtime.free.books.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.util.ColorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import server.forum.ForumServer;

/** The account screen's jobs, through MainActivity, with the forum server stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
   /**
    * This is the account card once alice is signed in with every feature on: her name as the
    * title, then four rows.
    */
   private static final String ALICE = "alice, Messages, Conversations, Profile, Sign out";
   private ForumServer server;
   private ApplicationContext app;
   private ForumAccount account;
   /**
    * The field is package-private, as are loaded(), rows() and menu(), so Launch can drive the
    * same helpers.
    */
   MainActivity activity;

   @Before
   public void startServer() throws Exception {
      // The port in use is read back through port() to build the base URL below.
      server = new ForumServer(0);
      app = (ApplicationContext) RuntimeEnvironment.getApplication();
      // The AppConfig object is shared app-wide, so this change redirects every ForumManager
      // request in the test.
      app.configManager.appConfig.ForumBaseUrl = "http://localhost:" + server.port() + "/";
      // This is the same account object the screen fills, since getAccount returns one instance
      // per id.
      account = app.forumManager.getAccount(1);
   }

   @After
   public void stopServer() {
      server.stop();
   }

   private void open() {
      // setup() runs create, start, resume and visible, so the fragment's first load begins here.
      activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      loaded();
   }

   private void openSignedIn() {
      // Credentials stored before opening let the screen sign in by itself during the first load,
      // as after a restart.
      app.preferences.setForumUserName(account, "alice");
      app.preferences.setForumPassword(account, "wonderland");
      open();
   }

   /** Runs the main looper until the screen's load has ended and its progress bar has gone. */
   void loaded() {
      // idle() runs main-thread work that is already posted before polling begins.
      shadowOf(Looper.getMainLooper()).idle();
      waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
   }

   private static void waitFor(BooleanSupplier condition) {
      // The loop runs at most 500 rounds of 100 ms looper time plus a 10 ms real sleep, so the
      // wait lasts at least 5 s of real time before the test fails.
      for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
         // The real sleep gives the background executor time to finish and post its result to the
         // main looper.
         LockSupport.parkNanos(10_000_000);
      }
      // The condition is checked once more, so a timeout fails the test instead of returning
      // quietly.
      assertTrue(condition.getAsBoolean());
   }

   /** The card's title, then its rows' labels. */
   String rows(int card) {
      ViewGroup view = activity.findViewById(card);
      List<String> texts = new ArrayList<>();
      for (int i = 0; i < view.getChildCount(); i++) {
         // Child 0 is the card header, read through its title view; every later child is a row,
         // read through its label.
         texts.add(((TextView) view.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label)).getText().toString());
      }
      return String.join(", ", texts);
   }

   /**
    * A row is found by its label's position in rows(). That list counts the header as index 0, so
    * the index lines up with getChildAt.
    */
   private void click(int card, String row) {
      ((ViewGroup) activity.findViewById(card)).getChildAt(List.of(rows(card).split(", ")).indexOf(row)).performClick();
   }

   /** The options menu, built anew as the host does. */
   Menu menu() {
      // invalidateOptionsMenu only schedules the rebuild; idle() runs it, so the shadow's menu
      // reflects the current state.
      activity.invalidateOptionsMenu();
      shadowOf(Looper.getMainLooper()).idle();
      return shadowOf(activity).getOptionsMenu();
   }

   /** Waits until the image pipeline has fetched and decoded the image for a view. */
   private static void shows(Uri image) {
      // Being in the bitmap memory cache shows that the image was fetched and decoded, not just
      // requested.
      waitFor(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(image));
   }

   @Test
   public void opensWithCardsHiddenUntilTheFirstLoadEnds() {
      // This stops short of setup() and does not idle the looper, so the cards are checked before
      // any load result is delivered.
      ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).create().start();
      activity = screen.get();
      assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
      assertEquals(View.GONE, activity.findViewById(R.id.card_forum).getVisibility());
      loaded();
      assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
      assertEquals("Account, Sign in, Sign up", rows(R.id.card_account));
      assertEquals("Forum, People, Statistics", rows(R.id.card_forum));
      // The screen is resumed and made visible before the avatar check, so the avatar's view is
      // attached to a window.
      screen.resume().visible();
      shows(UriUtil.getUriForResourceId(R.drawable.default_avatar_light));
   }

   @Test
   public void darkThemeUsesTheDarkLayoutsTitleColourAndAvatar() {
      // A PrimaryBgColor of "DARK" selects the dark layouts, white header text and the dark
      // default avatar.
      app.configManager.appConfig.PrimaryBgColor = "DARK";
      open();
      assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
      shows(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark));
   }

   @Test
   public void storedSignInSurvivesANewStartAndShowsTheUsersAvatar() {
      openSignedIn();
      assertEquals(ALICE, rows(R.id.card_account));
      // The avatar URL comes from the server's sign-in reply, so this checks that the screen loads
      // that image.
      shows(Uri.parse(account.user.avatarUrl));
   }

   @Test
   public void rowsFollowTheForumsFlagsAndTheSignInState() {
      // Flags set on server.data before opening come back in the config reply, each setting one
      // ForumConfig field.
      server.data.setProperty("signUpEnabled", "0");
      server.data.setProperty("peopleEnabled", "0");
      server.data.setProperty("messagesEnabled", "0");
      open();
      assertEquals("Account, Sign in", rows(R.id.card_account));
      assertEquals("Forum, Statistics", rows(R.id.card_forum));
      // With this server data, search is hidden before anyone signs in.
      assertFalse(menu().findItem(R.id.menu_search).isVisible());
      // Credentials set directly on the manager are used by the next load, which signs in.
      app.forumManager.setCredentials("alice", "wonderland");
      activity.refreshNavigation();
      loaded();
      // Once signed in, Messages still follows its "0" flag and is absent, while People now shows
      // even though peopleEnabled is "0".
      assertEquals("alice, Conversations, Profile, Sign out", rows(R.id.card_account));
      assertEquals("Forum, People, Statistics", rows(R.id.card_forum));
   }

   @Test
   public void hiddenPeopleNeverShow() {
      // A peopleHidden of "1" removes People even for a signed-in user.
      server.data.setProperty("peopleHidden", "1");
      openSignedIn();
      assertEquals("Forum, Statistics", rows(R.id.card_forum));
   }

   @Test
   public void aFailedLoadIsLoggedAndRefreshLoadsAgain() {
      // Nothing is expected to listen on port 1, so the first load fails and its exception is
      // logged.
      app.configManager.appConfig.ForumBaseUrl = "http://localhost:1/";
      open();
      assertFalse(ShadowLog.getLogsForTag("ExceptionLogger").isEmpty());
      // With no config loaded, every flag check is false, so Sign up and People are absent.
      assertEquals("Account, Sign in", rows(R.id.card_account));
      assertEquals("Forum, Statistics", rows(R.id.card_forum));
      // Pointing back at the working server before refresh shows that the menu item really loads
      // again.
      app.configManager.appConfig.ForumBaseUrl = "http://localhost:" + server.port() + "/";
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      loaded();
      assertEquals("Account, Sign in, Sign up", rows(R.id.card_account));
   }

   @Test
   public void refreshStartsNoSecondLoadWhileOneRuns() throws Exception {
      open();
      // cardsTask is private to the fragment, so it is read through reflection to see which load
      // task is current.
      Field cardsTask = ForumAccountFragment.class.getDeclaredField("cardsTask");
      cardsTask.setAccessible(true);
      Object fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      Object running = cardsTask.get(fragment);
      // A second refresh while the first load runs must leave the same task in place.
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      assertEquals(running, cardsTask.get(fragment));
      loaded();
      // Once the load has ended, refresh creates a new task.
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      assertFalse(running == cardsTask.get(fragment));
   }

   @Test
   public void guestSearchShowsBlackIconsOnALightActionBar() {
      server.data.setProperty("guestSearchEnabled", "1");
      // "#FFEB3B" has a YIQ brightness of (255*299 + 235*587 + 59*114)/1000 = 220, which is at
      // least 128, so the icons are black.
      app.configManager.appConfig.ActionBarBgColor = "#FFEB3B";
      open();
      Menu menu = menu();
      assertTrue(menu.findItem(R.id.menu_search).isVisible());
      assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
      assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
   }

   @Test
   public void submittingASearchOpensTheSearchScreen() {
      openSignedIn();
      Menu menu = menu();
      // The configured action bar colour gives white icons, so getContrastColor counts it as dark.
      assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
      ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("dragons", true);
      // The search screen is started through the application, so the app's shadow records the
      // intent.
      Intent intent = shadowOf(app).getNextStartedActivity();
      assertEquals("com.wellaren.activity.forum.ForumSearchActivity", intent.getComponent().getClassName());
      assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
      assertEquals("dragons", intent.getStringExtra("ARG_SEARCH_QUERY"));
   }

   @Test
   public void rowsOpenTheirScreens() {
      openSignedIn();
      String[] rows = { "Messages", "Conversations", "Profile", "People", "Statistics" };
      String[] screens = { "Message", "Conversation", "Profile", "People", "Statistics" };
      for (int i = 0; i < rows.length; i++) {
         // i < 3 selects the account card for Messages, Conversations and Profile; People and
         // Statistics are on the forum card.
         click(i < 3 ? R.id.card_account : R.id.card_forum, rows[i]);
         Intent intent = shadowOf(app).getNextStartedActivity();
         assertEquals("com.wellaren.activity.forum.Forum" + screens[i] + "Activity", intent.getComponent().getClassName());
         assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
      }
      // Profile is opened again to check that it shows the signed-in user's own name and id.
      click(R.id.card_account, "Profile");
      Intent profile = shadowOf(app).getNextStartedActivity();
      assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
      assertEquals(1, profile.getLongExtra("ARG_USER_ID", 0));
   }

   /** Opens the form that the row starts for the request code. */
   private Activity form(String row, Class<? extends Activity> form, int requestCode) {
      click(R.id.card_account, row);
      // Sign-in rows start their form for a result, so the activity's shadow holds the intent and
      // its request code, 3 or 7.
      ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(requestCode, started.requestCode);
      // The form is built from that same intent, so it receives ARG_MODULE_ID.
      return Robolectric.buildActivity(form, started.intent).setup().get();
   }

   private void submit(Activity form, String userName, String password) {
      ((EditText) form.findViewById(R.id.user_name)).setText(userName);
      ((EditText) form.findViewById(R.id.password)).setText(password);
      // The click runs the form's submit(), which may queue a background request.
      form.findViewById(R.id.submit).performClick();
   }

   /** Hands the form's result to MainActivity, as Android does when the form finishes. */
   private void finished(Activity form) {
      // finish() is called from onPostExecute on the main looper, so waiting also pumps that
      // looper.
      waitFor(form::isFinishing);
      assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
      // Robolectric does not deliver the result itself. receiveResult matches the form's intent to
      // its request code and calls MainActivity's onActivityResult.
      shadowOf(activity).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
      loaded();
   }

   @Test
   public void signInFormSignsInAndTheCardShowsTheUser() {
      open();
      Activity form = form("Sign in", ForumSignInActivity.class, 3);
      // Empty fields are flagged, and the credentials never reach the manager.
      submit(form, "", "");
      assertEquals("Required", ((EditText) form.findViewById(R.id.password)).getError().toString());
      assertFalse(app.forumManager.hasCredentials());
      submit(form, "alice", "wrong");
      // A wrong password keeps the form open and shows the refusal toast.
      waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
      assertFalse(form.isFinishing());
      submit(form, "alice", "wonderland");
      finished(form);
      // Only an accepted user name is stored in Preferences.
      assertEquals("alice", app.preferences.getForumUserName(account));
      assertEquals(ALICE, rows(R.id.card_account));
   }

   @Test
   public void signUpFormCreatesTheUserAndSignsIn() {
      open();
      Activity form = form("Sign up", ForumSignUpActivity.class, 7);
      // Signing up an existing user name is refused, and the form stays open.
      submit(form, "alice", "taken");
      waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
      assertFalse(form.isFinishing());
      // A new user name lets sign-up succeed, and sign-in then runs with the same credentials.
      submit(form, "carol", "secret");
      finished(form);
      assertEquals("carol, Messages, Conversations, Profile, Sign out", rows(R.id.card_account));
   }

   @Test
   public void signOutAsksAndOnlyYesSignsOut() {
      openSignedIn();
      click(R.id.card_account, "Sign out");
      // The negative button leaves the session and the rows unchanged.
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      assertEquals(ALICE, rows(R.id.card_account));
      click(R.id.card_account, "Sign out");
      // Only the positive button signs out, clears the stored credentials and ends the session on
      // the server.
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      loaded();
      assertEquals("Account, Sign in, Sign up", rows(R.id.card_account));
      assertNull(app.preferences.getForumUserName(account));
      assertNull(app.preferences.getForumPassword(account));
      // An empty session set shows that the sign-out request reached the server.
      assertTrue(server.sessions.isEmpty());
   }

   @Test
   public void requestCode111ReloadsTheCards() {
      open();
      app.forumManager.setCredentials("alice", "wonderland");
      // The fragment is called directly, bypassing MainActivity, which reacts only to codes 3 and
      // 7. A result code of 0 shows that code 111 reloads regardless of the result.
      activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
      loaded();
      assertEquals(ALICE, rows(R.id.card_account));
   }

   @Test
   public void contrastColourIsBlackOnLightColoursAndWhiteOnDarkOnes() {
      // Grey 128 gives (128*299 + 128*587 + 128*114)/1000 = 128, the lowest brightness that gives
      // black; grey 127 gives 127, so white.
      assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.rgb(128, 128, 128)));
      assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.rgb(127, 127, 127)));
      assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#FFEB3B")));
      // "#1565C0" gives (21*299 + 101*587 + 192*114)/1000 = 87, below 128, so white.
      assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.parseColor("#1565C0")));
   }
}
