import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * Static methods reach the canvas instance through T to call repaint, serviceRepaints and
 * getGameAction, so T must be set before run starts.
 */
public class M extends Canvas implements Runnable {

	/* классовые переменные */
	public static M T = null;
	public static Image I = null; // внеэкр.буфер
	public static Graphics G = null; // графика
	/**
	 * keyPressed writes this value, and the game loops read it and reset it to 0, so each key
	 * press is acted on at most once.
	 */
	public static int KC = 0; // код последней нажатой клавиши
	public static int KP = 0; // код удерживаемой клавиши

	/**
	 * Every draw is masked with 0x7fffffff before the modulo, so a negative nextInt still gives an
	 * index from 0 upward.
	 */
	public static Random RNG;
	public static int[] IC;
	/**
	 * Indexed [column][row] from zero, with row index 0 at the bottom of the screen; drawblock and
	 * blockpositionvalid take the same cells 1-based.
	 */
	public static int[][] gamefield; //игровое поле, 0-нет блока, иначе цвет блока
	/**
	 * Uses the same [x][y] orientation as gamefield, so y index 3 is the top row of the 4x4 frame;
	 * blockx and blocky give the field offset of its corner.
	 */
	public static int[][] block; //блок

	// размеры игрового поля, число фигур и цветов
	private static final int gfwidth = 12;
	/**
	 * With the 6-pixel blocksize set in setsizes, the field is 72 pixels wide and 132 pixels high.
	 */
	private static final int gfheight = 22;
	/**
	 * Selects one of the templates 0 to 7 in createnewblock and one of the preview images.
	 */
	private static final int shapecount = 8;
	/**
	 * Random colours run from 1 to colorcount; drawblock treats colour 7 as the black block, which
	 * is never drawn at random.
	 */
	private static final int colorcount = 6;

	// Commands - команды ввода
	public static Command backcommand;  // вторая кнопка OK
	public static Command clickedcommand; // кнопка, которую нажали
	public static Command helpcommand;  // кнопка Справка
	public static Command quitcommand;  // кнопка Выход
	public static Command optscommand;  // кнопка Опции
	public static Command pausecommand; // кнопка Пауза/Далее
	public static Command newgame;  // кнопка Начать заново
	public static Command okcommand;    // кнопка OK
  // Наименования
  public static String topscore; // рекорд
  public static String sounds; // музыка
  public static String blockisblack; // черные блоки?
  // Проч.переменные системы
	public static int shape; // тип текущего блока
	public static int nextshape; // тип следующего блока
	/**
	 * Holds System.currentTimeMillis cast to int, so it wraps; checktime handles the wrap.
	 */
	public static int time; // момент прошлого падения блока
	public static int blockx; // позиция блока по x
	public static int blocky; // позиция блока по y
	/**
	 * Counts lines only, is reset at the start of each game, and every multiple of 5 raises the
	 * level in removefulllines.
	 */
	public static int score; // число убранных линий
	public static int mainscore; // очки игрока
	/**
	 * Set at the start of each removefulllines call, so score minus scoreold is the number of rows
	 * cleared by one landing.
	 */
	public static int scoreold; // число линий (старое значение)
	public static int level;
	/**
	 * Starts at 500 ms in R and shrinks by about a tenth every five lines.
	 */
	public static int gamespeeddelay; // частота падения блоков: чем меньше это число, тем быстрее игра
  /* флаги */
	public static int optsexit; // -1-выйти с формы Опции
	public static int gamepaused; // -1-игра сейчас на паузе
  public static int gamerunning; // не 0-игра в режиме игры (иначе-конец игры)
	/**
	 * moveblock sets it to -1 when a move is refused, and fastfall sets it to -1 on a key press;
	 * processkeyactions resets it to 0 before a drop.
	 */
	public static int blend; // -1-блок больше не может падать
	// чекбоксы
	public static int musicchoice; // вкл/выкл музыку
	public static int space_id;
	public static int blockchoice; // цветные/черные блоки
  // пункты меню, какой пункт выбрали
  public static int itemback; public static int itemsound;
  public static int itemblack; public static int itemcolor; public static int itemon; public static int itemoff;
  // переменные размеров
  public static int screenwidth; public static int screenheight; //размеры экрана
  public static int blocksize; // размеры блока
  public static int screenx;  // отступы игрового поля
  public static int screeny;
  // пункты списка разделов справки
  public static int mnuhist; public static int mnudisplay; public static int mnuabout;
  public static int mnuinfo; public static int mnuctrl;
  public static int mnuopts; public static int mnumenu;
  // текстовая область в справке
  public static int image_id; public static int label_id;
  /**
   * Record 1 holds the top score, record 2 the music setting ("1" or "0"), and record 3 the block
   * setting ("1" means black).
   */
  public static RecordStore recstore;


	/* вспомогательные функции */

	public void paint(Graphics g) {
		// The game functions never draw to the screen themselves; they draw through G and then
		// call repaint and serviceRepaints, which lead here.
		g.drawImage(I, 0, 0, Graphics.TOP|Graphics.LEFT); // буфер в экр

	}


	/* слушатели событий */
	public void run() {
		// основной цикл игры
    try {
      // Any exception thrown by the game ends this thread without a message.
      R();
    } catch (Exception e) {
    }
	}

	public void keyPressed(int keyCode) {
		// Runs on the event thread while R polls KC from its own thread; the game reads the key
		// later, not here.
		KC = keyCode;
    KP = keyCode;
	}

	public void keyReleased(int keyCode) {
		// Only KP is cleared on release, so a press stays in KC until a game loop consumes it.
		KP = 0;
	}


