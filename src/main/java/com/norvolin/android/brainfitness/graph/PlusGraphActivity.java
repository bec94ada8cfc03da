/*
 * Shows a month of daily best scores for one difficulty of the addition game as a line chart, plus
 * the score from the latest play as a separate series. onCreate reads the difficulty and latest
 * Score through GameArgsExtras, creates the ScoreService and displays the current month via
 * loadMonth(0). loadMonth fetches the month's scores, turns them into entries and axis ranges with
 * ChartUtils, and passes everything to setupChart, which rebuilds the chart's data. The field
 * monthOffset, counted from the current month, is moved by the arrow listeners, each of which
 * reloads. The toolbar coin count is refreshed in onResume.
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
 * たし算のグラフを表示する Activity.
 */
public class PlusGraphActivity extends AppCompatActivity {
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
    private void setupChart(ArrayList<Entry> bestScoreEntries, Entry currentScoreEntry,
                                   float xAxisMin, float xAxisMax, float yAxisMin, float yAxisMax) {

        /* チャートを準備する */
        this.lineChart = (LineChart) this.findViewById(R.id.line_chart);
        // setupChart runs once per loadMonth, so the chart is looked up and restyled each time
        // before new data is attached.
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
        // Grid dashes are 10 units long with 10-unit gaps and no phase offset, matching the left y
        // axis below.
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(this.getApplicationContext(),R.color.white));
        xAxis.setAxisMinimum(xAxisMin);
        xAxis.setAxisMaximum(xAxisMax);
        // The cast applies to xAxisMax alone, then integer division follows: 31 days gives 15
        // labels, 30 gives 15, 29 gives 14.
        xAxis.setLabelCount((int) xAxisMax/2);
        xAxis.setTextSize(12f);

