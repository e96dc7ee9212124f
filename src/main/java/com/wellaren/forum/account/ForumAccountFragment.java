/*
 * Builds a forum account screen made of two card lists: account actions such as sign in, messages,
 * profile and sign out, and browse actions such as people and statistics. Which rows appear
 * depends on the ForumAccount looked up by module id. onActivityCreated hides both cards and
 * starts LoadCardsTask. That task loads the forum config and signs in off the main thread if
 * needed, then on the main thread builds fresh card providers from the account's current state and
 * fades out the progress bar. The refresh menu item, activity result 111 and search submission
 * reload the cards or launch other forum screens. The sign-out dialog clears stored credentials
 * and runs SignOutTask, and the tasks, cards and listeners share the fragment's moduleId, account
 * and appContext fields.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.realtime.free.books.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
   
   /**
    * Holds the most recent load task; the refresh menu checks its status so that taps during a
    * running load don't start a second one.
    */
   private LoadCardsTask cardsTask;
   /**
    * Read from the ARG_MODULE_ID argument in onActivityCreated, used for every forumManager call
    * here, and passed as ARG_MODULE_ID to each forum activity this fragment launches.
    */
   protected long moduleId;
   /**
    * Set in onCreate, which runs before onCreateView, so the theme checks there and in the card
    * classes can rely on it; the cast requires the application object to be an ApplicationContext.
    */
   protected ApplicationContext appContext;
   private CardViewNative accountCard;
   private CardViewNative forumCard;
   /**
    * Stays null until the options menu is built; onQueryTextSubmit collapses it, and it can only
    * be reached once the search action view was wired up.
    */
   protected MenuItem searchItem = null;
   private SearchView searchView;
   /**
    * Looked up once per onActivityCreated; the card builders read its sign-in state and config
    * each time they run, so the rows reflect whatever the account holds when a load finishes.
    */
   private ForumAccount account;

   /**
    * Enabling the options menu is what makes the framework call onCreateOptionsMenu for this
    * fragment.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setHasOptionsMenu(true);
      appContext = (ApplicationContext) this.getActivity().getApplicationContext();
   }

   /**
    * Only the exact string "DARK" selects the dark layout; any other value, including other letter
    * cases, falls back to the light layout.
    */
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if (appContext.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
         return inflater.inflate(R.layout.forum_account_dark, null);
      } else {
         return inflater.inflate(R.layout.forum_account_light, null);
      }
   }

   /**
    * The card views are found through the activity, not the fragment's own view, and stay hidden
    * until the first LoadCardsTask finishes. A missing ARG_MODULE_ID argument reads as 0.
    */
   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Initialize var
      Bundle extras = getArguments();
      moduleId = extras.getLong("ARG_MODULE_ID");
      account = appContext.forumManager.getAccount(moduleId);

      accountCard = this.getActivity().findViewById(R.id.card_account);
      accountCard.setVisibility(View.GONE);
      forumCard = this.getActivity().findViewById(R.id.card_forum);
      forumCard.setVisibility(View.GONE);

      cardsTask = new LoadCardsTask();
      cardsTask.execute();
   }

   /**
    * Search is shown only when the account allows guest search or is signed in, and only when the
    * host is MainActivity. Otherwise the item is hidden and no icons are changed.
    */
   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.forum_browse_option_menu, menu);

      // Any failure here, such as a color string Color.parseColor can't read, is logged so that
      // building the menu never crashes the screen.
      try {
         MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
         searchItem = menu.findItem(R.id.menu_search);
         if ((account.canGuestSearch() || account.isSignedIn()) && this.getActivity() instanceof MainActivity) {
            searchItem.setVisible(true);
            searchView = (SearchView) searchItem.getActionView();
            // Search setup has its own try block, so a failure there is logged and icon tinting
            // below still runs.
            try {
               searchView.setIconifiedByDefault(true);
               searchView.setQueryHint(getString(R.string.search_hint));
               SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
               // Searchable info is attached only when the search service is available; the query
               // listener set below works either way.
               if (null != searchManager) {
                  SearchableInfo info = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                  searchView.setSearchableInfo(info);
               }
               searchView.setOnQueryTextListener(this);
               searchView.setOnCloseListener(this);
            } catch (Exception exception) {
               ExceptionLogger.log(exception);
            }
            // The icon color follows the contrast color of the action bar background. For example,
            // a background whose contrast color is white gets the white refresh and search icons,
            // and any other contrast color gets the black ones.
            int actionBarTextColor = ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.appConfig.ActionBarBgColor));
            if (actionBarTextColor == Color.WHITE) {
               refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
               searchItem.setIcon(R.drawable.ic_search_white_24dp);
            } else {
               refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
               searchItem.setIcon(R.drawable.ic_search_black_24dp);
            }
         } else {
            searchItem.setVisible(false);
         }
      } catch (Exception e) {
         ExceptionLogger.log(e);
      }
   }

   /**
    * Refresh starts a new load only when no task exists or the last one has FINISHED; either way
    * the call falls through to the superclass, whose result is returned.
    */
   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case R.id.menu_refresh:
         if (this.cardsTask == null || this.cardsTask.status == BackgroundTask.Status.FINISHED) {
            this.cardsTask = new LoadCardsTask();
            this.cardsTask.execute();
         }
         break;
      }
      return super.onOptionsItemSelected(item);
   }

   /**
    * Only request code 111 reloads the cards, and this path does not check whether a load is
    * already running.
    */
   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Reload the cards
      if (requestCode == 111) {
         cardsTask = new LoadCardsTask();
         cardsTask.execute();
      }
   }

   /**
    * Returning false leaves typing to the SearchView's default handling; searches run only on
    * submit.
    */
   @Override
   public final boolean onQueryTextChange(String newText) {
      return false;
   }

   /**
    * Opens the forum search screen with the module id and query, then collapses the search view.
    * Returning true marks the submit as handled here.
    */
   @Override
   public final boolean onQueryTextSubmit(String query) {
      Intent intent = new Intent(appContext, ForumSearchActivity.class);
      intent.putExtra("ARG_MODULE_ID", moduleId);
      intent.putExtra("ARG_SEARCH_QUERY", query);
      appContext.startActivity(intent);
      searchItem.collapseActionView();
      return true;
   }

   /**
    * Returning false lets the SearchView clear and collapse itself as usual.
    */
   @Override
   public final boolean onClose() {
      return false;
   }

   /**
    * Runs onPreExecute to show the progress bar, refreshAccount in the background, then
    * onPostExecute to rebuild both cards. The Boolean result is not read, so the cards are rebuilt
    * even after a failed refresh and show the account's state at that point.
    */
   private final class LoadCardsTask extends BackgroundTask {

      public LoadCardsTask() {
         super();
      }

      @Override
      protected final Object doInBackground() {
         return refreshAccount();
      }

      @Override
      protected final void onPostExecute(Object result) {
         // The fragment can be detached by the time background work ends; getString and the views
         // used below need it attached.
         if (isAdded()) {
            AccountCardProvider accountCardProvider = new AccountCardProvider(appContext);
            // Each load builds a new provider rather than reusing the previous one, so the rows
            // are recomputed from the account's current state.
            accountCardProvider.w();

            // setCard is used only while the view holds no card yet; after the first load the new
            // provider goes through the other branch.
            if (accountCard.getCard() == null) {
               accountCard.setCard(accountCardProvider);
            } else {
               accountCard.a(accountCardProvider);
            }
            accountCard.setVisibility(View.VISIBLE);

            // Initialize the cards
            BrowseCardProvider browseCardProvider = new BrowseCardProvider(appContext);
            browseCardProvider.w();

            if (forumCard.getCard() == null) {
               forumCard.setCard(browseCardProvider);
            } else {
               forumCard.a(browseCardProvider);
            }
            forumCard.setVisibility(View.VISIBLE);

            // getView is null once the fragment's view is gone, and then the progress bar is left
            // alone. Otherwise the bar fades out and HideProgressListener sets it GONE when the
            // fade ends.
            try {
               if (getView() != null) {
                  // Hide progressbar
                  ProgressBar progressBar = getView().findViewById(R.id.progress);
                  Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                  hideAnimation.setAnimationListener(new HideProgressListener(progressBar));
                  progressBar.startAnimation(hideAnimation);
               }
            } catch (Exception e) {
               ExceptionLogger.log(e);
            }
         }
      }

      /**
       * A failure finding the progress view, for instance when no view exists yet, is logged and
       * the load still goes ahead.
       */
      @Override
      protected final void onPreExecute() {
         try {
            // show the progressbar
            View statusView = getView().findViewById(R.id.progress);
            statusView.setVisibility(View.VISIBLE);
         } catch (Exception e) {
            ExceptionLogger.log(e);
         }
      }

      @Override
      protected final void onCancelled() {

      }

      /**
       * Loads the config only when it is missing and signs in only when there is no user. Saved
       * credentials from preferences are used only when the manager holds none, so credentials
       * already in the manager take precedence. Example: on first open with config and user both
       * null and an empty manager, loadConfig runs, then the saved name and password are set and
       * signIn runs, returning true. If any step throws, the exception is logged and false is
       * returned.
       */
      private Boolean refreshAccount() {
         Boolean success = false;
         try {
            if (account.config == null) {
               appContext.forumManager.loadConfig(moduleId);
            }
            // Refresh Login Information
            if (account.user == null) {
               if (!appContext.forumManager.hasCredentials()) {
                  String userName = appContext.preferences.getForumUserName(account);
                  String password = appContext.preferences.getForumPassword(account);
                  appContext.forumManager.setCredentials(userName, password);
               }
               appContext.forumManager.signIn(moduleId);
            }
            success = true;
         } catch (Exception e) {
            ExceptionLogger.log(e);
         }
         return success;
      }
   }

   /**
    * Supplies the account card: the header built in a() and the rows built in c(), each bound to a
    * view in a(card, view) with the row layout chosen in d().
    */
   public final class AccountCardProvider extends it.gmariotti.cardslib.library.prototypes.a_2 {
      private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

      public AccountCardProvider(Context context) {
         super(context);
      }

      /**
       * The header shows the user name and avatar only when signed in with a non-empty user name.
       * Otherwise it gets the generic account string and no avatar URL, so AccountHeaderCard falls
       * back to the theme's default avatar.
       */
      @Override
      protected final it.gmariotti.cardslib.library.a.i a() {
         AccountHeaderCard header = new AccountHeaderCard(this.v);
         if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
            header.A = account.user.userName;
            header.avatarUrl = account.user.avatarUrl;
         } else {
            header.A = getString(R.string.account);
         }
         return header;
      }

      @Override
      protected final void b() {
         a(false);
      }

      /**
       * Rebuilds the row list on each call, in this order: sign in, sign up, messages,
       * conversations, profile, sign out. Example: a signed-in account supporting messages but not
       * conversations gets Messages, Profile and Sign out. A signed-out account whose
       * signUpEnabled is "0" or null gets only Sign in.
       */
      @Override
      protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
         items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
         // Login
         if (!account.isSignedIn()) {
            AccountItemCard item1 = new AccountItemCard(this);
            item1.label = getString(R.string.sign_in);
            item1.action = "SIGNIN";
            item1.iconRes = R.drawable.ic_person_grey600_18dp;
            items.add(item1);
         }

         // Sign Up
         if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
               && account.config.signUpEnabled.equals("1")) {
            AccountItemCard item2 = new AccountItemCard(this);
            item2.label = getString(R.string.sign_up);
            item2.action = "SIGNUP";
            item2.iconRes = R.drawable.ic_person_grey600_18dp;
            items.add(item2);
         }

         // Messages
         if (account.isSignedIn() && account.supportsMessages()) {
            AccountItemCard item3 = new AccountItemCard(this);
            item3.label = getString(R.string.messages);
            item3.action = "MESSAGE";
            item3.iconRes = R.drawable.ic_message_grey600_18dp;
            items.add(item3);
         }

         // Conversations
         if (account.isSignedIn() && account.supportsConversations()) {
            AccountItemCard item4 = new AccountItemCard(this);
            item4.label = getString(R.string.conversations);
            item4.action = "CONVERSATION";
            item4.iconRes = R.drawable.ic_message_grey600_18dp;
            items.add(item4);
         }

         // Profile
         if (account.isSignedIn()) {
            AccountItemCard item5 = new AccountItemCard(this);
            item5.label = getString(R.string.profile);
            item5.action = "PROFILE";
            item5.iconRes = R.drawable.ic_account_circle_grey600_48dp;
            items.add(item5);
         }

         // Sign Out
         if (account.isSignedIn()) {
            AccountItemCard item6 = new AccountItemCard(this);
            item6.label = getString(R.string.sign_out);
            item6.action = "SIGNOUT";
            item6.iconRes = R.drawable.ic_person_grey600_18dp;
            items.add(item6);
         }
         return items;
      }

      /**
       * Binds one row. The value field is never set by c(), so the value TextView shows empty
       * text. Every icon gets the same tint with alpha 200.
       */
      @Override
      public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View convertView) {
         TextView textLabel = convertView.findViewById(R.id.row_label);
         TextView textValue = convertView.findViewById(R.id.row_value);
         ImageView imgIcon = convertView.findViewById(R.id.icon);

         AccountItemCard trow = (AccountItemCard) card;
         textLabel.setText(trow.label);
         textValue.setText(trow.value);
         imgIcon.setImageResource(trow.iconRes);
         imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));
         return convertView;
      }

      /**
       * Row layouts follow the same "DARK" check as the fragment layout.
       */
      @Override
      public final int d() {
         if (appContext.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
            return R.layout.forum_account_cardwithlist_item_dark;
         } else {
            return R.layout.forum_account_cardwithlist_item_light;
         }
      }

      /**
       * Each row carries a display label, icon and action string. The click listener registered in
       * the constructor dispatches on the action string, so a new row type needs a matching branch
       * there.
       */
      public final class AccountItemCard extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
         public String label;
         public String value;
         public int iconRes;
         public String action;

         public AccountItemCard(it.gmariotti.cardslib.library.a.b_2 parentCard) {
            super(parentCard);
            this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
               @Override
               public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
                  AccountItemCard trow = (AccountItemCard) card;
                  if (trow.action.equals("MESSAGE")) {
                     Intent intent = new Intent(appContext, ForumMessageActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     appContext.startActivity(intent);
                  } else if (trow.action.equals("CONVERSATION")) {
                     Intent intent = new Intent(appContext, ForumConversationActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     appContext.startActivity(intent);
                  } else if (trow.action.equals("SETTINGS")) {
                     Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     appContext.startActivity(intent);
                  } else if (trow.action.equals("PEOPLE")) {
                     Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     appContext.startActivity(intent);
                  } else if (trow.action.equals("PROFILE")) {
                     // Show Forum Profile
                     if (account.isSignedIn()) {
                        Intent intent = new Intent(appContext, ForumProfileActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        intent.putExtra("ARG_USER_NAME", account.user.userName);
                        intent.putExtra("ARG_USER_ID", account.user.userId);
                        appContext.startActivity(intent);
                     }
                  } else if (trow.action.equals("SIGNIN")) {
                     Intent intent = new Intent(appContext, ForumSignInActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     // Sign in and sign up are started from the hosting activity for a result,
                     // with request codes 3 and 7, so those results arrive at the activity. The
                     // other actions start from the application context.
                     getActivity().startActivityForResult(intent, 3);
                  } else if (trow.action.equals("SIGNUP")) {
                     Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     getActivity().startActivityForResult(intent, 7);
                  } else if (trow.action.equals("SIGNOUT")) {
                     // Show alert
                     AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                     builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
                           .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                 // Remove login information and sign out immediately
                                 account.user = null;
                                 appContext.preferences.setForumUserName(account, null);
                                 appContext.preferences.setForumPassword(account, null);
                                 // Sign Out
                                 new SignOutTask().execute();
                                 ((MainActivity) getActivity()).refreshNavigation();
                              }
                           }).setNegativeButton(getString(R.string.no), null).show();
                  }
               }
            });
         }
      }

      /**
       * Header for the account card. Its view code loads the avatar URL, or a theme-specific
       * default avatar when the URL is empty, and sets the title view to A in a color chosen by
       * theme.
       */
      public final class AccountHeaderCard extends it.gmariotti.cardslib.library.a.i {
         public String avatarUrl;

         public AccountHeaderCard(Context context) {
            super(context, R.layout.forum_account_cardwithlist_header_main);
         }

         @Override
         public final void a(View view) {

            // Each step is guarded: a null view, a missing icon view or a missing title view is
            // skipped. Image loading errors are logged so the title is still set.
            if (view != null) {
               SimpleDraweeView imgIcon = view.findViewById(R.id.card_header_ico);
               if (imgIcon != null) {
                  try {
                     if (TextUtils.isEmpty(avatarUrl)) {
                        if (appContext.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
                           // Passing the icon's current controller lets Fresco reuse it rather
                           // than build a new one on every bind. Animation autoplay is turned off,
                           // so animated images don't play automatically.
                           imgIcon.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false).setOldController(imgIcon.getController()).build());
                        } else {
                           imgIcon.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false).setOldController(imgIcon.getController()).build());
                        }
                     } else {
                        imgIcon.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false).setOldController(imgIcon.getController()).build());
                     }
                  } catch (Exception e) {
                     ExceptionLogger.log(e);
                  }
               }
               TextView txtView = view.findViewById(R.id.card_header_title);
               if (txtView != null) {
                  txtView.setText(A);
                  // Set the color of the header title
                  if (appContext.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
                     txtView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                  } else {
                     txtView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                  }
               }

            }
         }
      }
   }

   /**
    * Supplies the forum browse card in the same way as AccountCardProvider, with a fixed "forum"
    * header title and rows for people and statistics.
    */
   public final class BrowseCardProvider extends it.gmariotti.cardslib.library.prototypes.a_2 {
      private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

      public BrowseCardProvider(Context context) {
         super(context);
      }

      @Override
      protected final it.gmariotti.cardslib.library.a.i a() {
         // No avatar URL is set on this header, so BrowseHeaderCard hides its icon.
         BrowseHeaderCard header = new BrowseHeaderCard(this.v);
         header.A = getString(R.string.forum);
         return header;
      }

      @Override
      protected final void b() {
         this.a(false);
      }

      /**
       * People appears only with a loaded config, when people aren't hidden for the account, and
       * when either peopleEnabled is exactly "1" or the user is signed in. Statistics always
       * appears. Example: while the config is still null, the card shows only Statistics.
       */
      @Override
      protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
         items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

         // People
         if (account.config != null && !account.isPeopleHidden()
               && ((account.config.peopleEnabled != null && account.config.peopleEnabled.equals("1")) || account.isSignedIn())) {
            BrowseCard item2 = new BrowseCard(this);
            item2.label = getString(R.string.people);
            item2.action = "PEOPLE";
            item2.iconRes = R.drawable.ic_group_grey600_48dp;
            items.add(item2);
         }

         // Statistics
         BrowseCard item3 = new BrowseCard(this);
         item3.label = getString(R.string.statistics);
         item3.action = "STATISTICS";
         item3.iconRes = R.drawable.ic_view_list_grey600_18dp;
         items.add(item3);

         return items;
      }

      /**
       * Binds rows the same way as AccountCardProvider; value is never set here either, so that
       * text stays empty.
       */
      @Override
      public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View convertView) {
         TextView textLabel = convertView.findViewById(R.id.row_label);
         TextView textValue = convertView.findViewById(R.id.row_value);
         ImageView imgIcon = convertView.findViewById(R.id.icon);

         BrowseCard trow = (BrowseCard) card;
         textLabel.setText(trow.label);
         textValue.setText(trow.value);
         imgIcon.setImageResource(trow.iconRes);
         imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));
         return convertView;
      }

      @Override
      public final int d() {
         if (appContext.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
            return R.layout.forum_account_cardwithlist_item_dark;
         } else {
            return R.layout.forum_account_cardwithlist_item_light;
         }
      }

      /**
       * Browse row whose click listener handles only STATISTICS and PEOPLE and ignores any other
       * action. Both launches start from the application context.
       */
      public final class BrowseCard extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
         public String label;
         public String value;
         public int iconRes;
         public String action;

         public BrowseCard(it.gmariotti.cardslib.library.a.b_2 parentCard) {
            super(parentCard);
            this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
               @Override
               public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
                  BrowseCard trow = (BrowseCard) card;
                  if (trow.action.equals("STATISTICS")) {
                     Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     appContext.startActivity(intent);
                  } else if (trow.action.equals("PEOPLE")) {
                     Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     appContext.startActivity(intent);
                  }
               }
            });
         }
      }

      /**
       * Differs from AccountHeaderCard only in its empty-avatar case: the icon view is hidden
       * instead of showing a default image.
       */
      public final class BrowseHeaderCard extends it.gmariotti.cardslib.library.a.i {
         public String avatarUrl;

         public BrowseHeaderCard(Context context) {
            super(context, R.layout.forum_account_cardwithlist_header_main);
         }

         @Override
         public final void a(View view) {

            if (view != null) {
               SimpleDraweeView imgIcon = view.findViewById(R.id.card_header_ico);
               if (imgIcon != null) {
                  try {
                     if (TextUtils.isEmpty(avatarUrl)) {
                        imgIcon.setVisibility(View.GONE);
                     } else {
                        imgIcon.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false).setOldController(imgIcon.getController()).build());
                     }
                  } catch (Exception e) {
                     ExceptionLogger.log(e);
                  }
               }
               TextView txtView = view.findViewById(R.id.card_header_title);
               if (txtView != null) {
                  txtView.setText(A);
                  // Set the color of the header title
                  if (appContext.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
                     txtView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                  } else {
                     txtView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                  }
               }

            }
         }
      }
   }

   /**
    * Only the end of the fade does anything: it sets the bar GONE, so the faded bar stops taking
    * layout space.
    */
   final class HideProgressListener implements Animation.AnimationListener {
      private ProgressBar progressBar;

      public HideProgressListener(ProgressBar progressBar) {
         this.progressBar = progressBar;
      }

      @Override
      public void onAnimationEnd(Animation animation) {
         progressBar.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
      }
   }

   /**
    * Signs out through the forum manager off the main thread, then clears the manager's session
    * user and key once signOut returns. The local user and stored credentials were already cleared
    * by the dialog before this task starts.
    */
   private final class SignOutTask extends BackgroundTask {
      private boolean cleared;

      @Override
      protected final Object doInBackground() {
         cleared = appContext.forumManager.signOut(moduleId);
         appContext.forumManager.sessionUser = null;
         appContext.forumManager.sessionKey = null;
         return null;
      }

      @Override
      protected final void onCancelled() {

      }

      @Override
      protected final void onPreExecute() {

      }

      @Override
      protected final void onPostExecute(Object result) {
         try {
            if (isAdded()) {

            }
         } catch (Exception e) {
            ExceptionLogger.log(e);
         }
      }
   }
}
