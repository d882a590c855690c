package com.zenrarel.untangle;

/**
 * One leaderboard row. All values are kept as the text the score server sent (the position is
 * set by Leaderboard after sorting).
 */
public class LeaderBoardScores {

	private String playerScore;
	private String playerName;
	private String playerPlatform;
	private String playerPosition;

	public String getPlayerScore() {
		return playerScore;
	}

	public void setPlayerScore(String playerScore) {
		this.playerScore = playerScore;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public String getPlayerPlatform() {
		return playerPlatform;
	}

	public void setPlayerPlatform(String playerPlatform) {
		this.playerPlatform = playerPlatform;
	}

	public String getPlayerPosition() {
		return playerPosition;
	}

	public void setPlayerPosition(String playerPosition) {
		this.playerPosition = playerPosition;
	}
}
