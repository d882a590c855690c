/*
 * Sorts leaderboard entries by score in descending order, converting each player's score to a
 * Double so higher values come first and equal ones tie.
 */
package com.zenrarel.untangle;

import java.util.Comparator;

public class ScoresComparator implements Comparator<LeaderBoardScores> {


	@Override
	public int compare(LeaderBoardScores player1, LeaderBoardScores player2) {
		
		Double score1 = Double.valueOf(player1.getPlayerScore());
		Double score2 = Double.valueOf(player2.getPlayerScore());
		
		 if (score1 > score2)
	            return -1;
	        else if (score1 < score2)
	            return 1;
		
	        return 0;
	}

}
