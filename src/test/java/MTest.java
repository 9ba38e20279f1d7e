/*
 * Runs the game headless in MicroEmulator with one MIDlet shared by every test, so each test
 * inherits the static state the previous one left. Name order puts the j tests first, then k1 and
 * k2, and z10Quit last. Most tests first call hold to stop the game thread at a known point. They
 * then write the game's static fields directly and resume with startApp. Since fw is already set,
 * startApp only clears MP instead of starting a second game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Игра в MicroEmulator без экрана: один мидлет на все тесты, по порядку имен
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MTest {

	/**
	 * Condition polled by until; it may throw, which fails the test.
	 */
	interface C { boolean ok() throws Exception; }

	// ждать условия (не дольше 5 с)
	static void until(C c) throws Exception {
		// Deadline of 5000 ms; a check that is still false after it fails with "не дождались".
		long end = System.currentTimeMillis() + 5000;
		while (!c.ok()) {
			assertTrue("не дождались", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	// код клавиши с игровым действием a
	static int code(int a) {
		// Returns the first key code in -10..59 that the canvas maps to game action a; throws
		// AssertionError if none of the 70 codes does.
		for (int k = -10; k < 60; k++) if (M.T.getGameAction(k) == a) return k;
		throw new AssertionError("нет клавиши " + a);
	}

	// нажать клавишу, пока игра стоит (цикл, сбрасывая KC, может потерять нажатие), и продолжить
	static void key(int a) throws Exception {
		hold();
		M.T.keyPressed(code(a));
		// fw already equals this, so this only sets MP back to 0 and the game resumes.
		FW.fw.startApp();
	}

	static void cmd(Command c) {
		FW.fw.commandAction(c, FW.CD);
	}

	// пауза хоста; ждем, пока цикл игры пройдет круг
	static void hold() throws Exception {
		FW.fw.pauseApp();
		// A fresh Command each call, so FW.clear, which compares by reference, can only clear this
		// one.
		cmd(new Command("", 1, 1));
		// LC turning null means the posted command was taken, since FW.clear is the shown code
		// that resets it.
		until(() -> FW.LC == null);
	}

	// вертикальная палка в (x, y), падение выключено
	static void stick(int x, int y) {
		for (int[] c : M.block) java.util.Arrays.fill(c, 0);
		// Filling only row 1 of the block array gives the vertical stick.
		java.util.Arrays.fill(M.block[1], 1);
		M.blockx = x; M.blocky = y;
		// A delay this large keeps the stick from falling during the test.
		M.gamespeeddelay = 1000000;
	}

	// поле: столбцы 1..11 заполнены, 12 пуст (нет полных линий)
	static void fill() {
		// Indexes x 0..10 get 1 and x = 11 gets 0, so no row is full.
		for (int x = 0; x < 12; x++) java.util.Arrays.fill(M.gamefield[x], x < 11 ? 1 : 0);
	}

	static void clear() {
		for (int[] c : M.gamefield) java.util.Arrays.fill(c, 0);
	}

	static String rec(int id) throws Exception {
		return RS.get(M.recstore, id);
	}

	@BeforeClass
	public static void start() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "FW"});
		// A nonzero screenwidth is taken as the sign that the game has started.
		until(() -> M.screenwidth != 0);
	}

	@Test
	public void j01Start() throws Exception {
		until(() -> Display.getDisplay(FW.fw).getCurrent() == M.T);
		Thread.sleep(300);
		// Before any key the game is not running; KEY_NUM0 starts it, placing the block at blocky
		// 18 with score 0.
		assertEquals(0, M.gamerunning); // заставка ждет клавишу
		M.T.keyPressed(Canvas.KEY_NUM0);
		until(() -> M.gamerunning == -1);
		assertEquals(18, M.blocky);
		assertEquals(0, M.mainscore);
	}

	@Test
	public void j02Records() throws Exception {
		hold();
		// Next id 4 means records 1..3 exist: top score, sounds and block colour, each "0".
		assertEquals(4, RS.nextid(M.recstore));
		assertEquals("000", rec(1) + rec(2) + rec(3));
		assertEquals("000", M.topscore + M.sounds + M.blockisblack);
		RS.set(M.recstore, "57", 1); RS.set(M.recstore, "1", 2); RS.set(M.recstore, "1", 3);
		M.loadrecords();
		assertEquals("5711", M.topscore + M.sounds + M.blockisblack);
		// Resets all three records to "0" and reloads, so later tests start from the defaults.
		for (int i = 1; i <= 3; i++) RS.set(M.recstore, "0", i);
		M.loadrecords();
	}

	@Test
	public void j03Play() throws Exception {
		hold(); clear(); stick(4, 10);
		key(Canvas.LEFT);
		until(() -> M.blockx == 3);
		key(Canvas.RIGHT);
		until(() -> M.blockx == 4);
		key(Canvas.UP); // палка ложится
		until(() -> M.block[0][2] == 1 && M.block[1][0] == 0);
		key(Canvas.GAME_B); // и встает обратно
		until(() -> M.block[1][0] == 1 && M.block[0][2] == 0);
		key(Canvas.GAME_A);
		until(() -> M.block[0][2] == 1);
		key(Canvas.FIRE);
		// FIRE lowers the stick by one row, from 10 to 9.
		until(() -> M.blocky == 9);
		key(Canvas.DOWN);
		// Row 0 is the bottom. After DOWN the lying stick rests at x 4..7 and a new block appears
		// at blocky 18.
		until(() -> M.blocky == 18);
		for (int x = 0; x < 12; x++) assertEquals(x >= 4 && x <= 7 ? 1 : 0, M.gamefield[x][0]); // легла на дно
	}

	@Test
	public void j04Lines() throws Exception {
		hold(); clear();
		for (int x = 0; x < 12; x++) M.gamefield[x][0] = 2;
		M.gamefield[0][1] = 3;
		M.score = 0; M.mainscore = 0;
		// The full bottom row is removed and row 1 drops into row 0, scoring 12 for one line.
		M.removefulllines();
		assertEquals(3, M.gamefield[0][0]);
		assertEquals(0, M.gamefield[1][0] + M.gamefield[0][1]);
		assertEquals(12, M.mainscore);
	}

	@Test
	public void j05Pause() throws Exception {
		hold(); clear(); stick(4, 10);
		// A delay of 50 lets the stick fall, so a frozen blocky shows that the pause works.
		M.gamespeeddelay = 50;
		FW.fw.startApp();
		cmd(M.pausecommand);
		until(() -> M.gamepaused == -1);
		int y = M.blocky;
		Thread.sleep(300);
		assertEquals(y, M.blocky);
		cmd(M.pausecommand);
		// A second pause command resumes the game; blocky then falls below y.
		until(() -> M.gamepaused == 0 && M.blocky < y);
		hold();
	}

	@Test
	public void j06Help() throws Exception {
		cmd(M.helpcommand);
		until(() -> FW.CD == FW.L && FW.L.size() == 7);
		assertEquals("Разделы справки:", FW.L.getTitle());
		FW.L.setSelectedIndex(M.mnuctrl, true);
		cmd(M.okcommand);
		until(() -> FW.CD == FW.F && FW.F.size() == 10);
		assertEquals("Вверх, 1,2 - по часовой", ((StringItem) FW.F.get(2)).getText());
		cmd(M.okcommand);
		until(() -> FW.CD == M.T && Display.getDisplay(FW.fw).getCurrent() == M.T);
	}

	// выбрать в форме опций пункты музыки и блоков, OK
	static void options(String music, String blocks) throws Exception {
		Command old = M.okcommand;
		cmd(M.optscommand);
		until(() -> FW.CD == FW.F && M.okcommand != old);
		String[] picks = {"Музыка:", music, "Сменить блоки на:", blocks};
		for (int i = 0; i < 2; i++) {
			ChoiceGroup g = (ChoiceGroup) FW.F.get(i);
			assertEquals(picks[2 * i], g.getLabel());
			for (int k = 0; k < g.size(); k++) if (g.getString(k).equals(picks[2 * i + 1])) g.setSelectedIndex(k, true);
		}
		cmd(M.okcommand);
		until(() -> FW.CD == M.T);
	}

	@Test
	public void j07Options() throws Exception {
		hold(); clear(); stick(4, 10);
		options("Выключить", "Черные");
		// Records 2 and 3 now hold "0" for music off and "1" for black blocks.
		assertEquals("01", rec(2) + rec(3));
		assertNull(P.player);
		key(Canvas.DOWN); // следующий блок - черный
		until(() -> M.blocky == 18);
		// The next block's cells hold only 0 or 7.
		for (int[] c : M.block) for (int v : c) assertTrue(v == 0 || v == 7);
		hold();
	}

	@Test
	public void j08Music() throws Exception {
		options("Включить", "Цветные");
		assertEquals("10", rec(2) + rec(3));
		assertEquals(Player.STARTED, P.player.getState());
		P.stop();
		// P.stop sets player to null, so play returns 0.
		assertEquals(0, P.play());
	}

	// конец игры при счете s; возвращает рекорд
	static String over(int s) throws Exception {
		hold(); fill(); stick(4, 10);
		M.mainscore = s;
		Command old = M.newgame;
		key(Canvas.FIRE);
		// A changed newgame command marks game over; the top-score record is read before
		// restarting.
		until(() -> M.newgame != old);
		assertEquals(0, M.gamerunning);
		String top = rec(1);
		cmd(M.newgame);
		until(() -> M.gamerunning == -1 && M.mainscore == 0 && M.gamefield[0][0] == 0);
		return top;
	}

	@Test
	public void j09GameOver() throws Exception {
		assertEquals("77", over(77));
		// 76 does not beat 77, so the record stays "77".
		assertEquals("77", over(76));
		hold();
	}

	@Test
	public void j11HostPause() throws Exception {
		hold(); clear(); stick(4, 10); // hold: pauseApp
		M.gamespeeddelay = 50;
		M.T.keyPressed(code(Canvas.LEFT));
		Thread.sleep(300);
		// A key pressed during the host pause neither moves the block nor lets it fall.
		assertEquals(10, M.blocky);
		assertEquals(4, M.blockx);
		FW.fw.startApp();
		// After resuming, the queued LEFT is applied and falling resumes.
		until(() -> M.blockx == 3 && M.blocky < 10);
		hold();
	}

	@Test // последним: мидлет завершается
	public void z10Quit() throws Exception {
		cmd(M.quitcommand);
		until(() -> MIDletBridge.getCurrentMIDlet() != FW.fw);
		// The quit command ends the MIDlet, leaving gamerunning at 0.
		assertEquals(0, M.gamerunning);
	}

	@Test
	public void k1LinesAtOnce() throws Exception {
		hold();
		// Expected scores for clearing 1..5 full rows at once: 12, 27, 40, 60 and 130.
		int[] points = {12, 27, 40, 60, 100 + 30};
		for (int n = 1; n <= 5; n++) {
			clear();
			for (int x = 0; x < 12; x++) for (int y = 0; y < n; y++) M.gamefield[x][y] = 1;
			M.score = 0; M.mainscore = 0; M.level = 0; M.gamespeeddelay = 500;
			M.removefulllines();
			assertEquals(points[n - 1], M.mainscore);
			assertEquals(n == 5 ? 1 : 0, M.level);
			// Only five lines at once raise level to 1 and cut the delay from 500 to 450.
			assertEquals(n == 5 ? 450 : 500, M.gamespeeddelay);
		}
	}

	@Test
	public void k2RefusedMoves() throws Exception {
		hold(); clear(); stick(-1, 10); // палка у левой стены
		M.moveblock(-1, 0);
		// The left wall blocks the move, so blockx stays at -1.
		assertEquals(-1, M.blockx);
		M.rotateleft(); // лечь мешает стена
		assertEquals(1, M.block[1][0]);
		M.blockx = 4;
		// At blockx 4 the stick could lie down, but this occupied cell blocks the right rotation.
		M.gamefield[7][11] = 1; // блок справа мешает лечь
		M.rotateright();
		assertEquals(1, M.block[1][0]);
	}
}