	// Игровые функции-события ******************
	// Событие: экранная заставка
  public static void welcomescreen() throws Exception {
    // Draws the splash screen and blocks until a key is pressed, blinking the prompt every 300 ms.
    String text;
    int key;
    int y;

    //заливаем экран изображением
    G.drawImage(Image.createImage("/TT.tet"), 0, 0, Graphics.TOP|Graphics.LEFT);

    G.setColor(0,0,0);
    G.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                                  Font.STYLE_BOLD,
                                  Font.SIZE_LARGE));
    text="VTetris 1.2";
    // x is 128 minus the text width, so the title ends at x = 128 whatever its length.
    G.drawString(text,
                        (128-G.getFont().stringWidth(text)), 18,
                        Graphics.TOP|Graphics.LEFT);
    // строка под заголовком (по высоте крупного шрифта)
    y=18 + G.getFont().getHeight();
    G.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                                  Font.STYLE_PLAIN,
                                  Font.SIZE_SMALL));
    text="Petrik, petrik@mail.example";
    G.drawString(text,
                        (128-G.getFont().stringWidth(text)),
                        y,
                        Graphics.TOP|Graphics.LEFT);

	text="Нажмите любую клавишу";
	// The prompt is centred on the screen width, and its top is one font height above y = 173.
	G.drawString(text,(screenwidth-G.getFont().stringWidth(text))/2,
						 (173-G.getFont().getHeight()),
						 Graphics.TOP|Graphics.LEFT);
	// A key pressed before the splash is read here and skips the blink loop entirely.
	key=KC;
	KC=0;
	// Each pass draws the prompt in black, shows it, waits, then redraws it in white and shows it
	// again, so it blinks at 600 ms per cycle while polling KC.
	while (key==0) // ждем нажатия, мигая надписью
	{
	  key=KC;
	  KC=0;
	  G.setColor(0,0,0);
	  G.drawString(text,(screenwidth-G.getFont().stringWidth(text))/2,
					 (173-G.getFont().getHeight()),
					 Graphics.TOP|Graphics.LEFT);
	  T.repaint();
	  T.serviceRepaints();
	  Thread.sleep(300);
	  G.setColor(255,255,255);
	  G.drawString(text,(screenwidth-G.getFont().stringWidth(text))/2,
					 (173-G.getFont().getHeight()),
					 Graphics.TOP|Graphics.LEFT);
	  T.repaint();
	  T.serviceRepaints();
	  Thread.sleep(300);
	}
}

  // Событие: Игра окончена
	// Возвращает: 0-новая игра, -1-выход
  public static int gameover() throws Exception {
    // Shows the final score, saves it if it beats the stored top score, then waits for one of two
    // commands; it returns -1 for exit and 0 to play again.
    String text; // строка для вывода
	Command chosencommand; // выбранная команда
    int result;

    //заливаем экран изображением
    G.drawImage(Image.createImage("/GO.tet"), 0, 0, Graphics.TOP|Graphics.LEFT);

    G.setColor(255,0,0);
    G.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                                  Font.STYLE_BOLD,
                                  Font.SIZE_LARGE));
	text=String.valueOf(mainscore);
    G.drawString(text,
                        8, 104,
                        Graphics.TOP|Graphics.LEFT);

	// topscore is the string read from record 1, or "0" for a new store.
	if (mainscore>Integer.parseInt(topscore)) { //если рекорд - сохраняем и показываем сообщ. о рекорде.
		topscore=String.valueOf(mainscore);
		// Writes the new top score to record 1, so it survives a restart.
		RS.set(recstore,topscore,1);
		G.drawImage(Image.createImage("/RC.tet"), 0, 129, Graphics.TOP|Graphics.LEFT);
	}

	T.repaint();
    T.serviceRepaints();

    // формируем меню выбора из двух пунктов для Game Over
    newgame = new Command("Начать заново", Command.SCREEN, 1);
	Command exit_command = new Command("Выход", Command.EXIT, 1);

	// Both commands are removed again before returning, so each game-over screen adds its own
	// fresh pair.
	FW.CD.addCommand(newgame);
	FW.CD.addCommand(exit_command);

	// Polls every 10 ms until FW.LC is non-null, passing each value read to FW.clear.
	do {
		Thread.sleep(10);
		chosencommand = FW.LC;
		FW.clear(chosencommand);
	} while (chosencommand==null);

    // Any command other than exit_command, including newgame, counts as play again.
    if (chosencommand==exit_command) result=-1; // -1 - выход
    else result=0; // 0 - снова играть

	// удаляем пункты
	FW.CD.removeCommand(newgame);
	FW.CD.removeCommand(exit_command);

	return result;
 }


	//функция, задающая размеры блока и отступы игрового поля по размерам экрана
	public static void setsizes() throws Exception
	{
		int count=0;
		count=0;

		screenwidth=I.getWidth();
		screenheight=I.getHeight();
		// Block size is fixed at 6 pixels whatever the screen size; only the vertical margin
		// depends on the screen.
		blocksize=6;
		screenx=blocksize;
		// Centres the field vertically: on a 176-pixel-high buffer, (176 - 6*22)/2 = 22.
		screeny=(screenheight- blocksize*gfheight)/2;
		return;
	}

	//функция, инициализирующая игровое поле
	public static void initializegamefield() throws Exception
	{
		int x=0,y=0,count=0;
		x=0; y=0;
      	count=0;

		// Draws the background picture first, so the field and score areas redrawn later sit on
		// top of it.
		G.drawImage(Image.createImage("/IG.tet"), 0, 0, Graphics.TOP|Graphics.LEFT);

		for(x=1;x<=gfwidth;x++)
		{
			for(y=1;y<=gfheight;y++)
			{
				// 0 marks an empty cell; the loop runs 1-based and shifts by one, like the rest of
				// the file.
				gamefield[x-1][y-1]=0;
			}
		}

    	T.repaint();
    	T.serviceRepaints();
    	return;
	}

  //функция, рисует текущее количество очков
  public static void drawscore() throws Exception
  {
    int count=0,x=0,y=0;
    count=0; x=0; y=0;

    String score=new String();

    // The level string is right-aligned so it ends at x = 129, while the score and top score are
    // left-aligned at x = 3.
    score="Очки: "+mainscore;
    x=G.getFont().stringWidth(score);
    y=G.getFont().getHeight();
    G.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                                  Font.STYLE_PLAIN,
                                  Font.SIZE_SMALL));
    G.setColor(0,0,255);
    G.drawString(score,
                        3, 3,
                        Graphics.TOP|Graphics.LEFT);
	score="Уров.: "+level;
	G.drawString(score,(129-G.getFont().stringWidth(score)), 3,
						Graphics.TOP|Graphics.LEFT);

	score="Top: "+topscore;
	G.drawString(score, 3, 162,
						Graphics.TOP|Graphics.LEFT);
  }

  //функция, рисует блок с координатой x,y
  public static void drawblock (int x, int y, int c) throws Exception
  {
    int red = 0, blue = 0, gre = 0; //цвета
	red=0; blue=0; gre=0;
    // Colours 1 to 6 map to red, green, blue, yellow, magenta and cyan, 7 stays black, and any
    // other value stays black as well.
    if (c==1) red=0xff;
    if (c==2) gre=0xff;
    if (c==3) blue=0xff;
	if (c==4) { red=0xff;    gre=0xff;   }
	if (c==5) { red=0xff;   blue=0xff;   }
	if (c==6) {              gre=0xff;    blue=0xff; }
    if (c==7) { blue=0; red=0; gre=0; }

    // Cells with colour 0 or outside rows 1..gfheight and columns 1..gfwidth are skipped, so the
    // empty parts of the 4x4 block never paint over the field.
    if ((c!=0)&(y>0)&(y<=gfheight)&(x>0)&(x<=gfwidth)) {
      // x becomes zero-based for the pixel column, while y stays 1-based because rows are counted
      // up from the bottom edge.
      x--;
      G.setColor(red,gre,blue);
      // With screenheight 176 and screeny 22, row 1 is drawn at y = 176-22-6 = 148 and row 22 at y
      // = 22, the top of the field.
      G.fillRect((screenx+x*blocksize), (screenheight-screeny)-y*blocksize,
                        blocksize, blocksize);
      // The outline uses half of each colour channel, which darkens it; black blocks get a grey
      // outline instead, since half of black is still black.
      G.setColor(red/2,gre/2,blue/2);
      //If is black, set other grey border color
      if (c==7) G.setColor(125,125,125);
      G.drawRect((screenx+x*blocksize), (screenheight-screeny)-y*blocksize,
                        blocksize, blocksize);
    }
  }

  //вывести игровое поле и текущий блок
  public static void redrawgamescreen() throws Exception
  {
    int x=0,y=0,count=0;
    x=0; y=0;
    count=0;

    // Фон игрового поля
    G.setColor(255,255,255);
    // Clears the strips behind the score, level and top-score text, so new numbers don't overlap
    // old ones.
    G.fillRect(0, 0, 132,18);
    G.fillRect(0, 158, 72,176);
    // Игровое поле
    G.setColor(210,210,210);
    // The extra pixel in each direction matches drawRect, which covers blocksize+1 pixels, so the
    // outlines of the edge blocks are covered on the next redraw.
    G.fillRect(screenx, screeny, gfwidth*blocksize+1, gfheight*blocksize+1);
    // Блоки
    for (x=1; x<=gfwidth; x++) {
      for (y=1; y<=gfheight; y++) {
        // Every cell is redrawn on each call, including settled blocks, so the function alone
        // fully refreshes the field.
        drawblock(x,y,gamefield[x-1][y-1]);
      }
    }
    // Текущий блок
    for (x=1; x<=4; x++) {
      for (y=1; y<=4; y++) {
        // The falling block is drawn after the field and shifted by blockx and blocky, so it
        // appears on top.
        drawblock(x+blockx,y+blocky,block[x-1][y-1]);
      }
    }
    //score
    drawscore();
    //перерисовываем экран
    T.repaint();
    T.serviceRepaints();
  }


  //функция, создающая новый блок и выставляющая переменные в соответствующую позицию
  public static void createnewblock() throws Exception
  {
    // Makes the previous preview shape current, fills block with its template in one colour, draws
    // the next preview and redraws the screen; it does not change blockx or blocky.
    int count = 0,color = 0;
    count = 0; color = 0;
    shape=nextshape;
    // 0x7fffffff clears the sign bit, so the remainder stays in 0..7.
    nextshape=(RNG.nextInt()&0x7fffffff)%shapecount;
    color=7;

	// Only the exact string "0" gives colour blocks; any other stored value keeps colour 7.
	if(blockisblack.equals("0"))
	{
	color=((RNG.nextInt()&0x7fffffff)%colorcount)+1;// случайный цвет, если черные блоки
	}	//отключены

    // Each branch writes all 16 cells, so nothing is left from the previous shape; within each row
    // the rows are listed top (y=4) first.
    if (shape==0)
	{
      block[1-1][4-1]=0;      block[2-1][4-1]=0;      block[3-1][4-1]=0;      block[4-1][4-1]=0;
      block[1-1][3-1]=0;      block[2-1][3-1]=color;  block[3-1][3-1]=color;  block[4-1][3-1]=0;
      block[1-1][2-1]=0;      block[2-1][2-1]=color;  block[3-1][2-1]=color;  block[4-1][2-1]=0;
      block[1-1][1-1]=0;      block[2-1][1-1]=0;      block[3-1][1-1]=0;      block[4-1][1-1]=0;
    }
    else if (shape==1)
	{
      block[1-1][4-1]=0;      block[2-1][4-1]=color;  block[3-1][4-1]=0;      block[4-1][4-1]=0;
      block[1-1][3-1]=0;      block[2-1][3-1]=color;  block[3-1][3-1]=0;      block[4-1][3-1]=0;
      block[1-1][2-1]=0;      block[2-1][2-1]=color;  block[3-1][2-1]=0;      block[4-1][2-1]=0;
      block[1-1][1-1]=0;      block[2-1][1-1]=color;  block[3-1][1-1]=0;      block[4-1][1-1]=0;
    }
    else if (shape==2)
	{
      block[1-1][4-1]=0;      block[2-1][4-1]=color;  block[3-1][4-1]=0;   block[4-1][4-1]=0;
      block[1-1][3-1]=0;      block[2-1][3-1]=color;  block[3-1][3-1]=color;  block[4-1][3-1]=0;
      block[1-1][2-1]=0;      block[2-1][2-1]=0;      block[3-1][2-1]=color;  block[4-1][2-1]=0;
      block[1-1][1-1]=0;      block[2-1][1-1]=0;      block[3-1][1-1]=0;   block[4-1][1-1]=0;
    }
    else if (shape==3)
	{
      block[1-1][4-1]=0;      block[2-1][4-1]=0;      block[3-1][4-1]=color;  block[4-1][4-1]=0;
      block[1-1][3-1]=0;      block[2-1][3-1]=color;  block[3-1][3-1]=color;  block[4-1][3-1]=0;
      block[1-1][2-1]=0;      block[2-1][2-1]=color;  block[3-1][2-1]=0;   block[4-1][2-1]=0;
      block[1-1][1-1]=0;      block[2-1][1-1]=0;      block[3-1][1-1]=0;   block[4-1][1-1]=0;
    }
    else if (shape==4)
	{
      block[1-1][4-1]=0;      block[2-1][4-1]=color;  block[3-1][4-1]=0;   block[4-1][4-1]=0;
      block[1-1][3-1]=0;      block[2-1][3-1]=color;  block[3-1][3-1]=0;      block[4-1][3-1]=0;
      block[1-1][2-1]=0;      block[2-1][2-1]=color;  block[3-1][2-1]=color;  block[4-1][2-1]=0;
      block[1-1][1-1]=0;      block[2-1][1-1]=0;      block[3-1][1-1]=0;   block[4-1][1-1]=0;
    }
    else if (shape==5)
	{
      block[1-1][4-1]=0;      block[2-1][4-1]=0;      block[3-1][4-1]=color;  block[4-1][4-1]=0;
      block[1-1][3-1]=0;      block[2-1][3-1]=0;      block[3-1][3-1]=color;  block[4-1][3-1]=0;
      block[1-1][2-1]=0;      block[2-1][2-1]=color;  block[3-1][2-1]=color;  block[4-1][2-1]=0;
      block[1-1][1-1]=0;      block[2-1][1-1]=0;      block[3-1][1-1]=0;   block[4-1][1-1]=0;
    }
    else if (shape==6)
	{
      block[1-1][4-1]=0;      block[2-1][4-1]=0;      block[3-1][4-1]=0;      block[4-1][4-1]=0;
      block[1-1][3-1]=0;      block[2-1][3-1]=color;  block[3-1][3-1]=0;      block[4-1][3-1]=0;
      block[1-1][2-1]=color;  block[2-1][2-1]=color;  block[3-1][2-1]=color;  block[4-1][2-1]=0;
      block[1-1][1-1]=0;      block[2-1][1-1]=0;      block[3-1][1-1]=0;   block[4-1][1-1]=0;
    }
    else if (shape==7)
	{
      block[1-1][4-1]=0;      block[2-1][4-1]=0;      block[3-1][4-1]=0;      block[4-1][4-1]=0;
      block[1-1][3-1]=0;      block[2-1][3-1]=0;      block[3-1][3-1]=0;      block[4-1][3-1]=0;
      block[1-1][2-1]=color;  block[2-1][2-1]=color;  block[3-1][2-1]=color;  block[4-1][2-1]=color;
      block[1-1][1-1]=0;      block[2-1][1-1]=0;      block[3-1][1-1]=0;   block[4-1][1-1]=0;
    }
    //next block
	if(nextshape==0) G.drawImage(Image.createImage("/Square.jpg"), 98, 38, Graphics.TOP|Graphics.LEFT);
	if(nextshape==1) G.drawImage(Image.createImage("/VLine.jpg"), 98, 38, Graphics.TOP|Graphics.LEFT);
	if(nextshape==2) G.drawImage(Image.createImage("/AndRL.jpg"), 98, 38, Graphics.TOP|Graphics.LEFT);
	if(nextshape==3) G.drawImage(Image.createImage("/AndLR.jpg"), 98, 38, Graphics.TOP|Graphics.LEFT);
	if(nextshape==4) G.drawImage(Image.createImage("/LRight.jpg"), 98, 38, Graphics.TOP|Graphics.LEFT);
	if(nextshape==5) G.drawImage(Image.createImage("/LLeft.jpg"), 98, 38, Graphics.TOP|Graphics.LEFT);
	if(nextshape==6) G.drawImage(Image.createImage("/TBone.jpg"), 98, 38, Graphics.TOP|Graphics.LEFT);
	if(nextshape==7) G.drawImage(Image.createImage("/HLine.jpg"), 98, 38, Graphics.TOP|Graphics.LEFT);

    // Neither the redraw's white strips nor the field reach the preview spot at (98, 38), so the
    // preview drawn above stays on screen.
    redrawgamescreen();

  }

  //функция, удаляющая все полные линии и начисляющая соответсвующее количество очков
  public static void removefulllines() throws Exception
  {
   	int x = 0, y = 0, count = 0;
    boolean found = false;
    x = 0; y = 0; count = 0;
    found = false;

    // Remembers the line count before this landing, so the points below depend on how many rows
    // this call alone clears.
    scoreold=score;

    // Rows are scanned from the bottom (row 1) upward.
    for(y=1; y<=gfheight; y++) {
      found=true;
      // A row is full only when each of its gfwidth cells is non-zero.
      for(x=1; x<=gfwidth; x++) if (!(gamefield[x-1][y-1]!=0)) found=false;
      // we have found a full line!
      if (found) {
        //сдвигаем все линии выше y на одну вниз
        for(count=y+1; count<=gfheight; count++) {
          for(x=1; x<=gfwidth; x++) {
            // Each row above the full row moves down by one, which overwrites the full row.
            gamefield[x-1][count-1-1]=gamefield[x-1][count-1];
          }
        }
        //and clear highest line
        for(x=1; x<=gfwidth; x++) gamefield[x-1][gfheight-1]=0;

        // Each cleared row is handled in turn, so the speed, level and 30-point bonus come at
        // every fifth line, even in the middle of one landing.
        score++;
        if (score % 5 == 0) {
          // The division comes first, so the delay drops in whole steps: 500 -> 450 -> 405 -> 360
          // (405/10 = 40, times 9).
          gamespeeddelay = 9*(gamespeeddelay / 10);
		  level++;
		  mainscore+=30;
         }
		// Offsets the loop's y++ so the same row is checked again, since a row that was above may
		// now be full in its place.
		y--;
	  }
    }
	// Example: clearing 3 rows at once gives 40 points, not 3 * 12; five or more give 100.
	if (score-scoreold==1)	mainscore+=12;
	if (score-scoreold==2)	mainscore+=27;
	if (score-scoreold==3)    mainscore+=40;
	if (score-scoreold==4) 	  mainscore+=60;
	if (score-scoreold>=5)    mainscore+=100;
  }

  //функция, вызывающаяся когда текущий блок не может идти дальше вниз
  //the block is copied to the main field, and a new block created
  public static void blockisdown() throws Exception
  {
    int x=0,y=0,count=0,x1=0,y1=0;
    count=0; x=0; y=0; x1=0; y1=0;

    // Only non-zero cells are copied; the indices rely on the block being at a position that
    // blockpositionvalid has accepted.
    for(x=1; x<=4; x++) for(y=1; y<=4; y++) if (block[x-1][y-1]!=0) gamefield[x+blockx-1][y+blocky-1]=block[x-1][y-1];

    // Lines are cleared before the next block appears, so the spawn check below sees the field
    // after clearing.
    removefulllines();
    // Spawn position: columns 5..8 ((12-4)/2 = 4) and rows 19..22 (22-4 = 18), the top four rows.
    blockx=(gfwidth-4)/2;
    blocky=gfheight-4;

    // If the new block overlaps settled cells at the spawn point, gamerunning becomes 0 and the
    // main loop in R ends the game.
    createnewblock();
    //check if block cannot be placed in it's new position (game over!)
    if (blockpositionvalid()==0) gamerunning=0;

	}

  //функция, возвращающая -1, если текущее положение блока допустимо, иначе 0
  //valid means block can be placed in that exact position, else it should be moved elsewhere
  public static int blockpositionvalid() throws Exception
  {
    int x=0,y=0,count=0,x1=0,y1=0;
    count=0; x=0; y=0; x1=0; y1=0;
    int valid=0;
    // Starts as valid and only turns to 0; any one bad cell is enough.
    valid=-1;
    for(x=1; x<=4; x++) for(y=1; y<=4; y++)
    if (block[x-1][y-1]!=0) {
      x1=x+blockx; y1=y+blocky;
      // Cells above row gfheight count as invalid too, so a block cannot hang partly off the top.
      if (x1<=0) valid=0;
		else if (x1>gfwidth) valid=0;
		else if (y1<=0) valid=0;
		else if (y1>gfheight) valid=0;
		else if (gamefield[x1-1][y1-1]!=0) valid=0;

    }
    // Callers test it against 0, so -1 means only "not 0".
    return valid;
  }


  // Цельные функции ************************************
  //функция, вращающая блок влево
  public static void rotateleft() throws Exception
  {
   	int x = 0, y = 0, count = 0, temp = 0;
    x = 0; y = 0; count = 0;

    // Swapping [x][y] with [y][x] for y >= x transposes the 4x4 frame in place; starting y at x
    // swaps each pair only once.
    for (x=1; x<=4; x++) {
        for (y=x; y<=4; y++) {
            temp=block[x-1][y-1]; block[x-1][y-1]=block[y-1][x-1]; block[y-1][x-1]=temp;
        }
    }
    // Mirrors the y index (1<->4, 2<->3) after the transpose; rotateright mirrors x instead, so
    // each function undoes the other.
    for (x=1; x<=4; x++) {
        temp=block[x-1][1-1]; block[x-1][1-1]=block[x-1][4-1]; block[x-1][4-1]=temp;
        temp=block[x-1][2-1]; block[x-1][2-1]=block[x-1][3-1]; block[x-1][3-1]=temp;
    }

    // A blocked rotation is undone by calling the opposite rotation, which brings back the earlier
    // valid layout, and that call redraws.
    if (blockpositionvalid()==0) rotateright();
    else redrawgamescreen();
  }

  //функция, вращающая блок вправо
  public static void rotateright() throws Exception
  {
    int x=0,y=0,count=0,temp=0;
    x=0; y=0; count=0;

    for(x=1; x<=4; x++) {
      for(y=x; y<=4; y++) {
        // The same in-place transpose as in rotateleft.
        temp=block[x-1][y-1]; block[x-1][y-1]=block[y-1][x-1]; block[y-1][x-1]=temp;
      }
    }
    for(x=1; x<=4; x++) {
      // Mirrors the x index (columns 1<->4, 2<->3), which reverses rotateleft's transform.
      temp=block[1-1][x-1]; block[1-1][x-1]=block[4-1][x-1]; block[4-1][x-1]=temp;
      temp=block[2-1][x-1]; block[2-1][x-1]=block[3-1][x-1]; block[3-1][x-1]=temp;
    }

    // If the rotated block overlaps or leaves the field, rotating left restores it.
    if (blockpositionvalid()==0) rotateleft();
    else redrawgamescreen();
  }

  //функция, двигающая блок
  public static void moveblock(int x, int y) throws Exception
  {
    // The move is applied first and checked after, then rolled back if invalid.
    blockx+=x; blocky+=y;
    if (blockpositionvalid()==0) {
      blend=-1;
      blockx-=x; blocky-=y;
      // A blocked vertical move means the block has landed; a blocked side move is just refused,
      // though it still sets blend.
      if (y!=0) //check for new block (move down)
      blockisdown();
    }
    else redrawgamescreen();
  }

  //функция, роняющая блок вниз до упора (прерывается нажатием клавиши)
	public static void fastfall()  throws Exception
	{
		int c=0;
		do
		{
			// Each pass consumes KC, so the key that stops the drop is not processed again as a
			// move.
			c=KC;
			KC=0;
			// Only keys that map to a game action stop the drop; other keys are read and dropped.
			if(c!=0 && T.getGameAction(c)!=0) blend=-1;
			// Moves down one row per pass with no delay, until moveblock fails and blockisdown
			// runs, which sets blend to -1.
			if(blend==0) moveblock(0,-1);
		}
		while(blend!=-1);
		return;
		}

	// Пауза / продолжение
	public static void pleasepause() throws Exception
	{
		//Ставим на паузу: выводим картинку паузы
		if (gamepaused==0)
		{
			//Меню:
            G.drawImage(Image.createImage("/IS.tet"), 8, 72, Graphics.TOP|Graphics.LEFT);
            T.repaint();
            T.serviceRepaints();

			// The main loop stops reading keys and running gravity while this is -1.
			gamepaused=-1;
		}
		else
		//Снимаем паузу: выводим игровое поле
		{
			//Игр.поле:
        	redrawgamescreen();

			// Redrawing the whole screen first removes the pause picture.
			gamepaused=0;
		}

	}

	public static void processkeyactions()  throws Exception
	{
		int key; int action;
		action=0; key=0;
      	// Reading KC and clearing it handles one press per call; with no key, action stays 0 and
      	// no branch matches.
      	key=KC; KC=0; //берем и сбрасываем код нажатой клавиши
      	//Event managing
        if(key!=0) action=T.getGameAction(key);

		// UP and GAME_A both call rotateleft; only GAME_B rotates the other way.
		if(action==Canvas.UP)
		{
			rotateleft();
		}
        if(action==Canvas.FIRE)
		{
			// FIRE moves one row down at once, the same step that checktime applies.
			moveblock(0,-1);
		}
        if(action==Canvas.DOWN)
		{
			// blend must be reset first, or a -1 left by a refused side move would end fastfall at
			// once.
			blend=0;
			fastfall();
		}

        if(action==Canvas.LEFT)
		{
			moveblock(-1,0);
		}
        if(action==Canvas.RIGHT)
		{
			moveblock(1,0);
		}
		if(action==Canvas.GAME_A)
		{
			rotateleft();
		}
        if(action==Canvas.GAME_B)
		{
			rotateright();
		}

	}

	public static void checktime() throws Exception
	{
		int newtime=0;
		// The cast keeps the low 32 bits, so the value can wrap to a negative number.
		newtime=(int)System.currentTimeMillis();

		// прошло больше gamespeeddelay мс (или счетчик времени перескочил назад) - блок на шаг вниз
		if(( (newtime-time>gamespeeddelay)|(newtime-time<0)))
		{
			// A negative difference (after a wrap or a clock moving back) also forces a step, so
			// the block cannot stall.
			moveblock(0,-1);
			// Measured from when the step happens, not from the previous deadline, so any lateness
			// adds up.
			time=newtime;
		}

	}


    // ошибка воспроизведения музыки не обрабатывается
    public static void notpl() throws Exception
	{
	}

    public static void startplay() throws Exception
	{

	    // Any other stored value, such as "0", leaves the music off.
	    if (sounds.equals("1")) //если включена музыка
		{
			// загрузка и запуск мелодии
			if ( P.load("/TM.tet","audio/midi") != -1) notpl();
			// -1 is passed to P.loop unchanged; the notpl calls change nothing, so the three calls
			// always run in order.
			if ( P.loop(-1) != -1)						notpl();
			if ( P.play() != -1) 						notpl();
		}
	}


	//Рекорды и настройки (считывание)
    //recstore - RecordStore object
    public static void loadrecords() throws Exception {

      // Open the record store
      recstore=RS.open("VTetris");//open "VTetris"
      //if store just created, initialize values
      if (RS.nextid(recstore)==1) {
        // The three records are added in order, so they become records 1, 2 and 3 and are read
        // back by those indices below.
        RS.add(recstore,"0");
        RS.add(recstore,"0");
        RS.add(recstore,"0");
      }
      //load values
      topscore=RS.get(recstore,1);
      // Stored as strings; sounds is compared with "1" and blockisblack with "0" elsewhere.
      sounds=RS.get(recstore,2);
	  blockisblack=RS.get(recstore,3);
      return;
    }


    //функция, содержащая основной цикл и управление разными пунктами меню
    public static void R() throws Exception
    {

    int temp=0;
    temp=0;

	// Resets every static field before use, because static values could remain from an earlier run
	// of the class.
	RNG=new Random();
    IC=new int[25]; // не используемый массив
    KC=0; KP=0;
    gamefield=new int[gfwidth][gfheight]; block=new int[4][4];
    label_id=0;
    blockx=0; blocky=0; mainscore=0; blocksize=0; image_id=0; space_id=0;
    itemblack=0;itemcolor=0;itemsound=0;itemback=0;
    itemon=0;itemoff=0;
    screenwidth=0; screenheight=0; screenx=0; screeny=0;
    score=0; scoreold=0; nextshape=0; gamespeeddelay=0; time=0;
    backcommand = new Command("", Command.SCREEN, 1); optscommand = new Command("", Command.SCREEN, 1); okcommand = new Command("", Command.SCREEN, 1);
    pausecommand = new Command("", Command.SCREEN, 1);
    quitcommand = new Command("", Command.SCREEN, 1); helpcommand = new Command("", Command.SCREEN, 1); clickedcommand = new Command("", Command.SCREEN, 1);
    optsexit=0; gamepaused=0; gamerunning=0; blend=0; topscore="";
    sounds=""; blockisblack=""; musicchoice=0; blockchoice=0; level=0;

    shape=0;// текущий тип блока
    // Стартовое меню
    newgame = new Command("", Command.SCREEN, 1);
	mnuinfo=0; mnuctrl=0; mnudisplay=0; mnuopts=0; mnumenu=0; mnuabout=0; mnuhist=0;

    // Must run before drawing, since drawblock and the screen functions read blocksize, screenx
    // and screeny.
    setsizes();
    welcomescreen();

	G.setFont(Font.getDefaultFont());
	// Records are loaded after the splash and before startplay, because startplay reads sounds.
	loadrecords();
	startplay();

    do // для команды Начать заново
    {
	// Each pass of this outer loop is one game; gameover returning 0 starts another.
	initializegamefield();
    // Стартовые значения
	gamespeeddelay=500;
   	score=0; mainscore=0;
	// Masking before the modulo keeps the first preview index in 0..7; createnewblock then makes
	// it the current shape.
	temp=(RNG.nextInt())&0x7fffffff;
	nextshape=temp%shapecount;
	level=0;
	// The first block is drawn before the spawn position is set below; the redraw after that shows
	// it in place.
	createnewblock(); // создание

	blockx=(gfwidth-4)/2;
	blocky=gfheight-4; //установка позиции в верхней части экрана

	// Starts the gravity clock, so the first step comes one gamespeeddelay after the game starts.
	time=(int)System.currentTimeMillis();
	gamerunning=-1;

	//нарисуем
	redrawgamescreen();
	gamepaused=0;

	// New Command objects are made each game, and the loop below compares them by identity.
	quitcommand 	= new Command("Выход",Command.BACK, 1 );
	pausecommand	= new Command("Пауза/Далее",Command.SCREEN,1);
	helpcommand		= new Command("Справка",Command.SCREEN,1);
	optscommand		= new Command("Опции",Command.SCREEN,1);
	FW.CD.addCommand(pausecommand);
	FW.CD.addCommand(helpcommand);
	FW.CD.addCommand(optscommand);
	FW.CD.addCommand(quitcommand);

    // главный цикл игры
    while (gamerunning!=0)
    {

	// ~(-1) is 0, so input and gravity run only when gamepaused is 0 and FW.MP is not -1.
	if((~FW.MP & ~gamepaused)!=0) //is not paused?
	{
	 processkeyactions();
	 checktime();
	}

	// Read once per pass and passed to FW.clear, so each command is acted on at most once.
	clickedcommand=FW.LC;
	FW.clear(clickedcommand);

	if(clickedcommand == quitcommand) // кнопка ВЫХОД
	{
	gamerunning=0;
	FW.fw.destroyApp(true);
	Thread.currentThread().join();
	Thread.sleep(1000);
	}
	// The same command both pauses and resumes, since pleasepause toggles gamepaused.
	if(clickedcommand==pausecommand) pleasepause();

	////////////////////////////////////////////////////////////////////////////////////////////////

		if(clickedcommand==helpcommand) // кнопка Справка
		{
			// Old OK commands are removed before new ones are made, so repeated help visits don't
			// pile up buttons.
			FW.CD.removeCommand(backcommand); // убираем прежние кнопки OK
			FW.CD.removeCommand(okcommand);
			// Both commands are labelled OK and typed OK, and the help loops treat either one as
			// done.
			okcommand=new Command("OK",Command.OK,1);
			backcommand=new Command("OK",Command.OK,1);
			FW.CD.addCommand(okcommand);
			FW.CD.addCommand(backcommand);
			FW.F = new Form("");
			FW.F.setCommandListener(FW.fw);

			Display.getDisplay(FW.fw).setCurrent(FW.F);
			FW.CD=FW.F;
			// Items are appended in order, and the index of each is kept so the chosen index can
			// be matched below.
			FW.L = new List("Разделы справки:", Choice.IMPLICIT);
            Display.getDisplay(FW.fw).setCurrent(FW.L);
			FW.CD=FW.L;
			FW.L.setCommandListener(FW.fw);

			mnuinfo =FW.L.append("Описание игры", Image.createImage("/iconWhatsThis.png"));
			mnuctrl =FW.L.append("Управление", Image.createImage("/iconCtrl.png"));
			mnudisplay =FW.L.append("Игровой экран", Image.createImage("/iconDisplay.png"));
			mnuopts =FW.L.append("Окно опций", Image.createImage("/iconOpts.png"));
			mnumenu =FW.L.append("Игровое меню", Image.createImage("/iconMenu.png"));
			mnuhist =FW.L.append("Версии", Image.createImage("/iconVersions.png"));
			mnuabout =FW.L.append("О программе", Image.createImage("/iconAbout.png"));

			// The labelled loop runs once: the break at its end leaves it on the first pass.
			createdarea:do	// выполняется один раз
			{
			// Кнопки списка разделов
			FW.CD.removeCommand(backcommand);
			FW.CD.removeCommand(okcommand);
			FW.CD.addCommand(okcommand); //добавляем
			FW.CD.addCommand(backcommand);
			// Waits here until either OK command is chosen from the section list.
			do {
				clickedcommand=FW.LC;
				FW.clear(clickedcommand);
			} while(!((clickedcommand==okcommand)|(clickedcommand==backcommand)));


			FW.F = new Form("");
			FW.F.setCommandListener(FW.fw);
            Display.getDisplay(FW.fw).setCurrent(FW.F);
            FW.CD=FW.F;

			// The picture is added first, so it sits above whichever section's text follows.
			image_id=FW.F.append(Image.createImage("/LO2.tet"));

			// The section shown depends on the list item selected when OK was chosen.
			if (FW.L.getSelectedIndex()==mnuinfo){
			label_id=FW.F.append("Petrik Tetris 1.2 for Siemens x65-75 является реализацией классической игры Тетрис.");
			label_id=FW.F.append("Суть игры в том, чтобы, укладывая блоки, создавать полные горизонтальные линии.");
			label_id=FW.F.append("ОЧКИ (за линии):");
			label_id=FW.F.append("1  - 12                ");
			label_id=FW.F.append("2  - 27                ");
			label_id=FW.F.append("3  - 40                ");
			label_id=FW.F.append("4  - 60                ");
			label_id=FW.F.append("5> - 100                ");
			label_id=FW.F.append("Лучший результат сохраняется");
			}

            if (FW.L.getSelectedIndex()==mnuctrl){
			label_id=FW.F.append("УПРАВЛЕНИЕ:            ");
					label_id=FW.F.append("Вверх, 1,2 - по часовой");
					label_id=FW.F.append("3 - против часовой");
					label_id=FW.F.append("Вниз, 8 - падение");
					label_id=FW.F.append("Влево, 4 - влево");
					label_id=FW.F.append("Вправо, 6 - вправо");
					label_id=FW.F.append("Центр, 5 - на 1 вниз");
					label_id=FW.F.append("Кр. кнопка - выход");
					label_id=FW.F.append("Пр. кнопка - меню");
			}
            if (FW.L.getSelectedIndex()==mnudisplay){
			label_id=FW.F.append("ЭКРАН:           ");
					label_id=FW.F.append("ОЧКИ - текущее число очков");
					label_id=FW.F.append("УРОВ. - Текущий уровень (скорость игры - постепенно возрастает)");
					label_id=FW.F.append("ДАЛЕЕ - следующая деталь ");
					label_id=FW.F.append("TOP - максимальное набранное число очков, рекорд. Это число сохраняется");
                    label_id=FW.F.append("МЕНЮ - кнопка вызова меню");
			}

			if (FW.L.getSelectedIndex()==mnuopts){
			label_id=FW.F.append("ОПЦИИ:            ");
					label_id=FW.F.append("Музыка - включить или отключить музыку в игре");
					label_id=FW.F.append("Сменить блоки на - разноцветные или только черные блоки в игре. Настройка применяется при появлении следующего блока, запоминается телефоном");
			}
			if (FW.L.getSelectedIndex()==mnuhist){
			label_id=FW.F.append("ИСТОРИЯ ВЕРСИЙ: ");
					label_id=FW.F.append("1.0 - Первое появление в свет");
					label_id=FW.F.append("1.1 - Мелкие изменения в программном коде: исправление ошибок и некоторое ускорение игры");
					label_id=FW.F.append("1.2 - Изменена справка и добавлена информация о версиях");
			}

            if (FW.L.getSelectedIndex()==mnumenu){
			label_id=FW.F.append("ПУНКТЫ МЕНЮ:        ");
					label_id=FW.F.append("Пауза/Далее - остановка/продол- жение игры");
					label_id=FW.F.append("Справка - этот текст (описание игры)");
					label_id=FW.F.append("Опции - настройка игры");
					label_id=FW.F.append("Выход - выход из игры");
                    label_id=FW.F.append("Выход из меню: красная кнопка, джойстик влево или выбор одного из пунктов");
			}

            if (FW.L.getSelectedIndex()==mnuabout){
			label_id=FW.F.append( "-==2005,   Petrik==-");
			label_id=FW.F.append("-==petrik@mail.example==-");
			}

            FW.CD.addCommand(okcommand);//ok
            FW.CD.addCommand(backcommand);//cancel

            // A second wait, for OK on the section form, before returning to the game.
            do{
                clickedcommand=FW.LC;
                FW.clear(clickedcommand);
            }while(!((clickedcommand==okcommand)|(clickedcommand==backcommand)));
            break createdarea;
			}while(!false);

            // убираем кнопки с формы
        FW.CD.removeCommand(backcommand);
		FW.CD.removeCommand(okcommand);

		// The canvas becomes current and FW.CD points to T again, so later command changes apply
		// to the game screen.
		Display.getDisplay(FW.fw).setCurrent(T);
        FW.CD=T;

        }
	////////////////////////////////////////////////////////////////////////////////////////////////////^

	if((clickedcommand==okcommand)|(clickedcommand==backcommand)) // после справки: кнопки OK с холста
	{
	// After the help screens clickedcommand still holds the OK command that closed them; removing
	// both here takes them off FW.CD, which is T again by then.
	FW.CD.removeCommand(backcommand);
	FW.CD.removeCommand(okcommand);
	}
	 if(clickedcommand==optscommand) // кнопка Опции
	 {		//выводим форму опций и ждем OK

		// Cleared each time so the wait below really waits for this form's OK.
		optsexit=0;
		FW.F = new Form(""); //создаем объект
		FW.F.setCommandListener(FW.fw);
        Display.getDisplay(FW.fw).setCurrent(FW.F);
        FW.CD=FW.F;
        ////////////////////////////////////////////

			musicchoice=FS.group("Музыка:",Choice.EXCLUSIVE);
			itemon=FS.item(musicchoice,"Включить", Image.createImage("/iconOn.png"));
			itemoff=FS.item(musicchoice,"Выключить",Image.createImage("/iconOff.png"));

			blockchoice=FS.group("Сменить блоки на:",Choice.EXCLUSIVE);
			itemcolor=FS.item(blockchoice,"Цветные", Image.createImage("/iconColor.png"));
			itemblack=FS.item(blockchoice,"Черные",Image.createImage("/iconBlackBlock.png"));

			// Добавляем кнопки
            okcommand=new Command("OK",Command.OK,1);
            backcommand=new Command("OK",Command.OK,1);
            FW.CD.addCommand(okcommand);//ok
            FW.CD.addCommand(backcommand);//cancel

			// Blocks until either OK command is chosen; nothing is read from the form before that.
			do
			{
                clickedcommand=FW.LC;
                FW.clear(clickedcommand);

				if((clickedcommand==okcommand)|(clickedcommand==backcommand) )
				{
					optsexit=-1;
				}
            }while(optsexit!=-1);

			//выбранное запоминаем
			if((FS.selected(musicchoice, itemon)!=0))
			{	if( P.play()!=-1 )
				{	sounds="1";
					// Music is marked on only when P.play() returns something other than -1, and
					// startplay then loads and plays the tune.
					startplay();
				}
			}
			// When neither option in a group is selected, the earlier sounds or blockisblack value
			// is kept.
			if(FS.selected(musicchoice, itemoff )!=0)
			{	sounds="0";
				P.stop();// no music

			}
			// The block setting is read only by createnewblock, so it applies from the next block
			// onward.
			if(FS.selected(blockchoice, itemcolor )!=0)
			{
				blockisblack="0";
			}
            if(FS.selected(blockchoice, itemblack )!=0)
			{
				blockisblack="1";
			}
			// Сохраняем настройки
            RS.set(recstore,sounds,2);
			RS.set(recstore,blockisblack,3);
		Display.getDisplay(FW.fw).setCurrent(T);
        FW.CD=T;

		}
    }
	// The game commands are removed after each game, and the next game adds new ones, which keeps
	// them from stacking.
	FW.CD.removeCommand(pausecommand); //убираем кнопки игры
	FW.CD.removeCommand(quitcommand);
	FW.CD.removeCommand(helpcommand);
	FW.CD.removeCommand(optscommand);
	}while(gameover()==0);

	// Reached only after the player picks exit on the game-over screen.
	P.stop();
	FW.fw.destroyApp(true);

	}

}
