package com.norvolin.android.brainfitness.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScoreDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static ArrayList<String> columns(SQLiteDatabase db, String table) {
        ArrayList<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            names.add(c.getString(1));
        }
        c.close();
        return names;
    }

    /**
     * Counts schema objects of a type, such as index, with a given name; object names are unique
     * in SQLite, so the result is 1 when the object exists and 0 when it does not.
     */
    private static int count(SQLiteDatabase db, String type, String name) {
        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type=? AND name=?",
                new String[]{type, name});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void onCreateRunsTheFourMigrationFolders() {
        // Opening a fresh database runs onCreate, which applies every folder and leaves the
        // version at 4.
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        assertEquals(4, db.getVersion());
        String[] expected = {"id", "game_id", "difficulty_id", "score", "score_date",
                "gmt_created_at", "gmt_updated_at"};
        for (String table : new String[]{"score", "best_score"}) {
            ArrayList<String> names = columns(db, table);
            // Equal counts, together with every expected name being present, mean each table has
            // exactly these seven columns.
            assertEquals(table, expected.length, names.size());
            for (String column : expected) {
                assertTrue(table + "." + column, names.contains(column));
            }
        }
        assertEquals(1, count(db, "index", "idx_score_game_difficulty_date"));
        assertEquals(1, count(db, "index", "idx_best_score_game_difficulty"));
        db.close();
    }

    @Test
    public void onUpgradeRunsOnlyTheFoldersAfterTheOldVersion() {
        // A null path gives an in-memory database. It is pre-built with both tables already
        // present, so only the folders after version 2 may run, and they add the two indexes
        // checked below.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE score (id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER,"
                + " difficulty_id INTEGER, score REAL, score_date TEXT, gmt_created_at TEXT,"
                + " gmt_updated_at TEXT)");
        db.execSQL("CREATE TABLE best_score (id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER,"
                + " difficulty_id INTEGER, score REAL, score_date TEXT, gmt_created_at TEXT,"
                + " gmt_updated_at TEXT)");
        // Folders 00001 and 00002 would fail on the existing tables and roll everything back.
        new DatabaseHelper(context).onUpgrade(db, 2, 4);
        assertEquals(1, count(db, "index", "idx_score_game_difficulty_date"));
        assertEquals(1, count(db, "index", "idx_best_score_game_difficulty"));
        db.close();
    }

    @Test
    public void scoresAreSavedUpdatedFoundAndListedByDate() throws Exception {
        ScoreService service = new ScoreService(context);
        Score first = new Score(9, 2, 21.5f, "2026-12-01");
        service.saveScore(first);
        // saveScore writes the generated row id back into the object it was given.
        assertNotNull(first.getId());
        assertTrue(first.getId() > 0);
        service.saveScore(new Score(9, 2, 30f, "2026-12-03"));
        service.saveScore(new Score(9, 2, 40f, "2026-11-30"));
        service.saveScore(new Score(9, 3, 50f, "2026-12-02"));
        service.saveScore(new Score(8, 2, 60f, "2026-12-02"));

        Score found = service.findScore(9, 2, "2026-12-01");
        assertEquals(first.getId(), found.getId());
        assertEquals(21.5f, found.getScore(), 0f);
        assertNotNull(found.getCreatedAt());
        // No row matches: the other rows saved for that day belong to difficulty 3 or to game 8.
        assertNull(service.findScore(9, 2, "2026-12-02"));

        // Saving a found row again updates it in place.
        found.setScore(19f);
        service.saveScore(found);
        assertEquals(19f, service.findScore(9, 2, "2026-12-01").getScore(), 0f);

        // The range is inclusive, limited to the game and difficulty, in date order.
        ArrayList<Score> month = service.listScores(9, 2, "2026-12-01", "2026-12-31");
        // Of the three rows for game 9 and difficulty 2, the one dated a day before the range
        // starts is left out. The first row returned carries the updated 19.
        assertEquals(2, month.size());
        assertEquals("2026-12-01", month.get(0).getScoreDate());
        assertEquals(19f, month.get(0).getScore(), 0f);
        assertEquals("2026-12-03", month.get(1).getScoreDate());
    }

    @Test
    public void bestScoreIsOneRowPerGameAndDifficulty() throws Exception {
        BestScoreService service = new BestScoreService(context);
        // findBestScore returns null when no row exists yet for the game and difficulty.
        assertNull(service.findBestScore(10, 1));
        service.saveBestScore(new BestScore(10, 1, 12f, "2026-12-01"));
        service.saveBestScore(new BestScore(10, 2, 99f, "2026-12-01"));

        BestScore best = service.findBestScore(10, 1);
        assertEquals(12f, best.getScore(), 0f);
        best.setScore(8f);
        best.setScoreDate("2026-12-05");
        service.saveBestScore(best);

        BestScore again = service.findBestScore(10, 1);
        // The id is unchanged after saving a found row, so the save updated it in place; the
        // difficulty 2 row keeps its 99.
        assertEquals(best.getId(), again.getId());
        assertEquals(8f, again.getScore(), 0f);
        assertEquals("2026-12-05", again.getScoreDate());
        assertEquals(99f, service.findBestScore(10, 2).getScore(), 0f);
    }
}
