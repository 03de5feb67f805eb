/*
 * Shows a forum module's account screen as two cards, one of account actions and one of forum
 * information, plus refresh and search menu items. onActivityCreated reads the module id, takes
 * that module's account from the forum session and starts LoadAccountTask. In the background the
 * task loads the config if missing and signs in if there is no user, then on the UI thread builds
 * AccountCard and ForumInfoCard from the account's current state. Tapping a row dispatches on its
 * action string, mostly starting a forum activity with ARG_MODULE_ID. Sign-out clears the user and
 * stored credentials, runs SignOutTask and reloads.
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
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorHandler;
import com.facebook.advanced.search.R;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Application context, set in onCreate; it supplies the theme manager, forum session and
	 * credential store that every method here reads.
	 */
	protected ApplicationContext context;

	/**
	 * Latest load task; refresh only replaces it once its status is FINISHED.
	 */
	private LoadAccountTask loadTask;

	/**
	 * Assigned only when the search item is made visible, so it stays null otherwise.
	 */
	private SearchView searchView;
	protected MenuItem searchItem = null;
	/**
	 * Module id from the ARG_MODULE_ID argument; it is passed to every session call and every
	 * started activity.
	 */
	protected long moduleId;

	/**
	 * Shared account object; the cards read it when built and the sign-out dialog sets its user to
	 * null.
	 */
	private ForumAccount account;

	/**
	 * Both card views are hidden in onActivityCreated and shown only when a load finishes.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this flag onCreateOptionsMenu and onOptionsItemSelected are never called for
		// this fragment.
		this.setHasOptionsMenu(true);

		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The theme string picks the dark or light layout; any value other than "DARK" gets the
		// light one.
		if (context.themeManager.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the argument is missing, so the module id would then be 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");

		account = context.forumSession.getAccount(moduleId);

		// The card views are looked up through the activity, so their ids must be in the
		// activity's view hierarchy at this point.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// A load starts each time the activity is created, so both cards are rebuilt after every
		// recreation.
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		// Any exception below is logged, leaving the inflated menu with whatever visibility and
		// icons were set before the failure.
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

			searchItem = menu.findItem(R.id.menu_search);
			// Search is hidden when a guest may not search, or when the host is not MainActivity;
			// a signed-in user inside MainActivity gets it, as does a guest where guest search is
			// allowed.
			if ((!account.isGuestSearchAllowed() && !account.isSignedIn()) || !(getActivity() instanceof MainActivity)) {
				searchItem.setVisible(false);
			} else {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();

				// Setup search view
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// Searchable info is looked up for the host activity; without a search manager
					// the view keeps working, just with no searchable info.
					SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);

					if (searchManager != null) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}

					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorHandler.log(ex);
				}

				// Icon colour follows the text colour ColorUtils picks for the action bar
				// background: white text gets white icons, any other result gets black ones. Both
				// icons are recoloured only in this branch, so with search hidden the refresh icon
				// keeps its menu default.
				int actionBarTextColor = ColorUtils.getTextColor(Color.parseColor(context.themeManager.theme.ActionBarBgColor));
				if (actionBarTextColor == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
		} catch (Exception ex) {
			ErrorHandler.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Only reload when no load is running
			if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		}

		// The super result is returned even after a refresh was handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 is handled; it reloads whatever the result code, without checking
		// for a running load.
		switch (requestCode) {
		case 111:
			// reload the account
			loadTask = new LoadAccountTask();
			loadTask.execute();
			break;
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The query goes to the search activity along with the module id, started from the
		// application context.
		Intent intent = new Intent(context, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		context.startActivity(intent);

		// Collapsing the item closes the expanded search field once the search activity has been
		// launched.
		searchItem.collapseActionView();
		// Returning true tells the SearchView the query is handled, so it does not launch its own
		// search.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false lets the SearchView handle text changes itself.
		return false;
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView clear and collapse as usual.
		return false;
	}

	// cards
	public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cards;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// Create header main
			AccountHeader header = new AccountHeader(v);
			// The title is the generic account string unless the user is signed in with a
			// non-empty user name. For example, a signed-in user with an empty user name still
			// gets the generic title and no avatar URL.
			if (!ForumAccountFragment.this.account.isSignedIn() || TextUtils.isEmpty(ForumAccountFragment.this.account.user.userName)) {
				header.A = ForumAccountFragment.this.getString(R.string.account);
			} else {
				header.A = ForumAccountFragment.this.account.user.userName;
				header.iconUrl = ForumAccountFragment.this.account.user.avatarUrl;
			}
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {

			// A new list is built on every call, so the rows always match the account's state at
			// that moment.
			cards = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			AccountItem mAccountItem;

			// Row order: a signed-out account gets Sign in, then Sign up if config reports
			// signUpFlag "1". A signed-in one gets Messages and Conversations where supported,
			// then Profile and Sign out. For example, signed in with messaging but no
			// conversations gives Messages, Profile, Sign out.
			if (!ForumAccountFragment.this.account.isSignedIn()) {
				mAccountItem = new AccountItem(this);
				mAccountItem.label = ForumAccountFragment.this.getString(R.string.sign_in);
				mAccountItem.action = "SIGNIN";
				mAccountItem.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(mAccountItem);
			}

			// Sign up needs a loaded config; with config null, a signed-out account shows only
			// Sign in.
			if (!ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.config != null
					&& ForumAccountFragment.this.account.config.signUpFlag != null
					&& ForumAccountFragment.this.account.config.signUpFlag.equals("1")) {
				mAccountItem = new AccountItem(this);
				mAccountItem.label = ForumAccountFragment.this.getString(R.string.sign_up);
				mAccountItem.action = "SIGNUP";
				mAccountItem.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(mAccountItem);
			}

			if (ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.isMessagingSupported()) {
				mAccountItem = new AccountItem(this);
				mAccountItem.label = ForumAccountFragment.this.getString(R.string.messages);
				mAccountItem.action = "MESSAGE";
				mAccountItem.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(mAccountItem);
			}

			if (ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.isConversationSupported()) {
				mAccountItem = new AccountItem(this);
				mAccountItem.label = ForumAccountFragment.this.getString(R.string.conversations);
				mAccountItem.action = "CONVERSATION";
				mAccountItem.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(mAccountItem);
			}

			if (ForumAccountFragment.this.account.isSignedIn()) {
				mAccountItem = new AccountItem(this);
				mAccountItem.label = ForumAccountFragment.this.getString(R.string.profile);
				mAccountItem.action = "PROFILE";
				mAccountItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				cards.add(mAccountItem);
			}

			if (ForumAccountFragment.this.account.isSignedIn()) {
				mAccountItem = new AccountItem(this);
				mAccountItem.label = ForumAccountFragment.this.getString(R.string.sign_out);
				mAccountItem.action = "SIGNOUT";
				mAccountItem.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(mAccountItem);
			}

			return cards;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			// Retrieve elements data from Card
			AccountItem accountItem = (AccountItem) card;

			label.setText(accountItem.label);
			value.setText(accountItem.value);
			icon.setImageResource(accountItem.iconRes);

			// Each icon gets the same fixed tint at alpha 200 of 255, whatever the theme.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int d() {
			// Row layout follows the same "DARK" theme test as the fragment layout.
			if (context.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		// Internal classes
		public final class AccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				// Set onClickListener
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {

					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
						AccountItem item = (AccountItem) card;
						// Dispatch is by exact action string; an action matching no branch does
						// nothing on tap.
						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(context, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (item.action.equals("CONVERSATION")) {
							Intent intent = new Intent(context, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (item.action.equals("SETTINGS")) {
							Intent intent = new Intent(context, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (item.action.equals("PROFILE")) {
							// The signed-in state is checked again at tap time, since the account
							// may have changed since the rows were built.
							if (account.isSignedIn()) {
								Intent intent = new Intent(context, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								context.startActivity(intent);
							}
						} else if (item.action.equals("SIGNIN")) {
							Intent intent = new Intent(context, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// These start through the activity, so their results are delivered to
							// the activity's onActivityResult with codes 3 and 7, not to this
							// fragment's.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.action.equals("SIGNUP")) {
							Intent intent = new Intent(context, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.action.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first; the No button has no listener
							// and only dismisses the dialog.
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

										// The user and the stored user name and password are
										// cleared before the background sign-out starts. The
										// refresh then redraws without a signed-in user; in
										// another host the cards are reloaded in place.
										public void onClick(DialogInterface dialog, int which) {
											account.user = null;
											context.credentialStore.setUserName(account, null);
											context.credentialStore.setPassword(account, null);
											new SignOutTask().execute();
											// Only the MainActivity host is refreshed through its
											// own refresh; any other host reloads this fragment's
											// cards directly.
											if (getActivity() instanceof MainActivity) {
												((MainActivity) getActivity()).refresh();
											} else {
												loadTask = new LoadAccountTask();
												loadTask.execute();
											}
										}

									}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});

			}

		}

		/**
		 * Header for the account card; iconUrl is set by AccountCard only for a signed-in user
		 * with a user name.
		 */
		public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {

			public String iconUrl;

			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				// Null views and missing child views are skipped, so a layout without the icon or
				// title still binds the rest.
				if (view != null) {

					SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);

					if (icon != null) {
						try {
							// An empty iconUrl falls back to the dark or light default avatar
							// drawable, matching the theme; otherwise the URL is parsed and
							// loaded.
							if (TextUtils.isEmpty(iconUrl)) {
								if (ForumAccountFragment.this.context.themeManager.theme.PrimaryBgColor.equals("DARK")) {
									icon.setController(com.facebook.drawee.a.a.a_2.a.b()
											.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a()).a(false).a(icon.getController()).c());
								} else {
									icon.setController(com.facebook.drawee.a.a.a_2.a.b()
											.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a()).a(false).a(icon.getController()).c());
								}
							} else {
								icon.setController(com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a()).a(false).a(icon.getController()).c());
							}

						} catch (Exception ex) {
							ErrorHandler.log(ex);
						}

					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);

					if (title != null) {
						// The title text is the header's A, set in AccountCard's header builder,
						// and its colour follows the theme.
						title.setText(A);
						if (ForumAccountFragment.this.context.themeManager.theme.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_light_title));
						}
					}

				}
			}
		}
	}

	/**
	 * Forum card; its header title is the forum string and it has no icon URL.
	 */
	public final class ForumInfoCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cards;

		public ForumInfoCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// Create header main
			ForumInfoHeader header = new ForumInfoHeader(v);
			header.A = ForumAccountFragment.this.getString(R.string.forum);
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {

			cards = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			ForumInfoItem mForumInfoItem;

			// People is offered only with a loaded config on an unrestricted account, and then if
			// peopleFlag is "1" or the user is signed in. For example, a guest on an unrestricted
			// forum with peopleFlag "0" sees only Statistics.
			boolean allowGetPeople = false;
			if (ForumAccountFragment.this.account.config != null && !ForumAccountFragment.this.account.isRestricted()) {
				if ((ForumAccountFragment.this.account.config.peopleFlag != null && ForumAccountFragment.this.account.config.peopleFlag.equals("1"))
						|| ForumAccountFragment.this.account.isSignedIn()) {
					allowGetPeople = true;
				}
			}
			if (allowGetPeople) {
				mForumInfoItem = new ForumInfoItem(this);
				mForumInfoItem.label = ForumAccountFragment.this.getString(R.string.people);
				mForumInfoItem.action = "PEOPLE";
				mForumInfoItem.iconRes = R.drawable.ic_group_grey600_48dp;
				cards.add(mForumInfoItem);
			}

			// Statistics is added unconditionally, so this card always has at least one row.
			mForumInfoItem = new ForumInfoItem(this);
			mForumInfoItem.label = ForumAccountFragment.this.getString(R.string.statistics);
			mForumInfoItem.action = "STATISTICS";
			mForumInfoItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
			cards.add(mForumInfoItem);

			return cards;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			// Retrieve elements data from Card
			ForumInfoItem forumInfoItem = (ForumInfoItem) card;

			label.setText(forumInfoItem.label);
			value.setText(forumInfoItem.value);
			icon.setImageResource(forumInfoItem.iconRes);

			// Same fixed tint as the account card rows.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int d() {
			if (context.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		// Internal classes
		public final class ForumInfoItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			public String label;
			public String value;
			public int iconRes;
			public String action;

			public ForumInfoItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				// Set onClickListener
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {

					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
						ForumInfoItem item = (ForumInfoItem) card;
						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(context, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						}
					}
				});

			}

		}

		/**
		 * Header for the forum card; iconUrl is never set by ForumInfoCard, so only its title is
		 * normally shown.
		 */
		public final class ForumInfoHeader extends it.gmariotti.cardslib.library.a.i {

			public String iconUrl;

			public ForumInfoHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view != null) {

					SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);

					if (iconView != null) {
						// Unlike the account header, an empty iconUrl hides the icon instead of
						// showing a default image.
						if (TextUtils.isEmpty(iconUrl)) {
							iconView.setVisibility(View.GONE);
						} else {
							try {

								iconView.setController(com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a()).a(false).a(iconView.getController()).c());

							} catch (Exception ex) {
								ErrorHandler.log(ex);
							}
						}

					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);

					if (title != null) {
						title.setText(A);
						if (ForumAccountFragment.this.context.themeManager.theme.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_light_title));
						}
					}

				}
			}
		}
	}

	/**
	 * Background sign-out for this module, started by the sign-out dialog after the user and
	 * stored credentials are already cleared.
	 */
	private final class SignOutTask extends BackgroundTask {

		private boolean signedOut;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground() {
			// Runs off the UI thread. The session sign-out result is kept in signedOut.
			signedOut = context.forumSession.signOut(moduleId);
			// Forget the stored credentials
			// Clearing the session credentials makes the next loadAccount read them from the
			// credential store again. The sign-out dialog has already set those to null.
			context.forumSession.userName = null;
			// The session credentials are cleared as well as the user name.
			context.forumSession.password = null;
			return null;

		}

		@Override
		protected void onPostExecute(Object result) {
			try {

				// Once the fragment is detached the task returns at once; when attached it also
				// draws nothing.
				if (!isAdded()) {
					// Do nothing.
					return;
				}
			} catch (Exception ex) {
				ErrorHandler.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Hides the progress bar once its fade-out ends. A view animation does not change the view's
	 * visibility, so without this the bar would show again when the fade finishes.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	private final class LoadAccountTask extends BackgroundTask {

		@Override
		protected void onPreExecute() {
			try {
				// A missing view or progress bar is logged and the load still runs.
				ProgressBar mProgress = (ProgressBar) getView().findViewById(R.id.progress);
				mProgress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorHandler.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			// The result is not read in onPostExecute: the cards are drawn from the account's
			// state whether loading succeeded or not.
			return loadAccount();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Draw account
			if (isAdded()) {
				AccountCard card = new AccountCard(context);
				card.w();
				// The first load sets the card on an empty view; later loads, from refresh,
				// request 111 or sign-out, take the other branch with the card view that is
				// already filled.
				if (accountCard.getCard() == null) {
					accountCard.setCard(card);
				} else {
					accountCard.a(card);
				}
				accountCard.setVisibility(View.VISIBLE);

				ForumInfoCard forumInfoCard = new ForumInfoCard(context);
				forumInfoCard.w();
				if (forumCard.getCard() == null) {
					forumCard.setCard(forumInfoCard);
				} else {
					forumCard.a(forumInfoCard);
				}
				forumCard.setVisibility(View.VISIBLE);

				try {
					// The progress bar fades out only while the fragment still has its view;
					// errors here are logged and the cards stay shown.
					if (getView() != null) {
						ProgressBar mProgress = (ProgressBar) getView().findViewById(R.id.progress);
						Animation mAnimFadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						mAnimFadeout.setAnimationListener(new HideProgressListener(mProgress));
						mProgress.startAnimation(mAnimFadeout);
					}
				} catch (Exception ex) {
					ErrorHandler.log(ex);
				}

			}
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Returns true when config and sign-in steps raise no exception, false after logging one.
		 */
		private Boolean loadAccount() {
			try {
				// GetConfig
				if (account.config == null) {
					context.forumSession.loadConfig(moduleId);
				}

				// SignIn
				if (account.user == null) {
					if (!context.forumSession.hasCredentials()) {
						String userName = context.credentialStore.getUserName(account);
						String password = context.credentialStore.getPassword(account);
						context.forumSession.setCredentials(userName, password);
					}
					context.forumSession.signIn(moduleId);
				}

				return true;

			} catch (Exception ex) {
				ErrorHandler.log(ex);
				return false;
			}
		}
	}
}
