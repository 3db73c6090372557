package melromex;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

/**
 * An enemy wave: it spreads from where the enemy fired and reads the guessfactor bin at which it
 * meets a point.
 */
public class EnemyWave {
	double startx;
	double starty;
	//bearing from the origin to our robot when the wave was fired
	double startBearing;
	double opposBearing;
	double speed;
	long fireTime;
	//-1 for ccw, 1 for cw, 0 if our robot never moved
	int direction;
	//the stats table this wave was fired against
	int[] stats;
	boolean hasBullet;

	public double maxEscapeAngle() {
		return Math.asin(Rules.MAX_VELOCITY / speed);
	}

	//returns -1 until the wave reaches (x, y), then the guessfactor bin 0..30 there
	public int checkHit(double x, double y, long time) {
		if ((time - fireTime) * speed < Point2D.distance(startx, starty, x, y))
			return -1;
		if (direction == 0)
			return 15;
		double angleOffset = Utils.normalRelativeAngle(Math.atan2(x - startx, y - starty) - startBearing);
		double guessfactor = angleOffset / (direction * maxEscapeAngle());
		return (int)Math.max(0, Math.min(30, Math.round(15 + 15 * guessfactor)));
	}

	public EnemyWave(double ex, double ey, double dist, double absBearing, double opposBearing,
			double power, int direction, long time, int[] stats, boolean bulletCarrying) {
		startx = ex;
		starty = ey;
		startBearing = absBearing;
		this.opposBearing = opposBearing;
		speed = 20 - 3 * power;
		this.direction = direction;
		fireTime = time;
		this.stats = stats;
		hasBullet = bulletCarrying;
	}
}
