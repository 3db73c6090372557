package melromex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.StatusEvent;
import robocode.util.Utils;

/**
 * The robot: surfs the enemy's waves with EnemyWaveMgr and aims with LaserBullets.
 */
public class SurfBot extends AdvancedRobot {
	//how many ticks ahead movement looks along the orbit
	static final int LOOK_AHEAD = 8;
	static final double FIRE_POWER = 2;

	//angle offsets the enemy was found at, shared by all lasers and kept between rounds
	static Vector laserOffsets = new Vector();

	EnemyWaveMgr waves = new EnemyWaveMgr();
	List lasers = new ArrayList();
	ScannedRobotEvent lastScan;
	double enemyEnergy = 100;
	double enemyX, enemyY;
	double lastVelocity;
	double acceleration;
	//1 orbits clockwise, -1 counterclockwise
	int orbitDirection = 1;

	public void run() {
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
		while (true) {
			if (lastScan != null)
				surf();
			execute();
		}
	}

	public void onStatus(StatusEvent e) {
		acceleration = getVelocity() - lastVelocity;
		lastVelocity = getVelocity();
		waves.updateEnemyWaveMgr(getX(), getY(), getTime());
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		double absBearing = getHeadingRadians() + e.getBearingRadians();
		setTurnRadarRightRadians(2 * Utils.normalRelativeAngle(absBearing - getRadarHeadingRadians()));

		//an energy drop of 0.1 to 3 is a shot, fired from where the enemy stood the tick before
		double drop = enemyEnergy - e.getEnergy();
		if (drop >= 0.0999 && drop <= 3.0001 && lastScan != null) {
			waves.addWave(e, this, drop, e.getDistance(), absBearing + Math.PI, absBearing,
					enemyX, enemyY, getTime() - 1, getHeadingRadians(), getVelocity(), acceleration,
					getBattleFieldWidth(), getBattleFieldHeight(), true);
		}
		enemyEnergy = e.getEnergy();
		enemyX = getX() + e.getDistance() * Math.sin(absBearing);
		enemyY = getY() + e.getDistance() * Math.cos(absBearing);
		lastScan = e;

		for (int i = 0; i < lasers.size(); i++) {
			if (((LaserBullet)lasers.get(i)).checkHit(enemyX, enemyY, getTime()))
				lasers.remove(i--);
		}
		int enemyDirection = e.getVelocity() * Math.sin(e.getHeadingRadians() - absBearing) < 0 ? -1 : 1;
		lasers.add(new LaserBullet(getX(), getY(), absBearing, FIRE_POWER, getTime(), enemyDirection, laserOffsets));

		double meanOffset = 0;
		for (int i = 0; i < laserOffsets.size(); i++)
			meanOffset += ((Double)laserOffsets.get(i)).doubleValue() / laserOffsets.size();
		setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing + enemyDirection * meanOffset - getGunHeadingRadians()));
		if (getGunHeat() == 0 && Math.abs(getGunTurnRemaining()) < 10)
			setFire(FIRE_POWER);
	}

	public void onHitByBullet(HitByBulletEvent e) {
		//the bullet lies on its wave's front, so a tick later its wave is the newest one past the
		//bullet's point (the next shot follows at least 11 ticks behind)
		Bullet bullet = e.getBullet();
		int bin = -1;
		for (int i = waves.wavesInAir.size() - 1; i >= 0 && bin == -1; i--)
			bin = ((EnemyWave)waves.wavesInAir.get(i)).checkHit(bullet.getX(), bullet.getY(), getTime() + 1);
		if (bin != -1)
			waves.onHitByBullet(this, lastScan, acceleration, getBattleFieldHeight(), getBattleFieldWidth(), bin, -1);
	}

	//orbit the enemy, the way whose point a few ticks ahead lies nearest a lighter line of the
	//closest bullet wave
	void surf() {
		LineValPair[][] vectors = waves.getAllBulletVectors();
		if (danger(-orbitDirection, vectors) < danger(orbitDirection, vectors))
			orbitDirection = -orbitDirection;
		double angle = orbitAngle(orbitDirection);
		double turn = Utils.normalRelativeAngle(angle - getHeadingRadians());
		if (Math.abs(turn) > Math.PI / 2) {
			setTurnRightRadians(Utils.normalRelativeAngle(turn + Math.PI));
			setBack(100);
		} else {
			setTurnRightRadians(turn);
			setAhead(100);
		}
	}

	double orbitAngle(int direction) {
		return Math.atan2(enemyX - getX(), enemyY - getY()) - direction * Math.PI / 2;
	}

	//the weight of the line nearest the point ahead; a point off the field weighs infinitely
	double danger(int direction, LineValPair[][] vectors) {
		double angle = orbitAngle(direction);
		double x = getX() + Math.sin(angle) * Rules.MAX_VELOCITY * LOOK_AHEAD;
		double y = getY() + Math.cos(angle) * Rules.MAX_VELOCITY * LOOK_AHEAD;
		if (!new Rectangle2D.Double(25, 25, getBattleFieldWidth() - 50, getBattleFieldHeight() - 50).contains(x, y))
			return Double.POSITIVE_INFINITY;
		if (vectors == null)
			return direction == orbitDirection ? 0 : 1;
		LineValPair nearest = vectors[0][0];
		for (int i = 1; i < vectors[0].length; i++) {
			if (vectors[0][i].line.ptSegDist(x, y) < nearest.line.ptSegDist(x, y))
				nearest = vectors[0][i];
		}
		return nearest.val;
	}

	public void onPaint(Graphics2D g) {
		Line2D.Double[][] lines = waves.getExpectedHitPoints();
		if (lines == null)
			return;
		g.setColor(Color.YELLOW);
		for (int i = 0; i < lines.length; i++) {
			for (int j = 0; j < lines[i].length; j++)
				g.draw(lines[i][j]);
		}
	}
}
