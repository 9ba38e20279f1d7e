import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

// мидлет VTetris: запуск игры и прием команд
public class FW extends MIDlet implements CommandListener {

	public static FW fw = null; // запущенный мидлет
	public static Displayable CD = null; // текущий экран (на нем команды)
	public static volatile Command LC = null; // последняя выбранная команда
	public static volatile int MP = 0; // -1-мидлет на паузе
	public static Form F = null; // формы справки и опций
	public static List L = null; // список разделов справки

	public void startApp() {
		MP = 0;
		// startApp runs again after every pause; only the first call builds the screen and starts
		// the loop thread.
		if (fw == this) return; // продолжение после паузы
		fw = this;
		M.T = new M();
		M.I = Image.createImage(M.T.getWidth(), M.T.getHeight());
		M.G = M.I.getGraphics();
		M.T.setCommandListener(this);
		CD = M.T;
		Display.getDisplay(this).setCurrent(M.T);
		new Thread(M.T).start();
	}

	public void pauseApp() {
		MP = -1;
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	// снять прочитанную команду c, если за это время не выбрана новая
	public static synchronized void clear(Command c) {
		// Identity check, so a command chosen after c was read is not lost.
		if (LC == c) LC = null;
	}

	public void commandAction(Command c, Displayable d) {
		synchronized (FW.class) {
			// Same lock as clear, so a new command cannot be wiped between its check and reset.
			LC = c;
		}
	}
}
