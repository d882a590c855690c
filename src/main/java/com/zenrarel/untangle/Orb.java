/*
 * Holds one orb's game state: a Coordinates object created with the orb and never replaced, the
 * list of connected nodes, and two flags. The getters hand back the live Coordinates and the live
 * list. Changes made through them therefore change the orb itself.
 */
package com.zenrarel.untangle;

import java.util.ArrayList;

/**
 * One orb of the game: its coordinates, the orbs it is connected to and its drag and hint state.
 */
public class Orb {

	/**
	 * Coordinates is an inner class, so each instance belongs to an Orb, as this field creates it.
	 */
	private Coordinates coordinates = new Coordinates();
	/**
	 * Null until setConnectedNodes is called; the list is stored as given, so the caller and the
	 * orb share it.
	 */
	private ArrayList<Integer> connectedNodes;
	private boolean chosenOne = false;
	private boolean hasReachedDestination = false;

	public Coordinates getCoordinates() {
		return coordinates;
	}

	public ArrayList<Integer> getConnectedNodes() {
		return connectedNodes;
	}

	public void setConnectedNodes(ArrayList<Integer> connectedNodes) {
		this.connectedNodes = connectedNodes;
	}

	public boolean isChosenOne() {
		return chosenOne;
	}

	public void setChosenOne(boolean chosenOne) {
		this.chosenOne = chosenOne;
	}

	public boolean isHasReachedDestination() {
		return hasReachedDestination;
	}

	public void setHasReachedDestination(boolean hasReachedDestination) {
		this.hasReachedDestination = hasReachedDestination;
	}

	/**
	 * Top-left position of the orb in pixels, with its solved, original (starting) and last
	 * (saved before a hint) positions.
	 */
	public class Coordinates {
		/**
		 * All eight values start at 0, and each setter stores its value as given with no bounds
		 * check.
		 */
		private int x;
		private int y;
		private int solvedx;
		private int solvedy;
		private int originalx;
		private int originaly;
		private int lastx;
		private int lasty;

		public int getX() {
			return x;
		}

		public void setX(int value) {
			x = value;
		}

		public int getY() {
			return y;
		}

		public void setY(int value) {
			y = value;
		}

		public int get_solvedx() {
			return solvedx;
		}

		public void set_solvedx(int value) {
			solvedx = value;
		}

		public int get_solvedy() {
			return solvedy;
		}

		public void set_solvedy(int value) {
			solvedy = value;
		}

		public int get_originalx() {
			return originalx;
		}

		public void set_originalx(int value) {
			originalx = value;
		}

		public int get_originaly() {
			return originaly;
		}

		public void set_originaly(int value) {
			originaly = value;
		}

		public int get_lastx() {
			return lastx;
		}

		public void set_lastx(int value) {
			lastx = value;
		}

		public int get_lasty() {
			return lasty;
		}

		public void set_lasty(int value) {
			lasty = value;
		}
	}
}
