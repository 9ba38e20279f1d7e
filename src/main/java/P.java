import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// проигрыватель музыки; функции возвращают -1 при успехе, 0 при ошибке
public class P {

	public static Player player = null;

	// создать проигрыватель для ресурса
	public static int load(String resource, String mime) {
		try {
			player = Manager.createPlayer(P.class.getResourceAsStream(resource), mime);
		} catch (Exception e) {
			// A failed create leaves player null, so loop and play return 0 instead of throwing.
			player = null;
		}
		return player != null ? -1 : 0;
	}

	// число повторов (-1 - бесконечно)
	public static int loop(int count) {
		if (player == null) return 0;
		try {
			player.setLoopCount(count);
		} catch (Exception e) {
			return 0;
		}
		return -1;
	}

	// запуск
	public static int play() {
		if (player == null) return 0;
		try {
			player.start();
		} catch (Exception e) {
			return 0;
		}
		return -1;
	}

	// остановить и закрыть
	public static void stop() {
		if (player == null) return;
		try {
			player.stop();
		} catch (Exception e) {
		}
		// Close runs even if stop failed; null afterwards makes play return 0.
		player.close();
		player = null;
	}
}
