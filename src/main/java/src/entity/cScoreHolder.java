package src.entity;

import java.util.Comparator;

/**
 * Holds one score row's player name, score and label style. compare orders rows by ascending
 * score.
 */
public class cScoreHolder implements Comparator<cScoreHolder> {
	public String playerName;
	public int score;
	public String labelStyle;
	
	public cScoreHolder(String playerName, int score, String labelStyle ) {
		this.playerName = playerName;
		this.score = score;
		this.labelStyle = labelStyle;
	}
	
	@Override
	public int compare(cScoreHolder first, cScoreHolder second) {
		return first.score - second.score;
	}

}
