package melromex;

import java.awt.geom.Point2D;
import java.util.Vector;

import robocode.util.Utils;

/**
 * A virtual straight-line shot that logs the enemy's angle offset when it reaches them.
 */
public class LaserBullet {
	double startx;
	double starty;
	double bearing;
	double power;
	double speed;
	long fireTime;
	int eDirection;
	
	//since we 'scan' for bullet all the time, may as well check if it hit here
	//and since we pretty much know when and if it does, may as well directly update their stats!!
	Vector returnSegment;
	
	//returns TRUE if the laser reaches the enemy during this call, false if otherwise
	public boolean checkHit(double enemyX, double enemyY, long currentTime) {
		// A hit means the enemy is within the radius the shot has travelled. This stays true on
		// later calls and would log again, so the caller should stop checking after true.
		if (Point2D.distance(startx, starty, enemyX, enemyY) <= (currentTime - fireTime) * speed){
			
			//if we hit, we can collect stats based on the distance the robot moved!
			//these are relative to the bullet, that is, it came at a certain angle
			//at the time we fired it.
         //the angle gives a positive or negative bearing relative to our shooting position
      	double desiredDirection = Math.atan2(enemyX - startx, enemyY - starty);
      		
      			
		//convert the desired direction into a relative radian bearing.
      	double angleOffset = Utils.normalRelativeAngle(desiredDirection-bearing);
      					 			
         //we want to multiply the angle by -1 if we're going counterclockwise.
      	returnSegment.add(new Double(angleOffset*eDirection));
	         
         //if the returnSegment vector is bigger than 1000, delete the oldest (first) entry
         	if (returnSegment.size() > 1000) {
         		// Caps the history at 1000 entries by dropping the oldest.
         		returnSegment.remove(0);
         	}
         return true;			
		}
		return false;
	}
	
	public LaserBullet(double sX, double sY, double b, double p, long fTime, int eDir, Vector segment) {
		startx = sX;
		starty = sY;
		bearing = b;
		power = p;
		// Robocode bullet speed: power 3 gives 11, and 0.1 gives 19.7.
		speed = 20 - power * 3;
		fireTime = fTime;
		eDirection = eDir;
		// The caller's Vector itself is stored, so offsets appended here show up in it.
		returnSegment = segment;
	}
}
