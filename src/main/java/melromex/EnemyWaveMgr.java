package melromex;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

/**
 * Tracks enemy waves in flight and counts bullet hits in guessfactor bins; the stats tables are
 * static, so every instance shares them.
 */
public class EnemyWaveMgr {

	//SEGMENTED STATS---------------------------------------------------------------------------------------------------------
	//the current segmentation level (0 to 3)
	static	int segmentationLevel = 0;
	
	
	/**
	 * 31 guessfactor bins: index 0 and 30 are the extremes, and 15 is dead centre.
	 */
	static int[] allStats = new int[31];
	/**
	 * The first index is the near-wall segment, 0 to 2.
	 */
	static int[][] segmentedStats1 = new int[3][31];
	/**
	 * The indexes are acceleration segment (0 to 4), then near-wall segment.
	 */
	static int[][][] segmentedStats2 = new int[5][3][31];
	/**
	 * The indexes are lateral velocity segment (0 to 16), then acceleration, then near-wall.
	 */
	static int[][][][] segmentedStats3 = new int[17][5][3][31];
	
	
	//WAVE-SURFING STUFF-----------------------------------------------------------------------------------------------------
	static final int NUM_LINES=3;

	//some objects related to wave surfing
	List wavesInAir;

	//which direction the surfed wave is, -1 for ccw and 1 for cw
	int direction;

	//index into my stats
	int ind;

	int currInd;

	int bulletsInAir;

	boolean hasPassed;
	
	
	double lastHitBearing;	//bearing it came at during onhitbybullet
	
	public void updateEnemyWaveMgr(double x, double y, long time) {
		//go through list of enemy waves, find the ones that hit our robot
		if (wavesInAir.size() > 0) {
			// Waves are removed inside the loop, so i is stepped back to keep the next wave from
			// being skipped.
			for (int i=0; i<wavesInAir.size(); i++) {
				EnemyWave currentWave = (EnemyWave)wavesInAir.get(i);
				ind = currentWave.checkHit(x, y, time);

				if (ind != -1) {
					// checkHit gives -1 while the wave has not reached us; if several waves hit in
					// one tick, the last one's index is kept.
					currInd = ind;
					if (currentWave.hasBullet) {
						hasPassed = true;
					}
					wavesInAir.remove(currentWave);
					i--;
				}
			}
		}	
	}
	
	public void addWave(ScannedRobotEvent e, AdvancedRobot robot, double power, double dist, 
			double absBearing, double opposBearing, double ex, double ey, long time, double headRad, 
			double velocity, double acceleration, double battlefieldwidth, double battlefieldheight, 
			boolean bulletCarrying) {
		
		// At zero velocity, direction keeps its value from the previous wave, or 0 if the robot
		// has never moved.
		if(velocity != 0) {
			if (Math.sin(headRad - absBearing) * velocity < 0)
				direction = -1;
			else
				direction = 1;
		}
		
		//allStats is a global, shared by all waves for all enemies
		//it's a 1-dimensional array, containing flat statistics
		//BUT, can be subdivided into 3 (!!) different forms of segmentation
		int[] statsarray = allStats;
		
		// Levels 1 to 3 choose the table for the current situation; level 0 or any other value
		// uses the flat allStats.
		if( segmentationLevel == 1 )
			statsarray = segmentedStats1[getNearWallSegment(robot, battlefieldwidth, battlefieldheight)];
		else if( segmentationLevel == 2 )
			statsarray = segmentedStats2[getAccelSegment(acceleration)][getNearWallSegment(robot, battlefieldwidth, battlefieldheight)];
		else if( segmentationLevel == 3 )
			statsarray = segmentedStats3[getLateralVelSegment(robot, e)][getAccelSegment(acceleration)][getNearWallSegment(robot, battlefieldwidth, battlefieldheight)];
			
			
			
		//create the new wave, and put it into our list of waves to check against	
		wavesInAir.add(new EnemyWave(ex, ey, dist, absBearing, opposBearing, power, direction, time, statsarray,bulletCarrying));

	}
	
	/**
	 * Same as above, but the caller supplies the stats array and no segmentation level is
	 * consulted.
	 */
	public void addWave(ScannedRobotEvent e, AdvancedRobot robot, double power, double dist, 
			double absBearing, double opposBearing, double ex, double ey, long time, double headRad, 
			double velocity, double acceleration, double battlefieldwidth, double battlefieldheight, 
			boolean bulletCarrying, int[] statsarray) {
		
		if(velocity != 0) {
			if (Math.sin(headRad - absBearing) * velocity < 0)
				direction = -1;
			else
				direction = 1;
		}			
			
		//create the new wave, and put it into our list of waves to check against	
		wavesInAir.add(new EnemyWave(ex, ey, dist, absBearing, opposBearing, power, direction, time, statsarray,bulletCarrying));		
	}
	
