/*
 * Shows one calendar month of memory-game scores for a single difficulty as a line chart, with the
 * score just played drawn as a separate red point. onCreate reads the difficulty and current score
 * from the intent extras, opens a ScoreService and calls showMonth for offset 0. The
 * previous-month and next-month listeners change the shared monthOffset field and call showMonth
 * again. showMonth queries that month's scores, turns them into chart entries through ChartUtils,
 * updates the header texts and arrows, and hands everything to drawChart, which rebuilds the chart
 * data from scratch. onResume refreshes the toolbar coin count each time the screen comes back to
 * the foreground.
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

/*
 * メモリーゲームの成績グラフ画面に関する処理
 */
public class MemoryGraphActivity extends AppCompatActivity {
    /**
     * コイン数を表示するテキスト
     */
    private TextView coinText = null;

    /**
     * 難易度ID
     */
    private Integer difficulty = null;

    /**
     * ゲームプレイ結果
     */
    private Score playResult = null;

    /**
     * 現在の年月とのオフセット月
     */
    private Integer monthOffset = 0;

    /**
     * レコード登録/参照サービス
     */
    private ScoreService recordStore = null;

    /**
     * 折れ線グラフ描画オブジェクト
     */
    private LineChart lineChart = null;

    /**
     * 戻るボタン押下リスナー
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ends this activity; nothing held by the screen is saved first.
            finish();
        }
    };

    /**
     * 先月を表示ボタン押下リスナー
     */
    private View.OnClickListener prevMonthListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The field is changed before showMonth runs because showMonth decides the next-arrow
            // visibility from monthOffset, not from its argument. Going back has no lower limit:
            // from 0, one tap gives -1, the previous month.
            monthOffset--;
            showMonth(monthOffset);
        }
    };

    /**
     * 翌月を表示ボタン押下リスナー
     */
    private View.OnClickListener nextMonthListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reachable only while monthOffset is negative, because showMonth makes this arrow
            // invisible at 0 or above. From -1, one tap returns to 0, the current month, and hides
            // the arrow again.
            monthOffset++;
            showMonth(monthOffset);
        }
    };

    /**
     * 折れ線グラフを描画します。
     *
     * @param entries         プロットするエントリーデータ
     * @param thisTimeEntry   今回ゲームのエントリーデータ
     * @param xaxisMin        X軸最小値
     * @param xaxisMax        X軸最大値
     * @param yaxisMin        Y軸最小値
     * @param yaxisMax        Y軸最大値
     */
    private void drawChart(ArrayList<Entry> entries, Entry thisTimeEntry, float xaxisMin, float xaxisMax, float yaxisMin, float yaxisMax) {

        // グラフオブジェクト
        lineChart = (LineChart) findViewById (R.id.line_chart);

        // グラフの背景色
        lineChart.setDrawGridBackground (true);

        // グラフの説明テキストを非表示にする
        lineChart.getDescription().setEnabled(false);

        // 凡例の設定
        lineChart.getLegend().setEnabled(true);
        lineChart.getLegend().setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        lineChart.getLegend().setTextSize(12.0f);

        // X軸の設定
        XAxis xAxis = lineChart.getXAxis();
        // Grid lines are dashed with a length of 10, a gap of 10 and a phase of 0.
        xAxis.enableGridDashedLine(10.0f, 10.0f, 0.0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        // The x range is set from the arguments rather than taken from the data, so a month with
        // few or no scores still spans the full width up to xaxisMax.
        xAxis.setAxisMinimum(xaxisMin);
        xAxis.setAxisMaximum(xaxisMax);
        // The cast applies before the division, so an xaxisMax of 31.0 gives 31 / 2 = 15 labels
        // and 28.0 gives 14; integer division drops the half.
        xAxis.setLabelCount((int)xaxisMax / 2);
        xAxis.setTextSize(12f);   // テキストサイズ

        // Y軸の設定
        YAxis yAxisL = lineChart.getAxisLeft();
        YAxis yAxisR = lineChart.getAxisRight();
        // Fixed y bounds from the caller keep the vertical scale from following the plotted
        // points.
        yAxisL.setAxisMinimum(yaxisMin);
        yAxisL.setAxisMaximum(yaxisMax);
        yAxisL.enableGridDashedLine(10.0f, 10.0f,0f);
        yAxisL.setDrawZeroLine(false);
        yAxisL.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        yAxisL.setTextSize(12f);  // テキストサイズ
        // Only the left axis shows values; the right one is turned off so the scale is not drawn
        // twice.
        yAxisR.setEnabled(false);    // 右側Y軸無効

        // プロットに用いるデータの設定
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

        // エントリが無い場合（プロット無し）は、ライン表示させないための内容でエントリを追加する
        if(entries.size() == 0)
            entries.add(new Entry(-1.0f, -1.0f, null, null));

        // 月間のエントリーを追加
        LineDataSet largerSet = new LineDataSet(entries, getString(R.string.best_score_of_the_day));

        // A month set is always built, even when only the placeholder is in it, so the chart
        // always holds at least this one set and its legend label.
        largerSet.setDrawIcons(false); // ハイライト無しの設定
        largerSet.setColor(ContextCompat.getColor(getApplicationContext(), R.color.line_chart_line_color));     // 線の色
        largerSet.setCircleColor(ContextCompat.getColor(getApplicationContext(), R.color.line_chart_circle_color));   // 点の色
        largerSet.setLineWidth(3.0f); // 線の幅
        largerSet.setCircleRadius(7.0f); // 点の大きさ
        largerSet.setDrawCircleHole(false); // 値を表示する設定
        largerSet.setValueTextSize(0.0f); // 値を表示する時のY座標の設定
        largerSet.setDrawFilled(false);
        largerSet.setFormLineWidth(1f);
        // 点線表示
        largerSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
        largerSet.setFormSize(15.0f); // 日付選択時ハイライト線幅の設定(日付選択時線を除去)
        dataSets.add(largerSet);    // 月間の線

        // 今回のゲーム結果があれば追加
        if(thisTimeEntry != null) {
            // 今回のゲーム結果のエントリを追加
            LineDataSet thisGameSet = new LineDataSet(new ArrayList<Entry>(), getString(R.string.this_time_score));

            // The current result gets its own one-point set so that it can be coloured and
            // labelled apart from the month line; because it is added second, its label follows
            // the month line in the legend.
            thisGameSet.addEntry(thisTimeEntry);
            thisGameSet.setDrawIcons(false); // ハイライト無しの設定
            thisGameSet.setColor(ContextCompat.getColor(getApplicationContext(), R.color.light_red));     // 線の色
            thisGameSet.setCircleColor(ContextCompat.getColor(getApplicationContext(), R.color.light_red));   // 点の色
            thisGameSet.setLineWidth(3.0f); // 線の幅
            thisGameSet.setCircleRadius(5.0f); // 点の大きさ
            thisGameSet.setDrawCircleHole(false); // 値を表示する設定
            thisGameSet.setValueTextSize(0.0f); // 値を表示する時のY座標の設定
            thisGameSet.setDrawFilled(false);
            thisGameSet.setFormLineWidth(1f);
            // 点線表示
            thisGameSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
            thisGameSet.setFormSize(15.0f); // 日付選択時ハイライト線幅の設定(日付選択時線を除去)

            dataSets.add(thisGameSet);  // ゲーム結果の点
        }

        // getData returns null before the first draw; on later month changes the old data is still
        // attached and has to be cleared so none of its sets carry over.
        LineData data = lineChart.getData();
        // 既にグラフを描画済みの場合、クリアしてセットする
        if(data != null) {
            lineChart.clear();
        }

        // データをチャートに渡す
        data = new LineData(dataSets);

        // 描画
        lineChart.setData(data);

        // LineChart再描画
        lineChart.notifyDataSetChanged();
        // notifyDataSetChanged recalculates from the new data before invalidate asks for a redraw;
        // animateX then replays the drawing left to right over 500 ms every time a month is shown.
        lineChart.invalidate();
        lineChart.animateX(500); // 描画アニメーションの設定 (ミリ秒)
    }

    /**
     * 指定月分のデータを表示します。
     *
     * @param offsetMonth 現在の年月とのオフセット月
     */
    protected void showMonth(Integer offsetMonth) {

        // offsetMonth is a signed month count from now, so 0 is the current month and -2 is two
        // months back. The same calendar drives the query range, the header date and the axis
        // bounds.
        Calendar calendar = DateUtils.getCalendarAfterMonths(offsetMonth);
        ArrayList<Score> resultList = new ArrayList<Score>();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        Entry thisTimeEntry = null;

        // If listScores throws, resultList and entries keep the empty lists set above and
        // thisTimeEntry stays null. The error dialog is shown and the rest of the method still
        // runs, so the chart is drawn without points and the not-found text appears.
        try {
            // データ検索
            String firstDayOfMonth = DateUtils.formatFirstDayOfMonth(calendar, "yyyy-MM-dd");
            String lastDayOfMonth = DateUtils.formatLastDayOfMonth(calendar, "yyyy-MM-dd");
            // The month's first and last day, both as yyyy-MM-dd text, bound the query together
            // with the difficulty.
            resultList = recordStore.listScores(1, difficulty, firstDayOfMonth, lastDayOfMonth);
            // グラフエントリ作成
            entries = ChartUtils.createMonthEntries(calendar, resultList);
            // 今回ゲームの結果をエントリとして作成
            thisTimeEntry = ChartUtils.createEntry(calendar, playResult);
        } catch (AppException e) {
            DialogUtils.showErrorDialog(this, e.getErrorMessage(getApplicationContext()));
        }

        // タイトル表示
        String title = "";
        // difficulty is unboxed here, so it must be non-null. Any value other than 1, 2 or 3
        // leaves the title empty.
        if(difficulty == 1) {
            title = getString(R.string.memory_easy);
        }
        else if(difficulty == 2) {
            title = getString(R.string.memory_normal);
        }
        else if(difficulty == 3) {
            title = getString(R.string.memory_hard);
        }
        ((TextView)findViewById(R.id.graph_title_text_view)).setText(title);

        // 日付表示
        ((TextView)findViewById(R.id.header_date_text_view)).setText(DateUtils.formatCalendar(calendar, TimeZone.getDefault(), getString(R.string.year_month_format)));

        // 前月データ表示
        ((ImageView)findViewById(R.id.prev_month_image_view)).setOnClickListener(prevMonthListener);

        // 翌月データ表示
        ImageView nextImageView = (ImageView)findViewById(R.id.next_month_image_view);
        // Both arrows get their listeners again on every call; each call replaces the previous one
        // with the same listener field.
        nextImageView.setOnClickListener(nextMonthListener);

        // 翌月ボタン押下不可設定（翌月無しの場合は非表示にする）
        if(monthOffset >= 0)
            nextImageView.setVisibility(View.INVISIBLE);
        else
            nextImageView.setVisibility(View.VISIBLE);

        // 折れ線グラフ描画
        drawChart(entries, thisTimeEntry, ChartUtils.getDefaultScale(calendar),
                ChartUtils.getMonthMaxDays(calendar),
                ChartUtils.getAxisMinStep10(entries, thisTimeEntry),
                ChartUtils.getAxisMaxStep10(entries, thisTimeEntry));

        // データが１件もない場合は表示する
        TextView notFoundText = (TextView)findViewById(R.id.score_not_found_text_view);
        // The test uses resultList, not entries, because drawChart adds a placeholder to an empty
        // entries list. After drawChart returns, entries is never empty.
        if(resultList.size() == 0)
            notFoundText.setVisibility(View.VISIBLE);
        else
            notFoundText.setVisibility(View.INVISIBLE);
    }

    /**
     * ヘッダ部のコイン数の表示を更新します。
     */
    protected void updateCoinCount(){
        // 保有コイン数を設定
        int coin = CoinManager.getCoins(getApplicationContext());
        // Reads the stored total on each call, so coins changed on other screens show once this
        // screen resumes. coinText must already have been found in onCreate.
        coinText.setText(String.valueOf(coin));
    }

    /*
     * (非 Javadoc)
     * シーンを初期化します。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全画面表示にする
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 音量を操作する対象のストリームの指定
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // シーンcontentマッピング設定
        setContentView(R.layout.memory_graph);

        // 広告表示初期化
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        // 呼出元からの引数（ゲーム結果含む）を取得
        Bundle args = getIntent().getExtras();
        // Both values must be in place before showMonth below, which unboxes difficulty and turns
        // playResult into the red current-score entry.
        this.difficulty = GraphArgsExtras.getDifficultyId(args);
        this.playResult = GraphArgsExtras.getCurrentScoreEntity(args);
        // オフセット月を０（現在の月）とする
        this.monthOffset = 0;

        // レコード登録/参照サービス利用開始
        recordStore = new ScoreService(getApplicationContext());

        // コイン数を表示するテキスト
        this.coinText = (TextView) findViewById(R.id.toolbar_coin_num_text);

        LinearLayout backButton = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        // Pressing the toolbar back area closes the screen through backListener.
        backButton.setOnClickListener(backListener);

        // 現在の月のデータを表示
        showMonth(this.monthOffset);

        // 広告表示
        AdView adView = (AdView) findViewById(R.id.ad_view);
        // The request is built only after MobileAds.initialize above has run and after
        // setContentView has put ad_view in place.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // 難易度ID別のコンテンツ表示（選択）イベントログ送信
        AnalyticsLogger log = new AnalyticsLogger(getApplicationContext());
        // Sent once per creation of the screen, with the difficulty read from the extras.
        log.logContentSelect(this, difficulty);
    }

    /*
     * (非 Javadoc)
     * シーンが非表示状態から復帰したときに呼び出されます。
     */
    @Override
    public void onResume() {
        // onResume also runs right after onCreate, so the coin count appears on first display as
        // well as after returning from another screen.
        super.onResume();

        // ヘッダ部のコイン数の表示を更新します。
        updateCoinCount();
    }
}
