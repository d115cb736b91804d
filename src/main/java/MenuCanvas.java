import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// The intro, menus and options, and the frame loop that also drives the game board
public final class MenuCanvas extends GameCanvas implements Runnable {
	// Reference to the main MIDlet
	private WackyBallzMidlet midlet;
	
	// Thread for the game loop
	public Thread thread;
	
	// Player for audio
	public Player player;
	
	// Flags for sound and vibration settings
	public boolean soundOn;
	private boolean vibrationOn;
	
	// Dimensions of the viewable area and screen
	private int viewWidth, viewHeight, screenWidth, screenHeight;

	/**
	 * TOP|LEFT is 20, which fits in a byte.
	 */
	private static byte anchor = (Graphics.TOP | Graphics.LEFT);
	// Variables for keypress handling
	private static byte command = 0;

	// Images for the menu
	private Image leftArrow, rightArrow;
	private Image logo, introSplash, introLogo, optionsIcon;
	private Image helpText, splash, aboutText, vibrationIcon;
	private Image soundIcon, backIcon;

	// Variables for tracking the game state
	/** Values of the screen state
	 * 00   INTRO_LOGO
	 * 01   INTRO_SPLASH 
	 * 03   MAIN_MENU
	 * 04   OPTIONS_SPLASH
	 * 06   HELP_SPLASH
	 * 07   ABOUT_SPLASH
	 * 08   GAME
	 * 11   EXIT
	 *  */ 
	private static byte screenState = 0; 
	private MenuButton playButton, optionsButton, helpButton, aboutButton, exitButton;
	private MenuButton soundOnButton, soundOffButton , vibrationOnButton, vibrationOffButton;
	private long frameStartTime, frameTime;
	/**
	 * Static, so it counts intro frames across the class rather than per instance.
	 */
	private static int stateTicks = 0;
	private int rate, holdCount;
	private int selectedItem;

	private BallGame gameBoard;

	public MenuCanvas(WackyBallzMidlet midlet) {
		// false lets key events reach keyPressed and keyReleased.
		super(false);
		rate = holdCount = 0;
		setFullScreenMode(true);
		this.midlet = midlet;
		// The layout is fixed at 240 by 320. sizeChanged updates only the view size, while drawing
		// uses the screen size.
		viewWidth = 240;
		viewHeight = 320;
		screenWidth = 240;
		screenHeight = 320;
		screenState = 0;
		try {
			// Open or create a record store named "fcSET"
			final RecordStore recordStore = RecordStore.openRecordStore("fcSET", true); 
			byte[] array;
			// The first run stores {sound, vibration} as 1 for on, which becomes record 1;
			// saveSettings overwrites record 1 and needs it to exist.
			if (recordStore.getNumRecords() == 0) {
				// If no records are found, add a default record with sound and vibration on
				array = new byte[] { 1, 1 }; 
				recordStore.addRecord(array, 0, array.length);
				this.soundOn = true;
				this.vibrationOn = true;
			} else {
				 // Retrieve the first record from the record store
				array = recordStore.getRecord(1);
				// Set the sound and vibration settings based on the retrieved record
				this.soundOn = (array[0] == 1);
				this.vibrationOn = (array[1] == 1);
			}
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			// Catch any exceptions (e.g., if the record store cannot be opened)
		}
		try {
			this.introLogo = Image.createImage("/res/logoNext.png");
			Image.createImage("/res/font11.png");
		} catch (IOException ex) {
			// Print stack trace if an I/O exception occurs
			ex.printStackTrace();
		}

		loadImages();

		// Started last, so the first frame finds settings, images and state already set.
		thread = new Thread(this);
		thread.start();
	}

