/*
 * Holds a record of one fired bullet: its origin, start bearing, power and fire time, the enemy's
 * heading, previous heading and velocity, and six predicted values named for different aiming
 * methods.
 */
package melromex;

public class VBullet{
	double startx;
	double starty;
	double startBearing;
	double power;
	double headingRadians;
	double prevHeadingRadians;
	double eVelocity;
	double headOnPredicted;
	double linearPredicted;
	double circularPredicted;
	double laserPredicted;
	double patternPredicted;
	double guessFactorPredicted;
	long fireTime;
	int direction;  //the direction we were circling in when the bullet was fired
	
	public double getBulletSpeed() {
		// Speed falls as power rises, so power 3 gives 20 - 9 = 11 and power 0.1 gives 19.7.
		return 20.0 - power * 3;
	}

	/**
	 * Each argument is copied into its field unchanged; speed is not stored but worked out from
	 * power on every call.
	 */
	public VBullet(double x, double y, double bearing, double power, int direction,
						long time, double headrad, double prevheadrad, double eVel,
							double hon, double lin, double circ, double las, 
								double pm, double gf) {
		startx = x;
		starty = y;
		startBearing = bearing;
		this.power = power;
		this.direction = direction;
		fireTime = time;
		headingRadians = headrad;
		prevHeadingRadians = prevheadrad;
		eVelocity = eVel;
		headOnPredicted = hon;
		linearPredicted = lin;
		circularPredicted = circ;
		laserPredicted = las;
		patternPredicted = pm;
		guessFactorPredicted = gf;
	}
}
