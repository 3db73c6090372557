/*
 * Exercises the wave manager's static statistics tables, segment functions and wave bookkeeping,
 * along with EnemyWave bin reads and LaserBullet offset logging. The tables are static, so
 * resetStats swaps in zeroed arrays at level 0 before every test; otherwise hits counted in one
 * test would carry into the next. Stub robots from robot() supply only the position, velocity and
 * heading the manager reads.
 */
package melromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Line2D;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

public class EnemyWaveMgrTest {
	/**
	 * JUnit builds a new instance for each test, so the waves in mgr start empty; only the static
	 * tables need resetting.
	 */
	EnemyWaveMgr mgr = new EnemyWaveMgr();
	//an enemy dead ahead, heading north and standing still
	ScannedRobotEvent scan = new ScannedRobotEvent("enemy", 100, 0, 110, 0, 0, false);
	//110 north of the enemy at (400, 100), moving east: clockwise around it
	AdvancedRobot target = robot(400, 210, 8, Math.PI / 2);

	@Before
	public void resetStats() {
		EnemyWaveMgr.segmentationLevel = 0;
		// The sizes 3, 5 and 17 match the wall (0–2), acceleration (0–4) and lateral-velocity
		// (0–16) segment ranges pinned in segmentsClampAndCombine.
		EnemyWaveMgr.allStats = new int[31];
		EnemyWaveMgr.segmentedStats1 = new int[3][31];
		EnemyWaveMgr.segmentedStats2 = new int[5][3][31];
		EnemyWaveMgr.segmentedStats3 = new int[17][5][3][31];
	}

	/**
	 * The parameters are final so the anonymous subclass can capture them.
	 */
	static AdvancedRobot robot(final double x, final double y, final double velocity, final double heading) {
		return new AdvancedRobot() {
			public double getX() { return x; }
			public double getY() { return y; }
			public double getVelocity() { return velocity; }
			public double getHeadingRadians() { return heading; }
		};
	}

	//a wave fired at time 0 from the enemy at the target; power 3 reaches it at time 10
	void addWave(AdvancedRobot robot, double power, boolean bullet) {
		mgr.addWave(scan, robot, power, 110, 0, Math.PI, 400, 100, 0, robot.getHeadingRadians(),
				robot.getVelocity(), 1, 800, 600, bullet);
	}

	@Test
	public void wavesLeaveTheAirWhenTheyReachTheRobot() {
		// Uses the overload that takes its own table. At speed 11, the wave has covered 99 by tick
		// 9, short of 110, and reaches the target at tick 10.
		mgr.addWave(scan, target, 3, 110, 0, Math.PI, 400, 100, 0, Math.PI / 2, 8, 0, 800, 600, false, new int[31]);
		mgr.updateEnemyWaveMgr(400, 210, 9);
		assertEquals(1, mgr.wavesInAir.size());
		assertEquals(0, mgr.currInd);
		mgr.updateEnemyWaveMgr(400, 210, 10);
		// The robot sits on the start bearing, so the offset is 0 and the bin is 15 + 15 * 0 = 15.
		assertEquals(15, mgr.currInd);
		assertFalse(mgr.hasPassed);
		assertTrue(mgr.wavesInAir.isEmpty());

		addWave(target, 3, true);
		mgr.updateEnemyWaveMgr(400, 210, 10);
		// Only a wave with a bullet is expected to set hasPassed.
		assertTrue(mgr.hasPassed);
		assertTrue(mgr.wavesInAir.isEmpty());
	}