	public EnemyWave[] getBulletWaves() {
		// bulletsInAir is recounted from zero on every call.
		bulletsInAir=0;
		List returnList = new ArrayList();
		if(wavesInAir.size() >0  ){
			boolean foundwave = false;
			for (int i=0; i < wavesInAir.size(); i++) {
				EnemyWave thisWave = (EnemyWave)wavesInAir.get(i);
				if (thisWave.hasBullet) {
					foundwave = true;
					
					returnList.add(thisWave);
					bulletsInAir++;
				}
			}
			EnemyWave[] returnVals = new EnemyWave[returnList.size()];
			returnVals = (EnemyWave[])returnList.toArray(returnVals);
			// Returns null, not an empty array, when no wave carries a bullet, so callers must
			// check for null.
			return (foundwave ? returnVals : null);
		} else {
			return null;
		}
	}
		
	
	//draw hit points for all waves
	public Line2D.Double [][] getExpectedHitPoints() {
		
		EnemyWave[] allBullets = getBulletWaves();
		if(allBullets == null)
			return null;
		
		Line2D.Double [][] allPoints = new Line2D.Double [allBullets.length][NUM_LINES];
		
		for(int waveIndex = 0; waveIndex < allBullets.length ; waveIndex++) {
		
			EnemyWave wave = allBullets[waveIndex];
			Line2D.Double[] thePoints = new Line2D.Double[NUM_LINES];
		
			//allow for drawing of these points
			lastHitBearing = wave.opposBearing;
		
			//fetch the indexes (in guessfactor field) of the best x stats, assign their corresponding line angles to this
			int bestVal = 0;
			int[] bestIndexes = new int[NUM_LINES];
			Arrays.fill(bestIndexes, -1);
			
			// Each new running maximum shifts the list left and goes in the last slot. The list
			// holds the most recent record-breaking bins in scan order, and the last slot is the
			// overall best. Slots never reached stay -1, which draws the line at the centre.
			for (int i = 0; i < allStats.length; i++) {
				if (bestVal < allStats[i]) {
					bestVal = allStats[i];
					
					//shift the best index list
					for(int x = 0; x < NUM_LINES - 1; x++) {
						bestIndexes[x] = bestIndexes[x +1];
					}
					bestIndexes[NUM_LINES - 1] = i;
				}
			}
			
			double targetBearing = wave.startBearing;
				
			for(int x = 0; x < NUM_LINES; x++) {
				
				double angleOffset; //angle offset from startBearing for corresponding hit point 
				
				//value of -1 in index slot means we leave it dead on from center
				if(bestIndexes[x] != -1) {
					//the stats index runs from 0 (far edge) through 15 (middle) to 30 (far edge)
					//subtract half the stats array (31 / 2 == 15) and scale to a guessfactor in [-1, 1]
					double guessfactor = (double)(bestIndexes[x] - (allStats.length -1) / 2 ) / ((allStats.length - 1) / 2);
					// Multiplying by direction makes a positive guessfactor point the way the
					// robot was circling.
					angleOffset = wave.direction * guessfactor  * wave.maxEscapeAngle();
				} else {
					angleOffset = 0;
				}
				// Robocode bearings run clockwise from north, so x uses sin and y uses cos; the
				// end point is 1400 units out.
				double hitX = wave.startx + 1400 * Math.sin(targetBearing + angleOffset);
				double hitY = wave.starty + 1400 * Math.cos(targetBearing + angleOffset);
				
				thePoints[x] = new Line2D.Double(wave.startx, wave.starty, hitX, hitY);
			}
			allPoints[waveIndex] = thePoints;	
		}
		
		return allPoints;
	}
	
