package com.norvolin.android.brainfitness.graph;

import android.graphics.DashPathEffect;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.norvolin.android.brainfitness.AppException;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AnalyticsLogger;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.database.Score;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.util.ChartUtils;
import com.norvolin.android.brainfitness.util.DateUtils;
import com.norvolin.android.brainfitness.util.DialogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Activity that displays graphs for the Quick Sort game
 */
public class QuickSortGraphActivity extends android.support.v7.app.AppCompatActivity {

	/** Coin number TextView object */
	private TextView coinNumText = null;
	/** Difficulty ID */
	private Integer difficultyId = null;
	/** Score entity to be added */
	private Score currentScoreEntity = null;
	/** Month offset */
	private Integer monthOffset = 0;
	/** Score repository */
	private ScoreService scoreRepository = null;
	/** Line chart object */
	private LineChart lineChart = null;
	
	/**
	 * Process at the time of startup
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The superclass setup comes first, before the window flags and content view are set.
		super.onCreate(savedInstanceState);

		// Hide the status bar
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Let the volume buttons control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Display the view
		setContentView(R.layout.quick_sort_graph);
				
		// Initialize Mobile Ads
		com.google.android.gms.ads.MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

		// Get activity parameters
		Bundle args = getIntent().getExtras();

		// Difficulty ID
		difficultyId = DifficultyScoreExtras.getDifficultyId(args);
		// Score entity to be added
		currentScoreEntity = DifficultyScoreExtras.getCurrentScoreEntity(args);

		// Initialize the month offset 
		monthOffset = 0;

		// Create a score repository
		scoreRepository = new ScoreService(getApplicationContext());

		// Coin number text
		this.coinNumText = (TextView) findViewById(R.id.toolbar_coin_num_text);
		
		// Back button
		LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.toolbar_back_button_layout);
		// The listener fields are initialised when the object is constructed, before onCreate
		// runs, so backClickListener is already non-null here even though it is declared further
		// down.
		backButtonLayout.setOnClickListener(this.backClickListener);

		// Show the contents associated with the month
		showMonth(this.monthOffset);

		// Create an ad request
		AdView adView = (AdView) findViewById(R.id.ad_view);
		// The first month is shown before the ad request is built, and only after difficultyId,
		// scoreRepository and the listeners are in place, since showMonth reads all of them.
		AdRequest adRequest = new AdRequest.Builder().build();
		
		// Load the ad content into the Banner view
	    adView.loadAd(adRequest);
	    
	    // Log the selected content
	    AnalyticsLogger analyticsLogger = new AnalyticsLogger(this.getApplicationContext());
	    // Logged once per creation, with the difficulty ID read from the extras.
	    analyticsLogger.logContentSelect(this, this.difficultyId);
	}

	/**
	 * Process at the time of resume
	 */
	@Override
	public void onResume() {
		// onCreate always runs before the first onResume, so coinNumText is set by now. The count
		// is reread each time the screen returns to the front, not only at creation.
		super.onResume();

		// Update the coin number
		refreshCoinNum();
	}
	