	@Test
	public void hitsCountInEveryTableAndRaiseTheLevel() {
		AdvancedRobot nearLeftWall = robot(100, 300, 8, 0);
		for (int hit = 1; hit <= 10; hit++) {
			// Every hit goes into bin 20, with height 600, width 800, acceleration 1 and level -1.
			mgr.onHitByBullet(nearLeftWall, scan, 1, 600, 800, 20, -1);
			//one bin reaching 5 hits makes level 1, reaching 10 in a finer table level 2
			assertEquals(hit < 5 ? 0 : hit < 10 ? 1 : 2, EnemyWaveMgr.segmentationLevel);
		}
		assertEquals(10, EnemyWaveMgr.allStats[20]);
		assertEquals(10, EnemyWaveMgr.segmentedStats1[1][20]);
		assertEquals(10, EnemyWaveMgr.segmentedStats2[3][1][20]);
		assertEquals(10, EnemyWaveMgr.segmentedStats3[8][3][1][20]);
		// Returns the largest count: 10 here, and 5 of {1, 5, 3}.
		assertEquals(10, mgr.getBestIndexVal());
		assertEquals(5, mgr.getBestIndexVal(new int[] {1, 5, 3}));

		// Each finer table gets a distinct count, so the value read back shows which level was
		// used.
		EnemyWaveMgr.segmentedStats1[1][20] = 4;
		EnemyWaveMgr.segmentedStats2[3][1][20] = 7;
		EnemyWaveMgr.segmentedStats3[8][3][1][20] = 6;
		int[] expected = {10, 4, 7, 6};
		for (int level = 0; level < 4; level++)
			assertEquals(expected[level], mgr.getCurrentSegment(nearLeftWall, scan, 1, 600, 800, 20, level));
		// After ten hits the level is 2, so level -1 is expected to read that level's 7.
		assertEquals(7, mgr.getCurrentSegment(nearLeftWall, scan, 1, 600, 800, 20, -1));
	}

	@Test
	public void dangerLinesFollowTheBulletWaves() {
		addWave(target, 2, false);
		// With no bullet waves in the air, all three getters return null.
		assertNull(mgr.getBulletWaves());
		assertNull(mgr.getExpectedHitPoints());
		assertNull(mgr.getAllBulletVectors());

		addWave(target, 2, true);
		EnemyWave wave = mgr.getBulletWaves()[0];
		EnemyWaveMgr.allStats[20] = 4;
		EnemyWaveMgr.allStats[21] = 3;
		LineValPair[][] vectors = mgr.getAllBulletVectors();
		assertEquals(1, vectors.length);
		assertEquals(31, vectors[0].length);
		//smoothed visits: the bin plus half of each neighbour, cut to a whole number
		assertEquals((int)(4 + 3 / 2.0), vectors[0][20].val);
		Line2D.Double line = vectors[0][20].line;
		// Power 2 gives speed 14, so by tick 100 the wave is far past the point. A point a tenth
		// of the way along the line reads bin 20, which puts the line on that bin's direction.
		assertEquals(20, wave.checkHit(line.x1 + (line.x2 - line.x1) / 10, line.y1 + (line.y2 - line.y1) / 10, 100));
		//the best bin's line is drawn last
		Line2D.Double drawn = mgr.getExpectedHitPoints()[0][2];
		// Only the end point is compared.
		assertEquals(line.getP2(), drawn.getP2());

		addWave(target, 2, true);
		// One row per bullet wave.
		assertEquals(2, mgr.getAllBulletVectors().length);
		assertEquals(2, mgr.getExpectedHitPoints().length);
	}

	@Test
	public void laserLogsTheEnemysOffsetOnceItReachesThem() {
		Vector offsets = new Vector();
		//fired north from the origin at power 3 (speed 11), the enemy circling counterclockwise
		LaserBullet laser = new LaserBullet(0, 0, 0, 3, 0, -1, offsets);
		// The distance to (30, 100) is about 104.4. The laser covers 99 by tick 9 and 110 by tick
		// 10.
		assertFalse(laser.checkHit(30, 100, 9));
		assertTrue(offsets.isEmpty());
		assertTrue(laser.checkHit(30, 100, 10));
		// The offset atan2(30, 100) is multiplied by the direction -1. SurfBot multiplies the mean
		// offset back by enemyDirection when aiming.
		assertEquals(-Math.atan2(30, 100), (Double)offsets.get(0), 1e-9);
	}

