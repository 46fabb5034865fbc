import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameConstants, ImageIndex {

	// === STATE MACHINE ===
	private int state;                  // 1=navigation, 2=exit, 3=text input, 4=finished
	private static int frameCount;      // frames drawn since the last reset
	private static int elapsedTime;     // ms accumulated since the last reset
	public int pendingSelection;        // selection applied by reset(), negative = none

	// === ANIMATION ===
	public int slideOffset;      // horizontal slide position, 128 = fully shown
	private int clipX = -1;      // left clip edge while this screen slides out, -1 = none
	private Image counterImage;  // page counter such as "3/11"

	// === ITEMS ===
	private Vector items = new Vector(); // Object[3] records: {display data, Integer(type), source data}
	public int selectedIndex;    // currently highlighted item index, -1 = none

	// === SCREEN TRANSITION ===
	public int exitIndex = -1;   // -1 = still in menu, >= 0 = selected item index on exit
	private static MenuScreen previousScreen; // screen that slides out (transition)
	private static MenuScreen currentScreen;  // screen that slides in (transition)

	// === CACHED RENDERING RESOURCES ===
	private Image hint;          // cached screen subtitle/hint image
	public boolean showOverlay = true; // draws image 20 in the bottom-right corner
	public static boolean loaded = false; // set once loadResources() has finished

	// === LAYOUT ===
	private static int rowPadding;      // vertical centering offset of text inside an item bar
	private static int cursorWidth;     // width of the text cursor image
	private static int headerHeight;    // height of image 24
	public static int menuHeight;       // top of the first item plus one box header

	// === INPUT STATE ===
	private static int cursorPos;       // text cursor position in text editing mode
	private static int[] digitKeys = new int[] { Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
			Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9 }; // key codes of digits 0-9
	private static int lastRepeatTime;  // time of the last key activity, for the multi-tap window (ms)
	private static int repeatKey = -1;  // digit of the current multi-tap sequence, -1 = none
	private static int repeatIndex;     // character index in the current multi-tap cycle
	private boolean clearOnEntry;       // first key press in text mode clears the old text

	// === IMAGE BUFFERS ===
	private static int[] tempPixels;    // reusable int[] buffer for building item bars
	public static Image backgroundImage; // screen background drawn at the top left
	private static Image titleImage;    // title image shown by drawTitleScreen()
	private static Image cursorImage;   // text cursor image (white, 2 columns)

	// === FADE EFFECT ===
	private static int[] sourcePixels;  // pixels faded in by drawFadeBar()
	private static int[] fadedPixels;   // pre-allocated buffer for the fade effect
	private static final int[] alphaTable = new int[20]; // cosine ease-in-out alpha curve

	// === FONT RENDERERS ===
	public static FontLoader primaryFont;
	public static FontLoader secondaryFont;

	// === CONSTRUCTOR ===
	public MenuScreen(String title) {
		MainCanvas.screenCount++;

		// cache the screen's subtitle/hint image
		Image[] img = primaryFont.render(title, false);
		if (img != null) this.hint = img[0];

		frameCount = 0;
		elapsedTime = 0;
		this.state = 1;
	}

	// === STATIC LOAD METHODS ===

	/**
	 * Loads the pixels and background used by the fade effect
	 * and builds alphaTable for the cosine ease-in-out alpha curve.
	 */
	public static void loadResources() throws Exception {
		initAlphaTable();
		sourcePixels = (int[]) ResourceLoader.load(6, 0);
		fadedPixels = new int[sourcePixels.length];  // pre-allocated buffer for fade effect
		backgroundImage = (Image) ResourceLoader.load(7, 0);
		loaded = true;
	}

	/**
	 * Builds the item bars, the box parts and the slide shadow
	 * and stores them in the ResourceLoader image cache.
	 */
	public static void loadImages() throws Exception {
		ResourceLoader.preload(8, 1);
		ResourceLoader.preload(9, 1);

		// item bars (124x16): body color per row between a left and a right frame
		tempPixels = new int[124 * 16];
		ResourceLoader.putImage(ImageIndex.ITEM_BAR, buildBarImage(10, 11, 12));
		ResourceLoader.putImage(ImageIndex.STATIC_BAR, buildBarImage(13, 14, 15));
		ResourceLoader.putImage(ImageIndex.SELECTED_BAR, buildBarImage(16, 17, 18));
		tempPixels = null;

		ResourceLoader.load(19, 2);
		ResourceLoader.load(20, 2);

		// box top (124x14): corner strip on the left, mirrored on the right, per-row fill color between;
		// the box bottom is the same image turned upside down
		int[] pixels = new int[124 * 14];
		int[] flipped = new int[124 * 14];
		int[] cornerRaw = (int[]) ResourceLoader.load(21, 0);
		int rawWidth = cornerRaw[cornerRaw.length - 1]; // last entry holds the strip width
		int[] rowColors = (int[]) ResourceLoader.load(22, 0);
		// Copies the left corner strip row by row; the raw data is rawWidth pixels wide, with the
		// width stored in the final entry.
		for (int rowY = 13; rowY >= 0; rowY--) {
			int srcRow = rowY * rawWidth;
			int dstRow = rowY * 124;
			for (int x = rawWidth; x > 0; x--) {
				pixels[dstRow + x - 1] = cornerRaw[srcRow + x - 1];
			}
		}

		for (int rowY = 13; rowY >= 0; rowY--) {
			int dstRow = rowY * 124;
			// This is the index of the last pixel in the row, so x counts back from the right edge
			// to mirror the strip.
			int flippedRow = (rowY + 1) * 124 - 1;      // mirror position
			// mirror the left corner to the right side
			for (int x = rawWidth; x > 0; x--) {
				pixels[flippedRow - (x - 1)] = pixels[dstRow + x - 1];
			}
			// fill the center with the row color
			if (rowY < rowColors.length) {
				for (int x = rawWidth; x < 124 - rawWidth; x++) {
					pixels[dstRow + x] = rowColors[rowY];
				}
			} else {
				for (int x = rawWidth; x < 124 - rawWidth; x++) {
					pixels[dstRow + x] = 0x7F2E4C60;
				}
			}
			// rotate the row by 180 degrees into flipped[]
			for (int p = 124; p > 0; p--) {
				int bodyIdx = dstRow + p - 1;
				// Reversing the whole 124x14 buffer turns the image 180 degrees, which gives the
				// box bottom.
				flipped[pixels.length - bodyIdx - 1] = pixels[bodyIdx];
			}
		}

		ResourceLoader.putImage(ImageIndex.BOX_TOP, Image.createRGBImage(pixels, 124, 14, true));
		ResourceLoader.putImage(ImageIndex.BOX_BOTTOM, Image.createRGBImage(flipped, 124, 14, true));

		// box side line (single row): edge pixels on both sides, fill color between
		int[] line = (int[]) ResourceLoader.load(23, 0);
		int tailWidth = line.length;
		int[] lineBuffer = new int[124];
		for (int x = tailWidth; x > 0; x--) {
			lineBuffer[124 - 1 - (x - 1)] = line[x - 1];
			lineBuffer[x - 1] = line[x - 1];
		}
		for (int x = tailWidth; x < 124 - tailWidth; x++) {
			lineBuffer[x] = 0x7F2E4C60;
		}
		ResourceLoader.putImage(ImageIndex.BOX_LINE, Image.createRGBImage(lineBuffer, 124, 1, true));

		headerHeight = ((Image) ResourceLoader.load(24, 2)).getHeight();

		// slide shadow (15x160): alpha rises from both edges towards the center
		int[] shadow = new int[15 * 160];
		for (int col = 7; col >= 0; col--) {
			// Alpha runs 0..223 in steps of 255/8, rising from the outer columns toward column 7
			// in the centre.
			int color = 0x5a738c | 255 * col / 8 << 24;
			for (int row = 159; row >= 0; row--) {
				int index = row * 15;
				shadow[index + col] = color;
				shadow[index + 15 - 1 - col] = color;
			}
		}
		ResourceLoader.putImage(ImageIndex.SLIDE_SHADOW, Image.createRGBImage(shadow, 15, 160, true));
		// This is the header top (21), plus image 24, plus a 2-pixel gap and a 14-pixel box top.
		menuHeight = 21 + ResourceLoader.getImage(24).getHeight() + 2 + 14;
	}

	// === STATIC RESOURCE RELEASE ===
	public static void releaseRenderers() {
		primaryFont = null;
		secondaryFont = null;
	}

	// === STATIC INIT ===
	public static void initFonts(FontLoader font1, FontLoader font2, String title) {
		primaryFont = font1;
		secondaryFont = font2;
		// text cursor: vertical strip, 2 wide x font height, transparent at the ends
		int[] pixels = new int[2 * primaryFont.height];
		int row = primaryFont.height - 2;
		while (row > 1) {
			pixels[row << 1] = 0xffffffff;
			pixels[(row << 1) + 1] = 0xffffffff;
			--row;
		}
		cursorImage = Image.createRGBImage(pixels, 2, primaryFont.height, true);
		// Item bars are 16 pixels tall; a 10-pixel font gives 3 pixels of padding.
		rowPadding = (16 - primaryFont.height) / 2;           // centering offset for item text
		cursorWidth = cursorImage.getWidth();
		titleImage = primaryFont.render(title, true)[1];
	}

	// === HELPER: compose an item bar image ===
	private static Image buildBarImage(int bodyId, int rightFrame, int leftFrame) throws Exception {
		int[] bodyPixels = (int[]) ResourceLoader.load(bodyId, 0);       // one color per row
		int[] rightPixels = (int[]) ResourceLoader.load(rightFrame, 0);
		int rightWidth = rightPixels[rightPixels.length - 1];            // last entry holds the width
		int[] leftPixels = (int[]) ResourceLoader.load(leftFrame, 0);
		int leftWidth = leftPixels[leftPixels.length - 1];

		// Rows are built into the shared tempPixels buffer, so loadImages must allocate it before
		// this call.
		for (int y = 15; y >= 0; --y) {
			int dstOff = y * 124;
			int srcOff = y * leftWidth;

			// left frame
			for (int x = leftWidth - 1; x >= 0; --x) {
				tempPixels[dstOff + x] = leftPixels[srcOff + x];
			}

			// body
			for (int x = 124 - rightWidth - 1; x >= leftWidth; --x) {
				tempPixels[dstOff + x] = bodyPixels[y];
			}

			// right frame
			int rightOff = dstOff + (124 - rightWidth);
			srcOff = y * rightWidth;
			for (int x = rightWidth - 1; x >= 0; --x) {
				tempPixels[rightOff + x] = rightPixels[srcOff + x];
			}
		}
		// This call uses the alpha channel of the buffer; the buffer is refilled for the next bar.
		return Image.createRGBImage(tempPixels, 124, 16, true);
	}

	// === RENDERING ===

	public final void paint(Graphics g, int deltaTime) {
		switch (this.state) {
		case 1:
			this.drawWithSlide(g);
			this.advanceSelection();
			break;
		case 2:
			this.exitWithSelection();
			break;
		case 3:
			this.drawWithSlide(g);
			this.handleTextKey();
			break;
		case 4:
			return;
		}
		if (this.showOverlay) {
			Image logo = ResourceLoader.getImage(20);
			g.drawImage(logo, 128, 160, Graphics.BOTTOM | Graphics.RIGHT);
		}
		++frameCount;
		// elapsedTime drives the 500 ms blink and the multi-tap timeouts. This paint variant is
		// the only one that advances it.
		elapsedTime += deltaTime;
	}

	private void handleTextKey() {
		Object[] item = (Object[]) items.elementAt(selectedIndex);
		String text = (String) item[2];
		boolean textChanged = false;

		// the first key press after beginTextEdit(true) clears the old text
		if (MainCanvas.keyPressed && (MainCanvas.gameAction != Canvas.FIRE || MainCanvas.keyCode == Canvas.KEY_NUM5) && clearOnEntry) {
			text = "";
			item[2] = "";
			cursorPos = 0;
			clearOnEntry = false;
			textChanged = true;
		}

		if (MainCanvas.keyChanged) {
			lastRepeatTime = elapsedTime;
		}

		int i = digitKeys.length;

		while (--i >= 0) {
			// A new key is accepted only while the text holds 8 characters or fewer, so the text
			// stays at most 9 characters long. Presses of the same key within the window only
			// replace a character and never add one.
			if (digitKeys[i] == MainCanvas.keyCode && MainCanvas.keyPressed) {
				if (repeatKey == i) {
					// same key again: cycle the character before the cursor
					repeatIndex = (repeatIndex + 1) % FontLoader.keyChars[i].length;
					if (cursorPos > 0) {
						item[2] = (new StringBuffer()).append(text.substring(0, cursorPos - 1)).append(FontLoader.keyChars[i][repeatIndex]).append(text.substring(cursorPos, text.length())).toString();
					}
					textChanged = true;
				} else if (text.length() <= 8) {
					repeatIndex = 0;
					repeatKey = i;
					// A leading 0 key starts the multi-tap sequence but inserts nothing.
					if (MainCanvas.keyCode == Canvas.KEY_NUM0 && cursorPos == 0) {
						break;
					}
					item[2] = (new StringBuffer()).append(text.substring(0, cursorPos)).append(FontLoader.keyChars[i][repeatIndex]).append(text.substring(cursorPos, text.length())).toString();
					++cursorPos;
					textChanged = true;
				}
			}
			// holding a digit key puts the digit itself in place of the character
			if (digitKeys[i] == MainCanvas.keyCode && MainCanvas.keyHeld && elapsedTime - lastRepeatTime > 1000 && repeatKey == i) {
				if (cursorPos == 0) {
					item[2] = (new StringBuffer()).append(i).append(text).toString();
					++cursorPos;
				} else {
					item[2] = (new StringBuffer()).append(text.substring(0, cursorPos - 1)).append(i).append(text.substring(cursorPos, text.length())).toString();
				}
				textChanged = true;
				MainCanvas.resetKeys();
			}
		}

		// end of the multi-tap input window
		if (elapsedTime - lastRepeatTime > 1000) {
			repeatKey = -1;
			lastRepeatTime = elapsedTime;
		}

		// soft keys delete the character before the cursor
		if (MainCanvas.keyPressed && (MainCanvas.keyCode == -8 || MainCanvas.keyCode == -7) && text.length() > 0 && cursorPos > 0) {
			item[2] = (new StringBuffer()).append(text.substring(0, cursorPos - 1)).append(text.substring(cursorPos, text.length())).toString();
			// Leading spaces are stripped after a delete, so text never starts with a blank.
			while (((String) item[2]).startsWith(" ")) {
				item[2] = ((String) item[2]).substring(1);
			}
			--cursorPos;
			repeatKey = -1;
			lastRepeatTime = elapsedTime;
			textChanged = true;
		}

		// game actions, ignored when they come from the digit keys 4, 6 and 5
		if (!textChanged) {
			switch (MainCanvas.gameAction) {
			case Canvas.LEFT:
			{
				if (MainCanvas.keyPressed && MainCanvas.keyCode != Canvas.KEY_NUM4) {
					if (cursorPos > 0) {
						--cursorPos;
					}
					repeatKey = -1;
					textChanged = true;
				}
			}
			break;
			case Canvas.RIGHT:
			{
				if (MainCanvas.keyPressed && MainCanvas.keyCode != Canvas.KEY_NUM6) {
					if (cursorPos < ((String) item[2]).length()) {
						++cursorPos;
					}
					repeatKey = -1;
					textChanged = true;
				}
			}
			break;
			case Canvas.FIRE: // accept non-empty text
			{
				if (MainCanvas.keyPressed && MainCanvas.keyCode != Canvas.KEY_NUM5) {
					item[2] = ((String) item[2]).trim();
					// Empty text after trimming is refused, and the screen stays in text mode.
					if (((String) item[2]).length() == 0) return;

					frameCount = 0;
					elapsedTime = 0;
					this.exitIndex = this.selectedIndex;
					this.state = 4;
				}
			}
			break;
			}
		}

		if (textChanged) {
			// rebuild the text on both sides of the cursor
			String edited = (String) item[2];
			// The glyph layouts are rebuilt only when the text or the cursor changed, which avoids
			// calling layout every frame.
			item[0] = new int[][] {
					primaryFont.layout(edited.substring(0, cursorPos)),
					primaryFont.layout(edited.substring(cursorPos, edited.length()))
			};
			lastRepeatTime = elapsedTime;
		}
	}

	private void exitWithSelection() {
		this.exitIndex = this.selectedIndex;
		this.state = 4;
	}

	private void drawWithSlide(Graphics g) {
		// A different screen is painting now, so the transition begins: the one painted before
		// becomes the outgoing screen and this one starts 16 pixels left of the edge.
		if (currentScreen != this) {
			if (previousScreen != null) {
				// An earlier outgoing screen must drop its clip, or it would keep drawing as a
				// partial strip the next time it is shown.
				previousScreen.clipX = -1;
			}
			previousScreen = currentScreen;
			currentScreen = this;
			this.slideOffset = -16;
		}

		// Once the slide is done, previousScreen points at this screen, and it stays fully shown
		// from then on.
		if (previousScreen == this) {
			this.slideOffset = 128;
		} else {
			this.clipX = -1;
			if (this.slideOffset < 128) {
				// At 16 pixels per frame, a start of -16 reaches 128 after 9 frames.
				this.slideOffset += 16;
				if (previousScreen != null) {
					// the previous screen stays visible right of the incoming one
					previousScreen.clipX = this.slideOffset < 0 ? 0 : this.slideOffset;
					previousScreen.drawItems(g);
				}
			} else {
				previousScreen = this;
			}
		}

		// An offset of zero or less means the clip width would be empty, so drawing is skipped.
		if (this.slideOffset > 0) {
			this.drawItems(g);
		}

		g.setClip(0, 0, 128, 160);
		if (this.slideOffset < 128) {
			// The shadow is centred on the moving edge; it is 15 pixels wide, so x starts at
			// offset-7.
			g.drawImage(ResourceLoader.getImage(ImageIndex.SLIDE_SHADOW), this.slideOffset - 7, 0, Graphics.LEFT | Graphics.TOP);
		}

		// The header and background are drawn after the items, so they cover anything that scrolls
		// above the list.
		g.drawImage(ResourceLoader.getImage(24), 0, 21, Graphics.LEFT | Graphics.TOP);
		g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	private void drawItems(Graphics g) {
		if (this.clipX >= 0) {
			g.setClip(this.clipX, 0, 128 - this.clipX, 160);
		} else {
			g.setClip(0, 0, this.slideOffset, 160);
		}

		if (this.hint != null) {
			g.drawImage(this.hint, 123 - this.hint.getWidth(), 21 + rowPadding + 2, Graphics.LEFT | Graphics.TOP);
		}
		int y = 21 + headerHeight + 2;

		for (int i = 0; i < this.items.size(); ++i) {
			Object[] item = (Object[]) items.elementAt(i);
			int type = ((Integer) item[1]).intValue(); // 0=static text, 1=selectable text, 2=text input, 3=boxed list, 4=full-height list

			if (type == 0) {
				// static text on its own bar
				Image img = (Image) item[0];
				g.drawImage(ResourceLoader.getImage(ImageIndex.STATIC_BAR), 2, y, Graphics.LEFT | Graphics.TOP);
				if (img != null) {
					g.drawImage(img, 5, y + rowPadding, Graphics.LEFT | Graphics.TOP);
				}
				y += 18;
			} else if (type == 1) {
				// selectable text, background and text image depend on the selection
				Image[] imgs = (Image[]) item[0];
				if (i != this.selectedIndex) {
					g.drawImage(ResourceLoader.getImage(ImageIndex.ITEM_BAR), 2, y, Graphics.LEFT | Graphics.TOP);
					if (imgs != null) {
						g.drawImage(imgs[1], 5, y + rowPadding, Graphics.LEFT | Graphics.TOP);
					}
					y += 18;
				} else {
					g.drawImage(ResourceLoader.getImage(ImageIndex.SELECTED_BAR), 2, y, Graphics.LEFT | Graphics.TOP);
					// The arrow and the cursor blink with a 250 ms on and 250 ms off cycle.
					if (elapsedTime % 500 < 250) {
						g.drawImage(ResourceLoader.getImage(19), 112, y + 2, Graphics.LEFT | Graphics.TOP);
					}
					if (imgs != null) {
						g.drawImage(imgs[0], 5, y + rowPadding, Graphics.LEFT | Graphics.TOP);
					}
					y += 18;
				}
			} else if (type == 2) {
				// text input: glyph layouts before and after the cursor
				int[][] inputValues = (int[][]) item[0];
				g.drawImage(ResourceLoader.getImage(ImageIndex.SELECTED_BAR), 2, y, Graphics.LEFT | Graphics.TOP);
				if (elapsedTime % 500 < 250) {
					g.drawImage(ResourceLoader.getImage(19), 112, y + 2, Graphics.LEFT | Graphics.TOP);
				}
				if (this.state == 3) {
					// text entry mode - draw prefix + cursor + suffix
					if (this.clipX >= 0) {
						g.setClip(this.clipX, 0, 128 - this.clipX, 160);
					} else {
						g.setClip(0, 0, this.slideOffset, 160);
					}
					int cursorX = 5;
					if (inputValues[0] != null) {
						primaryFont.draw(g, inputValues[0], 5, y + rowPadding);
						cursorX += inputValues[0][0];
					} else {
						// With no text before the cursor, the cursor sits at the font's start
						// offset.
						cursorX += primaryFont.startOffset;
					}
					if (elapsedTime % 500 < 250 && repeatKey < 0) {
						// flashing input cursor
						g.drawImage(cursorImage, cursorX, y + rowPadding, Graphics.LEFT | Graphics.TOP);
					}
					cursorX += cursorWidth;
					if (inputValues[1] != null) {
						primaryFont.draw(g, inputValues[1], cursorX, y + rowPadding);
					}
				} else if (inputValues != null) {
					// outside text entry the text after the cursor follows the text before it
					int textX = 5;
					if (inputValues[0] != null) {
						primaryFont.draw(g, inputValues[0], 5, y + rowPadding);
						textX += inputValues[0][0] - primaryFont.startOffset;
					}
					if (inputValues[1] != null) {
						primaryFont.draw(g, inputValues[1], textX, y + rowPadding);
					}
				}
				y += 18;
			} else if (type == 3 || type == 4) {
				// list of lines inside a box
				if (type == 3) {
					g.drawImage(ResourceLoader.getImage(ImageIndex.BOX_TOP), 2, y, Graphics.LEFT | Graphics.TOP);
				} else {
					drawFullBox(g);
				}

				y += 14;
				Object[] records = (Object[]) item[2];
				Object[] data = (Object[]) item[0];
				for (int j = 0; j < records.length; ++j) {
					if (data[j] != null) {
						Object[] record = (Object[]) records[j];
						int align = ((Integer) record[1]).intValue(); // 0=left, 1=center, 2=right
						int kind = ((Integer) record[0]).intValue();

						// box side line
						Image sideLine = ResourceLoader.getImage(ImageIndex.BOX_LINE);

						if (kind == 3) {			// key on the left, value on the right
							Image[] pair = (Image[]) data[j];
							if (type == 3) {
								for (int k = 0; k < primaryFont.height; ++k) {
									g.drawImage(sideLine, 2, y + k, Graphics.LEFT | Graphics.TOP);
								}
							}
							g.drawImage(pair[0], 5, y, Graphics.LEFT | Graphics.TOP);
							g.drawImage(pair[1], 123 - pair[1].getWidth(), y, Graphics.LEFT | Graphics.TOP);
							y += primaryFont.height;
						} else if (kind != 4 && kind != 5) {
							if (kind == 2) {
								// Image lines get one spare pixel row above them, which the extra
								// side line at y-1 fills.
								++y;
							}
							Image piece = (Image) data[j];
							int pieceX = 5;
							if (align == 1) {
								pieceX = (128 - piece.getWidth()) / 2;
							} else if (align == 2) {
								pieceX = 123 - piece.getWidth();
							}

							int lineHeight = kind == 2 ? piece.getHeight() : (kind == 0 ? primaryFont : secondaryFont).height;

							if (type == 3) {
								for (int k = 0; k < lineHeight; ++k) {
									g.drawImage(sideLine, 2, y + k, Graphics.LEFT | Graphics.TOP);
								}
								if (kind == 2) {
									g.drawImage(sideLine, 2, y - 1, Graphics.LEFT | Graphics.TOP);
								}
							}

							g.drawImage(piece, pieceX, y, Graphics.LEFT | Graphics.TOP);
							y += lineHeight;
						} else {
							// icon, label, dot leader, value on the right
							Image[] parts = (Image[]) data[j];

							if (type == 3) {
								for (int k = 0; k < secondaryFont.height; ++k) {
									g.drawImage(sideLine, 2, y + k, Graphics.LEFT | Graphics.TOP);
								}
							}
							int px = 5;
							if (parts[0] != null) {
								if (parts[0].getWidth() < 8) {
									g.drawImage(parts[0], 13 - parts[0].getWidth(), y, Graphics.LEFT | Graphics.TOP);
									px += 8;
								} else {
									g.drawImage(parts[0], 5, y, Graphics.LEFT | Graphics.TOP);
									px = 5 + parts[0].getWidth();
								}
							}
							g.drawImage(parts[1], px, y, Graphics.LEFT | Graphics.TOP);
							px += parts[1].getWidth();
							if (parts[3] != null) {
								g.drawImage(parts[3], px, y, Graphics.LEFT | Graphics.TOP);
							}
							g.drawImage(parts[2], 123 - parts[2].getWidth(), y, Graphics.LEFT | Graphics.TOP);
							y += secondaryFont.height;
						}
					}
				}

				if (type == 3) {
					g.drawImage(ResourceLoader.getImage(ImageIndex.BOX_BOTTOM), 2, y, Graphics.LEFT | Graphics.TOP);
				}

				// Leaves room for the 14-pixel box bottom plus a 2-pixel gap.
				y += 16;
			}
		}
		if (this.counterImage != null) {
			// The counter is bottom-aligned to the box top, 14 pixels below the header.
			int counterY = 21 + headerHeight + 14;
			g.drawImage(this.counterImage, 120, counterY, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public final void setCounter(int selectedIndex, int itemCount) {
		Image[] imgs = secondaryFont.render(new StringBuffer().append(selectedIndex).append("/").append(itemCount).toString(), false);
		this.counterImage = imgs[0];
	}

	// === RESET - restart the menu state ===
	public final void reset() {
		this.exitIndex = -1;
		frameCount = 0;
		elapsedTime = 0;
		this.state = 1;
		// apply a pending selection
		if (this.pendingSelection >= 0) {
			this.selectedIndex = this.pendingSelection;
			this.pendingSelection = -1;
		}
	}

	// === ITEM BUILDING HELPERS ===

	// build a selectable text item
	private static Object[] makeSelectableItem(String label) {
		Object[] item = new Object[3];
		item[0] = primaryFont.render(label, true);
		item[1] = new Integer(1);
		item[2] = label;
		return item;
	}

	// build a static text item
	private static Object[] makeStaticItem(String label) {
		Object[] item = new Object[3];
		Image[] imgs = primaryFont.render(label, true);
		if (imgs != null) item[0] = imgs[1];
		item[1] = new Integer(0);
		item[2] = label;
		return item;
	}

	// build a text input item
	private static Object[] makeInputItem(String content) {
		Object[] item = new Object[3];
		item[0] = new int[][] {
				primaryFont.layout(content.substring(0, content.length())),
				primaryFont.layout(content.substring(content.length(), content.length()))
		};
		item[1] = new Integer(2);
		item[2] = content;
		return item;
	}

	// build a boxed list item from records made by makeItemRecord()
	private static Object[] makeBoxItem(Object data, int type) {
		Object[] item = new Object[3];
		Object[] records = (Object[]) data;
		Object[] images = new Object[records.length];

		for (int i = 0; i < records.length; ++i) {
			Object[] record = (Object[]) records[i];
			int kind = ((Integer) record[0]).intValue();

			if (kind == 0) {
				// type 0: text in the primary font
				Image[] imgs = primaryFont.render((String) record[2], true);
				if (imgs == null) continue;
				images[i] = imgs[1];
			} else if (kind == 1) {
				// type 1: text in the secondary font
				Image[] imgs = secondaryFont.render((String) record[2], true);
				images[i] = imgs[0];
			} else if (kind == 2) {
				// type 2: ready image
				images[i] = record[2];
			} else if (kind == 3) {
				// type 3: key and value, the key shortened with "..." when too wide
				Image[] pair = new Image[2];
				String[] txt = (String[]) record[2];
				Image[] imgs = primaryFont.render(txt[1], true);
				if (imgs != null) pair[1] = imgs[1];
				// 118 is the inner bar width, 123 minus the 5-pixel left margin; the key and value
				// together must fit in it.
				if ((pair[1].getWidth() + primaryFont.stringWidth(txt[0])) > 118) {
					int dotsWidth = primaryFont.stringWidth("...");
					int room = 118 - pair[1].getWidth();	// width left for the key
					String result = txt[0];
					// drop characters before the last one until the key fits, or only the last is left
					while (result.length() > 1 && room < primaryFont.stringWidth(result) + dotsWidth) {
						result = new StringBuffer().append(result.substring(0, result.length() - 2)).append(result.charAt(result.length() - 1)).toString();
					}
					// The last kept character goes after the dots, so "Longname" can become
					// "Long...e".
					String shortened = new StringBuffer().append(result.substring(0, result.length() - 1)).append("...").append(result.charAt(result.length() - 1)).toString();
					imgs = primaryFont.render(shortened, true);
					if (imgs != null) pair[0] = imgs[1];
				} else {
					imgs = primaryFont.render(txt[0], true);
					if (imgs != null) pair[0] = imgs[1];
				}
				images[i] = pair;
			} else if (kind == 4) {
				// type 4: icon, label, dot leader and value in yellow
				Image[] parts = new Image[4];
				String[] txt = (String[]) record[2];
				parts[0] = secondaryFont.renderColored(txt[0], 0xFFFF00);
				parts[1] = secondaryFont.renderColored(txt[1], 0xFFFF00);
				parts[2] = secondaryFont.renderColored(txt[2], 0xFFFF00);
				if (parts[0] != null) {
					// The icon column takes at least 8 pixels, matching the 8-pixel icon slot in
					// drawItems, and the dots fill whatever width is left.
					int room = 118 - parts[2].getWidth() - parts[1].getWidth();	// width left for the dots
					if (parts[0] != null) {
						if (parts[0].getWidth() > 8) {
							room -= parts[0].getWidth();
						} else {
							room -= 8;
						}
					}
					int dotWidth = secondaryFont.stringWidth(".");
					String result = "";
					// Integer division drops any partial dot, so the leader never overruns the
					// value on the right.
					for (int n = room / dotWidth; n > 0; n--) {
						result = new StringBuffer().append(result).append(".").toString();
					}
					parts[3] = secondaryFont.renderColored(result, 0xFFFF00);
				}
				images[i] = parts;
			} else if (kind == 5) {
				// type 5: same layout in the default color
				Image[] parts = new Image[4];
				String[] txt = (String[]) record[2];
				Image[] imgs;
				if ((imgs = secondaryFont.render(txt[0], false)) != null) parts[0] = imgs[0];
				if ((imgs = secondaryFont.render(txt[1], false)) != null) parts[1] = imgs[0];
				if ((imgs = secondaryFont.render(txt[2], false)) != null) parts[2] = imgs[0];
				if (parts[0] != null) {
					int room = 118 - parts[2].getWidth() - parts[1].getWidth();	// width left for the dots
					if (parts[0] != null) {
						if (parts[0].getWidth() > 8) {
							room -= parts[0].getWidth();
						} else {
							room -= 8;
						}
					}
					int dotWidth = secondaryFont.stringWidth(".");
					String result = "";
					for (int n = room / dotWidth; n > 0; n--) {
						result = new StringBuffer().append(result).append(".").toString();
					}
					if ((imgs = secondaryFont.render(result, false)) != null) parts[3] = imgs[0];
				}
				images[i] = parts;
			}
		}

		item[0] = images;
		item[1] = new Integer(type);
		item[2] = data;
		return item;
	}

	// === ITEM MANAGEMENT ===
	public final void addItem(int type, Object data) {
		if (type == 1) {
			// selectable text item
			this.items.addElement(makeSelectableItem((String) data));
		} else if (type == 0) {
			// static text item
			this.items.addElement(makeStaticItem((String) data));
		} else if (type == 2) {
			// input item
			this.items.addElement(makeInputItem((String) data));
		} else if (type == 3 || type == 4) {
			// boxed list item
			this.items.addElement(makeBoxItem(data, type));
		}
		frameCount = 0;
		elapsedTime = 0;
		this.state = 1;
		// Every added item clears the selection, so callers set pendingSelection and call reset(),
		// or navigate, to choose one.
		this.selectedIndex = -1;
	}

	// === NAVIGATION ===
	private void advanceSelection() {
		switch (MainCanvas.gameAction) {
		case Canvas.DOWN:
			if (MainCanvas.keyPressed) {
				int i = this.selectedIndex;
				int type;
				// Types 0, 3 and 4 are never selectable. If no selectable item exists,
				// selectedIndex is left as it is.
				while (++i < this.items.size()) {
					type = ((Integer) ((Object[]) this.items.elementAt(i))[1]).intValue();
					if (type != 0 && type != 3 && type != 4) {
						this.selectedIndex = i;
						frameCount = 0;
						elapsedTime = 0;
						return;
					}
				}
				// wrap around to the first selectable item
				i = -1;
				do {
					++i;
					if (i >= this.items.size()) return;
					type = ((Integer) ((Object[]) this.items.elementAt(i))[1]).intValue();
				} while (type == 0 || type == 3 || type == 4);

				this.selectedIndex = i;
				frameCount = 0;
				elapsedTime = 0;
				return;
			}
			break;
		case Canvas.FIRE:
			// Enter does nothing while no item is selected, for example right after addItem reset
			// the selection to -1.
			if (MainCanvas.keyPressed && this.selectedIndex >= 0) {
				frameCount = 0;
				elapsedTime = 0;
				this.exitIndex = this.selectedIndex;
				this.state = 4;
			}
			break;
		case Canvas.UP:
			if (MainCanvas.keyPressed) {
				int i = this.selectedIndex;
				int type;
				while (--i >= 0) {
					if ((type = ((Integer) ((Object[]) this.items.elementAt(i))[1]).intValue()) != 0 && type != 3 && type != 4) {
						this.selectedIndex = i;
						frameCount = 0;
						elapsedTime = 0;
						return;
					}
				}
				// wrap around to the last selectable item
				i = this.items.size();
				while (--i >= 0) {
					if ((type = ((Integer) ((Object[]) this.items.elementAt(i))[1]).intValue()) != 0 && type != 3 && type != 4) {
						this.selectedIndex = i;
						frameCount = 0;
						elapsedTime = 0;
						return;
					}
				}
			}
			break;
		}
	}

	// === ITEM REPLACEMENT ===
	public final void setItem(int idx, int type, Object data) {
		if (type == 1) {
			// selectable text item
			this.items.setElementAt(makeSelectableItem((String) data), idx);
		} else if (type == 0) {
			// static text item
			this.items.setElementAt(makeStaticItem((String) data), idx);
		} else if (type == 2) {
			// input item
			this.items.setElementAt(makeInputItem((String) data), idx);
		} else if (type == 3 || type == 4) {
			// boxed list item
			this.items.setElementAt(makeBoxItem(data, type), idx);
		}
		frameCount = 0;
		elapsedTime = 0;
	}

	// === STATIC HELPER - create a list line record {Integer(kind), Integer(align), data} ===
	public static Object[] makeItemRecord(int kind, int align, Object data) {
		return new Object[] { new Integer(kind), new Integer(align), data };
	}

	// === TEXT INPUT MODE ===
	public final void beginTextEdit(boolean clearBuffer) {
		// The selected item must be a text input item; the cursor starts at the end of its text.
		Object[] item = (Object[]) this.items.elementAt(this.selectedIndex);
		String content = (String) item[2];
		cursorPos = content.length();
		repeatKey = -1;
		item[0] = new int[][] {
			primaryFont.layout(content.substring(0, cursorPos)),
			primaryFont.layout(content.substring(cursorPos, content.length()))
		};
		this.state = 3;
		this.clearOnEntry = clearBuffer;
	}

	public final String itemText(int idx) {
		return (String) ((Object[]) this.items.elementAt(idx))[2];
	}

	public final void setHint(String text) {
		Image[] imgs = primaryFont.render(text, false);
		this.hint = imgs[0];
	}

	private static void initAlphaTable() {
		int i = 20;
		while (--i >= 0) {
			// Eases from 0 at i=0 through 255 at i=10 and back down; for example i=5 gives
			// (cos(-pi/2)+1)/2*255 = 127.
			alphaTable[i] = (int) (((float) Math.cos((i - 10) * 0.3141592653589793) + 1.0F) / 2.0F * 255.0F);
		}
	}

	public static void drawFadeBar(Graphics g, float t) {
		// Maps t to the leading edge of the 20-pixel alpha window; t=0 gives 128*-0.078125+12 = 2,
		// and t=1 gives 128*1.078125+12 = 150, so the window crosses all 128 columns.
		int offset = (int) (128.0F * (t * 1.15625F - 0.078125F) + 10.0F + 2.0F);
		int row = 9;
		while (--row >= 0) {
			int rowOff = row * 128;
			int col = 128;
			while (--col >= 0) {
				// Subtracting row/2 slants the fade edge, so lower rows trail by up to 4 pixels.
				int idx = offset - col - (row >> 1);
				if (idx < 0 || idx >= 20) {
					fadedPixels[rowOff + col] = 0;
				} else {
					int alpha = sourcePixels[rowOff + col] >> 24 & 0xff;
					// The curve only caps the source alpha and never raises it, so transparent
					// source pixels stay transparent.
					if (alpha > alphaTable[idx]) {
						alpha = alphaTable[idx];
					}
					fadedPixels[rowOff + col] = alpha << 24 | sourcePixels[rowOff + col] & 0xffffff;
				}
			}
		}

		// Only rows 14..22 are redrawn, first with the background and then with the faded strip
		// blended over it.
		g.setClip(0, 14, 128, 9);
		g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.drawRGB(fadedPixels, 0, 128, 0, 14, 128, 9, true);
		g.setClip(0, 0, 128, 160);
	}

	public static void drawTitleScreen(Graphics g, float fadeT, boolean withTitle) {
		// Clearing both references makes the next menu screen start its slide with no outgoing
		// screen.
		previousScreen = null;
		currentScreen = null;
		g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawFadeBar(g, fadeT);
		if (withTitle) {
			int boxTop = 25;
			g.drawImage(ResourceLoader.getImage(ImageIndex.BOX_TOP), 2, boxTop, Graphics.LEFT | Graphics.TOP);
			Image sideLine = ResourceLoader.getImage(ImageIndex.BOX_LINE);
			int i = 105;
			while (--i >= 0) {
				g.drawImage(sideLine, 2, 39 + i, Graphics.LEFT | Graphics.TOP);
			}
			g.drawImage(titleImage, (128 - titleImage.getWidth()) / 2, boxTop + (135 - titleImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			g.drawImage(ResourceLoader.getImage(ImageIndex.BOX_BOTTOM), 2, 144, Graphics.LEFT | Graphics.TOP);
			return;
		}
	}

	// empty box from below the header down to the bottom of the screen
	private static void drawFullBox(Graphics g) {
		int top = 21 + headerHeight + 2;
		g.drawImage(ResourceLoader.getImage(ImageIndex.BOX_TOP), 2, top, Graphics.LEFT | Graphics.TOP);
		// The side lines run from below the box top down to y=144, where the box bottom begins.
		int lines = 160 - top - 2 - 28;
		Image sideLine = ResourceLoader.getImage(ImageIndex.BOX_LINE);
		int i = lines;
		while (--i >= 0) {
			g.drawImage(sideLine, 2, top + 14 + i, Graphics.LEFT | Graphics.TOP);
		}
		g.drawImage(ResourceLoader.getImage(ImageIndex.BOX_BOTTOM), 2, 144, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * This variant draws with no slide and does not advance elapsedTime, so the blink and the
	 * multi-tap timing freeze.
	 */
	public final void paint(Graphics g) {
		switch (this.state) {
		case 1:
			this.slideOffset = 128;
			this.clipX = -1;
			this.drawItems(g);
			g.drawImage(ResourceLoader.getImage(24), 0, 21, Graphics.LEFT | Graphics.TOP);
			g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			advanceSelection();
			break;
		case 2:
			this.exitWithSelection();
			break;
		case 3:
			this.slideOffset = 128;
			this.clipX = -1;
			this.drawItems(g);
			g.drawImage(ResourceLoader.getImage(24), 0, 21, Graphics.LEFT | Graphics.TOP);
			g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			this.handleTextKey();
			break;
		case 4:
			return;
		}
		if (this.showOverlay) {
			Image logo = ResourceLoader.getImage(20);
			g.drawImage(logo, 128, 160, Graphics.BOTTOM | Graphics.RIGHT);
		}
		++frameCount;
	}
}
