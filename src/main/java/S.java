// строки
public class S {

	// число из строки
	public static int parseInt(String s) {
		return Integer.parseInt(s);
	}
}
