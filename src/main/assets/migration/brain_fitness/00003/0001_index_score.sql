CREATE INDEX IF NOT EXISTS idx_score_game_difficulty_date ON score (game_id, difficulty_id, score_date)
