import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// проигрыватель музыки; функции возвращают -1 при успехе, 0 при ошибке
public class P {

	public static Player p = null;

	// создать проигрыватель для ресурса
	public static int a(String resource, String mime) {
		try {
			p = Manager.createPlayer(P.class.getResourceAsStream(resource), mime);
		} catch (Exception e) {
			p = null;
		}
		return p != null ? -1 : 0;
	}

	// число повторов (-1 - бесконечно)
	public static int a(int count) {
		if (p == null) return 0;
		try {
			p.setLoopCount(count);
		} catch (Exception e) {
			return 0;
		}
		return -1;
	}

	// запуск
	public static int a() {
		if (p == null) return 0;
		try {
			p.start();
		} catch (Exception e) {
			return 0;
		}
		return -1;
	}

	// остановить и закрыть
	public static void b() {
		if (p == null) return;
		try {
			p.stop();
		} catch (Exception e) {
		}
		p.close();
		p = null;
	}
}
