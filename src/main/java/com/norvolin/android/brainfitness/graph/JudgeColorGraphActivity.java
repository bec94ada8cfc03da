/*
 * Shows one month of stored Judge Color scores for a single difficulty as a line chart, with the
 * score from the play just finished drawn as a separate point. onCreate reads the difficulty and
 * that score from the intent extras, creates the score store and calls loadMonth for the current
 * month. loadMonth queries the month's scores, turns them into chart entries through ChartUtils,
 * updates the title, month header and arrows, then passes the entries and axis bounds to
 * setupChart, which rebuilds the chart. The month arrows change the shared monthOffset field and
 * call loadMonth again, and onResume refreshes the toolbar coin count.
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

/**
 * Judge Color Graph画面
 * 
 */
public class JudgeColorGraphActivity extends AppCompatActivity {

	/**
	 * Bound in onCreate and written by refreshCoins on every resume.
	 */
	private TextView coinNumText = null;
	/**
	 * Read from the intent in onCreate; loadMonth compares it with 1, 2 and 3 to pick the title,
	 * and any other value leaves the title empty.
	 */
	private Integer difficulty = null; // 難易度
	/**
	 * Passed to ChartUtils.createEntry with the calendar of whichever month is being viewed, on
	 * every load.
	 */
	private Score thisTimeRecord = null; // このプレイのベストスコア
	/**
	 * Shared by both arrow listeners and read by loadMonth for the next-arrow visibility; it stays
	 * at 0 or below because that arrow is hidden whenever the value is 0 or more.
	 */
	private Integer monthOffset = 0; // 月数（0:今月、-1:先月、...）
	/**
	 * Created once in onCreate, before the first loadMonth call that queries it.
	 */
	private ScoreService scoreDatabase = null;	// スコアDBへアクセスするクラス
	/**
	 * Looked up again from the layout on each setupChart call.
	 */
	private LineChart lineChart = null;

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	/**
	 * The field is changed before loadMonth runs because loadMonth reads this.monthOffset for the
	 * arrow visibility; from 0 it goes to -1, the previous month loads and the next arrow becomes
	 * visible.
	 */
	private View.OnClickListener prevMonthListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			monthOffset--;
			loadMonth(monthOffset);
		}
	};
	/**
	 * From -1 it returns to 0, the current month, and loadMonth then hides the next arrow again.
	 */
	private View.OnClickListener nextMonthListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			monthOffset++;
			loadMonth(monthOffset);
		}
	};

	/**
	 * Rebuilds the whole chart on each call: styles legend and axes, wraps the daily best scores
	 * and the optional current-play entry into separate data sets, and replaces any data already
	 * shown. scale becomes the x-axis minimum and xMax its maximum, yMin and yMax fix the left
	 * axis, and the right axis is turned off.
	 */
	private void setupChart(ArrayList<Entry> weeklyEntries, Entry thisTimeEntry, float scale, float xMax, float yMin, float yMax) {
		lineChart = (LineChart) findViewById(R.id.line_chart);
		
		// background color
		lineChart.setDrawGridBackground(true);

		// disable description text
		lineChart.getDescription().setEnabled(false);

		// legend settings
		lineChart.getLegend().setEnabled(true);
		lineChart.getLegend().setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
		lineChart.getLegend().setTextSize(12.0f);

		// ---------- X Axis ----------
		XAxis xAxis = lineChart.getXAxis();
		xAxis.enableGridDashedLine(10.0f, 10.0f, 0f);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
		xAxis.setAxisMinimum(scale);
		xAxis.setAxisMaximum(xMax);
		// The cast binds before the division, so a maximum of 31.0 gives 31 / 2 = 15 labels and
		// 28.0 gives 14.
		xAxis.setLabelCount((int) xMax / 2);
		xAxis.setTextSize(12.0f);

		// ---------- Y Axis (Left, Right) ----------
		YAxis leftAxis = lineChart.getAxisLeft();
		YAxis rightAxis = lineChart.getAxisRight();
		leftAxis.setAxisMinimum(yMin);
		leftAxis.setAxisMaximum(yMax);
		leftAxis.enableGridDashedLine(10.0f, 10.0f, 0f);
		leftAxis.setDrawZeroLine(false);
		leftAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
		leftAxis.setTextSize(12.0f);
		leftAxis.setDrawLimitLinesBehindData(true);
		rightAxis.setEnabled(false);

		// ---------- Prepare Data ----------
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

		// Add Best Score Data
		if (weeklyEntries.size() == 0) {
			// データが無い場合はダミーのエントリを追加する
			weeklyEntries.add(new Entry(-1.0f, -1.0f, null, null));
		}
		// When the list is empty a placeholder at x = -1, y = -1 is added to the caller's list;
		// loadMonth has already computed the y range from that list before calling here, so the
		// placeholder does not change the axis bounds.
		LineDataSet weeklyDataSet = new LineDataSet(weeklyEntries, getString(R.string.best_score_of_the_day));
		weeklyDataSet.setDrawIcons(false);
		weeklyDataSet.setColor(ContextCompat.getColor(getApplicationContext(), R.color.line_chart_line_color));
		weeklyDataSet.setCircleColor(ContextCompat.getColor(getApplicationContext(), R.color.line_chart_circle_color));
		weeklyDataSet.setLineWidth(3.0f);
		weeklyDataSet.setCircleRadius(7.0f);
		weeklyDataSet.setDrawCircleHole(false);
		// A value text size of zero keeps numbers from being drawn beside each point.
		weeklyDataSet.setValueTextSize(0f);
		weeklyDataSet.setDrawFilled(false);
		weeklyDataSet.setFormLineWidth(1f);
		weeklyDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10.0f, 5.0f}, 0f));
		weeklyDataSet.setFormSize(15.0f);
		dataSets.add(weeklyDataSet);

		// Add This Time Score Data
		if (thisTimeEntry != null) {
			// Built as its own one-point set with a different colour and legend label so it stays
			// apart from the daily line; it is left out when loadMonth could not build the entry.
			LineDataSet thisTimeDataSet = new LineDataSet(new ArrayList<Entry>(), getString(R.string.this_time_score));
			thisTimeDataSet.addEntry(thisTimeEntry);
			thisTimeDataSet.setDrawIcons(false);
			thisTimeDataSet.setColor(ContextCompat.getColor(getApplicationContext(), R.color.light_red));
			thisTimeDataSet.setCircleColor(ContextCompat.getColor(getApplicationContext(), R.color.light_red));
			thisTimeDataSet.setLineWidth(3.0f);
			thisTimeDataSet.setCircleRadius(5.0f);
			thisTimeDataSet.setDrawCircleHole(false);
			thisTimeDataSet.setValueTextSize(0f);
			thisTimeDataSet.setDrawFilled(false);
			thisTimeDataSet.setFormLineWidth(1f);
			thisTimeDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10.0f, 5.0f}, 0f));
			thisTimeDataSet.setFormSize(15.0f);
			dataSets.add(thisTimeDataSet);
		}
		
		// ---------- Prepare Chart ----------
		if (lineChart.getData() != null) {
			// Drops the previous month's data sets when an arrow reloads the chart; on the first
			// load the chart has no data and this is skipped.
			lineChart.clear();
		}
		// リフレッシュ
		LineData chartData = new LineData(dataSets);
		lineChart.setData(chartData);
		// Recalculates the chart's bounds from the new data before the redraw, and the x animation
		// that follows replays over 500 milliseconds on every month change.
		lineChart.notifyDataSetChanged();
		lineChart.invalidate();
		// アニメーション表示
		lineChart.animateX(500);
	}

	/**
	 * 指定された月のグラフ表示を更新
	 */
	protected void loadMonth(Integer monthOffset) {
		// The parameter has the same name as the field; every caller passes the field, so both
		// hold the same value. This calendar selects the month for the query range, the header
		// text and the axis bounds.
		Calendar calendarAfterMonths = DateUtils.getCalendarAfterMonths(monthOffset);

		// Start empty so that if the query throws, the chart is drawn with no entries and the
		// no-score text is shown.
		ArrayList<Score> monthlyScores = new ArrayList<Score>();
		ArrayList<Entry> monthlyEntries = new ArrayList<Entry>();
		Entry thisTimeEntry;
		// The query covers the first through last day of the month as yyyy-MM-dd strings, filtered
		// by difficulty.
		try {
			// その月の開始日（年月日）
			String monthStartYmd = DateUtils.formatFirstDayOfMonth(calendarAfterMonths, "yyyy-MM-dd");
			// その月の最終日（年月日）
			String monthEndYmd = DateUtils.formatLastDayOfMonth(calendarAfterMonths, "yyyy-MM-dd");
			
			// 指定された月のスコアを取得する
			monthlyScores = scoreDatabase.listScores(
					10, difficulty, monthStartYmd, monthEndYmd);
			monthlyEntries = ChartUtils.createMonthEntries(calendarAfterMonths, monthlyScores);
			
			// 表示すべきスコアはひとつだけ
			thisTimeEntry = ChartUtils.createEntry(calendarAfterMonths, thisTimeRecord);
			
		} catch (AppException ae) {
			// After the error dialog the method keeps going, so the header, arrows and an empty
			// chart are still drawn; the current-play entry is dropped.
			DialogUtils.showErrorDialog(this, ae.getErrorMessage(getApplicationContext()));
			thisTimeEntry = null;
		}

		// タイトルの設定
		String title = "";
		if (difficulty == 1) {
			title = getString(R.string.judge_color_easy);
		} else if (difficulty == 2) {
			title = getString(R.string.judge_color_normal);
		} else if (difficulty == 3) {
			title = getString(R.string.judge_color_hard);
		}
		((TextView)findViewById(R.id.graph_title_text_view)).setText(title);
		// 表示年月の設定
		((TextView)findViewById(com.norvolin.android.brainfitness.R.id.header_date_text_view))
			.setText(DateUtils.formatCalendar(calendarAfterMonths, TimeZone.getDefault(), getString(R.string.year_month_format)));
		// 先月表示ボタンの設定
		((ImageView)findViewById(com.norvolin.android.brainfitness.R.id.prev_month_image_view)).setOnClickListener(prevMonthListener);
		// 次月表示ボタンの設定（先月を表示している場合のみ表示）
		ImageView nextMonthImageView = (ImageView)findViewById(R.id.next_month_image_view);
		// Set again on every load; a new listener replaces the earlier one, so repeated loads do
		// not stack clicks.
		nextMonthImageView.setOnClickListener(nextMonthListener);
		// Reads the field; 0 is the current month, so moving past it is never offered.
		if (this.monthOffset >= 0) {
			// 非表示にする
			nextMonthImageView.setVisibility(View.INVISIBLE);
		} else {
			// 表示
			nextMonthImageView.setVisibility(View.VISIBLE);
		}
		
		// Graphを表示
		setupChart(monthlyEntries,
				thisTimeEntry,
				ChartUtils.getDefaultScale(calendarAfterMonths),	// scale
				ChartUtils.getMonthMaxDays(calendarAfterMonths),	// x-axis max value.
				ChartUtils.getAxisMinStep2(monthlyEntries, thisTimeEntry), // y min
				ChartUtils.getAxisMaxStep2(monthlyEntries, thisTimeEntry)); // y max
		
		// 「スコアなし」文言の表示の有無について
		TextView scoreTextView = (TextView)findViewById(R.id.score_not_found_text_view);
		// Decided from the query result rather than the entries list, which setupChart may have
		// given a placeholder point.
		if (monthlyScores.size() == 0) {
			scoreTextView.setVisibility(View.VISIBLE);
		} else {
			scoreTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * アクションバーのコイン枚数を更新
	 */
	protected void refreshCoins() {
		// Re-read on every resume so the toolbar shows the stored count each time the screen
		// returns to the foreground.
		int coins = CoinManager.getCoins(getApplicationContext());
		coinNumText.setText(String.valueOf(coins));
	}
	
	/**
	 * Order matters here: the layout is set before any view lookup, and difficulty, thisTimeRecord
	 * and scoreDatabase are assigned before loadMonth reads them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.judge_color_graph);

		// initialize the Google Mobile Ads SDK.
		MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

		// get parameters from intent.
		Bundle bundle = getIntent().getExtras();
		difficulty = DifficultyEntityExtras.getDifficultyId(bundle);
		thisTimeRecord = DifficultyEntityExtras.getCurrentScoreEntity(bundle);

		// monthlyOffsetを0に設定
		monthOffset = 0;

		// scoreDatabase
		scoreDatabase = new ScoreService(getApplicationContext());

		// coin number
		coinNumText = (TextView) findViewById(R.id.toolbar_coin_num_text);
		((LinearLayout) findViewById(R.id.toolbar_back_button_layout)).setOnClickListener(backListener);

		// Graphを表示
		loadMonth(monthOffset);

		// admob
		((AdView) findViewById(R.id.ad_view)).loadAd(new AdRequest.Builder().build());
		
		// コンテンツ選択のアナリティクスログを出力
		new AnalyticsLogger(getApplicationContext()).logContentSelect(this, difficulty);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreate, so coinNumText is already bound when this is called.
		refreshCoins();
	}
}
