CREATE INDEX IF NOT EXISTS idx_best_score_game_difficulty ON best_score (game_id, difficulty_id)
