/*
 * Shows a monthly line chart of the arrow game's daily best scores for one difficulty, with the
 * score just played drawn as a separate point. onCreate reads the difficulty and current score
 * from the launching intent's extras, opens a ScoreService and loads offset 0. loadMonth queries
 * the month's scores, turns them into chart entries through ChartUtils and passes them to
 * drawChart, which rebuilds the axes and data sets. The month arrows change the shared monthOffset
 * field and reload, and onResume refreshes the toolbar coin count.
 */
package com.norvolin.android.brainfitness.graph;

import android.graphics.DashPathEffect;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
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

public class ArrowGraphActivity extends AppCompatActivity {
	private TextView coinNumText = null;
	private Integer  difficulty = null;
	/**
	 * Score handed in through the extras; loadMonth passes it to ChartUtils.createEntry on every
	 * month load to get the extra red point.
	 */
	private Score thisTimeRecord = null;
	/**
	 * Months away from the month shown at start; the arrows step it by one, and the next arrow is
	 * hidden at 0 or above, so the arrows keep it at zero or below.
	 */
	private Integer monthOffset = 0;
	private ScoreService scoreDatabase = null;
	private LineChart lineChart = null;

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view)
		{
			finish();
		}
	};

	private View.OnClickListener prevMonthListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Integer is immutable, so the field gets a new boxed value; loadMonth then redraws
			// the header, arrows and chart for the earlier month.
			monthOffset = Integer.valueOf(monthOffset - 1);
			loadMonth(monthOffset);
		}
	};

	private View.OnClickListener nextMonthListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Only reachable while the next arrow is visible, that is while the offset is
			// negative, so this moves back toward 0.
			monthOffset = Integer.valueOf(monthOffset + 1);
			loadMonth(monthOffset);
		}
	};

	/**
	 * Rebuilds the chart each time: axis ranges come from the caller, the daily best scores form
	 * one data set, and the current score, when present, forms a second one with its own color and
	 * legend label.
	 */
	private void drawChart(ArrayList<Entry> entries, Entry thisTimeEntry, float xMin, float xMax, float yMin, float yMax)
	{
		lineChart = (LineChart)findViewById(R.id.line_chart);
		lineChart.setDrawGridBackground(true);
		lineChart.getDescription().setEnabled(false);
		lineChart.getLegend().setEnabled(true);
		lineChart.getLegend().setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
		lineChart.getLegend().setTextSize(12.0F);
		XAxis xAxis = lineChart.getXAxis();
		xAxis.enableGridDashedLine(10.0F, 10.0F, 0.0F);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
		xAxis.setAxisMinimum(xMin);
		xAxis.setAxisMaximum(xMax);
		// The cast binds before the division, so this is integer division: an xMax of 31 asks for
		// 15 labels, 28 for 14.
		xAxis.setLabelCount((int)xMax / 2);
		xAxis.setTextSize(12.0F);
		YAxis axisLeft = lineChart.getAxisLeft();
		YAxis axisRight = lineChart.getAxisRight();
		axisLeft.setAxisMinimum(yMin);
		axisLeft.setAxisMaximum(yMax);
		axisLeft.enableGridDashedLine(10.0F, 10.0F, 0.0F);
		axisLeft.setDrawZeroLine(false);
		axisLeft.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
		axisLeft.setTextSize(12.0F);
		axisLeft.setDrawLimitLinesBehindData(true);
		// Only the left axis carries values, so the chart has a single y scale.
		axisRight.setEnabled(false);
		ArrayList<ILineDataSet> dataSets = new ArrayList<>();
		// Placeholder entry so the chart still has a data set when there are no scores
		if (entries.size() == 0) {
			// This changes the caller's list, but loadMonth has already computed the y bounds from
			// it while it was empty, so the point at (-1, -1) does not widen them.
			entries.add(new Entry(-1.0F, -1.0F, null, null));
		}
		LineDataSet bestScoreDataSet = new LineDataSet(entries, getString(R.string.best_score_of_the_day)); // get Best score of the day
		bestScoreDataSet.setDrawIcons(false);
		bestScoreDataSet.setColor(ContextCompat.getColor(getApplicationContext(), R.color.line_chart_line_color));
		bestScoreDataSet.setCircleColor(ContextCompat.getColor(getApplicationContext(), R.color.line_chart_circle_color));
		bestScoreDataSet.setLineWidth(3.0F);
		bestScoreDataSet.setCircleRadius(7.0F);
		bestScoreDataSet.setDrawCircleHole(false);
		// A zero text size keeps score values from being written beside the points.
		bestScoreDataSet.setValueTextSize(0.0F);
		bestScoreDataSet.setDrawFilled(false);
		bestScoreDataSet.setFormLineWidth(1.0F);
		bestScoreDataSet.setFormLineDashEffect(new DashPathEffect(new float[] { 10.0F, 5.0F }, 0.0F));
		bestScoreDataSet.setFormSize(15.0F);
		dataSets.add(bestScoreDataSet);
		// Null when there is no current score entry or when loading the month failed; the chart
		// then has one data set and one legend item.
		if (thisTimeEntry != null)
		{
			LineDataSet thisTimeDataSet = new LineDataSet(new ArrayList<>(), getString(R.string.this_time_score)); // Get this time score
			thisTimeDataSet.addEntry(thisTimeEntry);
			thisTimeDataSet.setDrawIcons(false);
			thisTimeDataSet.setColor(ContextCompat.getColor(getApplicationContext(), R.color.light_red));
			thisTimeDataSet.setCircleColor(ContextCompat.getColor(getApplicationContext(), R.color.light_red));
			thisTimeDataSet.setLineWidth(3.0F);
			thisTimeDataSet.setCircleRadius(5.0F);
			thisTimeDataSet.setDrawCircleHole(false);
			thisTimeDataSet.setValueTextSize(0.0F);
			thisTimeDataSet.setDrawFilled(false);
			thisTimeDataSet.setFormLineWidth(1.0F);
			thisTimeDataSet.setFormLineDashEffect(new DashPathEffect(new float[] { 10.0F, 5.0F }, 0.0F));
			thisTimeDataSet.setFormSize(15.0F);
			dataSets.add(thisTimeDataSet);
		}
		// Old data is cleared so that moving to another month replaces the plotted sets instead of
		// mixing them.
		if (lineChart.getData() != null) {
			lineChart.clear();
		}
		LineData lineData = new LineData(dataSets);
		lineChart.setData(lineData);
		// The chart must be told its data changed and then redrawn; animateX then draws the lines
		// in over 500 ms.
		lineChart.notifyDataSetChanged();
		lineChart.invalidate();
		lineChart.animateX(500);
	}

	/**
	 * The offset goes to DateUtils.getCalendarAfterMonths to pick the month, while the next
	 * arrow's visibility reads the monthOffset field; every caller passes that field, so the two
	 * agree.
	 */
	protected void loadMonth(Integer offset)
	{
		Calendar monthCalendar  = DateUtils.getCalendarAfterMonths(offset);
		ArrayList<Score> scores = new ArrayList<>();
		ArrayList<Entry> entries = new ArrayList<>();
		Entry thisTimeEntry = null;
		// On an AppException the dialog is shown and drawing goes on with whatever was set before
		// the throw: if listScores fails, scores and entries stay empty and the no-score message
		// shows; if createEntry fails, the month's entries still plot without the current score.
		try
		{
			String startDate = DateUtils.formatFirstDayOfMonth(monthCalendar, "yyyy-MM-dd");
			String endDate = DateUtils.formatLastDayOfMonth(monthCalendar, "yyyy-MM-dd");
			// 7 is passed as the first argument along with the difficulty and the month's first
			// and last day as yyyy-MM-dd strings.
			scores = this.scoreDatabase.listScores(Integer.valueOf(7), difficulty, startDate, endDate);
			entries = ChartUtils.createMonthEntries(monthCalendar, scores);
			thisTimeEntry = ChartUtils.createEntry(monthCalendar, thisTimeRecord);
		}
		catch (AppException exception)
		{
			DialogUtils.showErrorDialog(this, exception.getErrorMessage(getApplicationContext()));
			thisTimeEntry = null;
		}
		String title = "";

		// Difficulties 1, 2 and 3 each have a title string; any other value leaves the title
		// empty.
		if (difficulty.intValue() == 1)
			title = getString(R.string.arrow_easy);
		else if (difficulty.intValue() == 2)
			title = getString(R.string.arrow_normal);
		else if (difficulty.intValue() == 3)
			title = getString(R.string.arrow_hard);

		((TextView)findViewById(R.id.graph_title_text_view)).setText(title);
		((TextView)findViewById(R.id.header_date_text_view)).setText(DateUtils.formatCalendar(monthCalendar, TimeZone.getDefault(), getString(R.string.year_month_format)));

		// The listeners are set again on every load; each call just puts the same listener object
		// back.
		ImageView prevMonthImageView = (ImageView)findViewById(R.id.prev_month_image_view); // Previous Month
		prevMonthImageView.setOnClickListener(this.prevMonthListener);
		ImageView nextMonthImageView = (ImageView)findViewById(R.id.next_month_image_view); // Next Month
		nextMonthImageView.setOnClickListener(this.nextMonthListener);

		// At offset 0 or above the next arrow disappears, so the user can browse back to earlier
		// months but not forward past offset 0.
		if (monthOffset >= 0)
			nextMonthImageView.setVisibility(View.INVISIBLE);
		else
			nextMonthImageView.setVisibility(View.VISIBLE);

		// Java evaluates these arguments before drawChart runs, so the y minimum and maximum come
		// from the real entries, before any placeholder is added to an empty list.
		drawChart(entries, thisTimeEntry,
				ChartUtils.getDefaultScale(monthCalendar), ChartUtils.getMonthMaxDays(monthCalendar),
				ChartUtils.getAxisMinStep2(entries, thisTimeEntry),
				ChartUtils.getAxisMaxStep2(entries, thisTimeEntry));

		TextView scoreNotFoundView = (TextView)findViewById(R.id.score_not_found_text_view);

		// This tests scores, not entries, so the placeholder added by drawChart does not hide the
		// message.
		if (scores.size() == 0)
			scoreNotFoundView.setVisibility(View.VISIBLE);
		else
			scoreNotFoundView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reads the stored coin total on each call; because onResume calls it, the count is refreshed
	 * whenever the screen comes back to the front.
	 */
	protected void updateCoinCount()
	{
		int coinCount = CoinManager.getCoins(getApplicationContext());
		this.coinNumText.setText(String.valueOf(coinCount));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The layout has to be in place before any findViewById below, including the ones inside
		// loadMonth.
		setContentView(R.layout.arrow_graph);

		// Initialize AdMob with the app id
		MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

		// Get the difficulty and this time's record from the activity extras
		Bundle bundle = getIntent().getExtras();
		// Both values must be read before loadMonth, which uses the difficulty for the query and
		// title and the record for the extra point.
		this.difficulty = DifficultyScoreExtras.getDifficultyId(bundle);
		thisTimeRecord = DifficultyScoreExtras.getCurrentScoreEntity(bundle);

		monthOffset = 0;
		// Created before the first loadMonth, which queries it.
		scoreDatabase = new ScoreService(getApplicationContext());
		// Kept in a field for updateCoinCount; onResume runs after onCreate, so it is set by then.
		coinNumText  = ((TextView)findViewById(R.id.toolbar_coin_num_text));

		LinearLayout btnBack = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
		btnBack.setOnClickListener(this.backClickListener);
		// First load always shows offset 0, which also hides the next arrow.
		loadMonth(monthOffset);

		AdView adView = (AdView)findViewById(R.id.ad_view);
		adView.loadAd(new AdRequest.Builder().build());
		// Logs the screen opening together with the chosen difficulty.
		new AnalyticsLogger(getApplicationContext()).logContentSelect(this, difficulty);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateCoinCount();
	}
}