	@Test
	public void laserKeepsTheNewestThousandOffsets() {
		Vector offsets = new Vector();
		for (int i = 0; i < 1000; i++)
			offsets.add(Double.valueOf(i));
		// A point straight ahead gives offset 0. It is appended, and the oldest value, 0.0, drops
		// off the front.
		new LaserBullet(0, 0, 0, 3, 0, 1, offsets).checkHit(0, 100, 10);
		assertEquals(1000, offsets.size());
		assertEquals(1.0, (Double)offsets.get(0), 0);
		assertEquals(0.0, (Double)offsets.get(999), 1e-9);
	}

	@Test
	public void segmentsClampAndCombine() {
		assertEquals(0, mgr.getAccelSegment(-5));
		assertEquals(1, mgr.getAccelSegment(-1));
		assertEquals(4, mgr.getAccelSegment(5));
		// The centre gives 0, near one wall gives 1, and the corner at (100, 100) gives 2.
		assertEquals(0, mgr.getNearWallSegment(robot(400, 300, 0, 0), 800, 600));
		assertEquals(1, mgr.getNearWallSegment(robot(700, 300, 0, 0), 800, 600));
		assertEquals(1, mgr.getNearWallSegment(robot(400, 500, 0, 0), 800, 600));
		assertEquals(2, mgr.getNearWallSegment(robot(100, 100, 0, 0), 800, 600));
		ScannedRobotEvent eastbound = new ScannedRobotEvent("enemy", 100, 0, 110, Math.PI / 2, 8, false);
		assertEquals(16, mgr.getLateralVelSegment(robot(0, 0, 8, 0), eastbound));
		assertEquals(0, mgr.getLateralVelSegment(robot(0, 0, -8, 0), eastbound));

		//the segmented addWave hands the wave the table of the current level
		EnemyWaveMgr.segmentationLevel = 3;
		addWave(robot(100, 300, 8, 0), 2, true);
		// assertSame shows the wave holds the shared array itself, at the same [8][3][1] slot as
		// the hits test.
		assertSame(EnemyWaveMgr.segmentedStats3[8][3][1], mgr.getBulletWaves()[0].stats);
	}

	@Test
	public void finestLevelNeedsMoreThanFivePercentOfItsBins() {
		// segmentedStats3 has 17 * 5 * 3 * 31 = 7905 bins, and 5% of that is 395.25. Filling 395
		// bins stays under it; the 396th, set below, passes it.
		for (int i = 0; i < 395; i++)
			EnemyWaveMgr.segmentedStats3[i / 31][0][0][i % 31] = 1;
		assertEquals(0, mgr.getBestSegmentLevel());
		EnemyWaveMgr.segmentedStats3[16][4][2][30] = 1;
		assertEquals(3, mgr.getBestSegmentLevel());
	}

	@Test
	public void wavesReadBinsEitherWayAndCentreWithoutDirection() {
		//a point a third of the escape angle clockwise of the start bearing
		EnemyWave wave = new EnemyWave(0, 0, 100, 0, Math.PI, 3, -1, 0, new int[31], true);
		double angle = wave.maxEscapeAngle() / 3;
		// Direction -1 gives guessfactor (mea / 3) / (-mea) = -1/3, so the bin is 15 - 5 = 10.
		assertEquals(10, wave.checkHit(100 * Math.sin(angle), 100 * Math.cos(angle), 10));
		// (100, 10) is about 1.47 rad off the start bearing, about 1.8 escape angles at speed 11,
		// so the bin falls below 0 and clamps to 0.
		assertEquals(0, wave.checkHit(100, 10, 10));
		wave.direction = 0;
		assertEquals(15, wave.checkHit(100 * Math.sin(angle), 100 * Math.cos(angle), 10));
	}
}