	public LineValPair[][] getAllBulletVectors() {
		EnemyWave[] allBullets = getBulletWaves();
		if(allBullets == null)
			return null;
		
		LineValPair[][] allPoints = new LineValPair[allBullets.length][allStats.length];
		
		for(int waveIndex = 0; waveIndex < allBullets.length ; waveIndex++) {
		
			EnemyWave wave = allBullets[waveIndex];
			LineValPair[] thePoints = new LineValPair[allStats.length];
		
			//allow for drawing of these points
			lastHitBearing = wave.opposBearing;
					
			double targetBearing = wave.startBearing;
				
			for(int x = 0; x < allStats.length; x++) {
				
				double angleOffset; //angle offset from startBearing for corresponding hit point 
				
					//subtract half the stats array (31 / 2 == 15) and scale to a guessfactor in [-1, 1]
					double guessfactor = (double)(x - (allStats.length -1) / 2 ) / ((allStats.length - 1) / 2);
					angleOffset = wave.direction * guessfactor  * wave.maxEscapeAngle();

				double hitX = wave.startx + 1400 * Math.sin(targetBearing + angleOffset);
				double hitY = wave.starty + 1400 * Math.cos(targetBearing + angleOffset);
				
				Line2D.Double thisPoint = new Line2D.Double(wave.startx, wave.starty, hitX, hitY);
				thePoints[x] = new LineValPair(thisPoint, (int)smoothedVisits(x));
			}
			allPoints[waveIndex] = thePoints;	
		}
		
		return allPoints;
	}
	
	//get the total value of the best segment of stats
	public int getBestIndexVal() {
		// Returns the count, not the index. Ties keep the earliest bin, and an all-zero table
		// gives 0.
		int bestIndex = 0;
		for (int i = 0; i < allStats.length; i++) {
			if (allStats[i] > allStats[bestIndex]) {
				bestIndex = i;
			}
		}
		return allStats[bestIndex];
	}
	
	public int getBestIndexVal( int[] segvalues ) {
		int bestIndex = 0;
		for (int i = 0; i < segvalues.length; i++) {
			if (segvalues[i] > segvalues[bestIndex]) {
				bestIndex = i;
			}
		}
		return segvalues[bestIndex];
	}

	//records the hit in every stats array, then switches to the segmentation level
	//that has been deemed 'best' for this match
	public void onHitByBullet(AdvancedRobot robot, ScannedRobotEvent e, double acceleration,
									double battlefieldheight, double battlefieldwidth, int currentIndex, int segmentLevel ) {
		//note that in order to get the stats value out, just use getCurrentSegment and briefly note
		//the switch going on in there!!
		if(segmentLevel == -1)
			segmentLevel = segmentationLevel;
					
		// The hit is counted in all four tables whatever the current level, so any level has data
		// when it is chosen. currentIndex must be 0 to 30.
		allStats[currentIndex]++;
		segmentedStats1[getNearWallSegment(robot, battlefieldwidth, battlefieldheight)][currentIndex]++;
		segmentedStats2[getAccelSegment(acceleration)][getNearWallSegment(robot, battlefieldwidth, battlefieldheight)][currentIndex]++;
		segmentedStats3[getLateralVelSegment(robot, e)][getAccelSegment(acceleration)][getNearWallSegment(robot, battlefieldwidth, battlefieldheight)][currentIndex]++;

			
		// Each call to getBestSegmentLevel rescans every table.
		if( segmentationLevel != getBestSegmentLevel() ) {	
			System.out.println("Switching to segmentation level " + (getBestSegmentLevel()) );
			segmentationLevel = getBestSegmentLevel();
		}
	}
	
	
	public int getLateralVelSegment(AdvancedRobot robot, ScannedRobotEvent e) {
		// Robocode speeds lie within [-8, 8], so the result is 0 to 16; for example, velocity 8
		// with sin 0.5 gives 8 + 4 = 12.
		return 8 + Math.round( (float) (robot.getVelocity() * 
				Math.sin(e.getHeadingRadians()-(e.getBearingRadians()+robot.getHeadingRadians()))));
	}
	
	
	public int getAccelSegment(double acceleration) {

		// Rounded acceleration is shifted by 2; for example, -1 maps to 1 and 1 maps to 3.
		int accelseg = 2 + Math.round((float)acceleration);
		//clamp to the 5 acceleration bins
		if (accelseg < 0)
			accelseg = 0;
		if (accelseg > 4)
			accelseg = 4;
		return accelseg;
	}
	
