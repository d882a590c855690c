/*
 * Runs an untangle puzzle on a SurfaceView. setup builds a list of orbs and their connection lists
 * for arcade, challenge or demo play. Touch events on the UI thread drag one orb at a time and run
 * a crossing check after each release. A GameThread repeatedly draws the board and, in the hint
 * state, slides orbs one by one toward their solved positions before restoring the player's
 * layout. The GameThread constructor must run before setup, because it loads the bitmaps and
 * paints and computes gameWidth and gameHeight, which setup reads. Both threads share the nodes
 * list and the static counters, and the game state is read from Untangle.
 */
package com.zenrarel.untangle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * The surface callbacks start the render thread when the surface appears and stop and join it when
 * the surface goes away.
 */
class GameLayout extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Replaced in surfaceCreated after a pause, since a Java Thread object can be started only
	 * once.
	 */
	private GameThread _thread;

	long screenWidth;
	long screenHeight;
	/**
	 * Playable area, computed in the GameThread constructor as the screen size minus nodeRadius
	 * and a bottom band; random placement and grid scaling use it.
	 */
	long gameWidth;
	long gameHeight;

	/**
	 * An orb's index in this list is the id that other orbs' connection lists refer to.
	 */
	private ArrayList<Orb> nodes = new ArrayList<Orb>();

	/**
	 * These defaults are overwritten with the orb bitmap size in the GameThread constructor; a
	 * top-left coordinate plus nodeRadius gives the point where lines attach.
	 */
	int nodeWidth = 50;
	int nodeHeight = 50;
	int nodesCount = 3;
	float nodeRadius = 16;

	private Bitmap bitmapOrg;
	private Bitmap bitmapPurple;
	private Bitmap bitmapHome;
	private Bitmap orbRing;
	/**
	 * Set true once the hint code has copied the current positions into the last-x/last-y slots,
	 * so later hint frames do not overwrite them.
	 */
	public static boolean lastXYSaved = false;

	/**
	 * Index of the orb updatePhysics is moving; orbs are animated strictly one after another.
	 */
	public static int solvedNodesCount = 0;
	/**
	 * Frames counted after the hint stop condition fires; physics and the per-frame solve check
	 * run only while it is 0, and at 20 the hint ends.
	 */
	public static int hintModeDelay = 0;

	/**
	 * Challenge mode picks level/5 from this array, so levels 0–4 use the first image; the other
	 * modes pick at random.
	 */
	int[] bgImages = new int[]{R.drawable.level1,R.drawable.level2, R.drawable.level3, R.drawable.level4, R.drawable.level5, R.drawable.level6, R.drawable.level7, R.drawable.level8,R.drawable.level9, R.drawable.level10};

	Paint pBackground;
	Paint pOrb;

	Paint pIntersect;
	Paint pIntersectThick;

	Paint pNotIntersect;
	Paint pNotIntersectThick;

	Paint pBonusRound;

	private Bitmap bitmapBonusOrb;

	boolean isSolved = false;
	/**
	 * A drag applies only every modValue-th ACTION_MOVE event; heights of 500–539 and above 540
	 * use 4, and all other heights keep 6.
	 */
	int modValue = 6;
	int randomImagePos = 0; 
	public static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	/**
	 * True while setup is generating an arcade graph; onDraw hides lines and bonus orbs for game
	 * types 0 and 3 so the render thread never shows a half-built graph.
	 */
	private boolean isConstructingBonusArcadeGame = false;




	/**
	 * Last orb pressed; it stays set after release, and isChosenOne tells whether it is still
	 * being dragged.
	 */
	private Orb currentNode;
	/**
	 * -1 when no drag is active; every move and release branch requires a value other than -1.
	 */
	int selected_imageposition = -1;
	int moveCounter = 0;
	long pOrbAlpha = 100;
	long pInterconnectsAlphaCurrent = 0;
	long pInterconnectsAlphaBase = 0;
	long pInterconnectsAlphaSteps = 25;
	long pInterconnectsAlphaCounter = 1;
	long pInterconnectsAlphaTerminal = 250;
	boolean pInterconnectsAlphaIncrementing = true;
	int counter = 0;
	int hintCounter = 0;
	int showDemoNodeX = 0, showDemoNodeY = 0;
	private int textanim1counter = 0;
	private int bonusAnimCounter = 0;
	private Bitmap bitmapArrow1, bitmapArrow2;
	int drawOrbOnTouchCounter = 0;
	long lastMovedTime;


	/**
	 * Sizes come from the caller; nodesCount is only a request and setup clamps or replaces it by
	 * mode.
	 */
	public GameLayout(Context _context, long _screenWidth, long _screenHeight, int _nodesCount) {

		super(_context);

		try{

			screenWidth = _screenWidth;
			screenHeight = _screenHeight;
			modValue = 6;
			// Selects a smaller drag throttle on taller screens.
			if(screenHeight > 540)modValue = 4;
			else if(screenHeight >= 500 && screenHeight < 540)modValue = 4;

			// adding the callback (this) to the surface holder to intercept events
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);

			// Created before setup because its constructor fills the bitmaps, paints, node size
			// and game area that setup uses.
			_thread = new GameThread(getHolder(), this);
			setup(_nodesCount);
			setFocusable(true);
		}catch(Exception e){
		}

	}




	/**
	 * Reads only the image bounds first, then doubles the sample size while both halved sides stay
	 * at least 320. For example, 1280x960 gives scale 2, so the image decodes to 640x480, because
	 * halving again would make the height 240. Returns null if decoding throws.
	 */
	private Bitmap decodeResource(int id_){

		Bitmap b = null;
		
		try{
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), id_, o);
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;

			while (true) {

				if (width_tmp / 2 < 320
						|| height_tmp / 2 < 320)
					break;

				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			b = BitmapFactory.decodeResource(getResources(), id_, o2);
			
		}catch(Exception e){
		}
		
		return b;
		
	}

	
	/**
	 * Resets per-game state, chooses the node count and background for the current game type,
	 * builds positions and connections, saves each orb's starting position and switches to the
	 * in-progress state. Any exception is printed and leaves the board partly built.
	 */
	public void setup(int _nodesCount){

		try{

			// Only challenge games are counted.
			if(Untangle.gameType == 1)Untangle.gamesCount++;//Incrementing games count
			Untangle.hasUsedSolution = false;
			Untangle.mPlayerMoves = 0;

			solvedNodesCount = 0;
			isSolved = false;
			pOrbAlpha = 100;
			pInterconnectsAlphaCurrent = 0;
			pInterconnectsAlphaBase = 0;
			pInterconnectsAlphaSteps = 25;
			pInterconnectsAlphaCounter = 1;
			pInterconnectsAlphaTerminal = 250;

			// Arcade types 0 and 3 use a random background and clamp the request to 6..15, so 4
			// becomes 6 and 20 becomes 15.
			if(Untangle.gameType == 0 || Untangle.gameType == 3){//arcade


				Random randomGenerator = new Random();

				randomImagePos = randomGenerator.nextInt(bgImages.length);
				
				if(_nodesCount > 15)nodesCount = 15;
				else if(_nodesCount <= 5)nodesCount = 6;
				else nodesCount = _nodesCount;

			}
			else if(Untangle.gameType == 1){		


				// Challenge levels come from Global tables; level 12 uses background 12/5 = 2 and
				// alpha entry 12 % 5 = 2. pBackground exists only because the GameThread
				// constructor already ran.
				nodesCount = Global.nodesChallenge[Untangle.mPlayerLevel].length;
				randomImagePos = Untangle.mPlayerLevel/5;
				pBackground.setAlpha(Global.alphasChallenge[Untangle.mPlayerLevel % 5]);

			}
			else if(Untangle.gameType == 2){

				Random randomGenerator = new Random();

				nodesCount = Global.nodesDemo[Untangle.mPlayerLevel].length;
				randomImagePos = randomGenerator.nextInt(bgImages.length);
			}

			// An Exception triggers one retry after a garbage-collection request; an Error leaves
			// bitmapHome unchanged, and onDraw skips a null background.
			try{
				bitmapHome = BitmapFactory.decodeResource(getResources(), bgImages[randomImagePos]);
			}catch(Exception e){
				System.gc();
				bitmapHome = BitmapFactory.decodeResource(getResources(), bgImages[randomImagePos]);
			}catch(Error e){

			}

			Random randomGenerator = new Random();
			Boolean maxIntersectionsReached = false;
			if(Untangle.gameType == 0 || Untangle.gameType == 3){

				// Hides the graph from the render thread until the loop below accepts one.
				isConstructingBonusArcadeGame = true;
				int maxCounter = 0;
				// Each pass builds a crossing-free graph, scrambles it and measures how tangled it
				// became; the pass is accepted once enough crossings appear or the pass limit
				// below is hit.
				while(true){//for arcade
					nodes.clear();

					//create random points
					for (int i = 0; i < nodesCount; i++) { 

						Orb graphic = new Orb(); 

						// set random position of image on screen
						//But lets be inside the screen
						int randomX = randomGenerator.nextInt((int) gameWidth - nodeWidth); 
						int randomY = randomGenerator.nextInt((int) gameHeight - nodeHeight); 
						graphic.getCoordinates().setX(randomX);
						graphic.getCoordinates().setY(randomY);

						graphic.getCoordinates().set_solvedx(randomX);
						graphic.getCoordinates().set_solvedy(randomY);
						nodes.add(graphic);
					}
					
					//Connecting nodes
					for (int i = 0; i < nodesCount; i++) { 
					
						Orb graphic = nodes.get(i);
						ArrayList< Integer > connectedNodes = new ArrayList<Integer>();
						for (int j = i; j < nodesCount; j++) {
							
							if(i==j)continue;
							
							connectedNodes.add(j);//testing adding
							// The list is attached before the check so checkForAnyIntersections
							// sees the tentative edge.
							graphic.setConnectedNodes(connectedNodes);

							int totalIntersections = checkForAnyIntersections();
							if(totalIntersections != 0){
								// Drops the tentative edge j because it crossed an existing one.
								connectedNodes.remove(connectedNodes.size()-1);//this results in just skipping adding j'th node.
							}

						}

						graphic.setConnectedNodes(connectedNodes);

					}


					//reposition randomly
					for (int i = 0; i < nodesCount; i++) { 

						Orb graphic = nodes.get(i);

						// set random position of image on screen
						int randomX = randomGenerator.nextInt((int) gameWidth - nodeWidth); 
						int randomY = randomGenerator.nextInt((int) gameHeight - nodeHeight); 
						graphic.getCoordinates().setX(randomX);
						graphic.getCoordinates().setY(randomY);
					}

					int intersections = checkForTotalIntersections();
					
					// The raw sum counts each crossing from both segments and is divided by 8
					// before the thresholds below.
					intersections /= 2*4;
					
					// Threshold: the table entry for this node count divided by 50, capped at 30.
					// An entry of 2000 gives 40, capped to 30. Entries below 10 instead need half
					// the entry, so 6 needs 3, and an entry of 1 needs exactly 1.
					int maxPossbileIntersections = (Global.nodesArcadeIntersections[nodesCount]/50);
					if(maxPossbileIntersections > 30)maxPossbileIntersections = 30;
					
					if(Global.nodesArcadeIntersections[nodesCount] < 10){
						
						if(Global.nodesArcadeIntersections[nodesCount] == 1){
							
							if(intersections == 1)maxIntersectionsReached = true;
							
						}else if(intersections >= (Global.nodesArcadeIntersections[nodesCount])/2){
							
							maxIntersectionsReached = true;
															
						}
						
					}else if(intersections >= maxPossbileIntersections){
						
						maxIntersectionsReached = true;
							
						
					}
					
					// Guarantees termination: at 10 or more nodes the first pass is accepted, and
					// at 6–9 nodes the fourth pass is, since maxCounter is 3 there.
					if(maxCounter == 3 && nodesCount >= 6)maxIntersectionsReached = true;
					else if(nodesCount >= 10)maxIntersectionsReached = true;

					maxCounter++;

					if(maxIntersectionsReached){//break only if we have realized possible intersections

						// Lets onDraw show the finished graph.
						isConstructingBonusArcadeGame = false;

						break;
					}

				}
			}
			else if(Untangle.gameType == 1){			

				// Start and solved positions come from Global tables on a 20-unit grid scaled to
				// the game area; x = 10 with gameWidth 464 gives 232.
				while(true){//for challenge


					nodes.clear();

					for (int i = 0; i < nodesCount; i++) { 

						Orb graphic = new Orb();

						ArrayList< Integer > connectedNodes = new ArrayList<Integer>();
						for(int j=0;j<Global.nodesChallengeConnects[Untangle.mPlayerLevel][i].length;j++){
							connectedNodes.add(Global.nodesChallengeConnects[Untangle.mPlayerLevel][i][j]);
						}
						graphic.setConnectedNodes(connectedNodes);

						graphic.getCoordinates().setX((int)(Global.nodesChallenge[Untangle.mPlayerLevel][i][0]*gameWidth/20));
						graphic.getCoordinates().setY((int)(Global.nodesChallenge[Untangle.mPlayerLevel][i][1]*gameHeight/20));

						graphic.getCoordinates().set_solvedx((int)(Global.nodesSolvedChallenge[Untangle.mPlayerLevel][i][0]*gameWidth/20));
						graphic.getCoordinates().set_solvedy((int)(Global.nodesSolvedChallenge[Untangle.mPlayerLevel][i][1]*gameHeight/20));

						nodes.add(graphic);
					}

					// The loop always runs exactly one pass.
					break;//Special for Challenge Mode
				}

			}
			else if(Untangle.gameType == 2){//Demo


				// Demo levels take positions and connections from Global tables, and orb 0's start
				// is kept in showDemoNodeX/Y.
				while(true){//for demo

					nodes.clear();

					for (int i = 0; i < nodesCount; i++) { 

						Orb graphic = new Orb(); 

						ArrayList< Integer > connectedNodes = new ArrayList<Integer>();
						for(int j=0;j<Global.nodesDemoConnects[Untangle.mPlayerLevel][i].length;j++)
							connectedNodes.add(Global.nodesDemoConnects[Untangle.mPlayerLevel][i][j]);
						graphic.setConnectedNodes(connectedNodes);
						graphic.getCoordinates().setX((int)(Global.nodesDemo[Untangle.mPlayerLevel][i][0]*gameWidth/20));
						graphic.getCoordinates().setY((int)(Global.nodesDemo[Untangle.mPlayerLevel][i][1]*gameHeight/20));

						if(i == 0){
							showDemoNodeX = graphic.getCoordinates().getX();
							showDemoNodeY = graphic.getCoordinates().getY();
						}

						nodes.add(graphic); 
					}

					break;
				}		

			}

			//Setting original values of each orb
			for (int i = 0; i < nodesCount; i++) { 

				Orb graphic = nodes.get(i); 

				graphic.getCoordinates().set_originalx(graphic.getCoordinates().getX()); 
				graphic.getCoordinates().set_originaly(graphic.getCoordinates().getY());
			}


			// Only in the in-progress state does touch input move orbs.
			Untangle.mGameState = Untangle.GAME_STATE_INPROGRESS;


		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Always returns true, so the view keeps receiving the move and up events of a gesture it
	 * started.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		try{
			if (Untangle.mGameState == Untangle.GAME_STATE_INPROGRESS) {


				int touchxPos = (int) event.getX();
				int touchyPos;

				touchyPos = (int) event.getY();

				// Hit-tests each orb's nodeWidth x nodeHeight box from its top-left corner with
				// strict bounds, and the first match in list order is picked.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					moveCounter = 0;

					for (int i = 0; i < nodesCount; i++) {

						int xPos = nodes.get(i).getCoordinates().getX();
						int yPos = nodes.get(i).getCoordinates().getY();

						if (((touchxPos > xPos) && (touchxPos < (xPos + nodeWidth))) &&
								((touchyPos > yPos) && (touchyPos < (yPos + nodeHeight)))) {

							selected_imageposition = i;
							currentNode = nodes.get(selected_imageposition);

							currentNode.getCoordinates().setX(xPos);
							currentNode.getCoordinates().setY(yPos);


							currentNode.setChosenOne(true);

							break;
						}

					}

				}

				else if (event.getAction() == MotionEvent.ACTION_MOVE) {


					// With modValue 4, only the 4th, 8th, 12th and later move events reposition
					// the orb; the counter restarts at 0 on each down and after each applied move.
					if(currentNode != null){

						moveCounter++;
						if(currentNode.isChosenOne() && (moveCounter % modValue == 0)){

							moveCounter = 0;
							// When both axes are in range, both move. When y is at or past
							// gameHeight, only x moves. When x is within a 20-pixel margin outside
							// its range, only y moves. Any other touch leaves the orb where it is.
							if(touchxPos > (nodeRadius) && touchxPos < gameWidth
									&& touchyPos > (nodeRadius) && touchyPos < gameHeight && 
									selected_imageposition != -1){

								// Subtracting half the bitmap size centres the orb under the
								// finger.
								currentNode.getCoordinates().setX(touchxPos - (bitmapOrg.getWidth() / 2));
								currentNode.getCoordinates().setY(touchyPos - (bitmapOrg.getHeight() / 2));
								currentNode.setChosenOne(true);

							}else if(touchxPos > (nodeRadius) && touchxPos < gameWidth
									&& touchyPos > (nodeRadius) && 
									selected_imageposition != -1){

								currentNode.getCoordinates().setX(touchxPos - (bitmapOrg.getWidth() / 2));
								currentNode.setChosenOne(true);

							}else if(touchxPos > (nodeRadius - 20) && touchxPos < (gameWidth + 20)
									&& touchyPos > (nodeRadius) && touchyPos < gameHeight && 
									selected_imageposition != -1){

								currentNode.getCoordinates().setY(touchyPos - (bitmapOrg.getHeight() / 2));
								currentNode.setChosenOne(true);

							}

						}

					}
				}else if(event.getAction()==MotionEvent.ACTION_UP){

					// Release applies the same three position cases and then clears the drag.
					// Every branch, including the last one that releases without moving, calls
					// checkForSolve, so each release counts as a move.
					if(currentNode != null && currentNode.isChosenOne()){

						if((touchxPos > (nodeRadius) && touchxPos < gameWidth
								&& touchyPos > (nodeRadius) && touchyPos < gameHeight) 
								&& selected_imageposition != -1){

							currentNode.getCoordinates().setX(touchxPos - (bitmapOrg.getWidth() / 2));
							currentNode.getCoordinates().setY(touchyPos - (bitmapOrg.getHeight() / 2));

							currentNode.setChosenOne(false);
							selected_imageposition = -1;

							checkForSolve();

						}else if(touchxPos > (nodeRadius) && touchxPos < gameWidth
								&& touchyPos > (nodeRadius) && selected_imageposition != -1){

							currentNode.getCoordinates().setX(touchxPos - (bitmapOrg.getWidth() / 2));

							currentNode.setChosenOne(false);
							selected_imageposition = -1;

							checkForSolve();

						}else if(touchxPos > (nodeRadius - 20) && touchxPos < (gameWidth + 20)
								&& touchyPos > (nodeRadius) && touchyPos < gameHeight && selected_imageposition != -1){

							currentNode.getCoordinates().setY(touchyPos - (bitmapOrg.getHeight() / 2));

							currentNode.setChosenOne(false);
							selected_imageposition = -1;

							checkForSolve();

						}else if(currentNode != null & currentNode.isChosenOne()){

							currentNode.setChosenOne(false);
							selected_imageposition = -1;

							checkForSolve();

						}

					}
				}

			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		

		return true;

	}


	/**
	 * Returns the crossing count of the first stored edge that crosses anything, or 0 when none
	 * do; setup uses it to reject a tentative edge.
	 */
	private int checkForAnyIntersections(){
		
		int totalIntersections = 0;
		
		for (int i = 0; i < nodes.size(); i++) {

			Orb g1 = nodes.get( i );
			Orb.Coordinates coords1 = g1.getCoordinates();

			ArrayList< Integer > connectedNodes = g1.getConnectedNodes();
			if(connectedNodes == null)continue;
			for(int k = 0; k < connectedNodes.size();k++ ){

				Orb.Coordinates coords2 = nodes.get(connectedNodes.get(k)).getCoordinates();

				totalIntersections = checkForIntersection(coords1, coords2);
				if(totalIntersections != 0)return totalIntersections;
			}
			
		}
		
		
		return totalIntersections;
	}


	/**
	 * Sums checkForIntersection over every stored edge, so each crossing pair contributes from
	 * both of its segments.
	 */
	private int checkForTotalIntersections() {

		int totalIntersections = 0;
		for (int i = 0; i < nodes.size(); i++) {
			Orb g1 = nodes.get( i );
			Orb.Coordinates coords1 = g1.getCoordinates();

			ArrayList< Integer > connectedNodes = g1.getConnectedNodes();
			if(connectedNodes == null)continue;
			for(int k = 0; k < connectedNodes.size();k++ ){

				Orb.Coordinates coords2 = nodes.get(connectedNodes.get(k)).getCoordinates();
				int r = checkForIntersection( coords1, coords2 );
				totalIntersections += r;

			}
		}
		
		return totalIntersections;
	}



	/**
	 * Outside the hint state each call counts a player move. The board is solved when no stored
	 * edge crosses any other; in the hint state isSolved is still updated, but no alert is shown.
	 */
	private void checkForSolve(){
		if(Untangle.mGameState != Untangle.GAME_STATE_HINT){
			Untangle.mPlayerMoves++;
			Untangle.updateMoves();
		}
		Boolean tempIsSolved = true;
		for (int i = 0; i < nodes.size(); i++) {

			Orb g1 = nodes.get( i );
			Orb.Coordinates coords1 = g1.getCoordinates();

			ArrayList< Integer > connectedNodes = g1.getConnectedNodes();
			if(connectedNodes == null)continue;
			for(int k = 0; k < connectedNodes.size();k++ ){

				Orb.Coordinates coords2 = nodes.get(connectedNodes.get(k)).getCoordinates();

				int r = checkForIntersection( coords1, coords2 );
				if(r > 0)tempIsSolved = false;

			}
		}
		
		isSolved = tempIsSolved;
		
		if( isSolved 
				&& Untangle.mGameState != Untangle.GAME_STATE_HINT ){

			showAlert();

		}
	}


	/**
	 * Moves only the orb at solvedNodesCount, at most 4 pixels in x and 7 in y per frame, and
	 * snaps to the target when closer. From x 100 toward 110 it goes 104, 108, 110. The frame
	 * after it arrives, it is flagged and the next orb's turn begins.
	 */
	public void updatePhysics() {
		// solvedNodesCount must be a valid index into nodes; this lookup sits outside the try.
		Orb graphic = nodes.get(solvedNodesCount); 
		Orb.Coordinates coord = graphic.getCoordinates();

		try{
			if (coord.getX() == coord.get_solvedx() &&
					coord.getY() == coord.get_solvedy() && graphic.isHasReachedDestination() == false){

				graphic.setHasReachedDestination(true);
				solvedNodesCount++; 

			}else{

				if(coord.getX() < coord.get_solvedx()){

					if((coord.getX() + 4) > coord.get_solvedx()){

						coord.setX( coord.get_solvedx());

					}else{

						coord.setX( coord.getX() + 4);
					}


				}else if(coord.getX() > coord.get_solvedx()){

					if((coord.getX() - 4) < coord.get_solvedx()){

						coord.setX( coord.get_solvedx());

					}else{

						coord.setX((coord.getX() - 4));
					}

				}

				if(coord.getY() < coord.get_solvedy()){

					if((coord.getY() + 7) > coord.get_solvedy()){

						coord.setY( coord.get_solvedy());

					}else{

						coord.setY( coord.getY() + 7);
					}


				}else if(coord.getY() > coord.get_solvedy()){

					if((coord.getY() - 7) < coord.get_solvedy()){

						coord.setY( coord.get_solvedy());

					}else{

						coord.setY( coord.getY() - 7);
					}
				}
			}
		}catch(Exception e){
		}
	}

	/**
	 * Draws even-indexed letters at y = counter and odd ones at gameHeight minus counter, so the
	 * two rows converge. The counter climbs by 10 until it reaches half the height, then drops by
	 * 1 per call. With gameHeight 400 it hovers between 199 and 208. Letters are spaced
	 * fontSize*3/4 apart, which is 30 px at size 40.
	 */
	public void textanimation1(Canvas canvas, String Message,int fontSize){

		if (textanim1counter < gameHeight / 2){
			textanim1counter += 10;
		}
		if (textanim1counter >= gameHeight / 2 && textanim1counter < ((3 * gameHeight) / 4)){
			textanim1counter--;
		}

		pBonusRound.setARGB(255, 84, 84, 84);
		pBonusRound.setTextSize(fontSize);
		pBonusRound.setTypeface(PlayGame.termFont);
		pBonusRound.setAntiAlias(true);

		for (int j = 0; j <= (Message.length() - 1); j++){

			if (j % 2 == 0){
				canvas.drawText("" + Message.charAt(j),
						(gameWidth/2 - 140) + (fontSize*3/4)*j,
						textanim1counter, pBonusRound);
			}
			else{
				canvas.drawText("" + Message.charAt(j),
						(gameWidth/2 - 140) + (fontSize*3/4)*j,
						gameHeight - textanim1counter, pBonusRound);
			}

		}

		bonusAnimCounter++;
	}


	/**
	 * Paints black, the background unless the type is 3, and the purple overlay in the hint state.
	 * It then draws lines coloured by crossings, then the orbs, the tutorial lines, the selected
	 * orb on top with its ring, and finally the tutorial arrows.
	 */
	@Override
	public void onDraw(Canvas canvas) { 
		try{
			canvas.drawColor(Color.BLACK);

			if(Untangle.gameType != 3 && bitmapHome != null)canvas.drawBitmap(bitmapHome, 0, 0, pBackground);
			if(Untangle.mGameState == Untangle.GAME_STATE_HINT)canvas.drawBitmap(bitmapPurple, 0, 0,pBackground);



			//Draw interconnects first so that the orbs are drawn on top of them
			//Each line is a thick translucent stroke under a thin one
			for (int i = 0; i < nodes.size(); i++) {

				Orb g1 = nodes.get(i);
				Orb.Coordinates coords1 = g1.getCoordinates();

				ArrayList< Integer > connectedNodes = g1.getConnectedNodes();

				if(connectedNodes == null)continue;
				for(int k = 0; k < connectedNodes.size();k++ ){


					Orb.Coordinates coords2 = nodes.get(connectedNodes.get(k)).getCoordinates();

					// Any crossing makes the line red; otherwise it is cyan.
					int r = checkForIntersection( coords1, coords2 );
					float x1 = coords1.getX() + nodeRadius; 
					float x2 = coords2.getX() + nodeRadius; 
					float y1 = -(coords1.getY() + nodeRadius); 
					float y2 = -(coords2.getY() + nodeRadius); 

					// && binds tighter than ||, so lines always draw for types other than 0 and 3,
					// and for those only once construction is done.
					if (Untangle.gameType != 3 && Untangle.gameType != 0 || isConstructingBonusArcadeGame == false) {

						if(r > 0){

							canvas.drawLine(coords1.getX() + nodeRadius, coords1.getY() + nodeRadius, coords2.getX() + nodeRadius, coords2.getY() + nodeRadius, pIntersectThick );
							canvas.drawLine(coords1.getX() + nodeRadius, coords1.getY() + nodeRadius, coords2.getX() + nodeRadius, coords2.getY() + nodeRadius, pIntersect );

						}else{

							canvas.drawLine(coords1.getX() + nodeRadius, coords1.getY() + nodeRadius, coords2.getX() + nodeRadius, coords2.getY() + nodeRadius, pNotIntersectThick );

							canvas.drawLine(coords1.getX() + nodeRadius, coords1.getY() + nodeRadius, coords2.getX() + nodeRadius, coords2.getY() + nodeRadius, pNotIntersect );
						}

					}

				}
			}


		}catch(Exception e){
		}


		try{

			//draw orbs now
			for (Iterator<Orb> iter = nodes.iterator(); iter.hasNext();){ 

				Orb graphic = iter.next(); 

				Orb.Coordinates coords = graphic.getCoordinates();

				// Type 3 draws the bonus orb, and the inner test reduces to "not constructing".
				if (Untangle.gameType != 3) {
					canvas.drawBitmap(bitmapOrg, coords.getX(), coords.getY(),pOrb);
					
				}
				else {
					
					if (Untangle.gameType != 3 && Untangle.gameType != 0 || isConstructingBonusArcadeGame == false) {

						canvas.drawBitmap(bitmapBonusOrb, coords.getX(), coords.getY(),pOrb);

					}
					
				}

			} 
			
			//Tutorial: adding lines at 0th index node
			if(Untangle.gameType == 2 && Untangle.mPlayerLevel <= 1){
				
				int pOrbAlphaDefault = pOrb.getAlpha();
				int pNotIntersectAlphaDefault = pNotIntersect.getAlpha();
				int pNotIntersectThickAlphaDefault = pNotIntersectThick.getAlpha();
				
				Orb g1 = nodes.get( 0 );
				Orb.Coordinates coords1 = g1.getCoordinates();
				
				Orb.Coordinates coords2 = nodes.get(1).getCoordinates();
				Orb.Coordinates coords3 = nodes.get(3).getCoordinates();
				
				pNotIntersect.setAlpha(100);
				pNotIntersectThick.setAlpha(50);
				
				canvas.drawLine(coords1.getX() + nodeRadius, coords1.getY() + nodeRadius, coords2.getX() + nodeRadius, coords2.getY() + nodeRadius, pNotIntersectThick );
				canvas.drawLine(coords1.getX() + nodeRadius, coords1.getY() + nodeRadius, coords2.getX() + nodeRadius, coords2.getY() + nodeRadius, pNotIntersect );
				
				canvas.drawLine(coords1.getX() + nodeRadius, coords1.getY() + nodeRadius, coords3.getX() + nodeRadius, coords3.getY() + nodeRadius, pNotIntersectThick );
				canvas.drawLine(coords1.getX() + nodeRadius, coords1.getY() + nodeRadius, coords3.getX() + nodeRadius, coords3.getY() + nodeRadius, pNotIntersect );
				
				pNotIntersect.setAlpha(pNotIntersectAlphaDefault);
				pNotIntersectThick.setAlpha(pNotIntersectThickAlphaDefault);
				
				pOrb.setAlpha(pOrbAlphaDefault);
				
			}

			// Redrawn after the loop so the dragged orb sits above the others. The ring offset
			// scales 9 px from a 320x480 reference, giving 18 px on 640x960.
			if(currentNode != null && currentNode.isChosenOne()){

				Orb.Coordinates coords = currentNode.getCoordinates();


				if (Untangle.gameType != 3) {
					canvas.drawBitmap(bitmapOrg, coords.getX(), coords.getY(), pOrb);
				}
				else {

					if (Untangle.gameType != 3 && Untangle.gameType != 0 || isConstructingBonusArcadeGame == false) {


						canvas.drawBitmap(bitmapBonusOrb, coords.getX(), coords.getY(), pOrb);

					}

				}
				
				canvas.drawBitmap(orbRing,coords.getX()-(9*screenWidth/320),coords.getY()-(9*screenHeight/480),null);
			}

			// Arrows anchor to orb 0's original position, so they stay put while the orb is
			// dragged.
			if(Untangle.gameType == 2 && Untangle.mPlayerLevel == 0)canvas.drawBitmap(bitmapArrow1,nodes.get(0).getCoordinates().get_originalx(),nodes.get(0).getCoordinates().get_originaly()+(int)(20*screenHeight/320),null);
			else if(Untangle.gameType == 2 && Untangle.mPlayerLevel == 1)canvas.drawBitmap(bitmapArrow2,nodes.get(0).getCoordinates().get_originalx()-(int)(60*screenWidth/320),nodes.get(0).getCoordinates().get_originaly(),null);
			
		}catch(Exception e){
		}
	}


	protected void showAlert(){
		Untangle.startAnotherOrQuit();

	}

	// Counts how many connected segments cross the segment coords1-coords2
	private int checkForIntersection(Orb.Coordinates coords1, Orb.Coordinates coords2){


		int r = 0;

		for (int k = 0; k < nodes.size(); k++) {

			Orb g1 = nodes.get( k );
			Orb.Coordinates coords3 = g1.getCoordinates();


			ArrayList< Integer > connectedNodes = g1.getConnectedNodes();
			if(connectedNodes == null)continue;
			for(int l = 0; l < connectedNodes.size();l++ ){

				Orb.Coordinates coords4 = nodes.get(connectedNodes.get(l)).getCoordinates();

				int x1 = coords1.getX(); int y1 = -coords1.getY();
				int x2 = coords2.getX(); int y2 = -coords2.getY();
				int x3 = coords3.getX(); int y3 = -coords3.getY();
				int x4 = coords4.getX(); int y4 = -coords4.getY();

				if ((x1 != x2 || y1 != y2)&&(x1 != x3 || y1 != y3)
						&&(x1 != x4 || y1 != y4)
						&&(x2 != x3 || y2 != y3)&&(x2 != x4 || y2 != y4)
						&&(x3 != x4 || y3 != y4)){

					float da, db, dx, dy, s, t;
					dx = x2 - x1;
					dy = y2 - y1;
					da = x4 - x3;
					db = y4 - y3;

					if (da * dy - db * dx != 0){
						s = (dx * (y3 - y1) + dy * (x1 - x3)) / (da * dy - db * dx);
						t = ((da * (y1 - y3)) + (db * (x3 - x1))) / (db * dx - da * dy);
						if (s >= 0 && s <= 1 && t >= 0 && t<= 1)
						{
							++r;
						}
					}
				}

			}
		}
		return r;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Stops the loop and joins until the thread ends so nothing draws to a destroyed surface;
		// an interrupted join is simply retried.
		boolean retry = true;
		_thread.setRunning(false);
		_thread.state = GameThread.PAUSED;
		while (retry) {
			try {
				_thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}


	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

		// A paused thread has already run and cannot be restarted, so a new one is created; the
		// first time, the thread made in the constructor is started.
		if (_thread.state == GameThread.PAUSED) {
			_thread = new GameThread(getHolder(), this);
			_thread.setRunning(true);
			_thread.start();
			_thread.state = GameThread.STARTED;
		}
		else{
			_thread.setRunning(true);
			_thread.start();
			_thread.state = GameThread.STARTED;
		}

	}

	/**
	 * Returns every orb to the scrambled start position saved at the end of setup.
	 */
	public void resetToOriginal(){
		for (int i = 0; i < nodes.size(); i++) { 
			Orb graphic = nodes.get(i); 
			graphic.getCoordinates().setX(graphic.getCoordinates().get_originalx()); 
			graphic.getCoordinates().setY(graphic.getCoordinates().get_originaly());
		}


	}

	/**
	 * Its constructor also loads the outer view's bitmaps and paints and sizes the game area, so
	 * it must exist before setup runs.
	 */
	class GameThread extends Thread {

		private SurfaceHolder _surfaceHolder;
		private GameLayout _panel;
		public static final int STARTED = 8;
		public static final int PAUSED = 9;
		private boolean _run = false;

		int state = 0;

		/**
		 * Carries the hint-state solved result from the per-frame check to the stop test.
		 */
		Boolean tempIsSolved = false;

		public GameThread(SurfaceHolder surfaceHolder, GameLayout panel) {
			_surfaceHolder = surfaceHolder;
			_panel = panel;

			// The arrows are loaded only for demo games, the only type for which onDraw draws
			// them.
			if(Untangle.gameType == 2){//Tutorial

				bitmapArrow1 = BitmapFactory.decodeResource(getResources(), R.drawable.arrows_1);
				bitmapArrow2 = BitmapFactory.decodeResource(getResources(), R.drawable.arrows_2);

			}

			bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.orbs_blue);
			bitmapBonusOrb = BitmapFactory.decodeResource(getResources(), R.drawable.bonus_orb);
			orbRing = BitmapFactory.decodeResource(getResources(), R.drawable.orb_ring);
			bitmapPurple = BitmapFactory.decodeResource(getResources(), R.drawable.purple);


			pBackground = new Paint();//For all drawbitmap purposes
			pBackground.setAlpha(255);

			pOrb = new Paint();//For all drawbitmap purposes
			pOrb.setAlpha(255);
			
			pBonusRound = new Paint();

			pIntersect = new Paint();
			pIntersect.setColor(Color.argb(255, 255, 47, 0));
			pIntersect.setStyle(Paint.Style.STROKE);
			pIntersect.setAlpha(255);
			pIntersect.setStrokeWidth(1);
			pIntersect.setStrokeCap(Paint.Cap.ROUND);
			pIntersect.setAntiAlias(true);

			pIntersectThick = new Paint();
			pIntersectThick.setColor(Color.argb(255, 255, 47, 0));
			pIntersectThick.setStyle(Paint.Style.STROKE);
			pIntersectThick.setAlpha(100);
			pIntersectThick.setStrokeWidth(4);
			pIntersectThick.setStrokeCap(Paint.Cap.ROUND);
			pIntersectThick.setAntiAlias(true);

			//Sky blue for non-intersecting lines
			pNotIntersect = new Paint();
			pNotIntersect.setColor(Color.argb(255, 0, 255, 242));
			pNotIntersect.setStyle(Paint.Style.STROKE);
			pNotIntersect.setAlpha(255);
			pNotIntersect.setStrokeWidth(1);
			pNotIntersect.setStrokeCap(Paint.Cap.ROUND);
			pNotIntersect.setAntiAlias(true);

			pNotIntersectThick = new Paint();
			pNotIntersectThick.setColor(Color.argb(255, 0, 255, 242));
			pNotIntersectThick.setStyle(Paint.Style.STROKE);
			pNotIntersectThick.setAlpha(100);
			pNotIntersectThick.setStrokeWidth(4);
			pNotIntersectThick.setStrokeCap(Paint.Cap.ROUND);
			pNotIntersectThick.setAntiAlias(true);


			// The orb bitmap size defines the hit box and the line-attachment offset.
			nodeWidth = bitmapOrg.getWidth();
			nodeHeight = bitmapOrg.getHeight();

			nodeRadius = nodeWidth/2;

			// With screenHeight 480 and nodeRadius 25, the height is 480 - 3.125 - 85 = 391.875,
			// truncated to 391 when the ad band applies, and 436 otherwise.
			gameWidth = (long)(screenWidth - nodeRadius);
			if(Global.APP_TYPE == 0){

				if(Global.gamescreen_ad_visible_value){

					gameHeight = (long)(screenHeight - (nodeRadius/8) - (85*screenHeight/480));

				}else{

					gameHeight = (long)(screenHeight - (nodeRadius/8) - (40*screenHeight/480));

				}

			}else{

				gameHeight = (long)(screenHeight - (nodeRadius/8) - (40*screenHeight/480));
			}

		}

		/**
		 * run re-reads the flag each frame, so clearing it ends the loop after the current frame.
		 */
		public void setRunning(boolean run) { 
			_run = run;
		}

		public SurfaceHolder getSurfaceHolder() {
			return _surfaceHolder;
		}

		@Override
		public void run() {
			Canvas c;

			// Each frame locks the canvas, updates and draws while holding the holder's lock, and
			// posts in finally only if a canvas was obtained.
			while (_run) {
				c = null;
				try {
					c = _surfaceHolder.lockCanvas(null);
					synchronized (_surfaceHolder) {


						// On the first hint frame, the player's current positions are saved and
						// the reached flags are cleared so the animation starts from orb 0.
						if(solvedNodesCount == 0 && Untangle.mGameState == Untangle.GAME_STATE_HINT && lastXYSaved == false){


							tempIsSolved = false;

							for (int i = 0; i < nodes.size(); i++) {	

								Orb graphic = nodes.get(i); 

								graphic.setHasReachedDestination(false);

								graphic.getCoordinates().set_lastx(graphic.getCoordinates().getX());
								graphic.getCoordinates().set_lasty(graphic.getCoordinates().getY());

							}

							lastXYSaved = true;
						}

						if(Untangle.mGameState == Untangle.GAME_STATE_HINT
								&& hintModeDelay == 0){//Only then

							// Checked every frame until the stop condition fires. checkForSolve()
							// counts no move and shows no alert in the hint state.
							checkForSolve();
							// isSolved is cleared again after being read, so the hint solve result
							// does not linger in the shared flag.
							tempIsSolved = isSolved;
							isSolved = false;
						}




						// Stops when the board is solved, when every orb has arrived, or when half
						// have arrived with at least 7 nodes; 9 nodes stop at 4. After 20 more
						// frames the saved player positions come back and play resumes.
						if((tempIsSolved || solvedNodesCount == nodesCount || 
								(solvedNodesCount == (nodesCount/2) && nodesCount >= 7))
								&& Untangle.mGameState == Untangle.GAME_STATE_HINT){//Only then

							hintModeDelay++;//just some delay is needed here
							if(hintModeDelay == 20){
								Untangle.mGameState = Untangle.GAME_STATE_INPROGRESS;
								Untangle.enableAfterSolution();

								solvedNodesCount = 0;
								for (int i = 0; i < nodes.size(); i++) { 
									Orb graphic = nodes.get(i); 
									graphic.getCoordinates().setX(graphic.getCoordinates().get_lastx());
									graphic.getCoordinates().setY(graphic.getCoordinates().get_lasty());
								}
								
								
								
							}
						}

						// Once the stop delay starts counting, orbs freeze in place.
						if((Untangle.mGameState == Untangle.GAME_STATE_HINT 
								&& (solvedNodesCount < nodesCount || solvedNodesCount != (nodesCount/2) 
								|| nodesCount < 7)
								&&(hintModeDelay == 0))){//Only then


							_panel.updatePhysics(); 
							// handles game logic

							
						}


						// handle drawing to the canvas
						_panel.onDraw(c);


					}
				}finally {
					if (c != null)
						_surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}

	}



}
