/*
 * Shows a line chart of one month of focus scores for one difficulty, with the score passed in by
 * the launching intent drawn as its own highlighted point. onCreate reads the difficulty and that
 * score from the intent extras, creates the ScoreService and calls showMonth with offset 0.
 * showMonth queries the month's records, turns them into chart entries through ChartUtils, sets
 * the title, month header and arrow buttons, then hands everything to drawChart, which rebuilds
 * the chart's data sets. The arrows shift the shared monthOffset field by one and call showMonth
 * again, and onResume refreshes the toolbar coin count.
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

import com.github.mikephil.charting.components.XAxis;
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

public class FocusGraphActivity extends AppCompatActivity {
    private TextView coinNumView = null;
    private Integer difficulty = null;
    /**
     * Score passed in through the intent extras; showMonth turns it into the separate highlighted
     * point for whichever month is shown.
     */
    private Score focusRecord = null;
    /**
     * Month offset passed to DateUtils.getCalendarAfterMonths; starts at 0 and only the arrow
     * listeners change it, by one per click.
     */
    private Integer monthOffset = 0;
    private ScoreService scoreRepository = null;
    private LineChart chart = null;

    /**
     * Rebuilds both data sets on every call, so it is safe to call again when the month changes;
     * the axis bounds come from the caller.
     */
    private void drawChart(ArrayList<Entry> entries, Entry thisTimeScore, float minLblX, float maxLblX, float minLblY, float maxLblY) {
        chart = (LineChart) findViewById(R.id.line_chart);
        chart.setDrawGridBackground(true);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(true);
        chart.getLegend().setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        chart.getLegend().setTextSize(12F);

        // X轴
        XAxis xl = chart.getXAxis();
        xl.enableGridDashedLine(10F, 10F, 0);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        xl.setAxisMinimum(minLblX);
        xl.setAxisMaximum(maxLblX);
        // The cast applies before the division, so a 31-day maximum gives 31 / 2 = 15 labels and
        // 28 gives 14.
        xl.setLabelCount((int)maxLblX / 2);
        xl.setTextSize(12F);

        // Y 轴
        com.github.mikephil.charting.components.YAxis leftAxis = chart.getAxisLeft();
        com.github.mikephil.charting.components.YAxis rightAxis = chart.getAxisRight();
        leftAxis.setAxisMinimum(minLblY);
        leftAxis.setAxisMaximum(maxLblY);
        leftAxis.enableGridDashedLine(10F, 10F, 0);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        leftAxis.setTextSize(12F);
        leftAxis.setDrawLimitLinesBehindData(true);
        rightAxis.setEnabled(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // 取得最佳分数集合
        // 如果在记录是0件的情况下
        // 必须要追加一条一天都没有的数据
        if (entries.size() == 0) {
            // Adds a placeholder point at (-1, -1) so the data set is never built from an empty
            // list; this mutates the caller's list, but the axis bounds were computed before it
            // was added.
            entries.add(new Entry(-1F, -1F, null, null));
        }
        LineDataSet monthSet = new LineDataSet(entries, getString(R.string.best_score_of_the_day));
        monthSet.setDrawIcons(false);
        monthSet.setColor(ContextCompat.getColor(getApplicationContext(), R.color.line_chart_line_color));
        monthSet.setCircleColor(ContextCompat.getColor(getApplicationContext(), R.color.line_chart_circle_color));
        monthSet.setLineWidth(3.0F);
        monthSet.setCircleRadius(7.0F);
        monthSet.setDrawCircleHole(false);
        // A text size of 0 keeps the per-point value labels from showing.
        monthSet.setValueTextSize(0F);
        monthSet.setDrawFilled(false);
        monthSet.setFormLineWidth(1.0F);
        monthSet.setFormLineDashEffect(new DashPathEffect(new float[] {
            10, 5
        }, 0));
        monthSet.setFormSize(15F);
        dataSets.add(monthSet);

        // 当天分数一项
        // 只有传入今天分数的条件下才绘制
        if (thisTimeScore != null) {
            // A one-point set in light red, added only when showMonth produced an entry for the
            // passed-in score; it is null after a load error.
            LineDataSet todaySet = new LineDataSet(new ArrayList<>(), getString(R.string.this_time_score));
            todaySet.addEntry(thisTimeScore);
            todaySet.setDrawIcons(false);
            todaySet.setColor(ContextCompat.getColor(getApplicationContext(), R.color.light_red));
            todaySet.setCircleColor(ContextCompat.getColor(getApplicationContext(), R.color.light_red));
            todaySet.setLineWidth(3.0F);
            todaySet.setCircleRadius(5.0F);
            todaySet.setDrawCircleHole(false);
            todaySet.setValueTextSize(0F);
            todaySet.setDrawFilled(false);
            todaySet.setFormLineWidth(1.0F);
            todaySet.setFormLineDashEffect(new DashPathEffect(new float[] {
                10, 5
            }, 0));
            todaySet.setFormSize(15F);
            dataSets.add(todaySet);
        }

        // 如果已经有绘制的图片了，则重新绘制
        if (chart.getData() != null) {
            // Clears the previous month's data before new data is set, so a month change does not
            // draw over the old lines.
            chart.clear();
        }

        // 创建曲线数据对象
        LineData lineData = new LineData(dataSets);
        chart.setData(lineData);

        // notifyDataSetChanged makes the chart recompute from the new data before invalidate
        // redraws it; animateX then animates the redraw over 500 ms.
        chart.notifyDataSetChanged();
        chart.invalidate();
        chart.animateX(500);
    }

    protected void showMonth(Integer monthOffset) {
        // 今天分数的图表点
        Entry todayEntry = null;
        // 符合条件的记录
        ArrayList<Score> records = new ArrayList<>();
        // 图形点集合
        ArrayList<Entry> monthValues = new ArrayList<>();
        // 得到对应月份的时间对象
        Calendar monthCalendar = DateUtils.getCalendarAfterMonths(monthOffset);

        try {
            // 得到月份的第一天
            String firstDay = DateUtils.formatFirstDayOfMonth(monthCalendar, "yyyy-MM-dd");
            // 得到月份的最后一天
            String lastDay = DateUtils.formatLastDayOfMonth(monthCalendar, "yyyy-MM-dd");
            // 取得从本月的第一天到最后一天的所有记录
            // 取得符合条件的的记录
            records = scoreRepository.listScores(Integer.valueOf(3), difficulty, firstDay, lastDay);
            // 取得月份有记录的图表点
            monthValues = ChartUtils.createMonthEntries(monthCalendar, records);
            // 取得今天的值
            todayEntry = ChartUtils.createEntry(monthCalendar, focusRecord);
        } catch (AppException e) {
            // 在取得记录时报错
            DialogUtils.showErrorDialog(this, e.getErrorMessage(getApplicationContext()));
            // If the exception comes from listScores, records and monthValues stay the empty lists
            // created above, so the chart shows only the placeholder point.
            todayEntry = null;
        }

        // 设置一下标题
        String title = "";
        // difficulty is unboxed here, so it must be non-null; any value other than 1, 2 or 3
        // leaves the title empty.
        if (difficulty == 1) {
            title = getString(R.string.focus_easy);
        }
        else if (difficulty == 2) {
            title = getString(R.string.focus_normal);
        }
        else if (difficulty == 3) {
            title = getString(R.string.focus_hard);
        }
        TextView titleView = (TextView) findViewById(R.id.graph_title_text_view);
        titleView.setText(title);

        // 设置显示月份
        ((TextView) findViewById(R.id.header_date_text_view)).setText(DateUtils.formatCalendar(monthCalendar, TimeZone.getDefault(), getString(R.string.year_month_format)));

        // 上个月按钮的处理
        ImageView prevMonthView = (ImageView) findViewById(R.id.prev_month_image_view);
        prevMonthView.setOnClickListener(prevMonthListener);
        // 下个月按钮的处理
        ImageView nextMonthView = (ImageView) findViewById(R.id.next_month_image_view);
        nextMonthView.setOnClickListener(nextMonthListener);
        // The next arrow is hidden once the offset reaches 0, and an invisible view takes no
        // clicks, so the arrows never move the offset above 0.
        if (this.monthOffset >= 0) {
            nextMonthView.setVisibility(View.INVISIBLE);
        }
        else {
            nextMonthView.setVisibility(View.VISIBLE);
        }

        // 只显示一个月的图表
        drawChart(monthValues, todayEntry, ChartUtils.getDefaultScale(monthCalendar), ChartUtils.getMonthMaxDays(monthCalendar), ChartUtils.getAxisMinStep2(monthValues, todayEntry), ChartUtils.getAxisMaxStep2(monthValues, todayEntry));

        // 根据数据数量，如果没记录则显示没有记录了的消息
        TextView notFoundView = (TextView)findViewById(R.id.score_not_found_text_view);
        // Uses the query result rather than the chart entries, so the message still shows even
        // though drawChart added a placeholder point.
        if (records.size() == 0) {
            // 显示没有记录的信息
            notFoundView.setVisibility(View.VISIBLE);
        }
        else {
            // 信息隐藏
            notFoundView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from onResume, so the count is reread after another screen changes it; coinNumView is
     * already set because onCreate always runs first.
     */
    protected void updateCoinCount() {
        int numOfCoin = CoinManager.getCoins(getApplicationContext());
        coinNumView.setText(String.valueOf(numOfCoin));
    }

    // 返回键按下了
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            finish();
        }
    };

    // 上一个月的按钮被点击
    private View.OnClickListener prevMonthListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Changes the shared field first, then redraws that month; the next-month listener
            // mirrors this with an increment.
            monthOffset--;
            showMonth(monthOffset);
        }
    };

    // 下一个月的按钮被点击
    private View.OnClickListener nextMonthListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            monthOffset++;
            showMonth(monthOffset);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.focus_graph);

        // 初始化admob
        com.google.android.gms.ads.MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        // 取得导入的参数
        Bundle parameters = getIntent().getExtras();
        // 根据难易度
        difficulty = DifficultyScoreExtras.getDifficultyId(parameters);
        // 当前得分对象
        focusRecord = DifficultyScoreExtras.getCurrentScoreEntity(parameters);
        // 初始化月份
        monthOffset = 0;

        // 实例化得分管理对象
        scoreRepository = new ScoreService(getApplicationContext());

        // 得到硬币数的图层
        coinNumView = (TextView) findViewById(R.id.toolbar_coin_num_text);

        // 返回按钮的消息处理器设置
        LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(backClickListener);

        // 显示月份
        showMonth(monthOffset);

        AdView mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Logs which difficulty's graph was opened.
        new AnalyticsLogger(getApplicationContext()).logContentSelect(this, difficulty);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCoinCount();
    }
}
