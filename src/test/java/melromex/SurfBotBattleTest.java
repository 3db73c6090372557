/*
 * Runs a 40-round headless battle of SurfBot against sample.Walls on a 400x400 field through the
 * Robocode control API. A listener collects SurfBot's printed output after every turn and its
 * bullet damage when the battle ends. The test then requires some damage, the level-1 switch
 * message, and no "Exception" text in the output.
 */
package melromex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

public class SurfBotBattleTest {
	@Test
	public void surfBotHitsAndLearnsFromBeingHit() {
		// One-element array and builder, because the anonymous listener can only capture final
		// locals.
		final StringBuilder output = new StringBuilder();
		final double[] bulletDamage = new double[1];
		RobocodeEngine engine = new RobocodeEngine(new File("target"));
		engine.addBattleListener(new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) {
				for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots()) {
					if (robot.getName().startsWith("melromex.SurfBot"))
						output.append(robot.getOutputStreamSnapshot());
				}
			}

			public void onBattleCompleted(BattleCompletedEvent e) {
				for (BattleResults results : e.getIndexedResults()) {
					if (results.getTeamLeaderName().startsWith("melromex.SurfBot"))
						bulletDamage[0] = results.getBulletDamage();
				}
			}
		});
		//a 400x400 field keeps the robot near two walls, so its hits land in one segment
		engine.runBattle(new BattleSpecification(40, new BattlefieldSpecification(400, 400),
				engine.getLocalRepository("melromex.SurfBot*,sample.Walls")), true);
		// runBattle was passed true, so the battle has finished before the engine closes.
		engine.close();
		assertTrue(bulletDamage[0] > 0);
		// The full output is the failure message, so a failed run shows the log.
		assertTrue(output.toString(), output.toString().contains("Switching to segmentation level 1"));
		assertFalse(output.toString(), output.toString().contains("Exception"));
	}
}
