/*
 * Loads a forum's statistics on a background task and shows them as rows in a card, with an
 * empty-text view for failure or no data. onActivityCreated reads the module id, finds the views,
 * hides both and starts the first load; the refresh menu item and a result with request code 111
 * start further loads. The task fetches through the shared forum session off the main thread. Its
 * onPostExecute then builds one StatisticsItem per non-null count, hands the list to a
 * StatisticsCard and fades out the progress bar. Layouts, row layouts, the header title colour and
 * the menu icon all follow the app theme.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.data.StatisticsItem;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorHandler;
import com.wellaren.manager.ForumSession;
import com.wellaren.task.BackgroundTask;
import com.facebook.advanced.search.R;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment
{
	/**
	 * Application object cast in onCreate; it gives access to the theme manager and the forum
	 * session used throughout.
	 */
	protected ApplicationContext appContext;
	private CardViewNative statisticsCard;
	private TextView emptyView;
	/**
	 * Module id read from the fragment arguments; each load and the account lookup are keyed by
	 * it.
	 */
	protected long moduleId;
	/**
	 * Account for this module; before fetching, a load checks its config and loads it through the
	 * session when it is null.
	 */
	private ForumAccount forumData;
    
    /**
     * Most recent load task; the refresh handler reads its status to decide whether to start
     * another.
     */
    private StatisticsLoadTask loadTask;
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The fragment must be attached here, since getActivity() is dereferenced.
		this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The theme name "DARK" picks the dark layout; any other value picks the light one.
		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
		{
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		}
		else
		{
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Precondition: the fragment was created with arguments holding this key; without
		// arguments getArguments() returns null and this line throws.
		this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		forumData = this.appContext.forumSession.getAccount(this.moduleId);
		
		statisticsCard = (CardViewNative) this.getActivity().findViewById(R.id.card_statistics_stats);
		// Card and empty text both stay hidden until the first load's onPostExecute decides which
		// one to show.
		statisticsCard.setVisibility(View.GONE);
		
		emptyView = (TextView) this.getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		// Start loading stuffs
		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try
		{
			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);

			// When the readable text colour for the action bar colour is white, the white icon is
			// used, otherwise the black one. A colour string that Color.parseColor cannot read
			// throws, the exception is logged, and the icon from the menu resource stays.
			if (ColorUtils.getTextColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE)
			{
				menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			}
			else
			{
				menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		}
		catch (Exception ex)
		{
			ErrorHandler.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId()) {
	        case R.id.menu_refresh:
	        {
	        	// Only start a new load when no load is running
	        	if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
	        		loadTask = new StatisticsLoadTask();
	        		loadTask.execute();
	        	}
	        	break;
	        }
	    }
	    // The refresh case still falls through to the superclass, so the base handling runs for
	    // every item.
	    return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any result with this request code reloads, whatever the result code, and replaces
		// loadTask even if a load is running.
		if (requestCode == 111)
		{
			// Start loading stuffs
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
		}
	}
	
	private final class StatisticsLoadTask extends BackgroundTask
	{
	    @Override
        protected final void onPreExecute()
        {
            try
            {
            	// Exceptions here, such as getView() returning null before the view exists, are
            	// logged so the load still runs without a visible spinner.
            	ProgressBar progress = (ProgressBar)getView().findViewById(R.id.progress);
            	progress.setVisibility(View.VISIBLE);
            }
            catch (Exception ex)
            {
            	ErrorHandler.log(ex);
            }
        }
		@Override
        protected final Object doInBackground()
        {
            return fetchStatistics();
        }
		@Override
        protected final void onCancelled()
        {

        }
        
        /**
         * Returns null when any step throws, and onPostExecute treats that like a failed result.
         * Example: config loading throws, nothing is fetched, and the user sees the empty text
         * with no toast.
         */
        private ForumSession.Result<ForumStatistics> fetchStatistics() 
		{
			ForumSession.Result<ForumStatistics> result = null;
			try 
			{
				if (forumData.config == null)
				{
					appContext.forumSession.loadConfig(moduleId);
				}
		    	result = appContext.forumSession.getStatistics(moduleId);
			} 
			catch (Exception ex)
			{
				ErrorHandler.log(ex);
			}
		    return result;
		}
		@Override
		protected final void onPostExecute(Object result) {
			ForumSession.Result<ForumStatistics> sessionResult = (ForumSession.Result<ForumStatistics>)result;
    		// The task may finish after the fragment is detached; getString and getActivity need
    		// it attached, so nothing is touched then.
    		if (isAdded())
    		{
	    		if (sessionResult != null && sessionResult.success && sessionResult.data != null)
	    		{
	    			// Default-locale number format with grouping, e.g. 1234567 becomes "1,234,567"
	    			// in a US locale.
	    			DecimalFormat df = new DecimalFormat();
	    			List<StatisticsItem> statisticsList = new ArrayList<StatisticsItem>();
	    			// Each count is optional; a null count adds no row, so the list holds from
	    			// zero to six items.
	    			if (sessionResult.data.totalThreads != null)
	    			{
	    				StatisticsItem item = new StatisticsItem();
						item.label = getString(R.string.total_threads);
						item.value = df.format(sessionResult.data.totalThreads);
						statisticsList.add(item);
	    			}
	    			if (sessionResult.data.totalPosts != null)
	    			{
	    				StatisticsItem item = new StatisticsItem();
						item.label = getString(R.string.total_posts);
						item.value = df.format(sessionResult.data.totalPosts);
						statisticsList.add(item);
	    			}
	    			if (sessionResult.data.totalMembers != null)
	    			{
	    				StatisticsItem item = new StatisticsItem();
						item.label = getString(R.string.total_members);
						item.value = df.format(sessionResult.data.totalMembers);
						statisticsList.add(item);
	    			}
	    			if (sessionResult.data.activeMembers != null)
	    			{
	    				StatisticsItem item = new StatisticsItem();
						item.label = getString(R.string.active_members);
						item.value = df.format(sessionResult.data.activeMembers);
						statisticsList.add(item);
	    			}
	    			if (sessionResult.data.totalOnline != null)
	    			{
	    				StatisticsItem item = new StatisticsItem();
						item.label = getString(R.string.total_online);
						item.value = df.format(sessionResult.data.totalOnline);
						statisticsList.add(item);
	    			}
	    			if (sessionResult.data.guestOnline != null)
	    			{
	    				StatisticsItem item = new StatisticsItem();
						item.label = getString(R.string.guest_online);
						item.value = df.format(sessionResult.data.guestOnline);
						statisticsList.add(item);
	    			}
	    			if (statisticsList.size() > 0)
	    			{
	    				StatisticsCard card = new StatisticsCard(appContext);
	    				card.items = statisticsList;
	    				card.w();
	                    
	                    // The first load sets the card; later loads pass the new card to the
	                    // existing view instead.
	                    if (statisticsCard.getCard() == null) 
	                    {
	                		statisticsCard.setCard(card);
	                	} else {
	                		statisticsCard.a(card);
	                	}
	    			    statisticsCard.setVisibility(View.VISIBLE);
	    			    emptyView.setVisibility(View.GONE);
	    			}
	    			else
	    			{
	    				// A success with every count null is shown the same way as a failure, but
	    				// without a toast.
	    				statisticsCard.setVisibility(View.GONE);
	    				emptyView.setVisibility(View.VISIBLE);
	    			}
	            }
	    		else
	    		{
	    			statisticsCard.setVisibility(View.GONE);
	    			emptyView.setVisibility(View.VISIBLE);

	            	// Only a non-empty server message is shown; a null result or blank message
	            	// just shows the empty text.
	            	if (sessionResult != null && sessionResult.message != null && sessionResult.message.length() > 0)
	            	{
            		    Toast.makeText(getActivity(), sessionResult.message, Toast.LENGTH_LONG).show();
	            	}
	    		}
	    		try
	    		{
	    			// The view can be gone even while the fragment is added, so the spinner fade
	    			// is skipped then.
	    			if (getView() != null)
					{
	    				ProgressBar progress = (ProgressBar)getView().findViewById(R.id.progress);
		    		    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
		    		    fadeOut.setAnimationListener(new FadeOutListener(progress));
		    		    progress.startAnimation(fadeOut);
					}
	    		}
	    		catch (Exception ex)
	    		{
	    			ErrorHandler.log(ex);
	    		}
    		}
        }
	}
	
	/**
	 * Hides the progress bar once the fade finishes; the fade only changes how the bar is drawn,
	 * so without this the bar would show again after the animation.
	 */
	final class FadeOutListener implements Animation.AnimationListener {

		  private ProgressBar progressBar;
		  
		  public FadeOutListener(ProgressBar progressBar) {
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
	 * Holds the items list set by onPostExecute before the card is handed to the card view; c()
	 * turns each item into a row and a(c_2, View) fills each row's layout.
	 */
	public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		
		public StatisticsCard(Context context) {
			super(context);
		}
		
		/**
		 * Init
		 */
		@Override
		protected void b() {
			
			a(false);

		}
		
		@Override
		protected it.gmariotti.cardslib.library.a.i a(){
			// The header's A field holds the title text, which its a(View) writes into the title
			// view.
			StatisticsCardHeader header = new StatisticsCardHeader(v);
			header.A = getString(R.string.statistics);
            return header;
		}

		/**
		 * Builds one row for each statistics item.
		 */
		@Override
		protected List<c_2> c() {

			// Rows are rebuilt from items on each call, in the order onPostExecute added them.
			rows = new ArrayList<c_2>();
			

			for (StatisticsItem statistic : items)
			{
				StatisticsRow row = new StatisticsRow(this);
				row.label = statistic.label;
				row.value = statistic.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}

			return rows;
		}
		

    	public final class StatisticsRow extends a_3 {
    		
			public String label;
			public String value;
			public int    iconRes;
			
			public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
	    	   	super(parentCard);
				// Tapping a row toasts its full value, which matters for values cut short in the
				// row.
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					
					@Override
					public void a(c_2 cardItem) {
						StatisticsRow row = (StatisticsRow)cardItem;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
	       }
    	}
		
		private List<c_2> rows;
		
		List<StatisticsItem> items;
		
		@Override
		public int d()
		{
			// The row layout follows the same "DARK" check as the fragment layout.
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
			{
				return R.layout.forum_statistics_cardwithlist_item_dark;
			}
			else
			{
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}
		
		@Override
		public View a(c_2 cardItem, View view) {
			TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
			TextView rowValue = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			
			StatisticsRow statisticRow = (StatisticsRow)cardItem;

			rowLabel.setText(statisticRow.label);
			// Shorten long values to fit the row
			if (statisticRow.value.length() > 20)
			{
				// Values longer than 20 characters keep only their first 19 plus "..."; e.g. a
				// 25-character value shows as 22 characters.
				rowValue.setText(statisticRow.value.substring(0, 19) + "...");
			}
			else
			{
				rowValue.setText(statisticRow.value);
			}
			
			icon.setImageResource(statisticRow.iconRes);
			
			// The icon is tinted with a fixed blue at alpha 200 of 255, over whichever drawable
			// iconRes names.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
	    	return view;
		}
		
		public final class StatisticsCardHeader extends it.gmariotti.cardslib.library.a.i {
			public String iconUrl;
	        /**
	         * Constructor with a custom inner layout
	         * @param context
	         */
	        public StatisticsCardHeader(Context context) {
	            super(context, R.layout.forum_statistics_cardwithlist_header_info);
	        }

	        @Override
	        public void a(View view){
	            // A null view skips all binding.
	            if (view==null) return;
	            
	            SimpleDraweeView headerIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
	            if (headerIcon!=null)
	            {
	            	// A null or empty iconUrl hides the icon view; otherwise an image request for
	            	// the URL is set on it, and any exception there is logged while the title is
	            	// still bound.
	            	if (TextUtils.isEmpty(iconUrl))
	            	{
	            		headerIcon.setVisibility(View.GONE);
	            	}
	            	else
	            	{
		            	try
						{
							headerIcon.setController(com.facebook.drawee.a.a.a_2.a.b()
									.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a()).a(false)
									.a(headerIcon.getController()).c());
						}
						catch (Exception ex)
						{
							ErrorHandler.log(ex);
						}
	            	}
	            }
	            TextView title = (TextView) view.findViewById(R.id.card_header_title);
	            if (title != null)
	            {
	            	title.setText(A);
	            	// The title colour comes from a colour resource chosen by the same theme
	            	// check.
	            	if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
	            	{
	            		title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
	            	}
	            	else
	            	{
	            		title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
	            	}
	            }
	        }
		}
	}
}