        /* y 軸を準備する */
        YAxis yAxisLeft = this.lineChart.getAxisLeft();
        YAxis yAxisRight = this.lineChart.getAxisRight();
        // Setting both bounds overrides the chart's automatic range for this axis, so the range
        // from loadMonth is the one shown.
        yAxisLeft.setAxisMinimum(yAxisMin);
        yAxisLeft.setAxisMaximum(yAxisMax);
        yAxisLeft.enableGridDashedLine(10f, 10f,  0f);
        yAxisLeft.setDrawZeroLine(false);
        yAxisLeft.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.white));
        yAxisLeft.setTextSize(12f);
        yAxisLeft.setDrawLimitLinesBehindData(true);
        // Only the left y axis carries labels; the right one is disabled.
        yAxisRight.setEnabled(false);

        /* データソースを追加する */
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        /* データ点がない場合にはスコア = -1, 日付 = -1 の仮のデータを追加しておく ( グラフを表示するため ) */
        if (bestScoreEntries.size() == 0) {
            // The caller's list is modified here, after loadMonth has computed the axis ranges
            // from it while empty, so the placeholder at day -1, score -1 doesn't widen them; it
            // ensures the daily-best data set is created with at least one entry.
            bestScoreEntries.add(new Entry(-1, -1, null, null));
        }
        LineDataSet bestScoreDataSet;
        bestScoreDataSet = new LineDataSet(bestScoreEntries, this.getString(R.string.best_score_of_the_day));
        bestScoreDataSet.setDrawIcons(false);
        bestScoreDataSet.setColor(ContextCompat.getColor(this.getApplicationContext(), R.color.line_chart_line_color));
        bestScoreDataSet.setCircleColor(ContextCompat.getColor(this.getApplicationContext(), R.color.line_chart_circle_color));
        bestScoreDataSet.setLineWidth(3f);
        bestScoreDataSet.setCircleRadius(7f);
        bestScoreDataSet.setDrawCircleHole(false);
        // With value text size 0, no numbers are drawn next to points; the legend form uses a
        // dashed line of 10 on, 5 off.
        bestScoreDataSet.setValueTextSize(0f);
        bestScoreDataSet.setDrawFilled(false);
        bestScoreDataSet.setFormLineWidth(1f);
        bestScoreDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0f));
        bestScoreDataSet.setFormSize(15f);
        dataSets.add(bestScoreDataSet);

        // The latest play is drawn as its own one-point light-red series; when the entry is null,
        // as when an AppException stopped loadMonth before assigning it, this series is left out.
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

        // On a month change the chart still has the previous month's data, so it is cleared first;
        // on the first call from onCreate getData is null and nothing is cleared.
        if (this.lineChart.getData() != null) {
            this.lineChart.clear();
        }

        /* データソースを設定して線グラフを更新する */
        LineData lineData = new LineData(dataSets);
        // notifyDataSetChanged makes the chart recompute from the new data and invalidate triggers
        // a redraw; the line then animates in along x over 500 ms.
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

        // On an AppException each variable keeps its value from before the failing call; if
        // listScores fails, the lists stay empty and the entry null, giving the placeholder chart
        // and the not-found message.
        ArrayList<Score> scores = new ArrayList<>();
        ArrayList<Entry> bestScoreEntries = new ArrayList<>();
        Entry currentScoreEntry = null;
        try {
            // The month's first and last days, as yyyy-MM-dd strings, bound the score query.
            String fromDateString = DateUtils.formatFirstDayOfMonth(calendar, "yyyy-MM-dd");
            String toDateString = DateUtils.formatLastDayOfMonth(calendar, "yyyy-MM-dd");
            /* スコアデータを取得する */
            scores = this.recordDatabase.listScores(Integer.valueOf(4), this.difficulty, fromDateString, toDateString);
            bestScoreEntries = ChartUtils.createMonthEntries(calendar, scores);
            currentScoreEntry = ChartUtils.createEntry(calendar, this.playRecord);
        } catch (AppException e) {
            /* エラーが発生した場合はエラーメッセージを表示する */
            DialogUtils.showErrorDialog(this, e.getErrorMessage(this.getApplicationContext()));
        }

        /* グラフの表題を表示する */
        String titleString = "";
        // Difficulties 1, 2 and 3 map to the easy, normal and hard titles; other values leave the
        // title blank.
        if (this.difficulty == 1) {
            titleString = this.getString(R.string.plus_easy);
        } else if (this.difficulty == 2) {
            titleString = this.getString(R.string.plus_normal);
        } else if (this.difficulty == 3) {
            titleString = this.getString(R.string.plus_hard);
        }
        TextView headerGraphTitleTextView = (TextView) this.findViewById(R.id.graph_title_text_view);
        headerGraphTitleTextView.setText(titleString);

        /* 日付を表示する */
        TextView headerDateTextView = (TextView) this.findViewById(R.id.header_date_text_view);
        // The month label uses the year_month_format resource pattern in the default time zone.
        headerDateTextView.setText(DateUtils.formatCalendar(calendar, TimeZone.getDefault(), this.getString(R.string.year_month_format)));
        /* 月を送るボタンを有効化する. 先月のボタンのクリック時に今月を 0 とする相対月数 monthOffset を 1 減らして月を表示する */
        ImageView prevMonthImageView = (ImageView) this.findViewById(R.id.prev_month_image_view);
        // Listeners are reassigned on each load; setOnClickListener replaces the earlier one, so
        // clicks don't trigger twice.
        prevMonthImageView.setOnClickListener(this.prevMonthClickListener);

        /* 次月のボタンはクリック時に今月を 0 とする相対月数 monthOffset が負の場合のみ表示する */
        ImageView nextMonthImageView = (ImageView) this.findViewById(R.id.next_month_image_view);
        nextMonthImageView.setOnClickListener(this.nextMonthClickListener);
        // The next arrow is shown only for past months, so the user can't move beyond the current
        // month: from -2, two clicks reach 0 and the arrow disappears. The field is checked rather
        // than tempOffset; every call in this class passes the field.
        if (this.monthOffset >= 0) {
            nextMonthImageView.setVisibility(View.INVISIBLE);
        } else {
            nextMonthImageView.setVisibility(View.VISIBLE);
        }

        /* 軸の範囲を求める */
        float xAxisMin = ChartUtils.getDefaultScale(calendar);
        float xAxisMax = ChartUtils.getMonthMaxDays(calendar);
        // Both the daily bests and the latest entry feed the y range, computed before setupChart
        // may add its placeholder.
        float yAxisMin = ChartUtils.getAxisMinStep2(bestScoreEntries, currentScoreEntry);
        float yAxisMax = ChartUtils.getAxisMaxStep2(bestScoreEntries, currentScoreEntry);

        /* グラフをセットアップする */
        this.setupChart(bestScoreEntries, currentScoreEntry, xAxisMin, xAxisMax, yAxisMin, yAxisMax);

        /* スコア記録が存在しない場合にはメッセージを表示する */
        TextView scoreNotFoundTextView = (TextView) this.findViewById(R.id.score_not_found_text_view);
        // The check uses the fetched score list, not the entries, so the placeholder added later
        // doesn't suppress the message.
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
        public void onClick(View v) {
            // finish() closes this screen and removes it from the back stack.
            PlusGraphActivity.this.finish();
        }
    };
    /** 先月を表示するボタンのクリックアクションの OnClickListener */
    private View.OnClickListener prevMonthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /* 1 ヶ月以前の月を表示する */
            PlusGraphActivity.this.monthOffset--;
            // monthOffset changes before loadMonth so the arrow visibility there reflects the new
            // month; going back has no limit.
            PlusGraphActivity.this.loadMonth(PlusGraphActivity.this.monthOffset);
        }
    };
    /** 次月を表示するボタンのクリックアクションの OnClickListener */
    private View.OnClickListener nextMonthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /* 1 ヶ月未来の月を表示する */
            PlusGraphActivity.this.monthOffset++;
            // Reaching offset 0 makes loadMonth hide this arrow again.
            PlusGraphActivity.this.loadMonth(PlusGraphActivity.this.monthOffset);
        }
    };
    //endregion

    //region EventHandlers
    /**
     * Called when the activity is first created.
     * @param savedState 保存されたインスタンスの状態
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        /* 全画面表示にする */
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /* 音量ボタンでの音量変更対象をゲーム中の音にする */
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The content view must exist before the findViewById calls here and in loadMonth and
        // setupChart.
        this.setContentView(R.layout.plus_graph);

        // The ads SDK is initialized with the app ID from resources before the banner is requested
        // below.
        MobileAds.initialize(this, this.getApplicationContext().getString(R.string.admob_app_id));

        /* ゲーム関連のデータを引き継ぐ */
        Intent inputIntent = this.getIntent();
        /* ゲームのパラメータ群を取り出す */
        Bundle param = inputIntent.getExtras();
        /* 前画面から受け取った難易度を記録する */
        this.difficulty = GameArgsExtras.getDifficulty(param);
        /* プレイ結果を取得する */
        this.playRecord = GameArgsExtras.getCurrentScoreEntity(param);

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
        // loadMonth relies on difficulty, playRecord, recordDatabase and the listener fields, all
        // set by now; the listener fields are initialized when the instance is constructed.
        this.loadMonth(this.monthOffset);

        AdView adView = (AdView) this.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        /* Analytics イベントを送信する */
        AnalyticsLogger analyticsLogger = new AnalyticsLogger(this.getApplicationContext());
        // The analytics event carries the difficulty that was opened.
        analyticsLogger.logContentSelect(this, this.difficulty);
    }
    //endregion

    //region EventHandlers
    /**
     * 画面が表示されるときに最新の値 ( コイン枚数 ) で表示を更新する.
     */
    @Override
    public void onResume() {
        // Because onResume follows onCreate, coinNumTextView is set by this point; returning to
        // the screen also reruns this and shows any new coin count.
        super.onResume();
        /* 画面の表示を更新する */
        this.refreshCoinNum();
    }
    //endregion
}
