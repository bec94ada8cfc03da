CREATE TABLE best_score (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    game_id INTEGER,
    difficulty_id INTEGER,
    score REAL,
    score_date TEXT,
    gmt_created_at TEXT,
    gmt_updated_at TEXT
)
