/*
 * Drives the game through Play's key and frame helpers and checks the menu screens by reading
 * GameCanvas fields: the screen number, each menu's selected index and item text, and the saved
 * name and best times. Every test starts with Play.start, which builds a new canvas drawing on a
 * 128 by 160 image. Screen 0 is the title, 1 the main menu and 2 the name entry. The last test
 * reads the rendered lines of a MenuScreen through its private items vector.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest
{
	/**
	 * FIRE leaves the title early, DOWN moves the main menu to item 1 and FIRE opens screen 2, the
	 * name entry.
	 */
	private static void toNameScreen() throws Exception
	{
		Play.start();
		Play.frames(10);
		Play.action(Canvas.FIRE);
		Play.action(Canvas.DOWN);
		Play.action(Canvas.FIRE);
	}

	@Test
	public void titleThenMainMenuWithWrappingSelection() throws Exception
	{
		GameCanvas game = Play.start();
		// The title is still up after 100 frames and has given way to screen 1 by 130.
		Play.frames(100);
		assertEquals(0, game.screen);
		Play.frames(30);
		assertEquals(1, game.screen);
		assertEquals(0, game.mainMenu.selectedIndex);
		// UP from index 0 wraps to 2, and DOWN from 2 wraps back to 0, so the menu holds three
		// items.
		Play.action(Canvas.UP);
		assertEquals(2, game.mainMenu.selectedIndex);
		Play.action(Canvas.DOWN);
		assertEquals(0, game.mainMenu.selectedIndex);
		Play.action(Canvas.DOWN);
		Play.action(Canvas.FIRE);
		assertEquals(2, game.screen);
	}

	@Test
	public void multiTapCyclesLettersAndHoldingPutsTheDigit() throws Exception
	{
		toNameScreen();
		GameCanvas game = Play.canvas;
		// Three taps of '2', each within its own frame, cycle to its third letter, C.
		Play.key('2');
		Play.key('2');
		Play.key('2');
		assertEquals("C", game.nameMenu.itemText(0));
		// Thirty idle frames close the pending letter, so '0' adds a space and '3' starts a new
		// character, D.
		Play.frames(30);
		Play.key('0');
		Play.key('3');
		assertEquals("C D", game.nameMenu.itemText(0));
		Play.frames(30);
		// Holding '4' across 30 frames enters the digit itself instead of a letter.
		game.keyPressed('4');
		Play.frames(30);
		game.keyReleased('4');
		assertEquals("C D4", game.nameMenu.itemText(0));
		// LEFT puts the cursor before the 4, and key code -8 removes the D to its left.
		Play.action(Canvas.LEFT);
		Play.key(-8);
		assertEquals("C 4", game.nameMenu.itemText(0));
		// FIRE accepts the text, returns to screen 1 and stores it in playerName.
		Play.action(Canvas.FIRE);
		assertEquals(1, game.screen);
		assertEquals("C 4", game.playerName);
	}

	@Test
	public void anEmptyNameIsRefused() throws Exception
	{
		toNameScreen();
		// With the field empty after key code -7, FIRE leaves screen 2 showing.
		Play.key(-7);
		Play.action(Canvas.FIRE);
		assertEquals(2, Play.canvas.screen);
		assertEquals("", Play.canvas.nameMenu.itemText(0));
	}

	@Test
	public void aNameAcceptedWithTheCursorInsideLeavesWhole() throws Exception
	{
		// Equal pixel arrays show that moving the cursor inside the name changes nothing drawn
		// once the name is accepted.
		assertArrayEquals(leavingNameScreen(false), leavingNameScreen(true));
	}

	// the name screen "AD" as the menu starts to slide in over it
	private static int[] leavingNameScreen(boolean cursorInside) throws Exception
	{
		toNameScreen();
		// The 30 frames close the A, so '3' starts a new letter and the name reads "AD".
		Play.key('2');
		Play.frames(30);
		Play.key('3');
		if (cursorInside)
		{
			Play.action(Canvas.LEFT);
		}
		Play.action(Canvas.FIRE);
		Image screen = Image.createImage(128, 160);
		// One more frame of the length Play uses, drawn into an image of its own so its pixels can
		// be read back.
		Play.canvas.frame(screen.getGraphics(), 40);
		int[] pixels = new int[128 * 160];
		screen.getRGB(pixels, 0, 128, 0, 0, 128, 160);
		return pixels;
	}

	@Test
	public void progressIsReadBackAtTheNextStart() throws Exception
	{
		GameCanvas game = Play.start();
		game.playerName = "ANN";
		// Slot 4 is set and saved, and the new start must read it back while slot 3, never set,
		// stays 0.
		game.bestTimes[4] = 61230;
		game.saveProgress();
		game = Play.start();
		assertEquals("ANN", game.playerName);
		assertEquals(61230, game.bestTimes[4]);
		assertEquals(0, game.bestTimes[3]);
	}

	@Test
	public void exitSavesAndEndsTheMidlet() throws Exception
	{
		// App as startApp joins it, less the runner thread that would paint alongside the test
		App app = new App();
		App.app = app;
		// The canvas field is private, so reflection sets it.
		java.lang.reflect.Field canvas = App.class.getDeclaredField("canvas");
		canvas.setAccessible(true);
		canvas.set(app, Play.start());
		Play.frames(10);
		Play.action(Canvas.FIRE);
		GameCanvas.instance.playerName = "EXITED";
		// UP from index 0 wraps to the last item, which exits.
		Play.action(Canvas.UP);
		Play.action(Canvas.FIRE);
		// Exiting clears the font, marks the App stopped and saves, so the next start reads
		// "EXITED" back.
		assertNull(MenuScreen.primaryFont);
		assertEquals(Boolean.TRUE, Play.field(App.class, app, "stopped"));
		assertEquals("EXITED", Play.start().playerName);
	}

	@Test
	public void aBoxedLineShortensAKeyThatLeavesNoRoomForItsValue() throws Exception
	{
		Play.start();
		MenuScreen menu = new MenuScreen("LIST");
		String[] longLine = { "A NAME FAR TOO LONG FOR ONE LINE", "00:58.76" };
		String[] shortLine = { "BEST", "00:58.76" };
		String[] wideValue = { "BEST", "00:58.76 00:58.76 00:58.76" };
		// Three key and value lines of kind 3 form one item, and the test reaches their rendered
		// image pairs through the private items vector.
		menu.addItem(3, new Object[] { MenuScreen.makeItemRecord(3, 0, longLine), MenuScreen.makeItemRecord(3, 0, shortLine), MenuScreen.makeItemRecord(3, 0, wideValue) });
		Object[] lines = (Object[]) ((Object[]) ((Vector) Play.field(MenuScreen.class, menu, "items")).elementAt(0))[0];
		Image[] cut = (Image[]) lines[0];
		Image[] whole = (Image[]) lines[1];
		// The long key is cut until key and value fit the upper bound, but no shorter than the
		// lower bound.
		assertTrue(cut[0].getWidth() + cut[1].getWidth() <= 118 + 4);
		assertTrue(cut[0].getWidth() > 100 - cut[1].getWidth());
		// A short key is drawn whole, its image being the text width plus 2.
		assertEquals(MenuScreen.primaryFont.stringWidth("BEST") + 2, whole[0].getWidth());
		// When the value alone is too wide, the key shrinks to "...T", an ellipsis and its last
		// letter.
		assertEquals(MenuScreen.primaryFont.stringWidth("...T") + 2, ((Image[]) lines[2])[0].getWidth());
	}
}
