/*
 * Shows a month of daily best scores for one difficulty of the pattern memory game as a line
 * chart, with the score just played drawn as a second series. onCreate reads the difficulty and
 * latest Score from the intent extras and opens a ScoreService, then calls loadMonth(0) for the
 * current month. loadMonth queries that month's scores, builds chart entries and axis ranges
 * through ChartUtils, and hands them to setupChart. The month shown is held in monthOffset,
 * relative to the current month, and the previous and next arrows change it by one and reload.
 * onResume refreshes the toolbar coin count.
 */
package com.norvolin.android.brainfitness.graph;

import android.content.Intent;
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
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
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
 * パターン記憶のグラフを表示する Activity.
 */
public class PatternMemoryGraphActivity extends AppCompatActivity {
    //region Fields
    /** 保有コイン枚数を表示する TextView */
    private TextView coinNumTextView = null;
    /** 難易度ID */
    private Integer difficulty = null;
    /** 最新のプレイ結果 */
    private Score playRecord = null;
    /** 月表示用の補正値 */
    private Integer monthOffset = 0;
    /** スコア情報を管理するデータベース接続情報 */
    private ScoreService recordDatabase = null;
    /** 線グラフ */
    private LineChart lineChart = null;
    //endregion

    //region Methods
    /**
     * 線グラフをセットアップする.
     * 
     * @param bestScoreEntries １日ごとの最高スコアのリスト
     * @param currentScoreEntry このプレイのスコア
     * @param xAxisMin X 軸の最小値
     * @param xAxisMax X 軸の最大値
     * @param yAxisMin Y 軸の最小値
     * @param yAxisMax Y 軸の最大値
     */
    private void setupChart(ArrayList<Entry> bestScoreEntries,
                            Entry currentScoreEntry,
                            float xAxisMin,
                            float xAxisMax,
                            float yAxisMin,
                            float yAxisMax) {

        /* チャートを準備する */
        this.lineChart = (LineChart) this.findViewById(R.id.line_chart);
        // The chart is looked up again on every call, which is once per loadMonth; the steps below
        // style the description, legend and axes before any data is attached.
        this.lineChart.setDrawGridBackground(true);

        /* 説明のラベルを非表示にする */
        Description description = this.lineChart.getDescription();
        description.setEnabled(false);

        /* 凡例を表示する */
        Legend legend = this.lineChart.getLegend();
        legend.setEnabled(true);
        legend.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.white));
        legend.setTextSize(12f);

        /* x 軸を準備する */
        XAxis xAxis = this.lineChart.getXAxis();
        // Dashed grid lines use 10-unit dashes and 10-unit gaps at phase 0, the same pattern as
        // the left y axis.
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.white));
        xAxis.setAxisMinimum(xAxisMin);
        xAxis.setAxisMaximum(xAxisMax);
        // The cast binds to xAxisMax before the integer division, so a 31-day maximum gives 31 / 2
        // = 15 labels, 30 gives 15 and 28 gives 14.
        xAxis.setLabelCount((int) xAxisMax / 2);
        xAxis.setTextSize(12f);

        /* y 軸を準備する */
        YAxis yAxisLeft = this.lineChart.getAxisLeft();
        YAxis yAxisRight = this.lineChart.getAxisRight();
        // Fixed bounds from loadMonth replace the chart's own range calculation for this axis, so
        // every month is drawn on the range computed there.
        yAxisLeft.setAxisMinimum(yAxisMin);
        yAxisLeft.setAxisMaximum(yAxisMax);
        yAxisLeft.enableGridDashedLine(10f, 10f, 0f);
        yAxisLeft.setDrawZeroLine(false);
        yAxisLeft.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.white));
        yAxisLeft.setTextSize(12f);
        yAxisLeft.setDrawLimitLinesBehindData(true);
        // Only the left y axis is drawn; the right one is turned off.
        yAxisRight.setEnabled(false);

        /* データソースを追加する */
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        /* データ点がない場合にはスコア = -1, 日付 = -1 の仮のデータを追加しておく ( グラフを表示するため ) */
        if (bestScoreEntries.size() == 0) {
            // This placeholder is added to the caller's list after loadMonth has already computed
            // the y range from the empty list, so it plays no part in the axis bounds; it ensures
            // the daily-best data set here is built with at least one entry.
            bestScoreEntries.add(new Entry(-1, -1, null, null));
        }

        LineDataSet bestScoreDataSet = new LineDataSet(bestScoreEntries, this.getString(R.string.best_score_of_the_day));
        bestScoreDataSet.setDrawIcons(false);
        bestScoreDataSet.setColor(ContextCompat.getColor(this.getApplicationContext(), R.color.line_chart_line_color));
        bestScoreDataSet.setCircleColor(ContextCompat.getColor(this.getApplicationContext(), R.color.line_chart_circle_color));
        bestScoreDataSet.setLineWidth(3f);
        bestScoreDataSet.setCircleRadius(7f);
        bestScoreDataSet.setDrawCircleHole(false);
        // A value text size of 0 keeps numbers from being drawn beside each point; the form
        // settings below give the legend entry a dashed line of 10 on, 5 off.
        bestScoreDataSet.setValueTextSize(0f);
        bestScoreDataSet.setDrawFilled(false);
        bestScoreDataSet.setFormLineWidth(1f);
        bestScoreDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0f));
        bestScoreDataSet.setFormSize(15f);
        dataSets.add(bestScoreDataSet);

        // The latest play becomes a separate one-point series in light red; loadMonth passes null
        // when the entry was never assigned, for instance after an AppException, and then only the
        // daily-best series is drawn.
        if (currentScoreEntry != null) {
            LineDataSet currentScoreDataSet = new LineDataSet(new ArrayList<Entry>(), this.getString(R.string.this_time_score));
            currentScoreDataSet.addEntry(currentScoreEntry);
            currentScoreDataSet.setDrawIcons(false);
            currentScoreDataSet.setColor(ContextCompat.getColor(this.getApplicationContext(), R.color.light_red));
            currentScoreDataSet.setCircleColor(ContextCompat.getColor(this.getApplicationContext(), R.color.light_red));
            currentScoreDataSet.setLineWidth(3f);
            currentScoreDataSet.setCircleRadius(5f);
            currentScoreDataSet.setDrawCircleHole(false);
            currentScoreDataSet.setValueTextSize(0f);
            currentScoreDataSet.setDrawFilled(false);
            currentScoreDataSet.setFormLineWidth(1f);
            currentScoreDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0f));
            currentScoreDataSet.setFormSize(15f);
            dataSets.add(currentScoreDataSet);
        }

        // After a month arrow click the chart still holds the previous month's data, which is
        // cleared here; on the first call from onCreate getData is null and this is skipped.
        if (this.lineChart.getData() != null) {
            this.lineChart.clear();
        }

        /* データソースを設定して線グラフを更新する */
        LineData lineData = new LineData(dataSets);
        // notifyDataSetChanged recomputes the chart from the new data and invalidate asks for a
        // redraw; animateX then draws the line in over 500 ms.
        this.lineChart.setData(lineData);
        this.lineChart.notifyDataSetChanged();
        this.lineChart.invalidate();
        /* アニメーションを設定する */
        this.lineChart.animateX(500);
    }

    /**
     * 指定された月の結果を表示する.
     * 
     * @param tempOffset 月の（今月を 0 とした）相対値
     */
    protected void loadMonth(Integer tempOffset) {
        /* 相対月数から表示する月のカレンダーを求める */
        Calendar calendar = DateUtils.getCalendarAfterMonths(tempOffset);

        // If an AppException is thrown, each variable keeps what it held before the failing call;
        // a failure in listScores leaves both lists empty and the entry null, so the chart shows
        // only the placeholder and the not-found message appears.
        ArrayList<Score> scores = new ArrayList<>();
        ArrayList<Entry> bestScoreEntries = new ArrayList<>();
        Entry currentScoreEntry = null;
        try {
            // The query covers the whole shown month, from its first to its last day, as
            // yyyy-MM-dd strings.
            String fromDateString = DateUtils.formatFirstDayOfMonth(calendar, "yyyy-MM-dd");
            String toDateString = DateUtils.formatLastDayOfMonth(calendar, "yyyy-MM-dd");
            /* スコアデータを取得する */
            scores = this.recordDatabase.listScores(Integer.valueOf(5), this.difficulty, fromDateString, toDateString);
            bestScoreEntries = ChartUtils.createMonthEntries(calendar, scores);
            currentScoreEntry = ChartUtils.createEntry(calendar, this.playRecord);
        } catch (AppException e) {
            /* エラーが発生した場合はエラーメッセージを表示する */
            DialogUtils.showErrorDialog(this, e.getErrorMessage(this.getApplicationContext()));
        }

        /* グラフの表題を表示する */
        String titleString = "";
        // Difficulty IDs 1, 2 and 3 pick the easy, normal and hard titles; any other value leaves
        // the title empty.
        if (this.difficulty == 1) {
            titleString = this.getString(R.string.pattern_memory_easy);
        } else if (this.difficulty == 2) {
            titleString = this.getString(R.string.pattern_memory_normal);
        } else if (this.difficulty == 3) {
            titleString = this.getString(R.string.pattern_memory_hard);
        }
        TextView headerGraphTitleTextView = (TextView) this.findViewById(R.id.graph_title_text_view);
        headerGraphTitleTextView.setText(titleString);

        /* 日付を表示する */
        TextView headerDateTextView = (TextView) this.findViewById(R.id.header_date_text_view);
        // The header shows the month in the year_month_format resource pattern, in the device's
        // default time zone.
        headerDateTextView.setText(DateUtils.formatCalendar(calendar, TimeZone.getDefault(), this.getString(R.string.year_month_format)));
        /* 月を送るボタンを有効化する. 先月のボタンのクリック時に今月を 0 とする相対月数 monthOffset を 1 減らして月を表示する */
        ImageView prevMonthImageView = (ImageView) this.findViewById(R.id.prev_month_image_view);
        // The listeners are set again on each call; setOnClickListener replaces the previous one,
        // so handlers don't pile up.
        prevMonthImageView.setOnClickListener(this.prevMonthClickListener);

        /* 次月のボタンはクリック時に今月を 0 とする相対月数 monthOffset が負の場合のみ表示する */
        ImageView nextMonthImageView = (ImageView) this.findViewById(R.id.next_month_image_view);
        nextMonthImageView.setOnClickListener(this.nextMonthClickListener);
        // Hiding the next arrow at offset 0 or above stops navigation at the current month: at -1
        // it shows, one click raises monthOffset to 0 and hides it. The field is read rather than
        // tempOffset; every call in this class passes the field.
        if (this.monthOffset >= 0) {
            nextMonthImageView.setVisibility(View.INVISIBLE);
        } else {
            nextMonthImageView.setVisibility(View.VISIBLE);
        }

        /* 軸の範囲を求める */
        float xAxisMin = ChartUtils.getDefaultScale(calendar);
        // The y range is computed from both the daily bests and the current entry, before
        // setupChart may add its placeholder.
        float xAxisMax = ChartUtils.getMonthMaxDays(calendar);
        float yAxisMin = ChartUtils.getAxisMinStep2(bestScoreEntries, currentScoreEntry);
        float yAxisMax = ChartUtils.getAxisMaxStep2(bestScoreEntries, currentScoreEntry);

        /* グラフをセットアップする */
        this.setupChart(bestScoreEntries, currentScoreEntry, xAxisMin, xAxisMax, yAxisMin, yAxisMax);

        /* スコア記録が存在しない場合にはメッセージを表示する */
        TextView scoreNotFoundTextView = (TextView) this.findViewById(R.id.score_not_found_text_view);
        // The message depends on the raw score list rather than the entries, so the placeholder
        // added in setupChart doesn't hide it.
        if (scores.size() == 0) {
            scoreNotFoundTextView.setVisibility(View.VISIBLE);
        } else {
            scoreNotFoundTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 保有コイン枚数を再表示する.
     */
    protected void refreshCoinNum() {
        /* 保有コイン枚数を取得する */
        int coinNum = CoinManager.getCoins(this.getApplicationContext());
        /* コイン枚数を TextView に設定する */
        this.coinNumTextView.setText(String.valueOf(coinNum));
    }
    //endregion

    //region Events
    /** 戻るボタンのクリックアクションの OnClickListener */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // finish() closes this screen and removes it from the back stack.
            PatternMemoryGraphActivity.this.finish();
        }
    };

    /** 先月を表示するボタンのクリックアクションの OnClickListener */
    private View.OnClickListener prevMonthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /* 1 ヶ月以前の月を表示する */
            PatternMemoryGraphActivity.this.monthOffset--;
            // The decrement happens before loadMonth so the visibility check there sees the new
            // offset; there is no lower bound, so each click moves one month further back.
            PatternMemoryGraphActivity.this.loadMonth(PatternMemoryGraphActivity.this.monthOffset);
        }
    };
    /** 次月を表示するボタンのクリックアクションの OnClickListener */
    private View.OnClickListener nextMonthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /* 1 ヶ月未来の月を表示する */
            PatternMemoryGraphActivity.this.monthOffset++;
            // Once monthOffset reaches 0, loadMonth hides this arrow again.
            PatternMemoryGraphActivity.this.loadMonth(PatternMemoryGraphActivity.this.monthOffset);
        }
    };
    //endregion

    //region EventHandlers
    /**
     * Called when the activity is first created.
     *
     * @param savedState
     *            保存されたインスタンスの状態
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        /* 全画面表示にする */
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /* 音量ボタンでの音量変更対象をゲーム中の音にする */
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The layout must be set before any findViewById, including those in loadMonth and
        // setupChart.
        this.setContentView(R.layout.pattern_memory_graph);

        // The ads SDK is initialized with the app ID from resources before the banner request
        // further down.
        MobileAds.initialize(this, this.getApplicationContext().getString(R.string.admob_app_id));

        /* ゲーム関連のデータを引き継ぐ */
        Intent inputIntent = this.getIntent();

        /* ゲームのパラメータ群を取り出す */
        Bundle param = inputIntent.getExtras();

        /* 前画面から受け取った難易度を記録する */
        this.difficulty = DifficultyScoreExtras.getDifficultyId(param);

        /* プレイ結果を取得する */
        this.playRecord = DifficultyScoreExtras.getCurrentScoreEntity(param);

        /* アクティビティの準備 */
        /* 今月を表示対象にする */
        this.monthOffset = 0;

        /* スコア情報を管理するデータベース接続情報を準備する */
        this.recordDatabase = new ScoreService(this.getApplicationContext());

        /* 保有コイン枚数を表示する TextView を取得する */
        this.coinNumTextView = (TextView) this.findViewById(R.id.toolbar_coin_num_text);

        /* ツールバーの戻るボタンのクリックアクションを設定する */
        LinearLayout backButtonLayout = (LinearLayout) this.findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(this.backClickListener);

        // loadMonth needs difficulty, playRecord, recordDatabase and the listener fields, so it
        // runs after they are set; the listener fields are initialized when the instance is
        // constructed, before onCreate.
        this.loadMonth(this.monthOffset);

        AdView adView = (AdView) this.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        /* Analytics イベントを送信する */
        AnalyticsLogger analyticsLogger = new AnalyticsLogger(this.getApplicationContext());
        // The analytics event records which difficulty was opened.
        analyticsLogger.logContentSelect(this, this.difficulty);
    }
    //endregion

    //region EventHandlers
    /**
     * 画面が表示されるときに最新の値 ( コイン枚数 ) で表示を更新する.
     */
    @Override
    public void onResume() {
        // onResume runs after onCreate, so coinNumTextView is already set; it also runs when
        // returning to this screen, picking up any change in the coin count.
        super.onResume();

        /* 画面の表示を更新する */
        this.refreshCoinNum();
    }
    //endregion
}
