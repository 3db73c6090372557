package melromex;

import java.awt.geom.Line2D;

/**
 * Pairs a line with an integer weight, drawn from smoothed bin visits.
 */
public class LineValPair {
	//Value - line pair used to calculate movements
	//defines a line
	Line2D.Double line;
	
	//weight of this line
	int val;
	
	public LineValPair(Line2D.Double theLine, int theVal) {
		line = theLine;
		val = theVal;
	}

}