	/**
	 * Chart drawing process
	 * @param dataList Score data list
	 * @param currentEntry Most recent entry
	 * @param xAxisMinimum X axis minimum value
	 * @param xAxisMaximum X axis maximum value
	 * @param yAxisMinimum Y axis minimum value
	 * @param yAxisMaximum Y axis maximum value
	 */
	private void drawChart(ArrayList<Entry> dataList, Entry currentEntry, float xAxisMinimum, float xAxisMaximum, float yAxisMinimum, float yAxisMaximum) {
		
		// Fetch the line chart object
		this.lineChart = (LineChart) findViewById(R.id.line_chart);
		
		// Set the chart attributes
		this.lineChart.setDrawGridBackground(true);
		this.lineChart.getDescription().setEnabled(false);
		this.lineChart.getLegend().setEnabled(true);
		this.lineChart.getLegend().setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.white));
		this.lineChart.getLegend().setTextSize(12.0f);
		com.github.mikephil.charting.components.XAxis xAxis = this.lineChart.getXAxis();
		xAxis.enableGridDashedLine(10f, 10f, 0f);
		
		xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.white));

		xAxis.setAxisMinimum(xAxisMinimum);
		xAxis.setAxisMaximum(xAxisMaximum);
	    // The cast binds before the division, so this is integer division: 31 gives 15, 30 gives
	    // 15, 28 gives 14.
	    xAxis.setLabelCount((int) xAxisMaximum / 2);
	    xAxis.setTextSize(12f);
	    
		com.github.mikephil.charting.components.YAxis yAxisLeft = this.lineChart.getAxisLeft();
		com.github.mikephil.charting.components.YAxis yAxisRight = this.lineChart.getAxisRight();
		
		yAxisLeft.setAxisMinimum(yAxisMinimum);
		yAxisLeft.setAxisMaximum(yAxisMaximum);
		yAxisLeft.enableGridDashedLine(10f, 10f, 0f);
		yAxisLeft.setDrawZeroLine(false);		
		yAxisLeft.setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.white));
		yAxisLeft.setTextSize(12f);
		yAxisLeft.setDrawLimitLinesBehindData(true);
		yAxisRight.setEnabled(false);
		
		// Set the data sets
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

		// Check the size of data list
		if (dataList.size() == 0) {
			// Add blank data
			dataList.add(new Entry(-1, -1, null, null));
		}
		
		// Generate a data set for Best score line
		LineDataSet bestDataSet = new LineDataSet(dataList, getString(R.string.best_score_of_the_day));
		// By this point dataList holds at least one entry. An empty list gets a placeholder built
		// from -1, -1 above, and that also changes the caller's list.
		bestDataSet.setDrawIcons(false);
		bestDataSet.setColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.line_chart_line_color));
		bestDataSet.setCircleColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.line_chart_circle_color));
		bestDataSet.setLineWidth(3f);
		bestDataSet.setCircleRadius(7f);
		bestDataSet.setDrawCircleHole(false);
		bestDataSet.setValueTextSize(0f);
		bestDataSet.setDrawFilled(false);
		bestDataSet.setFormLineWidth(1f);
		bestDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10.0F,5.0F}, 0.0F));
		bestDataSet.setFormSize(15f);
		dataSets.add(bestDataSet);
		
		// Create a data set to draw This time score
		if (currentEntry != null) {
			// This set is created from an empty list and given currentEntry next. It exists only
			// when a current entry was built, so with no current score the chart shows the
			// best-score set alone.
			ArrayList<Entry> allCurrentEntryList = new ArrayList<Entry>();
			LineDataSet timeDataSet = new LineDataSet(allCurrentEntryList, getString(R.string.this_time_score));
			timeDataSet.addEntry(currentEntry);
			timeDataSet.setDrawIcons(false);
			timeDataSet.setColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.light_red));
			timeDataSet.setCircleColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.light_red));
			timeDataSet.setLineWidth(3f);
			// Same styling as the best-score set except the colours and 5f where that set uses 7f.
			timeDataSet.setCircleRadius(5f);
			timeDataSet.setDrawCircleHole(false);
			timeDataSet.setValueTextSize(0f);
			timeDataSet.setDrawFilled(false);
			timeDataSet.setFormLineWidth(1f);
			timeDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10.0F,5.0F}, 0.0F));
			timeDataSet.setFormSize(15f);
			dataSets.add(timeDataSet);
		}
		
		// Update or set new data object
		LineData data = this.lineChart.getData();
		// On the first call the chart has no data yet. On later month changes it still holds the
		// previous month's data, and this branch runs before that is replaced.
		if (data != null) {
			this.lineChart.clear();
		}

		// Generate a LineData object
		data = new com.github.mikephil.charting.data.LineData(dataSets);
		// A fresh data object is built on every call, so none of the previous month's data sets
		// carry over.
		this.lineChart.setData(data);
		this.lineChart.notifyDataSetChanged();
		// Redraw the chart
		this.lineChart.invalidate();	
	    this.lineChart.animateX(500);
	}

	/**
	 * Display the chart and score list associated with offset month
	 * @param offset Month offset
	 */
	protected void showMonth(Integer offset) {
	
		// Date values after the Calendar offset
		Calendar calendar = DateUtils.getCalendarAfterMonths(offset);
			
		// Initialize the objects
		ArrayList<Score> scoreList = new ArrayList<Score>();
		// These defaults stand if the try block throws. The chart is still drawn with an empty
		// list, which drawChart pads, and no current entry.
		ArrayList<Entry> chartData = new ArrayList<Entry>();
		Entry currentEntry = null;

		// An AppException leaves every value after the failing call at its default. If listScores
		// succeeds and a later step throws, scoreList can be non-empty while chartData is empty,
		// so the no-score message stays hidden over an empty chart.
		try {
	        // Generate the processing start and end date strings
			String dateFrom = DateUtils.formatFirstDayOfMonth(calendar, "yyyy-MM-dd");
			String dateTo = DateUtils.formatLastDayOfMonth(calendar, "yyyy-MM-dd");

			// Fetch month's score lists
			scoreList = this.scoreRepository.listScores(9, this.difficultyId, dateFrom, dateTo);

			// Create a data list for the chart
			chartData = ChartUtils.createMonthEntries(calendar, scoreList);
			
			// Create the most recent score entity
			currentEntry = ChartUtils.createEntry(calendar, currentScoreEntity);
			
		} catch (AppException e) {
			// Display the error message
			DialogUtils.showErrorDialog(this, e.getErrorMessage(getApplicationContext()));
		}

		// Make a title
		String title = "";
		// difficultyId must be non-null, because comparing the Integer with an int unboxes it. IDs
		// other than 1, 2 and 3 leave the title empty.
		if (this.difficultyId == 1) {
			title = getString(R.string.quick_sort_easy);
		} else if (this.difficultyId == 2) {
			title = getString(R.string.quick_sort_normal);
		} else if (this.difficultyId == 3) {
			title = getString(R.string.quick_sort_hard);
		}
		
		TextView titleText = (TextView) findViewById(R.id.graph_title_text_view);
		titleText.setText(title);
		
		// Date display
		TextView dateText = (TextView) findViewById(R.id.header_date_text_view);
		// The month label uses the device's default time zone.
		dateText.setText(DateUtils.formatCalendar(calendar, TimeZone.getDefault(), getString(R.string.year_month_format)));
		
		// Previous month button
		ImageView prevMonthImageView = (ImageView) findViewById(R.id.prev_month_image_view);
		// Listeners are set again on every month change. Each call replaces the previous one, so a
		// button never holds two.
		prevMonthImageView.setOnClickListener(this.prevMonthClickListener);
		
		// Next month button
		ImageView nextMonthImageView = (ImageView) findViewById(R.id.next_month_image_view);
		// Next is hidden whenever the offset is 0 or more, so the view never moves past the
		// current month, while Previous has no lower bound. Visibility reads this.monthOffset
		// rather than the offset parameter; every caller passes monthOffset, so the two agree.
		nextMonthImageView.setOnClickListener(this.nextMonthClickListener);
		
		// Enable / disable a next button
		if (this.monthOffset.intValue() >= 0) {
			// Hide the Next Month button
			nextMonthImageView.setVisibility(View.INVISIBLE);
		} else {
			// Display the Next Month button
			nextMonthImageView.setVisibility(View.VISIBLE);
		}
		
		// Draw a chart
		drawChart(chartData, currentEntry, ChartUtils.getDefaultScale(calendar), ChartUtils.getMonthMaxDays(calendar), ChartUtils.getAxisMinStep2(chartData, currentEntry), ChartUtils.getAxisMaxStep2(chartData, currentEntry));
		
		// Show a message when there's no score
		TextView noScoreTextView = (TextView) findViewById(R.id.score_not_found_text_view);
        // The message follows the raw score list, not the chart entries. After an AppException the
        // list is still the empty default, so the message shows alongside the error dialog.
        if (scoreList.size() == 0) {
        	noScoreTextView.setVisibility(View.VISIBLE);
        } else {
        	noScoreTextView.setVisibility(View.INVISIBLE);
        }
	}

	/**
	 * Update coin number
	 */
	protected void refreshCoinNum() {
		// Read fresh on each call; nothing is cached between resumes.
		int coinNum = CoinManager.getCoins(getApplicationContext());
		this.coinNumText.setText(String.valueOf(coinNum));
	}

	/**
	 * Listener for the back button
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		/**
		 * Process at the time of click
		 * @param view View object that was clicked
		 */
		@Override
		public void onClick(View view) {

			// Close the activity
			finish();
		}
	};

	/**
	 * Listener for the Previous Month button
	 */
	private View.OnClickListener prevMonthClickListener = new View.OnClickListener() {

		/**
		 * Process at the time of click
		 * @param view View object that was clicked
		 */
		@Override
		public void onClick(View view) {

			// Month offset
			monthOffset -= 1;

			// Change a view
			showMonth(monthOffset);
		}
	};

	/**
	 * Listener for the Next Month button
	 */
	private View.OnClickListener nextMonthClickListener = new View.OnClickListener() {

		/**
		 * Process at the time of click
		 * @param view View object that was clicked
		 */
		@Override
		public void onClick(View view) {

			// Month offset
			monthOffset += 1;

			// Change a view
			showMonth(monthOffset);
		}
	};

}
