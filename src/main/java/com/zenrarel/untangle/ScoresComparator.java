package com.zenrarel.untangle;

import java.util.Comparator;

public class ScoresComparator implements Comparator<LeaderBoardScores> {


	@Override
	public int compare(LeaderBoardScores player1, LeaderBoardScores player2) {
		
		Double scoreLevelRank1 = Double.valueOf(player1.getPlayerScore());
		Double scoreLevelRank2 = Double.valueOf(player2.getPlayerScore());
		
		 if (scoreLevelRank1 > scoreLevelRank2)
	            return -1;
	        else if (scoreLevelRank1 < scoreLevelRank2)
	            return 1;
		
	        return 0;
	}

}