	/**
	 * 0 means away from walls, 1 means within 200 of a side wall or of the top or bottom, and 2
	 * means near both, as in a corner.
	 */
	public int getNearWallSegment(AdvancedRobot robot, double battlefieldwidth, double battlefieldheight) {
		int nearwallsegment = 0;
		boolean nearLeft = robot.getX() < 200;
		boolean nearRight = robot.getX() > battlefieldwidth - 200;

		if (nearLeft || nearRight)
			nearwallsegment++;

		boolean nearBottom = robot.getY() < 200;
		boolean nearTop = robot.getY() > battlefieldheight - 200;

		if (nearBottom || nearTop)
			nearwallsegment++;

		return nearwallsegment;
	}

	
	public int getCurrentSegment(AdvancedRobot robot, ScannedRobotEvent e, double acceleration, 
			double battlefieldheight, double battlefieldwidth, int currentIndex, int segmentLevel) {
		
		
		// -1 means use the current segmentation level.
		if(segmentLevel == -1)
			segmentLevel = segmentationLevel;
		
		//lateral velocity segment lies in [0,16]
		int lateralvelsegment = getLateralVelSegment(robot, e);
		
		int accelsegment = getAccelSegment(acceleration);
								
		int nearwallsegment = getNearWallSegment(robot, battlefieldwidth, battlefieldheight);
		
		
		if( segmentLevel == 1 )
			return segmentedStats1[nearwallsegment][currentIndex];
		else if( segmentLevel == 2 )
			return segmentedStats2[accelsegment][nearwallsegment][currentIndex];
		else if( segmentLevel == 3 )
			return segmentedStats3[lateralvelsegment][accelsegment][nearwallsegment][currentIndex];
		else
			return allStats[currentIndex];
	}
	
	
	//STATISTICS, SEGMENTATION DECISIONS AND HELPERS
	int getSegmentLevel() {
		return segmentationLevel;
	}
	
	int getBestSegmentLevel() {
		// Bin totals are fixed by the dimensions: 93, 465 and 7905.
		int totalBins1 = 0;
		int binsFilled1 = 0;
		int maxBin1 = 0;
		for(int i = 0; i < segmentedStats1.length; i++) {
			for(int j = 0; j < segmentedStats1[0].length; j++) {
				totalBins1++;
				if(segmentedStats1[i][j] != 0) {
					binsFilled1++;
					if(segmentedStats1[i][j] > maxBin1)
						maxBin1 = segmentedStats1[i][j];
				}			
			}
		}
		int totalBins2 = 0;
		int binsFilled2 = 0;
		int maxBin2 = 0;		
		for(int i = 0; i < segmentedStats2.length; i++) {
			for(int j = 0; j < segmentedStats2[0].length; j++) {
				for(int k = 0; k < segmentedStats2[0][0].length; k++) {
					totalBins2++;
					if(segmentedStats2[i][j][k] != 0) {
						binsFilled2++;
						if(segmentedStats2[i][j][k] > maxBin2)
							maxBin2 = segmentedStats2[i][j][k];
					}				
				}
			}
		}
		
		int totalBins3 = 0;
		int binsFilled3 = 0;
		int maxBin3 = 0;
		for(int i = 0; i < segmentedStats3.length; i++) {
			for(int j = 0; j < segmentedStats3[0].length; j++) {
				for(int k = 0; k < segmentedStats3[0][0].length; k++) {
					for(int l = 0; l < segmentedStats3[0][0][0].length; l++) {
						totalBins3++;
						if(segmentedStats3[i][j][k][l] != 0) {
							binsFilled3++;
							if(segmentedStats3[i][j][k][l] > maxBin3)
								maxBin3 = segmentedStats3[i][j][k][l];
						}						
					}
				}
			}
		}
		
		//here we make conditional remarks for the adequate number of 'stats' needed to have a decent segmentation
		if((binsFilled3 > (0.05 * totalBins3)) || (maxBin3 > (0.25 * totalBins3))) {
			// Finest level first: it needs more than 395 filled bins or a bin above 1976.
			return 3;
		}
		else if((binsFilled2 > (0.15 * totalBins2)) || (maxBin2 > (0.02 * totalBins2))) {
			// Needs more than 69 filled bins, or one bin reaching 10.
			return 2;
		}
		else if ((binsFilled1 > (0.2 * totalBins1)) || (maxBin1 > (0.05 * totalBins1))) { 
			// Needs more than 18 filled bins, or one bin reaching 5.
			return 1;
		}
		else
			return 0;
	}
	
	double smoothedVisits(int index) {
		double smoothed = 0;
		if(index > 0)
			smoothed += allStats[index - 1] / 2.0;
		if(index < allStats.length - 1)
			smoothed += allStats[index + 1] / 2.0;
		smoothed += allStats[index];
		return smoothed;	
	}

	
	private final void initFields() {
		wavesInAir = new ArrayList();
		// -1000 is outside any normalized radian bearing.
		lastHitBearing=-1000;  
	} 

	public EnemyWaveMgr() {
		initFields();
	}

}