	// Method to load images
	private void loadImages() {
		try {
			this.optionsIcon = Image.createImage("/res/options.png");
			this.helpText = Image.createImage("/res/help s.png");
			this.vibrationIcon = Image.createImage("/res/vibration.png");
			this.soundIcon = Image.createImage("/res/sound.png");
			Image.createImage("/res/about.png");
			this.introSplash = Image.createImage("/res/Splach1.png");
			this.backIcon = Image.createImage("/res/backIcon.png");
			this.aboutText = Image.createImage("/res/about s.png");
			Image.createImage("/res/settingSelection.png");
			this.logo = Image.createImage("/res/lunar ball logo.png");
			this.leftArrow =  Image.createImage("/res/left arrow mo.png");
			this.rightArrow = Image.createImage("/res/right arrow mo.png");
			this.splash = Image.createImage("/res/splash.png");
			this.playButton = new MenuButton(47, 60, "/res/play.png", "/res/play1.png");
			this.optionsButton = new MenuButton(48, 117, "/res/options.png", "/res/options1.png");
			this.helpButton = new MenuButton(67, 169, "/res/help.png", "/res/help1.png");
			this.aboutButton = new MenuButton(46, 207, "/res/about.png", "/res/about1.png");
			this.exitButton = new MenuButton(63, 265, "/res/exit.png", "/res/exit mo.png");
			this.soundOnButton = new MenuButton(158, 111, "/res/on.png", "/res/off.png");
			this.soundOffButton = new MenuButton(158, 111, "/res/off.png", "/res/off.png");
			this.vibrationOnButton = new MenuButton(158, 170, "/res/on.png", "/res/on.png");
			this.vibrationOffButton = new MenuButton(158, 170, "/res/off.png", "/res/off.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	// Method to release images
	private void releaseImages() {
		try {
			this.optionsIcon = null;
			this.helpText = null;
			this.vibrationIcon = null;
			this.soundIcon = null;
			this.vibrationOffButton = null;
			this.vibrationOnButton = null;
			this.soundOffButton = null;
			this.introSplash = null;
			this.soundOnButton = null;
			this.exitButton = null;
			this.aboutButton = null;
			this.helpButton = null;
			this.optionsButton = null;
			this.playButton = null;
			this.splash = null;
			this.aboutText = null;
			this.backIcon = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Override run method from Runnable interface
	public final void run() {
		Thread currentThread = Thread.currentThread();
		// The loop runs only while this field still points at the running thread, so setting it to
		// null or to another thread ends the loop after the current frame.
		while (this.thread == currentThread) {
			try {
				this.frameStartTime = System.currentTimeMillis();
				if (screenState == 8) {
					gameBoard.command = command;
					gameBoard.update();
				} else {
					switch (command) {
					case -7:
						switch (screenState) {
						case 6:
							screenState = 3;
							break;
						// Options changes are written to the store only when leaving the options
						// screen with this key; other exits keep them in memory only.
						case 4:
							this.saveSettings();
							// falls through to return to the menu
						case 7:
							screenState = 3;
							break;
						case 11:
							screenState = 3;
							break;
						}
						break;
					case -6:
						switch (screenState) {
						case 2:
							screenState = 3;
							break;
						case 3:
							// Skips the clear below, so the next frame handles KEY_NUM5.
							command = KEY_NUM5;
							continue;
						case 11:
							this.midlet.exit();
							break;
						}
						break;
					case KEY_NUM8:
						switch (screenState) {
						case 4:
							this.selectedItem = 1;
							break;
						case 3:
							// Menu selection wraps over the five buttons, 0 to 4, in both
							// directions.
							++this.selectedItem;
							if (this.selectedItem > 4) {
								this.selectedItem = 0;
							}
							command = 0;
							break;
						case 8:
							this.gameBoard.handleKey(KEY_NUM8);
							break;
						}
						break;
					case KEY_NUM4:
						switch (screenState) {
						case 4:
							if (this.selectedItem == 0) {
								this.soundOn = !this.soundOn;
							} else {
								this.vibrationOn = !this.vibrationOn;
							}
							break;
						case 8:
							this.gameBoard.handleKey(KEY_NUM4);
							break;
						}
						break;
					case KEY_NUM6:
						switch (screenState) {
						case 4:
							if (this.selectedItem == 0) {
								this.soundOn = !this.soundOn;
							} else {
								this.vibrationOn = !this.vibrationOn;
							}
							break;
						case 8:
							++this.holdCount;
							// While key 6 is held in play, the first frame lifts rate from 0 to 1,
							// then every fifth frame adds one, capped at 5. From 0 that gives 1 at
							// hold 1, then 2, 3, 4, 5 at holds 5, 10, 15, 20.
							if (this.holdCount % 5 == 0 || this.rate == 0) {
								++this.rate;
							}
							if (this.rate > 5) {
								this.rate = 5;
							}
							break;
						}
						break;
					case KEY_NUM5:
						switch (screenState) {
						case 4:
							if (this.selectedItem == 0) {
								this.soundOn = !this.soundOn;
							} else {
								this.vibrationOn = !this.vibrationOn;
							}
							break;
						case 3:
							switch (this.selectedItem) {
							case 0:
								// The board is built only when none exists, and menu images are
								// freed first. returnToMenu nulls the board, so the next Play
								// builds a fresh one. paint and touch wait until the game state
								// is set.
								synchronized (this) {
									if (gameBoard == null) {
										this.releaseImages();
										gameBoard = new BallGame(this);
									}
									gameBoard.loadStage(1);
									screenState = 8;
								}
								command = 0;
								break;
							case 2:
								screenState = 6;
								break;
							case 3:
								screenState = 7;
								break;
							case 4:
								this.midlet.exit();
								break;
							case 1:
								screenState = 4;
								this.selectedItem = 0;
								command = 0;
								break;
							}
							break;
						}
						break;
					case KEY_NUM2:
						switch (screenState) {
						case 4:
							this.selectedItem = 0;
							break;
						case 3:
							--this.selectedItem;
							if (this.selectedItem < 0) {
								this.selectedItem = 4;
							}
							command = 0;
							break;
						}
						break;
					}
					// Menu screens clear the command every frame, so one key press acts once.
					// During play the command stays set until keyReleased clears it, and it is
					// handed to the board on every frame.
					if (screenState != 8) {
						command = 0;
					}
					switch (screenState) {
						case 0:
							++stateTicks;
							// This is true once stateTicks reaches 30, so the logo shows for at
							// least about 900 ms at the 30 ms frame floor.
							if (stateTicks >= 30) {
								screenState = 1;
								stateTicks = 0;
							}
							break;
						case 1:
							++stateTicks;
							if (stateTicks >= 30) {
								// Intro images are dropped because this class sets states 0 and 1
								// only at construction.
								this.introLogo = null;
								this.introSplash = null;
								screenState = 3;
								stateTicks = 0;
							}
							break;
					}
				}
				repaint();
				this.frameTime = System.currentTimeMillis() - this.frameStartTime;
				// Each frame takes at least 30 ms. A frame that took 12 ms sleeps 18 ms; slower
				// frames do not sleep.
				if (this.frameTime < 30L) {
					Thread.sleep(30L - this.frameTime);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// Method to return to the main menu
	public final synchronized void returnToMenu() {
		// Needs a live board. Game images are freed before the menu images are reloaded.
		gameBoard.releaseImages();
		gameBoard = null;
		loadImages();
		screenState = 3;
		this.selectedItem = 0;
		command = 0;
	}

	// Method to handle vibration
	public final void vibrate() {
		try {
			if (this.vibrationOn) {
				Display.getDisplay(this.midlet).vibrate(400);
			}
		} catch (Exception ex) {
		}
	}

	// Method to play sound
	public final void playSound() {
		if (this.soundOn) {
			try {
				if (this.player == null) {
					this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/res/StarCapture.wav"), "audio/x-wav");
				}
				if (this.player.getState() != Player.STARTED) {
					this.player.realize();
					this.player.prefetch();
				}
			} catch (Exception ex) {
			}
		}
	}

	// Handle pointer pressed event
	protected final synchronized void pointerPressed(final int x, final int y) {
		switch (screenState) {
			case 3:
				playButton.press(x, y);
				optionsButton.press(x, y);
				helpButton.press(x, y);
				aboutButton.press(x, y);
				this.exitButton.press(x, y);
				break;
			case 4:
				soundOnButton.press(x, y);
				soundOffButton.press(x, y);
				vibrationOnButton.press(x, y);
				vibrationOffButton.press(x, y);
				break;
			case 8:
				break;
		}
	}

	// Handle pointer released event
	protected final synchronized void pointerReleased(final int x, final int y) {
		switch (screenState) {
			case 3:
				// A touch release copies the keypad path: it sets the item and command KEY_NUM5, which
				// run() handles on the next frame. Exit goes to state 11, where -6 quits and -7
				// returns to the menu.
				if (playButton.release(x, y)) {
					this.selectedItem = 0;
					command = KEY_NUM5;
				}
				if (optionsButton.release(x, y)) {
					this.selectedItem = 1;
					command = KEY_NUM5;
				}
				if (helpButton.release(x, y)) {
					this.selectedItem = 2;
					command = KEY_NUM5;
				}
				if (aboutButton.release(x, y)) {
					this.selectedItem = 3;
					command = KEY_NUM5;
				}
				if (exitButton.release(x, y)) {
					screenState = 11;
				}
				break;
			case 4:
				// Either sound button toggles sound via KEY_NUM4 with item 0, and either
				// vibration button toggles vibration via KEY_NUM6 with item 1.
				if (soundOnButton.release(x, y)) {
					this.selectedItem = 0;
					command = KEY_NUM4;
				}
				if (soundOffButton.release(x, y)) {
					this.selectedItem = 0;
					command = KEY_NUM4;
				}
				if (vibrationOnButton.release(x, y)) {
					this.selectedItem = 1;
					command = KEY_NUM6;
				}
				if (vibrationOffButton.release(x, y)) {
					this.selectedItem = 1;
					command = KEY_NUM6;
				}	
				break;
			case 8:
				break;
		}
	}

	// Override paint method from Canvas class
	public final synchronized void paint(Graphics graphics) {
		// Painting waits until the constructor has started the thread, which happens after
		// settings and images are loaded.
		if (this.thread == null) {
			return;
		}
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		if (screenState == 8) {
			if (gameBoard != null) {
				gameBoard.render(graphics);
			}
		} else {
			switch (screenState) {
				case 0:
					graphics.setColor(0xFFFFFF);
					graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
					// Centres a 140 by 85 area: (240-140)>>1 = 50, (320-85)>>1 = 117.
					graphics.drawImage(this.introLogo, this.screenWidth - 140 >> 1, this.screenHeight - 85 >> 1, anchor);
					break;
				case 1:
					graphics.drawImage(this.introSplash, 0, 0, anchor);
					break;
				case 3:
					graphics.drawImage(this.splash, 0, 0, anchor);
					playButton.draw(graphics);
					optionsButton.draw(graphics);
					helpButton.draw(graphics);
					aboutButton.draw(graphics);
					exitButton.draw(graphics);
					if (this.selectedItem != 0) {
						playButton.draw(graphics);
					}
					if (this.selectedItem != 1) {
						optionsButton.draw(graphics);
					}
					if (this.selectedItem != 2) {
						helpButton.draw(graphics);
					}
					if (this.selectedItem != 3) {
						aboutButton.draw(graphics);
					}
					if (this.selectedItem != 4) {
						exitButton.draw(graphics);
					}
					// imageIndex is set to 1 only for this draw and put back to 0, so it stays 0
					// outside paint.
					switch (this.selectedItem) {
					case 0:
						playButton.imageIndex = 1;
						playButton.draw(graphics);
						playButton.imageIndex = 0;
						break;
					case 1:
						optionsButton.imageIndex = 1;
						optionsButton.draw(graphics);
						optionsButton.imageIndex = 0;
						break;
					case 2:
						helpButton.imageIndex = 1;
						helpButton.draw(graphics);
						helpButton.imageIndex = 0;
						break;
					case 3:
						aboutButton.imageIndex = 1;
						aboutButton.draw(graphics);
						aboutButton.imageIndex = 0;
						break;
					case 4:
						exitButton.imageIndex = 1;
						exitButton.draw(graphics);
						exitButton.imageIndex = 0;
						break;
					}
					graphics.drawImage(logo, 44, 0, anchor);
					break;
				case 5:
					break;
				case 6:
					graphics.drawImage(this.splash, 0, 0, anchor);
					graphics.drawImage(this.helpText, 45, 25, anchor);
					graphics.drawImage(this.backIcon, 155, 280, anchor);
					break;
				case 4:
					graphics.drawImage(this.splash, 0, 0, anchor);
					graphics.drawImage(this.optionsIcon, 45, 32, anchor);
					graphics.drawImage(this.soundIcon, 79, 127, anchor);
					graphics.drawImage(this.vibrationIcon, 24, 186, anchor);
					graphics.drawImage(this.backIcon, 155, 280, anchor);
					if (this.vibrationOn) {
						vibrationOnButton.draw(graphics);
					} else {
						vibrationOffButton.draw(graphics);
					}
					if (this.soundOn) {
						this.soundOnButton.draw(graphics);
					} else {
						this.soundOffButton.draw(graphics);
					}
					switch (this.selectedItem) {
						case 0:
							// The arrows follow the item: y is 130 for sound and 185 for
							// vibration.
							graphics.drawImage(leftArrow, 147, 130 + this.selectedItem * 55, anchor);
							graphics.drawImage(rightArrow, 220, 130 + this.selectedItem * 55, anchor);
							break;
						case 1:
							graphics.drawImage(leftArrow, 145, 130 + this.selectedItem * 55, anchor);
							graphics.drawImage(rightArrow, 221, 130 + this.selectedItem * 55, anchor);
							break;
					}
					break;
				case 7:
					graphics.drawImage(this.splash, 0, 0, anchor);
					graphics.drawImage(this.backIcon, 155, 280, anchor);
					graphics.drawImage(this.aboutText, 40, 33, anchor);
					break;
			}
		}
	}

	// Handle key pressed event
	protected final void keyPressed(final int keyCode) {
		// Both signs of 6 and 7, plus 21 and 11, are accepted as the two soft keys.
		if (Math.abs(keyCode) == 6 || Math.abs(keyCode) == 21) {
			command = -6;
		} else if (Math.abs(keyCode) == 7 || Math.abs(keyCode) == 11) {
			command = -7;
		} else if (keyCode == KEY_NUM1) {
			// Key 1
			command = KEY_NUM1;
		} else if (keyCode == KEY_NUM3) {
			// Key 3
			command = KEY_NUM3;
		} else if (keyCode == KEY_NUM2) {
			// Key 2 - Up
			command = KEY_NUM2;
		} else if (keyCode == KEY_NUM8) {
			// Key 8 - Down
			command = KEY_NUM8;
		} else if (keyCode == KEY_NUM4) {
			// Key 4 - Left
			command = KEY_NUM4;
		} else if (keyCode == KEY_NUM6) {
			// Key 6 - Right
			command = KEY_NUM6;
		} else if (keyCode == KEY_NUM5) {
			// Key 5 or OK button
			command = KEY_NUM5;
		} else {
			// Other keys are mapped by game action onto the same digit codes, so run() only ever
			// sees these values.
			switch (getGameAction(keyCode)) {
			case GameCanvas.FIRE:
				// Selection or Fire button pressed
				command = KEY_NUM5;
				break;
			case GameCanvas.LEFT:
				// Left button pressed
				command = KEY_NUM4;
				break;
			case GameCanvas.UP:
				// Up button pressed
				command = KEY_NUM2;
				break;
			case GameCanvas.RIGHT:
				// Right button pressed
				command = KEY_NUM6;
				break;
			case GameCanvas.DOWN:
				// Down button pressed
				command = KEY_NUM8;
				break;
			}
		}
	}

	// Handle key repeated event (not used)
	protected final void keyRepeated(final int keyCode) {
	}

	// Handle key released event
	protected final void keyReleased(final int keyCode) {
		// Any release clears the command and holdCount, so the next hold of key 6 starts its count
		// again.
		command = 0;
		holdCount = 0;
	}

	protected final void sizeChanged(final int width, final int height) {
		this.viewWidth = width;
		this.viewHeight = height;
	}

	protected final void hideNotify() {
		// The board's menu is opened on hide only during active play, not after a fail, clear or
		// win.
		if (screenState == 8 && !this.gameBoard.levelFailed && !this.gameBoard.stageCleared && !this.gameBoard.gameWon) {
			this.gameBoard.menuOpen = true;
		}
	}

	// Method to save settings
	private void saveSettings() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("fcSET", true); // Open or create a record store named "fcSET"
			 // Create a byte array to store the settings
			byte[] array = { (byte) (this.soundOn ? 1 : 0), (byte) (this.vibrationOn ? 1 : 0) };
			// Set the record in the record store with the settings
			recordStore.setRecord(1, array, 0, array.length);
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}
}
